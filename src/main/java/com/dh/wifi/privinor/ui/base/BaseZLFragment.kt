/*
 * Base fragment that inflates getLayoutId() without attaching it to the container. Once the view
 * exists, it runs six empty hooks in a fixed order: initView, initViews, initData, loadData,
 * onHandleUi, loadAd. Because they run from onViewCreated, every hook can reach the fragment's
 * view.
 */
package com.dh.wifi.privinor.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseZLFragment : Fragment() {

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initViews() {}

    open fun initData() {}

    open fun loadData() {}

    open fun onHandleUi() {}

    open fun loadAd() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initViews()
        initData()
        loadData()
        onHandleUi()
        loadAd()
    }
}
