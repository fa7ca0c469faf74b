/*
 * Reads battery figures from several sources: uevent and other files under
 * /sys/class/power_supply, read by running cat commands through execCmd, the hidden PowerProfile
 * and BatteryStatsHelper classes reached by reflection, BatteryManager, and system settings. Each
 * sysfs reader first takes the first existing file from a fixed list of bms, Battery and battery
 * paths. It then parses only the first output line, and falls back to another source or a fixed
 * guess when that gives zero. Values above 100000 are divided by 1000, so micro-unit readings land
 * in the same range as milli-unit ones. Time estimates divide the PowerProfile capacity, scaled by
 * the current level, by a current or power figure; screen brightness is also set through settings
 * and the window.
 */
package com.calsavik.batterydoctor.manager

import android.app.Activity
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.view.WindowManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.BatteryData
import com.calsavik.batterydoctor.helper.execCmd
import com.calsavik.batterydoctor.helper.getBatteryCapacity
import com.calsavik.batterydoctor.helper.getBatteryVoltage
import com.calsavik.batterydoctor.helper.isUsbCharge
import com.calsavik.batterydoctor.helper.logError
import com.calsavik.batterydoctor.receiver.BatteryDataHolder
import java.io.File
import java.lang.reflect.InvocationTargetException

object BatteryHelper {

    /**
     * Loads the battery info, filling missing values from the /sys/class/power_supply/.../uevent file.
     */
    private fun loadBatteryData(): BatteryData {
        // Starts from the holder's cached BatteryData when there is one. That same object is
        // modified below, and only its full and current charge fields are looked up again, and
        // only when they are zero.
        val cached = BatteryDataHolder.accessor.batteryData
        val batteryData: BatteryData = cached ?: BatteryData()

        // Each uevent line is one KEY=value pair; the lookups below match with contains and strip
        // the key with replace, so the rest of the line must be a plain integer to parse.
        val eventList = Runtime.getRuntime().execCmd(getUeventCommand())

        if (batteryData.chargeFull == 0) {
            // Later keys win: a BATT_FCC line overrides CHARGE_FULL, and a BATTERYFCC line
            // overrides both, even when its value fails to parse and becomes 0.
            batteryData.chargeFull = eventList.firstOrNull { it.contains("POWER_SUPPLY_CHARGE_FULL=") }?.let {
                it.replace("POWER_SUPPLY_CHARGE_FULL=", "").toIntOrNull() ?: 0
            } ?: 0
            eventList.firstOrNull { it.contains("POWER_SUPPLY_BATT_FCC=") }?.let {
                batteryData.chargeFull = it.replace("POWER_SUPPLY_BATT_FCC=", "").toIntOrNull() ?: 0
            }
            eventList.firstOrNull { it.contains("POWER_SUPPLY_BATTERYFCC=") }?.let {
                batteryData.chargeFull = it.replace("POWER_SUPPLY_BATTERYFCC=", "").toIntOrNull() ?: 0
            }
            // Scales micro-unit readings down, e.g. 4000000 becomes 4000, while 4000 is left as it
            // is.
            if (batteryData.chargeFull > 100000) {
                batteryData.chargeFull = batteryData.chargeFull / 1000
            }
        }

        // Unlike the charge fields, the design capacity is overwritten on every load. With no such
        // line it falls back to the PowerProfile capacity, but a present line that fails to parse
        // gives 0.
        batteryData.chargeFullDesign = eventList.firstOrNull { it.contains("POWER_SUPPLY_CHARGE_FULL_DESIGN=") }?.let {
            it.replace("POWER_SUPPLY_CHARGE_FULL_DESIGN=", "").toIntOrNull() ?: 0
        } ?: getBatteryCapacity()
        if (batteryData.chargeFullDesign > 100000) {
            batteryData.chargeFullDesign = batteryData.chargeFullDesign / 1000
        }

        // A BATT_RM line overrides CHARGE_NOW when both exist; no scaling is applied to this
        // value.
        if (batteryData.chargeNow == 0) {
            batteryData.chargeNow = eventList.firstOrNull { it.contains("POWER_SUPPLY_CHARGE_NOW=") }?.let {
                it.replace("POWER_SUPPLY_CHARGE_NOW=", "").toIntOrNull() ?: 0
            } ?: 0
            eventList.firstOrNull { it.contains("POWER_SUPPLY_BATT_RM=") }?.let {
                batteryData.chargeNow = it.replace("POWER_SUPPLY_BATT_RM=", "").toIntOrNull() ?: 0
            }
        }

        // Cycle count is also overwritten on every load, and is 0 when the line is missing or
        // unparsable.
        batteryData.cycleCount = eventList.firstOrNull { it.contains("POWER_SUPPLY_CYCLE_COUNT=") }?.let {
            it.replace("POWER_SUPPLY_CYCLE_COUNT=", "").toIntOrNull() ?: 0
        } ?: 0

        return batteryData
    }

    /**
     * estimate remaining time in minutes
     */
    private fun estimateRemainingMinutes(context: Context): Float {
        // Uses a fixed current figure rather than a measured one: 500 on USB charging and 1500
        // otherwise.
        val current: Int
        if (context.isUsbCharge()) {
            current = 500
        } else {
            current = 1500
        }
        // Minutes per missing percent, e.g. 3000 / 1500 * 60 / 100 = 1.2.
        val minutesPerPercent = getBatteryCapacity().toFloat() / current * 60F / 100F
        // Multiplies by the missing percent, with the context extension's value used as a 0..100
        // level: at level 40 and 1.2 minutes per percent this gives 72 minutes. A zero capacity
        // makes the estimate 0.
        return minutesPerPercent * (100 - context.getBatteryCapacity())
    }

    /**
     * cat corresponding current file
     */
    private fun getCurrentCommand(): String {
        // Returns the cat command for the first existing current file, trying bms first and
        // averaged readings before instant ones. When no file exists it returns an empty string,
        // which getAverageCurrent passes straight to execCmd.
        return if (File("/sys/class/power_supply/bms/current_avg").exists()) {
            "cat /sys/class/power_supply/bms/current_avg"
        } else if (File("/sys/class/power_supply/bms/current_now").exists()) {
            "cat /sys/class/power_supply/bms/current_now"
        } else if (File("/sys/class/power_supply/Battery/BatteryAverageCurrent").exists()) {
            "cat /sys/class/power_supply/Battery/BatteryAverageCurrent"
        } else if (File("/sys/class/power_supply/battery/BatteryAverageCurrent").exists()) {
            "cat /sys/class/power_supply/battery/BatteryAverageCurrent"
        } else if (File("/sys/class/power_supply/Battery/current_avg").exists()) {
            "cat /sys/class/power_supply/Battery/current_avg"
        } else if (File("/sys/class/power_supply/battery/current_avg").exists()) {
            "cat /sys/class/power_supply/battery/current_avg"
        } else if (File("/sys/class/power_supply/Battery/current_now").exists()) {
            "cat /sys/class/power_supply/Battery/current_now"
        } else if (File("/sys/class/power_supply/battery/current_now").exists()) {
            "cat /sys/class/power_supply/battery/current_now"
        } else {
            ""
        }
    }

    /**
     * cat corresponding voltage_max file
     */
    private fun getVoltageMaxCommand(): String {
        // Same pattern as getCurrentCommand, trying bms, then Battery, then battery.
        return if (File("/sys/class/power_supply/bms/voltage_max").exists()) {
            "cat /sys/class/power_supply/bms/voltage_max"
        } else if (File("/sys/class/power_supply/Battery/voltage_max").exists()) {
            "cat /sys/class/power_supply/Battery/voltage_max"
        } else if (File("/sys/class/power_supply/battery/voltage_max").exists()) {
            "cat /sys/class/power_supply/battery/voltage_max"
        } else {
            ""
        }
    }

    /**
     * cat corresponding average voltage file
     */
    private fun getVoltageAvgCommand(): String {
        // The bms directory wins over the others even for voltage_now, so bms/voltage_now is
        // chosen before Battery/voltage_avg.
        return if (File("/sys/class/power_supply/bms/voltage_avg").exists()) {
            "cat /sys/class/power_supply/bms/voltage_avg"
        } else if (File("/sys/class/power_supply/bms/voltage_now").exists()) {
            "cat /sys/class/power_supply/bms/voltage_now"
        } else if (File("/sys/class/power_supply/Battery/voltage_avg").exists()) {
            "cat /sys/class/power_supply/Battery/voltage_avg"
        } else if (File("/sys/class/power_supply/battery/voltage_avg").exists()) {
            "cat /sys/class/power_supply/battery/voltage_avg"
        } else if (File("/sys/class/power_supply/Battery/voltage_now").exists()) {
            "cat /sys/class/power_supply/Battery/voltage_now"
        } else if (File("/sys/class/power_supply/battery/voltage_now").exists()) {
            "cat /sys/class/power_supply/battery/voltage_now"
        } else {
            ""
        }
    }

    /**
     * Reads com.android.internal.os.PowerProfile.getAveragePower(type) via reflection.
     */
    private fun getAveragePower(type: String): Int {
        // Returns 0 when the class, constructor or method can't be reached or the call fails; the
        // stack trace is only printed. The Double result is truncated toward zero.
        var result = 0
        try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            // A new PowerProfile is built from the application context on each call.
            val powerProfile = powerProfileClass.getConstructor(Context::class.java).newInstance(KingApp.getAppContext())
            val method = powerProfileClass.getDeclaredMethod("getAveragePower", String::class.java)
            result = (method.invoke(powerProfile, type) as Double).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Each read reloads the data and runs the uevent command again; nothing is kept between reads
     * here.
     */
    val chargeFull: Int get() = loadBatteryData().chargeFull

    /**
     * Reads com.android.internal.os.PowerProfile.getBatteryCapacity() via reflection.
     */
    fun getBatteryCapacity(): Int {
        // Same reflective pattern as getAveragePower: 0 on any failure, and the fraction is
        // dropped, so 3000.7 gives 3000.
        var result = 0
        try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            val powerProfile = powerProfileClass.getConstructor(Context::class.java).newInstance(KingApp.getAppContext())
            val method = powerProfileClass.getDeclaredMethod("getBatteryCapacity")
            result = (method.invoke(powerProfile) as Double).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Battery current read from sysfs or BatteryManager, with estimated fallbacks.
     */
    fun getAverageCurrent(context: Context): Int {
        var current = 0
        // Only the first output line is parsed; a line that isn't a plain integer counts as 0 and
        // leads to the estimate below.
        val output: List<String> = Runtime.getRuntime().execCmd(getCurrentCommand())
        if (output.isNotEmpty()) {
            current = output[0].toIntOrNull() ?: 0
        } else {
            (context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)?.also { batteryManager ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The BatteryManager reading is used only when the sysfs command gave no
                    // output at all, and only on Lollipop or later.
                    current = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
                }
            }
        }

        // With no reading, guesses from the charging source and level: on USB, above 80 percent
        // gives 160 and otherwise 500. Not on USB, above 80 percent gives 500 and otherwise 1500.
        if (current == 0) {
            if (context.isUsbCharge()) {
                current = if (context.getBatteryCapacity() > 80) {
                    160
                } else {
                    500
                }
            } else {
                current = if (context.getBatteryCapacity() > 80) {
                    500
                } else {
                    1500
                }
            }
        }
        // The sign is dropped, so charging and discharging give the same magnitude; e.g. -1500000
        // becomes 1500000 and then 1500.
        var absCurrent = Math.abs(current)
        if (absCurrent > 100000) {
            absCurrent = absCurrent / 1000
        }
        return absCurrent
    }

    /**
     * from /sys/class/power_supply/.../uevent
     */
    val cycleCount: Int get() = loadBatteryData().cycleCount

    /**
     * Battery health percentage, the full charge compared with the design capacity.
     */
    val health: Int
        get() {
            // One load serves both values, so the full and design charges come from the same
            // uevent read.
            val data = loadBatteryData()
            val now = data.chargeFull
            val design = data.chargeFullDesign
            val health: Int
            // When either value is missing, a nonzero HealthDefaults result is used, else the
            // data's own defaultHealth.
            if (now == 0 || design == 0) {
                val healthFromDefaultProfile = HealthDefaults.getHealth()
                health = if (healthFromDefaultProfile == 0) {
                    data.defaultHealth
                } else {
                    healthFromDefaultProfile
                }
            } else {
                // E.g. full 2700 and design 3000 give 90. A full charge above design gives over
                // 100, since nothing clamps it.
                health = ((now.toFloat() / design.toFloat()) * 100f).toInt()
            }
            return health
        }

    /**
     * @return the battery health state of the loaded battery data.
     */
    val healthState: Int get() = loadBatteryData().healthState

    /**
     * Max voltage from the voltage_max file, with a fallback when it can't be read.
     */
    fun getVoltageMax(context: Context): Float {
        var voltage = 0f
        val output = Runtime.getRuntime().execCmd(getVoltageMaxCommand())
        if (output.isNotEmpty()) {
            // An unparsable first line gives 0, which switches to getBatteryVoltage below.
            voltage = output[0].toFloatOrNull() ?: 0f
        }
        if (voltage == 0f) {
            voltage = context.getBatteryVoltage()
        }
        // Two divisions bring large readings down: 4400000 becomes 4400 and then 4.4, 4400 becomes
        // 4.4, and 4.4 stays.
        if (voltage > 100000) {
            voltage /= 1000f
        }
        if (voltage > 1000) {
            voltage /= 1000f
        }
        return voltage
    }

    /**
     * Average voltage from the voltage_avg or voltage_now file, with a fallback when it can't be read.
     */
    fun getVoltageAverage(context: Context): Float {
        var voltage = 0f
        val output = Runtime.getRuntime().execCmd(getVoltageAvgCommand())
        if (output.isNotEmpty()) {
            voltage = output[0].toFloatOrNull() ?: 0f
        }
        if (voltage == 0f) {
            voltage = context.getBatteryVoltage()
        }
        // Same scaling as getVoltageMax; a value of 1000 or less after the first step is left as
        // it is.
        if (voltage > 100000) {
            voltage /= 1000f
        }
        if (voltage > 1000) {
            voltage /= 1000f
        }
        return voltage
    }

    fun getScreenBrightness(context: Context): Int {
        val cResolver = context.contentResolver
        var curBrightnessValue = 0
        try {
            // SCREEN_BRIGHTNESS holds values from 0 to 255, which the callers divide by 255f.
            // Returns 0 when the setting is missing.
            curBrightnessValue = android.provider.Settings.System.getInt(cResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: android.provider.Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        return curBrightnessValue
    }

    /**
     * Each call recomputes the estimate, so hours and minutes may come from different readings;
     * 150 minutes gives 2 and 30.
     */
    fun getRemainingHours(context: Context): Int = (estimateRemainingMinutes(context) / 60).toInt()

    fun getRemainingMinutes(context: Context): Int = (estimateRemainingMinutes(context) % 60).toInt()

    /**
     *  Set the system brightness mode to manual and notify brightness observers.
     */
    fun setManualBrightnessMode(context: Context) {
        val mode = android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        // Not wrapped in a try, unlike setScreenBrightness, so an exception from putInt reaches
        // the caller.
        android.provider.Settings.System.putInt(context.contentResolver, android.provider.Settings
                .System.SCREEN_BRIGHTNESS_MODE, mode)
        val brightnessUri = android.provider.Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS)
        // Notifies on the brightness URI rather than the mode URI, so observers registered on
        // SCREEN_BRIGHTNESS are told.
        context.contentResolver.notifyChange(brightnessUri, null)
    }

    /**
     * get corresponding uevent file
     */
    fun getUeventCommand(): String {
        // 获取电池信息
        return if (File("/sys/class/power_supply/bms/uevent").exists()) {
            "cat /sys/class/power_supply/bms/uevent"
        } else if (File("/sys/class/power_supply/Battery/uevent").exists()) {
            "cat /sys/class/power_supply/Battery/uevent"
        } else if (File("/sys/class/power_supply/battery/uevent").exists()) {
            "cat /sys/class/power_supply/battery/uevent"
        } else {
            ""
        }
    }

    /**
     * Get the number of hours it takes to drain the battery.
     */
    fun getEstimatedHours(context: Context): Int {
        // Truncates toward zero, so 6.75 hours gives 6, and getEstimatedMinutes supplies the 45.
        return estimateScreenOnHours(context).toInt()
    }

    /**
     * Get the number of minutes it takes to drain the battery.
     */
    fun getEstimatedMinutes(context: Context): Int {
        // E.g. 6.75 * 60 = 405, and 405 % 60 = 45.
        return ((estimateScreenOnHours(context) * 60) % 60).toInt()
    }

    /**
     * Utility method to format a duration in hours with the time_place_holder string.
     */
    fun formatDuration(context: Context, hours: Float): String {
        // E.g. 2.5 hours fills {hour} with 2 and {min} with 30; a placeholder absent from the
        // string is left unreplaced.
        return context.getString(R.string.time_place_holder)
                .replace("{hour}", hours.toInt().toString())
                .replace("{min}", ((hours * 60) % 60).toInt().toString())
    }

    /**
     * Logs every entry of PowerProfile's sPowerMap.
     */
    fun logPowerProfile() {
        try {
            val powerProfileClass = Class.forName("com.android.internal.os.PowerProfile")
            val powerProfile = powerProfileClass.getConstructor(Context::class.java).newInstance(KingApp.getAppContext())
            // isAccessible lifts access checks before reading; a wrong field name or a value that
            // isn't a HashMap ends in the catch.
            val powerMapField = powerProfileClass.getDeclaredField("sPowerMap")
            powerMapField.isAccessible = true
            // cast and print
            val powerMap = powerMapField.get(powerProfile) as HashMap<String, *>
            for ((key, value) in powerMap) {
                // Array values are joined with two spaces after each item, e.g. [1.0  2.0  ];
                // other values use toString.
                logError("--oooooooooooooo--$key", if (value is Array<*>) {
                    var joined = "["
                    for (x in value) {
                        joined += "$x  "
                    }
                    "$joined]"
                } else value.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Refreshes BatteryStatsHelper's stats and reads its usage list.
     */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class,
            NoSuchMethodException::class, InvocationTargetException::class)
    fun refreshBatteryStats() {
        // Unlike the other reflective readers, failures are not caught here and propagate as the
        // declared exceptions.
        val batteryStatsHelperClass = Class.forName("com.android.internal.os.BatteryStatsHelper")
        val constructor = batteryStatsHelperClass.getConstructor(
                *(arrayOf(Context::class.java, java.lang.Boolean.TYPE, java.lang.Boolean.TYPE))
        )
        val batteryStatsHelper = constructor.newInstance(KingApp.getAppContext(), true, true)
        val refreshStats = batteryStatsHelperClass.getDeclaredMethod("refreshStats", Integer.TYPE, Integer.TYPE)
        val getUsageList = batteryStatsHelperClass.getDeclaredMethod("getUsageList")
        Class.forName("com.android.internal.os.BatterySipper")

        // Access is granted after both lookups and before the invoke calls that need it.
        refreshStats.setAccessible(true)
        getUsageList.setAccessible(true)
        refreshStats.invoke(batteryStatsHelper, 0, -1)
        val objList = getUsageList.invoke(batteryStatsHelper)
        val sipperList = objList as List<Any>
    }

    /**
     * Estimates the screen-on hours from the remaining capacity and the screen power at the current brightness.
     */
    private fun estimateScreenOnHours(context: Context): Float {
        // Remaining capacity is the design capacity times the level percent, e.g. 3000 at level 50
        // gives 1500.
        val capacity = getBatteryCapacity() * context.getBatteryCapacity() / 100f
        val powerScreenOn = getAveragePower("screen.on")
        val powerScreenFull = getAveragePower("screen.full")

        // Turns the brightness setting into a fraction of 255.
        val screenBrightness = getScreenBrightness(context) / 255f
        // With on = 100, full = 300 and brightness 1, this gives 100 + 150 = 250, and 1500 / 250 = 6
        // hours.
        val screenPower = powerScreenOn + (powerScreenFull / 2f) * screenBrightness

        // If the power sum is 0, the float division yields infinity or NaN instead of throwing.
        // toInt in getEstimatedHours then turns these into Int.MAX_VALUE or 0.
        return capacity / screenPower
    }

    /**
     * Estimates the hours until drained with the screen on plus the power of the given PowerProfile key.
     */
    fun estimateDrainHours(context: Context, key: String): Float {
        // Counts the screen at half its full-brightness power whatever the current setting, then
        // adds the power for key, e.g. 100 + 150 + 50 = 300 and 1500 / 300 = 5 hours. An unknown
        // key adds 0 through getAveragePower's fallback.
        val powerScreenOn = getAveragePower("screen.on")
        val powerScreenFull = getAveragePower("screen.full")
        val capacity = getBatteryCapacity() * context.getBatteryCapacity() / 100f

        return capacity / (powerScreenOn + powerScreenFull / 2f +
                getAveragePower(key))
    }

    fun setScreenBrightness(activity: Activity, progress: Int) {
        // set setting
        try {
            // A failure writing the setting is printed and ignored, and the window is still
            // updated below.
            android.provider.Settings.System.putInt(activity.contentResolver, android.provider.Settings.System.SCREEN_BRIGHTNESS, progress)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // set window parameter(关联设置和Window)
        val window = activity.window
        val params = window.attributes
        // Zero or less hands control back to the system brightness; positive values map onto the
        // window's 0..1 range, e.g. 128 gives about 0.5.
        params.screenBrightness = if (progress <= 0) WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE else progress / 255f
        // Assigning the attributes back is what applies the change; editing params alone does not.
        activity.window.attributes = params
    }
}
