/*
 * Switches a button between a normal state and its progress, success and error states. Each of
 * these is entered through enter, which saves the text, text colours and background tint the first
 * time the button leaves the normal state, and reset puts those saved values back. While in
 * progress, onDraw draws a 270° arc and schedules the next frame itself, so the arc keeps turning
 * until another state is entered. A timed error uses the single mResetRunnable, which every state
 * change cancels first.
 */
package com.melnenix.widget.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.melnenix.widget.R;

/**
 * A submit button with a busy state (a spinning arc in {@code progressColor} instead of its
 * text, not clickable), a success state ({@code succeedColor}) and an error state
 * ({@code errorColor}) that returns to normal after a given time.
 */
public final class SubmitButton extends AppCompatButton {

    private static final int STATE_NONE = 0;
    private static final int STATE_PROGRESS = 1;
    private static final int STATE_SUCCEED = 2;
    private static final int STATE_ERROR = 3;

    private final int mProgressColor;
    private final int mSucceedColor;
    private final int mErrorColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    /**
     * A single instance lets removeCallbacks cancel a pending timed reset.
     */
    private final Runnable mResetRunnable = this::reset;
    private int mState = STATE_NONE;
    private CharSequence mText;
    private ColorStateList mTextColors;
    private ColorStateList mBackgroundTint;
    private float mAngle;

    public SubmitButton(Context context) {
        this(context, null);
    }

    public SubmitButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public SubmitButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SubmitButton);
        mProgressColor = array.getColor(R.styleable.SubmitButton_progressColor, Color.WHITE);
        mSucceedColor = array.getColor(R.styleable.SubmitButton_succeedColor, 0xFF19BE6B);
        mErrorColor = array.getColor(R.styleable.SubmitButton_errorColor, 0xFFED4014);
        array.recycle();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(mProgressColor);
    }

    public void showProgress() {
        // Calling it again while in progress changes nothing.
        if (mState == STATE_PROGRESS) return;
        enter(STATE_PROGRESS);
        // The text is cleared so only the arc shows; the saved text comes back on another state or
        // on reset.
        setText("");
        setClickable(false);
        invalidate();
    }

    public void showSucceed() {
        enter(STATE_SUCCEED);
        // Shows the text saved when the normal state was left, which undoes the empty text set by
        // showProgress.
        setText(mText);
        setClickable(false);
        setBackgroundTintList(ColorStateList.valueOf(mSucceedColor));
    }

    public void showError() {
        showError(0);
    }

    /** Shows the error state, back to normal after {@code delay} ms (stays when 0). */
    public void showError(long delay) {
        enter(STATE_ERROR);
        setText(mText);
        setClickable(true);
        setBackgroundTintList(ColorStateList.valueOf(mErrorColor));
        // Only a positive delay schedules reset; 0 or less keeps the error state until another
        // call.
        if (delay > 0) postDelayed(mResetRunnable, delay);
    }

    public void reset() {
        removeCallbacks(mResetRunnable);
        // A pending reset is cancelled even when there is nothing to restore.
        if (mState == STATE_NONE) return;
        mState = STATE_NONE;
        setText(mText);
        setTextColor(mTextColors);
        setBackgroundTintList(mBackgroundTint);
        setClickable(true);
    }

    private void enter(int state) {
        removeCallbacks(mResetRunnable);
        // Saves only when leaving the normal state, so going from progress to error keeps the
        // original text, not the empty one set by showProgress.
        if (mState == STATE_NONE) {
            mText = getText();
            mTextColors = getTextColors();
            mBackgroundTint = getBackgroundTintList();
        }
        mState = state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState != STATE_PROGRESS) return;
        // On a 200 x 48 button the radius is 12, so the arc fits a 24 px square at the centre.
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        mArc.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(mArc, mAngle, 270, false, mPaint);
        // The arc moves 10° per frame, a full turn every 36 frames. Once the state is no longer
        // progress, the early return above stops the next frame from being requested.
        mAngle = (mAngle + 10) % 360;
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending timed reset so it does not run on a detached view.
        removeCallbacks(mResetRunnable);
        super.onDetachedFromWindow();
    }
}
