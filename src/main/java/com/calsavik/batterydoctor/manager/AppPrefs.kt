/*
 * Persists a few app values through PrefStore under fixed keys, and each getter returns a fallback
 * when nothing usable is stored. The numeric getters default to 0. getChannel asks
 * WalleChannelReader for the channel of the application instance and falls back to a fixed name.
 */
package com.calsavik.batterydoctor.manager

import com.meituan.android.walle.WalleChannelReader
import com.calsavik.batterydoctor.app.KingApp

object AppPrefs {

    private val batteryHealthKey = "batteryHealthByCal"
    private val chargeStartTimeKey = "chargeType3startTime"
    private val lastPhoneQuickenTimeKey = "lastPhoneQuickenTime"
    private val lastVirusTimeKey = "lastVirusTime"
    private val serviceUrlKey = "lifeService"

    fun getBatteryHealth(): Int = PrefStore.readInt(batteryHealthKey, 0)

    fun setBatteryHealth(health: Int) {
        PrefStore.setInt(batteryHealthKey, health)
    }

    fun getChannel(): String {
        val channel = WalleChannelReader.getChannel(KingApp.instance)
        // The reader returns null when it finds no channel, and that case gets the fixed fallback
        // name.
        return channel ?: "zjvivo"
    }

    fun getChargeStartTime(): Long = PrefStore.readLong(chargeStartTimeKey, 0L)

    fun setChargeStartTime(time: Long) {
        PrefStore.setLong(chargeStartTimeKey, time)
    }

    fun getLastPhoneQuickenTime(): Long = PrefStore.readLong(lastPhoneQuickenTimeKey, 0L)

    fun setLastPhoneQuickenTime(time: Long) {
        PrefStore.setLong(lastPhoneQuickenTimeKey, time)
    }

    fun getLastVirusTime(): Long = PrefStore.readLong(lastVirusTimeKey, 0L)

    fun setLastVirusTime(time: Long) {
        PrefStore.setLong(lastVirusTimeKey, time)
    }

    fun getServiceUrl(): String {
        val value = PrefStore.getString(serviceUrlKey)
        // An empty result counts as unset, so storing "" makes this return the default URL again.
        return if (value.isNotEmpty()) value else "http://live.appservice.example/?new"
    }

    fun setServiceUrl(url: String) {
        PrefStore.setString(serviceUrlKey, url)
    }
}
