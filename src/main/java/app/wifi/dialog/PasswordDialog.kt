/*
 * Asks for a password for one SSID and passes it on when sure is tapped. Built from a WifiInfo,
 * the dialog stores the password on that object and calls connectWithPassword with the info's
 * capabilities as the hint. Built from a bare SSID, it only notifies the listener, which must
 * connect on its own.
 */
package app.wifi.dialog

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import app.ui.privacy.dialog.agreement.BaseDialog
import app.wifi.core.WifiConnectManager
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.wificore.WifiInfo

class PasswordDialog private constructor(
    activity: Activity,
    private val ssid: String,
    private val info: WifiInfo?
) : BaseDialog(activity) {

    constructor(activity: Activity, ssid: String) : this(activity, ssid, null)

    /**
     * A null SSID from info shows an empty title.
     */
    constructor(activity: Activity, info: WifiInfo) : this(activity, info.ssid() ?: "", info)

    interface OnPasswordListener {
        fun onConfirm(password: String) {}
        fun onPasswordEntered(password: String) {}
    }

    private var onPasswordListener: OnPasswordListener? = null

    fun setOnPasswordListener(l: OnPasswordListener) {
        onPasswordListener = l
    }

    override fun layoutId(): Int = R.layout.dialog_password

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = ssid
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val password = findViewById<EditText>(R.id.et_password).text.toString()
            // An empty entry shows a toast and keeps the dialog open.
            if (password.isEmpty()) {
                ToastUtils.show("请输入密码")
                return@setOnClickListener
            }
            dismiss()
            if (info != null) {
                info.password = password
                WifiConnectManager.instance.connectWithPassword(info.ssid(), info.capabilities(), password)
            }
            // Both listener methods fire, after the dialog is dismissed and after any connect
            // request has been made.
            onPasswordListener?.onConfirm(password)
            onPasswordListener?.onPasswordEntered(password)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
