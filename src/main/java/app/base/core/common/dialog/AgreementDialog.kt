/*
 * Confirmation dialog for account cancellation whose wording depends on type: type 1 shows the
 * final confirmation, and any other value shows the first step.
 */
package app.base.core.common.dialog

import android.app.Activity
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
        val (title, content, sure) = if (type == 1) Triple("再次确认", "确定要注销吗？注销后应用将自动退出。", "确认注销")
        else Triple("注销账号", "注销后将撤回您对用户协议和隐私政策的同意，应用随即退出，是否继续？", "继续")
        showConfirm(title, content, sure) {
            // Only type 1 clears the stored agreement flag before notifying the callback; any
            // other type only notifies.
            if (type == 1) CoreMmkvUtils.set("isAgreeAgreement", false)
            callback?.onClick()
        }
    }
}
