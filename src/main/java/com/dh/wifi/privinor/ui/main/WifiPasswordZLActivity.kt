/*
 * Shows saved Wi-Fi password entries in a list and lets the user add, edit, delete or copy them.
 * The entries live as one JSON array string under the key "password_list", read and written
 * through CoreMmkvUtils, which is imported twice under different names. initView builds the screen
 * and then calls loadPasswords to fill the adapter. Row taps go to the companion's
 * onItemChildClick; a confirmed delete goes through confirmDelete to deletePassword, which
 * rewrites the JSON and reloads. Add and edit both open AddWifiPasswordZLActivity with request
 * code 999, and onActivityResult reloads the list when that screen returns.
 */
package com.dh.wifi.privinor.ui.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.connect.adapter.DSPasswordAdapter as ZLPasswordAdapter
import com.dh.wifi.privinor.bean.PasswordInfo
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.startActivityForResult
import app.ui.privacy.dialog.ext.fillSlot as showAd
import app.ui.privacy.dialog.ext.runGate as withPermission
import app.ui.privacy.dialog.agreement.DeletePasswordDialog as PasswordDeleteDialog
import com.androidx.utilcode.CoreMmkvUtils as PreferenceHelper
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.ui.clean.ViewClickHelper

class WifiPasswordZLActivity : BaseZLActivity() {
    /**
     * Stays null until initView assigns it. loadPasswords and deletePassword dereference it with
     * !!, so neither may run before initView.
     */
    var adapter: ZLPasswordAdapter? = null
    // 加载广告
    override fun loadAd() {
        val adContainer = findViewById<FrameLayout>(R.id.fl_a_container)
        showAd(this, adContainer)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both flags are set to true every time this screen is built.
        CoreMmkvUtils.set("isFirst", true)
        CoreMmkvUtils.set("isFirstWifi", true)

        val titleRl = findViewById<RelativeLayout>(R.id.rl_top)
        TitleBarHelper.setupTitleBar(this, titleRl)
        TitleBarHelper.applyStatusBar(this)
        // 返回点击
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(this, it) }

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(linearLayoutManager)
        // Inside apply, this is the adapter, so setAdapter(this) attaches it to the list. The
        // listener's adapter parameter hides the field, and the activity is reached through the
        // labelled this.
        adapter = ZLPasswordAdapter(this).apply {
            findViewById<RecyclerView>(R.id.recycler_view).setAdapter(this)
            setEmptyView(R.layout.empty_layout)
            setOnItemChildClickListener { adapter, view, position ->
                onItemChildClick(this@WifiPasswordZLActivity, adapter, view, position)
            }
        }

        ViewClickHelper.bindClick(findViewById<TextView>(R.id.tv_password_add), object : ViewClickHelper.OnViewClickListener {
            override fun onClick() {
                // A password_id of -1 marks a new entry. Editing passes the entry's real id under
                // the same extra and the same request code 999.
                withPermission(this@WifiPasswordZLActivity) { startActivityForResult<AddWifiPasswordZLActivity>(999, "password_id" to -1) }
            }
        })

        loadPasswords()
    }

    /**
     * Every path hands the adapter a list. A null or empty string gives an empty list. A stored
     * "[]" parses to an empty list and also ends in a fresh empty ArrayList.
     */
    fun loadPasswords() {
        val json = PreferenceHelper.getString("password_list")
        if (json.isNullOrEmpty()) {
            adapter!!.setNewData(arrayListOf())
        } else {
            val list: List<PasswordInfo> =
                Gson().fromJson(json, object : TypeToken<List<PasswordInfo>>() {}.type)
            if (list.isNotEmpty()) {
                adapter!!.setNewData(list as MutableList<PasswordInfo>)
            } else {
                adapter!!.setNewData(arrayListOf())
            }
        }
    }

    /**
     * Reads, edits and rewrites the whole stored array. For stored ids [3, 5, 5] and info.id 5,
     * the result saved is [3, 5]. If no id matches, found is null, nothing is removed, and the
     * same list is written back before the reload.
     */
    fun deletePassword(info: PasswordInfo) {
        val json = PreferenceHelper.getString("password_list")
        val list = Gson().fromJson<Any>(json, object : TypeToken<List<PasswordInfo>>() {}.type) as MutableList<PasswordInfo>
        // only the first entry with a matching id is removed
        val found = list.find {
            it.id == info.id
        }
        list.remove(found)
        val newJson = Gson().toJson(list)
        PreferenceHelper.putString("password_list", newJson)
        loadPasswords()
    }

    override fun getLayoutId(): Int = R.layout.activity_wifi_password

    /**
     * 密码管理点击item事件点击
     */
    companion object {
        /**
         * position indexes the adapter's current data, and the entry is cast to PasswordInfo. A
         * view id not handled below does nothing.
         */
        fun onItemChildClick(activity: WifiPasswordZLActivity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val info = adapter.data[position] as PasswordInfo
            when (view.id) {
                R.id.iv_pwd_edit -> withPermission(activity) { activity.startActivityForResult<AddWifiPasswordZLActivity>(999, "password_id" to info.id) }
                R.id.iv_pwd_delete -> withPermission(activity) {
                    // The dialog only deletes through its confirm listener, so dismissing it
                    // leaves storage unchanged.
                    PasswordDeleteDialog(activity, info.name!!).apply {
                        setOnConfirmListener(object : PasswordDeleteDialog.OnConfirmListener {
                            override fun onConfirm() {
                                confirmDelete(activity, info)
                            }
                        })
                    }.show()
                }
                R.id.tv_copy_name -> {
                    val manager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Both copy branches put a plain-text clip labelled "Label" on the clipboard
                    // and show the same toast. They differ only in copying the name or the
                    // password.
                    val clip = ClipData.newPlainText("Label", info.name)
                    manager.setPrimaryClip(clip)
                    Toast.makeText(activity.application, "复制成功", Toast.LENGTH_SHORT).show()
                }
                R.id.tv_copy_password -> {
                    val manager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Label", info.password)
                    manager.setPrimaryClip(clip)
                    Toast.makeText(activity.application, "复制成功", Toast.LENGTH_SHORT).show()
                }
            }
        }
        fun confirmDelete(
            activity: WifiPasswordZLActivity,
            info: PasswordInfo
        ) {
            activity.deletePassword(info)
        }

        fun onBackClick(activity: WifiPasswordZLActivity, it: View) {
            activity.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is reloaded for request 999 whatever resultCode is, so a cancelled add or edit
        // also refreshes it.
        if (requestCode == 999) {
            loadPasswords()
        }
    }
}
