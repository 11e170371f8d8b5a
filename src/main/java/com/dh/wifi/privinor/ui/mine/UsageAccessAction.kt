/*
 * Opens the system usage-access settings for a result, then starts the usage guide dialog 500 ms
 * later through the activity's handler.
 */
package com.dh.wifi.privinor.ui.mine

import android.content.Intent

class UsageAccessAction(private val activity: ProtectBNActivity) : () -> Unit {
	override fun invoke() {
		val intent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
		// The request code supplied by the activity lets that activity match the returned result
		// to this request.
		activity.startActivityForResult(intent, ProtectBNActivity.getUsageRequestCode(activity))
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
