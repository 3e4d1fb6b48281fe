package com.melnenix.liveai.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.hjq.toast.Toaster

object ClipboardHelper {

    /** Puts [text] on the clipboard under [label] and confirms with a toast; null text copies nothing. */
    fun copyToClipboard(context: Context?, text: String?, label: String = "text") {
        if (context == null || text == null) return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        Toaster.show("已复制")
    }
}
