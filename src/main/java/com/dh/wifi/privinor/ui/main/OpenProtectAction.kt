/*
 * A no-argument function object that starts ProtectBNActivity from the given fragment's host
 * activity, passing no extras.
 */
package com.dh.wifi.privinor.ui.main

import com.dh.wifi.privinor.ui.mine.ProtectBNActivity
import org.jetbrains.anko.internals.AnkoInternals

class OpenProtectAction(private val fragment: WifiZLFragment) : () -> Unit {

    override fun invoke() {
        // requireActivity throws if the fragment is not attached to an activity when this runs.
        AnkoInternals.internalStartActivity(fragment.requireActivity(), ProtectBNActivity::class.java, arrayOf())
    }

}
