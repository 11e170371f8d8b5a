/*
 * Menu screen for deep cleaning. It styles the title bar, makes that bar go back when tapped, and
 * opens one of three file screens (audio, video/photo, install packages) from its rows. Each
 * launch is wrapped in a runWithStorage block. prepareView is handed the FrameLayout fl_g_a.
 */
package com.dh.wifi.privinor.ui.clean

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.ui.privacy.dialog.ext.click
import app.ui.privacy.dialog.ext.prepareView
import app.ui.privacy.dialog.ext.runWithStorage
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.util.TitleBarHelper
import org.jetbrains.anko.startActivity

class DeepClearActivityFF : BaseZLActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_deep_clear
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.init(this, findViewById<RelativeLayout>(R.id.rl_waste))
        TitleBarHelper.setStatusBar(this, true)
        // The back target is the whole rl_waste bar, the same view that TitleBarHelper.init
        // receives, not a separate button.
        findViewById<RelativeLayout>(R.id.rl_waste).click { onBackPressed() }
        findViewById<LinearLayout>(R.id.ll_audio).click {
            runWithStorage { startActivity<AudioFileActivityFF>() }
        }
        findViewById<LinearLayout>(R.id.ll_video_photo).click {
            // The video/photo screen receives the extra "file_type" with the value 1; the other
            // two screens get no extras.
            runWithStorage { startActivity<VideoPhotoActivityFF>("file_type" to 1) }
        }
        findViewById<LinearLayout>(R.id.ll_apk).click {
            runWithStorage { startActivity<InstallPkgActivityFF>() }
        }
        prepareView(findViewById<FrameLayout>(R.id.fl_g_a))
    }
}
