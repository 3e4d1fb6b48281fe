package com.melnenix.liveai.http.model;

import java.util.Map;

/**
 * The envelope of every server answer: {"code": int, "msg": text, "data": any}.
 * Written in Java because callers read it both as calls (isSuccess(), getData()) and as Kotlin
 * properties (isSuccess, data, message).
 */
public class HttpData<T> {

    private int code;
    private String msg;
    private T data;

    /** The response headers, set by RequestHandler; not part of the body. */
    private transient Map<String, String> headers;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public String message() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public T data() {
        return data;
    }

    public T getContent() {
        return data;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /** Code 200. */
    public boolean isSuccess() {
        return code == 200;
    }

    public boolean isRequestSuccess() {
        return isSuccess();
    }

    public boolean isRequestSucceed() {
        return isSuccess();
    }

    /** Code 401: the token is missing or expired. */
    public boolean isTokenError() {
        return code == 401;
    }

    /** Code 403: the user must verify a real name first. */
    public boolean isRealNameRequired() {
        return code == 403;
    }

    /** Code 409: the user is already in the group. */
    public boolean isGroupJoined() {
        return code == 409;
    }

    /** Code 400: the request data was incomplete or wrong. */
    public boolean isDataError() {
        return code == 400;
    }

    /** Code 500: the server failed. */
    public boolean isServerError() {
        return code == 500;
    }

    /** Code 1022: every memory slot of the AI character is used. */
    public boolean isApiError() {
        return code == 1022;
    }
}
