/*
 * Holds one task record as a data class and turns a JSON array of task objects into a list of
 * them. parseJson reads each array entry by key through AppState helpers, in constructor-parameter
 * order, and returns the accumulated list.
 */
package com.app.modelintegral.data.bean

import com.core.baselibrary.util.AppState
import org.json.JSONArray

/**
 * Property names match the JSON keys read in parseJson exactly, so renaming a property means
 * changing its key string there too.
 */
data class TaskInfoBean(var UnionName:String?, //联盟名称
                        var TaskName:String?, //任务名称
                        var TaskDesc:String?, //任务描述
                        var Url:String?, //任务链接
                        var Duration:Int, //访问时长
                        var DurationList:String?,
                        var Integral:Int,//积分
                        var IntegralDesc:String?,
                        var DayTurn:Int,//每天任务数量
                        var MaxTime:Int, //任务次数
                        var ButtonName:String, //按钮名称
                        var CompletedStep:Int,//已完成
                        var CompletionStep:Int,//总步骤
                        var NextTime:Double,
                        var LastTime:Long
) {
    companion object {
        /**
         * Each call builds a new list whose beans follow the array order.
         */
        fun parseJson(jsonArr: JSONArray?): List<TaskInfoBean> {
            val objList = mutableListOf<TaskInfoBean>()
            // A null or empty array returns the empty list without entering the try block.
            if (null == jsonArr || jsonArr.length() == 0)
                return objList
            try {
                val len = jsonArr.length()
                for (i in 0 until len) {
                    // getJSONObject throws for an entry that is not a JSON object.
                    val json = jsonArr.getJSONObject(i)
                    // Arguments are positional, so they must follow the constructor order;
                    // Integral is seventh and DayTurn ninth, and swapping two Int keys would still
                    // compile but fill the wrong fields.
                    objList.add(
                        TaskInfoBean(
                            AppState.getJsonString("UnionName", json),
                            AppState.getJsonString("TaskName", json),
                            AppState.getJsonString("TaskDesc", json),
                            AppState.getJsonString("Url", json),
                            AppState.getJsonInt("Duration", json),
                            AppState.getJsonString("DurationList", json),
                            AppState.getJsonInt("Integral", json),
                            AppState.getJsonString("IntegralDesc", json),
                            AppState.getJsonInt("DayTurn", json),
                            AppState.getJsonInt("MaxTime", json),
                            AppState.getJsonString("ButtonName", json),
                            AppState.getJsonInt("CompletedStep", json),
                            AppState.getJsonInt("CompletionStep", json),
                            AppState.getJsonDouble("NextTime", json),
                            AppState.getJsonLong("LastTime", json)
                        )
                    )
                }
            } catch (e: java.lang.Exception) {
            }
            // Any exception ends the loop but keeps the beans added before it, so a five-entry
            // array whose third entry fails yields two beans.
            return objList;
        }

    }
}
