package com.dh.wifi.privinor.ui.main

import com.tools.core.lib.ui.ProtectDialog
import app.ui.privacy.dialog.ext.runGate as runOnActivity

/**
 * Confirm action of the clean dialog. It requests permissions before cleaning starts.
 */
class CleanConfirmCallback(private val fragment: WifiZLFragment) : ProtectDialog.ClickCallback {

    override fun run() {
        runOnActivity(fragment.requireActivity(), RequestCleanPermissionAction(fragment))
    }

}
