/*
 * A LinearLayout that forwards its own clicks, through the click extension, to one
 * OnEntryClickListener; each call to setOnEntryClickListener installs that listener through click
 * again.
 */
package app.ui.privacy.dialog.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.ui.privacy.dialog.ext.click

class FeatureEntry @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface OnEntryClickListener {
        fun onEntryClick()
    }

    fun setOnEntryClickListener(l: OnEntryClickListener) {
        click { l.onEntryClick() }
    }
}
