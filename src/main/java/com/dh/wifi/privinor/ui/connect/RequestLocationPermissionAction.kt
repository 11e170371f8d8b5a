/*
 * Callback that requests location permissions through the fragment's activity, passing an
 * ActivateWifiListenerAction as the callback handed to requestPermissions.
 */
package com.dh.wifi.privinor.ui.connect

import app.ui.privacy.dialog.ext.locationPermissions
import app.ui.privacy.dialog.ext.requestPermissions

class RequestLocationPermissionAction(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        val activityRequireActivity_hello = fragment.requireActivity()
        val permissions = locationPermissions()
        // Passes a copy of the permission array, not the array returned by locationPermissions.
        requestPermissions(
            activityRequireActivity_hello,
            permissions.copyOf(),
            2,
            "isLocation",
            ActivateWifiListenerAction(fragment)
        )
    }
}
