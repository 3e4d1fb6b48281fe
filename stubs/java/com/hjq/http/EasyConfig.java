/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http;

import com.hjq.http.config.IRequestHandler;
import com.hjq.http.config.IRequestInterceptor;
import com.hjq.http.config.IRequestServer;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/** The configuration every request reads: built with {@link #with}, made current by {@link #into()}. */
public final class EasyConfig {

    private static volatile EasyConfig sConfig;

    private final OkHttpClient mClient;
    private IRequestServer mServer;
    private IRequestHandler mHandler;
    private IRequestInterceptor mInterceptor;
    private int mRetryCount;
    private long mRetryTime = 2000;
    private boolean mLogEnabled = true;
    private final Map<String, Object> mParams = new LinkedHashMap<>();

    private EasyConfig(OkHttpClient client) {
        mClient = client;
    }

    public static EasyConfig with(OkHttpClient client) {
        return new EasyConfig(client);
    }

    public static EasyConfig getInstance() {
        if (sConfig == null) throw new IllegalStateException("EasyConfig is not initialized: call EasyConfig.with(client)...into()");
        return sConfig;
    }

    public void into() {
        sConfig = this;
    }

    public EasyConfig setServer(IRequestServer server) {
        mServer = server;
        return this;
    }

    public IRequestServer getServer() {
        return mServer;
    }

    public EasyConfig setHandler(IRequestHandler handler) {
        mHandler = handler;
        return this;
    }

    public IRequestHandler getHandler() {
        return mHandler;
    }

    public EasyConfig setInterceptor(IRequestInterceptor interceptor) {
        mInterceptor = interceptor;
        return this;
    }

    public IRequestInterceptor getInterceptor() {
        return mInterceptor;
    }

    /** How many times a request that fails with an IOException is sent again. */
    public EasyConfig setRetryCount(int count) {
        mRetryCount = count;
        return this;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    /** The pause before each retry, in ms. */
    public EasyConfig setRetryTime(long time) {
        mRetryTime = time;
        return this;
    }

    public long getRetryTime() {
        return mRetryTime;
    }

    public EasyConfig setLogEnabled(boolean enabled) {
        mLogEnabled = enabled;
        return this;
    }

    public boolean isLogEnabled() {
        return mLogEnabled;
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    /** Adds a param sent with every request; a null value is ignored. */
    public EasyConfig addParam(String key, String value) {
        if (key != null && value != null) {
            synchronized (mParams) {
                mParams.put(key, value);
            }
        }
        return this;
    }

    public EasyConfig removeParam(String key) {
        synchronized (mParams) {
            mParams.remove(key);
        }
        return this;
    }

    /** A copy of the global params. */
    public Map<String, Object> getParams() {
        synchronized (mParams) {
            return new LinkedHashMap<>(mParams);
        }
    }
}
