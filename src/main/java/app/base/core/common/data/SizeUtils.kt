/*
 * Divides kilobytes by 1024 into an entry with an MB/s unit (2048 gives 2.0), and prints doubles
 * with two decimals.
 */
package app.base.core.common.data

import java.util.Locale

object SizeUtils {
    class SizeEntry(val value: Double, val unit: String)

    fun formartkbSize(kb: Long): SizeEntry = SizeEntry(kb / 1024.0, "MB/s")

    fun formatDouble(v: Double): String = String.format(Locale.US, "%.2f", v)
}
