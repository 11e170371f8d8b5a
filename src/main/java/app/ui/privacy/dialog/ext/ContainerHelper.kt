/*
 * Gates features behind runtime and storage permissions. checkPermission either runs the caller's
 * callback at once, shows a first-time explanation dialog, or falls back to showManageFilesGuide,
 * which sends the user to system settings. Request code 2 is judged by the permissions passed in,
 * and any other code by storage access, which from API 30 means all-files access. A flag stored
 * under the permissParms key separates the first request from later ones. The remaining helpers
 * check grants against the application context, wrap click listeners and run nullable callbacks.
 */
package app.ui.privacy.dialog.ext

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.dh.wifi.privinor.app.ZLMyApplication

import app.ui.privacy.dialog.agreement.PermissionTipDialog
import app.ui.privacy.dialog.agreement.PermissionGuideDialog
import app.permission.util.PermissionRequester
import com.androidx.utilcode.CoreMmkvUtils as PermissionFlags
import app.ui.privacy.dialog.permission.PermissionSettings

fun Activity.prepareView(
    view: ViewGroup, mode: Int = 0
) {

}

fun FragmentActivity.showManageFilesGuide(permissParms: String, requestCode: Int) {
    // Request code 2 opens the guide in mode 3 and every other code in mode 2; the same mode is
    // set again after show().
    val dialog = PermissionGuideDialog(this, if (requestCode == 2) 3 else 2)
    dialog.setCallback(object : PermissionGuideDialog.Callback() {
        override fun onConfirm() {
            // Only codes other than 2 on API 30 and up go to the all-files-access screen, with
            // result code 1001; the rest open the app's settings through PermissionSettings.
            if (Build.VERSION.SDK_INT >= 30 && requestCode != 2) {
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                startActivityForResult(intent, 1001)
            } else {
                PermissionSettings.openSettings(this@showManageFilesGuide)
            }
        }

        override fun cancel() {
            // Dismissing the guide stores false under the permissParms flag key.
            PermissionFlags.saveFlag(permissParms, false)
        }
    })
    dialog.show()
    dialog.setMode(if (requestCode == 2) 3 else 2)
}

@SuppressLint("CheckResult")
fun FragmentActivity.checkPermission(
    permissions: Array<String>,
    requestCode: Int,
    permissParms: String,
    then: (() -> Unit)?
) {
    // From API 30 on, storage access is granted through the all-files-access setting
    val hasStoragePermission =
        if (Build.VERSION.SDK_INT < 30) PermissionSettings.isGranted(
            STORAGE_PERMISSIONS, this
        ) else Environment.isExternalStorageManager()

    val relantPermis = requestCode != 2
    val unitPermis = requestCode == 2

    val hasNeededPermissions = hasPermissions(*permissions)

    // Example: requestCode 2 with every passed permission granted runs then at once, while
    // requestCode 5 needs both storage permissions on API 29, or all-files access on API 30 and
    // up.
    val canSkip = (unitPermis && hasNeededPermissions) || (relantPermis && hasStoragePermission)

    if (canSkip) {
        then?.invoke()
        return
    }

    // Only the first request shows the tip dialog; confirming it stores true under the key, so
    // later calls take the else branch.
    val notRequestedBefore = !PermissionFlags.isRequested(permissParms)
    if (notRequestedBefore) {
        val permissionDialog = PermissionTipDialog(this)
        permissionDialog.setOnConfirm {
            PermissionFlags.saveFlag(permissParms, true)
            val needSpecialStoragePermission =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && requestCode != 2
            if (needSpecialStoragePermission) {
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                // then is not called on this path; the outcome comes back as an activity result
                // with code 1001.
                startActivityForResult(intent, 1001)
            } else {
                val requester = PermissionRequester(this)
                // If the runtime request is denied, the user is sent to the settings guide instead
                // of running then.
                requester.request(*permissions).subscribe { granted ->
                    if (granted.granted) then?.invoke()
                    else showManageFilesGuide(permissParms, requestCode)
                }
            }
        }
        permissionDialog.show()
        permissionDialog.setRequestCode(requestCode)
    } else {
        // The same rule as canSkip: code 2 needs the passed permissions, other codes storage access.
        val retryGranted =
            (unitPermis && hasNeededPermissions) || (relantPermis && hasStoragePermission)
        if (retryGranted) then?.invoke()
        else showManageFilesGuide(permissParms, requestCode)
    }
}

fun isPermissionGranted(
    permission: String
): Boolean {
    // Below API 23 permissions are granted at install time, so this returns true.
    return Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(
        ZLMyApplication.getContext(), permission
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Stops at the first denied permission; an empty list yields true.
 */
fun hasPermissions(vararg permissions: String): Boolean {
    permissions.forEach {
        if (!isPermissionGranted(it)) {
            return false
        }
    }
    return true
}

val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
)

val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
)

fun <T : View> T.click(block: (T) -> Unit) {
    this.setOnClickListener {
        // The listener receives the same view it was set on, so the cast to T holds.
        block(it as T)
    }
}

/**
 * This helper and the three below it run the block at once on the calling thread; a null block
 * does nothing.
 */
fun Activity.runOnGranted(block: (() -> Unit)?) {
    block?.invoke()
}

fun Activity.runOnFinish(block: (() -> Unit)?) {
    block?.invoke()
}

fun Activity.runOnSettled(block: (() -> Unit)?) {
    block?.invoke()
}

fun Activity.runIfSet(block: (() -> Unit)?) {
    block?.invoke()
}

fun Activity.showGuideDialog(requestCode: Int, then: (() -> Unit)?) {
    val dialog = PermissionTipDialog(this, requestCode)
    dialog.setOnConfirm {
        // runOnGranted checks nothing, so confirming the dialog runs then directly.
        runOnGranted {
            then?.invoke()
        }
    }
    dialog.show()
}
