package app.ui.privacy.dialog.agreement

import android.app.Activity
import android.widget.TextView
import com.dh.wifi.privinor.R

class DeletePasswordDialog(activity: Activity, private val name: String) : BaseDialog(activity) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(l: OnConfirmListener) {
        onConfirmListener = l
    }

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "删除密码"
        findViewById<TextView>(R.id.tv_content).text = "确定删除「$name」的密码记录吗？"
        findViewById<TextView>(R.id.tv_sure).text = "删除"
        findViewById<TextView>(R.id.tv_cancel).text = "取消"
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onConfirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
