/*
 * Fetches home feed data and caches it in PrefStore as serialized DataFlowBean JSON. The loader
 * has no listener, so results are visible only through the stored string.
 */
package com.calsavik.batterydoctor.config

import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.data.DataFlowBean
import com.calsavik.batterydoctor.helper.decodeText
import com.calsavik.batterydoctor.helper.logError
import com.calsavik.batterydoctor.manager.PrefStore
import com.calsavik.batterydoctor.network.GsonHolder
import com.calsavik.batterydoctor.network.JsonObserver
import org.json.JSONObject

/**
 * 用户流量数据加载器（Loader）
 *
 * 角色：DataFlowContract.Loader 的实现，负责流量数据的网络拉取与本地保存。
 *
 * 数据流：
 *   requestDataFlow() → ApiClient.queryHomeFeed(DataFlowCallback)
 *     → DataFlowCallback.onSuccess(): 解码返回文本 → 解析 DataFlowBean → PrefStore.setDataFlow(json)
 */
class DataFlowLoader : DataFlowContract.Loader {
    private var request: JsonObserver? = null

    /**
     * 发起流量数据拉取请求。
     */
    override fun requestDataFlow() {
        val observer = DataFlowCallback()
        request = observer
        ApiClient().queryHomeFeed(observer)
    }

    /**
     * 流量数据拉取回调：
     *   • 解码返回文本（decodeText）
     *   • code 为 10000 时从 data 构建 DataFlowBean 并序列化，结果非空白时保存
     *   • 其他 code 时保存空字符串
     */
    class DataFlowCallback() : JsonObserver() {

        /**
         * Network failures are ignored, so the previously cached value stays.
         */
        override fun onFailure(code: Int ,msg:String) {}

        override fun onSuccess(retString: String) {
            val decoded = decodeText(retString)
            try {
                val json = JSONObject(decoded)
                val code = json.optString("code")
                val data: DataFlowBean?
                if (code.toInt() == 10000) {
                    val dataObject = json.optJSONObject("data")
                    data = DataFlowBean.parseJson(dataObject)
                    // A null Gson instance or a blank result leaves the previous cache in place.
                    val dataInfo = GsonHolder.gson?.toJson(data)
                    if (dataInfo != null && dataInfo.isNotBlank()) {
                        PrefStore.setDataFlow(dataInfo)
                    }
                } else {
                    // Any other numeric code clears the cache to an empty string.
                    PrefStore.setDataFlow("")
                }

            } catch (e: Exception) {
                // 流量数据解析失败 — 只记录日志。
                logError("dataflow", "data flow  exception   $e")
            }
        }

    }
}
