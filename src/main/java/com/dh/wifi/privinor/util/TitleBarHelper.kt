/*
 * Makes the status bar transparent through ImmersionBar and grows a given header view by the
 * status-bar height once, so its content sits below the bar. Every entry point that takes a View
 * goes through fit, and every one that takes a Boolean goes through mode. The one-argument
 * variants call mode with dark set to true. A weak set remembers padded views, so repeat calls
 * leave them alone.
 */
package com.dh.wifi.privinor.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import java.util.Collections
import java.util.WeakHashMap

object TitleBarHelper {

    /**
     * Backed by WeakHashMap, so entries do not keep views or their activity alive.
     */
    private val fitted: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    val helper: TitleBarHelper get() = this

    private fun fit(activity: Activity, view: View?) {
        // Runs on every call, even for a null or already fitted view, so the bar is transparent
        // either way.
        ImmersionBar.with(activity).transparentStatusBar().init()
        // add returns false for a view already in the set. This stops double padding when, say,
        // attach and bind are both called on one view.
        if (view == null || !fitted.add(view)) return
        val statusBarHeight = ImmersionBar.getStatusBarHeight(activity)
        val params = view.layoutParams
        // Only a fixed height grows; MATCH_PARENT and WRAP_CONTENT are negative and stay as they
        // are. For example, a 48 dp header with a 24 dp bar becomes 72 dp, with 24 dp more top
        // padding.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight
            view.layoutParams = params
        }
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight, view.paddingRight, view.paddingBottom)
    }

    private fun mode(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(dark).init()
    }

    fun bind(activity: Activity, view: View?) = fit(activity, view)
    fun setup(activity: Activity, view: View?) = fit(activity, view)
    fun setupTitleLayout(activity: Activity, view: View?) = fit(activity, view)
    fun adaptStatusBar(activity: Activity, view: View?) = fit(activity, view)
    fun initTitle(activity: Activity, view: View?) = fit(activity, view)
    fun init(activity: Activity, view: View?) = fit(activity, view)
    fun applyStatusBar(activity: Activity, view: View?) = fit(activity, view)
    fun fitTitleBar(activity: Activity, view: View?) = fit(activity, view)
    fun attach(activity: Activity, view: View?) = fit(activity, view)
    fun setTitleBarPadding(activity: Activity, view: View?) = fit(activity, view)
    fun initTitleBar(activity: Activity, view: View?) = fit(activity, view)
    fun setupTitleBar(activity: Activity, view: View?) = fit(activity, view)
    fun setLayoutPadding(activity: Activity, view: View?) = fit(activity, view)

    /**
     * Whatever its name says, each of these only switches the status-bar icons between dark and
     * light.
     */
    fun setEnabled(activity: Activity, dark: Boolean) = mode(activity, dark)
    fun setStatusBar(activity: Activity, dark: Boolean) = mode(activity, dark)
    fun setAnimEnabled(activity: Activity, dark: Boolean) = mode(activity, dark)
    fun setLightMode(activity: Activity, dark: Boolean) = mode(activity, dark)
    fun setVisible(activity: Activity, dark: Boolean) = mode(activity, dark)
    fun setDark(activity: Activity, dark: Boolean) = mode(activity, dark)
    fun setLightStatusBar(activity: Activity, dark: Boolean) = mode(activity, dark)

    /**
     * These always select dark icons.
     */
    fun setStatusBar(activity: Activity) = mode(activity, true)
    fun setup(activity: Activity) = mode(activity, true)
    fun setTransparentStatusBar(activity: Activity) = mode(activity, true)
    fun setTitle(activity: Activity) = mode(activity, true)
    fun applyStatusBar(activity: Activity) = mode(activity, true)
    fun init(activity: Activity) = mode(activity, true)
}
