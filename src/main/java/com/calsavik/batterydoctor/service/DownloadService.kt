package com.calsavik.batterydoctor.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.helper.createDownloadApi
import com.calsavik.batterydoctor.helper.observeFile
import com.calsavik.batterydoctor.net.download.ProgressListener
import com.calsavik.batterydoctor.net.progress.DownloadListener
import com.calsavik.batterydoctor.network.FileDownloadObserver
import com.core.baselibrary.util.ThreadUtils
import io.reactivex.Observer
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

/**
 * 下载服务：绑定后 startDownload 把文件（新版本的 APK）下载到指定路径，一次一个；
 * ProgressListener 在主线程收到开始、下载中和完成
 */
class DownloadService : Service(), DownloadListener {

    inner class DownloadBinder : Binder() {
        val service: DownloadService
            get() = this@DownloadService
    }

    private val binder = DownloadBinder()

    /** The listener of the download in progress; null while none runs. */
    @Volatile
    private var listener: ProgressListener? = null

    @Volatile
    private var receiving = false

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Downloads [url] to [destPath]. With no url nothing starts; while a download runs, [listener]
     * only hears onDownloading.
     */
    fun startDownload(url: String?, destPath: String, listener: ProgressListener) {
        if (url.isNullOrEmpty()) return
        if (this.listener != null) {
            listener.onDownloading()
            return
        }
        this.listener = listener
        receiving = false
        listener.onStart()
        val writer = FileDownloadObserver(destPath)
        ApiClient().createDownloadApi(this).download(url).observeFile(object : Observer<Response<ResponseBody>> by writer {
            override fun onComplete() {
                writer.onComplete()
                end { it.onComplete(File(destPath)) }
            }

            override fun onError(e: Throwable) {
                writer.onError(e)
                end {}
            }
        })
    }

    /** The first bytes of the body tell the listener that the download is under way. */
    override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) {
        if (!receiving) {
            receiving = true
            ThreadUtils.runOnMainThread(Runnable { listener?.onDownloading() })
        }
    }

    /** The observer's onError ends the download. */
    override fun onFailure() {
    }

    private fun end(report: (ProgressListener) -> Unit) {
        ThreadUtils.runOnMainThread(Runnable {
            listener?.let(report)
            listener = null
        })
    }
}
