/*
 * A shared callback that does nothing, usable wherever a () -> Unit is required but no action
 * should happen.
 */
package com.dh.wifi.privinor.ui.main

object NoOpAction : () -> Unit {
    override fun invoke() {
        // No operation
    }
}
