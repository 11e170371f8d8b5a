/*
 * Mutable update details; all four fields start null, including the nullable mustUpdate flag.
 */
package com.dh.wifi.privinor.bean

class ZLUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
