package app.ui.privacy.dialog.agreement

import android.app.Activity
import android.widget.TextView
import com.dh.wifi.privinor.R

class ConfirmDialog(activity: Activity) : BaseDialog(activity) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(l: OnConfirmListener) {
        onConfirmListener = l
    }

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "提示"
        findViewById<TextView>(R.id.tv_content).text = "当前已连接该WiFi，是否前往系统设置管理或断开？"
        findViewById<TextView>(R.id.tv_sure).text = "去设置"
        findViewById<TextView>(R.id.tv_cancel).text = "取消"
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onConfirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
