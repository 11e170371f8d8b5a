/*
 * Shows a fixed dialog-style layout that finishes as soon as tv_know is tapped.
 */
package com.dh.wifi.privinor.ui.mine

import android.os.Bundle
import android.view.View
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity

class UsageDialogActivityMG : BaseZLActivity() {

    override fun getLayoutId(): Int = R.layout.activity_usage_dialog

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.tv_know).setOnClickListener { finish() }
    }
}
