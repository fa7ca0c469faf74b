/*
 * Drives the health tab of MainActivity under Robolectric and destroys the battery service that
 * startMain returns after each test. Every test enters through openHealth. It sends a 60 % battery
 * broadcast before the activity starts, sets the health ad model, opens the tab, then advances the
 * main looper's clock so the scan can finish or be caught part way. The tests then check the
 * result box and its cells, check that removing the page during the scan's fade-out throws
 * nothing, and check that ad model "1" holds the result back until the video button is clicked.
 */
package com.calsavik.batterydoctor.fragment

import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.activity.UseTipActivity
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.sendBattery
import com.calsavik.batterydoctor.service.KingBatteryService
import com.calsavik.batterydoctor.startMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HealthFragmentTest {
    private lateinit var service: ServiceController<KingBatteryService>

    /**
     * Runs after every test and reads service, so each test must call openHealth first or the
     * lateinit field throws.
     */
    @After
    fun stop() {
        service.destroy()
    }

    private lateinit var main: MainActivity

    private fun view(id: Int) = main.requireViewById<View>(id)

    /** Opens the health tab, with the health ad model the config gave, and lets [seconds] pass. */
    private fun openHealth(adModel: String, seconds: Long) {
        sendBattery(60)
        // startMain yields the activity and the service controller as a pair; both fields are
        // filled here and read later by view and stop.
        startMain().let { main = it.first; service = it.second }
        PrefStore.setHealthAdModel(adModel)
        // The third child of the tab bar is the health tab; the scan box must already be visible
        // right after the click, before any time passes.
        main.requireViewById<LinearLayout>(R.id.main_tabs).getChildAt(2).performClick()
        assertEquals(View.VISIBLE, view(R.id.healthScanBox).visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    @Test
    fun healthPageScansThenShowsTheHealthAndItsCells() {
        AppPrefs.setBatteryHealth(87)
        openHealth("0", 5)
        fun value(cell: Int) = view(cell).requireViewById<TextView>(R.id.value).text.toString()
        // With model "0", five seconds of looper time are enough for the scan box to hide and the
        // result box to show.
        assertEquals(View.GONE, view(R.id.healthScanBox).visibility)
        assertEquals(View.VISIBLE, view(R.id.resultBox).visibility)
        assertEquals("87%", (view(R.id.healthView) as TextView).text.toString())
        assertEquals(main.getString(R.string.battery_good_hint), (view(R.id.mHealthHint) as TextView).text.toString())
        assertEquals("1000mAh", value(R.id.chargeFullDesignCell))
        // The full-charge and cycle-count cells are expected hidden, while the design capacity,
        // voltage, state and temperature cells show values.
        assertEquals(View.GONE, view(R.id.chargeFullCell).visibility)
        assertEquals(View.GONE, view(R.id.cycleCountCell).visibility)
        assertEquals("4.2V", value(R.id.voltageCell))
        assertEquals("充电中", value(R.id.chargeStateCell))
        assertEquals("31°C", value(R.id.tempCell))

        AppPrefs.setBatteryHealth(60)
        main.onLevelChanged()
        shadowOf(Looper.getMainLooper()).idle()
        // After the stored health drops to 60 and the level callback runs once, the shown figure
        // is expected between 80 and 85, not 60, so the display does not jump straight to the
        // newly stored value.
        val shown = (view(R.id.healthView) as TextView).text.toString().removeSuffix("%").toInt()
        assertTrue(shown in 80..85)
        sendBattery(60, BatteryManager.BATTERY_STATUS_DISCHARGING, plugged = 0)
        assertEquals("未充电", value(R.id.chargeStateCell))

        view(R.id.useTipBtn).performClick()
        val tips = Robolectric.buildActivity(UseTipActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(tips.requireViewById<TextView>(R.id.useTipText).text.startsWith(main.resources.getStringArray(R.array.battery_use_tips)[0]))
    }

    @Test
    fun pageRemovedWhileTheScanFadesOutDoesNotCrash() {
        // Frames wait for the clock, so the 500 ms fade-out after the 3 s scan can be caught half way.
        ShadowChoreographer.setPaused(true)
        openHealth("0", 3)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(View.VISIBLE, view(R.id.healthScanBox).visibility)
        // single fails if the activity holds no HealthFragment or more than one.
        val health = main.supportFragmentManager.fragments.single { it is HealthFragment }
        main.supportFragmentManager.beginTransaction().remove(health).commitNow()
        // Nothing is asserted after the removal: the test passes when the remaining fade-out
        // frames run for 2 s without an exception.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun withTheVideoModelTheResultWaitsForTheVideo() {
        openHealth("1", 5)
        // With model "1" the scan box is still up after the same 5 s that end the scan under model
        // "0".
        assertEquals(View.VISIBLE, view(R.id.healthScanBox).visibility)
        view(R.id.playAdVideo).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, view(R.id.healthScanBox).visibility)
        assertEquals(View.VISIBLE, view(R.id.resultBox).visibility)
    }
}
