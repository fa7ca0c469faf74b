/*
 * Date helpers built on Calendar and SimpleDateFormat, all working in the device's default time
 * zone with English formatting. parseTime and formatTime turn any failure into null, and the other
 * methods either build on them or read Calendar fields directly.
 */
package com.calsavik.batterydoctor.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    fun getTimeDiff(serverTime: Long, currentTime: Long, time: String?): Long? {
        var timeDiff = serverTime - currentTime
        // With a time such as "08:30", the server's yyyyMMdd day is joined to it and parsed as
        // yyyyMMddHH:mm. That gives the gap to that clock time on the server's day rather than to
        // serverTime itself. Text not in HH:mm form makes parseTime return null, and the !! then
        // throws.
        if (null != time) {
            val datePrefix = formatTime(serverTime, "yyyyMMdd")
            timeDiff = parseTime(datePrefix + time, "yyyyMMddHH:mm")!! - currentTime
        }
        return timeDiff
    }

    val monthDayDate: Date
        get() {
            val t = System.currentTimeMillis()
            val month = getMonth(t)
            val day = getDayOfMonth(t)
            val monString = if (month < 10) "0$month" else month.toString()
            val dayString = if (day < 10) "0$day" else day.toString()
            val tString = "1990$monString$dayString"
            val time = parseTime(tString, "yyyyMMdd")
            return Date(time!!)
        }

    fun toDate(timestamp: Long): Date {
        return Date(timestamp)
    }

    fun getDayOfMonth(timestamp: Long): Int {
        val c = Calendar.getInstance()
        c.time = Date(timestamp)
        return c[Calendar.DAY_OF_MONTH]
    }

    fun getMonth(timestamp: Long): Int {
        val c = Calendar.getInstance()
        c.time = Date(timestamp)
        // Calendar months count from 0, so this returns 1 to 12.
        return c[Calendar.MONTH] + 1
    }

    /**
     * 转时间
     */
    fun parseTime(timeStr: String, formatStr: String): Long? {
        return try {
            val sdf = SimpleDateFormat(formatStr, Locale.ENGLISH)
            sdf.timeZone = TimeZone.getDefault()
            val d1 = sdf.parse(timeStr)
            d1.time
        } catch (e: Exception) {
            null
        }
    }

    fun formatTime(timestamp: Long, formatStr: String): String? {
        return try {
            val sdf = SimpleDateFormat(
                formatStr,
                Locale.ENGLISH
            )
            sdf.timeZone = TimeZone.getDefault()
            sdf.format(timestamp)
        } catch (e: Exception) {
            null
        }
    }

    fun getYear(timestamp: Long): Int {
        val c = Calendar.getInstance()
        c.time = Date(timestamp)
        return c[Calendar.YEAR]
    }

    fun getDaysInMonth(year: Int, month: Int): Int {
        val cal = Calendar.getInstance()
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month - 1
        // Here the month is 1-based. Rolling day 1 back by one wraps to the month's last day
        // without changing the month, so month 2 of a leap year gives 29.
        cal[Calendar.DATE] = 1
        cal.roll(Calendar.DATE, -1)
        return cal[Calendar.DATE]
    }

    const val DATE_TIME_FORMAT = "yyyy:MM:dd:HH:mm"
    const val DATE_FORMAT = "yyyy:MM:dd"
    const val COMPACT_FORMAT = "yyyyMMddHHmmssSSS"

    /**
     * 是否同一天
     */
    fun isSameDay(next: Long?, pre: Long): Boolean {
        // A null next means now. Both instants are compared as yyyyMMdd strings in the local zone.
        val now = next ?: System.currentTimeMillis()
        val dateNext = formatTime(now, "yyyyMMdd")!!
        val datePre = formatTime(pre, "yyyyMMdd")!!
        return dateNext == datePre
    }

    fun isWeekend(t: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.time = Date(t)
        val w = cal[Calendar.DAY_OF_WEEK]
        return if (w == Calendar.SUNDAY || w == Calendar.SATURDAY) {
            true
        } else {
            false
        }
    }
}
