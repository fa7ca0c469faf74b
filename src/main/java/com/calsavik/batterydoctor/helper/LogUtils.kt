package com.calsavik.batterydoctor.helper

import android.util.Log

/**
 * 输出Info日志
 * @receiver 输出日志的对象
 */
fun Any.logInfo(tag: String, message: String) {
    // The receiver is not used; the caller always supplies the tag.
    Log.i(tag, message)
}

/**
 * 输出Error日志
 * @receiver 输出日志的对象
 */
fun Any.logError(tag: String, message: String) {
    Log.e(tag, message)
}
