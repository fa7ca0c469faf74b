/*
 * Reports running app processes as JunkInfo items sized by resident memory, then finishes with the
 * sorted list and a megabyte total. When no process is visible, or only this app is, no real list
 * is built. Instead it invents a random megabyte total that grows with the time since the previous
 * such scan, spreads it evenly over RunningAppsTask's package list, and reports those items one by
 * one. preScanTimeMillis lives in the companion, so it persists across task instances within the
 * process.
 */
package com.calsavik.batterydoctor.callback

import android.content.pm.PackageManager
import android.os.AsyncTask
import com.core.baselibrary.util.Logger
import com.jaredrummler.android.processes.AndroidProcesses
import com.jaredrummler.android.processes.models.AndroidAppProcess
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.JunkInfo
import java.io.IOException
import kotlin.random.Random

class ProcessScanTask(private val mCallback: JunkCallback) : AsyncTask<Void, Void, Void>() {

    public override fun doInBackground(vararg params: Void?): Void? {
        mCallback.onStart()
        val runningAndroidProcesses = AndroidProcesses.getRunningAppProcesses()

        val junkInfoList = ArrayList<JunkInfo>()
        var totalMb = 0
        if (runningAndroidProcesses.isNotEmpty()) {
            // A lone process that belongs to this app is treated the same as seeing no processes
            // at all.
            if (runningAndroidProcesses.size == 1) {
                val androidAppProcess = runningAndroidProcesses[0]
                if (androidAppProcess.packageName == KingApp.instance.packageName) {
                    totalMb = computeRandomMb()
                } else {
                    addProcessJunk(runningAndroidProcesses, junkInfoList)
                }
            } else {
                addProcessJunk(runningAndroidProcesses, junkInfoList)
            }
        } else {
            Logger.d("TAG doInBackground mPreScanTimeMillis = ${preScanTimeMillis}")
            totalMb = computeRandomMb()
        }
        // The sort is stable, so shuffling only changes the order among items that compare equal.
        junkInfoList.shuffle()
        junkInfoList.sort()
        // totalMb stays 0 when real processes were listed. In the random path the list is empty,
        // because random items are only passed to onItemFound.
        mCallback.onFinish(junkInfoList, totalMb)
        return null
    }

    /**
     * 用来记录上一次扫描内存的时间
     */
    private companion object {
        var preScanTimeMillis: Long = 0
    }


    private fun addProcessJunk(runningAndroidProcesses: List<AndroidAppProcess>, junkInfoList: ArrayList<JunkInfo>) {
        for (process in runningAndroidProcesses) {
            val junk = JunkInfo()
            junk.mIsChild = false
            junk.mIsVisible = true
            junk.mPackageName = process.packageName
            try {
                val mem = process.statm()
                // The value is stored as-is in mSize, in the unit statm reports.
                val memKByte = mem.getResidentSetSize()
                junk.mSize = memKByte.toLong()
            } catch (e: IOException) {
                e.printStackTrace()
                continue
            }
            try {
                val pm = KingApp.instance.packageManager
                val packageInfo = process.getPackageInfo(KingApp.instance, 0)
                junk.name = packageInfo.applicationInfo.loadLabel(pm).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                // A process whose package cannot be resolved is dropped entirely, with no item
                // reported.
                continue
            }
            mCallback.onItemFound(junk)
            junkInfoList.add(junk)
        }
    }

    private fun computeRandomMb(): Int {
        var totalMb: Int
        // The first random scan picks 180 to 199, since the upper bound is exclusive.
        if (preScanTimeMillis == 0L) {
            totalMb = Random.nextInt(180, 200)
            addRandomProcessJunk(totalMb.toLong())
        } else {
            val currentTimeMillis = System.currentTimeMillis()
            val delta = currentTimeMillis - preScanTimeMillis
            // Counts whole five-minute periods. For example, 12 minutes is 720000 ms, which gives
            // 2.4 and truncates to 2, so the range becomes 40 to 59. Less than five minutes gives
            // 0 to 19.
            val fiveMinuteCount =
                (delta.toFloat() / 1000 / 60 / 5).toInt()
            Thread.sleep(500)

            totalMb = Random.nextInt(20 * fiveMinuteCount, 20 * (fiveMinuteCount + 1))
            Logger.d("TAG doInBackground fiveMinuteCount = ${fiveMinuteCount} totalMb = $totalMb")
            if (totalMb > 200) {
                totalMb = 200
            }
            addRandomProcessJunk(totalMb.toLong())
        }
        // The time is only recorded on random scans, so real scans do not reset the interval.
        preScanTimeMillis = System.currentTimeMillis()
        return totalMb
    }

    private fun addRandomProcessJunk(totalMb: Long) {
        val pm = KingApp.instance.packageManager
        val distinctPackageInfoList = RunningAppsTask.getRunningAppPackages(pm)

        // Uses 1 for an empty list to avoid division by zero. The loop then adds nothing.
        var size = if (distinctPackageInfoList.isEmpty()) 1 else distinctPackageInfoList.size

        // Integer division drops the remainder. For example, 190 over 7 packages gives 27 each.
        val perMb = totalMb / size
        Logger.d("TAG randomGenerateRunningAppProcess distinctPackageInfoList.size = ${distinctPackageInfoList.size}  totalMb = $totalMb perMb = $perMb")

        for (packageInfo in distinctPackageInfoList) {
            Thread.sleep(150)
            val junk = JunkInfo()
            junk.mIsChild = false
            junk.mIsVisible = true
            junk.mPackageName = packageInfo.packageName
            // perMb is a Long, so the conversion to bytes is done in Long arithmetic.
            junk.mSize = perMb * 1024 * 1024
            junk.name = packageInfo.applicationInfo.loadLabel(pm).toString()
            mCallback.onItemFound(junk)
        }
    }

}
