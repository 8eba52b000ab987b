/*
 * Receives the outcomes of a biometric prompt, one method per kind of result.
 */
package com.synodor.android.ui.touch_id

interface BiometricCallback {
    fun onNoBiometricExist()
    fun onBiometricAuthSuccess()
    fun onErrorLockPermanent()
    fun onCancelButtonClick()
    fun onErrorLock()
    fun onBiometricAuthFailed()
    fun canceledByUser()
}
