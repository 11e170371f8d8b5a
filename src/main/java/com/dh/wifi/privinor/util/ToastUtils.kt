/*
 * Shows toasts with the application context and drops null messages. Calls from a background
 * thread are reposted to the main looper. The three short variants behave the same.
 */
package com.dh.wifi.privinor.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.dh.wifi.privinor.app.ZLMyApplication

object ToastUtils {

    private fun toast(msg: String?, duration: Int) {
        if (msg == null) return
        // Toast.makeText needs a Looper thread. The reposted call runs this check again on the
        // main thread, where it passes.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { toast(msg, duration) }
            return
        }
        Toast.makeText(ZLMyApplication.getContext(), msg, duration).show()
    }

    fun show(msg: String?) = toast(msg, Toast.LENGTH_SHORT)

    fun showToast(msg: String?) = toast(msg, Toast.LENGTH_SHORT)

    fun showShort(msg: String?) = toast(msg, Toast.LENGTH_SHORT)

    fun showLong(msg: String?) = toast(msg, Toast.LENGTH_LONG)
}
