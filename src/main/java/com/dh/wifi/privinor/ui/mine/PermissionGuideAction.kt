/*
 * Opens a ROM-specific permission settings page when the ROM name matches, then starts the usage
 * guide dialog activity 500 ms later through the activity's handler.
 */
package com.dh.wifi.privinor.ui.mine

import android.content.Intent
import android.os.Build
import app.ui.privacy.dialog.permission.PermissionSettings

class PermissionGuideAction(private val activity: ProtectBNActivity) : () -> Unit {
	override fun invoke() {
		// The two ROM checks are independent, and a match here does not return, so it still
		// reaches the delayed dialog.
		if ("Xiaomi" == ProtectBNActivity.getRomName(activity)) {
			PermissionSettings.openXiaomiSettings(activity)
		}
		if ("vivo" == ProtectBNActivity.getRomName(activity)) {
			PermissionSettings.openVivoSettings(activity)
			// On this one model the method returns before posting, so only the settings page is
			// shown.
			if (Build.MODEL.contains("vivo Y55")) {
				return
			}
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
