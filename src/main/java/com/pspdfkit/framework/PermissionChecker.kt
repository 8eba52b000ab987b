/*
 * Checks runtime grants and manifest declarations of permissions; create returns the
 * context-backed implementation.
 */
package com.pspdfkit.framework

import android.content.Context

internal interface PermissionChecker {

    companion object {
        fun create(context: Context): PermissionChecker {
            return ContextPermissionChecker(context)
        }
    }

    fun isPermissionGranted(permission: String):Boolean

    fun isPermissionDeclared(requiredPermission: String): Boolean
}
