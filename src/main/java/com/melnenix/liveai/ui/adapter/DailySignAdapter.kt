/*
 * Draws a month grid for daily sign-in, one cell per CalendarDay. Each cell shows the day number
 * and a mask reading "+num", styled by the day's signStatus. Cells are dimmed or hidden by
 * comparing their date with currentDate's month and with today's date. Holders are recycled, so
 * bind first resets the mask text and colour that an earlier bind may have changed.
 */
package com.melnenix.liveai.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.hjq.shape.drawable.ShapeGradientOrientation
import com.hjq.shape.view.ShapeTextView
import com.melnenix.liveai.app.BaseListAdapter
import com.zhike.naitangai.R
import java.util.Calendar
import java.util.Date

class DailySignAdapter(context: Context, private val currentDate: Calendar, private val num: String) : BaseListAdapter<DailySignAdapter.CalendarDay>(context) {

    /**
     * signStatus drives the mask: 1 gives a light fill, and 2 gives a gradient on today or a grey
     * fill on other days.
     */
    data class CalendarDay(
        val date: Date,
        val signStatus: Int,
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailySignViewHolder {

        return DailySignViewHolder()
    }

    inner class DailySignViewHolder() : BaseViewHolder(R.layout.daily_sign_item) {

        val dayText: TextView? by lazy { findViewById(R.id.calendarDayText) }
        val maskView  : ShapeTextView? by lazy { findViewById(R.id.stvMaskView) }
        /**
         * Read lazily on the first bind, before any setTextColor call, so it keeps the layout's
         * own text colours.
         */
        private val maskTextColors by lazy { maskView?.textColors }



        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {


            val item = getItem(position) as CalendarDay
            val calendar = Calendar.getInstance().apply {
                time = item.date
            }
            dayText?.text = calendar[Calendar.DAY_OF_MONTH].toString()

            // For example, num "5" shows "+5". This is reset on every bind because status 2 can
            // replace it with the day number.
            maskView?.text = "+$num"
            // Restores the original colours that status 2 may have turned grey on a previous bind.
            maskTextColors?.let { maskView?.setTextColor(it) }



            // Days outside the displayed month keep their slot but are hidden
            if (calendar[Calendar.MONTH] == currentDate[Calendar.MONTH]) {
                dayText?.visibility = View.VISIBLE
            } else {
                dayText?.visibility = View.INVISIBLE
            }




            val today = Calendar.getInstance()
            // Compares against the device clock at bind time, field by field, so the time of day
            // in item.date does not matter.
            val isToday = calendar[Calendar.YEAR] == today[Calendar.YEAR] &&
                    calendar[Calendar.MONTH] == today[Calendar.MONTH] &&
                    calendar[Calendar.DAY_OF_MONTH] == today[Calendar.DAY_OF_MONTH]

            when (item.signStatus){
                1 -> {
                    maskView?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.cr_d9c1ff))?.intoBackground()
                    // Relies on dayText visibility having been set by the month check above, so a
                    // mask appears only on days of the displayed month.
                    if (dayText?.visibility == View.VISIBLE) {
                        maskView?.visibility = View.VISIBLE
                    } else {
                        maskView?.visibility = View.INVISIBLE
                    }
                }
                2 -> {

                    // Today's cell always shows the gradient mask, even when its day text is
                    // hidden.
                    if(isToday){

                        maskView?.shapeDrawableBuilder?.setSolidGradientColors(
                            ContextCompat.getColor(context, R.color.cr_d9c1ff),
                        ContextCompat.getColor(context, R.color.cr_9347ff))
                            ?.setSolidGradientOrientation(
                                ShapeGradientOrientation.TOP_TO_BOTTOM
                            )
                            ?.intoBackground()
                        maskView?.visibility = View.VISIBLE
                    }else{

                        maskView?.shapeDrawableBuilder?.setSolidColor(ContextCompat.getColor(context, R.color.cr_c8_55))?.intoBackground()
                        // On other days of the displayed month the day number moves into the grey
                        // mask, and the day text is hidden so it does not show twice.
                        if (dayText?.visibility == View.VISIBLE) {
                            dayText?.visibility = View.INVISIBLE
                            maskView?.setTextColor(ContextCompat.getColor(context, R.color.cr_999))
                            maskView?.text = dayText?.text?.toString()
                            maskView?.visibility = View.VISIBLE
                        }
                    }


                }
                else ->{


                }
            }
        }
    }
}
