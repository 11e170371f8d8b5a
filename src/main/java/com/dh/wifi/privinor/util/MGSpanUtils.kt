/*
 * Builds styled text in a chain. Each append marks where the new piece begins, and the style calls
 * that follow span only that piece. build() puts the text into the TextView and sets
 * LinkMovementMethod so that click spans respond to taps.
 */
package com.dh.wifi.privinor.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

class MGSpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    /**
     * Start of the most recent append. Style calls made before any append span the empty range
     * 0..0.
     */
    private var start = 0

    fun append(text: CharSequence): MGSpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(color: Int): MGSpanUtils {
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickSpan(span: ClickableSpan): MGSpanUtils {
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun build(): SpannableStringBuilder {
        textView.text = builder
        textView.movementMethod = LinkMovementMethod.getInstance()
        return builder
    }

    companion object {
        fun of(tv: TextView): MGSpanUtils = MGSpanUtils(tv)
    }
}
