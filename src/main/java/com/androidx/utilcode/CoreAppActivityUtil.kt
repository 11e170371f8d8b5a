/*
 * Tracks live activities through lifecycle callbacks in a list ordered by last resume, so the end
 * of the list holds the most recently resumed activity. register must run from the Application
 * before currentActivity or popAllActivity can return anything. Every access to the list is
 * synchronized on the list itself.
 */
package com.androidx.utilcode

import android.app.Activity
import android.app.Application
import android.os.Bundle

class CoreAppActivityUtil private constructor() {

    private val activities = ArrayList<Activity>()

    fun register(app: Application) {
        synchronized(activities) { activities.clear() }
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                synchronized(activities) { activities.add(activity) }
            }

            // Moving the activity to the end keeps the resume order.
            override fun onActivityResumed(activity: Activity) {
                synchronized(activities) {
                    activities.remove(activity)
                    activities.add(activity)
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                synchronized(activities) { activities.remove(activity) }
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }

    /**
     * Skips activities that are finishing; returns null when the list is empty or every entry is
     * finishing.
     */
    fun currentActivity(): Activity? = synchronized(activities) { activities.lastOrNull { !it.isFinishing } }

    fun popAllActivity() {
        // Finishes a snapshot outside the lock; the destroy callbacks remove the entries later.
        val copy = synchronized(activities) { ArrayList(activities) }
        copy.forEach { it.finish() }
    }

    companion object {
        private val instance = CoreAppActivityUtil()

        @JvmStatic
        fun getInstance(): CoreAppActivityUtil = instance
    }
}
