// Stand-in for the app's news server: a category's news pages from stubs/data/news/news.json, paged by the keys
// the app sends (index, count, and posKey, the last item's id of the page before).
package com.calsavik.stubs

import org.json.JSONArray
import org.json.JSONObject

object NewsEndpoints {
    private fun reply(code: String, msg: String, data: JSONObject? = null) =
        StubResponse(200, JSONObject().put("ReturnCode", code).put("Msg", msg).putOpt("Data", data).toString())

    fun register() {
        StubServer.route("/news/list") { req ->
            val news = JSONObject(StubServer.data("news/news.json"))
            val category = req.params["category"].orEmpty()
            val items = news.getJSONObject("categories").optJSONArray(category)
            val index = req.params["index"]?.toIntOrNull()
            val count = req.params["count"]?.toIntOrNull() ?: 0
            when {
                items == null -> reply("-404", "unknown category: $category")
                index == null || count <= 0 -> StubResponse(400, JSONObject().put("code", 400).put("msg", "index and count needed").toString())
                else -> page(items, index, count, req.params["posKey"].orEmpty(), news)
            }
        }
    }

    /**
     * Index 1 is the first page; 2 and on follow the item whose id is posKey (or count items a page when posKey is
     * unknown); 0 and below are pulls for newer items, served as the next window of the list, wrapping.
     */
    private fun page(items: JSONArray, index: Int, count: Int, posKey: String, news: JSONObject): StubResponse {
        val size = items.length()
        if (size == 0) return reply("-100", "no more news")
        val ids = (0 until size).map { items.getJSONObject(it).getString("id") }
        val start = when {
            index >= 2 -> ids.indexOf(posKey).let { if (it >= 0) it + 1 else (index - 1) * count }
            index == 1 -> 0
            else -> (-index * count) % size
        }
        val end = minOf(start + count, size)
        if (start >= end) return reply("-100", "no more news")
        val list = JSONArray()
        for (i in start until end) list.put(items.getJSONObject(i))
        return reply("10000", "ok", JSONObject().put("newsList", list).put("realCount", end)
            .put("passback", "${ids[start]}-${ids[end - 1]}").put("endKey", ids[end - 1]).put("newkey", ids[start])
            .put("interval", news.getInt("interval")).put("fullInterval", news.getInt("fullInterval")))
    }
}
