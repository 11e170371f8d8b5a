/*
 * Thin wrappers over the checkPermission, prepareView and runOnGranted extensions that offer
 * several call shapes for the same permission request.
 */
package app.ui.privacy.dialog.ext

import android.app.Activity
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

/**
 * copyOf returns a fresh array, so callers cannot change the shared permission list.
 */
fun storagePermissions(): Array<String> = STORAGE_PERMISSIONS.copyOf()

fun locationPermissions(): Array<String> = LOCATION_PERMISSIONS.copyOf()

/**
 * The first non-null of key and doNext becomes the key, or an empty string if both are null. The
 * first non-null of onGranted, callback and then is passed as the action. For example, a null key
 * with doNext set passes doNext.
 */
fun requestPermissions(
    activity: FragmentActivity,
    vararg permissions: String,
    requestCode: Int,
    key: String? = null,
    doNext: String? = null,
    onGranted: (() -> Unit)? = null,
    callback: (() -> Unit)? = null,
    then: (() -> Unit)? = null
) = activity.checkPermission(
    arrayOf(*permissions), requestCode, key ?: doNext ?: "", onGranted ?: callback ?: then
)

fun requestPermissions(
    activity: FragmentActivity,
    permissions: Array<String>,
    requestCode: Int,
    key: String,
    then: (() -> Unit)?
) = activity.checkPermission(permissions, requestCode, key, then)

fun FragmentActivity.requestPermissionsWith(
    vararg permissions: String,
    requestCode: Int,
    reason: String,
    then: (() -> Unit)?
) = checkPermission(arrayOf(*permissions), requestCode, reason, then)

/**
 * Storage requests always use request code 0 and the key isStorage.
 */
fun FragmentActivity.runWithStorage(block: (() -> Unit)?) =
    checkPermission(STORAGE_PERMISSIONS, 0, "isStorage", block)

fun storageGate(activity: FragmentActivity, block: (() -> Unit)?) = activity.runWithStorage(block)

fun fillSlot(activity: Activity, container: ViewGroup?, mode: Int = 0) {
    // A null container is skipped.
    if (container != null) activity.prepareView(container, mode)
}

fun runGate(activity: Activity, block: (() -> Unit)?) = activity.runOnGranted(block)
