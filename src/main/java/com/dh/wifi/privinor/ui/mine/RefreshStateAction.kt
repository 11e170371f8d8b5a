/*
 * Click handler that only delegates to the activity's refreshState.
 */
package com.dh.wifi.privinor.ui.mine

class RefreshStateAction(private val activity: ProtectBNActivity) : () -> Unit {
	override fun invoke() {
		activity.refreshState()
	}
}
