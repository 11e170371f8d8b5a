/*
 * Starts ProtectBNActivity from the fragment's activity; as a () -> Unit it can be passed wherever
 * such a callback is expected.
 */
package com.dh.wifi.privinor.ui.connect

import com.dh.wifi.privinor.ui.mine.ProtectBNActivity
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Opens the protect page.
 */
internal class OpenProtectPage(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        // The extras array is empty, so the intent carries no extras.
        val extras = arrayOf<Pair<String, Any?>>()
        AnkoInternals.internalStartActivity(activity, ProtectBNActivity::class.java, extras)
    }
}
