/*
 * Shows a completion screen after a phone task, titled from the integer "type" extra, and offers
 * three follow-up items. Each item first calls requestPermissions with the storage permission list
 * and then checkStoragePermission, and the launch of the next screen sits in their trailing
 * lambdas. initView sets up the title bar, the back icon and the items, and loadAd passes a
 * container to showBannerAd.
 */
package com.dh.wifi.privinor.ui.main

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.privacy.dialog.ext.storageGate as checkStoragePermission
import app.ui.privacy.dialog.ext.storagePermissions as getStoragePermissions
import app.ui.privacy.dialog.ext.requestPermissions
import app.ui.privacy.dialog.ext.prepareView as showBannerAd
import com.dh.wifi.privinor.ui.clean.ViewClickHelper as ItemHelper
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.DeepClearActivityFF as DeepClearActivityXX
import com.dh.wifi.privinor.ui.clean.VideoPhotoActivityFF as VideoPhotoActivityXX
import org.jetbrains.anko.startActivity

class FinishActivityXX : BaseZLActivity() {

    // Layout resource id of this screen
    override fun getLayoutId() = R.layout.activity_finish

    override fun initView(bundle: Bundle?) {
        val mainTitle = findViewById<RelativeLayout>(R.id.rl_com_title)
        TitleBarHelper.initTitleBar(this, mainTitle)
        TitleBarHelper.setLightStatusBar(this, false)
        val commonTitle = findViewById<TextView>(R.id.tv_common_title)
        // A missing extra yields 1. Values 1 to 5 each get their own title, and any other value,
        // such as 0 or 9, reuses the title of 4.
        when (intent.getIntExtra("type", 1)) {
            1 -> commonTitle.text = "手机优化完成"
            2 -> commonTitle.text = "清理垃圾完成"
            3 -> commonTitle.text = "手机加速完成"
            4 -> commonTitle.text = "电池修复完成"
            5 -> commonTitle.text = "微信专清完成"
            else -> commonTitle.text = "电池修复完成"
        }

        // The back icon only closes this screen, and no result is set for the caller.
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }

        val sdqlLayout = findViewById<LinearLayout>(R.id.ll_sdql)
        ItemHelper.setItemClick(sdqlLayout, object : ItemHelper.OnItemClickListener {
            override fun onItemClick() {
                // The launch is nested two lambdas deep, inside checkStoragePermission inside
                // requestPermissions, so it runs only when both calls invoke their callbacks. All
                // three items pass the same requestCode 0 and doNext "isFinish1".
                requestPermissions(this@FinishActivityXX, *getStoragePermissions(), requestCode = 0, doNext = "isFinish1") {
                    checkStoragePermission(this@FinishActivityXX) {
                        startActivity<DeepClearActivityXX>()
                        // Unlike the two media items below, this item also finishes the finish
                        // screen, so this screen is not left on the back stack under the deep
                        // clear screen.
                        finish()
                    }
                }
            }
        })

        val dspzqLayout = findViewById<LinearLayout>(R.id.ll_dspzq)
        ItemHelper.setItemClick(dspzqLayout, object : ItemHelper.OnItemClickListener {
            override fun onItemClick() {
                requestPermissions(this@FinishActivityXX, *getStoragePermissions(), requestCode = 0, doNext = "isFinish1") {
                    checkStoragePermission(this@FinishActivityXX) {
                        // file_type 3 opens VideoPhotoActivityXX for one kind of media, and the
                        // item below passes 2. Neither of these two items finishes this screen.
                        startActivity<VideoPhotoActivityXX>(Pair("file_type", 3))
                    }
                }
            }
        })

        val tpzqLayout = findViewById<LinearLayout>(R.id.ll_tpzq)
        ItemHelper.setItemClick(tpzqLayout, object : ItemHelper.OnItemClickListener {
            override fun onItemClick() {
                requestPermissions(this@FinishActivityXX, *getStoragePermissions(), requestCode = 0, doNext = "isFinish1") {
                    checkStoragePermission(this@FinishActivityXX) {
                        startActivity<VideoPhotoActivityXX>(Pair("file_type", 2))
                    }
                }
            }
        })
    }

    override fun loadAd() {
        // showBannerAd receives only the fl_g_a frame, so any banner content is placed in that
        // container.
        val adContainer = findViewById<FrameLayout>(R.id.fl_g_a)
        showBannerAd(adContainer)
    }
}
