/*
 * Shows a read-only page of device facts: model, Wi-Fi network name, IP address and netmask,
 * processor name, RAM and data storage sizes. onCreate sets up the toolbar and then fills every
 * text view once through fillSystemInfo, so the values do not refresh while the screen stays open.
 * The Up button only closes the screen.
 */
package com.calsavik.batterydoctor.activity

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.base.BaseActivity
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.helper.execCmd
import com.calsavik.batterydoctor.helper.formatOneDecimal
import com.calsavik.batterydoctor.helper.isWifiAvailable
import com.calsavik.batterydoctor.manager.DeviceInfoHelper

class SysInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_info)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        fillSystemInfo()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item makes the !! throw.
        when (item!!.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        // The super result is returned even after finish().
        return super.onOptionsItemSelected(item)
    }

    private fun fillSystemInfo() {
        findViewById<TextView>(R.id.model).text = Build.MODEL
        val wifiManager = KingApp.instance().applicationContext.
                getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        findViewById<TextView>(R.id.wifi).text = if (isWifiAvailable()) {
            // The SSID arrives wrapped in double quotes, which are stripped for display.
            wifiInfo.ssid.replace("\"", "")
        } else ""
        findViewById<TextView>(R.id.ipAdd).text = DeviceInfoHelper.getLocalIpAddress(this)
        findViewById<TextView>(R.id.subnet).text = DeviceInfoHelper.getWifiNetmask(this)
        var cpuHardware = "unknown"
        // Every line containing "Hardware" overwrites cpuHardware, so the last such line wins.
        Runtime.getRuntime().execCmd("cat /proc/cpuinfo").forEach {
            if (it.contains("Hardware")) {
                val chip = it.split(":")[1].trim()
                // A name with spaces is shortened to its last two words
                cpuHardware = if (chip.indexOf(' ') != -1) {
                    try {
                        val arr = chip.split(" ")
                        arr[arr.size - 2] + " " + arr.last()
                    } catch (e: Exception) {
                        // On failure the value from any earlier Hardware line is kept.
                        cpuHardware
                    }
                } else chip
            }
        }
        // If no Hardware line was found, the build's hardware name is used, then the board name if
        // that is also "unknown".
        if (cpuHardware.equals("unknown", true))
            cpuHardware = Build.HARDWARE
        if (cpuHardware.equals("unknown", true))
            cpuHardware = Build.BOARD
        findViewById<TextView>(R.id.processor).text = cpuHardware
        // The first line of /proc/meminfo gives total memory in kB.
        val memLine = Runtime.getRuntime().execCmd("cat /proc/meminfo").first()
        // The kB figure is divided by 1024 twice to get GB; for example 3906540 kB gives about
        // 3.73 before one-decimal formatting.
        findViewById<TextView>(R.id.ram).text = "${formatOneDecimal(memLine.split(":")[1].trim().replace("kB", "").trim().toInt() / 1024f / 1024f)}G"
        findViewById<TextView>(R.id.totalStorage).text = "${DeviceInfoHelper.getTotalDataSize()}"
        findViewById<TextView>(R.id.availableStorage).text = "${DeviceInfoHelper.getAvailableDataSize()}"
    }
}
