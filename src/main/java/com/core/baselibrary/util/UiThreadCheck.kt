package com.core.baselibrary.util

import android.os.Looper

/** Guards the blocking database and network calls: they must not run on the main thread. */
class UiThreadCheck {
    companion object {
        fun check() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw IllegalStateException("blocking call on the main thread")
            }
        }
    }
}
