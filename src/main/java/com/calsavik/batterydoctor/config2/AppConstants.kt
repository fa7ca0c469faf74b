package com.calsavik.batterydoctor.config2

/**
 * 本次运行的广告位 ID 与权重，由配置加载器写入（对应关系见 ConfigLoader 的注释）
 */
class AppConstants {
    companion object {
        private var pageIndex = 0
        private var admobCurrentValue = ""
        private var userCurrentValueTwo = ""
        private var currentSecret = ""
        private var admobCurrentValueTwo = ""
        private var currentFeedId = ""
        private var currentBannerId = ""
        private var currentSplashId = ""
        private var currentNativeId = ""
        private var currentOutput = ""
        private var currentKey = ""
        private var jiliVideoId = ""
        private var splashCount = 0
        private var bannerCount = 0
        private var interstitialCount = 0
        private var videoCount = 0

        fun setPageIndex(index: Int) { pageIndex = index }
        fun setAdmobCurrentValue(id: String) { admobCurrentValue = id }
        fun setUserCurrentValueTwo(id: String) { userCurrentValueTwo = id }
        fun setCurrentSecret(id: String) { currentSecret = id }
        fun setAdmobCurrentValueTwo(id: String) { admobCurrentValueTwo = id }
        /** The GDT small-card (小卡) ad id. */
        fun getAdmobCurrentValueTwo(): String = admobCurrentValueTwo
        fun setCurrentFeedId(id: String) { currentFeedId = id }
        fun setCurrentBannerId(id: String) { currentBannerId = id }
        fun setCurrentSplashId(id: String) { currentSplashId = id }
        fun setCurrentNativeId(id: String) { currentNativeId = id }
        fun setCurrentOutput(id: String) { currentOutput = id }
        fun setCurrentKey(id: String) { currentKey = id }
        fun getJiliVideoId(): String = jiliVideoId
        fun setJiliVideoId(id: String) { jiliVideoId = id }
        fun setSplashCount(count: Int) { splashCount = count }
        fun setBannerCount(count: Int) { bannerCount = count }
        fun setInterstitialCount(count: Int) { interstitialCount = count }
        fun setVideoCount(count: Int) { videoCount = count }
    }
}
