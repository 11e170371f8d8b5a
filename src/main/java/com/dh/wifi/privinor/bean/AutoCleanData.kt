/*
 * Immutable data holder wrapping one Long timeMills value, with value equality.
 */
package com.dh.wifi.privinor.bean

data class AutoCleanData(val timeMills: Long)
