package app.shared.base.core.ui.support.screen

import android.content.res.Resources

/**
 * Returns the screen width in pixels, taken from system resources, as a float.
 */
object ScreenUtils {

    fun getScreenWidth(): Float = Resources.getSystem().displayMetrics.widthPixels.toFloat()
}
