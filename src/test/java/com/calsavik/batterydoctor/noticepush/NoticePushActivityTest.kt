/*
 * Starts NoticePushActivity from a push intent with a given "body" extra and checks which screen
 * it opens next. The tap helper creates the activity and pairs it with the next activity it
 * started. Each test then checks both the target and that the push activity is finishing. A body
 * holding a JSON url leads to NewsWebActivity with that url, and a malformed or missing body leads
 * to MainActivity.
 */
package com.calsavik.batterydoctor.noticepush

import android.content.Intent
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.activity.NewsWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoticePushActivityTest {

    /**
     * Only create() is run, so the assertions see just what onCreate started and how it left the
     * activity.
     */
    private fun tap(body: String?): Pair<NoticePushActivity, Intent> {
        val push = Intent(RuntimeEnvironment.getApplication(), NoticePushActivity::class.java).putExtra("body", body)
        val activity = Robolectric.buildActivity(NoticePushActivity::class.java, push).create().get()
        // nextStartedActivity takes the intent off the shadow's queue, so each call of tap reads
        // the start made by its own activity.
        return activity to shadowOf(activity).nextStartedActivity
    }

    @Test
    fun pushBodyWithUrlOpensItsPage() {
        // the body as the push channel sends it: a JSON object escaped inside a string
        val (activity, opened) = tap("\"{\\\"url\\\":\\\"http://news.example/a/1.html\\\"}\"")
        assertEquals(NewsWebActivity::class.java.name, opened.component!!.className)
        assertEquals("http://news.example/a/1.html", opened.getStringExtra("url"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun brokenOrMissingBodyOpensMainScreen() {
        // Null leaves the "body" extra unset in value, which covers a push without a body.
        for (body in listOf("not json", null)) {
            val (activity, opened) = tap(body)
            assertEquals(MainActivity::class.java.name, opened.component!!.className)
            assertTrue(activity.isFinishing)
        }
    }
}
