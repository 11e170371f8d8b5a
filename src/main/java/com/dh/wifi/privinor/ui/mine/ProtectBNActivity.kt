/*
 * Hosts a settings list in which each row is bound to an action object that receives this
 * activity. The usage-access label is recomputed from AppOpsManager on every resume and whenever
 * request 1100 returns. The companion exposes private state through static accessors: the
 * main-thread handler, the exit runnable, the revoke dialog and the request code. Pending posts on
 * that handler are cleared in onDestroy.
 */
package com.dh.wifi.privinor.ui.mine

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.View
import android.widget.TextView
import app.base.core.common.manager.PlayerManager
import app.ui.privacy.dialog.agreement.RevokeAgreementDialog
import com.androidx.utilcode.CoreAppActivityUtil
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.util.TitleBarHelper

class ProtectBNActivity : BaseZLActivity() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Clears pending posts, stops playback through PlayerManager, then pops every activity via
     * CoreAppActivityUtil. Nothing in this class posts it; it is reachable through
     * getExitRunnable.
     */
    private val exitRunnable = Runnable {
        handler.removeCallbacksAndMessages(null)
        PlayerManager.stopPlaying(false)
        CoreAppActivityUtil.getInstance().popAllActivity()
    }
    /**
     * Null until setRevokeDialog stores one; it is read and written only through the companion
     * accessors.
     */
    private var revokeDialog: RevokeAgreementDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_protect

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.attach(this, findViewById(R.id.rl_top))
        TitleBarHelper.init(this)
        findViewById<TextView>(R.id.tv_title).text = "防护中心"
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        bind(R.id.rl_usage, UsageAccessAction(this))
        bind(R.id.rl_autostart, PermissionGuideAction(this))
        bind(R.id.tv_autostart, PermissionGuideCheckAction(this))
        bind(R.id.rl_vivo, VivoPermissionAction(this))
        bind(R.id.rl_fb, FeedbackAction(this))
        bind(R.id.rl_detailed, PersonalInfoListAction(this))
        bind(R.id.rl_sdk, SdkListAction(this))
        bind(R.id.rl_delete_user, RevokeAgreementAction(this))
    }

    /**
     * The action runs with no arguments on every click of that view.
     */
    private fun bind(id: Int, action: () -> Unit) {
        findViewById<View>(id).setOnClickListener { action() }
    }

    /**
     * Refreshing on resume picks up changes made in system settings even when they do not come
     * back through onActivityResult.
     */
    override fun onResume() {
        super.onResume()
        RefreshStateAction(this)()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code are ignored here.
        if (requestCode == USAGE_REQUEST_CODE) RefreshStateAction(this)()
    }

    override fun onDestroy() {
        // Drops pending posts, including a queued exitRunnable, before the activity goes away.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun refreshState() {
        findViewById<TextView>(R.id.tv_usage_state).text = if (hasUsageAccess()) "已开启" else "未开启"
    }

    /**
     * Q and later use unsafeCheckOpNoThrow and older versions use the deprecated checkOpNoThrow;
     * both return a mode without throwing. Only MODE_ALLOWED counts, so MODE_DEFAULT reads as off.
     */
    private fun hasUsageAccess(): Boolean {
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName)
        } else {
            @Suppress("DEPRECATION")
            appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName)
        }
        return mode == AppOpsManager.MODE_ALLOWED
    }

    companion object {
        private const val USAGE_REQUEST_CODE = 1100

        /**
         * The activity argument is not read; every caller gets Build.MANUFACTURER.
         */
        @JvmStatic
        fun getRomName(activity: ProtectBNActivity): String? = Build.MANUFACTURER

        @JvmStatic
        fun getHandler(activity: ProtectBNActivity): Handler = activity.handler

        @JvmStatic
        fun getRevokeDialog(activity: ProtectBNActivity): RevokeAgreementDialog? = activity.revokeDialog

        @JvmStatic
        fun setRevokeDialog(activity: ProtectBNActivity, dialog: RevokeAgreementDialog) {
            activity.revokeDialog = dialog
        }

        @JvmStatic
        fun getRootView(activity: ProtectBNActivity): View = activity.findViewById(android.R.id.content)

        @JvmStatic
        fun getExitRunnable(activity: ProtectBNActivity): Runnable = activity.exitRunnable

        @JvmStatic
        fun getUsageRequestCode(activity: ProtectBNActivity): Int = USAGE_REQUEST_CODE
    }
}
