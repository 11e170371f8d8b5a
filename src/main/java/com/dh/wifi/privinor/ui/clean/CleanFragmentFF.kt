/*
 * Builds the clean screen and wires each tile to a cleaning or speed-up activity. `initView` seeds
 * random rubbish-size and memory figures in `TemperatureManager`, resets stored timers, and
 * attaches click handlers. Each handler passes a permission gate before launching an activity for
 * a result. `onActivityResult` then uses the request code to refresh the displayed counts and
 * summary, or to reopen a storage-based screen. The summary's score is kept in preferences and
 * reused for ten minutes, so repeated visits show a stable number.
 */
package com.dh.wifi.privinor.ui.clean

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import app.base.core.common.manager.TemperatureManager
import app.ui.privacy.dialog.ext.requestPermissions as checkPermissions
import app.ui.privacy.dialog.ext.storagePermissions as cleanPermissions
import app.ui.privacy.dialog.ext.runGate as runWithPermission
import app.base.core.common.util.DateUtils
import com.androidx.utilcode.CoreMmkvUtils as PrefsHelper
import com.dh.wifi.privinor.util.TitleBarHelper as StatusBarHelper
import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.airbnb.lottie.LottieAnimationView
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLFragment
import com.dh.wifi.privinor.viewmodel.JDYBatteryViewModel as BatteryViewModel
import org.jetbrains.anko.support.v4.startActivityForResult
import java.util.Locale
import kotlin.random.Random

class CleanFragmentFF : BaseZLFragment(){

    override fun loadAd() {

    }

    /**
     * Codes 888 and 999 both refresh the counts, but only 999 also rebuilds the summary. So
     * returning from WeChat or video/photo screens (888) leaves the score and sizes untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 888
            || requestCode == 999
        ) {
            refreshCounts()
        }
        if (requestCode == 999){
            updateSummary()
        }
        if (requestCode == 1001){
            // Below Android 11 the screen reopens unconditionally. On Android 11 and later it
            // reopens only if all-files access was actually granted, so a denied settings round
            // trip does nothing.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                openDeepClear()
            }
        }
        if (requestCode == 1002){
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                openVideoPhotoType2()
            }
        }
        if (requestCode == 1003){
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                openVideoPhotoType3()
            }
        }



    }


    /**
     * Pauses the hint animation whenever the fragment leaves the foreground; `onResume` restarts
     * it.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        val mHand = requireView().findViewById<LottieAnimationView>(R.id.lottie_hand)
        // The animation replays only while the hint is visible, so a hint hidden by the rubbish
        // tap stays paused after resuming.
        if (mHand.getVisibility() == View.VISIBLE){
            requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).playAnimation()
        }
    }

    private fun refreshCounts() {
    }

    private fun setHandHintVisible(show:Boolean) {
        if (show){
            // The hint shows while the stored "cleanHand" value differs from
            // DateUtils.getToday(); the rubbish tap stores that value, so the hint stays
            // hidden from then on. The "" default means a first run shows it.
            if (PrefsHelper.getInstance().getSharedPreference("cleanHand","")
                != DateUtils.getToday()
            ){
                requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).setImageAssetsFolder("hand/images");
                requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).setAnimation("hand/data.json")
                requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).playAnimation()
            }
        }else{
            // Hiding sets `GONE` as well as pausing, which is the state `onResume` checks before
            // replaying.
            requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.lottie_hand).pauseAnimation()
        }

    }


    @SuppressLint("SetTextI18n")
    override fun initView() {

        PrefsHelper.put("isFirst3", true)

        val mActivity = requireActivity()


        StatusBarHelper.applyStatusBar(mActivity, requireView().findViewById<RelativeLayout>(R.id.rl_home_all));
        setHandHintVisible(true)
        // Locale.US keeps the decimal point parseable by toDouble() in every device locale
        TemperatureManager.getInstance().setRubbishSize(String.format(Locale.US, "%.2f", Random.nextDouble(160.0) + 270.0).toDouble())
        // Memory percent falls in 35..59. The rubbish size above falls in [270, 430) MB; for
        // example, `nextDouble` returning 80.0 gives "350.00", parsed back to 350.0.
        TemperatureManager.getInstance().setMemoryPercent(Random.nextInt(25) + 35)
        //加速时间
        PrefsHelper.put("speed_time", 0L)

        // The ViewModel is scoped to this fragment. Its battery LiveData is observed with the
        // fragment as owner, so updates stop when the fragment is destroyed and each one
        // overwrites `batteryLevel`.
        val mBatteryViewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)

        //异步获取电量
        mBatteryViewModel.getBatteryInfo().observe(
            this, {batteryLevel = it.getLevel()
            })

        ViewClickHelper.setOnClick(requireView().findViewById<ImageView>(R.id.iv_lijql), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
               val mActivity = requireActivity()
                // Launching with 999 means returning from this screen refreshes both counts and
                // summary.
                runWithPermission(mActivity) {
                    startActivityForResult<ClearOptActivityFF>(999)
                }
            }
        })


        ViewClickHelper.setOnClick(requireView().findViewById<LinearLayout>(R.id.rl_rubbish), object : ViewClickHelper.OnClickListener {
            override fun onClick() {

                val mActivity = requireActivity()

                // The hint is hidden and today's date is stored before the size check. So even a
                // "nothing to clean" toast permanently dismisses the hint for the day.
                runWithPermission(mActivity) {
                    setHandHintVisible(false)
                    PrefsHelper.getInstance().commitSharedPreference("cleanHand",DateUtils.getToday())
                    if (TemperatureManager.getInstance().getRubbishSize()<=0.0){
                        ToastUtils.show("暂无垃圾可清理")
                    } else {
                        startActivityForResult<ClearRubbishActivityFF>(999)
                    }
                }

            }
        })


        ViewClickHelper.setOnClick(requireView().findViewById<LinearLayout>(R.id.rl_speedup), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                val mActivity = requireActivity()
                runWithPermission(mActivity) {
                    // 600000 ms is ten minutes. Because `initView` resets `speed_time` to 0, the
                    // first tap after the view is created always passes this check.
                    if (System.currentTimeMillis()-PrefsHelper.getLong("speed_time")<=600000L){
                        ToastUtils.show("您的手机状态已经很好了待会再来加速吧")
                    } else {
                        // The memory percent is re-rolled only when a nonzero `speed_time` is
                        // stored. With the 0 written in `initView`, the value seeded there is
                        // kept.
                        if (PrefsHelper.getLong("speed_time")>0L){
                            TemperatureManager.getInstance().setMemoryPercent(Random.nextInt(25) + 35)
                        }
                        startActivityForResult<PhoneSpeedActivityFF>(999)
                    }
                }
            }
        })


        ViewClickHelper.setOnClick(requireView().findViewById<LinearLayout>(R.id.rl_sdql), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                val mActivity = requireActivity()
                // `copyOf` hands the permission request its own array, leaving the one returned by
                // `cleanPermissions()` unchanged.
                val mPermissions = cleanPermissions()
                // The callback opens deep clear once the storage request succeeds. `openDeepClear`
                // then applies the general `runWithPermission` gate as a second step.
                checkPermissions(mActivity, mPermissions.copyOf(), 0, "isClean") {
                    openDeepClear()
                }
            }
        })

        ViewClickHelper.setOnClick(requireView().findViewById<RelativeLayout>(R.id.ll_tpzq), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                val mActivity = requireActivity()
                val mPermissions = cleanPermissions()
                checkPermissions(mActivity, mPermissions.copyOf(), 0, "isClean") {
                    openVideoPhotoType2()
                }
            }
        })

        ViewClickHelper.setOnClick(requireView().findViewById<RelativeLayout>(R.id.ll_dspzq), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                val mActivity = requireActivity()
                val mPermissions = cleanPermissions()
                checkPermissions(mActivity, mPermissions.copyOf(), 0, "isClean") {
                    openVideoPhotoType3()
                }


            }
        })

        ViewClickHelper.setOnClick(requireView().findViewById<RelativeLayout>(R.id.ll_wxzq), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                val mActivity = requireActivity()
                runWithPermission(mActivity) {
                    // Uses 888, so `onActivityResult` refreshes counts but not the score or size
                    // summary.
                    startActivityForResult<WeChatClearActivityFF>(888)
                }
            }
        })

        refreshCounts()

        updateSummary()

    }

    private fun updateSummary() {
        // A score stored within ten minutes of `clear_opt_time` is reused. Otherwise a fresh
        // 65..79 score is drawn and saved. If `clear_opt_time` is absent (0), the difference is
        // huge, so every call draws a new score.
        if (System.currentTimeMillis()- PrefsHelper.getLong("clear_opt_time")<=600000L){
            requireView().findViewById<TextView>(R.id.tv_safe_score).text = PrefsHelper.getInt("clear_opt_score").toString()
        }else{
            val mScore = Random.nextInt(15) + 65
            PrefsHelper.put("clear_opt_score", mScore)
            requireView().findViewById<TextView>(R.id.tv_safe_score).text = mScore.toString()
        }
        // The Double is printed with its default `toString`, so the two-decimal value loses
        // trailing zeros. For example, 350.10 shows as "350.1MB" and 350.00 as "350.0MB".
        requireView().findViewById<TextView>(R.id.tv_rubbish_size).text = "${TemperatureManager.getInstance().getRubbishSize()}MB"
        requireView().findViewById<TextView>(R.id.tv_speedup).text = "${TemperatureManager.getInstance().getMemoryPercent()}%已占用"
    }

    private var batteryLevel = 0

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_clean_ff
    }

    /**
     * Reached both from the `rl_sdql` tap and from `onActivityResult` with code 1001. In both
     * cases it still passes `runWithPermission` before launching with 999.
     */
    private fun openDeepClear() {
        val mActivity = requireActivity()
        runWithPermission(mActivity) {
            startActivityForResult<DeepClearActivityFF>(999)
        }
    }



    private fun openVideoPhotoType2() {
        val mActivity = requireActivity()
        runWithPermission(mActivity) {
            // `file_type` 2 or 3 selects which listing `VideoPhotoActivityFF` opens. Both use 888,
            // so only the counts refresh on return.
            startActivityForResult<VideoPhotoActivityFF>(888, "file_type" to 2)
        }
    }

    private fun openVideoPhotoType3() {
        val mActivity = requireActivity()
        runWithPermission(mActivity) {
            startActivityForResult<VideoPhotoActivityFF>(888, "file_type" to 3)
        }
    }


}
