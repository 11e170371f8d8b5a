/*
 * Callback that, when invoked, calls openHiddenWifiDetail on the given fragment.
 */
package com.dh.wifi.privinor.ui.connect

class OpenHiddenWifiDetailAction(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        val fragment = fragment
        fragment.openHiddenWifiDetail()
    }
}
