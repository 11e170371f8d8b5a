/*
 * Scans the WeChat folder for cache files, shows their count and total size, and on a tap deletes
 * them before moving on to WeChatAnimActivityFF. Scanning and deleting both run as RxJava Singles
 * on the io scheduler and deliver on the main thread. They share the single disposable field, so
 * starting either one disposes the other, and onDestroy disposes whichever is live. cacheFiles
 * holds the last scan result, and the cleaning flag blocks a second clean until one fails.
 */
package com.dh.wifi.privinor.ui.clean

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.format.Formatter
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.core.common.manager.TemperatureManager
import app.ui.privacy.dialog.ext.click
import app.ui.privacy.dialog.ext.prepareView
import app.ui.privacy.dialog.ext.runWithStorage
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.bean.FileBean
import com.dh.wifi.privinor.ui.clean.repository.MediaRepository
import com.dh.wifi.privinor.util.TitleBarHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WeChatClearActivityFF : BaseZLActivity() {

    /**
     * Null until a scan succeeds; in that case clean falls back to a fresh scan on the io thread.
     */
    private var cacheFiles: List<FileBean>? = null
    private var disposable: Disposable? = null
    /**
     * Set only inside the runWithStorage block and cleared only on error; on success the activity
     * finishes instead.
     */
    private var cleaning = false

    override fun getLayoutId(): Int {
        return R.layout.activity_wechat_clear
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.init(this, findViewById<RelativeLayout>(R.id.rl_waste))
        TitleBarHelper.setStatusBar(this, true)
        findViewById<RelativeLayout>(R.id.rl_waste).click { onBackPressed() }
        findViewById<TextView>(R.id.tv_clean).click { clean() }
        prepareView(findViewById<FrameLayout>(R.id.fl_g_a))
        // The first scan is placed in a runWithStorage block; onActivityResult is the other place
        // that starts a scan.
        runWithStorage { scan() }
    }

    private fun scan() {
        // Cancels an earlier scan or clean still in flight, so only the newest result reaches the
        // screen.
        disposable?.dispose()
        // Scan errors are dropped by the empty error handler, which leaves the size text and
        // cacheFiles as they were.
        disposable = Single.fromCallable { MediaRepository.getInstance(this).getWeChatCache() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                cacheFiles = list
                // Sums raw byte lengths before formatting; for example, files of 500 and 1500
                // bytes give 2000 bytes, which formatFileSize turns into a text with a unit.
                val size = Formatter.formatFileSize(this, list.sumOf { it.size })
                findViewById<TextView>(R.id.tv_wechat_size).text = "共${list.size}个缓存文件，$size"
            }, {})
    }

    // Deletes exactly the listed cache files, then hands their number to the countdown screen.
    private fun clean() {
        // Checked before runWithStorage, so a tap while deletion is running does nothing.
        if (cleaning) return
        runWithStorage {
            cleaning = true
            disposable?.dispose()
            // Read on the main thread before the io work starts, so the background lambda works on
            // a fixed reference to the list.
            val listed = cacheFiles
            disposable = Single.fromCallable {
                val repository = MediaRepository.getInstance(this)
                val files = listed ?: repository.getWeChatCache()
                files.forEach { repository.deleteFile(it.path) }
                // The count is the number of files attempted; deleteFile's Boolean result is not
                // checked.
                files.size
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ count ->
                    TemperatureManager.instance().setCount(count)
                    // Starts the animation screen only after the count has been stored, then
                    // finishes this screen so that going back does not return here.
                    startActivity(Intent(this, WeChatAnimActivityFF::class.java))
                    finish()
                }, { cleaning = false })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Rescans when request 1001 returns and either the SDK is below 30 or all-files access is
        // now granted; any other result is ignored.
        if (requestCode == 1001 && (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageManager())) {
            scan()
        }
    }

    override fun onDestroy() {
        // Drops any pending callback, so no callback can update views or start an activity after
        // the screen is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }
}
