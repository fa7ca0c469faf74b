/*
 * Runs both system-info activity classes against the same fake Wi-Fi DHCP data. On each it checks
 * the model, subnet mask and RAM text, with RAM read from the host's /proc/meminfo.
 */
package com.calsavik.batterydoctor.activity

import android.content.Intent
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.helper.formatOneDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SysInfoActivityTest {

    @Test
    fun showsThisMachinesModelAndMemory() {
        val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
        // The netmask int is read low byte first: bytes FF, FF, FF, 00 give 255.255.255.0.
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { netmask = 0x00FFFFFF })
        // One set of expectations covers both classes, so they must show the same values under the
        // same view ids.
        for (screen in listOf(SysInfoActivity::class.java, SystemInfoActivity::class.java)) {
            val info = Robolectric.buildActivity(screen, Intent()).setup().get()
            fun text(id: Int) = info.findViewById<TextView>(id)!!.text.toString()
            assertEquals(Build.MODEL, text(R.id.model))
            assertEquals("255.255.255.0", text(R.id.subnet))
            // The first /proc/meminfo line is MemTotal in kB. Keeping only its digits and dividing
            // by 1024 twice gives GB; for example, 8388608 kB gives 8. The host needs this file,
            // or readLines throws.
            val kb = File("/proc/meminfo").readLines().first().filter { it.isDigit() }.toInt()
            assertEquals(formatOneDecimal(kb / 1024f / 1024f) + "G", text(R.id.ram))
        }
    }
}
