// Small stand-in for the Anko library (org.jetbrains.anko), which no package registry serves:
// only the members this app calls, written from its callers.
package org.jetbrains.anko

import android.view.View
import android.widget.ImageView

var View.backgroundResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(value) = setBackgroundResource(value)

var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(value) = setImageResource(value)
