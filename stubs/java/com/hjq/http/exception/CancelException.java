/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.exception;

/** The request was cancelled or its connection broke. */
public final class CancelException extends HttpException {

    public CancelException(String message, Throwable cause) {
        super(message, cause);
    }
}
