/*
 * currentDate returns a new Date holding the time of the call.
 */
package com.core.baselibrary.util

import java.util.Date

object TimeUtils {
    fun currentDate(): Date = Date()
}
