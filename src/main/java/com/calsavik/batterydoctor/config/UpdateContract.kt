package com.calsavik.batterydoctor.config

/**
 * 版本更新：UpdateChecker.dispose() 发起检查，onSlowNetwork() 取消
 */
interface UpdateContract {
    interface UpdateListener {
        fun onStart()

        fun onNoUpdate()

        fun onUpdateAvailable(isForce: Boolean, versionName: String, apkUrl: String, content: String)

        fun onError(code: Int, msg: String)
    }

    interface UpdateSource {
        fun dispose()
    }
}
