/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.exception;

/** The response could not be parsed. */
public final class DataException extends HttpException {

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
