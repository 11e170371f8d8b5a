/*
 * Base activity for screens with a ViewModel. onCreate sets layoutId(), stores createViewModel()
 * in viewModel, and then calls initView and observeData in that order. onDestroy calls release()
 * before the framework teardown.
 */
package com.dh.wifi.privinor.ui.base

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel

abstract class BaseZLVMActivity<VM : ViewModel> : FragmentActivity() {

    lateinit var viewModel: VM

    abstract fun layoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun createViewModel(): VM

    abstract fun observeData()

    open fun release() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        // viewModel is lateinit, so reading it before this point, as in a subclass field
        // initializer, throws.
        viewModel = createViewModel()
        initView(savedInstanceState)
        observeData()
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }
}
