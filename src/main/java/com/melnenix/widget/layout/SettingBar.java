/*
 * Builds a settings row in code. A horizontal LinearLayout holds the label and the value, and a
 * thin View pinned to the bottom of the FrameLayout draws the divider. The constructor reads the
 * SettingBar styleable attributes once to fill the text, hints, colours, sizes, icons and divider,
 * and scales its dp defaults by display density. Both the constructor and setRightIcon place icons
 * through applyDrawable. The setters return this so calls can be chained.
 */
package com.melnenix.widget.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;

import com.melnenix.widget.R;

/**
 * A settings row: a label on the left, a value on the right, each with an optional icon, and a
 * divider line along the bottom.
 */
public final class SettingBar extends FrameLayout {

    /**
     * Label, value and divider are created once in the constructor, and every setter works on
     * these same views.
     */
    private final TextView mLeftView;
    private final TextView mRightView;
    private final View mLineView;

    public SettingBar(Context context) {
        this(context, null);
    }

    public SettingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are given in dp and turned into pixels by density: at density 3, 16 dp becomes 48
        // px of horizontal padding and 12 dp becomes 36 px of vertical padding.
        int padding = (int) (16 * density);
        row.setPadding(padding, (int) (12 * density), padding, (int) (12 * density));
        mLeftView = new TextView(context);
        mLeftView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        mRightView = new TextView(context);
        mRightView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        row.addView(mLeftView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 makes the value take all the width the label leaves, so its END
        // gravity pushes the text to the right edge.
        row.addView(mRightView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        mLineView = new View(context);
        // The divider is 1 dp tall but never under 1 px: density 0.75 gives (int) 0.75 = 0, which
        // is raised to 1, and density 2.75 gives 2.
        addView(mLineView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) density), Gravity.BOTTOM));

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingBar);
        mLeftView.setText(array.getString(R.styleable.SettingBar_bar_leftText));
        mLeftView.setHint(array.getString(R.styleable.SettingBar_bar_leftTextHint));
        mRightView.setText(array.getString(R.styleable.SettingBar_bar_rightText));
        mRightView.setHint(array.getString(R.styleable.SettingBar_bar_rightTextHint));
        mLeftView.setTextColor(array.getColor(R.styleable.SettingBar_bar_leftTextColor, 0xFF333333));
        mRightView.setTextColor(array.getColor(R.styleable.SettingBar_bar_rightTextColor, 0xFF999999));
        // Sizes are read as pixels, so COMPLEX_UNIT_PX stops them from being scaled again; the
        // defaults of 15 and 14 are multiplied by density alone, so they do not follow the user's
        // font scale.
        mLeftView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(R.styleable.SettingBar_bar_leftTextSize, 15 * density));
        mRightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimension(R.styleable.SettingBar_bar_rightTextSize, 14 * density));
        // A size of 0 keeps the icon at its intrinsic size, a tint of 0 means no tint, and the
        // icon padding defaults to 10 dp.
        applyDrawable(mLeftView, true, array.getDrawable(R.styleable.SettingBar_bar_leftDrawable),
                array.getDimensionPixelSize(R.styleable.SettingBar_bar_leftDrawableSize, 0),
                array.getColor(R.styleable.SettingBar_bar_leftDrawableTint, 0),
                array.getDimensionPixelSize(R.styleable.SettingBar_bar_leftDrawablePadding, (int) (10 * density)));
        applyDrawable(mRightView, false, array.getDrawable(R.styleable.SettingBar_bar_rightDrawable),
                array.getDimensionPixelSize(R.styleable.SettingBar_bar_rightDrawableSize, 0),
                array.getColor(R.styleable.SettingBar_bar_rightDrawableTint, 0),
                array.getDimensionPixelSize(R.styleable.SettingBar_bar_rightDrawablePadding, (int) (10 * density)));
        Drawable line = array.getDrawable(R.styleable.SettingBar_bar_lineDrawable);
        mLineView.setBackground(line != null ? line : new ColorDrawable(0xFFECECEC));
        mLineView.setVisibility(array.getBoolean(R.styleable.SettingBar_bar_lineVisible, true) ? VISIBLE : GONE);
        // A line size of 0 keeps the 1 dp height set above; the margin insets the divider by the
        // same amount from both ends.
        int lineSize = array.getDimensionPixelSize(R.styleable.SettingBar_bar_lineSize, 0);
        int lineMargin = array.getDimensionPixelSize(R.styleable.SettingBar_bar_lineMargin, 0);
        // These are the params given to addView above, so editing them resizes and insets the
        // divider.
        LayoutParams lineParams = (LayoutParams) mLineView.getLayoutParams();
        if (lineSize > 0) lineParams.height = lineSize;
        lineParams.leftMargin = lineMargin;
        lineParams.rightMargin = lineMargin;
        // The TypedArray must not be read after it is recycled.
        array.recycle();
    }

    /**
     * Bounds are set first because setCompoundDrawables draws the drawable at its existing bounds.
     * A null drawable returns at once and leaves any icon already shown.
     */
    private static void applyDrawable(TextView view, boolean left, Drawable drawable, int size, int tint, int padding) {
        if (drawable == null) return;
        if (size > 0) {
            drawable.setBounds(0, 0, size, size);
        } else {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // A tint of 0 is read as no tint, so a fully transparent tint cannot be requested.
        if (tint != 0) drawable.setTintList(ColorStateList.valueOf(tint));
        view.setCompoundDrawablePadding(padding);
        // Only one side is given, so an icon on the other side of this TextView is cleared.
        if (left) {
            view.setCompoundDrawables(drawable, null, null, null);
        } else {
            view.setCompoundDrawables(null, null, drawable, null);
        }
    }

    public SettingBar setRightText(CharSequence text) {
        mRightView.setText(text);
        return this;
    }

    /**
     * Resolves the string resource, then goes through the CharSequence overload.
     */
    public SettingBar setRightText(@StringRes int id) {
        return setRightText(getResources().getString(id));
    }

    /** Icon after the value; null removes it. */
    public SettingBar setRightIcon(Drawable drawable) {
        // Keeps the current icon padding and uses the drawable's intrinsic size with no tint.
        applyDrawable(mRightView, false, drawable, 0, 0, mRightView.getCompoundDrawablePadding());
        // applyDrawable ignores null, so the icon is removed here.
        if (drawable == null) mRightView.setCompoundDrawables(null, null, null, null);
        return this;
    }

    /** The view showing the value on the right. */
    public TextView getValueView() {
        return mRightView;
    }

    /**
     * Only the value's colour changes; the label keeps its own colour.
     */
    public SettingBar setValueColor(@ColorInt int color) {
        mRightView.setTextColor(color);
        return this;
    }

    /** The value shown on the right. */
    public SettingBar setValue(CharSequence text) {
        // Same as setRightText(CharSequence): both set the right-hand TextView.
        return setRightText(text);
    }
}
