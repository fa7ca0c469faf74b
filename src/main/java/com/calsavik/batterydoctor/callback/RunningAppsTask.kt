/*
 * Finds the packages of running app processes, removes duplicates, and pads the list from
 * installed packages when fewer than five remain. doInBackground loads each icon with a 150 ms
 * pause and reports its index. It then reports the whole list. ProcessScanTask also calls the
 * shared companion helper.
 */
package com.calsavik.batterydoctor.callback

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import com.jaredrummler.android.processes.AndroidProcesses
import com.calsavik.batterydoctor.app.KingApp
import java.util.Random

class RunningAppsTask(private val callback: PackageInfoCallback) : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        callback.onStart()
        val pm = KingApp.instance.packageManager
        val packageInfoList = getRunningAppPackages(pm)
        for ((index, packageInfo) in packageInfoList.withIndex()) {
            Thread.sleep(150)
            val icon = packageInfo.applicationInfo.loadIcon(pm)
            // The index matches the position in the list later passed to onLoaded.
            callback.onIconLoaded(index, icon)
        }
        callback.onLoaded(packageInfoList)
        return null
    }

    /**
     * 获取手机上正在运行程序的包信息
     */
    companion object {
        fun getRunningAppPackages(pm: PackageManager): MutableList<PackageInfo> {
            val runningAndroidProcesses = AndroidProcesses.getRunningAppProcesses()
            val packageInfoList = mutableListOf<PackageInfo>()
            for (process in runningAndroidProcesses) {
                try {
                    // Processes whose package cannot be found are skipped, so the list can be
                    // shorter than the process count.
                    val packageInfo = process.getPackageInfo(KingApp.instance, 0)
                    packageInfoList.add(packageInfo)
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }
            val packageInfos = ArrayList<PackageInfo>()
            // distinctBy keeps the first PackageInfo seen for each package name.
            packageInfos.addAll(packageInfoList.distinctBy { it.packageName })
            // 运行中的应用不足 5 个时，用已安装的应用补足到 10~15 个
            if (packageInfos.size < 5) {
                // Gives a target of 10 to 15. For example, with 3 running apps and a target of 12,
                // up to 9 installed packages not already present are added.
                val randomSize = Random().nextInt(6) + 10
                val installedPackages = pm.getInstalledPackages(0)
                for (packageInfo in installedPackages) {
                    // The loop visits every installed package but stops adding once the target
                    // size is reached.
                    if (packageInfos.size < randomSize) {
                        if (packageInfos.isEmpty() || !packageInfos.any { it.packageName == packageInfo.packageName }) {
                            packageInfos.add(packageInfo)
                        }
                    }
                }
            }
            return packageInfos
        }
    }
}
