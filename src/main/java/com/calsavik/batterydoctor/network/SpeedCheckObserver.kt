/*
 * Observer for text responses that also watches device-wide traffic while a request runs.
 * onSubscribe starts a Timer that runs SpeedSampler once a second. The sampler can signal
 * onSlowNetwork through a Handler, and onComplete signals it once more if the latest sample was
 * slow, then stops the timer. onError reports through onFailure with code -9999 and then runs
 * onComplete.
 */
package com.calsavik.batterydoctor.network

import android.net.TrafficStats
import android.os.Handler
import com.calsavik.batterydoctor.helper.logError
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask
import okhttp3.ResponseBody

/**
 * 计算网络网速检查
 */
abstract class SpeedCheckObserver : Observer<ResponseBody> {
    private val tag = SpeedCheckObserver::class.java.simpleName

    private var disposable: Disposable? = null
    private var timer: Timer? = null
    private var monitor: SpeedSampler? = null

    override fun onComplete() {
        if (monitor!!.isSlow()) {
            onSlowNetwork()
        }
        timer?.cancel()
        timer = null
        monitor = null
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        if (monitor == null) {
            monitor = SpeedSampler()
        }
        if (timer == null) {
            timer = Timer()
            timer!!.scheduleAtFixedRate(monitor, 0, 1000)
        }
    }

    override fun onNext(t: ResponseBody) {
        val result = t.string()
        onSuccess(result)
    }

    override fun onError(e: Throwable) {
        onFailure(-9999, e.message.toString())
        logError("$tag--error-->", e.message.toString())
        onComplete()
    }

    fun dispose() {
        disposable?.dispose()
        // No terminal event follows a dispose, so the timer is stopped here.
        timer?.cancel()
        timer = null
        monitor = null
    }

    /**
     * 请求成功
     * @param body 响应Body
     */
    protected abstract fun onSuccess(body: String)

    /**
     * 请求失败
     * @param code 结果码
     * @param message 结果消息
     */
    protected abstract fun onFailure(code: Int, message: String)

    /**
     * 网络太慢
     */
    protected abstract fun onSlowNetwork()


    /**
     * The Handler is bound to the Looper of the thread that creates the sampler, which is the
     * thread running onSubscribe, and onSlowNetwork is posted there.
     */
    inner class SpeedSampler : TimerTask() {
        private var lowSpeedCount = 0
        private val handler = Handler()
        private var slow = false
        private var lastSpeed = 1.0
        private val speedFormat = DecimalFormat("0.00")
        private var lastTotalBytes = 0L
        private var firstSample = true
        fun isSlow(): Boolean = slow

        fun isFirstSample(): Boolean = firstSample

        fun setFirstSample(firstSample: Boolean) {
            this.firstSample = firstSample
        }

        override fun run() {
            // slow is cleared on every run, so isSlow() in onComplete reflects only the latest
            // sample.
            slow = false
            val totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes()
            if (firstSample) {
                firstSample = false
                lastTotalBytes = totalBytes
            }
            // TrafficStats totals count the whole device. The first run sets the baseline to the
            // current total, so its delta is 0; with the one-second period, the delta is bytes per
            // second.
            val speed = ((totalBytes - lastTotalBytes) * 1000 / 1000).toDouble()
            lastTotalBytes = totalBytes
            // Example: deltas of 0, 5,000, 8,000 and 12,000 bytes are each under 20 × 1024 =
            // 20,480, as was the previous one (lastSpeed starts at 1.0). The count goes 1 to 4,
            // and the fourth run marks slow; any sample of 20,480 or more resets the count.
            if (speed / 1024 < 20 && lastSpeed / 1024 < 20) {
                lowSpeedCount++
            } else {
                lowSpeedCount = 0
            }
            lastSpeed = speed
            if (lowSpeedCount >= 4) {
                slow = true
                lowSpeedCount = 0
            }
            if (slow) {
                handler.post { onSlowNetwork() }
            }
        }
    }


}
