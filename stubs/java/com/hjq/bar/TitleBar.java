// Stand-in for TitleBar (com.hjq.bar, not served by any registry here): a FrameLayout holding a
// left, a centred title and a right TextView, styled by the default ITitleBarStyle and the
// layout's title/leftTitle/rightTitle/leftIcon/rightIcon attributes, reporting clicks to an
// OnTitleBarListener. The placeholder back icon comes with the word 返回 (back).
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zhike.naitangai.R;

/** A title bar with left, title and right views. */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    private static ITitleBarStyle sDefaultStyle = new ITitleBarStyle() {};

    private final TextView mLeftView;
    private final TextView mTitleView;
    private final TextView mRightView;
    private OnTitleBarListener mListener;

    /** The style every TitleBar created afterwards starts from. */
    public static void setDefaultStyle(ITitleBarStyle style) {
        sDefaultStyle = style;
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ITitleBarStyle style = sDefaultStyle;
        int padding = style.getChildHorizontalPadding(context);
        mLeftView = addText(Gravity.START | Gravity.CENTER_VERTICAL, padding);
        mTitleView = addText(Gravity.CENTER, padding);
        mRightView = addText(Gravity.END | Gravity.CENTER_VERTICAL, padding);
        for (TextView view : new TextView[] {mLeftView, mTitleView, mRightView}) {
            view.setTextColor(style.getTitleColor(context));
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getTitleSize(context));
        mTitleView.setSingleLine(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTitleView.setText(a.getText(R.styleable.TitleBar_title));
        mRightView.setText(a.getText(R.styleable.TitleBar_rightTitle));
        Drawable leftIcon = a.getDrawable(R.styleable.TitleBar_leftIcon);
        CharSequence leftTitle = a.getText(R.styleable.TitleBar_leftTitle);
        // The style's back icon is a placeholder shape, so a left view with neither title nor
        // icon of its own carries the word.
        mLeftView.setText(leftTitle != null || leftIcon != null ? leftTitle : "返回");
        mLeftView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                leftIcon != null ? leftIcon : style.getBackButtonDrawable(context), null, null, null);
        mRightView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, null, a.getDrawable(R.styleable.TitleBar_rightIcon), null);
        a.recycle();

        if (getBackground() == null) {
            setBackground(style.getTitleBarBackground(context));
        }
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics()));
    }

    private TextView addText(int gravity, int padding) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    @Override
    public void onClick(View view) {
        if (mListener == null) {
            return;
        }
        if (view == mLeftView) {
            mListener.onLeftClick(this);
        } else if (view == mTitleView) {
            mListener.onTitleClick(this);
        } else if (view == mRightView) {
            mListener.onRightClick(this);
        }
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        mListener = listener;
        return this;
    }

    public TitleBar setTitle(int id) {
        return setTitle(getResources().getString(id));
    }

    public TitleBar setTitle(CharSequence text) {
        mTitleView.setText(text);
        return this;
    }
}
