package com.tools.core.lib.ui

import android.app.Activity
import android.widget.TextView
import app.ui.privacy.dialog.agreement.BaseDialog
import com.dh.wifi.privinor.R

class ProtectDialog(activity: Activity, private val type: Int = TYPE_PROTECT) : BaseDialog(activity) {

    interface ClickCallback {
        fun run()
    }

    private var callback: ClickCallback? = null

    fun setCallback(cb: ClickCallback) {
        callback = cb
    }

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        if (type == TYPE_CLEAN) {
            findViewById<TextView>(R.id.tv_title).text = "自动清理"
            findViewById<TextView>(R.id.tv_content).text = "开启自动清理，定期清理手机垃圾，释放存储空间"
            findViewById<TextView>(R.id.tv_sure).text = "去开启"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "防蹭网保护"
            findViewById<TextView>(R.id.tv_content).text = "开启防护，检测蹭网设备，守护WiFi安全"
            findViewById<TextView>(R.id.tv_sure).text = "立即开启"
        }
        findViewById<TextView>(R.id.tv_cancel).text = "取消"
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            callback?.run()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    companion object {
        const val TYPE_PROTECT = 0
        const val TYPE_CLEAN = 1
    }
}
