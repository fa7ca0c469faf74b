package com.calsavik.batterydoctor.app

import com.calsavik.batterydoctor.helper.getAppVersionName
import com.calsavik.batterydoctor.manager.AppPrefs

/** What the app tells the points server about itself: its key (the package), channel and version. */
object AppConfig {
    fun appKey(): String = KingApp.instance.packageName

    fun channel(): String = AppPrefs.getChannel()

    fun version(): String = KingApp.instance.getAppVersionName()
}
