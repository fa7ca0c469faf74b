package com.app.modelintegral.data.bean

import com.core.baselibrary.util.AppState
import org.json.JSONObject

/**
 * The sign-in server's token pair. Saved with Gson under "user_token" plus the user ID and read back
 * by parseObjJson, so the field names are the server's keys.
 */
data class UserToken(
    var access_token: String,
    var refresh_token: String,
    var access_expires: Long,
    var refresh_expires: Long
) {
    companion object {
        /** Null for a missing object or one without an access token. */
        fun parseJson(json: JSONObject?): UserToken? {
            if (json == null) return null
            val accessToken = AppState.getJsonString("access_token", json)
            if (accessToken.isBlank()) return null
            return UserToken(
                accessToken,
                AppState.getJsonString("refresh_token", json),
                AppState.getJsonLong("access_expires", json),
                AppState.getJsonLong("refresh_expires", json)
            )
        }

        fun parseObjJson(json: String): UserToken? {
            return try {
                parseJson(JSONObject(json))
            } catch (e: Exception) {
                null
            }
        }
    }
}
