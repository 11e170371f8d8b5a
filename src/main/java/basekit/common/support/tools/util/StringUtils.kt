package basekit.common.support.tools.util

object StringUtils {

    fun isNoBlank(s: String?): Boolean = s.isNullOrBlank()
}
