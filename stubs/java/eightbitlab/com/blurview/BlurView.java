// Stand-in for BlurView (eightbitlab.com.blurview, not served by any registry here). Blurring
// what lies behind the view is a renderer's work and is not rebuilt: once set up and while
// enabled, the view draws only its overlay colour under its children, with no blur.
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A FrameLayout that draws the overlay colour of its (plain) blur. */
public class BlurView extends FrameLayout implements BlurViewFacade {

    private boolean mSetUp;
    private boolean mEnabled;
    private int mOverlayColor;

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts the (plain) blur of rootView's content; enabled until told otherwise. */
    public BlurViewFacade setupWith(ViewGroup rootView) {
        mSetUp = true;
        mEnabled = true;
        invalidate();
        return this;
    }

    @Override
    public BlurViewFacade setBlurEnabled(boolean enabled) {
        mEnabled = enabled;
        invalidate();
        return this;
    }

    /** Kept for the callers; the stand-in does not blur. */
    @Override
    public BlurViewFacade setBlurRadius(float radius) {
        return this;
    }

    @Override
    public BlurViewFacade setOverlayColor(int overlayColor) {
        mOverlayColor = overlayColor;
        invalidate();
        return this;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSetUp && mEnabled) {
            canvas.drawColor(mOverlayColor);
        }
        super.dispatchDraw(canvas);
    }
}
