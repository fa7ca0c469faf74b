package com.calsavik.batterydoctor

import android.content.ComponentName
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.service.KingBatteryService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ServiceController

/** Sends the sticky battery broadcast that Android sends on a battery change, and lets the main thread take it. */
fun sendBattery(level: Int, status: Int = BatteryManager.BATTERY_STATUS_CHARGING, plugged: Int = BatteryManager.BATTERY_PLUGGED_AC,
                temperature: Int = 312, voltage: Int = 4200) {
    RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
            .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature).putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD))
    shadowOf(Looper.getMainLooper()).idle()
}

/** A phone's power profile (mA): the emulator's default one lists every use below 1 mA. */
@Implements(className = "com.android.internal.os.PowerProfile", isInAndroidSdk = false)
class ShadowPowerProfile {
    @Implementation
    fun getAveragePower(type: String): Double =
            mapOf("battery.capacity" to 1000.0, "screen.on" to 100.0, "screen.full" to 301.0, "cpu.idle" to 10.0, "gps.on" to 50.0)[type] ?: 0.0
}

/** Starts MainActivity with KingBatteryService bound to it, as Android binds it; the caller destroys the service. */
fun startMain(): Pair<MainActivity, ServiceController<KingBatteryService>> {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(KingBatteryService::class.java).create()
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, KingBatteryService::class.java), service.get().onBind(null))
    return Robolectric.buildActivity(MainActivity::class.java).setup().get() to service
}
