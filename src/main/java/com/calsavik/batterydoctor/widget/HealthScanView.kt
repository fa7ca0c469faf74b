/*
 * startAnim runs an endless linear 1.5 s animator over 0–360° that stores the angle and
 * invalidates. onDraw strokes a ring and fills a translucent 60° wedge starting at that angle, so
 * the wedge circles the ring.
 */
package com.calsavik.batterydoctor.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/** The health page's scan: a beam sweeping round a ring while the scan runs. */
class HealthScanView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF1E88E5.toInt(); strokeWidth = 8f }
    private var angle = 0f
    private val animator = ValueAnimator.ofFloat(0f, 360f).apply {
        duration = 1500
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { angle = it.animatedValue as Float; invalidate() }
    }

    fun startAnim() = animator.start()

    fun pauseAnim() = animator.pause()

    fun resumeAnim() = animator.resume()

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        // Inset by the stroke width so the 8 px ring stays inside the view.
        val r = Math.min(cx, cy) - paint.strokeWidth
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(cx, cy, r, paint)
        paint.style = Paint.Style.FILL
        // Alpha 90 of 255 makes the wedge translucent. Alpha is set back to 255 afterwards so the
        // next frame's ring draws opaque.
        paint.alpha = 90
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, angle, 60f, true, paint)
        paint.alpha = 255
    }
}
