/*
 * Runs the full-screen call screen. It binds to ConvoCallService while started, takes EventBus
 * events from the service and applies them to CallingViewModel on the main thread, and closes the
 * task once the call reaches an ending state. The service is held in the view model as a
 * WeakReference: it is set on connect, and cleared on stop or shortly after a disconnect. Most
 * event handlers do nothing unless mBound is true. CallState events are copied into
 * viewModel.callState, and callStateObserver reacts to that LiveData by scheduling the delayed
 * close.
 */
package com.synodor.android.native_call

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.ConvoMain
import com.synodor.android.R
import com.synodor.android.listeners.NetworkConnectivityListener
import com.synodor.android.listeners.PermissionListener
import com.synodor.android.managers.InternetSpeedTestManager
import com.synodor.android.managers.NetworkConnectivityManager
import com.synodor.android.native_call.managers.CallRingingManager
import com.synodor.android.native_call.models.AttendeePublishedVideo
import com.synodor.android.native_call.models.CallAttendee
import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData
import com.synodor.android.native_call.models.CallServiceBinder
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.models.CallingViewModel
import com.synodor.android.native_call.models.CameraState
import com.synodor.android.native_call.models.LoadUsersFromService
import com.synodor.android.native_call.models.RemoveAttendee
import com.synodor.android.native_call.models.RemoveUsersFromUI
import com.synodor.android.native_call.models.RoomConnect
import com.synodor.android.native_call.models.RoomFullException
import com.synodor.android.native_call.models.SpeakerState
import com.synodor.android.native_call.models.UpdateAttendee
import com.synodor.android.native_call.utils.CallIntent
import com.synodor.android.ui.widget.ConnectivityStatusStrip
import com.synodor.android.ui.widget.PermissionDialog
import com.synodor.android.util.FontsUtil
import com.synodor.android.util.FrescoLoader
import com.synodor.android.util.Log
import com.synodor.android.util.PermissionUtils
import fi.vtt.nubomedia.kurentoroomclientandroid.RoomError
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CallingActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback,
    NetworkConnectivityListener {
    lateinit var viewModel: CallingViewModel
    private var callRingingManager: CallRingingManager? = null
    /**
     * Guards against scheduling more than one close. It is set when a close is posted, and reset
     * in onStop or when the delayed check finds the call still active.
     */
    private var isActivityMarkedForClosing: Boolean = false
    /**
     * Set in onServiceConnected; onServiceDisconnected uses it to remove the lifecycle observer.
     */
    var mBinder: CallServiceBinder? = null
    /**
     * Gates nearly every EventBus and connectivity handler below, so events that arrive before
     * binding or after onStop are dropped.
     */
    var mBound = false
    private var permissionListener: PermissionListener? = null
    private var permissionDialog: PermissionDialog? = null
    private lateinit var connectivityManager: NetworkConnectivityManager
    private lateinit var connectivityStatus: ConnectivityStatusStrip
    /**
     * Reacts to ENDED, REJECTED, MISSED, LEFT and USER_BUSY by posting closeActivityRunnable one
     * second later. Other states are ignored. Repeated ending states post only once while
     * isActivityMarkedForClosing stays true.
     */
    private val callStateObserver = object : Observer<CallState> {
        override fun onChanged(value: CallState?) {
            value?.let {
                when (it) {
                    CallState.ENDED, CallState.REJECTED,CallState.MISSED,CallState.LEFT,CallState.USER_BUSY -> {
                        if (!isActivityMarkedForClosing) {
                            isActivityMarkedForClosing = true
                            delayHandler.postDelayed(closeActivityRunnable,1000)
                        }
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Created while the activity is built on the main thread, so posted runnables run there.
     */
    val delayHandler:Handler = Handler()
    /**
     * Re-checks the service state after the delay so a call that changed state in that second
     * keeps the screen open. For example, ENDED is observed and the close runs 1000 ms later. If
     * the service now reports ENDED, REJECTED, MISSED, USER_BUSY, LEFT or IDLE, or no service is
     * held, the task is finished. For any other state the flag is cleared and nothing closes.
     */
    val closeActivityRunnable = object : Runnable {
        override fun run() {
            if (viewModel.mService.get() != null) {
                if ((viewModel.mService.get() as com.synodor.android.native_call.ConvoCallService?)?.callState != CallState.REJECTED && (viewModel.mService.get() as com.synodor.android.native_call.ConvoCallService?)?.callState != CallState.ENDED
                    && (viewModel.mService.get() as com.synodor.android.native_call.ConvoCallService?)?.callState != CallState.MISSED
                    && (viewModel.mService.get() as com.synodor.android.native_call.ConvoCallService?)?.callState != CallState.USER_BUSY
                    && (viewModel.mService.get() as com.synodor.android.native_call.ConvoCallService?)?.callState != CallState.LEFT
                    && (viewModel.mService.get() as com.synodor.android.native_call.ConvoCallService?)?.callState != CallState.IDLE){
                    isActivityMarkedForClosing = false
                    return
                }
            }
            finishAndRemoveTask()
        }
    }

    /** Defines callbacks for service binding, passed to bindService().  */
    private val connection = object : ServiceConnection {

        // The binder is kept so the lifecycle observer can be removed on disconnect. The service
        // itself is stored only weakly in the view model.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Keep the binder and hand a weak reference to the call service to the view model
            val binder = service as CallServiceBinder
            mBinder = binder
            viewModel.mService = WeakReference<ConvoCallService?>(mBinder?.getConvoCallService())
            mBinder?.addLifecycleObserver(this@CallingActivity)
            mBound = true
            // Runs the service's remaining-attendee check with ENDED as soon as the reference is
            // available.
            viewModel.mService.get()?.checkForCallRemainingAttendees(CallState.ENDED)
        }

        override fun onServiceDisconnected(className: ComponentName) {
            mBinder?.removeLifecycleObserver(this@CallingActivity)
            mBound = false
            // Captures the reference that was current at disconnect. After one second it is
            // cleared only if it is still the same object (identity check). A reconnect inside
            // that second installs a new reference, which is then left alone.
            val staleService = viewModel.mService
            delayHandler.postDelayed(object : Runnable {
                override fun run() {
                    if (viewModel.mService === staleService) {
                        viewModel.mService = WeakReference(null)
                    }
                }
            },1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears sticky events before this screen registers in onStart, so events kept from an
        // earlier call are not delivered to it.
        EventBus.getDefault().removeAllStickyEvents()
        // Runs before setContentView because requestWindowFeature must be called before content is
        // added.
        setFlagsForActivityFromKill()

        setContentView(R.layout.activity_calling)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        FrescoLoader.initialize(this)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.call_status_bar)
        // Asks for whichever of camera and audio is still missing. The answer arrives in
        // onRequestPermissionsResult under request code 14.
        requestPermissionsIfNotGranted()

        //UI View initialisation
        connectivityStatus = findViewById(R.id.call_connectivity_status)
        connectivityStatus.setTypeface(FontsUtil.openSansBold)
        connectivityStatus.visibility = View.GONE
        // When the manager exists, the strip is shown only while disconnected, styled as "not
        // connected". Otherwise it stays hidden.
        if (ConvoInstanceFactory.getInstance(this).networkConnectivityManager != null) {
            connectivityManager =
                ConvoInstanceFactory.getInstance(this)!!.networkConnectivityManager

            if (!connectivityManager.isConnected) {
                connectivityStatus.setStyleNotConnectedToInternet()
            }
            connectivityStatus.visibility =
                if (connectivityManager.isConnected) View.GONE else View.VISIBLE
        }
        val networkConnectivityManager: NetworkConnectivityManager =
            ConvoInstanceFactory.getInstance(this)!!.networkConnectivityManager
        // Seeds the strip with the manager's current bandwidth state and a speed of 0.0 until the
        // first speed test reports.
        connectivityStatus.onConnectionQualityChanged(
            networkConnectivityManager.bandwidthState, 0.0
        )
        checkInternetSpeed()

        //ViewModel Initialisation
        viewModel = ViewModelProvider(this).get(CallingViewModel::class.java)
        // The observer is bound to this activity's lifecycle, so it only receives values while the
        // activity is started.
        viewModel.callState.observe(this, callStateObserver)
        ConvoMain.isConvoCallingFragmentOpen = true
        processIntent(intent)
    }

    /**
     * On API 27 and above the activity-level lock-screen setters are used. Older versions get the
     * equivalent window flags. Keep-screen-on is added on both paths.
     */
    private fun setFlagsForActivityFromKill() {
        Log.i("ConvoCalling", "Convo CallFunction called")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
            )
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // An empty result means the request was cancelled. In that case neither the call end nor
        // the grant notification happens.
        if (grantResults.isEmpty()) {
            // If user interaction was interrupted, the permission request is cancelled and you
            // receive empty arrays.
            return
        }
        var isPermissionDenied = false
        // Every denied entry sends a call end to the service and schedules finishAndRemoveTask 500
        // ms later. Only when no entry is denied is the service told the permissions were granted.
        // If no service is bound at that moment, the call does nothing.
        if (requestCode == 14) {
            grantResults.indices.forEach { index ->
                if ((grantResults[index] == PackageManager.PERMISSION_DENIED)) {
                    CallIntent.sendCallEndFromUIToService(this)
                    isPermissionDenied = true
                    Handler().postDelayed(
                        Runnable { this@CallingActivity.finishAndRemoveTask() },
                        500
                    )
                }

            }
            if (!isPermissionDenied) {
                viewModel.mService.get()?.permissionGranted()

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    /**
     * Three cases share request code 14. If neither permission is held, both are requested. If
     * only camera is held, only RECORD_AUDIO is requested, and if only audio is held, only CAMERA
     * is requested. If both are held, no request is made and no result callback follows.
     */
    private fun requestPermissionsIfNotGranted() {
        if (!PermissionUtils.hasCameraPermission(this) && !PermissionUtils.hasAudioPermission(this)) {
            val permissions = arrayOf(
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
            )
            ActivityCompat.requestPermissions(this, permissions, 14)
        } else if (PermissionUtils.hasCameraPermission(this) && !PermissionUtils.hasAudioPermission(
                this
            )
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.RECORD_AUDIO), 14
            )

        } else if (PermissionUtils.hasAudioPermission(this) && !PermissionUtils.hasCameraPermission(
                this
            )
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA), 14
            )
        }
    }

    /**
     * Created lazily once and reused afterwards. The message fills the review-permission string
     * with a fixed list of permission names.
     */
    fun getPermissionDialog(): PermissionDialog? {
        if (permissionDialog == null) {
            permissionDialog =
                PermissionDialog(
                    this,
                    String.format(
                        getString(R.string.review_permission_request),
                        "Camera or Storage or Audio"
                    )
                )
        }
        return permissionDialog
    }

    /**
     * Changes the title and text of the shared dialog instance. Later calls to the no-argument
     * getter therefore return the dialog with the last title and text set here.
     */
    fun getPermissionDialog(title: String?, text: String?): PermissionDialog? {
        val dialog = getPermissionDialog()
        dialog?.setTitle(title)
        dialog?.setText(text)
        return dialog
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        processIntent(intent)
    }

    /**
     * Only a CALL_ACCEPTED intent is acted on. The same intent, with its action and extras, is
     * retargeted to ConvoCallService and started. This runs from both onCreate and onNewIntent, so
     * an accept delivered to an existing screen also reaches the service.
     */
    private fun processIntent(intent: Intent?) {
        if (intent != null) {
            if (intent.action == "CALL_ACCEPTED") {
                intent.setClass(this, ConvoCallService::class.java)
                startService(intent)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(this, ConvoCallService::class.java)
        // Binding is asynchronous. viewModel.mService stays unset until onServiceConnected runs.
        bindService(intent, connection, Context.BIND_AUTO_CREATE)
        connectivityManager =
            ConvoInstanceFactory.getInstance(this)!!.networkConnectivityManager
        connectivityManager.registerListener(this)
        // The isRegistered check keeps a restart after onStop from registering twice, because
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // If a service reference is already held and its attendee map has fewer than two entries
        // (for example one), a call end is sent to the service.
        if (viewModel.mService.get() != null) {
            if ((viewModel.mService.get() as ConvoCallService).attendees.values.size < 2) {
                CallIntent.sendCallEndFromUIToService(this)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        isActivityMarkedForClosing = false
        // The service reference is dropped before unbinding so no view-model code keeps using the
        // service while the screen is stopped.
        viewModel.mService = WeakReference(null)
        // Attendees are cleared now; events from the service refill them once the screen is bound
        // again.
        viewModel.removeAllUsersImmediately()
        unbindService(connection)
        mBound = false
        ConvoMain.isConvoCallingFragmentOpen = false

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // The guard avoids touching the lateinit manager if it was never assigned.
        if (::connectivityManager.isInitialized) connectivityManager.unregisterListener(this)
        super.onDestroy()
    }

    override fun onAttachedToWindow() {
        // Adds the lock-screen and keep-screen-on flags again together with FLAG_FULLSCREEN once
        // the window exists.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_FULLSCREEN
                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        super.onAttachedToWindow()
    }

    /**
     * EventBus calls subscribers on the posting thread by default, so each handler posts to the
     * main looper before touching the view model's LiveData.
     */
    @Subscribe
    fun removeAttendee(event: RemoveAttendee) {
        if (mBound) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    viewModel.removeAttendee(event.uniqueId)
                }
            })
        }
    }

    /**
     * Copies the plain event into a CallAttendee whose fields are LiveData, so the UI can observe
     * per-attendee mute, video and call state.
     */
    @Subscribe
    fun addAttendee(event: CallAttendeeWithoutLiveData) {
        if (mBound) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    val attendee =
                        CallAttendee(event.uniqueId)
                    attendee.isMicrophoneMute.value = event?.isMicrophoneMute
                    attendee.isVideoOn.value = event?.isVideoOn
                    attendee.shareBase = event?.shareBase
                    attendee.canIRemoveUser.value = event?.canIRemoveUser
                    attendee.callState.value = event?.callState
                    attendee.mName = event.mName
                    viewModel.addAttendee(attendee)
                }
            })
        }
    }

    /**
     * Events without a uniqueId are dropped.
     */
    @Subscribe
    fun attendeePublishedVideo(event: AttendeePublishedVideo) {
        if (mBound) {
            val uniqueId: String? = event?.uniqueId
            if (uniqueId != null) {
                Handler(Looper.getMainLooper()).post(object : Runnable {
                     override fun run() {
                         viewModel.attendeeVideo(uniqueId,event.isVideoOn)
                     }
                 })
            }
        }
    }

    @Subscribe
    fun onRoomConnection(event: RoomConnect) {
        if (mBound) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    viewModel.setIsRoomConnected(event.isRoomConnected)
                }
            })
        }
    }

    @Subscribe
    fun onRoomFullException(event: RoomFullException) {
        if (mBound) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    Toast.makeText(this@CallingActivity, R.string.room_full_error, Toast.LENGTH_SHORT)
                        .show()
                }
            })
        }
    }


    /**
     * Unlike the other handlers this one has no mBound check, so updates are applied to the view
     * model even while unbound.
     */
    @Subscribe
    fun onUpdateAttendee(event: UpdateAttendee) {
        Handler(Looper.getMainLooper()).post(object : Runnable {
            override fun run() {
                viewModel.updateAttendee(event.callAttendeeWithoutLiveData)

            }
        })
    }

    /**
     * Null RoomError events are also passed on to onRoomConnectionError.
     */
    @Subscribe
    fun onKurrentoRoomError(event: RoomError?) {
        if (mBound) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    viewModel.onRoomConnectionError(event)
                }
            })
        }
    }

    /**
     * Copies the service's state into the LiveData that callStateObserver watches. This is the
     * path that triggers the delayed close.
     */
    @Subscribe
    fun onCallStateChange(event: CallState) {
        if (mBound) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    viewModel.callState.value = event
                }
            })
        }
    }

    @Subscribe
    fun speakerState(event: SpeakerState) {
        if (mBound) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    viewModel.isSpeakerOn.value = event?.isSpeakerOn
                }
            })
        }
    }

    /**
     * The event's contents are not read. The front-camera flag is read back from the service, and
     * becomes null if no service is held.
     */
    @Subscribe
    fun cameraState(event: CameraState) {
        if (mBound) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    viewModel.isFrontCameraOn.value =
                        viewModel.mService.get()?.isFrontCamOn()
                }
            })
        }
    }

    @Subscribe
    fun removeAttendeesFromUI(event: RemoveUsersFromUI) {
        if (mBound) {
            android.util.Log.d("Calling Activity", "removeAttendeesFromUI: " + event)
            // The delay is 0 ms when removeImmediately is set and 1000 ms otherwise.
            var timeOut: Long = 0 * 1000
            if (event.removeImmediately)
                timeOut = 0 * 1000
            else timeOut = 1 * 1000
            Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                override fun run() {
                    viewModel.removeAllUsersImmediately()

                }
            }, timeOut)
        }
    }

    /**
     * A LoadUsersFromService event received while bound finishes and removes the task.
     */
    @Subscribe
    fun loadAllUsersFromUI(event: LoadUsersFromService) {
        if (mBound) {
            Handler(Looper.getMainLooper()).post(object : Runnable {
                override fun run() {
                    finishAndRemoveTask()
                }
            })
        }
    }

    /**
     * Speed-test results update the strip only while bound.
     */
    override fun onConnectionQualityChange(
        connectionQuality: InternetSpeedTestManager.ConnectionQuality?,
        speed: Double
    ) {
        if (mBound) {
            connectivityStatus.onConnectionQualityChanged(connectionQuality, speed)
        }
    }

    /**
     * While bound, the strip is hidden when connected and shown with the not-connected style when
     * the connection is lost.
     */
    override fun connectionStatusChanged(
        sender: NetworkConnectivityManager?, isConnected: Boolean
    ) {
        if (mBound) {
            if (isConnected) {
                connectivityStatus.setStyleConnected()
                connectivityStatus.visibility = View.GONE
            } else {
                connectivityStatus.setStyleNotConnectedToInternet()
                connectivityStatus.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The first test starts after 60000 ms, and the runnable then reposts itself every 60000 ms
     * until the screen finishes. A missing factory or speed manager only skips that round.
     */
    private fun checkInternetSpeed() {
        // This Handler is created during onCreate, so the self-reposting runnable runs on the main
        // thread.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                // This check is what ends the repeating loop once the activity is finishing or
                // destroyed.
                if (isFinishing || isDestroyed) return
                if (ConvoInstanceFactory.getInstance() != null) {

                    if (ConvoInstanceFactory.getInstance()!!.internetSpeedTestManager != null) {
                        ConvoInstanceFactory.getInstance()!!.internetSpeedTestManager.startInternetSpeedTest()
                    }
                }
                handler.postDelayed(this, 60000)
            }
        }, 60000)
    }

}
