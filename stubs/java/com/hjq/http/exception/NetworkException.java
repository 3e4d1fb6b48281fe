/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.exception;

/** The device has no network. */
public final class NetworkException extends HttpException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
