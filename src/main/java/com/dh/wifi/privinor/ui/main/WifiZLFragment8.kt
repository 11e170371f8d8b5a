package com.dh.wifi.privinor.ui.main

import com.tools.core.lib.ui.ProtectDialog
import com.tools.core.lib.util.runOnActivity

/**
 * Confirm action of the protect dialog. It opens ProtectBNActivity on the UI thread.
 */
class WifiZLFragment8(private val fragment: WifiZLFragment) : ProtectDialog.ClickCallback {

    override fun run() {
        runOnActivity(fragment.requireActivity(), WifiZLFragment8_1(fragment))
    }

}
