/*
 * Turns the option chosen in a permission tip dialog into an action by request code: 1 requests
 * fine location, 2 and 3 open Wi-Fi settings, and 5 opens location settings. A granted location
 * request moves on to the storage request with the fragment's connectCallback, and a denied one
 * sends the user to this app's details page instead.
 */
package com.dh.wifi.privinor.ui.main

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.permission.util.PermissionRequester
import app.permission.util.PermissionResult
import app.ui.privacy.dialog.agreement.PermissionTipDialog
import com.dh.wifi.privinor.helper.ContainerHelper as WifiPermissionHelper

class LocationPermissionCallback(
    private val fragment: WifiZLFragment,
) : PermissionTipDialog.OnActivityResultAction {
    override fun onActivityResultAction(requestCode: Int) {
        // Any other code, such as 4, matches no branch and does nothing.
        if (requestCode == 1) {
            PermissionRequester(fragment)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { result ->
                    handleLocationPermission(fragment, result)
                }
        } else if (requestCode == 2 || requestCode == 3) {
            // Every settings screen opened here returns under request code 222; coming back, the
            // tab rescans when it resumes.
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            fragment.startActivityForResult(intent, 222)
        } else if (requestCode == 5) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            fragment.startActivityForResult(intent, 222)
        }
    }

    companion object {
        private fun handleLocationPermission(
            fragment: WifiZLFragment,
            permission: PermissionResult
        ) {
            if (permission.granted) {
                // Permission granted
                WifiPermissionHelper.requestStorage(
                    fragment.requireActivity(),
                    fragment.connectCallback
                )
            } else {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package URI built from this app's package name makes the settings screen open
                // this app's own details page.
                intent.data = Uri.fromParts(
                    "package",
                    fragment.requireContext().packageName,
                    null
                )
                fragment.startActivityForResult(intent, 222)
            }
        }
    }
}
