package extlib.ui.views

import android.content.res.ColorStateList
import android.widget.CompoundButton

fun CompoundButton.tint(color: Int) {
    setTextColor(color)
    buttonTintList = ColorStateList.valueOf(color)
}
