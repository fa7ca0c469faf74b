/*
 * Schedules AlarmManager alarms whose broadcasts reach AlarmBroadcastReceiver, and can persist
 * each alarm's settings so rescheduleAlarms can restore them after a reboot. Persisted state lives
 * in one SharedPreferences file: a string set of request codes plus one JSON string per code, and
 * LOCK guards every read-modify-write of that set. setAlarm persists before scheduling, and
 * cancelAlarm removes the persisted entry before cancelling. Received alarm intents come back
 * through enqueueAlarmWork and are handled on the job's worker thread in onHandleWork.
 */
package com.calsavik.batterydoctor.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.AlarmManagerCompat;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.core.baselibrary.util.Logger;
import com.core.baselibrary.util.ThreadUtils;
import com.calsavik.batterydoctor.alarm.AlarmScheduler;
import com.calsavik.batterydoctor.receiver.AlarmBroadcastReceiver;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link JobIntentService} for scheduling timed callbacks.
 */
public class AlarmScheduleService extends JobIntentService {
    /**
     * Name of {@link SharedPreferences} file for the android_alarm_manager plugin.
     */
    protected static final String PREFS_NAME = "io.flutter.android_alarm_manager_plugin";

    /**
     * Persistent set of alarm identifiers. Each of these alarms should be rescheduled when the
     * device reboots.
     */
    private static final String PREFS_ALARM_IDS_KEY = "persistent_alarm_ids";
    private static final String TAG = "AlarmScheduleService";
    /**
     * Every enqueueAlarmWork call passes this same job id, so all alarm work goes to this one
     * service.
     */
    private static final int JOB_ID = 1984;
    private static List<Intent> queuedIntents = Collections.synchronizedList(new LinkedList<Intent>());
    /**
     * Shared monitor for persistAlarm, removePersistedAlarm and rescheduleAlarms; being reentrant,
     * it lets rescheduleAlarms call setAlarm while holding it.
     */
    private static final Object LOCK = new Object();
    /**
     * Persists the alarm in {@link SharedPreferences}.
     * <p>
     * <p>Alarms persist only if {@code rescheduleOnReboot} is {@code true}.
     */
    private static void persistAlarm(
            Context context,
            int requestCode, //闹钟ID
            boolean alarmClock,
            boolean allowWhileIdle,
            boolean repeating,
            boolean exact,
            boolean wakeup,
            long startMillis, //闹钟的开启时间
            long intervalMillis,//任务执行间隔
            long callbackHandle) //回调句柄
    {
        // These keys must match the ones rescheduleAlarms reads back; the request code is not
        // stored in the JSON because it forms the preference key instead.
        Map<String, Object> args = new HashMap<>();
        args.put("alarmClock", alarmClock);
        args.put("allowWhileIdle", allowWhileIdle);
        args.put("repeating", repeating);
        args.put("exact", exact);
        args.put("wakeup", wakeup);
        args.put("startMillis", startMillis);
        args.put("intervalMillis", intervalMillis);
        args.put("callbackHandle", callbackHandle);
        JSONObject json = new JSONObject(args);
        String key = persistentAlarmKey(requestCode);
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        synchronized (LOCK) {
            Set<String> alarmIds = prefs.getStringSet(PREFS_ALARM_IDS_KEY, null);
            if (alarmIds == null) {
                alarmIds = new HashSet<>();
            }
            // Codes are stored as decimal strings, so code 7 becomes "7" with its JSON under
            // "android_alarm_manager/persistent_alarm_7"; persisting the same code again keeps one
            // set entry and overwrites its JSON.
            alarmIds.add(Integer.toString(requestCode));
            // Both entries go in one editor so they are committed together; apply writes to disk
            // asynchronously.
            prefs.edit()
                    .putString(key, json.toString())
                    .putStringSet(PREFS_ALARM_IDS_KEY, alarmIds)
                    .apply();
        }
    }

    /**
     * Cancels an alarm.
     *
     * @param context API context.
     */
    public static void cancelAlarm(Context context, int requestCode) {
        // The persisted entry is dropped first, so a code with no live alarm is still removed from
        // reboot rescheduling.
        removePersistedAlarm(context, requestCode);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent. Matching ignores
        // extras, so this bare intent with the same request code finds the one setAlarm created.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                requestCode,
                new Intent(context, AlarmBroadcastReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            Log.i(TAG, "cancel: broadcast receiver not found");
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private static void removePersistedAlarm(Context context, int requestCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        synchronized (LOCK) {
            Set<String> alarmIds = prefs.getStringSet(PREFS_ALARM_IDS_KEY, null);
            // An unknown request code leaves the preferences untouched.
            if (alarmIds == null || !alarmIds.contains(Integer.toString(requestCode))) {
                // There is no alarm with this request code scheduled.
                return;
            }
            alarmIds.remove(Integer.toString(requestCode));
            String key = persistentAlarmKey(requestCode);
            // Removes the JSON entry and rewrites the reduced ID set in a single edit.
            prefs.edit().remove(key).putStringSet(PREFS_ALARM_IDS_KEY, alarmIds).apply();
        }
    }

    /**
     * Enqueues the work for the given {@link Intent} with this service.
     *
     * @param context Current app {@link Context}.
     * @param intent  Intent to be handled.
     */
    public static void enqueueAlarmWork(Context context, Intent intent) {
        // JobIntentService runs the work on a background thread and delivers the intent to
        // onHandleWork.
        JobIntentService.enqueueWork(context, AlarmScheduleService.class, JOB_ID, intent);
    }

    private static String persistentAlarmKey(int requestCode) {
        return "android_alarm_manager/persistent_alarm_" + Integer.toString(requestCode);
    }

    public static void rescheduleAlarms(Context context) {
        synchronized (LOCK) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
            Set<String> alarmIds = sharedPreferences.getStringSet(PREFS_ALARM_IDS_KEY, null);
            if (alarmIds == null) {
                // No persistent alarms are set.
                return;
            }

            // Each persisted code is handled on its own; a missing or malformed entry is logged
            // and skipped without stopping the others.
            for (String id : alarmIds) {
                int requestCode = Integer.parseInt(id);
                String key = persistentAlarmKey(requestCode);
                String dataJson = sharedPreferences.getString(key, null);
                // The code stays in the ID set even though its data is missing.
                if (dataJson == null) {
                    Log.e(
                            TAG,
                            "Data for alarm request code " + Integer.toString(requestCode) + " is invalid.");
                    continue;
                }
                // A missing key or a value of the wrong type throws JSONException, which skips
                // only this alarm.
                try {
                    JSONObject dataObject = new JSONObject(dataJson);
                    boolean alarmClock = dataObject.getBoolean("alarmClock");
                    boolean allowWhileIdle = dataObject.getBoolean("allowWhileIdle");
                    boolean repeating = dataObject.getBoolean("repeating");
                    boolean exact = dataObject.getBoolean("exact");
                    boolean wakeup = dataObject.getBoolean("wakeup");
                    long startMillis = dataObject.getLong("startMillis");
                    long intervalMillis = dataObject.getLong("intervalMillis");
                    long callbackHandle = dataObject.getLong("callbackHandle");
                    // rescheduleOnReboot is false because the entry is already persisted, which
                    // also keeps the ID set from being rewritten while it is being iterated. The
                    // stored startMillis is the original time; if it has already passed,
                    // AlarmManager fires the alarm right away.
                    setAlarm(
                            context,
                            requestCode,
                            alarmClock,
                            allowWhileIdle,
                            repeating,
                            exact,
                            wakeup,
                            startMillis,
                            intervalMillis,
                            false,
                            callbackHandle);
                } catch (JSONException e) {
                    Log.e(
                            TAG,
                            "Data for alarm request code "
                                    + requestCode
                                    + " is invalid: "
                                    + dataJson);
                }
            }
        }
    }

    public static void setAlarm(Context context,
                                int requestCode,
                                boolean alarmClock,
                                boolean allowWhileIdle,
                                boolean repeating,    //是否重复启动
                                boolean exact,
                                boolean wakeup,
                                long startMillis,//开始执行时间
                                long intervalMillis, //下次任务重复执行的时间间隔
                                boolean rescheduleOnReboot,////  rescheduleOnReboot alarm 在设备重新启动时是否会重新启动
                                long callbackHandle) {//回调句柄
        // Persisting happens before the AlarmManager call, so a stored alarm exists even if
        // scheduling later fails.
        if (rescheduleOnReboot) {
            persistAlarm(
                    context,
                    requestCode,
                    alarmClock,
                    allowWhileIdle,
                    repeating,
                    exact,
                    wakeup,
                    startMillis,
                    intervalMillis,
                    callbackHandle);
        }
        Intent alarmIntent = new Intent(context, AlarmBroadcastReceiver.class);//只发广播
        //封装回调句柄
        alarmIntent.putExtra("id", requestCode);
        // The request code and callback handle travel as extras in the broadcast that reaches
        // AlarmBroadcastReceiver and then onHandleWork.
        alarmIntent.putExtra("callbackHandle", callbackHandle);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for this request code and replaces its
        // extras, so scheduling an existing code again replaces the earlier alarm rather than
        // adding a second one.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC types read startMillis as wall-clock milliseconds since the epoch; only RTC_WAKEUP
        // wakes a sleeping device.
        int type = AlarmManager.RTC;
        if (wakeup) {
            type = AlarmManager.RTC_WAKEUP;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // alarmClock takes precedence over every other flag: type, repeating, intervalMillis and
        // allowWhileIdle are ignored, and the same PendingIntent doubles as the show intent.
        if (alarmClock) {
            AlarmManagerCompat.setAlarmClock(manager, startMillis, pendingIntent, pendingIntent);
        } else if (exact) {
            // For exact repeating alarms allowWhileIdle has no effect; for example, exact=true,
            // repeating=true and allowWhileIdle=true still calls setRepeating.
            if (repeating) {
                manager.setRepeating(type, startMillis, intervalMillis, pendingIntent);
            } else {
                if (allowWhileIdle) {
                    AlarmManagerCompat.setExactAndAllowWhileIdle(manager, type, startMillis, pendingIntent);
                } else {
                    AlarmManagerCompat.setExact(manager, type, startMillis, pendingIntent);
                }
            }
        } else {
            if (repeating) {
                // Inexact alarms let the system shift or batch delivery times.
                manager.setInexactRepeating(type, startMillis, intervalMillis, pendingIntent);
            } else {
                if (allowWhileIdle) {
                    AlarmManagerCompat.setAndAllowWhileIdle(manager, type, startMillis, pendingIntent);
                } else {
                    manager.set(type, startMillis, pendingIntent);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Logs a fixed message each time an alarm intent is handled.
        Logger.Companion.log("\u6267\u884c\u4efb\u52a1\u901a\u77e5");
        // Hand the alarm intent on to the scheduler, on this work thread, so the job (and its wake
        // lock) lasts until the alarm is handled
        AlarmScheduler.INSTANCE.handleAlarmIntent(intent);
    }
}
