/*
 * Holds process-wide flags about a target package and checks package presence through the
 * PackageManager.
 */
package com.core.baselibrary.util

import android.content.Context
import android.content.pm.PackageManager

object PackageHelper {
    var targetPackage = "com.calsavik.pplcalendar"
    var isEnabled = true
    val isDisabled: Boolean get() = !isEnabled
    var isReady = false

    /**
     * 检查指定包名是否已安装
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // A missing package throws NameNotFoundException, which maps to false.
            context.applicationContext.packageManager.getPackageInfo(packageName, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The context is unused; this only sets isEnabled, which isDisabled mirrors.
     */
    fun enable(context: Context) { isEnabled = true }
}
