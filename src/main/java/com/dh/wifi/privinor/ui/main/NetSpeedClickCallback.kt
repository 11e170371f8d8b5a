/*
 * Handles a click on the speed-test entry by reading the fragment's connectState after
 * requestPermission runs the block.
 */
package com.dh.wifi.privinor.ui.main

import androidx.fragment.app.FragmentActivity
import app.ui.privacy.dialog.ext.runGate as requestPermission
import com.dh.wifi.privinor.ui.clean.ViewClickHelper as ClickUtils
import com.dh.wifi.privinor.ui.netspeed.NetSpeedZLActivity
import org.jetbrains.anko.internals.AnkoInternals

class NetSpeedClickCallback(private val fragment: WifiZLFragment) : ClickUtils.ClickCallback {
    override fun onClick() {
        val context: FragmentActivity = fragment.requireActivity()
        requestPermission(context) {
            // 跳转到测速页面
            val connectState = fragment.connectState
            // State 4 opens NetSpeedZLActivity with no extras. States 1, 2, 3 and 5 pass the value
            // back to applyState. Any other value, including null, matches no branch and does
            // nothing.
            when (connectState) {
                // 4 表示已连接 WiFi
                4 -> {
                    AnkoInternals.internalStartActivity(
                        fragment.requireActivity(),
                        NetSpeedZLActivity::class.java,
                        arrayOf<Pair<String, Any?>>()
                    )
                }

                1, 2, 3, 5 -> {
                    fragment.applyState(fragment.connectState!!)
                }
            }
        }
    }
}
