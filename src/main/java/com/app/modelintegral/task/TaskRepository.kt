/*
 * Keeps the current user's integral task state and wraps the task network calls of ZhttpIntegral.
 * The device id and the task-status bean are read lazily from AppState user config and cached in
 * fields. withdraw, fetchTaskStatus and reportTask share one pattern: read the access token, call,
 * and on a 401 refresh the token once, then repeat with doubleTry set. A first-target-card config
 * record links saveFirstTargetCard, isFirstTargetCardPending and updateClockInCard.
 */
package com.app.modelintegral.task

import com.app.modelintegral.IntegralManager
import com.app.modelintegral.data.ZhttpIntegral
import com.app.modelintegral.data.bean.TaskDescStateBean
import com.app.modelintegral.data.bean.TaskInfoBean
import com.core.baselibrary.modle.UserConfigModel
import com.core.baselibrary.util.AppState
import com.calsavik.batterydoctor.util.DateUtils
import com.core.baselibrary.util.NetworkUtils
import com.core.baselibrary.util.UiThreadCheck

class TaskRepository {

    companion object {
        const val FIRST_TARGET_CARD_KEY = "first_target_card"
        const val TASK_STATUS_KEY = "task_status"
        const val ACTIVE_STATE_KEY = "active_state"
        const val DEVICE_ID_KEY = "device_id"


        const val DAY_SHARE_UNION = "DayShare"
        const val NOOB_INTEGRAL_UNION = "NoobIntegral"
        const val CLOCK_IN_UNION = "ClockIn"
        const val JOIN_ACTIVITY_UNION = "JoinActivity"
        const val CHECKIN_UNION = "Checkin"
        const val DOUBLE_CHECKIN_UNION = "DoubleCheckin"
        const val WATCH_VIDEO_UNION = "WatchVideo"
        const val FIRST_CASH_UNION = "FirstCash"
        const val FIRST_LOGIN_UNION = "FirstLogin"
        const val POWER_EXCHANGE_UNION = "PowerExchange"
        const val RANDOM_FIRST_UNION = "RandomFirst"
        const val RANDOM_SECOND_UNION = "RandomSecond"
        const val RANDOM_THIRD_UNION = "RandomThird"

        const val FORBIDDEN_CODE = "403"
        const val UNAUTHORIZED_CODE = "401"
        const val PAYMENT_REQUIRED_CODE = "402"
        const val TOO_MANY_REQUESTS_CODE = "429"

        /**
         * Shares the value "401" with UNAUTHORIZED_CODE; the retry paths compare against this one.
         */
        const val EXPIRED_TOKEN_CODE = "401"

    }

    /**
     * Read from the device_id config on first access and cached only when non-blank; while nothing
     * is stored it returns an empty string and looks again on every read.
     */
    var deviceId: String = ""
        get() {
            UiThreadCheck.check()
            if (field.isNullOrBlank()) {
                val content = AppState.findUserConfig(DEVICE_ID_KEY)?.content
                if (content.isNullOrBlank()) {
                    return ""
                }
                field = content
            }
            return field
        }

    /**
     * Keyed by TASK_STATUS_KEY plus the user ID, so user 42 reads "task_status42". It returns null
     * without caching when there is no user info or no stored JSON. Once parsed, the cached bean
     * is returned without reading storage again.
     */
    var taskDescState: TaskDescStateBean? = null
        get() {
            UiThreadCheck.check()
            if (field == null) {
                val userId =
                    IntegralManager.getUserRepository().userInfo?.ID ?: return null
                val jString = AppState.findUserConfig("${TASK_STATUS_KEY}${userId}")?.content
                if (jString.isNullOrBlank()) {
                    return null
                }
                field = TaskDescStateBean.parseJson(jString)
            }
            return field
        }


    /**
     * A missing access token returns two empty strings. When the second element is null and the
     * first is "401", the token is refreshed and the call repeated once. If that refresh fails,
     * its message is returned with a null second element.
     */
    fun withdraw(
        v: String,
        packageName: String,
        qid: String,
        money: String,
        cinstId: String,
        doubleTry: Boolean = false
    ): Pair<String, String?> {
        val accessToken =
            IntegralManager.getUserRepository().userToken?.access_token
                ?: return "" to ""

        val rst = ZhttpIntegral.applyWithdraw(v, packageName, qid, accessToken, money, cinstId)
        // doubleTry marks the retried call and stops the recursion after one retry.
        if (doubleTry) {
            return rst
        }

        // On an expired token, refresh it once and retry
        if (rst.second != null) {
            return rst
        } else if (rst.second == null && rst.first == EXPIRED_TOKEN_CODE) {
            val refreshResult = ZhttpIntegral.refreshUserToken(v, packageName, qid, accessToken)
            if (refreshResult.first) {
                return withdraw(v, packageName, qid, money, cinstId, true)
            } else {
                return refreshResult.second to rst.second
            }
        }
        return rst
    }

    fun updateClockInCard(v: String, packageName: String, qid: String, cinstId: String) {
        val firstTargetCard = AppState.findUserConfig(FIRST_TARGET_CARD_KEY)
        if (!NetworkUtils.isNetworkAvailable()) {
            return
        }
        // The last ClockIn task in the list decides
        val clockInTaskEnabled = taskDescState?.DayTasks?.run {
            var enabled = false
            for (dayTask in this) {
                if (dayTask.UnionName == CLOCK_IN_UNION) {
                    // Each ClockIn entry overwrites enabled: DayTurn 2 with MaxTime 3 gives true,
                    // and 3 with 3 gives false. A null state or task list gives false.
                    enabled = dayTask.DayTurn < dayTask.MaxTime
                }
            }
            enabled
        } ?: false
        val now = NetworkUtils.getCurrentTime()
        // The checks short-circuit, so reportTask is sent only for a state-1 card saved today
        // while ClockIn has turns left. Only a successful report resets state to 0 and stamps the
        // time, so one card triggers this once.
        if (firstTargetCard?.state == 1 &&
            DateUtils.isSameDay(now.time, firstTargetCard.time!!) &&
            clockInTaskEnabled &&
            reportTask(CLOCK_IN_UNION, v, packageName, qid, cinstId).first
        ) {
            firstTargetCard.state = 0
            firstTargetCard.time = now.time
            AppState.saveUserConfig(firstTargetCard)
        }
    }

    /**
     * Only these six union names are supported; ClockIn, Checkin, DayShare and the rest return
     * false.
     */
    fun isSupportedTask(task: TaskInfoBean): Boolean {
        when (task.UnionName) {
            NOOB_INTEGRAL_UNION -> return true
            RANDOM_SECOND_UNION -> return true
            POWER_EXCHANGE_UNION -> return true
            RANDOM_FIRST_UNION -> return true
            RANDOM_THIRD_UNION -> return true
            DOUBLE_CHECKIN_UNION -> return true
            else -> return false
        }

    }

    /**
     * Pending when no card is stored, its content is not "true", or its time falls on a different
     * day than the current network time.
     */
    fun isFirstTargetCardPending(v: String, packageName: String, qid: String): Boolean {
        val isFirst: Boolean
        val firstTargetCard = AppState.findUserConfig(FIRST_TARGET_CARD_KEY)
        if (firstTargetCard == null) {
            isFirst = true
        } else {
            if (!firstTargetCard.content!!.toBoolean() || !DateUtils.isSameDay(firstTargetCard.time!!, NetworkUtils.getCurrentTime().time)
            ) {
                isFirst = true
            } else {
                isFirst = false
            }
        }

        return isFirst
    }

    /**
     * A missing token returns an empty code with null state. A 401 with null state triggers one
     * token refresh and retry.
     */
    fun fetchTaskStatus(
        v: String, packageName: String, qid: String, doubleTry: Boolean = false
    ): Pair<String, TaskDescStateBean?> {
        val accessToken =
            IntegralManager.getUserRepository().userToken?.access_token
                ?: return "" to null

        val rst = ZhttpIntegral.getTaskStatus(v, packageName, qid, accessToken)

        if (doubleTry) {
            return rst
        }

        if (rst.second != null) {
            return rst
        } else if (rst.second == null && rst.first == EXPIRED_TOKEN_CODE) {
            val refreshResult = ZhttpIntegral.refreshUserToken(v, packageName, qid, accessToken)
            if (refreshResult.first) {
                return fetchTaskStatus(v, packageName, qid, true)
            } else {
                return refreshResult.second to rst.second
            }
        }
        return rst
    }

    /**
     * Here success is the Boolean first element and the failure code is the second, so the 401
     * check reads result.second. A missing token or failed refresh gives false.
     */
    fun reportTask(
        unionName: String,
        v: String,
        packageName: String,
        qid: String,
        cinstId: String,
        power: String = "0",
        doubleTry: Boolean = false
    ): Pair<Boolean, String> {
        val accessToken =
            IntegralManager.getUserRepository().userToken?.access_token
                ?: return false to ""


        val result =
            ZhttpIntegral.reportingTask(
                unionName,
                v,
                packageName,
                qid,
                accessToken,
                cinstId,
                power
            )

        if (doubleTry) {
            return result
        }

        if (result.first) {
            return result
        } else if (!result.first && result.second == EXPIRED_TOKEN_CODE) {
            val refreshResult =
                ZhttpIntegral.refreshUserToken(v, packageName, qid, accessToken)
            if (refreshResult.first) {
                return reportTask(unionName, v, packageName, qid, cinstId, power, true)
            } else {
                return false to result.second
            }
        }
        return result
    }


    /**
     * Writes content "true" with the current network time, which keeps isFirstTargetCardPending
     * false until the day changes. awaitAd is stored as 1 or 0.
     */
    fun saveFirstTargetCard(awaitAd: Boolean) {
        val firstTargetCard =
            UserConfigModel(
                FIRST_TARGET_CARD_KEY, true.toString(), NetworkUtils.getCurrentTime().time, if (awaitAd) 1 else 0
            )
        AppState.saveUserConfig(firstTargetCard)
    }

}
