/*
 * Asks the server for app update info through ApiClient and reports the outcome to an optional
 * UpdateListener. checkUpdate signals onStart, then creates a JsonObserver that parses the reply's
 * head and body objects and chooses between onNoUpdate and onUpdateAvailable. Network failures
 * pass straight through to onError. cancel disposes of the observer stored by the latest
 * checkUpdate call.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.network.JsonObserver
import org.json.JSONException
import org.json.JSONObject

class UpdateChecker(private val listener: UpdateContract.UpdateListener? = null) : UpdateContract.UpdateSource {

    /**
     * Kept so that cancel can dispose of the request; each checkUpdate call replaces it.
     */
    private var callback: JsonObserver? = null

    override fun checkUpdate() {
        listener?.onStart()
        callback = object : JsonObserver() {
            override fun onSuccess(retString: String) {
                // A missing key or a wrong type in head or body throws JSONException, which is
                // reported as onNoUpdate rather than as an error.
                try {
                    val json = JSONObject(retString)
                    val body = json.getJSONObject("body")
                    val head = json.getJSONObject("head")
                    val upAppStatus = body.getInt("status")
                    val versionName = body.getString("version_name")
                    val apkUrl = body.getString("download_url")
                    val content = body.getString("dialog_remark")
                    body.getString("dialog_title")
                    body.getString("first_btn")
                    body.getString("second_btn")
                    val code = head.getInt("code")
                    // Only status 3 marks the update as forced; for example, status 2 with a head
                    // code other than 10000 gives an optional update.
                    val isForceUp = upAppStatus == 3
                    // The head code alone decides whether an update is offered; status is ignored
                    // when the code is 10000.
                    if (code == 10000) {
                        listener?.onNoUpdate()
                    } else {
                        listener?.onUpdateAvailable(isForceUp, versionName, apkUrl, content)
                    }
                } catch (e: JSONException) {
                    listener?.onNoUpdate()
                }
            }
            override fun onFailure(code: Int, msg: String) {
                listener?.onError(code, msg)
            }
        }
        ApiClient().queryUpdate(callback!!)
    }

    /**
     * Safe to call before checkUpdate(): with no callback created yet, this does nothing.
     */
    fun cancel() {
        callback?.dispose()
    }
}
