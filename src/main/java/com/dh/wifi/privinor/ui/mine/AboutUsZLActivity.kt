/*
 * Shows a static about screen. It fits the top bar under the status bar, sets the title, closes on
 * back, and shows the version name from AppInfoUtils after a fixed prefix.
 */
package com.dh.wifi.privinor.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.base.core.common.util.AppInfoUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.util.TitleBarHelper

class AboutUsZLActivity : BaseZLActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initView(savedInstanceState: Bundle?) {
        // attach pads rl_top for the status bar; init(this) then switches to dark status-bar
        // icons.
        TitleBarHelper.attach(this, findViewById(R.id.rl_top))
        TitleBarHelper.init(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_version).text = "版本 " + AppInfoUtils.currentVersionName()
    }
}
