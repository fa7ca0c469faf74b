/*
 * Handles the app's points and login backends: login, token refresh, user and task state, task
 * reporting, withdrawal, and phone or payment binding. Successful results are copied into
 * IntegralManager's repositories and into AppState's saved user config. Every request follows the
 * same path: take the current time and a random Guid, build a JSON body, sign it with
 * AppState.signRequest over the base URL, POST it, then read the reply. parseWrapper accepts a
 * reply only when its code is "10000" and hands back its data object, which callers apply to
 * repository objects in place and persist under "user_info", "task_status" plus the user ID, or
 * "user_token" plus the user ID. getTaskStatus, reportingTask and applyWithdraw only store results
 * when a user is already held in the repository, which getUserInfo, called by both login flows,
 * sets; several results are then announced on EventBus through a ValueHolder.
 */
package com.app.modelintegral.data

import com.app.modelintegral.IntegralManager
import com.app.modelintegral.data.bean.TaskDescStateBean
import com.app.modelintegral.data.bean.UserInfoBean
import com.app.modelintegral.data.bean.UserToken
import com.app.modelintegral.state.ValueHolder
import com.core.baselibrary.BaseConfig2
import com.core.baselibrary.dao.UserDao
import com.core.baselibrary.db.DatabaseManager
import com.core.baselibrary.modle.UserConfigModel
import com.core.baselibrary.modle.UserInfoModel
import com.core.baselibrary.net.HttpClient
import com.core.baselibrary.util.AppState
import com.core.baselibrary.util.Logger
import com.core.baselibrary.util.NetworkUtils
import com.core.baselibrary.util.UiThreadCheck
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.UUID

/**
 * Holds no state of its own besides TAG; each method reads the shared user, token, task and device
 * data from IntegralManager's repositories at call time.
 */
object ZhttpIntegral {
    /**
     * Tag for the debug dumps of parsed reply data, written only while BaseConfig2.isDebug is set.
     */
    const val TAG = "HttpUtils:TASK"

    /**
     * 更新任务信息
     *
     * @param taskUnionName 任务的唯一标识
     * @param leftTime 剩余次数
     * @param gainIntegral 获取的积分
     * @param totalIntegral 总积分
     * @param ts 时间戳
     * @param completedStep 完成的步数
     * @param nextTime 下个任务执行的时间
     */
    private fun updateTaskInfo(
        taskUnionName: String,
        leftTime: Int,
        gainIntegral: Int,
        totalIntegral: Int,
        ts: Long,
        completedStep: Int,
        nextTime: Double
    ) {

        // 获取任务仓库中的任务信息
        val taskState = IntegralManager.getTaskRepository().taskDescState
        // Both objects are the live repository instances, so the edits below change what other
        // readers see even before they are persisted.
        val userInfoBean = IntegralManager.getUserRepository().userInfo

        // With no user in memory nothing is updated or saved, because the task-state storage key
        // needs the user ID.
        userInfoBean?.run {
            val uid = ID
            // 更新用户信息
            Integral = totalIntegral
            // The new total is saved before any task lookup, so the points balance is persisted
            // even when no task matches taskUnionName.
            AppState.saveUserConfig(UserConfigModel("user_info", toJson(this), ts))
            // 签到获得
            if (taskState?.Attendance?.unionName == taskUnionName) {

                // 获取当前签到的信息
                val todaySignDayStatus =
                    taskState.Attendance.daysStatus?.firstOrNull { it.dayCount == taskState.Attendance.dayLocation }

                // 签到信息不为空
                todaySignDayStatus?.run {
                    // The matched day is the entry whose dayCount equals the current dayLocation;
                    // if no entry matches, the code falls through and searches the daily and
                    // newbie lists for the same name.
                    isDone = true
                    // 更新存储数据
                    val content = toJson(taskState)
                    // The whole task state is written back, not just the day entry, under
                    // "task_status" plus the user ID, the same key getTaskStatus fills.
                    AppState.saveUserConfig(
                        UserConfigModel(
                            "task_status" + uid,
                            content,
                            ts
                        )
                    )
                    // Returning here makes an attendance match take precedence over any daily or
                    // newbie task with the same name.
                    return
                }

            }

            // 获取每日任务列表
            taskState?.DayTasks?.let {
                // 获取要修改的任务信息
                it.firstOrNull { t -> t.UnionName == taskUnionName }?.let { task ->
                    // 更新数据(根据给出的"剩余次数"反向推算)
                    task.DayTurn = task.MaxTime - leftTime
                    // DayTurn is the count already used. With MaxTime 5 and leftTime 3 it becomes
                    // 2; with leftTime 7 it would be -2, and the check below clamps it to 0.
                    task.CompletedStep = completedStep
                    task.NextTime = nextTime
                    // LastTime takes the request timestamp, the same value passed as the save
                    // timestamp below.
                    task.LastTime = ts
                    // 防止出现负数
                    if (task.DayTurn < 0) {
                        task.DayTurn = 0
                    }
                    // 将更新后的任务信息进行存储
                    val contentTerms = toJson(taskState)
                    AppState.saveUserConfig(
                        UserConfigModel(
                            "task_status" + uid,
                            contentTerms,
                            ts
                        )
                    )
                    // Only the first daily task with this name is updated, and the newbie list is
                    // searched only when the daily list has no match.
                    return
                }
            }

            // 获取新手任务列表
            taskState?.NoobTasks?.let {
                // 获取要修改的任务信息
                it.firstOrNull { t -> t.UnionName == taskUnionName }?.let { task ->
                    // 更新数据(根据给出的"剩余次数"反向推算)
                    task.DayTurn = task.MaxTime - leftTime
                    // Same derivation as for daily tasks: MaxTime 3 with leftTime 1 gives DayTurn
                    // 2.
                    task.CompletedStep = completedStep
                    task.NextTime = nextTime
                    task.LastTime = ts
                    // 防止出现负数
                    if (task.DayTurn < 0) {
                        task.DayTurn = 0
                    }
                    // 将更新后的任务信息进行存储
                    val contentTerms = toJson(taskState)
                    AppState.saveUserConfig(
                        UserConfigModel(
                            "task_status" + uid,
                            contentTerms,
                            ts
                        )
                    )
                    // When no list holds the name, only the user's total saved above has changed.
                    return
                }
            }
        }
    }

    /**
     * Creates a new Gson on each call and serializes the bean's fields by reflection, so the
     * stored JSON mirrors the bean's field names.
     */
    private fun toJson(any: Any): String {
        return Gson().toJson(any)
    }

    /**
     * 申请提现
     *
     * @param token 用户校验
     * @return 申请后更新钱返回Amount(提现后的钱)
     */
    fun applyWithdraw(
        v: String,
        packageName: String,
        qid: String,
        token: String,
        money: String,
        cinstId: String
    ): Pair<String, String?> {
        UiThreadCheck.check()
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time
        // The fresh Guid and the single timeStamp go into the body, the ts query value, the
        // signature input and the saved config rows alike.
        val Guid = UUID.randomUUID().toString()
        // The body carries only the timestamp, Guid, token and cinstId; the amount is not part of
        // it.
        val ParameterData =
            "{" +
                    "\"Timestamp\": \"" + timeStamp + "\"," +
                    "\"Guid\": \"" + Guid + "\"," +
                    "\"UserToken\": \"" + token + "\"," +
                    "\"CinstId\": \"" + cinstId + "\"" +
                    "}"

        val baseUrl = "https://integral.api.example/CashFlow/ApplyForWechat"
        // money is appended after the sign parameter, so it is outside what signRequest receives,
        // which is the base URL without a query plus the body text.
        val url = baseUrl +
                "?v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            token
        ) +
                "&money=" + money

        // The same body string given to signRequest is sent as the POST body, with the user token
        // in a Bearer Authorization header.
        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "Bearer $token")
            .setBody(ParameterData)
            .build()
        // All later checks work on this reply text, and every failure path returns it as the first
        // element.
        val responseText = client.executeSync(client.post(null))

        try {
            // A failure code or a missing data object ends the call here, with the raw reply
            // returned and nothing changed locally.
            val dataObj = parseWrapper(responseText) ?: return Pair(responseText, null)
            if (BaseConfig2.isDebug) {
                Logger.logDebug(TAG, dataObj.toString())
            }
            // 申请提现后更新钱(Amount)
            val money = AppState.getJsonString("Amount", dataObj)
            // 更新积分数据
            val userInfoBean = IntegralManager.getUserRepository().userInfo
                ?: return Pair(responseText, null)

            // Amount is taken from the reply's data as given and replaces the in-memory balance
            // before the user bean is saved under "user_info".
            userInfoBean.Amount = money
            val content = toJson(userInfoBean)
            AppState.saveUserConfig(UserConfigModel("user_info", content, timeStamp))
            // 获取任务信息，对"首次提现"任务进行更新
            val taskState = IntegralManager.getTaskRepository().taskDescState
            val uid = userInfoBean.ID
            // The "FirstCash" task is looked up in the newbie list first and in the daily list
            // only when it is absent there.
            var firstWithdrawTask =
                taskState?.NoobTasks?.find { it.UnionName == "FirstCash" } // 新手任务中查找
            if (firstWithdrawTask == null) {
                firstWithdrawTask = taskState?.DayTasks?.find { it.UnionName == "FirstCash" } // 每日任务中查找
            }
            firstWithdrawTask?.run {
                // The task is marked only while uses remain and it is not yet done. With DayTurn
                // 0, MaxTime 1 and CompletedStep 0, CompletedStep becomes 1; a later withdrawal
                // then sees CompletedStep 1 and skips this block.
                if (DayTurn < MaxTime && CompletedStep == 0) { // 次数未用完且未完成
                    CompletedStep = 1
                    LastTime = timeStamp
                    // 更新任务存储信息
                    val contentTerms = toJson(taskState!!)
                    // The task state is saved before the event is posted, so the stored copy
                    // already holds the finished step when "FirstCash" is announced.
                    AppState.saveUserConfig(
                        UserConfigModel(
                            "task_status" + uid,
                            contentTerms,
                            timeStamp
                        )
                    )
                    // 通知首次提现任务已完成
                    EventBus.getDefault().post(ValueHolder().apply { value = "FirstCash" })
                }
            }

            // Success is reported as an empty first element plus the new Amount, whether or not a
            // FirstCash task was found.
            return Pair("", money)
        } catch (e: Exception) {
        }

        // Exceptions from parsing or saving are swallowed and reach this fallback, which reports
        // failure with the raw reply.
        return Pair(responseText, null)
    }

    /**
     * 绑定手机
     *
     * @param token 用户校验
     * @param mobile 用户手机号
     * @param authCode 用户手机号短信验证码
     * @return 绑定结果
     */
    fun bindMobile(
        v: String,
        packageName: String,
        qid: String,
        token: String,
        mobile: String,
        authCode: String
    ): Pair<Boolean, String> {
        UiThreadCheck.check()
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time
        // deviceId is read from the task repository here, whereas mobileLogin takes it as a
        // parameter.
        val deviceId = IntegralManager.getTaskRepository().deviceId

        val Guid = UUID.randomUUID().toString()
        // The body is built from a map and serialized by AppState.toJsonString; that exact string
        // is both signed and sent.
        val parameterData = mapOf(
            "Mobile" to mobile,
            "AuthCode" to authCode,
            "Timestamp" to timeStamp,
            "Guid" to Guid,
            "UserToken" to token,
            "DeviceId" to deviceId
        )
        val ParameterData = AppState.toJsonString(parameterData)
        // Same base URL as mobileLogin, but here it is signed with the user's token and sent with
        // a Bearer header.
        val baseUrl = "https://auth.api.example/api/Token/MobileLogin"
        val url = baseUrl + "?" +
                "v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            token
        )
        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "Bearer $token")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))

        try {
            // The code is read from the root object instead of through parseWrapper, so a success
            // reply with no data object still counts.
            val jObj = JSONObject(responseText)
            val status = jObj.optString("code")
            // optString yields an empty string when code is absent, so such replies fall through
            // to the failure return.
            if (status == "10000") {

                // 更新用户信息
                val userInfoBean = IntegralManager.getUserRepository().userInfo ?: return Pair(
                    false,
                    responseText
                )

                // Only Mobile changes on the held user, set to the number the caller passed,
                // before the bean is saved under "user_info".
                userInfoBean.Mobile = mobile
                val content = toJson(userInfoBean)
                AppState.saveUserConfig(UserConfigModel("user_info", content, timeStamp))
                // The raw reply is the second element on both the success and the failure paths.
                return Pair(true, responseText)
            }
        } catch (e: Exception) {
        }
        return Pair(false, responseText)
    }

    /**
     * Binds a payment identity to the user. The body carries uid as UnionId, platform as
     * BindChannel, name, icon and openId. On a code of "10000", only openId is kept locally, as
     * WxOpenId, before the user bean is saved. The raw reply is returned with true on success and
     * false otherwise.
     */
    fun bindWithdrawWx(
        v: String,
        packageName: String,
        qid: String,
        token: String,
        uid: String, // WeChat Union Id
        openId: String,
        platform: String,
        name: String,
        icon: String,
        channel: String,
    ): Pair<Boolean, String> {
        UiThreadCheck.check()
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time

        val Guid = UUID.randomUUID().toString()
        val parameterData = mapOf(
            "UnionId" to uid,
            "BindChannel" to platform,
            "NickName" to name,
            "Photo" to icon,
            "OpenId" to openId,

            "Timestamp" to timeStamp,
            "Guid" to Guid,
            "UserToken" to token,
        )

        val ParameterData = AppState.toJsonString(parameterData)
        val baseUrl = "https://integral.api.example/User/BindPayInfo"
        val url = baseUrl + "?" +
                "v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            token
        )

        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "Bearer $token")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))
        try {
            val jObj = JSONObject(responseText)
            val status = jObj.optString("code")
            if (status == "10000") {
                // 更新用户信息
                val userInfoBean = IntegralManager.getUserRepository().userInfo ?: return Pair(
                    false,
                    responseText
                )

                // name and icon are sent to the server but not stored on the held user.
                userInfoBean.WxOpenId = openId
                val content = toJson(userInfoBean)
                AppState.saveUserConfig(UserConfigModel("user_info", content, timeStamp))
                return Pair(true, responseText)
            }
        } catch (e: Exception) {
        }
        return Pair(false, responseText)
    }


    /**
     * 获取新手任务和每日任务列表信息
     *
     * @param token 用户校验
     * @see TaskDescStateBean
     */
    fun getTaskStatus(
        v: String,
        packageName: String,
        qid: String,
        token: String
    ): Pair<String, TaskDescStateBean?> {
        UiThreadCheck.check()
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time

        val Guid = UUID.randomUUID().toString()
        val ParameterData =
            "{" +
                    "\"Timestamp\": \"" + timeStamp + "\"," +
                    "\"Guid\": \"" + Guid + "\"," +
                    "\"UserToken\": \"" + token + "\"" +
                    "}"

        val baseUrl = "https://integral.api.example/Integral/GetTaskStatus"
        val url = baseUrl +
                "?v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            token
        )

        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "Bearer $token")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))
        try {
            // Failure codes return the raw reply and leave the previous task state in the
            // repository untouched.
            val jObj = parseWrapper(responseText) ?: return Pair(
                responseText,
                null
            )
            if (BaseConfig2.isDebug) {
                Logger.logDebug(TAG, jObj.toString())
            }
            // A user must already be in the repository; if none is held, the !! throws, the catch
            // below swallows it, and the call returns failure without saving.
            val userInfo = IntegralManager.getUserRepository().userInfo!!
            val uid = userInfo.ID

            // 保存到本地
            AppState.saveUserConfig(
                UserConfigModel(
                    "task_status" + uid,
                    jObj.toString(),
                    timeStamp
                )
            )

            // The raw data JSON is stored before it is parsed, so if TaskDescStateBean.parseJson
            // throws, the new text is already saved while the repository keeps the old state.
            IntegralManager.getTaskRepository().taskDescState = TaskDescStateBean.parseJson(jObj)
            // An empty ValueHolder signals a general refresh, while task-specific events carry a
            // task name as value.
            EventBus.getDefault().post(ValueHolder())
            // This returns the repository's value, which is the bean assigned just above.
            return Pair("", IntegralManager.getTaskRepository().taskDescState)

        } catch (e: Exception) {
        }
        return Pair(responseText, null)
    }

    /**
     * 获取用户信息
     *
     * @param token 用户校验
     * @param isRefreshUI 是否发送刷新界面的事件
     * @see UserInfoBean
     */
    fun getUserInfo(
        v: String,
        packageName: String,
        qid: String,
        token: String,
        isRefreshUI: Boolean = true
    ): Pair<String, UserInfoBean?> {
        UiThreadCheck.check()
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time
        val Guid = UUID.randomUUID().toString()
        val ParameterData =
            "{" +
                    "\"Timestamp\": \"" + timeStamp + "\"," +
                    "\"Guid\": \"" + Guid + "\"," +
                    "\"UserToken\": \"" + token + "\"" +
                    "}"

        val baseUrl = "https://integral.api.example/User"
        val url = baseUrl +
                "?v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            token
        )

        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "Bearer $token")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))
        try {
            val jObj = parseWrapper(responseText) ?: return Pair(
                responseText,
                null
            )
            if (BaseConfig2.isDebug) {
                Logger.logDebug(TAG, jObj.toString())
            }
            // 本地持久化积分数据
            val userInfo = UserInfoBean.parseJson(jObj)
            // The parsed bean replaces the repository's user object outright rather than merging
            // into it, so local edits made to the old object no longer apply.
            IntegralManager.getUserRepository().userInfo = userInfo
            // The raw data object is stored under the fixed key "user_info", the same key other
            // methods overwrite with the Gson form of the bean.
            AppState.saveUserConfig(
                UserConfigModel(
                    "user_info",
                    jObj.toString(),
                    timeStamp
                )
            )
            // Both login flows call this with the default true, so a successful login also posts
            // the refresh event.
            if (isRefreshUI) {
                EventBus.getDefault().post(ValueHolder())
            }
            return Pair("", userInfo)
        } catch (e: Exception) {
        }
        return Pair(responseText, null)
    }

    /**
     * 手机登陆接口
     * 介绍：登陆获取access_token，接着调用获取用户信息接口获取用户信息，最后创建本地映射关系
     *
     * @param mobile 客户的手机号
     * @param authCode 手机号的验证码
     * @param deviceId 设备信息
     */
    fun mobileLogin(
        v: String,
        packageName: String,
        qid: String,
        mobile: String,
        authCode: String,
        deviceId: String,
        deviceToken: String?
    ): Pair<String, Boolean> {
        UiThreadCheck.check()
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time

        val Guid = UUID.randomUUID().toString()
        // UserToken is empty because no session exists yet; the signature also uses an empty
        // token, and the Authorization header is blank.
        val parameterData = mapOf(
            "Mobile" to mobile,
            "AuthCode" to authCode,
            "Timestamp" to timeStamp,
            "Guid" to Guid,
            "UserToken" to "",
            "DeviceId" to deviceId // 设备标识
        )

        val ParameterData = AppState.toJsonString(parameterData)
        val baseUrl = "https://auth.api.example/api/Token/MobileLogin"
        val url = baseUrl +
                "?v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            ""
        )

        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))
        try {
            // device_id is saved before the reply is checked, so it is stored even when the login
            // fails.
            AppState.saveUserConfig(
                UserConfigModel(
                    "device_id", deviceId, timeStamp
                )
            )
            // parseWrapper may return null here; UserToken.parseJson receives that value, and a
            // null result ends the call with false.
            val jObj = parseWrapper(responseText)
            val userToken = UserToken.parseJson(jObj) ?: return Pair(responseText, false)
            // A second signed request fetches the profile with the new access token; it sets the
            // repository user and saves "user_info" before any token is stored.
            val (message, userInfo) = getUserInfo(v, packageName, qid, userToken.access_token)
            if (userInfo == null) {
                return Pair(message, false)
            }

            // 设置映射关系
            val userInfoDao =
                DatabaseManager.getInstance().getDao(UserDao::class.java, UserInfoModel::class.java)
            // A local row keyed by the server user ID is written with blank profile fields. If
            // saving fails, login aborts before the token is kept, although the user info from the
            // step above stays stored.
            val userInfoModel =
                UserInfoModel().apply {
                    uid = userInfo.ID
                    nickName = ""
                    sex = 0
                    iconUrl = ""
                    platform = ""
                }
            val isSaved = userInfoDao.saveUserInfo(userInfoModel)
            if (!isSaved) {
                return Pair(message, false)
            }

            // 推送
            if (!deviceToken.isNullOrBlank() && deviceToken != userInfo.DeviceToken) {
                // The push token is reported only when present and different from the one on the
                // fetched user; its result is ignored and does not affect login success.
                reportDeviceToken(
                    v,
                    packageName,
                    qid,
                    userToken.access_token,
                    deviceToken
                )
            }

            // The token is set in memory and saved under "user_token" plus the user ID last, so it
            // is kept only once every earlier step has succeeded.
            IntegralManager.getUserRepository().userToken = userToken
            AppState.saveUserConfig(
                UserConfigModel(
                    "user_token" + userInfo.ID,
                    toJson(userToken),
                    timeStamp
                )
            )
            return Pair("", true)
        } catch (e: Exception) {
        }
        return Pair(responseText, false)
    }

    /**
     * c端自动登陆，获取access_token并获取用户信息
     *
     * @param uid 第三方用户id
     * @param openId 第三方平台的唯一识别码
     * @param deviceId 设备信息
     * @param platform 第三方平台
     * @see UserToken
     */
    fun postUserLoginAndRegister(
        v: String,
        packageName: String,
        qid: String,
        uid: String, // 第三方用户id
        openId: String,
        platform: String, // 用户平台
        name: String, // 用户昵称
        sex: Int, // 用户性别
        icon: String, // 用户头像链接
        deviceId: String, // 用户设备标识
        cinstId: String,
        deviceToken: String?

    ): Pair<String, Boolean> {
        // Keys here are lower camel case except CinstId, and sex is sent as a string.
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time
        val Guid = UUID.randomUUID().toString()
        val parameterData = mapOf(
            "unionID" to uid,
            "deviceId" to deviceId,
            "openId" to openId,
            "snsplatform" to platform,
            "nickname" to name,
            "sex" to sex.toString(),
            "photo" to icon,
            "timestamp" to timeStamp,
            "guid" to Guid,
            "userToken" to "",
            "CinstId" to cinstId
        )
        val ParameterData = AppState.toJsonString(parameterData)
        val baseUrl = "https://auth.api.example/api/token/Login"
        val url = baseUrl +
                "?package=" + packageName +
                "&qid=" + qid +
                "&v=" + v +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            ""
        )

        val client = HttpClient.RequestBuilder()
            .addHeader("Authorization", "")
            .setBody(ParameterData)
            .setUrl(url)
            .build()
        val responseText = client.executeSync(client.post(null))
        if (BaseConfig2.isDebug) {
            // 响应中包含token，只记录长度
            Logger.log("结果为(登录)：" + responseText?.length)
        }

        // A null or blank reply returns before device_id is saved, whereas mobileLogin saves it
        // before checking the reply.
        if (responseText == null || responseText.isBlank()) {
            return Pair(responseText, false)
        }

        AppState.saveUserConfig(
            UserConfigModel(
                "device_id", deviceId,
                timeStamp
            )
        )

        //这里是为了获取解码后的响应数据
        val dataObj: JSONObject? = parseWrapper(responseText)

        // No try block surrounds this flow; parseWrapper itself turns malformed JSON into null,
        // which then ends the call through this elvis return.
        val userToken = UserToken.parseJson(dataObj) ?: return Pair(responseText, false)
        // As in mobileLogin, fetching user info here also fills the repository user and posts the
        // refresh event.
        val (message, userInfo) = getUserInfo(
            v,
            packageName,
            qid,
            userToken.access_token
        )
        if (userInfo == null) {
            return Pair(message, false)
        }

        // 推送
        if (!deviceToken.isNullOrBlank() && deviceToken != userInfo.DeviceToken) {
            reportDeviceToken(
                v,
                packageName,
                qid,
                userToken.access_token,
                deviceToken
            )
        }

        // Unlike mobileLogin, no local UserDao row is written; the token is stored last under
        // "user_token" plus the user ID.
        IntegralManager.getUserRepository().userToken = userToken
        AppState.saveUserConfig(
            UserConfigModel(
                "user_token" + userInfo.ID,
                toJson(userToken),
                timeStamp
            )
        )
        return Pair("", true)
    }


    /**
     * 用本地保存的refresh_token刷新access_token，并替换本地保存的token数据
     *
     * @see UserToken
     */
    @Synchronized
    fun refreshUserToken(
        v: String,
        packageName: String,
        qid: String,
        refreshToken: String
    ): Pair<Boolean, String> {
        // @Synchronized locks on the ZhttpIntegral object, so two refreshes cannot interleave, and
        // a later one reads the refresh_token an earlier one has saved.
        UiThreadCheck.check()
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time

        val Guid = UUID.randomUUID().toString()

        // 本地token
        val token = IntegralManager.getUserRepository().userToken!!.refresh_token

        // The refresh_token read from the repository serves as the body's UserToken, the signing
        // token and the Bearer credential.
        val ParameterData =
            "{" +
                    "\"Timestamp\": \"" + timeStamp + "\"," +
                    "\"Guid\": \"" + Guid + "\"," +
                    "\"UserToken\": \"" + token + "\"" +
                    "}"

        val baseUrl = "https://auth.api.example/api/Token"
        val url = baseUrl +
                "?v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            token
        )

        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "Bearer $token")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))
        try {
            val dataObj = parseWrapper(responseText) ?: return Pair(
                false,
                responseText
            )
            val userTokenBean = UserToken.parseJson(dataObj) ?: return Pair(
                false,
                responseText
            )
            // 本地持久化刷新后的token
            val storedToken =
                IntegralManager.getUserRepository().userToken ?: return Pair(
                    false,
                    responseText
                )
            // Both the stored token and the user are required; the user only supplies the ID for
            // the storage key.
            val userInfoBean = IntegralManager.getUserRepository().userInfo ?: return Pair(
                false,
                responseText
            )
            // All four fields are copied into the existing repository token object instead of
            // replacing it, so every holder of that reference sees the new access token.
            with(storedToken) {
                access_expires = userTokenBean.access_expires
                access_token = userTokenBean.access_token
                refresh_token = userTokenBean.refresh_token
                refresh_expires = userTokenBean.refresh_expires
            }
            val content = toJson(storedToken)
            AppState.saveUserConfig(
                UserConfigModel(
                    "user_token" + userInfoBean.ID,
                    content,
                    timeStamp
                )
            )
            // The raw reply is returned alongside true on success as well.
            return Pair(true, responseText)
        } catch (e: Exception) {
        }
        return Pair(false, responseText)
    }

    /**
     * 上报任务完成信息
     * 介绍：完成新手，和日常任务，领取积分。
     *
     * @param unionName 任务的唯一标识
     * @param token 用户校验
     * @return Pair<Boolean,String>
     */
    fun reportingTask(
        unionName: String,
        v: String,
        packageName: String,
        qid: String,
        token: String,
        cinstId: String,
        power: String = ""
    ): Pair<Boolean, String> {

        // deviceId comes from the task repository, while the token is taken as a parameter rather
        // than read from the stored one.
        val deviceId = IntegralManager.getTaskRepository().deviceId
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time

        val Guid = UUID.randomUUID().toString()
        // Power defaults to an empty string and is always included in the body.
        val parameterData = mapOf(
            "UnionName" to unionName,
            "deviceId" to deviceId,
            "Timestamp" to timeStamp,
            "Guid" to Guid,
            "UserToken" to token,
            "CinstId" to cinstId,
            "Power" to power
        )
        val ParameterData = AppState.toJsonString(parameterData)
        val baseUrl = "https://integral.api.example/Integral/v2"
        val url = baseUrl + "?" +
                "v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            token
        )
        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "Bearer $token")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))

        try {
            val jObj = parseWrapper(responseText) ?: return Pair(
                false,
                responseText
            )
            if (BaseConfig2.isDebug) {
                Logger.logDebug(TAG, jObj.toString())
            }
            // 任务可领取的次数
            val leftTime = jObj.optInt("LeftTimes")
            // 获得的积分
            val gainIntegral = jObj.optInt("GainIntegral")
            // 总积分
            val totalIntegral = jObj.optInt("TotalIntegral")
            // 获取完成的步数
            val completedStep = jObj.optInt("CompletedStep")
            // 获取下次任务执行的时间
            val nextTime = AppState.getJsonDouble("NextTime", jObj)

            // optInt gives 0 for a missing field, so a success reply without GainIntegral counts
            // as nothing earned: the call returns false with an empty message and changes no local
            // state.
            if (gainIntegral == 0) {
                return Pair(false, "")
            }
            // 更新任务内容
            updateTaskInfo(
                unionName,
                leftTime,
                gainIntegral,
                totalIntegral,
                timeStamp,
                completedStep,
                nextTime
            )
            // 通知任务积分已到账
            EventBus.getDefault().post(ValueHolder().apply { value = unionName })
            // On success the second element is the earned points as text, for example "20" for
            // GainIntegral 20; the local task update and the event both happen before this return.
            return Pair(true, gainIntegral.toString())
        } catch (e: Exception) {
        }

        return Pair(false, responseText)
    }

    /**
     * 发送短信验证码（登录接口用）
     *
     * @param mobile 客户的手机号
     * @param deviceId 设备信息
     * @return 发送结果 成功返回true 失败返回false
     */
    fun sendMobileLoginSmsCode(
        v: String,
        packageName: String,
        qid: String,
        mobile: String,
        deviceId: String
    ): Pair<Boolean, String> {
        UiThreadCheck.check()
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time

        val Guid = UUID.randomUUID().toString()
        // No session exists yet, so UserToken, the signing token and the Authorization header are
        // all empty, and deviceId comes from the caller.
        val parameterData = mapOf(
            "Mobile" to mobile,
            "Timestamp" to timeStamp,
            "Guid" to Guid,
            "UserToken" to "",
            "DeviceId" to deviceId
        )
        val ParameterData = AppState.toJsonString(parameterData)
        val baseUrl = "https://auth.api.example/api/Token/SmsCode"
        val url = baseUrl + "?" +
                "v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            ""
        )

        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))
        try {
            // Success is judged from the root code alone, and the reply text is returned unchanged
            // either way.
            val jObj = JSONObject(responseText)
            val status = jObj.optString("code")
            if (status == "10000") {
                return Pair(true, responseText)
            }
        } catch (e: Exception) {
        }
        return Pair(false, responseText)
    }


    /**
     * 发送短信验证码
     *
     * @param token 用户校验
     * @param mobile 用户手机号
     * @return 发送结果 成功返回true 失败返回false
     */
    fun sendSmsCode(
        v: String,
        packageName: String,
        qid: String,
        token: String,
        mobile: String
    ): Pair<Boolean, String> {
        UiThreadCheck.check()
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time
        // Unlike the login code request, deviceId is read from the task repository and the user's
        // token is sent and signed.
        val deviceId = IntegralManager.getTaskRepository().deviceId

        val Guid = UUID.randomUUID().toString()
        val parameterData = mapOf(
            "Mobile" to mobile,
            "Timestamp" to timeStamp,
            "Guid" to Guid,
            "UserToken" to token,
            "DeviceId" to deviceId
        )
        val ParameterData = AppState.toJsonString(parameterData)
        val baseUrl = "https://integral.api.example/User/smscode"
        val url = baseUrl + "?" +
                "v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            token
        )

        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "Bearer $token")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))
        try {
            val jObj = JSONObject(responseText)
            val status = jObj.optString("code")
            if (status == "10000") {
                return Pair(true, responseText)
            }
        } catch (e: Exception) {
        }
        return Pair(false, responseText)
    }

    /**
     * 上报设备推送Token
     *
     * @param token 用户校验
     * @param deviceToken 设备推送ID
     * @return 发送结果 成功返回true 失败返回false
     */
    fun reportDeviceToken(
        v: String,
        packageName: String,
        qid: String,
        token: String,
        deviceToken: String
    ): Pair<Boolean, String> {
        UiThreadCheck.check()
        // The login flows call this after fetching user info and discard its result, so a failure
        // here does not undo a login.
        val deviceId = IntegralManager.getTaskRepository().deviceId
        val cTime = NetworkUtils.getCurrentTime()
        val timeStamp = cTime.time

        val Guid = UUID.randomUUID().toString()
        val parameterData = mapOf(
            "DeviceToken" to deviceToken,
            "deviceId" to deviceId,
            "Timestamp" to timeStamp,
            "Guid" to Guid,
            "UserToken" to token
        )
        val ParameterData = AppState.toJsonString(parameterData)
        val baseUrl = "https://integral.api.example/User/DeviceToken"
        val url = baseUrl + "?" +
                "v=" + v +
                "&package=" + packageName +
                "&qid=" + qid +
                "&ts=" + timeStamp +
                "&sign=" + AppState.signRequest(
            timeStamp.toString(),
            Guid,
            baseUrl,
            ParameterData,
            token
        )

        val client = HttpClient.RequestBuilder()
            .setUrl(url)
            .addHeader("Authorization", "Bearer $token")
            .setBody(ParameterData)
            .build()
        val responseText = client.executeSync(client.post(null))
        try {
            // The code is checked on the root object, so a success reply needs no data object.
            val jObj = JSONObject(responseText)
            val status = jObj.optString("code")
            if (status == "10000") {
                return Pair(true, responseText)
            }
        } catch (e: Exception) {
        }
        return Pair(false, responseText)
    }

    /**
     * 解析响应，code为10000时返回data，否则返回null
     */
    fun parseWrapper(json: String): JSONObject? {
        // A blank reply is rejected before JSONObject is built, since parsing an empty string
        // would throw.
        if (json.isBlank()) return null
        return try {
            val root = JSONObject(json)
            // optString turns a numeric code into text, so both "10000" and 10000 in the reply
            // match.
            val code = root.optString("code")
            val data = root.optJSONObject("data")
            // Both checks must hold. {"code":"10000","data":{...}} yields the data object, while a
            // success code with data missing or not an object yields null, as does any other code.
            if (code == "10000") data else null
        } catch (e: Exception) {
            // Malformed JSON yields null instead of an exception, so callers handle it the same
            // way as a failure code.
            null
        }
    }
}
