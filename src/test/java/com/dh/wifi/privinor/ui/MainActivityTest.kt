package com.dh.wifi.privinor.ui

import android.app.Activity
import android.content.ComponentName
import android.os.Environment
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.base.core.common.ui.web.WebViewActivity
import app.ui.privacy.dialog.agreement.PrivacyConsentDialog
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.bean.AutoCleanData
import com.dh.wifi.privinor.ui.clean.CleanFragmentFF
import com.dh.wifi.privinor.ui.connect.NewWiFiFragmentDS
import com.dh.wifi.privinor.ui.main.AutomaticCleanActivity
import com.dh.wifi.privinor.ui.main.WifiZLFragment
import com.dh.wifi.privinor.ui.mine.MineZLFragment
import com.dh.wifi.privinor.ui.netspeed.NetSpeedZLFragment
import com.dh.wifi.privinor.ui.phonecool.ZLPhoneCoolingFragment
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.concurrent.timerTask
import org.junit.Assert.assertThrows

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() = controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls).also { controllers += it }.setup().get().also { idle() }

    private fun main(agreed: Boolean = true): MainActivity {
        CoreMmkvUtils.set("isAgreeAgreement", agreed)
        return open(MainActivity::class.java)
    }

    private fun MainActivity.tap(id: Int) = findViewById<View>(id)!!.performClick().also { idle() }

    private fun MainActivity.pages(): List<Fragment> =
        supportFragmentManager.fragments.filter { it.id == R.id.fragment_content }

    private fun MainActivity.shown(): List<Fragment> = pages().filter { it.isAdded && !it.isHidden }

    private fun consentDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<PrivacyConsentDialog>()

    // Job 1
    @Test
    fun consentDialogAgreeStoresConsentAndNextLaunchSkipsIt() {
        val activity = main(agreed = false)
        val dialog = consentDialogs().single()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_title)!!.text.startsWith("欢迎使用"))
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        val agreement = dialog.findViewById<TextView>(R.id.tv_agreement)!!
        val text = agreement.text as Spanned
        assertTrue(text.toString().contains("《隐私政策》") && text.toString().contains("《用户服务协议》"))
        while (shadowOf(activity).nextStartedActivity != null) Unit
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(agreement)
        assertEquals(WebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        dialog.findViewById<TextView>(R.id.tv_agree)!!.performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
        assertTrue(CoreMmkvUtils.getBoolean("isAgreeAgreement"))

        open(MainActivity::class.java)
        assertSame(dialog, consentDialogs().single())
    }

    @Test
    fun consentCancelOrBackClosesTheApp() {
        val first = main(agreed = false)
        consentDialogs().single().findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        assertTrue(first.isFinishing)
        assertFalse(CoreMmkvUtils.getBoolean("isAgreeAgreement"))

        val second = open(MainActivity::class.java)
        val dialog = consentDialogs().last()
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.isShowing)
        assertTrue(second.isFinishing)
    }

    // Job 2
    @Test
    fun tabsShowTheirPageAndKeepState() {
        val activity = main()
        assertTrue(activity.shown().single() is NewWiFiFragmentDS)
        val tabs = listOf(
            R.id.ll_two to CleanFragmentFF::class.java, R.id.ll_three to WifiZLFragment::class.java,
            R.id.ll_four to NetSpeedZLFragment::class.java, R.id.ll_five to ZLPhoneCoolingFragment::class.java,
            R.id.ll_six to MineZLFragment::class.java, R.id.ll_one to NewWiFiFragmentDS::class.java
        )
        for ((id, cls) in tabs) {
            activity.tap(id)
            assertTrue(cls.isInstance(activity.shown().single()))
            for ((other, _) in tabs) assertEquals(other == id, activity.findViewById<View>(other)!!.isSelected)
        }
        assertEquals(6, activity.pages().size)

        activity.tap(R.id.ll_three)
        val wifiTools = activity.shown().single()
        activity.tap(R.id.ll_three)
        activity.tap(R.id.ll_five)
        activity.tap(R.id.ll_three)
        assertSame(wifiTools, activity.shown().single())
        assertEquals(6, activity.pages().size)

        val again = controllers.last().recreate().get() as MainActivity
        assertTrue(again.shown().single() is NewWiFiFragmentDS)
        again.tap(R.id.ll_two)
        assertTrue(again.shown().single() is CleanFragmentFF)
    }

    // Job 3
    @Test
    fun backNeedsTwoPressesToLeave() {
        val activity = main()
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    // Job 4
    @Test
    fun manageSpaceShowsStaticPage() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getActivityInfo(ComponentName(app, ManageSpaceZLActivity::class.java), 0)
        val activity = open(ManageSpaceZLActivity::class.java)
        assertFalse(activity.isFinishing)
        val root = activity.findViewById<View>(android.R.id.content)!!
        val texts = mutableListOf<CharSequence>()
        fun walk(v: View) {
            if (v is TextView) texts += v.text
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        assertTrue(texts.any { it.contains("空间管理") })
    }

    // Job 27 (scheduled part)
    private fun apk(): File = File(Environment.getExternalStorageDirectory(), "Download/old.apk").apply {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        parentFile!!.mkdirs()
        writeBytes(ByteArray(64))
    }

    /** Drains earlier starts, posts the event, then waits up to [ms] for AutomaticCleanActivity. */
    private fun postAndWait(activity: Activity, data: AutoCleanData, ms: Long): Boolean {
        while (shadowOf(activity).nextStartedActivity != null) Unit
        EventBus.getDefault().post(data)
        idle()
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            val next = shadowOf(activity).nextStartedActivity
            if (next?.component?.className == AutomaticCleanActivity::class.java.name) return true
            if (next == null) Thread.sleep(50)
        }
        return false
    }

    @Test
    fun scheduledAutoCleanDeletesApksAndOpensResult() {
        val activity = main()
        val file = apk()
        CoreMmkvUtils.set("autoCleanIsOpen", true)
        assertTrue(postAndWait(activity, AutoCleanData(System.currentTimeMillis() / 1000 - 60), 10_000))
        assertFalse(file.exists())
    }

    @Test
    fun autoCleanWaitsWhenSwitchOffOrTimeAhead() {
        val activity = main()
        val file = apk()
        CoreMmkvUtils.set("autoCleanIsOpen", false)
        assertFalse(postAndWait(activity, AutoCleanData(System.currentTimeMillis() / 1000 - 60), 1_000))
        CoreMmkvUtils.set("autoCleanIsOpen", true)
        assertFalse(postAndWait(activity, AutoCleanData(System.currentTimeMillis() / 1000 + 3600), 1_000))
        assertTrue(file.exists())
        controllers.last().pause().stop().destroy()
        assertThrows(IllegalStateException::class.java) { activity.autoCleanTimer!!.schedule(timerTask {}, 0) }
    }
}
