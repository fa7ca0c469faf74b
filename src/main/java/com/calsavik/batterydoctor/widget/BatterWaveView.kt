/*
 * setBattery clamps the level and redraws. The animator, run by startAnim, sweeps phase through
 * one period every 2 s and invalidates each frame, which shifts the wave sideways. onDraw paints
 * the background disc, builds a closed sine polyline at the level's height and fills it clipped to
 * the circle.
 */
package com.calsavik.batterydoctor.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/** The home page's battery: a circle filled with moving water up to the battery level. */
class BatterWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val wave = Path()
    private val clip = Path()
    private var level = 0
    private var phase = 0f
    private val animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
        duration = 2000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { phase = it.animatedValue as Float; invalidate() }
    }

    fun setBattery(level: Int) {
        this.level = level.coerceIn(0, 100)
        invalidate()
    }

    fun startAnim() = animator.start()

    fun pauseAnim() = animator.pause()

    fun resumeAnim() = animator.resume()

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = Math.min(cx, cy)
        paint.color = 0xFFE3F2FD.toInt()
        canvas.drawCircle(cx, cy, r, paint)
        // Water top in pixels: level 0 gives the circle's bottom (cy + r) and 100 its top. For
        // example, r 100 and level 25 put it 50 px above the bottom.
        val top = cy + r - 2 * r * level / 100f
        wave.reset()
        wave.moveTo(cx - r, cy + r)
        var x = cx - r
        while (x <= cx + r) {
            // The amplitude is 8 px. x / r spans 2 across the diameter, so the sine covers one
            // full period (2π) inside the circle.
            wave.lineTo(x, top + 8f * Math.sin(phase + (x / r) * Math.PI).toFloat())
            x += 4f
        }
        wave.lineTo(cx + r, cy + r)
        wave.close()
        clip.reset()
        clip.addCircle(cx, cy, r, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        // A level of 20 or below fills in one colour; anything above fills in the other.
        paint.color = if (level <= 20) 0xFFE53935.toInt() else 0xFF43A047.toInt()
        canvas.drawPath(wave, paint)
        canvas.restore()
    }
}
