/*
 * Handles a click on the phone-cooling entry. After requestPermission runs the block, it starts
 * ZLPhoneCoolingFirstActivity through the fragment with no extras.
 */
package com.dh.wifi.privinor.ui.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.ui.privacy.dialog.ext.runGate as requestPermission
import com.dh.wifi.privinor.ui.clean.ViewClickHelper as ClickUtils
import com.dh.wifi.privinor.ui.phonecool.ZLPhoneCoolingFirstActivity

class PhoneCoolingClickCallback(private val fragment: WifiZLFragment) : ClickUtils.ClickCallback {
    override fun onClick() {
        val context: FragmentActivity = fragment.requireActivity()
        requestPermission(context) {
            // 跳转到手机降温页面
            fragment.startActivity(
                Intent(
                    fragment.requireActivity(),
                    ZLPhoneCoolingFirstActivity::class.java
                )
            )
        }
    }
}
