package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.activity.waitUntil
import app.common.base.contract.HomeTabContract
import com.calsavik.batterydoctor.data.HomeTabBean
import com.calsavik.stubs.StubServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTabLoaderTest {
    @Test
    fun tabsComeAfterLoading() {
        StubServer.start()
        val calls = ArrayList<String>()
        HomeTabLoader(object : HomeTabContract.Listener {
            override fun onLoading() { calls.add("loading") }
            override fun onError(code: String, msg: String) { calls.add("error $code") }
            override fun onTabs(tabs: List<HomeTabBean>) { calls.add(tabs.joinToString(",") { it.CategoryName }) }
        }).requestHomeTabs()
        waitUntil { calls.size == 2 }
        val categories = JSONArray(StubServer.data("config/categories.json"))
        val names = (0 until categories.length()).joinToString(",") { categories.getJSONObject(it).getString("CategoryName") }
        assertEquals(listOf("loading", names), calls)
    }
}
