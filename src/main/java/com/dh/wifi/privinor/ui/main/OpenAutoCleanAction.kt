/*
 * A no-argument function object that starts AutomaticCleanActivity from the given fragment's host
 * activity, passing no extras.
 */
package com.dh.wifi.privinor.ui.main

import org.jetbrains.anko.internals.AnkoInternals

class OpenAutoCleanAction(private val fragment: WifiZLFragment) : () -> Unit {

    override fun invoke() {
        AnkoInternals.internalStartActivity(fragment.requireActivity(), AutomaticCleanActivity::class.java, arrayOf())
    }


}
