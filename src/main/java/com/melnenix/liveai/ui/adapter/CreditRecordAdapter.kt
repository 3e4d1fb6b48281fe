/*
 * Shows a user's credit records one per row, with title, content, time and amount, and colors the
 * amount by record type. Each holder fills its views from getItem in bind, and the first row hides
 * its divider line.
 */
package com.melnenix.liveai.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zhike.naitangai.R
import com.melnenix.liveai.app.BaseListAdapter
import com.melnenix.liveai.http.api.UserCreditRecordsApi
import extensions.toIntOrDefault

class CreditRecordAdapter(context: Context) : BaseListAdapter<UserCreditRecordsApi.Data>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CreditRecordViewHolder {
        return CreditRecordViewHolder()
    }

    inner class CreditRecordViewHolder : BaseViewHolder(R.layout.candy_des_list_item){
        private val titleView by lazy { findViewById<TextView>(R.id.tvTitle) }
        private val contentView by lazy { findViewById<TextView>(R.id.tvContent) }
        private val timeView by lazy { findViewById<TextView>(R.id.tvTime) }
        private val amountView by lazy { findViewById<TextView>(R.id.tvNum) }
        private val lineView by lazy { findViewById<View>(R.id.vLine) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            getItem(position)?.run record@{
                // Both branches set visibility because the holder may be reused at another
                // position.
                if(position==0){
                    lineView?.run {
                        visibility = View.GONE
                    }
                }else{
                    lineView?.run {
                        visibility = View.VISIBLE
                    }
                }
                titleView?.run {
                    text = this@record.title
                }
                contentView?.run {
                    text = this@record.content
                }
                timeView?.run {
                    text = this@record.time
                }
                amountView?.run {
                    text = this@record.amount
                }
                // Positive amounts gain a plus sign, so "5" shows as "+5", while "-3" or text that
                // does not parse above zero shows as given.
                if((this@record.amount.toIntOrDefault())>0){
                    amountView?.text = "+${this@record.amount}"
                }
                // Types 1 to 3 pick a color; any other type returns from bind through the inline
                // run, leaving whatever text color the reused view already had.
                val colorRes = when (this@record.type) {
                    1->R.color.cr_22c55e
                    2->R.color.cr_ef4444
                    3->R.color.cr_4d
                    else->return
                }
                amountView?.setTextColor(ContextCompat.getColor(context, colorRes))
            }
        }
    }
}
