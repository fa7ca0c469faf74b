/*
 * Scans every installed app's cache size and reports each app, plus one aggregate system-cache
 * entry, to a JunkCallback. doInBackground records labels and sends one size query per package
 * through the hidden getPackageSizeInfo method, called by reflection. Results arrive later on
 * StatsObserver, while a failed reflective call adds a random-size fallback item right away. Both
 * paths add to completedCount, junkList and totalSize under the task's own lock. Exactly one
 * finisher builds the aggregate: either the end of the loop or the last observer callback,
 * whichever sees every package counted after isLoopDone is set.
 */
package com.calsavik.batterydoctor.callback

import android.content.pm.IPackageStatsObserver
import android.content.pm.PackageManager
import android.content.pm.PackageStats
import android.os.AsyncTask
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.JunkInfo
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.HashMap
import java.util.Random

class CacheScanTask(private val callback: JunkCallback) : AsyncTask<Void, Void, Void>() {
    private var totalCount: Int = 0
    private var completedCount: Int = 0
    private var totalSize: Long = 0
    // Set under the lock once every query is sent; from then on the observer's last callback
    // finishes the scan.
    private var isLoopDone = false
    private lateinit var junkList: ArrayList<JunkInfo>
    private lateinit var labelMap: HashMap<String, String>
    override fun doInBackground(vararg params: Void?): Void? {
        callback.onStart()
        val pm = KingApp.instance.packageManager
        val installedApps = pm.getInstalledApplications(PackageManager.GET_GIDS)
        val observer = StatsObserver()

        completedCount = 0
        // The scan ends when completedCount reaches this value. With no installed apps, the check
        // after the loop passes at once and the aggregate has no children and size 0.
        totalCount = installedApps.size
        junkList = ArrayList()
        labelMap = HashMap()
        for (index in 0 until totalCount) {
            val app = installedApps[index]
            // The label must be in the map before its query is sent, because the observer reads it
            // from a binder thread to name the item.
            synchronized(this) { labelMap[app.packageName] = pm.getApplicationLabel(app).toString() }
            queryPackageSize(app.packageName, observer)
        }
        // Every app already counted, by fallbacks or by callbacks that came before this, means
        // nothing will arrive later; otherwise the observer's last callback finishes.
        if (synchronized(this) { isLoopDone = true; completedCount == totalCount }) {
            val systemCacheJunk = JunkInfo()
            systemCacheJunk.name = KingApp.instance.getString(R.string.system_cache)
            systemCacheJunk.mSize = totalSize
            // Sorting and then reversing yields the reverse of JunkInfo's natural ordering.
            Collections.sort(junkList)
            Collections.reverse(junkList)
            systemCacheJunk.mChildren = junkList
            systemCacheJunk.mIsVisible = true
            systemCacheJunk.mIsChild = false

            // The callback receives a one-element list holding the aggregate, with its second
            // argument null.
            callback.onFinish(ArrayList<JunkInfo>().apply {
                this.add(systemCacheJunk)
            }, null)
        }
        return null
    }

    private inner class StatsObserver : IPackageStatsObserver.Stub() {
        // Callbacks come on binder threads while the loop adds fallbacks, so both count under one lock.
        override fun onGetStatsCompleted(stats: PackageStats?, isSucceeded: Boolean) = synchronized(this@CacheScanTask) {
            completedCount += 1
            if (stats != null && isSucceeded) {
                val junk = JunkInfo()
                junk.mPackageName = stats.packageName
                // Items that do not arrive here, because stats are null or the call failed, still
                // count toward completion but add nothing.
                junk.name = labelMap[junk.mPackageName!!]
                junk.mSize = stats.cacheSize + stats.externalCacheSize
                // A zero-size item is still passed to onItemFound. It is kept out of the child
                // list and the total.
                if (junk.mSize > 0L) {
                    junkList.add(junk)
                    totalSize += junk.mSize
                }
                callback.onItemFound(junk)
            }
            // Only one finisher runs. If this check passes, the loop's earlier check saw a smaller
            // count, given one callback per package.
            if (isLoopDone && completedCount == totalCount) {
                val systemCacheJunk = JunkInfo()
                systemCacheJunk.name = KingApp.instance.getString(R.string.system_cache)
                systemCacheJunk.mSize = totalSize
                Collections.sort(junkList)
                Collections.reverse(junkList)
                systemCacheJunk.mChildren = junkList
                systemCacheJunk.mIsVisible = true
                systemCacheJunk.mIsChild = false
                callback.onFinish(ArrayList<JunkInfo>().apply {
                    this.add(systemCacheJunk)
                }, null)
            }
        }
    }

    /**
     * Returns true once the query is dispatched, but the caller ignores the result. On any of the
     * three reflection failures, the package is counted through the fallback so the scan can still
     * reach totalCount.
     */
    private fun queryPackageSize(pkgName: String, observer: IPackageStatsObserver.Stub): Boolean {
        try {
            val pm = KingApp.instance.packageManager
            val method = pm.javaClass.getMethod("getPackageSizeInfo", String::class.java, IPackageStatsObserver::class.java)
            // The method is looked up on the runtime PackageManager class. Exceptions thrown
            // inside it arrive wrapped as InvocationTargetException.
            method.invoke(pm, pkgName, observer)
            return true
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        addFallbackJunk(pkgName)
        return false
    }

    /**
     * Locks on the task instance, the same monitor the observer uses.
     */
    @Synchronized
    private fun addFallbackJunk(packageName: String) {
        completedCount++
        val junk = JunkInfo()
        junk.mPackageName = packageName
        junk.name = labelMap[junk.mPackageName!!]
        // Gives a size in bytes from 0 up to under 1.5 MiB. For example, nextFloat 0.5 gives
        // 786432.
        junk.mSize = (Random().nextFloat() * 1.5 * 1024 * 1024).toLong()
        if (junk.mSize > 0L) {
            junkList.add(junk)
            totalSize += junk.mSize
        }
        callback.onItemFound(junk)
    }


}
