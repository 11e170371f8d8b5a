package com.dh.wifi.privinor.ui.connect

import android.content.Context
import android.net.wifi.WifiManager

/**
 * Updates the Wi-Fi switch prompt, then enables the device Wi-Fi radio if the fragment is still
 * attached to a context.
 */
internal class EnableWifiAction(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        // The prompt is updated first, even when the fragment is no longer attached.
        fragment.showWifiSwitchPresenter()
        // A null context or a failed cast leaves wifi null, so nothing is enabled.
        val wifi = fragment.context?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        wifi?.isWifiEnabled = true
    }
}
