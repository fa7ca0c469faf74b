/*
 * Runs a small embedded HTTP server that answers "/ga" with an HTML page loading an analytics tag
 * script for the id sent in the request's "id" header. Other paths, and requests with no usable
 * id, get NanoHTTPD's default response. The id goes into the page twice: URL-encoded in the script
 * address and escaped inside the JavaScript string literal. The companion keeps one server per
 * process, trying the fixed port first and falling back to a port the system picks.
 */
package com.calsavik.batterydoctor.service

import com.core.baselibrary.util.Logger
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import java.io.IOException
import java.net.URLEncoder

class AnalyticsServer(port: Int) : NanoHTTPD(port) {

    @Throws(IOException::class)
    override fun start() {
        super.start()
    }

    override fun serve(session: IHTTPSession?): Response {
        var response : Response
        when (session?.uri) {
            "/ga" -> {
                // The id comes from a request header, not a query parameter; a missing, empty or
                // whitespace-only value falls through to the default response.
                val id = session.headers["id"]
                response = if (!id.isNullOrBlank()) {
                    newFixedLengthResponse(buildGaPage(id))
                } else {
                    super.serve(session)
                }
            }
            else -> {
                response = super.serve(session)
            }
        }
        return response
    }

    private fun jsStringContent(value: String): String {
        val sb = StringBuilder()
        for (c in value) {
            if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c == '-' || c == '_' || c == '.') {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.toInt()))
            }
        }
        return sb.toString()
    }

    private fun buildGaPage(rawId: String): String {
        val urlId = URLEncoder.encode(rawId, "UTF-8")
        val jsId = jsStringContent(rawId)
        return """<html>
<head>
    <meta http-equiv="content-type" content="text/html;charset:utf-8">
    <script async src="https://www.googletagmanager.com/gtag/js?id=$urlId"></script>
    <script>
        window.dataLayer = window.dataLayer || [];
        function gtag(){dataLayer.push(arguments);}
        gtag('js', new Date());

        gtag('config', '$jsId');
    </script>

</head>
<body>

</body>
</html>"""
    }

    companion object {
        /** The page's loopback port, which GaManager loads, unless another holds it. */
        private const val PORT = 8900
        private var running: AnalyticsServer? = null

        /** Starts the server once a process, on [PORT] or else on a free port; returns the port it serves. */
        fun startOnce(): Int {
            running?.let { return it.listeningPort }
            val server = try {
                AnalyticsServer(PORT).apply { start() }
            } catch (e: IOException) {
                Logger.error("AnalyticsServer", "port $PORT: $e")
                // Port 0 asks the system for any free port, and listeningPort reports the one
                // chosen; if this start also throws, running stays null and the exception
                // propagates.
                AnalyticsServer(0).apply { start() }
            }
            running = server
            return server.listeningPort
        }
    }
}
