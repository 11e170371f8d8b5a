/*
 * Dialog on the dialog_confirm layout whose initViews calls showConfirm with fixed text, a null
 * fourth argument, and an empty action.
 */
package com.dh.wifi.privinor.ui.clean.dialog

import android.app.Activity
import app.ui.privacy.dialog.agreement.BaseDialog
import com.dh.wifi.privinor.R

class ConfirmDeleteDialog(activity: Activity) : BaseDialog(activity) {

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() = showConfirm("清理完成", "所选文件已删除", "知道了", null) {}
}
