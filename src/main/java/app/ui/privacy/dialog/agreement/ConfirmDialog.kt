package app.ui.privacy.dialog.agreement

import android.app.Activity
import com.dh.wifi.privinor.R

/**
 * Prompt for a network that is already connected, offering to open system settings; confirm
 * notifies the listener if one is set, and either button dismisses.
 */
class ConfirmDialog(activity: Activity) : BaseDialog(activity) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    private var onConfirmListener: OnConfirmListener? = null

    fun setOnConfirmListener(l: OnConfirmListener) {
        onConfirmListener = l
    }

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() =
        showConfirm("提示", "当前已连接该WiFi，是否前往系统设置管理或断开？", "去设置") { onConfirmListener?.onConfirm() }
}
