package com.dh.wifi.privinor.ui.connect.adapter

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dh.wifi.privinor.bean.PasswordInfo as PasswordItem

class DSPasswordAdapter(activity: Activity) : BaseQuickAdapter<PasswordItem,
        BaseViewHolder>(2131427391) {
    init {
        addChildClickViewIds(2131231018, 2131231019, 2131231466, 2131231467)
    }

    override fun convert(baseViewHolder: BaseViewHolder, item: PasswordItem) {
        // Only types 0 to 3 map to an icon; any other type leaves the image view untouched in this
        // bind.
        when (item.type) {
            0 -> {
                baseViewHolder.setImageResource(2131231020, 2131493024)
            }

            1 -> {
                baseViewHolder.setImageResource(2131231020, 2131493025)
            }

            2 -> {
                baseViewHolder.setImageResource(2131231020, 2131493026)
            }

            3 -> {
                baseViewHolder.setImageResource(2131231020, 2131493027)
            }
        }
        // Title, content and tip are bound for every item, whatever its type.
        baseViewHolder.setText(2131231470, item.title)
        baseViewHolder.setText(2131231468, item.content)
        baseViewHolder.setText(2131231469, item.tip)
    }
}
