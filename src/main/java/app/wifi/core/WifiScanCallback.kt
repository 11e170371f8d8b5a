package app.wifi.core

import com.dh.wifi.privinor.wificore.WifiInfo

/**
 * Scan events. WifiScanner fires every spelling of an event; each implementer overrides only the
 * names it uses.
 */
interface WifiScanCallback {
    fun onWifiListLoaded(list: List<WifiInfo>?) {}
    fun onLocationDisabled() {}
    fun onWifiStateChanged(z: Boolean) {}
    fun onShowConnectDialog() {}

    fun onListResult(networks: MutableList<WifiInfo>?) {}
    fun onLocationNeeded() {}
    fun onWifiSwitchRequired() {}

    fun onWifiList(list: List<WifiInfo>?) {}
    fun onScanFailed() {}
    fun onWifiSwitch(enable: Boolean) {}
    fun onScanTimeout() {}
}

abstract class WifiListener : WifiScanCallback
