/*
 * Records the login-entry statistic for a withdraw tap with no logged-in user.
 */
package com.calsavik.batterydoctor.ui.task.adapter

import com.calsavik.batterydoctor.util.EventTracker

/**
 * 登录入口统计:提现按钮
 */
object WithdrawClickRunnable : Runnable {
    override fun run() {
        EventTracker.trackEvent("登录入口", "提现按钮")
    }
}
