/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.model;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The params of one request; null values are left out. */
public final class HttpParams {

    private final Map<String, Object> mParams = new LinkedHashMap<>();

    public void put(String key, Object value) {
        if (key != null && value != null) mParams.put(key, value);
    }

    public Map<String, Object> getParams() {
        return mParams;
    }

    /** True when a value is a file or holds one, so the body must be multipart. */
    public boolean isMultipart() {
        for (Object value : mParams.values()) {
            if (value instanceof File) return true;
            if (value instanceof Collection) {
                for (Object item : (Collection<?>) value) if (item instanceof File) return true;
            }
        }
        return false;
    }
}
