package com.melnenix.liveai.util

import android.app.Application
import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

/** The chat's message times (DateUtils) and the once-a-day / once-a-week dialog rules (TimeUtils). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DateFormattingTest {

    /** Android's own classes (TimeUtils' calendar) read Robolectric's clock: set it to now, as on a device. */
    @Before
    fun setClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    private fun daysAgo(days: Int, hour: Int, minute: Int = 0): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_YEAR, -days)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0)
    }

    @Test
    fun relativeDateShowsTimeWeekdayMonthDayOrFullDate() {
        val now = Calendar.getInstance()
        assertEquals("08:05", DateUtils.formatRelativeDate(daysAgo(0, 8, 5).time))

        val lastYear = Calendar.getInstance().apply { set(now[Calendar.YEAR] - 1, Calendar.DECEMBER, 31, 12, 0) }
        assertEquals("12/31/%02d".format((now[Calendar.YEAR] - 1) % 100), DateUtils.formatRelativeDate(lastYear.time))

        // Before this week's Sunday, within this year.
        val lastWeek = daysAgo(8, 12)
        if (lastWeek[Calendar.YEAR] == now[Calendar.YEAR]) {
            val expected = "%02d/%02d".format(lastWeek[Calendar.MONTH] + 1, lastWeek[Calendar.DAY_OF_MONTH])
            assertEquals(expected, DateUtils.formatRelativeDate(lastWeek.time))
        }
        // Earlier this week: the weekday's name (a Sunday has no earlier day in its week).
        val yesterday = daysAgo(1, 12)
        if (now[Calendar.DAY_OF_WEEK] != Calendar.SUNDAY) {
            val weekday = DateFormatSymbols.getInstance(Locale.US).weekdays[yesterday[Calendar.DAY_OF_WEEK]]
            assertEquals(weekday, DateUtils.formatRelativeDate(yesterday.time))
        }
    }

    @Test
    fun dialogIntervalsCountWholeWeeksAndCalendarDays() {
        val week = 7L * 24 * 60 * 60 * 1000
        assertTrue(TimeUtils.isOneWeekApart(1_000L, 1_000L + week))
        assertTrue(TimeUtils.isOneWeekApart(1_000L + week, 1_000L))
        assertFalse(TimeUtils.isOneWeekApart(1_000L, week))

        assertTrue(TimeUtils.isSameDay(daysAgo(0, 0).timeInMillis))
        assertFalse(TimeUtils.isSameDay(daysAgo(1, 23, 59).timeInMillis))
    }
}
