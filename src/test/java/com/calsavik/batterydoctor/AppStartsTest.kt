package com.calsavik.batterydoctor

import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.app.KingApp
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartsTest {
    @Test
    fun appStartsAndShowsMain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(KingApp.instance)
        assertNotNull(activity)
    }
}
