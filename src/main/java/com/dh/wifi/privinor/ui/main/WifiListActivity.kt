/*
 * Lists nearby Wi-Fi networks in two sections and runs connection attempts to them. Scan results
 * reach wifiListener, which splits them by whether their SSID is in the JSON list stored under
 * "connect_ssid". The first part goes to connectedAdapter and the rest to savedAdapter. Wi-Fi and
 * location callbacks switch the screen between the list, a Wi-Fi-off guide and a location guide.
 * Tapping a network stores it in selectedWifi, registers WiFiConnectReceiver, then opens system
 * settings, connects with a stored config, or asks for a password. Matching broadcasts call
 * onConnectStatus, which updates the stored SSID list and rescans after two seconds, so the
 * network changes section on the next result.
 */
package com.dh.wifi.privinor.ui.main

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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.app.ZLMyApplication
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.wificore.JSWifiAdapter
import com.dh.wifi.privinor.wificore.WiFiSwitchPresenter
import com.dh.wifi.privinor.wificore.WifiInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.lang.reflect.Type
import app.permission.util.PermissionRequester
import app.permission.util.Permission
import app.permission.bean.Permissions
import app.permission.callback.PermissionListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.wifi.core.ConnectCallback
import app.wifi.core.CurrentWifiHelper
import app.wifi.core.NetworkState
import app.wifi.core.CurrentWifiHelper as NetworkStateProvider
import app.wifi.core.OnWifiSwitchListener
import app.wifi.core.WifiConnectManager
import app.wifi.core.WifiListener
import app.wifi.core.WifiScanner
import app.ui.privacy.dialog.connect.agreement.wifi.WifiSettingsDialog
import core.wifi.common.base.feature.kit.LoadingDialog
import app.ui.privacy.dialog.agreement.ConfirmDialog as OpenSettingsDialog
import app.wifi.dialog.PasswordDialog
import com.dh.wifi.privinor.helper.ContainerHelper
import com.androidx.utilcode.CoreMmkvUtils as SpUtils
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.ui.clean.ViewClickHelper.ClickBinder

/**
 * Acts as the ConnectCallback handed to both adapters. Connection broadcasts are turned into
 * onConnectStatus calls on this same instance.
 */
class WifiListActivity : BaseZLActivity(), ConnectCallback {
    private var wifiSettingsDialog: WifiSettingsDialog? = null
    /**
     * The network from the last tap. The receiver compares every broadcast against it, and its
     * isConnected flag at tap time decides whether a disconnect or a connect gets reported.
     */
    private var selectedWifi: WifiInfo? = null
    // 是否有定位权限
    private var locationGranted = true
    /**
     * Holds scan results whose SSID is not in the stored "connect_ssid" list. It feeds
     * rv_wifi_list2.
     */
    private var savedAdapter: JSWifiAdapter? = null
    /**
     * Created lazily by getConnectReceiver and never reset to null. Every tap therefore
     * re-registers this same instance.
     */
    private var connectReceiver: BroadcastReceiver? = null
    private var lastWifi: WifiInfo? = null
    /**
     * Set only by onWifiStateChanged. While false, updateWifiViews returns early, so the Wi-Fi-off
     * guide stays on screen.
     */
    private var wifiEnabled = false
    /**
     * Invoked from onActivityResult for request 999, and only if the write-settings permission is
     * held by then.
     */
    private var pendingAction: (() -> Unit)? = null
    private val logTag = "WiFiConnectReceiver"
    /**
     * Used only for the connection timeout. Clearing all of its callbacks removes just that
     * timeout.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())

    /**
     * Holds scan results whose SSID is in the stored "connect_ssid" list. It feeds rv_wifi_list1,
     * and scheduleRefresh moves the connected entry of this list to the top.
     */
    private var connectedAdapter: JSWifiAdapter? = null
    private var connectDialog: LoadingDialog? = null
    private val wifiListener: WifiListener = object : WifiListener() {
        // A null or empty result hides both sections and shows the empty view. Otherwise each
        // network is put in one section by SSID. For example, with stored ["Home"] and a scan of
        // [Home, Cafe], Home goes to connectedAdapter and Cafe to savedAdapter.
        override fun onListResult(networks: MutableList<WifiInfo>?) {
            if (networks != null && networks.size != 0) {
                lastWifi = networks[0]
                // Returns when the layout has no list views, so a callback that arrives without
                // them does nothing.
                findViewById<LinearLayout?>(R.id.ll_list_1) ?: return
                // Both sections come back after an empty scan had hidden them.
                findViewById<LinearLayout>(R.id.ll_list_1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_list_2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_list_empty).visibility = View.GONE

                // Read again on every result, so an SSID added or removed by onConnectStatus takes
                // effect on the next scan.
                val connectedSsids = loadSavedSsids()

                val savedWifiList = mutableListOf<WifiInfo>()
                val connectedWifiList = mutableListOf<WifiInfo>()
                for (wifi in networks) {
                    if (connectedSsids.firstOrNull { it == wifi.ssid() } == null) {
                        savedWifiList.add(wifi)
                    } else {
                        connectedWifiList.add(wifi)
                    }
                }
                // Both adapters are created in initContent before the first scan. These non-null
                // assertions depend on that order.
                connectedAdapter!!.setNewData(connectedWifiList)
                connectedAdapter!!.notifyDataSetChanged()
                savedAdapter!!.setNewData(savedWifiList)
                savedAdapter!!.notifyDataSetChanged()
                checkConnectedWifi(networks)
            } else {
                findViewById<LinearLayout?>(R.id.ll_list_1) ?: return
                findViewById<LinearLayout>(R.id.ll_list_1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_list_2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_list_empty).visibility = View.VISIBLE
            }
        }

        // Clears locationGranted so that later calls to updateWifiViews keep the location guide
        // showing. It then binds the guide's button to a fine-location request.
        override fun onLocationNeeded() {
            locationGranted = false
            findViewById<LinearLayout?>(R.id.ll_wifi_list) ?: return
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE

            val tvLoca = findViewById<TextView>(R.id.tv_wifi_loca)
            tvLoca.setOnClickListener {
                ContainerHelper.runAction(this@WifiListActivity) {
                    PermissionRequester.getInstance().checkAndRequest(
                        Permissions.build("android.permission.ACCESS_FINE_LOCATION"),
                        object : PermissionListener {
                            override fun onDenied(permissions: Array<Permission>) {
                                showLocationPermissionToast()
                            }

                            // After a grant the scan starts again, and the list replaces the guide
                            // once results arrive.
                            override fun onGranted(permissions: Array<Permission>) {
                                locationGranted = true
                                registerWifiListener()
                            }
                        })
                }
            }
        }

        // An enabled radio triggers the delayed view refresh. A disabled one shows the Wi-Fi-off
        // guide right away.
        override fun onWifiStateChanged(enabled: Boolean) {
            wifiEnabled = enabled
            if (enabled) {
                scheduleRefresh()
            } else {
                showWifiDisabled()
            }
        }

        override fun onWifiSwitchRequired() {
            showWifiSettingsDialog()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 999 stands for the write-settings screen. The pending action runs only if
        // Settings.System.canWrite now returns true; otherwise a long toast asks for the
        // permission.
        if (requestCode == 999) {
            if (Settings.System.canWrite(ZLMyApplication.getContext())) {
                pendingAction?.invoke()
            } else {
                ToastUtils.showLong("此功能需要开启权限才可使用")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A tap registers the receiver until a status arrives; leaving first must release it.
        unregisterConnectReceiver()
        // Drops any pending connection timeout so that it cannot touch the dialog after the
        // activity is gone.
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    override fun initContent(savedInstanceState: Bundle?) {

        TitleBarHelper.setup(this, findViewById<RelativeLayout>(R.id.rl_wifi_list_all))
        // Sets both flags to true every time this screen is built.
        CoreMmkvUtils.set("isFirst", true)
        CoreMmkvUtils.set("isFirstWifi", true)
        // 初始化已连接过的WiFi的RecyclerView
        connectedAdapter = JSWifiAdapter(this, 1, this)
        savedAdapter = JSWifiAdapter(this, 2, this)
        // Called before the RecyclerViews are bound. Results arrive through wifiListener, which
        // fills the adapters created just above.
        WifiScanner.scan(this, wifiListener)
        findViewById<RecyclerView>(R.id.rv_wifi_list1).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rv_wifi_list1).setAdapter(connectedAdapter)
        // The receiver is registered before any dialog or connect call, so broadcasts from this
        // attempt are caught. A network already connected only gets an offer to open system Wi-Fi
        // settings. An unconnected one is joined directly when a configured network matches its
        // SSID, and otherwise through the password dialog.
        connectedAdapter!!.setOnItemClickListener { adapter, _, position ->
            val info = adapter.data[position] as WifiInfo
            selectedWifi = info
            registerReceiver()
            if (info.isConnected()) {
                val dialog = OpenSettingsDialog(this)
                dialog.setOnConfirmListener(object : OpenSettingsDialog.OnConfirmListener {
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                        startActivity(intent)
                    }
                })
                dialog.show()
            } else {
                val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // 已保存过配置的WiFi直接连接
                for (oldConfig in wifiManager.configuredNetworks.orEmpty()) {
                    // Configured SSIDs carry surrounding quotes, so they are stripped before
                    // comparing. For example, "\"Home\"" becomes "Home". configuredNetworks may be
                    // null, and orEmpty turns that into zero iterations.
                    if (oldConfig.SSID.replace("\"", "") == info.ssid()) {
                        showConnectDialog()
                        WifiConnectManager.instance.connect(info.ssid(), info.capabilities())
                        return@setOnItemClickListener
                    }
                }
                // A null SSID is shown as an empty title in the password dialog.
                val dialog = PasswordDialog(this, info.ssid() ?: "")
                dialog.setOnPasswordListener(object : PasswordDialog.OnPasswordListener {
                    override fun onConfirm(password: String) {
                        showConnectDialog()
                        WifiConnectManager.instance.connectWithPassword(
                            info.ssid(),
                            info.capabilities(),
                            password
                        )
                    }
                })
                dialog.show()
            }
        }

        findViewById<RecyclerView>(R.id.rv_wifi_list2).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rv_wifi_list2).setAdapter(savedAdapter)
        // Same flow as the other list: store the tapped network, register the receiver, then open
        // settings, join via the saved config, or ask for a password.
        savedAdapter!!.setOnItemClickListener { adapter, _, position ->
            val info = adapter.data[position] as WifiInfo
            selectedWifi = info
            registerReceiver()
            if (info.isConnected()) {
                val dialog = OpenSettingsDialog(this)
                dialog.setOnConfirmListener(object : OpenSettingsDialog.OnConfirmListener {
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
                        startActivity(intent)
                    }
                })
                dialog.show()
            } else {
                val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // 已保存过配置的WiFi直接连接
                for (oldConfig in wifiManager.configuredNetworks.orEmpty()) {
                    if (oldConfig.SSID.replace("\"", "") == info.ssid()) {
                        showConnectDialog()
                        WifiConnectManager.instance.connect(info.ssid(), info.capabilities())
                        return@setOnItemClickListener
                    }
                }
                val dialog = PasswordDialog(this, info.ssid() ?: "")
                dialog.setOnPasswordListener(object : PasswordDialog.OnPasswordListener {
                    override fun onConfirm(password: String) {
                        showConnectDialog()
                        WifiConnectManager.instance.connectWithPassword(
                            info.ssid(),
                            info.capabilities(),
                            password
                        )
                    }
                })
                dialog.show()
            }
        }

        // Pull-to-refresh starts a new scan and ends the refresh animation at once, without
        // waiting for scan results.
        findViewById<SmartRefreshLayout?>(R.id.refreshLayout)!!.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                ContainerHelper.runAction(this@WifiListActivity) {}
                // Assumes location is granted again. If it is not, the scan callback
                // onLocationNeeded clears this flag and shows the guide.
                locationGranted = true
                registerWifiListener()
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })

    }

    override fun initView() {
        // Fills fl_a_container through ContainerHelper, binds the back button to finish, then
        // calls initData.
        ContainerHelper.fillContainer(
            this,
            findViewById<FrameLayout>(R.id.fl_a_container)
        )

        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { finish() }

        initData()
    }

    override fun initData() {
    }

    override fun getLayoutId() = R.layout.activity_wifi_list

    /**
     * 检查WiFi连接结果
     */
    private fun checkConnectedWifi(wifiList: List<WifiInfo>) {
        // Looks for the first network marked connected. Its SSID is read only when non-empty.
        val connectedWifi = wifiList.find { it.isConnected() }
        if(!connectedWifi?.ssid().isNullOrEmpty()) connectedWifi?.ssid()
    }

    /**
     * 根据网络状态切换WiFi列表、未开启WiFi、未授权定位的界面
     */
    fun updateWifiViews(state: NetworkState) {
        // Returns at once while Wi-Fi is off, so the Wi-Fi-off guide is not replaced.
        if (!wifiEnabled) {
            return
        }
        if (state.isConnected()) {
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.VISIBLE
        }
        // A missing location grant overrides the earlier choice and shows the location guide. Here
        // the button requests permission directly, without going through
        // ContainerHelper.runAction.
        if (!locationGranted) {
            findViewById<LinearLayout>(R.id.ll_wifi_no_open).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_wifi_no_loca).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_wifi_loca).setOnClickListener {
                PermissionRequester.getInstance().checkAndRequest(
                    Permissions.build("android.permission.ACCESS_FINE_LOCATION"),
                    object : PermissionListener {
                        override fun onDenied(permissions: Array<Permission>) {
                            showLocationPermissionToast()
                        }

                        override fun onGranted(permissions: Array<Permission>) {
                            locationGranted = true
                            registerWifiListener()
                        }
                    })
            }
        }
    }

    /**
     * WiFi连接状态监听
     */
    inner class WiFiConnectReceiver : BroadcastReceiver() {
        /**
         * Handles two broadcasts. Network state changes report DISCONNECTED or CONNECTED for
         * selectedWifi, and supplicant authentication errors report a wrong password. The other
         * detailed states are only logged.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            //这个监听wifi的连接状态即是否连上了一个有效无线路由，
            if (intent != null && WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
                try {
                    if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
                        // The hasExtra check comes first, so the non-null assertion only fails if
                        // the extra exists but holds null; the catch below then logs the
                        // exception.
                        val info =
                            intent.getParcelableExtra<NetworkInfo?>(WifiManager.EXTRA_NETWORK_INFO)!!

                        // 检测当前的连接状态
                        val state = info.detailedState
                        Log.e(logTag, "" + state)
                        when (state) {
                            NetworkInfo.DetailedState.IDLE -> Log.e(logTag, "DISCONNECTED")
                            NetworkInfo.DetailedState.SCANNING -> Log.e(logTag, "DISCONNECTED")
                            NetworkInfo.DetailedState.DISCONNECTING -> Log.e(logTag, "DISCONNECTED")
                            NetworkInfo.DetailedState.DISCONNECTED -> {
                                Log.e(logTag, "DISCONNECTED")
                                val selectedWifi = this@WifiListActivity.selectedWifi
                                // A disconnect is reported only when the tapped network was
                                // flagged connected at tap time, such as one the user tapped to
                                // leave through settings.
                                if (selectedWifi != null && selectedWifi.isConnected()) {
                                    onConnectStatus("DISCONNECTED", this@WifiListActivity.selectedWifi?.ssid()!!)
                                }
                            }

                            NetworkInfo.DetailedState.FAILED -> Log.e(logTag, "FAILED")
                            NetworkInfo.DetailedState.BLOCKED -> Log.e(logTag, "BLOCKED")
                            NetworkInfo.DetailedState.CONNECTING -> Log.e(logTag, "CONNECTING")
                            NetworkInfo.DetailedState.AUTHENTICATING -> Log.e(
                                logTag,
                                "AUTHENTICATING"
                            )

                            NetworkInfo.DetailedState.OBTAINING_IPADDR -> Log.e(
                                logTag,
                                "OBTAINING_IPADDR\uFF1A 额外信息：" + info.extraInfo
                            )

                            NetworkInfo.DetailedState.CONNECTED -> {
                                Log.e(logTag, "CONNECTED")
                                // The current SSID comes back in quotes. It must match the tapped
                                // SSID once the quotes are stripped, so joining some other network
                                // is not reported as success.
                                val ssid = CurrentWifiHelper.currentSsid()

                                val selectedWifi = this@WifiListActivity.selectedWifi
                                // Reported only if the tapped network was not already connected
                                // when tapped. Repeat CONNECTED broadcasts for a network that was
                                // already up are ignored.
                                if (selectedWifi != null && !selectedWifi.isConnected()) {
                                    if (ssid.replace("\"", "") == this@WifiListActivity.selectedWifi?.ssid()) {
                                        onConnectStatus("CONNECTED", this@WifiListActivity.selectedWifi?.ssid()!!)
                                        ToastUtils.show("连接成功")
                                    }
                                }
                            }
                            NetworkInfo.DetailedState.SUSPENDED -> Log.e(logTag, "SUSPENDED")
                            else -> Log.e(logTag, "Default")
                        }
                    } else {
                        Log.e(logTag, "广播中没有：WifiManager.EXTRA_NETWORK_INFO")
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            // 监听wifi是连接状态即是否成功认证账号，密码错误返回ERROR_AUTHENTICATING则密码错误
            else if (intent != null && WifiManager.SUPPLICANT_STATE_CHANGED_ACTION == intent.action
                && intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING
            ) {
                dismissConnectDialog()
                // Passes the tapped network's SSID and capabilities to the connect manager with
                // the flag true. The receiver is not unregistered on this path.
                WifiConnectManager.instance.onError(
                    selectedWifi?.ssid(),
                    selectedWifi?.capabilities(),
                    true
                )
                ToastUtils.show("密码错误")
            }
        }
    }

    /**
     * 连接成功，将ssid保存到本地
     */
    fun addSavedSsid(ssid: String?) {
        //连接成功便缓存这个wifi
        val list = loadSavedSsids()
        // Saves only when the SSID is absent, so the list holds no duplicates. For example, stored
        // ["A"] plus "B" becomes ["A","B"] and is written back as JSON, while adding "A" again
        // writes nothing.
        list.firstOrNull { it == ssid } ?: run {
            list.add(ssid)
            SpUtils.save("connect_ssid", Gson().toJson(list))
        }
    }

    /**
     * 将断开连接的ssid从已连接WiFi缓存中移除
     */
    fun removeSavedSsid(oldSsid: String?) {
        val list = loadSavedSsids()
        // Removes the first equal entry and writes only if the SSID was present. A missing SSID
        // leaves storage untouched.
        list.firstOrNull { it == oldSsid }?.let {
            list.remove(oldSsid)
            SpUtils.save("connect_ssid", Gson().toJson(list))
        }
    }

    /**
     * WiFi连接状态回调
     */
    override fun onConnectStatus(status: String, ssid: String) {
        Log.e("wifi connect status = ", status)
        // Any status other than these two strings still unregisters the receiver and schedules the
        // refresh.
        if ("DISCONNECTED" == status) {
            removeSavedSsid(ssid)
        } else if ("CONNECTED" == status) {
            addSavedSsid(ssid)
        }
        // The status for this attempt has arrived, so no more broadcasts are needed. The next tap
        // registers the receiver again.
        unregisterConnectReceiver()
        // 延迟2秒刷新
        Handler(Looper.getMainLooper()).postDelayed({
            dismissConnectDialog()
            locationGranted = true
            registerWifiListener()
        }, 2000)
    }

    /**
     * 从本地缓存加载已连接过WiFi的ssid
     *
     * @return 已连接过WiFi的ssid列表
     */
    private fun loadSavedSsids(): MutableList<String?> {
        // Starts as an empty list. If reading or parsing throws, the exception is logged and this
        // empty list is returned.
        var ssidList: MutableList<String?> = ArrayList<String?>()
        try {
            val json = SpUtils.read("connect_ssid")
            // A TypeToken keeps the generic element type, so Gson builds a list of strings rather
            // than raw objects.
            val type: Type = object : TypeToken<List<String>>() {
            }.type
            ssidList = Gson().fromJson<MutableList<String?>>(
                json,
                type
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ssidList
    }

    /**
     * 注册WiFi连接状态监听
     */
    private fun registerWifiListener() {
        // Each call starts a new scan with the same listener, so all results go through the split
        // in onListResult.
        WifiScanner.scan(this, wifiListener)
    }

    /**
     * 获取连接状态广播接收者
     */
    fun getConnectReceiver(): BroadcastReceiver? {
        // Double-checked creation locked on the receiver class. This gives one receiver instance
        // per activity, the same one that unregisterConnectReceiver later releases.
        if (connectReceiver == null) {
            synchronized(WiFiConnectReceiver::class.java) {
                if (connectReceiver == null) {
                    connectReceiver = WiFiConnectReceiver()
                }
            }
        }
        return connectReceiver
    }

    /**
     * 注册WiFi连接监听广播
     */
    private fun registerReceiver() {
        // Both actions are needed. Network-state changes carry the connect and disconnect result,
        // and supplicant-state changes carry the authentication error.
        val receiverFilter = IntentFilter()
        receiverFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        receiverFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        //注册wifi连接广播监听接收器
        registerReceiver(getConnectReceiver(), receiverFilter)
    }

    /**
     * 解绑WiFi连接监听
     */
    private fun unregisterConnectReceiver() {
        val receiver = connectReceiver
        if (receiver != null) {
            try {
                // Android throws IllegalArgumentException when unregistering a receiver that is
                // not registered. Swallowing it lets this run both from onConnectStatus and again
                // from onDestroy.
                unregisterReceiver(receiver)
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * 显示连接WiFi对话框
     */
    private fun showConnectDialog() {
        // One LoadingDialog is created and reused for every attempt.
        val dialog = connectDialog
        if (dialog == null) {
            val newDialog = LoadingDialog(this)
            connectDialog = newDialog
            newDialog.show()
        } else {
            dialog.show()
        }
        // 设置连接超时时间为10秒; a new attempt replaces the earlier attempt's timeout.
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed({
            val timeoutDialog = connectDialog
            // After ten seconds the timeout acts only if the dialog is still showing. A dialog
            // already closed by a status or a password error gets no failure toast.
            if (timeoutDialog != null && timeoutDialog.isShowing) {
                connectDialog!!.dismiss()
                ToastUtils.show("连接失败")
            }
        }, 10000)
    }

    /**
     * 显示WiFi开关提示对话框
     */
    private fun showWifiSettingsDialog() {
        // Created once. It is shown only when not already visible, so repeated switch-required
        // callbacks do not stack dialogs.
        if (wifiSettingsDialog == null) {
            wifiSettingsDialog = WifiSettingsDialog(this, R.style.no_network_dialog2)
        }
        if (!wifiSettingsDialog!!.isShowing) {
            wifiSettingsDialog!!.show()
        }
    }

    /**
     * 关闭连接WiFi对话框
     */
    private fun dismissConnectDialog() {
        if (connectDialog != null) {
            if (connectDialog!!.isShowing) {
                connectDialog!!.dismiss()
            }
        }
    }

    /**
     * 延迟2秒刷新
     */
    fun scheduleRefresh() {
        // Runs after two seconds. It uses NetworkStateProvider, the alias of CurrentWifiHelper
        // imported above, to update the views and mark each listed network connected or not by
        // quote-stripped SSID.
        Handler(Looper.getMainLooper()).postDelayed({
            val state = NetworkStateProvider.currentState()
            updateWifiViews(state)
            val connected = connectedAdapter
            if (connected != null) {
                val list = connected.data
                for (info in list) {
                    if (!state.isConnected()) {
                        info.setConnected(false)
                        continue
                    }
                    val ssid = state.ssid()
                    // An item counts as connected only when the current SSID is non-empty and
                    // equals its SSID without quotes. When the device is disconnected, every item
                    // is cleared.
                    info.setConnected(!ssid.isNullOrEmpty() && ssid.replace("\"", "") == info.ssid())
                }
                // 已连接的WiFi置顶
                val connectedWifi = list.firstOrNull { it.isConnected() }
                // Moves the first connected item to the top. For example, [A, B, C] with B
                // connected becomes [B, A, C], while an item already at index 0 stays put.
                if (connectedWifi != null && list.indexOf(connectedWifi) > 0) {
                    list.remove(connectedWifi)
                    list.add(0, connectedWifi)
                }
                // Only the first section's visibility follows its size here. The second section is
                // left as onListResult set it.
                if (list.size > 0) {
                    findViewById<LinearLayout>(R.id.ll_list_1).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.ll_list_1).visibility = View.GONE
                }
                checkConnectedWifi(list)
                connected.notifyDataSetChanged()
            }
            val saved = savedAdapter
            if (saved != null) {
                // Edits the adapter's backing list in place. notifyDataSetChanged below redraws it
                // after the flags and order change.
                val list = saved.data
                for (info in list) {
                    if (!state.isConnected()) {
                        info.setConnected(false)
                        continue
                    }
                    val ssid = state.ssid()
                    info.setConnected(!ssid.isNullOrEmpty() && ssid.replace("\"", "") == info.ssid())
                }
                // 已连接的WiFi置顶
                val connectedWifi = list.firstOrNull { it.isConnected() }
                if (connectedWifi != null && list.indexOf(connectedWifi) > 0) {
                    list.remove(connectedWifi)
                    list.add(0, connectedWifi)
                }
                checkConnectedWifi(list)
                saved.notifyDataSetChanged()
            }
        }, 2000)
    }

    /**
     * 定位权限不通过，提示引导用户开启权限
     */
    private fun showLocationPermissionToast() {
        ToastUtils.showLong("App需要授予定位权限扫描附近WiFi")
    }

    /**
     * 开启wifi开关
     */
    private fun showWifiSwitch() {
        // The presenter's result callback starts a new scan, so the list fills once Wi-Fi comes
        // on.
        WiFiSwitchPresenter(this, object : OnWifiSwitchListener {
            override fun onResult() {
                registerWifiListener()
            }
        })
    }

    /**
     * 显示WiFi开关已关闭的引导界面
     */
    fun showWifiDisabled() {
        // Shows only the Wi-Fi-off guide. Its button runs the switch presenter and also asks
        // WifiManager to enable Wi-Fi, with the safe cast and null checks skipping the request
        // when the service is missing.
        findViewById<LinearLayout>(R.id.ll_wifi_list).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_wifi_no_open).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.ll_wifi_no_loca).setVisibility(View.GONE)
        val tvOpen2 = findViewById<TextView>(R.id.tv_wifi_open2)
        ClickBinder.show(tvOpen2, object : ClickBinder.Listener() {
            override fun onClick() {
                showWifiSwitch()
                val wifiManager: WifiManager? =
                    applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                wifiManager?.setWifiEnabled(true)
            }
        })
    }
}
