/*
 * Runs a four-second speed-up screen. initView sets up the title bar and the back and stop clicks,
 * starts a 0-to-100% number animation on tv_speedup and starts a one-second RxJava countdown. When
 * the countdown completes, onTimerComplete records the time under "speed_time" and
 * navigateToFinish opens FinishActivityXX with type 3. The countdown is kept in disposable so that
 * back presses and onPause can cancel it. onPause also finishes the activity, so leaving the
 * screen at any point ends it.
 */
package com.dh.wifi.privinor.ui.main

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.view.NumberAnimTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import com.dh.wifi.privinor.ui.clean.ViewClickHelper as ClickHelper
import com.androidx.utilcode.CoreMmkvUtils as KvUtils
import com.dh.wifi.privinor.util.TitleBarHelper as StatusBarHelper
import helper.activity.launch.internals.ActivityLauncher

class PhoneSpeedActivityXX : BaseZLActivity() {
    var disposable: Disposable?= null
    var isNavigating = false

    /**
     * Back is ignored while isNavigating is true. Otherwise the countdown is cancelled first, so
     * onTimerComplete cannot fire after the activity is gone.
     */
    override fun onBackPressed() {
        if (!isNavigating) {
            disposable?.dispose()
            super.onBackPressed()
        }
    }
    override fun onPause() {
        super.onPause()
        disposable?.dispose()
        isNavigating = false
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        KvUtils.put("isFirst",true)
        StatusBarHelper.setup(this, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarHelper.setLightStatusBar(this, false)
        ClickHelper.setOnClick(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.ClickCallback {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_stop), object : ClickHelper.ClickCallback {
            override fun onClick() {
                onBackPressed()
            }
        })
        Random.nextInt(9)
        // The 4000 ms animation lines up with the countdown below, which completes about four
        // seconds after it starts.
        findViewById<NumberAnimTextView>(R.id.tv_speedup).duration = 4000
        findViewById<NumberAnimTextView>(R.id.tv_speedup).setNumberRange("0", "100")
        findViewById<NumberAnimTextView>(R.id.tv_speedup).setPostfixString("%")
        startCountdown()

    }

    fun navigateToFinish() {
        ActivityLauncher.startActivity(this, FinishActivityXX::class.java, "type" to 3)
        isNavigating = false
        finish()
    }

    fun startCountdown() {
        // Emits 0 to 3, the first after a one-second delay and then one per second, so the values
        // arrive at 1, 2, 3 and 4 s and completion follows the last one. Observing on the main
        // thread lets onTimerComplete change views.
        disposable = Observable.intervalRange(0, 4, 1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { t: Long? -> onTick(t) }.doOnComplete { onTimerComplete(this) }.subscribe()
    }

    fun onTimerComplete(cls: PhoneSpeedActivityXX) {
        cls.findViewById<TextView>(R.id.tv_stop).visibility=View.GONE
        KvUtils.put("speed_time",System.currentTimeMillis())
        navigateToFinish()
    }

    fun  onTick(tt:Long?){
    }

    override fun loadAd() {
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_phone_speed
    }
}
