package com.dh.wifi.privinor.ui.main

import com.tools.core.lib.ui.ProtectDialog as CleanDialog
import app.ui.privacy.dialog.ext.runGate as runOnActivity

/**
 * Confirm action of the clean dialog. It requests permissions before cleaning starts.
 */
class WifiZLFragment9(private val fragment: WifiZLFragment) : CleanDialog.ClickCallback {

    override fun run() {
        runOnActivity(fragment.requireActivity(), WifiZLFragment9_1(fragment))
    }

}
