package com.calsavik.adhouse.util

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import com.calsavik.batterydoctor.util.ActivityUtils

/**
 * Whether a page may still be touched by an ad or a reply that arrives later: its fragment or activity is
 * alive (util/ActivityUtils does the check).
 */
object AdAccessChecker {
    fun canAccess(fragment: Fragment): Boolean = ActivityUtils.isFragmentAlive(fragment)

    fun canAccess(activity: Activity?): Boolean = ActivityUtils.isActivityAlive(activity)

    fun canAccess(context: Context?): Boolean = ActivityUtils.isContextAlive(context)
}
