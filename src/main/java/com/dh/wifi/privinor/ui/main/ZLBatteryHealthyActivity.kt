/*
 * Shows the battery's charge state, percent, health, voltage, temperature and current, fed by two
 * LiveData streams from JDYBatteryViewModel that initView observes. The charge-state observer and
 * the battery-data observer share two fields, isConnected and batteryLevel. Whichever fires second
 * redraws the percent text using the other's latest value. Battery details are redrawn only when
 * the reported percent changes, and the back icon simply finishes the activity.
 */
package com.dh.wifi.privinor.ui.main

import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.bean.ZLBatteryChangeEvent
import com.dh.wifi.privinor.bean.ZLBatteryConnectEvent
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.viewmodel.JDYBatteryViewModel
import com.dh.wifi.privinor.util.TitleBarHelper
import app.ui.privacy.dialog.ext.prepareView
import kotlin.math.abs
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource

class ZLBatteryHealthyActivity : BaseZLActivity() {

    /**
     * Last charge state from the view model; it picks the charging or discharging prefix for the
     * percent text.
     */
    private var isConnected = false
    /**
     * Stays -1 until the first battery event, so that event always passes the change check in
     * updateBatteryInfo; a charge-state update arriving earlier shows "-1%".
     */
    private var batteryLevel=-1

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_healthy
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.setLayoutPadding(this, findViewById<ConstraintLayout>(R.id.rl_top))
        TitleBarHelper.setStatusBar(this)
        // Obtained with this activity as owner, so the same view model instance is returned across
        // configuration changes.
        val viewModel = ViewModelProviders.of(this).get(JDYBatteryViewModel::class.java)
        viewModel.getChargeState().observe(this, Observer { isCharging ->
            updateChargingState(isCharging)
        })
        viewModel.getBatteryData().observe(this, Observer { batteryData ->
            updateBatteryInfo(batteryData)
        })
        prepareView(findViewById<FrameLayout>(R.id.fl_a_conta))
        // 点击事件
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v ->
            onBackClicked(v)
        }
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    override fun initData() {

    }

    /**
     * The percent text is redrawn here from the cached batteryLevel, and by updateBatteryInfo
     * whenever the level changes.
     */
    private fun updateChargingState(isCharging: ZLBatteryConnectEvent) {
        // Stored first so a later battery update picks the matching prefix.
        isConnected = isCharging.isConnected
        if (isConnected) {
            findViewById<TextView>(R.id.tv_percent).setText("正在充电：" + batteryLevel + "%")
            findViewById<TextView>(R.id.tv_charging_way).setText("充电中")
        } else {
            findViewById<TextView>(R.id.tv_percent).setText("正在放电：" + batteryLevel + "%")
            findViewById<TextView>(R.id.tv_charging_way).setText("放电中")
        }
    }

    private fun updateBatteryInfo(batteryData: ZLBatteryChangeEvent) {
        // Skips the whole redraw when percent is unchanged, so health, voltage, temperature and
        // current also stay as they were until the level moves; e.g. an 80 event followed by
        // another 80 event does nothing the second time.
        if (batteryLevel != batteryData.percent) {
            batteryLevel = batteryData.percent
            findViewById<TextView>(R.id.tv_percent).setText((if (isConnected) "正在充电：" else "正在放电：") + batteryLevel + "%")
            //健康状态
            if (batteryData.batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
                // Reached only for BATTERY_HEALTH_GOOD; COLD gets the same green style with a
                // different label, and every other health code falls through to the red poor
                // branch.
                findViewById<TextView>(R.id.tv_health).setText("优秀")
                findViewById<TextView>(R.id.tv_healthy_state).setText("优秀")
                findViewById<LinearLayout>(R.id.ll_health).backgroundResource = R.drawable.shape_conner_green
                findViewById<ImageView>(R.id.iv_healthy).imageResource = R.mipmap.healthy_icon_y
            } else if (batteryData.batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                findViewById<TextView>(R.id.tv_health).setText("良好")
                findViewById<TextView>(R.id.tv_healthy_state).setText("良好")
                findViewById<LinearLayout>(R.id.ll_health).backgroundResource = R.drawable.shape_conner_green
                findViewById<ImageView>(R.id.iv_healthy).imageResource = R.mipmap.healthy_icon_y
            } else {
                findViewById<TextView>(R.id.tv_health).setText("较差")
                findViewById<TextView>(R.id.tv_healthy_state).setText("较差")
                findViewById<LinearLayout>(R.id.ll_health).backgroundResource = R.drawable.shape_conner_red
                findViewById<ImageView>(R.id.iv_healthy).imageResource = R.mipmap.healthy_icon_n
            }

            //充电电压
            findViewById<TextView>(R.id.tv_voltage).setText(batteryData.batteryVoltage)
            //刷新温度
            findViewById<TextView>(R.id.tv_temp).setText(
                batteryData.batteryTem + "°C"
            )

            //电流
            val mBatteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // BATTERY_PROPERTY_CURRENT_NOW reports microamperes and may be negative depending
                // on charge direction.
                val current = mBatteryManager!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW).toLong()
                // Integer division truncates toward zero before abs, e.g. -1523400 becomes -1523
                // and is shown as 1523mA.
                findViewById<TextView>(R.id.tv_electricity).setText(abs(current / 1000).toString() + "mA")
            }
        }
    }
}
