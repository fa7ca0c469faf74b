/*
 * update either sets the value at once or runs a one-second ValueAnimator from 0 to it, with each
 * step going through show. show stores the value, writes the text and redraws. onDraw strokes a
 * full background ring and then an arc for the shown value, before TextView draws the text.
 */
package com.calsavik.batterydoctor.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/** A ring filled to a percentage, with the percentage written in its middle. */
class CircleProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 16f }
    private var shown = 0

    init {
        gravity = Gravity.CENTER
    }

    /** Shows [progress] %, counting up to it from 0 when [anim]. */
    fun update(progress: Int, anim: Boolean) {
        if (!anim) return show(progress)
        ValueAnimator.ofInt(0, progress).apply {
            duration = 1000
            addUpdateListener { show(it.animatedValue as Int) }
        }.start()
    }

    private fun show(progress: Int) {
        shown = progress
        text = "$progress%"
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The radius is inset by one stroke width so the 16 px ring is not cut off at the view's
        // edges.
        val r = Math.min(width, height) / 2f - paint.strokeWidth
        val cx = width / 2f
        val cy = height / 2f
        paint.color = 0xFFE0E0E0.toInt()
        canvas.drawCircle(cx, cy, r, paint)
        paint.color = 0xFF43A047.toInt()
        // Starts at 12 o'clock (-90°) and runs clockwise at 3.6° per percent, so 25 gives a 90°
        // quarter.
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90f, 3.6f * shown, false, paint)
        super.onDraw(canvas)
    }
}
