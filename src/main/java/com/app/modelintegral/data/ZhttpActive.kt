/*
 * Sends two signed POST requests for the wake activity: one reads the user's current activity
 * state into a DailyAttendanceBean, the other logs a reached stage for a number and cinstId. Both
 * build a JSON body from the current network time, a fresh random GUID, the user token and the
 * repository's device id. They sign it with AppState.signRequest and repeat the timestamp and
 * signature in the query string. Both call synchronously and turn parse failures into a plain
 * result instead of throwing.
 */
package com.app.modelintegral.data

import com.app.modelintegral.IntegralManager
import com.app.modelintegral.data.bean.DailyAttendanceBean
import com.core.baselibrary.BaseConfig2
import com.core.baselibrary.net.HttpClient
import com.core.baselibrary.util.AppState
import com.core.baselibrary.util.Logger
import com.core.baselibrary.util.NetworkUtils
import com.core.baselibrary.util.UiThreadCheck
import org.json.JSONObject
import java.util.UUID

object ZhttpActive {

    fun queryActiveState(v : String, packageName : String, qid : String, token : String) : Pair<String, DailyAttendanceBean?> {
        UiThreadCheck.check()
        val deviceId = IntegralManager.getTaskRepository().deviceId
        val dateTime = NetworkUtils.getCurrentTime()
        val time = dateTime.time
        val guid = UUID.randomUUID().toString()
        // The same time value goes into the body, the signature and the ts query parameter, so all
        // three agree within one call.
        val requestBody = "{" +
                "\"Timestamp\": \"$time\"," +
                "\"Guid\": \"$guid\"," +
                "\"UserToken\": \"$token\"," +
                "\"DeviceId\": \"$deviceId\"" +
                "}"

        val sign = AppState.signRequest(time.toString(), guid, "http://integral.example/WakeActivity", requestBody, token)

        val url = "https://integral.example/WakeActivity?v=$v&package=$packageName&qid=$qid&ts=$time&sign=$sign"

        return HttpClient.RequestBuilder()
                .setUrl(url)
                .addHeader("Authorization", "Bearer $token")
                .setBody(requestBody)
                .build()
                .run {
                    // A return inside this inline run block exits queryActiveState itself. On
                    // success the first element is empty and the second holds the parsed bean. If
                    // parseWrapper gives null or parsing throws, the raw response text is the
                    // first element and the bean is null.
                    val result = executeSync(post(null))
                    try {
                        val jObj = ZhttpIntegral.parseWrapper(result)
                        return if (jObj != null) {
                            if (BaseConfig2.isDebug) {
                                Logger.logDebug("HttpUtils:TASK", jObj.toString())
                            }
                            Pair("", DailyAttendanceBean.parseJson(jObj))
                        } else {
                            Pair(result, null)
                        }
                    } catch (e: Exception) {
                        return Pair(result, null)
                    }

                }
    }


    fun reportActiveState(v : String, packageName : String, qid : String, token : String, number : String, stage : Int, cinstId : String) : Pair<Boolean, String> {
        UiThreadCheck.check()
        val deviceId = IntegralManager.getTaskRepository().deviceId
        val dateTime = NetworkUtils.getCurrentTime()
        val time = dateTime.time
        val guid = UUID.randomUUID().toString()
        // Stage is written without quotes, so it goes out as a JSON number, while every other
        // field is a quoted string.
        val requestBody = "{" +
                "\"Number\": \"$number\"," +
                "\"Stage\": $stage," +
                "\"CinstId\": \"$cinstId\"," +
                "\"Timestamp\": \"$time\"," +
                "\"Guid\": \"$guid\"," +
                "\"UserToken\": \"$token\"," +
                "\"DeviceId\": \"$deviceId\"" +
                "}"

        val sign = AppState.signRequest(time.toString(), guid, "http://integral.example/WakeActivity/Log", requestBody, token)
        val url = "https://integral.example/WakeActivity/Log?v=$v&package=$packageName&qid=$qid&ts=$time&sign=$sign"

        return HttpClient.RequestBuilder()
                .setUrl(url)
                .addHeader("Authorization", "Bearer $token")
                .setBody(requestBody)
                .build()
                .run {
                    val result = executeSync(post(null))
                    try {
                        val jObj = JSONObject(result)
                        // Success means the top-level code reads "10000". optString gives an empty
                        // string when the field is missing and renders a numeric 10000 as "10000",
                        // so both forms count. A reply that is not JSON makes the JSONObject
                        // constructor throw and ends as false with the raw text.
                        return if (jObj.optString("code") =="10000") {
                            Pair(true, result)
                        } else {
                            Pair(false, result)
                        }
                    } catch (e: Exception) {
                        return Pair(false, result)
                    }

                }

    }
}
