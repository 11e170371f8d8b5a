/*
 * Click handler for a feature entry that opens WeChatClearActivityBN only through
 * PermissionUtils.runWithPermission, which receives the launch as a lambda.
 */
package com.dh.wifi.privinor.ui.main

import com.dh.wifi.privinor.helper.ContainerHelper as PermissionUtils
import app.ui.privacy.dialog.widget.FeatureEntry
import helper.activity.launch.internals.ActivityLauncher
import com.dh.wifi.privinor.ui.clean.WeChatClearActivityFF as WeChatClearActivityBN

class WeChatClearPermissionAction(
    private val fragment: WifiZLFragment,
) : FeatureEntry.OnEntryClickListener {
    override fun onEntryClick() = fragment.run {
        // The launch sits inside the lambda, so runWithPermission decides whether and when it
        // happens; no extras are passed.
        PermissionUtils.runWithPermission(requireActivity()) {
            ActivityLauncher.start(
                requireActivity(),
                WeChatClearActivityBN::class.java,
                arrayOf()
            )
        }
    }
}
