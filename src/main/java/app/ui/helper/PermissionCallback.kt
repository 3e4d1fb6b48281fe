package app.ui.helper

import com.hjq.permissions.OnPermissionCallback

/**
 * Base of the app's permission callbacks: subclasses handle [onGranted]; a denial keeps
 * XXPermissions' default handling.
 */
abstract class PermissionCallback : OnPermissionCallback
