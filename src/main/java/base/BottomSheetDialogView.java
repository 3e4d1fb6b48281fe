/*
 * Wraps the given content in a bottom sheet inside a full-screen CoordinatorLayout. A plain view
 * behind the sheet cancels the dialog when tapped, and the sheet's Behavior cancels it once the
 * sheet is dragged down to the hidden state. Two flags decide whether the background tap works,
 * and the Behavior's maxHeight caps the sheet when it is measured.
 */
package base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A dialog whose content is a bottom sheet: it slides up from the bottom, can be dragged down to
 * close, and a touch above it cancels the dialog.
 */
public class BottomSheetDialogView extends BaseDialog {

    private final Behavior mBehavior = new Behavior();

    /**
     * Mirrors setCancelable and gates the background tap.
     */
    private boolean mSheetCancelable = true;

    private boolean mCancelOnTouchOutside = true;

    public BottomSheetDialogView(Context context, int themeResId) {
        super(context, themeResId);
        // Hideable lets a downward drag reach STATE_HIDDEN, which the callback turns into a
        // cancel.
        mBehavior.setHideable(true);
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View sheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    cancel();
                }
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
            }
        });
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        mSheetCancelable = flag;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        // Turning outside cancelling on also re-enables sheet cancelling, so a tap outside works
        // even after setCancelable(false).
        if (cancel && !mSheetCancelable) {
            mSheetCancelable = true;
        }
        mCancelOnTouchOutside = cancel;
    }

    /** The behaviour of the sheet: peek height, states, and a maximum height. */
    public Behavior getBehavior() {
        return mBehavior;
    }

    @Override
    public void setContentView(View view) {
        CoordinatorLayout root = new CoordinatorLayout(getContext());
        View outside = new View(getContext());
        outside.setOnClickListener(v -> {
            // All three must hold: the dialog is cancelable, outside touches cancel, and it is
            // still showing, so a tap during dismissal does nothing.
            if (mSheetCancelable && mCancelOnTouchOutside && isShowing()) {
                cancel();
            }
        });
        root.addView(outside, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout sheet = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Caps the available height: with 2000 px offered and maxHeight 1200, the sheet
                // measures at most 1200 px; a maxHeight of 0 leaves the spec unchanged.
                int max = mBehavior.maxHeight;
                if (max > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.min(MeasureSpec.getSize(heightMeasureSpec), max), MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        sheet.addView(view);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.setBehavior(mBehavior);
        root.addView(sheet, params);
        super.setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // The window must fill the screen so the background view covers everything above the
            // sheet.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // A sheet left hidden by an earlier drag-to-close is brought back to collapsed; otherwise
        // a reshown dialog would stay invisible.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /** A bottom sheet behaviour that can also cap the sheet's height. */
    public static class Behavior extends BottomSheetBehavior<FrameLayout> {

        private int maxHeight;

        /** Caps the sheet's height in pixels; 0 means no cap. */
        public void setMaxHeight(int height) {
            maxHeight = height;
        }
    }
}
