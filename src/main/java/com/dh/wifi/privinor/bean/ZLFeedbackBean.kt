/*
 * Mutable feedback payload; every field starts null except feedbackType, which defaults to 1.
 */
package com.dh.wifi.privinor.bean

class ZLFeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}
