/*
 * Launches MainActivity and then inspects, through Robolectric's WebView shadow, the hidden
 * WebView that GaManager loads. The page is fetched with the headers the WebView was given, and
 * the test checks that the served page carries the gtag config line. A second plain request to the
 * same URL must be refused. It then checks the event gate: an event sent before onPageFinished
 * must not be evaluated as JavaScript, and one sent after it must be.
 */
package com.calsavik.batterydoctor.manager

import com.calsavik.batterydoctor.R
import com.calsavik.batterydoctor.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class GaManagerTest {
    @Test
    fun theHiddenPageIsServedWithTheConfiguredIdAndGetsEvents() {
        // The activity is fully set up so that GaManager's WebView exists and has been given a URL
        // before the shadow reads it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(GaManager.getWebView())
        val headers = webView.lastAdditionalHttpHeaders
        assertEquals(activity.getString(R.string.ga_id), headers["Id"])

        val page = URL(webView.lastLoadedUrl).openConnection() as HttpURLConnection
        // Every header passed to the WebView is copied onto the request, so the server sees the
        // same Id header the WebView's load would send.
        headers.forEach { (name, value) -> page.setRequestProperty(name, value) }
        assertEquals(200, page.responseCode)
        assertTrue(page.inputStream.reader().readText().contains("gtag('config', 'YOUR_GA_ID')"))
        // A second request for the URL, made this time without the headers, must get 404.
        assertEquals(404, (URL(webView.lastLoadedUrl).openConnection() as HttpURLConnection).responseCode)

        // an event sent while the page still loads waits for it: gtag is not there yet
        GaManager.sendEvent("首页点击", "待机时间")
        // Null means no JavaScript has been evaluated yet, so the first event was not run against
        // the unfinished page.
        assertNull(webView.lastEvaluatedJavascript)
        // Robolectric loads no page, so the client's onPageFinished is called by hand to mark the
        // page ready.
        webView.webViewClient.onPageFinished(GaManager.getWebView(), webView.lastLoadedUrl)
        GaManager.sendEvent("首页点击", "软件管理")
        assertTrue(webView.lastEvaluatedJavascript.startsWith("gtag('event', '软件管理'"))
    }
}
