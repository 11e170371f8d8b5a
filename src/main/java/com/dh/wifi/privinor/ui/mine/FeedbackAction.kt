/*
 * Click handler that logs an analytics event, then opens the feedback screen from the given
 * activity.
 */
package com.dh.wifi.privinor.ui.mine

import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.startActivity

class FeedbackAction(private val activity: ProtectBNActivity) : () -> Unit {
	override fun invoke() {
		MobclickAgent.onEvent(activity, "yjfk")
		activity.startActivity<FeedbackZLActivity>()
	}
}
