package app.shared.base.core.ui.dialog.clean

import android.app.Activity
import android.widget.TextView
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
        val n = count
        if (n == null) {
            findViewById<TextView>(R.id.tv_title).text = "清理垃圾"
            findViewById<TextView>(R.id.tv_content).text = "确定清理${sizeText}垃圾吗？"
            findViewById<TextView>(R.id.tv_sure).text = "立即清理"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "删除文件"
            findViewById<TextView>(R.id.tv_content).text = "确定删除选中的${n}个文件吗？删除后无法恢复。"
            findViewById<TextView>(R.id.tv_sure).text = "删除"
        }
        findViewById<TextView>(R.id.tv_cancel).text = "取消"
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onConfirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onConfirmListener?.onCancel()
            dismiss()
        }
    }
}
