/*
 * Turns each ACTION_BATTERY_CHANGED broadcast into a fresh BatteryData and publishes it through
 * BatteryDataHolder. onReceive reads the intent extras, maps status to a text label, scales the
 * level to a percentage, converts voltage, and asks a hidden platform class for the design
 * capacity. It also reads the instantaneous current from BatteryManager and fills defaultHealth
 * with a random score picked by the reported health band. Only the cached BatteryManager reference
 * persists between broadcasts; everything else is rebuilt each time.
 */
package com.calsavik.batterydoctor.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.os.Build

import com.calsavik.batterydoctor.data.BatteryData
import com.calsavik.batterydoctor.helper.logInfo

import java.lang.ref.WeakReference

/**
 * Des:广播接受者：用来接受电量变化的信息
 */
class BatteryInfoReceiver : BroadcastReceiver() {


    /**
     * The reference is weak, so once it is cleared the manager is fetched again on the next call
     * instead of being kept alive by the receiver.
     */
    private var mBatteryManager: WeakReference<BatteryManager>? = null

    private fun loadBatteryHealth(batteryData: BatteryData, health: Int) {
        // Each band draws a random score, and toInt truncates it: UNKNOWN gives 50-80, OVERHEAT or
        // COLD 40-70, DEAD 5-20, OVER_VOLTAGE 60-80, UNSPECIFIED_FAILURE 30-50 and GOOD 80-99.
        // Other codes leave defaultHealth untouched.
        when (health) {
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> batteryData.defaultHealth = (Math.random() * 31 + 50).toInt()
            BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_COLD -> batteryData.defaultHealth = (Math.random() * 31 + 40).toInt()
            BatteryManager.BATTERY_HEALTH_DEAD -> batteryData.defaultHealth = (Math.random() * 16 + 5).toInt()
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> batteryData.defaultHealth = (Math.random() * 21 + 60).toInt()
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> batteryData.defaultHealth = (Math.random() * 21 + 30).toInt()
            BatteryManager.BATTERY_HEALTH_GOOD -> batteryData.defaultHealth = (Math.random() * 20 + 80).toInt()
        }
    }

    /**
     * 设置电池充电状态
     */
    fun loadBatteryStatus(batteryData: BatteryData, status: Int) {
        // Codes outside these five leave status at whatever value BatteryData starts with.
        when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> batteryData.status = "CHARGING"
            BatteryManager.BATTERY_STATUS_DISCHARGING -> batteryData.status = "DISCHARGING"
            BatteryManager.BATTERY_STATUS_FULL -> batteryData.status = "FULL"
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> batteryData.status = "NOT_CHARGING"
            BatteryManager.BATTERY_STATUS_UNKNOWN -> batteryData.status = "UNKNOWN"
        }
    }

    fun loadBatteryInfo(context: Context?, batteryData: BatteryData) {
        // BATTERY_PROPERTY_CURRENT_NOW needs API 21, so on older devices chargeNow stays unset.
        if (Build.VERSION.SDK_INT < 21) {
            return
        }
        if (mBatteryManager == null || mBatteryManager!!.get() == null) {
            val manager = context?.getSystemService(Context.BATTERY_SERVICE)
            if (manager == null || manager !is BatteryManager) {
                return
            }
            mBatteryManager = WeakReference<BatteryManager>(manager)
        }
        val bm = mBatteryManager!!.get()
        if (bm != null) {
            // The platform reports this current in microamperes.
            batteryData.chargeNow = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
        }
    }

    fun getBatteryCapacity(context: Context?): Int {
        var batteryCapacity = 0.0
        try {
            // PowerProfile is an internal class reached by reflection, and any failure leaves the
            // capacity at 0.
            val powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context::class.java).newInstance(context)
            batteryCapacity = Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity").invoke(powerProfile) as Double
        } catch (e: Exception) {
        }

        // Values above 100000 are divided by 1000, so 3000000 becomes 3000.
        if (batteryCapacity > 100000) {
            batteryCapacity /= 1000
        }
        return batteryCapacity.toInt()

    }

    /**
     * 获取电池信息的回调函数
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == Intent.ACTION_BATTERY_CHANGED) {
            val batteryData = BatteryData()
            val batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
            val technology=intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
            val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
            val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)

            val healthState = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)

            val voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
            val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)


            loadBatteryStatus(batteryData,status)
            batteryData.technology=technology;
            //设置电量
            // 当前电量百分比（整形，范围是0～100）  电池电量的比例
            batteryData.capacity = 100 * batteryLevel / scale
            // Temperature is kept in the platform's tenths of a degree Celsius, so 312 means 31.2.
            batteryData.temperature = temperature
            // Converts millivolts to volts, so 4200 gives 4.2.
            batteryData.voltage = voltage / 1000f
            batteryData.chargeFullDesign = getBatteryCapacity(context)
            loadBatteryInfo(context, batteryData)



            //模拟电池健康度
            loadBatteryHealth(batteryData, healthState)

            // The raw health code is kept next to the random score.
            batteryData.healthState = healthState


            //获取电池信息，计算电池信息
            BatteryDataHolder.accessor.setBatteryData(batteryData)

            logInfo("电池信息", batteryData.toString())
        }
    }
}
