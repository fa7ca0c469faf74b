package com.calsavik.batterydoctor.fragment

import android.os.BatteryManager
import android.view.View
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.sendBattery
import com.calsavik.batterydoctor.service.KingBatteryService
import com.calsavik.batterydoctor.startMain
import com.calsavik.batterydoctor.widget.ChargeStageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class ChargeFragmentTest {
    private lateinit var service: ServiceController<KingBatteryService>

    @After
    fun stop() {
        service.destroy()
    }

    @Test
    fun chargePageFollowsTheChargeThroughItsThreeStages() {
        AppPrefs.setChargeStartTime(0)
        sendBattery(50)
        val (main, s) = startMain()
        service = s
        fun text(id: Int) = main.requireViewById<TextView>(id).text.toString()
        fun stages() = listOf(R.id.charge_state_1, R.id.charge_state_2, R.id.charge_state_3).map { main.requireViewById<ChargeStageView>(it).isActivated }
        assertEquals("50%", text(R.id.batteryView))
        assertEquals(listOf(true, false, false), stages())
        assertEquals(main.getString(R.string.charge_left_time_hint), text(R.id.leftTimeTip))
        assertEquals("0 20", text(R.id.leftHour) + " " + text(R.id.leftMinute))

        sendBattery(90)
        assertEquals(listOf(false, true, false), stages())
        sendBattery(100)
        assertEquals(listOf(false, false, true), stages())
        assertEquals("0 10", text(R.id.leftHour) + " " + text(R.id.leftMinute))
        assertTrue(AppPrefs.getChargeStartTime() > 0)

        AppPrefs.setChargeStartTime(System.currentTimeMillis() - 11 * 60_000)
        sendBattery(100)
        assertEquals(main.getString(R.string.charge_full_tip), text(R.id.leftTimeTip))
        assertEquals(View.GONE, main.requireViewById<View>(R.id.leftTimeBox).visibility)

        sendBattery(100, BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0)
        assertEquals(listOf(false, false, false), stages())
        assertEquals(0L, AppPrefs.getChargeStartTime())
        assertEquals(View.VISIBLE, main.requireViewById<View>(R.id.leftTimeBox).visibility)

        main.requireViewById<View>(R.id.tipBtn).performClick()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.isShowing)
    }
}
