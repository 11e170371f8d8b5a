/*
 * Mutable holder of a status code, default 0, and a nullable config string.
 */
package com.dh.wifi.privinor.bean

class ZLUpdateBean {
    var status: Int = 0
    var configValue: String? = null
}
