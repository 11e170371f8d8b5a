package app.ui.privacy.dialog.permission

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

/**
 * Checks runtime permissions and opens a screen where the user can grant them. The vendor variants
 * try known permission-editor activities in order and fall back to the app's standard details
 * page. tryStart reports whether a launch threw, and that result drives the fallbacks.
 */
object PermissionSettings {

    fun isGranted(permissions: Array<String>, activity: Activity): Boolean =
        permissions.all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }

    fun openSettings(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI selects this app's entry in the system app-details screen.
        intent.data = Uri.fromParts("package", activity.packageName, null)
        tryStart(activity, intent)
    }

    fun openDefaultSettings(activity: Activity) = openSettings(activity)

    fun openXiaomiSettings(activity: Activity) {
        val pkg = activity.packageName
        val editor = Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", pkg)
        // Short-circuit || tries the second editor only if the first fails to start; if both fail,
        // the details page opens.
        val opened = tryStart(
            activity, Intent(editor).setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
        ) || tryStart(
            activity, Intent(editor).setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
            )
        )
        if (!opened) openSettings(activity)
    }

    fun openVivoSettings(activity: Activity) {
        val pkg = activity.packageName
        // Same chain as above: the first package's activity, then the second package's, then the
        // details page.
        val opened = tryStart(
            activity, Intent().putExtra("packagename", pkg).setComponent(
                ComponentName(
                    "com.vivo.permissionmanager",
                    "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"
                )
            )
        ) || tryStart(
            activity, Intent().putExtra("packagename", pkg).setComponent(
                ComponentName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity")
            )
        )
        if (!opened) openSettings(activity)
    }

    /**
     * Any exception, such as ActivityNotFoundException or SecurityException, counts as failure;
     * true only means startActivity returned without throwing.
     */
    private fun tryStart(activity: Activity, intent: Intent): Boolean =
        try {
            activity.startActivity(intent)
            true
        } catch (e: Exception) {
            false
        }
}
