/*
 * Binds PasswordInfo items to item_password rows in a BaseQuickAdapter list. The init block
 * registers four child view ids for child-click events, and convert fills each row's type icon and
 * three text fields.
 */
package com.dh.wifi.privinor.ui.connect.adapter

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.wifi.privinor.R
import com.dh.wifi.privinor.bean.PasswordInfo as PasswordItem

class DSPasswordAdapter(activity: Activity) : BaseQuickAdapter<PasswordItem,
        BaseViewHolder>(R.layout.item_password) {
    init {
        addChildClickViewIds(R.id.iv_del, R.id.iv_edit, R.id.tv_copy_name, R.id.tv_copy_password)
    }

    override fun convert(baseViewHolder: BaseViewHolder, item: PasswordItem) {
        // Types 0 to 3 each pick an icon. Any other type sets no icon, so a reused row keeps the
        // icon it already shows.
        when (item.type) {
            0 -> {
                baseViewHolder.setImageResource(R.id.iv_icon, R.mipmap.pwd_type_0)
            }

            1 -> {
                baseViewHolder.setImageResource(R.id.iv_icon, R.mipmap.pwd_type_1)
            }

            2 -> {
                baseViewHolder.setImageResource(R.id.iv_icon, R.mipmap.pwd_type_2)
            }

            3 -> {
                baseViewHolder.setImageResource(R.id.iv_icon, R.mipmap.pwd_type_3)
            }
        }
        baseViewHolder.setText(R.id.tv_item_title, item.title)
        baseViewHolder.setText(R.id.tv_item_content, item.content)
        baseViewHolder.setText(R.id.tv_item_tip, item.tip)
    }
}
