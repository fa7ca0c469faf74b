package com.app.modelintegral.data.bean

import com.core.baselibrary.util.AppState
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

/**
 * <p>签到中心</p>: the days of the check-in round; today is the day whose dayCount equals dayLocation.
 * Saved with Gson inside TaskDescStateBean, so each field is written under the server's key.
 */
data class TaskSignBean(
    @SerializedName("UnionName") var unionName: String?,
    @SerializedName("DayLocation") var dayLocation: Int,
    @SerializedName("DaysStatus") var daysStatus: List<DayStatus>?
) {
    data class DayStatus(
        @SerializedName("DayCount") var dayCount: Int,
        @SerializedName("IsDone") var isDone: Boolean
    )

    companion object {
        fun parseJson(json: JSONObject?): TaskSignBean? {
            if (json == null) return null
            val days = json.optJSONArray("DaysStatus")
            val daysStatus = (0 until (days?.length() ?: 0)).map {
                val day = days!!.getJSONObject(it)
                DayStatus(AppState.getJsonInt("DayCount", day), AppState.getJsonBoolean("IsDone", day))
            }
            return TaskSignBean(
                AppState.getJsonString("UnionName", json),
                AppState.getJsonInt("DayLocation", json),
                daysStatus
            )
        }
    }
}
