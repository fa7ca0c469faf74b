/*
 * Process-wide store of ad slot ids and weights, held in companion statics. Everything starts
 * blank or 0 on each process start and keeps whatever value the last setter call gave. Most fields
 * can only be written from outside; the only getters are for the GDT small-card id and
 * `jiliVideoId`.
 */
package com.calsavik.batterydoctor.config2

/**
 * 本次运行的广告位 ID 与权重，由配置加载器写入（与 PrefStore 中同名的值相同）
 */
class AppConstants {
    companion object {
        /**
         * Set only through `setPageIndex`; nothing here reads it.
         */
        private var pageIndex = 0
        private var gdtNativeId = ""
        private var gdtInterstitialId = ""
        private var gdtSplashId = ""
        private var gdtSmallNativeId = ""
        private var ttNativeId = ""
        private var ttInterstitialId = ""
        private var ttSplashId = ""
        private var ttSmallNativeId = ""
        /**
         * The Google ids have setters only.
         */
        private var googleInterstitialId = ""
        private var googleSplashId = ""
        private var jiliVideoId = ""
        /**
         * The four weights are written and never read within this class.
         */
        private var gdtBigNativeWeight = 0
        private var ttBigNativeWeight = 0
        private var gdtSmallNativeWeight = 0
        private var ttSmallNativeWeight = 0

        fun setPageIndex(index: Int) { pageIndex = index }
        fun setGdtNativeId(id: String) { gdtNativeId = id }
        fun setGdtInterstitialId(id: String) { gdtInterstitialId = id }
        fun setGdtSplashId(id: String) { gdtSplashId = id }
        fun setGdtSmallNativeId(id: String) { gdtSmallNativeId = id }
        /** The GDT small-card (小卡) ad id. */
        fun getGdtSmallNativeId(): String = gdtSmallNativeId
        fun setTtNativeId(id: String) { ttNativeId = id }
        fun setTtInterstitialId(id: String) { ttInterstitialId = id }
        fun setTtSplashId(id: String) { ttSplashId = id }
        fun setTtSmallNativeId(id: String) { ttSmallNativeId = id }
        fun setGoogleInterstitialId(id: String) { googleInterstitialId = id }
        fun setGoogleSplashId(id: String) { googleSplashId = id }
        /**
         * One of the two getters; it returns blank until `setJiliVideoId` runs.
         */
        fun getJiliVideoId(): String = jiliVideoId
        fun setJiliVideoId(id: String) { jiliVideoId = id }
        fun setGdtBigNativeWeight(weight: Int) { gdtBigNativeWeight = weight }
        fun setTtBigNativeWeight(weight: Int) { ttBigNativeWeight = weight }
        fun setGdtSmallNativeWeight(weight: Int) { gdtSmallNativeWeight = weight }
        fun setTtSmallNativeWeight(weight: Int) { ttSmallNativeWeight = weight }
    }
}
