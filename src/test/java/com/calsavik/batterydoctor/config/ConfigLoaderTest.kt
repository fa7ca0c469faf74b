/*
 * Checks that the launch config fetched from the stub lands in PrefStore. It also checks that a
 * later requestConfig flags only the big-native weight change and reports adSort. Both tests start
 * from awaitLaunch, which clears the store and waits for the launch loaders.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.activity.waitUntil
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.stubs.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigLoaderTest {
    companion object {
        /** Before the app is created, so its launch requests reach the stub. */
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /**
     * The expected values are read from the same file the stub serves.
     */
    private val config = JSONObject(StubServer.data("config/config.json"))

    @Test
    fun launchStoresTheServersConfig() {
        awaitLaunch()
        assertEquals(config.getString("KaiPingSort"), PrefStore.getKaiPingSort())
        assertEquals(config.getString("ToutiaoKaipingAdid"), PrefStore.getTtSplashId())
        assertEquals(config.getInt("isOpen"), PrefStore.getKeyShStatus())
        assertEquals(config.getString("ToutiaoJiLiVideo"), PrefStore.getJiliVideoId())
        assertTrue(PrefStore.isShowVipGuide())
        assertFalse(PrefStore.getCommentData()!!.needShow)
    }

    @Test
    fun changedWeightsAreFlaggedAndTheAdSortReported() {
        awaitLaunch()
        // Zeroing the big-native GDT weight after launch makes the next fetch differ there and
        // nowhere else.
        PrefStore.setGdtBigNativeWeight(0)
        var sort = -1
        ConfigLoader(object : ConfigContract.Listener {
            override fun onError(code: Int) {}
            override fun onGuide(show: Boolean, gdt: Int, tt: Int, admob: Int) {}
            override fun onAdSort(adSort: Int) { sort = adSort }
        }).requestConfig()
        // -1 means no reply yet. Only onAdSort changes it, so a reply through onError leaves sort
        // at -1.
        waitUntil { sort != -1 }
        assertEquals(config.getInt("adSort"), sort)
        assertTrue(PrefStore.isBigNativeChange())
        assertFalse(PrefStore.isSmallNativeChange())
        // The stored weight ends up as the server's GdtDakaWeight.
        assertEquals(config.getInt("GdtDakaWeight"), PrefStore.getGdtBigNativeWeight())
    }
}
