/*
 * Keeps the app's persistent settings in one private SharedPreferences file, opened on first use
 * through the KingApp context and reused after that. Typed read helpers catch any exception and
 * fall back to the caller's default. Write helpers commit synchronously. Most public accessors
 * pair a private key constant with a fixed default. Per-category values use keys built by joining
 * a category id with a suffix. JSON blobs are stored as strings and parsed with GsonHolder.gson,
 * and a few getters also keep a value in memory, so those getters and the stored file can disagree
 * until the next load.
 */
package com.calsavik.batterydoctor.manager

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.JsonSyntaxException
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.config2.AppConstants
import com.calsavik.batterydoctor.data.CommentData
import com.calsavik.batterydoctor.data.NewsRetBean
import com.calsavik.batterydoctor.network.GsonHolder
import java.util.UUID

/**
 * Every key below lives in the same preferences file, so any two keys, including the generated
 * per-category ones, must never produce the same string. Otherwise one setter silently overwrites
 * another's value.
 */
object PrefStore {
    /**
     * Stays null until the first getPreferences call and then holds that instance for the rest of
     * the process.
     */
    private var preferences: SharedPreferences? = null
    /**
     * An empty string means the id has not been loaded yet in this process. getPhoneUuid treats
     * empty as "go to storage", so a stored empty value would be replaced by a fresh UUID.
     */
    private var cachedUuid: String = ""

    /**
     * File name passed to getSharedPreferences. Changing it points every accessor at a new, empty
     * file, so all previously saved values read back as their defaults.
     */
    private const val prefsName: String = "BatteryDoctor"
    // 组件
    private const val commentDataKey: String = "commentData"
    // 参数
    private const val webFontSizeLevelKey: String = "webFontSizeLevel" //WebView的字体等级
    /**
     * The stored strings, not the constant names, are what identify values on disk. Editing any
     * string here, including odd casing such as "graphfreemodeOn", orphans the value already saved
     * under the old string.
     */
    private const val graphFreeModeOnKey = "graphfreemodeOn" //图文模式下是否开启无图模式
    private const val dataFlowKey = "data_flow_key"
    private const val splashJsonKey = "splash_json"//启动广告json
    private const val smallNativeChangeKey = "small_native_change"
    private const val bigNativeChangeKey = "big_native_change" // 大原生是否发生改变
    private const val smallNativeJsonKey = "small_native_json"
    private const val bigNativeJsonKey = "big_native_json"
    private const val ttJiliVideoKey = "tt_jili_video" //头条激励视频ID
    private const val splashMeteringKey = "splash_metering"
    private const val homeFeatureShowKey = "home_feature_show"
    private const val homeFeatureMeteringKey = "home_feature_metering"
    private const val healthAdShowKey = "health_ad_show"
    private const val healthAdMeteringKey = "health_ad_metering"
    private const val healthAdModelKey = "health_ad_model"
    // 插屏
    private const val gdtChaPingKey = "GdtChaPingKey"//Gdt插屏
    private const val csjChaPingKey = "CsjChaPingKey" //穿山甲插屏ID
    private const val chaPingSortKey = "ChaPingSort"//插屏排序
    /**
     * The LastIndex keys hold plain Ints that read as 0 when never saved, so a stored index 0
     * cannot be told apart from "nothing saved".
     */
    private const val chaPingLastIndexKey = "ChaPingLastIndex"//最后一个展示的插屏下标
    private const val xiaoKaSortKey = "XiaoKaSort"//小卡排序
    private const val xiaoKaLastIndexKey = "XiaoKaLastIndex"//最后一个展示的小卡下标
    private const val daKaSortKey = "DaKaSort"//大卡排序
    private const val dakaLastIndexKey = "DakaLastIndex"//最后一个展示的大卡下标
    private const val kaiPingSortKey = "KaiPingSort"//开屏排序
    private const val kaiPingLastIndexKey = "KaiPingLastIndex"//最后一个展示的开屏下标

    /** key_sh_status: 审核开关 */
    private const val keyShStatusKey = "key_sh_status"
    /** 广点通大卡广告id */
    private const val gdtDaKaAdidKey = "gdt_da_ka_adid"
    /** 头条大卡广告id */
    private const val toutiaoDaKaKey = "toutiao_da_ka"
    //大卡权重
    private const val toutiaoDaKaWeightKey = "toutiao_da_ka_weight"
    /**
     * Weight keys are stored as Int through setInt and read with readInt, so an unset weight reads
     * as 0.
     */
    private const val gdtDaKaWeightKey = "gdt_da_ka_weight"
    /** notify_get_gold: 通知金币 */
    private const val notifyGetGoldKey = "notify_get_gold"
    /** user_agreement_hint: 用户协议是否有提示 */
    private const val userAgreementHintKey = "user_agreement_hint"
    /** phone_uuid: 手机的唯一标识 */
    private const val phoneUuidKey = "phone_uuid"
    /** 视频排序提示 **/
    private const val videoSortHintKey = "video_sort_hint"
    //视频权重
    private const val toutiaoJiliWeightKey = "toutiao_jili_weight"
    private const val toutiaoRwJiliVideoKey = "toutiao_rw_jili_video"
    //第一次打开APP
    private const val firstEnterAppKey = "first_enter_app"
    private const val gdtJiLiVideoKey = "gdt_ji_li_video"
    //原生
    private const val gdtWeightKey = "gdt_weight"
    private const val gdtJiLiVideoWeightKey = "gdt_ji_li_video_weight"
    //激励视频
    private const val ttWeightKey = "tt_weight"
    private const val gdtRwJiliVideoKey = "gdt_rw_jili_video"
    //谷歌权重
    private const val googleWeightKey = "google_weight"
    /** first_red_bag_hint: 首次红包提示 */
    private const val firstRedBagHintKey = "first_red_bag_hint"
    //大原生
    private const val gdtBigNativeWeightKey = "gdt_big_native_weight"
    /** first_login_back: 从登陆页返回 */
    private const val firstLoginBackKey = "first_login_back"
    //大原生
    private const val ttBigNativeWeightKey = "tt_big_native_weight"
    /** first_complete_integral: 完成基础任务 */
    private const val firstCompleteIntegralKey = "first_complete_integral"
    //小原生
    private const val gdtSmallNativeWeightKey = "gdt_small_native_weight"
    // APP下载引导日期
    private const val appDownGuideDateKey = "app_down_guide_date"
    //小原生
    private const val ttSmallNativeWeightKey = "tt_small_native_weight"
    // APP下载引导展示顺序
    private const val appDownGuideOrderKey = "app_down_guide_order"
    /** native_switch: 原生开关 */
    private const val nativeSwitchKey = "native_switch"
    // 开屏广告APP下载引导日期
    private const val splashAppDownGuideDateKey = "splash_app_down_guide_date"
    /** interstitial_switch: 插屏开关 */
    private const val interstitialSwitchKey = "interstitial_switch"
    // 开屏广告APP下载引导展示顺序
    private const val splashAppDownGuideOrderKey = "splash_app_down_guide_order"
    //广点通原生ID
    private const val gdtNativeIdKey = "gdt_native_id"
    // 开屏广告APP下载引导展示图片
    private const val splashAppDownGuideImgKey = "splash_app_down_guide_img"
    //广点通小原生ID
    private const val gdtSmallNativeIdKey = "gdt_small_native_id"
    // 开屏广告APP下载引导展示记录
    private const val splashAppDownGuideRecordKey = "splash_app_down_guide_record"
    private const val gdtSplashIdKey = "gdt_splash_id"
    /** show_vip_guide: 显示VIP引导 */
    private const val showVipGuideKey = "show_vip_guide"
    //插屏广告
    private const val gdtInterstitialIdKey = "gdt_interstitial_id"
    private const val ttNativeIdKey = "tt_native_id" //穿山甲原生ID
    private const val ttInterstitialIdKey = "tt_interstitial_id"//穿山甲插屏ID
    private const val ttSplashIdKey = "tt_splash_id"//穿山甲开屏
    private const val ttSmallNativeIdKey = "tt_small_native_id" //头条小原生ID
    private const val googleInterstitialIdKey = "google_interstitial_id" //谷歌插屏
    private const val googleSplashIdKey = "google_splash_id" //谷歌开屏、

    /**
     * Returns the cached instance, or opens the file in MODE_PRIVATE and caches it through also.
     * The application context from KingApp must already be available before any accessor runs.
     * Android returns the same SharedPreferences object for the same name within a process, so two
     * threads racing here end up storing the same instance.
     */
    private fun getPreferences(): SharedPreferences {
        return preferences ?: KingApp.Companion.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).also {
            preferences = it
        }
    }

    /**
     * 读取 float
     */
    fun readFloat(key: String, default: Float = 0f): Float {
        // getFloat throws ClassCastException when the key holds a value of another type, for
        // example an Int written by setInt under the same key. The catch turns that case into the
        // default.
        return try {
            getPreferences().getFloat(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    /**
     * 读取 int
     */
    fun readInt(key: String, default: Int = 0): Int {
        // A key written as Long or String makes getInt throw, and the catch turns that into the
        // default. For example, readInt on a key saved with setLong(key, 5L) returns 0, not 5.
        return try {
            getPreferences().getInt(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    /**
     * 读取 long
     */
    fun readLong(key: String, default: Long = 0): Long {
        // Values saved with setInt are not widened to Long. Reading such a key throws inside
        // getLong and comes back as the default.
        return try {
            getPreferences().getLong(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    /**
     * 读取 boolean
     */
    fun readBoolean(key: String, default: Boolean = false): Boolean {
        // Returns the default both when the key is missing and when it holds a non-boolean value.
        return try {
            getPreferences().getBoolean(key, default)
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    /**
     * 读取 string
     */
    fun getString(key: String, default: String = ""): String {
        return try {
            // When the key is missing, the caller's default comes back. The elvis operator only
            // guards a null from the platform call and yields "" rather than the default. On a
            // type mismatch the catch returns the default instead.
            getPreferences().getString(key, default) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }

    /**
     * 获取手机唯一标识
     */
    fun getPhoneUuid(): String {
        // Resolves the id in three steps: memory, then storage, then a new random UUID that is
        // saved right away. After the first save the same id is returned on every later launch
        // until the key is removed, for example by clearAll.
        if (cachedUuid.isEmpty()) {
            cachedUuid = getString(phoneUuidKey)
            if (cachedUuid.isEmpty()) {
                cachedUuid = UUID.randomUUID().toString()
                saveUuid(cachedUuid)
            }
        }
        return cachedUuid
    }

    /**
     * Reads only the in-memory copy and never touches storage. It returns "" if getPhoneUuid has
     * not run yet in this process.
     */
    fun getCachedUuid(): String {
        return cachedUuid
    }

    /**
     * Changes only the in-memory copy. The stored phoneUuidKey value is left as it was, so the
     * next process start loads the old stored id again.
     */
    fun setCachedUuid(cachedUuid: String) {
        this.cachedUuid = cachedUuid
    }

    /**
     * Updates memory first and then storage, so getPhoneUuid and getCachedUuid see the new id at
     * once.
     */
    private fun saveUuid(uuid: String) {
        setCachedUuid(uuid)
        setString(phoneUuidKey, uuid)
    }

    /**
     * 读取首次弹出红包提示
     */
    fun isFirstRedBagHint(): Boolean {
        return readBoolean(firstRedBagHintKey, false)
    }

    /**
     * 读取用户协议有提示标识
     */
    fun isUserAgreementHint(): Boolean {
        return readBoolean(userAgreementHintKey, false)
    }

    /**
     * 保存头条激励视频id
     */
    fun setToutiaoRwJiliVideo(id: String) {
        setString(toutiaoRwJiliVideoKey, id)
    }

    fun getToutiaoRwJiliVideo(): String {
        // Until setToutiaoRwJiliVideo stores a value, the literal default shown here is returned.
        return getString(toutiaoRwJiliVideoKey,"YOUR_TT_REWARD_VIDEO_ID")
    }

    /**
     * 保存广点通激励视频id
     */
    fun setGdtRwJiliVideo(id: String) {
        setString(gdtRwJiliVideoKey, id)
    }

    /**
     * 读取广点通激励视频id
     */
    fun getGdtRwJiliVideo(): String {
        // Defaults to "", unlike most id getters, so callers must handle an empty id when nothing
        // has been saved.
        return getString(gdtRwJiliVideoKey)
    }

    /**
     * 读取头条小原生ID
     */
    fun getTtSmallNativeId(): String {
        return getString(ttSmallNativeIdKey,"YOUR_TT_SMALL_NATIVE_ID")
    }

    /**
     * 保存谷歌插屏ID
     */
    fun setGoogleInterstitialId(id: String) {
        setString(googleInterstitialIdKey, id)
    }

    /**
     * 读取谷歌插屏ID
     */
    fun getGoogleInterstitialId(): String {
        return getString(googleInterstitialIdKey,"YOUR_GOOGLE_INTERSTITIAL_ID")
    }

    /**
     * 保存谷歌开屏ID
     */
    fun setGoogleSplashId(id: String) {
        setString(googleSplashIdKey, id)
    }

    /**
     * 读取谷歌开屏ID
     */
    fun getGoogleSplashId(): String {
        return getString(googleSplashIdKey,"YOUR_GOOGLE_SPLASH_ID")
    }

    /**
     * 保存插屏广告ID
     */
    fun setGdtInterstitialId(gdtInterstitialId: String) {
        setString(gdtInterstitialIdKey, gdtInterstitialId)
    }

    /**
     * 读取插屏广告ID
     */
    fun getGdtInterstitialId(): String {
        return getString(gdtInterstitialIdKey,"YOUR_GDT_INTERSTITIAL_ID")
    }

    /**
     * 保存广点通开屏广告ID
     */
    fun setGdtSplashId(gdtSplashId: String) {
        setString(gdtSplashIdKey, gdtSplashId)
    }

    /**
     * 读取广点通开屏广告ID
     */
    fun getGdtSplashId(): String {
        return getString(gdtSplashIdKey,"YOUR_GDT_SPLASH_ID")
    }

    /**
     * 保存广点通大原生ID
     */
    fun setGdtNativeId(gdtNativeId: String) {
        setString(gdtNativeIdKey, gdtNativeId)
    }

    /**
     * 读取广点通大原生ID
     */
    fun getGdtNativeId(): String {
        return getString(gdtNativeIdKey,"YOUR_GDT_NATIVE_ID")
    }


    /**
     * 保存广点通小原生ID
     */
    fun setGdtSmallNativeId(gdtSmallNativeId: String) {
        setString(gdtSmallNativeIdKey, gdtSmallNativeId)
    }

    /**
     * 读取广点通小原生ID
     */
    fun getGdtSmallNativeId(): String {
        return getString(gdtSmallNativeIdKey,"YOUR_GDT_SMALL_NATIVE_ID")
    }


    /**
     * 保存广点通插屏ID
     */
    fun setGdtChaPingId(id: String) {
        setString(gdtChaPingKey, id)
    }

    /**
     * 读取广点通插屏ID
     */
    fun getGdtChaPingId(): String {
        return getString(gdtChaPingKey,"YOUR_GDT_CHAPING_ID")
    }

    /**
     * 获取广点通激励视频广告ID
     */
    fun getGdtJiLiVideo(): String {
        // Reads gdtJiLiVideoKey, a different key from gdtRwJiliVideoKey, and returns "" when that
        // key is unset.
        return getString(gdtJiLiVideoKey)
    }

    /**
     * 保存启动引导提示
     */
    fun setFirstEnterApp(firstEnterApp: Boolean) {
        setBoolean(firstEnterAppKey, firstEnterApp)
    }

    /**
     * 读取启动引导提示
     */
    fun isFirstEnterApp(): Boolean {
        // Defaults to true, so a fresh install reads true until setFirstEnterApp(false) is
        // committed.
        return readBoolean(firstEnterAppKey, true)
    }

    /**
     * 保存头条视频ID
     */
    fun setTtJiliVideo(id: String) {
        setString(ttJiliVideoKey, id)
    }

    /**
     * 获取奖励视频广告id
     */
    fun getJiliVideoId(): String {
        // AppConstants acts as an in-memory cache. Storage is read only when that cache is null or
        // blank. A later setTtJiliVideo call therefore does not change what this returns until the
        // AppConstants value is cleared. Because the fallback default is non-blank, the cache is
        // filled on the first call even when nothing was ever stored.
        if (AppConstants.getJiliVideoId().isNullOrBlank()) {
            AppConstants.setJiliVideoId(
                PrefStore.getString(
                    ttJiliVideoKey,
                    "YOUR_TT_JILI_VIDEO_ID"
                )
            )
        }
        return AppConstants.getJiliVideoId()
    }

    /**
     * 保存从登陆页返回记录
     */
    fun setFirstLoginBack(firstLoginBack: Boolean) {
        setBoolean(firstLoginBackKey, firstLoginBack)
    }

    /**
     * 读取从登陆页返回记录
     */
    fun isFirstLoginBack(): Boolean {
        return readBoolean(firstLoginBackKey, false)
    }

    /**
     * 保存用户完成首次积分任务记录
     */
    fun setFirstCompleteIntegral(firstCompleteIntegral: Boolean) {
        // The this qualifier changes nothing here, since the key constant is a member of this
        // object.
        setBoolean(this.firstCompleteIntegralKey, firstCompleteIntegral)
    }

    /**
     * 读取用户完成首次积分任务记录
     */
    fun isFirstCompleteIntegral(): Boolean {
        return readBoolean(firstCompleteIntegralKey, false)
    }

    /**
     * 保存开屏界面APP下载引导日期
     */
    fun setSplashAppDownGuideDate(splashAppDownGuideDate: Long) {
        setLong(splashAppDownGuideDateKey, splashAppDownGuideDate)
    }

    /**
     * 读取开屏界面APP下载引导日期
     */
    fun getSplashAppDownGuideDate(): Long {
        // Returns 0 when no date was ever saved, so callers can treat 0 as "never shown".
        return readLong(splashAppDownGuideDateKey)
    }

    /**
     * 保存开屏界面APP下载引导展示顺序
     */
    fun setSplashAppDownGuideOrder(splashAppDownGuideOrder: Int) {
        setInt(splashAppDownGuideOrderKey, splashAppDownGuideOrder)
    }

    /**
     * 读取开屏界面APP下载引导展示顺序
     */
    fun getSplashAppDownGuideOrder(): Int {
        return readInt(splashAppDownGuideOrderKey)
    }

    /**
     * 保存开屏界面APP下载引导展示记录
     */
    fun setSplashAppDownGuideRecord(splashAppDownGuideRecord: Long) {
        setLong(splashAppDownGuideRecordKey, splashAppDownGuideRecord)
    }

    /**
     * 读取开屏界面APP下载引导展示记录
     */
    fun getSplashAppDownGuideRecord(): Long {
        return readLong(splashAppDownGuideRecordKey)
    }

    /**
     * 保存开屏界面APP下载引导展示图片
     */
    fun setSplashAppDownGuideImg(splashAppDownGuideImg: Int) {
        setInt(splashAppDownGuideImgKey, splashAppDownGuideImg)
    }

    /**
     * 读取APP下载引导展示图片
     */
    fun getSplashAppDownGuideImg(): Int {
        return readInt(splashAppDownGuideImgKey)
    }

    /**
     * 保存APP下载引导日期
     */
    fun setAppDownGuideDate(appDownGuideDate: Long) {
        setLong(appDownGuideDateKey, appDownGuideDate)
    }

    /**
     * 读取APP下载引导日期
     */
    fun getAppDownGuideDate(): Long {
        return readLong(appDownGuideDateKey)
    }

    /**
     * 保存APP下载引导展示顺序
     */
    fun setAppDownGuideOrder(appDownGuideOrder: Int) {
        setInt(appDownGuideOrderKey, appDownGuideOrder)
    }

    /**
     * 读取APP下载引导展示顺序
     */
    fun getAppDownGuideOrder(): Int {
        return readInt(appDownGuideOrderKey)
    }

    /**
     * 保存显示VIP引导
     */
    fun setShowVipGuide(showVipGuide: Boolean) {
        setBoolean(showVipGuideKey, showVipGuide)
    }

    /**
     * 读取显示VIP引导
     */
    fun isShowVipGuide(): Boolean {
        // Defaults to false through readBoolean.
        return readBoolean(showVipGuideKey)
    }

    /**
     * 保存原生开关
     */
    fun setNativeSwitch(nativeSwitch: Int) {
        setInt(nativeSwitchKey, nativeSwitch)
    }

    /**
     * 读取原生互动开关
     */
    fun getNativeSwitch(): Int {
        // Returns 0 when the switch was never saved, the same value as an explicitly stored 0.
        return readInt(nativeSwitchKey)
    }

    /**
     * 保存插屏广告开关
     */
    fun setInterstitialSwitch(interstitialSwitch: Int) {
        setInt(interstitialSwitchKey, interstitialSwitch)
    }

    /**
     * 读取插屏广告开关
     */
    fun getInterstitialSwitch(): Int {
        return readInt(interstitialSwitchKey)
    }

    /**
     * 保存广点通大卡广告id
     */
    fun setGdtDaKaAdid(gdtDaKaAdid: String) {
        setString(gdtDaKaAdidKey, gdtDaKaAdid)
    }

    /**
     * 读取广点通大卡广告id
     */
    fun getGdtDaKaAdid(): String {
        return getString(gdtDaKaAdidKey,"YOUR_GDT_DAKA_ID")
    }

    /**
     * 保存头条大卡广告id
     */
    fun setToutiaoDaKa(toutiaoDakaId: String) {
        setString(toutiaoDaKaKey, toutiaoDakaId)
    }

    /**
     * 读取头条大卡广告id
     */
    fun getToutiaoDaKa(): String {
        return getString(toutiaoDaKaKey,"YOUR_TT_DAKA_ID")
    }

    /**
     * 保存审核开关status
     */
    fun setKeyShStatus(shStatus: Int) {
        setInt(keyShStatusKey, shStatus)
    }

    /**
     * 读取审核开关status
     */
    fun getKeyShStatus(): Int {
        // Returns 0 when the status was never saved.
        return readInt(keyShStatusKey)
    }

    /**
     * 保存插屏广告排序方式
     */
    fun setChaPingSort(sort: String) {
        setString(chaPingSortKey, sort)
    }

    /**
     * 读取插屏广告排序方式
     */
    fun getChaPingSort(): String {
        // Returns "" when no sort string was saved. The string is stored as given, with no
        // parsing.
        return getString(chaPingSortKey)
    }

    /**
     * 保存插屏广告最后一个广告下标
     */
    fun setChaPingLastIndex(index: Int) {
        setInt(chaPingLastIndexKey, index)
    }

    /**
     * 读取插屏广告最后一个广告下标
     */
    fun getChaPingLastIndex(): Int {
        return readInt(chaPingLastIndexKey)
    }

    /**
     * 保存小卡广告排序方式
     */
    fun setXiaoKaSort(sort: String) {
        setString(xiaoKaSortKey, sort)
    }

    /**
     * 读取小卡广告排序方式
     */
    fun getXiaoKaSort(): String {
        return getString(xiaoKaSortKey)
    }

    /**
     * 保存小卡广告最后一个广告下标
     */
    fun setXiaoKaLastIndex(index: Int) {
        setInt(xiaoKaLastIndexKey, index)
    }

    /**
     * 读取小卡广告最后一个广告下标
     */
    fun getXiaoKaLastIndex(): Int {
        return readInt(xiaoKaLastIndexKey)
    }

    /**
     * 保存大卡广告排序方式
     */
    fun setDaKaSort(daKaSort: String) {
        setString(daKaSortKey, daKaSort)
    }

    /**
     * 读取大卡广告排序方式
     */
    fun getDaKaSort(): String {
        return getString(daKaSortKey)
    }

    /**
     * 保存大卡广告最后一个广告下标
     */
    fun setDakaLastIndex(index: Int) {
        setInt(dakaLastIndexKey, index)
    }

    /**
     * 读取大卡广告最后一个广告下标
     */
    fun getDakaLastIndex(): Int {
        return readInt(dakaLastIndexKey)
    }

    /**
     * 保存开屏广告排序方式
     */
    fun setKaiPingSort(kaiPingSort: String) {
        setString(kaiPingSortKey, kaiPingSort)
    }

    /**
     * 读取开屏广告排序方式
     */
    fun getKaiPingSort(): String {
        return getString(kaiPingSortKey)
    }

    /**
     * 保存开屏广告最后一个广告下标
     */
    fun setKaiPingLastIndex(index: Int) {
        setInt(kaiPingLastIndexKey, index)
    }

    /**
     * 读取开屏广告最后一个广告下标
     */
    fun getKaiPingLastIndex(): Int {
        return readInt(kaiPingLastIndexKey)
    }

    /**
     * 保存下发基础配置分类缓存时间间隔
     */
    fun setIntervalForCate(cateid: String, sec: Int) {
        // The key is the category id followed by "intervel". For example, id "7" gives
        // "7intervel". An id that ends up equal to another key would share storage with it.
        setInt("$cateid" + "intervel", sec)
    }

    /**
     * 读取下发基础配置分类缓存时间间隔
     */
    fun getIntervalForCate(cateid: String): Int {
        // Returns 1200000 when no interval was stored for this category. The stored value is
        // returned without any conversion.
        return readInt("$cateid" + "intervel", 1200000)
    }

    /**
     * 保存新闻内容缓存时间记录
     */
    fun setTimeForCate(cateid: String, time: Long) {
        // The key is id + "time". The Long is stored as given and read back by getTimeForCate,
        // which returns 0 when unset.
        setLong("$cateid" + "time", time)
    }

    /**
     * 读取新闻内容缓存时间记录
     */
    fun getTimeForCate(cateid: String): Long {
        return readLong("$cateid" + "time")
    }

    /**
     * 保存新闻全屏广告间隔
     */
    fun setFullIntervelForCate(cateid: String, sec: Int) {
        setInt("$cateid" + "fullintervel", sec)
    }

    /**
     * 读取新闻全屏广告间隔
     */
    fun getFullIntervelForCate(cateid: String): Int {
        // Returns 3600000 when this category has no stored value.
        return readInt("$cateid" + "fullintervel", 3600000)
    }

    /**
     * 保存加载更多时第一次的额外加载下标 ps：从第几页开始加载
     */
    fun setLoadMoreIndexForCate(cateid: String, index: Int) {
        setInt("$cateid" + "loadmoreindex", index)
    }

    /**
     * 读取加载更多时第一次的额外加载下标 ps：从第几页开始加载
     */
    fun getLoadMoreIndexForCate(cateid: String): Int {
        // Returns 2 when unset, so a category with no saved value starts from that index.
        return readInt("$cateid" + "loadmoreindex", 2)
    }

    /**
     * 保存新闻分类当前下标
     */
    fun setIdxForCate(cateid: String, index: Int) {
        setInt("$cateid" + "idx", index)
    }

    /**
     * 读取新闻分类当前下标
     */
    fun getIdxForCate(cateid: String): Int {
        // Returns 0 when unset.
        return readInt("$cateid" + "idx", 0)
    }

    /**
     * 保存新闻分类passback
     */
    fun setPassbackForCate(cateid: String, passback: String) {
        setString("$cateid" + "passback", passback)
    }

    /**
     * 读取新闻分类passback
     */
    fun getPassbackForCate(cateid: String): String {
        // Returns "" when no passback string was saved for the category.
        return getString("$cateid" + "passback")
    }

    /**
     * 保存下拉刷新下标
     */
    fun setPullIndexForCate(cateid: String, index: Int) {
        setInt("$cateid" + "pullindex", index)
    }

    /**
     * 读取下拉刷新下标
     */
    fun getPullIndexForCate(cateid: String): Int {
        // Defaults to -1, so a category that never stored an index can be told apart from one that
        // stored 0.
        return readInt("$cateid" + "pullindex", -1)
    }

    /**
     * 保存下拉刷新时间戳与key
     */
    fun setStartAndNewKeyForCate(cateid: String, startandnewkey: String) {
        setString("$cateid" + "startandnewkey", startandnewkey)
    }

    /**
     * 读取下拉刷新时间戳与key
     */
    fun getStartAndNewKeyForCate(cateid: String): String {
        // Returns "" when unset. The string is kept exactly as it was written.
        return getString("$cateid" + "startandnewkey")
    }

    /**
     * 保存分类的广告数据（json）
     */
    fun setAdForCate(json: String, cateid: String) {
        // The argument order is json first and id second, and the key is "ad" + cateid. For
        // example, id "3" gives "ad3".
        setString("ad" + cateid, json)
    }

    /**
     * 读取分类的广告数据，解析失败时返回 null
     */
    fun getAdForCate(cateid: String): NewsRetBean? {
        // Reads the "ad"-prefixed key for this category and parses it into NewsRetBean.
        val json = getString("ad" + cateid, "")
        // A missing or empty entry returns null without calling Gson.
        if (json.isEmpty()) {
            return null
        }
        return try {
            // GsonHolder.gson must be non-null. A null result cast with `as NewsRetBean` throws an
            // exception that the catch below does not handle, because only JsonSyntaxException is
            // caught.
            GsonHolder.gson?.fromJson(json, NewsRetBean::class.java) as NewsRetBean
        } catch (e: JsonSyntaxException) {
            // Overwrites the unparseable entry with "" so the next call returns null at the empty
            // check instead of failing to parse again. putString takes the value first and the key
            // second.
            putString("", "ad" + cateid)
            null
        }
    }

    /**
     * 读取以分类为 key 保存的数据，解析失败时返回 null
     */
    fun getNewsForCate(cateid: String): NewsRetBean? {
        // Uses the bare category id as the key, so that id must not equal any other key string in
        // this file, such as splash_json.
        val json = getString(cateid, "")
        if (json.isEmpty()) {
            return null
        }
        return try {
            GsonHolder.gson?.fromJson(json, NewsRetBean::class.java) as NewsRetBean
        } catch (e: JsonSyntaxException) {
            // Blanks the broken JSON stored under the bare id so later reads stop at the empty
            // check.
            putString("", cateid)
            null
        }
    }

    /**
     * 保存 string
     */
    fun setString(key: String, value: String) {
        // commit writes to disk synchronously and blocks the calling thread. Its boolean result is
        // ignored here. Unlike the read helpers, none of the setters catch exceptions.
        val editor = getPreferences().edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * 保存 float
     */
    fun setFloat(key: String, value: Float) {
        val editor = getPreferences().edit()
        editor.putFloat(key, value)
        editor.commit()
    }

    /**
     * 保存 boolean
     */
    fun setBoolean(key: String, value: Boolean) {
        val editor = getPreferences().edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    /**
     * 保存 int
     */
    fun setInt(key: String, value: Int) {
        val editor = getPreferences().edit()
        editor.putInt(key, value)
        editor.commit()
    }

    /**
     * 保存 long
     */
    fun setLong(key: String, value: Long) {
        val editor = getPreferences().edit()
        editor.putLong(key, value)
        editor.commit()
    }

    /**
     * Removes every key in the file, including the phone UUID and all ad ids. The in-memory
     * cachedUuid and the AppConstants cache are not reset, so getPhoneUuid keeps returning the old
     * id in this process, and a fresh one is generated on the next launch.
     */
    fun clearAll() {
        val editor = getPreferences().edit()
        editor.clear()
        editor.commit()
    }

    fun getNotifyGetGold(): Long {
        return readLong(notifyGetGoldKey)
    }

    fun setNotifyGetGold(notifyGetGold: Long) {
        setLong(notifyGetGoldKey, notifyGetGold)
    }

    fun setFirstRedBagHint(firstRedBagHint: Boolean) {
        setBoolean(firstRedBagHintKey, firstRedBagHint)
    }

    fun setUserAgreementHint(userAgreementHint: Boolean) {
        setBoolean(userAgreementHintKey, userAgreementHint)
    }

    /**
     * Swaps the argument order of setString: value first, key second. Mixing the two orders up
     * stores the key string under the value's name.
     */
    fun putString(value: String, key: String) {
        setString(key, value)
    }

    /**
     * 保存webview字体等级
     */
    fun setWebFontSizeLevel(level: Int) {
        setInt(webFontSizeLevelKey, level)
    }

    /**
     * 获取webview字体等级
     */
    fun getWebFontSizeLevel(): Int {
        // Returns level 2 when no font level was saved.
        return readInt(webFontSizeLevelKey, 2)
    }

    /**
     * 设置图文模式下是否开启无图模式
     */
    fun setGraphFreeMode(mode: Boolean) {
        setBoolean(graphFreeModeOnKey, mode)
    }

    /**
     * 读取图文模式下是否开启无图模式
     */
    fun isGraphFreeMode(): Boolean {
        // Defaults to false, so image loading is on until a caller stores true.
        return readBoolean(graphFreeModeOnKey, false)
    }

    fun getDataFlow(): String {
        // Returns "" when nothing was saved. No parsing happens here.
        return getString(dataFlowKey, "")
    }

    fun setDataFlow(json: String) {
        setString(PrefStore.dataFlowKey, json)
    }


    /**
     * 保存启动页的广告的参数
     */
    fun setSplashJson(splashJson: String) {
        setString(PrefStore.splashJsonKey, splashJson)
    }

    fun getSplashJson(): String {
        // Returns the raw stored JSON, or "" when unset. Parsing is left to the caller.
        return getString(PrefStore.splashJsonKey, "")
    }

    fun setSmallNativeJson(json: String) {
        setString(PrefStore.smallNativeJsonKey, json)
    }

    fun getSmallNativeJson(): String {
        return getString(PrefStore.smallNativeJsonKey, "")
    }

    fun setBigNativeJson(json: String) {
        setString(PrefStore.bigNativeJsonKey, json)
    }

    fun getBigNativeJson(): String {
        return getString(PrefStore.bigNativeJsonKey, "")
    }


    /**
     * Does a read, change and write on the stored CommentData. When no valid data is stored, this
     * does nothing, so a status passed before any CommentData was saved is lost. Two concurrent
     * callers can overwrite each other's change.
     */
    fun setCommentEnter(status: Boolean) {
        val commentData: CommentData? = this.getCommentData()
        if (commentData != null) {
            // Clears the needShow flag before recording the new enter status, so every call to
            // this method also hides the entry.
            commentData.setNeedShow(false)
            commentData.enter = status
            this.saveCommentData(commentData)
        }
    }

    fun getCommentData(): CommentData? {
        // getString never returns null here, so the nullable type only feeds the check below. That
        // check is true when json is null or empty.
        val json: String? = PrefStore.getString(PrefStore.commentDataKey)
        var commentData: CommentData?
        if (json?.isEmpty() != false) {
            commentData = null
        } else {
            try {
                // If GsonHolder.gson is null, the safe call yields null, and the method returns
                // null as it does for missing data. Malformed JSON is caught and also gives null,
                // but unlike the NewsRetBean getters it is left in storage.
                commentData = GsonHolder.gson?.fromJson<CommentData>(json, CommentData::class.java)
            } catch (e: JsonSyntaxException) {
                commentData = null
            }
        }
        return commentData
    }

    fun saveCommentData(commentData: CommentData) {
        // The non-null assertion throws NullPointerException when GsonHolder.gson has not been
        // set. The whole object is serialised and replaces the previous JSON under commentDataKey.
        PrefStore.putString(GsonHolder.gson!!.toJson(commentData), PrefStore.commentDataKey)
    }

    fun setSplashMetering(metering: Int) {
        setInt(splashMeteringKey,metering)
    }

    fun getSplashMetering(): Int {
        // Returns 0 when no metering value was saved.
        return readInt(splashMeteringKey)
    }

    /**
     * 设置首页两边功能图片的显隐
     */
    fun setHomeFeatureShow(show:Boolean)
    {
        setBoolean(homeFeatureShowKey,show)
    }

    fun isHomeFeatureShow(): Boolean {
        // Defaults to false, so the images stay hidden until a caller stores true.
        return readBoolean(homeFeatureShowKey)
    }

    /**
     * 设置首页两边功能图片的计量
     */
    fun setHomeFeatureMetering(metering: Int) {
        setInt(homeFeatureMeteringKey,metering)
    }

    fun getHomeFeatureMetering(): Int {
        return readInt(homeFeatureMeteringKey)
    }

    /**
     * 设置健康页底部测显隐
     */
    fun setHealthAdShow(show:Boolean)
    {
        setBoolean(healthAdShowKey,show)
    }

    fun isHealthAdShow(): Boolean {
        // Defaults to false.
        return readBoolean(healthAdShowKey)
    }

    /**
     * 设置健康页计量
     */
    fun setHealthAdMetering(metering: Int) {
        setInt(healthAdMeteringKey,metering)
    }

    fun getHealthAdMetering(): Int {
        return readInt(healthAdMeteringKey)
    }

    /**
     * 设置健康页的模式
     */
    fun setHealthAdModel(model: String) {
        setString(healthAdModelKey,model)
    }

    fun getHealthAdModel(): String {
        // Returns the string "0" when no model was saved. Callers compare strings, not Ints.
        return getString(healthAdModelKey,"0")
    }


    /**
     * 设置小广告原生的是否有true 变化为ｆａｌｓｅ
     */
    fun setSmallNativeChange(change:Boolean)
    {
        setBoolean(smallNativeChangeKey,change)
    }

    fun isSmallNativeChange(): Boolean {
        // Defaults to true, so a fresh install reads "changed" until setSmallNativeChange(false)
        // is stored.
        return readBoolean(smallNativeChangeKey,true)
    }

    /**
     * Same pattern as the small variant: stores a flag that isBigNativeChange reads with a default
     * of true.
     */
    fun setBigNativeChange(change:Boolean)
    {
        setBoolean(bigNativeChangeKey,change)
    }

    fun isBigNativeChange(): Boolean {
        return readBoolean(bigNativeChangeKey,true)
    }

    fun setCsjChaPingId(id: String) {
        setString(csjChaPingKey,id)
    }

    fun getCsjChaPingId(): String {
        // Uses csjChaPingKey. ttInterstitialIdKey is a separate key, so the two getters can return
        // different ids.
        return getString(csjChaPingKey,"YOUR_CSJ_CHAPING_ID")
    }

    /**
     * 保存穿山甲原生ID
     */
    fun setTtNativeId(ttNativeId: String) {
        setString(ttNativeIdKey, ttNativeId)
    }

    /**
     * 获取穿山甲原生ID
     */
    fun getTtNativeId(): String {
        // Returns the literal default until setTtNativeId stores an id.
        return getString(ttNativeIdKey,"YOUR_TT_NATIVE_ID")
    }

    /**
     * 保存穿山甲插屏ID
     */
    fun setTtInterstitialId(id: String) {
        setString(ttInterstitialIdKey, id)
    }

    /**
     * 获取穿山甲插屏ID
     */
    fun getTtInterstitialId(): String {
        return getString(ttInterstitialIdKey,"YOUR_TT_INTERSTITIAL_ID")
    }

    /**
     * 保存穿山甲开屏ID
     */
    fun setTtSplashId(id: String) {
        setString(ttSplashIdKey, id)
    }

    /**
     * 获取穿山甲开屏ID
     */
    fun getTtSplashId(): String {
        return getString(ttSplashIdKey,"YOUR_TT_SPLASH_ID")
    }


    /**
     * 保存头条小原生ID
     */
    fun setTtSmallNativeId(id: String) {
        setString(ttSmallNativeIdKey, id)
    }

    /**
     * 保存头条小原生权重
     */
    fun setTtSmallNativeWeight(weight: Int) {
        setInt(ttSmallNativeWeightKey, weight)
    }

    /**
     * 获取头条小原生权重
     */
    fun getTtSmallNativeWeight(): Int {
        // Returns 0 when no weight was stored, the same as an explicit weight of 0.
        return readInt(ttSmallNativeWeightKey)
    }


    /**
     * 保存广点通原生权重
     */
    fun setGdtWeight(weight: Int) {
        setInt(gdtWeightKey, weight)
    }

    /**
     * 获取广点通原生权重
     */
    fun getGdtWeight(): Int {
        // Reads gdtWeightKey, separate from the big and small native weight keys further down.
        return readInt(gdtWeightKey)
    }

    /**
     * 获取广点通激励视频权重
     */
    fun getGdtJiLiVideoWeight(): Int {
        // Reads gdtJiLiVideoWeightKey, and returns 0 when unset.
        return readInt(gdtJiLiVideoWeightKey)
    }
    /**
     * 保存ＧＤＴ大原生权重
     */
    fun setGdtBigNativeWeight(weight: Int) {
        setInt(gdtBigNativeWeightKey, weight)
    }

    /**
     * 获取ＧＤＴ大原生权重
     */
    fun getGdtBigNativeWeight(): Int {
        return readInt(gdtBigNativeWeightKey)
    }

    /**
     * 保存ＧＤＴ小原生权重
     */
    fun setGdtSmallNativeWeight(weight: Int) {
        setInt(gdtSmallNativeWeightKey, weight)
    }

    /**
     * 获取ＧＤＴ小原生权重
     */
    fun getGdtSmallNativeWeight(): Int {
        return readInt(gdtSmallNativeWeightKey)
    }


    /**
     * 保存头条大原生权重
     */
    fun setTtBigNativeWeight(weight: Int) {
        setInt(ttBigNativeWeightKey, weight)
    }

    /**
     * 获取头条大原生权重
     */
    fun getTtBigNativeWeight(): Int {
        return readInt(ttBigNativeWeightKey)
    }

    /**
     * 保存头条激励视频权重
     */
    fun setTtWeight(weight: Int) {
        // Writes ttWeightKey. toutiaoJiliWeightKey is a different key written by
        // setToutiaoJiliWeight, so the two values are independent.
        setInt(ttWeightKey, weight)
    }

    /**
     * 获取头条激励视频权重
     */
    fun getTtWeight(): Int {
        return readInt(ttWeightKey)
    }

    /**
     * 保存谷歌原生权重
     */
    fun setGoogleWeight(weight: Int) {
        setInt(googleWeightKey, weight)
    }

    /**
     * 获取谷歌原生权重
     */
    fun getGoogleWeight(): Int {
        return readInt(googleWeightKey)
    }

    /**
     * 保存头条激励视频权重
     */
    fun setToutiaoJiliWeight(weight: Int) {
        setInt(toutiaoJiliWeightKey, weight)
    }

    /**
     * 获取头条激励视频权重
     */
    fun getToutiaoJiliWeight(): Int {
        // Reads toutiaoJiliWeightKey, not ttWeightKey, and returns 0 when unset.
        return readInt(toutiaoJiliWeightKey)
    }

    /**
     * 保存头条大卡权重
     */
    fun setToutiaoDaKaWeight(weight: Int) {
        setInt(toutiaoDaKaWeightKey, weight)
    }

    /**
     * 获取头条大卡权重
     */
    fun getToutiaoDaKaWeight(): Int {
        return readInt(toutiaoDaKaWeightKey)
    }

    /**
     * 保存广点通大卡权重
     */
    fun setGdtDaKaWeight(weight: Int) {
        setInt(gdtDaKaWeightKey, weight)
    }

    /**
     * 获取广点通大卡权重
     */
    fun getGdtDaKaWeight(): Int {
        // Returns 0 when unset. It is stored separately from toutiaoDaKaWeightKey, and the two are
        // never combined here.
        return readInt(gdtDaKaWeightKey)
    }

    fun getVideoSortHint(): String {
        // Returns the string "1" when no hint was saved.
        return getString(videoSortHintKey,"1")
    }

    fun setVideoSortHint(sortHint: String) {
        // Stores the string exactly as given. getVideoSortHint falls back to "1" only when the key
        // is absent, so a stored "" reads back as "".
        setString(videoSortHintKey, sortHint)
    }
}
