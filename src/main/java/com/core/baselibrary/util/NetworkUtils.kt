package com.core.baselibrary.util

import android.content.Context
import android.net.ConnectivityManager
import java.util.Date

object NetworkUtils {
    /** Whether the device has a connected network. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = AppState.getSystemServiceByName(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /** The time the requests to the points server are stamped and compared with. */
    @JvmStatic
    fun getCurrentTime(): Date = Date()
}
