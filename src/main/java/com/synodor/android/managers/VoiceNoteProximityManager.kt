/*
 * Turns proximity sensor readings into near/far callbacks for a single listener and holds a
 * ProximityLock alongside them. The constructor looks up the SensorManager, its default proximity
 * sensor and the PowerManager once. acquire registers this object for sensor events and takes the
 * lock, and release undoes both. Each proximity event is reduced to one boolean and handed to
 * whichever listener was registered last.
 */
package com.synodor.android.managers

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.PowerManager

import com.synodor.android.native_call.locks.ProximityLock

/**
 * While acquired, reports proximity near/far changes to one listener and holds a ProximityLock;
 * callers acquire and release it.
 */
class VoiceNoteProximityManager(context: Context) : SensorEventListener {

    /**
     * Holds only one listener: registering replaces the previous one, and registering null stops
     * the callbacks.
     */
    private var proximityStateListener: ProximityStateListener? = null

    private var mSensorManager: SensorManager? = null
    private var mProximity : Sensor? = null
    /**
     * Half-width of the near band in sensor units, so readings from -4 to 4 inclusive count as
     * near.
     */
    private val SENSOR_SENSITIVITY=4

    private var proximityLock: ProximityLock? = null


    init {


        // If this lookup yields null, the sensor also stays null and the safe calls in acquire and
        // release skip the sensor; the lock is still used.
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        mProximity = if (mSensorManager != null) {
            mSensorManager!!.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        } else {
            null
        }
        proximityLock = ProximityLock(context.getSystemService(Context.POWER_SERVICE) as PowerManager)

    }

    /**
     * Accuracy changes never reach the listener.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        if (sensor != null) {
            sensor.type
        }

    }

    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        // Reports "near" when the proximity reading lies within the sensitivity range.
        if(sensorEvent!=null){
            if(sensorEvent.sensor!=null){
                if (sensorEvent.sensor.type==Sensor.TYPE_PROXIMITY) {
                    // For example, a reading of 0 reports near (true), and a reading of 5 reports
                    // far (false).
                    proximityStateListener?.onStateChange(sensorEvent.values[0] >= -SENSOR_SENSITIVITY && sensorEvent.values[0] <= SENSOR_SENSITIVITY)
                }
            }
        }



    }


    fun acquire() {
        // The lock is acquired even when there is no SensorManager to register with.
        mSensorManager?.registerListener(this,mProximity, SensorManager.SENSOR_DELAY_NORMAL)
        proximityLock?.acquire()
    }


    fun release() {
        // Unregistering with only the listener removes this object from every sensor it was
        // registered on.
        mSensorManager?.unregisterListener(this)
        proximityLock?.release()
    }

    fun registerProximityStateListener(proximityStateListener: ProximityStateListener?) {
        this.proximityStateListener = proximityStateListener
    }

    interface ProximityStateListener {
        fun onStateChange(isNear: Boolean)
    }
}
