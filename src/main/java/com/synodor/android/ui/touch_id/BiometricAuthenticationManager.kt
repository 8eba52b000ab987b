/*
 * Wraps an androidx BiometricPrompt bound to a fragment and turns its results into calls on a
 * BiometricCallback. The prompt and its fixed title, subtitle and cancel text are built once at
 * construction. showTouchIDDialog starts authentication and cancelTouchPrompt stops it. Two static
 * checks ask the platform FingerprintManager whether hardware is present and whether a fingerprint
 * is enrolled.
 */
package com.synodor.android.ui.touch_id

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.synodor.android.R
import java.util.concurrent.Executor

class BiometricAuthenticationManager(var fragment: Fragment, var biometricCallback: BiometricCallback) {
    companion object {
        /**
         * Returns true only on API 23 or later, with a fingerprint service that reports detected
         * hardware; older devices or a missing service give false.
         */
        fun isHardWareSupported(context: Context): Boolean {
            if ((context.getSystemService(Context.FINGERPRINT_SERVICE) != null)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return (context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager).isHardwareDetected
                }
            }
            return false
        }

        /**
         * Uses the same guards as above, but reports whether at least one fingerprint is enrolled;
         * it is false below API 23 or without the service.
         */
        fun isBiometricEnrolled(context: Context): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((context.getSystemService(Context.FINGERPRINT_SERVICE) != null)) {
                    return (context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager).hasEnrolledFingerprints();
                }
            }
            return false
        }
    }

    /**
     * The main-thread executor makes every AuthenticationCallback method run on the UI thread, so
     * callback implementations can touch views directly. requireContext throws if the fragment is
     * not attached, so the manager must be built while it is.
     */
    private val executor: Executor = ContextCompat.getMainExecutor(fragment.requireContext())
    private val promptInfo: BiometricPrompt.PromptInfo
    private val biometricPrompt: BiometricPrompt

    init {
        // The negative button text is required because device-credential fallback is not enabled;
        // without it build() throws. With confirmation off, a passive biometric match succeeds
        // without an extra tap.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(fragment.requireContext().getString(R.string.touch_id_for))
                .setSubtitle(fragment.requireContext().getString(R.string.touch_id_required))
                .setNegativeButtonText(fragment.requireContext().getString(R.string.cancel))
                .setConfirmationRequired(false)
                .build()

        biometricPrompt = BiometricPrompt(fragment, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                // Each lockout, cancel and no-enrolment code maps to its own callback; any code
                // not listed falls through to canceledByUser.
                when (errorCode) {
                    BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                        biometricCallback.onErrorLockPermanent()
                    }
                    BiometricPrompt.ERROR_LOCKOUT -> {
                        biometricCallback.onErrorLock()
                    }
                    BiometricPrompt.ERROR_USER_CANCELED -> {
                        biometricCallback.canceledByUser()
                    }
                    // Only the negative button routes to onCancelButtonClick; a vendor error
                    // shares the user-cancel path.
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                        biometricCallback.onCancelButtonClick()
                    }
                    BiometricPrompt.ERROR_NO_BIOMETRICS -> {
                        biometricCallback.onNoBiometricExist()
                    }
                    BiometricPrompt.ERROR_VENDOR -> {
                        biometricCallback.canceledByUser()
                    }
                    else -> {
                        biometricCallback.canceledByUser()
                    }
                }
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                biometricCallback.onBiometricAuthSuccess()
            }

            // This fires for a readable but unrecognised attempt; the prompt stays open, so it is
            // not a final result.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                biometricCallback.onBiometricAuthFailed()

            }
        })

    }

    fun showTouchIDDialog() {
        biometricPrompt.authenticate(promptInfo)
    }

    fun cancelTouchPrompt() {
        biometricPrompt.cancelAuthentication()
    }

}
