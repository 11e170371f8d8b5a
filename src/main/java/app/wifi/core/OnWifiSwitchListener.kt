package app.wifi.core

/**
 * Called once Wi-Fi is on after a switch request.
 */
interface OnWifiSwitchListener {
    fun onResult() {}
    fun onComplete() = onResult()
}
