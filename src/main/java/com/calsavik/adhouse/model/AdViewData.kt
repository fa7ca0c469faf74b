package com.calsavik.adhouse.model

import android.view.View

/** The views one ad request loaded, ready to be put in a container. */
class AdViewData(private val views: List<View>?) {
    fun getViews(): List<View>? = views
}
