/*
 * Groups app entry points under one object by forwarding to the ext functions: click for views,
 * fillSlot for containers, runGate for gated actions, runWithStorage or checkPermission for
 * storage, and confirmDelete for deletion. The eight gate methods, from launch to
 * runWithPermission, all pass the same activity and block to runGate, so their names do not change
 * behaviour.
 */
package com.dh.wifi.privinor.helper

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.ui.privacy.dialog.ext.STORAGE_PERMISSIONS
import app.ui.privacy.dialog.ext.checkPermission
import app.ui.privacy.dialog.ext.click
import app.ui.privacy.dialog.ext.fillSlot
import app.ui.privacy.dialog.ext.runGate
import app.ui.privacy.dialog.ext.runWithStorage

object ContainerHelper {

    fun bindClick(view: View?, block: () -> Unit) {
        // A null view is ignored.
        view?.click { block() }
    }

    /**
     * loadAd defaults type to 1 and showAd to 0, while fillContainer passes no type and leaves
     * fillSlot's own default in effect.
     */
    fun loadAd(activity: Activity, container: ViewGroup?, type: Int = 1) =
        fillSlot(activity, container, type)

    fun showAd(activity: Activity, container: ViewGroup?, type: Int = 0) =
        fillSlot(activity, container, type)

    fun loadBanner(activity: Activity, container: ViewGroup?, type: Int) =
        fillSlot(activity, container, type)

    fun fillContainer(activity: Activity, container: ViewGroup?) = fillSlot(activity, container)

    fun attach(activity: Activity, container: ViewGroup?, type: Int) =
        fillSlot(activity, container, type)

    fun launch(activity: Activity, block: (() -> Unit)?) = runGate(activity, block)

    fun runAction(activity: Activity, block: (() -> Unit)?) = runGate(activity, block)

    fun startTest(activity: Activity, block: (() -> Unit)?) = runGate(activity, block)

    fun openHistory(activity: Activity, block: (() -> Unit)?) = runGate(activity, block)

    fun requestPermission(activity: Activity, block: (() -> Unit)?) = runGate(activity, block)

    fun runThen(activity: Activity, block: (() -> Unit)?) = runGate(activity, block)

    fun runOpenVideoPhoto(activity: Activity, block: (() -> Unit)?) = runGate(activity, block)

    fun runWithPermission(activity: Activity, block: (() -> Unit)?) = runGate(activity, block)

    fun checkStoragePermission(activity: FragmentActivity, block: (() -> Unit)?) =
        activity.runWithStorage(block)

    fun requestStorage(activity: FragmentActivity, then: (() -> Unit)?) =
        activity.checkPermission(STORAGE_PERMISSIONS, 0, "isWifi", then)

    /**
     * The name is fully qualified because the bare name would resolve to this member and recurse.
     */
    fun confirmDelete(activity: Activity, count: Int, block: () -> Unit) =
        com.dh.wifi.privinor.ext.confirmDelete(activity, count, block)
}
