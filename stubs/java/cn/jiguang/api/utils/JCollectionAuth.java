// Stand-in for JCore's JCollectionAuth (cn.jiguang, the JPush client SDK; no version of it is
// served here): the user's consent to the push SDK collecting device data. Without it the
// stand-in JPushInterface registers no device.
package cn.jiguang.api.utils;

import android.content.Context;

/** Holds the collection consent for this run of the app. */
public final class JCollectionAuth {

    private static volatile boolean sAuth;

    private JCollectionAuth() {}

    public static void setAuth(Context context, boolean auth) {
        sAuth = auth;
    }

    /** Whether the user agreed; read by JPushInterface. */
    public static boolean isAuth() {
        return sAuth;
    }
}
