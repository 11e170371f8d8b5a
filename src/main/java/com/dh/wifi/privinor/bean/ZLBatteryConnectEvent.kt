/*
 * Event object carrying one immutable isConnected flag.
 */
package com.dh.wifi.privinor.bean

class ZLBatteryConnectEvent(val isConnected: Boolean)
