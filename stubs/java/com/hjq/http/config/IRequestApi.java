/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.config;

/** A request: its path relative to the server host (or a full URL); its non-ignored fields are the params. */
public interface IRequestApi {

    String getApi();
}
