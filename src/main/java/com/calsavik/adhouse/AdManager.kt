package com.calsavik.adhouse

import android.app.Activity
import com.bytedance.sdk.openadsdk.FeedAd
import com.bytedance.sdk.openadsdk.FeedAdView
import com.calsavik.adhouse.listener.AdListener
import com.calsavik.adhouse.model.AdViewData
import com.calsavik.adhouse.util.AdLog
import com.calsavik.batterydoctor.config2.AppConstants
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.util.RandomChoice
import com.qq.e.ads.NativeAd
import com.qq.e.ads.NativeAdView

/**
 * The app's ad slots. A slot's key is the title that an ad item of the news feed carries, [SMALL_CARD] or
 * [BIG_CARD]; the home page's banner is a big card. requestAd picks a network for the slot by the weights and
 * the order that the remote config stored in PrefStore, and asks that network for an ad.
 */
object AdManager {
    /** 小卡: the small native card. */
    const val SMALL_CARD = "XiaoKa"
    /** 大卡: the big native card. */
    const val BIG_CARD = "DaKa"

    private const val TAG = "AdManager"

    /** The network last asked for each slot; the views cached for a slot may come from earlier ones. */
    private val vendors = HashMap<String, AdVendor>()

    fun getVendor(key: String): AdVendor? = vendors[key]

    /**
     * Asks the network that the config picks for slot [key] for an ad; [listener] gets its views on the main
     * thread. Returns that network, or null, asking none, while native ads are switched off or no network has
     * a weight for the slot.
     */
    fun requestAd(key: String, activity: Activity, listener: AdListener): AdVendor? {
        if (PrefStore.getNativeSwitch() == 0) {
            AdLog.log(TAG, "native ads are switched off: $key")
            return null
        }
        val choices = ArrayList<HashMap<*, *>>()
        for (vendor in order(key)) {
            choices.add(hashMapOf("ChoiName" to vendor.name, "Weight" to weight(key, vendor)))
        }
        if (choices.all { it["Weight"] == 0 }) {
            AdLog.log(TAG, "no network has a weight for $key")
            return null
        }
        val vendor = AdVendor.valueOf(RandomChoice().pickWeighted(choices))
        vendors[key] = vendor
        val adId = adId(key, vendor)
        AdLog.log(TAG, "$key asks $vendor for ad $adId")
        when (vendor) {
            AdVendor.GDT -> NativeAd(activity, adId).load(object : NativeAd.Listener {
                override fun onLoaded(view: NativeAdView) = listener.onAdLoaded(AdViewData(listOf(view)))
                override fun onFailed(reason: String) = AdLog.log(TAG, "$key: no ad from $vendor: $reason")
                override fun onClicked(view: NativeAdView) = listener.onAdClicked(view)
            })
            AdVendor.TOUTIAO -> FeedAd(activity, adId).load(object : FeedAd.Listener {
                override fun onLoaded(view: FeedAdView) = listener.onAdLoaded(AdViewData(listOf(view)))
                override fun onFailed(reason: String) = AdLog.log(TAG, "$key: no ad from $vendor: $reason")
                override fun onClicked(view: FeedAdView) = listener.onAdClicked(view)
            })
            else -> {}
        }
        return vendor
    }

    /** The slot's networks in the configured order: the config's names separated by commas, e.g. "csj,gdt". */
    private fun order(key: String): List<AdVendor> {
        val sort = when (key) {
            SMALL_CARD -> PrefStore.getXiaoKaSort()
            BIG_CARD -> PrefStore.getDaKaSort()
            else -> ""
        }
        val sorted = sort.split(",").mapNotNull {
            when (it.trim().lowercase()) {
                "gdt" -> AdVendor.GDT
                "csj" -> AdVendor.TOUTIAO
                "admob" -> AdVendor.ADMOB
                else -> null
            }
        }
        return if (sorted.isEmpty()) listOf(AdVendor.GDT, AdVendor.TOUTIAO) else sorted.distinct()
    }

    private fun weight(key: String, vendor: AdVendor): Int = when (key to vendor) {
        SMALL_CARD to AdVendor.GDT -> PrefStore.getGdtSmallNativeWeight()
        SMALL_CARD to AdVendor.TOUTIAO -> PrefStore.getTtSmallNativeWeight()
        BIG_CARD to AdVendor.GDT -> PrefStore.getGdtBigNativeWeight()
        BIG_CARD to AdVendor.TOUTIAO -> PrefStore.getTtBigNativeWeight()
        else -> 0
    }

    private fun adId(key: String, vendor: AdVendor): String = when (key to vendor) {
        SMALL_CARD to AdVendor.GDT -> AppConstants.getGdtSmallNativeId()
        SMALL_CARD to AdVendor.TOUTIAO -> PrefStore.getTtSmallNativeId()
        BIG_CARD to AdVendor.GDT -> PrefStore.getGdtNativeId()
        BIG_CARD to AdVendor.TOUTIAO -> PrefStore.getTtNativeId()
        else -> ""
    }

    /** The news list's view type for an ad item: one per slot, so that a recycled view keeps to its slot. */
    fun getAdViewType(title: String?): Int = if (title == BIG_CARD) getSecondAdViewType() else getFirstAdViewType()

    fun getFirstAdViewType(): Int = -201

    fun getSecondAdViewType(): Int = -202

    fun getThirdAdViewType(): Int = -203

    fun getFourthAdViewType(): Int = -204

    fun getFifthAdViewType(): Int = -205
}
