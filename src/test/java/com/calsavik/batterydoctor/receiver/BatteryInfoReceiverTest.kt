package com.calsavik.batterydoctor.receiver

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BatteryInfoReceiverTest {
    @Test
    fun batteryBroadcastFillsTheSharedBatteryState() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 3850)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD))
        shadowOf(Looper.getMainLooper()).idle()
        val data = BatteryDataHolder.getBatteryData()!!
        assertEquals(45, data.capacity)
        assertEquals(312, data.temperature)
        assertEquals(3.85f, data.voltage)
        assertEquals("CHARGING", data.status)
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, data.healthState)
        assertTrue(data.defaultHealth in 80..99)
    }
}
