/*
 * Connects to Wi-Fi through the deprecated WifiManager configuration API, using the application
 * context. connect reuses a saved configuration, connectWithPassword builds a new one and onError
 * removes one. netIds remembers the ids this manager added, so a later attempt or error for the
 * same SSID removes that entry first. When the system refuses a step, openSettings opens the Wi-Fi
 * settings screen and the call returns false.
 */
package app.wifi.core

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.provider.Settings
import com.dh.wifi.privinor.app.ZLMyApplication

/**
 * Connects to Wi-Fi networks through the legacy WifiManager calls. Results come back through the
 * callers' NETWORK_STATE_CHANGED and SUPPLICANT_STATE_CHANGED receivers.
 */
@Suppress("DEPRECATION")
class WifiConnectManager {
    /**
     * Maps an SSID without quotes to the network id that addNetwork returned; everyone using
     * instance shares this map.
     */
    private val netIds = HashMap<String, Int>()

    private fun wifiManager(): WifiManager =
        ZLMyApplication.getContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    /**
     * Saved SSIDs carry quotes, so they are stripped before the comparison.
     */
    private fun configOf(wifi: WifiManager, ssid: String?): WifiConfiguration? =
        wifi.configuredNetworks.orEmpty().firstOrNull { it.SSID?.replace("\"", "") == ssid }

    /** Connects to an already configured network. */
    fun connect(ssid: String?, hint: String?): Boolean {
        val wifi = wifiManager()
        val config = configOf(wifi, ssid) ?: return false
        // The current link is dropped before the saved network is enabled with the others
        // disabled, and reconnect then starts the attempt; true only means the requests were
        // accepted, and false from a missing configuration opens nothing.
        wifi.disconnect()
        if (!wifi.enableNetwork(config.networkId, true)) return openSettings()
        wifi.reconnect()
        return true
    }

    fun connectSaved(ssid: String?, password: String?) = connect(ssid, password)

    /** Adds a configuration for ssid with password and connects to it. */
    fun connectWithPassword(ssid: String?, hint: String?, password: String): Boolean {
        if (ssid == null) return false
        val wifi = wifiManager()
        // Scan capabilities win over the hint, which is used only when the SSID is missing from
        // the latest scan results; an empty string ends in an open configuration.
        val caps = wifi.scanResults.orEmpty().firstOrNull { it.SSID == ssid }?.capabilities ?: hint.orEmpty()
        // Removes the network this manager added for the SSID on an earlier attempt, so repeated
        // attempts do not pile up configurations.
        netIds.remove(ssid)?.let { wifi.removeNetwork(it) }
        val config = WifiConfiguration().apply {
            SSID = "\"$ssid\""
            when {
                caps.contains("WEP") -> {
                    wepKeys[0] = "\"$password\""
                    wepTxKeyIndex = 0
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                }
                // Any capability string containing PSK, WPA or SAE gets a quoted pre-shared key.
                caps.contains("PSK") || caps.contains("WPA") || caps.contains("SAE") -> {
                    preSharedKey = "\"$password\""
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                }
                else -> allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            }
        }
        val id = wifi.addNetwork(config)
        // addNetwork returns -1 when the system rejects the configuration.
        if (id == -1) return openSettings()
        netIds[ssid] = id
        if (!wifi.enableNetwork(id, true)) return openSettings()
        wifi.reconnect()
        return true
    }

    /** With forget, drops the configuration of ssid so the next attempt asks for a password. */
    fun onError(ssid: String?, hint: String?, forget: Boolean) {
        if (!forget || ssid == null) return
        val wifi = wifiManager()
        // Prefers the id this manager added, then any saved configuration with that SSID; with
        // neither there is nothing to remove.
        val id = netIds.remove(ssid) ?: configOf(wifi, ssid)?.networkId ?: return
        wifi.removeNetwork(id)
        wifi.saveConfiguration()
    }

    fun connect(ssid: String?, password: String?, forget: Boolean) = onError(ssid, password, forget)

    fun savePasswordResult(ssid: String?, password: String?, failed: Boolean) = onError(ssid, password, failed)

    private fun openSettings(): Boolean {
        try {
            ZLMyApplication.getContext().startActivity(
                Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (ignore: Exception) {
        }
        // Always false, so a caller that returns openSettings() reports failure even though the
        // settings screen opened.
        return false
    }

    companion object {
        @JvmField
        val instance = WifiConnectManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
