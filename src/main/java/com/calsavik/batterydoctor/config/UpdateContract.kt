/*
 * Update-check contract: the listener hears start, then no update, an available version with its
 * APK link, or an error.
 */
package com.calsavik.batterydoctor.config

/**
 * 版本更新：UpdateChecker.checkUpdate() 发起检查，cancel() 取消
 */
interface UpdateContract {
    interface UpdateListener {
        fun onStart()

        fun onNoUpdate()

        fun onUpdateAvailable(isForce: Boolean, versionName: String, apkUrl: String, content: String)

        fun onError(code: Int, msg: String)
    }

    interface UpdateSource {
        fun checkUpdate()
    }
}
