package com.melnenix.liveai.util

import com.hjq.toast.Toaster

/**
 * Static toasts for code outside a screen; blank texts show nothing.
 */
object ToastUtils {

    fun show(text: CharSequence?) {
        if (!text.isNullOrBlank()) Toaster.show(text)
    }

    fun toast(text: CharSequence?) = show(text)

    fun toastWait(text: CharSequence?) = show(text)

    fun toastSuccess(text: CharSequence?) = show(text)

    fun toastError(text: CharSequence?) = show(text)
}
