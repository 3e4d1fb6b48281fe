package com.melnenix.liveai.ui.dialog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.zhike.naitangai.R
import base.BaseDialog as DialogView

/**
 * New version prompt: the version title, what changed, and a button that opens the download
 * address. A forced update has no close button and cannot be dismissed.
 */
class UpdateDialog {

    class Builder(context: Context) : DialogView.Builder<Builder>(context) {

        private val nameView: TextView? by lazy { findViewById(R.id.tv_update_name) }
        private val contentView: TextView? by lazy { findViewById(R.id.tv_update_details) }
        private val updateView: View? by lazy { findViewById(R.id.stv_btn_update_now) }
        private val closeView: View? by lazy { findViewById(R.id.stv_btn_update_close) }

        private var downloadUrl: String? = null
        private var forceUpdate = false

        init {
            setContentView(R.layout.update_dialog)
            setOnClickListener(updateView, closeView)
        }

        fun setTitle(title: CharSequence?): Builder {
            nameView?.text = title
            return this
        }

        fun setContent(content: CharSequence?): Builder {
            contentView?.text = content
            return this
        }

        fun setDownloadUrl(url: String?): Builder {
            downloadUrl = url
            return this
        }

        fun setForceUpdate(force: Boolean): Builder {
            forceUpdate = force
            closeView?.visibility = if (force) View.GONE else View.VISIBLE
            setCancelable(!force)
            return this
        }

        override fun onClick(view: View) {
            if (view === closeView) {
                dismiss()
            } else if (view === updateView) {
                // A forced update keeps the prompt up, so the app cannot be used until updated.
                if (!forceUpdate) {
                    dismiss()
                }
                downloadUrl?.let {
                    getContext().startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
        }
    }
}
