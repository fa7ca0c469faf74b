// Stand-in for the points server (integral.api.example, integral.example) and the sign-in server
// (auth.api.example): users, points, tasks, tokens and SMS codes live in memory; new users' tasks and
// the blocked numbers come from stubs/data/points/points.json. No SMS is sent: smsCode() tells the code.
package com.calsavik.stubs

import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object PointsEndpoints {
    class User(val id: String, var mobile: String, var unionId: String, val data: JSONObject) {
        var amount = BigDecimal(data.getJSONObject("NewUser").getString("Amount"))
        var integral = 0
        var wxOpenId = ""
        var deviceToken = ""
        var wake = JSONObject().put("Number", "").put("Stage", 0)
        val tasks = JSONObject().put("Attendance", JSONObject(data.getJSONObject("Attendance").toString()))
            .put("DayTasks", newTasks(data.getJSONArray("DayTasks"))).put("NoobTasks", newTasks(data.getJSONArray("NoobTasks")))

        fun json(): JSONObject = JSONObject().put("ID", id).put("Amount", amount.toPlainString())
            .put("InviteCode", "I$id").put("Integral", integral).put("WxOpenId", wxOpenId)
            .put("Mobile", mobile).put("DeviceToken", deviceToken)
    }

    private class Token(val userId: String, val access: String, val refresh: String, var accessExpires: Long)

    private val users = ConcurrentHashMap<String, User>()
    private val tokens = ConcurrentHashMap<String, Token>()
    /** Mobile number to (code, time sent). */
    private val smsCodes = ConcurrentHashMap<String, Pair<String, Long>>()

    fun register() {
        StubServer.route("/api/Token/SmsCode") { sendSms(it) }
        StubServer.route("/User/smscode") { req -> authorized(req) { sendSms(req) } }
        StubServer.route("/api/Token/MobileLogin") { mobileLogin(it) }
        StubServer.route("/api/token/Login") { thirdPartyLogin(it) }
        StubServer.route("/api/Token") { refresh(it) }
        StubServer.route("/User") { req -> authorized(req) { ok(it.json()) } }
        StubServer.route("/User/BindPayInfo") { req -> authorized(req) { bindPay(it, body(req)) } }
        StubServer.route("/User/DeviceToken") { req ->
            authorized(req) { it.deviceToken = body(req).optString("DeviceToken"); ok(null) }
        }
        StubServer.route("/Integral/GetTaskStatus") { req -> authorized(req) { ok(taskState(it)) } }
        StubServer.route("/Integral/v2") { req -> authorized(req) { report(it, body(req)) } }
        StubServer.route("/CashFlow/ApplyForWechat") { req -> authorized(req) { withdraw(it, req.query["money"]) } }
        StubServer.route("/WakeActivity") { req -> authorized(req) { ok(it.wake) } }
        StubServer.route("/WakeActivity/Log") { req ->
            authorized(req) {
                val b = body(req)
                it.wake = JSONObject().put("Number", b.optString("Number")).put("Stage", b.optInt("Stage"))
                ok(null)
            }
        }
    }

    /** The code last sent to [mobile], as the user reads it from the SMS. */
    fun smsCode(mobile: String): String? = smsCodes[mobile]?.first

    /** Makes every access token stale, as when hours have passed: the next call gets 401. */
    fun expireAccessTokens() = tokens.values.forEach { it.accessExpires = 0 }

    private fun data() = JSONObject(StubServer.data("points/points.json"))

    private fun newTasks(template: JSONArray) = JSONArray().apply {
        for (i in 0 until template.length()) {
            val t = JSONObject(template.getJSONObject(i).toString())
            for (key in listOf("Duration", "DayTurn", "CompletedStep", "NextTime", "LastTime")) if (!t.has(key)) t.put(key, 0)
            put(t)
        }
    }

    private fun body(req: StubRequest) = if (req.body.isBlank()) JSONObject() else JSONObject(req.body)

    private fun ok(data: JSONObject?) = StubResponse(200, JSONObject().put("code", "10000").put("msg", "ok")
        .apply { if (data != null) put("data", data) }.toString())

    private fun fail(msg: String) = StubResponse(200, JSONObject().put("code", "-99999").put("msg", msg).toString())

    private fun status(code: Int) = StubResponse(code, "")

    private fun bearer(req: StubRequest) = req.headers["authorization"].orEmpty().removePrefix("Bearer ").trim()

    private fun authorized(req: StubRequest, handler: (User) -> StubResponse): StubResponse {
        val token = tokens[bearer(req)]
        if (token == null || token.access != bearer(req) || token.accessExpires < System.currentTimeMillis()) return status(401)
        return handler(users.getValue(token.userId))
    }

    private fun blocked(mobile: String) = data().getJSONArray("BlockedMobiles").let { a ->
        (0 until a.length()).any { a.getString(it) == mobile }
    }

    private fun sendSms(req: StubRequest): StubResponse {
        val mobile = body(req).optString("Mobile")
        if (!Regex("^1[3-9]\\d{9}$").matches(mobile)) return fail("手机号格式错误")
        if (blocked(mobile)) return status(403)
        val last = smsCodes[mobile]
        if (last != null && System.currentTimeMillis() - last.second < 60_000) return status(429)
        smsCodes[mobile] = (1000..9999).random().toString() to System.currentTimeMillis()
        return ok(null)
    }

    /** Signs in by number and code, or, with a token, binds the number to that user. */
    private fun mobileLogin(req: StubRequest): StubResponse {
        val b = body(req)
        val mobile = b.optString("Mobile")
        if (blocked(mobile)) return status(403)
        if (smsCodes[mobile]?.first != b.optString("AuthCode")) return fail("验证码错误")
        smsCodes.remove(mobile)
        if (bearer(req).isNotEmpty()) {
            return authorized(req) { user -> user.mobile = mobile; ok(null) }
        }
        val user = users.values.firstOrNull { it.mobile == mobile } ?: newUser(mobile, "")
        return ok(issue(user))
    }

    private fun thirdPartyLogin(req: StubRequest): StubResponse {
        val unionId = body(req).optString("unionID")
        if (unionId.isBlank()) return fail("登录失败")
        val user = users.values.firstOrNull { it.unionId == unionId } ?: newUser("", unionId)
        return ok(issue(user))
    }

    private fun refresh(req: StubRequest): StubResponse {
        val old = tokens.values.firstOrNull { it.refresh == bearer(req) } ?: return status(401)
        tokens.remove(old.access)
        return ok(issue(users.getValue(old.userId)))
    }

    private fun newUser(mobile: String, unionId: String): User {
        val user = User((100000 + users.size + 1).toString(), mobile, unionId, data())
        users[user.id] = user
        return user
    }

    private fun issue(user: User): JSONObject {
        val now = System.currentTimeMillis()
        val token = Token(user.id, UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""),
            now + data().getLong("TokenHours") * 3_600_000)
        tokens[token.access] = token
        return JSONObject().put("access_token", token.access).put("refresh_token", token.refresh)
            .put("access_expires", token.accessExpires).put("refresh_expires", now + 30L * 24 * 3_600_000)
    }

    private fun taskState(user: User) = JSONObject(user.tasks.toString()).put("TotalIntegral", user.integral)

    private fun findTask(user: User, unionName: String): JSONObject? =
        listOf("DayTasks", "NoobTasks").map { user.tasks.getJSONArray(it) }.flatMap { a -> (0 until a.length()).map { a.getJSONObject(it) } }
            .firstOrNull { it.optString("UnionName") == unionName }

    /** Claims a task's points: a check-in day once, any other task up to MaxTime turns. */
    private fun report(user: User, b: JSONObject): StubResponse {
        val unionName = b.optString("UnionName")
        val now = System.currentTimeMillis()
        val attendance = user.tasks.getJSONObject("Attendance")
        val result = JSONObject().put("LeftTimes", 0).put("CompletedStep", 1).put("NextTime", 0)
        val gain: Int
        if (unionName == attendance.getString("UnionName")) {
            val days = attendance.getJSONArray("DaysStatus")
            val today = (0 until days.length()).map { days.getJSONObject(it) }
                .first { it.getInt("DayCount") == attendance.getInt("DayLocation") }
            if (today.optBoolean("IsDone")) return status(429)
            today.put("IsDone", true)
            gain = today.getInt("Integral")
        } else {
            val task = findTask(user, unionName) ?: return fail("任务不存在")
            val max = task.getInt("MaxTime")
            if (task.getInt("DayTurn") >= max) return status(429)
            val turn = task.getInt("DayTurn") + 1
            val next = now + task.getInt("Duration") * 1000L
            task.put("DayTurn", turn).put("LastTime", now).put("NextTime", next).put("CompletedStep", if (turn >= max) 1 else 0)
            gain = if (task.getInt("Integral") > 0) task.getInt("Integral") else b.optString("Power").toIntOrNull() ?: 0
            result.put("LeftTimes", max - turn).put("CompletedStep", task.getInt("CompletedStep")).put("NextTime", next)
        }
        user.integral += gain
        return ok(result.put("GainIntegral", gain).put("TotalIntegral", user.integral))
    }

    private fun bindPay(user: User, b: JSONObject): StubResponse {
        if (b.optString("OpenId").isBlank()) return fail("绑定失败")
        user.wxOpenId = b.getString("OpenId")
        return ok(null)
    }

    /** Pays [money] out to the bound WeChat account; the first payout completes the FirstCash task. */
    private fun withdraw(user: User, money: String?): StubResponse {
        if (user.wxOpenId.isBlank()) return fail("请先绑定微信")
        val sum = money?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: return fail("提现金额错误")
        if (sum > user.amount) return fail("余额不足")
        user.amount -= sum
        findTask(user, "FirstCash")?.put("CompletedStep", 1)
        return ok(JSONObject().put("Amount", user.amount.toPlainString()))
    }
}
