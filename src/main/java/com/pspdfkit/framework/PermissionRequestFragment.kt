package com.pspdfkit.framework

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pspdfkit.R

/**
 * Headless fragment that reports a permission result once through the callback and then removes
 * itself.
 */
internal class PermissionRequestFragment : Fragment() {

    companion object {

        private const val REQUEST_PERMISSIONS = 9041
        /**
         * Public so OpenSettingsClickListener can start the settings screen with this request
         * code.
         */
        const val REQUEST_SETTINGS = 9042

        private const val STATE_HAS_PENDING_REQUEST = "hasPendingRequest"

        fun cancel(fragment: PermissionRequestFragment) {
            fragment.finish(false)
        }
    }

    lateinit var permissions: Array<String>
    var hasPendingRequest: Boolean = false
        private set

    private var callback: ((granted: Boolean) -> Unit)? = null
    @StringRes
    private var messageResId = 0
    private var removeOnResume = false

    fun setCallback(callback: ((granted: Boolean) -> Unit)?) {
        this.callback = callback
    }

    fun setMessageResId(@StringRes messageResId: Int) {
        this.messageResId = messageResId
    }

    /**
     * The callback runs before removal. Permission results can arrive before onResume, when
     * committing a transaction is not allowed, so removal then waits for onResume.
     */
    private fun finish(granted: Boolean) {
        callback?.invoke(granted)

        if (isResumed) {
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        } else {
            // Removal is deferred until the fragment is resumed.
            removeOnResume = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the flag so it survives recreation; it defaults to false on a first start.
        hasPendingRequest = savedInstanceState?.getBoolean(STATE_HAS_PENDING_REQUEST, false) ?: false
        // On a first start the request is issued here; after recreation its result is still due.
        if (!hasPendingRequest) {
            hasPendingRequest = true
            requestPermissions(permissions, REQUEST_PERMISSIONS)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // An empty result, as from an interrupted request, comes with an empty permission list
        // too, and counts as denied.
        var allGranted = grantResults.isNotEmpty() && grantResults.size == permissions.size
        for (grantResult in grantResults) {
            if (grantResult != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                allGranted = false
                break
            }
        }

        if (allGranted) {
            finish(true)
            return
        }

        // A rationale can still be shown, so the user may be asked again, or the request was
        // interrupted: report a plain denial.
        if (permissions.isEmpty() || shouldShowRequestPermissionRationale(permissions.first<String>())) {
            finish(false)
            return
        }

        // Once detached, there is nowhere to show the dialog, and the callback is not called.
        val ctx = context ?: return

        // If neither condition is met, we open the settings page and let user change app permissions manually.
        AlertDialog.Builder(ctx)
                .setMessage(ctx.getString(messageResId))
                .setNegativeButton(ctx.getString(R.string.pspdf__cancel), CancelClickListener.instance)
                .setPositiveButton(ctx.getString(R.string.pspdf__open_settings), OpenSettingsClickListener(this, ctx))
                .setCancelable(true)
                .setOnCancelListener(DismissCancelListener(this))
                .show()
    }

    override fun onResume() {
        super.onResume()
        if (removeOnResume) {
            removeOnResume = false

            fragmentManager?.beginTransaction()?.remove(this)?.commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(STATE_HAS_PENDING_REQUEST, hasPendingRequest)
    }

}
