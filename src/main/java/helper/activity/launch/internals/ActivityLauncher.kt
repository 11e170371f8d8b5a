package helper.activity.launch.internals

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

object ActivityLauncher {

    fun start(ctx: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        AnkoInternals.internalStartActivity(ctx, cls, params)

    fun startForResult(activity: Activity, cls: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) {
        AnkoInternals.internalStartActivityForResult(activity, cls, requestCode, params)
    }

    fun startActivity(ctx: Context, cls: Class<out Activity>, vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivity(ctx, cls, params)

    @JvmName("startActivityArray")
    fun startActivity(ctx: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        AnkoInternals.internalStartActivity(ctx, cls, params)

    fun launch(activity: Activity, cls: Class<out Activity>) =
        AnkoInternals.internalStartActivity(activity, cls, arrayOf<Pair<String, Any?>>())
}
