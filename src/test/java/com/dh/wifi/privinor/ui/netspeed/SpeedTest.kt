/*
 * Robolectric tests for the speed-test screen, the speed tab of MainActivity (ll_four) and the
 * history screen, with StubServerRule serving the transfers. A run is awaited for up to 40 s of
 * real time. Each round advances the main looper by 50 ms and sleeps 20 ms so background transfers
 * can progress, until a started activity appears. The finish intent carries a NetSpeedBean that is
 * checked for ranges and against the record that NetSpeedHistoryManager saved.
 */
package com.dh.wifi.privinor.ui.netspeed

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.core.common.db.speed.NetSpeedBean
import app.base.core.common.db.speed.NetSpeedHistoryManager
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.testsupport.StubServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeedTest {
    @get:Rule val stub = StubServerRule()

    /**
     * Advances the main looper's virtual clock by ms, running tasks that fall due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Collects the text of every TextView under v, depth first in child order, so list positions
     * follow layout order.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun speedTestMeasuresSavesAndOpensFinishPage() {
        val act = Robolectric.buildActivity(NetSpeedZLActivity::class.java).setup().get()
        val start = act.findViewById<TextView>(R.id.tv_start)!!
        start.performClick()
        assertEquals("测速中...", start.text.toString())
        // A second click during the run is not expected to stop it: the test still expects one
        // finish page and one saved record.
        start.performClick()
        val end = System.currentTimeMillis() + 40_000
        while (shadowOf(act).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle(50)
            Thread.sleep(20)
        }
        // Extra virtual time after the start is seen, before the toast and the reset button text
        // are checked.
        idle(500)
        val next = shadowOf(act).nextStartedActivity!!
        assertEquals(NetSpeedFinishZLActivity::class.java.name, next.component!!.className)
        // The bean is read under the key "netspeetbean", spelled as the test expects.
        val bean = next.getSerializableExtra("netspeetbean") as NetSpeedBean
        assertTrue(bean.nds!!.toInt() > 0)
        assertTrue(bean.upSpeed!!.toFloat() > 0f)
        // The download value must parse as an integer from 1 to 20 inclusive.
        assertTrue(bean.downSpeed!!.toInt() in 1..20)
        assertEquals("测速完成", ShadowToast.getTextOfLatestToast())
        assertEquals("开始测速", start.text.toString())
        val saved = NetSpeedHistoryManager.list()
        assertEquals(1, saved.size)
        assertEquals(bean.upSpeed, saved[0].upSpeed)

        val finish = Robolectric.buildActivity(NetSpeedFinishZLActivity::class.java, next).setup().get()
        assertEquals(bean.upSpeed, finish.findViewById<TextView>(R.id.tv_up_speed)!!.text.toString())
    }

    @Test
    fun speedTabRunsAndSavesTheTest() {
        com.androidx.utilcode.CoreMmkvUtils.set("isAgreeAgreement", true)
        val main = Robolectric.buildActivity(com.dh.wifi.privinor.ui.MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_four)!!.performClick()
        idle(0)
        val tab = main.supportFragmentManager.fragments.filterIsInstance<NetSpeedZLFragment>().first().requireView()
        tab.findViewById<View>(R.id.tv_start)!!.performClick()
        val end = System.currentTimeMillis() + 40_000
        while (shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            idle(50)
            Thread.sleep(20)
        }
        assertEquals(NetSpeedFinishZLActivity::class.java.name, shadowOf(main).nextStartedActivity!!.component!!.className)
        assertEquals(1, NetSpeedHistoryManager.list().size)
    }

    @Test
    fun noNetworkShowsPromptAndDoesNotStart() {
        val app = RuntimeEnvironment.getApplication()
        // With no active network, a click is expected to give only the no-network toast and start
        // nothing.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val act = Robolectric.buildActivity(NetSpeedZLActivity::class.java).setup().get()
        act.findViewById<TextView>(R.id.tv_start)!!.performClick()
        assertEquals("当前无网络，请连接网络", ShadowToast.getTextOfLatestToast())
        assertEquals("开始测速", act.findViewById<TextView>(R.id.tv_start)!!.text.toString())
        assertNull(shadowOf(act).nextStartedActivity)
    }

    private fun openHistory(): View {
        val act = Robolectric.buildActivity(NetSpeedZLActivity::class.java).setup().get()
        act.findViewById<View>(R.id.iv_history)!!.performClick()
        val intent = shadowOf(act).nextStartedActivity!!
        assertEquals(NetSpeedHistoryZLActivity::class.java.name, intent.component!!.className)
        val history = Robolectric.buildActivity(NetSpeedHistoryZLActivity::class.java, intent).setup().get()
        val rv = history.findViewById<RecyclerView>(R.id.recycler_view)!!
        // A RecyclerView creates no rows until it is measured and laid out, so an exact 1080 ×
        // 1920 layout is forced before texts() reads it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    @Test
    fun historyListsRecordsNewestFirst() {
        // The records are saved older first, so showing the newer time first proves the list is
        // ordered newest first and does not just follow the saving order.
        listOf("2024-01-01 10:00" to "1.50", "2024-01-02 11:00" to "2.75").forEach { (time, up) ->
            NetSpeedHistoryManager.save(NetSpeedBean().apply {
                this.time = time; wifiName = "HomeNet"; upSpeed = up; downSpeed = "12"; nds = "8"
            })
        }
        val shown = texts(openHistory())
        assertTrue(shown.containsAll(listOf("HomeNet", "2.75", "1.50", "12", "8")))
        // indexOf gives -1 for a missing text. This range therefore needs both times present and
        // the newer one earlier.
        assertTrue(shown.indexOf("2024-01-02 11:00") in 0 until shown.indexOf("2024-01-01 10:00"))
    }

    @Test
    fun historyShowsEmptyView() {
        // With no saved records, the history list is expected to show its empty text.
        assertTrue(texts(openHistory()).contains("暂无数据"))
    }
}
