/*
 * Turns the server's `data` object into a string map, or null when there is no object.
 */
package com.calsavik.batterydoctor.data

import org.json.JSONObject

/**
 * 首页流量数据：服务端 data 对象的各字段（按字符串保存）
 */
class DataFlowBean(val values: Map<String, String>) {
    companion object {
        fun parseJson(json: JSONObject?): DataFlowBean? {
            if (json == null) return null
            // Each key maps to `optString`'s text form, e.g. `{"a":1}` becomes `a` → "1"; nested
            // objects become their JSON text.
            return DataFlowBean(json.keys().asSequence().associateWith { json.optString(it) })
        }
    }
}
