/*
 * Confirmation dialog with two modes. The primary constructor asks to clean rubbish of the given
 * size text, and the secondary one asks to delete a count of files. Both modes send the buttons to
 * the optional listener and then dismiss.
 */
package app.shared.base.core.ui.dialog.clean

import android.app.Activity
import app.ui.privacy.dialog.agreement.BaseDialog
import com.dh.wifi.privinor.R

class RubbishConfirmDialog(activity: Activity, private val sizeText: String) : BaseDialog(activity) {

    private var count: Int? = null

    constructor(activity: Activity, count: Int) : this(activity, "") {
        this.count = count
    }

    interface OnConfirmListener {
        fun onConfirm()
        fun onCancel()
    }

    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(l: OnConfirmListener) {
        onConfirmListener = l
    }

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        // A non-null count selects the delete wording; for example, count 3 asks about 3 files.
        val n = count
        if (n == null) showConfirm("清理垃圾", "确定清理${sizeText}垃圾吗？", "立即清理", { onConfirmListener?.onCancel() }) { onConfirmListener?.onConfirm() }
        else showConfirm("删除文件", "确定删除选中的${n}个文件吗？删除后无法恢复。", "删除", { onConfirmListener?.onCancel() }) { onConfirmListener?.onConfirm() }
    }
}
