/*
 * Fetches a whitelist through ApiClient and passes the parsed entries to an optional listener.
 * fetch reads the wl array of the first object in the top-level JSON array and turns the n, i and
 * l strings of each element into a WhitelistItem.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.model.WhitelistItem
import com.calsavik.batterydoctor.network.JsonObserver
import org.json.JSONArray
import org.json.JSONException

class WhitelistLoader(
    private val listener: WhitelistContract.WhitelistListener? = null
) : WhitelistContract.WhitelistSource {

    private var callback: JsonObserver? = null

    override fun fetch() {
        callback = object : JsonObserver() {
            override fun onSuccess(retString: String) {
                try {
                    val list = ArrayList<WhitelistItem>()
                    // The reply must be a JSON array whose first object holds wl; an empty wl
                    // array gives onLoaded with an empty list.
                    val arr = JSONArray(retString).getJSONObject(0).getJSONArray("wl")
                    for (i in 0 until arr.length()) {
                        val obj = arr.getJSONObject(i)
                        // getString throws if n, i or l is missing, which discards the entries
                        // already collected; the listener then hears nothing, just as with request
                        // failures below.
                        list.add(WhitelistItem(obj.getString("n"), obj.getString("i"), obj.getString("l")))
                    }
                    listener?.onLoaded(list)
                } catch (_: JSONException) {}
            }
            override fun onFailure(code: Int, msg: String) {}
        }
        ApiClient().queryWhitelist(callback!!)
    }
}
