/*
 * Drives a Wi-Fi screen: a header showing the connection state, a list of scanned networks, and
 * panels for when Wi-Fi is off or location is unavailable. initViews starts a scan with
 * wifiCallback, whose methods fill the adapter, switch to the location panel, or react to Wi-Fi
 * being turned on or off. When the user taps a network, selectedInfo is recorded, and
 * WiFiConnectReceiver checks network and supplicant broadcasts against it; a match ends in
 * refreshWifiList, which closes the loading dialog, rereads the connection and reorders the list.
 * The flags connecting and active decide which panel updateConnectionState leaves visible.
 * viewCache, the EventBus registration, posts pending on the handler and the receiver are all
 * dropped in onDestroyView.
 */
package com.dh.wifi.privinor.ui.connect

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLFragment
import com.dh.wifi.privinor.wificore.WiFiSwitchPresenter as DSWFSwitchPresenter
import com.dh.wifi.privinor.wificore.WifiInfo as DSWfInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.dh.wifi.privinor.helper.ContainerHelper
import core.wifi.common.base.feature.kit.DSMessageWrap
import core.wifi.common.base.feature.kit.LoadingDialog
import com.androidx.utilcode.CoreMmkvUtils as SpHelper
import app.wifi.core.WifiConnectManager
import app.ui.privacy.dialog.connect.agreement.wifi.WifiSettingsDialog as ConnectDialog
import app.wifi.core.NetworkState as ConnectInfo
import app.wifi.core.CurrentWifiHelper as ConnectInfoProvider
import app.wifi.core.OnWifiSwitchListener as PresenterCallback
import app.wifi.core.WifiScanner as WifiHelper
import app.wifi.core.CurrentWifiHelper as WifiInfoReader
import app.wifi.core.WifiScanCallback
import app.wifi.core.ConnectCallback as WifiStatusListener
import com.dh.wifi.privinor.wificore.JSWifiAdapter as DSWifiAdapter
import com.dh.wifi.privinor.ui.main.WifiDetailZLActivity as WfDetailActivityDS
import app.ui.privacy.dialog.ext.hasPermissions
import app.ui.privacy.dialog.ext.LOCATION_PERMISSIONS
import app.base.core.common.manager.TemperatureManager
import com.dh.wifi.privinor.ui.clean.ViewClickHelper as ClickHelper
import app.base.core.common.util.DateUtils
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.util.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The WifiStatusListener role is met by onWifiStatusChanged, which the inner receiver also calls
 * directly once a tapped network connects or drops.
 */
class NewWiFiFragmentDS : BaseZLFragment(), WifiStatusListener {
    /**
     * The network the user last tapped. The receiver treats CONNECTED as relevant only while this
     * item's isConnected is false and the SSIDs match, and treats DISCONNECTED as relevant only
     * while it is true; when this is null, neither check passes.
     */
    var selectedInfo: DSWfInfo? = null
    private var connectDialog: ConnectDialog? = null

    /**
     * Created lazily by getWifiReceiver and kept after unregisterWifiReceiver, so a later
     * registerReceiver call registers the same instance again.
     */
    private var wifiReceiver: BroadcastReceiver? = null


    private var loadingDialog: LoadingDialog? = null
    /**
     * Gate for updateConnectionState, which ignores every call while this is false;
     * onWifiStateChanged sets it from the reported Wi-Fi on/off state.
     */
    private var connecting = false
    private var wifiAdapter: DSWifiAdapter? = null
    private val retryLimit = 2
    /**
     * False after onLocationDisabled. While false, updateConnectionState always ends on the
     * location panel, and onResume starts a new scan; pull-to-refresh sets it back to true.
     */
    private var active = true
    /**
     * Bound to the main looper, so the delayed refresh and the timeout both touch views on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Held as a single instance so that removeCallbacks can cancel a timeout that was posted
     * earlier.
     */
    private val connectTimeoutTask = Runnable { connectTimeout() }

    private val wifiCallback: WifiScanCallback = object : WifiScanCallback {
        // A null or empty result returns before touching the adapter, so the previous list stays
        // on screen. The adapter is updated before the view check, so its data stays current even
        // when the fragment has no view.
        override fun onWifiListLoaded(list: List<DSWfInfo>?) {
            if (list == null || list.size == 0) return
            wifiAdapter!!.setNewData(list)
            wifiAdapter!!.notifyDataSetChanged()
            // The cached lookup returns null when the fragment has no view, so the header is
            // skipped rather than dereferenced.
            if (findViewById<TextView>(R.id.tv_wifi_name) == null) {
                return
            }
            findViewById<TextView>(R.id.tv_wifi_name)!!.text = list[0].ssid
            updateConnectedName(list)
            // Captures list[0] from this load; every later load or location-disabled report
            // replaces this listener.
            findViewById<LinearLayout>(R.id.ll_xh)!!.setOnClickListener {
                openWifiDetail(list[0])
            }

        }

        override fun onLocationDisabled() {
            // Marking the fragment inactive first means any later updateConnectionState call also
            // keeps the location panel up, and onResume will rescan.
            setActive(false)
            if (findViewById<RelativeLayout>(R.id.ll_wifi_list) == null) {
                return
            }
            findViewById<LinearLayout>(R.id.ll_xh)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_net_speed)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_rubbing_net)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_pwd_history)!!.visibility = View.GONE
            setHomeHandAnimation(false)
            setWifiHandAnimation(false)
            findViewById<LinearLayout>(R.id.ll_wifi_no_open)!!.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_wifi_list)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca)!!.visibility = View.VISIBLE

            // Replaces the detail-opening listener set in onWifiListLoaded, so tapping the header
            // leads to the system location settings instead.
            findViewById<LinearLayout>(R.id.ll_xh)!!.setOnClickListener {
                ContainerHelper.launch(requireActivity()) {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
            }

            findViewById<TextView>(R.id.tv_wifi_loca)!!.setOnClickListener {
                ContainerHelper.launch(requireActivity()) {
                    // Opens location settings when LOCATION_PERMISSIONS are already granted;
                    // otherwise it runs LocationPermissionRequest for this fragment.
                    if (hasPermissions(*LOCATION_PERMISSIONS)) startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) else LocationPermissionRequest(this@NewWiFiFragmentDS)()
                }
            }
        }

        // When z is true, a list refresh is scheduled 2 s later. When z is false, connecting is
        // cleared before the off panel is shown, so a refresh that is still pending cannot bring
        // the connected or disconnected layout back.
        override fun onWifiStateChanged(z: Boolean) {
            setConnecting(z)
            if (z) {
                delayedRefreshWifi()
            } else {
                showWifiClosedState()
            }
        }

        override fun onShowConnectDialog() {
            showConnectDialog()
        }
    }

    /**
     * Log tag used only by WiFiConnectReceiver.
     */
    private val TAG = "WiFiConnectReceiver"

    // Views looked up by id, cleared when the view is destroyed
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Both actions go to the single receiver instance, registered on the activity; it is removed
     * in onDestroyView or after the first status change it reports.
     */
    internal fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        requireActivity().registerReceiver(getWifiReceiver(), intentFilter)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_new_wifi_ds
    }


    /**
     * No work is needed here, because all view setup happens in initViews.
     */
    override fun onHandleUi() = Unit

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached View objects belong to the destroyed hierarchy; clearing them makes the next
        // lookups query the new view.
        viewCache.clear()
        // Each view creation registers again in initViews, and a pending refresh would read the
        // views that are gone now.
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        // The receiver lives on the activity, which outlives this view, so without this its
        // callbacks would reach views that no longer exist.
        unregisterWifiReceiver()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Delivered on the main thread; only the "update_net_speed" message is handled and every other
     * message is ignored. Registration happens in initViews.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DSMessageWrap) {
        val msg = event.message
        if (msg == "update_net_speed") {
            refreshNetSpeed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Only lottie_hand is paused here; lottie_hand_wifi keeps its state.
        findViewById<LottieAnimationView>(R.id.lottie_hand)!!.pauseAnimation()
    }

    override fun onResume() {
        super.onResume()
        // Back from the location settings: scan again, so the list replaces the location panel.
        if (!active) ActivateWifiListenerAction(this)()
        // Playback resumes only when the view is visible, because setHomeHandAnimation(false)
        // hides it.
        if (findViewById<LottieAnimationView>(R.id.lottie_hand)!!.visibility == View.VISIBLE) {
            findViewById<LottieAnimationView>(R.id.lottie_hand)!!.playAnimation()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewById(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view as T
    }

    /**
     * Takes the first item flagged as connected. If there is none, or its ssid is null or empty,
     * the fallback "未知" is stored. For example, [A, B(connected, "Home")] stores "Home", while a
     * list with no connected item stores "未知".
     */
    private fun updateConnectedName(list: List<DSWfInfo>) {
        var connectedInfo: DSWfInfo? = null
        for (item in list) {
            if (item.isConnected) {
                connectedInfo = item
                break
            }
        }
        val item = connectedInfo?.ssid.takeUnless { it.isNullOrEmpty() }?: "未知"
        TemperatureManager.getInstance()
            .setConnectedName(item)
    }

    /**
     * Chooses between the connected and disconnected layouts from info. The check on active runs
     * afterwards and overrides either layout with the location panel.
     */
    private fun updateConnectionState(info: ConnectInfo) {
        if (!connecting) return

        if (info.isConnected) {
            findViewById<LinearLayout>(R.id.ll_xh)!!.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_net_speed)!!.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_rubbing_net)!!.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_pwd_history)!!.visibility = View.VISIBLE
            setHomeHandAnimation(true)
            setWifiHandAnimation(true)
            findViewById<TextView>(R.id.tv_wifi_status)!!.text = "已连接"
            findViewById<TextView>(R.id.tv_wifi_close)!!.text = ""
            var name = info.ssid
            // The literal "unknown ssid" is also the ssid that openHiddenWifiDetail builds. For
            // it, the name text is left as it was and the header opens that hidden-network
            // placeholder.
            if (name != "unknown ssid") {
                findViewById<TextView>(R.id.tv_wifi_name)!!.text = name
            } else findViewById<LinearLayout>(R.id.ll_xh)!!.setOnClickListener { OpenHiddenWifiDetailAction(this)() }
            findViewById<TextView>(R.id.tv_wifi_open)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_wifi_status)!!
                .setImageResource(R.mipmap.wifi_state_on)
            findViewById<LinearLayout>(R.id.ll_wifi_no_open)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca)!!.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_wifi_list)!!.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_xh)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_net_speed)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_rubbing_net)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_pwd_history)!!.visibility = View.GONE
            setHomeHandAnimation(false)
            setWifiHandAnimation(false)
            findViewById<TextView>(R.id.tv_wifi_status)!!.text = "WiFi未连接"
            findViewById<TextView>(R.id.tv_wifi_close)!!.text = "请选择一个WiFi连接"
            findViewById<TextView>(R.id.tv_wifi_name)!!.text = ""
            findViewById<TextView>(R.id.tv_wifi_open)!!.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_wifi_status)!!
                .setImageResource(R.mipmap.wifi_state_off)
            findViewById<LinearLayout>(R.id.ll_wifi_no_open)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca)!!.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_wifi_list)!!.visibility = View.VISIBLE
        }
        // Runs after either branch, so an inactive fragment ends on the location panel even when
        // info reports a connection.
        if (!active) {
            findViewById<LinearLayout>(R.id.ll_xh)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_net_speed)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_rubbing_net)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_pwd_history)!!.visibility = View.GONE
            setHomeHandAnimation(false)
            setWifiHandAnimation(false)
            findViewById<LinearLayout>(R.id.ll_wifi_no_open)!!.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.ll_wifi_list)!!.visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca)!!.visibility = View.VISIBLE

            // Same handler as in onLocationDisabled, set again here because this path can show the
            // location panel on its own.
            findViewById<TextView>(R.id.tv_wifi_loca)!!.setOnClickListener {
                ContainerHelper.launch(requireActivity()) {
                    if (hasPermissions(*LOCATION_PERMISSIONS)) startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) else LocationPermissionRequest(this@NewWiFiFragmentDS)()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun initViews() {
        CoreMmkvUtils.set("isFirst2", true)
        EventBus.getDefault().register(this)
        TitleBarHelper.adaptStatusBar(requireActivity(), findViewById<LinearLayout>(R.id.rl_main_top)!!)

        wifiAdapter = DSWifiAdapter(requireActivity(), this)
        WifiHelper.scanWifi(context!!, wifiCallback)
        val layoutManager = LinearLayoutManager(requireContext())
        findViewById<RecyclerView>(R.id.rv_wifi_list)!!.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_wifi_list)!!.adapter = wifiAdapter
        // selectedInfo is set before WifiItemClick runs, so the receiver can compare later
        // broadcasts against this tapped item.
        wifiAdapter!!.setOnItemClickListener { adapter, _, position ->
            ContainerHelper.launch(requireActivity()) {
                val info = adapter.getItem(position) as DSWfInfo
                selectedInfo = info
                WifiItemClick(adapter, position, this@NewWiFiFragmentDS)()
            }
        }

        ClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_setting)!!,
            object : ClickHelper.ClickListener {
                override fun onClick() {
                    ContainerHelper.launch(requireActivity()) {
                        startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                    }
                }
            })

        findViewById<LinearLayout>(R.id.ll_net_speed)!!.setOnClickListener {
            ContainerHelper.launch(requireActivity()) {
                onNetSpeedClick()
            }
        }
        findViewById<LinearLayout>(R.id.ll_rubbing_net)!!.setOnClickListener {
            ContainerHelper.launch(requireActivity()) {
                onRubbingNetClick()
            }
        }
        findViewById<LinearLayout>(R.id.ll_pwd_history)!!.setOnClickListener {
            ContainerHelper.launch(requireActivity()) {
                onPwdHistoryClick()
            }
        }
        findViewById<ImageView>(R.id.iv_protect)!!.setOnClickListener { ContainerHelper.launch(requireActivity(), OpenProtectPage(this)) }
        // onRefresh marks the fragment active and rescans, then ends the spinner at once rather
        // than waiting for scan results.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {

                setActive(true)
                registerWifiListener()
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {


            }
        })
    }

    private fun onNetSpeedClick() {
        OpenNetSpeedPage(this)()
    }

    private fun onRubbingNetClick() {
        OpenSafeSpeedPage(this)()
    }

    private fun onPwdHistoryClick() {
        OpenWifiPasswordPage(this)()
    }

    /**
     * Reuses one dialog instance and shows it only when it is not already showing, so repeated
     * requests do not stack dialogs.
     */
    private fun showConnectDialog() {
        if (connectDialog == null) {
            connectDialog = ConnectDialog(requireActivity(), R.style.no_network_dialog2)
        }
        if (connectDialog?.isShowing == false) {
            connectDialog?.show()
        }
    }

    /**
     * When true, it returns without changing anything if the stored "wifilistHand" value equals
     * DateUtils.getToday(), so on such a day the view keeps whatever visibility it already had.
     * When false, it always hides and pauses the animation.
     */
    internal fun setWifiHandAnimation(z: Boolean) {
        if (z) {
            if (SpHelper.getInstance().getString("wifilistHand", "") == DateUtils.getToday()) {
                return
            }
            findViewById<LottieAnimationView>(R.id.lottie_hand_wifi)!!.visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lottie_hand_wifi)!!.setImageAssetsFolder("hand/images")
            findViewById<LottieAnimationView>(R.id.lottie_hand_wifi)!!.setAnimation("hand/data.json")
            findViewById<LottieAnimationView>(R.id.lottie_hand_wifi)!!.playAnimation()
        } else {
            findViewById<LottieAnimationView>(R.id.lottie_hand_wifi)!!.visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lottie_hand_wifi)!!.pauseAnimation()
        }
    }

    /**
     * Any exception from unregistering, such as for a receiver that is not currently registered,
     * is swallowed. The field is kept for reuse.
     */
    private fun unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            try {
                requireActivity().unregisterReceiver(wifiReceiver)
            } catch (ignore: Exception) {
            }
        }
    }


    /**
     * Starts a new scan with the same callback; used by pull-to-refresh and when the switch
     * presenter completes.
     */
    internal fun registerWifiListener() {
        WifiHelper.scanWifi(context!!, wifiCallback)
    }

    /**
     * Reuses one dialog. Each call restarts the one 10 s timeout, so an earlier attempt's timeout
     * cannot close a newer attempt's dialog.
     */
    internal fun showLoadingDialog() {
        loadingDialog?.let {
            it.show()
        } ?: run {
            loadingDialog = LoadingDialog(requireActivity())
            loadingDialog?.show()
        }

        handler.removeCallbacks(connectTimeoutTask)
        handler.postDelayed(connectTimeoutTask, 10000)
    }

    /**
     * Shows the failure toast only if the dialog is still open, so an attempt already closed by
     * refreshWifiList or by the wrong-password path gets no second message.
     */
    private fun connectTimeout() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                ToastUtils.show("连接失败")
            }
        }
    }

    internal fun showWifiSwitchPresenter() {

        // The presenter is created and not stored; when it reports onComplete, the network list is
        // rescanned.
        DSWFSwitchPresenter(context, object : PresenterCallback {
            override fun onComplete() {
                registerWifiListener()
            }
        }
        )
    }

    /**
     * The status text is only logged. Every call schedules one refresh and then unregisters the
     * receiver, so after a single CONNECTED or DISCONNECTED report no more broadcasts arrive until
     * registerReceiver runs again.
     */
    override fun onWifiStatusChanged(status: String) {
        Log.e("wifi connect status = ", status.toString())
        delayedRefreshWifi()
        unregisterWifiReceiver()
    }

    internal fun openHiddenWifiDetail() {
        // Builds a placeholder entry for a connected network whose name is not known, and passes
        // it to the detail screen as the "wifi_info" parcelable.
        val info = DSWfInfo().apply {
            ssid = "unknown ssid"
            level = 99
            encryption = "WPA/WPA2"
            isConnected = true

        }
        val b = Bundle()
        b.putParcelable("wifi_info", info)
        ContainerHelper.launch(requireActivity()) {
            val intent = Intent(activity, WfDetailActivityDS::class.java)
            intent.putExtras(b)
            startActivity(intent)
        }
    }

    /**
     * Each call posts its own runnable and none is cancelled by later calls, so two calls within 2
     * s run two refreshes. Only onDestroyView clears them.
     */
    private fun delayedRefreshWifi() {
        handler.postDelayed({
            refreshWifiList()
        }, 2000)
    }

    // Marks the network matching the current connection and moves it to the top of the list
    private fun refreshWifiList() {
        // The dialog is closed first, so it goes away even when the adapter is missing and the
        // method returns early.
        dismissLoadingDialog()
        val info = ConnectInfoProvider.getConnectInfo()
        updateConnectionState(info)
        val adapter = wifiAdapter ?: return
        val list = adapter.data
        for (item in list) {
            // When the device is not connected, every item is cleared. Otherwise, quotes are
            // stripped from the connected SSID before comparing: "\"Home\"" becomes Home, which
            // marks every item named Home and clears all others.
            if (!info.isConnected) {
                item.isConnected = false
                continue
            }
            var connected = false
            val ssid = info.ssid
            if (!ssid.isNullOrEmpty() && ssid.replace("\"", "") == item.ssid) {
                connected = true
            }
            item.isConnected = connected
        }
        val connectedInfo = list.firstOrNull { it.isConnected }
        // Only the first marked item moves. For example, one found at index 3 is removed and
        // reinserted at 0, while one already at index 0 stays where it is. adapter.data is changed
        // in place.
        if (connectedInfo != null && list.indexOf(connectedInfo) > 0) {
            list.remove(connectedInfo)
            list.add(0, connectedInfo)
        }
        updateConnectedName(list)
        adapter.notifyDataSetChanged()
    }

    /**
     * Both tv_wifi_open and tv_wifi_open2 run EnableWifiAction. Their listeners are set again each
     * time this panel is shown.
     */
    private fun showWifiClosedState() {
        findViewById<LinearLayout>(R.id.ll_xh)!!.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_net_speed)!!.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_rubbing_net)!!.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_pwd_history)!!.visibility = View.GONE
        setHomeHandAnimation(false)
        setWifiHandAnimation(false)
        findViewById<TextView>(R.id.tv_wifi_status)!!.text = "WiFi已关闭"
        findViewById<TextView>(R.id.tv_wifi_close)!!.text = "请打开WIFI开关，获取更多免费WIFI"
        findViewById<TextView>(R.id.tv_wifi_name)!!.text = ""
        findViewById<TextView>(R.id.tv_wifi_open)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_wifi_status)!!.setImageResource(R.mipmap.wifi_state_off)
        findViewById<RelativeLayout>(R.id.ll_wifi_list)!!.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_wifi_no_open)!!.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_wifi_no_loca)!!.visibility = View.GONE

        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_wifi_open)!!,
            object : ClickHelper.ClickListener {
                override fun onClick() {
                    ContainerHelper.launch(requireActivity()) {
                        EnableWifiAction(this@NewWiFiFragmentDS)()
                    }
                }
            })
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_wifi_open2)!!,
            object : ClickHelper.ClickListener {
                override fun onClick() {
                    ContainerHelper.launch(requireActivity()) {
                        EnableWifiAction(this@NewWiFiFragmentDS)()
                    }
                }
            })
    }

    /**
     * Follows the same rule as setWifiHandAnimation, but uses the "homeHand" key and the
     * lottie_hand view.
     */
    internal fun setHomeHandAnimation(z: Boolean) {
        if (z) {
            if (SpHelper.getInstance().getString("homeHand", "") == DateUtils.getToday()) {
                return
            }
            findViewById<LottieAnimationView>(R.id.lottie_hand)!!.visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lottie_hand)!!.setImageAssetsFolder("hand/images")
            findViewById<LottieAnimationView>(R.id.lottie_hand)!!.setAnimation("hand/data.json")

            findViewById<LottieAnimationView>(R.id.lottie_hand)!!.playAnimation()
        } else {
            findViewById<LottieAnimationView>(R.id.lottie_hand)!!.visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lottie_hand)!!.pauseAnimation()
        }
    }

    /**
     * Only stores the flag; it is read by updateConnectionState and onResume.
     */
    fun setActive(z: Boolean){
        active = z
    }

    private fun refreshNetSpeed() {

    }

    /**
     * The fragment itself is handed to WfDetailActivityDS.start together with the chosen entry.
     */
    private fun openWifiDetail(info: DSWfInfo) {


        ContainerHelper.launch(requireActivity()) {
            WfDetailActivityDS.start(requireActivity(), info, this@NewWiFiFragmentDS)
        }
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Only stores the flag that gates updateConnectionState.
     */
    fun setConnecting(z: Boolean) {
        connecting = z
    }

    /**
     * Creates the receiver at most once, under a lock on the receiver class, and returns that same
     * instance on every later call.
     */
    fun getWifiReceiver(): BroadcastReceiver? {
        if (wifiReceiver == null) {
            synchronized(WiFiConnectReceiver::class.java) {
                if (wifiReceiver == null) {
                    wifiReceiver = WiFiConnectReceiver()
                }
            }
        }
        return wifiReceiver
    }

    /**
     * Declared inner so it can read selectedInfo and call the fragment's refresh and dialog
     * methods. Of all network states, only DISCONNECTED and CONNECTED lead to any action; the rest
     * are just logged.
     */
    inner class WiFiConnectReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null && intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
                try {
                    if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                        val networkInfo =
                            intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)

                        val detailedState = networkInfo?.detailedState
                        Log.e(TAG, "" + detailedState)
                        when (detailedState) {
                            NetworkInfo.DetailedState.IDLE -> Log.e(TAG, "DISCONNECTED")

                            // 正在查找网络连接点
                            NetworkInfo.DetailedState.SCANNING -> Log.e(TAG, "DISCONNECTED")

                            NetworkInfo.DetailedState.DISCONNECTING -> Log.e(TAG, "DISCONNECTED")

                            // 已断开
                            NetworkInfo.DetailedState.DISCONNECTED -> {
                                Log.e(TAG, "DISCONNECTED")
                                // Acts only when the tapped network was the one marked connected,
                                // meaning the disconnect concerns it.
                                if (selectedInfo?.isConnected == true) {
                                    onWifiStatusChanged("DISCONNECTED")
                                }
                            }

                            // 失败
                            NetworkInfo.DetailedState.FAILED -> Log.e(TAG, "FAILED")

                            // 被阻止
                            NetworkInfo.DetailedState.BLOCKED -> Log.e(TAG, "BLOCKED")

                            NetworkInfo.DetailedState.CONNECTING -> Log.e(TAG, "CONNECTING")

                            // 正在验证身份信息
                            NetworkInfo.DetailedState.AUTHENTICATING -> Log.e(TAG, "AUTHENTICATING")

                            // 正在获取IP地址
                            NetworkInfo.DetailedState.OBTAINING_IPADDR -> Log.e(
                                TAG,
                                "OBTAINING_IPADDR：" + " 额外信息：" + networkInfo?.extraInfo
                            )

                            // 已连接
                            NetworkInfo.DetailedState.CONNECTED -> {
                                Log.e(TAG, "CONNECTED")

                                // Quotes are stripped from the current SSID before it is compared
                                // with the tapped one. For example, "\"Cafe\"" matches a
                                // selectedInfo ssid of Cafe. A tapped item already marked
                                // connected is skipped, so no duplicate success toast appears.
                                val currentSsid = WifiInfoReader.getCurrentSsid()
                                if (selectedInfo?.isConnected == false) {
                                    if (currentSsid.replace("\"", "") == selectedInfo?.ssid) {
                                        onWifiStatusChanged("CONNECTED")
                                        ToastUtils.show("连接成功")
                                    }
                                }
                            }

                            // 暂停
                            NetworkInfo.DetailedState.SUSPENDED -> Log.e(TAG, "SUSPENDED")
                            else -> Log.e(TAG, "Default")
                        }
                    } else {
                        "广播中没有：WifiManager.EXTRA_NETWORK_INFO".apply { Log.e(TAG, this) }
                    }
                } catch (ignore: Exception) {
                    // Errors while reading the broadcast are printed, and the receiver stays
                    // registered.
                    ignore.printStackTrace()
                }
            } else if (intent != null && intent.action == WifiManager.SUPPLICANT_STATE_CHANGED_ACTION) {
                // The extra defaults to -1, so only an explicit ERROR_AUTHENTICATING counts. In
                // that case the dialog is closed, the result is saved through savePasswordResult
                // for the tapped network, and because the dialog is closed, the pending timeout
                // later finds it not showing and adds no toast.
                if (intent.getIntExtra(
                        WifiManager.EXTRA_SUPPLICANT_ERROR,
                        -1
                    ) == WifiManager.ERROR_AUTHENTICATING
                ) {
                    dismissLoadingDialog()
                    WifiConnectManager.getInstance()
                        .savePasswordResult(selectedInfo?.ssid, selectedInfo?.password, true)
                    ToastUtils.show("密码错误")
                }
            }
        }
    }
}
