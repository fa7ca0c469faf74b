package com.calsavik.batterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsavik.batterydoctor.service.AlarmScheduleService;

/**
 * Broadcast receiver that receives intents from the AlarmManager and passes them on to the
 * AlarmScheduleService to handle.
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {
    public AlarmBroadcastReceiver() {
    }

    /**
     * Receives an intent and passes it on to the {@link AlarmScheduleService} to handle the alarm.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the intent to the JobIntentService queue, so the alarm is handled outside this
        // onReceive call.
        AlarmScheduleService.enqueueAlarmWork(context, intent);
    }
}
