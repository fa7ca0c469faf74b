/*
 * Shows a read-only page of device facts. On creation it inflates the layout, installs the toolbar
 * as the action bar, then fills each TextView once. The values come from Build fields,
 * DeviceInfoHelper, and the text of /proc/cpuinfo and /proc/meminfo read through execCmd. Nothing
 * is refreshed later, and the up button only closes the screen.
 */
package com.calsavik.batterydoctor.activity

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.helper.execCmd
import com.calsavik.batterydoctor.helper.formatOneDecimal
import com.calsavik.batterydoctor.manager.DeviceInfoHelper

class SystemInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sys_info)

        // The title is blanked before the toolbar becomes the support action bar, so no text title
        // is shown.
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        loadSystemInfo()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The home (up) item closes the screen, but the event is still passed to the
            // superclass and its result returned.
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun loadSystemInfo() {
        val model = findViewById<TextView>(R.id.model)
        model.text = Build.MODEL
        // Exceptions from the network fields are printed and swallowed, so the processor, memory
        // and storage fields below still get filled.
        try {
            val wifi = findViewById<TextView>(R.id.wifi)
            wifi.text = ""
            val ip = findViewById<TextView>(R.id.ipAdd)
            ip.text = ""
            val subnet = findViewById<TextView>(R.id.subnet)
            subnet.text = DeviceInfoHelper.getWifiNetmask(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val processor = findViewById<TextView>(R.id.processor)
        var chip = "unknown"
        // Every line starting with "Hardware" is parsed, and a later one overrides an earlier one.
        // Only the trimmed text after the first colon is used.
        for (line in Runtime.getRuntime().execCmd("cat /proc/cpuinfo")) {
            if (line.startsWith("Hardware")) {
                val hardware = line.split(":")[1].trim()
                if (hardware.indexOf(' ') != -1) {
                    // On failure the previously found value is kept
                    try {
                        val names = hardware.split(" ")
                        // For a multi-word value only the last two words are kept, e.g. "Acme Chip
                        // X1" gives "Chip X1". A one-word value is used whole.
                        chip = names[names.lastIndex - 1] + " " + names.last()
                    } catch (e: java.lang.Exception) {
                    }
                    continue
                }
                chip = hardware
            }
        }
        // Each fallback applies only while chip still equals "unknown" in any letter case: first
        // Build.HARDWARE, then Build.BOARD.
        if (chip.equals("unknown", ignoreCase = true)) chip = Build.HARDWARE
        if (chip.equals("unknown", ignoreCase = true)) chip = Build.BOARD
        processor.text = chip

        val memLine = Runtime.getRuntime().execCmd("cat /proc/meminfo").first()
        val ram = findViewById<TextView>(R.id.ram)
        // The first meminfo line is read as "Label: N kB", and N is turned into gibibytes, e.g.
        // 3882000 / 1024 / 1024 ≈ 3.70. That number goes to formatOneDecimal with "G" appended.
        ram.text = "${formatOneDecimal(memLine.split(":")[1].trim().replace("kB", "").trim().toInt() / 1024f / 1024f)}G"

        val totalStorage = findViewById<TextView>(R.id.totalStorage)
        totalStorage.text = "${DeviceInfoHelper.getTotalDataSize()}"

        val available = findViewById<TextView>(R.id.availableStorage)
        available.text = "${DeviceInfoHelper.getAvailableDataSize()}"
    }
}
