/*
 * Form screen for one saved Wi-Fi name and password, kept in the list that
 * ContentLoader.passwords() returns. initView prefills the fields when an entry with the given id
 * exists. save validates the input, then either edits that entry in place or appends a new one
 * with the next id, stamps the current time as its tip, and returns RESULT_OK. For a new entry,
 * the security type is looked up in the Wi-Fi scan results by exact SSID.
 */
package com.dh.wifi.privinor.ui.main

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.core.common.util.DateUtils
import app.wifi.core.WifiScanner
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.bean.PasswordInfo
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.util.ToastUtils
import com.tools.core.lib.loader.ContentLoader
import java.util.Date

/**
 * Adds (extra "password_id" -1) or edits (the entry's id) a saved Wi-Fi password, writes the list
 * back and finishes.
 */
class AddWifiPasswordZLActivity : BaseZLActivity() {
    /**
     * Stays -1, or holds an id that matches no entry, when a new entry is being added; save then
     * appends instead of editing.
     */
    private var passwordId = -1

    override fun getLayoutId() = R.layout.activity_add_wifi_password

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.setupTitleBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        passwordId = intent.getIntExtra("password_id", -1)
        // An id that matches nothing leaves the fields empty and the default title in place.
        ContentLoader.passwords().firstOrNull { it.id == passwordId }?.let {
            findViewById<TextView>(R.id.tv_title).text = "编辑WiFi密码"
            findViewById<EditText>(R.id.et_wifi_name).setText(it.name)
            findViewById<EditText>(R.id.et_wifi_password).setText(it.password)
        }
        findViewById<TextView>(R.id.tv_save).setOnClickListener { save() }
    }

    private fun save() {
        val name = findViewById<EditText>(R.id.et_wifi_name).text.toString()
        val password = findViewById<EditText>(R.id.et_wifi_password).text.toString()
        // The name must contain a non-space character, while any non-empty password passes, even
        // one made of spaces.
        if (name.isBlank()) {
            ToastUtils.show("请输入WiFi名称")
            return
        }
        if (password.isEmpty()) {
            ToastUtils.show("请输入WiFi密码")
            return
        }
        // save changes this list in place; an edit modifies an element of it before the whole list
        // is written back.
        val list = ContentLoader.passwords()
        val tip = DateUtils.format(Date(), "yyyy-MM-dd HH:mm")
        val old = list.firstOrNull { it.id == passwordId }
        if (old == null) {
            // The next id is one above the largest: ids 0, 3 and 5 give 6, and an empty list gives
            // 0.
            val id = (list.maxOfOrNull { it.id } ?: -1) + 1
            list.add(PasswordInfo(id, name, password, typeOf(name), tip))
        } else {
            // An edit keeps the entry's id and its stored type; only the name, password and tip
            // change.
            old.name = name
            old.password = password
            old.tip = tip
        }
        ContentLoader.savePasswords(list)
        setResult(RESULT_OK)
        finish()
    }

    /** Security kind from the latest scan of that SSID: WPA3 1, WEP 2, open 3, else 0. */
    @Suppress("DEPRECATION")
    private fun typeOf(ssid: String): Int {
        val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val results = try {
            // A SecurityException or a null list both become an empty list, which leads to type 0.
            wifi.scanResults.orEmpty()
        } catch (e: SecurityException) {
            emptyList()
        }
        // Only the first result with exactly this SSID is used; no match gives 0.
        val caps = results.firstOrNull { it.SSID == ssid }?.capabilities ?: return 0
        // Maps the text label from encryptionOf; any label not listed here gives 0.
        return when (WifiScanner.encryptionOf(caps)) {
            "WPA3" -> 1
            "WEP" -> 2
            "开放" -> 3
            else -> 0
        }
    }
}
