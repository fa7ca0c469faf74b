package com.calsavik.batterydoctor.activity

import android.app.ActivityManager
import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SafeClearMemoryActivityTest {

    @Test
    fun listsRunningAppsAndFreesThem() {
        installApp("com.example.music", "Music")
        val activity = Robolectric.buildActivity(SafeClearMemoryActivity::class.java).setup().get()
        val free = activity.findViewById<Button>(R.id.mFreeMemory)!!
        waitUntil { free.isEnabled }
        val list = activity.findViewById<LinearLayout>(R.id.mAppList)!!
        assertTrue(appNames(list).contains("Music"))
        // Each icon went to its own row (the index), not to the end of the list.
        for (i in 0 until list.childCount) assertNotNull(list.getChildAt(i).findViewById<ImageView>(R.id.app_icon)!!.drawable)
        val size = activity.findViewById<TextView>(R.id.mMemorySize)!!
        assertTrue(size.text.endsWith("MB can be freed"))
        free.performClick()
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        assertEquals("com.example.music", shadowOf(am).backgroundPackage)
        assertTrue(size.text.endsWith("MB freed"))
    }
}
