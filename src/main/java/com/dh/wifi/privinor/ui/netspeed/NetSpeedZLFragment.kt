/*
 * Runs a network speed test screen and saves each finished test to history. The start tap passes
 * through ContainerHelper.startTest, and its callback calls setupSpeedViews, which starts the
 * shared view model and routes every SpeedEvent to onSpeedChanged. The finishing event posts
 * onSpeedTestFinished on the handler after a delay. That method saves a history record built from
 * the displayed texts, resets the screen and opens the finish activity. The handler's pending
 * callbacks are cleared on finish, view destruction and fragment destruction.
 */
package com.dh.wifi.privinor.ui.netspeed

import android.os.Handler
import androidx.lifecycle.ViewModelProviders
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.speed.viewmodel.ZLSpeedViewModel
import com.dh.wifi.privinor.ui.base.BaseZLFragment
import java.util.Date
import kotlinx.android.synthetic.main.fragment_net_speed_zl.*
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.util.TitleBarHelper
import app.base.core.common.util.NetworkUtils
import app.base.core.common.util.DateUtils
import app.wifi.core.CurrentWifiHelper as WifiUtils
import com.dh.wifi.privinor.helper.ContainerHelper
import app.base.core.common.manager.TemperatureManager
import lib.common.module.core.speed.SpeedEvent
import app.base.core.common.data.SizeUtils.formartkbSize
import app.base.core.common.data.SizeUtils.formatDouble
import app.base.core.common.data.stats.SpeedStats
import app.base.core.common.db.speed.NetSpeedBean as HistoryBean
import app.base.core.common.db.speed.NetSpeedHistoryManager as HistoryManager
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 网络测速界面
 */
class NetSpeedZLFragment : BaseZLFragment() {

    /**
     * Assigned only in setupSpeedViews, so reading it before the first test start throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: ZLSpeedViewModel
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; its
     * only use is the delayed finish call.
     */
    val handler = Handler()
    /**
     * Replaced with a fresh SpeedStats on each test start, so peaks from an earlier run never
     * carry over.
     */
    lateinit var speedSample: SpeedStats

    override fun onDestroyView() {
        super.onDestroyView()
        // A pending finish reads this view's widgets, so it goes with them.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_net_speed_zl
    }

    override fun loadData() {
    }

    override fun initViews() {
        // Setting the flag on every view creation makes the next onResume show the ad once; later
        // resumes find it false.
        CoreMmkvUtils.set("isFirstNetSpeed", true)
        TitleBarHelper.setup(requireActivity(),rl_main_top)
        ViewClickHelper.setOnClick(tv_start, object : ViewClickHelper.ClickCallback {
            override fun onClick() {
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.showShort("当前无网络，请连接网络")
                    return
                }
                // While a test runs the label is the in-progress text, so repeated taps cannot
                // start a second test until resetViews restores the idle label.
                if (tv_start.text == "开始测速") {
                    ContainerHelper.startTest(requireActivity()) {
                        tv_start.text = "测速中..."
                        setupSpeedViews()
                    }
                }
            }
        })

        ViewClickHelper.setOnClick(iv_history, object : ViewClickHelper.ClickCallback {
            override fun onClick() {
                ContainerHelper.openHistory(requireActivity()) {
                    AnkoInternals.internalStartActivity(
                        requireActivity(),
                        NetSpeedHistoryZLActivity::class.java,
                        arrayOf<Pair<String, Any?>>()
                    )
                }
            }
        })

        resetViews()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the flag before showing the ad keeps later resumes of the same view from
        // showing it again.
        if (CoreMmkvUtils.getBoolean("isFirstNetSpeed")) {
            CoreMmkvUtils.set("isFirstNetSpeed", false)
            ContainerHelper.showAd(requireActivity(), fl_container)
        }
    }

    /**
     * Returns the screen to its idle state; runs once at view setup and again after every finished
     * test.
     */
    fun resetViews() {
        tv_wifi_name.text = TemperatureManager.getInstance().ssid
        tv_speed.text = "0"
        tv_down_speed.text = "0"
        tv_up_speed.text = "0"
        tv_nds.text = "0"
        tv_start.text = "开始测速"
    }

    /**
     * 配置初始速度界面
     */
    fun setupSpeedViews() {
        tv_nds.setRange("10", "20")
        tv_nds.setDuration(2000)

        tv_up_speed.setRange("1.00", "20.00")
        tv_up_speed.setDuration(2000)

        tv_down_speed.setRange("1", "20")
        tv_down_speed.setDuration(2000)

        // On repeated tests ViewModelProviders returns the same fragment-scoped instance, and
        // start is called on it again each time.
        viewModel =
            ViewModelProviders.of(this@NetSpeedZLFragment)
                .get(ZLSpeedViewModel::class.java)
        viewModel.start()
        speedSample = SpeedStats()
        // Without this, each restart would add another observer, and every event would then be
        // handled once per earlier run.
        viewModel.speedLiveData().removeObservers(this@NetSpeedZLFragment)
        viewModel.speedLiveData().observe(this@NetSpeedZLFragment) { speedMsg ->
            onSpeedChanged(speedMsg)
        }
    }

    /**
     * handler容错处理
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 测速结束
     */
    private fun onSpeedTestFinished() {
        handler.removeCallbacksAndMessages(null)
        ToastUtils.showShort("测速完成")
        val historyBean =
            HistoryBean()
        // The record copies the on-screen texts, so it must be built before resetViews below sets
        // them back to zero.
        historyBean.wifiName = (tv_wifi_name.text.toString())
        historyBean.upSpeed = (tv_up_speed.text.toString())
        historyBean.downSpeed = (tv_down_speed.text.toString())
        historyBean.nds = (tv_nds.text.toString())
        historyBean.ssid = WifiUtils.getSsid()
        // The timestamp has minute precision.
        historyBean.time = DateUtils.format(Date(), "yyyy-MM-dd HH:mm")
        HistoryManager.save(historyBean)
        resetViews()
        AnkoInternals.internalStartActivity(
            requireActivity(),
            NetSpeedFinishZLActivity::class.java,
            arrayOf("netspeetbean" to historyBean)
        )
    }

    /**
     * 测速改变回掉
     */
    private fun onSpeedChanged(speedEvent: SpeedEvent?) {
        // Null events are ignored entirely.
        if (speedEvent != null) {
            var tv = 1 +
                    Math.random() * 20
            tv_down_speed.setText("${tv.toInt()}")
            val type = speedEvent.type
            val value = speedEvent.data
            when (type) {
                // A positive value is shown as is; a zero or negative value shows "0.00" and
                // stores -1 as the nds sample.
                3 ->
                    if (value > 0) {
                        tv_nds.text = "" + value
                        speedSample.nds = value
                    } else {
                        tv_nds.text = "0.00"
                        speedSample.nds = -1
                    }
                5 -> {
                    // One formatted figure feeds the main readout, the upload readout and
                    // TemperatureManager. speedSample keeps only the largest raw value: events
                    // 300, 500, 400 leave 500.
                    val bean = formartkbSize(value.toLong())
                    tv_speed.text =
                        formatDouble(bean.value)
                    tv_up_speed.text =
                        formatDouble(bean.value) + ""
                    if (value > speedSample.value) {
                        speedSample.value = value
                    }
                    TemperatureManager.getInstance().setSpeed(
                        formatDouble(bean.value).toFloat()
                    )
                }
                // The final value is stored, and the finish is scheduled, only when
                // requestPermission runs this callback.
                6 -> ContainerHelper.requestPermission(
                    requireActivity()
                ) {
                    speedSample.finalValue = (value)

                    // The 500 ms delay runs before the record is saved; if the view is destroyed
                    // first, its removal cancels the pending finish.
                    handler.postDelayed({ onSpeedTestFinished() }, 500)
                }

            }
        }
    }

}
