/*
 * Smoke tests for the app. The first checks that the Robolectric application is KingApp, that
 * MainActivity has a tab strip of six children whose first five titles are fixed, and that
 * IndexFragment is the only visible fragment. The second zeroes ValueAnimator's private duration
 * scale through reflection and checks that ensureAnimationsEnabled sets it back to 1.
 */
package com.calsavik.batterydoctor

import android.animation.ValueAnimator
import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.fragment.IndexFragment
import com.calsavik.batterydoctor.util.AnimationScaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartsTest {
    @Test
    fun appStartsAndShowsItsPages() {
        assertTrue(RuntimeEnvironment.getApplication() is KingApp)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<LinearLayout>(R.id.main_tabs)!!
        val titles = (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() }
        assertEquals(listOf("Home", "Charge", "Health", "Cleaner", "News"), titles.take(5))
        assertEquals(6, titles.size)
        val shown = activity.supportFragmentManager.fragments.filter { it.isVisible }
        assertTrue(shown.single() is IndexFragment)
    }

    @Test
    fun animationsSwitchedOffAreSwitchedBackOn() {
        val scale = ValueAnimator::class.java.getDeclaredField("sDurationScale").apply { isAccessible = true }
        // The field is static, so null is the receiver for both the write and the read.
        scale.setFloat(null, 0f)
        AnimationScaleHelper.ensureAnimationsEnabled()
        assertEquals(1f, scale.getFloat(null))
    }
}
