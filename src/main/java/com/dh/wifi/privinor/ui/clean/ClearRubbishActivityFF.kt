/*
 * Runs a two-phase junk-clean screen. On creation it computes a size from TemperatureManager. A
 * ten-tick timer then swaps each of five progress spinners for a done icon while the shown size
 * counts upward, and the stop button is relabelled at the end. Tapping that button with its new
 * label opens a confirmation dialog. Confirming starts a six-tick timer that slides five rows off
 * screen, zeroes the stored size and opens FinishActivityFF. Both timers are kept in
 * scanDisposable, which back press and onDestroy dispose so ticks stop once the screen is left.
 */
package com.dh.wifi.privinor.ui.clean

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dh.wifi.privinor.helper.ContainerHelper
import app.base.core.common.manager.TemperatureManager
import app.shared.base.core.ui.dialog.clean.RubbishConfirmDialog
import app.shared.base.core.ui.support.screen.ScreenUtils
import com.androidx.utilcode.CoreMmkvUtils as PrefsHelper
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.view.NumberAnimTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.startActivity
import java.util.Locale
import java.util.concurrent.TimeUnit

class ClearRubbishActivityFF : BaseZLActivity() {

    /**
     * Holds whichever timer was started last. The confirm phase overwrites it only after the first
     * timer has completed, because the button label that starts that phase is set only in
     * showCleanDone.
     */
    private var scanDisposable: Disposable? = null
    /**
     * Starting value for the size animation: one tenth of the stored size, rounded to two
     * decimals. It is set once in initView.
     */
    private var rubbishSizeMb = 0.0
    /**
     * Checked by onBackPressed; when true, the back press is ignored and nothing is disposed.
     */
    private var isBackBlocked = false
    /**
     * Last row animator started by animateItemSlide; each acting tick replaces it, so it refers
     * only to the row currently sliding.
     */
    private var currentAnimator: ValueAnimator? = null

    // layout resource id
    override fun getLayoutId(): Int = R.layout.activity_clear_rubbish

    override fun initView(bundle: Bundle?) {
        // Stores two boolean flags through the prefs helper each time this screen is created.
        PrefsHelper.put("isFirst", true)
        PrefsHelper.put("isFirst3", true)

        TitleBarHelper.fitTitleBar(this, findViewById(R.id.rl_waste))
        TitleBarHelper.setLightMode(this, false)
        // Tapping the title bar acts like back, so it also disposes the running timer.
        ViewClickHelper.bindClick(findViewById(R.id.rl_waste), object : ViewClickHelper.OnClickCallback {
            override fun onClick() { onBackPressed() }
        })
        ViewClickHelper.bindClick(findViewById(R.id.tv_stop), object : ViewClickHelper.OnClickCallback {
            override fun onClick() {
                val activity = this@ClearRubbishActivityFF
                // The button's label selects the action. "停止" leaves the screen and "放心清理" (set by
                // showCleanDone) opens the dialog. Any other label, such as "清理中" set on confirm,
                // matches neither branch, so taps do nothing.
                when (findViewById<TextView>(R.id.tv_stop).text.toString()) {
                    "停止" -> onBackPressed()
                    "放心清理" -> {
                        ContainerHelper.runThen(activity) {
                            val tv = activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size)
                            val size = tv.getText().toString()
                            // The dialog receives the number view's current text as the size to
                            // show.
                            val dialog = RubbishConfirmDialog(activity, size)
                            dialog.setOnConfirmListener(object : RubbishConfirmDialog.OnConfirmListener {
                                override fun onConfirm() {
                                    // All three labels change before the timer starts; "清理中"
                                    // matches no branch above, which keeps further taps from
                                    // reopening the dialog.
                                    activity.findViewById<TextView>(R.id.tv_stop).text = "清理中"
                                    activity.findViewById<TextView>(R.id.tv_scan_finish1).text = "清理中"
                                    activity.findViewById<TextView>(R.id.tv_scan_finish2).text = "清理中"
                                    activity.startScanCountdown()
                                }
                                override fun onCancel() {}
                            })
                            dialog.show()
                        }
                    }
                }
            }
        })

        rubbishSizeMb = String.format(Locale.US, "%.2f", TemperatureManager.getInstance().getRubbishSize() / 10).toDouble()

        findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setDuration(1600)
        // The first animation counts from 0.00 up to rubbishSizeMb over 1600 ms.
        findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setNumberString("0.00", rubbishSizeMb.toString())
        findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setPostfixString("MB")

        // Starts the progress phase at once; the dialog phase can only follow its completion.
        startCleanCountdown()
    }

    // Slides the rubbish rows out one per second, then opens the finish page
    private fun startScanCountdown() {
        // Emits 0 to 5, the first at once and then every 1000 ms. Rows slide at 0 to 4 s, tick 5
        // at 5 s does nothing, and completion right after it runs onCleanTimerEnd.
        scanDisposable = Observable.intervalRange(0, 6, 0, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { tick -> animateItemSlide(this, tick) }
                .doOnComplete { onCleanTimerEnd(this) }
                .subscribe()
    }

    private fun animateItemSlide(activity: ClearRubbishActivityFF, tick: Long?) {
        when (tick) {
            // Each row moves from its place to one screen width right over 1000 ms, finishing as
            // the next tick starts the next row.
            0L -> { currentAnimator = ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.ll_hclj), "translationX", 0.toFloat(), ScreenUtils.getScreenWidth()); currentAnimator!!.setDuration(1000)
                currentAnimator!!.start() }
            1L -> { currentAnimator = ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.ll_xzcl), "translationX", 0.toFloat(), ScreenUtils.getScreenWidth()); currentAnimator!!.setDuration(1000)
                currentAnimator!!.start() }
            2L -> { currentAnimator = ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.ll_gglj), "translationX", 0.toFloat(), ScreenUtils.getScreenWidth()); currentAnimator!!.setDuration(1000)
                currentAnimator!!.start() }
            3L -> { currentAnimator = ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.ll_wyazb), "translationX", 0.toFloat(), ScreenUtils.getScreenWidth()); currentAnimator!!.setDuration(1000)
                currentAnimator!!.start() }
            4L -> { currentAnimator = ObjectAnimator.ofFloat(activity.findViewById<LinearLayout>(R.id.ll_qtlj), "translationX", 0.toFloat(), ScreenUtils.getScreenWidth()); currentAnimator!!.setDuration(1000)
                currentAnimator!!.start() }
        }

    }

    private fun onCleanTimerEnd(activity: ClearRubbishActivityFF) {
        // The stored size is cleared before leaving, so later reads of TemperatureManager see 0.
        TemperatureManager.getInstance().setRubbishSize(0.0)
        // Reached only when the timer completes; a back press disposes the timer first, so the
        // stored size then stays unchanged.
        activity.openFinishActivity()
    }

    // Ticks the progress rows every 800 ms and raises the shown size
    private fun startCleanCountdown() {
        // Resets all five rows to spinning so the later ticks can swap each one for a done icon.
        findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_4).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_progress_complate_5).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_4).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressbar_5).visibility = View.VISIBLE
        // Emits 0 to 9, the first after 800 ms and then every 800 ms. Ticks 1, 3, 5 and 7 land at
        // 1.6, 3.2, 4.8 and 6.4 s, and completion after tick 9 at 8 s calls showCleanDone.
        scanDisposable = Observable.intervalRange(0, 10, 800, 800, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { tick -> updateCleanProgress(this, tick) }
                .doOnComplete { showCleanDone(this) }
                .subscribe()
    }

    private fun updateCleanProgress(activity: ClearRubbishActivityFF, tick: Long?) {
        // Only odd ticks up to 7 act. Each 1600 ms count spans the two ticks between updates, so
        // one animation ends as the next starts.
        when (tick) {
            1L -> {
                activity.findViewById<ImageView>(R.id.iv_progress_complate_1).visibility = View.VISIBLE
                activity.findViewById<ProgressBar>(R.id.progressbar_1).visibility = View.GONE
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setDuration(1600)
                // Each count continues from where the last one stopped. With rubbishSizeMb 12.34
                // the stages go 0, 12.34, about 37.02, about 74.04, about 98.72, and the last ends
                // at the full stored 123.4.
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setNumberString(activity.rubbishSizeMb.toString(), (activity.rubbishSizeMb * 3).toString())
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setPostfixString("MB")
            }
            3L -> {
                activity.findViewById<ImageView>(R.id.iv_progress_complate_2).visibility = View.VISIBLE
                activity.findViewById<ProgressBar>(R.id.progressbar_2).visibility = View.GONE
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setDuration(1600)
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setNumberString((activity.rubbishSizeMb * 3).toString(), (activity.rubbishSizeMb * 6).toString())
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setPostfixString("MB")
            }
            5L -> {
                activity.findViewById<ImageView>(R.id.iv_progress_complate_3).visibility = View.VISIBLE
                activity.findViewById<ProgressBar>(R.id.progressbar_3).visibility = View.GONE
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setDuration(1600)
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setNumberString((activity.rubbishSizeMb * 6).toString(), (activity.rubbishSizeMb * 8).toString())
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setPostfixString("MB")
            }
            7L -> {
                activity.findViewById<ImageView>(R.id.iv_progress_complate_4).visibility = View.VISIBLE
                activity.findViewById<ProgressBar>(R.id.progressbar_4).visibility = View.GONE
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setDuration(1600)
                // The final target is the undivided stored size, about ten times rubbishSizeMb,
                // not a multiple of it as in the earlier stages.
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setNumberString((activity.rubbishSizeMb * 8).toString(), TemperatureManager.getInstance().getRubbishSize().toString())
                activity.findViewById<NumberAnimTextView>(R.id.tv_rubbish_size).setPostfixString("MB")
            }
        }
    }

    /**
     * Runs once on completion. It finishes the fifth row, which no tick touches, and sets the
     * button label that enables the dialog branch.
     */
    private fun showCleanDone(activity: ClearRubbishActivityFF) {
        activity.findViewById<ImageView>(R.id.iv_progress_complate_5).visibility = View.VISIBLE
        activity.findViewById<ProgressBar>(R.id.progressbar_5).visibility = View.GONE
        activity.findViewById<TextView>(R.id.tv_stop).text = "放心清理"
        activity.findViewById<TextView>(R.id.tv_scan_finish1).text = "扫描完成"
        activity.findViewById<TextView>(R.id.tv_scan_finish2).text = "扫描完成"
    }

    private fun openFinishActivity() {
        // Passes type 2 as an extra; finish removes this screen so back from the finish page does
        // not return here.
        startActivity<FinishActivityFF>("type" to 2)
        finish()
    }

    override fun onBackPressed() {
        // The back press goes through only when not blocked; otherwise both the timer and the
        // screen remain.
        if (!isBackBlocked) {
            // Disposing stops the running countdown at once; onDestroy does the same for other
            // ways of leaving.
            scanDisposable?.dispose()
            super.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    // Leaving without the back press (home, recreation, finish) must not leave a countdown running.
    override fun onDestroy() {
        super.onDestroy()
        // Disposing again after a back press has no further effect, since RxJava's dispose is
        // idempotent.
        scanDisposable?.dispose()
    }

    override fun initContainer() {
        ContainerHelper.attach(this, findViewById(R.id.fl_g_a), 0)
    }
}
