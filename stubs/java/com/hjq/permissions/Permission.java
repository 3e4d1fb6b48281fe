// Stand-in for XXPermissions' Permission constants (com.hjq.permissions, not served by any
// registry here): the Android permission names the app asks for.
package com.hjq.permissions;

/** Android permission names. */
public final class Permission {

    public static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Permission() {}
}
