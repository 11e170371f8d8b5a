/*
 * Immutable event holder; getLevel returns the same value as percent.
 */
package com.dh.wifi.privinor.bean

class ZLBatteryChangeEvent(val percent: Int, val batteryHealth: Int, val batteryVoltage: String, val batteryTem: String) {
    fun getLevel(): Int = percent
}
