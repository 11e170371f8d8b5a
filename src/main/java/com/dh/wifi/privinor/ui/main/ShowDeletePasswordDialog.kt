/*
 * Asks before deleting the record held in a shared Ref: a dialog names the record, and only its
 * confirm button calls the fragment's deletePassword.
 */
package com.dh.wifi.privinor.ui.main

import app.ui.privacy.dialog.agreement.DeletePasswordDialog
import com.dh.wifi.privinor.bean.PasswordInfo
import kotlin.jvm.internal.Ref

class ShowDeletePasswordDialog(
    private val fragment: WifiZLFragment,
    private val passwordInfo: Ref.ObjectRef<PasswordInfo>,
) : () -> Unit {
    override fun invoke() = fragment.run {
        // The !! throws NullPointerException when the record has no name, before any dialog
        // appears.
        val dialog = DeletePasswordDialog(requireActivity(), passwordInfo.element.name!!)
        dialog.setOnConfirmListener(
            object : DeletePasswordDialog.OnConfirmListener {
                override fun onConfirm() {
                    fragment.deletePassword(
                        passwordInfo.element
                    )
                }
            }
        )
        dialog.show()
    }
}
