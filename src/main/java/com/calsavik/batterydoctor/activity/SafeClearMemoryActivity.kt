/*
 * The activity runs two background tasks at once. RunningAppsTask fills the app rows, adding icons
 * first and labels later by position. ProcessScanTask works out how much memory can be freed, and
 * it alone enables the button. Tapping the button ends the background processes of the listed apps
 * and shows the amount the scan found. Callbacks may arrive off the main thread, so each view
 * change goes through runOnUiThread.
 */
package com.calsavik.batterydoctor.activity

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.callback.JunkCallback
import com.calsavik.batterydoctor.callback.PackageInfoCallback
import com.calsavik.batterydoctor.callback.ProcessScanTask
import com.calsavik.batterydoctor.callback.RunningAppsTask
import com.calsavik.batterydoctor.data.JunkInfo
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.manager.FileSizeFormatter
import kotlinx.android.synthetic.main.activity_safe_clear_memory.*
import kotlinx.android.synthetic.main.cleaner_toolbar.*
import kotlinx.android.synthetic.main.item_app_row.view.*

/**
 * Memory speed-up: lists the running apps (RunningAppsTask), shows the memory they hold
 * (ProcessScanTask) and frees them by ending their background processes.
 */
class SafeClearMemoryActivity : BaseActivity() {

    // Empty until RunningAppsTask reports its list; freeMemory only ends the processes of apps
    // listed here.
    private var packages: List<PackageInfo> = emptyList()
    // Set when the scan finishes and reused for the message after freeing.
    private var memoryText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_clear_memory)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mMemorySize.setText(R.string.memory_scanning)
        // The button stays off until ProcessScanTask finishes, so the message has an amount to
        // show.
        mFreeMemory.isEnabled = false
        mFreeMemory.setOnClickListener { freeMemory() }
        RunningAppsTask(object : PackageInfoCallback {
            override fun onStart() {
            }

            // Each row is inserted at its icon's index, so it matches the same position in the
            // list that onLoaded later receives.
            override fun onIconLoaded(index: Int, icon: Drawable) {
                runOnUiThread {
                    val row = layoutInflater.inflate(R.layout.item_app_row, mAppList, false)
                    row.app_icon.setImageDrawable(icon)
                    mAppList.addView(row, index)
                }
            }

            // Labels are set by position. An index with no row yet gives null and is skipped.
            override fun onLoaded(ourAppList: List<PackageInfo>) {
                runOnUiThread {
                    packages = ourAppList
                    ourAppList.forEachIndexed { index, info ->
                        mAppList.getChildAt(index)?.app_name?.text =
                            info.applicationInfo.loadLabel(packageManager)
                    }
                }
            }
        }).execute()
        ProcessScanTask(object : JunkCallback {
            override fun onStart() {
            }

            override fun onItemFound(junkInfo: JunkInfo) {
            }

            // For example, an empty list with mode 300 gives 300 × 1024 × 1024 = 314572800 bytes.
            // The 1024L keeps the product in Long. Otherwise the item sizes are summed.
            override fun onFinish(junkList: ArrayList<JunkInfo>, mode: Int?) {
                // With no other process visible the task gives only a total in MB (mode).
                val bytes = if (junkList.isEmpty()) (mode ?: 0) * 1024L * 1024L else junkList.sumOf { it.mSize }
                runOnUiThread {
                    memoryText = FileSizeFormatter.formatSize(this@SafeClearMemoryActivity, bytes).replace(",", "")
                    mMemorySize.text = getString(R.string.memory_to_free, memoryText)
                    mFreeMemory.isEnabled = true
                }
            }
        }).execute()
    }

    // This app's own package is skipped. killBackgroundProcesses needs the
    // KILL_BACKGROUND_PROCESSES permission and only ends processes that are in the background.
    private fun freeMemory() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (info in packages) {
            if (info.packageName != packageName) activityManager.killBackgroundProcesses(info.packageName)
        }
        // The message repeats the scanned amount; memory is not measured again after the processes
        // are ended.
        mMemorySize.text = getString(R.string.memory_freed, memoryText)
        mFreeMemory.isEnabled = false
        // This records the time of the speed-up, the same setting SafeClearCacheActivity writes.
        AppPrefs.setLastPhoneQuickenTime(System.currentTimeMillis())
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
