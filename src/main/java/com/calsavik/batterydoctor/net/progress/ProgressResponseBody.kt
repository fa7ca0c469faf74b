/*
 * Wraps an OkHttp ResponseBody so that each read through source() reports running progress to a
 * DownloadListener. source() builds the buffered, wrapped source once and caches it, so
 * totalBytesRead counts across the whole body. Each read passes the running total, the content
 * length (-1 when unknown) and a done flag to onProgress. The flag is true when the underlying
 * read returns -1.
 */
package com.calsavik.batterydoctor.net.progress

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source
import java.io.IOException
import java.net.SocketException

/**
 *
 * @ClassName: ProgressResponseBody
 * @Description: 包装响应体并处理进度
 */
class ProgressResponseBody(private val responseBody:ResponseBody
                           ,private val listener: DownloadListener):ResponseBody(){

    private var bufferedSource:BufferedSource? = null
    /**
     * Running byte count, shared by every read of the cached source.
     */
    private var totalBytesRead:Long = 0

    /**
     * 自定义读进度 ForwardingSource
     */
    private fun wrapSource(source:Source):Source{
        return object: ForwardingSource(source) {
            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                var bytesRead = 0L
                return try {
                    // Only a SocketException triggers listener.onFailure. Other IOExceptions
                    // propagate without it.
                    bytesRead = super.read(sink, byteCount)
                    //读的过程中累加全部值
                    totalBytesRead += if (bytesRead.toInt() != -1) bytesRead else 0
                    //更新进度
                    listener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead.toInt() == -1)
                    bytesRead
                }catch (ex:SocketException){
                    // Rethrown, so the reader sees the failure instead of a read of 0 bytes.
                    listener.onFailure()
                    throw ex
                }
            }
        }
    }

    /**
     * 返回此responseBody的Mime类型
     *
     * @return 如果没有Content-Type的话，返回null
     */
    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    /**
     * 返回此responseBody的字节数
     *
     * @return 如果没有Content-Length的话，返回-1
     */
    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    /**
     * 将此responseBody的正文作为类型{@link BufferedSource}返回。
     */
    override fun source(): BufferedSource {
        // Built lazily on the first call, so later calls return the same source and do not wrap
        // the body a second time.
        if (bufferedSource == null)
            //wrap完成的BufferedSource
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()))
        return bufferedSource as BufferedSource
    }
}
