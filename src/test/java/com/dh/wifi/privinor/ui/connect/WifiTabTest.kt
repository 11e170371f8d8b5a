/*
 * Drives the Wi-Fi tab of MainActivity with shadowed Wi-Fi, connectivity, location and clipboard
 * services. WifiInput prepares the input: scan results, permissions, location state, the current
 * connection and saved configurations. It also sends Wi-Fi broadcasts and advances the main
 * looper. Each test calls setUp before launching, then uses connectTo, broadcasts and idle steps
 * in the order the screen reacts to them. The tests cover list order, header states, the connect,
 * wrong-password and timeout paths, hidden-network prompts, and the screens the tab opens.
 */
package com.dh.wifi.privinor.ui.connect

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.privacy.dialog.agreement.PermissionTipDialog
import com.androidx.utilcode.CoreMmkvUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.MainActivity
import com.dh.wifi.privinor.ui.connect.netspeed.WifiPasswordDSActivity
import com.dh.wifi.privinor.ui.main.WifiDetailZLActivity
import com.dh.wifi.privinor.ui.main.SafeSpeedZLActivity
import com.dh.wifi.privinor.ui.netspeed.NetSpeedZLActivity
import com.dh.wifi.privinor.wificore.WifiInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.time.Duration

/** Wi-Fi input shared by the Wi-Fi tab tests. */
object WifiInput {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val wifi: WifiManager get() = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * A new connected Wi-Fi NetworkInfo on every read, used both as the active network and as the
     * connected broadcast's payload.
     */
    private val connected get() = ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
    )

    fun setUp(location: Boolean, vararg networks: Pair<String, Int>) {
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard")
        CoreMmkvUtils.set("isAgreeAgreement", true)
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With location false, both location permissions are denied; missingPermissionAsksFirst
        // relies on this.
        if (location) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
        // Location is always switched on here; a test turns it off by calling locationOn(false)
        // after setUp.
        locationOn(true)
        // Every scan result is WPA2-secured with the given SSID and signal level; the BSSID varies
        // only with the SSID's length.
        shadowOf(wifi).setScanResults(networks.map { (ssid, rssi) ->
            ScanResult().apply { SSID = ssid; BSSID = "02:00:00:00:00:${ssid.length}0"; capabilities = "[WPA2-PSK-CCMP][ESS]"; level = rssi }
        })
    }

    fun locationOn(on: Boolean) = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(on)

    /**
     * Sets what WifiManager and ConnectivityManager report as the current connection. Tests call
     * it before the tab next reads that state: at launch, at resume or on a connected broadcast.
     */
    fun connectTo(ssid: String, ip: String = "10.0.0.2", speed: Int = 0) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID(ssid)
        shadowOf(info).setInetAddress(InetAddress.getByName(ip))
        shadowOf(info).setLinkSpeed(speed)
        shadowOf(wifi).setConnectionInfo(info)
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(connected)
    }

    /**
     * WifiConfiguration SSIDs are kept wrapped in double quotes, so Home is stored as "Home", the
     * form wrongPasswordThenTimeout also searches for.
     */
    fun saveConfig(ssid: String) = wifi.addNetwork(WifiConfiguration().apply { SSID = "\"$ssid\"" })

    fun sendConnected() {
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected))
        // Broadcasts are delivered through the main looper, so idle(0) lets receivers run before
        // the caller asserts.
        idle(0)
    }

    fun sendAuthError() {
        app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
            .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
        idle(0)
    }

    fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    fun text(root: View, id: Int) = root.findViewById<TextView>(id)!!.text.toString()

    /**
     * Reads the adapter's backing data, so the order checked is the list order, not what is laid
     * out on screen.
     */
    fun ssids(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as WifiInfo).ssid }

    /**
     * Lays the list out at 1080x1920 so the holder exists; with childId, the click goes to that
     * child view instead of the whole row.
     */
    fun clickRow(rv: RecyclerView, position: Int, childId: Int? = null) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        val row = rv.findViewHolderForAdapterPosition(position)!!.itemView
        (if (childId == null) row else row.findViewById<View>(childId)!!).performClick()
    }

    /**
     * Acts on the latest dialog, so it must follow the click that opens the password dialog.
     */
    fun typePassword(password: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_password)!!.setText(password)
        dialog.findViewById<View>(R.id.tv_sure)!!.performClick()
    }

    /**
     * Throws when nothing was copied, because primaryClip is then null.
     */
    fun clip(context: Context) =
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
}

/** NewWiFiFragmentDS (tab ll_one). */
@RunWith(RobolectricTestRunner::class)
class WifiTabTest {
    /**
     * The decor view lets text() search the whole activity, including the tab's views.
     */
    private fun root(a: MainActivity): View = a.window.decorView

    @Test
    fun connectedNetworkFirstAndHeader() {
        WifiInput.setUp(true, "Cafe" to -40, "Home" to -70)
        WifiInput.connectTo("Home")
        val a = WifiInput.launchMain()
        // Advancing 11 s lets the tab's delayed refresh run before the list is read.
        WifiInput.idle(11)
        // The connected Home comes first even though Cafe's -40 signal is stronger than Home's
        // -70.
        assertEquals(listOf("Home", "Cafe"), WifiInput.ssids(a.findViewById(R.id.rv_wifi_list)!!))
        assertEquals("已连接", WifiInput.text(root(a), R.id.tv_wifi_status))
        assertEquals("Home", WifiInput.text(root(a), R.id.tv_wifi_name))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_net_speed)!!.visibility)
        a.findViewById<View>(R.id.ll_net_speed)!!.performClick()
        // nextStartedActivity pops each intent, so the second check sees only the one started from
        // ll_rubbing_net.
        assertEquals(NetSpeedZLActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.ll_rubbing_net)!!.performClick()
        assertEquals(SafeSpeedZLActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun notConnectedHeader() {
        WifiInput.setUp(true, "Cafe" to -40)
        val a = WifiInput.launchMain()
        WifiInput.idle(11)
        assertEquals("WiFi未连接", WifiInput.text(root(a), R.id.tv_wifi_status))
        assertEquals("请选择一个WiFi连接", WifiInput.text(root(a), R.id.tv_wifi_close))
        // With no connection, the password history entry stays hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_pwd_history)!!.visibility)
    }

    @Test
    fun leavingBeforeTheDelayedRefreshIsSafe() {
        WifiInput.setUp(true, "Cafe" to -40)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = c.get().supportFragmentManager.fragments.filterIsInstance<NewWiFiFragmentDS>().single()
        // The activity is destroyed before the 3 s of idling, so anything the tab posted runs
        // after teardown; the check is that the tab has left EventBus.
        c.pause().stop().destroy()
        WifiInput.idle(3)
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(tab))
    }

    @Test
    fun turnWifiOnShowsList() {
        WifiInput.setUp(true, "Cafe" to -40)
        // Wi-Fi is off before launch, so the tab opens in its Wi-Fi-off state.
        WifiInput.wifi.setWifiEnabled(false)
        val a = WifiInput.launchMain()
        WifiInput.idle(1)
        assertEquals("WiFi已关闭", WifiInput.text(root(a), R.id.tv_wifi_status))
        a.findViewById<View>(R.id.tv_wifi_open2)!!.performClick()
        WifiInput.idle(3)
        assertTrue(WifiInput.wifi.isWifiEnabled)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_wifi_list)!!.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_wifi_no_open)!!.visibility)
    }

    @Test
    fun locationOffOpensLocationSettingsAndTheListComesBack() {
        WifiInput.setUp(true, "Cafe" to -40)
        WifiInput.locationOn(false)
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = c.get()
        WifiInput.idle(1)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_wifi_no_loca)!!.visibility)
        a.findViewById<View>(R.id.tv_wifi_loca)!!.performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).nextStartedActivity.action)
        // Location and the connection change while the activity is paused, so only the resume path
        // can pick them up.
        c.pause()
        WifiInput.locationOn(true)
        WifiInput.connectTo("Cafe")
        c.resume()
        WifiInput.idle(11)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_wifi_list)!!.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.ll_wifi_no_loca)!!.visibility)
        assertEquals("Cafe", WifiInput.text(root(a), R.id.tv_wifi_name))
    }

    @Test
    fun missingPermissionAsksFirst() {
        WifiInput.setUp(false, "Cafe" to -40)
        val a = WifiInput.launchMain()
        WifiInput.idle(1)
        a.findViewById<View>(R.id.tv_wifi_loca)!!.performClick()
        // Without location permission, the location button asks through PermissionTipDialog
        // instead of opening settings.
        assertTrue(ShadowDialog.getLatestDialog() is PermissionTipDialog)
    }

    @Test
    fun savedNetworkConnects() {
        WifiInput.setUp(true, "Cafe" to -40, "Home" to -70)
        // With a saved configuration for Home, clicking its row shows a dialog without a password
        // being typed.
        WifiInput.saveConfig("Home")
        val a = WifiInput.launchMain()
        WifiInput.idle(11)
        val rv = a.findViewById<RecyclerView>(R.id.rv_wifi_list)!!
        WifiInput.clickRow(rv, WifiInput.ssids(rv).indexOf("Home"))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The tab sees the connection only after this broadcast, which triggers the success toast;
        // 3 s later the header and list order reflect it.
        WifiInput.connectTo("Home")
        WifiInput.sendConnected()
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast())
        WifiInput.idle(3)
        assertEquals("已连接", WifiInput.text(root(a), R.id.tv_wifi_status))
        assertEquals("Home", WifiInput.ssids(rv)[0])
    }

    @Test
    fun wrongPasswordThenTimeout() {
        WifiInput.setUp(true, "Cafe" to -40)
        val a = WifiInput.launchMain()
        WifiInput.idle(11)
        val rv = a.findViewById<RecyclerView>(R.id.rv_wifi_list)!!
        WifiInput.clickRow(rv, 0)
        WifiInput.typePassword("wrong")
        // Typing a password already adds a quoted configuration for Cafe, and the authentication
        // error below removes it again.
        assertTrue(WifiInput.wifi.configuredNetworks.any { it.SSID == "\"Cafe\"" })
        WifiInput.sendAuthError()
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(WifiInput.wifi.configuredNetworks.any { it.SSID == "\"Cafe\"" })
        WifiInput.clickRow(rv, 0)
        WifiInput.typePassword("12345678")
        // No broadcast follows this second try, so after 10 s the tab gives up with the failure
        // toast.
        WifiInput.idle(10)
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun hiddenNetworkListedAndItsRowsPromptForTheSettings() {
        WifiInput.setUp(true, "Cafe" to -40, "" to -50)
        val a = WifiInput.launchMain()
        WifiInput.idle(11)
        val rv = a.findViewById<RecyclerView>(R.id.rv_wifi_list)!!
        // The empty-SSID network stays in the list, after Cafe.
        assertEquals(listOf("Cafe", ""), WifiInput.ssids(rv))
        WifiInput.clickRow(rv, 0)
        // Clicking this network's row shows the connect dialog, followed 2 s later by the settings
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog() is app.ui.privacy.dialog.connect.agreement.wifi.WifiConnectDialog)
        WifiInput.idle(2)
        assertTrue(ShadowDialog.getLatestDialog() is app.ui.privacy.dialog.connect.agreement.wifi.WifiSettingsDialog)
        ShadowDialog.getLatestDialog().dismiss()
        WifiInput.clickRow(rv, 1)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()
        val started = shadowOf(a).nextStartedActivityForResult
        // Wi-Fi settings are opened for a result, with request code 1000.
        assertEquals(1000, started.requestCode)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.intent.action)
    }

    @Test
    fun headerOpensDetails() {
        WifiInput.setUp(true, "Home" to -50)
        WifiInput.connectTo("Home", ip = "192.168.0.1", speed = 72)
        val a = WifiInput.launchMain()
        WifiInput.idle(11)
        a.findViewById<View>(R.id.ll_xh)!!.performClick()
        // The intent from the header is replayed to build the detail activity by hand, because
        // Robolectric only records started activities.
        val d = Robolectric.buildActivity(WifiDetailZLActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val v = d.window.decorView
        assertEquals("Home", WifiInput.text(v, R.id.tv_wifi_name))
        // Only the % suffix of the strength text is checked.
        assertTrue(WifiInput.text(v, R.id.tv_wifi_strength).endsWith("%"))
        assertEquals("192.168.0.1", WifiInput.text(v, R.id.tv_wifi_ip))
        assertEquals("72Mbps", WifiInput.text(v, R.id.tv_wifi_most_speed))
        assertEquals("断开连接", WifiInput.text(v, R.id.tv_connect_or_disconnect))
    }

    @Test
    fun settingsIconOpensWifiSettings() {
        WifiInput.setUp(true, "Home" to -50)
        val a = WifiInput.launchMain()
        a.findViewById<View>(R.id.iv_setting)!!.performClick()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).nextStartedActivity.action)
    }

    @Test
    fun passwordListCopyAndDeleteAfterConfirm() {
        WifiInput.setUp(true, "Home" to -50)
        WifiInput.connectTo("Home")
        // Seeds the stored history as a one-entry JSON list under password_list before launch.
        CoreMmkvUtils.putString("password_list", """[{"id":0,"name":"Home","password":"12345678","type":0,"tip":"2024-05-01 10:00"}]""")
        val a = WifiInput.launchMain()
        WifiInput.idle(11)
        a.findViewById<View>(R.id.ll_pwd_history)!!.performClick()
        val p = Robolectric.buildActivity(WifiPasswordDSActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        val rv = p.findViewById<RecyclerView>(R.id.recycler_view)!!
        WifiInput.clickRow(rv, 0, R.id.tv_copy_password)
        assertEquals("12345678", WifiInput.clip(p))
        WifiInput.clickRow(rv, 0, R.id.iv_del)
        // Tapping delete alone keeps the entry until tv_sure confirms it.
        assertTrue(CoreMmkvUtils.getString("password_list")!!.contains("Home"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure)!!.performClick()
        assertFalse(CoreMmkvUtils.getString("password_list")!!.contains("Home"))
    }
}
