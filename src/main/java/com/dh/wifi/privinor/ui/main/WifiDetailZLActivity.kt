/*
 * This activity shows the details of one Wi-Fi network and drives connecting to it or handing off
 * to the system Wi-Fi settings. The network and an optional result callback live in static
 * companion fields: start sets them, and initView may replace them from an intent extra. Pressing
 * the action button registers a broadcast receiver, then opens settings, reconnects a saved
 * configuration, or asks for a password. The receiver follows network and supplicant broadcasts,
 * reports connect or disconnect through the callback and finishes, and resets the button after
 * authentication errors according to connectStatus. refreshWifiInfo fills the labels from the same
 * shared WifiInfo.
 */
package com.dh.wifi.privinor.ui.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.NetworkInfo.DetailedState
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.wificore.WifiInfo

import app.ui.privacy.dialog.ext.prepareView as attachFragment
import app.ui.privacy.dialog.ext.runOnGranted as checkPermission
import app.ui.privacy.dialog.agreement.ConfirmDialog
import app.wifi.dialog.PasswordDialog
import app.wifi.core.ConnectCallback
import app.wifi.core.WifiConnectManager
import app.wifi.core.CurrentWifiHelper as WifiUtils
import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.util.TitleBarHelper

class WifiDetailZLActivity : BaseZLActivity() {
    /**
     * Used only as the log tag for the receiver's Log.e calls.
     */
    private val tag = "WifiDetailActivity"

    // 0: connecting a saved network, 1: connecting with an entered password
    private var connectStatus = -1
    /**
     * Becomes true only after an authentication error while reconnecting a saved network. The next
     * press of a not-connected network then opens system Wi-Fi settings and finishes, instead of
     * trying again.
     */
    private var isWifiSettings = false
    /**
     * Holds the last DetailedState written by the receiver; states not listed there are stored as
     * IDLE.
     */
    private var detailedState = DetailedState.IDLE

    override fun getLayoutId(): Int {
        return R.layout.activity_wifi_detail_zl

    }

    override fun initView(savedInstanceState: Bundle?) {
        // When the launching intent carries a WifiInfo, it replaces the static one and clears the
        // callback, so the receiver's onResult calls do nothing for that launch.
        intent.getParcelableExtra<WifiInfo>("wifi_info")?.let { currentWifiInfo = it; connectCallback = null }
        // Both MMKV flags are set to true every time this screen is created.
        CoreMmkvUtils.set("isFirst", true);
        CoreMmkvUtils.set("isFirstWifi", true);
        TitleBarHelper.setupTitleBar(this, findViewById<RelativeLayout>(R.id.rl_com_title))

        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_connect_or_disconnect).setOnClickListener {
            checkPermission {
                if (currentWifiInfo != null) {
                    // The shared receiver is registered on each press, before any connect attempt,
                    // so it sees the broadcasts that this attempt causes.
                    registerReceiver()
                    // For a network that is already connected, confirming only opens the system
                    // Wi-Fi settings; this screen never disconnects by itself.
                    if (currentWifiInfo!!.isConnected) {
                        val confirmDialog = ConfirmDialog(this)
                        confirmDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onConfirm() {
                                val intent = Intent()
                                intent.action = Settings.ACTION_WIFI_SETTINGS
                                startActivity(intent)
                            }
                        })
                        confirmDialog.show()
                    } else {
                        if (isWifiSettings) {
                            val intent = Intent()
                            intent.action = Settings.ACTION_WIFI_SETTINGS
                            startActivity(intent)
                            finish()
                        } else {
                            var isConnected = false
                            // Saved configurations keep their SSID in quotes, so the quotes are
                            // stripped before comparing; for example "\"Home\"" becomes Home and
                            // matches an ssid of Home.
                            val configuredNetworks =
                                (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).configuredNetworks
                            for (index in configuredNetworks.indices) {
                                val configuration = configuredNetworks[index]
                                if (configuration.SSID.replace(
                                        "\"",
                                        ""
                                    ) == currentWifiInfo!!.ssid
                                ) {
                                    // A matching saved configuration means no password is asked.
                                    // The button is disabled and shows the connecting label until
                                    // a broadcast resets it.
                                    isConnected = true
                                    findViewById<TextView>(R.id.tv_connect_or_disconnect).isEnabled =
                                        false
                                    findViewById<TextView>(R.id.tv_connect_or_disconnect).text =
                                        "连接中..."
                                    // Status 0 tells the receiver that an authentication error
                                    // belongs to a stale saved record rather than a typed
                                    // password.
                                    connectStatus = 0
                                    WifiConnectManager.getInstance()
                                        .connectSaved(currentWifiInfo?.ssid, currentWifiInfo?.password)
                                    // Stops at the first configuration whose SSID matches, so
                                    // duplicate entries cause only one connect call.
                                    break
                                }
                            }
                            // With no saved configuration for this SSID, the password dialog
                            // collects a key; a null ssid is shown as an empty string.
                            if (!isConnected) {
                                val passwordDialog = PasswordDialog(
                                    this, currentWifiInfo?.ssid ?: ""
                                )
                                passwordDialog.setOnPasswordListener(object :
                                    PasswordDialog.OnPasswordListener {
                                    override fun onPasswordEntered(password: String) {
                                        // Status 1 makes a later authentication error read as a
                                        // wrong password.
                                        connectStatus = 1
                                        findViewById<TextView>(R.id.tv_connect_or_disconnect).isEnabled =
                                            false
                                        findViewById<TextView>(R.id.tv_connect_or_disconnect).text =
                                            "连接中..."
                                        // Both the stored password from WifiInfo and the newly
                                        // entered one are passed to the manager.
                                        WifiConnectManager.getInstance()
                                            .connectWithPassword(
                                                currentWifiInfo!!.ssid, currentWifiInfo!!.password, password
                                            )
                                    }
                                })
                                passwordDialog.show()
                            }
                        }
                    }
                }
            }
        }
        attachFragment(findViewById<FrameLayout>(R.id.fl_container))
    }

    companion object {
        /**
         * These companion fields are static: every instance of the activity shares them, and they
         * stay set after finish, so start (or the intent extra) must set them first.
         */
        private var currentWifiInfo: WifiInfo? = null

        private var connectCallback: ConnectCallback? = null
        fun start(
            activity: Activity, wifiInfo: WifiInfo, callback: ConnectCallback?
        ) {

            currentWifiInfo = wifiInfo
            connectCallback = callback
            activity.startActivity(Intent(activity, WifiDetailZLActivity::class.java))
        }
    }

    private var receiver: BroadcastReceiver? = null
    /**
     * Creates the single WiFiConnectReceiver on first use, checking again inside a lock on the
     * class object, so registering and unregistering always use the same instance.
     */
    val wifiReceiver: BroadcastReceiver
        get() {
            if (receiver == null) {
                synchronized(WiFiConnectReceiver::class.java) {
                    if (receiver == null) {
                        receiver = WiFiConnectReceiver()
                    }
                }
            }
            return receiver!!
        }

    /**
     * Listens for network-state changes (connect progress) and supplicant-state changes
     * (authentication errors).
     */
    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        registerReceiver(wifiReceiver, intentFilter)
    }

    /**
     * Any exception thrown by unregisterReceiver is caught and ignored.
     */
    fun unregisterWifiReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver)
            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver when the screen is destroyed so it no longer receives
        // broadcasts.
        unregisterWifiReceiver()
    }

    /**
     * Inner class, so it reads and writes the activity's connectStatus, isWifiSettings and
     * detailedState and calls its findViewById and finish.
     */
    inner class WiFiConnectReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent matches neither branch and is ignored.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent?.action) {
                try {
                    if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                        val info: NetworkInfo? = intent.getParcelableExtra<NetworkInfo>(
                            WifiManager.EXTRA_NETWORK_INFO
                        )
                        Log.e(tag, "" + info?.detailedState)
                        when (info?.detailedState) {
                            DetailedState.IDLE -> {
                                detailedState = DetailedState.IDLE
                                Log.e(tag, "DISCONNECTED")
                            }

                            DetailedState.SCANNING -> {
                                detailedState = DetailedState.SCANNING
                                Log.e(tag, "DISCONNECTED")
                            }

                            DetailedState.DISCONNECTING -> {
                                detailedState = DetailedState.DISCONNECTING
                                Log.e(tag, "DISCONNECTED")
                            }

                            DetailedState.DISCONNECTED -> {
                                detailedState = DetailedState.DISCONNECTED
                                Log.e(tag, "DISCONNECTED")
                                // Acts only if the network was already connected when the screen
                                // opened, that is, after the user disconnected it in settings. It
                                // then reports DISCONNECTED and closes the screen.
                                if (currentWifiInfo!!.isConnected){
                                    connectCallback?.onResult("DISCONNECTED", "")
                                    finish()
                                }
                            }

                            DetailedState.FAILED -> {
                                detailedState = DetailedState.FAILED
                                Log.e(tag, "FAILED")
                            }

                            DetailedState.BLOCKED -> {
                                detailedState = DetailedState.BLOCKED
                                Log.e(tag, "BLOCKED")
                            }

                            DetailedState.CONNECTING -> {
                                detailedState = DetailedState.CONNECTING
                                Log.e(tag, "CONNECTING")
                            }

                            DetailedState.AUTHENTICATING -> {
                                detailedState = DetailedState.AUTHENTICATING
                                Log.e(tag, "AUTHENTICATING")
                            }

                            DetailedState.OBTAINING_IPADDR -> {
                                detailedState = DetailedState.OBTAINING_IPADDR
                                Log.e(tag, "OBTAINING_IPADDR： 额外信息：" + info?.extraInfo)
                            }

                            DetailedState.CONNECTED -> {
                                detailedState = DetailedState.CONNECTED
                                Log.e(tag, "CONNECTED")
                                val ssid = WifiUtils.getCurrentSsid()
                                // Success is reported only for a network that was not connected at
                                // launch. The current SSID is stripped of quotes first, e.g.
                                // "\"Cafe\"" matches Cafe; then the callback runs, a connected
                                // toast shows and the screen closes.
                                if (!currentWifiInfo!!.isConnected) {
                                    if (ssid.replace("\"", "") == currentWifiInfo!!.ssid) {
                                        connectCallback?.onResult("CONNECTED", "")
                                        ToastUtils.showToast("连接成功")
                                        finish()

                                    }
                                }
                            }

                            DetailedState.SUSPENDED -> {
                                detailedState = DetailedState.SUSPENDED
                                Log.e(tag, "SUSPENDED")
                            }

                            else -> {
                                // Any DetailedState not listed above is stored as IDLE.
                                detailedState = DetailedState.IDLE
                                Log.e(tag, "Default")
                            }
                        }
                    } else {
                        Log.e(tag, "广播中没有：WifiManager.EXTRA_NETWORK_INFO")
                    }
                } catch (e: Exception) {
                    // Any exception while reading the network extra is only printed, so one bad
                    // broadcast does not crash the screen.
                    e.printStackTrace()
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION == intent?.action) {
                // A missing extra gives -1, which never equals ERROR_AUTHENTICATING, so only real
                // authentication errors go on.
                val errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1)
                if (errorCode == WifiManager.ERROR_AUTHENTICATING) {
                    // With connectStatus still -1 (no attempt yet), authentication errors are
                    // ignored.
                    when (connectStatus) {
                        0 -> {
                            // A saved record failed: the toast asks the user to clear it in system
                            // settings. The re-enabled button is relabeled for that, and
                            // isWifiSettings sends the next press to settings.
                            ToastUtils.showToast("该WiFi保留错误的记录,请前往系统设置页面清除")
                            isWifiSettings = true
                            findViewById<TextView>(R.id.tv_connect_or_disconnect).isEnabled =
                                true
                            findViewById<TextView>(R.id.tv_connect_or_disconnect).text =
                                "清除错误的WiFi记录"

                            // Calls connect with the stored credentials and a true flag after the
                            // error.
                            WifiConnectManager.getInstance()
                                .connect(currentWifiInfo?.ssid, currentWifiInfo?.password, true)
                        }

                        1 -> {
                            // A typed password failed: a wrong-password toast shows and the button
                            // returns to its connect label, so the user can enter the key again.
                            ToastUtils.showToast("密码错误")
                            findViewById<TextView>(R.id.tv_connect_or_disconnect).isEnabled =
                                true
                            findViewById<TextView>(R.id.tv_connect_or_disconnect).text =
                                "立即连接"

                            WifiConnectManager.getInstance()
                                .connect(currentWifiInfo?.ssid, currentWifiInfo?.password, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the name, strength and encryption labels from the shared WifiInfo; a strength of 72
     * shows as "72%".
     */
    override fun refreshWifiInfo() {
        findViewById<TextView>(R.id.tv_wifi_name).text = currentWifiInfo?.ssid
        findViewById<TextView>(R.id.tv_wifi_strength).text = "${currentWifiInfo?.strength}%"
        findViewById<TextView>(R.id.tv_wifi_encryption_type).text =
            currentWifiInfo?.encryptionType
        // Only a connected network shows the IP and speed rows. Link speed and address come from
        // WifiManager.connectionInfo, e.g. 144 shows as "144Mbps", and the integer address is
        // formatted by intToIp.
        if (currentWifiInfo?.isConnected == true) {
            findViewById<TextView>(R.id.tv_connect_or_disconnect).text = "断开连接"
            findViewById<LinearLayout>(R.id.ll_wifi_ip).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_wifi_speed).visibility = View.VISIBLE
            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info: android.net.wifi.WifiInfo = wifiManager.connectionInfo
            val speed = info.linkSpeed
            findViewById<TextView>(R.id.tv_wifi_most_speed).text = "${speed}Mbps"
            findViewById<TextView>(R.id.tv_wifi_ip).text = WifiUtils.intToIp(info.ipAddress)
        } else {
            // For a network that is not connected, the button shows the connect label and the IP
            // and speed rows keep their layout visibility.
            findViewById<TextView>(R.id.tv_connect_or_disconnect).text = "立即连接"
        }
    }
}
