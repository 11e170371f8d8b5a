/*
 * Checks the battery health, safety check and phone cooling screens. Battery state reaches the
 * health screen through sticky ACTION_BATTERY_CHANGED broadcasts built by battery and through the
 * shadowed BatteryManager. The safety check is stepped by a TestScheduler that replaces RxJava's
 * computation scheduler. The cooling flow goes through runCooling, which expects the cooling
 * screen to finish with result 301 and leave a lower temperature in TemperatureManager. Intents
 * and results between screens are passed by hand, as Robolectric only records them.
 */
package com.dh.wifi.privinor.ui.main

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.base.core.common.manager.TemperatureManager
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.MainActivity
import com.dh.wifi.privinor.ui.phonecool.ZLPhoneCoolingActivity
import com.dh.wifi.privinor.ui.phonecool.ZLPhoneCoolingFirstActivity
import com.dh.wifi.privinor.ui.phonecool.ZLPhoneCoolingFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BatteryCoolingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * With ms 0, runs only tasks already due; a positive ms also advances the looper clock.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).run { if (ms == 0L) idle() else idleFor(Duration.ofMillis(ms)) }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)!!.text.toString()

    /**
     * Scale is fixed at 50, so the shown percent is level*100/50: level 40 shows 80%, 30 shows
     * 60%. Voltage 4123 mV shows as 4.12V, and temperature 312 tenths as 31.2°C.
     */
    private fun battery(level: Int, health: Int, plugged: Int) = Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 50)
        .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
        .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)

    @Test
    fun batteryHealthFollowsBroadcasts() {
        // Sent sticky before the activity starts, so the receiver it registers gets this state at
        // once.
        app.sendStickyBroadcast(battery(40, BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_AC))
        val act = Robolectric.buildActivity(ZLBatteryHealthyActivity::class.java).setup().get()
        idle()
        assertEquals("正在充电：80%", text(act, R.id.tv_percent))
        assertEquals("充电中", text(act, R.id.tv_charging_way))
        assertEquals("优秀", text(act, R.id.tv_health))
        assertEquals("4.12V", text(act, R.id.tv_voltage))
        assertEquals("31.2°C", text(act, R.id.tv_temp))

        // The current is set negative in microamps. The screen later shows its magnitude cut to
        // whole mA, 1234 from -1234567, once the next battery broadcast arrives.
        shadowOf(act.getSystemService(BatteryManager::class.java))
            .setLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -1234567)
        // Unplugging switches both texts to discharging and keeps the last percent.
        app.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        idle()
        assertEquals("正在放电：80%", text(act, R.id.tv_percent))
        assertEquals("放电中", text(act, R.id.tv_charging_way))

        // Overheat health turns both health texts to the same poor rating.
        app.sendStickyBroadcast(battery(30, BatteryManager.BATTERY_HEALTH_OVERHEAT, 0))
        idle()
        assertEquals("正在放电：60%", text(act, R.id.tv_percent))
        assertEquals("较差", text(act, R.id.tv_health))
        assertEquals("较差", text(act, R.id.tv_healthy_state))
        assertEquals("1234mA", text(act, R.id.tv_electricity))
    }

    @Test
    fun safetyCheckMarksRowsInTurn() {
        val clock = TestScheduler()
        // This class has no @After, so the try/finally resets the handler even when an assertion
        // fails.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val act = Robolectric.buildActivity(SafeSpeedZLActivity::class.java).setup().get()
            val start = act.findViewById<TextView>(R.id.tv_start)!!
            start.performClick()
            assertEquals("检测中", start.text.toString())
            // A second tap while the check runs only shows the in-progress toast.
            start.performClick()
            assertEquals("正在检测中...", ShadowToast.getTextOfLatestToast())
            // Two seconds mark only the first row. Six seconds in total mark all three and switch
            // the button to its run-again text.
            clock.advanceTimeBy(2, TimeUnit.SECONDS); idle()
            assertEquals("安全", text(act, R.id.tv_progress_name_1))
            assertEquals("待检查", text(act, R.id.tv_progress_name_2))
            clock.advanceTimeBy(4, TimeUnit.SECONDS); idle()
            assertEquals(listOf("安全", "安全", "安全"),
                listOf(R.id.tv_progress_name_1, R.id.tv_progress_name_2, R.id.tv_progress_name_3).map { text(act, it) })
            assertEquals("再次检测", start.text.toString())
        } finally {
            RxJavaPlugins.reset()
        }
    }

    /**
     * Expects the cooling screen to finish by itself within 4 s of looper time, with result code
     * 301.
     */
    private fun runCooling(intent: Intent): Activity {
        assertEquals(ZLPhoneCoolingActivity::class.java.name, intent.component!!.className)
        val cooling = Robolectric.buildActivity(ZLPhoneCoolingActivity::class.java, intent).setup().get()
        idle(4000)
        assertTrue(cooling.isFinishing)
        assertEquals(301, shadowOf(cooling).resultCode)
        return cooling
    }

    @Test
    fun coolingFromToolScreenLowersTemperature() {
        val first = Robolectric.buildActivity(ZLPhoneCoolingFirstActivity::class.java).setup().get()
        val before = TemperatureManager.getInstance().temperature
        // The starting temperature must lie in 25..39, and the tip shows it truncated to an
        // integer.
        assertTrue(before in 25f..39f)
        assertEquals("当前手机温度${before.toInt()}°，降温可缓解手机发热", text(first, R.id.tv_tem_tip))
        first.findViewById<View>(R.id.tv_to_cooling)!!.performClick()
        assertTrue(first.isFinishing)
        // The intent the first screen started is built into an activity by hand, because
        // Robolectric only records it.
        runCooling(shadowOf(first).nextStartedActivity!!)
        assertTrue(TemperatureManager.getInstance().temperature < before)
    }

    @Test
    fun coolingTabRedrawsOnResult() {
        CoreMmkvUtils.set("isAgreeAgreement", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ll_five opens the cooling tab.
        main.findViewById<View>(R.id.ll_five)!!.performClick()
        idle()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<ZLPhoneCoolingFragment>().first().requireView()
        val before = TemperatureManager.getInstance().temperature.toInt()
        assertEquals(before.toString(), tab.findViewById<TextView>(R.id.tv_temp_one)!!.text.toString())
        tab.findViewById<View>(R.id.tv_to_cooling)!!.performClick()
        val request = shadowOf(main).nextStartedActivityForResult!!
        runCooling(request.intent)
        // Result 301 is fed to MainActivity by hand, because the separately built cooling activity
        // is not linked to it; the tab then shows the lowered temperature.
        shadowOf(main).receiveResult(request.intent, 301, null)
        idle()
        val after = TemperatureManager.getInstance().temperature.toInt()
        assertTrue(after < before)
        assertEquals(after.toString(), tab.findViewById<TextView>(R.id.tv_temp_one)!!.text.toString())
    }
}
