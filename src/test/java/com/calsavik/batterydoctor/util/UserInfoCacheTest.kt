/*
 * Logs a phone number in against the stub points server through IntegralManager's repositories,
 * opens SettingActivity and taps its logout view. It then checks that the user, the token and the
 * task state are all cleared. The off helper runs repository calls on a fresh single-thread
 * executor and waits for their result, so they run away from the test's main looper. await idles
 * the main looper between polls so that posted UI updates land. SettingActivity's download service
 * binding is answered with the binder of a DownloadService set up beforehand.
 */
package com.calsavik.batterydoctor.util

import android.content.ComponentName
import android.os.Looper
import android.view.View
import com.app.modelintegral.IntegralManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.SettingActivity
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.service.DownloadService
import com.calsavik.stubs.PointsEndpoints
import com.calsavik.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class UserInfoCacheTest {
    /**
     * get() blocks until the block finishes and rethrows anything it throws, wrapped in
     * ExecutionException, which covers failed assertions too.
     */
    private fun <T> off(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()

    /**
     * Up to 100 tries 50 ms apart, which is about five seconds, idling the main looper before each
     * check.
     */
    private fun await(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        assertEquals(true, done())
    }

    @Test
    fun logoutFromSettingsForgetsUserTokenAndTasks() {
        StubServer.start()
        val users = IntegralManager.getUserRepository()
        off {
            users.sendMobileLoginSmsCode("1.0", "pkg", "qid", "13800000301", "device1")
            // The SMS code is read from the stub after it has been sent, so the login uses the
            // code the server issued.
            users.mobileLogin("1.0", "pkg", "qid", "13800000301", PointsEndpoints.smsCode("13800000301")!!, "device1")
            // Fetching the task status first gives taskDescState a value that logout is then
            // expected to clear.
            IntegralManager.getTaskRepository().fetchTaskStatus("1.0", "pkg", "qid")
        }
        // the system's side of SettingActivity's download service binding
        val app = KingApp.instance
        // Robolectric hands this binder to any bindService call for DownloadService.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DownloadService::class.java),
            Robolectric.setupService(DownloadService::class.java).onBind(null))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val logout = settings.findViewById<View>(R.id.mLoginOut)!!
        await { logout.visibility == View.VISIBLE } // shown only while logged in
        logout.performClick()
        await { logout.visibility == View.GONE }
        // The assertions run inside off, so a failure there reaches the test wrapped by get().
        off {
            assertNull(UserInfoCache.INSTANCE.currentUser)
            assertNull(users.userInfo)
            assertNull(users.userToken)
            assertNull(IntegralManager.getTaskRepository().taskDescState)
        }
    }
}
