/*
 * Sealed result: Success carries data and Error carries the exception, so a when over both cases
 * is exhaustive.
 */
package com.dh.wifi.privinor.bean.base

sealed class ZLResultData<out T> {
    data class Success<out T>(val data: T) : ZLResultData<T>()
    data class Error(val exception: Exception) : ZLResultData<Nothing>()
}
