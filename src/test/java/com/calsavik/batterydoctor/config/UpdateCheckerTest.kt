/*
 * Tests the update checker against the stub's update.json. An app with an older versionCode gets a
 * non-forced offer naming the listed version and download url. An app at the listed versionCode
 * gets none. Each run waits for start plus one result.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.activity.waitUntil
import com.calsavik.batterydoctor.app.KingApp
import com.calsavik.stubs.StubServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    private val calls = ArrayList<String>()
    private val checker = UpdateChecker(object : UpdateContract.UpdateListener {
        override fun onStart() { calls.add("start") }
        override fun onNoUpdate() { calls.add("none") }
        override fun onUpdateAvailable(isForce: Boolean, versionName: String, apkUrl: String, content: String) {
            calls.add("new $isForce $versionName $apkUrl")
        }
        override fun onError(code: Int, msg: String) { calls.add("error $code") }
    })

    @Test
    fun olderAppIsOfferedTheNewVersion() {
        StubServer.start()
        checker.checkUpdate()
        waitUntil { calls.size == 2 }
        val latest = JSONObject(StubServer.data("config/update.json"))
        // The content text is left out of the recorded string, so only force, version name and url
        // are compared.
        assertEquals(listOf("start", "new false ${latest.getString("version_name")} ${latest.getString("download_url")}"), calls)
    }

    @Test
    fun currentAppHasNoUpdate() {
        StubServer.start()
        val app = KingApp.instance
        // With the installed versionCode equal to the listed one, the checker reports no update,
        // so equal codes count as current.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode =
            JSONObject(StubServer.data("config/update.json")).getInt("versionCode")
        checker.checkUpdate()
        waitUntil { calls.size == 2 }
        assertEquals(listOf("start", "none"), calls)
    }
}
