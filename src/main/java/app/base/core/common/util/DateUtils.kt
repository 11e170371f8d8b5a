package app.base.core.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats dates with a new SimpleDateFormat under Locale.US on each call; getToday, sourceValue
 * and getStamp all return today's date as yyyy-MM-dd.
 */
object DateUtils {

    fun getToday(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.US).format(date)

    fun sourceValue(): String = getToday()

    fun getStamp(): String = getToday()
}
