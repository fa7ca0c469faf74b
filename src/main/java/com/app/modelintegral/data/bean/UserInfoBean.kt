package com.app.modelintegral.data.bean

import com.core.baselibrary.util.JsonHelper
import org.json.JSONObject

/**
 * Property names match the JSON keys exactly, capitalisation included.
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
            // Blank or empty input returns null before any parsing is tried.
            if(jsonStr.isNullOrBlank()){
                return null
            }
            try {
                // A malformed string makes the JSONObject constructor throw. The catch below turns
                // any exception into a null result, so callers must handle null rather than an
                // exception.
                val jsonObject = JSONObject(jsonStr)
                val ID = JsonHelper.instance.getString("ID", jsonObject)
                val Amount = JsonHelper.instance.getString("Amount", jsonObject)
                val InviteCode = JsonHelper.instance.getString("InviteCode", jsonObject)
                val Integral = JsonHelper.instance.getInt("Integral", jsonObject)
                val WxOpenId = JsonHelper.instance.getString("WxOpenId", jsonObject)
                val Mobile = JsonHelper.instance.getString("Mobile", jsonObject)
                val DeviceToken = JsonHelper.instance.getString("DeviceToken", jsonObject)
                return UserInfoBean(ID, Amount, InviteCode, Integral, WxOpenId, Mobile, DeviceToken)
            } catch (e: Exception) {
            }
            return null
        }

        /**
         * Reads the same seven keys as the string overload. Keep the two in step when a field is
         * added.
         */
        fun parseJson(json: JSONObject): UserInfoBean? {
            try {
                val ID = JsonHelper.instance.getString("ID", json)
                val Amount = JsonHelper.instance.getString("Amount", json)
                val InviteCode = JsonHelper.instance.getString("InviteCode", json)
                val Integral = JsonHelper.instance.getInt("Integral", json)
                val WxOpenId = JsonHelper.instance.getString("WxOpenId", json)
                val Mobile = JsonHelper.instance.getString("Mobile", json)
                val DeviceToken = JsonHelper.instance.getString("DeviceToken", json)
                return UserInfoBean(ID, Amount, InviteCode, Integral, WxOpenId, Mobile, DeviceToken)
            } catch (e: Exception) {
            }
            return null
        }

    }


}
