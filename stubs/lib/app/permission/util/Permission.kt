// Stand-in for the per-permission item of the SoulPermission library (not served by any registry).
package app.permission.util

class Permission(val permissionName: String, val granted: Boolean)
