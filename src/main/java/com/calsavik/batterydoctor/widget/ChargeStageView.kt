package com.calsavik.batterydoctor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** One stage of the charge page's three-stage bar: lit while the charge is in that stage. */
class ChargeStageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    fun update(active: Boolean) {
        isActivated = active
    }
}
