package com.talviren.commonlib.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    /** The current time in [pattern]. */
    fun formatNow(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

    /** Now moved by [days] (negative = earlier), in [pattern]. */
    fun getTimeByOffsetDays(days: Int, pattern: String): String {
        val calendar = Calendar.getInstance()
        // Calendar.add carries into months and years: 31 December plus 1 is 1 January.
        calendar.add(Calendar.DAY_OF_YEAR, days)
        return SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.time)
    }

    /** A time in seconds since the epoch, in [pattern]. */
    fun format(seconds: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(seconds * 1000))

    /**
     * Truncates: 1999 ms is 1 second.
     */
    fun nowSeconds(): Long = System.currentTimeMillis() / 1000

    /** [value] read with [pattern], in seconds since the epoch; 0 when it cannot be read. */
    fun toSeconds(value: String?, pattern: String): Long {
        // Null or empty gives 0, the same as unreadable text.
        if (value.isNullOrEmpty()) return 0
        return try {
            // Milliseconds divided by 1000, matching nowSeconds and format.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(value).time / 1000
        } catch (e: ParseException) {
            0
        }
    }
}
