/*
 * Sends analytics events to MobclickAgent with the application context. Each call is wrapped in a
 * Runnable handed to ThreadUtils.execute, so the caller does not make the call itself.
 */
package com.calsavik.batterydoctor.util

import com.core.baselibrary.util.ThreadUtils
import com.umeng.analytics.MobclickAgent
import com.calsavik.batterydoctor.app.KingApp

object EventTracker {

    fun trackEvent(id: String, eventName: String, eventValue: String) {
        ThreadUtils.execute(Runnable {
            MobclickAgent.onEvent(KingApp.instance.applicationContext, id, eventValue)
        })
    }

    /** An event whose name is its id. */
    fun trackEvent(id: String, eventValue: String) = trackEvent(id, id, eventValue)

}
