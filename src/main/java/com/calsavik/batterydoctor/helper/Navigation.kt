/*
 * Brings up the main screen and then plays the slide-in transition.
 */
package com.calsavik.batterydoctor.helper

import android.app.Activity
import android.content.Intent
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity

/**
 * 回到主界面：已打开的主界面回到前台，它上面的界面都关闭
 */
fun gotoMain(activity: Activity) {
    val intent = Intent(activity, MainActivity::class.java)
    // `CLEAR_TOP` closes the screens above an existing `MainActivity`; `SINGLE_TOP` hands it the
    // intent through `onNewIntent` instead of creating a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    activity.startActivity(intent)
    // Must come right after `startActivity` to replace that start's animation.
    activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out)
}
