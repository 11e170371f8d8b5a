/*
 * Runs a four-second speed-up screen. A percentage counter animates from 0 to 100 while an Rx
 * interval timer ticks on the main thread. When the timer completes, the stop button is hidden,
 * TemperatureManager's timer is restarted, the time is stored under "speed_time" and
 * FinishActivityFF opens with type 3 after ContainerHelper.runOpenVideoPhoto. The finishOnPause
 * flag closes the screen whenever it is paused, except while goToFinish waits on that callback.
 */
package com.dh.wifi.privinor.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dh.wifi.privinor.helper.ContainerHelper
import app.base.core.common.manager.TemperatureManager
import com.androidx.utilcode.CoreMmkvUtils as PrefsHelper
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.view.NumberAnimTextView
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import org.jetbrains.anko.startActivity

class PhoneSpeedActivityFF : BaseZLActivity() {
    private var baseSize = 0
    private var mDisposable: Disposable? = null
    private var isAnimating = false
    /**
     * While true, onPause closes the activity. goToFinish clears it so a pause during
     * runOpenVideoPhoto does not end the screen before its callback runs.
     */
    private var finishOnPause = true

    override fun initAd() {
        ContainerHelper.showAd(this, findViewById<FrameLayout>(R.id.fl_g_a), 0)
    }

    override fun onBackPressed() {
        if (isAnimating) return
        mDisposable?.dispose()
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // Disposing here stops the timer, so onAnimationEnd cannot run after the screen has left
        // the foreground.
        mDisposable?.dispose()
        isAnimating = false
        if (finishOnPause) finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_phone_speed
    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsHelper.put("isFirst" , true)
        PrefsHelper.put("isFirst3" , true)
        TitleBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_waste))
        TitleBarHelper.setVisible(this, false)
        ViewClickHelper.bindBack(findViewById<RelativeLayout>(R.id.rl_waste), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ViewClickHelper.bindBack(findViewById<TextView>(R.id.tv_stop), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        // nextInt(9) yields 0..8, so baseSize falls in 3..11; for example, 5 gives 8.
        baseSize = Random.nextInt(9) + 3
        findViewById<NumberAnimTextView>(R.id.tv_speedup).setDuration(4000)
        findViewById<NumberAnimTextView>(R.id.tv_speedup).animateRange("0", "100")
        findViewById<NumberAnimTextView>(R.id.tv_speedup).setPostfixString("%")
        startTimer()
    }

    // Individual ticks need no handling; only the end of the countdown matters.
    private fun onTick(l: Long?) {
    }

    private fun onAnimationEnd() {
        findViewById<TextView>(R.id.tv_stop).visibility = View.GONE
        TemperatureManager.instance()
            .startTimer(TemperatureManager.instance().baseSize() - baseSize)
        PrefsHelper.commit("speed_time", System.currentTimeMillis())
        goToFinish()
    }

    fun goToFinish() {
        finishOnPause = false
        ContainerHelper.runOpenVideoPhoto(this) {
            startActivity<FinishActivityFF>("type" to 3)
            isAnimating = false
            // The flag is restored once the next activity has been started, so later pauses finish
            // this screen again.
            finishOnPause = true
            finish()
        }
    }

    fun startTimer() {
        // intervalRange(0, 4, 1, 1, SECONDS) emits 0 to 3, the first after one second and then one
        // each second. Completion therefore arrives about four seconds in, matching the 4000 ms
        // counter.
        mDisposable = Flowable.intervalRange(0, 4, 1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(::onTick)
            .doOnComplete(::onAnimationEnd)
            .subscribe()
    }

}
