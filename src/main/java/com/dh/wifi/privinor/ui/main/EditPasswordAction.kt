/*
 * Launches AddWifiPasswordZLActivity for a result, passing the id of the record held in the shared
 * Ref when this is invoked.
 */
package com.dh.wifi.privinor.ui.main

import com.dh.wifi.privinor.bean.PasswordInfo
import helper.activity.launch.internals.ActivityLauncher
import kotlin.jvm.internal.Ref

class EditPasswordAction(
    private val fragment: WifiZLFragment,
    private val passwordInfo: Ref.ObjectRef<PasswordInfo>,
) : () -> Unit {
    override fun invoke() = fragment.run {
        // Request code 9999 tags the returned result, and the id travels under the key
        // password_id.
        ActivityLauncher.startForResult(
            requireActivity(),
            AddWifiPasswordZLActivity::class.java,
            9999,
            arrayOf("password_id" to passwordInfo.element.id),
        )
    }
}
