package com.dh.wifi.privinor.ui.connect

import android.net.wifi.WifiManager

class EnableWifiAction(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        val fragment = fragment
        // prepareEnableWifi runs on the fragment before Wi-Fi is switched on.
        NewWiFiFragmentDS.prepareEnableWifi(
            fragment
        )
        // A detached fragment has no context; the safe cast then gives null and Wi-Fi stays
        // unchanged.
        val wifiManager = (fragment.context?.getSystemService(
            "wifi"
        ) as? WifiManager)
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(true)
        }
    }
}
