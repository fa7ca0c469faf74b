/*
 * Tests the news tab: its category pager, and the TabNewsFragment lists that the stub server fills
 * for each category. It checks how they behave across refreshes, failed loads, caching and a
 * destroyed activity. Each test goes through newsPage, which fills controller and activity and
 * waits for three categories. firstTab then waits for the first category's 20-item page. waitFor
 * alternates looper time with real sleeps, so stub answers from other threads can land between
 * checks. setUp restores the default news routes, clears the request log and sets the non-pro
 * state, since some tests replace a route or switch pro on.
 */
package com.calsavik.batterydoctor.fragment

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import app.rxbus.RxBus
import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import com.calsavik.batterydoctor.activity.NewsWebActivity
import com.calsavik.batterydoctor.adapter.NewsAdapter
import com.calsavik.batterydoctor.bus.event.RefreshEvent
import com.calsavik.batterydoctor.config.awaitLaunch
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.status.ProStatus
import com.calsavik.stubs.NewsEndpoints
import com.calsavik.stubs.StubResponse
import com.calsavik.stubs.StubServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class TabNewsFragmentTest {
    companion object {
        /** Before the app is created, so its launch requests reach the stub. */
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        // Re-installs the default routes, undoing a /news/list route that an earlier test
        // replaced.
        NewsEndpoints.register()
        StubServer.log.clear()
        // Waits for the app's launch requests to finish before the test reads or relies on the
        // request log.
        awaitLaunch()
        ProStatus.setPro(false)
    }

    private fun waitFor(what: () -> Boolean) {
        // Up to 200 rounds of 50 ms looper time plus a 20 ms real sleep: about 10 s of simulated
        // time before failing with "timed out".
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (what()) return
            // The real sleep lets background threads deliver the stub's answer to the main looper
            // before the next round.
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @After
    fun tearDown() {
        // Reads activity, so every test must have called newsPage.
        activity.finish()
    }

    /** Opens MainActivity's news page and waits for the stub's categories. */
    private fun newsPage(): ViewPager {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        val tabs = activity.requireViewById<ViewGroup>(R.id.main_tabs)
        (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }
                .first { it.text == activity.getString(R.string.tab_news) }.performClick()
        val pager = activity.requireViewById<ViewPager>(R.id.news_pager)
        // The pager adapter holds no categories until the stub answers; three is the number the
        // stub serves.
        waitFor { pager.adapter?.count == 3 }
        return pager
    }

    /**
     * The news page fragment must be the only one of its type, and the tab is picked among its
     * children by adCategoryName.
     */
    private fun tab(category: String) = activity.supportFragmentManager.fragments.filterIsInstance<NewsPageFragment>()
            .single().childFragmentManager.fragments.filterIsInstance<TabNewsFragment>().first { it.adCategoryName == category }

    private fun TabNewsFragment.list() = view!!.requireViewById<RecyclerView>(R.id.commonList)

    /**
     * The cast assumes the list's adapter is a NewsAdapter.
     */
    private fun TabNewsFragment.items() = (list().adapter as NewsAdapter).data

    /** The news page's first category, once its first page has come. */
    private fun firstTab(): TabNewsFragment {
        newsPage()
        val tab = tab("推荐")
        // 20 is the size of the first page the stub serves for this category.
        waitFor { tab.items().size == 20 }
        return tab
    }

    @Test
    fun newsOpensAgainAfterTheMainScreenWasDestroyed() {
        firstTab()
        controller.pause().stop().destroy()
        // A second activity must load the first category again after the first activity was
        // destroyed.
        assertEquals(20, firstTab().items().size)
    }

    /** The rows that the closed screen's list gave back don't stay in the tabs' shared pool; its late answer is let be. */
    @Test
    fun aClosedScreensTabLetsGoOfItsRowsAndOfALateError() {
        val tab = firstTab()
        val pool = tab.list().recycledViewPool
        val type = tab.list().adapter!!.getItemViewType(0)
        controller.pause().stop().destroy()
        // After destroy, the pool shared by the tabs must hold no row of the first item's view
        // type.
        assertNull(pool.getRecycledView(type))
        // Passes when the late error delivered to the closed tab throws nothing.
        tab.onLoadError("-9999", "timeout", 1)
    }

    /** The first category is left for the third while its first page is on its way, then opened again. */
    @Test
    fun aTabLeftWhileItLoadsShowsItsNewsWhenOpenedAgain() {
        val answer = CountDownLatch(1)
        // The route blocks on the latch, so the answer for the first category is held back until
        // the pager has moved away.
        StubServer.route("/news/list") {
            answer.await()
            StubResponse(200, """{"ReturnCode":"10000","Data":{"newsList":[{"title":"Late news"}]}}""")
        }
        val pager = newsPage()
        val tab = tab("推荐")
        // Recorded so that the check below can confirm the list keeps its fling setting after its
        // view is rebuilt.
        val fling = tab.list().maxFlingVelocity
        waitFor { StubServer.log.contains("GET /news/list") }
        pager.setCurrentItem(2, false)
        answer.countDown()
        // The answer is stored in the category cache even though its tab is no longer shown.
        waitFor { PrefStore.getNewsForCate("推荐") != null }
        pager.setCurrentItem(0, false)
        // Back on the first tab, its view is recreated and must show the single item from the late
        // answer.
        waitFor { tab.view != null && tab.items().size == 1 }
        assertEquals(fling, tab.list().maxFlingVelocity)
    }

    @Test
    fun theNewsPageShowsTheStubsCategoriesAndTheFirstListsItsItems() {
        val tab = firstTab()
        val tabs = activity.requireViewById<TabLayout>(R.id.news_tabs)
        assertEquals(listOf("推荐", "科技", "健康"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals("City opens new riverside park", tab.items()[0].title)
        assertEquals("Found 20 new items for you", tab.view!!.requireViewById<TextView>(R.id.tabTvAnim).text)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        val tab = firstTab()
        tab.list().scrollToPosition(19)
        // Scrolling to the last of 20 rows loads the next page: 20 + 8 = 28 items, with the 21st
        // being the second page's first title.
        waitFor { tab.items().size == 28 }
        assertEquals("Tips for a faster phone", tab.items()[20].title)
        // After that page, the category's stored load-more index is expected to be 3.
        assertEquals(3, PrefStore.getLoadMoreIndexForCate("推荐"))
    }

    @Test
    fun withinTheRefreshIntervalTheCategorysCachedPageShowsWithoutARequest() {
        firstTab()
        activity.finish()
        StubServer.log.clear()
        // The reopened activity shows the cached 20 items, and the cleared log shows that no list
        // request went out.
        assertEquals(20, firstTab().items().size)
        assertFalse(StubServer.log.contains("GET /news/list"))
    }

    @Test
    fun tappingAnItemOpensItsPage() {
        val tab = firstTab()
        waitFor { tab.list().findViewHolderForAdapterPosition(0) != null }
        tab.list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping an item is expected to change its title colour to this translucent shade.
        assertEquals(Color.parseColor("#40343842"), tab.items()[0].titleColor)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("推荐", intent.getStringExtra("categoryName"))
        // The page url is the item's link with the phone uuid from PrefStore appended as a query
        // parameter.
        val url = "https://news.example/r1.html?uuid=" + PrefStore.getPhoneUuid()
        assertEquals(url, intent.getStringExtra("url"))
        val page = Robolectric.buildActivity(NewsWebActivity::class.java, intent).setup().get()
        assertEquals(url, shadowOf(page.requireViewById<WebView>(R.id.news_web_view)).lastLoadedUrl)
    }

    @Test
    fun aFailedLoadEndsTheRefreshAndTheNextLoadWorks() {
        // Every list request gets a 500 with an empty body.
        StubServer.route("/news/list") { StubResponse(500, "") }
        newsPage()
        val tab = tab("推荐")
        waitFor { StubServer.log.contains("GET /news/list") }
        // The refresh layout must return to None after the failure instead of staying in a
        // refreshing state.
        waitFor { tab.view!!.requireViewById<SmartRefreshLayout>(R.id.refrashLayout).state == RefreshState.None }
        assertEquals(0, tab.items().size)
        assertEquals(View.VISIBLE, tab.view!!.requireViewById<View>(R.id.emptyView).visibility)

        NewsEndpoints.register()
        // With the default route restored, a RefreshEvent alone must load the first page.
        RxBus.post(RefreshEvent())
        waitFor { tab.items().size == 20 }
    }

    @Test
    fun offlineWithNothingCachedShowsTheNetworkHint() {
        val pager = newsPage()
        val connectivity = activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null network info means offline, and the second category has nothing cached yet.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        pager.currentItem = 1
        val tab = tab("科技")
        waitFor { tab.view!!.requireViewById<TextView>(R.id.tabTvAnim).text == activity.getString(R.string.network_error_hint) }
        assertEquals(0, tab.items().size)
    }

    /** A RefreshEvent pulls the list down as a finger would; the pull brings the next window of newer items. */
    @Test
    fun aRefreshEventPullsTheVisibleTabUnlessPro() {
        val tab = firstTab()
        ProStatus.setPro(true)
        RxBus.post(RefreshEvent())
        // While pro, the event must leave the list unchanged even after two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(20, tab.items().size)
        ProStatus.setPro(false)
        RxBus.post(RefreshEvent())
        // Not pro, the pull replaces the list with 8 items whose first title matches the second
        // page's first item, and the pull index goes to -2.
        waitFor { tab.items().size == 8 }
        assertEquals("Tips for a faster phone", tab.items()[0].title)
        assertEquals(-2, PrefStore.getPullIndexForCate("推荐"))
    }
}
