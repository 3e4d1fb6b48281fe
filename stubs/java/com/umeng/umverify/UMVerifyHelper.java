// Stand-in for the Umeng one-click verify SDK (com.umeng.umverify, not served by any registry
// here). The real SDK asks the mobile carrier for a token of the SIM's number; a carrier
// sign-in service is not rebuilt, so this plain stand-in answers getLoginToken with a token for
// this device: "umverify-" followed by the device's ANDROID_ID ("umverify-unknown" when Android
// gives none). The stand-in server accepts such a token at the one-click login call.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.umverify.listener.UMTokenResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/** Hands out the one-click login token through the listener. */
public class UMVerifyHelper {

    /** Result code of a token obtained. */
    private static final String CODE_SUCCESS = "600000";

    private static UMVerifyHelper sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UMTokenResultListener mListener;

    private UMVerifyHelper() {}

    /** The one helper, now answering the given listener. */
    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new UMVerifyHelper();
        }
        sInstance.mListener = listener;
        return sInstance;
    }

    /** The token this device signs in with. */
    private static String deviceToken(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "umverify-" + (id == null || id.isEmpty() ? "unknown" : id);
    }

    /** Answers the listener on the main thread with the device token (code 600000). */
    public void getLoginToken(Context context, int timeout) {
        UMTokenResultListener listener = mListener;
        if (listener == null) {
            return;
        }
        String json;
        try {
            json = new JSONObject()
                    .put("code", CODE_SUCCESS)
                    .put("msg", "success")
                    .put("token", deviceToken(context))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mHandler.post(() -> listener.onTokenSuccess(json));
    }

    /** The stand-in shows no login page of its own, so there is nothing to close. */
    public void quitLoginPage() {}
}
