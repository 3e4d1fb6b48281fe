/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.config;

/** The server the relative API paths are resolved against. */
public interface IRequestServer {

    String getHost();
}
