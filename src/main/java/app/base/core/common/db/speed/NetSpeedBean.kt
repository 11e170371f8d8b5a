/*
 * Serializable record of one speed test with every field a nullable string; NetSpeedHistoryManager
 * stores lists of it as JSON.
 */
package app.base.core.common.db.speed

import java.io.Serializable

class NetSpeedBean : Serializable {
    var wifiName: String? = null
    var upSpeed: String? = null
    var downSpeed: String? = null
    var nds: String? = null
    var deviceId: String? = null
    var ssid: String? = null
    var time: String? = null
}
