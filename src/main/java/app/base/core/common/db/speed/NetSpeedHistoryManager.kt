/*
 * Keeps speed-test records as one JSON array string in key-value storage, newest first. save reads
 * the whole list, prepends the new record, trims it and rewrites it, so each call parses and
 * writes everything.
 */
package app.base.core.common.db.speed

import com.androidx.utilcode.CoreMmkvUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object NetSpeedHistoryManager {
    private const val KEY = "net_speed_history"
    private const val MAX = 50
    private val gson = Gson()

    fun save(bean: NetSpeedBean) {
        val records = list()
        records.add(0, bean)
        // Removes from the tail so at most 50 records remain; the oldest are dropped first.
        while (records.size > MAX) records.removeAt(records.size - 1)
        CoreMmkvUtils.putString(KEY, gson.toJson(records))
    }

    fun list(): MutableList<NetSpeedBean> {
        val json = CoreMmkvUtils.getString(KEY)
        // Missing, blank or unparsable JSON all give an empty list, so a corrupt value is
        // overwritten on the next save.
        if (json.isNullOrBlank()) return mutableListOf()
        return try {
            gson.fromJson<MutableList<NetSpeedBean>>(json, object : TypeToken<MutableList<NetSpeedBean>>() {}.type)
                ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
    }
}
