/*
 * Collects the apps a user installed, leaving out system packages and this app itself. It loads
 * each app's label and icon into AppData and hands the whole list to the callback in a single
 * onLoaded call from the background thread.
 */
package com.calsavik.batterydoctor.callback

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.AsyncTask
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.AppData

class InstalledAppsTask(
        private val callback: AppDataCallback
): AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        callback.onStart()
        val pm = KingApp.instance.packageManager
        // Flags 0 return the basic PackageInfo, which still includes applicationInfo, used for
        // flags, label and icon.
        val packages = pm.getInstalledPackages(0)
        val packageInfoList : MutableList<PackageInfo> = ArrayList()
        for (packageInfo in packages) {
            // The infix `and` binds tighter than `!=`, so this tests `(flags and FLAG_SYSTEM) !=
            // 0`.
            val isSystemApp = packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
            val isThisApp = packageInfo.applicationInfo.packageName == KingApp.instance.packageName
            if (!isSystemApp && !isThisApp) {
                packageInfoList.add(packageInfo)
            }
        }
        val installedApps : MutableList<AppData> = ArrayList()
        for (packageInfo in packageInfoList) {
            // The label and icon are loaded only for the apps that were kept, after filtering.
            val appName = packageInfo.applicationInfo.loadLabel(pm).toString()
            val icon = packageInfo.applicationInfo.loadIcon(pm)
            val pkg = packageInfo.packageName
            val appData = AppData(appName, pkg, icon)
            installedApps.add(appData)
        }
        callback.onLoaded(installedApps)
        return null
    }

}
