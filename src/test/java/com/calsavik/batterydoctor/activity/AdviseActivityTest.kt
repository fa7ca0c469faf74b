package com.calsavik.batterydoctor.activity

import android.widget.EditText
import com.calsavik.batterydoctor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdviseActivityTest {
    @Test
    fun feedbackIsSentOnlyWhenWritten() {
        val activity = Robolectric.buildActivity(AdviseActivity::class.java).setup().get()
        val send = activity.findViewById<android.view.View>(R.id.adviseSubmit)!!
        send.performClick()
        assertEquals(activity.getString(R.string.advise_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.adviseContent)!!.setText("Scans could be faster")
        send.performClick()
        assertEquals(activity.getString(R.string.advise_thanks), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
