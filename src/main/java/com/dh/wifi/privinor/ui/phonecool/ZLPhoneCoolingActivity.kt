/*
 * Counts the shown temperature down from the stored value over 3 s. At the end it writes the lower
 * value back to TemperatureManager, sets result 301 and closes.
 */
package com.dh.wifi.privinor.ui.phonecool

import android.os.Bundle
import android.widget.LinearLayout
import app.base.core.common.manager.TemperatureManager
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.view.NumberAnimTextView
import com.dh.wifi.privinor.util.TitleBarHelper
import java.util.Random

class ZLPhoneCoolingActivity : BaseZLActivity() {

    override fun getLayoutId(): Int = R.layout.activity_phone_cooling

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.bind(this, findViewById<LinearLayout>(R.id.rl_top))
        val from = TemperatureManager.getInstance().temperature.toInt()
        // Drops by 3 to 8 degrees but never below 20, unless the start is already under 20, in
        // which case it stays put. For example, 40 with nextInt 2 gives 35, 22 always gives 20,
        // and 18 stays 18.
        val to = (from - 3 - Random().nextInt(6)).coerceAtLeast(minOf(from, 20))
        val tvTemp = findViewById<NumberAnimTextView>(R.id.tv_temp_one)
        tvTemp.setDuration(3000)
        tvTemp.setOnEndLisenter {
            // Skips the write if the screen is already finishing, so leaving early keeps the old
            // temperature.
            if (!isFinishing) {
                TemperatureManager.getInstance().temperature = to.toFloat()
                setResult(301)
                finish()
            }
        }
        tvTemp.setNumberString(from.toString(), to.toString())
    }
}
