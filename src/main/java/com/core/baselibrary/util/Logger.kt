/*
 * Thin wrappers over android.util.Log. log and d write debug lines under the fixed tag Logger,
 * while logDebug and error take their own tag.
 */
package com.core.baselibrary.util

import android.util.Log

/** The base library's log. */
class Logger {
    companion object {
        private const val TAG = "Logger"

        fun log(msg: String) {
            Log.d(TAG, msg)
        }

        fun d(msg: String) {
            Log.d(TAG, msg)
        }

        fun logDebug(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        fun error(tag: String, msg: String) {
            Log.e(tag, msg)
        }
    }
}
