package com.dh.wifi.privinor.ui.connect

import android.content.Context
import android.net.wifi.WifiManager
import app.base.core.common.util.DateUtils
import com.androidx.utilcode.CoreMmkvUtils
import app.wifi.core.WifiConnectManager
import app.wifi.dialog.PasswordDialog
import app.ui.privacy.dialog.connect.agreement.wifi.WifiConnectDialog
import app.ui.privacy.dialog.connect.agreement.wifi.WifiSettingsDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dh.wifi.privinor.wificore.WifiInfo as DSWfInfo

/**
 * List-item click for the WiFi list.
 *
 * Reads the clicked [DSWfInfo] from [adapter], then either opens [WifiSettingsDialog] (hidden
 * network) or — after stopping the hand animation and logging the "wifilistHand" event — checks
 * whether the Wi-Fi is already configured on the device (if so, connects directly via
 * [WifiConnectManager] by SSID and password), otherwise checks whether any listed Wi-Fi is hidden:
 * if any are, shows [WifiConnectDialog] for this item, else [PasswordDialog].
 */
internal class WifiItemClick(
    private val adapter: BaseQuickAdapter<*, *>,
    private val position: Int,
    private val fragment: NewWiFiFragmentDS,
) : () -> Unit {
    override fun invoke() {
        // The cast assumes every adapter row is a DSWfInfo, and position must lie within
        // adapter.data.
        val item = adapter.data[position] as DSWfInfo
        // Selection and receiver registration happen before branching, so every path below shares
        // them.
        fragment.selectedInfo = item
        fragment.registerReceiver()
        // Hidden items return early, without stopping the animation or sending the event.
        if (item.isHidden) {
            val activity = fragment.requireActivity()
            WifiSettingsDialog(activity, item).show()
            return
        }

        fragment.setWifiHandAnimation(false)
        CoreMmkvUtils.getInstance().sendEvent("wifilistHand", DateUtils.sourceValue())

        val tempWifiManager =
            fragment.requireActivity().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Null while Wi-Fi is off on older versions: then nothing counts as configured.
        val mWifiConfigurationList = tempWifiManager.configuredNetworks.orEmpty()
        var isConfigured = false
        for (config in mWifiConfigurationList) {
            val mssid = config.SSID
            // Configured SSIDs may be wrapped in double quotes, so "Home" with quotes becomes Home
            // before comparing with item.ssid.
            val ssid = mssid.replace("\"", "")
            if (ssid == item.ssid) {
                isConfigured = true
                break
            }
        }

        if (isConfigured) {
            // The listener is registered before the connect request is made.
            fragment.registerWifiListener()
            fragment.showLoadingDialog()
            WifiConnectManager.getInstance().connect(item.ssid, item.password)
        } else {
            // This scans the whole list, not the clicked item, which is known not hidden here.
            val truePwd = adapter.data.filter { (it as DSWfInfo).isHidden }
            if (truePwd.isNotEmpty()) {
                val activity = fragment.requireActivity()
                WifiConnectDialog(activity, item).show()
            } else {
                val activity = fragment.requireActivity()
                PasswordDialog(activity, item).apply { setOnPasswordListener(object : PasswordDialog.OnPasswordListener { override fun onConfirm(password: String) = fragment.showLoadingDialog() }) }.show()
            }
        }
    }
}
