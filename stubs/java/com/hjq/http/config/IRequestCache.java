/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.config;

import com.hjq.http.model.CacheMode;

/** An API that chooses how its responses are cached, and for how long (ms). */
public interface IRequestCache {

    CacheMode getCacheMode();

    long getCacheTime();
}
