package com.calsavik.batterydoctor.callback

import android.os.AsyncTask
import android.os.Environment
import com.calsavik.batterydoctor.data.JunkInfo

/**
 * Scans external storage for installer (.apk), log (.log) and temporary (.tmp, .temp) files. Each
 * file is reported as a JunkInfo whose one child carries the file's path.
 */
class JunkFileScanTask(private val callback: JunkCallback) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        callback.onStart()
        val junkList = ArrayList<JunkInfo>()
        Environment.getExternalStorageDirectory().walkTopDown()
            .filter { file -> file.isFile && SUFFIXES.any { file.name.endsWith(it) } }
            .forEach { file ->
                val child = JunkInfo()
                child.name = file.name
                child.mPath = file.absolutePath
                child.mSize = file.length()
                child.mIsChild = true
                val junk = JunkInfo()
                junk.name = file.name
                junk.mSize = child.mSize
                junk.mChildren = arrayListOf(child)
                junk.mIsVisible = true
                junkList.add(junk)
                callback.onItemFound(junk)
            }
        callback.onFinish(junkList, null)
        return null
    }

    private companion object {
        val SUFFIXES = arrayOf(".apk", ".log", ".tmp", ".temp")
    }
}
