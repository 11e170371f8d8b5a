/*
 * Runs a suspending request, rethrows coroutine cancellation so it still propagates, and turns any
 * other exception into an Error result wrapping an IOException.
 */
package app

import com.dh.wifi.privinor.bean.base.ZLResultData
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

suspend fun <T> safeApiCall(call: suspend () -> ZLResultData<T>): ZLResultData<T> {
    return try {
        call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ZLResultData.Error(IOException(e.message ?: "网络错误", e))
    }
}
