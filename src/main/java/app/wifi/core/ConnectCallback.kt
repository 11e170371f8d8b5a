package app.wifi.core

/**
 * Connect result. status is "CONNECTED" or "DISCONNECTED".
 */
interface ConnectCallback {
    fun onConnectStatus(status: String, ssid: String) = onWifiStatusChanged(status)
    fun onWifiStatusChanged(status: String) {}
    fun onResult(status: String, ssid: String) = onConnectStatus(status, ssid)
}
