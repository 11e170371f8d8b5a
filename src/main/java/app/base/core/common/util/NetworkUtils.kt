package app.base.core.common.util

import android.content.Context
import android.net.ConnectivityManager
import com.dh.wifi.privinor.app.ZLMyApplication

/**
 * Reports whether the active network is connected; a missing manager or no active network gives
 * false.
 */
object NetworkUtils {

    fun isConnected(): Boolean {
        val manager = ZLMyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun isNetworkConnected(): Boolean = isConnected()
}
