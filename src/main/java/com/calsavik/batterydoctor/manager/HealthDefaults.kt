package com.calsavik.batterydoctor.manager

/** The health % that KingBatteryService measured while charging, 0 until it has measured one. */
object HealthDefaults {
    fun getHealth(): Int = AppPrefs.getBatteryHealth()
}
