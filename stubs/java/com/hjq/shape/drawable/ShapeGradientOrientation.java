// Stand-in for ShapeView's ShapeGradientOrientation (com.hjq.shape, not served by any registry
// here): the direction of a gradient fill.
package com.hjq.shape.drawable;

import android.graphics.drawable.GradientDrawable;

/** Gradient directions, mapped to GradientDrawable's. */
public enum ShapeGradientOrientation {

    START_TO_END(GradientDrawable.Orientation.LEFT_RIGHT),
    TOP_TO_BOTTOM(GradientDrawable.Orientation.TOP_BOTTOM);

    private final GradientDrawable.Orientation mOrientation;

    ShapeGradientOrientation(GradientDrawable.Orientation orientation) {
        mOrientation = orientation;
    }

    public GradientDrawable.Orientation toGradientOrientation() {
        return mOrientation;
    }
}
