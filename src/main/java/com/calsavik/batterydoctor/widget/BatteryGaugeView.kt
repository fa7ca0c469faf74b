/*
 * updatePowerLeft clamps the percent, sets the text and redraws. onDraw paints the fill, then the
 * outlined body and cap, and then lets TextView draw the centred text on top.
 */
package com.calsavik.batterydoctor.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/** The charge page's gauge: a battery filled to the level, green while charging, with the level in it. */
class BatteryGaugeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 6f }
    private var percent = 0
    private var charging = false

    init {
        gravity = Gravity.CENTER
    }

    fun updatePowerLeft(percent: Int, charging: Boolean) {
        this.percent = percent.coerceIn(0, 100)
        this.charging = charging
        text = "$percent%"
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // The top tenth of the height is the cap; the body spans the rest.
        val cap = h / 10
        paint.style = Paint.Style.FILL
        paint.color = if (charging) 0xFF66BB6A.toInt() else 0xFF90CAF9.toInt()
        // The fill's top falls from cap at 100% to h at 0%. For example, h 200 at 50% gives 20 +
        // 180 * 50 / 100 = 110.
        canvas.drawRect(0f, cap + (h - cap) * (100 - percent) / 100f, w, h, paint)
        paint.style = Paint.Style.STROKE
        paint.color = 0xFF616161.toInt()
        canvas.drawRect(3f, cap, w - 3f, h - 3f, paint)
        canvas.drawRect(w / 3, 3f, w * 2 / 3, cap, paint)
        // Called last so the percent text sits above the shapes.
        super.onDraw(canvas)
    }
}
