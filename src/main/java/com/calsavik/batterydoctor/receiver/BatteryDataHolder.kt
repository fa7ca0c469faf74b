/*
 * Keeps the latest BatteryData in one process-wide slot that the receiver overwrites on each
 * battery broadcast; readers get null before the first one, and Accessor only forwards to the same
 * slot.
 */
package com.calsavik.batterydoctor.receiver

import com.calsavik.batterydoctor.data.BatteryData

/**
 * Des:共用一个实体类保存电池信息
 */
object BatteryDataHolder {
    private var batteryData: BatteryData? = null
    /**
     * 获取实体对象
     */
    fun getBatteryData(): BatteryData? {
        return batteryData
    }

    /**
     * 设置实体对象
     */
    fun setBatteryData(batteryData: BatteryData?) {
        this.batteryData = batteryData
    }

    class Accessor {
        val batteryData: BatteryData?
            get() = BatteryDataHolder.getBatteryData()

        fun setBatteryData(batteryData: BatteryData?) {
            BatteryDataHolder.setBatteryData(batteryData)
        }
    }

    val  accessor = Accessor()
}
