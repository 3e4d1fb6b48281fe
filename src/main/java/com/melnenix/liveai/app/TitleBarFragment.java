package com.melnenix.liveai.app;

import android.view.Window;

import com.gyf.immersionbar.ImmersionBar;

/** A fragment that can set up the status bar itself while it is shown. */
public abstract class TitleBarFragment<A extends AppActivity> extends AppFragment<A> {

    @Override
    public void onResume() {
        super.onResume();
        if (isStatusBarEnabled()) {
            ImmersionBar.with(this).statusBarDarkFont(isStatusBarDarkFont()).init();
        }
    }

    /** Whether this fragment sets up the status bar. */
    public boolean isStatusBarEnabled() {
        return false;
    }

    /** Whether the status bar shows dark text and icons; by default as the host activity. */
    public boolean isStatusBarDarkFont() {
        A activity = getAttachActivity();
        return activity == null || activity.isStatusBarDarkFont();
    }

    /** Sets the window's soft input mode from an adjust mode and a state mode. */
    public void setKeyboardEnableMode(int adjustMode, int stateMode) {
        A activity = getAttachActivity();
        Window window = activity == null ? null : activity.getWindow();
        if (window != null) {
            window.setSoftInputMode(adjustMode | stateMode);
        }
    }
}
