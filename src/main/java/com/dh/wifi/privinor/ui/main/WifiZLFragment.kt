/*
 * Drives the Wi-Fi tab. initView hands each tile and header button to a callback object that
 * receives the fragment, sets up the saved-password list, and loads it through ContentLoader. The
 * header is redrawn by updateViews from an integer state code, reading the SSID from wifiInfo.
 * onResume starts a WifiScanner scan whose results go to wifiListener, the same listener that
 * connectCallback reuses. Deleting a password rewrites the stored list and reloads the adapter.
 */
package com.dh.wifi.privinor.ui.main

import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.privacy.dialog.agreement.PermissionTipDialog
import app.ui.privacy.dialog.widget.FeatureEntry
import app.wifi.core.CurrentWifiHelper
import app.wifi.core.NetworkState
import app.wifi.core.WifiScanCallback
import app.wifi.core.WifiScanner
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.bean.PasswordInfo
import com.dh.wifi.privinor.ui.base.BaseZLFragment
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.dh.wifi.privinor.ui.connect.adapter.DSPasswordAdapter
import com.dh.wifi.privinor.util.TitleBarHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tools.core.lib.loader.ContentLoader
import com.tools.core.lib.ui.ProtectDialog
import kotlin.jvm.internal.Ref

/**
 * Wi-Fi tools tab: connection header (states 1 location permission missing, 2 Wi-Fi off, 3 not
 * connected, 4 connected, 5 location off), tool tiles and the saved-password list.
 */
class WifiZLFragment : BaseZLFragment() {
    /**
     * Created on first access because requireActivity() only succeeds once the fragment is
     * attached; initView is the first place that touches it.
     */
    val adapter: DSPasswordAdapter by lazy { DSPasswordAdapter(requireActivity()) }
    /**
     * A single listener instance is shared by onResume and connectCallback, so both kinds of scan
     * report into the same handler.
     */
    val wifiListener: WifiScanCallback = WifiScanListener(this)
    var connectState: Int? = null
    var wifiInfo: NetworkState? = null
    private var lastBssid: String? = null

    /**
     * Rescans with the shared listener; requireContext() throws if this runs after the fragment is
     * detached.
     */
    val connectCallback: () -> Unit = { WifiScanner.scan(requireContext(), wifiListener) }

    override fun getLayoutId() = R.layout.fragment_wifi_zl

    override fun initView() {
        val root = requireView()
        TitleBarHelper.adaptStatusBar(requireActivity(), root.findViewById<RelativeLayout>(R.id.rl_main_top))
        ViewClickHelper.setOnClick(root.findViewById<TextView>(R.id.tv_connect), LocationClickCallback(this))
        ViewClickHelper.setOnClick(root.findViewById<LinearLayout>(R.id.ll_net_speed), NetSpeedClickCallback(this))
        ViewClickHelper.setOnClick(root.findViewById<LinearLayout>(R.id.ll_cooling), PhoneCoolingClickCallback(this))
        ViewClickHelper.setOnClick(root.findViewById<TextView>(R.id.tv_password_add), AddPasswordClickCallback(this))
        root.findViewById<LinearLayout>(R.id.ll_battery).setOnClickListener {
            startActivity(Intent(requireActivity(), ZLBatteryHealthyActivity::class.java))
        }
        root.findViewById<LinearLayout>(R.id.ll_protect).setOnClickListener {
            ProtectDialog(requireActivity(), ProtectDialog.TYPE_PROTECT).apply {
                setCallback(ProtectConfirmCallback(this@WifiZLFragment))
            }.show()
        }
        root.findViewById<LinearLayout>(R.id.ll_clean).setOnClickListener {
            ProtectDialog(requireActivity(), ProtectDialog.TYPE_CLEAN).apply {
                setCallback(CleanConfirmCallback(this@WifiZLFragment))
            }.show()
        }
        root.findViewById<FeatureEntry>(R.id.fe_wechat).setOnEntryClickListener(WeChatClearPermissionAction(this))

        val recyclerView = root.findViewById<RecyclerView>(R.id.rv_password)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        adapter.setEmptyView(R.layout.empty_layout)
        // Each click wraps the tapped item in a Ref.ObjectRef so the action objects share one
        // holder for it; clicks on any other child id do nothing.
        adapter.setOnItemChildClickListener { _, view, position ->
            val ref = Ref.ObjectRef<PasswordInfo>().apply { element = adapter.getItem(position) }
            when (view.id) {
                R.id.tv_copy_name -> CopyNameAction(this, ref)()
                R.id.tv_copy_password -> CopyPasswordAction(this, ref)()
                R.id.iv_edit -> EditPasswordAction(this, ref)()
                R.id.iv_del -> ShowDeletePasswordDialog(this, ref)()
            }
        }
        root.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(PasswordRefreshListener(this))

        // Loads once per view creation; later reloads come from deletePassword or other callers of
        // loadPasswords.
        loadPasswords()
    }

    fun loadPasswords() {
        ContentLoader.load(requireActivity(), adapter)
    }

    /**
     * Reads the whole stored list and drops every entry with a matching id, so duplicates with
     * that id all go. It then saves and reloads so the list shows the new contents. If no id
     * matches, the save and reload still run on the unchanged list.
     */
    fun deletePassword(info: PasswordInfo) {
        val list = ContentLoader.passwords()
        list.removeAll { it.id == info.id }
        ContentLoader.savePasswords(list)
        loadPasswords()
    }

    /**
     * Only records the code; the header changes only when updateViews is called.
     */
    fun setState(state: Int) {
        connectState = state
    }

    /**
     * Returns early once the view is gone, for example when a scan callback arrives after
     * onDestroyView. Only state 4 shows the on icon and the SSID. State 3 and any unknown code
     * fall to the else text, and only state 1 gets its own button label.
     */
    fun updateViews(state: Int) {
        val root = view ?: return
        root.findViewById<ImageView>(R.id.iv_wifi_status)
            .setImageResource(if (state == 4) R.mipmap.wifi_state_on else R.mipmap.wifi_state_off)
        root.findViewById<TextView>(R.id.tv_wifi_name).text = if (state == 4) wifiInfo?.ssid else ""
        root.findViewById<TextView>(R.id.tv_wifi_status).text = when (state) {
            1 -> "未授予定位权限"
            2 -> "WiFi未开启"
            4 -> "已连接"
            5 -> "定位服务未开启"
            else -> "WiFi未连接"
        }
        root.findViewById<TextView>(R.id.tv_connect).text = if (state == 1) "开启权限" else "查看WiFi列表"
    }

    /**
     * The dialog's click result goes to LocationPermissionCallback, not back into this method.
     */
    fun applyState(state: Int) {
        PermissionTipDialog(requireActivity(), state).apply {
            setOnClickListener(LocationPermissionCallback(this@WifiZLFragment))
        }.show()
    }

    /**
     * Takes a snapshot only; updateViews must run afterwards for the SSID to appear.
     */
    fun refreshWifiState() {
        wifiInfo = CurrentWifiHelper.currentState()
    }

    fun connectTo(bssid: String?) {
        lastBssid = bssid
    }

    // First shown, or back from the Wi-Fi list or a settings screen (result 222): the header
    // follows the current connection.
    override fun onResume() {
        super.onResume()
        WifiScanner.scan(requireContext(), wifiListener)
    }
}
