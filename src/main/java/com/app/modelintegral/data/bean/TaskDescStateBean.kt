/*
 * Builds the task-center summary (total points, sign-in data, daily tasks and newcomer tasks) from
 * JSON. It accepts either raw text or an already parsed JSONObject. Both overloads read the same
 * four keys and hand the nested object and arrays to the TaskSignBean and TaskInfoBean parsers.
 */
package com.app.modelintegral.data.bean

import com.core.baselibrary.util.AppState
import org.json.JSONObject

/**
 * <p>任务中心简略描述</p>
 */
data class TaskDescStateBean(
    val TotalIntegral: Int,//累计积分
    val Attendance: TaskSignBean?,//签到中心
    val DayTasks: List<TaskInfoBean>, //日常任务
    val NoobTasks: List<TaskInfoBean>  //新手任务
) {

    companion object {


        /**
         * Blank or whitespace-only text returns null before JSONObject is built, so it never
         * reaches the constructor. Malformed text throws and is caught below.
         */
        fun parseJson(json: String): TaskDescStateBean? {
            if (json.isBlank()) return null
            try {
                val jsonObject = JSONObject(json)
                val totalIntegral = AppState.getJsonInt("TotalIntegral", jsonObject)
                // optJSONObject yields null when Attendance is absent or not an object, and that
                // null is passed on to TaskSignBean.parseJson unchanged.
                val attendanceJson = jsonObject.optJSONObject("Attendance")
                val attendance = TaskSignBean.parseJson(attendanceJson)
                // optJSONArray likewise yields null for a missing or non-array value.
                val dayTaskArr = jsonObject.optJSONArray("DayTasks")
                val dayTaskList = TaskInfoBean.parseJson(dayTaskArr)
                val newTaskArr = jsonObject.optJSONArray("NoobTasks")
                val newTaskList = TaskInfoBean.parseJson(newTaskArr)
                return TaskDescStateBean(
                    TotalIntegral = totalIntegral,
                    Attendance = attendance,
                    DayTasks = dayTaskList,
                    NoobTasks = newTaskList
                )
            } catch (exc: java.lang.Exception) {
                // Any exception from the JSON library or the sub-parsers discards the whole
                // summary rather than returning a partial one.
                return null
            }
        }

        /**
         * Runs the same steps as the string overload without the blank check.
         */
        fun parseJson(obj: JSONObject): TaskDescStateBean? {
            try {
                val totalIntegral = AppState.getJsonInt("TotalIntegral", obj)
                val attendanceJson = obj.optJSONObject("Attendance")
                val attendance = TaskSignBean.parseJson(attendanceJson)
                val dayTaskArr = obj.optJSONArray("DayTasks")
                val dayTaskList = TaskInfoBean.parseJson(dayTaskArr)
                val newTaskArr = obj.optJSONArray("NoobTasks")
                val newTaskList = TaskInfoBean.parseJson(newTaskArr)
                return TaskDescStateBean(
                    TotalIntegral = totalIntegral,
                    Attendance = attendance,
                    DayTasks = dayTaskList,
                    NoobTasks = newTaskList
                )
            } catch (exc: java.lang.Exception) {
                return null
            }
        }

    }

}
