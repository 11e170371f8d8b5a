/*
 * Robolectric tests for the Mine tab of MainActivity (ll_six) and the screens it opens: feedback,
 * update check, privacy agreement, about, a persisted switch, and the deregister and revoke exits.
 * StubServerRule provides a local server. Its feedback() and baseUrl() let tests check what the
 * app sent and where it loaded from. Replies come back on OkHttp threads, so tests that depend on
 * a reply poll with waitUntil instead of idling once. The top-level helpers are internal and are
 * also used by ProtectPageTest in the same package.
 */
package com.dh.wifi.privinor.ui.mine

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.base.core.common.dialog.UpdateDialog
import app.base.core.common.ui.web.WebViewActivity
import app.net.ApiServiceFactory
import app.ui.privacy.dialog.agreement.PrivacyConsentDialog
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.testsupport.StubServerRule
import com.dh.wifi.privinor.ui.MainActivity
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.nio.file.Files
import java.time.Duration

/**
 * With no duration, runs the main-looper tasks that are already due. With a duration, advances
 * virtual time by d, which also runs delayed tasks such as the 3-second exit below.
 */
internal fun idleMain(d: Duration? = null) = shadowOf(Looper.getMainLooper()).run { if (d == null) idle() else idleFor(d) }

/** Idles the main looper until [cond] holds; network replies arrive on OkHttp threads. */
internal fun waitUntil(what: String, cond: () -> Boolean) {
    // The condition is checked right after each idle, so a reply handled by that idle ends the
    // wait. 750 rounds with a 20 ms real sleep each allow at least 15 s (750 × 20 ms) before the
    // AssertionError names what timed out.
    repeat(750) {
        idleMain()
        if (cond()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out waiting for $what")
}

/**
 * Removes started intents until one targets cls, and intents skipped on the way are lost. When the
 * queue runs empty, nextStartedActivity gives null and the sequence ends, so first throws
 * NoSuchElementException.
 */
internal fun startedOf(a: Activity, cls: Class<*>): Intent =
    generateSequence { shadowOf(a).nextStartedActivity }.first { it.component?.className == cls.name }

internal fun launchMain(): MainActivity {
    // Stores consent before the launch. revokeExitsAndNextLaunchAsksConsent shows that a launch
    // without it shows PrivacyConsentDialog.
    CoreMmkvUtils.set("isAgreeAgreement", true)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    @get:Rule
    val stub = StubServerRule()

    /**
     * Set only by openMine, so tests that use main must call openMine first.
     */
    private lateinit var main: MainActivity

    /** MainActivity with consent stored, Mine tab (ll_six) selected; returns the tab's view. */
    private fun openMine(): View {
        main = launchMain()
        main.findViewById<View>(R.id.ll_six)!!.performClick()
        idleMain()
        // single() throws if there is no MineZLFragment or more than one.
        return main.supportFragmentManager.fragments.filterIsInstance<MineZLFragment>().single().requireView()
    }

    private fun <T : Activity> open(from: Activity, cls: Class<T>): T =
        Robolectric.buildActivity(cls, startedOf(from, cls)).setup().get()

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun feedbackIsStoredByServer() {
        openMine().findViewById<View>(R.id.rl_fb)!!.performClick()
        val fb = open(main, FeedbackZLActivity::class.java)
        fb.findViewById<View>(R.id.rb_gz)!!.performClick()
        fb.findViewById<EditText>(R.id.et_idea)!!.setText("测速结果不准")
        fb.findViewById<EditText>(R.id.et_phone)!!.setText("13800000000")
        fb.findViewById<View>(R.id.tv_commit)!!.performClick()
        // The screen finishing is the signal that the server reply has been handled.
        waitUntil("feedback result") { fb.isFinishing }
        assertEquals("提交成功", toast())
        val stored = stub.server.feedback().single()
        // Choosing rb_gz is expected to send feedbackType 3. The stored body must also carry both
        // typed texts.
        assertTrue(stored, stored.contains("测速结果不准") && stored.contains("13800000000") && stored.contains("\"feedbackType\":3"))
    }

    @Test
    fun feedbackRulesRefuseBadInput() {
        val fb = Robolectric.buildActivity(FeedbackZLActivity::class.java).setup().get()
        val idea = fb.findViewById<EditText>(R.id.et_idea)!!
        val phone = fb.findViewById<EditText>(R.id.et_phone)!!
        idea.setText("内容")
        // A 7-digit phone is refused first. Then blank content with a valid 11-digit phone gets
        // the empty-field toast, and nothing reaches the server.
        phone.setText("1380000")
        fb.findViewById<View>(R.id.tv_commit)!!.performClick()
        idleMain()
        assertEquals("请输入正确的手机号码", toast())
        idea.setText("  ")
        phone.setText("13800000000")
        fb.findViewById<View>(R.id.tv_commit)!!.performClick()
        idleMain()
        assertEquals("反馈内容或者联系人不能为空", toast())
        assertFalse(fb.isFinishing)
        assertTrue(stub.server.feedback().isEmpty())
    }

    @Test
    fun contactSupportCopiesQq() {
        val fb = Robolectric.buildActivity(FeedbackZLActivity::class.java).setup().get()
        fb.findViewById<View>(R.id.tv_lxkf)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_qq)!!.performClick()
        val clip = (fb.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The clipboard must hold exactly the fixed support number shown in the dialog.
        assertEquals("123456789", clip.getItemAt(0).text.toString())
        assertEquals("复制成功", toast())
        dialog.findViewById<View>(R.id.iv_close)!!.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun newerVersionShowsUpdateDialog() {
        openMine().findViewById<View>(R.id.rl_update)!!.performClick()
        waitUntil("update dialog") { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The stub's update record is version 1.0.1, newer than the 1.0.0 that
        // aboutShowsNameAndVersion expects on screen, so the dialog appears.
        assertTrue(dialog.findViewById<TextView>(R.id.tv_title)!!.text.contains("1.0.1"))
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content)!!.text.contains("修复已知问题"))
    }

    @Test
    fun noUpdateRecordSaysUpToDate() {
        val empty = Files.createTempDirectory("stub-empty")
        // A second server backed by an empty temporary directory, so it has no update record.
        // api_base_url is switched to it only after the Mine tab is open.
        val other = StubServer.start(0, empty, empty)
        try {
            val mine = openMine()
            CoreMmkvUtils.putString("api_base_url", other.baseUrl())
            mine.findViewById<View>(R.id.rl_update)!!.performClick()
            waitUntil("up-to-date toast") { toast() == "您已是最新版本" }
            assertFalse(ShadowDialog.getLatestDialog() is UpdateDialog)
        } finally {
            other.stop()
            empty.toFile().deleteRecursively()
        }
    }

    @Test
    fun agreementPageLoadsFromServer() {
        openMine().findViewById<View>(R.id.rl_ys)!!.performClick()
        val web = open(main, WebViewActivity::class.java)
        assertEquals("隐私政策", web.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        val url = shadowOf(web.findViewById<WebView>(R.id.web_view)!!).lastLoadedUrl
        assertEquals(stub.server.baseUrl() + "agreement/privacy_agreement", url)
        // Fetches the loaded URL through ApiServiceFactory.client to check that the stub really
        // serves the page.
        val page = ApiServiceFactory.client.newCall(Request.Builder().url(url).build()).execute().body()!!.string()
        assertTrue(page.contains("<title>隐私政策</title>"))
    }

    @Test
    fun aboutShowsNameAndVersion() {
        openMine().findViewById<View>(R.id.rl_about)!!.performClick()
        val about = open(main, AboutUsZLActivity::class.java)
        assertEquals("WiFi助手", about.findViewById<TextView>(R.id.tv_app_name)!!.text.toString())
        assertEquals("版本 1.0.0", about.findViewById<TextView>(R.id.tv_version)!!.text.toString())
    }

    @Test
    fun switchIsPersisted() {
        val box = openMine().findViewById<CheckBox>(R.id.cb_switch)!!
        assertFalse(box.isChecked)
        box.performClick()
        // The second openMine launches a new MainActivity, so the checked state is read back from
        // storage, not from the clicked view.
        assertTrue(openMine().findViewById<CheckBox>(R.id.cb_switch)!!.isChecked)
    }

    @Test
    fun deregisterClearsConsentAndExits() {
        openMine().findViewById<View>(R.id.rl_delete)!!.performClick()
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<View>(R.id.tv_sure)!!.performClick()
        val second = ShadowDialog.getLatestDialog()
        // Deregistering asks twice. assertNotSame proves the second tv_sure belongs to a new
        // dialog.
        assertNotSame(first, second)
        second.findViewById<View>(R.id.tv_sure)!!.performClick()
        assertEquals("已注销，3s后将自动退出应用", toast())
        assertFalse(CoreMmkvUtils.getBoolean("isAgreeAgreement"))
        // The exit is delayed. The activity is still running until 3 s of virtual time pass.
        assertFalse(main.isFinishing)
        idleMain(Duration.ofSeconds(3))
        assertTrue(main.isFinishing)
    }

    @Test
    fun revokeExitsAndNextLaunchAsksConsent() {
        openMine().findViewById<View>(R.id.rl_delete_user)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", toast())
        idleMain(Duration.ofSeconds(3))
        assertTrue(main.isFinishing)
        // Consent was cleared by the revoke, so this fresh launch is expected to show the consent
        // dialog again.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent is PrivacyConsentDialog && consent.isShowing)
    }

    @Test
    fun cancelKeepsApp() {
        val mine = openMine()
        for (row in intArrayOf(R.id.rl_delete, R.id.rl_delete_user)) {
            mine.findViewById<View>(row)!!.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel)!!.performClick()
        }
        // 4 s is past the 3 s exit delay, so any scheduled exit would have run by then.
        idleMain(Duration.ofSeconds(4))
        assertFalse(main.isFinishing)
        assertTrue(CoreMmkvUtils.getBoolean("isAgreeAgreement"))
    }
}
