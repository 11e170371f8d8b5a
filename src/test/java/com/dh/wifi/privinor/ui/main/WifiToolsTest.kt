/*
 * Robolectric tests for the Wi-Fi tools tab of MainActivity, reached by clicking ll_three, and for
 * WifiListActivity and the screens these open. WifiInput supplies the scan results, connection
 * events, row clicks and looper idling. Each test seeds state through WifiInput.setUp and
 * CoreMmkvUtils keys such as connect_ssid and password_list, clicks views, and asserts on view
 * text, started intents, toasts and stored values. Robolectric does not launch a started activity
 * itself. So each test takes the intent from shadowOf(...).nextStartedActivity and builds that
 * activity, keeping the steps in the order a user would take them.
 */
package com.dh.wifi.privinor.ui.main

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.MainActivity
import com.dh.wifi.privinor.ui.connect.WifiInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** WifiZLFragment (tab ll_three) and WifiListActivity. */
@RunWith(RobolectricTestRunner::class)
class WifiToolsTest {
    /**
     * One saved-password record in the JSON shape that password_list holds.
     * copyDeleteAfterConfirmAndAdd seeds it so that row 0 of rv_password is "Home".
     */
    private val home = """[{"id":0,"name":"Home","password":"12345678","type":0,"tip":"2024-05-01 10:00"}]"""

    /**
     * Clicks the tab and idles, then returns the view of the first WifiZLFragment. requireView
     * throws if that fragment has no view yet, so the idle has to come before the lookup.
     */
    private fun openTools(a: MainActivity): View {
        a.findViewById<View>(R.id.ll_three)!!.performClick()
        WifiInput.idle(0)
        return a.supportFragmentManager.fragments.filterIsInstance<WifiZLFragment>().first().requireView()
    }

    /**
     * Builds WifiListActivity without extras and then idles. Tests that go through the tools tab
     * build it from the started intent instead.
     */
    private fun wifiList(): WifiListActivity =
        Robolectric.buildActivity(WifiListActivity::class.java).setup().get().also { WifiInput.idle(11) }

    @Test
    fun headerThenListSplitByConnectedBefore() {
        // "Home" is both connected and listed in connect_ssid, so it is expected in rv_wifi_list1.
        // "Cafe" is only scanned, so it is expected in rv_wifi_list2.
        WifiInput.setUp(true, "Home" to -50, "Cafe" to -60)
        WifiInput.connectTo("Home")
        CoreMmkvUtils.putString("connect_ssid", """["Home"]""")
        val a = WifiInput.launchMain()
        val v = openTools(a)
        WifiInput.idle(11)
        assertEquals("已连接", WifiInput.text(v, R.id.tv_wifi_status))
        assertEquals("Home", WifiInput.text(v, R.id.tv_wifi_name))
        v.findViewById<View>(R.id.tv_connect)!!.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so it is read once and
        // reused below.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(WifiListActivity::class.java.name, started.component!!.className)
        val l = Robolectric.buildActivity(WifiListActivity::class.java, started).setup().get()
        WifiInput.idle(11)
        assertEquals(listOf("Home"), WifiInput.ssids(l.findViewById(R.id.rv_wifi_list1)!!))
        assertEquals(listOf("Cafe"), WifiInput.ssids(l.findViewById(R.id.rv_wifi_list2)!!))
    }

    @Test
    fun headerFollowsAJoinOnTheListScreen() {
        WifiInput.setUp(true, "Cafe" to -60)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val v = openTools(c.get())
        WifiInput.idle(11)
        assertEquals("WiFi未连接", WifiInput.text(v, R.id.tv_wifi_status))
        v.findViewById<View>(R.id.tv_connect)!!.performClick()
        // The tab activity is paused while the list screen runs and resumed after that screen
        // finishes. The header is checked only after the resume and an idle.
        c.pause()
        val l = Robolectric.buildActivity(WifiListActivity::class.java, shadowOf(c.get()).nextStartedActivity).setup().get()
        WifiInput.idle(11)
        // Unlike joinedNetworkMovesToConnectedBefore, a config for "Cafe" is saved before the row
        // is clicked, and no password is typed.
        WifiInput.saveConfig("Cafe")
        WifiInput.clickRow(l.findViewById(R.id.rv_wifi_list2)!!, 0)
        WifiInput.connectTo("Cafe")
        WifiInput.sendConnected()
        l.finish()
        c.resume()
        WifiInput.idle(11)
        assertEquals("已连接", WifiInput.text(v, R.id.tv_wifi_status))
        assertEquals("Cafe", WifiInput.text(v, R.id.tv_wifi_name))
        v.findViewById<View>(R.id.ll_net_speed)!!.performClick()
        assertEquals(com.dh.wifi.privinor.ui.netspeed.NetSpeedZLActivity::class.java.name,
            shadowOf(c.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun toolTilesOpenTheirScreens() {
        // Registers an external storage directory in the shadow environment before any tile is
        // clicked.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        WifiInput.setUp(true, "Cafe" to -60)
        val a = WifiInput.launchMain()
        val v = openTools(a)
        WifiInput.idle(11)
        // Clicks a tile and, when confirm is set, presses tv_sure on the latest dialog. It then
        // idles and returns the class name of the next started activity, or null when none was
        // started.
        fun opens(id: Int, confirm: Boolean = false): String? {
            v.findViewById<View>(id)!!.performClick()
            if (confirm) ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()
            WifiInput.idle(1)
            return shadowOf(a).nextStartedActivity?.component?.className
        }
        // In this setup the net-speed tile starts no screen and shows a PermissionTipDialog, which
        // is dismissed before the next tile is tried.
        assertNull(opens(R.id.ll_net_speed))
        assertTrue(ShadowDialog.getLatestDialog() is app.ui.privacy.dialog.agreement.PermissionTipDialog)
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals(ZLBatteryHealthyActivity::class.java.name, opens(R.id.ll_battery))
        assertEquals(com.dh.wifi.privinor.ui.phonecool.ZLPhoneCoolingFirstActivity::class.java.name, opens(R.id.ll_cooling))
        assertEquals(com.dh.wifi.privinor.ui.clean.WeChatClearActivityFF::class.java.name, opens(R.id.fe_wechat))
        // The protect and clean tiles start their screen only after tv_sure is pressed on a
        // dialog, so they pass confirm = true.
        assertEquals(com.dh.wifi.privinor.ui.mine.ProtectBNActivity::class.java.name, opens(R.id.ll_protect, true))
        assertEquals(AutomaticCleanActivity::class.java.name, opens(R.id.ll_clean, true))
    }

    @Test
    fun emptyScanShowsEmptyView() {
        // setUp(true) with no networks gives an empty scan. Because of that, "Cafe" in
        // connect_ssid shows nothing until the rescan below.
        WifiInput.setUp(true)
        CoreMmkvUtils.putString("connect_ssid", """["Cafe"]""")
        val l = wifiList()
        assertEquals(View.VISIBLE, l.findViewById<View>(R.id.ll_list_empty)!!.visibility)
        WifiInput.setUp(true, "Cafe" to -60)
        // Triggers the refresh from code after the scan results change. It then advances the main
        // looper by 1500 ms of virtual time so the refresh can finish, since WifiInput.idle is not
        // used here.
        l.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refreshLayout)!!.autoRefresh()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500))
        assertEquals(listOf("Cafe"), WifiInput.ssids(l.findViewById(R.id.rv_wifi_list1)!!))
        assertEquals(View.VISIBLE, l.findViewById<View>(R.id.ll_list_1)!!.visibility)
    }

    @Test
    fun permissionDeniedToast() {
        WifiInput.setUp(false)
        val a = WifiInput.launchMain()
        val v = openTools(a)
        // With permission not granted (setUp(false)), the connect button shows the
        // grant-permission label instead of opening the list.
        assertEquals("开启权限", WifiInput.text(v, R.id.tv_connect))
        v.findViewById<View>(R.id.tv_connect)!!.performClick()
        // Answers the request directly on the headless fragment. The tag "app.permission.request"
        // and code 42 must equal TAG and REQUEST_CODE in PermissionRequester, whose
        // RequestFragment ignores any other code.
        @Suppress("DEPRECATION")
        a.supportFragmentManager.findFragmentByTag("app.permission.request")!!.onRequestPermissionsResult(
            42, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        WifiInput.idle(0)
        assertEquals("App需要授予定位权限扫描附近WiFi", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun joinedNetworkMovesToConnectedBefore() {
        WifiInput.setUp(true, "Cafe" to -60)
        val l = wifiList()
        WifiInput.clickRow(l.findViewById(R.id.rv_wifi_list2)!!, 0)
        WifiInput.typePassword("12345678")
        WifiInput.connectTo("Cafe")
        WifiInput.sendConnected()
        // The success toast is checked right after the connected event. The stored SSID and the
        // list move are checked only after idle(13).
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        WifiInput.idle(13)
        assertTrue(CoreMmkvUtils.getString("connect_ssid")!!.contains("Cafe"))
        assertEquals(listOf("Cafe"), WifiInput.ssids(l.findViewById(R.id.rv_wifi_list1)!!))
    }

    @Test
    fun leavingBeforeTheResultStopsListening() {
        WifiInput.setUp(true, "Cafe" to -60)
        val c = Robolectric.buildActivity(WifiListActivity::class.java).setup()
        WifiInput.idle(11)
        WifiInput.clickRow(c.get().findViewById(R.id.rv_wifi_list2)!!, 0)
        // The list screen is destroyed before the connected event arrives, so connect_ssid is
        // expected to stay unset.
        c.pause().stop().destroy()
        WifiInput.connectTo("Cafe")
        WifiInput.sendConnected()
        assertNull(CoreMmkvUtils.getString("connect_ssid"))
    }

    @Test
    fun failedSavedRecordAsksToClearIt() {
        WifiInput.setUp(true, "Home" to -50)
        WifiInput.saveConfig("Home")
        val l = wifiList()
        // Passing iv_wifi_detail clicks the detail icon inside row 0 rather than the row itself.
        // That starts WifiDetailZLActivity, which is built from the intent.
        WifiInput.clickRow(l.findViewById(R.id.rv_wifi_list2)!!, 0, R.id.iv_wifi_detail)
        val d = Robolectric.buildActivity(WifiDetailZLActivity::class.java, shadowOf(l).nextStartedActivity).setup().get()
        val button = d.findViewById<View>(R.id.tv_connect_or_disconnect)!!
        button.performClick()
        // The button changes to its connecting text as soon as it is clicked, before any result
        // arrives.
        assertEquals("连接中...", WifiInput.text(d.window.decorView, R.id.tv_connect_or_disconnect))
        // An authentication error on a network that has a saved config is expected to produce a
        // toast and to change the button into the clear-record action.
        WifiInput.sendAuthError()
        assertEquals("该WiFi保留错误的记录,请前往系统设置页面清除", ShadowToast.getTextOfLatestToast())
        assertEquals("清除错误的WiFi记录", WifiInput.text(d.window.decorView, R.id.tv_connect_or_disconnect))
    }

    @Test
    fun copyDeleteAfterConfirmAndAdd() {
        WifiInput.setUp(true)
        CoreMmkvUtils.putString("password_list", home)
        val a = WifiInput.launchMain()
        val v = openTools(a)
        val rv = v.findViewById<RecyclerView>(R.id.rv_password)!!
        WifiInput.clickRow(rv, 0, R.id.tv_copy_name)
        assertEquals("Home", WifiInput.clip(a))
        WifiInput.clickRow(rv, 0, R.id.iv_del)
        // The delete icon alone keeps the record. Removal happens only after tv_sure on the
        // confirm dialog.
        assertTrue(CoreMmkvUtils.getString("password_list")!!.contains("Home"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()
        assertFalse(CoreMmkvUtils.getString("password_list")!!.contains("Home"))

        v.findViewById<View>(R.id.tv_password_add)!!.performClick()
        // The add screen is started for a result with request code 9999. Robolectric does not
        // return that result, so receiveResult below delivers it by hand.
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(9999, started.requestCode)
        val add = Robolectric.buildActivity(AddWifiPasswordZLActivity::class.java, started.intent).setup().get()
        add.findViewById<EditText>(R.id.et_wifi_name)!!.setText("Office")
        add.findViewById<EditText>(R.id.et_wifi_password)!!.setText("abcd1234")
        add.findViewById<View>(R.id.tv_save)!!.performClick()
        // "Home" was deleted above, so a count of 1 means the list holds only the newly saved
        // "Office" record.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(1, (rv.adapter as BaseQuickAdapter<*, *>).data.size)
    }

    @Test
    fun addScreenRefusesEmptyField() {
        WifiInput.setUp(true)
        // The extra password_id = -1 opens the add screen for a new record.
        val intent = Intent(WifiInput.app, AddWifiPasswordZLActivity::class.java).putExtra("password_id", -1)
        val add = Robolectric.buildActivity(AddWifiPasswordZLActivity::class.java, intent).setup().get()
        add.findViewById<EditText>(R.id.et_wifi_name)!!.setText("Home")
        // Save with an empty password field must neither finish the screen nor write
        // password_list. The second save, with both fields filled, does both.
        add.findViewById<View>(R.id.tv_save)!!.performClick()
        assertFalse(add.isFinishing)
        assertNull(CoreMmkvUtils.getString("password_list"))
        add.findViewById<EditText>(R.id.et_wifi_password)!!.setText("12345678")
        add.findViewById<View>(R.id.tv_save)!!.performClick()
        assertTrue(add.isFinishing)
        assertTrue(CoreMmkvUtils.getString("password_list")!!.contains("\"name\":\"Home\""))
    }
}
