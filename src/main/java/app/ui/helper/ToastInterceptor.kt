package app.ui.helper

import com.hjq.toast.ToastParams
import com.hjq.toast.config.IToastInterceptor

/**
 * Drops toasts with no text to show.
 */
class ToastInterceptor : IToastInterceptor {

    override fun intercept(params: ToastParams): Boolean = params.text.isNullOrBlank()
}
