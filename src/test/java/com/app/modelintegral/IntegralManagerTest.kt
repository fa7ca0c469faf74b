/*
 * Exercises the points module's user, task and active repositories end to end against the stub
 * server. Each test starts from a logged-out cache and a reset module. Every module call goes
 * through off, which runs the block on a new single-thread executor and blocks on the Future.
 * Assertions inside off therefore run on that worker, and a failed one surfaces from get as an
 * ExecutionException. login sends an SMS code, reads the code the stub issued for that number, and
 * logs in with it, returning mobileLogin's error-and-success pair.
 */
package com.app.modelintegral

import com.calsavik.batterydoctor.util.UserInfoCache
import com.calsavik.stubs.PointsEndpoints
import com.calsavik.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The points module against the stub points and sign-in servers, as the app's screens call it. */
@RunWith(RobolectricTestRunner::class)
class IntegralManagerTest {
    /**
     * These are getters, so each access asks IntegralManager again and sees whatever repository it
     * holds after reset.
     */
    private val users get() = IntegralManager.getUserRepository()
    private val tasks get() = IntegralManager.getTaskRepository()

    /** The module blocks, so it refuses the main thread: calls run on a worker, as the app's do. */
    private fun <T> off(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()

    private fun login(mobile: String): Pair<String, Boolean> = off {
        assertTrue(users.sendMobileLoginSmsCode(V, PKG, QID, mobile, "device1").first)
        users.mobileLogin(V, PKG, QID, mobile, PointsEndpoints.smsCode(mobile)!!, "device1")
    }

    @Before
    fun start() {
        StubServer.start()
        // Logging out the cached user and resetting the module keeps one test's login from leaking
        // into the next.
        off { UserInfoCache.INSTANCE.logout(); IntegralManager.reset() }
    }

    @Test
    fun smsLoginStoresUserAndToken() {
        assertEquals("" to true, login("13800000001"))
        off {
            assertEquals("13800000001", users.userInfo!!.Mobile)
            // The module's user id must match the one UserInfoCache holds, so a login writes the
            // user through to the app's cache.
            assertEquals(users.userInfo!!.ID, UserInfoCache.INSTANCE.currentUser!!.uid)
            assertTrue(users.userToken!!.access_token.isNotEmpty())
        }
    }

    @Test
    fun wrongSmsCodeLogsNobodyIn() = off {
        assertTrue(users.sendMobileLoginSmsCode(V, PKG, QID, "13800000002", "device1").first)
        val (error, ok) = users.mobileLogin(V, PKG, QID, "13800000002", "0000", "device1")
        assertFalse(ok)
        // parseErrorMessage extracts the server's message from the raw error string that
        // mobileLogin returns.
        assertEquals("验证码错误", IntegralManager.parseErrorMessage(error))
        assertNull(users.userInfo)
        // a second code within the minute is refused as too many requests
        assertEquals(false to "429", users.sendMobileLoginSmsCode(V, PKG, QID, "13800000002", "device1"))
    }

    @Test
    fun taskReportAddsPointsOnceATurn() {
        login("13800000003")
        off {
            val state = tasks.fetchTaskStatus(V, PKG, QID).second!!
            // Checkin allows one completion a turn (MaxTime 1). So the first report earns 20 and
            // the second is refused with 429, and the balance stays at 20.
            assertEquals(1, state.DayTasks.first { it.UnionName == "Checkin" }.MaxTime)
            assertEquals(true to "20", tasks.reportTask("Checkin", V, PKG, QID, ""))
            assertEquals(false to "429", tasks.reportTask("Checkin", V, PKG, QID, ""))
            assertEquals(20, users.userInfo!!.Integral)
            val checkin = tasks.taskDescState!!.DayTasks.first { it.UnionName == "Checkin" }
            assertEquals(1, checkin.DayTurn)
            assertEquals(1, checkin.CompletedStep)
        }
    }

    @Test
    fun dailyCheckInMarksTodayDone() {
        login("13800000004")
        off {
            // The attendance entry names both the task to report (unionName) and today's slot
            // (dayLocation), which is matched against dayCount in daysStatus.
            val sign = tasks.fetchTaskStatus(V, PKG, QID).second!!.Attendance!!
            assertEquals(true to "10", tasks.reportTask(sign.unionName!!, V, PKG, QID, ""))
            val today = tasks.taskDescState!!.Attendance!!.daysStatus!!.first { it.dayCount == sign.dayLocation }
            assertTrue(today.isDone)
            // the stored state is read back the same after the module forgets it
            tasks.taskDescState = null
            assertTrue(tasks.taskDescState!!.Attendance!!.daysStatus!!.first { it.dayCount == sign.dayLocation }.isDone)
        }
    }

    @Test
    fun withdrawNeedsBoundWeChatAndLowersBalance() {
        login("13800000005")
        off {
            tasks.fetchTaskStatus(V, PKG, QID)
            // Withdrawing before bindWithdrawWx fails with a message. After binding, a 0.10
            // withdrawal succeeds, returns and stores a balance of 0.20, and completes the
            // FirstCash newbie task. Asking for 1.00 then exceeds that balance.
            assertEquals("请先绑定微信", IntegralManager.parseErrorMessage(tasks.withdraw(V, PKG, QID, "0.10", "").first))
            assertTrue(users.bindWithdrawWx(V, PKG, QID, "union1", "open1", "wechat", "name", "", "").first)
            assertEquals("open1", users.userInfo!!.WxOpenId)
            assertEquals("" to "0.20", tasks.withdraw(V, PKG, QID, "0.10", ""))
            assertEquals("0.20", users.userInfo!!.Amount)
            assertEquals(1, tasks.taskDescState!!.NoobTasks.first { it.UnionName == "FirstCash" }.CompletedStep)
            assertEquals("余额不足", IntegralManager.parseErrorMessage(tasks.withdraw(V, PKG, QID, "1.00", "").first))
        }
    }

    @Test
    fun staleTokenIsRefreshedOnceAndRetried() {
        login("13800000006")
        off {
            val old = users.userToken!!.access_token
            // expireAccessTokens makes the stub reject the current token. A successful fetch
            // afterwards, with a different token stored, shows the module obtained a new token and
            // retried.
            PointsEndpoints.expireAccessTokens()
            assertTrue(tasks.fetchTaskStatus(V, PKG, QID).second != null)
            assertNotEquals(old, users.userToken!!.access_token)
            // the refreshed token is the one stored for the user
            users.userToken = null
            assertNotEquals(old, users.userToken!!.access_token)
        }
    }

    @Test
    fun bindPhoneDeviceTokenAndWakeState() {
        login("13800000007")
        off {
            assertTrue(users.sendSmsCode(V, PKG, QID, "13800000017").first)
            assertTrue(users.bindMobile(V, PKG, QID, "13800000017", PointsEndpoints.smsCode("13800000017")!!).first)
            assertTrue(users.reportDeviceToken(V, PKG, QID, "push1").first)
            assertTrue(users.fetchUserInfo(V, PKG, QID).first)
            assertEquals("13800000017", users.userInfo!!.Mobile)
            assertEquals("push1", users.userInfo!!.DeviceToken)
            val active = IntegralManager.getActiveRepository()
            // The number reported here, 7, must be the Number that queryActiveState reads back.
            assertEquals(true, active.reportActiveState(V, PKG, QID, "7", 2, "").first)
            assertEquals("7", active.queryActiveState(V, PKG, QID).second!!.Number)
        }
    }

    /**
     * V, PKG and QID are passed unchanged to every repository call in these tests.
     */
    private companion object {
        const val V = "1.0"
        const val PKG = "com.calsavik.batterydoctor"
        const val QID = "zjvivo"
    }
}
