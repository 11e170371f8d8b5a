/*
 * Handles a click that, once requestPermission lets its block run, opens AddWifiPasswordZLActivity
 * for a result with request code 9999 and the extra "password_id" set to -1. The fragment's
 * activity, not the fragment, is the launcher.
 */
package com.dh.wifi.privinor.ui.main

import androidx.fragment.app.FragmentActivity
import app.ui.privacy.dialog.ext.runGate as requestPermission
import com.dh.wifi.privinor.ui.clean.ViewClickHelper as ClickUtils
import org.jetbrains.anko.internals.AnkoInternals

class AddPasswordClickCallback(private val fragment: WifiZLFragment) : ClickUtils.ClickCallback {
    override fun onClick() {
        val context: FragmentActivity = fragment.requireActivity()
        requestPermission(context) {
            AnkoInternals.internalStartActivityForResult(
                fragment.requireActivity(),
                AddWifiPasswordZLActivity::class.java, 9999,
                arrayOf<Pair<String, Any?>>("password_id" to -1)
            )
        }
    }
}
