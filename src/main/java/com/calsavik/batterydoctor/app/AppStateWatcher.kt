/*
 * Activity lifecycle callback that turns per-activity start and stop calls into app-level
 * foreground and background events on RxBus. Only the start and stop callbacks do anything; the
 * rest are empty.
 */
package com.calsavik.batterydoctor.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.rxbus.RxBus
import com.calsavik.batterydoctor.rx.event.AppStateChangedEvent

/**
 * Counts the app's started activities: the first one started posts AppStateChangedEvent(true),
 * the last one stopped posts AppStateChangedEvent(false).
 */
class AppStateWatcher : Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities started and not yet stopped.
     */
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the old value, so only the change from 0 to 1 posts. Going
        // from 1 to 2 posts nothing.
        if (started++ == 0) RxBus.post(AppStateChangedEvent(true))
    }

    override fun onActivityStopped(activity: Activity) {
        // The pre-decrement compares the new value, so only the change from 1 to 0 posts. When one
        // activity opens another, the new one starts before the old one stops, so the count goes
        // 1→2→1 and no event is posted.
        if (--started == 0) RxBus.post(AppStateChangedEvent(false))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
