/*
 * Robolectric tests for ProtectBNActivity, using idleMain, startedOf and launchMain from
 * MineJobsTest. One test sets the usage-stats app-op, opens the usage-access settings for a
 * result, and checks that the state text is redrawn when the result returns. Another sets Build's
 * manufacturer and model and checks which settings intent each row starts. Most clicks are
 * expected to be followed, after 500 ms, by UsageDialogActivityMG. startedOf throws if it is not.
 */
package com.dh.wifi.privinor.ui.mine

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.dh.wifi.privinor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ProtectPageTest {

    /**
     * Sets the GET_USAGE_STATS app-op for this app's uid and package. The page's usage text is
     * expected to follow this mode.
     */
    private fun usageMode(mode: Int) {
        val ctx = RuntimeEnvironment.getApplication()
        (ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), ctx.packageName, mode)
    }

    @Test
    fun usageRowOpensSettingsOverlayAndRedraws() {
        usageMode(AppOpsManager.MODE_IGNORED)
        val main = launchMain()
        main.findViewById<View>(R.id.iv_protect)!!.performClick()
        idleMain()
        val page = Robolectric.buildActivity(ProtectBNActivity::class.java, startedOf(main, ProtectBNActivity::class.java)).setup().get()
        val state = page.findViewById<TextView>(R.id.tv_usage_state)!!
        assertEquals("未开启", state.text.toString())
        page.findViewById<View>(R.id.rl_usage)!!.performClick()
        // The settings screen is started for a result. Other started intents queued before it are
        // skipped.
        val settings = generateSequence { shadowOf(page).nextStartedActivityForResult }
            .first { it.intent.action == "android.settings.USAGE_ACCESS_SETTINGS" }
        idleMain(Duration.ofMillis(500))
        startedOf(page, UsageDialogActivityMG::class.java)
        // The mode is switched to allowed before the result is delivered, so the redraw on the
        // result reads the new mode.
        usageMode(AppOpsManager.MODE_ALLOWED)
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals("已开启", state.text.toString())
    }

    @Test
    fun romBranches() {
        val page = Robolectric.buildActivity(ProtectBNActivity::class.java).setup().get()
        page.findViewById<View>(R.id.rl_vivo)!!.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).nextStartedActivity.action)
        idleMain(Duration.ofMillis(500))
        startedOf(page, UsageDialogActivityMG::class.java)

        // ShadowBuild changes Build.MANUFACTURER, which these rows are expected to use when
        // choosing their intent.
        ShadowBuild.setManufacturer("Xiaomi")
        page.findViewById<View>(R.id.rl_autostart)!!.performClick()
        assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(page).nextStartedActivity.action)
        idleMain(Duration.ofMillis(500))
        startedOf(page, UsageDialogActivityMG::class.java)

        ShadowBuild.setManufacturer("vivo")
        ShadowBuild.setModel("vivo Y55")
        page.findViewById<View>(R.id.tv_autostart)!!.performClick()
        assertEquals("com.vivo.permissionmanager", shadowOf(page).nextStartedActivity.component!!.packageName)
        idleMain(Duration.ofMillis(500))
        // For this vivo model no UsageDialogActivityMG follows, unlike the two branches above.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
