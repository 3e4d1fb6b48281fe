package action;

import androidx.annotation.StringRes;

import com.hjq.toast.Toaster;

/** Toasts for screens. */
public interface ToastInterface {

    default void toast(CharSequence text) {
        Toaster.show(text);
    }

    default void toast(@StringRes int id) {
        Toaster.show(id);
    }

    /** A toast that asks the user to wait or try again. */
    default void toastWait(CharSequence text) {
        Toaster.show(text);
    }

    /** A toast that reports success. */
    default void toastSuccess(CharSequence text) {
        Toaster.show(text);
    }
}
