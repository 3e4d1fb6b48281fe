// Stand-in for Toaster's ToastParams (com.hjq.toast, not served by any registry here): what one
// toast shows, handed to the interceptor before it is shown.
package com.hjq.toast;

/** The text and duration of one toast. */
public class ToastParams {

    /** The text to show. */
    public CharSequence text;

    /** android.widget.Toast.LENGTH_SHORT or LENGTH_LONG. */
    public int duration;
}
