/*
 * Drives the news list adapter in Robolectric. One test binds reused rows to items with and
 * without pictures; the others fill an ad slot from ad settings in PrefStore once the app's launch
 * requests to the stub server have finished. adSlot is the shared path: it clears the static ad
 * view cache and waits for launch. It then lets the test rewrite settings, builds a two-item list,
 * asks the adapter to preload ads and drains the main looper. The cache and PrefStore outlive a
 * single test, so each slot test resets them this way first.
 */
package com.calsavik.batterydoctor.adapter

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.calsavik.adhouse.AdManager
import com.calsavik.adhouse.listener.AdListener
import com.calsavik.adhouse.model.AdViewData
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.config.awaitLaunch
import com.calsavik.batterydoctor.data.NewsAdListBean
import com.calsavik.batterydoctor.data.NewsRetBean
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsAdapterTest {
    companion object {
        /** Before the app is created, so its launch requests reach the stub. */
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /**
     * A list of one news item and one small-card ad slot, laid out once the launch's ad config has come and
     * [config] has changed it; returns the slot's item view.
     */
    private fun adSlot(config: () -> Unit): View {
        // The cache is static, so views left by an earlier test would still be there without this
        // clear.
        NewsAdapter.getAdViewCache().clear()
        // Waiting for launch first lets config() override the fetched ad settings instead of
        // having them overwritten afterwards.
        awaitLaunch()
        config()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = RecyclerView(activity)
        val layoutManager = LinearLayoutManager(activity)
        list.layoutManager = layoutManager
        // Item 1, with positionType 1 and title XiaoKa, is the ad slot read below; XiaoKa is also
        // the cache key the cached-ad test fills. Item 0 is plain news.
        val adapter = NewsAdapter(activity, mutableListOf(
                NewsAdListBean(NewsRetBean.NewsListBean(title = "News"), 1),
                NewsAdListBean(NewsRetBean.NewsListBean(title = "XiaoKa", positionType = 1), 1)))
        list.adapter = adapter
        activity.setContentView(list)
        // Idling the main looper afterwards runs the posted callbacks, so the slot is filled or
        // folded before it is read.
        adapter.preloadAds(0, layoutManager, true)
        shadowOf(Looper.getMainLooper()).idle()
        // This returns null if row 1 was never laid out, and the !! then fails the test.
        return list.findViewHolderForAdapterPosition(1)!!.itemView
    }

    /** A row that showed an item without a picture shows the picture of the next item bound to it. */
    @Test
    fun aReusedRowShowsItsNewItemsPicture() {
        // A bare Activity is enough here because the adapter is driven by hand, with no
        // RecyclerView.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val picture = listOf(NewsRetBean.ImageBean("https://img.news.example/r1-0.jpg"))
        val adapter = NewsAdapter(activity, mutableListOf(
                NewsAdListBean(NewsRetBean.NewsListBean(title = "Plain"), 1),
                NewsAdListBean(NewsRetBean.NewsListBean(title = "Pictured", imagesList = picture), 1),
                NewsAdListBean(NewsRetBean.NewsListBean(title = "Plain video", videoNews = "1"), 1),
                NewsAdListBean(NewsRetBean.NewsListBean(title = "Video", videoNews = "1", imagesList = picture), 1)))
        // Pairs: row 0 (no picture) then row 1 (picture), checked on image_type_1; row 2 (video,
        // no picture) then row 3 (video with picture), checked on coverImage. Binding one holder
        // twice checks that a view hidden for the first item is shown again.
        for ((first, image) in listOf(0 to R.id.image_type_1, 2 to R.id.coverImage)) {
            // The FrameLayout only serves as the parent for inflation. The holder's type comes
            // from the first item of each pair.
            val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(first))
            adapter.onBindViewHolder(holder, first)
            adapter.onBindViewHolder(holder, first + 1)
            assertEquals(View.VISIBLE, holder.itemView.requireViewById<View>(image).visibility)
        }
    }

    @Test
    fun anAdSlotShowsTheAdOfTheNetworkTheConfigChooses() {
        val slot = adSlot {
            // With the GDT small-native weight at 0, the expected text names Pangle and the id set
            // below.
            PrefStore.setGdtSmallNativeWeight(0)
            PrefStore.setTtSmallNativeId("tt-small-1")
        }
        assertEquals(View.VISIBLE, slot.visibility)
        // The ad view shows its network and placement id as text in the express container's first
        // child.
        assertEquals("Pangle ad · tt-small-1", (slot.findViewById<ViewGroup>(R.id.express_ad_container)!!.getChildAt(0) as TextView).text)
    }

    @Test
    fun aCachedAdFromTheNetworkAskedBeforeIsShown() {
        val slot = adSlot {
            // Pangle's view waits in the cache while GDT is the network asked last
            val host = Robolectric.buildActivity(Activity::class.java).setup().get()
            val listener = object : AdListener {
                override fun onAdLoaded(adView: AdViewData) {
                    // Views go under XiaoKa, the title of the slot item, so the adapter finds them
                    // there. getViews must not return null here.
                    NewsAdapter.getAdViewCache().getOrPut("XiaoKa") { ArrayList() }.addAll(adView.getViews()!!)
                }
                override fun onAdClicked(view: View?) {}
            }
            // The first request runs with GDT off, so Pangle views fill the cache. The weights are
            // then flipped to GDT only, so the expected Pangle text shows that the cached view is
            // used, not a fresh GDT load.
            PrefStore.setGdtSmallNativeWeight(0)
            PrefStore.setTtSmallNativeId("tt-small-1")
            AdManager.requestAd(AdManager.SMALL_CARD, host, listener)
            // Drained so the first request's views are in the cache before the weights change.
            shadowOf(Looper.getMainLooper()).idle()
            PrefStore.setGdtSmallNativeWeight(5)
            PrefStore.setTtSmallNativeWeight(0)
            AdManager.requestAd(AdManager.SMALL_CARD, host, listener)
        }
        assertEquals("Pangle ad · tt-small-1", (slot.findViewById<ViewGroup>(R.id.express_ad_container)!!.getChildAt(0) as TextView).text)
    }

    @Test
    fun anAdSlotWithoutAnAdFoldsAway() {
        // Native switch 0 turns native ads off, so the slot gets no ad.
        val slot = adSlot { PrefStore.setNativeSwitch(0) }
        assertEquals(View.GONE, slot.visibility)
        // Height 0 as well as GONE, so the row takes no room in the list.
        assertEquals(0, slot.layoutParams.height)
    }
}
