/*
 * Shows a list of files loaded from MediaRepository, lets the user select up to ten, and removes
 * the selection after confirmation. initView starts loadFileList, whose background load fills
 * items. Only when that load completes does setupRecyclerView run on the main thread and create
 * the adapter, so adapter stays null until then. Taps toggle selection and refresh the counter
 * through updateSelectCount. The clear button passes a ClearSelectionAction to
 * withStoragePermission, and that action reads the adapter's selection and calls back into
 * removeItems.
 */
package com.dh.wifi.privinor.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dh.wifi.privinor.R
import app.ui.privacy.dialog.ext.prepareView as loadBannerAd
import app.ui.privacy.dialog.ext.runWithStorage as withStoragePermission
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.adapter.FFVideoPhotoAdapter as FFInstallPkgAdapter
import com.dh.wifi.privinor.ui.clean.bean.FileBean
import com.dh.wifi.privinor.ui.clean.dialog.ConfirmDeleteDialog
import com.dh.wifi.privinor.ui.clean.repository.MediaRepository
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.dh.wifi.privinor.util.ToastUtils.showToast
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class InstallPkgActivityFF : BaseZLActivity() {

    /**
     * Written on an io thread by loadFileList and read by setupRecyclerView only after completion;
     * it is empty until then.
     */
    private var items: List<FileBean> = ArrayList()

    /**
     * Holds the loading subscription so that leaving by back or destroy stops a load still
     * running.
     */
    private var disposable: Disposable? = null

    /**
     * Public so ClearSelectionAction can read the selection; null until the load completes.
     */
    var adapter: FFInstallPkgAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_install_manager
    }

    override fun onBackPressed() {
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.init(this, findViewById<RelativeLayout>(R.id.rl_waste))
        TitleBarHelper.setStatusBar(this, true)
        ViewClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.rl_waste), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ViewClickHelper.setClickListener(findViewById<TextView>(R.id.tv_clear), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                // A new action is built per click, so it reads the selection as it stands at that
                // moment.
                withStoragePermission(ClearSelectionAction(this@InstallPkgActivityFF))
            }
        })
        loadFileList()
    }

    fun updateSelectCount() {
        // This is null while the adapter is not yet created, which falls into the zero branch.
        val selectedCount = adapter?.data?.count { it.isSelected }

        if (selectedCount != null && selectedCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择" + selectedCount + "个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.white))
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.white))
        }
    }

    fun setupRecyclerView() {
        loadBannerAd(findViewById<FrameLayout>(R.id.fl_g_a), 0)
        adapter = FFInstallPkgAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.setEmptyView(R.layout.frg_empty)
        adapter!!.setNewData(items)
        // Only new selections are blocked: with 10 selected, tapping an unselected item shows the
        // toast, while tapping a selected one still deselects it, leaving 9.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as FileBean
            // At most 10 files can be selected for one deletion
            if ((this.adapter?.data?.count { it.isSelected } ?: 0) >= 10 && !item.isSelected) {
                showToast("一次最多删除10个文件")
                return@setOnItemClickListener
            }
            item.isSelected = !item.isSelected
            adapter.notifyItemChanged(position)
            updateSelectCount()
        }
        // This first call sets the counter to zero and disables the clear button before any tap.
        updateSelectCount()
    }

    fun removeItems(items: List<FileBean>?) {
        // A null or empty selection returns without refreshing the list or showing
        // ConfirmDeleteDialog.
        if (items.isNullOrEmpty()) return
        for (item in items) {
            // Only items that MediaRepository reports as contained are removed from the adapter
            // data; the others stay listed.
            if (MediaRepository.getInstance(this)
                    .contains(item)
            ) {
                adapter?.data?.remove(item)
            }
        }
        adapter?.notifyDataSetChanged()
        updateSelectCount()
        ConfirmDeleteDialog(this).show()
    }

    // Loads the APK file list in the background, then shows the content on the main thread
    fun loadFileList() {
        // The Flowable emits no items, only completion, so the list arrives through the items
        // field instead.
        disposable = Flowable.create<Any>({ emitter ->
            this.items = MediaRepository.getInstance(this).getFileListByType(1)
            emitter.onComplete()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // This runs on the main thread because observeOn precedes doOnComplete, so
                // touching views here is allowed.
                findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                setupRecyclerView()
            }
            .subscribe()
    }
}
