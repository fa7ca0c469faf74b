/*
 * Thin front for the server calls. Each method builds a Retrofit service through a helper factory,
 * picks an endpoint from `ApiService`, and subscribes the caller's observer through `observeApi`,
 * so results and errors arrive only through that observer. The ad list uses a separate factory and
 * a `SpeedCheckObserver`; every other call uses `createApi` and a `JsonObserver`.
 */
package com.calsavik.batterydoctor.api

import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.helper.createAdRequestApi
import com.calsavik.batterydoctor.helper.createApi
import com.calsavik.batterydoctor.helper.getAppVersionCode
import com.calsavik.batterydoctor.helper.observeApi
import com.calsavik.batterydoctor.network.JsonObserver
import com.calsavik.batterydoctor.network.SpeedCheckObserver

/**
 * 服务端请求：结果交给各加载器的监听器
 */
class ApiClient {
    /**
     * Fetches the remote config; the `JsonObserver` gets the parsed result or the error.
     */
    fun queryConfig(observer: JsonObserver) = createApi().getConfig().observeApi(observer)

    /**
     * Unlike the other calls, this goes through the ad-request API factory.
     */
    fun queryAdList(observer: SpeedCheckObserver) = createAdRequestApi().getAdList().observeApi(observer)

    fun queryHomeFeed(observer: JsonObserver) = createApi().getHomeFeed().observeApi(observer)

    /** 首页新闻分类 */
    fun queryCategories(observer: JsonObserver) = createApi().getCategories().observeApi(observer)

    /** 积分墙白名单 */
    fun queryWhitelist(observer: JsonObserver) = createApi().getWhitelist().observeApi(observer)

    /**
     * The address is passed as the `ip` query parameter of `weather/ip`.
     */
    fun queryWeatherByIp(ip: String, observer: JsonObserver) = createApi().getWeatherByIp(ip).observeApi(observer)

    fun queryWeatherByLocation(location: String, observer: JsonObserver) =
            createApi().getWeatherByLocation(location).observeApi(observer)

    /** 版本更新检查 */
    fun queryUpdate(observer: JsonObserver) {
        val app = KingApp.instance
        // The package name and version code become the `package` and `version` query parameters of
        // `update/check`, so the server can compare the installed version.
        createApi().checkUpdate(app.packageName, app.getAppVersionCode()).observeApi(observer)
    }

    /** 意见反馈 */
    fun sendFeedback(content: String, observer: JsonObserver) = createApi().sendFeedback(content).observeApi(observer)
}
