/*
 * Starts SafeSpeedZLActivity, imported here as SafeSpeedActivityDS, from the fragment's activity
 * whenever this callback is invoked.
 */
package com.dh.wifi.privinor.ui.connect

import com.dh.wifi.privinor.ui.main.SafeSpeedZLActivity as SafeSpeedActivityDS
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Opens the safe-speed page.
 */
internal class OpenSafeSpeedPage(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        // The extras array is empty, so no values are passed to the page.
        val extras = arrayOf<Pair<String, Any?>>()
        AnkoInternals.internalStartActivity(activity, SafeSpeedActivityDS::class.java, extras)
    }
}
