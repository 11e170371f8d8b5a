package com.dh.wifi.privinor.ui.connect

import app.base.core.common.util.DateUtils
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.ui.netspeed.NetSpeedZLActivity as NetSpeedActivityDS
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Opens the net-speed page after stopping the home hand animation and logging the "homeHand" event.
 */
internal class OpenNetSpeedPage(private val fragment: NewWiFiFragmentDS) : () -> Unit {
    override fun invoke() {
        // The animation is stopped and the event sent before requireActivity, so both run even if
        // the fragment is detached.
        fragment.setHomeHandAnimation(false)
        CoreMmkvUtils.getInstance().sendEvent("homeHand", DateUtils.sourceValue())
        val activity = fragment.requireActivity()
        val extras = arrayOf<Pair<String, Any?>>()
        // Empty extras, so the net-speed page receives no intent data.
        AnkoInternals.internalStartActivity(activity, NetSpeedActivityDS::class.java, extras)
    }
}
