/*
 * Builds and shows the app's dialogs, and makes each dialog a lifecycle owner whose state follows
 * its window. A Builder gathers the content view, window settings, background and listeners. On
 * the first create() it makes the dialog through createDialog, copies those settings in, and
 * routes the platform show, cancel and dismiss callbacks to its listener lists. Setters called
 * after creation push their change straight into the live dialog. Delayed actions go through one
 * main-thread Handler shared by all builders, tagged with their builder so that a dismiss removes
 * only that builder's pending actions.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.zhike.naitangai.R;

import action.AnimAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's dialog: an {@link AppCompatDialog} that is also a {@link LifecycleOwner} (requests made
 * with it stop when it is dismissed). Dialogs are put together with a {@link Builder}, which
 * creates the dialog on {@link Builder#create()} through {@link Builder#createDialog(Context, int)}.
 */
public class BaseDialog extends AppCompatDialog implements LifecycleOwner {

    /**
     * Driven by hand from show, onStart, onStop and dismiss below. It starts in INITIALIZED, which
     * show and dismiss use to tell whether the dialog has ever been shown.
     */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);

    public BaseDialog(Context context, int themeResId) {
        // A theme of 0 falls back to the framework dialog theme, so callers can pass 0 for the
        // default.
        super(context, themeResId == 0 ? R.style.FrameworkDialogTheme : themeResId);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A dialog has no separate resume step, so it is reported started and resumed together;
        // observers waiting for RESUMED run here.
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onStop() {
        // Events go down in reverse order, pause then stop, before the platform's own stop work
        // runs.
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A dialog dismissed before it was ever shown is still INITIALIZED and gets no destroy
        // event.
        if (mLifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        }
    }

    @Override
    public void show() {
        // Only the first show raises ON_CREATE, ahead of super.show, so it comes before the start
        // events raised from onStart.
        if (mLifecycle.getCurrentState() == Lifecycle.State.INITIALIZED) {
            mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
        super.show();
    }

    /** Called when the dialog has been shown. */
    public interface OnShowListener {
        void onShow(BaseDialog dialog);
    }

    /** Called when the dialog has been dismissed, by a button, in code or by a cancel. */
    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    /** The same callback as {@link OnDismissListener}. */
    public interface DismissListener extends OnDismissListener {
    }

    /** Called when the dialog has been shown. */
    public interface OnDialogShownListener {
        void onDialogShown(BaseDialog dialog);
    }

    /** Called when the dialog is cancelled with back or a touch outside. */
    public interface OnCancelListener {
        void onCancel(BaseDialog dialog);
    }

    /** Called when the dialog closes, whatever closed it. */
    public interface OnConfirmListener {
        void onConfirm(BaseDialog dialog);
    }

    /**
     * Builds a dialog. The content view is set in the subclass's {@code init}; views are found in it
     * before the dialog exists. The dialog itself is created on the first {@link #create()}.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements View.OnClickListener {

        /**
         * One main-thread Handler for every builder. Each builder posts with itself as the token,
         * which lets a dismiss cancel just that builder's actions.
         */
        private static final Handler HANDLER = new Handler(Looper.getMainLooper());

        private final Context mContext;
        /**
         * Null until create(). Most setters check it to decide whether to push a change into the
         * live dialog.
         */
        private BaseDialog mDialog;
        private View mContentView;

        private int mAnimStyle = AnimAction.ANIM_DEFAULT;
        private int mGravity = Gravity.CENTER;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float mDimAmount = 0.5f;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        /**
         * Background settings go on the content view, not the window. mBackgroundColorSet tells a
         * colour that was set apart from the default 0.
         */
        private int mBackgroundColor;
        private boolean mBackgroundColorSet;
        private int mBackgroundRes;
        private float mCornerRadius;

        /**
         * The lists add rather than replace, so each add or set call appends one more listener.
         */
        private final List<OnShowListener> mShowListeners = new ArrayList<>();
        private final List<OnDismissListener> mDismissListeners = new ArrayList<>();
        private final List<OnCancelListener> mCancelListeners = new ArrayList<>();
        private final List<OnConfirmListener> mConfirmListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        /** Sets the content from a layout resource. */
        public B setContentView(@LayoutRes int id) {
            // Inflating against a throwaway FrameLayout without attaching gives the layout's root
            // its XML layout parameters, while leaving the view free to become the dialog's
            // content.
            return setView(LayoutInflater.from(mContext).inflate(id, new android.widget.FrameLayout(mContext), false));
        }

        /** The same as {@link #setContentView(int)}. */
        public B setLayout(@LayoutRes int id) {
            return setContentView(id);
        }

        /**
         * Serves the first content and any replacement: the background is reapplied to the new
         * view, and once the dialog exists the view is swapped into it.
         */
        private B setView(View view) {
            mContentView = view;
            applyBackground();
            if (mDialog != null) {
                mDialog.setContentView(view);
            }
            return (B) this;
        }

        /** Window animation style; see {@link AnimAction}. 0 means no animation. */
        public B setAnimStyle(int id) {
            // Each window setter stores its value and, if the dialog already exists, rewrites all
            // window attributes at once through applyWindow.
            mAnimStyle = id;
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        public B setGravity(int gravity) {
            mGravity = gravity;
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        /** Gravity of the window, like {@link #setGravity(int)}, which a subclass may give another meaning. */
        public B setWindowGravity(int gravity) {
            mGravity = gravity;
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        public B setWidth(int width) {
            mWidth = width;
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        public B setHeight(int height) {
            mHeight = height;
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        /** How much the screen behind darkens, from 0 (not at all) to 1. */
        public B setDimAmount(float amount) {
            mDimAmount = amount;
            if (mDialog != null) {
                applyWindow();
            }
            return (B) this;
        }

        /** The same as {@link #setDimAmount(float)}. */
        public B setBackgroundDimAmount(float amount) {
            return setDimAmount(amount);
        }

        /** Background of the content, a drawable resource. */
        public B setBackground(int drawableId) {
            mBackgroundRes = drawableId;
            applyBackground();
            return (B) this;
        }

        /** The same as {@link #setBackground(int)}. */
        public B setDialogBackground(int drawableId) {
            return setBackground(drawableId);
        }

        /** Background colour of the content; rounded by {@link #setCornerRadius(float)}. */
        public B setBackgroundColor(int color) {
            mBackgroundColor = color;
            mBackgroundColorSet = true;
            applyBackground();
            return (B) this;
        }

        /** Rounds the content's background colour, in dp. */
        public B setCornerRadius(float dp) {
            mCornerRadius = dp;
            applyBackground();
            return (B) this;
        }

        private void applyBackground() {
            // Background calls made before the content exists only store their values; setView
            // applies them later.
            if (mContentView == null) {
                return;
            }
            // A colour wins over a drawable resource even when the resource is set later, because
            // mBackgroundColorSet is never cleared.
            if (mBackgroundColorSet) {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(mBackgroundColor);
                mContentView.setBackground(drawable);
            } else if (mBackgroundRes != 0) {
                mContentView.setBackgroundResource(mBackgroundRes);
            }
            // Rounding works only on a GradientDrawable background, which a set colour always is.
            // mutate keeps the change from reaching other users of a shared resource drawable. The
            // radius is converted with the display density: 8 dp at density 2.0 gives 16 px.
            if (mCornerRadius > 0 && mContentView.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) mContentView.getBackground().mutate()).setCornerRadius(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, mCornerRadius, getResources().getDisplayMetrics()));
            }
        }

        public B setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            if (mDialog != null) {
                mDialog.setCancelable(cancelable);
            }
            return (B) this;
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            if (mDialog != null) {
                mDialog.setCanceledOnTouchOutside(cancel);
            }
            return (B) this;
        }

        public B addOnShowListener(OnShowListener listener) {
            mShowListeners.add(listener);
            return (B) this;
        }

        /** The same as {@link #addOnShowListener(OnShowListener)}. */
        public B setOnShowListener(OnShowListener listener) {
            return addOnShowListener(listener);
        }

        public B setOnDialogShownListener(OnDialogShownListener listener) {
            // The method reference wraps the listener as an OnShowListener, so it joins the same
            // list.
            return addOnShowListener(listener::onDialogShown);
        }

        public B addOnDismissListener(OnDismissListener listener) {
            mDismissListeners.add(listener);
            return (B) this;
        }

        /** The same as {@link #addOnDismissListener(OnDismissListener)}. */
        public B setOnDismissListener(OnDismissListener listener) {
            return addOnDismissListener(listener);
        }

        public B setOnCancelListener(OnCancelListener listener) {
            mCancelListeners.add(listener);
            return (B) this;
        }

        public B setOnConfirmListener(OnConfirmListener listener) {
            mConfirmListeners.add(listener);
            return (B) this;
        }

        /** Makes the dialog that shows the content; subclasses return their own kind. */
        protected BaseDialog createDialog(Context context, int themeId) {
            return new BaseDialog(context, themeId);
        }

        /** Creates the dialog once, with the content, window settings and listeners. */
        public BaseDialog create() {
            // Later calls return the same dialog, so show() can call create() every time.
            if (mDialog != null) {
                return mDialog;
            }
            if (mContentView == null) {
                // Creation needs content; calling create or show before setContentView throws.
                throw new IllegalStateException("setContentView() was not called");
            }
            // Always the framework dialog theme; subclasses change the dialog type through
            // createDialog, not the theme.
            mDialog = createDialog(mContext, R.style.FrameworkDialogTheme);
            mDialog.setContentView(mContentView);
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            mDialog.setCancelable(mCancelable);
            applyWindow();
            final BaseDialog dialog = mDialog;
            dialog.setOnShowListener(d -> {
                // Each loop iterates over a copy, so a listener that adds another listener during
                // the callback does not disturb the iteration.
                for (OnShowListener l : new ArrayList<>(mShowListeners)) {
                    l.onShow(dialog);
                }
            });
            // A cancel from back or an outside touch also dismisses the dialog, so cancel
            // listeners run first and the dismiss and confirm listeners follow.
            dialog.setOnCancelListener(d -> {
                for (OnCancelListener l : new ArrayList<>(mCancelListeners)) {
                    l.onCancel(dialog);
                }
            });
            dialog.setOnDismissListener(d -> {
                // Inside the lambda, this is the builder, the same token postDelayed uses, so this
                // builder's pending actions are dropped before any listener runs.
                HANDLER.removeCallbacksAndMessages(this);
                for (OnDismissListener l : new ArrayList<>(mDismissListeners)) {
                    l.onDismiss(dialog);
                }
                // Confirm listeners run after the dismiss listeners on every dismiss, whether by
                // button, code or cancel.
                for (OnConfirmListener l : new ArrayList<>(mConfirmListeners)) {
                    l.onConfirm(dialog);
                }
            });
            return mDialog;
        }

        private void applyWindow() {
            Window window = mDialog.getWindow();
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = mWidth;
            params.height = mHeight;
            params.gravity = mGravity;
            // The default marker keeps whatever animation the theme set; any other value replaces
            // it.
            params.windowAnimations = mAnimStyle == AnimAction.ANIM_DEFAULT ? params.windowAnimations : mAnimStyle;
            params.dimAmount = mDimAmount;
            window.setAttributes(params);
            // The dim flag follows the amount: an amount of 0 clears it, so the screen behind is
            // not darkened at all.
            if (mDimAmount > 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // A transparent window background lets the content view's own background, rounded
            // corners included, show as the dialog's shape.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }

        public BaseDialog show() {
            Activity activity = getActivity();
            // If the context leads to an activity that is finishing or destroyed, nothing is shown
            // and null is returned, so callers must check the result. A context with no activity
            // still shows.
            if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                return null;
            }
            create().show();
            return mDialog;
        }

        public void dismiss() {
            if (mDialog != null && mDialog.isShowing()) {
                // Nothing happens unless the dialog exists and is showing, so repeated calls do
                // nothing.
                mDialog.dismiss();
            }
        }

        public boolean isShowing() {
            return mDialog != null && mDialog.isShowing();
        }

        /** The dialog, or null before it has been created. */
        public BaseDialog getDialog() {
            return mDialog;
        }

        public Context getContext() {
            return mContext;
        }

        public Resources getResources() {
            return mContext.getResources();
        }

        public String getString(@StringRes int id) {
            return mContext.getString(id);
        }

        /** The activity the builder's context belongs to, if any. */
        public Activity getActivity() {
            Context context = mContext;
            // Walks down the wrapper chain and returns null once it reaches a context that is not
            // a wrapper without finding an activity.
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return null;
        }

        /** Finds a view in the content. */
        public <V extends View> V findViewById(@IdRes int id) {
            if (mContentView == null) {
                return null;
            }
            return mContentView.findViewById(id);
        }

        /** Routes clicks on these views of the content to {@link #onClick(View)}. */
        public void setOnClickListener(@IdRes int... ids) {
            for (int id : ids) {
                View view = findViewById(id);
                // Ids not found in the content are skipped without an error.
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }

        /** Routes clicks on these views to {@link #onClick(View)}. */
        public void setOnClickListener(View... views) {
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(this);
                }
            }
        }

        /**
         * Does nothing by default; subclasses override it to handle the clicks registered through
         * setOnClickListener.
         */
        @Override
        public void onClick(View view) {
        }

        /** Runs the action after the delay, unless the dialog is dismissed first. */
        public boolean postDelayed(Runnable runnable, long delayMillis) {
            // Schedules at an absolute uptime so that the builder can be passed as the token. A
            // negative delay is clamped to 0, so a delay of -50 runs as soon as the queue reaches
            // it.
            return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
        }

        public boolean post(Runnable runnable) {
            // A delay of 0 still goes through the queue, so the action runs after the current
            // main-thread work, and a dismiss before then cancels it.
            return postDelayed(runnable, 0);
        }

        public void showKeyboard(View view) {
            if (view == null) {
                return;
            }
            // Focus comes first, because the input method is shown for the focused view.
            view.requestFocus();
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        public void hideKeyboard(View view) {
            if (view == null) {
                return;
            }
            InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                // The view is only used for its window token.
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
