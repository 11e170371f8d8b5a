/*
 * Snapshots the activity's selected items when run, passes their count to confirmDelete, and hands
 * that same list to removeItems in its callback.
 */
package com.dh.wifi.privinor.ui.clean

import com.dh.wifi.privinor.ext.confirmDelete

class ClearSelectionAction(
    private val activity: InstallPkgActivityFF
) :
    Function0<Unit> {
    override fun invoke() {
        val items =
            this@ClearSelectionAction.activity.adapter?.data?.filter { it.isSelected }
        confirmDelete(this@ClearSelectionAction.activity, items?.size ?: 0) {
            this@ClearSelectionAction.activity.removeItems(
                items
            )
        }
    }
}
