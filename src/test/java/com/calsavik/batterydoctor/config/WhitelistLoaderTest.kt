/*
 * Checks that the whitelist loader delivers every entry of the stub's whitelist.json and maps an
 * entry's l field to the item's url.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.activity.waitUntil
import com.calsavik.batterydoctor.model.WhitelistItem
import com.calsavik.stubs.StubServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WhitelistLoaderTest {
    @Test
    fun wholeListArrives() {
        StubServer.start()
        var list: List<WhitelistItem>? = null
        WhitelistLoader(object : WhitelistContract.WhitelistListener {
            override fun onLoaded(items: ArrayList<WhitelistItem>) { list = items }
        }).fetch()
        // onLoaded is the only callback, so the wait ends once it has run.
        waitUntil { list != null }
        val data = JSONArray(StubServer.data("config/whitelist.json"))
        assertEquals(data.length(), list!!.size)
        // Only the first item's url is compared; the size check covers the count.
        assertEquals(data.getJSONObject(0).getString("l"), list!![0].url)
    }
}
