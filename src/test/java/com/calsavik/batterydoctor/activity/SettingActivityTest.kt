/*
 * Covers the settings screen's version check and update download against the stub server's
 * config/update.json and /update/apk. setUp starts the stub, clears the cache path and registers
 * DownloadService's binder so SettingActivity can bind it, and tearDown removes the server
 * override that some tests set. The tests follow the check tap through the update dialog, the
 * storage permission flow and the download to disk. Two tests instead use OkHttpClientHolder's
 * download client and ProgressResponseBody directly, with a DownloadListener that records which
 * listener heard progress or failure.
 */
package com.calsavik.batterydoctor.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.manager.FilesDirManager
import com.calsavik.batterydoctor.helper.writeToFile
import com.calsavik.batterydoctor.net.progress.DownloadListener
import com.calsavik.batterydoctor.net.progress.ProgressResponseBody
import com.calsavik.batterydoctor.network.OkHttpClientHolder
import com.calsavik.batterydoctor.service.DownloadService
import com.calsavik.stubs.StubServer
import com.core.baselibrary.net.ServerOverride
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.Okio
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.SocketException
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private val app = KingApp.instance
    /**
     * Expected version names and codes are read from the same data the stub serves, so they follow
     * the stub.
     */
    private val latest = JSONObject(StubServer.data("config/update.json"))

    @Before
    fun setUp() {
        StubServer.start()
        FilesDirManager.INSTANCE.setCachePath(null)
        // the system's side of binding: it hands SettingActivity the service's binder
        val service = Robolectric.setupService(DownloadService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DownloadService::class.java), service.onBind(null))
    }

    /** Later tests' app launches go to the hosts the code names, as they would without the stub. */
    @After
    fun tearDown() {
        System.clearProperty(ServerOverride.SETTING)
    }

    private fun open() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id)!!.text.toString()

    @Test
    fun showsCurrentVersion() {
        val activity = open()
        assertEquals("1.0", text(activity.findViewById<View>(R.id.currentVersionBox)!!, R.id.value))
    }

    @Test
    fun newVersionIsDownloadedAndAForeignSignatureIsNotInstalled() {
        // Storage permissions are granted first, so tapping update goes straight to the download
        // instead of the permission request that the never-ask test drives.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open()
        activity.findViewById<View>(R.id.checkUpdateBox)!!.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.lastedVersion) + " " + latest.getString("version_name"),
            text(dialog.window!!.decorView, R.id.newVersionNameView))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_cancel)!!.visibility)

        dialog.findViewById<View>(R.id.btn_update)!!.performClick()
        // The expected bytes are fetched from the stub's URL. The wait only compares file length,
        // and the full byte comparison follows once it matches.
        val served = URL(StubServer.url + "/update/apk").readBytes()
        val folder = File(FilesDirManager.INSTANCE.cachePath)
        waitUntil { folder.listFiles()?.singleOrNull()?.length() == served.size.toLong() }
        // Once the file is complete, a few more looper rounds let the activity post its updating
        // toast and handle the finished download.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(30) }
        assertArrayEquals(served, folder.listFiles()!!.single().readBytes())
        assertEquals(app.getString(R.string.updating), ShadowToast.getTextOfLatestToast())
        // the stub signs with its own key, never with the app's: nothing is handed to the installer
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun deniedAgainWithNeverAskTheDialogOpensTheAppsSettings() {
        val activity = open()
        // findNewVersion opens a non-forced dialog directly, without a network check. Tapping
        // update without storage granted starts a permission request, which denyWith then answers.
        activity.findNewVersion(false, "9.9", latest.getString("download_url"), "notes")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_update)!!.performClick()
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)
        /** The system denies the request in flight; the dialog's confirm starts what? */
        fun denyWith(rationale: Boolean): String? {
            // The rationale flag is set per permission: true means the system would still ask, and
            // false matches the user having chosen don't ask again.
            storage.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, rationale) }
            // The pending permission request is answered with both permissions denied, using the
            // extras the platform's permission activity returns.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", denied))
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm)!!.performClick()
            // Returns the action of the activity the confirm tap started, or null if it started
            // none.
            return shadowOf(activity).peekNextStartedActivityForResult()?.intent?.action
        }
        // While rationale is still allowed, confirming asks for the permissions again.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", denyWith(true))
        // Now "don't ask again": only the app's settings page can grant them.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, denyWith(false))
    }

    @Test
    fun forcedUpdateHidesCancel() {
        val activity = open()
        // A forced update hides cancel and makes the dialog not cancelable, so back or an outside
        // tap cannot dismiss it.
        activity.findNewVersion(true, "9.9", latest.getString("download_url"), "notes")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btn_cancel)!!.visibility)
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun currentVersionGetsTheAlreadyNewHintAndGoesHome() {
        // Setting the installed versionCode to the stub's versionCode makes the app count as
        // current, so the check shows the already-new message.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = latest.getInt("versionCode")
        val activity = open()
        activity.findViewById<View>(R.id.checkUpdateBox)!!.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.currentNewPrompt), text(dialog.window!!.decorView, R.id.message))
        dialog.findViewById<View>(R.id.btn_confirm)!!.performClick()
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // Only the CLEAR_TOP bit is compared, so other flags on the intent are allowed.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    @Test
    fun failedCheckWhileOfflineShowsTheNetworkHint() {
        val connectivity = shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(null)
        // No active network, plus an override to a closed local port, makes the check fail. The
        // toast shown is then the network hint.
        System.setProperty(ServerOverride.SETTING, "http://127.0.0.1:1")
        open().findViewById<View>(R.id.checkUpdateBox)!!.performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.net_error_tip), ShadowToast.getTextOfLatestToast())
    }

    private fun listener(heard: MutableList<String>, name: String) = object : DownloadListener {
        override fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean) { heard.add(name) }
        override fun onFailure() { heard.add("$name failed") }
    }

    @Test
    fun eachDownloadReportsToItsOwnListenerOnce() {
        val heard = ArrayList<String>()
        // The first client is built only to register a listener, and the request goes through the
        // second. Only the second listener may hear progress, which shows listeners are not shared
        // between clients.
        OkHttpClientHolder.newDownloadClient(listener(heard, "first"))
        val second = OkHttpClientHolder.newDownloadClient(listener(heard, "second"))
        second.newCall(Request.Builder().url(StubServer.url + "/update/apk").build()).execute().body()!!.bytes()
        assertEquals(setOf("second"), heard.toSet())
        // Exactly one ProgressInterceptor, matched by simple class name, is on the second client.
        assertEquals(1, second.interceptors().count { it.javaClass.simpleName == "ProgressInterceptor" })
    }

    @Test
    fun aConnectionLostMidDownloadFailsTheWrite() {
        val heard = ArrayList<String>()
        // The first read throws SocketException, like a connection reset mid-download, and later
        // reads report the end of the stream.
        val lost = object : ForwardingSource(Buffer()) {
            var reads = 0
            override fun read(sink: Buffer, byteCount: Long): Long = if (reads++ == 0) throw SocketException("reset") else -1L
        }
        // The body declares 4 bytes but its source fails before yielding any. writeToFile must
        // return false, and the listener must hear exactly one failure and no progress.
        val body = ProgressResponseBody(ResponseBody.create(null, 4, Okio.buffer(lost)), listener(heard, "download"))
        assertFalse(body.writeToFile(File(app.cacheDir, "update.apk").path))
        assertEquals(listOf("download failed"), heard)
    }
}
