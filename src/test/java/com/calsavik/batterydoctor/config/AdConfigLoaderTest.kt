/*
 * Tests the ad config loader against the stub server. A first fetch after two weights are reset
 * reports the splash weights and flags only the small-native change. A second, identical fetch
 * reports no change and clears that flag. A separate test checks that a disposed
 * SpeedCheckObserver stops its slow-network sampling.
 */
package com.calsavik.batterydoctor.config

import android.os.Looper
import com.calsavik.batterydoctor.activity.waitUntil
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.network.SpeedCheckObserver
import com.calsavik.stubs.StubServer
import io.reactivex.Observable
import okhttp3.ResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdConfigLoaderTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /**
     * Expected values come from the same JSON the stub serves.
     */
    private val ads = JSONObject(StubServer.data("config/ads.json"))
    private val replies = ArrayList<String>()
    /**
     * Each callback writes its own string shape into replies, so the assertions show which one
     * fired and in what order.
     */
    private val listener = object : AdConfigContract.AdConfigListener {
        override fun onAdConfigError(code: Int) { replies.add("error $code") }
        override fun onAdConfigUpdated(changed: Boolean) { replies.add("updated $changed") }
        override fun onAdConfigUpdated(changed: Boolean, gdtWeight: Int, ttWeight: Int, admobWeight: Int) {
            replies.add("updated $changed $gdtWeight $ttWeight $admobWeight")
        }
    }

    @Test
    fun newWeightsAreReportedOnceAndFlagged() {
        awaitLaunch()
        // Zeroing these after launch makes the fetched values differ from the stored ones, so the
        // next fetch reports a change.
        PrefStore.setGdtWeight(0)
        PrefStore.setTtSmallNativeWeight(0)
        AdConfigLoader(listener).fetchAdConfig()
        waitUntil { replies.size == 1 }
        assertEquals("updated true ${ads.getInt("gdtKaiping")} ${ads.getInt("toutiaoKaiping")} ${ads.getInt("admobKaiping")}", replies[0])
        assertTrue(PrefStore.isSmallNativeChange())
        // Big-native settings were not touched, so that flag stays false.
        assertFalse(PrefStore.isBigNativeChange())
        assertEquals(ads.getString("ToutiaoXiaoKa"), PrefStore.getTtSmallNativeId())

        // The same reply again: stored values now match, so the short overload reports false and
        // the small-native flag is reset.
        AdConfigLoader(listener).fetchAdConfig()
        waitUntil { replies.size == 2 }
        assertEquals("updated false", replies[1])
        assertFalse(PrefStore.isSmallNativeChange())
    }

    @Test
    fun aDisposedRequestChecksTheSpeedNoMore() {
        var slow = 0
        val request = object : SpeedCheckObserver() {
            override fun onSuccess(body: String) {}
            override fun onFailure(code: Int, message: String) {}
            override fun onSlowNetwork() { slow++ }
        }
        // never() emits nothing, so only the observer's own timed checks could call onSlowNetwork.
        Observable.never<ResponseBody>().subscribe(request)
        request.dispose()
        // four idle one-second samples would report a slow network
        Thread.sleep(4500)
        // Draining runs any sample callbacks posted during the sleep, so a check that was still
        // live would have been counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, slow)
    }
}
