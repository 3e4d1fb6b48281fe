/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.exception;

/** The response has no body. */
public final class NullBodyException extends HttpException {

    public NullBodyException(String message) {
        super(message);
    }
}
