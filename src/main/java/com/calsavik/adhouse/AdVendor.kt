package com.calsavik.adhouse

import android.view.View
import com.bytedance.sdk.openadsdk.FeedAdView
import com.qq.e.ads.NativeAdView

//广告平台
enum class AdVendor {
    /**
     * Reordering entries changes their ordinal values and the order of entries().
     */
    GDT,//gdt
    TOUTIAO,//头条
    BAIDU,//百度
    ADMOB,//admob
    UNKNOW;//未知

    /** Draws [view], an ad view that a network loaded, once it stands in its container: the network that made it draws it. */
    fun render(view: View) {
        when (view) {
            is NativeAdView -> view.render()
            is FeedAdView -> view.render()
        }
    }
}
