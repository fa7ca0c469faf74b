/*
 * Static helpers kept in a companion object, whose context and process names are set by init.
 * requireContext and getSystemServiceByName throw until init runs, and the process getters return
 * null until then. User configs go through the UserConfigDao from the DatabaseManager singleton:
 * lookups by key use a raw query, and saveUserConfig then inserts or updates. The other helpers
 * build a JSON object string from a map, read typed JSONObject values with defaults, check running
 * services by class name, and hex-encode a digest, which signRequest applies to joined request
 * fields.
 */
package com.core.baselibrary.util

import android.app.ActivityManager
import android.content.Context
import com.core.baselibrary.BaseConfig2
import com.core.baselibrary.dao.UserConfigDao
import com.core.baselibrary.db.DatabaseManager
import com.core.baselibrary.modle.UserConfigModel
import java.security.MessageDigest
import org.json.JSONObject

class AppState {
    companion object {
        private var appContext: Context? = null
        private var processName: String? = null
        private var mainProcessName: String? = null

        /**
         * Keys and String values are quoted through quote, while other values go through
         * StringBuilder.append, so numbers and booleans appear bare. E.g. mapOf("a" to 1, "b" to
         * "x") gives {"a":1,"b":"x"}, and an empty map gives {}.
         */
        fun toJsonString(params: Map<String, Any>): String {
            val builder = StringBuilder()
            builder.append("{")
            if (params.isNotEmpty()) {
                params.entries.forEach {
                    builder.append(quote(it.key))
                      .append(":")

                    if (it.value is String) {
                        builder.append(quote(it.value as String))
                    } else {
                        builder.append(it.value)
                    }

                    builder.append(",")
                }
                // Drops the comma left after the last entry. It runs only for a non-empty map, so
                // it never removes the opening brace.
                builder.deleteCharAt(builder.length - 1)
            }

            builder.append("}")
            return builder.toString()
        }

        /** [text] as a JSON string: quotes, backslashes and control characters escaped, all else as is. */
        private fun quote(text: String): String {
            val builder = StringBuilder("\"")
            for (c in text) {
                if (c == '"' || c == '\\') builder.append('\\').append(c)
                else if (c < ' ') builder.append("\\u%04x".format(c.code))
                else builder.append(c)
            }
            return builder.append("\"").toString()
        }

        /**
         * Errors from getting the DAO or clearing are printed and swallowed, so callers get no
         * signal of failure.
         */
        fun clearUserConfigs() {
            try {
                DatabaseManager.getInstance().getDao(UserConfigDao::class.java, UserConfigModel::class.java)
                    .clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun deleteUserConfig(model: UserConfigModel?) {
            // A null model, or a null or blank key, makes this a no-op.
            if (model != null && !model.key.isNullOrBlank()) {
                try {
                    // The delete gets a new model built from the key alone, not the caller's
                    // instance.
                    val newModel = UserConfigModel(model.key)
                    DatabaseManager.getInstance()
                        .getDao(UserConfigDao::class.java, UserConfigModel::class.java)
                        .delete(newModel)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Throws until init has been called; after that, the context stored by init is returned.
         */
        fun requireContext(): Context? {
            if (appContext == null) {
                throw IllegalStateException("library is used before initialize!")
            }

            return appContext
        }

        fun getProcessName(): String? = processName

        fun getMainProcessName(): String? = mainProcessName

        fun getSystemServiceByName(name: String): Any?{
            if (appContext == null) {
                throw IllegalStateException("library is used before initialize!")
            }
            return appContext!!.getSystemService(name)
        }

        /**
         * Must run before requireContext or getSystemServiceByName. A later call replaces all
         * three values.
         */
        fun init(ctx: Context, name: String, mainProcessName: String) {
            appContext = ctx
            processName = name
            AppState.mainProcessName = mainProcessName
        }

        fun isServiceRunning(context: Context, name: String): Boolean {
            try {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Only the first 100 services the ActivityManager reports are checked, each
                // compared by exact class name.
                val runningService = am.getRunningServices(100)
                for (service in runningService) {
                    if (service.service.className == name) {
                        return true
                    }
                }
            } catch (e: Exception) {
                if (BaseConfig2.isDebug) {
                    Logger.log("runningService exception $e")
                }
            }

            return false

        }

        /**
         * The getJson helpers share one pattern. isNull is true for a missing key and for an
         * explicit JSON null, and both give the default. Otherwise the opt call coerces the value
         * and falls back to its own default if that fails.
         */
        fun getJsonBoolean(key: String, obj: JSONObject): Boolean {
            return if (obj.isNull(key)) {
                false
            } else {
                obj.optBoolean(key)
            }
        }

        fun getJsonDouble(key: String, obj: JSONObject): Double {
            return if (obj.isNull(key)) {
                0.0
            } else {
                obj.optDouble(key, 0.0)
            }
        }

        fun getJsonInt(key: String, obj: JSONObject): Int {
            return if (obj.isNull(key)) {
                0
            } else {
                obj.optInt(key)
            }
        }

        fun getJsonLong(key: String, obj: JSONObject): Long {
            return if (obj.isNull(key)) {
                0
            } else {
                obj.optLong(key)
            }
        }

        fun getJsonString(key: String, obj: JSONObject): String {
            return if (obj.isNull(key)) {
                ""
            } else {
                obj.optString(key)
            }
        }

        /**
         * Any exception while hashing or encoding returns "" instead of propagating.
         */
        fun digestHex(content: String, upper: Boolean): String{
            val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
            try {
                val bytes = content.toByteArray()

                //获得 MessageDigest 对象
                val mdInst = MessageDigest.getInstance("")
                //使用指定的字节更新摘要
                mdInst.update(bytes)
                //获得摘要
                val md = mdInst.digest()
                //把摘要转换成十六进制的字符串形式
                val j = md.size
                val str = CharArray(j * 2)
                var k = 0
                for (i in 0 until j) {
                    val byte0 = md[i]
                    // Each byte becomes two lowercase hex digits, high nibble first. Masking with
                    // 0x0f removes sign extension, e.g. byte -1 gives -1 ushr 4 = 0x0FFFFFFF, and
                    // 0x0f = 15, so "ff".
                    str[k++] = hexDigits[byte0.toInt().ushr(4) and 0x0f]
                    str[k++] = hexDigits[byte0.toInt() and 0x0f]
                }

                val tmp = String(str)
                if (tmp.isEmpty()) {
                    return ""
                }

                // With upper set, the result is the 16 characters at indexes 8 until 24, still
                // lowercase. A digest under 12 bytes makes substring throw, and the catch returns
                // "".
                return if (upper) tmp.substring(8, 24) else tmp
            } catch (e: Exception) {
                return ""
            }

        }

        fun findUserConfig(key: String): UserConfigModel? {
            if (key.isBlank()) {
                return null
            }
            try {
                val configs = DatabaseManager.getInstance()
                    .getDao(UserConfigDao::class.java, UserConfigModel::class.java)
                    .queryRaw("select * from tb_user_config where key='${key.replace("'", "''")}'")
                if (configs.isNullOrEmpty()) {
                    return null
                }
                // With several matching rows only the first is returned, and any exception also
                // yields null.
                return configs[0]
            } catch (e: Exception) {
                return null
            }
        }

        fun signRequest(
            ts: String,
            guid: String,
            host: String,
            body: String,
            token: String,
            methodReq: String = "POST"
        ): String {
            // Fields are joined with no separators in the order method, host, body, ts, guid,
            // token. Any change in that order changes the returned lowercase hex.
            val sb = StringBuilder()
            sb.append(methodReq)
            sb.append(host.removePrefix(if (!host.startsWith("")) "" else ""))
            sb.append(body)
            sb.append(ts);
            sb.append(guid)
            sb.append(token)
            sb.append("")
            return digestHex(sb.toString(), false)
        }

        fun saveUserConfig(config: UserConfigModel) {
            if (config.key.isNullOrBlank()) {
                return
            }
            try {
                val dao = DatabaseManager.getInstance().getDao(UserConfigDao::class.java, UserConfigModel::class.java)
                val matched = dao.queryRaw("select * from tb_user_config where key='${config.key?.replace("'", "''")}'")

                // No row with this key means insert. Otherwise the existing row is updated,
                // matched through a model carrying only its stored key.
                if (matched.isNullOrEmpty()) {
                    dao.insert(config)
                } else {
                    val where = UserConfigModel(matched[0].key)
                    dao.update(config, where)
                }
            } catch (e: Exception) {
                // Failures are printed and swallowed, so the caller can't tell whether the config
                // was saved.
                e.printStackTrace()
            }
        }
    }
}
