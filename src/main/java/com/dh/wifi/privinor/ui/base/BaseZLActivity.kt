/*
 * Base activity that sets the content view from getLayoutId() in onCreate and then calls a fixed
 * chain of empty hooks, so a subclass overrides only the ones it needs. Each onCreate runs the
 * chain once, in this order: extras, the three view hooks, content, the two data hooks, the three
 * ad hooks, container, then Wi-Fi info.
 */
package com.dh.wifi.privinor.ui.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

abstract class BaseZLActivity : FragmentActivity() {

    abstract fun getLayoutId(): Int

    open fun initExtra() {}

    open fun initView(savedInstanceState: Bundle?) {}

    open fun initViews(savedInstanceState: Bundle?) {}

    open fun initView() {}

    open fun initContent(savedInstanceState: Bundle?) {}

    open fun initData(savedInstanceState: Bundle?) {}

    open fun initData() {}

    open fun loadAd() {}

    open fun initAd() {}

    open fun showAd() {}

    open fun initContainer() {}

    open fun refreshWifiInfo() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any hook runs, so every hook can already look up views with findViewById.
        setContentView(getLayoutId())
        initExtra()
        initView(savedInstanceState)
        initViews(savedInstanceState)
        initView()
        initContent(savedInstanceState)
        initData(savedInstanceState)
        initData()
        loadAd()
        initAd()
        showAd()
        initContainer()
        refreshWifiInfo()
    }
}
