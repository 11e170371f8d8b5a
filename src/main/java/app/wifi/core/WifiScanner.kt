/*
 * Turns a scan request into one delivery of the nearby-network list after checking location
 * permission, Wi-Fi state and location services, in that order. Each failed check fires its
 * matching callbacks. A disabled radio also registers a receiver that calls scan again once Wi-Fi
 * turns on. Otherwise scan registers for SCAN_RESULTS_AVAILABLE_ACTION, arms a timeout and starts
 * a scan, and whichever finishes first calls deliver. pending holds the registration for each
 * callback, and cancel runs before every new registration.
 */
package app.wifi.core

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.dh.wifi.privinor.wificore.WifiInfo
import java.util.WeakHashMap

/**
 * Scans nearby Wi-Fi networks and reports through WifiScanCallback on the main thread. One pending
 * receiver per callback: a new scan for the same callback replaces the old one.
 */
object WifiScanner {
    /**
     * After 10 s the cached scan results are delivered even if no broadcast has arrived.
     */
    private const val SCAN_TIMEOUT = 10_000L

    /**
     * Weak keys keep this map from holding callbacks alive.
     */
    private val pending = WeakHashMap<WifiScanCallback, Pending>()

    /**
     * Keeps the context the receiver was registered on and the handler the timeout was posted to,
     * because cancel must undo both on those same objects.
     */
    private class Pending(val context: Context, val receiver: BroadcastReceiver, val timeout: Runnable?) {
        val handler = Handler(Looper.getMainLooper())
    }

    fun scan(context: Context, callback: WifiScanCallback) {
        val app = context.applicationContext
        // Drops any earlier receiver and timeout for this callback before the checks run.
        cancel(callback)
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Missing permission ends the request without registering anything.
            callback.onLocationNeeded()
            callback.onLocationDisabled()
            callback.onScanFailed()
            return
        }
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifi.isWifiEnabled) {
            callback.onWifiStateChanged(false)
            callback.onWifiSwitch(false)
            // The switch-required callbacks fire only when the device runs API 29 or later and the
            // app also targets 29 or later.
            if (Build.VERSION.SDK_INT >= 29 && app.applicationInfo.targetSdkVersion >= 29) {
                callback.onWifiSwitchRequired()
                callback.onShowConnectDialog()
            }
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context?, intent: Intent?) {
                    val state = intent?.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)
                    // Intermediate states are ignored unless the manager already reports Wi-Fi as
                    // enabled.
                    if (state == WifiManager.WIFI_STATE_ENABLED || wifi.isWifiEnabled) {
                        // Unregisters even when no rescan follows, so a destroyed screen leaves no
                        // receiver behind.
                        cancel(callback)
                        // The caller's screen may be gone by now (its views too): no rescan then.
                        if ((context as? LifecycleOwner)?.lifecycle?.currentState != Lifecycle.State.DESTROYED) {
                            // Passes the original context rather than app, so the lifecycle check
                            // above still works on the next rescan.
                            scan(context, callback)
                        }
                    }
                }
            }
            // No timeout: waiting for the radio lasts until it turns on or cancel runs.
            pending[callback] = Pending(app, receiver, null)
            app.registerReceiver(receiver, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION))
            return
        }
        val location = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With location services off, onScanTimeout also fires and the method returns before any
        // scan starts.
        if (!LocationManagerCompat.isLocationEnabled(location)) {
            callback.onLocationNeeded()
            callback.onLocationDisabled()
            callback.onScanTimeout()
            return
        }
        callback.onWifiStateChanged(true)
        callback.onWifiSwitch(true)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) = deliver(wifi, callback)
        }
        // Delivers the cached results if no broadcast arrives in time.
        val timeout = Runnable { deliver(wifi, callback) }
        val job = Pending(app, receiver, timeout)
        pending[callback] = job
        app.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        job.handler.postDelayed(timeout, SCAN_TIMEOUT)
        // startScan returns false when the system refuses, for example when scans are throttled;
        // the cached list is then delivered at once.
        @Suppress("DEPRECATION")
        if (!wifi.startScan()) deliver(wifi, callback)
    }

    fun scanWifi(context: Context, callback: WifiScanCallback) = scan(context, callback)

    fun startWifiScan(activity: FragmentActivity, callback: WifiScanCallback) = scan(activity, callback)

    private fun cancel(callback: WifiScanCallback) {
        val old = pending.remove(callback) ?: return
        old.timeout?.let { old.handler.removeCallbacks(it) }
        try {
            old.context.unregisterReceiver(old.receiver)
        } catch (ignore: Exception) {
        }
    }

    /**
     * cancel runs first, so the receiver and timeout are removed before delivery, and each
     * callback name gets its own ArrayList copy.
     */
    private fun deliver(wifi: WifiManager, callback: WifiScanCallback) {
        cancel(callback)
        val list = toWifiList(wifi.scanResults.orEmpty())
        callback.onWifiListLoaded(ArrayList(list))
        callback.onListResult(ArrayList(list))
        callback.onWifiList(ArrayList(list))
    }

    /**
     * Keeps the strongest result for each SSID, so Home seen at -70 and -50 dBm becomes one entry
     * built from the -50 result. Levels are rescaled to 0..100, the connected network sorts first,
     * and stronger signals follow.
     */
    @Suppress("DEPRECATION")
    private fun toWifiList(results: List<ScanResult>): List<WifiInfo> {
        val current = CurrentWifiHelper.currentSsid()
        val best = LinkedHashMap<String, ScanResult>()
        for (r in results) {
            // A blank SSID is a hidden network: one entry per BSSID, never merged with a named one.
            val key = if (r.SSID.isNullOrBlank()) "\u0000" + r.BSSID else r.SSID
            val old = best[key]
            if (old == null || r.level > old.level) best[key] = r
        }
        val list = best.values.map { r ->
            WifiInfo().apply {
                ssid = r.SSID
                isHidden = r.SSID.isNullOrBlank()
                bssid = r.BSSID
                capabilities = r.capabilities
                level = WifiManager.calculateSignalLevel(r.level, 101)
                encryption = encryptionOf(r.capabilities)
                // An empty current SSID means not connected, so no entry is marked in that case.
                isConnected = current.isNotEmpty() && r.SSID == current
            }
        }
        return list.sortedWith(compareByDescending<WifiInfo> { it.isConnected }.thenByDescending { it.level })
    }

    /** Security label of a scan result's capabilities: "WPA3", "WPA/WPA2", "WEP" or "开放". */
    fun encryptionOf(capabilities: String?): String {
        val caps = capabilities.orEmpty()
        // Order matters: SAE together with PSK, as in [WPA2-PSK-CCMP][RSN-SAE-CCMP], is labelled
        // WPA/WPA2, and only SAE without PSK is WPA3. A string with none of the tokens, such as
        // [ESS], gets the open label.
        return when {
            caps.contains("SAE") && !caps.contains("PSK") -> "WPA3"
            caps.contains("WPA") || caps.contains("PSK") || caps.contains("EAP") -> "WPA/WPA2"
            caps.contains("WEP") -> "WEP"
            else -> "开放"
        }
    }
}
