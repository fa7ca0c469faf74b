/*
 * executeGatherAnim replaces any running animator with an endless 1.5 s one that cycles phase over
 * 0–2π and invalidates each frame. stopGatherAnim cancels and drops it, and detaching from the
 * window does the same. onDraw builds a shape from the top edge down to a sine edge near the
 * bottom and fills it with a vertical gradient.
 */
package com.calsavik.batterydoctor.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.PI
import kotlin.math.sin

/**
 * The cleaner page's header: an area filled with [gradientColor] (top to bottom) whose lower edge
 * is a wave. The wave moves between executeGatherAnim and stopGatherAnim.
 */
class TopWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Needs at least two entries: onDraw reads indices 0 and 1 and ignores any others.
     */
    var gradientColor: IntArray = intArrayOf(Color.parseColor("#006DEB"), Color.parseColor("#006DEB"))
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var phase = 0f
    private var animator: ValueAnimator? = null

    fun executeGatherAnim() {
        // Called first so that a second call never leaves an older animator running.
        stopGatherAnim()
        animator = ValueAnimator.ofFloat(0f, (2 * PI).toFloat()).apply {
            duration = 1500
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stopGatherAnim() {
        animator?.cancel()
        animator = null
    }

    override fun onDetachedFromWindow() {
        stopGatherAnim()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // Skips drawing before layout, when a zero size would give an empty shape and a degenerate
        // gradient.
        if (w <= 0f || h <= 0f) return
        paint.shader = LinearGradient(0f, 0f, 0f, h, gradientColor[0], gradientColor[1], Shader.TileMode.CLAMP)
        path.reset()
        path.moveTo(0f, 0f)
        var x = 0f
        while (x <= w) {
            // The wave is centred at 90% of the height with an amplitude of 5%, and one period
            // spans the width. For example, h 200 keeps the edge between 170 and 190.
            path.lineTo(x, h * 0.9f + sin(x / w * 2 * PI + phase).toFloat() * h * 0.05f)
            x += 8f
        }
        path.lineTo(w, 0f)
        path.close()
        canvas.drawPath(path, paint)
    }
}
