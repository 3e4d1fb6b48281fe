/*
 * Draws an on/off switch on a plain View and keeps the checked state itself: a click calls toggle,
 * toggle calls setChecked, and setChecked stores the state, redraws and tells the listener. Its
 * default size is 48 by 28 dp, and the track and thumb are painted from the current width and
 * height.
 */
package com.melnenix.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.melnenix.widget.R;

/**
 * An on/off switch: a rounded track with a round thumb, toggled by a click.
 */
public final class SwitchButton extends View implements Checkable {

    /** Called when the switch changes, by the user or by {@link #setChecked}. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton button, boolean checked);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
        setEnabled(array.getBoolean(R.styleable.SwitchButton_android_enabled, true));
        // Set directly, so no listener is told about the initial state from XML.
        mChecked = array.getBoolean(R.styleable.SwitchButton_android_checked, false);
        array.recycle();
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value again neither redraws nor calls the listener.
        if (mChecked == checked) return;
        mChecked = checked;
        invalidate();
        if (mListener != null) mListener.onCheckedChanged(this, checked);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize asks for 48 x 28 dp, which is 96 x 56 px at density 2, unless the parent's
        // spec demands an exact or smaller size.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2f;
        mRect.set(0, 0, getWidth(), height);
        mPaint.setColor(mChecked ? 0xFF7C5CFF : 0xFFD1D5DB);
        // setColor above resets the alpha, so the half-transparent track is redone on each draw;
        // the white thumb set next is opaque again.
        if (!isEnabled()) mPaint.setAlpha(128);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        float inset = height / 10f;
        // At a height of 56 px the radius is 28 and the inset 5.6, so a thumb of radius 22.4 is
        // centred 28 px from the left or right end.
        float cx = mChecked ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius - inset, mPaint);
    }
}
