package com.calsavik.batterydoctor.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File
import okhttp3.ResponseBody
import okio.Okio

/**
 * 将响应体写入文件
 * @receiver 响应体
 * @param path 文件路径
 * @return 是否写入成功
 */
fun ResponseBody.writeToFile(path: String) = try {
    // Every exception, including a missing parent directory or an interrupted read, is caught,
    // printed and returned as false instead of being thrown.
    // use closes the file and this body also when the read or the write throws.
    use {
        val sink = Okio.buffer(Okio.sink(File(path)))
        sink.use { it.writeAll(source()) }
    }
    true
} catch (e: Exception) {
    e.printStackTrace()
    false
}

/**
 * 运行安装Apk
 * @receiver apk文件
 * @param context 上下文
 */
fun File.installApk(context: Context) {
    if (!exists() || !isApkFile()) {
        return
    }
    //跳转到安装页面
    val intent = Intent(Intent.ACTION_VIEW)
    // Needed because the context may not be an Activity, and starting an activity outside one
    // requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val uri: Uri
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        uri = FileProvider.getUriForFile(context, "${context.packageName}.fileProvider", this)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    } else {
        uri = Uri.parse("file://${absolutePath}")
    }
    intent.setDataAndType(uri, "application/vnd.android.package-archive") // 打开apk文件
    context.startActivity(intent)
}

/**
 * 判断文件是否是Apk文件
 * @receiver file
 * @return 是否Apk文件
 */
fun File.isApkFile(): Boolean {
    if (!exists()) {
        return false
    }
    // Only the extension is checked, and case matters, so "app.APK" is rejected.
    return absolutePath.endsWith(".apk")
}
