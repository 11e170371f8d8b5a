package com.dh.wifi.privinor.ui.connect

/**
 * Called back once `locationPermissions()` are granted; marks the fragment active and
 * registers the WiFi listener.
 */
internal class LocationPermissionGranted(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        // Marked active before registering, so the flag is already set when the WiFi listener is
        // registered.
        fragment.setActive(true)
        fragment.registerWifiListener()
    }
}
