package com.calsavik.batterydoctor.config

import app.common.base.contract.HomeTabContract
import com.google.gson.JsonSyntaxException
import com.calsavik.batterydoctor.api.ApiClient
import com.calsavik.batterydoctor.data.HomeTabBean
import com.calsavik.batterydoctor.network.GsonHolder
import com.calsavik.batterydoctor.network.JsonObserver
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * 首页 Tab 加载器（Loader）
 *
 * 角色：对应 HomeTabContract.Loader，回答“显示哪些 Tab？”
 * 数据流：requestHomeTabs() → queryCategories() → listener.onTabs() 或 onError()
 *
 * 逻辑步骤：
 *   1. 通知 Listener Loading
 *   2. 调用 ApiClient.queryCategories()
 *   3. 若返回码为 "10000" → 解析 CategoryList 并回调 onTabs(list)
 *   4. 若返回非 10000 的 code → 回调 onError(code, msg)
 *   5. 若 JsonSyntaxException 或 JSONException → 回调 onError("-404", "json exception")
 *   6. 网络失败 → 回调 onError(code, msg)
 */
class HomeTabLoader(private val listener: HomeTabContract.Listener? = null) :HomeTabContract.Loader {
    override fun requestHomeTabs() {
        // onLoading is sent before the request, ahead of the onTabs or onError that follows.
        listener?.onLoading()
        ApiClient().queryCategories(object : JsonObserver() {
            override fun onFailure(code: Int ,msg:String){
                listener?.onError(code.toString(), msg)
            }

            override fun onSuccess(retString: String) {
                try {
                    val json = JSONObject(retString)
                    // ReturnCode is compared as a string. A missing key gives "", which is
                    // reported through onError with code "".
                    val returnCode = json.optString("ReturnCode")
                    if ("10000" != returnCode) {
                        listener?.onError(returnCode, json.optString("Msg"))
                    } else {
                        val categoryList = json.optString("CategoryList")
                        //TypeToken 子类的 type 即保留泛型信息的 Type
                        val type: Type = HomeTabTypeToken().type

                        //使用 Gson 解析
                        // fromJson returns null for empty input (no CategoryList), which gives
                        // no tabs.
                        val tabs = GsonHolder.gson.fromJson<List<HomeTabBean>>(categoryList, type) ?: emptyList()

                        listener?.onTabs(tabs)
                    }
                } catch (e: JsonSyntaxException) {
                    // Gson syntax errors in CategoryList.
                    listener?.onError("-404", "json exception")
                } catch (e: JSONException) {
                    // Malformed response text.
                    listener?.onError("-404", "json exception")
                }
            }


        })
    }

}
