package util.collection

object CollectionUtils {

    fun <T> toList(items: Iterable<T>?): MutableList<T> = items?.toMutableList() ?: mutableListOf()
}
