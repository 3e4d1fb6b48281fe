package base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup window made by a {@link Builder} of type B. It fills the screen below its anchor, and
 * a tap outside or back closes it.
 */
public class BasePopup<B extends BasePopup.Builder<?>> extends PopupWindow {

    /** Called when the popup has been dismissed. */
    public interface OnDismissListener {
        void onDismiss(BasePopup<?> popupWindow);
    }

    public BasePopup(Context context) {
        super(context);
    }

    /** Builds a popup; the content view is set in the subclass's {@code init}. */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        private static final Handler HANDLER = new Handler(Looper.getMainLooper());

        private final Context mContext;
        private View mContentView;
        private BasePopup<B> mPopup;
        private int mGravity;
        private final List<OnDismissListener> mDismissListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        public B setContentView(@LayoutRes int id) {
            mContentView = LayoutInflater.from(mContext).inflate(id, new FrameLayout(mContext), false);
            return (B) this;
        }

        /** Gravity of the popup relative to its anchor. */
        public B setGravity(int gravity) {
            mGravity = gravity;
            return (B) this;
        }

        public <V extends View> V findViewById(@IdRes int id) {
            return mContentView == null ? null : mContentView.findViewById(id);
        }

        /** Routes clicks on the views with these ids to {@link #onClick(View)}. */
        public void setOnClickListener(@IdRes int[] ids) {
            for (int id : ids) {
                View view = findViewById(id);
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }

        @Override
        public void onClick(View view) {
        }

        public B addOnDismissListener(OnDismissListener listener) {
            mDismissListeners.add(listener);
            return (B) this;
        }

        /** The popup, or null before it has been created. */
        public BasePopup<B> getPopupWindow() {
            return mPopup;
        }

        public BasePopup<B> create() {
            if (mPopup == null) {
                mPopup = new BasePopup<>(mContext);
                mPopup.setContentView(mContentView);
                mPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                mPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                mPopup.setFocusable(true);
                mPopup.setOutsideTouchable(true);
                mPopup.setBackgroundDrawable(new ColorDrawable(0));
                mPopup.setOnDismissListener(() -> {
                    HANDLER.removeCallbacksAndMessages(this);
                    for (OnDismissListener l : new ArrayList<>(mDismissListeners)) {
                        l.onDismiss(mPopup);
                    }
                });
            }
            return mPopup;
        }

        /** Shows the popup below the anchor. */
        public BasePopup<B> showAsDropDown(View anchor) {
            create().showAsDropDown(anchor, 0, 0, mGravity);
            return mPopup;
        }

        public void dismiss() {
            if (mPopup != null && mPopup.isShowing()) {
                mPopup.dismiss();
            }
        }

        /** Runs the action after the delay unless the popup is dismissed first. */
        public boolean postDelayed(Runnable runnable, long delayMillis) {
            return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
        }
    }
}
