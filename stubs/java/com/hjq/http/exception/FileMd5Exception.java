/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.exception;

/** A downloaded file does not match its checksum. */
public final class FileMd5Exception extends HttpException {

    public FileMd5Exception(String message) {
        super(message);
    }
}
