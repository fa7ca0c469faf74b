/*
 * Sets two alarms through AlarmScheduleService and handles the intents they deliver. The daily
 * alarm cancels any pending alarm with its id, then sets a new one at the time from
 * DateTimeUtils.getSpecificDay(0,5). That time moves one day later when repeating, or when it has
 * already passed. When it fires, handleAlarmIntent shows the main tip on the UI thread and calls
 * scheduleDailyAlarm(true), so the alarm chains from day to day. The second alarm posts a
 * HabitTipEvent on RxBus and is not set again here.
 */
package com.calsavik.batterydoctor.alarm

import android.content.Context
import android.content.Intent
import app.rxbus.RxBus
import com.core.baselibrary.util.AppState
import com.core.baselibrary.util.DateTimeUtils
import com.core.baselibrary.util.ThreadUtils
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.bus.event.HabitTipEvent
import com.calsavik.batterydoctor.service.AlarmScheduleService
import java.util.Date

object AlarmScheduler {
    const val FIRST_ALARM_ID = 1 //主页面tip

    const val SECOND_ALARM_ID = 2 //Tip培养习惯

    private fun scheduleAlarm(context: Context ,id:Int,triggerTime:Long) {
        AlarmScheduleService.setAlarm(context,id,true,false,false,true,false,triggerTime,
            1000,true,1000)
    }

    fun scheduleDailyAlarm(repeat:Boolean=false) {
        try {
            // Cancelled before setting, so a reschedule replaces the pending alarm for this id. If
            // the context is missing, the catch only prints and no alarm is set.
            AlarmScheduleService.cancelAlarm(AppState.requireContext()!! , FIRST_ALARM_ID)

            // Today's target time in epoch milliseconds, before any day is added.
            var alarmTime = DateTimeUtils.getSpecificDay(0,5).time
            if(repeat){
                // A repeat call comes from handleAlarmIntent when the alarm fires, so one day is
                // always added to today's time.
                alarmTime = DateTimeUtils.plusDays(Date(alarmTime),1).time
            }else{
                // On a first call, a time earlier today moves to tomorrow; a time still ahead
                // keeps today.
                if(System.currentTimeMillis() > alarmTime){
                    alarmTime = DateTimeUtils.plusDays(Date(alarmTime),1).time
                }
            }

            scheduleAlarm(AppState.requireContext()!!, FIRST_ALARM_ID,alarmTime)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    fun scheduleIntervalAlarm(interval:Long) {
        try {
            AlarmScheduleService.cancelAlarm(AppState.requireContext()!! , SECOND_ALARM_ID)
            // interval goes to setAlarm as the trigger time as it is, with nothing added to it.
            scheduleAlarm(AppState.requireContext()!!, SECOND_ALARM_ID,interval)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * A single Runnable instance, reused each time the daily alarm fires.
     */
    private object MainTipRunnable:Runnable{
        override fun run() {
            MainActivity.showMainTip()
        }
    }
    fun handleAlarmIntent(intent: Intent?){
        // A null intent gives a null id. Bundle.getInt returns 0 for a missing key. Neither
        // matches a branch, so the intent is ignored.
        val id = intent?.extras?.getInt("id")
        when(id){
            FIRST_ALARM_ID->{
                ThreadUtils.runOnUiThread(MainTipRunnable)
                scheduleDailyAlarm(true)
            }
            SECOND_ALARM_ID->{
                RxBus.post(HabitTipEvent())
            }
        }
    }
}
