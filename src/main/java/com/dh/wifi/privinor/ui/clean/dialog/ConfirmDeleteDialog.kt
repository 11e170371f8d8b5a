package com.dh.wifi.privinor.ui.clean.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.ui.privacy.dialog.agreement.BaseDialog
import com.dh.wifi.privinor.R

class ConfirmDeleteDialog(activity: Activity) : BaseDialog(activity) {

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "清理完成"
        findViewById<TextView>(R.id.tv_content).text = "所选文件已删除"
        findViewById<TextView>(R.id.tv_sure).text = "知道了"
        findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sure).setOnClickListener { dismiss() }
    }
}
