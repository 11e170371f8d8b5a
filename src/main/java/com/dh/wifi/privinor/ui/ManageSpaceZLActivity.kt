/*
 * Space-management screen that only supplies activity_manage as its layout; its setup hooks are
 * empty.
 */
package com.dh.wifi.privinor.ui

import android.os.Bundle
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity

/**
 * 空间管理
 */
class ManageSpaceZLActivity : BaseZLActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_manage
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }


}
