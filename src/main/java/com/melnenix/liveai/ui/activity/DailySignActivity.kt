/*
 * Shows the current month as a Monday-first calendar of sign-in days and lets the user sign in for
 * today. initSignData loads the signed dates into signStatusMap and the value passed on to the
 * adapter, then redraws. setupCalendar builds a new DailySignAdapter on every redraw, so all state
 * lives in signStatusMap, currentDate and getNum. A confirm tap posts SignSignInApi, and on
 * success onDateClick marks today and greys the button. The button's text "今日已签到" is also the flag
 * that blocks further taps.
 */
package com.melnenix.liveai.ui.activity

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.shape.view.ShapeTextView
import com.zhike.naitangai.R
import com.melnenix.liveai.app.AppActivity
import com.melnenix.liveai.http.api.SignDateApi
import com.melnenix.liveai.http.api.SignSignInApi
import com.melnenix.liveai.http.model.HttpData
import com.melnenix.liveai.ui.adapter.DailySignAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DailySignActivity : AppActivity() {

    private val calendarRecyclerView: RecyclerView? by lazy { findViewById(R.id.calendarRecyclerView) }
    private val monthYearText: TextView? by lazy { findViewById(R.id.monthYearText) }
    private val tvBtnConfirm: ShapeTextView? by lazy { findViewById(R.id.tvBtnConfirm) }
    /**
     * Fixed when the activity is created; it sets the month shown and the time of day every grid
     * cell carries.
     */
    private val currentDate = Calendar.getInstance()
    private var calendarAdapter: DailySignAdapter? = null
    /**
     * Keys are dates in dateFormat form; only the value 1 is ever stored, and getDaysInMonth
     * derives 0 or 2 for days with no entry.
     */
    private val signStatusMap = mutableMapOf<String, Int>() // 存储签到状态
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Passed to each new DailySignAdapter; "30" until the server sends num, and again if num is
     * null.
     */
    private var getNum = "30"

    override fun getLayoutId(): Int {
        return R.layout.daily_sign_activity
    }

    override fun initView() {
        setOnClickListener(R.id.tvBtnConfirm)

        val layoutManager = GridLayoutManager(this, 7)
        calendarRecyclerView?.setLayoutManager(layoutManager)
    }

    override fun initData() {
        initSignData()
        // This first draw runs before the sign dates arrive, so past days of the month show as 2
        // until initSignData redraws.
        updateMonthYearText()
        setupCalendar()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvBtnConfirm -> {
                // Comparing the label is the only check against signing in twice;
                // setTvBtnConfirmView sets this exact text.
                if (tvBtnConfirm?.text == "今日已签到") {
                    return
                }
                val api = SignSignInApi()
                EasyHttp.post(this)
                    .api(api)
                    .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                        override fun onHttpSuccess(result: HttpData<Any>) {
                            if (result.isSuccess) {
                                // If the month has changed since the screen opened, the MONTH
                                // check in onDateClick fails and nothing is marked or shown.
                                onDateClick(Date())
                            }
                        }
                    })
            }
        }
    }

    private fun initSignData() {
        val api = SignDateApi()
        EasyHttp.get(this)
            .api(api)
            .request(object : HttpCallbackProxy<HttpData<SignDateApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<SignDateApi.Bean>) {
                    if (result.isSuccess) {
                        result.data?.signedDates?.forEach { item ->
                            signStatusMap[item ?: ""] = 1
                        }
                        // Any signStatus other than 1, including a missing one, switches the
                        // button to its greyed signed-in look.
                        if (result.data?.signStatus != 1) {
                            setTvBtnConfirmView()
                        }

                        getNum = result.data?.num ?: "30"
                        setupCalendar()
                    }
                }
            })
    }


    private fun updateMonthYearText() {
        val dateFormat = SimpleDateFormat("yyyy MMMM", Locale.getDefault())
        monthYearText?.setText(dateFormat.format(currentDate.time))
    }

    private fun onDateClick(date: Date) {
        val calendar = Calendar.getInstance()
        calendar.time = date

        // 只处理当前月份的日期
        if (calendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
            val dateStr = dateFormat.format(date)
            signStatusMap[dateStr] = 1
            setupCalendar() // 重新设置适配器以刷新状态
            toastSuccess("成功签到！")
            setTvBtnConfirmView()
        }
    }

    private fun setTvBtnConfirmView() {
        tvBtnConfirm?.getShapeDrawableBuilder()?.let {
            it.setSolidColor(ContextCompat.getColor(this, R.color.cr_e1))?.intoBackground()
        }
        tvBtnConfirm?.setTextColor(ContextCompat.getColor(this, R.color.cr_999))
        tvBtnConfirm?.setText("今日已签到")
    }

    private fun setupCalendar() {
        val days = getDaysInMonth(currentDate)
        calendarAdapter = DailySignAdapter(this, currentDate, getNum)
        // The !! throws if the layout has no calendarRecyclerView.
        calendarRecyclerView!!.setAdapter(calendarAdapter)
        calendarAdapter?.setData(days.toList())
    }

    private fun getDaysInMonth(calendar: Calendar): List<DailySignAdapter.CalendarDay> {
        val days = mutableListOf<DailySignAdapter.CalendarDay>()
        val tempCalendar = calendar.clone() as Calendar
        // With Sunday = 1 and Monday = 2, a month starting on Sunday gives shift (1 - 2 + 7) % 7 =
        // 6, stepping back to the previous Monday; a Wednesday start gives 2.
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1) // 设置为当月的第一天

        // 当月第一天是星期几
        val firstDayOfWeek = tempCalendar.get(Calendar.DAY_OF_WEEK)
        // 计算需要回溯的天数，使得当月第一天正确对齐
        val shift = (firstDayOfWeek - Calendar.MONDAY + 7) % 7
        tempCalendar.add(Calendar.DAY_OF_MONTH, -shift)

        // 填充至少5行，每行7列，行数足以显示当月所有日期
        val cellCount = maxOf(35, (shift + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7)
        for (i in 0 until cellCount) {
            val date = tempCalendar.time
            val dateStr = dateFormat.format(date)

            // 获取签到状态，如果没有记录则为0
            var status = signStatusMap[dateStr] ?: 0

            // 如果日期已过去且未签到，则状态为2
            if (date.before(Date()) && status != 1) {
                // 检查日期是否在当前月份
                if (tempCalendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
                    status = 2
                }
            }

            days.add(DailySignAdapter.CalendarDay(date, status))
            tempCalendar.add(Calendar.DAY_OF_MONTH, 1)
        }

        return days
    }

}
