/*
 * Sets a dialog fragment's window from plain fields each time the fragment starts. The setters
 * only store values. onStart reads them once the dialog exists and writes gravity, size, dim,
 * animations, window flags and keyboard mode into the window, so a change made while the dialog is
 * shown appears at the next start. The nested Builder keeps window values, makes the fragment
 * through a subclass's build() and shows it in the activity found from its context. Its
 * fixed-default accessors can be overridden by a subclass.
 */
package base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zhike.naitangai.R;

/**
 * A dialog fragment whose window (gravity, size, dim, animations and flags) is set from fields,
 * usually copied from its {@link Builder}.
 */
public class BaseDialogFragment extends DialogFragment {

    private int mGravity = Gravity.CENTER;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mMaxWidth;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private float mDimAmount = 0.5f;
    private int mAnimations;
    private boolean mCanceledOnTouchOutside = true;
    private boolean mFullScreen;
    private boolean mSoftInputEnabled;
    private boolean mFocusable = true;
    private boolean mTouchable = true;
    private boolean mKeepScreenOn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, with the framework dialog theme. setStyle has to run here, before the
        // dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.FrameworkDialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, when the dialog and its window exist; with no dialog or
        // window, nothing is applied.
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = mGravity;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // MATCH_PARENT becomes the screen width only for the comparison with the cap. With an 800
        // px cap on a 1080 px screen, MATCH_PARENT gives 800, WRAP_CONTENT (negative) also gives
        // 800, and 600 stays 600. With no cap, the raw width is used, MATCH_PARENT included.
        int width = mWidth == ViewGroup.LayoutParams.MATCH_PARENT ? screenWidth : mWidth;
        params.width = mMaxWidth > 0 && (width < 0 || width > mMaxWidth) ? mMaxWidth : mWidth;
        params.height = mHeight;
        params.dimAmount = mDimAmount;
        // An animation of 0 keeps the theme's animations.
        if (mAnimations != 0) {
            params.windowAnimations = mAnimations;
        }
        // Each flag is either set or cleared, so turning a setting off takes effect at the next
        // start.
        setFlag(params, WindowManager.LayoutParams.FLAG_DIM_BEHIND, mDimAmount > 0);
        setFlag(params, WindowManager.LayoutParams.FLAG_FULLSCREEN, mFullScreen);
        setFlag(params, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, !mFocusable);
        setFlag(params, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, !mTouchable);
        setFlag(params, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, mKeepScreenOn);
        window.setAttributes(params);
        // Without soft input, the keyboard is kept hidden; with it, the window resizes to make
        // room.
        window.setSoftInputMode(mSoftInputEnabled ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private static void setFlag(WindowManager.LayoutParams params, int flag, boolean on) {
        // Sets the bit when on and clears it otherwise; the other flags are kept.
        params.flags = on ? params.flags | flag : params.flags & ~flag;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /** Caps the width in pixels; 0 means no cap. */
    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
    }

    public boolean isCanceledOnTouchOutside() {
        return mCanceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    /** Whether the window resizes for the keyboard; otherwise the keyboard stays hidden. */
    public void setSoftInputEnabled(boolean enabled) {
        mSoftInputEnabled = enabled;
    }

    public void setFocusable(boolean focusable) {
        mFocusable = focusable;
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        mKeepScreenOn = keepScreenOn;
    }

    /** Holds a dialog fragment's window settings; {@link #show()} builds the fragment and shows it. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<F extends BaseDialogFragment> {

        private final Context mContext;
        private int mGravity = Gravity.CENTER;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float mDimAmount = 0.5f;
        private int mAnimations;

        public Builder(Context context) {
            mContext = context;
        }

        /** Makes the fragment with this builder's settings. */
        public abstract F build();

        /** Builds the fragment and shows it in the context's activity. */
        public F show() {
            F fragment = build();
            ((BaseDialogFragment) fragment).mAnimations = mAnimations;
            Context context = mContext;
            // Unwraps until it reaches an activity or a context that is not a wrapper. The result
            // must be a FragmentActivity, or the cast below throws.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The fragment's class name serves as its tag.
            fragment.show(((FragmentActivity) context).getSupportFragmentManager(), fragment.getClass().getName());
            return fragment;
        }

        public Builder<F> setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder<F> setWidth(int width) {
            mWidth = width;
            return this;
        }

        public Builder<F> setHeight(int height) {
            mHeight = height;
            return this;
        }

        public Builder<F> setDimAmount(float dimAmount) {
            mDimAmount = dimAmount;
            return this;
        }

        /** Window show and hide animations, a style resource. */
        public Builder<F> setAnimations(int styleId) {
            mAnimations = styleId;
            return this;
        }

        public int gravity() {
            return mGravity;
        }

        public int width() {
            return mWidth;
        }

        public int height() {
            return mHeight;
        }

        /** 0: no cap. */
        public int maxWidth() {
            // This builder has no setters for this and the accessors below, so a subclass
            // overrides them to change the fixed defaults.
            return 0;
        }

        public float dimAmount() {
            return mDimAmount;
        }

        public boolean canceledOnTouchOutside() {
            return true;
        }

        public boolean cancelable() {
            return true;
        }

        public boolean fullScreen() {
            return false;
        }

        public boolean softInputEnabled() {
            return false;
        }

        public boolean focusable() {
            return true;
        }

        public boolean touchable() {
            return true;
        }

        public boolean keepScreenOn() {
            return false;
        }
    }
}
