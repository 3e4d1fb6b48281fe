package com.melnenix.liveai.app;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;
import com.melnenix.liveai.widget.StatusLayout;
import com.zhike.naitangai.R;

import action.StatusAction;
import action.ToastInterface;
import base.BaseActivity;
import base.BaseDialog;
import exception.GroupJoinedException;

/**
 * The base of the app's screens: status bar through ImmersionBar, a waiting dialog, toasts, and
 * the request listener every screen passes to its requests (waiting dialog while a request runs,
 * a toast when it fails).
 */
public abstract class AppActivity extends BaseActivity
        implements ToastInterface, OnHttpListener<Object>, StatusAction {

    private ImmersionBar mImmersionBar;
    private BaseDialog mDialog;
    private int mDialogCount;
    /**
     * The first TitleBar of the layout, or null. A field rather than a getter, so that a screen may
     * still declare its own {@code titleBar} property without clashing with an inherited getter.
     */
    protected TitleBar titleBar;

    /** Finds the layout's first TitleBar, lets its left view go back and keeps it below the status bar. */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        titleBar = findTitleBar(findViewById(android.R.id.content));
        if (titleBar != null) {
            titleBar.setOnTitleBarListener(new OnTitleBarListener() {
                @Override
                public void onLeftClick(TitleBar titleBar) {
                    onBackPressed();
                }
            });
            ImmersionBar.setTitleBar(this, titleBar);
        }
    }

    private static TitleBar findTitleBar(View view) {
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar titleBar = findTitleBar(group.getChildAt(i));
                if (titleBar != null) {
                    return titleBar;
                }
            }
        }
        return null;
    }

    @Override
    public void initActivity() {
        super.initActivity();
        getStatusBarConfig().init();
    }

    /** Whether the status bar shows dark text and icons. */
    public boolean isStatusBarDarkFont() {
        return true;
    }

    public ImmersionBar getStatusBarConfig() {
        if (mImmersionBar == null) {
            mImmersionBar = createStatusBarConfig();
        }
        return mImmersionBar;
    }

    public ImmersionBar createStatusBarConfig() {
        return ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont());
    }

    /** Whether a touch outside the focused input hides the keyboard. */
    public boolean isDispatchTouchEventEnabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isDispatchTouchEventEnabled() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focus = getCurrentFocus();
            if (focus instanceof EditText) {
                Rect rect = new Rect();
                focus.getGlobalVisibleRect(rect);
                if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    hideKeyboard(focus);
                    focus.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isShowDialog() {
        return mDialog != null && mDialog.isShowing();
    }

    /** Shows the waiting dialog; each call needs a {@link #hideDialog()}. */
    public void showDialog() {
        showDialog(null);
    }

    public void showDialog(CharSequence message) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mDialogCount++;
        if (mDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.framework_wait_dialog, null);
            mDialog = new BaseDialog(this, 0);
            mDialog.setContentView(view);
            mDialog.setCancelable(false);
        }
        TextView messageView = mDialog.findViewById(R.id.framework_wait_message);
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /** Hides the waiting dialog once every {@link #showDialog()} has been matched. */
    public void hideDialog() {
        if (mDialogCount > 0) {
            mDialogCount--;
        }
        if (mDialogCount == 0 && mDialog != null && mDialog.isShowing() && !isFinishing()) {
            mDialog.dismiss();
        }
    }

    /** No status layout unless the screen has one. */
    @Override
    public StatusLayout getStatusLayout() {
        return null;
    }

    @Override
    public void onHttpStart(IRequestApi api) {
        showDialog();
    }

    @Override
    public void onHttpSuccess(Object result) {
    }

    @Override
    public void onHttpFail(Throwable e) {
        // A group already joined is not an error to show.
        if (e instanceof GroupJoinedException) {
            return;
        }
        toastWait(e.getMessage());
    }

    @Override
    public void onHttpEnd(IRequestApi api) {
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }
}
