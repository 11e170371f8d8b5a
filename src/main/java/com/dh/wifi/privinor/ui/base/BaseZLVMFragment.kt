/*
 * Base fragment with a ViewModel. It inflates getLayoutId(), and in onViewCreated it creates the
 * ViewModel and then calls initView and observeViewModel. onFirstVisible runs once per fragment
 * instance, on its first onResume, guarded by the firstVisible flag.
 */
package com.dh.wifi.privinor.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

abstract class BaseZLVMFragment<VM : ViewModel> : Fragment() {

    lateinit var viewModel: VM

    /**
     * Per-instance and not kept in saved state, so a recreated fragment starts at true and calls
     * onFirstVisible again.
     */
    private var firstVisible = true

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun observeViewModel()

    abstract fun createViewModel(): VM

    open fun onFirstVisible() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // createViewModel is called again each time the view is created, for example when the view
        // is rebuilt after returning from the back stack.
        viewModel = createViewModel()
        initView()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        if (firstVisible) {
            firstVisible = false
            onFirstVisible()
        }
    }
}
