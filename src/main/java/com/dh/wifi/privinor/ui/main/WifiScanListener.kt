/*
 * Maps WiFi scan callbacks onto fragment states, calling setState and then updateViews with the
 * same number each time. A result list gives 4 or 3, a scan failure gives 1, WiFi turning off
 * gives 2, and a timeout gives 5.
 */
package com.dh.wifi.privinor.ui.main

import app.wifi.core.WifiScanCallback as WifiInfoCallback
import com.dh.wifi.privinor.wificore.WifiInfo

class WifiScanListener(private val fragment: WifiZLFragment) : WifiInfoCallback {

    override fun onWifiList(list: List<WifiInfo>?) {
        fragment.refreshWifiState()
        // Only the first entry's BSSID is passed to connectTo; a null or empty list skips this
        // step.
        if (list != null && list.size != 0) {
            fragment.connectTo(list[0].bssid)
        }
        // 已连接到有效 SSID 时为 4,否则为 3
        if (fragment.wifiInfo?.ssid.isNullOrEmpty().not() && fragment.wifiInfo?.ssid != "unknown ssid") {
            fragment.setState(4)
            fragment.updateViews(4)
        } else {
            fragment.setState(3)
            fragment.updateViews(3)
        }
    }

    override fun onScanFailed() {
        fragment.setState(1)
        fragment.updateViews(1)
    }

    override fun onWifiSwitch(enable: Boolean) {
        // Turning WiFi on leaves the state unchanged here.
        if (!enable) {
            fragment.setState(2)
            fragment.updateViews(2)
        }
    }

    override fun onScanTimeout() {
        // Timeout sets state 5 and redraws the header for it.
        fragment.setState(5)
        fragment.updateViews(5)
    }
}
