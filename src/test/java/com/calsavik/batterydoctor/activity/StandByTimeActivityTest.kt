/*
 * Checks the standby-time screen's per-use estimates for a half-full, discharging battery. Power
 * figures come from the shadowed power profile, and screen brightness is at full.
 */
package com.calsavik.batterydoctor.activity

import android.os.BatteryManager
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.ShadowPowerProfile
import com.calsavik.batterydoctor.sendBattery
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPowerProfile::class])
class StandByTimeActivityTest {
    @Test
    fun listsTheTimeLeftForEachUse() {
        // Level 50 on battery power; the 500 mAh left in the expected rows is half the capacity
        // the shadowed profile gives.
        sendBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0)
        val activity = Robolectric.buildActivity(StandByTimeActivity::class.java).setup().get()
        // Brightness 255 is the setting that the screen term in the expected times depends on.
        Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
        val list = activity.requireViewById<LinearLayout>(R.id.standByList)
        // Child 0 is skipped. Every later child must be a TextView, or the cast fails.
        val rows = (1 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        // 500 mAh left, at 100 + 301 / 2 mA for the screen plus each use's own power.
        assertEquals(listOf("Standby: 1 h 55 min", "Phone calls: 1 h 59 min", "Music: 1 h 59 min", "Video: 1 h 59 min",
                "Wi-Fi browsing: 1 h 59 min", "GPS navigation: 1 h 39 min"), rows)
    }
}
