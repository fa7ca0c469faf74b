/*
 * Turns the Retrofit setups held by RetrofitHolder into ApiService proxies and subscribes their
 * observables with fixed thread pairs. Each create call goes back to RetrofitHolder, so every call
 * yields a new proxy. observeApi runs the request on an I/O thread and delivers results to the
 * main thread for UI code.
 */
package com.calsavik.batterydoctor.helper

import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.network.RetrofitHolder
import com.calsavik.batterydoctor.net.progress.DownloadListener
import com.calsavik.batterydoctor.remote.ApiService
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 创建广告网络请求
 * @receiver ApiClient
 * @return ApiService
 */
fun ApiClient.createAdRequestApi(): ApiService {
    return RetrofitHolder.createAdRequestRetrofit("https://api.example/").create(ApiService::class.java)
}

/**
 * 创建Api网络请求
 * @receiver ApiClient
 * @return ApiService
 */
fun ApiClient.createApi(): ApiService {
    return RetrofitHolder.createApiRetrofit("https://api.example/").create(ApiService::class.java)
}

/**
 * 创建下载请求
 * @receiver ApiClient
 * @param listener DownloadListener
 * @return ApiService
 */
fun ApiClient.createDownloadApi(listener: DownloadListener): ApiService {
    return RetrofitHolder.createDownloadRetrofit("https://api.example/", listener).create(ApiService::class.java)
}

/**
 * 观察Api请求状况
 * @receiver Observable
 * @param observer Observer
 */
fun Observable<ResponseBody>.observeApi(observer: Observer<ResponseBody>) {
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
}

/**
 * 观察Api文件请求状况
 * @receiver Observable
 * @param observer Observer
 */
fun Observable<Response<ResponseBody>>.observeFile(observer: Observer<Response<ResponseBody>>) {
    // Delivery also stays on an I/O thread, so an observer such as FileDownloadObserver can write
    // the body to disk inside onNext.
    subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer)
}
