/*
 * Mutable request holder with three nullable string fields, all null by default.
 */
package com.dh.wifi.privinor.bean

class ZLUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
