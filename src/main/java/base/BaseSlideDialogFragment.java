/*
 * Configures a side panel dialog: setters store size, gravity, dimming, cancel rules, system bar
 * flags and an animation, and onStart writes them onto the dialog window each time the fragment
 * starts, so values must be set before it starts to show at once. The nested Builder holds the
 * same settings; its show() takes the fragment from a subclass's build() and shows it through the
 * fragment manager of the activity its context wraps.
 */
package base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zhike.naitangai.R;

import action.AnimAction;

/**
 * A dialog fragment that slides in as a panel from a side of the screen (gravity and animation),
 * with its window set from fields copied from its {@link Builder}.
 */
public class BaseSlideDialogFragment extends DialogFragment {

    /**
     * Defaults: a full-screen panel at the end side, a half-dimmed background, cancellable both
     * ways, and the ANIM_RIGHT animation.
     */
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mGravity = Gravity.END;
    private float mBackgroundDimAmount = 0.5f;
    private boolean mTouchOutsideCancelable = true;
    private boolean mBackCancelable = true;
    private boolean mFullScreen;
    private boolean mDraggable;
    private boolean mHideNavigationBar;
    private boolean mLightStatusBar;
    private boolean mImmersive;
    private int mAnimStyle = AnimAction.ANIM_RIGHT;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before DialogFragment creates its dialog, as setStyle requires; it drops the
        // title and applies the framework dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.FrameworkDialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Without a dialog window there is nothing to configure, so no setting is applied.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(mTouchOutsideCancelable);
        // DialogFragment.setCancelable passes the flag to the dialog for the back key; the line
        // above covers taps outside.
        setCancelable(mBackCancelable);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = mWidth;
        params.height = mHeight;
        params.gravity = mGravity;
        params.dimAmount = mBackgroundDimAmount;
        // ANIM_DEFAULT keeps the theme's window animation; any other value is used as the
        // animation style.
        if (mAnimStyle != AnimAction.ANIM_DEFAULT) {
            params.windowAnimations = mAnimStyle;
        }
        // A zero amount clears the dim flag so nothing is darkened; 0.5, for example, sets it and
        // darkens the screen behind by half.
        if (mBackgroundDimAmount > 0) {
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        // Lets the window extend under the system bars in full-screen or immersive mode.
        if (mFullScreen || mImmersive) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        window.setAttributes(params);
        View decor = window.getDecorView();
        // Bits are only added to the decor's current visibility, so turning a setter off later
        // does not clear a flag already applied.
        int ui = decor.getSystemUiVisibility();
        if (mHideNavigationBar) {
            // Sticky immersive lets a swipe show the navigation bar briefly before it hides again.
            ui |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (mLightStatusBar) {
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (mImmersive) {
            ui |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decor.setSystemUiVisibility(ui);
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setBackgroundDimAmount(float amount) {
        mBackgroundDimAmount = amount;
    }

    public void setTouchOutsideCancelable(boolean cancelable) {
        mTouchOutsideCancelable = cancelable;
    }

    public void setBackCancelable(boolean cancelable) {
        mBackCancelable = cancelable;
    }

    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    /** Whether the panel may be dragged away; the screen's own drag handling reads it. */
    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setHideNavigationBar(boolean hide) {
        mHideNavigationBar = hide;
    }

    public void setLightStatusBar(boolean light) {
        mLightStatusBar = light;
    }

    public void setImmersive(boolean immersive) {
        mImmersive = immersive;
    }

    public void setAnimStyle(int animStyle) {
        mAnimStyle = animStyle;
    }

    /** Holds a panel's window settings; {@link #show()} builds the fragment and shows it. */
    public abstract static class Builder<F extends BaseSlideDialogFragment> {

        /**
         * May be a wrapper; show() unwraps it to reach the activity.
         */
        private final Context mContext;
        /**
         * These are protected so a subclass's build() can read them; the defaults match the
         * fragment's fields.
         */
        protected int width = ViewGroup.LayoutParams.MATCH_PARENT;
        protected int height = ViewGroup.LayoutParams.MATCH_PARENT;
        protected int gravity = Gravity.END;
        protected float backgroundDimAmount = 0.5f;
        protected boolean touchOutsideCancelable = true;
        protected boolean backCancelable = true;
        protected boolean fullScreen;
        protected boolean draggable;
        protected boolean hideNavigationBar;
        protected boolean lightStatusBar;
        protected boolean immersive;
        protected int animStyle = AnimAction.ANIM_RIGHT;

        public Builder(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        /** Makes the fragment with this builder's settings. */
        public abstract F build();

        /** Builds the fragment and shows it in the context's activity. */
        public F show() {
            F fragment = build();
            Context context = mContext;
            // Follows getBaseContext() until an Activity appears; the context must be or wrap a
            // FragmentActivity, or the cast below throws ClassCastException.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The class name is the fragment tag, so panels of one class share it.
            fragment.show(((FragmentActivity) context).getSupportFragmentManager(), fragment.getClass().getName());
            return fragment;
        }

        /**
         * Each setter returns this so calls chain before show().
         */
        public Builder<F> setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder<F> setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder<F> setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder<F> setBackgroundDimAmount(float amount) {
            this.backgroundDimAmount = amount;
            return this;
        }

        public Builder<F> setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }
    }
}
