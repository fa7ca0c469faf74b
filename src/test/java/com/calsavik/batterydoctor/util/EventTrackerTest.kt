/*
 * Tracks one event through EventTracker and polls until MobclickAgent's recorded events contain
 * it, idling the main looper every 10 ms and giving up after five seconds.
 */
package com.calsavik.batterydoctor.util

import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {
    @Test
    fun aTrackedEventReachesTheAnalytics() {
        EventTracker.trackEvent("FunctionClicked", "功能点击", "设置")
        val deadline = System.currentTimeMillis() + 5000
        // The recorded entry joins the event id with the third argument, so the second argument
        // does not appear in it.
        while ("FunctionClicked: 设置" !in MobclickAgent.events && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // On failure, the message prints every recorded event.
        assertTrue(MobclickAgent.events.toString(), "FunctionClicked: 设置" in MobclickAgent.events)
    }
}
