package com.calsavik.batterydoctor.activity

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds, while the app's AsyncTasks work on their own threads. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue("timed out", done())
}

/** Installs a package named [name] labelled [label], as a user app unless [system]. */
fun installApp(name: String, label: String, system: Boolean = false): PackageInfo {
    val info = PackageInfo()
    info.packageName = name
    info.applicationInfo = ApplicationInfo().apply {
        packageName = name
        nonLocalizedLabel = label
        flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
    }
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
    return info
}

/** The app names shown in the rows of [list]. */
fun appNames(list: LinearLayout) = (0 until list.childCount).map {
    list.getChildAt(it).findViewById<TextView>(R.id.app_name)!!.text.toString()
}
