// Stand-in for the app's servers (config, news, points, sign-in, update): a small HTTP server on a free
// loopback port, started in-process by the start and by the tests. Each area registers its endpoints in
// `start()`; they answer from the files in stubs/data and from in-memory state.
package com.calsavik.stubs

import com.core.baselibrary.net.ServerOverride
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One request as the handlers see it. */
class StubRequest(val method: String, val path: String, val query: Map<String, String>,
                  val headers: Map<String, String>, val body: String) {
    /** Query and form fields together. */
    val params: Map<String, String> by lazy {
        if (headers["content-type"]?.contains("x-www-form-urlencoded") == true) query + parseQuery(body) else query
    }
}

class StubResponse(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=utf-8") {
    constructor(status: Int, text: String) : this(status, text.toByteArray())
}

object StubServer {
    private var server: HttpServer? = null
    private val routes = LinkedHashMap<String, (StubRequest) -> StubResponse>()
    /** Requests served, newest last: "METHOD path". */
    val log: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    val dataDir: File = File("stubs/data")

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    /** Starts the server once and points the app's HTTP clients at it through the `app.server` setting. */
    @Synchronized
    fun start(): StubServer {
        if (server == null) {
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            s.createContext("/") { exchange -> serve(exchange) }
            s.start()
            server = s
            PointsEndpoints.register()
        }
        System.setProperty(ServerOverride.SETTING, url)
        ConfigEndpoints.register()
        UpdateEndpoints.register()
        NewsEndpoints.register()
        return this
    }

    /** Registers [handler] for every path that starts with [prefix]; the longest prefix wins. */
    fun route(prefix: String, handler: (StubRequest) -> StubResponse) {
        routes[prefix] = handler
    }

    fun data(name: String): String = File(dataDir, name).readText()

    private fun serve(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.firstOrNull().orEmpty() }
        val request = StubRequest(exchange.requestMethod, uri.path, parseQuery(uri.rawQuery.orEmpty()), headers,
            exchange.requestBody.readBytes().toString(Charsets.UTF_8))
        log.add("${request.method} ${request.path}")
        val handler = routes.entries.filter { request.path.startsWith(it.key) }.maxByOrNull { it.key.length }?.value
        val response = try {
            handler?.invoke(request) ?: StubResponse(404, "{\"code\":404,\"msg\":\"not found\"}")
        } catch (e: Exception) {
            StubResponse(500, "{\"code\":500,\"msg\":\"${e.message}\"}")
        }
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }
}

fun parseQuery(raw: String): Map<String, String> = raw.split('&').filter { it.isNotEmpty() }.associate {
    val i = it.indexOf('=')
    if (i < 0) URLDecoder.decode(it, "UTF-8") to ""
    else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
}
