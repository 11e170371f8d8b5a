/*
 * Singleton that caches values in memory, which reset when the process restarts, except the switch
 * flag, which lives in key-value storage. Several members are aliases: getInstance and instance
 * return the object itself, setSpeed forwards to addSpeedData, baseSize reads the memory percent
 * and startTimer writes it.
 */
package app.base.core.common.manager

import app.wifi.core.CurrentWifiHelper
import com.androidx.utilcode.CoreMmkvUtils

object TemperatureManager {

    private var connectedName: String? = null
    private var rubbishSizeMb = 0.0
    private var memoryPercent = 0
    private var wechatCount = 0

    fun getInstance(): TemperatureManager = this

    fun instance(): TemperatureManager = this

    /**
     * Prefers the live SSID. When that is empty or the literal unknown ssid, it falls back to the
     * name from setConnectedName and then to a placeholder.
     */
    val ssid: String?
        get() = CurrentWifiHelper.currentSsid().takeIf { it.isNotEmpty() && it != "unknown ssid" }
            ?: connectedName ?: "未知"

    fun setConnectedName(name: String) {
        connectedName = name
    }

    /**
     * Samples are only appended here and nothing in this object removes them.
     */
    val speedData: MutableList<Float> = mutableListOf()

    fun addSpeedData(v: Float) {
        speedData.add(v)
    }

    fun setSpeed(v: Float) = addSpeedData(v)

    var temperature: Float = 30f

    fun getRubbishSize(): Double = rubbishSizeMb

    fun setRubbishSize(v: Double) {
        rubbishSizeMb = v
    }

    fun getMemoryPercent(): Int = memoryPercent

    fun setMemoryPercent(v: Int) {
        memoryPercent = v
    }

    fun baseSize(): Int = getMemoryPercent()

    /**
     * Clamps negative input to 0 before storing, so -5 stores 0 and 40 stores 40.
     */
    fun startTimer(v: Int) = setMemoryPercent(maxOf(v, 0))

    fun count(): Int = wechatCount

    fun setCount(n: Int) {
        wechatCount = n
    }

    fun isSwitchOn(): Boolean = CoreMmkvUtils.getBoolean("switch_on")

    fun setSwitch(on: Boolean) = CoreMmkvUtils.set("switch_on", on)
}
