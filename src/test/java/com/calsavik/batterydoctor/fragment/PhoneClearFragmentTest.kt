/*
 * Tests the cleaner tab of MainActivity, PhoneClearFragment. It covers the junk scan of external
 * storage and of installed apps' caches, the colour the total picks, and the permission dialogs
 * shown before cleaning and before power saving. setUp clears the fragment's recentlyCleaned flag
 * and adds an external volume. Each test creates files or packages and sets app-op modes before
 * calling openCleaner, because the scan runs once the tab opens. Permission paths go through a
 * fixed sequence: confirm the dialog, start settings for a result, allow the app op, deliver the
 * result, then start the next screen. The tests take the intents in that same order.
 */
package com.calsavik.batterydoctor.fragment

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageStats
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.activity.OneKeyPowerSaveActivity
import com.calsavik.batterydoctor.activity.SafeClearCacheActivity
import com.calsavik.batterydoctor.activity.SafeClearMemoryActivity
import com.calsavik.batterydoctor.activity.SafeClearVirusActivity
import com.calsavik.batterydoctor.activity.installApp
import com.calsavik.batterydoctor.activity.waitUntil
import com.calsavik.batterydoctor.manager.AppPrefs
import com.calsavik.batterydoctor.widget.TopWaveView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PhoneClearFragmentTest {

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var fragment: PhoneClearFragment
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The flag lives in the companion object and would otherwise carry a finished clean from
        // one test into the next, showing the cleaned state instead of a scan.
        PhoneClearFragment.recentlyCleaned = false
        // Environment.isExternalStorageManager reads the first external volume.
        ShadowEnvironment.addExternalDir("sdcard")
    }

    private fun openCleaner() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tabs = controller.get().findViewById<LinearLayout>(R.id.main_tabs)!!
        (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }.first { it.text == "Cleaner" }.performClick()
        // single fails unless exactly one PhoneClearFragment is attached.
        fragment = controller.get().supportFragmentManager.fragments.filterIsInstance<PhoneClearFragment>().single()
    }

    private fun text(id: Int) = fragment.requireView().findViewById<TextView>(id)!!.text.toString()

    /** Waits for both scans, then for the total that is shown 300 ms after the last item. */
    private fun waitForScan() {
        // The clean button takes this label once both scans are done; the extra 300 ms lets the
        // delayed total appear.
        waitUntil { text(R.id.tv_one_key_clear) == "一键清理" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    /**
     * Writes size zero bytes under the external storage root, creating parent folders first.
     */
    private fun file(path: String, size: Int) = File(Environment.getExternalStorageDirectory(), path).apply {
        parentFile!!.mkdirs()
        writeBytes(ByteArray(size))
    }

    private fun setAppOp(op: String, mode: Int) {
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Sets the mode for this app's own uid and package, which is where the fragment's
        // permission checks look.
        appOps.setMode(op, app.applicationInfo.uid, app.packageName, mode)
    }

    /** Clicks the confirm button of the permission dialog showing [message]. */
    private fun confirmDialog(message: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        // Fails if the latest dialog shows a different message, so a wrong permission path is
        // caught before its button is pressed.
        assertEquals(app.getString(message), dialog.findViewById<TextView>(R.id.message)!!.text.toString())
        dialog.findViewById<Button>(R.id.btn_confirm)!!.performClick()
    }

    @Test
    fun scanShowsTheJunkTotalAndOneKeyCleanDeletesIt() {
        // The junk adds up to 2 MB + 3 × 512 KB = 3.5 MB, the total expected below; notes.txt at 1
        // KB must stay out of the total and on disk.
        val junk = listOf(file("Download/game.apk", 2 * 1024 * 1024), file("a.log", 512 * 1024),
            file("logs/b.log", 512 * 1024), file("cache/c.tmp", 512 * 1024))
        val kept = file("notes.txt", 1024)
        // Ignored mode denies all-files access, so the clean click below has to go through the
        // dialog.
        setAppOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_IGNORED)
        openCleaner()
        waitForScan()
        assertEquals("3.5MB", text(R.id.mCacheSize))
        // 3.5 MB is under the 100 MB line tested next, so the header gradient starts with blue.
        assertEquals(Color.parseColor("#006DEB"), fragment.requireView().findViewById<TopWaveView>(R.id.mTopWave)!!.gradientColor[0])

        // Without all-files access the dialog leads to its settings page; coming back with it, the clean starts.
        fragment.requireView().findViewById<TextView>(R.id.tv_one_key_clear)!!.performClick()
        confirmDialog(R.string.needPermissionToPhoneQuickenPrompt)
        val main = shadowOf(controller.get())
        val settings = main.nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.action)
        setAppOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED)
        // The result arrives only after the mode is allowed; the fragment is expected to check
        // again and start the cache cleaner.
        main.receiveResult(settings.intent, Activity.RESULT_OK, null)
        val clean = main.nextStartedActivity
        assertEquals(SafeClearCacheActivity::class.java.name, clean.component!!.className)

        val cleaner = Robolectric.buildActivity(SafeClearCacheActivity::class.java, clean).setup().get()
        val result = cleaner.findViewById<TextView>(R.id.mCleanResult)!!
        // The cleaner works asynchronously, so the result text is polled until it ends with
        // "cleaned".
        waitUntil { result.text.endsWith("cleaned") }
        assertEquals("3.5MB cleaned", result.text.toString())
        assertTrue(junk.none { it.exists() })
        assertTrue(kept.exists())

        // Back on the page: the cleaned state, until 20 minutes have passed.
        controller.pause().resume()
        // Pausing and resuming refreshes the page, which now shows the cleaned state instead of a
        // size.
        assertEquals("真棒!", text(R.id.mCacheSize))
        // Moving the last clean back 21 minutes passes the 20-minute window, so the next resume
        // scans again and finds 0B because the junk was deleted.
        AppPrefs.setLastPhoneQuickenTime(System.currentTimeMillis() - 21 * 60 * 1000)
        controller.pause().resume()
        waitForScan()
        assertEquals("0B", text(R.id.mCacheSize))
    }

    @Test
    fun appCachesAddUpAndTurnTheHeaderOrangeAbove100Mb() {
        // Two packages each get 60 MB of cache: 120 MB in total, above 100 MB, shown with one
        // decimal as "120.0MB".
        for (name in listOf("com.example.video", "com.example.chat")) {
            val info = installApp(name, name)
            shadowOf(app.packageManager).addPackage(info, PackageStats(name).apply { cacheSize = 60L * 1024 * 1024 })
        }
        openCleaner()
        waitForScan()
        assertEquals("120.0MB", text(R.id.mCacheSize))
        val orange = Color.parseColor("#FF6829")
        assertEquals(orange, fragment.requireView().findViewById<TopWaveView>(R.id.mTopWave)!!.gradientColor[0])
        // Both the header gradient and the clean button's text are expected to turn the same
        // orange.
        assertEquals(orange, fragment.requireView().findViewById<TextView>(R.id.tv_one_key_clear)!!.currentTextColor)
    }

    @Test
    fun powerSaveAsksForWriteSettingsThenLowersTheBrightness() {
        // Brightness starts at 200 so that the drop to 64 below is a visible change.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 200)
        setAppOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_IGNORED)
        openCleaner()
        fragment.requireView().findViewById<LinearLayout>(R.id.mSavePower)!!.performClick()
        confirmDialog(R.string.needPermissionToWriteSettings)
        val main = shadowOf(controller.get())
        val settings = main.nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.action)
        setAppOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED)
        main.receiveResult(settings.intent, Activity.RESULT_OK, null)
        val powerSave = main.nextStartedActivityForResult
        assertEquals(OneKeyPowerSaveActivity::class.java.name, powerSave.intent.component!!.className)
        // The power-save screen is started with IndexFragment's power request code, so that code
        // is shared between the two fragments.
        assertEquals(IndexFragment.powerRequestCode, powerSave.requestCode)

        val activity = Robolectric.buildActivity(OneKeyPowerSaveActivity::class.java, powerSave.intent).setup().get()
        activity.findViewById<Button>(R.id.mSavePowerNow)!!.performClick()
        // Clicking save now is expected to set brightness to 64, switch to manual mode and finish
        // with RESULT_OK.
        assertEquals(64, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun speedUpAndAntivirusOpenTheirScreens() {
        // With all-files access already allowed, the speed-up button opens its screen without a
        // dialog.
        setAppOp(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.MODE_ALLOWED)
        openCleaner()
        val main = shadowOf(controller.get())
        fragment.requireView().findViewById<LinearLayout>(R.id.ll_fast_phone)!!.performClick()
        assertEquals(SafeClearMemoryActivity::class.java.name, main.nextStartedActivity.component!!.className)

        // With one installed app, the virus scan must report exactly one app and store a nonzero
        // last scan time.
        installApp("com.example.notes", "Notes")
        fragment.requireView().findViewById<LinearLayout>(R.id.mClearVirus)!!.performClick()
        val virus = main.nextStartedActivity
        assertEquals(SafeClearVirusActivity::class.java.name, virus.component!!.className)
        val activity = Robolectric.buildActivity(SafeClearVirusActivity::class.java, virus).setup().get()
        val state = activity.findViewById<TextView>(R.id.mVirusState)!!
        waitUntil { state.text.endsWith("scanned") }
        assertEquals("1 apps scanned", state.text.toString())
        assertTrue(AppPrefs.getLastVirusTime() > 0)
    }
}
