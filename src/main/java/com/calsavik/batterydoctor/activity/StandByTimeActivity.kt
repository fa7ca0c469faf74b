/*
 * The page shows one line per use in R.array.stand_by_uses, each with the hours that BatteryHelper
 * estimates for the matching PowerProfile key. The text is formatted by formatDuration.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.manager.BatteryHelper

/** How long the battery lasts for each use, from the home menu: BatteryHelper's estimates. */
class StandByTimeActivity : BaseActivity() {
    /** The PowerProfile key of each use in R.array.stand_by_uses, in that order. */
    private val powerKeys = arrayOf("cpu.idle", "radio.active", "audio", "video", "wifi.active", "gps.on")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stand_by_time)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val list = findViewById<LinearLayout>(R.id.standByList)
        // The index into powerKeys means stand_by_uses may have at most six entries, in the same
        // order as the keys.
        resources.getStringArray(R.array.stand_by_uses).forEachIndexed { i, use ->
            val hours = BatteryHelper.estimateDrainHours(this, powerKeys[i])
            list.addView(TextView(this).apply {
                text = "$use: ${BatteryHelper.formatDuration(context, hours)}"
                // The padding values are in pixels, not dp.
                setPadding(48, 32, 48, 32)
            })
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow finishes the page and still passes the item to the base class.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
