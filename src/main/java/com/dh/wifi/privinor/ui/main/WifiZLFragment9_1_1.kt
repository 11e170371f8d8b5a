package com.dh.wifi.privinor.ui.main

import org.jetbrains.anko.internals.AnkoInternals

/**
 * Permission callback that starts AutomaticCleanActivity with no extras.
 */
class WifiZLFragment9_1_1(private val fragment: WifiZLFragment) : () -> Unit {

    override fun invoke() {
        AnkoInternals.internalStartActivity(fragment.requireActivity(), AutomaticCleanActivity::class.java, arrayOf())
    }


}
