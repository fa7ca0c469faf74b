/*
 * Follows the alarm path from scheduling to its effect, under Robolectric. A scheduled alarm is
 * fired to AlarmBroadcastReceiver, and then its work is run by calling
 * AlarmScheduleService.onHandleWork directly. The fire helper performs those steps in order, and
 * waitFor polls the main looper, because the tip toast and the re-armed alarm appear after other
 * threads finish. The tests cover four cases: the daily tip alarm that launching MainActivity
 * schedules for 5 o'clock, the habit tip alarm set through AlarmScheduler that posts HabitTipEvent
 * on RxBus, the rescheduling of exactly two alarms on a boot broadcast, and the thread the event
 * is posted from.
 */
package com.calsavik.batterydoctor.service

import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import app.rxbus.RxBus
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.bus.event.HabitTipEvent
import com.calsavik.batterydoctor.receiver.AlarmBroadcastReceiver
import com.calsavik.batterydoctor.alarm.AlarmScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AlarmScheduleServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow records every alarm set or cancelled through the application's AlarmManager,
     * which lets the tests read and fire them.
     */
    private val alarms: ShadowAlarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** Fires [alarm] as AlarmManager would, to AlarmBroadcastReceiver, and runs the work it enqueues as the job would. */
    private fun fire(alarm: ShadowAlarmManager.ScheduledAlarm) {
        // The intent is taken from the alarm's PendingIntent before firing, so onHandleWork gets
        // the same intent the receiver is sent.
        val intent = shadowOf(alarm.operation).savedIntent
        // The fire fails fast unless an AlarmBroadcastReceiver is among the application's
        // registered receivers to take the alarm.
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is AlarmBroadcastReceiver })
        alarms.fireAlarm(alarm)
        // Idling the main looper delivers the fired broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle()
        // The test runs the work itself on its own thread, standing in for the job.
        AlarmScheduleService().onHandleWork(intent)
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls up to 50 times, 50 ms apart, which is about 2.5 s, and idles the main looper
        // between tries so posted work can land.
        repeat(50) { if (done()) return; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        // A last check after the retries run out fails the test with a plain assertion.
        assertTrue(done())
    }

    @Test
    fun dailyTipArmedAtLaunchShowsTheTipAndRearms() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // single() fails unless launching the activity scheduled exactly one alarm.
        val alarm = alarms.scheduledAlarms.single()
        val time = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        // The hour is read in the default time zone.
        assertEquals(5, time.get(Calendar.HOUR_OF_DAY))
        // The trigger time must lie ahead of now.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())

        fire(alarm)
        val tips = app.resources.getStringArray(R.array.battery_use_tips)
        // Both must hold: a toast whose text is one of the tips, and at least one alarm scheduled
        // again after the fire.
        waitFor { ShadowToast.getTextOfLatestToast() in tips && alarms.scheduledAlarms.isNotEmpty() }
    }

    @Test
    fun habitTipAlarmPostsItsEventAndBothComeBackAfterReboot() {
        val events = RxBus.ofType(HabitTipEvent::class.java).test()
        // The alarm is set one minute ahead, and this exact time is then used to pick it out.
        val at = System.currentTimeMillis() + 60_000
        AlarmScheduler.scheduleIntervalAlarm(at)
        // single with a predicate requires exactly one alarm at that time, whatever else is
        // scheduled.
        val alarm = alarms.scheduledAlarms.single { it.triggerAtTime == at }
        fire(alarm)
        // awaitCount blocks until one event arrives or the observer's timeout passes, and
        // assertValueCount then rules out extra events.
        events.awaitCount(1)
        events.assertValueCount(1)

        // The list is copied before cancelling, since each cancel removes an entry from
        // scheduledAlarms.
        alarms.scheduledAlarms.toList().forEach { app.getSystemService(AlarmManager::class.java)!!.cancel(it.operation!!) }
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // After the boot broadcast is handled on the main looper, exactly two alarms are scheduled
        // again.
        assertEquals(2, alarms.scheduledAlarms.size)
    }

    /** The job's wake lock lasts while onHandleWork runs, so the alarm is handled on the work's own thread. */
    @Test
    fun alarmIsHandledOnItsWorkThread() {
        // Each event is mapped to the thread that emitted it.
        val events = RxBus.ofType(HabitTipEvent::class.java).map { Thread.currentThread() }.test()
        // Called straight on the test thread, with only the id extra and no receiver involved.
        AlarmScheduleService().onHandleWork(Intent().putExtra("id", AlarmScheduler.SECOND_ALARM_ID))
        // The event's thread must be the test thread, so onHandleWork posts the event on the
        // thread that calls it.
        events.awaitCount(1).assertValue(Thread.currentThread())
    }
}
