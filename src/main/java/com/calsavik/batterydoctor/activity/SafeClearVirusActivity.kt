/*
 * InstalledAppsTask loads the app list. When the list arrives, the page stores the time of the
 * scan and shows how many apps it went through. No app is checked or changed here.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.callback.AppDataCallback
import com.calsavik.batterydoctor.callback.InstalledAppsTask
import com.calsavik.batterydoctor.data.AppData
import com.calsavik.batterydoctor.manager.AppPrefs
import kotlinx.android.synthetic.main.activity_safe_clear_virus.*
import kotlinx.android.synthetic.main.cleaner_toolbar.*

/** Antivirus: goes through the installed apps and records the time of the scan. */
class SafeClearVirusActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_safe_clear_virus)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mVirusState.setText(R.string.virus_scanning)
        // The scan starts as soon as the page opens, and the scanning text shows until onLoaded.
        InstalledAppsTask(object : AppDataCallback {
            override fun onStart() {
            }

            override fun onLoaded(ourAppList: List<AppData>) {
                // The scan time is saved as soon as the list arrives, before the view is updated.
                AppPrefs.setLastVirusTime(System.currentTimeMillis())
                // runOnUiThread makes sure the view is touched on the main thread, whichever
                // thread calls onLoaded.
                runOnUiThread { mVirusState.text = getString(R.string.virus_scan_done, ourAppList.size) }
            }
        }).execute()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
