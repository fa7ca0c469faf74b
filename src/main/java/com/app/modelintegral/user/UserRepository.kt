/*
 * Holds the logged-in user's token and profile, loaded lazily from the user config store, and
 * wraps the account server calls that use them. The token getter depends on the profile getter,
 * because the token's store key ends with the user ID. Calls needing the access token fetch it
 * through IntegralManager's shared UserRepository. Most of them refresh the token once on a "401"
 * and repeat with force set. Without a token they return a failure pair with an empty message.
 */
package com.app.modelintegral.user

import com.app.modelintegral.IntegralManager
import com.app.modelintegral.data.ZhttpIntegral
import com.app.modelintegral.data.bean.UserInfoBean
import com.app.modelintegral.data.bean.UserToken
import com.core.baselibrary.util.AppState
import com.core.baselibrary.util.UiThreadCheck

class UserRepository {

    /**
     * Loaded lazily from the user config store under "user_token" plus the user ID, e.g. ID "42" gives
     * "user_token42". With no user ID or blank stored content it returns null without caching, so
     * the next read tries the store again.
     */
    var userToken: UserToken? = null
        get() {
            // Each read of either property goes through UiThreadCheck.check, including the reads
            // made by the server-call methods below.
            UiThreadCheck.check()

            if (field == null) {
                // Reading userInfo here may itself load the profile from the store first.
                val userInfoBean = userInfo
                val ending = userInfoBean?.ID
                if (ending.isNullOrBlank()) {
                    return null
                }
                val configKey = USER_TOKEN_KEY + ending
                val userConfig = AppState.findUserConfig(configKey)
                val userTokenJsonTemp = userConfig?.content
                if (!userTokenJsonTemp.isNullOrBlank()) {
                    // The parsed token is cached in field, so later reads skip the store until
                    // something sets userToken to null, as IntegralManager.reset does.
                    field = UserToken.parseObjJson(userTokenJsonTemp)
                } else {
                    return null
                }
            }
            return field
        }

    /**
     * Loaded lazily from the store under the fixed "user_info" key. A missing or blank entry
     * returns null without caching, so the next read tries the store again. Setting it to null
     * forces a reload on the next read.
     */
    var userInfo: UserInfoBean? = null
        get() {
            UiThreadCheck.check()

            if (field == null) {
                val configKey = USER_INFO_KEY
                val userConfig = AppState.findUserConfig(configKey)
                val userInfoJsonTemp = userConfig?.content
                if (!userInfoJsonTemp.isNullOrBlank()) {
                    field = UserInfoBean.parseJson(userInfoJsonTemp)
                } else {
                    return null
                }
            }
            return field
        }

    /**
     * pair.first is success; on failure pair.second carries the server's code or message. A "401"
     * triggers one token refresh and a forced retry. If the refresh fails, the original "401" is
     * returned.
     */
    fun bindMobile(v: String, packageName: String, qid: String, mobile: String, authCode: String, force: Boolean = false): Pair<Boolean, String> {
        val bean = IntegralManager.getUserRepository().userToken
        bean?.access_token?.let {
            val accessToken = it
            //绑定手机号
            val pair = ZhttpIntegral.bindMobile(v, packageName, qid, accessToken, mobile, authCode)
            if (force) {
                return pair
            }

            if (pair.first) {
                //token有效且绑定手机号成功
                return pair
            }

            if (!pair.first && pair.second == "401") {
                //token过期
                val pairRefreshResult = ZhttpIntegral.refreshUserToken(v, packageName, qid, accessToken)
                return if (pairRefreshResult.first) {
                    //token刷新成功，重新绑定手机号
                    bindMobile(v, packageName, qid, mobile, authCode, true)
                } else {
                    Pair(false, pair.second)
                }
            }
            return pair
        }
        return Pair(false, "")
    }

    /**
     * Same refresh-and-retry flow as bindMobile, passing the account fields through to
     * ZhttpIntegral.bindWithdrawWx.
     */
    fun bindWithdrawWx(v: String, packageName: String, qid: String, uid: String, openId: String, platform: String, name: String, icon: String, channel: String, force: Boolean = false): Pair<Boolean, String> {
        val bean = IntegralManager.getUserRepository().userToken
        bean?.access_token?.let {
            val accessToken = it
            //绑定微信账号
            val pair = ZhttpIntegral.bindWithdrawWx(v, packageName, qid, accessToken, uid, openId, platform, name, icon, channel)
            if (force) {
                return pair
            }

            if (pair.first) {
                //token有效且绑定微信账号成功
                return pair
            }

            if (!pair.first && pair.second == "401") {
                //token过期
                val pairRefreshResult = ZhttpIntegral.refreshUserToken(v, packageName, qid, accessToken)
                return if (pairRefreshResult.first) {
                    //token刷新成功，重新绑定微信账号
                    bindWithdrawWx(v, packageName, qid, uid, openId, platform, name, icon, channel, true)
                } else {
                    Pair(false, pair.second)
                }
            }
            return pair
        }
        return Pair(false, "")
    }

    fun loginOrRegister(v: String, packageName: String, qid: String, uid: String, openId: String, platform: String, name: String, sex: Int, icon: String, deviceId: String, cinstId: String, invCode: String?): Pair<String, Boolean> {
        // Needs no stored token, so there is no refresh-and-retry here; the server call's pair is
        // returned as it is.
        return ZhttpIntegral.postUserLoginAndRegister(v, packageName, qid, uid, openId, platform, name, sex, icon, deviceId, cinstId, "")
    }

    fun mobileLogin(v: String, packageName: String, qid: String, mobile: String, authCode: String, deviceId: String): Pair<String, Boolean> {
        return ZhttpIntegral.mobileLogin(v, packageName, qid, mobile, authCode, deviceId, "")
    }

    /**
     * Sends the stored refresh_token in a single call, with no retry. A missing token gives
     * (false, "").
     */
    fun refreshToken(v: String, packageName: String, qid: String): Pair<Boolean, String> {
        val bean = IntegralManager.getUserRepository().userToken
        bean?.refresh_token?.let {
            return ZhttpIntegral.refreshUserToken(v, packageName, qid, it)
        }
        return Pair(false, "")
    }

    /**
     * A single call with the access token and no retry on "401", unlike bindMobile.
     */
    fun reportDeviceToken(v: String, packageName: String, qid: String, deviceToken: String): Pair<Boolean, String> {
        val bean = IntegralManager.getUserRepository().userToken
        bean?.access_token?.let {
            return ZhttpIntegral.reportDeviceToken(v, packageName, qid, it, deviceToken)
        }
        return Pair(false, "")
    }

    /**
     * Works without a stored token, unlike sendSmsCode below.
     */
    fun sendMobileLoginSmsCode(v: String, packageName: String, qid: String, mobile: String, deviceId: String): Pair<Boolean, String> {
        return ZhttpIntegral.sendMobileLoginSmsCode(v, packageName, qid, mobile, deviceId)
    }

    /**
     * Same flow as bindMobile: one refresh on "401", then a forced resend.
     */
    fun sendSmsCode(v: String, packageName: String, qid: String, mobile: String, force: Boolean = false): Pair<Boolean, String> {
        val bean = IntegralManager.getUserRepository().userToken
        bean?.access_token?.let {
            val accessToken = it
            //发送验证码
            val pair = ZhttpIntegral.sendSmsCode(v, packageName, qid, accessToken, mobile)
            if (force) {
                return pair
            }

            if (pair.first) {
                //token有效且发送验证码成功
                return pair
            }

            if (!pair.first && pair.second == "401") {
                //token过期
                val pairRefreshResult = ZhttpIntegral.refreshUserToken(v, packageName, qid, accessToken)
                return if (pairRefreshResult.first) {
                    //token刷新成功，重新发送验证码
                    sendSmsCode(v, packageName, qid, mobile, true)
                } else {
                    Pair(false, pair.second)
                }
            }
            return pair
        }
        return Pair(false, "")
    }

    /**
     * Success depends only on whether getUserInfo returned a non-null second value. Its first
     * value is passed through either way, and there is no retry on "401".
     */
    fun fetchUserInfo(v: String, packageName: String, qid: String, isRefreshUI: Boolean = true): Pair<Boolean, String> {
        val bean = IntegralManager.getUserRepository().userToken
        bean?.access_token?.let {
            val pair = ZhttpIntegral.getUserInfo(v, packageName, qid, it, isRefreshUI)
            if (null != pair.second) {
                return Pair(true, pair.first)
            }
            return Pair(false, pair.first)
        }
        return Pair(false, "")
    }

    companion object {
        /** USER_TOKEN_KEY gets the user ID appended. */
        const val USER_TOKEN_KEY = "user_token"
        /**
         * A fixed key, unlike USER_TOKEN_KEY, so only one profile is stored at a time.
         */
        const val USER_INFO_KEY = "user_info"
    }
}
