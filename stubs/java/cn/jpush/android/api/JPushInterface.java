// Stand-in for the JPush client SDK's JPushInterface (cn.jpush; no version of it is served here).
// A push service is not rebuilt: init registers this device once the user has consented
// (JCollectionAuth) under a registration id kept in SharedPreferences, so it is stable for this
// install, and tells the app's JPushMessageReceiver through a broadcast, as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.service.JPushMessageReceiver;

/** Registers the device and hands out its registration id. */
public final class JPushInterface {

    private static final String PREFS = "jpush";
    private static final String KEY_RID = "registration_id";
    private static boolean sDebugMode;

    private JPushInterface() {}

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    /** Registers this device (with consent only) and broadcasts the id to the app's receiver. */
    public static void init(Context context) {
        if (!JCollectionAuth.isAuth()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String rid = preferences.getString(KEY_RID, "");
        if (rid.isEmpty()) {
            rid = Long.toHexString(new SecureRandom().nextLong());
            preferences.edit().putString(KEY_RID, rid).apply();
        }
        if (sDebugMode) {
            Log.d("JPushInterface", "registered " + rid);
        }
        context.sendBroadcast(new Intent(JPushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra(JPushMessageReceiver.EXTRA_TYPE, JPushMessageReceiver.TYPE_REGISTER)
                .putExtra(JPushMessageReceiver.EXTRA_REGISTRATION_ID, rid));
    }

    /** This device's registration id, or "" before init has registered it. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_RID, "");
    }
}
