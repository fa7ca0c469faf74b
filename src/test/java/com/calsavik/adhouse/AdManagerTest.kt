/*
 * Checks how AdManager picks an ad network for each slot and delivers its views. Each test builds
 * MainActivity after awaitLaunch. request then asks AdManager for a slot with a listener that
 * collects loaded views and clicks, and idles the main looper so the load callbacks run before the
 * assertions. Expected ad ids come from the same config/ads.json the stub serves, and shown
 * renders a vendor's ad into a view and returns its text.
 */
package com.calsavik.adhouse

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.calsavik.adhouse.listener.AdListener
import com.calsavik.adhouse.model.AdViewData
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.config.AdConfigLoader
import com.calsavik.batterydoctor.config.awaitLaunch
import com.calsavik.batterydoctor.activity.waitUntil
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.stubs.ConfigEndpoints
import com.calsavik.stubs.StubResponse
import com.calsavik.stubs.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
    companion object {
        /**
         * The stub server is started once for the whole class, not per test.
         */
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    private val ads = JSONObject(StubServer.data("config/ads.json"))
    private lateinit var activity: Activity
    private val loaded = ArrayList<View>()
    private val clicked = ArrayList<View?>()
    private val listener = object : AdListener {
        override fun onAdLoaded(adView: AdViewData) {
            loaded.addAll(adView.getViews()!!)
        }

        override fun onAdClicked(view: View?) {
            clicked.add(view)
        }
    }

    @Before
    fun launch() {
        awaitLaunch()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun request(key: String): AdVendor? =
        AdManager.requestAd(key, activity, listener).also { ShadowLooper.idleMainLooper() }

    private fun shown(vendor: AdVendor, view: View): String {
        vendor.render(view)
        return (view as TextView).text.toString()
    }

    @Test
    fun newsSlotAndBannerAskANetworkOfTheStubConfig() {
        assertNotNull(request(AdManager.SMALL_CARD))
        val vendor = request(AdManager.BIG_CARD)!!
        assertEquals(vendor, AdManager.getVendor(AdManager.BIG_CARD))
        // Each slot request delivered one view, the small card's first, so loaded[1] is the big
        // card's view that is rendered and clicked.
        assertEquals(2, loaded.size)
        val expected = if (vendor == AdVendor.GDT) "GDT ad · ${ads.getString("GdtDakaAdid")}"
            else "Pangle ad · ${ads.getString("ToutiaoDaKa")}"
        assertEquals(expected, shown(vendor, loaded[1]))
        loaded[1].performClick()
        assertEquals(listOf<View?>(loaded[1]), clicked)
    }

    @Test
    fun theWeightsAndTheOrderChooseTheNetwork() {
        // With the GDT small-card weight and the TOUTIAO big-card weight at 0, each slot has one
        // weighted network left. Three requests in a row therefore always get the same one.
        PrefStore.setGdtSmallNativeWeight(0)
        PrefStore.setTtBigNativeWeight(0)
        repeat(3) {
            assertEquals(AdVendor.TOUTIAO, request(AdManager.SMALL_CARD))
            assertEquals(AdVendor.GDT, request(AdManager.BIG_CARD))
        }
        // loaded[0] is the first small-card view, which came from TOUTIAO.
        assertEquals("Pangle ad · ${ads.getString("ToutiaoXiaoKa")}", shown(AdVendor.TOUTIAO, loaded[0]))

        // With GDT weighted again and the small-card sort order set to gdt, GDT wins all three
        // small-card requests.
        PrefStore.setGdtSmallNativeWeight(5)
        PrefStore.setXiaoKaSort("gdt")
        repeat(3) { assertEquals(AdVendor.GDT, request(AdManager.SMALL_CARD)) }
        assertEquals("GDT ad · ${ads.getString("GdtXiaokaAdid")}", shown(AdVendor.GDT, loaded.last()))
    }

    @Test
    fun noNetworkIsAskedWhileAdsAreSwitchedOffOrUnweighted() {
        // The ads config with Daka set to 0 is Base64-encoded and served from /ad/list, so
        // fetchAdConfig stores the native switch as 0. The finally block re-registers the normal
        // routes even if the wait times out.
        val off = Base64.getEncoder().encode(ads.put("Daka", 0).toString().toByteArray())
        StubServer.route("/ad/list") { StubResponse(200, off, "text/plain; charset=utf-8") }
        try {
            AdConfigLoader().fetchAdConfig()
            waitUntil { PrefStore.getNativeSwitch() == 0 }
        } finally {
            ConfigEndpoints.register()
        }
        assertNull(request(AdManager.SMALL_CARD))
        assertNull(request(AdManager.BIG_CARD))

        // With the switch back on but both small-card weights at 0, the small card still gets no
        // network. An unknown slot name gets none either, and no view is ever loaded.
        PrefStore.setNativeSwitch(1)
        PrefStore.setGdtSmallNativeWeight(0)
        PrefStore.setTtSmallNativeWeight(0)
        assertNull(request(AdManager.SMALL_CARD))
        assertNull(request("unknown slot"))
        assertTrue(loaded.isEmpty())
    }
}
