/*
 * The page shows all of R.array.battery_use_tips as one block of text; MainActivity picks its
 * daily tip from the same array.
 */
package com.calsavik.batterydoctor.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity

/** Tips for a longer battery life, opened from the health page. */
class UseTipActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use_tip)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Each tip is separated from the next by a blank line.
        findViewById<TextView>(R.id.useTipText).text = resources.getStringArray(R.array.battery_use_tips).joinToString("\n\n")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
