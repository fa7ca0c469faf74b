package com.calsavik.adhouse.util

import android.util.Log

/** The ad module's log. */
object AdLog {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
