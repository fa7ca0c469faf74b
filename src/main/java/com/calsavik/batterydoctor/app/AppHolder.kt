package com.calsavik.batterydoctor.app

/** What the phone login leaves behind: the new-user points it claimed, and whether the user backed out. */
object AppHolder {
    private var taskResult: String? = null
    private var loginCanceled = false

    fun setTaskResult(result: String) {
        taskResult = result
    }

    fun setLoginCanceled(canceled: Boolean) {
        loginCanceled = canceled
    }
}
