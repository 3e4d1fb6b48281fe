/*
 * Turns seconds into localized duration text or a clock readout, dates into clock, relative or
 * patterned text, and patterned text into epoch milliseconds. Duration and relative-date
 * formatting read the application from ActivityStack for string resources and locale, while the
 * other functions use only their arguments. Most formats fix Locale.US so digits and separators
 * stay the same whatever the device language.
 */
package com.melnenix.liveai.util

import android.content.Context
import com.zhike.naitangai.R
import manager.ActivityStack
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    const val MINUTE_MILLIS = (60L * 1000)
    const val HOUR_MILLIS = MINUTE_MILLIS * 60
    const val DAY_MILLIS = HOUR_MILLIS * 24
    const val WEEK_MILLIS = DAY_MILLIS * 7
    const val MONTH_MILLIS = DAY_MILLIS * 31
    /**
     * A month is a flat 31 days and a year is 12 such months, which is 372 days.
     */
    const val YEAR_MILLIS = DAY_MILLIS * 31 * 12

    /**
     * Builds the text by cascading units: seconds alone, then minutes above 60 s, then hours above
     * 60 min, then days at 24 h or more. For 3725 this gives 62 min 5 s, then 1 h 2 min 5 s, which
     * is returned early because it is under 24 h. For 90000 it gives 25 h, so the result is 1 day
     * 1 h 0 min 0 s.
     */
    fun formatDurationSeconds(second: Long): String {
        val context = (ActivityStack.getInstance().getApplication())
        val ms = 60L
        var s = second.toString() + context.getString(R.string.date_second_short)
        if (second > ms) {
            val leftSecond: Long = second % ms
            val allMinute = second / ms
            s = allMinute.toString() + context.getString(R.string.date_minute_short) + leftSecond + context.getString(R.string.date_second_short)
            if (allMinute > ms) {
                val leftMinute = allMinute % ms
                val allHour = allMinute / ms
                s = allHour.toString() + context.getString(R.string.date_hour_short) + leftMinute +
                        context.getString(R.string.date_minute_short) +
                        leftSecond + context.getString(R.string.date_second_short)

                val hours = 24L
                val leftHour = allHour % hours
                // When the whole hours divide evenly by 24, only the day count is kept, so 86400
                // gives 1 day.
                s = if (leftHour == 0L) {
                    val allDay = allHour / hours
                    (allDay.toString() + context.getString(R.string.date_day_short))
                } else if (allHour > hours) {
                    val allDay = allHour / hours
                    (allDay
                            .toString() + context.getString(R.string.date_day_short)
                            + leftHour + context.getString(R.string.date_hour_short)
                            + leftMinute + context.getString(R.string.date_minute_short)
                            + leftSecond + context.getString(R.string.date_second_short))
                } else {
                    return s
                }
            }
        }

        return s
    }

    /**
     * Gives HH:MM:SS from one hour up and MM:SS below that, with each field zero-padded. For
     * example, 3725 gives 01:02:05, 125 gives 02:05 and 45 gives 00:45. Hours do not wrap at 24.
     */
    fun formatClock(timeSeconds: Int): String {
        val second = timeSeconds % 60
        val totalMinute = timeSeconds / 60
        var hour = 0
        var min = 0
        if (totalMinute <= 0) {
            hour = 0
            min = totalMinute
        } else {
            min = totalMinute % 60;
            hour = totalMinute / 60;
        }
        return if (hour > 0) {
            "${if (hour >= 10) "$hour" else "0$hour"}:" +
                    "${if (min >= 10) "$min" else "0$min"}:" +
                    "${if (second >= 10) "$second" else "0$second"}"
        } else if (totalMinute > 0) {
            "${if (min >= 10) "$min" else "0$min"}:" +
                    "${if (second < 10) "0$second" else "$second"}"
        } else {
            "00:" +
                    "${if (second < 10) "0$second" else "$second"}"
        }
    }

    fun formatHourMinute(date: Date?): String {
        if (date == null) {
            return ""
        }
        // %tR is the 24-hour hour:minute form, such as 14:05.
        return String.format(Locale.US, "%tR", date)
    }

    fun getLocale(context: Context): Locale {
        // The first entry is the highest-priority configured locale.
        return context.getResources().getConfiguration().getLocales().get(0)
    }

    /**
     * If a ParseException is thrown, the current time taken before parsing is returned instead.
     */
    fun parseTimeMillis(dateString: String?, pattern: String?): Long {
        val dateFormat: DateFormat = SimpleDateFormat(pattern, Locale.US)
        var date = Date()
        try {
            date = dateFormat.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date.time
    }

    /**
     * Compares the date against three midnight boundaries: the start of this year, the start of
     * this week and the start of today. Dates from earlier years give mm/dd/yy and earlier dates
     * this year give mm/dd. Earlier dates this week give the weekday name in the app locale, and
     * today or later gives HH:mm.
     */
    fun formatRelativeDate(date: Date?): String {
        if (date == null) {
            return ""
        }
        val context = ActivityStack.getInstance().getApplication()
        val locale = if (context == null) Locale.getDefault() else getLocale(context)
        val rightNow = Calendar.getInstance()
        rightNow[Calendar.HOUR_OF_DAY] = 0
        rightNow[Calendar.MINUTE] = 0
        rightNow[Calendar.SECOND] = 0
        rightNow[Calendar.MILLISECOND] = 0
        val weekDate = Calendar.getInstance()
        // Day 1 is Sunday, so setting DAY_OF_WEEK to 1 moves this calendar back to this week's
        // Sunday.
        weekDate.firstDayOfWeek = 1
        weekDate[Calendar.DAY_OF_WEEK] = 1
        weekDate[Calendar.HOUR_OF_DAY] = 0
        weekDate[Calendar.MINUTE] = 0
        weekDate[Calendar.SECOND] = 0
        weekDate[Calendar.MILLISECOND] = 0
        val yearDate = Calendar.getInstance()
        yearDate[Calendar.DAY_OF_YEAR] = 1
        yearDate[Calendar.HOUR_OF_DAY] = 0
        yearDate[Calendar.MINUTE] = 0
        yearDate[Calendar.SECOND] = 0
        yearDate[Calendar.MILLISECOND] = 0
        val time: Long = rightNow.getTimeInMillis()
        val weekTime: Long = weekDate.getTimeInMillis()
        val yearTime: Long = yearDate.getTimeInMillis()
        val stamp = date.time

        val result = if (stamp < yearTime) {
            String.format(Locale.US, "%tD", date) // mm/dd/yy
        } else if (stamp < weekTime) {
            String.format(Locale.US, "%1\$tm/%1\$td", date) // mm/dd
        } else if (stamp < time) {
            String.format(locale, "%tA", date) // Day of week
        } else {
            String.format(Locale.US, "%tR", date) // hh:mm
        }
        return result

    }

    fun formatDate(date: Date?, format: String?): String {
        val sdf = SimpleDateFormat(format, Locale.US)
        return sdf.format(date)
    }
}
