/*
 * Creates KingBatteryService and attaches a ChargeCallback through its binder that records "level"
 * and "battery" calls. It also registers a receiver that keeps the short names of the four alert
 * broadcasts. Battery state is set with the shared sendBattery helper. tick then gives the
 * service's polling thread time to run and returns only the alerts sent during that window. The
 * first test steps level, charge and temperature through each alert and checks that none come once
 * the service is destroyed. The second sets a charging current and checks the health value stored
 * in AppPrefs.
 */
package com.calsavik.batterydoctor.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Looper
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.sendBattery
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KingBatteryServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own created service.
     */
    private val service = Robolectric.buildService(KingBatteryService::class.java).create()
    private val calls = mutableListOf<String>()
    /**
     * Alerts are appended in onReceive, which runs while the main looper is idled.
     */
    private val alerts = mutableListOf<String>()

    init {
        (service.get().onBind(null) as KingBatteryService.BatteryBinder).attachCallback(object : KingBatteryService.ChargeCallback {
            override fun onLevelChanged() { synchronized(calls) { calls += "level" } }
            override fun onBatteryChanged() { synchronized(calls) { calls += "battery" } }
        })
        val filter = IntentFilter()
        // Each action is the package name plus a suffix, and the receiver keeps what follows the
        // last dot, e.g. "com.calsavik.batterydoctor.batteryFull" becomes "batteryFull".
        listOf("batteryFull", "batteryWillFull", "batteryIslow", "temIsHigh").forEach { filter.addAction("com.calsavik.batterydoctor.$it") }
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { alerts += intent.action!!.substringAfterLast('.') }
        }, filter)
    }

    /**
     * Set by the first test after it destroys the service itself, so that stop does not destroy it
     * a second time.
     */
    private var destroyed = false

    @After
    fun stop() {
        if (!destroyed) service.destroy()
    }

    /** Lets the service's polling thread take a tick or two, then delivers what it sent. */
    private fun tick(): List<String> {
        // Delivers alerts already queued and then clears them, so only alerts sent during the
        // sleep are returned.
        shadowOf(Looper.getMainLooper()).idle()
        alerts.clear()
        Thread.sleep(1300)
        shadowOf(Looper.getMainLooper()).idle()
        // distinct removes repeats when the same alert is sent on more than one tick.
        return alerts.distinct()
    }

    @Test
    fun batteryChangesReachTheCallbackAndAlertsFollowLevelChargeAndHeat() {
        // At 100 % only batteryFull is expected from the next tick.
        sendBattery(100)
        assertTrue("battery" in calls)
        assertEquals(listOf("batteryFull"), tick())
        // 97 % while charging gives batteryWillFull.
        sendBattery(97)
        assertEquals(listOf("batteryWillFull"), tick())
        // 5 % while unplugged and discharging gives batteryIslow.
        sendBattery(5, BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0)
        assertEquals(listOf("batteryIslow"), tick())
        // At 50 % unplugged only the temperature is out of line, so temIsHigh is the sole alert.
        sendBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0, temperature = 460)
        assertEquals(listOf("temIsHigh"), tick())

        service.destroy()
        destroyed = true
        // Gives the polling thread time to see the destroy before the next broadcast.
        Thread.sleep(100)
        sendBattery(100)
        assertEquals(emptyList<String>(), tick())
    }

    @Test
    fun chargingSamplesGiveTheHealthThatIsStoredAndReported() {
        // Health starts at 0, so any value read back later must come from these samples.
        AppPrefs.setBatteryHealth(0)
        // CURRENT_NOW is in microamperes, so -1,200,000 is 1200 mA.
        shadowOf(app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -1_200_000)
        // Three levels one percent apart, each followed by a tick, give two timed one-percent
        // steps.
        sendBattery(50)
        tick()
        sendBattery(51)
        tick()
        sendBattery(52)
        tick()
        // One or two seconds at 1200 mA for 1 %: some 30 to 90 mAh for 100 %, of the 1000 mAh design capacity.
        assertTrue(AppPrefs.getBatteryHealth() in 1..20)
        // Level changes reach the callback as "level" as well.
        assertTrue("level" in calls)
    }
}
