// Stand-in for the RxPermissions and SoulPermission requesters (not served by any registry):
// asks for runtime permissions through a headless androidx Fragment.
package app.permission.util

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.permission.bean.Permissions
import app.permission.callback.PermissionListener
import com.androidx.utilcode.CoreAppActivityUtil
import io.reactivex.Observable

/**
 * Asks for runtime permissions through a headless RequestFragment and reports the denied names
 * once; with no context, every permission counts as denied.
 */
class PermissionRequester private constructor(
    private val activity: FragmentActivity?,
    private val fragment: Fragment?
) {

    constructor(activity: FragmentActivity) : this(activity, null)

    constructor(fragment: Fragment) : this(null, fragment)

    /**
     * Unlike RxPermissions, whose request emits a Boolean, this emits one PermissionResult that
     * names all permissions joined by ", " and is granted only if none was denied.
     */
    fun request(vararg permissions: String): Observable<PermissionResult> =
        Observable.create { emitter ->
            ask(arrayOf(*permissions)) { denied ->
                emitter.onNext(PermissionResult(permissions.joinToString(", "), denied.isEmpty()))
                emitter.onComplete()
            }
        }

    fun checkAndRequest(permissions: Permissions, listener: PermissionListener) {
        val names = permissions.names
        ask(names) { denied ->
            if (denied.isEmpty()) {
                listener.onGranted(names.map { Permission(it, true) }.toTypedArray())
            } else {
                listener.onDenied(denied.map { Permission(it, false) }.toTypedArray())
            }
        }
    }

    fun request(permissions: Permissions, listener: PermissionListener) =
        checkAndRequest(permissions, listener)

    private fun ask(permissions: Array<String>, done: (List<String>) -> Unit) {
        val context = activity ?: fragment?.context
        if (context == null) {
            done(permissions.toList())
            return
        }
        val missing = permissions.filter {
            Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            done(emptyList())
            return
        }
        val manager: FragmentManager =
            activity?.supportFragmentManager ?: fragment!!.childFragmentManager
        val request = RequestFragment()
        request.requested = permissions
        request.onResult = done
        manager.beginTransaction().add(request, TAG).commitNowAllowingStateLoss()
        @Suppress("DEPRECATION")
        request.requestPermissions(permissions, REQUEST_CODE)
    }

    class RequestFragment : Fragment() {
        var requested: Array<String> = emptyArray()
        var onResult: ((List<String>) -> Unit)? = null

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<out String>, grantResults: IntArray
        ) {
            if (requestCode != REQUEST_CODE) return
            val denied = permissions.filterIndexed { i, _ ->
                grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED
            }
            val result = onResult
            onResult = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            result?.invoke(if (permissions.isEmpty()) requested.toList() else denied)
        }
    }

    companion object {
        private const val TAG = "app.permission.request"
        private const val REQUEST_CODE = 42

        @JvmStatic
        fun getInstance(): PermissionRequester = PermissionRequester(
            CoreAppActivityUtil.getInstance().currentActivity() as? FragmentActivity, null
        )
    }
}
