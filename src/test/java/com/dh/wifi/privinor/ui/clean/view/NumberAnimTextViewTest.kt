/*
 * Drives NumberAnimTextView on the main looper's clock. One test checks that counting ends on the
 * formatted final value plus postfix and fires the end callback once. The other checks that
 * setting the text directly stops the count without that callback.
 */
package com.dh.wifi.privinor.ui.clean.view

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NumberAnimTextViewTest {

    private val view = NumberAnimTextView(RuntimeEnvironment.getApplication())
    private var ended = 0

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun countsUpToTheFinalTextAndEndsOnce() {
        view.setOnEndLisenter { ended++ }
        view.setDuration(1000)
        view.setNumberString("0", "12.5")
        view.setPostfixString("MB")
        // The start value shows at once, formatted to two decimals.
        assertEquals("0.00", view.text.toString())
        advance(1200)
        assertEquals("12.50MB", view.text.toString())
        assertEquals(1, ended)
    }

    @Test
    fun setTextCancelsTheAnimationWithoutEnd() {
        view.setOnEndLisenter { ended++ }
        view.setRange("1", "20")
        view.text = "7"
        advance(3000)
        assertEquals("7", view.text.toString())
        assertEquals(0, ended)
    }
}
