package com.calsavik.batterydoctor.data

/** The junk of one kind found by the cleaner's scans, with its total size. */
class JunkGroup {
    var mName: String = ""
    var mChildren: ArrayList<JunkInfo> = ArrayList()
    var mSize: Long = 0

    companion object {
        const val GROUP_CACHE = 1
        const val GROUP_APK = 2
        const val GROUP_TMP = 3
        const val GROUP_LOG = 4
    }
}
