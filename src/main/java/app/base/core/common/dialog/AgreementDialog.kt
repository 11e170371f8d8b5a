package app.base.core.common.dialog

import android.app.Activity
import android.widget.TextView
import app.ui.privacy.dialog.agreement.BaseDialog
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R

class AgreementDialog(activity: Activity, private val type: Int) : BaseDialog(activity) {

    interface ClickCallback {
        fun onClick()
    }

    private var callback: ClickCallback? = null

    fun setCallback(cb: ClickCallback) {
        callback = cb
    }

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        if (type == 1) {
            findViewById<TextView>(R.id.tv_title).text = "再次确认"
            findViewById<TextView>(R.id.tv_content).text = "确定要注销吗？注销后应用将自动退出。"
            findViewById<TextView>(R.id.tv_sure).text = "确认注销"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "注销账号"
            findViewById<TextView>(R.id.tv_content).text =
                "注销后，您在本应用中的记录和设置将被清除且无法恢复，是否继续？"
            findViewById<TextView>(R.id.tv_sure).text = "继续"
        }
        findViewById<TextView>(R.id.tv_cancel).text = "取消"
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            if (type == 1) CoreMmkvUtils.set("isAgreeAgreement", false)
            callback?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
