/*
 * Shows a RubbishConfirmDialog for count items and runs block only on confirm, while cancel does
 * nothing; confirmDeleteFiles is the Activity extension form of the same call.
 */
package com.dh.wifi.privinor.ext

import android.app.Activity
import app.shared.base.core.ui.dialog.clean.RubbishConfirmDialog

fun confirmDelete(activity: Activity, count: Int, block: () -> Unit) {
    val dialog = RubbishConfirmDialog(activity, count)
    dialog.setOnConfirmListener(object : RubbishConfirmDialog.OnConfirmListener {
        override fun onConfirm() = block()
        override fun onCancel() {}
    })
    dialog.show()
}

fun Activity.confirmDeleteFiles(count: Int, block: () -> Unit) = confirmDelete(this, count, block)
