package com.synodor.android.native_call.locks

import android.content.Context
import android.os.PowerManager

/**
 * Holds the call's proximity lock by phone state: the screen darkens at the ear only in an audio
 * call on the earpiece (IN_CALL); video, hands-free, interactive use and idle release it.
 */
class LockManager(context: Context) {

    enum class PhoneState {
        IDLE, IN_CALL, IN_VIDEO, IN_HANDS_FREE_CALL, INTERACTIVE
    }

    private val proximityLock =
        ProximityLock(context.getSystemService(Context.POWER_SERVICE) as PowerManager)

    fun updatePhoneState(state: PhoneState) {
        if (state == PhoneState.IN_CALL) proximityLock.acquire() else proximityLock.release()
    }
}
