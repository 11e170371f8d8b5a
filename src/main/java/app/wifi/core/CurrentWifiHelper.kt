/*
 * Reads the Wi-Fi link through the application context's WifiManager and ConnectivityManager on
 * every call and keeps no cached state. currentState pairs the connection flag with the SSID, and
 * getConnectInfo, currentSsid, getCurrentSsid and getSsid all reuse the same isConnected and
 * ssidOf path.
 */
package app.wifi.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import com.dh.wifi.privinor.app.ZLMyApplication

/**
 * Reads the current Wi-Fi connection.
 */
object CurrentWifiHelper {

    private fun wifiManager(): WifiManager =
        ZLMyApplication.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Suppress("DEPRECATION")
    private fun isConnected(wifi: WifiManager): Boolean {
        if (!wifi.isWifiEnabled) return false
        // A networkId of -1 means no configured network is bound; the ConnectivityManager check
        // below is the fallback for that case.
        if ((wifi.connectionInfo?.networkId ?: -1) != -1) return true
        val cm = ZLMyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val active = cm?.activeNetworkInfo
        return active != null && active.isConnected && active.type == ConnectivityManager.TYPE_WIFI
    }

    fun currentState(): NetworkState {
        val wifi = wifiManager()
        val connected = isConnected(wifi)
        return NetworkState(connected, ssidOf(wifi, connected))
    }

    fun getConnectInfo(): NetworkState = currentState()

    fun currentSsid(): String {
        val wifi = wifiManager()
        return ssidOf(wifi, isConnected(wifi))
    }

    fun getCurrentSsid(): String = currentSsid()

    fun getSsid(): String = currentSsid()

    fun intToIp(ip: Int): String =
        "${ip and 255}.${ip shr 8 and 255}.${ip shr 16 and 255}.${ip ushr 24}"

    private fun ssidOf(wifi: WifiManager, connected: Boolean): String {
        if (!connected) return ""
        val ssid = wifi.connectionInfo?.ssid?.replace("\"", "")
        // A connected link with a blank or unreadable name reports unknown ssid, so an empty
        // result always means not connected.
        return if (ssid.isNullOrBlank() || ssid == "<unknown ssid>") "unknown ssid" else ssid
    }
}
