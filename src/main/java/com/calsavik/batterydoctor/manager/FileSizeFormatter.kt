package com.calsavik.batterydoctor.manager

import android.content.Context
import java.util.Locale

/** Formats byte counts for the cleaner as "number,unit", e.g. "12.5,MB". */
object FileSizeFormatter {

    private val UNITS = arrayOf("B", "KB", "MB", "GB", "TB")

    fun formatSize(context: Context, size: Long): String {
        var value = size.toDouble()
        var unit = 0
        while (value >= 1024 && unit < UNITS.lastIndex) {
            value /= 1024
            unit++
        }
        // A point, never the locale's comma: the comma separates the number from the unit.
        return String.format(Locale.US, if (unit == 0) "%.0f" else "%.1f", value) + "," + UNITS[unit]
    }
}
