/*
 * Sends battery-changed broadcasts through the shared sendBattery helper, then reads the result
 * back from BatteryDataHolder and from the Context extension helpers. Three broadcasts follow in
 * order: USB charging at 45 %, full at 100 %, then unplugged and discharging at 99 %. Each one
 * replaces the state the previous one left, so the helpers are checked again after each.
 */
package com.calsavik.batterydoctor.receiver

import android.os.BatteryManager
import com.calsavik.batterydoctor.helper.getBatteryCapacity
import com.calsavik.batterydoctor.helper.getBatteryTemperature
import com.calsavik.batterydoctor.helper.getBatteryVoltage
import com.calsavik.batterydoctor.helper.isAcCharge
import com.calsavik.batterydoctor.helper.isCharging
import com.calsavik.batterydoctor.helper.isUsbCharge
import com.calsavik.batterydoctor.sendBattery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BatteryInfoReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun batteryBroadcastFillsTheBatteryState() {
        // Status is not passed, yet the data reads CHARGING, so sendBattery's default status
        // counts as charging.
        sendBattery(45, plugged = BatteryManager.BATTERY_PLUGGED_USB, voltage = 3850)
        val data = BatteryDataHolder.getBatteryData()!!
        assertEquals("CHARGING", data.status)
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, data.healthState)
        // Only a range is asserted for defaultHealth, not an exact value.
        assertTrue(data.defaultHealth in 80..99)
        assertEquals(45, app.getBatteryCapacity())
        // No temperature is passed, so 312 comes from sendBattery's default.
        assertEquals(312, app.getBatteryTemperature())
        // The broadcast gives 3850 mV and the helper returns 3.85f, so the voltage is millivolts
        // divided by 1000.
        assertEquals(3.85f, app.getBatteryVoltage())
        assertTrue(app.isCharging() && app.isUsbCharge() && !app.isAcCharge())

        // FULL still counts as charging. Plugged is not passed here, and AC charging comes out
        // true, so the helper's default plug gives AC.
        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL)
        assertEquals(100, app.getBatteryCapacity())
        assertTrue(app.isCharging() && app.isAcCharge())
        // With plugged = 0 and a discharging status, all three charge checks turn false.
        sendBattery(99, BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0)
        assertFalse(app.isCharging() || app.isAcCharge() || app.isUsbCharge())
    }
}
