/*
 * InstalledAppsTask loads the installed apps. When the list arrives, the page adds one row per app
 * with its icon and name, and shows the number of apps above the list.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.callback.AppDataCallback
import com.calsavik.batterydoctor.callback.InstalledAppsTask
import com.calsavik.batterydoctor.data.AppData
import kotlinx.android.synthetic.main.activity_software_manager.*
import kotlinx.android.synthetic.main.cleaner_toolbar.*
import kotlinx.android.synthetic.main.item_app_row.view.*

/** Software manager: lists the apps installed on the phone (system apps and this one left out). */
class SoftwareManagerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_software_manager)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        InstalledAppsTask(object : AppDataCallback {
            override fun onStart() {
            }

            override fun onLoaded(ourAppList: List<AppData>) {
                // The rows are built on the main thread, whichever thread the task calls back on.
                runOnUiThread { showApps(ourAppList) }
            }
        }).execute()
    }

    // Rows are added in the order of the list, below any already there.
    private fun showApps(apps: List<AppData>) {
        mAppCount.text = getString(R.string.software_manager_count, apps.size)
        for (app in apps) {
            // The row is inflated against mAppList for its layout params but not attached; addView
            // attaches it.
            val row = layoutInflater.inflate(R.layout.item_app_row, mAppList, false)
            row.app_icon.setImageDrawable(app.icon)
            row.app_name.text = app.appName
            mAppList.addView(row)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
