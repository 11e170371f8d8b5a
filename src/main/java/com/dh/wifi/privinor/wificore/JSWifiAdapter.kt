package com.dh.wifi.privinor.wificore

import android.app.Activity
import android.view.View
import android.widget.ImageView
import app.wifi.core.ConnectCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.main.WifiDetailZLActivity

/**
 * Wi-Fi list rows. type 1 marks the "connected before" list. The row arrow opens the detail
 * screen, which reports connect results to callback.
 */
class JSWifiAdapter(
    private val activity: Activity,
    private val type: Int,
    private val callback: ConnectCallback?
) : BaseQuickAdapter<WifiInfo, BaseViewHolder>(R.layout.item_wifi) {

    constructor(activity: Activity, callback: ConnectCallback?) : this(activity, 0, callback)

    /** Keeps the given list instance as the adapter data when it is mutable. */
    @JvmName("setNewList")
    fun setNewData(list: List<WifiInfo>?) {
        setNewInstance(if (list is MutableList<WifiInfo>) list else list?.toMutableList())
    }

    override fun convert(holder: BaseViewHolder, item: WifiInfo) {
        holder.getView<ImageView>(R.id.iv_wifi_level).setImageLevel(item.level / 25)
        holder.setText(R.id.tv_wifi_ssid, item.ssid)
        holder.setText(
            R.id.tv_wifi_state,
            when {
                item.isConnected -> "已连接"
                type == 1 -> "连接过"
                else -> item.encryption
            }
        )
        holder.setGone(R.id.iv_wifi_lock, item.encryption == "开放")
        holder.getView<View>(R.id.iv_wifi_detail).setOnClickListener {
            WifiDetailZLActivity.start(activity, item, callback)
        }
    }
}
