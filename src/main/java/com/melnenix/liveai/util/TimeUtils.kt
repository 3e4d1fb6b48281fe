/*
 * Converts between millisecond timestamps and text, and compares instants. Two parsers read
 * "yyyy-MM-dd HH:mm:ss" as Asia/Shanghai time: one uses SimpleDateFormat and the other uses
 * java.time on API 26+. Both report a failed parse to the crash reporter and return 0, so a caller
 * cannot tell a failure from the epoch itself. Formatting and day comparison use the device's
 * default zone and locale. No state is kept, and each call builds its own formatter or calendar.
 */
package com.melnenix.liveai.util

import android.os.Build
import androidx.annotation.RequiresApi
import com.tencent.bugly.crashreport.CrashReport
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

// 时间工具类
object TimeUtils {

    /**
     * 判断两个时间戳是否相差大于等于一周（7天）
     * @param timestamp1 第一个时间戳（毫秒）
     * @param timestamp2 第二个时间戳（毫秒）
     * @return 如果两个时间相差大于等于一周返回true，否则返回false
     */
    fun isOneWeekApart(timestamp1: Long, timestamp2: Long): Boolean {
        // 7*24*60*60*1000 = 604,800,000 ms. abs makes argument order irrelevant, so (0, 604800000)
        // gives true and (0, 604799999) gives false.
        val oneWeekInMillis = 7L * 24 * 60 * 60 * 1000 // 一周的毫秒数
        return abs(timestamp1 - timestamp2) >= oneWeekInMillis
    }

    // 判断当前时间和给定的时间戳在同一天
    fun isSameDay(date: Long): Boolean {
        // Both calendars use the default zone and compare calendar fields, not elapsed time. For
        // example, 23:59 and 00:01 the next day are two minutes apart but are not the same day.
        val today = android.icu.util.Calendar.getInstance()
        val currentYear = today.get(android.icu.util.Calendar.YEAR)
        val currentMonth = today.get(android.icu.util.Calendar.MONTH)
        val currentDay = today.get(android.icu.util.Calendar.DAY_OF_MONTH)

        val calendar = android.icu.util.Calendar.getInstance()
        calendar.timeInMillis = date
        val dateYear = calendar.get(android.icu.util.Calendar.YEAR)
        val dateMonth = calendar.get(android.icu.util.Calendar.MONTH)
        val dateDay = calendar.get(android.icu.util.Calendar.DAY_OF_MONTH)

        return currentYear == dateYear && currentMonth == dateMonth && currentDay == dateDay
    }

    /**
     * 将后台返回的时间字符串转换为时间戳（中国时区）
     * @param serverTime 后台返回的时间字符串，格式：yyyy-MM-dd HH:mm:ss
     * @return 对应的时间戳（毫秒），如果解析失败返回0
     */
    fun parseServerTime(serverTime: String): Long {
        return try {
            // A new formatter per call means no SimpleDateFormat instance is shared between
            // threads. By default it parses leniently, so an out-of-range field such as month 13
            // rolls over instead of failing.
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // Example: "... 08:00:00" on any day maps to 00:00 UTC on that day, because Shanghai
            // is UTC+8 with no daylight saving.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("Asia/Shanghai") // 设置为中国时区
            val date = simpleDateFormat.parse(serverTime)
            date?.time ?: 0L
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            0L // 解析失败返回0
        }
    }

    /**
     * 将后台返回的时间字符串转换为时间戳（中国时区）- 使用 Java 8 时间 API
     * @param serverTime 后台返回的时间字符串，格式：yyyy-MM-dd HH:mm:ss
     * @return 对应的时间戳（毫秒），如果解析失败返回0
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun parseServerTimeWithJavaTime(serverTime: String): Long {

        return try {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            // Unlike SimpleDateFormat.parse, this requires the whole string to match the pattern,
            // and month 13 throws instead of rolling over.
            val localDateTime = LocalDateTime.parse(serverTime, formatter)
            val zonedDateTime =
                localDateTime.atZone(ZoneId.of("Asia/Shanghai")) // 设置为中国时区
            zonedDateTime.toInstant().toEpochMilli()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
            0L // 解析失败返回0
        }
    }

    /**
     * 将指定时间戳转换为日期格式字符串
     * @param timestamp 时间戳（毫秒）
     * @return 格式化后的日期字符串（yyyy.MM.dd格式）
     */
    fun formatDate(timestamp: Long): String {
        return formatDateWithPattern(timestamp, "yyyy.MM.dd")
    }

    /**
     * 将指定时间戳转换为自定义格式的日期字符串
     * @param timestamp 时间戳（毫秒）
     * @param pattern 日期格式模式，例如："yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd", "MM-dd HH:mm"等
     * @return 格式化后的日期字符串
     */
    fun formatDateWithPattern(timestamp: Long, pattern: String): String {
        // The text is rendered in the default zone. An invalid pattern throws
        // IllegalArgumentException, which is not caught here.
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        return sdf.format(Date(timestamp))
    }
}
