/*
 * Drives the feedback screen. A blank note is refused with a toast and the screen stays open. A
 * written note is sent to the stub, and the screen finishes with a thanks toast. The activity and
 * its views are lazy, so they are built inside each test after setUp has started the stub server.
 */
package com.calsavik.batterydoctor.activity

import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import com.calsavik.batterydoctor.R
import com.calsavik.stubs.ConfigEndpoints
import com.calsavik.stubs.StubServer
import com.core.baselibrary.net.ServerOverride
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdviseActivityTest {
    private val activity by lazy { Robolectric.buildActivity(AdviseActivity::class.java).setup().get() }
    private val send by lazy { activity.findViewById<View>(R.id.adviseSubmit)!! }
    private val note by lazy { activity.findViewById<EditText>(R.id.adviseContent)!! }

    @Before
    fun setUp() {
        StubServer.start()
    }

    /** Later tests' app launches go to the hosts the code names, as they would without the stub. */
    @After
    fun tearDown() {
        System.clearProperty(ServerOverride.SETTING)
    }

    @Test
    fun aWrittenNoteReachesTheServer() {
        // A note made only of spaces counts as empty, not as a note.
        note.setText("   ")
        send.performClick()
        assertEquals(activity.getString(R.string.advise_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        note.setText("Scans could be faster")
        send.performClick()
        // The submission completes off the main thread, so the looper is pumped until the activity
        // finishes before the toast and what the stub received are checked.
        waitUntil { activity.isFinishing }
        assertEquals(activity.getString(R.string.advise_thanks), ShadowToast.getTextOfLatestToast())
        assertEquals("Scans could be faster", ConfigEndpoints.feedback.last())
    }

    @Test
    fun offlineTheNoteStaysWithTheNetworkHint() {
        // No active network, plus an override that points the app at a closed local port, makes
        // the send fail. The typed note must still be in the field afterwards.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        System.setProperty(ServerOverride.SETTING, "http://127.0.0.1:1")
        note.setText("Scans could be faster")
        send.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.net_error_tip), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals("Scans could be faster", note.text.toString())
    }
}
