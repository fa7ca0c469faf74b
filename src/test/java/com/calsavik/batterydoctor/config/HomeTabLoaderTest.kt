/*
 * Tests the home tab loader against the stub categories endpoint. The cases are normal tabs, a
 * non-JSON reply, a reply without categories, and an offline load served from cache. load() runs
 * one request and records each callback as a string. names() builds the expected comma-joined
 * names from the categories.json the stub serves.
 */
package com.calsavik.batterydoctor.config

import android.net.ConnectivityManager
import com.calsavik.batterydoctor.activity.waitUntil
import app.common.base.contract.HomeTabContract
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.batterydoctor.data.HomeTabBean
import com.calsavik.stubs.ConfigEndpoints
import com.calsavik.stubs.StubResponse
import com.calsavik.stubs.StubServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTabLoaderTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    private fun load(): List<String> {
        val calls = ArrayList<String>()
        HomeTabLoader(object : HomeTabContract.Listener {
            override fun onLoading() { calls.add("loading") }
            override fun onError(code: String, msg: String) { calls.add("error $code") }
            override fun onTabs(tabs: List<HomeTabBean>) { calls.add(tabs.joinToString(",") { it.CategoryName }) }
        }).requestHomeTabs()
        // Each case here reports loading and then one result, so two calls end the wait.
        waitUntil { calls.size == 2 }
        return calls
    }

    private fun names(): String {
        val categories = JSONArray(StubServer.data("config/categories.json"))
        return (0 until categories.length()).joinToString(",") { categories.getJSONObject(it).getString("CategoryName") }
    }

    @Test
    fun tabsComeAfterLoading() {
        assertEquals(listOf("loading", names()), load())
    }

    @Test
    fun aReplyThatIsNoJsonIsAnErrorAndOneWithoutCategoriesHasNoTabs() {
        try {
            StubServer.route("/news/categories") { StubResponse(200, "<html>busy</html>") }
            // An HTML body with status 200 is reported as error -404.
            assertEquals(listOf("loading", "error -404"), load())
            StubServer.route("/news/categories") { StubResponse(200, "{\"ReturnCode\":\"10000\",\"Msg\":\"ok\"}") }
            // A reply without categories gives an empty tab list, which joins to an empty string.
            assertEquals(listOf("loading", ""), load())
        } finally {
            // Route overrides stay in the shared stub server, so the config endpoints are
            // registered again even when an assertion fails.
            ConfigEndpoints.register()
        }
    }

    @Test
    fun offlineTheTabsComeFromTheCache() {
        assertEquals(listOf("loading", names()), load())
        // A null active network makes the device look offline to the loader.
        shadowOf(KingApp.getContext().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val served = StubServer.log.count { it.endsWith("/news/categories") }
        assertEquals(listOf("loading", names()), load())
        // An unchanged request count shows the second list came from the cache filled by the first
        // load, not from the server.
        assertEquals(served, StubServer.log.count { it.endsWith("/news/categories") })
    }
}
