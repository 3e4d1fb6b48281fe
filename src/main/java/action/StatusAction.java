package action;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.melnenix.liveai.widget.StatusLayout;
import com.zhike.naitangai.R;

/** Loading, empty and error states of a screen, shown in its {@link StatusLayout}. */
public interface StatusAction {

    /** The screen's status layout; null leaves every call without effect. */
    StatusLayout getStatusLayout();

    /** Shows the loading state. */
    default void showLoading() {
        showLoading(false);
    }

    /**
     * Shows the loading state. With {@code ifStillLoading}, it shows only while the layout has
     * had no result (complete, empty, error) since it was created or last set loading, so a late
     * call does not cover a result that came first.
     */
    default void showLoading(boolean ifStillLoading) {
        StatusLayout layout = getStatusLayout();
        if (layout == null || (ifStillLoading && !layout.isLoading())) {
            return;
        }
        layout.setLoading(true);
    }

    /** Hides the layout, so the content shows. */
    default void showComplete() {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.hide();
        }
    }

    default void showEmpty() {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            showLayout(ContextCompat.getDrawable(layout.getContext(), R.drawable.status_empty_ic),
                    layout.getContext().getString(R.string.framework_status_empty), null);
        }
    }

    /** Shows the error state; a tap on it calls the listener. */
    default void showError(StatusLayout.OnRetryListener listener) {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            showLayout(ContextCompat.getDrawable(layout.getContext(), R.drawable.framework_status_error),
                    layout.getContext().getString(R.string.framework_status_error), listener);
        }
    }

    default void showLayout(Drawable drawable, CharSequence hint, StatusLayout.OnRetryListener listener) {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.show(drawable, hint, listener);
        }
    }

    default void setStatusLayoutBackground(@ColorInt int color) {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.setBackgroundColor(color);
        }
    }

    default void setStatusLayoutHintColor(@ColorRes int id) {
        StatusLayout layout = getStatusLayout();
        if (layout != null) {
            layout.setHintColor(ContextCompat.getColor(layout.getContext(), id));
        }
    }
}
