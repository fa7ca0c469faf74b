/*
 * Holds three lazily built OkHttp clients, for general API calls, ad requests and downloads, each
 * starting with the ServerOverride interceptor. The general client is built once, caches responses
 * on disk and can be replaced through setOkHttpClient. The ad and download getters store their
 * first client and afterwards hand out copies made with newBuilder, which share the stored
 * client's connection pool and dispatcher. CacheInterceptor lets cached responses serve offline
 * requests.
 */
package com.calsavik.batterydoctor.network

import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.helper.isNetAvailable
import com.calsavik.batterydoctor.net.progress.DownloadListener
import com.calsavik.batterydoctor.net.progress.ProgressResponseBody
import com.core.baselibrary.net.ServerOverride
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * OkHttpClient管理
 */
object OkHttpClientHolder {


    private var okHttpClient: OkHttpClient? = null

    private var downloadClient: OkHttpClient? = null

    private var adRequestClient: OkHttpClient? = null

    /**
     * The first call builds and returns the stored client itself. Every later call returns a
     * distinct copy with the same interceptors, 15-second timeouts and retry flag, leaving the
     * stored one unchanged.
     */
    fun getAdRequestClient(): OkHttpClient {
        if (adRequestClient == null) {
            adRequestClient = OkHttpClient.Builder()
                    .addInterceptor(ServerOverride())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
            return adRequestClient!!
        } else {
            return adRequestClient!!.newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()

        }
    }


    /**
     * The stored client keeps the first listener's interceptor. Clients built from it later carry
     * the new listener's interceptor in its place.
     */
    fun newDownloadClient(listener: DownloadListener): OkHttpClient {
        if (downloadClient == null) {
            downloadClient = OkHttpClient.Builder()
                    .addInterceptor(ServerOverride())
                    .addInterceptor(ProgressInterceptor(listener))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
            return downloadClient!!
        } else {
            // Removing every ProgressInterceptor first leaves exactly one, so only the current
            // listener sees progress; otherwise the copy would report to both the first and the
            // new listener. ServerOverride is kept.
            return downloadClient!!.newBuilder().apply { interceptors().removeAll { it is ProgressInterceptor } }.
                    addInterceptor(ProgressInterceptor(listener))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
        }
    }

    /**
     * The field is built first when null, so the result is never null once this returns; a client
     * given to setOkHttpClient is returned as given.
     */
    fun getOkHttpClient(): OkHttpClient? {
        if (okHttpClient == null) {
            okHttpClient = OkHttpClient.Builder()
                    .addInterceptor(ServerOverride())
                    .addInterceptor(CacheInterceptor())
                    .addNetworkInterceptor(CacheInterceptor())
                    .cache(Cache(File(KingApp.getContext().cacheDir, "http"), 10L * 1024 * 1024))
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
            // The dispatcher object belongs to the client, so limits set after build still apply:
            // at most 64 requests in flight and 10 per host. The disk cache above holds 10 × 1024
            // × 1024 = 10,485,760 bytes under cacheDir/http.
            okHttpClient!!.dispatcher().maxRequests = 64
            okHttpClient!!.dispatcher().maxRequestsPerHost = 10
        }
        return okHttpClient
    }

    /**
     * RetrofitHolder's API Retrofit keeps the client it was first built with, so a replacement
     * only reaches Retrofit instances built afterwards.
     */
    fun setOkHttpClient(client: OkHttpClient?) {
        okHttpClient = client
    }


    /**
     * 缓存拦截器
     */
    class CacheInterceptor : Interceptor {
        /**
         * Registered as an application interceptor, so an offline request is rewritten before the
         * cache step, and as a network interceptor, so it rewrites the server's headers before the
         * cache stores the response.
         */
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain?): Response {
            // 获取当前网络连接的状态
            val isConnected = KingApp.getContext().isNetAvailable()
            var request = chain!!.request()
            // Offline, FORCE_CACHE makes OkHttp answer from the cache without using the network,
            // or return a 504 response when nothing is cached.
            if (!isConnected) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build()
            }
            val response = chain.proceed(request)
            // 60 × 60 × 24 × 28 = 2,419,200 seconds.
            val maxStale = 60 * 60 * 24 * 28 // tolerate 4-weeks stale
            return if (isConnected) {
                // When online, a response with no Cache-Control gets max-age=0, so it is stored,
                // revalidated before reuse, and served stale while offline.
                response.newBuilder()
                        .header("Cache-Control", response.header("Cache-Control") ?: "max-age=0")
                        .removeHeader("Pragma")
                        .build()
            } else {
                response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                        .removeHeader("Pragma")
                        .build()
            }
        }
    }

    /**
     * 进度监听拦截器
     * @property listener DownloadListener
     */
    internal class ProgressInterceptor(private val listener: DownloadListener) : Interceptor {
        /**
         * Added as an application interceptor, so it wraps the final response; body()!! throws for
         * a response without a body.
         */
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain?): Response {
            val originalResponse = chain!!.proceed(chain.request())
            return originalResponse.newBuilder().body(ProgressResponseBody(originalResponse.body()!!, listener)).build()
        }
    }

}
