/*
 * Lists audio files from MediaRepository in a four-column grid and deletes the ones the user
 * selects, up to ten at a time. loadMusics fetches the list on an io thread, then on the main
 * thread hides the scanning view, shows the content and builds the recycler view. Taps toggle
 * selection and refresh the count label and clear button. The clear button works on the currently
 * selected items and passes them to deleteMusics through runWithStorage and confirmDelete. The
 * load subscription is disposed on back press and on destroy.
 */
package com.dh.wifi.privinor.ui.clean

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ext.confirmDeleteFiles as confirmDelete
import app.ui.privacy.dialog.ext.runWithStorage
import app.ui.privacy.dialog.ext.prepareView as showAd
import com.dh.wifi.privinor.ui.base.BaseZLActivity
import com.dh.wifi.privinor.ui.clean.adapter.FFVideoPhotoAdapter as FFAudioAdapter
import com.dh.wifi.privinor.ui.clean.bean.FileBean as AudioBean
import com.dh.wifi.privinor.ui.clean.dialog.ConfirmDeleteDialog
import com.dh.wifi.privinor.ui.clean.repository.MediaRepository
import com.dh.wifi.privinor.util.TitleBarHelper
import com.dh.wifi.privinor.util.ToastUtils
import com.dh.wifi.privinor.ui.clean.ViewClickHelper
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

class AudioFileActivityFF : BaseZLActivity() {

    private var audioAdapter: FFAudioAdapter? = null
    private var subscription: Disposable? = null
    /**
     * Replaced on the io thread by loadMusics and handed to the adapter only in setupRecyclerView,
     * so audioAdapter stays null until loading completes.
     */
    private var audioList: List<AudioBean> = mutableListOf()

    /**
     * Only non-null lookups are stored, so an id that is not found is searched again on the next
     * call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun onBackPressed() {
        // Disposing stops a pending load, so its completion callback cannot build views for an
        // activity that is closing.
        subscription?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.dispose()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_file
    }

    override fun initView(savedInstanceState: Bundle?) {
        TitleBarHelper.init(this, findViewCached(R.id.rl_waste) as RelativeLayout)
        TitleBarHelper.setEnabled(this, true)
        ViewClickHelper.init(findViewCached(R.id.rl_waste) as RelativeLayout, object : ViewClickHelper.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })
        ViewClickHelper.init(findViewCached(R.id.tv_clear) as TextView, object : ViewClickHelper.ClickListener {
            override fun onClick() {
                runWithStorage {
                    // The selection is captured here, before confirmation, so deleteMusics gets
                    // the items selected at click time; the count is 0 while the adapter is null.
                    val selectedAudios = audioAdapter?.data?.filter { it.isSelected }
                    confirmDelete(selectedAudios?.size ?: 0) {
                        deleteMusics(selectedAudios)
                    }
                }
            }
        })

        loadMusics()
        showAd(findViewCached(R.id.fl_g_a) as FrameLayout)
    }

    private fun updateSelectCount() {
        val selectedCount = audioAdapter?.data?.filter { it.isSelected }?.size

        // A null count means the adapter has not been created yet, which is treated like no
        // selection.
        if (selectedCount == null || selectedCount <= 0) {
            (findViewCached(R.id.tv_select_count) as TextView).text = "已选择0个"
            (findViewCached(R.id.tv_clear) as TextView).apply {
                isEnabled = false
                setTextColor(resources.getColor(R.color.bg_c5))
            }
        } else {
            (findViewCached(R.id.tv_select_count) as TextView).text = "已选择${selectedCount}个"
            (findViewCached(R.id.tv_clear) as TextView).apply {
                isEnabled = true
                setTextColor(resources.getColor(R.color.bg_c5))
            }
        }
    }

    private fun setupRecyclerView() {
        audioAdapter = FFAudioAdapter(this)
        val layoutManager = GridLayoutManager(this, 4).apply {
            orientation = RecyclerView.VERTICAL
        }
        (findViewCached(R.id.recycler_view) as RecyclerView).layoutManager = layoutManager
        (findViewCached(R.id.recycler_view) as RecyclerView).adapter = audioAdapter

        // The non-null assertions rely on audioAdapter having just been assigned above.
        audioAdapter!!.setEmptyView(R.layout.view_empty)

        audioAdapter!!.setNewData(audioList)

        audioAdapter!!.setOnItemClickListener { baseQuickAdapter, _, i ->
            val audioBean = baseQuickAdapter.data[i] as AudioBean
            val selectedCount = audioAdapter?.data?.filter { it.isSelected }?.size
            // Selecting is allowed while fewer than ten items are selected, and deselecting is
            // always allowed. For example, with ten selected, tapping an unselected item shows the
            // toast, while tapping a selected one drops the count to nine.
            if (selectedCount == null || selectedCount < 10 || audioBean.isSelected) {
                audioBean.isSelected = !audioBean.isSelected
                baseQuickAdapter.notifyItemChanged(i)
                updateSelectCount()
            } else {
                ToastUtils.showToast("一次最多删除10个文件")
            }
        }

        updateSelectCount()
    }

    private fun deleteMusics(musics: List<AudioBean>?) {
        // A null or empty list returns before any dialog is shown.
        if (musics == null || musics.isEmpty()) return
        for (music in musics) {
            // An item is removed from the adapter data only when the repository reports it
            // deleted, so failed items stay listed and selected.
            if (MediaRepository.getInstance(this).delete(music)) {
                audioAdapter?.let { adapter ->
                    val list = adapter.data
                    list?.remove(music)
                }
            }
        }

        // One full refresh after the loop covers every removal, instead of notifying per item.
        audioAdapter?.notifyDataSetChanged()
        updateSelectCount()
        ConfirmDeleteDialog(this).show()
    }

    private fun loadMusics() {
        // The emitter never emits items and only signals completion, so the backpressure strategy
        // does not come into play. The Disposable is kept so that the back press and destroy
        // handlers can cancel the load.
        subscription = Flowable.create<Any>(
            {
                audioList = MediaRepository.getInstance(this).musics
                it.onComplete()
            },
            io.reactivex.BackpressureStrategy.ERROR
        )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete {
                (findViewCached(R.id.rl_scaning) as RelativeLayout).visibility = View.GONE
                (findViewCached(R.id.ll_content) as LinearLayout).visibility = View.VISIBLE
                // This runs on the main thread after audioList has been assigned, so the adapter
                // receives the loaded list.
                setupRecyclerView()
            }
            .subscribe()
    }

    /**
     * Returns null when the id is not in the current layout.
     */
    private fun findViewCached(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun initData() {
    }

}
