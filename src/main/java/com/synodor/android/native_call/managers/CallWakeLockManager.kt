/*
 * Controls the screen and lock screen during a call. acquireScreenLock takes a proximity wake
 * lock, which blanks the screen while something is near the sensor, and disables the keyguard.
 * releaseLock undoes both, but only while the wake lock is still held.
 */
package com.synodor.android.native_call.managers

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager

@Suppress("DEPRECATION")
class CallWakeLockManager(val context: Context) {
    private var wakeLock: PowerManager.WakeLock
    private var pwm:PowerManager
    private var lock:KeyguardManager.KeyguardLock
    init {
        val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        pwm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        lock = km.newKeyguardLock(this.javaClass.simpleName)

        
        wakeLock = pwm.newWakeLock(
                    PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,"Convo:CallingActivity"
        )
    }

    fun acquireScreenLock()
    {
        // The lock frees itself after 216000000 ms, which is 60 hours, unless releaseLock runs
        // first.
        wakeLock.acquire(216000000L)
        lock.disableKeyguard()
    }
    fun releaseLock(){
        if(wakeLock.isHeld) {
            wakeLock.release()
            lock.reenableKeyguard()
        }
    }

    fun turnOffScreen(){
    }

    fun turnOnScreen(){
    }


}
