/*
 * Passes the result of the storage-write permission request back to ShareAiActivity: a full grant
 * closes any explanation dialog and saves the poster, while a denial only closes the dialog.
 */
package com.melnenix.liveai.ui.activity

import app.ui.helper.PermissionCallback
import com.melnenix.liveai.ui.dialog.NotificationPermissionDialog
import kotlin.jvm.internal.Ref

class SaveStoragePermissionCallback(private val dialogRef: Ref.ObjectRef<NotificationPermissionDialog.NotificationPermissionDialogBuilder?>, private val activity: ShareAiActivity) : PermissionCallback() {
    override fun onGranted(
        permissions: MutableList<String>,
        all: Boolean
    ) {
        if (all) {
            // The reference is null when no explanation dialog was shown before the request.
            dialogRef.element?.dismiss()
            activity.generateAndShareImage()
        }
    }

    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        super.onDenied(permissions, doNotAskAgain)
        dialogRef.element?.dismiss()
    }
}
