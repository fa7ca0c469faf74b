package com.calsavik.batterydoctor.ui.task

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.app.modelintegral.IntegralManager
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.activity.PhoneLoginActivity
import com.calsavik.batterydoctor.dialog.LoadingHelper
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.util.UserInfoCache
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/** The task centre as MainActivity shows it, against the stub points server (on a screen tall enough for all rows). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class TaskCenterFragmentTest {
    private fun <T> off(block: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { block() }).get()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Idles the main looper while worker threads finish, until [done]. */
    private fun await(done: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        assertTrue(done())
    }

    private fun openTasks(): FragmentActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<ViewGroup>(R.id.main_tabs)!!.let { tabs ->
            (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }
                .first { it.text == activity.getString(R.string.task_tab_title) }.performClick()
        }
        return activity
    }

    private fun page(activity: Activity): View = activity.findViewById<View>(R.id.mContent)!!

    @Before
    fun start() {
        StubServer.start()
        off { UserInfoCache.INSTANCE.logout(); IntegralManager.reset() }
        PrefStore.setUserAgreementHint(false)
        // the loading dialog is one for the whole app: none is left from an earlier test
        LoadingHelper.dismiss()
    }

    /** Logs [mobile] in through the stub and opens the Tasks tab, showing its 0 points. */
    private fun loggedInTasks(mobile: String): FragmentActivity {
        off {
            val users = IntegralManager.getUserRepository()
            users.sendMobileLoginSmsCode("1.0", "pkg", "qid", mobile, "device1")
            users.mobileLogin("1.0", "pkg", "qid", mobile, PointsEndpoints.smsCode(mobile)!!, "device1")
            IntegralManager.getTaskRepository().fetchTaskStatus("1.0", "pkg", "qid")
        }
        val activity = openTasks()
        await { "0 积分" in texts(page(activity)) }
        return activity
    }

    /** Taps check-in and waits for the check-in agreement dialog. */
    private fun tapCheckInForAgreement(activity: Activity): Dialog {
        page(activity).findViewById<View>(R.id.mTaskSignIn)!!.performClick()
        await { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.mCbAgree) != null }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun newUserSeesTheDefaultTasksAndIsAskedToLogIn() {
        val activity = openTasks()
        await { "看福利视频赚金币" in texts(page(activity)) }
        val shown = texts(page(activity))
        assertTrue(shown.containsAll(listOf("完成签到", "完成第一笔提现奖励", "首次登录")))
        assertFalse("新人领积分" in shown) // claimed at login, not listed
        // check-in without a login asks for the phone permission that phone login needs
        page(activity).findViewById<View>(R.id.mTaskSignIn)!!.performClick()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val fragment = activity.supportFragmentManager.fragments.first { it is TaskCenterFragment }
        fragment.onRequestPermissionsResult(8195, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(PhoneLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun checkInRaisesThePointsShown() {
        val activity = loggedInTasks("13800000201")
        // the first check-in asks for the agreement; ticked, enter goes on with it
        val agreement = tapCheckInForAgreement(activity)
        agreement.findViewById<CheckBox>(R.id.mCbAgree)!!.isChecked = true
        agreement.findViewById<View>(R.id.tv_enter)!!.performClick()
        // the day's 10 points, then the daily "Checkin" task's 20 on top
        await { "30 积分" in texts(page(activity)) }
        // the home page's points counter follows
        await { activity.findViewById<TextView>(R.id.mIntegralAmount)!!.text == "30" }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).any { it.startsWith("签到成功！第1天 +10积分") })
        assertEquals(activity.getString(R.string.task_signed), page(activity).findViewById<TextView>(R.id.mTaskSignIn)!!.text)
        // withdraw shows the withdraw hint
        page(activity).findViewById<View>(R.id.mTaskWithdraw)!!.performClick()
        await { ShadowDialog.getLatestDialog().let { it !== dialog && it.isShowing } }
    }

    @Test
    fun checkInWaitsForTheTickedAgreementAndAsksOnce() {
        val activity = loggedInTasks("13800000202")
        val agreement = tapCheckInForAgreement(activity)
        val enter = agreement.findViewById<View>(R.id.tv_enter)!!
        enter.performClick()
        assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast())
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(agreement.isShowing)
        assertTrue("0 积分" in texts(page(activity)))
        // ticked, the check-in goes on; the next check-in asks no more
        agreement.findViewById<CheckBox>(R.id.mCbAgree)!!.isChecked = true
        enter.performClick()
        await { texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.startsWith("签到成功") } }
        val success = ShadowDialog.getLatestDialog()
        page(activity).findViewById<View>(R.id.mTaskSignIn)!!.performClick()
        await { ShadowDialog.getLatestDialog() !== success }
        assertNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.mCbAgree))
        // today is done: the loading dialog goes away, so later taps are taken
        await { !LoadingHelper.isShowing() }
    }

    @Test
    fun pageViewMadeAgainListsTheTasksAgain() {
        val activity = openTasks()
        await { "看福利视频赚金币" in texts(page(activity)) }
        val fragments = activity.supportFragmentManager
        val fragment = fragments.fragments.first { it is TaskCenterFragment }
        fragments.beginTransaction().detach(fragment).commitNow()
        fragments.beginTransaction().attach(fragment).commitNow()
        await { "看福利视频赚金币" in texts(page(activity)) }
    }
}
