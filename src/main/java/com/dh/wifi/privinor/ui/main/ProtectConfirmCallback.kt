/*
 * When the protect dialog is confirmed, opens the protection screen by running OpenProtectAction
 * through the activity gate.
 */
package com.dh.wifi.privinor.ui.main

import com.tools.core.lib.ui.ProtectDialog
import app.ui.privacy.dialog.ext.runGate as runOnActivity

class ProtectConfirmCallback(private val fragment: WifiZLFragment) : ProtectDialog.ClickCallback {

    override fun run() {
        runOnActivity(fragment.requireActivity(), OpenProtectAction(fragment))
    }

}
