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
import com.calsavik.batterydoctor.utils.NetworkUtil
import com.calsavik.batterydoctor.utils.ShellUtils
import com.calsavik.batterydoctor.manager.DeviceInfoManager

class SysInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_info)
        findViewById<Toolbar>(R.id.toolbar).title = ""
        setSupportActionBar(findViewById(R.id.toolbar))
        fillSystemInfo()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun fillSystemInfo() {
        findViewById<TextView>(R.id.model).text = Build.MODEL
        val wifiManager = KingApp.instance().applicationContext.
                getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        findViewById<TextView>(R.id.wifi).text = if (NetworkUtil.isWifiConnected(this)) {
            wifiInfo.ssid.replace("\"", "")
        } else ""
        findViewById<TextView>(R.id.ipAdd).text = DeviceInfoManager.ipAddress(this)
        findViewById<TextView>(R.id.subnet).text = DeviceInfoManager.subnetMask(this)
        var cpuHardware = "unknown"
        ShellUtils.execute(Runtime.getRuntime(), "cat /proc/cpuinfo").forEach {
            if (it.contains("Hardware")) {
                val chip = it.split(":")[1].trim()
                // A name with spaces is shortened to its last two words
                cpuHardware = if (chip.indexOf(' ') != -1) {
                    try {
                        val arr = chip.split(" ")
                        arr[arr.size - 2] + " " + arr.last()
                    } catch (e: Exception) {
                        cpuHardware
                    }
                } else chip
            }
        }
        if (cpuHardware.equals("unknown", true))
            cpuHardware = Build.HARDWARE
        if (cpuHardware.equals("unknown", true))
            cpuHardware = Build.BOARD
        findViewById<TextView>(R.id.processor).text = cpuHardware
        val memLine = ShellUtils.execute(Runtime.getRuntime(), "cat /proc/meminfo").first()
        findViewById<TextView>(R.id.ram).text = "${NetworkUtil.formatDecimal(memLine.split(":")[1].trim().replace("", "").trim().toInt() / 1024f / 1024f)}G"
        findViewById<TextView>(R.id.totalStorage).text = "${DeviceInfoManager.totalStorage()}"
        findViewById<TextView>(R.id.availableStorage).text = "${DeviceInfoManager.availableStorage()}"
    }
}
