/*
 * Drives PhoneLoginActivity through its SMS login against the stub server and checks the points
 * the module records. login types the number, taps send and waits for the success toast. It then
 * types the code one digit per child EditText of the VerifyEditText, which must enable the bind
 * button before it is tapped. Module reads go through off, a blocking worker call, and each test
 * begins logged out with the module reset.
 */
package com.calsavik.batterydoctor.activity

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.app.modelintegral.IntegralManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.util.UserInfoCache
import com.calsavik.batterydoctor.widget.verifyEdittext.VerifyEditText
import com.calsavik.stubs.PointsEndpoints
import com.calsavik.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** Phone login as a new user does it: number, SMS code from the stub, then the new-user points. */
@RunWith(RobolectricTestRunner::class)
class PhoneLoginActivityTest {
    private val activity by lazy { Robolectric.buildActivity(PhoneLoginActivity::class.java).setup().get() }

    private fun <T> off(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()

    /** Runs the main looper until [toast] shows, while the worker threads talk to the stub. */
    private fun awaitToast(toast: String) {
        // The loop runs at most 100 rounds of 50 ms, about five seconds. If the toast never
        // appears, the final assertEquals fails and shows the toast actually on screen.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ShadowToast.getTextOfLatestToast() == toast) return
            Thread.sleep(50)
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
    }

    @Before
    fun start() {
        StubServer.start()
        off { UserInfoCache.INSTANCE.logout(); IntegralManager.reset() }
    }

    private fun login(mobile: String, code: (String) -> String) {
        activity.findViewById<EditText>(R.id.tv_phone)!!.setText(mobile)
        val send = activity.findViewById<TextView>(R.id.tv_sms_code)!!
        assertTrue(send.isEnabled)
        send.performClick()
        awaitToast(activity.getString(R.string.send_sms_success_hint))
        assertFalse(send.isEnabled) // the 60 s countdown runs
        val codeBox = activity.findViewById<VerifyEditText>(R.id.smsCode)!!
        // Character i goes into child i, so a code longer than the number of boxes would fail the
        // cast on a missing child.
        code(mobile).forEachIndexed { i, c -> (codeBox.getChildAt(i) as EditText).setText(c.toString()) }
        assertTrue(activity.findViewById<Button>(R.id.btn_bind)!!.isEnabled)
        activity.findViewById<Button>(R.id.btn_bind)!!.performClick()
    }

    @Test
    fun smsLoginClaimsNewUserPoints() {
        login("13800000101") { PointsEndpoints.smsCode(it)!! }
        awaitToast(activity.getString(R.string.bind_phone_success_hint))
        assertTrue(activity.isFinishing)
        // A successful login through the screen leaves the user with 5000 points.
        off { assertEquals(5000, IntegralManager.getUserRepository().userInfo!!.Integral) }
    }

    @Test
    fun wrongSmsCodeShowsTheServerMessage() {
        login("13800000102") { "0000" }
        awaitToast("验证码错误")
        assertFalse(activity.isFinishing)
        off { assertNull(IntegralManager.getUserRepository().userInfo) }
    }

    @Test
    fun wrongSmsCodeClaimsNoNewUserPointsForTheStoredUser() {
        // A first user logs in directly through the module, so a user is already stored when the
        // screen's wrong-code login fails. That stored user's points must stay 0.
        off {
            val users = IntegralManager.getUserRepository()
            users.sendMobileLoginSmsCode("1.0", "pkg", "qid", "13800000103", "device1")
            users.mobileLogin("1.0", "pkg", "qid", "13800000103", PointsEndpoints.smsCode("13800000103")!!, "device1")
        }
        login("13800000104") { "0000" }
        awaitToast("验证码错误")
        off { assertEquals(0, IntegralManager.getUserRepository().userInfo!!.Integral) }
    }
}
