// Stand-in for Toaster's IToastInterceptor (com.hjq.toast, not served by any registry here):
// sees every toast before it is shown, as the app's ToastInterceptor does.
package com.hjq.toast.config;

import com.hjq.toast.ToastParams;

/** Decides whether a toast is dropped. */
public interface IToastInterceptor {

    /** Returns true to drop the toast. */
    boolean intercept(ToastParams params);
}
