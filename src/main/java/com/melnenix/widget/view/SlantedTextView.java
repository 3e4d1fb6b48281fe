/*
 * Reads colours, text size, style, text, corner side and band width from attributes once, and does
 * all drawing in onDraw. It always builds the shape for the top right corner of a square the size
 * of the view's smaller side, and mirrors the canvas for the start side. The band's inner edge
 * lies band width times √2 in from the outer edge along each side of the view. The text is drawn
 * rotated 45° at the band's centre.
 */
package com.melnenix.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.melnenix.widget.R;

/**
 * A corner badge: a band slanted at 45 degrees across the top corner given by
 * {@code android:gravity} (start or end), with its text along the band; {@code triangle} fills
 * the whole corner instead of a band.
 */
public final class SlantedTextView extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private CharSequence mText = "";
    private boolean mTriangle;
    private boolean mLeft;
    private int mBandWidth;

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlantedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SlantedTextView);
        mBackgroundPaint.setColor(array.getColor(R.styleable.SlantedTextView_android_colorBackground, Color.RED));
        mTextPaint.setColor(array.getColor(R.styleable.SlantedTextView_android_textColor, Color.WHITE));
        mTextPaint.setTextSize(array.getDimension(R.styleable.SlantedTextView_android_textSize, 12 * density));
        mTextPaint.setTypeface(Typeface.defaultFromStyle(array.getInt(R.styleable.SlantedTextView_android_textStyle, Typeface.NORMAL)));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        int gravity = array.getInt(R.styleable.SlantedTextView_android_gravity, Gravity.END);
        // A start or left horizontal gravity picks the mirrored corner; end, right or none keeps
        // the top right one.
        mLeft = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.START
                || (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
        CharSequence text = array.getText(R.styleable.SlantedTextView_android_text);
        if (text != null) mText = text;
        // Band width is the text size plus the vertical padding on both sides: at density 2, 8 px
        // padding and 24 px text give 40 px.
        mBandWidth = array.getDimensionPixelSize(R.styleable.SlantedTextView_android_paddingVertical, (int) (4 * density)) * 2
                + (int) mTextPaint.getTextSize();
        mTriangle = array.getBoolean(R.styleable.SlantedTextView_triangle, false);
        array.recycle();
    }

    public CharSequence getText() {
        return mText;
    }

    public void setText(CharSequence text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        // Nothing is drawn until the view has a size.
        if (size == 0) return;
        canvas.save();
        if (mLeft) {
            // Flipping about the vertical centre line moves the top right corner to the top left.
            canvas.scale(-1, 1, getWidth() / 2f, 0);
        }
        // The corner is drawn at the top right; the start gravity mirrors it.
        float right = getWidth();
        mPath.reset();
        if (mTriangle) {
            mPath.moveTo(right - size, 0);
            mPath.lineTo(right, 0);
            mPath.lineTo(right, size);
        } else {
            // A band of width w across a 45° corner cuts each side w × 1.414 further in: size 100
            // and band 40 give an inner value of 43.44. The max turns a band wider than the corner
            // into a full triangle.
            float inner = Math.max(0, size - mBandWidth * 1.414f);
            mPath.moveTo(right - size, 0);
            mPath.lineTo(right - inner, 0);
            mPath.lineTo(right, inner);
            mPath.lineTo(right, size);
        }
        mPath.close();
        canvas.drawPath(mPath, mBackgroundPaint);
        float inner = mTriangle ? 0 : Math.max(0, size - mBandWidth * 1.414f);
        // The text's centre: the middle of the band's midline, or near the triangle's centroid.
        float offset = mTriangle ? size / 3f : (size + inner) / 4f;
        // With size 100 and inner 43.44, the offset is 35.86, which puts the text centre on the
        // band's midline where it crosses the corner's diagonal. For the triangle, size/3 is the
        // mean of its three corners.
        canvas.translate(right - offset, offset);
        canvas.rotate(45);
        // Undoes the mirror for the glyphs only, so text on the start side does not read
        // backwards.
        if (mLeft) canvas.scale(-1, 1);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Ascent is negative, so this baseline centres the glyphs on the band: ascent -22 and
        // descent 6 give a baseline at 8.
        canvas.drawText(mText.toString(), 0, -(metrics.ascent + metrics.descent) / 2f, mTextPaint);
        // Restores the canvas saved before mirroring, so the flip, translate and rotate do not
        // carry into later drawing.
        canvas.restore();
    }
}
