package com.melnenix.liveai.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.listener.OnHttpListener;

import java.util.ArrayList;

import action.ToastInterface;
import exception.GroupJoinedException;

/**
 * The base of the app's fragments: the view comes from {@link #getLayoutId()}; {@link #initView()}
 * and {@link #initData()} run on the first resume, so pages of a pager load when first shown.
 * Clicks route by id to {@link #onClick(View)}; requests show the host's waiting dialog.
 */
public abstract class AppFragment<A extends AppActivity> extends Fragment
        implements View.OnClickListener, ToastInterface, OnHttpListener<Object> {

    private A mActivity;
    private View mRootView;
    private boolean mLoaded;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (A) requireActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mLoaded = false;
        mRootView = getLayoutId() > 0 ? inflater.inflate(getLayoutId(), container, false) : null;
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mLoaded) {
            mLoaded = true;
            initView();
            initData();
            onFragmentResume(true);
            return;
        }
        if (mActivity != null && mActivity.getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            onActivityResume();
        } else {
            onFragmentResume(false);
        }
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    /** Called when the fragment is resumed; {@code first} on its first resume. */
    public void onFragmentResume(boolean first) {
    }

    /** Called when the host activity comes back to the front. */
    public void onActivityResume() {
    }

    /** The host activity, or null while detached. */
    public A getAttachActivity() {
        return mActivity;
    }

    /** Closes the host activity. */
    public void finish() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public <V extends View> V findViewById(@IdRes int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    @Override
    public void onClick(View view) {
    }

    /** Routes clicks on the views with these ids to {@link #onClick(View)}. */
    public void setOnClickListener(@IdRes int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /** The string argument, or null. */
    public String getString(String name) {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getString(name);
    }

    /** The parcelable list argument, or null. */
    public <P extends Parcelable> ArrayList<P> getParcelableArrayList(String name) {
        Bundle arguments = getArguments();
        return arguments == null ? null : arguments.getParcelableArrayList(name);
    }

    public void startActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(getContext(), clazz));
    }

    /** Runs the action after the delay while the host is alive. */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return mActivity != null && mActivity.postDelayed(runnable, delayMillis);
    }

    public void hideKeyboard(View view) {
        if (mActivity != null) {
            mActivity.hideKeyboard(view);
        }
    }

    public void showDialog() {
        if (mActivity != null) {
            mActivity.showDialog();
        }
    }

    public void hideDialog() {
        if (mActivity != null) {
            mActivity.hideDialog();
        }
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
        if (e instanceof GroupJoinedException) {
            return;
        }
        toastWait(e.getMessage());
    }

    @Override
    public void onHttpEnd(IRequestApi api) {
        hideDialog();
    }
}
