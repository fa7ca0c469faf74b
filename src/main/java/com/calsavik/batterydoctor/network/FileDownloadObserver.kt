/*
 * Observes a file download and writes the body of a successful (2xx) response to the path given at
 * construction. A failed status or a missing body produces no callback. The result of writeToFile
 * is not reported, and stream errors are only logged.
 */
package com.calsavik.batterydoctor.network

import com.calsavik.batterydoctor.helper.logError
import com.calsavik.batterydoctor.helper.writeToFile
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * 文件下载监听器
 */
class FileDownloadObserver(private var path: String) : Observer<Response<ResponseBody>> {

    private val tag: String = FileDownloadObserver::class.java.simpleName
    private var disposable: Disposable? = null

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: Response<ResponseBody>) {
        if (t.isSuccessful) {
            t.body()?.let {
                it.writeToFile(path)
            }
        }
    }

    override fun onError(e: Throwable) {
        logError("$tag--error-->", e.message.toString())
    }
}
