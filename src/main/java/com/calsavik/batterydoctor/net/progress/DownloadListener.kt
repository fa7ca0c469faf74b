/*
 * Byte-level progress callback; `DownloadService` uses only the first `onProgress`.
 */
package com.calsavik.batterydoctor.net.progress

/**
 * 下载进度监听
 */
interface DownloadListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)

    fun onFailure()
}
