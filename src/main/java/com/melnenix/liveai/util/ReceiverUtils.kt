/*
 * Registers broadcast receivers through one call that works on every API level; only Android 13
 * and later receive an export flag.
 */
package com.melnenix.liveai.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build

object ReceiverUtils {

    /** Registers [receiver], stating on Android 13+ whether other apps may send to it. */
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter, exported: Boolean) {
        // From API 33 the flag overload is used. Older levels only have the two-argument form, and
        // exported is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                receiver, filter,
                if (exported) Context.RECEIVER_EXPORTED else Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            context.registerReceiver(receiver, filter)
        }
    }
}
