/*
 * Shows a three-step check screen whose progress is driven only by a timer. Pressing tv_start
 * while its label is one of the two idle labels goes through showThenRun to call startDetection.
 * startDetection resets the three rows to their pending state and starts a seven-tick RxJava
 * interval that marks rows 1 and 2 done partway through and row 3 on completion, then switches the
 * label to the retry text. The subscription is kept in disposable, which back presses and
 * onDestroy cancel so that no callback touches views afterwards. loadAd hands fl_container to
 * showAd.
 */
package com.dh.wifi.privinor.ui.main

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import app.ui.privacy.dialog.ext.prepareView as showAd
import app.ui.privacy.dialog.ext.runOnFinish as showThenRun
import com.dh.wifi.privinor.util.TitleBarHelper as StatusBarHelper
import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.ui.clean.ViewClickHelper

class SafeSpeedZLActivity : BaseZLActivity() {

    var disposable: Disposable? = null

    override fun loadAd() {
        showAd(findViewById<FrameLayout>(R.id.fl_container))
    }

    /**
     * Cancelling before the default back handling stops pending ticks from updating a closing
     * screen.
     */
    override fun onBackPressed() {
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_safe_speed
    }

    /**
     * Every row is put back to its pending look first, so a repeat run after completion starts
     * from the same state as the first run.
     */
    private fun startDetection() {
        val tvStart: TextView = findViewById(R.id.tv_start)
        tvStart.setText("检测中")
        val tvProgressName1: TextView = findViewById(R.id.tv_progress_name_1)
        tvProgressName1.setText("待检查")
        val tvProgressName2: TextView = findViewById(R.id.tv_progress_name_2)
        tvProgressName2.setText("待检查")
        val tvProgressName3: TextView = findViewById(R.id.tv_progress_name_3)
        tvProgressName3.setText("待检查")
        val ivProgressComplate1: ImageView = findViewById(R.id.iv_progress_complate_1)
        ivProgressComplate1.visibility = View.GONE
        val ivProgressComplate2: ImageView = findViewById(R.id.iv_progress_complate_2)
        ivProgressComplate2.visibility = View.GONE
        val ivProgressComplate3: ImageView = findViewById(R.id.iv_progress_complate_3)
        ivProgressComplate3.visibility = View.GONE
        val progressbar1: ProgressBar = findViewById(R.id.progressbar_1)
        progressbar1.visibility = View.VISIBLE
        val progressbar2: ProgressBar = findViewById(R.id.progressbar_2)
        progressbar2.visibility = View.VISIBLE
        val progressbar3: ProgressBar = findViewById(R.id.progressbar_3)
        progressbar3.visibility = View.VISIBLE

        // Emits 0 to 6 with no initial delay, one per second, so tick 2 arrives at about 2 s, tick
        // 4 at about 4 s, and completion comes right after tick 6 at about 6 s. The main-thread
        // observer lets the callbacks edit views.
        disposable =
            Observable.intervalRange(0, 7, 0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext { t ->
                // The first two steps are marked as done at ticks 2 and 4
                if (t == 2L) {
                    findViewById<TextView>(R.id.tv_progress_name_1).setText("安全")
                    findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.GONE
                } else if (t == 4L) {
                    findViewById<TextView>(R.id.tv_progress_name_2).setText("安全")
                    findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.VISIBLE
                    findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.GONE
                }
            }.doOnComplete {
                // Setting the retry label here is what lets the click handler below start another
                // run.
                findViewById<TextView>(R.id.tv_start).setText("再次检测")
                findViewById<TextView>(R.id.tv_progress_name_3).setText("安全")
                findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.GONE
            }.subscribe()
    }

    override fun initView(savedInstanceState: Bundle?) {

        CoreMmkvUtils.set("isFirst", true)
        CoreMmkvUtils.set("isFirstWifi", true)
        MobclickAgent.onEvent(this, "aqtest")
        StatusBarHelper.setup(this, findViewById<RelativeLayout>(R.id.rl_main_top))

        ViewClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_back), object : ViewClickHelper.ClickCallback {
            override fun onClick() {
                onBackPressed()
            }
        })

        ViewClickHelper.setOnClick(findViewById<TextView>(R.id.tv_start), object : ViewClickHelper.ClickCallback {
            override fun onClick() {
                // The label doubles as the running flag. While a run is active it holds the
                // in-progress text, so a second tap shows a toast instead of starting an
                // overlapping subscription that would replace disposable.
                if (findViewById<TextView>(R.id.tv_start).text.toString() == "开始检测" || findViewById<TextView>(R.id.tv_start).text.toString() == "再次检测") {
                    this@SafeSpeedZLActivity.showThenRun {
                        startDetection()
                    }
                } else {
                    ToastUtils.show("正在检测中...")
                }
            }
        })
    }
}
