/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.hjq.http.request.HttpRequest;

/** Request logging, on when the configuration enables it. */
public final class EasyLog {

    private static final String TAG = "EasyHttp";

    private EasyLog() {
    }

    public static void printLog(HttpRequest<?> httpRequest, String log) {
        if (EasyConfig.getInstance().isLogEnabled()) Log.d(TAG, log);
    }

    /** Logs JSON indented; other text as it is. */
    public static void printJson(HttpRequest<?> httpRequest, String json) {
        if (!EasyConfig.getInstance().isLogEnabled() || json == null) return;
        String text = json;
        String trimmed = json.trim();
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            try {
                text = new GsonBuilder().setPrettyPrinting().create().toJson(JsonParser.parseString(trimmed));
            } catch (RuntimeException ignored) {
                // not JSON after all: logged as it is
            }
        }
        Log.d(TAG, text);
    }
}
