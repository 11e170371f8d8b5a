package app.ui.privacy.dialog.agreement

import android.app.Activity
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R

/**
 * Asks the user to revoke consent. Confirming clears the stored agreement flag, then notifies the
 * click callback and then the revoke listener, each only if set, before dismissing.
 */
class RevokeAgreementDialog(activity: Activity) : BaseDialog(activity) {

    interface ClickCallback {
        fun onClick()
    }

    interface RevokeListener {
        fun onAgreementRevoked()
    }

    private var callback: ClickCallback? = null
    private var revokeListener: RevokeListener? = null

    fun setCallback(cb: ClickCallback) {
        callback = cb
    }

    fun setRevokeListener(l: RevokeListener) {
        revokeListener = l
    }

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() = showConfirm(
        "撤销协议", "撤销后将停止使用本应用的服务并退出，下次打开需重新同意《隐私政策》和《用户服务协议》。", "确认撤销"
    ) {
        CoreMmkvUtils.set("isAgreeAgreement", false)
        callback?.onClick()
        revokeListener?.onAgreementRevoked()
    }
}
