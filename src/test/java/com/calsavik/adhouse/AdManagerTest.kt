package com.calsavik.adhouse

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.calsavik.adhouse.listener.AdListener
import com.calsavik.adhouse.model.AdViewData
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.manager.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {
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
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        PrefStore.setNativeSwitch(1)
        PrefStore.setGdtSmallNativeWeight(0)
        PrefStore.setTtSmallNativeWeight(3)
        PrefStore.setTtSmallNativeId("tt-small-1")
        PrefStore.setGdtBigNativeWeight(2)
        PrefStore.setTtBigNativeWeight(0)
        PrefStore.setGdtNativeId("gdt-big-1")
    }

    private fun request(key: String): AdVendor? =
        AdManager.requestAd(key, activity, listener).also { ShadowLooper.idleMainLooper() }

    @Test
    fun newsSlotAndBannerAskTheNetworkTheWeightsChoose() {
        assertEquals(AdVendor.TOUTIAO, request(AdManager.SMALL_CARD))
        assertEquals(AdVendor.TOUTIAO, AdManager.getVendor(AdManager.SMALL_CARD))
        assertEquals(AdVendor.GDT, request(AdManager.BIG_CARD))
        assertEquals(2, loaded.size)

        val view = loaded[0] as TextView
        AdVendor.TOUTIAO.render(view)
        assertEquals("Pangle ad · tt-small-1", view.text.toString())
        AdVendor.GDT.render(loaded[1])
        assertEquals("GDT ad · gdt-big-1", (loaded[1] as TextView).text.toString())
        view.performClick()
        assertEquals(listOf<View?>(view), clicked)
    }

    @Test
    fun theConfiguredOrderBoundsTheNetworksAsked() {
        PrefStore.setGdtSmallNativeWeight(5)
        PrefStore.setXiaoKaSort("gdt")
        repeat(5) { assertEquals(AdVendor.GDT, request(AdManager.SMALL_CARD)) }
    }

    @Test
    fun noNetworkIsAskedWhileAdsAreOffOrUnweighted() {
        PrefStore.setNativeSwitch(0)
        assertNull(request(AdManager.SMALL_CARD))
        PrefStore.setNativeSwitch(1)
        PrefStore.setTtSmallNativeWeight(0)
        assertNull(request(AdManager.SMALL_CARD))
        assertNull(request("unknown slot"))
        assertTrue(loaded.isEmpty())
    }
}
