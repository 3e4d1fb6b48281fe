// Stand-in for TitleBar's ITitleBarStyle (com.hjq.bar, not served by any registry here): the
// default look of every TitleBar, as the app's TitleBarStyle supplies it through
// TitleBar.setDefaultStyle. Each member has a plain default.
package com.hjq.bar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/** Background, back icon, text colour, title size (px) and side padding of a title bar. */
public interface ITitleBarStyle {

    default Drawable getTitleBarBackground(Context context) {
        return null;
    }

    /** The left view's icon unless the layout gives one; null shows none. */
    default Drawable getBackButtonDrawable(Context context) {
        return null;
    }

    default ColorStateList getTitleColor(Context context) {
        return ColorStateList.valueOf(Color.BLACK);
    }

    default float getTitleSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                context.getResources().getDisplayMetrics());
    }

    /** Start and end padding of the left and right views, in px. */
    default int getChildHorizontalPadding(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
    }
}
