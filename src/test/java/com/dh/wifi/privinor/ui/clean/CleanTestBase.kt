/*
 * Gives the clean-feature tests a shared Robolectric harness. Each test's setup reroutes RxJava so
 * that timed work waits on a manual clock while io and main-thread work run inline. It also marks
 * the agreement accepted and grants storage access, and teardown undoes this. Activities are
 * opened through open, which records each controller so teardown can destroy it. The click helpers
 * drain the main looper afterwards, so posted work has run before the next assertion.
 */
package com.dh.wifi.privinor.ui.clean

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.ui.MainActivity
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/** Computation ticks run on [ts]; io scans and main-thread hops run inline; storage access granted. */
abstract class CleanTestBase {
    /**
     * Manual clock for computation-scheduler work; nothing timed on it fires until a test advances
     * it.
     */
    protected val ts = TestScheduler()
    protected val app get() = RuntimeEnvironment.getApplication()
    protected lateinit var main: MainActivity
    /**
     * Every controller built by open, kept so teardown can stop and destroy it.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun baseSetUp() {
        // Installed before any activity is opened, so subscriptions made while an activity is
        // created already use these schedulers.
        RxJavaPlugins.setComputationSchedulerHandler { ts }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        CoreMmkvUtils.set("isAgreeAgreement", true)
        // Environment.isExternalStorageManager() reads the first external dir, which Robolectric lists only once added.
        ShadowEnvironment.addExternalDir("external")
        grantStorage(true)
    }

    @After
    fun baseTearDown() {
        // The newest activity is torn down first. runCatching lets the rest finish if one
        // controller was already destroyed or throws. The plugin resets keep these schedulers from
        // leaking into the next test.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    /**
     * Turning access off both denies the two runtime permissions and sets the all-files app op to
     * errored, so every storage check fails together; media stays mounted either way.
     */
    protected fun grantStorage(on: Boolean) {
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Robolectric 4.18.1 has no ShadowEnvironment.setIsExternalStorageManager: the all-files
        // answer of Environment.isExternalStorageManager() comes from this app op.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            "android:manage_external_storage", app.applicationInfo.uid, app.packageName,
            if (on) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
        if (on) shadowOf(app).grantPermissions(*perms) else shadowOf(app).denyPermissions(*perms)
    }

    /**
     * Runs main-looper tasks due within ms; the default 0 runs only what is already due.
     */
    protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    protected fun file(path: String, bytes: Int = 16, age: Long = 0): File =
        File(Environment.getExternalStorageDirectory(), path).apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(bytes))
            // Backdates every file by one minute plus age. For example, age 50_000 gives a time
            // 110 s ago, which gives files written in the same instant a fixed newest-first order.
            setLastModified(System.currentTimeMillis() - 60_000 - age)
        }

    /**
     * Builds the activity and runs it through resume, records its controller for teardown, then
     * drains the looper once.
     */
    protected fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get().also { idle() }

    /** MainActivity with the clean tab selected; returns the tab's view. */
    protected fun cleanTab(): View {
        main = open(MainActivity::class.java)
        main.click(com.dh.wifi.privinor.R.id.ll_two)
        // Throws if no CleanFragmentFF is attached or its view is not created yet.
        return main.supportFragmentManager.fragments.first { it is CleanFragmentFF }.requireView()
    }

    /**
     * Takes the next started intent off the shadow's queue, so a second call returns the one after
     * it.
     */
    protected fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity!!

    protected fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = next(from)
        // Fails before building anything when the started activity is not the expected class.
        assertEquals(cls.name, intent.component!!.className)
        return open(cls, intent)
    }

    protected fun Activity.click(id: Int) { findViewById<View>(id)!!.performClick(); idle() }
    protected fun View.click(id: Int) { findViewById<View>(id)!!.performClick(); idle() }
    protected fun Activity.t(id: Int) = findViewById<TextView>(id)!!.text.toString()
    protected fun View.t(id: Int) = findViewById<TextView>(id)!!.text.toString()
    protected fun dialogClick(id: Int) { ShadowDialog.getLatestDialog()!!.findViewById<View>(id)!!.performClick(); idle() }

    /**
     * RecyclerView binds no rows until it is measured and laid out, so each tap first lays the
     * list out at 1080x4000. A position that still gets no holder fails on the !!.
     */
    protected fun tap(rv: RecyclerView, vararg positions: Int) = positions.forEach {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(it)!!.itemView.performClick()
    }
}
