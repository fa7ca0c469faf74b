package com.calsavik.batterydoctor.status

import android.support.annotation.VisibleForTesting

/**
 * Whether the user has bought the pro version. No purchase service is served here, so nothing in the app
 * sets it and it answers not paid.
 */
object ProStatus {
    private var pro = false

    @JvmStatic
    fun isPro(): Boolean = pro

    /** For tests only: what a purchase would have set. */
    @VisibleForTesting
    fun setPro(paid: Boolean) {
        pro = paid
    }
}
