/*
 * Builds a read-only details dialog with scrollable content text and a close button that only
 * dismisses it. setContentAndNickName also fills and reveals the title row, which setContent
 * leaves alone.
 */
package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import com.zhike.naitangai.R
import base.BaseDialog as DialogView
import style.CornerRadius

class CommonDetailsDialog {

    class CommonDetailsBuilder(context:Context): DialogView.Builder<CommonDetailsBuilder>(context) {

        private val tvTitle: TextView? by lazy { findViewById<TextView?>(R.id.tvTitle) }
        private val tvNickName: TextView? by lazy { findViewById<TextView?>(R.id.tvLittle) }
        private val tvContent: TextView? by lazy { findViewById<TextView?>(R.id.tvContent) }
        init {
            setContentView(R.layout.common_details_dialog)
            setDimAmount(0.0f)
            setCornerRadius(CornerRadius.DEFAULT.value)
            setOnClickListener(R.id.ivBtnClose)
            // Lets long content scroll inside the TextView.
            tvContent?.movementMethod = ScrollingMovementMethod()
        }

        fun setContent(content: CharSequence?):CommonDetailsBuilder{
            tvContent?.text = content
            return this
        }


        /**
         * Puts nikeName into tvTitle and makes both tvTitle and tvNickName visible; the text of
         * the second view is not set here.
         */
        fun setContentAndNickName(content:CharSequence?,nikeName:String?):CommonDetailsBuilder{
            tvContent?.text = content
            tvTitle?.text = nikeName
            tvTitle?.visibility = View.VISIBLE
            tvNickName?.visibility = View.VISIBLE
            return this
        }

        override fun onClick(view: View) {
            when(view.id){
                R.id.ivBtnClose ->{
                    dismiss()
                }
            }
        }
    }
}
