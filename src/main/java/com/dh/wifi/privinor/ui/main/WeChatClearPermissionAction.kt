package com.dh.wifi.privinor.ui.main

import app.ui.privacy.dialog.permission.PermissionUtils
import app.ui.privacy.dialog.widget.FeatureEntry
import helper.activity.launch.internals.ActivityLauncher

class WeChatClearPermissionAction(
    private val fragment: WifiZLFragment,
) : FeatureEntry.OnEntryClickListener {
    override fun onEntryClick() = fragment.run {
        // The launch runs only inside the callback passed to runWithPermission, with no extra
        // arguments.
        PermissionUtils.runWithPermission(requireActivity()) {
            ActivityLauncher.start(
                requireActivity(),
                WeChatClearActivityBN::class.java,
                arrayOf()
            )
        }
    }
}
