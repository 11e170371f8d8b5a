/*
 * Explains a missing permission and offers to open settings; mode 3 shows the location text, and
 * any other mode shows the storage text. The cancel button and the back key both call
 * callback.cancel, and taps outside do not close the dialog.
 */
package app.ui.privacy.dialog.agreement

import android.app.Activity
import android.widget.TextView
import com.dh.wifi.privinor.R

class PermissionGuideDialog(activity: Activity, private var mode: Int) : BaseDialog(activity) {

    abstract class Callback {
        abstract fun onConfirm()
        abstract fun cancel()
    }

    private var callback: Callback? = null

    fun setCallback(cb: Callback) {
        callback = cb
    }

    fun setMode(mode: Int) {
        this.mode = mode
        // Before the dialog is created there is no title view, so showTexts returns early;
        // initViews later applies the stored mode.
        showTexts()
    }

    override fun layoutId(): Int = R.layout.dialog_confirm

    override fun initViews() {
        setCanceledOnTouchOutside(false)
        setOnCancelListener { callback?.cancel() }
        // Title and content start empty here and are filled by showTexts right after.
        showConfirm("", "", "去设置", { callback?.cancel() }) { callback?.onConfirm() }
        showTexts()
    }

    private fun showTexts() {
        val title = findViewById<TextView?>(R.id.tv_title) ?: return
        val content = findViewById<TextView>(R.id.tv_content)
        if (mode == 3) {
            title.text = "定位权限未开启"
            content.text = "请在设置中开启定位权限，以便扫描附近的WiFi"
        } else {
            title.text = "存储权限未开启"
            content.text = "请在设置中开启存储（所有文件访问）权限，以便扫描和清理文件"
        }
    }
}
