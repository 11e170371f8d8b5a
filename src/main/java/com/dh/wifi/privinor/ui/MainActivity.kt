/*
 * Hosts a bottom-tab shell in which each tab's fragment is created the first time its tab is
 * chosen, added to fragment_content, and from then on only hidden and shown, so each page keeps
 * its state. A tab click builds one transaction that hides every held fragment, resets all tab
 * visuals, shows or adds the chosen page, marks its tab selected and commits. The activity
 * registers on the default EventBus in initViews and unregisters in onDestroy. Each AutoCleanData
 * event starts a timer that ticks every minute. Once the stored flag allows it, the timer reloads
 * the clean lists, deletes the file entries, logs the sizes and opens the result screen.
 */
package com.dh.wifi.privinor.ui

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.bean.AutoCleanData
import com.dh.wifi.privinor.ui.clean.bean.FileBean as CustomItemData
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.CleanFragmentFF
import com.dh.wifi.privinor.ui.connect.NewWiFiFragmentDS
import com.dh.wifi.privinor.ui.main.AutomaticCleanActivity
import com.gyf.immersionbar.ImmersionBar
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.dh.wifi.privinor.ui.clean.repository.MediaRepository as CleanDataSource
import com.androidx.utilcode.CoreMmkvUtils as SpHelper
import common.storage.module.module.helper.StatisticsHelper
import helper.activity.launch.internals.ActivityLauncher
import android.content.Intent
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import app.ui.privacy.dialog.agreement.PrivacyConsentDialog
import com.dh.wifi.privinor.ui.main.WifiZLFragment
import com.dh.wifi.privinor.ui.netspeed.NetSpeedZLFragment
import com.dh.wifi.privinor.ui.phonecool.ZLPhoneCoolingFragment
import com.dh.wifi.privinor.ui.mine.MineZLFragment

class MainActivity : BaseZLActivity() {
    private var newWiFiFragment: NewWiFiFragmentDS? = null
    private var cleanFragment: CleanFragmentFF? = null
    /**
     * Keys are the four extra tab layouts, in insertion order. A value stays null until that tab
     * is first tapped, and onAddedTabClick picks the fragment by key.
     */
    private val addedTabs = linkedMapOf<Int, Fragment?>(R.id.ll_three to null, R.id.ll_four to null, R.id.ll_five to null, R.id.ll_six to null)
    /**
     * Holds only the timer from the latest scheduleAutoClean call; both that method and the task
     * change it while holding the activity's monitor.
     */
    var autoCleanTimer: Timer? = null
    /**
     * Starts at 0, so the first back press always passes the 2000 ms test and shows the toast.
     */
    private var lastBackPressTime: Long = 0


    /**
     * These three lists are filled by loadCleanData and summed by getCleanSize; until a load they
     * are empty and every size is 0.
     */
    var cacheList: MutableList<CustomItemData> = mutableListOf()
    var fileList: MutableList<CustomItemData> = mutableListOf()
    var apkList: MutableList<CustomItemData> = mutableListOf()
    private val mainHandler = Handler()


    override fun getLayoutId() = R.layout.activity_main

    override fun initViews(savedInstanceState: Bundle?) {
        if (newWiFiFragment == null) {
            newWiFiFragment = NewWiFiFragmentDS()
        }

        // Pages the system restored after a recreation are dropped, so the fresh default page is
        // the only one.
        if (savedInstanceState != null) {
            val restored = supportFragmentManager.fragments.filter { it.id == R.id.fragment_content }
            // commitNow removes the restored pages at once, before setupDefaultFragment adds the
            // new default page.
            supportFragmentManager.beginTransaction().apply { restored.forEach { remove(it) } }.commitNow()
        }
        // 设置默认页面
        setupDefaultFragment()

        // 底部导航切换
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener(::onWiFiTabClick)
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener(::onCleanTabClick)
        addedTabs.keys.forEach { findViewById<LinearLayout>(it).setOnClickListener(::onAddedTabClick) }
        EventBus.getDefault().register(this)
        // The dialog appears only while the stored flag is false; agreeing stores true so later
        // launches skip it, and cancelling finishes the activity.
        if (!SpHelper.getBoolean("isAgreeAgreement")) PrivacyConsentDialog.show(this, object : PrivacyConsentDialog.Listener { override fun onAgree() { SpHelper.set("isAgreeAgreement", true) }; override fun onCancel() = finish() })
    }

    override fun initData() {
    }


    /**
     * Null slots are skipped; the caller then shows or adds one fragment in the same transaction,
     * so only that page stays visible.
     */
    private fun hideFragments(ft: FragmentTransaction) {
        newWiFiFragment?.let { ft.hide(it) }
        cleanFragment?.let { ft.hide(it) }
        addedTabs.values.forEach { it?.let { f -> ft.hide(f) } }
    }


    private fun onWiFiTabClick(v: View) {
        // Tapping the already selected tab returns early, so no transaction is built and the
        // status bar is not set up again.
        if (findViewById<LinearLayout>(R.id.ll_one).isSelected) return
        val ft = supportFragmentManager.beginTransaction()
        hideFragments(ft)
        resetTabs()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        val fragment = newWiFiFragment
        // The first visit adds a new fragment; later visits only show the kept instance.
        if (fragment == null) {
            NewWiFiFragmentDS().also {
                newWiFiFragment = it
                ft.add(R.id.fragment_content, it)
            }
        } else {
            ft.show(fragment)
        }
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.common_black))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.home_icon_3_p)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
        ft.commit()
    }

    private fun onCleanTabClick(v: View) {
        if (findViewById<LinearLayout>(R.id.ll_two).isSelected) return
        val ft = supportFragmentManager.beginTransaction()
        hideFragments(ft)
        resetTabs()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        // cleanFragment starts null, so the first Clean tap adds it and later taps only show it.
        val fragment = cleanFragment
        if (fragment == null) {
            CleanFragmentFF().also {
                cleanFragment = it
                ft.add(R.id.fragment_content, it)
            }
        } else {
            ft.show(fragment)
        }
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.common_black))
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.icon_clean_p)
        findViewById<LinearLayout>(R.id.ll_two).isSelected = true
        ft.commit()
    }
    private fun onAddedTabClick(v: View) {
        if (v.isSelected) return
        val ft = supportFragmentManager.beginTransaction()
        hideFragments(ft)
        resetTabs()
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // ft.show returns the non-null transaction, so the elvis branch runs only when no fragment
        // is stored for this id. Example: the first tap on ll_five creates ZLPhoneCoolingFragment,
        // stores it and adds it; a later tap shows that same instance. ll_six falls to else.
        addedTabs[v.id]?.let { ft.show(it) } ?: when (v.id) {
            R.id.ll_three -> WifiZLFragment()
            R.id.ll_four -> NetSpeedZLFragment()
            R.id.ll_five -> ZLPhoneCoolingFragment()
            else -> MineZLFragment()
        }.also { addedTabs[v.id] = it; ft.add(R.id.fragment_content, it) }
        // This flag is what the guard at the top checks on the next tap.
        v.isSelected = true
        ft.commit()
    }


    /**
     * Relies on initViews having created newWiFiFragment first; the non-null assertion fails
     * otherwise.
     */
    private fun setupDefaultFragment() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_content, newWiFiFragment!!)
            .commit()
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.common_black))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.home_icon_3_p)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }


    /**
     * Only ll_one and ll_two get their text and icon reset; the extra tabs only lose their
     * selected flag.
     */
    private fun resetTabs() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        addedTabs.keys.forEach { findViewById<LinearLayout>(it).isSelected = false }

        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.common_grey33))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.common_grey33))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.home_icon_wifi_off_n)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.home_icon_2_n)
    }


    /**
     * The previous timer is cancelled first, so each new event leaves just one timer running.
     */
    @Synchronized
    private fun scheduleAutoClean(mills: Long) {
        autoCleanTimer?.cancel()
        autoCleanTimer = null
        
        val timer = Timer()
        autoCleanTimer = timer
        val task = object : TimerTask() {
            override fun run() {
                // 当前时间（秒级）超过设定时间且自动清理已开启时执行清理
                val currentTimeSeconds = System.currentTimeMillis() / 1000 // 转换为秒级

                // timeMills is compared with epoch seconds; until then each tick does nothing and
                // the timer keeps running.
                if (currentTimeSeconds > mills) {
                    val autoCleanIsOpen = SpHelper.getBoolean("autoCleanIsOpen")
                    // With auto clean off, the tick does nothing and the timer checks again a
                    // minute later.
                    if (autoCleanIsOpen){
                        // TimerTask.run executes on the Timer's own background thread, not the
                        // main thread.
                        loadCleanData()
                        // Cancelling inside the task stops later ticks of this timer only; a
                        // schedule made meanwhile keeps its own timer.
                        timer.cancel()
                        synchronized(this@MainActivity) { if (autoCleanTimer === timer) autoCleanTimer = null }
                    }
                }
            }
        }
        // A delay of 0 makes the first check run at once, followed by fixed-delay checks every
        // 60,000 ms.
        autoCleanTimer?.schedule(task, 0, 60 * 1000) // 每分钟执行一次

    }

    /**
     * 删除自动清理的文件并打开结果页
     */
    fun launchAutoClean(files: List<CustomItemData>?) {
        if (!files.isNullOrEmpty()) {
            for (file in files) {
                CleanDataSource.getInstance(this).deleteFile(file.path)
            }
        }
        val cacheSize = getCleanSize(1)
        val fileSize = getCleanSize(2)
        val apkSize = getCleanSize(3)
        StatisticsHelper.log(
            cacheSize,
            fileSize,
            apkSize
        )

        ActivityLauncher.launch(this, AutomaticCleanActivity::class.java)
    }

    // 1：缓存大小，2：文件大小，3：安装包大小，其他：总和
    fun getCleanSize(cleanLevel: Int): Long {
        val cacheSize = getTotalSize(cacheList)
        if (cleanLevel == 1) {
            return cacheSize
        }

        val fileSize = getTotalSize(fileList)
        if (cleanLevel == 2) {
            return fileSize
        }

        val apkSize = getTotalSize(apkList)
        if (cleanLevel == 3) {
            return apkSize
        }

        return cacheSize + fileSize + apkSize
    }
    // Helper function to calculate the total size of a list of CustomItemData
    fun getTotalSize(mList: List<CustomItemData>): Long {
        var totalSize: Long = 0
        for (item in mList) {
            totalSize += item.size
        }
        return totalSize
    }


    fun loadCleanData() {
        // cacheList and apkList are replaced, and fileList is cleared and refilled.
        cacheList = CleanDataSource.query(this, 11).toMutableList()

        // 文件列表 beans
        fileList.clear()
        // Each entry is copied into a bean with the fixed flag and type values shown.
        val files = CleanDataSource.getInstance(this).getFiles(1)
        for (file in files) {
            fileList.add(CustomItemData(file.name,file.path,file.size,true,file.icon,1))
        }

        apkList = CleanDataSource.query(this, 7).toMutableList()


        // Only fileList is passed in, so only its entries are deleted; the cache and apk lists
        // only feed the logged sizes.
        launchAutoClean(fileList)
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: a press at 10,000 ms shows the toast; one at 11,500 ms (gap 1,500) finishes;
        // one at 12,500 ms instead would show the toast again and reset the time.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The as? cast yields null until the ll_three tab has created its fragment, so nothing is
        // reloaded before then; the two request codes are checked independently.
        if (requestCode == 9999) (addedTabs[R.id.ll_three] as? WifiZLFragment)?.loadPasswords()
        if (requestCode == 1000) newWiFiFragment?.registerWifiListener()
    }



    /**
     * MAIN mode delivers the event on the main thread, and each event replaces any existing
     * schedule.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: AutoCleanData) {
        scheduleAutoClean(bean.timeMills)
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering keeps the bus from holding or calling this finished activity, and cancel
        // stops any future ticks.
        EventBus.getDefault().unregister(this)
        autoCleanTimer?.cancel()
    }



}
