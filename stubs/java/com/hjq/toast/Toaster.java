// Stand-in for Toaster (com.hjq.toast, not served by any registry here): shows a real
// android.widget.Toast with the view of the style given to init, after the interceptor.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.config.IToastInterceptor;
import com.hjq.toast.config.IToastStyle;

/** Shows toasts from any thread, one at a time. */
public final class Toaster {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Application sApplication;
    private static IToastStyle<?> sStyle;
    private static IToastInterceptor sInterceptor;
    private static boolean sDebugMode;
    private static Toast sToast;

    private Toaster() {}

    public static void init(Application application) {
        init(application, null);
    }

    public static void init(Application application, IToastStyle<?> style) {
        sApplication = application;
        sStyle = style;
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void setInterceptor(IToastInterceptor interceptor) {
        sInterceptor = interceptor;
    }

    public static void show(int id) {
        checkInit();
        show(sApplication.getString(id));
    }

    /** Shows the text; empty text is ignored. Text longer than 20 characters stays longer. */
    public static void show(CharSequence text) {
        checkInit();
        if (text == null || text.length() == 0) {
            return;
        }
        ToastParams params = new ToastParams();
        params.text = text;
        params.duration = text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        if (sInterceptor != null && sInterceptor.intercept(params)) {
            return;
        }
        if (sDebugMode) {
            Log.i("Toaster", String.valueOf(params.text));
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(params);
        } else {
            HANDLER.post(() -> showNow(params));
        }
    }

    private static void showNow(ToastParams params) {
        if (sToast != null) {
            sToast.cancel();
        }
        Toast toast;
        if (sStyle == null) {
            toast = Toast.makeText(sApplication, params.text, params.duration);
        } else {
            View view = sStyle.createView(sApplication);
            TextView message = view instanceof TextView ? (TextView) view
                    : (TextView) view.findViewById(android.R.id.message);
            if (message != null) {
                message.setText(params.text);
            }
            toast = new Toast(sApplication);
            toast.setView(view);
            toast.setDuration(params.duration);
            toast.setGravity(sStyle.getGravity(), sStyle.getXOffset(), sStyle.getYOffset());
            toast.setMargin(sStyle.getHorizontalMargin(), sStyle.getVerticalMargin());
        }
        sToast = toast;
        toast.show();
    }

    private static void checkInit() {
        if (sApplication == null) {
            throw new IllegalStateException("Toaster has not been initialized");
        }
    }
}
