package com.app.modelintegral.data.bean

import com.core.baselibrary.util.AppState
import org.json.JSONObject

/** The WakeActivity state: the number and stage last reported through WakeActivity/Log. */
data class DailyAttendanceBean(val Number: String, val Stage: Int) {
    companion object {
        fun parseJson(json: JSONObject): DailyAttendanceBean? {
            return DailyAttendanceBean(AppState.getJsonString("Number", json), AppState.getJsonInt("Stage", json))
        }
    }
}
