/*
 * Sends the user to a ROM-specific permission settings page when the ROM name matches, then posts
 * a 500 ms delayed start of the usage guide dialog.
 */
package com.dh.wifi.privinor.ui.mine

import android.content.Intent
import android.os.Build
import app.ui.privacy.dialog.permission.PermissionSettings

class PermissionGuideCheckAction(private val activity: ProtectBNActivity) : () -> Unit {
	override fun invoke() {
		if ("Xiaomi" == ProtectBNActivity.getRomName(activity)) {
			PermissionSettings.openXiaomiSettings(activity)
		}
		if ("vivo" == ProtectBNActivity.getRomName(activity)) {
			PermissionSettings.openVivoSettings(activity)
			// Returning here skips the posted dialog for this model only; every other path falls
			// through to it.
			if (Build.MODEL.contains("vivo Y55")) {
				return
			}
		}
		// The settings page is launched synchronously first, so the dialog start always comes
		// after it.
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
