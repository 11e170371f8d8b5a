package com.dh.wifi.privinor.ui.main

import app.ui.privacy.dialog.ext.storagePermissions as permissionArray
import app.ui.privacy.dialog.ext.requestPermissions

class RequestCleanPermissionAction(private val fragment: WifiZLFragment) : () -> Unit {

    override fun invoke() {
        val activity = fragment.requireActivity()
        val permissions = permissionArray()
        // Requests the permissionArray() set under key "isWifi". OpenAutoCleanAction is the
        // callback that opens the cleaning screen.
        requestPermissions(
            activity,
            *permissions,
            requestCode = 0,
            key = "isWifi",
            callback = OpenAutoCleanAction(fragment)
        )
    }


}
