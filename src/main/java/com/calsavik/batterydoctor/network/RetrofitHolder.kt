/*
 * Keeps three Retrofit instances, each tied to a client from OkHttpClientHolder and using the
 * RxJava2 call adapter. The API instance adds the Gson converter and is built only once. The ad
 * and download instances are stored on first use and later rebuilt with newBuilder around a
 * freshly obtained client. The ad and download instances have no converter factory.
 */
package com.calsavik.batterydoctor.network

import com.calsavik.batterydoctor.net.progress.DownloadListener
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit管理
 */
object RetrofitHolder {

    private var apiRetrofit: Retrofit? = null

    private var downloadRetrofit: Retrofit? = null

    private var adRequestRetrofit: Retrofit? = null

    fun createAdRequestRetrofit(url: String): Retrofit {
        if (adRequestRetrofit == null) {
            adRequestRetrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpClientHolder.getAdRequestClient())
                    .build()
            return adRequestRetrofit!!
        } else {
            return adRequestRetrofit!!.newBuilder()
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpClientHolder.getAdRequestClient())
                    .build()
        }
    }

    /**
     * The url only matters on the first call; later calls return the stored instance whatever url
     * is passed.
     */
    fun createApiRetrofit(url: String): Retrofit {
        if (apiRetrofit == null) {
            apiRetrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(GsonHolder.gson))
                    .client(OkHttpClientHolder.getOkHttpClient())
                    .build()
        }
        return apiRetrofit!!
    }


    /**
     * Every call asks OkHttpClientHolder for a new download client, so the returned Retrofit
     * reports progress to this call's listener.
     */
    fun createDownloadRetrofit(url: String, listener: DownloadListener): Retrofit {
        if (downloadRetrofit == null) {
            downloadRetrofit = Retrofit.Builder()
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpClientHolder.newDownloadClient(listener))
                    .build()
            return downloadRetrofit!!
        } else {
            return downloadRetrofit!!.newBuilder()
                    .baseUrl(url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpClientHolder.newDownloadClient(listener))
                    .build()
        }
    }
}
