/*
 * Draws a full ring track with a round-capped arc over it. The arc starts at the top and sweeps
 * clockwise in proportion to progress out of 100. setProgress either jumps to the value or
 * animates to it over 800 ms from the current value, and each frame invalidates so onDraw
 * repaints.
 */
package com.dh.wifi.privinor.ui.phonecool

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 8 dp converted to pixels, for example 24 px at density 3. Both paints use it, and onDraw
     * uses it to inset the bounds.
     */
    private val stroke = 8 * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.parseColor("#FFCCCCCC")
    }
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
        color = Color.parseColor("#FF1BB96A")
    }
    private val bounds = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun setProgress(progress: Float, animate: Boolean) {
        // Values outside 0..100 are clamped, so 150 draws a full ring and -5 draws none.
        val target = progress.coerceIn(0f, 100f)
        // Cancelling first lets the newest call win; a new animation starts from wherever the old
        // one stopped.
        animator?.cancel()
        animator = null
        if (animate) {
            animator = ValueAnimator.ofFloat(this.progress, target).apply {
                duration = 800
                addUpdateListener {
                    this@CircleProgressView.progress = it.animatedValue as Float
                    invalidate()
                }
                start()
            }
        } else {
            this.progress = target
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A stroke is centered on its path, so insetting by half the stroke keeps the whole ring
        // inside the padded area.
        val half = stroke / 2
        bounds.set(
            paddingLeft + half, paddingTop + half,
            width - paddingRight - half, height - paddingBottom - half
        )
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint)
        // -90 degrees is the top of the ring. For example, progress 25 sweeps 90 degrees, ending
        // at the right-hand side.
        canvas.drawArc(bounds, -90f, progress / 100f * 360f, false, arcPaint)
    }
}
