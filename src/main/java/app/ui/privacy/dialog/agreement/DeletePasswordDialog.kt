package app.ui.privacy.dialog.agreement

import android.app.Activity
import com.dh.wifi.privinor.R

/**
 * Asks to delete the saved password record for name; confirm notifies the listener if one is set,
 * and either button closes the dialog.
 */
class DeletePasswordDialog(activity: Activity, private val name: String) : BaseDialog(activity) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(l: OnConfirmListener) {
        onConfirmListener = l
    }

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() =
        showConfirm("删除密码", "确定删除「$name」的密码记录吗？", "删除") { onConfirmListener?.onConfirm() }
}
