// Stand-in for the result item of the RxPermissions library (not served by any registry).
package app.permission.util

class PermissionResult(val name: String, val granted: Boolean)
