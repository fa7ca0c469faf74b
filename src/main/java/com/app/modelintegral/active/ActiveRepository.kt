/*
 * Queries and reports the user's daily activity state with the access token cached in the shared
 * UserRepository. When the server answers 401, it refreshes the token once and repeats the call.
 * With no stored token, both methods return an empty result without any network call.
 */
package com.app.modelintegral.active

import com.app.modelintegral.IntegralManager
import com.app.modelintegral.data.ZhttpActive
import com.app.modelintegral.data.ZhttpIntegral
import com.app.modelintegral.data.bean.DailyAttendanceBean

class ActiveRepository {

    /**
     * The result pair holds a server status text such as "401" first and the attendance bean or
     * null second. force marks the retry after a refresh, so a second 401 is returned as it is
     * instead of triggering another refresh.
     */
    fun queryActiveState(v: String, packageName: String, qid: String, force: Boolean = false): Pair<String, DailyAttendanceBean?> {
        val bean = IntegralManager.getUserRepository().userToken
        bean?.access_token?.let {
            val accessToken = it
            //查询活跃状态
            val pair = ZhttpActive.queryActiveState(v, packageName, qid, accessToken)
            if (force) {
                return pair
            }

            if (pair.second != null) {
                //token有效且查询成功
                return pair
            }

            //token过期
            if (pair.second == null && pair.first == "401") {
                //token刷新
                val pairRefreshResult = ZhttpIntegral.refreshUserToken(v, packageName, qid, accessToken)
                if (pairRefreshResult.first) {
                    //token刷新成功，重新查询活跃状态
                    return queryActiveState(v, packageName, qid, true)
                } else {
                    // When the refresh fails, the refresh's own message replaces the "401" status,
                    // paired with the null bean.
                    return Pair(pairRefreshResult.second, pair.second)
                }
            }
            return pair
        }
        return Pair("", null)
    }

    /**
     * Same retry flow as queryActiveState, but success is pair.first and the 401 shows up in
     * pair.second. If the refresh fails, the original "401" text is returned, not the refresh's
     * message.
     */
    fun reportActiveState(v: String, packageName: String, qid: String, number: String, dayNumber: Int, cinstId: String, force: Boolean = false): Pair<Boolean, String?> {
        val bean = IntegralManager.getUserRepository().userToken
        bean?.access_token?.let {
            val accessToken = it
            //上报活跃状态
            val pair = ZhttpActive.reportActiveState(v, packageName, qid, accessToken, number, dayNumber, cinstId)
            if (force) {
                return pair
            }

            if (pair.first) {
                //token有效且上报成功
                return pair
            }

            // token过期
            if (!pair.first && pair.second == "401") {
                val pairRefreshResult = ZhttpIntegral.refreshUserToken(v, packageName, qid, accessToken)
                return if (pairRefreshResult.first) {
                    reportActiveState(v, packageName, qid, number, dayNumber, cinstId, true)
                } else {
                    Pair(false, pair.second)
                }
            }
            return pair
        }
        // No stored access token is reported as failure with no message.
        return Pair(false, null)
    }
}
