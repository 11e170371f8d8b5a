/*
 * Runs a network speed test screen whose start button label also serves as its idle or running
 * state. A tap, accepted only when connected and idle, runs a block through showInterstitial that
 * relabels the button and calls initSpeedViews. That method subscribes to the ZLSpeedViewModel
 * speed data, and each update fills the views and a SpeedStats according to its type. A type 6
 * update runs, after a 500 ms delay on the shared handler, code that saves a NetSpeedBean built
 * from the shown text, resets the views and opens NetSpeedFinishZLActivity.
 */
package com.dh.wifi.privinor.ui.netspeed

import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.speed.viewmodel.ZLSpeedViewModel
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.view.NumberAnimTextView
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.dh.wifi.privinor.util.ToastUtils
import app.base.core.common.util.NetworkUtils
import com.dh.wifi.privinor.util.TitleBarHelper
import app.base.core.common.util.DateUtils
import app.base.core.common.util.AppInfoUtils
import app.ui.privacy.dialog.ext.prepareView as showContainer
import app.ui.privacy.dialog.ext.runOnFinish as showInterstitial
import app.ui.privacy.dialog.ext.runOnSettled as runAfterResult
import app.base.core.common.data.SizeUtils
import app.base.core.common.data.stats.SpeedStats
import app.base.core.common.manager.TemperatureManager
import app.base.core.common.db.speed.NetSpeedBean
import app.base.core.common.db.speed.NetSpeedHistoryManager
import helper.activity.launch.internals.ActivityLauncher as ActivityUtils
import java.util.Date

class NetSpeedZLActivity :BaseZLActivity(){
    /**
     * Both fields stay null until initSpeedViews runs, and the observer's non-null assertions rely
     * on that order.
     */
    var viewModel: ZLSpeedViewModel? = null
    var speedState: SpeedStats? = null
    /**
     * The handler is bound to the thread that builds the activity, so posted results touch views
     * on that thread.
     */
    private val handler = Handler()
    override fun onDestroy() {
        super.onDestroy()
        // This drops any pending save, so no history entry is written or finish screen opened
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }
    override fun onResume() {

        super.onResume()
        // The flag is cleared before showContainer runs, so the container is prepared once until
        // something sets the flag back to true.
        if (CoreMmkvUtils.getBoolean("isFirstNetSpeed")){
            CoreMmkvUtils.set("isFirstNetSpeed",false)
            showContainer(findViewById<FrameLayout>(R.id.fl_container))
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_net_speed_zl
    }

    override fun initExtra() {
    }


    override fun initView(bundle: Bundle?) {
        CoreMmkvUtils.set("isFirst",true)
        CoreMmkvUtils.set("isFirstWifi",true)
        TitleBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_main_top))
        ViewClickHelper.onClick(findViewById<TextView>(R.id.tv_start), object : ViewClickHelper.OnClickListener {
            override fun onClicked() {
                if (!NetworkUtils.isConnected()) {
                    ToastUtils.show("当前无网络，请连接网络")
                    return
                }
                // The label is "开始测速" only after resetViews, and "测速中..." while a test runs, so
                // taps during a test are ignored.
                if (findViewById<TextView>(R.id.tv_start).text == "开始测速") {
                    showInterstitial {
                        findViewById<TextView>(R.id.tv_start).text = "测速中..."
                        initSpeedViews()
                    }
                }
            }
        })
        ViewClickHelper.onClick(findViewById<ImageView>(R.id.iv_history), object : ViewClickHelper.OnClickListener {
            override fun onClicked() {
                showInterstitial {
                    ActivityUtils.startActivity(this@NetSpeedZLActivity, NetSpeedHistoryZLActivity::class.java, arrayOf())
                }
            }
        })
        ViewClickHelper.onClick(findViewById<ImageView>(R.id.iv_back), object : ViewClickHelper.OnClickListener {
            override fun onClicked() {
                finish()
            }
        })
        resetViews()

    }

    private fun resetViews() {
        findViewById<TextView>(R.id.tv_wifi_name).text = TemperatureManager.getInstance().ssid
        findViewById<TextView>(R.id.tv_speed).text = ("0")
        findViewById<NumberAnimTextView>(R.id.tv_down_speed).text = "0"
        findViewById<NumberAnimTextView>(R.id.tv_up_speed).text = "0"
        findViewById<NumberAnimTextView>(R.id.tv_nds).text = "0"
        findViewById<TextView>(R.id.tv_start).text = ("开始测速")
    }

    private fun initSpeedViews() {
        findViewById<NumberAnimTextView>(R.id.tv_nds).setRange("10","20")
        findViewById<NumberAnimTextView>(R.id.tv_nds).setDuration(2000)
        findViewById<NumberAnimTextView>(R.id.tv_up_speed).setRange("1.00","20.00")
        findViewById<NumberAnimTextView>(R.id.tv_up_speed).setDuration(2000)
        findViewById<NumberAnimTextView>(R.id.tv_down_speed).setRange("1","20")
        findViewById<NumberAnimTextView>(R.id.tv_down_speed).setDuration(2000)
        // The provider returns the same activity-scoped view model on every run, so resetSpeed
        // clears the previous run's state.
        viewModel = ViewModelProviders.of(this).get(ZLSpeedViewModel::class.java)
        viewModel!!.resetSpeed()
        speedState = SpeedStats()
        // Without this, each new run would add another observer, and every update would be handled
        // once per earlier run.
        viewModel!!.speedData().removeObservers(this)
        viewModel!!.speedData().observe(this) {
            if (it!=null){
                // random download speed between 1 and 20 shown on every update
                val nextDouble = 1.00 + Math.random()*(20.00-1.00+1)
                // For example, a random draw of 0.999 gives 1 + 0.999 × 20 = 20.98, and toInt
                // truncates it to 20.
                findViewById<NumberAnimTextView>(R.id.tv_down_speed).text = (nextDouble.toInt().toString())
                val data = it.value
                when (it.type) {
                    5 -> {
                        // tv_speed and tv_up_speed show the same formatted value. The raw value is
                        // kept for the maximum comparison below.
                        val sizeEntry = SizeUtils.formartkbSize(data.toLong())
                        findViewById<TextView>(R.id.tv_speed).text = SizeUtils.formatDouble(sizeEntry.value)
                        findViewById<NumberAnimTextView>(R.id.tv_up_speed).text = (SizeUtils.formatDouble(sizeEntry.value) + "")
                        if (data > speedState!!.maxSpeed){
                            speedState!!.maxSpeed = data
                        }
                        TemperatureManager.getInstance().addSpeedData(SizeUtils.formatDouble(sizeEntry.value).toFloat())
                    }
                    3 -> {
                        // A non-positive value shows "0.00" but stores -1, so the stats can tell a
                        // missing reading from a real one.
                        if (data>0){
                            findViewById<NumberAnimTextView>(R.id.tv_nds).text = ("" + data)
                            speedState!!.nds = data
                        }else{
                            findViewById<NumberAnimTextView>(R.id.tv_nds).text = "0.00"
                            speedState!!.nds = -1

                        }
                    }
                    6 -> runAfterResult {
                        speedState!!.finalSpeed = data
                        handler.postDelayed({
                            // This also clears any other runnables still queued on the handler.
                            handler.removeCallbacksAndMessages(null)
                            ToastUtils.show("测速完成")
                            val bean = NetSpeedBean()
                            // The bean copies the displayed text, so it saves exactly what the
                            // user sees, including the random download figure.
                            bean.wifiName = findViewById<TextView>(R.id.tv_wifi_name).text.toString()
                            bean.upSpeed = findViewById<NumberAnimTextView>(R.id.tv_up_speed).text.toString()
                            bean.downSpeed = findViewById<NumberAnimTextView>(R.id.tv_down_speed).text.toString()
                            bean.nds = findViewById<NumberAnimTextView>(R.id.tv_nds).text.toString()
                            bean.deviceId = AppInfoUtils.getDeviceId()
                            bean.time = DateUtils.format(Date(), "yyyy-MM-dd HH:mm")
                            NetSpeedHistoryManager.save(bean)
                            // Resetting restores the start label before the next screen opens, so
                            // a new test can begin on return.
                            resetViews()
                            ActivityUtils.startActivity(this, NetSpeedFinishZLActivity::class.java, arrayOf("netspeetbean" to bean))
                        }, 500)
                    }

                }
            }
        }
    }
}
