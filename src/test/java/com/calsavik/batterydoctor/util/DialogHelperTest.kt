/*
 * Shows the user agreement dialog over an AdviseActivity and checks two behaviours. First, each
 * clickable span in the bottom text opens WebViewActivity with a terms URL, matched in the order
 * listed. Second, enter only reaches the caller's listener once the agree box is ticked. Unticked,
 * enter shows a toast, the dialog stays open and the listener is not called. Ticked, the dialog
 * closes, the listener runs once and PrefStore records the hint.
 */
package com.calsavik.batterydoctor.util

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.AdviseActivity
import com.calsavik.batterydoctor.activity.WebViewActivity
import com.calsavik.batterydoctor.manager.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogHelperTest {
    @Test
    fun agreementNeedsTheTickAndItsLinksOpenThePages() {
        val host = Robolectric.buildActivity(AdviseActivity::class.java).setup().get()
        // Counts how many times the listener passed as the enter action is called.
        var entered = 0
        val dialog = DialogHelper.showUserAgreementDialog(host, View.OnClickListener { entered++ })

        val links = dialog.findViewById<TextView>(R.id.mBottomAgree)!!
        // Every ClickableSpan across the whole text is collected, and the expected list below
        // fixes both their number and their order.
        val spans = (links.text as Spanned).getSpans(0, links.text.length, ClickableSpan::class.java)
        val opened = spans.map {
            // Each span's onClick is called directly rather than through a touch.
            it.onClick(links)
            // nextStartedActivity takes the start off the queue, so each span is matched with the
            // page it opened itself.
            val page = shadowOf(host).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            page.getStringExtra("url")
        }
        assertEquals(listOf("http://terms.example/user-agreement", "http://terms.example/privacy-policy.html"), opened)

        val enter = dialog.findViewById<View>(R.id.tv_enter)!!
        enter.performClick()
        assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // The listener has not run while the box is unticked.
        assertEquals(0, entered)

        dialog.findViewById<CheckBox>(R.id.mCbAgree)!!.isChecked = true
        enter.performClick()
        assertFalse(dialog.isShowing)
        assertEquals(1, entered)
        // Entering with the box ticked also stores the agreement hint flag.
        assertTrue(PrefStore.isUserAgreementHint())
    }
}
