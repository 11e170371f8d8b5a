/*
 * Handles a click on the connect area, using the current text of tv_connect to choose an action
 * once requestPermission runs the block. When the label reads "开启权限", it asks for fine location.
 * On grant it starts a WiFi scan that reports to the fragment's wifiListener; otherwise it opens
 * WifiListActivity.
 */
package com.dh.wifi.privinor.ui.main

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.privacy.dialog.ext.runGate as requestPermission
import com.dh.wifi.privinor.ui.clean.ViewClickHelper as ClickUtils
import com.dh.wifi.privinor.util.ToastUtils
import app.wifi.core.WifiScanner
import app.permission.util.PermissionRequester
import app.permission.callback.PermissionListener
import app.permission.util.Permission
import app.permission.bean.permission
import com.dh.wifi.privinor.R
import org.jetbrains.anko.internals.AnkoInternals

class LocationClickCallback(private val fragment: WifiZLFragment) : ClickUtils.ClickCallback {
    override fun onClick() {
        val context: FragmentActivity = fragment.requireActivity()
        requestPermission(context) {
            // The view is looked up on every click, so requireView throws if the fragment has no
            // view at that moment.
            val tv_connect = fragment.requireView().findViewById<TextView>(R.id.tv_connect)
            val str = tv_connect.text.toString()
            // This is an exact string match. Any other label text, including an empty one, goes to
            // the WiFi list instead.
            if (str == "开启权限") {
                PermissionRequester.getInstance()
                    .request(permission("android.permission.ACCESS_FINE_LOCATION"),
                        object : PermissionListener {
                            override fun onGranted(permissions: Array<Permission>) {
                                WifiScanner.startWifiScan(fragment.requireActivity(), fragment.wifiListener)
                            }

                            override fun onDenied(permissions: Array<Permission>) {
                                ToastUtils.show("App需要授予定位权限扫描附近WiFi")
                            }
                        })
            } else {
                AnkoInternals.internalStartActivity(
                    fragment.requireActivity(),
                    WifiListActivity::class.java,
                    arrayOf<Pair<String, Any?>>()
                )
            }
        }
    }
}
