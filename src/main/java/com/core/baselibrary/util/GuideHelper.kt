package com.core.baselibrary.util

/** Whether the VIP guide page shows, as the server's config last said. */
object GuideHelper {
    private var showGuide = false

    fun setShowGuide(show: Boolean) {
        showGuide = show
    }
}
