/*
 * Tracks battery level, health, voltage, temperature and charger state through one receiver that
 * stays registered for the ViewModel's life, and exposes them as two LiveData. Registration
 * returns the sticky ACTION_BATTERY_CHANGED intent, which is handled at once so data exists before
 * the first broadcast. The first charge state is posted to the main handler rather than set
 * directly. onCleared drops that post and unregisters the receiver.
 */
package com.dh.wifi.privinor.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dh.wifi.privinor.bean.ZLBatteryChangeEvent
import com.dh.wifi.privinor.bean.ZLBatteryConnectEvent
import java.util.Locale

class JDYBatteryViewModel(app: Application) : AndroidViewModel(app) {

    private val batteryData = MutableLiveData<ZLBatteryChangeEvent>()
    private val chargeState = MutableLiveData<ZLBatteryConnectEvent>()
    private val handler = Handler(Looper.getMainLooper())
    private var charging = false
    private var started = false
    private var pending = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handle(intent)
        }
    }

    init {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
        }
        // Null when no sticky battery intent exists; battery data then waits for the first
        // broadcast.
        app.registerReceiver(receiver, filter)?.let { handle(it) }
    }

    fun getBatteryData(): LiveData<ZLBatteryChangeEvent> = batteryData

    fun getBatteryInfo() = getBatteryData()

    fun getChargeState(): LiveData<ZLBatteryConnectEvent> = chargeState

    private fun handle(intent: Intent) {
        when (intent.action) {
            Intent.ACTION_POWER_CONNECTED -> setCharging(true)
            Intent.ACTION_POWER_DISCONNECTED -> setCharging(false)
            Intent.ACTION_BATTERY_CHANGED -> {
                val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                // Turns the raw level into a percentage: for example, level 45 on scale 50 gives
                // 90. A missing level stays -1.
                val percent = if (scale > 0 && level >= 0) level * 100 / scale else level
                // setValue needs the main thread. A receiver registered without a handler gets
                // onReceive on the main thread, and init runs where the ViewModel is created.
                batteryData.value = ZLBatteryChangeEvent(
                    percent,
                    intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN),
                    String.format(Locale.US, "%.2fV", intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0),
                    String.format(Locale.US, "%.1f", intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0)
                )
                setCharging(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0)
            }
        }
    }

    private fun setCharging(connected: Boolean) {
        charging = connected
        // The first call comes from init, so the value is posted, and charging is read only when
        // the post runs, which picks up any change made in between. While that post is pending,
        // later calls only update charging.
        if (!started) {
            started = true
            pending = true
            handler.post {
                pending = false
                chargeState.value = ZLBatteryConnectEvent(charging)
            }
        } else if (!pending) {
            chargeState.value = ZLBatteryConnectEvent(connected)
        }
    }

    override fun onCleared() {
        handler.removeCallbacksAndMessages(null)
        getApplication<Application>().unregisterReceiver(receiver)
    }
}
