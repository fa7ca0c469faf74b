/*
 * Config-center contract: a loader requests, a listener hears an error, guide settings with
 * per-network numbers, or the ad order.
 */
package com.calsavik.batterydoctor.config

/**
 * 配置中心：ConfigLoader 拉取配置，Listener 接收结果
 */
interface ConfigContract {
    interface Listener {
        fun onError(code: Int)

        fun onGuide(show: Boolean, gdt: Int, tt: Int, admob: Int)

        fun onAdSort(adSort: Int)
    }

    interface Loader {
        fun requestConfig()
    }
}
