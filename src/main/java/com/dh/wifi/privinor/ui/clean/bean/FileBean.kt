/*
 * Mutable holder for one file row: display name, absolute path, size in bytes, selection flag,
 * optional icon, and the type code set by the scan that produced it.
 */
package com.dh.wifi.privinor.ui.clean.bean

import android.graphics.drawable.Drawable

class FileBean(
    var name: String = "",
    var path: String = "",
    var size: Long = 0L,
    var isSelected: Boolean = false,
    var icon: Drawable? = null,
    var type: Int = 0
)
