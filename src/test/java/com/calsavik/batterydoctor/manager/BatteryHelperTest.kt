/*
 * Tests BatteryHelper's figures against battery broadcasts from sendBattery, BatteryManager
 * properties and the screen brightness setting. The figures are time to full for each plug, the
 * average current, the health value and the estimated screen-on time. The last test runs under
 * ShadowPowerProfile, and its expected numbers depend on the power values that shadow gives.
 */
package com.calsavik.batterydoctor.manager

import android.content.Context
import android.os.BatteryManager
import android.provider.Settings
import com.calsavik.batterydoctor.ShadowPowerProfile
import com.calsavik.batterydoctor.sendBattery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BatteryHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun timeToFullFollowsThePlugAndTheLevel() {
        // The capacity this environment yields is 1000 mAh, the base of the time estimates below.
        assertEquals(1000, BatteryHelper.getBatteryCapacity())
        sendBattery(50)
        // 1000 mAh at 1500 mA on AC: 0.4 min a percent, 20 min for the 50 % left.
        assertEquals(0, BatteryHelper.getRemainingHours(app))
        assertEquals(20, BatteryHelper.getRemainingMinutes(app))
        sendBattery(50, plugged = BatteryManager.BATTERY_PLUGGED_USB)
        // On USB the same 50 % takes exactly 60 minutes, so the hours and minutes split as 1 and
        // 0.
        assertEquals(1, BatteryHelper.getRemainingHours(app))
        assertEquals(0, BatteryHelper.getRemainingMinutes(app))
    }

    @Test
    fun averageCurrentIsTheCurrentOrTheFallbackForThePlug() {
        val battery = shadowOf(app.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER, 2_500_000)
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -1_200_000)
        // A current of -1,200,000 µA is expected as 1200 mA: the sign is dropped and the value
        // divided by 1000.
        assertEquals(1200, BatteryHelper.getAverageCurrent(app))
        battery.setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, 0)
        sendBattery(90, plugged = BatteryManager.BATTERY_PLUGGED_USB)
        // With the current reading at 0, the fallback depends on the plug: 160 on USB at 90 %, and
        // 1500 when unplugged at 50 %.
        assertEquals(160, BatteryHelper.getAverageCurrent(app))
        sendBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0)
        assertEquals(1500, BatteryHelper.getAverageCurrent(app))
    }

    @Test
    fun healthIsTheMeasuredOneElseTheBroadcastEstimate() {
        AppPrefs.setBatteryHealth(0)
        sendBattery(50)
        // A stored health of 0 falls back to an estimate from the broadcast within 80 to 99, while
        // a stored 87 is returned as it is.
        assertTrue(BatteryHelper.health in 80..99)
        AppPrefs.setBatteryHealth(87)
        assertEquals(87, BatteryHelper.health)
        assertEquals(0, BatteryHelper.chargeFull)
    }

    @Test
    @Config(shadows = [ShadowPowerProfile::class])
    fun screenTimeUsesTheScreenPowerAtTheBrightness() {
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
        sendBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0)
        // 500 mAh left at 100 + 301 / 2 mA: 1.996 h.
        assertEquals(1, BatteryHelper.getEstimatedHours(app))
        // 1.996 h splits into 1 h and 0.996 × 60 = 59.76 min, which is truncated to 59.
        assertEquals(59, BatteryHelper.getEstimatedMinutes(app))
        assertEquals("1 h 55 min", BatteryHelper.formatDuration(app, BatteryHelper.estimateDrainHours(app, "cpu.idle")))
    }
}
