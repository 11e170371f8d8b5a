/*
 * Builds a prompt dialog on BaseDialog and picks its message and confirm label in initView from an
 * integer type given at construction. Confirm reports that type to the current listener and then
 * dismisses, while cancel only dismisses. setRequestCode rewrites the same two texts, so whichever
 * of it and initView runs last decides what shows.
 */
package app.ui.privacy.dialog.agreement

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.dh.wifi.privinor.R.id
import com.dh.wifi.privinor.R.layout
import com.dh.wifi.privinor.helper.ContainerHelper

class PermissionTipDialog(val activity: Activity, private var type: Int) : BaseDialog(activity) {
    constructor(activity: Activity) : this(activity, 0)

    interface OnClickListen {
        fun onConfirm(type: Int)
    }
    interface OnActivityResultAction : OnClickListen {
        fun onActivityResultAction(requestCode: Int)
        /**
         * Confirm is forwarded with the dialog's type used as the request code, so an implementer
         * of the one-tap location prompt receives 5.
         */
        override fun onConfirm(type: Int) = onActivityResultAction(type)
    }

    var listener: OnClickListen? = null

    override fun getLayoutId(): Int {
        return layout.dialog_permission_tip
    }

    override fun initView() {
        when (type) {
            1 -> { // 前往开启位置权限
                findViewById<TextView>(id.tv_sure).text = "去开启"
                findViewById<TextView>(id.tv_content).text = "您还未开启定位，请先获取定位权限"
            }
            // Types 2 and 3 share the WiFi text. Any type without a branch, such as 0 or 4, keeps
            // the layout's own texts.
            2, 3 -> { // 前往连接WIFI
                findViewById<TextView>(id.tv_sure).text = "去连接"
                findViewById<TextView>(id.tv_content).text = "您还未连接WiFi，请先连接一个WiFi"
            }
            5 -> { // 一键授权位置信息
                findViewById<TextView>(id.tv_sure).text = "一键开启"
                findViewById<TextView>(id.tv_content).text = "由于手机系统的限制，需要您授权手机的位置信息"
            }
        }
        ContainerHelper.bindClick(findViewById<TextView>(id.tv_sure)) {
            // The listener is read at click time, so one set after the dialog is built still gets
            // the call. With none set, the dialog just closes.
            listener?.onConfirm(type)
            dismiss()
        }

        ContainerHelper.bindClick(findViewById<TextView>(id.tv_cancel)) {
            dismiss()
        }

        ContainerHelper.loadAd(
            activity, findViewById<FrameLayout>(id.fl_a_container), 1
        )
    }

    /**
     * 设置回调
     */
    fun setOnClickListener(onClickListen: OnClickListen) {
        this.listener = onClickListen
    }
    /**
     * The block gets no type, so a caller using it cannot tell which prompt was confirmed.
     */
    fun setOnConfirm(block: () -> Unit) { listener = object : OnClickListen { override fun onConfirm(type: Int) = block() } }
    fun setRequestCode(requestCode: Int) {
        findViewById<TextView>(id.tv_sure).text = "去开启"
        // Request code 2 gives the location text for WiFi scanning, and any other code gives the
        // storage text.
        findViewById<TextView>(id.tv_content).text = if (requestCode == 2) "扫描附近WiFi需要获取定位权限" else "清理手机文件需要获取存储权限"
    }

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8F
    }
}
