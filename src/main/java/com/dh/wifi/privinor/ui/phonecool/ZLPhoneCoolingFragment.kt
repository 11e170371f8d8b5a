/*
 * Fragment form of the phone cooling entry screen. It uses the same layout and drawing code as
 * ZLPhoneCoolingFirstActivity but stays alive after the hand-off. It stores a random temperature
 * in TemperatureManager on setup and each time it is unhidden. After runAfterTip it opens
 * ZLPhoneCoolingActivity for a result, and a 301 result redraws the views from the stored value.
 * onResume fills fl_container once per isFirstCooling reset.
 */
package com.dh.wifi.privinor.ui.phonecool

import android.content.Intent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.privacy.dialog.ext.runGate as runAfterTip
import app.ui.privacy.dialog.ext.fillSlot
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLFragment
import java.util.Random
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.dh.wifi.privinor.util.TitleBarHelper
import app.base.core.common.manager.TemperatureManager

class ZLPhoneCoolingFragment : BaseZLFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_phone_cooling_zl

    override fun initData() {

    }

    override fun initView() {
        // This is set on every view setup, so the next onResume fills the slot once.
        // ZLPhoneCoolingFirstActivity reads the same key.
        CoreMmkvUtils.set("isFirstCooling",  true)
        TitleBarHelper.setupTitleLayout(requireActivity(), requireView().findViewById<LinearLayout>(R.id.rl_top))
        randomizeTemperature()
        ViewClickHelper.bindClick(requireView().findViewById<TextView>(R.id.tv_to_cooling), object : ViewClickHelper.ClickCallback {
            override fun onClick() {
                runAfterTip(requireActivity()) {
                    // Request code 300 is matched in onActivityResult. The fragment is not
                    // finished, so it is still there to receive the result when the cooling screen
                    // closes.
                    startActivityForResult(Intent(requireActivity(), ZLPhoneCoolingActivity::class.java), 300)
                }
            }
        })
        updateTemperatureViews()
    }

    /**
     * Each time the fragment is shown again it picks a fresh random temperature, overwriting
     * whatever TemperatureManager held.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            randomizeTemperature()
        }
    }
    /**
     * Uses the same 25 to 39 range as the activity. requireView() throws if the view does not
     * exist yet or has been destroyed, so this must only run while the view is alive.
     */
    fun randomizeTemperature() {
        TemperatureManager.getInstance().temperature = Random().nextInt(15) + 25.0f
        requireView().findViewById<TextView>(R.id.tv_temp_one).text = TemperatureManager.getInstance().temperature.toInt().toString()
        requireView().findViewById<CircleProgressView>(R.id.circle_progress).setProgress(TemperatureManager.getInstance().temperature.toFloat() * 2, true)
        requireView().findViewById<TextView>(R.id.tv_tem_tip).text = "当前手机温度${TemperatureManager.getInstance().temperature.toInt()}°，降温可缓解手机发热"
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result, including a cancel, leaves the views unchanged.
        if (requestCode == 300 && resultCode == 301) {
            updateTemperatureViews()
        }
    }

    fun updateTemperatureViews() {
        requireView().findViewById<TextView>(R.id.tv_temp_one).text = TemperatureManager.getInstance().temperature.toInt().toString()
        requireView().findViewById<CircleProgressView>(R.id.circle_progress).setProgress(TemperatureManager.getInstance().temperature.toFloat() * 2, true)
        requireView().findViewById<TextView>(R.id.tv_tem_tip).text = "当前手机温度${TemperatureManager.getInstance().temperature.toInt()}°，降温可缓解手机发热"
    }

    override fun onResume() {
        super.onResume()
        // The activity and this fragment read and clear the same key, so whichever resumes first
        // after it is set consumes it.
        if (CoreMmkvUtils.getBoolean("isFirstCooling")) {
            CoreMmkvUtils.set("isFirstCooling", false)
            val activity = requireActivity()
            val container = requireView().findViewById<FrameLayout>(R.id.fl_container)
            fillSlot(activity, container)
        }
    }
}
