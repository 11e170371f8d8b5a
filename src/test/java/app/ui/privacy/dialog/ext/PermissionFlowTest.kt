package app.ui.privacy.dialog.ext

import android.app.AppOpsManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.privacy.dialog.agreement.PermissionTipDialog
import app.ui.privacy.dialog.agreement.PermissionGuideDialog
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {

    private val activity: FragmentActivity by lazy {
        ShadowEnvironment.addExternalDir("sdcard")
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    private fun text(id: Int) =
        ShadowDialog.getLatestDialog().findViewById<TextView>(id)!!.text.toString()

    private fun confirmTipAndAnswer(result: Int): Boolean {
        var ran = false
        activity.checkPermission(LOCATION_PERMISSIONS, 2, "isLocation") { ran = true }
        assertTrue(ShadowDialog.getLatestDialog() is PermissionTipDialog)
        assertEquals("扫描附近WiFi需要获取定位权限", text(R.id.tv_content))
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_sure)!!.performClick()
        assertTrue(CoreMmkvUtils.isRequested("isLocation"))
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(LOCATION_PERMISSIONS, request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(result, result)
        )
        shadowOf(Looper.getMainLooper()).idle()
        return ran
    }

    @Test
    fun firstTimeShowsTipThenConfirmRequestsAndDenialShowsGuide() {
        assertFalse(confirmTipAndAnswer(PERMISSION_DENIED))
        assertTrue(ShadowDialog.getLatestDialog() is PermissionGuideDialog)
        assertEquals("定位权限未开启", text(R.id.tv_title))
        // Storage access is granted here; asking again still needs the location permissions.
        var ran = false
        activity.checkPermission(LOCATION_PERMISSIONS, 2, "isLocation") { ran = true }
        assertFalse(ran)
    }

    @Test
    fun grantAfterConfirmRunsBlock() {
        assertTrue(confirmTipAndAnswer(PERMISSION_GRANTED))
    }

    @Test
    fun grantedRunsAtOnceWithoutDialog() {
        shadowOf(activity.application).grantPermissions(*LOCATION_PERMISSIONS)
        var ran = false
        activity.checkPermission(LOCATION_PERMISSIONS, 2, "isLocation") { ran = true }
        assertTrue(ran)
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    private fun allFilesAccess(mode: Int) = shadowOf(activity.getSystemService(AppOpsManager::class.java))
        .setMode("android:manage_external_storage", activity.applicationInfo.uid, activity.packageName, mode)

    @Test
    fun storageAskedBeforeShowsGuideUntilAllFilesAccess() {
        allFilesAccess(AppOpsManager.MODE_IGNORED)
        CoreMmkvUtils.saveFlag("isClean", true)
        var ran = false
        activity.checkPermission(STORAGE_PERMISSIONS, 0, "isClean") { ran = true }
        assertFalse(ran)
        assertEquals("存储权限未开启", text(R.id.tv_title))
        allFilesAccess(AppOpsManager.MODE_ALLOWED)
        activity.runWithStorage { ran = true }
        assertTrue(ran)
    }
}
