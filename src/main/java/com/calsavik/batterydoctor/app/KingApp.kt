package com.calsavik.batterydoctor.app

import android.app.Application
import android.content.Context
import com.core.baselibrary.util.AppState

/** The Application: holds the app-wide instance and starts what the app starts at launch. */
class KingApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppState.init(this, packageName, packageName)
    }

    companion object {
        @JvmStatic
        lateinit var instance: KingApp
            private set

        /** Set while the charge page shows the full-charge tip. */
        @JvmStatic
        var isFullimg = false

        @JvmStatic
        fun instance(): KingApp = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
