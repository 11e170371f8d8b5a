/*
 * Starts WifiPasswordDSActivity from the fragment's activity each time this callback runs, with no
 * intent extras.
 */
package com.dh.wifi.privinor.ui.connect

import com.dh.wifi.privinor.ui.connect.netspeed.WifiPasswordDSActivity
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Opens the WiFi-password page.
 */
internal class OpenWifiPasswordPage(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        // The activity is fetched on each call rather than stored, so the fragment's current
        // activity is used.
        val activity = fragment.requireActivity()
        val extras = arrayOf<Pair<String, Any?>>()
        AnkoInternals.internalStartActivity(activity, WifiPasswordDSActivity::class.java, extras)
    }
}
