/*
 * Settings screen for automatic cleaning. It has a switch stored under autoCleanIsOpen, a time
 * chosen with a 24-hour TimePickerDialog, and a read-only line about the last automatic run. The
 * chosen time lives in cleanTime, which only the picker changes and showTime displays. save stores
 * the switch, posts an AutoCleanData event with that time in seconds, and closes. The time is not
 * read back from storage, so each opening shows the current time.
 */
package com.dh.wifi.privinor.ui.main

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.Formatter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.core.common.util.DateUtils
import app.ui.privacy.dialog.ext.click
import com.androidx.utilcode.CoreMmkvUtils
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.bean.AutoCleanData
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.util.ToastUtils
import org.greenrobot.eventbus.EventBus
import java.util.Calendar
import java.util.Date

class AutomaticCleanActivity : BaseZLActivity() {

    /**
     * Starts at the current date and time with seconds and milliseconds set to zero, so the posted
     * value always falls on a whole minute of today.
     */
    private val cleanTime: Calendar = Calendar.getInstance().apply {
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_automatic_clean
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.init(this, findViewById<RelativeLayout>(R.id.rl_top))
        TitleBarHelper.setStatusBar(this, true)
        findViewById<ImageView>(R.id.iv_back).click { finish() }
        findViewById<CheckBox>(R.id.cb_auto_clean).isChecked = CoreMmkvUtils.getBoolean("autoCleanIsOpen")
        showTime()
        findViewById<TextView>(R.id.tv_clean_time).click {
            // The picker is seeded from cleanTime, and its callback changes only the hour and
            // minute.
            TimePickerDialog(this, { _, hour, minute ->
                cleanTime.set(Calendar.HOUR_OF_DAY, hour)
                cleanTime.set(Calendar.MINUTE, minute)
                showTime()
            }, cleanTime.get(Calendar.HOUR_OF_DAY), cleanTime.get(Calendar.MINUTE), true).show()
        }
        findViewById<TextView>(R.id.tv_save).click { save() }
        showLastClean()
    }

    private fun showTime() {
        findViewById<TextView>(R.id.tv_clean_time).text = DateUtils.format(cleanTime.time, "HH:mm")
    }

    // The sizes are the ones StatisticsHelper kept at the last automatic run.
    private fun showLastClean() {
        val time = CoreMmkvUtils.getLong("auto_clean_time")
        // A stored value of zero or less counts as no cleaning record.
        findViewById<TextView>(R.id.tv_last_clean).text = if (time <= 0L) {
            "暂无清理记录"
        } else {
            "上次清理：" + DateUtils.format(Date(time), "yyyy-MM-dd HH:mm") +
                "\n缓存：" + Formatter.formatFileSize(this, CoreMmkvUtils.getLong("auto_clean_cache_size")) +
                "，文件：" + Formatter.formatFileSize(this, CoreMmkvUtils.getLong("auto_clean_file_size")) +
                "，安装包：" + Formatter.formatFileSize(this, CoreMmkvUtils.getLong("auto_clean_apk_size"))
        }
    }

    // MainActivity compares the posted time with the current time in seconds.
    private fun save() {
        // The switch state is stored only here; leaving through the back button discards the
        // change.
        CoreMmkvUtils.set("autoCleanIsOpen", findViewById<CheckBox>(R.id.cb_auto_clean).isChecked)
        // Picking 08:30, for example, posts the epoch seconds of 08:30:00 today, even if that time
        // has already passed.
        EventBus.getDefault().post(AutoCleanData(cleanTime.timeInMillis / 1000))
        ToastUtils.show("保存成功")
        finish()
    }
}
