// Stand-in for Umeng analytics (MobclickAgent), which is not served here. It sends nothing: it keeps each
// event it is given, in order, and writes it to the log, so that a run can see what the app reported.
package com.umeng.analytics

import android.content.Context
import android.util.Log
import java.util.Collections

object MobclickAgent {
    /** The events reported so far: "id: label". */
    @JvmStatic
    val events: MutableList<String> = Collections.synchronizedList(ArrayList())

    @JvmStatic
    fun onEvent(context: Context, eventId: String, label: String) {
        events.add("$eventId: $label")
        Log.i("MobclickAgent", "event $eventId: $label")
    }
}
