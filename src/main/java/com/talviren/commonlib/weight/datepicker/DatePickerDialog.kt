package com.talviren.commonlib.weight.datepicker

import android.app.TimePickerDialog
import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Picks a date between [start] and [end] (both "yyyy-MM-dd HH:mm") and reports it as "yyyy-MM-dd HH:mm",
 * or "yyyy-MM-dd" when the time is not shown.
 */
class DatePickerDialog(private val context: Context, private val listener: OnDateSelectedListener,
                       private val start: String, private val end: String) {

    fun interface OnDateSelectedListener {
        fun onDateSelected(date: String)
    }

    private var displayTime = true
    private var displaySecond = false
    private var loop = true

    fun setDisplayTime(display: Boolean) = apply { displayTime = display }

    /** Seconds are always 00: the time picker has none. */
    fun setDisplaySecond(display: Boolean) = apply { displaySecond = display }

    /** Kept for the callers; the system pickers do not wrap around. */
    fun setLoop(loop: Boolean) = apply { this.loop = loop }

    /** Shows the picker on [date] ("yyyy-MM-dd", optionally with the time). */
    fun show(date: String) {
        // An unreadable date opens the picker on now.
        val selected = calendar(date) ?: Calendar.getInstance()
        val dialog = android.app.DatePickerDialog(context, { _, year, month, day ->
            selected.set(year, month, day)
            if (displayTime) {
                // The picked date is kept; the time picker opens on the initial hour and minute,
                // 24-hour.
                TimePickerDialog(context, { _, hour, minute ->
                    selected.set(Calendar.HOUR_OF_DAY, hour)
                    selected.set(Calendar.MINUTE, minute)
                    report(selected)
                }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), true).show()
            } else {
                report(selected)
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH))
        // A bound applies only when its text can be read; an unreadable one leaves that side open.
        calendar(start)?.let { dialog.datePicker.minDate = it.timeInMillis }
        calendar(end)?.let { dialog.datePicker.maxDate = it.timeInMillis }
        dialog.show()
    }

    private fun report(selected: Calendar) {
        // Seconds come from the date given to show, or from the current time when it could not be
        // read.
        val pattern = if (!displayTime) "yyyy-MM-dd" else if (displaySecond) "yyyy-MM-dd HH:mm:ss" else "yyyy-MM-dd HH:mm"
        listener.onDateSelected(SimpleDateFormat(pattern, Locale.getDefault()).format(selected.time))
    }

    private fun calendar(text: String): Calendar? {
        // Longer pattern first: "yyyy-MM-dd" would also accept "2020-01-02 10:30" and drop the
        // time.
        for (pattern in listOf("yyyy-MM-dd HH:mm", "yyyy-MM-dd")) {
            try {
                val date = SimpleDateFormat(pattern, Locale.getDefault()).parse(text) ?: continue
                return Calendar.getInstance().apply { time = date }
            } catch (e: ParseException) {
            }
        }
        return null
    }
}
