/*
 * Records the login-entry statistic for a check-in tap when no user is logged in.
 */
package com.calsavik.batterydoctor.ui.task.adapter

import com.calsavik.batterydoctor.util.EventTracker

/**
 * 登录入口统计:任务页签到
 */
object CheckinClickRunnable : Runnable {
    override fun run() {
        EventTracker.trackEvent(
            "登录入口",
            "任务页签到"
        )

    }
}
