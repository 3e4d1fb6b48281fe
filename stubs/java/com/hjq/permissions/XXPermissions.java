// Stand-in for XXPermissions (com.hjq.permissions, not served by any registry here): checks
// permissions with Android and asks for the missing ones through the activity's result registry
// (ActivityCompat.requestPermissions underneath), then reports granted and denied permissions.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** A permission request: with(context).permission(...).request(callback). */
public final class XXPermissions {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    /** True when the context is non-null and every permission is granted. */
    public static boolean isGranted(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Answers at once when all are granted; otherwise asks Android for the missing ones and
     * reports the result. Without an activity to ask from, the missing ones are reported denied.
     */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (!isGranted(mContext, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        Activity activity = findActivity(mContext);
        if (!(activity instanceof ComponentActivity)) {
            deliver(activity, callback);
            return;
        }
        ActivityResultLauncher<?>[] holder = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> launcher = ((ComponentActivity) activity).getActivityResultRegistry()
                .register("XXPermissions#" + SEQUENCE.incrementAndGet(),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        (Map<String, Boolean> result) -> {
                            holder[0].unregister();
                            deliver(activity, callback);
                        });
        holder[0] = launcher;
        launcher.launch(missing.toArray(new String[0]));
    }

    /** Splits the asked permissions by their current state and calls the callback. */
    private void deliver(Activity activity, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            (isGranted(mContext, permission) ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean doNotAskAgain = activity != null;
            for (String permission : denied) {
                if (activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    doNotAskAgain = false;
                }
            }
            callback.onDenied(denied, doNotAskAgain);
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
