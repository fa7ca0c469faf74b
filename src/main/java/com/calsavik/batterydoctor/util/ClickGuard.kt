/*
 * Debounces taps with two independent timestamps held in the companion, so every caller in the
 * process shares them.
 */
package com.calsavik.batterydoctor.util

import android.app.Dialog
import java.lang.ref.WeakReference

/**
 * describe：对用户点击采取保护
 */

class ClickGuard {
    companion object {
        private var lastClickTime: Long = 0
        private var lastTapTime: Long = 0

        const val REQUEST_CODE = 1003

        // 距上次点击在1到500毫秒之内视为过快，否则记录本次时间
        fun isClickTooFast(): Boolean {
            val dtime = System.currentTimeMillis() - lastClickTime
            // Only an accepted click updates the timestamp. With a click accepted at 1000 ms,
            // calls at 1300 and 1450 are both rejected and one at 1600 passes. A delta of 0 also
            // passes.
            if (1 > dtime || 500 < dtime) {
                lastClickTime = System.currentTimeMillis()
                return false
            }
            return true
        }


        fun isTapTooFast(): Boolean {
            val dtime = System.currentTimeMillis() - lastTapTime
            if (1 > dtime || 500 < dtime) {
                lastTapTime = System.currentTimeMillis()
                return false
            }
            return true
        }

        private var dialogRef: WeakReference<Dialog>? = null

    }
}
