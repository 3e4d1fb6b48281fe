/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.listener;

import com.hjq.http.config.IRequestApi;

/** Forwards every callback to another listener (which may be null); callers subclass it to add their own handling. */
public class HttpCallbackProxy<T> implements OnHttpListener<T> {

    private final OnHttpListener<Object> mListener;

    @SuppressWarnings("unchecked")
    public HttpCallbackProxy(OnHttpListener<?> listener) {
        mListener = (OnHttpListener<Object>) listener;
    }

    @Override
    public void onHttpStart(IRequestApi api) {
        if (mListener != null) mListener.onHttpStart(api);
    }

    @Override
    public void onHttpSuccess(T result) {
        if (mListener != null) mListener.onHttpSuccess(result);
    }

    @Override
    public void onHttpFail(Throwable throwable) {
        if (mListener != null) mListener.onHttpFail(throwable);
    }

    @Override
    public void onHttpEnd(IRequestApi api) {
        if (mListener != null) mListener.onHttpEnd(api);
    }
}
