/*
 * Sends real requests through HttpClient to the in-process StubServer. Its /base/echo route
 * answers 503 when the query has fail; otherwise it echoes the method, the Authorization,
 * Content-Type and X-Original-Host headers, and the body as JSON. The tests cover an async JSON
 * post called back on the main thread, executeSync for form bodies and error codes, the connection
 * pool after 503 answers, and the no-network path.
 */
package com.core.baselibrary.net

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.calsavik.stubs.StubResponse
import com.calsavik.stubs.StubServer
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {

    /** What the callback got, and on which thread. */
    private class Recorder : HttpClient.ResponseCallback {
        var result: String? = null
        var thread: Thread? = null
        override fun onSuccess(content: String) { result = "ok:$content"; thread = Thread.currentThread() }
        override fun onError(error: String) { result = "error:$error"; thread = Thread.currentThread() }

        /**
         * Polls for up to 10 seconds, idling Robolectric's main looper every 10 ms so that a
         * callback posted there can run; if none arrives, result!! throws and fails the test.
         */
        fun await(): String {
            val deadline = System.currentTimeMillis() + 10_000
            while (result == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            return result!!
        }
    }

    @Before
    fun startServer() {
        // start creates the server only once, and route replaces any handler under the same
        // prefix, so registering /base/echo before each test is harmless.
        StubServer.start()
        // Answers with what the request carried, so the test sees what HttpClient sent.
        StubServer.route("/base/echo") { req ->
            if (req.query["fail"] != null) StubResponse(503, "down")
            else StubResponse(200, JSONObject().put("method", req.method).put("auth", req.headers["authorization"])
                .put("type", req.headers["content-type"]).put("host", req.headers["x-original-host"])
                .put("body", req.body).toString())
        }
    }

    @Test
    fun jsonPostReachesTheServerAndCallsBackOnTheMainThread() {
        val recorder = Recorder()
        HttpClient.RequestBuilder().setUrl("https://integral.api.example/base/echo?v=1")
            .addHeader("Authorization", "Bearer t1").setBody("{\"Guid\":\"g\"}").build().post(recorder)

        val answer = JSONObject(recorder.await().removePrefix("ok:"))
        assertSame(Looper.getMainLooper().thread, recorder.thread)
        assertEquals("POST", answer.getString("method"))
        assertEquals("Bearer t1", answer.getString("auth"))
        assertEquals("application/json; charset=utf-8", answer.getString("type"))
        // The URL names integral.api.example, yet the request reaches the loopback stub whose
        // address start put in the app.server property; the original host is expected in
        // X-Original-Host.
        assertEquals("integral.api.example", answer.getString("host"))
        assertEquals("{\"Guid\":\"g\"}", answer.getString("body"))
    }

    @Test
    fun executeSyncGivesTheBodyOrTheStatusCode() {
        val form = HttpClient.RequestBuilder().setUrl("https://integral.api.example/base/echo")
            .addFormParam("a", "1").addFormParam("b", "x y").build()
        // executeSync runs what post(null) returned and gives the response body; the form fields
        // must arrive joined by & with the space encoded as %20.
        assertEquals("a=1&b=x%20y", JSONObject(form.executeSync(form.post(null))).getString("body"))

        val failing = HttpClient.RequestBuilder().setUrl("https://integral.api.example/base/echo?fail=1").build()
        // On a 503, executeSync gives the status code as text instead of the body.
        assertEquals("503", failing.executeSync(failing.get(null)))
    }

    @Test
    fun errorResponsesGiveTheirConnectionBack() {
        // get(null) reads a static field, so this is HttpClient's own connection pool.
        val pool = (HttpClient::class.java.getDeclaredField("client").apply { isAccessible = true }
            .get(null) as OkHttpClient).connectionPool()
        // In-use connections are the total minus the idle ones; OkHttp keeps a connection in use
        // until its response is closed.
        val before = pool.connectionCount() - pool.idleConnectionCount()

        val recorder = Recorder()
        HttpClient.RequestBuilder().setUrl("https://integral.api.example/base/echo?fail=1").build().get(recorder)
        assertTrue(recorder.await().startsWith("error:"))
        val failing = HttpClient.RequestBuilder().setUrl("https://integral.api.example/base/echo?fail=1").build()
        assertEquals("503", failing.executeSync(failing.get(null)))
        // Neither the async nor the sync 503 keeps a connection in use.
        assertEquals(before, pool.connectionCount() - pool.idleConnectionCount())
    }

    @Test
    fun withoutNetworkNothingIsSentAndTheHintComesBack() {
        val context = RuntimeEnvironment.getApplication()
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(null)
        val recorder = Recorder()
        // Earlier tests also hit /base/echo, so the count is taken before the call and compared
        // after it.
        val sent = StubServer.log.count { it.endsWith("/base/echo") }

        assertNull(HttpClient.RequestBuilder().setUrl("https://integral.api.example/base/echo").setBody("{}").build().post(recorder))
        assertEquals("error:No network connection. Please check your network settings.", recorder.await())
        assertEquals(sent, StubServer.log.count { it.endsWith("/base/echo") })
    }
}
