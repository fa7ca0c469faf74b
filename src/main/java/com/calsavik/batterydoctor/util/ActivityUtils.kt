/*
 * Null-safe checks that an Activity, Context or Fragment is still usable, each answering false
 * once the backing Activity is finishing or absent.
 */
package com.calsavik.batterydoctor.util

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment

class ActivityUtils {
    companion object ActivityStateChecker {

        fun isActivityAlive(activity: Activity?): Boolean {
            return activity != null && !activity.isFinishing
        }

        fun isContextAlive(context: Context?): Boolean {
            // Only an Activity counts, so an application or service context always reports false.
            return if (context == null) {
                false
            } else context is Activity && !context.isFinishing
        }

        fun isFragmentAlive(fragment: Fragment?): Boolean {
            // A fragment with no activity yields null, which does not equal false, so it reports
            // false.
            return fragment != null && !fragment.isDetached && fragment.activity?.isFinishing == false
        }
    }


}
