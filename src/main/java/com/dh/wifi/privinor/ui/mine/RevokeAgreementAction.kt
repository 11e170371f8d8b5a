/*
 * Logs an analytics event and shows the revoke-agreement dialog, which is created on first use and
 * kept on the activity. A confirmed revoke shows a toast and posts the activity's exit runnable
 * 3000 ms later on the root view.
 */
package com.dh.wifi.privinor.ui.mine

import android.widget.Toast
import app.ui.privacy.dialog.agreement.RevokeAgreementDialog
import com.umeng.analytics.MobclickAgent

class RevokeAgreementAction(private val activity: ProtectBNActivity) : () -> Unit {
	override fun invoke() {
		MobclickAgent.onEvent(activity, "cxxy")
		if (ProtectBNActivity.getRevokeDialog(activity) == null)
			ProtectBNActivity.setRevokeDialog(activity,RevokeAgreementDialog(activity))
		// The !! relies on setRevokeDialog having stored the dialog created just above.
		ProtectBNActivity.getRevokeDialog(activity)!!
			.setRevokeListener(object: RevokeAgreementDialog.RevokeListener {
			override fun onAgreementRevoked() {
				Toast.makeText(activity,"已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
				ProtectBNActivity.getRootView(activity).postDelayed(ProtectBNActivity.getExitRunnable(activity), 3000)
			}
		})
		ProtectBNActivity.getRevokeDialog(activity)!!.show()
	}
}
