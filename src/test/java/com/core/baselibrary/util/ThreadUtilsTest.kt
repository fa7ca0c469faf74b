/*
 * Tests ThreadUtils and UiThreadCheck on Robolectric's paused main looper, along with
 * DateTimeUtils day arithmetic. Work started with runOnThread must run off the main thread and may
 * hand work back with runOnMain. UiThreadCheck must throw on the main thread, and postDelayed must
 * wait its full delay.
 */
package com.core.baselibrary.util

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ThreadUtilsTest {
    @Test
    fun workRunsOnAWorkerAndItsResultBackOnTheMainThread() {
        val threads = ArrayList<Thread>()
        var checkPassed = false
        ThreadUtils.runOnThread(Runnable {
            threads.add(Thread.currentThread())
            UiThreadCheck.check()
            checkPassed = true
            ThreadUtils.runOnMain(Runnable { threads.add(Thread.currentThread()) })
        }).get(5, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(checkPassed)
        assertEquals(2, threads.size)
        assertNotSame(Looper.getMainLooper().thread, threads[0])
        assertSame(Looper.getMainLooper().thread, threads[1])
    }

    @Test(expected = IllegalStateException::class)
    fun blockingCallsAreRefusedOnTheMainThread() {
        // Robolectric runs the test body on the main looper's thread, so the check throws here.
        UiThreadCheck.check()
    }

    @Test
    fun delayedWorkWaitsForItsTime() {
        var ran = false
        ThreadUtils.postDelayed(Runnable { ran = true }, 300)
        // The looper's clock moves only when idled: at 299 ms the 300 ms post must still be
        // pending, and one more millisecond runs it.
        shadowOf(Looper.getMainLooper()).idleFor(299, TimeUnit.MILLISECONDS)
        assertEquals(false, ran)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS)
        assertTrue(ran)
    }

    @Test
    fun dayArithmetic() {
        val fiveToday = DateTimeUtils.getSpecificDay(0, 5)
        val calendar = Calendar.getInstance().apply { time = fiveToday }
        assertEquals(5, calendar.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND))
        assertTrue(DateTimeUtils.isSameDay(fiveToday, java.util.Date()))

        // January 31 plus one day must roll into February 1 at the same time of day; isSameDay
        // compares calendar days, not times.
        val lastOfMonth = GregorianCalendar(2024, Calendar.JANUARY, 31, 23, 59).time
        val next = DateTimeUtils.plusDays(lastOfMonth, 1)
        assertEquals(GregorianCalendar(2024, Calendar.FEBRUARY, 1, 23, 59).time, next)
        assertTrue(!DateTimeUtils.isSameDay(lastOfMonth, next))
        assertTrue(DateTimeUtils.isSameDay(next, GregorianCalendar(2024, Calendar.FEBRUARY, 1, 0, 0).time))
    }
}
