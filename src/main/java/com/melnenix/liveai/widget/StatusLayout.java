package com.melnenix.liveai.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.zhike.naitangai.R;

/**
 * Covers a screen's content with its loading, empty or error state. It starts loading (waiting
 * for the first result) and hidden; {@link #hide()} shows the content again.
 */
public class StatusLayout extends FrameLayout {

    /** Called when the user taps an error state to try again. */
    public interface OnRetryListener {
        void onRetry(StatusLayout layout);
    }

    private final View mProgressView;
    private final ImageView mIconView;
    private final TextView mHintView;
    private boolean mLoading = true;
    private OnRetryListener mRetryListener;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.framework_status_layout, this, true);
        mProgressView = findViewById(R.id.framework_status_progress);
        mIconView = findViewById(R.id.framework_status_icon);
        mHintView = findViewById(R.id.framework_status_hint);
        setClickable(true);
        setOnClickListener(v -> {
            if (mRetryListener != null) {
                mRetryListener.onRetry(this);
            }
        });
        setVisibility(GONE);
    }

    /** Whether the layout waits for a result: loading is shown, or nothing has been shown yet. */
    public boolean isLoading() {
        return mLoading;
    }

    /** With true shows the loading state; with false marks the wait as over without a change. */
    public void setLoading(boolean loading) {
        mLoading = loading;
        if (loading) {
            mRetryListener = null;
            mProgressView.setVisibility(VISIBLE);
            mIconView.setVisibility(GONE);
            mHintView.setVisibility(GONE);
            setVisibility(VISIBLE);
        }
    }

    /** Shows an icon and a hint; with a listener, a tap retries. */
    public void show(Drawable drawable, CharSequence hint, OnRetryListener listener) {
        mLoading = false;
        mRetryListener = listener;
        mProgressView.setVisibility(GONE);
        mIconView.setImageDrawable(drawable);
        mIconView.setVisibility(drawable == null ? GONE : VISIBLE);
        mHintView.setText(hint);
        mHintView.setVisibility(hint == null ? GONE : VISIBLE);
        setVisibility(VISIBLE);
    }

    /** Hides the layout so the content shows. */
    public void hide() {
        mLoading = false;
        mRetryListener = null;
        setVisibility(GONE);
    }

    public void setHintColor(@ColorInt int color) {
        mHintView.setTextColor(color);
    }
}
