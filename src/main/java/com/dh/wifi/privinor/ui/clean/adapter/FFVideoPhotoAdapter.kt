/*
 * List adapter that shows each FileBean row with its name, formatted size, an icon, and a selected
 * marker. Types 2 and 3 load a center-cropped preview of the file itself through Glide. Other
 * types clear any Glide request on the reused view and show the bean's icon, or a fallback shape
 * when it has none. setNewList wraps the base setNewData.
 */
package com.dh.wifi.privinor.ui.clean.adapter

import android.app.Activity
import android.text.format.Formatter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.ui.clean.bean.FileBean
import java.io.File

class FFVideoPhotoAdapter(activity: Activity) : BaseQuickAdapter<FileBean, BaseViewHolder>(R.layout.item_file) {

    /**
     * Java callers see this method under the name setNewList.
     */
    @JvmName("setNewList")
    fun setNewData(list: List<FileBean>?) {
        // Null stays null, an ArrayList is passed through as is, and any other list is copied with
        // toMutableList.
        val data: MutableList<FileBean>? = when (list) {
            null -> null
            is ArrayList -> list
            else -> list.toMutableList()
        }
        super.setNewData(data)
    }

    override fun convert(holder: BaseViewHolder, item: FileBean) {
        holder.setText(R.id.tv_file_name, item.name)
        holder.setText(R.id.tv_file_size, Formatter.formatFileSize(context, item.size))
        val icon = holder.getView<ImageView>(R.id.iv_file_icon)
        if (item.type == 2 || item.type == 3) {
            Glide.with(context).load(File(item.path)).centerCrop().into(icon)
        } else {
            // Clears a preview request left from the row's earlier binding, which could otherwise
            // replace the icon set below.
            Glide.with(context).clear(icon)
            val drawable = item.icon
            if (drawable != null) icon.setImageDrawable(drawable) else icon.setImageResource(R.drawable.shape_icon)
        }
        // The selection marker is set on every bind, so a change to isSelected shows only after
        // the row is bound again.
        holder.setImageResource(
            R.id.iv_file_select,
            if (item.isSelected) R.mipmap.icon_select_p else R.mipmap.icon_select_n
        )
    }
}
