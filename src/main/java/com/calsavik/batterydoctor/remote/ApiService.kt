/*
 * Retrofit endpoints relative to the client's base URL. Every method returns an RxJava
 * `Observable` of the raw body, so parsing is left to the observers, and nothing is sent until
 * someone subscribes.
 */
package com.calsavik.batterydoctor.remote

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 服务端接口
 */
interface ApiService {
    /**
     * The config and ad-list endpoints take no parameters; the client chooses the server.
     */
    @GET("config")
    fun getConfig(): Observable<ResponseBody>

    @GET("ad/list")
    fun getAdList(): Observable<ResponseBody>

    @GET("home/feed")
    fun getHomeFeed(): Observable<ResponseBody>

    @GET("news/categories")
    fun getCategories(): Observable<ResponseBody>

    @GET("whitelist")
    fun getWhitelist(): Observable<ResponseBody>

    /**
     * The argument is appended as `?ip=…`; Retrofit URL-encodes it.
     */
    @GET("weather/ip")
    fun getWeatherByIp(@Query("ip") ip: String): Observable<ResponseBody>

    /**
     * Same as the `ip` lookup, but keyed by a `location` string.
     */
    @GET("weather/location")
    fun getWeatherByLocation(@Query("location") location: String): Observable<ResponseBody>

    /**
     * Both values are sent as query parameters.
     */
    @GET("update/check")
    fun checkUpdate(@Query("package") packageName: String, @Query("version") versionCode: Int): Observable<ResponseBody>

    @FormUrlEncoded
    @POST("feedback")
    fun sendFeedback(@Field("content") content: String): Observable<ResponseBody>

    /** 下载文件（新版本的 APK），url 是完整地址 */
    @Streaming
    @GET
    fun download(@Url url: String): Observable<Response<ResponseBody>>
}
