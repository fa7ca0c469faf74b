package com.calsavik.batterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.calsavik.batterydoctor.service.AlarmScheduleService;

/**
 * Broadcast receiver that reschedules persistent alarms upon a reboot.
 */
public class RebootBroadcastReceiver extends BroadcastReceiver {

    /**
     * Disables the {@link RebootBroadcastReceiver}.
     */
    public static void disableRebootReceiver(Context context) {
        setRebootReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * Enables the {@link RebootBroadcastReceiver}.
     */
    public static void enableRebootReceiver(Context context) {
        setRebootReceiverState(context, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /**
     * DONT_KILL_APP keeps the running process alive while the state changes. The new state
     * persists across reboots until it is set again.
     */
    private static void setRebootReceiverState(Context context, int newState) {
        ComponentName receiver = new ComponentName(context, RebootBroadcastReceiver.class);
        PackageManager pm = context.getPackageManager();
        //设置广播接收者状态
        pm.setComponentEnabledSetting(receiver, newState, PackageManager.DONT_KILL_APP);
    }

    /**
     * Reschedules the persistent alarms after a reboot.
     *
     * @param context {@link Context} of the currently running app.
     * @param intent received intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored. Only boot completion re-arms the persisted
        // alarms.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i("AlarmService", "Rescheduling after boot!");
            AlarmScheduleService.rescheduleAlarms(context);
        }
    }
}
