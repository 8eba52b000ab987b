package com.synodor.android.native_call.locks

import android.os.PowerManager

/**
 * Turns the screen off while the proximity sensor is covered, for as long as it is held.
 * Devices without that wake lock level get no lock, and acquire/release do nothing.
 */
class ProximityLock(powerManager: PowerManager) {

    private val proximityLock: PowerManager.WakeLock? =
        if (powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "Convo:ProximityLock")
        } else null

    fun acquire() {
        if (proximityLock != null && !proximityLock.isHeld) {
            proximityLock.acquire()
        }
    }

    fun release() {
        if (proximityLock != null && proximityLock.isHeld) {
            // The screen stays off until the sensor is uncovered.
            proximityLock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY)
        }
    }
}
