package com.dh.wifi.privinor.bean

/**
 * One saved Wi-Fi password. type is the security kind: 0 WPA/WPA2, 1 WPA3, 2 WEP, 3 open; tip is
 * the save time. Stored as a Gson list under "password_list".
 */
class PasswordInfo(
    var id: Int = -1,
    var name: String? = null,
    var password: String? = null,
    var type: Int = 0,
    var tip: String? = null
) {
    var ssid: String?
        get() = name
        set(v) {
            name = v
        }
    val title: String? get() = name
    val content: String? get() = password
}
