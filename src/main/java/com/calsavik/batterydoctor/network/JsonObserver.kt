/*
 * Base observer for text responses. onNext reads the whole body as a string and hands it to the
 * subclass's onSuccess. onError maps any failure to onFailure with the fixed code -9999 and the
 * error's message. The Disposable kept from onSubscribe lets callers cancel through dispose(),
 * which does nothing before onSubscribe has run.
 */
package com.calsavik.batterydoctor.network

import com.calsavik.batterydoctor.helper.logError
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.json.JSONException

/**
 * Json监听器
 */
abstract class JsonObserver : Observer<ResponseBody> {
    private val tag: String = JsonObserver::class.java.simpleName
    private var disposable: Disposable? = null

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
    }

    override fun onNext(t: ResponseBody) {
        val result = t.string()
        onSuccess(result)
    }

    override fun onError(e: Throwable) {
        onFailure(-9999, e.message.toString())
        logError("$tag--error-->", e.message.toString())
    }

    fun dispose() {
        disposable?.dispose()
    }

    /**
     * 请求成功
     * @param body 响应Body
     */
    @Throws(JSONException::class)
    protected abstract fun onSuccess(body: String)

    /**
     * 请求失败
     * @param code 结果码
     * @param message 结果消息
     */
    protected abstract fun onFailure(code: Int, message: String)
}
