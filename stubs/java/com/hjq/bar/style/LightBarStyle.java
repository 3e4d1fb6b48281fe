// Stand-in for TitleBar's LightBarStyle (com.hjq.bar, not served by any registry here): the light
// title bar look, dark text on white, that the app's TitleBarStyle extends. The back icon is a
// plain placeholder shape (no arrow art is drawn).
package com.hjq.bar.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.hjq.bar.ITitleBarStyle;

/** Dark text and a dark back shape on a white bar. */
public class LightBarStyle implements ITitleBarStyle {

    private static final int TEXT_COLOR = 0xFF222222;

    @Override
    public Drawable getTitleBarBackground(Context context) {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public Drawable getBackButtonDrawable(Context context) {
        int size = Math.round(12 * context.getResources().getDisplayMetrics().density);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(TEXT_COLOR);
        shape.setSize(size, size);
        return shape;
    }

    @Override
    public ColorStateList getTitleColor(Context context) {
        return ColorStateList.valueOf(TEXT_COLOR);
    }
}
