package com.tools.core.lib.ui

import android.app.Activity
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
        if (type == TYPE_CLEAN) showConfirm("自动清理", "开启自动清理，定期清理手机垃圾，释放存储空间", "去开启") { callback?.run() }
        else showConfirm("防蹭网保护", "开启防护，检测蹭网设备，守护WiFi安全", "立即开启") { callback?.run() }
    }

    companion object {
        const val TYPE_PROTECT = 0
        const val TYPE_CLEAN = 1
    }
}
