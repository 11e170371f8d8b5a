/*
 * Application entry point that publishes its context for static access, starts activity tracking
 * and starts Koin with appModule.
 */
package com.dh.wifi.privinor.app

import android.app.Application
import android.content.Context
import com.androidx.utilcode.CoreAppActivityUtil
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class ZLMyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because getContext throws on the uninitialized lateinit until this line runs.
        appContext = applicationContext
        CoreAppActivityUtil.getInstance().register(this)
        // Stops any running Koin context so that startKoin does not fail on a second start in the
        // same process.
        stopKoin()
        startKoin {
            androidContext(this@ZLMyApplication)
            modules(appModule)
        }
    }

    companion object {
        private lateinit var appContext: Context

        @JvmStatic
        fun getContext(): Context = appContext
    }
}
