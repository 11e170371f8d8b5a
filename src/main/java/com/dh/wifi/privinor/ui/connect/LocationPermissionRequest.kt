package com.dh.wifi.privinor.ui.connect

import app.ui.privacy.dialog.ext.locationPermissions
import app.ui.privacy.dialog.ext.requestPermissions

/**
 * Requests [locationPermissions] (runtime permission) with request code 2 and key "isLocation".
 * On grant runs [LocationPermissionGranted].
 */
internal class LocationPermissionRequest(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        val permissions = locationPermissions()
        // The permissions array is spread as varargs. Request code 2 and key "isLocation" identify
        // this request. The callback is passed as onGranted.
        requestPermissions(
            activity,
            *permissions,
            requestCode = 2,
            key = "isLocation",
            onGranted = LocationPermissionGranted(fragment),
        )
    }
}
