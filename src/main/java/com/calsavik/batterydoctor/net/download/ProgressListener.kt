/*
 * Download listener; `DownloadService` calls it on the main thread.
 */
package com.calsavik.batterydoctor.net.download

import java.io.File

/**
 * 下载过程监听：开始、下载中、完成
 */
interface ProgressListener {
    fun onStart()

    fun onDownloading()

    fun onComplete(file: File)
}
