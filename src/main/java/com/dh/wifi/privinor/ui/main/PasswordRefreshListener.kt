/*
 * Handles pull-to-refresh for the fragment by reloading its adapter content through ContentLoader,
 * then ending the refresh animation; load-more does nothing.
 */
package com.dh.wifi.privinor.ui.main

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tools.core.lib.loader.ContentLoader
import app.ui.privacy.dialog.ext.runGate as runOnActivity

class PasswordRefreshListener(private val fragment: WifiZLFragment) : OnRefreshLoadMoreListener {

    override fun onRefresh(refreshLayout: RefreshLayout) {
        runOnActivity(fragment.requireActivity()) {
        }
        ContentLoader.load(fragment.requireActivity(), fragment.adapter)

        // Called as soon as load returns, so the indicator does not wait on any later callback.
        refreshLayout.finishRefresh() // 结束刷新
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }

}
