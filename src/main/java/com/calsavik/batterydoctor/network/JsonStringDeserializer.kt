/*
 * Gson deserializer that yields any JSON value as a string. Objects and arrays become their JSON
 * text, null becomes an empty string, and primitives become their string form, so {"a":1} gives
 * the text {"a":1} and 5 gives "5".
 */
package com.calsavik.batterydoctor.network

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type


/**
 * 字符串解析器
 */
class JsonStringDeserializer : JsonDeserializer<Any> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Any {
        return if (json.isJsonObject || json.isJsonArray) {
            json.toString()
        } else {
            if (json.isJsonNull) "" else json.asString
        }
    }
}
