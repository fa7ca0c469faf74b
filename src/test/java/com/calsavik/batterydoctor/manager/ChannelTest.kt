/*
 * Checks under Robolectric that AppPrefs.getChannel falls back to its default channel when the
 * test package has none written.
 */
package com.calsavik.batterydoctor.manager

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelTest {
    @Test
    fun aPackageWithNoChannelWrittenIsOnTheDefaultChannel() {
        assertEquals("zjvivo", AppPrefs.getChannel())
    }
}
