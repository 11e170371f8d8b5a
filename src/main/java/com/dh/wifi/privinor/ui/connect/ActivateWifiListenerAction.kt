/*
 * Callback that marks the fragment active and then registers its Wi-Fi listener.
 */
package com.dh.wifi.privinor.ui.connect

class ActivateWifiListenerAction(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        fragment.setActive(true)
        fragment.registerWifiListener()
    }
}
