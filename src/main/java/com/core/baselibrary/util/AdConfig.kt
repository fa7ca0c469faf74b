package com.core.baselibrary.util

/** Which ad kinds the library offers; the server's switches decide where they show. */
object AdConfig {
    fun isVideoAdEnabled(): Boolean = true
}
