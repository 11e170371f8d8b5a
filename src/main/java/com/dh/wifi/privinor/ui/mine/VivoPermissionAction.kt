/*
 * Opens the vendor settings page for one matching ROM name, or the default settings page
 * otherwise, then posts the usage guide dialog 500 ms later.
 */
package com.dh.wifi.privinor.ui.mine

import android.content.Intent
import android.os.Build
import app.ui.privacy.dialog.permission.PermissionSettings

class VivoPermissionAction(private val activity: ProtectBNActivity) : () -> Unit {
	override fun invoke() {
		if ("vivo" == ProtectBNActivity.getRomName(activity)) {
			PermissionSettings.openVivoSettings(activity)
			// This model returns early, so the guide dialog is never posted for it.
			if (Build.MODEL.contains("vivo Y55")) {
				return
			}
		} else {
			PermissionSettings.openDefaultSettings(activity)
		}
		ProtectBNActivity.getHandler(activity).postDelayed({
			startUsageDialog(activity)
		}, 500)
	}
	companion object {
		fun startUsageDialog(activity: ProtectBNActivity) {
			activity.startActivity(Intent(activity, UsageDialogActivityMG::class.java))
		}
	}
}
