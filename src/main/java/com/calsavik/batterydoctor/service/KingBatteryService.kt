/*
 * Runs a bound Android service that samples the battery once a second while charging to estimate
 * battery health, and broadcasts alerts for near-full, full, low and hot battery states. A polling
 * thread started in onCreate drives handleBatteryChange. The broadcast receiver only relays
 * battery-change events to the single ChargeCallback attached through BatteryBinder. Sampling
 * state lives in BatterySampleStore: a baseline level, a span start level, per-step current
 * samples and per-step charge amounts, all cleared when charging stops.
 */
package com.calsavik.batterydoctor.service

import android.animation.ValueAnimator
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import com.calsavik.batterydoctor.helper.getBatteryCapacity
import com.calsavik.batterydoctor.helper.getBatteryTemperature
import com.calsavik.batterydoctor.helper.isCharging
import com.calsavik.batterydoctor.helper.logInfo
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.BatteryHelper
import com.calsavik.batterydoctor.manager.BatterySampleStore

class KingBatteryService : Service() {
    private val tag = KingBatteryService::class.java.simpleName

    /**
     * Does no sampling itself; it only forwards each battery-changed event to the attached
     * callback, if there is one.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (chargeCallback != null) {
                    chargeCallback!!.onBatteryChanged()
                }
            }
        }

    }

    private fun registerBatteryReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(receiver, intentFilter)
    }

    private fun unregisterBatteryReceiver() {
        unregisterReceiver(receiver)
    }
    override fun onBind(intent: Intent?): IBinder {
        return batteryBinder
    }

    private var batteryBinder = BatteryBinder()
    private var anim : ValueAnimator? = null
    private var poller: Thread? = null
    override fun onCreate() {
        super.onCreate()
        registerBatteryReceiver()
        // Polls once a second on its own thread, apart from the receiver, so sampling and alerts
        // run on a fixed tick, until onDestroy interrupts it.
        poller = Thread {
            try {
                while (true) {
                    handleBatteryChange()
                    Thread.sleep(1000)
                }
            } catch (e: InterruptedException) {
            }
        }.apply { start() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Interrupting the thread wakes its sleep with InterruptedException, which the loop
        // catches to end the thread.
        poller?.interrupt()
        unregisterBatteryReceiver()
    }

    private fun handleBatteryChange() {
        if (isCharging()) {
            // Sampling and health estimation run only while BatteryHelper.chargeFull is 0; the
            // full and near-full broadcasts below run either way.
            if (BatteryHelper.chargeFull == 0) {
                // 第一步 记录百分比，用来检测，电池是否是通过充电变涨的
                if (BatterySampleStore.batteryLevel == 0) {
                    // The baseline is taken on the first charging tick that finds none stored, and
                    // it stays until the store is reset.
                    BatterySampleStore.batteryLevel = getBatteryCapacity()
                }

                // 第二步 判断出现变涨
                if (getBatteryCapacity() - BatterySampleStore.batteryLevel == 1
                    && BatterySampleStore.startLevel == 0
                ) {
                    // A span starts only when the level rises exactly one above the baseline.
                    BatterySampleStore.startLevel = getBatteryCapacity()
                    BatterySampleStore.lastLevel = getBatteryCapacity()
                    BatterySampleStore.timestamp = System.currentTimeMillis()
                }

                // 第三部 发生变涨后可以记录采样过程
                if (BatterySampleStore.startLevel != 0) {

                    // 如果变涨没有发生变化， 就保存采样 如果发生变化了就计算采样
                    if (getBatteryCapacity() == BatterySampleStore.lastLevel) {
                        // While the level holds, each tick adds one current reading, so a step
                        // that lasts 60 seconds collects about 60 samples.
                        BatterySampleStore.currentSamples.add(BatteryHelper.getAverageCurrent(this))
                    } else {

                        // 计算累计电量
                        val currentTime: Long = System.currentTimeMillis()
                        val deltaTime: Long = currentTime - BatterySampleStore.timestamp
                        // With no current samples since the last step, average() is NaN and that
                        // NaN is added to chargeSamples.
                        val averageCurrent: Double = BatterySampleStore.currentSamples.average()
                        // Dividing milliseconds by 3,600,000 gives hours, so this is average
                        // current times hours; e.g. an average of 500 over 72,000 ms gives 500 ×
                        // 72000 / 3600000 = 10.
                        val deltaPower: Double = averageCurrent * deltaTime.toDouble() / 3600.0 / 1000
                        BatterySampleStore.chargeSamples.add(deltaPower)

                        //更新状态
                        BatterySampleStore.lastLevel = getBatteryCapacity()
                        BatterySampleStore.timestamp = currentTime
                        BatterySampleStore.currentSamples.clear()
                    }
                }

                if (BatterySampleStore.startLevel != 0
                    && (getBatteryCapacity() - BatterySampleStore.startLevel) != 0) {
                    val capacityDelta = getBatteryCapacity() - BatterySampleStore.startLevel
                    val percentageDelta = capacityDelta.toFloat() / 100
                    // Scales the charge gathered over the span to a full 0–100 range: startLevel
                    // 50 and a level of 60 give percentageDelta 0.1, so a sample sum of 400
                    // becomes 4000.
                    val totalElectricity = BatterySampleStore.chargeSamples.sum() / percentageDelta

                    // total_eletricity 单位为毫安时, 将它转化为percentage
                    val health = (totalElectricity * 100 / BatteryHelper.getBatteryCapacity()).toInt()
                    logInfo("电池健康度", health.toString())
                    // Stored health changes, and the callback fires, only when the new value is
                    // positive and differs from the stored one.
                    if (health > 0 && AppPrefs.getBatteryHealth() != health) {
                        AppPrefs.setBatteryHealth(health)
                        if (chargeCallback != null) {
                            chargeCallback!!.onLevelChanged()
                        }
                    }
                }
            }
            // The poller runs every second, so these broadcasts repeat on every tick while the
            // condition holds, not once per crossing.
            if (getBatteryCapacity() == 100) {
                val intent = Intent()
                intent.action = "com.calsavik.batterydoctor.batteryFull"
                sendBroadcast(intent)
            }
            if (getBatteryCapacity() in 95..99) {
                val intent = Intent()
                intent.action = "com.calsavik.batterydoctor.batteryWillFull"
                sendBroadcast(intent)
            }
        } else {
            //如果此时已经断开了usb连接，需要把当前电池的状态都清空
            BatterySampleStore.reset()
        }
        if (getBatteryCapacity() in 1..10) {
            //优化省电模式的提醒
            if (!isCharging()) {
                val intent = Intent()
                intent.action = "com.calsavik.batterydoctor.batteryIslow"
                sendBroadcast(intent)
            }
        }
        // Divides the reading by ten before comparing; e.g. 460 gives 46, which is above 45 and
        // sends the broadcast, whether or not the device is charging.
        if (getBatteryTemperature() / 10 > 45) {
            //电池温度报警
            val intent = Intent()
            intent.action = "com.calsavik.batterydoctor.temIsHigh"
            sendBroadcast(intent)
        }
    }


    inner class BatteryBinder : Binder() {
        /**
         * Replaces any earlier callback, so only the most recently attached client is notified; it
         * also hands back the service instance.
         */
        fun attachCallback(callback: ChargeCallback): KingBatteryService {
            chargeCallback = callback
            return this@KingBatteryService
        }
    }

    /**
     * Read both by the receiver and by the poller thread; null until a client calls
     * attachCallback.
     */
    private var chargeCallback: ChargeCallback?  = null
    interface ChargeCallback {
        fun onLevelChanged()
        fun onBatteryChanged()
    }
}
