// Stand-in for the permission set builder of the SoulPermission library (not served by any registry).
package app.permission.bean

class Permissions(val names: Array<String>) {
    companion object {
        @JvmStatic
        fun build(vararg names: String): Permissions = Permissions(arrayOf(*names))
    }
}

fun permission(vararg names: String): Permissions = Permissions(arrayOf(*names))
