/*
 * Fetches remote configuration and stores the "data" object it returns across PrefStore, AppPrefs,
 * AppConstants and GuideHelper, then tells the listener which startup path to take. applyConfig
 * writes the guide and reward-ad fields and calls applyAdAndCommentConfig before it branches on
 * adSort. As a result, the splash sort string checked for adSort 0 is the one just stored from
 * this same response. The interstitial switch is stored only after the listener callback, so a
 * listener that reads it synchronously sees the previous value.
 */
package com.calsavik.batterydoctor.config

import android.util.Log
import com.core.baselibrary.util.AppState
import com.core.baselibrary.util.GuideHelper
import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.config2.AppConstants
import com.calsavik.batterydoctor.data.CommentData
import com.calsavik.batterydoctor.helper.getAppVersionCode
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.network.JsonObserver
import org.json.JSONException
import org.json.JSONObject

/**
 * 配置中心数据加载器（Loader）
 *
 * 角色：对应 ConfigContract.Loader，负责配置拉取与持久化写入。
 *
 * 数据流：
 *   requestConfig() → API → applyConfig(JSON) → PrefStore + AppPrefs + AppConstants → listener
 *
 * 回调含义：
 *   onError(0)  — 配置解析失败，或 adSort 为 0 且本地没有开屏排序
 *   onError(2)  — 网络请求失败
 *   onGuide(true, 0, 0, 0) — adSort 为 0 且本地已有开屏排序
 *   onAdSort(adSort)       — adSort 不为 0
 */
class ConfigLoader(private val listener: ConfigContract.Listener? = null) : ConfigContract.Loader {

    /**
     * Holds the latest observer so cancel() can dispose it; each requestConfig call replaces it,
     * so only the most recent request can be cancelled.
     */
    private var request: JsonObserver? = null

    /**
     * 新建配置拉取请求。
     */
    override fun requestConfig() {
        val observer = object : JsonObserver() {
            override fun onFailure(code: Int, msg: String) {
                listener?.onError(2)
            }

            override fun onSuccess(retString: String) {
                try {
                    val json = JSONObject(retString)

                    Log.e("eeeeeeee", json.toString())

                    // getJSONObject throws when "data" is missing or is not an object, which ends
                    // in onError(0). Only JSONException is caught, so other exceptions from
                    // applyConfig or the listener leave onSuccess.
                    val dataJson = json.getJSONObject("data")
                    applyConfig(dataJson)
                } catch (e: JSONException) {
                    // 配置解析失败
                    listener?.onError(0)
                }
            }
        }
        request = observer
        ApiClient().queryConfig(observer)
    }

    // 取消未完成的请求
    fun cancel() = request?.dispose() ?: Unit

    /**
     * 将后端配置写入本地存储并回调 listener。
     */
    private fun applyConfig(json: JSONObject) {
        val gdtKaiping: Int = json.optInt("gdtKaiping")
        val toutiaoKaiping: Int = json.optInt("toutiaoKaiping")
        val admobKaiping: Int = json.optInt("admobKaiping")
        val tanPing: Int = json.optInt("TanPing")
        val gdtDakaAdid: String = AppState.getJsonString("GdtjiangliDakaAdid", json)
        val gdtDakaWeight: Int = AppState.getJsonInt("GdtjiangliDakaWeight", json)
        val toutiaoDaKa: String = AppState.getJsonString("ToutiaojiangliDaKa", json)
        val toutiaoDaKaWeight: Int = AppState.getJsonInt("ToutiaojiangliDaKaWeight", json)
        val adSort: Int = AppState.getJsonInt("adSort", json)
        // 后端 Rlguidekey：非 0 = VIP 引导页显示，0 = 隐藏
        val vipGuide = AppState.getJsonInt("Rlguidekey", json)
        if (vipGuide == 0) {
            PrefStore.setShowVipGuide(false)
        } else {
            PrefStore.setShowVipGuide(true)
        }
        // GuideHelper gets the value read back from PrefStore, so it matches what was just stored.
        GuideHelper.setShowGuide(PrefStore.isShowVipGuide())
        PrefStore.setToutiaoDaKa(toutiaoDaKa)
        PrefStore.setToutiaoDaKaWeight(toutiaoDaKaWeight)

        PrefStore.setGdtDaKaAdid(gdtDakaAdid)
        PrefStore.setGdtDaKaWeight(gdtDakaWeight)

        // Must run before the adSort branch below, because that branch reads the KaiPingSort this
        // call stores.
        applyAdAndCommentConfig(json)

        // adSort 为 0 时：本地没有开屏排序 → onError(0)，否则 → onGuide(true, 0, 0, 0)；
        // adSort 不为 0 时 → onAdSort(adSort)
        if (adSort == 0) {
            val kaipingSort = PrefStore.getKaiPingSort()
            // A null or blank splash sort together with adSort 0 gives onError(0). Any non-blank
            // sort gives onGuide instead.
            if (kaipingSort.isNullOrBlank())
                listener?.onError(0)
            else
                listener?.onGuide(true, 0, 0, 0)
        } else {
            listener?.onAdSort(adSort)

        }
        // Stored after the listener has been called.
        PrefStore.setInterstitialSwitch(tanPing)

    }

    /**
     * 解析评论提示、生活服务地址，以及各广告位的 ID、权重和排序，并写入本地。
     * 排序值变化时，对应的 LastIndex 重置为 0。
     */
    private fun applyAdAndCommentConfig(json: JSONObject) {
        val commentInfo = json.optString("FirstTipInfo")
        // The tip is split on a literal "|" and used only when there are exactly four parts. For
        // example, "a|b|c|d" gives four parts. An empty string gives one part and "a|b|c" gives
        // three, so both skip the tip.
        val info = commentInfo.split("\\|".toRegex())
        if (info.size == 4) {
            val commentData = CommentData(info[0], info[1], info[2], info[3])
            //判断是否在主页面显示过评论提示
            //启动APP查看当前APP VersionCode是否与上一次存储的VersionCode不一样
            val data = PrefStore.getCommentData()
            // When a tip is already stored, the new one is saved only if the stored tip has
            // needShow false, its versionNumber differs from the current app version code, and the
            // new tip's isEnter is false. The new tip is then saved with needShow true. In every
            // other case the stored tip stays as it is.
            if(data != null){
                if (data.needShow.not()) {
                    if(data.versionNumber != KingApp.instance.getAppVersionCode() && !commentData.isEnter){
                        commentData.needShow = true
                        PrefStore.saveCommentData(commentData)
                    }
                }
            }else{
                //没有存储过信息
                PrefStore.saveCommentData(commentData)
            }
        }
        val life = json.optString("LifeServices")
        // optString gives an empty string when LifeServices is absent, and that empty value is
        // stored.
        AppPrefs.setServiceUrl(life)
        //信息流广告权重配置
        val GdtDakaWeight = json.optInt("GdtDakaWeight") //优量汇大卡权重
        val CsjDakaWeight = json.optInt("CsjDakaWeight") //穿山甲大卡权重
        val GdtXiaokaWeight = json.optInt("GdtXiaokaWeight") //优量汇小卡权重
        val CsjXiaokaWeight = json.optInt("CsjXiaokaWeight") //穿山甲小卡权重


        val GdtDakaAdid = json.optString("GdtDakaAdid") //大卡广告id
        val GdtTanpingAdid = json.optString("GdtTanpingAdid") //弹屏广告id
        val GdtKaipingAdid = json.optString("GdtKaipingAdid") //开屏广告id
        val GdtXiaokaAdid = json.optString("GdtXiaokaAdid") //小卡广告id

        val ToutiaoDaKa = json.optString("ToutiaoDaKa") //大卡
        val ToutiaoTanpingAdid = json.optString("ToutiaoTanpingAdid") //弹屏穿山甲广告id
        val ToutiaoKaipingAdid = json.optString("ToutiaoKaipingAdid") //开屏穿山甲广告id
        val ToutiaoXiaoKa = json.optString("ToutiaoXiaoKa") //小卡穿山甲广告id


        val AdmobTanpingAdid = json.optString("AdmobTanpingAdid") //弹屏admob广告id
        val AdmobKaipingAdid = json.optString("AdmobKaipingAdid") //开屏admob广告id

        val toutiaoJiliVideo = json.optString("ToutiaoJiLiVideo") //头条激励视频
        val toutiaoTaskVideo = AppState.getJsonString("ToutiaoTaskVideo", json) //头条任务视频
        val healthDegree = AppState.getJsonString("HealthDegree", json) //健康档位推广

        //各广告类型显示顺序
        val CsjChaPingKey = AppState.getJsonString("CsjChaPingKey", json) //穿山甲插屏广告
        val GdtChaPingKey = AppState.getJsonString("GdtChaPingKey", json) //优量汇插屏广告
        val ChaPingSort = AppState.getJsonString("ChaPingSort", json) //插屏广告顺序
        val XiaoKaSort = AppState.getJsonString("XiaoKaSort", json) //信息流广告（小卡）顺序
        val DaKaSort = AppState.getJsonString("DaKaSort", json) //大卡广告顺序
        val KaiPingSort = AppState.getJsonString("KaiPingSort", json) //开屏广告顺序


        val isOpen = AppState.getJsonInt("isOpen", json)
        PrefStore.setKeyShStatus(isOpen)
        PrefStore.setCsjChaPingId(CsjChaPingKey)
        PrefStore.setGdtChaPingId(GdtChaPingKey)
        // Each sort is compared with the stored one before it is overwritten. When it differs, the
        // matching LastIndex resets to 0 and rotation starts again from the first entry. Setting
        // the sort first would make the comparison always equal.
        if (PrefStore.getChaPingSort() != ChaPingSort) PrefStore
            .setChaPingLastIndex(0)
        PrefStore.setChaPingSort(ChaPingSort)
        if (PrefStore.getXiaoKaSort() != XiaoKaSort) PrefStore
            .setXiaoKaLastIndex(0)
        PrefStore.setXiaoKaSort(XiaoKaSort)
        if (PrefStore.getDaKaSort() != DaKaSort) PrefStore
            .setDakaLastIndex(0)
        PrefStore.setDaKaSort(DaKaSort)
        if (PrefStore.getKaiPingSort() != KaiPingSort) PrefStore
            .setKaiPingLastIndex(0)
        PrefStore.setKaiPingSort(KaiPingSort)
        // Each ID is written both to AppConstants and to PrefStore; keep both sides in step.
        AppConstants.setGdtNativeId(GdtDakaAdid) //大卡广告id（优量汇）
        AppConstants.setGdtInterstitialId(GdtTanpingAdid) //弹屏广告id（优量汇）
        AppConstants.setGdtSplashId(GdtKaipingAdid) //开屏广告id（优量汇）
        AppConstants.setGdtSmallNativeId(GdtXiaokaAdid) //信息流（小卡）广告id（优量汇）
        AppConstants.setTtNativeId(ToutiaoDaKa) //大卡广告id（穿山甲）
        AppConstants.setTtInterstitialId(ToutiaoTanpingAdid) //弹屏广告id（穿山甲）
        AppConstants.setTtSplashId(ToutiaoKaipingAdid) //开屏广告id（穿山甲）
        AppConstants.setTtSmallNativeId(ToutiaoXiaoKa) //信息流广告id（小卡）（穿山甲）
        AppConstants.setGoogleInterstitialId(AdmobTanpingAdid) //弹屏广告id（admob）
        AppConstants.setGoogleSplashId(AdmobKaipingAdid) //开屏广告id（admob）
        PrefStore.setGdtNativeId(GdtDakaAdid)
        PrefStore.setGdtInterstitialId(GdtTanpingAdid)
        PrefStore.setGdtSplashId(GdtKaipingAdid)
        PrefStore.setTtNativeId(ToutiaoDaKa)
        PrefStore.setTtInterstitialId(ToutiaoTanpingAdid)
        PrefStore.setTtSplashId(ToutiaoKaipingAdid)
        PrefStore.setTtSmallNativeId(ToutiaoXiaoKa)
        PrefStore.setGoogleInterstitialId(AdmobTanpingAdid)

        PrefStore.setGoogleSplashId(AdmobKaipingAdid)
        // Weights reach AppConstants now but reach PrefStore only after the change flags below.
        // For example, stored big-card weights Gdt 3 and Csj 5 against new values 3 and 6 set the
        // big-card change flag to true.
        AppConstants.setGdtBigNativeWeight(GdtDakaWeight)
        AppConstants.setTtBigNativeWeight(CsjDakaWeight)
        AppConstants.setGdtSmallNativeWeight(GdtXiaokaWeight)
        AppConstants.setTtSmallNativeWeight(CsjXiaokaWeight)

        PrefStore.setHealthAdModel(healthDegree) //健康档位推广
        AppConstants.setJiliVideoId(toutiaoJiliVideo)
        PrefStore.setTtJiliVideo(toutiaoJiliVideo)
        PrefStore.setToutiaoRwJiliVideo(toutiaoTaskVideo)


        //大卡是否改变
        PrefStore.setBigNativeChange(
            GdtDakaWeight != PrefStore.getGdtBigNativeWeight()
                    || CsjDakaWeight != PrefStore.getTtBigNativeWeight()
        )
        //小卡是否改变
        PrefStore.setSmallNativeChange(
            GdtXiaokaWeight != PrefStore.getGdtSmallNativeWeight()
                    || CsjXiaokaWeight != PrefStore.getTtSmallNativeWeight()
        )
        // Stored after the comparisons above, which read the previous weights.
        PrefStore.setTtSmallNativeWeight(CsjXiaokaWeight)
        PrefStore.setGdtSmallNativeWeight(GdtXiaokaWeight)
        PrefStore.setTtBigNativeWeight(CsjDakaWeight)
        PrefStore.setGdtBigNativeWeight(GdtDakaWeight)
    }
}
