// Stand-in for the result listener of the SoulPermission library (not served by any registry).
package app.permission.callback

import app.permission.util.Permission

interface PermissionListener {
    fun onGranted(permissions: Array<Permission>)
    fun onDenied(permissions: Array<Permission>)
}
