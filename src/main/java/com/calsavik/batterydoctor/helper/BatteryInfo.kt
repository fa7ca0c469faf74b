package com.calsavik.batterydoctor.helper

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.BatteryManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.receiver.BatteryDataHolder

/**
 * The fallback extra is in tenths of a degree Celsius and is returned unscaled, so 305 means 30.5
 * °C. A result of zero means neither source had a value.
 */
fun Context.getBatteryTemperature(): Int {
    val entity = BatteryDataHolder.accessor.batteryData
    var temperatureData = entity?.temperature
    if(temperatureData==null||temperatureData==0) {
        // Passing a null receiver registers nothing and just returns the last sticky battery
        // broadcast, or null if there is none.
        val batteryIntent = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        temperatureData = batteryIntent?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
    }
    return temperatureData ?: 0
}

fun Context.getBatteryVoltage(): Float {
    val entity = BatteryDataHolder.accessor.batteryData
    var voltageData = entity?.voltage ?:0f
    if(voltageData==0f) {
        val batteryIntent = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // The extra is in millivolts, so 3850 becomes 3.85.
        voltageData = (batteryIntent?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) ?: 0) / 1000f
    }
    return voltageData
}

fun Context.getBatteryCapacity(): Int {
    val entity = BatteryDataHolder.accessor.batteryData
    var batteryCap = entity?.capacity
    if(batteryCap==null||batteryCap==0) {
        val batteryIntent = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val current = batteryIntent?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0
        val total = batteryIntent?.getIntExtra(BatteryManager.EXTRA_SCALE, 0) ?: 1
        // The level is scaled to a percentage; for example, level 7 of scale 10 gives 7 / 10 * 100
        // = 70.
        batteryCap = (current.toFloat() / total * 100).toInt()
    }
    return batteryCap ?: 0
}


fun Context.isCharging(): Boolean {
    val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    val batteryIntent = registerReceiver(null, ifilter)
    val status = batteryIntent?.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
    // A full battery also counts as charging.
    val charging = status == BatteryManager.BATTERY_STATUS_CHARGING
    val full = status == BatteryManager.BATTERY_STATUS_FULL
    return charging||full
}

fun Context.isAcCharge(): Boolean {
    val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    val batteryIntent = registerReceiver(null, ifilter)
    val chargePlug = batteryIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
    // Any other plug value, including unplugged or wireless, gives false; a missing broadcast
    // gives null, which also compares false.
    return chargePlug == BatteryManager.BATTERY_PLUGGED_AC
}

fun Context.isUsbCharge(): Boolean {
    val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
    val batteryIntent = registerReceiver(null, ifilter)
    val chargePlug = batteryIntent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
    return chargePlug == BatteryManager.BATTERY_PLUGGED_USB
}

fun Context.openAppStore() {
        try {
            val uri = Uri.parse("market://details?id=" + packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            showResourceToast(R.string.noAppStore)
        }
}
