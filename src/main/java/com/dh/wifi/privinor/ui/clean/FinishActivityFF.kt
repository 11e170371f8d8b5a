/*
 * Shows a result screen after a cleaning task, titles it from the launching intent's "type" extra,
 * and offers three follow-up tasks. Each follow-up row asks for the storage permission set through
 * requestPermissions, and its callback calls an open method that runs its launch inside
 * runWithStorage. showAd plays a hand guide next to the ad until openDeepClear stores the current
 * stamp under "finishHand". When a result comes back with code 1001, 1002 or 1003 and storage
 * access is available, onActivityResult runs the matching open method again.
 */
package com.dh.wifi.privinor.ui.clean

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import app.ui.privacy.dialog.ext.storagePermissions as getStoragePermissions
import app.ui.privacy.dialog.ext.fillSlot as loadAd
import app.ui.privacy.dialog.ext.requestPermissionsWith as requestPermissions
import app.ui.privacy.dialog.ext.runWithStorage as requestStoragePermission
import com.androidx.utilcode.CoreMmkvUtils as SpUtil
import app.base.core.common.util.DateUtils as StampUtil
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import org.jetbrains.anko.startActivity

class FinishActivityFF : BaseZLActivity() {
    /**
     * This override comes from the base class. It toggles the hand guide before the ad is loaded
     * into the fl_g_a frame.
     */
    override fun showAd() {
        toggleHandAnimation(true)
        loadAd(this, findViewById<FrameLayout>(R.id.fl_g_a), 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_finish
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.init(this, findViewById<RelativeLayout>(R.id.rl_com_title))
        TitleBarHelper.setDark(this, false)
        // A missing extra defaults to 1, which gives the first title. Any value outside 1 to 5
        // falls to the else branch, which reuses the title from case 4.
        val clickCode = intent.getIntExtra("type", 1)
        when (clickCode) {
            1 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "手机优化完成"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "清理垃圾完成"
            }
            3 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "手机加速完成"
            }
            4 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "电池修复完成"
            }
            5 -> {
                findViewById<TextView>(R.id.tv_common_title).text = "微信专清完成"
            }
            else -> {
                findViewById<TextView>(R.id.tv_common_title).text = "电池修复完成"
            }
        }
        // The back icon only closes this screen and starts nothing else.
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }

        // The trailing lambda passed to requestPermissions is this row's only path to
        // openDeepClear. The other two rows use the same pattern, with the same request code and
        // reason.
        ViewClickHelper.bind(findViewById<LinearLayout>(R.id.ll_sdql), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                (this@FinishActivityFF).requestPermissions(*getStoragePermissions(), requestCode = 0, reason = "isFinish") {
                    openDeepClear()
                }
            }
        })
        ViewClickHelper.bind(findViewById<LinearLayout>(R.id.ll_dspzq), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                (this@FinishActivityFF).requestPermissions(*getStoragePermissions(), requestCode = 0, reason = "isFinish") {
                    openPhotoClean()
                }
            }
        })
        ViewClickHelper.bind(findViewById<LinearLayout>(R.id.ll_tpzq), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                (this@FinishActivityFF).requestPermissions(*getStoragePermissions(), requestCode = 0, reason = "isFinish") {
                   openVideoPhoto()
                }
            }
        })
    }

    /**
     * Opens VideoPhotoActivityFF with file_type 3. openVideoPhoto opens the same screen with
     * file_type 2.
     */
    fun openPhotoClean() {
        requestStoragePermission {
            startActivity<VideoPhotoActivityFF>("file_type" to 3)
        }
    }

    /**
     * Passing false hides and pauses the animation whether or not it was shown.
     */
    fun toggleHandAnimation(isShow: Boolean) {
        if (isShow) {
            // The hand guide is shown only while the saved mark differs from the current one
            if (SpUtil.getInstance().getString("finishHand", "") != StampUtil.getStamp()) {
                findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.lottie_hand).imageAssetsFolder = "hand/images"
                findViewById<LottieAnimationView>(R.id.lottie_hand).setAnimation("hand/data.json")
                findViewById<LottieAnimationView>(R.id.lottie_hand).playAnimation()
            }
        } else {
            findViewById<LottieAnimationView>(R.id.lottie_hand).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lottie_hand).pauseAnimation()
        }
    }

    /**
     * Only this path saves the stamp and finishes the activity. After a deep clear, the guide
     * stays hidden until StampUtil.getStamp returns a different value, and going back skips this
     * screen.
     */
    fun openDeepClear() {
        requestStoragePermission {
            toggleHandAnimation(false)
            SpUtil.getInstance().putString("finishHand", StampUtil.getStamp())
            startActivity<DeepClearActivityFF>()
            finish()
        }
    }

    fun openVideoPhoto(){
        requestStoragePermission {
            startActivity<VideoPhotoActivityFF>("file_type" to 2)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On SDK 30 and above, the retry also needs all-files access, checked with
        // Environment.isExternalStorageManager. Below 30, the request code alone is enough. For
        // example, code 1002 with access granted runs openVideoPhoto again.
        if(requestCode == 1001 && (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager())){
            openDeepClear()
        }
        if(requestCode == 1002 && (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager())){
            openVideoPhoto()
        }
        if(requestCode == 1003 && (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager())){
            openPhotoClean()
        }
    }
}
