// Stand-in for ShapeView's ShapeDrawableBuilder (com.hjq.shape, not served by any registry here):
// builds a view's background as a GradientDrawable (solid or gradient fill, corner radius,
// stroke), with other colours for the selected state when the XML asks for them.
package com.hjq.shape.builder;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.hjq.shape.drawable.ShapeGradientOrientation;
import com.zhike.naitangai.R;

/** The background of one shape view; setters return the builder, intoBackground applies it. */
public final class ShapeDrawableBuilder {

    private final View mView;
    private final boolean mFromXml;
    private float mRadius;
    private int mSolidColor;
    private Integer mSolidSelectedColor;
    private int[] mGradientColors;
    private ShapeGradientOrientation mGradientOrientation = ShapeGradientOrientation.TOP_TO_BOTTOM;
    private int mStrokeColor;
    private Integer mStrokeSelectedColor;
    private int mStrokeWidth;

    /** Reads the shape_* attributes of the view's XML (directly or through its style). */
    public ShapeDrawableBuilder(View view, AttributeSet attrs) {
        mView = view;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ShapeView);
        mFromXml = a.getIndexCount() > 0;
        mRadius = a.getDimension(R.styleable.ShapeView_shape_radius, 0);
        mSolidColor = a.getColor(R.styleable.ShapeView_shape_solidColor, 0);
        if (a.hasValue(R.styleable.ShapeView_shape_solidSelectedColor)) {
            mSolidSelectedColor = a.getColor(R.styleable.ShapeView_shape_solidSelectedColor, 0);
        }
        if (a.hasValue(R.styleable.ShapeView_shape_solidGradientStartColor)
                && a.hasValue(R.styleable.ShapeView_shape_solidGradientEndColor)) {
            mGradientColors = new int[] {
                    a.getColor(R.styleable.ShapeView_shape_solidGradientStartColor, 0),
                    a.getColor(R.styleable.ShapeView_shape_solidGradientEndColor, 0)};
        }
        mStrokeColor = a.getColor(R.styleable.ShapeView_shape_strokeColor, 0);
        if (a.hasValue(R.styleable.ShapeView_shape_strokeSelectedColor)) {
            mStrokeSelectedColor = a.getColor(R.styleable.ShapeView_shape_strokeSelectedColor, 0);
        }
        mStrokeWidth = a.getDimensionPixelSize(R.styleable.ShapeView_shape_strokeWidth,
                mStrokeSelectedColor != null || a.hasValue(R.styleable.ShapeView_shape_strokeColor)
                        ? Math.round(view.getResources().getDisplayMetrics().density) : 0);
        a.recycle();
    }

    /** True when the XML gave any shape attribute, so the view builds its background at once. */
    public boolean isFromXml() {
        return mFromXml;
    }

    /** A plain fill; it replaces a gradient. */
    public ShapeDrawableBuilder setSolidColor(int color) {
        mSolidColor = color;
        mGradientColors = null;
        return this;
    }

    public ShapeDrawableBuilder setSolidGradientColors(int startColor, int endColor) {
        mGradientColors = new int[] {startColor, endColor};
        return this;
    }

    public ShapeDrawableBuilder setSolidGradientOrientation(ShapeGradientOrientation orientation) {
        mGradientOrientation = orientation;
        return this;
    }

    /** A stroke colour; the stroke is 1dp wide unless the XML gave a width. */
    public ShapeDrawableBuilder setStrokeColor(int color) {
        mStrokeColor = color;
        if (mStrokeWidth == 0) {
            mStrokeWidth = Math.round(mView.getResources().getDisplayMetrics().density);
        }
        return this;
    }

    /** Sets the built drawable as the view's background. */
    public void intoBackground() {
        Drawable normal = build(false);
        if (mSolidSelectedColor == null && mStrokeSelectedColor == null) {
            mView.setBackground(normal);
            return;
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, build(true));
        states.addState(new int[0], normal);
        mView.setBackground(states);
    }

    private Drawable build(boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(mRadius);
        if (selected && mSolidSelectedColor != null) {
            drawable.setColor(mSolidSelectedColor);
        } else if (mGradientColors != null) {
            drawable.setOrientation(mGradientOrientation.toGradientOrientation());
            drawable.setColors(mGradientColors);
        } else {
            drawable.setColor(mSolidColor);
        }
        if (mStrokeWidth > 0) {
            drawable.setStroke(mStrokeWidth,
                    selected && mStrokeSelectedColor != null ? mStrokeSelectedColor : mStrokeColor);
        }
        return drawable;
    }
}
