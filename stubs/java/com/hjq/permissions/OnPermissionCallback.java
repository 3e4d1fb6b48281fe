// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, not served by any
// registry here): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

/** Receives the permissions the user granted and those denied. */
public interface OnPermissionCallback {

    /** Called with the granted permissions; allGranted is true when every one asked was granted. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** Called with the denied permissions; doNotAskAgain when Android will not ask again. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {}
}
