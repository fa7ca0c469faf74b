/*
 * Checks that the feed stored at launch is a JSON object whose values field carries the title and
 * url of the stub's feed.json.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.stubs.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataFlowLoaderTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    @Test
    fun launchStoresTheDecodedFeed() {
        awaitLaunch()
        val feed = JSONObject(StubServer.data("config/feed.json"))
        // The stored string is parsed and its values object is compared field by field; a missing
        // field makes getString throw.
        val stored = JSONObject(PrefStore.getDataFlow()).getJSONObject("values")
        assertEquals(feed.getString("title"), stored.getString("title"))
        assertEquals(feed.getString("url"), stored.getString("url"))
    }
}
