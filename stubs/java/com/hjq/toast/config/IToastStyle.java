// Stand-in for Toaster's IToastStyle (com.hjq.toast, not served by any registry here): the look
// of the toasts that Toaster shows, as the app's ToastStyle supplies it.
package com.hjq.toast.config;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/** Builds the toast view and places it on screen. */
public interface IToastStyle<V extends View> {

    /** The view a toast shows; its TextView (or the child with id android.R.id.message) gets the text. */
    V createView(Context context);

    default int getGravity() {
        return Gravity.CENTER;
    }

    default int getXOffset() {
        return 0;
    }

    default int getYOffset() {
        return 0;
    }

    default float getHorizontalMargin() {
        return 0;
    }

    default float getVerticalMargin() {
        return 0;
    }
}
