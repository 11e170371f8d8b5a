/*
 * Key-value storage in the private SharedPreferences file core_mmkv, reached through
 * ZLMyApplication's context, so nothing here works before that context is set. The many names are
 * aliases over a few typed getters and setters. Writes use apply, except commit and
 * commitSharedPreference, which write synchronously.
 */
package com.androidx.utilcode

import android.content.Context
import android.content.SharedPreferences
import com.dh.wifi.privinor.app.ZLMyApplication

object CoreMmkvUtils {

    /**
     * Fetched on each access rather than cached.
     */
    private val prefs: SharedPreferences
        get() = ZLMyApplication.getContext().getSharedPreferences("core_mmkv", Context.MODE_PRIVATE)

    /**
     * A key stored with another type makes the getter throw ClassCastException, and the default is
     * returned instead, so put(k, 5) followed by getBoolean(k) yields false.
     */
    private inline fun <T> safely(def: T, block: SharedPreferences.() -> T): T =
        try {
            prefs.block()
        } catch (e: ClassCastException) {
            def
        }

    fun getInstance(): CoreMmkvUtils = this

    fun set(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun put(key: String, value: Boolean) = set(key, value)

    fun put(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun put(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun commit(key: String, value: Long) {
        prefs.edit().putLong(key, value).commit()
    }

    fun getBoolean(key: String): Boolean = safely(false) { getBoolean(key, false) }

    fun getLong(key: String): Long = safely(0L) { getLong(key, 0L) }

    fun getInt(key: String): Int = safely(0) { getInt(key, 0) }

    fun getString(key: String): String? = safely(null) { getString(key, null) }

    /**
     * The elvis makes the non-null return type hold even when the lookup yields null.
     */
    fun getString(key: String, def: String): String = safely(def) { getString(key, def) } ?: def

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getSharedPreference(key: String, def: String): String = getString(key, def)

    fun commitSharedPreference(key: String, value: String) {
        prefs.edit().putString(key, value).commit()
    }

    fun save(key: String, value: String) = putString(key, value)

    fun read(key: String): String? = getString(key)

    fun sendEvent(key: String, value: String) = putString(key, value)

    fun isRequested(key: String): Boolean = getBoolean(key)

    fun saveFlag(key: String, value: Boolean) = set(key, value)
}
