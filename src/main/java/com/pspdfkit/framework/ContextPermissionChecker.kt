/*
 * Answers two permission questions for the app: whether a permission is granted at runtime, and
 * whether the app's manifest requests it at all.
 */
package com.pspdfkit.framework

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

internal class ContextPermissionChecker(context: Context) : PermissionChecker {

    private val context: Context

    init {
        // Keeping the application context avoids holding a shorter-lived context such as an
        // activity.
        this.context = context.applicationContext
    }

    override fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    override fun isPermissionDeclared(requiredPermission: String): Boolean {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            // A package that requests no permissions yields null here, which counts as not
            // declared.
            val permissions = packageInfo.requestedPermissions ?: return false
            for (permission in permissions) {
                if (permission == requiredPermission) {
                    return true
                }
            }

            return false
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

    }
}
