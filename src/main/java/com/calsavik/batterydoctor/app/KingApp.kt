package com.calsavik.batterydoctor.app

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.calsavik.batterydoctor.alarm.AlarmScheduler
import com.calsavik.batterydoctor.config.AdConfigLoader
import com.calsavik.batterydoctor.config.ConfigLoader
import com.calsavik.batterydoctor.config.DataFlowLoader
import com.calsavik.batterydoctor.receiver.BatteryInfoReceiver
import com.core.baselibrary.util.AppState
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.manager.GaManager
import com.calsavik.batterydoctor.service.AnalyticsServer
import com.calsavik.batterydoctor.util.AnimationScaleHelper

/** The Application: holds the app-wide instance and starts what the app starts at launch. */
class KingApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AnimationScaleHelper.ensureAnimationsEnabled()
        AppState.init(this, packageName, packageName)
        ConfigLoader().requestConfig()
        AdConfigLoader().fetchAdConfig()
        DataFlowLoader().requestDataFlow()
        registerActivityLifecycleCallbacks(AppStateWatcher())
        registerReceiver(BatteryInfoReceiver(), IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        AlarmScheduler.scheduleDailyAlarm()
        // The analytics page on its loopback port, and GaManager, whose hidden WebView loads it.
        GaManager.init(this, getString(R.string.ga_id), AnalyticsServer.startOnce())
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
