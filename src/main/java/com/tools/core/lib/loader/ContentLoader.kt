package com.tools.core.lib.loader

import android.app.Activity
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.bean.PasswordInfo
import com.dh.wifi.privinor.ui.connect.adapter.DSPasswordAdapter
import com.dh.wifi.privinor.ui.main.PasswordListType
import com.google.gson.Gson

/**
 * Reads and writes the saved Wi-Fi passwords ("password_list", a Gson list of PasswordInfo).
 */
object ContentLoader {
    private const val KEY = "password_list"

    fun load(activity: Activity, adapter: DSPasswordAdapter) {
        adapter.setNewData(passwords())
    }

    /** The stored list; missing, empty or unreadable → empty. */
    fun passwords(): MutableList<PasswordInfo> {
        val json = CoreMmkvUtils.getString(KEY)
        if (json.isNullOrEmpty()) return ArrayList()
        return try {
            Gson().fromJson<List<PasswordInfo>>(json, PasswordListType().type)?.toMutableList() ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }

    fun savePasswords(list: List<PasswordInfo>) {
        CoreMmkvUtils.putString(KEY, Gson().toJson(list))
    }
}
