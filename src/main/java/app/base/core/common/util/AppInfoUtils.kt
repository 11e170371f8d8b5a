/*
 * Supplies device and app identity: a device id, the version name, a channel read from manifest
 * metadata, and a comparison of dotted version strings. Each lookup has a fallback, so callers get
 * a value instead of null.
 */
package app.base.core.common.util

import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.app.ZLMyApplication
import java.util.UUID

object AppInfoUtils {

    fun getDeviceId(): String {
        val context = ZLMyApplication.getContext()
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // ANDROID_ID wins when present; otherwise a random UUID is created once, stored, and
        // reused on later calls.
        if (!androidId.isNullOrBlank()) return androidId
        val stored = CoreMmkvUtils.getString("device_id")
        if (!stored.isNullOrBlank()) return stored
        val created = UUID.randomUUID().toString()
        CoreMmkvUtils.putString("device_id", created)
        return created
    }

    fun deviceId(): String = getDeviceId()

    fun currentVersionName(): String {
        val context = ZLMyApplication.getContext()
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "1.0.0"
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0.0"
        }
    }

    fun appVersion(): String = currentVersionName()

    fun channelName(activity: Activity): String? {
        val channel = try {
            activity.packageManager.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("UMENG_CHANNEL")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        // A missing, blank or unreadable channel falls back to official.
        return if (channel.isNullOrBlank()) "official" else channel
    }

    /**
     * Compares numeric parts from left to right and pads the shorter version with zeros. For
     * example, 1.2 against 1.2.1 returns true, 1.10 against 1.9 returns false, and equal versions
     * return false.
     */
    fun isNewer(current: String, offered: String): Boolean {
        val a = parts(current)
        val b = parts(offered)
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (y != x) return y > x
        }
        return false
    }

    private fun parts(version: String): List<Int> =
        version.split(".").map { part -> part.filter { it.isDigit() }.take(9).toIntOrNull() ?: 0 }
}
