/*
 * Works from the application context. start checks Wi-Fi, asks WifiManager to enable it, falls
 * back to a settings screen, then waits on both a state-change receiver and a 500 ms poll.
 * Whichever sees Wi-Fi on first calls finish; its done flag turns the second call into a no-op,
 * and it unregisters the receiver and stops the poll. A null context does nothing at all.
 */
package com.dh.wifi.privinor.wificore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import app.wifi.core.OnWifiSwitchListener

/**
 * Turns Wi-Fi on (or opens the system Wi-Fi panel where the app may not) and calls
 * listener.onComplete() once Wi-Fi is on. Gives up after 30 s.
 */
class WiFiSwitchPresenter(context: Context?, private val listener: OnWifiSwitchListener) {
    private val handler = Handler(Looper.getMainLooper())
    private var receiver: BroadcastReceiver? = null
    private var done = false
    private var startedAt = 0L
    private lateinit var app: Context
    private lateinit var wifi: WifiManager

    private val poll = object : Runnable {
        override fun run() {
            when {
                wifi.isWifiEnabled -> finish(true)
                // uptimeMillis does not count deep sleep, so time the device spends asleep does
                // not use up the 30 s.
                SystemClock.uptimeMillis() - startedAt >= 30_000L -> finish(false)
                else -> handler.postDelayed(this, 500)
            }
        }
    }

    init {
        if (context != null) start(context.applicationContext)
    }

    @Suppress("DEPRECATION")
    private fun start(context: Context) {
        app = context
        wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (wifi.isWifiEnabled) {
            // Posted rather than called directly, so the listener never runs inside the
            // constructor. No receiver or poll is set up in this case.
            handler.post { listener.onComplete() }
            return
        }
        // setWifiEnabled returns false where the app may not toggle Wi-Fi, for example apps
        // targeting API 29 and up. The user is then sent to the panel or the settings screen.
        if (!wifi.setWifiEnabled(true)) {
            val action = if (Build.VERSION.SDK_INT >= 29) Settings.Panel.ACTION_WIFI else Settings.ACTION_WIFI_SETTINGS
            try {
                context.startActivity(Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (ignore: Exception) {
            }
        }
        receiver = object : BroadcastReceiver() {
            override fun onReceive(c: Context?, intent: Intent?) {
                if (wifi.isWifiEnabled) finish(true)
            }
        }
        // Registered after any settings launch; a state change that slips past the receiver is
        // still caught by the poll.
        context.registerReceiver(receiver, IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION))
        startedAt = SystemClock.uptimeMillis()
        handler.postDelayed(poll, 500)
    }

    private fun finish(enabled: Boolean) {
        if (done) return
        done = true
        handler.removeCallbacks(poll)
        try {
            app.unregisterReceiver(receiver)
        } catch (ignore: Exception) {
        }
        // On timeout the listener is not called at all.
        if (enabled) listener.onComplete()
    }
}
