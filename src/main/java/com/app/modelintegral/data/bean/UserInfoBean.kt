/*
 * Turns a JSON user record into a UserInfoBean with seven fields, read by the same AppState
 * helpers. One parseJson overload takes raw text and the other takes an already parsed JSONObject,
 * and both return null instead of throwing.
 */
package com.app.modelintegral.data.bean

import com.core.baselibrary.util.AppState
import org.json.JSONObject

/**
 * As a data class, equality and copy cover all seven fields; only ID is fixed, while the rest can
 * be changed in place.
 */
data class UserInfoBean(
    val ID: String,
    var Amount: String,
    var InviteCode: String,
    var Integral: Int,
    var WxOpenId: String,
    var Mobile: String,
    var DeviceToken: String
) {

    companion object {

        fun parseJson(jsonStr: String): UserInfoBean? {
            // jsonStr cannot be null here, so this rejects "" or whitespace before parsing.
            if(jsonStr.isNullOrBlank()){
                return null
            }
            // Bad text makes JSONObject throw; the exception is swallowed and control reaches the
            // null return below.
            try {
                val jsonObject = JSONObject(jsonStr)
                val ID = AppState.getJsonString("ID", jsonObject)
                val Amount = AppState.getJsonString("Amount", jsonObject)
                val InviteCode = AppState.getJsonString("InviteCode", jsonObject)
                // Integral is the only field read as an Int.
                val Integral = AppState.getJsonInt("Integral", jsonObject)
                val WxOpenId = AppState.getJsonString("WxOpenId", jsonObject)
                val Mobile = AppState.getJsonString("Mobile", jsonObject)
                val DeviceToken = AppState.getJsonString("DeviceToken", jsonObject)
                return UserInfoBean(ID, Amount, InviteCode, Integral, WxOpenId, Mobile, DeviceToken)
            } catch (e: Exception) {
            }
            return null
        }

        /**
         * There is no blank check here; any exception from the helpers still yields null.
         */
        fun parseJson(json: JSONObject): UserInfoBean? {
            try {
                val ID = AppState.getJsonString("ID", json)
                val Amount = AppState.getJsonString("Amount", json)
                val InviteCode = AppState.getJsonString("InviteCode", json)
                val Integral = AppState.getJsonInt("Integral", json)
                val WxOpenId = AppState.getJsonString("WxOpenId", json)
                val Mobile = AppState.getJsonString("Mobile", json)
                val DeviceToken = AppState.getJsonString("DeviceToken", json)
                return UserInfoBean(ID, Amount, InviteCode, Integral, WxOpenId, Mobile, DeviceToken)
            } catch (e: Exception) {
            }
            return null
        }

    }


}
