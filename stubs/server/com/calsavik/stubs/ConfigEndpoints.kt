// Stand-in for the app's config server: remote config, ad config, home feed data, news categories,
// offer-wall whitelist, weather by IP or location, the update check, and feedback (kept in memory).
// Answers from stubs/data/config.
package com.calsavik.stubs

import org.json.JSONArray
import org.json.JSONObject
import java.util.Base64

object ConfigEndpoints {
    /** The feedback notes received, oldest first. */
    val feedback: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    private fun json(name: String) = JSONObject(StubServer.data("config/$name"))
    private fun ok(body: Any) = StubResponse(200, body.toString())
    private fun error(status: Int, msg: String) = StubResponse(status, JSONObject().put("code", status).put("msg", msg).toString())
    /** The ad list and home feed travel Base64-encoded as plain text; the app decodes them. */
    private fun encoded(body: Any) =
        StubResponse(200, Base64.getEncoder().encode(body.toString().toByteArray()), "text/plain; charset=utf-8")

    fun register() {
        StubServer.route("/config") { ok(JSONObject().put("data", json("config.json"))) }
        StubServer.route("/ad/list") { encoded(json("ads.json")) }
        StubServer.route("/home/feed") { encoded(JSONObject().put("code", "10000").put("data", json("feed.json"))) }
        StubServer.route("/news/categories") {
            ok(JSONObject().put("ReturnCode", "10000").put("Msg", "ok")
                .put("CategoryList", JSONArray(StubServer.data("config/categories.json"))))
        }
        StubServer.route("/whitelist") {
            ok(JSONArray().put(JSONObject().put("wl", JSONArray(StubServer.data("config/whitelist.json")))))
        }
        StubServer.route("/weather/") { req ->
            val data = json("weather.json")
            val city = when (req.path) {
                "/weather/ip" -> data.getJSONObject("ips").let { it.optString(req.params["ip"].orEmpty(), it.getString("*")) }
                else -> req.params["location"].orEmpty()
            }
            val weather = data.getJSONObject("cities").optJSONObject(city)
            if (weather == null) error(404, "no weather for ${req.query}") else ok(JSONObject().put("results", JSONArray().put(
                JSONObject().put("currentCity", city).put("pm25", weather.getInt("pm25"))
                    .put("weather_data", JSONArray().put(JSONObject().put("date", weather.getString("date")))))))
        }
        StubServer.route("/feedback") { req ->
            val note = req.params["content"].orEmpty()
            if (req.method != "POST" || note.isBlank()) error(400, "no note") else {
                feedback.add(note)
                ok(JSONObject().put("code", "10000").put("msg", "ok"))
            }
        }
        StubServer.route("/update/check") { req ->
            val latest = json("update.json")
            val version = req.params["version"]?.toIntOrNull()
            when {
                version == null -> error(400, "version missing")
                req.params["package"] != latest.getString("package") -> error(404, "unknown package")
                version >= latest.getInt("versionCode") -> ok(JSONObject().put("head", JSONObject().put("code", 10000)).put("body", JSONObject()))
                else -> {
                    val body = JSONObject().put("status", if (latest.getBoolean("force")) 3 else 1)
                    for (key in listOf("version_name", "download_url", "dialog_remark", "dialog_title", "first_btn", "second_btn")) {
                        body.put(key, latest.getString(key))
                    }
                    ok(JSONObject().put("head", JSONObject().put("code", 10001)).put("body", body))
                }
            }
        }
    }
}
