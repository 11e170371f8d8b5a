/*
 * Lists the device's videos, photos or both as a four-column grid, lets the user tick up to ten
 * items and deletes them after a permission check and a confirmation. initView reads the file type
 * and wires the back and clear buttons, then loadMedia fills the item list from MediaRepository on
 * the io scheduler. On completion, back on the main thread, the scanning view is hidden and the
 * RecyclerView is built over that list. Each tap flips an item's isSelected flag and refreshes the
 * counter. The load's Disposable is kept so it can be cancelled on back or destroy.
 */
package com.dh.wifi.privinor.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.helper.ContainerHelper
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.adapter.FFVideoPhotoAdapter
import com.dh.wifi.privinor.ui.clean.bean.FileBean as VideoPhoto
import com.dh.wifi.privinor.ui.clean.dialog.ConfirmDeleteDialog
import com.dh.wifi.privinor.ui.clean.repository.MediaRepository
import com.androidx.utilcode.CoreMmkvUtils as PrefsHelper
import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import com.dh.wifi.privinor.util.TitleBarHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VideoPhotoActivityFF : BaseZLActivity() {
    private var adapter: FFVideoPhotoAdapter? = null
    /**
     * Holds the media load started in loadMedia; null until initView runs.
     */
    private var disposable: Disposable? = null
    /**
     * Holds every item loaded for the chosen type, not just ticked ones; selection lives in each
     * item's isSelected flag.
     */
    private val selectedItems: MutableList<VideoPhoto> = ArrayList<VideoPhoto>()
    /**
     * 1 loads videos then photos, 2 photos only, 3 videos only; any other value loads nothing and
     * leaves the title unchanged.
     */
    private var fileType: Int? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_com_video_photo_ff
    }

    override fun initData() {
    }

    override fun onBackPressed() {
        if (disposable != null)
            disposable!!.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsHelper.put("isFirst", true)
        PrefsHelper.put("isFirst2", true)
        TitleBarHelper.attach(this, findViewById<RelativeLayout>(R.id.rl_waste))
        TitleBarHelper.setAnimEnabled(this, true)
        // Falls back to 1 when the extra is missing.
        fileType = intent?.getIntExtra("file_type", 1)
        when (fileType) {
            1 -> findViewById<TextView>(R.id.tv_title).text = "视频、图片专清"
            2 -> findViewById<TextView>(R.id.tv_title).text = "图片专清"
            3 -> findViewById<TextView>(R.id.tv_title).text = "短视频专清"
        }
        ViewClickHelper.click(findViewById<RelativeLayout>(R.id.rl_waste), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                this@VideoPhotoActivityFF.onBackPressed()
            }
        })
        ViewClickHelper.click(findViewById<TextView>(R.id.tv_clear), object : ViewClickHelper.OnClickListener {
            override fun onClick() {
                // The ticked items are captured when the button is pressed, and their count goes
                // to the confirmation; removeDeletedItems runs in the confirm callback.
                ContainerHelper.checkStoragePermission(this@VideoPhotoActivityFF) {
                    val selectedItems = adapter?.data
                        ?.filter { it.isSelected }
                    ContainerHelper.confirmDelete(this@VideoPhotoActivityFF, selectedItems?.size ?: 0) {
                        removeDeletedItems(selectedItems)
                    }
                }
            }
        })
        loadMedia()
    }

    private fun updateSelectCount() {
        // A null adapter, before loading finishes, counts as zero, so the clear button stays
        // disabled.
        val selectedCount = adapter?.data?.filter { it.isSelected }?.size
        if (selectedCount != null && selectedCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "已选择${selectedCount}张"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.white))
        }else{
            findViewById<TextView>(R.id.tv_select_count).text = "已选择0张"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<TextView>(R.id.tv_clear).setTextColor(resources.getColor(R.color.white))
        }
    }

    private fun setupRecyclerView() {
        val fl_g_a = findViewById<FrameLayout>(R.id.fl_g_a)
        ContainerHelper.loadBanner(this, fl_g_a, 0)
        val adapter = FFVideoPhotoAdapter(this)
        this.adapter = adapter
        // Four columns per row, scrolling vertically.
        val layoutManager = GridLayoutManager(this, 4).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // Called only from showContent, after onMediaLoaded has finished filling the list.
        adapter.setNewData(selectedItems)
        adapter.setOnItemClickListener { quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int -> onItemClick(quickAdapter, view, position) }
        updateSelectCount()
    }

    private fun removeDeletedItems(selectedItems: List<VideoPhoto>?) {
        if (selectedItems.isNullOrEmpty()) {
            return
        }
        // Only items the repository reports as deleted leave the adapter; e.g. 3 ticked and 2
        // deleted leaves 1 item still ticked, and the counter then shows 1.
        selectedItems.forEach { item ->
            if (MediaRepository.getInstance(this).isDeleted(item)) {
                adapter?.data?.remove(item)
            }
        }

        // A full refresh, because the removed items can sit at scattered positions.
        adapter?.notifyDataSetChanged()
        updateSelectCount()
        // Avoids showing a dialog on an activity that has already been destroyed.
        if (isDestroyed) return
        ConfirmDeleteDialog(this).show()
    }

    private fun loadMedia() {
        // The Flowable emits no items, only completion, so the ERROR backpressure strategy never
        // comes into play.
        disposable = Flowable.create<Any>({ emitter -> onMediaLoaded(emitter) }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                showContent()
            }
            .subscribe()
    }


    private fun showContent() {
        // Swaps the scanning view for the content area and only then builds the grid.
        findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
        setupRecyclerView()
    }

    // Collects the media for the chosen file type on the io thread.
    private fun onMediaLoaded(emitter: FlowableEmitter<Any>) {
        when (fileType) {
            1 -> {
                selectedItems.addAll(MediaRepository.getInstance(this).videos)
                selectedItems.addAll(MediaRepository.getInstance(this).photos)
            }

            2 -> selectedItems.addAll(MediaRepository.getInstance(this).photos)
            3 -> selectedItems.addAll(MediaRepository.getInstance(this).videos)
        }

        // Completing here triggers doOnComplete, and through it showContent, on the main thread.
        emitter.onComplete()
    }

    private fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = quickAdapter.data[position] as VideoPhoto
        val count = adapter?.data?.filter { it.isSelected }?.size
        // The limit blocks only new ticks; e.g. with 10 ticked, tapping an unticked item shows the
        // toast, while tapping a ticked one unticks it and drops the count to 9.
        if (count != null && count >= 10 && !item.isSelected)  {
            ToastUtils.showToast("一次最多删除10个文件")
            return
        }
        item.isSelected = !item.isSelected
        // Rebinds just the tapped cell so its selection state redraws.
        quickAdapter.notifyItemChanged(position)
        updateSelectCount()
    }

}
