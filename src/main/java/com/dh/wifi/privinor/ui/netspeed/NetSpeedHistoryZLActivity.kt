/*
 * Lists saved speed-test results from NetSpeedHistoryManager, one row per NetSpeedBean, with an
 * empty view when there are none. The list is read once in initView, so results saved while the
 * screen is open only appear after it is reopened.
 */
package com.dh.wifi.privinor.ui.netspeed

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.core.common.db.speed.NetSpeedBean
import app.base.core.common.db.speed.NetSpeedHistoryManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.util.TitleBarHelper

class NetSpeedHistoryZLActivity : BaseZLActivity() {

    override fun getLayoutId(): Int = R.layout.activity_net_speed_history

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.bind(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = HistoryAdapter(NetSpeedHistoryManager.list())
        recyclerView.adapter = adapter
        // Set after the adapter is attached; BaseQuickAdapter shows it in place of rows while the
        // data is empty.
        adapter.setEmptyView(R.layout.view_empty)
    }

    class HistoryAdapter(data: MutableList<NetSpeedBean>) :
        BaseQuickAdapter<NetSpeedBean, BaseViewHolder>(R.layout.item_net_speed_history, data) {
        /**
         * Each field is copied as is, so any units or formatting must already be in the bean's
         * strings.
         */
        override fun convert(holder: BaseViewHolder, item: NetSpeedBean) {
            holder.setText(R.id.tv_time, item.time)
            holder.setText(R.id.tv_wifi_name, item.wifiName)
            holder.setText(R.id.tv_down_speed, item.downSpeed)
            holder.setText(R.id.tv_up_speed, item.upSpeed)
            holder.setText(R.id.tv_nds, item.nds)
        }
    }
}
