/*
 * Tracks the device location through the fused location provider and reports it to the server on a
 * repeating, handler-driven schedule. startLocationUpdates registers this object as the
 * LocationCallback and posts the timer task. Each fix that reaches onLocationResult overwrites
 * mLastLocation, and each timer run reads that shared field and sends either the coordinates or a
 * failure reason through ServerCommunicator.saveUserLocation. The task reposts itself, so
 * reporting continues until stopLocationUpdates removes both the location callback and the pending
 * post. The update interval and the report interval both come from the login data's
 * inactive_time_interval.
 */
package com.synodor.android.ptcl_group_member_loc

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Handler
import android.os.Looper

import androidx.core.app.ActivityCompat

import com.synodor.android.model.base.ConvoObject
import com.synodor.android.model.base.ConvoResponseBase
import com.synodor.android.model.session.LoginInformation
import com.synodor.android.ptcl_group_member_loc.model.LocationInfo
import com.synodor.android.ptcl_group_member_loc.model.SaveUserLocationRequest
import com.synodor.android.receivers.ServerResponseReceiver
import com.synodor.android.util.LocationHelper
import com.synodor.android.util.ServerCommunicator
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.gson.Gson

import java.util.TimerTask

/**
 * Extends LocationCallback so the instance itself is passed to requestLocationUpdates and
 * removeLocationUpdates, and the same reference serves for both.
 */
class GroupLocationManager(context: Context) : LocationCallback() {
    private var context: Context? = context
    /**
     * Latest fix from onLocationResult; it stays null until the first fix and is never cleared, so
     * a later report can repeat an older position.
     */
    private var mLastLocation: Location? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the manager, and that thread must have one.
     */
    private val handler = Handler()
    /**
     * Read by startLocationUpdates when both permissions are granted; only the two-argument
     * constructor sets it, so with the one-argument form that access throws.
     */
    lateinit var looper: Looper

    constructor(context: Context, looper: Looper) : this(context) {
        this.looper = looper
    }


    /**
     * First run comes 5 seconds after startLocationUpdates and later runs come from its own
     * repost; it runs through the handler, not through a java.util.Timer.
     */
    private val sendLocationToServerTimerTask: TimerTask =
        object : TimerTask() {
            // Each run reports and then reposts itself: with inactive_time_interval 5 the delay is
            // 5 × 60000 = 300000 ms, and without login data or the setting it is 30000 ms.
            override fun run() {
                // A failed enabled-check sends an error but does not skip the branch below, so
                // with a stored fix both the error and the coordinates go out in the same run.
                if (!LocationHelper.isLocationEnabled(context)) {
                    sendLocationErrorToServer("Location Permission is not granted")
                }
                if (mLastLocation == null && LocationHelper.isLocationEnabled(context)) {
                    sendLocationErrorToServer("Unable to fetch location")
                } else {
                    if (mLastLocation != null) {
                        sendLocationToServer(mLastLocation!!)
                    }
                }
                // Reschedule after the configured interval in minutes, or 30 seconds by default
                handler.postDelayed(
                    this,
                    (LoginInformation.getCurrentLoginData()?.network_settings?.inactive_time_interval?.toLong()
                        ?.times(
                            60000L
                        ) ?: 30000L)
                )
            }

        }

    /**
     * Only the batch's last location is kept; a null result or missing location sends a failure
     * report at once, outside the timer schedule, and leaves the previous fix in place.
     */
    override fun onLocationResult(locationResult: LocationResult?) {
        if (locationResult == null || locationResult.lastLocation == null) {
            sendLocationErrorToServer("Unable to fetch location")
        }
        locationResult?.lastLocation?.let {
            mLastLocation = it
        }
    }

    /**
     * Returns without sending when no login data exists. The request carries the account and user
     * IDs and locationStr, the Gson JSON of a LocationInfo built from the two-element list
     * latitude then longitude; the reply only produces a debug log, with no retry.
     */
    private fun sendLocationToServer(lastLocation: Location) {
        val locationRequest = SaveUserLocationRequest()

        if (LoginInformation.getCurrentLoginData() == null) {
            return
        }
        locationRequest.accountId = LoginInformation.getCurrentLoginData().accountId
        locationRequest.userId = LoginInformation.getCurrentLoginData().user.userId
        val info = ArrayList<Double>();
        info.add(lastLocation.latitude)
        info.add(lastLocation.longitude)
        val locationInfo = LocationInfo(info)
        locationRequest.locationStr = Gson().toJson(locationInfo)
        ServerCommunicator.saveUserLocation(locationRequest, object :
            ServerResponseReceiver.Receiver<ConvoResponseBase> {
            override fun onReceiveResultProgress(
                currentProgress: Int,
                totalProgress: Int
            ) {

            }

            override fun onReceiveResultSuccess(
                responseObject: ConvoResponseBase?,
                requestObject: ConvoObject?
            ) {
                com.synodor.android.util.Log.d("location Save", "Success")

            }

            override fun onReceiveResultFailure(
                errorResponse: String?,
                errorResponseJson: String?,
                requestObject: ConvoObject?,
                errorCode: Int
            ) {
                com.synodor.android.util.Log.d("location Save", "Failed")
            }
        }, context)
    }

    /**
     * Sends the user ID and reason with no account ID and a null locationStr; nothing is sent when
     * login data is missing, and the outcome is only logged.
     */
    fun sendLocationErrorToServer(failureReason: String) {
        val locationRequest = SaveUserLocationRequest()
        if (LoginInformation.getCurrentLoginData() != null) {

            locationRequest.userId = LoginInformation.getCurrentLoginData().user.userId
            locationRequest.failureReason = failureReason
            locationRequest.locationStr = null
            ServerCommunicator.saveUserLocation(locationRequest, object :
                ServerResponseReceiver.Receiver<ConvoResponseBase> {
                override fun onReceiveResultProgress(
                    currentProgress: Int,
                    totalProgress: Int
                ) {

                }

                override fun onReceiveResultSuccess(
                    responseObject: ConvoResponseBase?,
                    requestObject: ConvoObject?
                ) {
                    com.synodor.android.util.Log.d("location Save", "Success")

                }

                override fun onReceiveResultFailure(
                    errorResponse: String?,
                    errorResponseJson: String?,
                    requestObject: ConvoObject?,
                    errorCode: Int
                ) {
                    com.synodor.android.util.Log.d("location Save", "Failed")
                }
            }, context)
        }
    }

    fun startLocationUpdates() {
        // Updates run faster than reports: 5 minutes gives 5 × 60000 / 2.2 ≈ 136363 ms between
        // fixes, and 58000 ms applies without the setting; fixes also need at least 2 metres of
        // movement.
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval =
            if (LoginInformation.getCurrentLoginData()?.network_settings?.inactive_time_interval != null) (LoginInformation.getCurrentLoginData().network_settings.inactive_time_interval.toLong() * 60000L / 2.2).toLong() else 58000L
        locationRequest.setSmallestDisplacement(2.0f)
        fusedLocationClient =
            context?.let { LocationServices.getFusedLocationProviderClient(it) }
        // Updates are requested only when fine and coarse permissions are both granted; otherwise
        // no fixes arrive, mLastLocation stays null and every timer run sends a failure reason.
        if (context != null && ActivityCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            if (fusedLocationClient != null) {
                fusedLocationClient?.requestLocationUpdates(
                    locationRequest, this, looper
                )
            }
        }
        // The report timer starts whatever the permission result, so failures still get reported.
        handler.postDelayed(sendLocationToServerTimerTask, 5000L)
    }


    /**
     * Removes the fused callback and the pending post of the task, undoing both things
     * startLocationUpdates set up.
     */
    fun stopLocationUpdates() {
        if (fusedLocationClient != null) fusedLocationClient?.removeLocationUpdates(this)
        handler.removeCallbacks(sendLocationToServerTimerTask)
        sendLocationToServerTimerTask.cancel()
    }
}
