package com.calsavik.batterydoctor.helper

import android.util.Base64

/**
 * decodeText 的两步：Base64 解码；decrypt 在 encrypt 为 false 时原样返回（本工程没有密钥与算法，加密数据返回 null）
 */
object ByteCodec {
    fun decodeBase64(str: String): ByteArray? = try {
        Base64.decode(str, Base64.DEFAULT)
    } catch (e: IllegalArgumentException) {
        null
    }

    fun decrypt(data: ByteArray?, encrypt: Boolean): ByteArray? = if (encrypt) null else data
}
