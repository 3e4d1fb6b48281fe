/*
 * Opens the daily sign-in screen for an account with no candy and checks the month calendar held
 * by its DailySignAdapter, along with the sign-in button. A tap signs today and pays candy. A day
 * already signed through the API shows as signed, and the tap then sends nothing. todayStatus
 * finds today's cell by year and day of year.
 */
package com.melnenix.liveai.mine

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.model.ResponseClass
import com.melnenix.liveai.AppTestBase
import com.melnenix.liveai.http.api.SignSignInApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.activity.DailySignActivity
import com.melnenix.liveai.ui.adapter.DailySignAdapter
import com.zhike.naitangai.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.util.Calendar

/** Daily sign-in: the calendar of the month and the sign-in of today. */
class DailySignTest : AppTestBase() {

    /** The sign status the calendar holds for today (1 signed). */
    private fun todayStatus(screen: DailySignActivity): Int {
        val adapter = screen.findViewById<RecyclerView>(R.id.calendarRecyclerView).adapter as DailySignAdapter
        val today = Calendar.getInstance()
        // first throws if the grid holds no cell for today.
        return (0 until adapter.itemCount).map { adapter.getItem(it) }.first {
            val day = Calendar.getInstance().apply { time = it.date }
            day[Calendar.YEAR] == today[Calendar.YEAR] && day[Calendar.DAY_OF_YEAR] == today[Calendar.DAY_OF_YEAR]
        }.signStatus
    }

    @Test
    fun signingInMarksTodayAndPaysTheReward() {
        val account = "13800001501"
        server.setCandy(account, 0)
        signIn(account)
        val screen = Robolectric.buildActivity(DailySignActivity::class.java).setup().get()
        val button = screen.findViewById<TextView>(R.id.tvBtnConfirm)
        // Whole weeks, at least five, and every day of this month among them.
        val calendar = screen.findViewById<RecyclerView>(R.id.calendarRecyclerView).adapter as DailySignAdapter
        val days = (0 until calendar.itemCount).map { Calendar.getInstance().apply { time = calendar.getItem(it).date } }
        // Requires whole weeks and at least five rows. For example, a 31-day month whose first day
        // falls in the last column of a row needs 6 rows, or 42 cells.
        assertTrue(calendar.itemCount >= 35 && calendar.itemCount % 7 == 0)
        val month = Calendar.getInstance()
        // Every date from 1 to the month's last day must appear with the current month, so padding
        // cells from neighbouring months do not count.
        assertTrue((1..month.getActualMaximum(Calendar.DAY_OF_MONTH)).all { d -> days.any { it[Calendar.MONTH] == month[Calendar.MONTH] && it[Calendar.DAY_OF_MONTH] == d } })

        button.performClick()
        waitUntil { button.text.toString() == "今日已签到" }
        assertEquals(1, todayStatus(screen))
        // The sign-in reward takes the balance from 0 to 30.
        assertEquals(30, server.candy(account))
    }

    @Test
    fun aDaySignedOnTheServerShowsSignedAndSendsNoSecondSignIn() {
        val account = "13800001502"
        server.setCandy(account, 0)
        signIn(account)
        EasyHttp.post(null).api(SignSignInApi()).execute(object : ResponseClass<HttpData<Any>>() {})
        val screen = Robolectric.buildActivity(DailySignActivity::class.java).setup().get()
        val button = screen.findViewById<TextView>(R.id.tvBtnConfirm)
        waitUntil { button.text.toString() == "今日已签到" && todayStatus(screen) == 1 }

        // The button does nothing now: without that guard the server's refusal would show.
        button.performClick()
        // About 800 ms of real time is waited out, long enough for any answer to a request sent by
        // the tap to have arrived.
        val end = System.currentTimeMillis() + 800
        waitUntil { System.currentTimeMillis() > end }
        assertNull(lastToast())
    }
}
