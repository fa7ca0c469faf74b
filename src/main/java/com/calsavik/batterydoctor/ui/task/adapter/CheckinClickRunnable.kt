package com.calsavik.batterydoctor.ui.task.adapter

import com.calsavik.batterydoctor.manager.StatisticsManager

/**
 * 登录入口统计:任务页签到
 */
object CheckinClickRunnable : Runnable {
    /**
     * Records a login entry from the task page check-in; posted only when ensureLoggedIn()
     * prompted login.
     */
    override fun run() {
        StatisticsManager.onEvent(
            "登录入口",
            "任务页签到"
        )

    }
}
