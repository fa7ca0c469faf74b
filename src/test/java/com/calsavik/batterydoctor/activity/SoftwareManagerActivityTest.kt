/*
 * Checks that the software manager screen lists only user apps and counts them. It installs one
 * user app and one app flagged as a system app before the activity starts, then reads the names
 * and the count text.
 */
package com.calsavik.batterydoctor.activity

import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SoftwareManagerActivityTest {

    @Test
    fun listsInstalledUserAppsOnly() {
        installApp("com.example.notes", "Notes")
        installApp("com.example.system", "System part", system = true)
        val activity = Robolectric.buildActivity(SoftwareManagerActivity::class.java).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.mAppList)!!
        // The rows can arrive after setup returns, so the test waits for the first one; reading
        // the list at once could find it empty.
        waitUntil { list.childCount > 0 }
        assertEquals(listOf("Notes"), appNames(list))
        // The count is 1, so the system app is left out of the total as well as the list.
        assertEquals("1 apps installed", activity.findViewById<TextView>(R.id.mAppCount)!!.text.toString())
    }
}
