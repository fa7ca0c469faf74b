package com.calsavik.batterydoctor.ui.task.adapter

/** What the task centre's cells ask of their adapter. */
interface TaskActionListener {
    fun requestPhonePermission()

    fun onWithdrawClick()

    /** Runs off the main thread; true when it had to ask the user to log in. */
    fun ensureLoggedIn(): Boolean

    fun checkIn(taskId: String?, curDay: String)

    fun showAd()
}
