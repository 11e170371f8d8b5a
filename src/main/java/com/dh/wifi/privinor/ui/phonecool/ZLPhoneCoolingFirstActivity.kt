/*
 * Shows a phone temperature screen and hands off to ZLPhoneCoolingActivity. Setup stores a random
 * temperature in the shared TemperatureManager, then draws the number, the circular gauge and the
 * tip sentence from that stored value. The cooling button goes through runAfterTip, then opens the
 * cooling screen and finishes this one. onResume may fill fl_container, guarded by the
 * isFirstCooling flag.
 */
package com.dh.wifi.privinor.ui.phonecool

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.privacy.dialog.ext.runGate as runAfterTip
import app.ui.privacy.dialog.ext.fillSlot
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import java.util.Random
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.dh.wifi.privinor.util.TitleBarHelper
import app.base.core.common.manager.TemperatureManager

class ZLPhoneCoolingFirstActivity : BaseZLActivity() {
    override fun getLayoutId(): Int = R.layout.fragment_phone_cooling_zl

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are written true on every view setup; this class never reads them.
        CoreMmkvUtils.set("isFirst",  true)
        CoreMmkvUtils.set("isFirstWifi", true)
        TitleBarHelper.setupTitleLayout(this, findViewById<LinearLayout>(R.id.rl_top))
        TitleBarHelper.setTransparentStatusBar(this)
        randomizeTemperature()
        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_to_cooling), object : ViewClickHelper.ClickCallback {
            override fun onClick() {
                // Navigation runs only if runAfterTip invokes this block. finish() drops this
                // screen from the back stack, so Back from the cooling screen does not return
                // here.
                runAfterTip(this@ZLPhoneCoolingFirstActivity) {
                    startActivity(Intent(this@ZLPhoneCoolingFirstActivity, ZLPhoneCoolingActivity::class.java))
                    finish()
                }
            }
        })
        updateTemperatureViews()
    }

    /**
     * nextInt(15) gives 0 to 14, so the temperature is a whole number from 25.0 to 39.0. The gauge
     * gets twice that, so 32 becomes 64, and the full range is 50 to 78.
     */
    fun randomizeTemperature() {
        TemperatureManager.getInstance().temperature = Random().nextInt(15) + 25.0f
        findViewById<TextView>(R.id.tv_temp_one).text = TemperatureManager.getInstance().temperature.toInt().toString()
        findViewById<CircleProgressView>(R.id.circle_progress).setProgress(TemperatureManager.getInstance().temperature.toFloat() * 2, true)
        findViewById<TextView>(R.id.tv_tem_tip).text = "当前手机温度${TemperatureManager.getInstance().temperature.toInt()}°，降温可缓解手机发热"
    }

    /**
     * Reads TemperatureManager rather than taking a parameter, so it shows whatever value is
     * stored now. toInt() drops any fraction.
     */
    fun updateTemperatureViews() {
        findViewById<TextView>(R.id.tv_temp_one).text = TemperatureManager.getInstance().temperature.toInt().toString()
        findViewById<CircleProgressView>(R.id.circle_progress).setProgress(TemperatureManager.getInstance().temperature.toFloat() * 2, true)
        findViewById<TextView>(R.id.tv_tem_tip).text = "当前手机温度${TemperatureManager.getInstance().temperature.toInt()}°，降温可缓解手机发热"
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the slot is filled, so it is filled once each time
        // ZLPhoneCoolingFragment sets the flag back to true.
        if (CoreMmkvUtils.getBoolean("isFirstCooling")) {
            CoreMmkvUtils.set("isFirstCooling", false)
            val container = findViewById<FrameLayout>(R.id.fl_container)
            fillSlot(this, container)
        }
    }
}
