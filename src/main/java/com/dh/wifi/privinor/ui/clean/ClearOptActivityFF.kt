/*
 * Runs a timed three-step screen that shows a score and then opens FinishActivityFF. initData
 * picks the score, either reused from preferences if a run finished within the last ten minutes or
 * freshly random, and then calls startOptimizing. That method starts a six-tick RxJava timer whose
 * ticks mark each step done and may add bonus points. Completion stores the time and hands off
 * through finishWithAnimation. The lifecycle callbacks share progressTimer, isRunning and
 * finishOnPause: they dispose the timer and close the screen when it leaves the foreground.
 */
package com.dh.wifi.privinor.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.dh.wifi.privinor.ui.clean.ViewClickHelper as ClickHelper
import com.androidx.utilcode.CoreMmkvUtils as PrefsHelper
import com.dh.wifi.privinor.util.TitleBarHelper
import app.ui.privacy.dialog.ext.prepareView as loadBanner
import app.ui.privacy.dialog.ext.runOnGranted as runWithPermission
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.view.NumberAnimTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class ClearOptActivityFF : BaseZLActivity() {
    private var isRunning = false
    private var score = 0
    private var scoreFromCache = false
    private var progressTimer: Disposable? = null
    /**
     * Cleared only while finishWithAnimation waits on runWithPermission, so a pause caused by that
     * step does not close the screen.
     */
    private var finishOnPause = true
    override fun getLayoutId() = R.layout.activity_clear_opt

    override fun onBackPressed() {
        // While isRunning is true, back presses and the two click listeners that call this method
        // do nothing.
        if (!isRunning) {
            progressTimer?.dispose()
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Disposing stops further ticks, so completeThirdStep never runs for a run that was
        // interrupted.
        progressTimer?.dispose()
        isRunning = false
        if (finishOnPause) {
            finish()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

        PrefsHelper.put("isFirst", true)
        PrefsHelper.put("isFirst3", true)
        TitleBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_waste))
        TitleBarHelper.setLightMode(this, false)

        ClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.rl_waste), object : ClickHelper.Listener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickHelper.setClickListener(findViewById<TextView>(R.id.tv_stop), object : ClickHelper.Listener {
            override fun onClick() {
                onBackPressed()
            }
        })
        // 10 minutes in milliseconds, which is 600,000.
        val cacheTimeMills = 10 * 60 * 1000
        // A stored time is written only in completeThirdStep, so only a fully finished run starts
        // this window. A run left partway keeps its bonus-raised score in storage but still gets a
        // fresh score next time.
        if (System.currentTimeMillis() - PrefsHelper.getLong("clear_opt_time") <= cacheTimeMills) {
            score = PrefsHelper.getInt("clear_opt_score")
            scoreFromCache = true
        } else {
            // nextInt(15) gives 0..14, so the base score is 65..79.
            score = Random.nextInt(15) + 65
            PrefsHelper.put("clear_opt_score", score)
            scoreFromCache = false
        }
        findViewById<NumberAnimTextView>(R.id.tv_opt_score).setDuration(1500)
        findViewById<NumberAnimTextView>(R.id.tv_opt_score).setNumber("1", score.toString())

        startOptimizing()
    }

    /**
     * Resets all three steps to their in-progress look before the timer starts, so each step
     * begins with a spinner and no tick icon.
     */
    fun startOptimizing() {
        findViewById<TextView>(R.id.tv_progress_name_1).text = "优化中"
        findViewById<TextView>(R.id.tv_progress_name_2).text = "优化中"
        findViewById<TextView>(R.id.tv_progress_name_3).text = "优化中"
        findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.VISIBLE
        //第一阶段约2秒完成，第二阶段约4秒完成，第三阶段在计时结束(约6秒)时完成
        progressTimer =
            Observable.intervalRange(0, 6, 1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    // intervalRange(0, 6, 1, 1) emits 0 through 5 one second apart, starting after
                    // one second. Value 1 arrives at about 2 s, value 3 at about 4 s, and
                    // completion follows value 5 at about 6 s.
                    when (it) {
                        1L -> {
                            findViewById<TextView>(R.id.tv_progress_name_1).text = "优化完成"
                            findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.GONE
                            addBonusScore()
                        }
                        3L -> {
                            findViewById<TextView>(R.id.tv_progress_name_2).text = "优化完成"
                            findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.VISIBLE
                            findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.GONE
                            addBonusScore()
                        }
                    }
                }
                .doOnComplete {
                    completeThirdStep()
                }
                .subscribe()
    }

    fun addBonusScore() {
        // A cached score is shown unchanged. A fresh score gains three bonuses of 3..9 each, for
        // example 70 + 5 + 3 + 9 = 87, so it ends between 74 and 106.
        if (!scoreFromCache) {
            score += Random.nextInt(7) + 3
            // Saved after each bonus, so the stored value always matches the displayed one.
            PrefsHelper.put("clear_opt_score", score)
            findViewById<NumberAnimTextView>(R.id.tv_opt_score).setText(score.toString())
        }
    }

    private fun completeThirdStep() {
        findViewById<TextView>(R.id.tv_progress_name_3).text = "优化完成"
        findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.GONE
        addBonusScore()

        // Writing the time here starts the ten-minute window that initData checks.
        PrefsHelper.put("clear_opt_time", System.currentTimeMillis())
        findViewById<TextView>(R.id.tv_stop).visibility = View.GONE
        finishWithAnimation()
    }

    fun finishWithAnimation() {
        // Cleared before the guarded block and restored inside it, just before finish, so onPause
        // does not close the screen early while the block is still pending.
        finishOnPause = false
        runWithPermission {
            startActivity<FinishActivityFF>("type" to 1)
            isRunning = false
            finishOnPause = true
            finish()
        }
    }

    override fun loadAd() {

        loadBanner(findViewById<FrameLayout>(R.id.fl_g_a), 0)

    }
}
