package com.dh.wifi.privinor.ui.main

import com.tools.core.lib.util.permissionArray
import com.tools.core.lib.util.requestPermissions

class WifiZLFragment9_1(private val fragment: WifiZLFragment) : () -> Unit {

    override fun invoke() {
        val activity = fragment.requireActivity()
        val permissions = permissionArray()
        // Requests the permissionArray() set under key "isWifi". WifiZLFragment9_1_1 is the
        // callback that opens the cleaning screen.
        requestPermissions(
            activity,
            *permissions,
            requestCode = 0,
            key = "isWifi",
            callback = WifiZLFragment9_1_1(fragment)
        )
    }


}
