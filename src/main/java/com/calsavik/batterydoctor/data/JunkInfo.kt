package com.calsavik.batterydoctor.data

/**
 * One junk item found by a scan: an app's cache, a process's memory or a file ([mPath]).
 * Ordered by size, smallest first.
 */
class JunkInfo : Comparable<JunkInfo> {
    var name: String? = null
    var mSize: Long = 0
    var mPackageName: String? = null
    var mPath: String? = null
    var mChildren: ArrayList<JunkInfo>? = null
    var mIsVisible = false
    var mIsChild = false

    override fun compareTo(other: JunkInfo) = mSize.compareTo(other.mSize)
}
