/*
 * Tests MainActivity's home page, IndexFragment, against the stub server started before each test.
 * launch publishes a sticky battery broadcast at 45 of 100 and a connected Wi-Fi network before
 * building the activity. As a result, the battery text, the remaining time and the weather request
 * all have data on the first layout. Tests read views through text and take started intents in
 * order through opened. Several tests use waitUntil because the stub answers off the main thread.
 * The cases cover the banner picked by the fetched ad config, the screen each button opens, the
 * denied-permission dialog, pausing of the wave animation, and the bus subscriptions across a
 * detach and attach.
 */
package com.calsavik.batterydoctor.fragment

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.app.modelintegral.IntegralManager
import com.calsavik.adhouse.AdManager
import com.calsavik.batterydoctor.config.AdConfigLoader
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.activity.SafeClearMemoryActivity
import com.calsavik.batterydoctor.activity.SettingActivity
import com.calsavik.batterydoctor.activity.SoftwareManagerActivity
import com.calsavik.batterydoctor.activity.StandByTimeActivity
import com.calsavik.batterydoctor.activity.SysInfoActivity
import com.calsavik.batterydoctor.activity.WebViewActivity
import com.calsavik.batterydoctor.activity.waitUntil
import com.calsavik.batterydoctor.dialog.CommonDialog2
import com.calsavik.batterydoctor.widget.BatterWaveView
import com.calsavik.stubs.StubServer
import io.reactivex.disposables.Disposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class IndexFragmentTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun launch() {
        StubServer.start()
        IntegralManager.reset()
        val app = RuntimeEnvironment.getApplication()
        // The level and scale extras give 45 %, which the first test expects as "45%" and as a
        // power bubble worth 200.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100))
        // On Wi-Fi at 127.0.0.1, which the stub's weather data places in Hangzhou.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
        // setup runs create, start and resume, so the fragment is on screen when each test begins.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
    }

    /**
     * The !! makes a missing view fail with a NullPointerException rather than a readable
     * assertion.
     */
    private fun text(id: Int) = main.findViewById<TextView>(id)!!.text.toString()

    /**
     * Each call pops the oldest started intent, so calls must follow the order of the clicks; the
     * !! callers fail when none is left.
     */
    private fun opened(): Intent = shadowOf(main).nextStartedActivity

    @Test
    fun homePageShowsBatteryMenuPointsAndTheStubsWeather() {
        assertEquals("45%", text(R.id.power_left_text))
        assertTrue(text(R.id.power_left_or_charge_time_text).matches(Regex("Time left: \\d+ h \\d+ min")))
        val menu = main.findViewById<RecyclerView>(R.id.menuList)!!
        // Adapter positions 0 to 2 must hold these labels in this order; a row that is not laid
        // out gives a null holder and fails the !!.
        assertEquals(listOf("Software manager", "Standby time", "System info"), (0 until 3).map {
            menu.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.text)!!.text.toString()
        })
        waitUntil { text(R.id.weather_value) == "Hangzhou:18℃" }
        assertEquals("PM2.5:42", text(R.id.PM_value))
        // No user is signed in: zero amounts, every bubble up, the power bubble at 45 % worth 200.
        waitUntil { text(R.id.mMoneyAmount) == "0" }
        assertEquals("0", text(R.id.mIntegralAmount))
        assertEquals("200", text(R.id.mSpeciesFour))
        assertTrue(listOf(R.id.mSpeciesOne, R.id.mSpeciesTwo, R.id.mSpeciesThree, R.id.mSpeciesFourContainer)
            .all { main.findViewById<View>(it)!!.visibility == View.VISIBLE })
    }

    @Test
    fun homeBannerShowsTheAdOfTheNetworkTheConfigPicks() {
        // Fetches the ad config from the stub; the wait below ends once the native switch is on
        // and the big-native weight is positive.
        AdConfigLoader().fetchAdConfig()
        waitUntil { PrefStore.getNativeSwitch() == 1 && PrefStore.getTtBigNativeWeight() > 0 }
        // A new MainActivity is built because the one from launch laid out its banner before this
        // config was stored.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val banner = main.findViewById<FrameLayout>(R.id.one_fl_banner)!!
        waitUntil { banner.childCount > 0 }
        // Exactly one ad view is expected in the banner, and a vendor must be recorded for the big
        // card slot.
        assertEquals(1, banner.childCount)
        assertTrue(AdManager.getVendor(AdManager.BIG_CARD) != null)
    }

    @Test
    fun menuButtonsAndWebPagesOpenTheirScreens() {
        val menu = main.findViewById<RecyclerView>(R.id.menuList)!!
        // The list order matches adapter positions 0, 1 and 2, so each class's index is the row
        // that is clicked.
        listOf(SoftwareManagerActivity::class.java, StandByTimeActivity::class.java, SysInfoActivity::class.java)
            .forEachIndexed { position, screen ->
                menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
                assertEquals(screen.name, opened().component!!.className)
            }
        main.findViewById<View>(R.id.setting)!!.performClick()
        assertEquals(SettingActivity::class.java.name, opened().component!!.className)
        main.findViewById<View>(R.id.rl_toWeather)!!.performClick()
        assertEquals("https://weather.example/weather/", opened().getStringExtra("url"))
        main.findViewById<View>(R.id.mQuestionMark)!!.performClick()
        assertEquals("http://service.example/privacy/moneyguide", opened().getStringExtra("url"))
        // The offer wall opens the first whitelist entry once the stub's whitelist has arrived.
        var wall: Intent? = null
        // The click repeats until a start is recorded, since clicks before the whitelist arrives
        // start nothing; the intent from the last click is the one checked.
        waitUntil { main.findViewById<View>(R.id.app_wall)!!.performClick(); wall = shadowOf(main).nextStartedActivity; wall != null }
        assertEquals(WebViewActivity::class.java.name, wall!!.component!!.className)
        val page = Robolectric.buildActivity(WebViewActivity::class.java, wall).setup().get()
        assertEquals("https://api.example/wall", shadowOf(page.findViewById<WebView>(R.id.webView)!!).lastLoadedUrl)
    }

    @Test
    fun deniedPhoneStatePermissionShowsTheDialogThatOpensAppSettings() {
        // Calls the activity's callback directly with the fragment's request code and a denial,
        // which is expected to show a CommonDialog2.
        main.onRequestPermissionsResult(IndexFragment.quickenRequestCode, arrayOf(Manifest.permission.READ_PHONE_STATE),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog2
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.btn_confirm)!!.performClick()
        // receiveResult below finds this pending request by the same intent, so the settings
        // intent must be the one passed back.
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        // Back from the app's settings with the permissions granted, the speed-up opens.
        shadowOf(main.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(SafeClearMemoryActivity::class.java.name, opened().component!!.className)
    }

    @Test
    fun backgroundStopsTheWaveUntilTheHomePageResumes() {
        val wave = main.findViewById<BatterWaveView>(R.id.waveView)!!
        // Reads the view's private animator by reflection; the field name must match the view's
        // code or getDeclaredField throws.
        val animator = BatterWaveView::class.java.getDeclaredField("animator").apply { isAccessible = true }.get(wave) as ValueAnimator
        // Robolectric turns an endless animation into a single repeat: this one outlasts the test.
        animator.repeatCount = 1000
        wave.startAnim()
        // pause then stop moves the activity to the background; the animator may pause only later,
        // hence the wait.
        controller.pause().stop()
        waitUntil { animator.isPaused }
        // After restart and resume, the animator must be running again without any further wait.
        controller.restart().resume()
        assertFalse(animator.isPaused)
    }

    @Test
    fun reattachedHomePageKeepsItsThreeMenuEntriesAndOneSetOfBusSubscriptions() {
        val home = main.supportFragmentManager.fragments.single { it is IndexFragment }
        // Reads the two private Disposable fields by reflection; called again after the re-attach,
        // it returns the subscriptions made then.
        fun subscriptions() = listOf("mAppStateChangedDisposable", "mIntegralUpdateDisposable")
            .map { IndexFragment::class.java.getDeclaredField(it).apply { isAccessible = true }.get(home) as Disposable }
        val first = subscriptions()
        main.supportFragmentManager.beginTransaction().detach(home).commitNow()
        main.supportFragmentManager.beginTransaction().attach(home).commitNow()
        // The re-attach rebuilds the view, and the menu must still hold three entries rather than
        // a duplicated set.
        assertEquals(3, main.findViewById<RecyclerView>(R.id.menuList)!!.adapter!!.itemCount)
        // The first attach's subscriptions must be disposed and the new ones live, so only one set
        // is active at a time.
        assertTrue(first.all { it.isDisposed })
        assertFalse(subscriptions().any { it.isDisposed })
    }
}
