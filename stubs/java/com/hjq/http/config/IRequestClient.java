/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.config;

import okhttp3.OkHttpClient;

/** An API that brings its own OkHttpClient instead of the configured one. */
public interface IRequestClient {

    OkHttpClient getOkHttpClient();
}
