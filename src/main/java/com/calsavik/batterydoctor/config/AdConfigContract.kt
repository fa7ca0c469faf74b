/*
 * Ad-config contract: a source fetches, a listener gets either an error code or an update with
 * per-network weights.
 */
package com.calsavik.batterydoctor.config

/**
 * 广告配置：AdConfigLoader 拉取，AdConfigListener 接收结果
 */
interface AdConfigContract {
    interface AdConfigListener {
        fun onAdConfigError(code: Int)

        /**
         * Two `onAdConfigUpdated` overloads, one carrying the GDT, TT and AdMob weights.
         */
        fun onAdConfigUpdated(changed: Boolean)

        fun onAdConfigUpdated(changed: Boolean, gdtWeight: Int, ttWeight: Int, admobWeight: Int)
    }

    interface AdConfigSource {
        fun fetchAdConfig()
    }
}
