/*
 * Runs a voice or video call as a foreground, bindable Android service. Start intents carry
 * signaling actions such as incoming, outgoing, ringing, accepted, busy, rejected, ended, missed
 * and left; they are posted to the main-looper handler, and onHandleIntent sends each one to a
 * handler that changes the shared attendee map, the room name and the service-wide callState.
 * Outbound packets go through CallXmppSignalingManager and media or room work through
 * KurentoManager, often on a network thread pool, while those managers and the bound UI call back
 * into public methods such as onIceStatusChanged, setCallAccepted and addAttendeeMediaStream.
 * Per-attendee Handler timers mark unanswered users MISSED, and checkForCallRemainingAttendees
 * ends the call once fewer than two live attendees remain. Every state change is posted on the
 * default EventBus, and stopCallService tears everything down unless a call is connecting or
 * connected or a second incoming call is waiting.
 */
package com.synodor.android.native_call

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.SystemClock

import androidx.core.app.ServiceCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.OnLifecycleEvent

import com.synodor.android.Callback
import com.synodor.android.ConvoApplication
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.R
import com.synodor.android.model.session.LoginInformation
import com.synodor.android.native_call.locks.LockManager
import com.synodor.android.native_call.managers.CallRingingManager
import com.synodor.android.native_call.managers.CallXmppSignalingManager
import com.synodor.android.native_call.managers.ConvoCallAudioManager
import com.synodor.android.native_call.managers.KurentoManager
import com.synodor.android.native_call.models.AttendeePublishedVideo
import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData
import com.synodor.android.native_call.models.CallGuestShareBase
import com.synodor.android.native_call.models.CallRoomFailure
import com.synodor.android.native_call.models.CallServiceBinder
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.models.CallStateAndTimer
import com.synodor.android.native_call.models.CameraState
import com.synodor.android.native_call.models.ConvoMainWantsCallState
import com.synodor.android.native_call.models.IncomingCall
import com.synodor.android.native_call.models.LoadUsersFromService
import com.synodor.android.native_call.models.MicrophoneState
import com.synodor.android.native_call.models.RemoveAttendee
import com.synodor.android.native_call.models.RemoveUsersFromUI
import com.synodor.android.native_call.models.RoomConnect
import com.synodor.android.native_call.models.RoomFullException
import com.synodor.android.native_call.models.UpdateAttendee
import com.synodor.android.native_call.utils.CallSystemMessages
import com.synodor.android.native_call.webrtcpeerandroid.MediaConfiguration
import com.synodor.android.native_call.widgets.AnotherConvoCallHeadsUpNotification
import com.synodor.android.native_call.widgets.ConvoCallNotification
import com.synodor.android.util.Log
import com.synodor.android.util.PermissionUtils

import fi.vtt.nubomedia.kurentoroomclientandroid.RoomError

import kotlin.jvm.internal.Ref
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.webrtc.AudioTrack
import org.webrtc.MediaStream
import org.webrtc.PeerConnection

@Suppress("DEPRECATION")
class ConvoCallService : LifecycleService(), LifecycleObserver {

    /**
     * Keyed by each attendee's uniqueId and holding at most MAX_ATTENDEES entries, as addAttendee
     * enforces. The local user is an ordinary entry flagged isLocalUser; lookups with the id
     * "local" find it by that flag, not by key. A concurrent map is used because network-pool
     * tasks read it while handlers on the main looper change it.
     */
    val attendees = ConcurrentHashMap<String, CallAttendeeWithoutLiveData>()
    /**
     * Changed through setCallState, which refuses any change once the state is REJECTED, or reset
     * straight to IDLE by stopCallService, which is the only way out of REJECTED.
     */
    var callState: CallState = CallState.IDLE
        private set
    /**
     * Stays at -1 until the call first connects; setCallConnected then stores
     * SystemClock.elapsedRealtime once, and handleFollowUpCall puts it back to -1.
     * getCallEndStateForLocalUser reads -1 as "never connected" and ends with REJECTED in that
     * case.
     */
    var callStartTime: Long = -1L
        get() = field
    /**
     * Written by setRoomConnected and cleared by stopCallService when a waiting follow-up call is
     * shown; connectKurentoSocket is only called while it is false.
     */
    var isRoomConnected = false
        private set
    /**
     * Moves between phone states: IN_CALL on creation and on connect, INTERACTIVE once ringing
     * replies arrive, IN_VIDEO while the speaker is on in a connected call, and IDLE on teardown
     * or on an uncaught exception.
     */
    private var mWakeLockManager: LockManager? = null
    var mConvoCallAudioManager: ConvoCallAudioManager? = null
    private var mConvoCallNotificationObject: ConvoCallNotification? = null
    private var mConvoAnotherCallNotificationObject: AnotherConvoCallHeadsUpNotification? = null
    /**
     * Either "voice" or "video"; overwritten by a CALL_TYPE extra or by a follow-up call, and
     * passed to the notification for another incoming call.
     */
    var callType: String = "voice"
        get() = field
    /**
     * A second incoming call for a different room that arrived while a call is active. While it is
     * non-null, stopCallService skips the full teardown and shows this call instead, unless it has
     * been marked accepted. It is cleared by followUpIncomingCallEndRunnable, by a rejection, or
     * once handleFollowUpCall makes it the current call.
     */
    var followUpIncomingCall: IncomingCall? = null
        get() = field
    private var callRingingManager: CallRingingManager? = null
    private var uncaughtExceptionHandlerManager: UncaughtExceptionHandlerManager? = null
    /**
     * Holds the last speaker choice made from the UI, that is with hardSetFromUI; while it is
     * true, setSpeaker ignores automatic requests to turn the speaker off.
     */
    var isSpeakerOnByUser = false
        get() = field
    /**
     * Set only in setCallAccepted; onIceStatusChanged promotes the call to CONNECTED only once
     * this is true, so ICE connectivity alone does not start the call.
     */
    var isSomeOneAcceptedCall = false
        get() = field
    /**
     * Null means no active room; most handlers treat a packet that arrives with a null room as
     * belonging to an ended call and stop the service. The ROOM_ID extra of each packet is
     * compared with this value to decide whether it concerns the current call or the follow-up
     * call.
     */
    var mRoomName: String? = null
        private set
    var onRoomError: RoomError? = null
        private set
    /**
     * Held weakly, so each use goes through get() and the packet is silently skipped when get()
     * returns null.
     */
    var mCallXmppSignalingManager: WeakReference<CallXmppSignalingManager> = WeakReference(null)
    var mKurentoManager: KurentoManager? = null
        get() = field

    /**
     * Intents are handled in order on the main looper, the same thread as the timers, and network
     * calls go on a separate pool so slow network work does not block intent handling.
     */
    private val mServiceExecutor: ExecutorService = Executors.newFixedThreadPool(5)
    /**
     * Five-thread pool for Kurento accept and end work, volume changes and audio-track toggling.
     * After onDestroy shuts it down, execute throws RejectedExecutionException, which endCall
     * catches around its EndCallRunnable submission.
     */
    private val mNetworkExecutor: ExecutorService = Executors.newFixedThreadPool(5)

    /**
     * Maps a user id to its pending timer on delayHandler: a CallTimerRunnable, or, for the local
     * attendee in CONNECTING, connectingCallTimerUpRunnable. An entry is removed only when its
     * attendee and the call are both CONNECTED; other paths cancel the runnables but keep the
     * entries.
     */
    private val userCallTimersMap = HashMap<String, Runnable>()
    /**
     * Created during service construction on the main thread, so all delayed work here (timers,
     * openCallUI, intent handling) runs one item at a time on the main looper.
     */
    private val delayHandler = Handler()
    /**
     * Posted for CALL_SELF_DELAY_TIME (40 s) when a follow-up call first arrives, and passed to
     * IncomingCall.checkForCallRemainingAttendees; it drops the waiting call and refreshes the
     * notification and ringing to the current call's state.
     */
    private val followUpIncomingCallEndRunnable = Runnable {
        followUpIncomingCall = null
        mConvoCallNotificationObject?.onCallStateChange(callState)
        callRingingManager?.onCallStateChange(callState)
    }

    /**
     * Installed as the uncaught-exception handler so that a crash sets the phone-state lock back
     * to IDLE and stops ringing. It keeps the manager references it is given at registration, so
     * it must be built after onCreate has created them.
     */
    private class ProximityLockRelease(
        private var lockManager: LockManager?,
        private var mRingingManager: CallRingingManager?
    ) : Thread.UncaughtExceptionHandler {

        override fun uncaughtException(t: Thread, e: Throwable) {
            lockManager?.updatePhoneState(LockManager.PhoneState.IDLE)
            mRingingManager?.onDestroy()
        }
    }

    // Binder that gives bound clients access to the service.
    private val mBinder: IBinder = object : Binder(), CallServiceBinder {

        // Makes the service observe the client's lifecycle, so the client's ON_START and ON_STOP
        // reach onResume and onPause; removeLifecycleObserver undoes this.
        override fun addLifecycleObserver(lifecycleOwner: LifecycleOwner) {
            lifecycleOwner.lifecycle.addObserver(this@ConvoCallService)
        }

        override fun removeLifecycleObserver(lifecycleOwner: LifecycleOwner) {
            lifecycleOwner.lifecycle.removeObserver(this@ConvoCallService)
        }

        // Gives bound clients the service instance itself, so they call its public methods
        // directly on the same process.
        override fun getConvoCallService(): ConvoCallService {
            return this@ConvoCallService
        }

    }

    // Service Lifecycle methods.
    override fun onCreate() {
        // The order matters: mWakeLockManager must exist before initAudioManager, which
        // dereferences it with !!, and the exception handler is registered last because it
        // captures mWakeLockManager and callRingingManager as they are at that moment.
        super.onCreate()
        // Create notification object
        mConvoCallNotificationObject = ConvoCallNotification(this)

        // Registers onConvoMainWantsCallState; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        // create shared object(s)
        mWakeLockManager = LockManager(this)
        callRingingManager = CallRingingManager(this, this)

        // create other notification objects
        mConvoAnotherCallNotificationObject = AnotherConvoCallHeadsUpNotification(this)

        // create networking managers
        mCallXmppSignalingManager = WeakReference(CallXmppSignalingManager(this))
        // The room server URL is taken from the current login response, so onCreate requires a
        // login response whose logInFailureData is present.
        mKurentoManager = KurentoManager(
            LoginInformation.getCurrentLoginResponse().logInFailureData!!.getConvo_call_room_url(this),
            this
        )

        // Initialize audio manager
        initAudioManager()

        // set the proximity lock state for the call
        mWakeLockManager?.updatePhoneState(LockManager.PhoneState.IN_CALL)

        // Register uncaughtExceptionHandler
        registerUncaughtExceptionHandler()
    }

    /**
     * Keeps the manager so that onDestroy can unregister the handler.
     */
    private fun registerUncaughtExceptionHandler() {
        uncaughtExceptionHandlerManager = UncaughtExceptionHandlerManager()
        uncaughtExceptionHandlerManager!!.registerHandler(
            ProximityLockRelease(
                mWakeLockManager,
                callRingingManager
            )
        )
    }

    /**
     * Tablets start on the speaker and phones on the earpiece. On each audio-device change the
     * callback reapplies the user's speaker choice, unless Bluetooth is now selected. Example:
     * with isSpeakerOnByUser false, unplugging a headset calls setSpeaker(false), which picks
     * Bluetooth, then a wired headset, then the earpiece.
     */
    private fun initAudioManager() {
        mConvoCallAudioManager = ConvoCallAudioManager.create(this, mWakeLockManager!!)
        if (resources.getBoolean(R.bool.is_tablet)) {
            mConvoCallAudioManager?.setDefaultAudioDevice(ConvoCallAudioManager.AudioDevice.SPEAKER_PHONE)
        } else {
            mConvoCallAudioManager?.setDefaultAudioDevice(ConvoCallAudioManager.AudioDevice.EARPIECE)
        }

        mConvoCallAudioManager?.start { audioDevice, availableAudioDevices ->
            if (audioDevice != ConvoCallAudioManager.AudioDevice.BLUETOOTH) {
                setSpeaker(isSpeakerOnByUser, false, false)
            }
        }
    }

    /**
     * Returns false when the audio manager has not been created.
     */
    fun isSpeakerOn(): Boolean {
        return mConvoCallAudioManager?.getSelectedAudioDevice() == ConvoCallAudioManager.AudioDevice.SPEAKER_PHONE
    }

    /**
     * Returns false when the audio manager has not been created.
     */
    fun isMicrophoneMute(): Boolean {
        return mConvoCallAudioManager?.isMicrophoneMute() == true
    }

    /**
     * Marks the app session as valid on every start. The command is dropped and the service
     * stopped when the service executor has been shut down or the packet belongs to a call that no
     * longer exists. Otherwise foreground status is ensured before handling is posted.
     * START_NOT_STICKY means a killed service is not restarted with a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        ConvoInstanceFactory.getInstance(this)?.appSessionManager?.setHasValidSession(true)
        // mServiceExecutor is shut down only in onDestroy, so the first two checks are true only
        // once teardown has begun.
        if (mServiceExecutor.isTerminated || mServiceExecutor.isShutdown || isCallEndedAndReceivedUnnecessaryPacket(intent)) {
            stopService(intent)
        } else {
            startForeground(intent)

            try {
                // The intent is never null here, because isCallEndedAndReceivedUnnecessaryPacket
                // returns true for null and routes it to stopService. Handling runs on the main
                // looper, one intent at a time, alongside the timers.
                delayHandler.post { onHandleIntent(intent!!) }
            } catch (rejectedExecutionException: RejectedExecutionException) {
                stopCallService()
                rejectedExecutionException.printStackTrace()
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Returns true for a null intent, or when no room is active and the action is one of the
     * follow-up packets for an existing call. Actions that can start a call, such as
     * CALL_INCOMING, CALL_OUTGOING and CALL_ADD_USER, always pass. Example: CALL_ENDED arriving
     * with mRoomName null returns true, and onStartCommand stops the service without posting
     * anything.
     */
    private fun isCallEndedAndReceivedUnnecessaryPacket(intent: Intent?): Boolean {
        if (intent == null ||
            mRoomName.isNullOrEmpty() &&
                (
                    intent.action == "CALL_REJECTED" ||
                        intent.action == "CALL_MISSED" ||
                        intent.action == "CALL_BUSY" ||
                        intent.action == "CALL_ENDED" ||
                        intent.action == "CALL_ACCEPTED" ||
                        intent.action == "CALL_RINGING" ||
                        intent.action == "CALL_LEFT"
                    )
            ) {
            return true
        }
        return false
    }

    /**
     * Does nothing when the service is already in the foreground. Incoming-type actions show an
     * INCOMING notification even though callState has not been updated yet; if no notification is
     * built, startForeground is not called.
     */
    private fun startForeground(intent: Intent? = null) {
        // If service already running in foreground don't need to send update continuously, ignore
        if (isServiceRunningInForeground(this, ConvoCallService::class.java)) {
            return
        }
        // A local copy, so choosing the notification state never changes the service's callState.
        var callState = callState
        when (intent?.action) {
            "CALL_INCOMING" -> {
                callState = CallState.INCOMING
            }
            "CALL_ADD_USER" -> {
                callState = CallState.INCOMING
            }
            "CALL_FOLLOWUP_INCOMING" -> {
                callState = CallState.INCOMING
            }
        }
        val notification = mConvoCallNotificationObject?.createCallNotification(callState)
        if (notification != null) {
            // On Android 11 (R) and later the foreground service also declares the microphone
            // type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(
                    ONGOING_NOTIFICATION_ID,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                )
            } else {
                startForeground(ONGOING_NOTIFICATION_ID, notification)
            }
        }
    }

    /**
     * Intents without extras are ignored entirely, including actions that read no extra.
     * pushIntent targets CallingActivity with a new-task, no-history launch; handlers receive it
     * and set its action and flags.
     */
    private fun onHandleIntent(intent: Intent) {
        if (intent.extras != null) {
            val pushIntent = Intent(this, CallingActivity::class.java)
            pushIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_FROM_BACKGROUND or Intent.FLAG_ACTIVITY_NO_HISTORY
            when (intent.action) {
                "CALL_INCOMING" -> handleCallAddIncomingIntent(
                    intent,
                    pushIntent,
                    intent.getBooleanExtra(
                        "AM_I_NEW_USER",
                        true
                    )
                )
                "CALL_FOLLOWUP_INCOMING" -> {
                    // Makes the waiting call the current one without accepting it
                    // (shouldAcceptCall false), so the user still has to answer it.
                    if (followUpIncomingCall != null && !followUpIncomingCall!!.accepted) {
                        setRoomName(followUpIncomingCall?.roomName)
                        handleFollowUpCall(pushIntent, false)
                    }
                }
                "CALL_RINGING" -> handleCallRingingIntent(intent)
                "CALL_OUTGOING" -> handleOutGoingIntent(intent, pushIntent)
                "CALL_ACCEPTED" -> handleCallAcceptIntent(intent, pushIntent)
                "CALL_BUSY" -> handleCallBusyIntent(intent)
                "CALL_REJECTED" -> handleCallEndCasesIntent(intent)
                "CALL_ENDED" -> handleCallEndCasesIntent(intent)
                "CALL_MISSED" -> handleCallMissedIntent(intent)
                "CALL_REJECTED_NEW_CALL" -> {
                    // Cleared before the rejection so that the stopCallService reached from there
                    // can tear down fully when the current call is already over.
                    followUpIncomingCall = null
                    rejectNewIncomingCallAndUpdateNotification(intent)
                }
                "CALL_ADD_USER" -> handleCallAddIncomingIntent(
                    intent,
                    pushIntent,
                    intent.getBooleanExtra(
                        "AM_I_NEW_USER",
                        true
                    )
                )
                "CALL_END_AND_ACCEPTED" -> {
                    // The follow-up call is marked accepted and its expiry cancelled before the
                    // current call is ended. Because followUpIncomingCall is still non-null, the
                    // stopCallService reached from endCall skips the full teardown, and because
                    // accepted is true it does not show the call again. handleFollowUpCall then
                    // resets attendees, timers and the Kurento session itself.
                    if (followUpIncomingCall != null && !followUpIncomingCall!!.accepted) {
                        followUpIncomingCall!!.accepted = true
                        delayHandler.removeCallbacks(followUpIncomingCallEndRunnable)
                        val attendee = getAttendee("local")
                        attendee?.uniqueId?.let { uniqueId -> endCall(uniqueId, fromButtonPress = true) }
                        // The room switch and acceptance run one second later on the handler,
                        // after the end-call work for the old room has been queued.
                        delayHandler.postDelayed({
                            setRoomName(followUpIncomingCall?.roomName)
                            handleFollowUpCall(pushIntent)
                        }, 1000)
                    }
                }
                "CALL_LEFT" -> handleCallLeftIntent(intent)
            }
        }
    }

    /**
     * Replaces the current call with followUpIncomingCall: it cancels every per-user timer (the
     * map entries stay), tells the UI to drop all users, clears the attendees, reinitialises
     * Kurento, resets the start time, rebuilds attendees as INCOMING through startCall (which
     * sends the local ringing packet), opens the UI after 500 ms, starts the local self timer and,
     * by default, accepts.
     */
    private fun handleFollowUpCall(pushIntent: Intent, shouldAcceptCall: Boolean = true) {
        // setCallState ignores this while the current state is REJECTED.
        setCallState(CallState.INCOMING)
        if (!isServiceRunningInForeground(this, ConvoCallService::class.java)) {
            startForeground()
        }
        for (runnable in userCallTimersMap.values) {
            delayHandler.removeCallbacks(runnable)
        }
        EventBus.getDefault().post(RemoveUsersFromUI(true, true))
        attendees.clear()
        mKurentoManager?.init()
        callStartTime = -1L

        val userIdsList = followUpIncomingCall?.getCurrentUsers()
        val chatIdsList = followUpIncomingCall?.getCurrentChatIds()
        val namesList = followUpIncomingCall?.getCurrentNames()
        val roomName = followUpIncomingCall?.roomName
        followUpIncomingCall?.callType?.let { callType = it }
        setRoomName(roomName)
        // startCall also sets INCOMING and mutes the microphone, because the call is not yet
        // connected.
        startCall(userIdsList, chatIdsList, namesList, CallState.INCOMING, false)
        EventBus.getDefault().post(LoadUsersFromService(attendees))
        delayHandler.postDelayed({ openCallUI() }, 500)
        val attendee = getAttendee("local")
        if (attendee != null) {
            // addAttendee never starts a timer for the local attendee, so the self timer is set
            // here; if the call is still unanswered after 40 s, CallTimerRunnable marks it MISSED
            // and stops the service.
            userCallTimersMap[attendee.uniqueId] = CallTimerRunnable(attendee.uniqueId)
            delayHandler.postDelayed(
                userCallTimersMap[attendee.uniqueId]!!,
                CALL_SELF_DELAY_TIME.toLong()
            )
        }
        if (shouldAcceptCall) {
            acceptCall(accepterIsLocalUser = true)
        }
        // Cleared so that a later stopCallService can tear down fully instead of showing this call
        // again.
        followUpIncomingCall = null
        mConvoCallNotificationObject?.onCallStateChange(callState)
    }

    /**
     * Sends REJECTED to the chat id at the same index as the local user id in the parallel lists,
     * or to the first chat id if the local id is absent. Example: users [a, b], chats [x, y],
     * local user b sends to y. The service stops only if the current call is already over.
     */
    private fun rejectNewIncomingCallAndUpdateNotification(intent: Intent) {
        val userIdsList: List<String>? = intent.getStringArrayListExtra("USER_IDS_LIST")
        val chatIdsList: List<String>? = intent.getStringArrayListExtra("CHAT_IDS_LIST")
        val roomName = intent.getStringExtra("ROOM_ID")
        val currentUserId = ConvoInstanceFactory.getInstance(this)?.userManager?.thisUserId
        if (currentUserId != null) {
            val index = userIdsList!!.indexOf(currentUserId)
            val toChatId: String = if (index != -1) chatIdsList!![index] else chatIdsList!![0]
            mCallXmppSignalingManager.get()
                ?.sendCallEndedOrRejectPacket(currentUserId, toChatId, roomName!!, CallState.REJECTED)
        }
        mConvoCallNotificationObject?.onCallStateChange(callState)
        if (callState == CallState.ENDED ||
            callState == CallState.REJECTED ||
            callState == CallState.MISSED ||
            callState == CallState.LEFT
        ) {
            stopCallService()
        }
    }

    /**
     * Handles three cases: no room, so the call is marked MISSED and stopped; the current room,
     * where a local miss leaves the room and stops and a remote miss removes that attendee; or the
     * waiting call's room, where the user is dropped from that call. An unknown user id in the
     * current room is ignored.
     */
    private fun handleCallMissedIntent(intent: Intent) {
        val userId = intent.getStringExtra("USER_ID")
        val roomName = intent.getStringExtra("ROOM_ID")

        if (mRoomName == null) {
            setCallState(CallState.MISSED)
            stopCallService()
        } else if (mRoomName == roomName && userId != null) {
            val attendee = getAttendee(userId)
            if (attendee != null) {
                if (attendee.isLocalUser) { // if Local then send peerConnection end packet and stop service
                    mKurentoManager?.leaveRoom()
                    mKurentoManager?.closeAttendeeFromRTC(userId)
                    setCallState(CallState.MISSED)
                    stopCallService()
                } else {
                    // MISSED makes updateAttendeeCallState remove the attendee, so the check
                    // counts only those left. Example: local plus A, A missed: one left, fewer
                    // than two, so the call ends MISSED; with local, A and B, two remain and the
                    // call goes on.
                    updateAttendeeCallState(userId, CallState.MISSED)
                    checkForCallRemainingAttendees(CallState.MISSED)
                }
            }
        } else if (mRoomName != null && mRoomName != roomName &&
            followUpIncomingCall != null &&
            followUpIncomingCall!!.roomName == roomName && userId != null && roomName != null
        ) {
            val attendee = getAttendee(userId)
            // The local user missing the waiting call drops it, and the notification goes back to
            // the current call's state.
            if (attendee != null && attendee.isLocalUser) {
                followUpIncomingCall = null
                mConvoCallNotificationObject?.onCallStateChange(callState)
            } else {
                // The waiting call loses that user and the heads-up notification is redrawn; if no
                // one is left, IncomingCall.checkForCallRemainingAttendees is given
                // followUpIncomingCallEndRunnable.
                followUpIncomingCall?.removeAttendee(userId)
                mConvoAnotherCallNotificationObject?.notify(
                    this,
                    followUpIncomingCall!!.getCurrentUsers()!!,
                    followUpIncomingCall!!.getCurrentChatIds()!!,
                    followUpIncomingCall?.getCurrentNames(),
                    roomName,
                    callType,
                    getAttendee("local")
                )
                followUpIncomingCall?.checkForCallRemainingAttendees(followUpIncomingCallEndRunnable)
            }
        }
    }

    /**
     * Uses the same room routing as handleCallMissedIntent: no room ends with USER_BUSY, the
     * current room marks that user busy, and the waiting call's room drops the user from that
     * call.
     */
    private fun handleCallBusyIntent(intent: Intent) {
        val userId = intent.getStringExtra("USER_ID")
        val roomName = intent.getStringExtra("ROOM_ID")

        when {
            mRoomName == null -> {
                setCallState(CallState.USER_BUSY)
                stopCallService()
            }
            mRoomName == roomName && userId != null -> {
                // userBusy removes the attendee and ends the call if fewer than two live attendees
                // remain.
                userBusy(userId)
            }
            mRoomName != null && mRoomName != roomName &&
                followUpIncomingCall != null &&
                followUpIncomingCall!!.roomName == roomName && userId != null && roomName != null -> {
                followUpIncomingCall!!.removeAttendee(userId)
                mConvoAnotherCallNotificationObject?.notify(
                    this,
                    followUpIncomingCall!!.getCurrentUsers()!!,
                    followUpIncomingCall!!.getCurrentChatIds()!!,
                    followUpIncomingCall?.getCurrentNames(),
                    roomName,
                    callType,
                    getAttendee("local")
                )
                followUpIncomingCall?.checkForCallRemainingAttendees(followUpIncomingCallEndRunnable)
            }
        }
    }

    /**
     * Ends a call in response to CALL_REJECTED or CALL_ENDED. A true CALL_ENDED or CALL_REJECTED
     * extra means the local side asked to end, so the local attendee is ended as a button press. A
     * USER_ID extra means a packet from another user. Any other intent is treated like the local
     * request.
     */
    private fun handleCallEndCasesIntent(intent: Intent) {
        if (mRoomName == null) {
            setCallState(CallState.ENDED)
            stopCallService()
            return
        }

        // Only the CALL_REJECTED action gives REJECTED; every other action here ends with ENDED.
        val callEndAction = if (intent.action == "CALL_REJECTED") {
            CallState.REJECTED
        } else CallState.ENDED

        if ((intent.hasExtra("CALL_ENDED") && intent.getBooleanExtra("CALL_ENDED", false)) ||
            intent.hasExtra("CALL_REJECTED") && intent.getBooleanExtra("CALL_REJECTED", false)
        ) {
            // Without a local attendee endCall would have nothing to end, so the state is set and
            // the service stopped directly.
            val attendee = getAttendee("local")
            if (attendee != null) {
                endCall(attendee.uniqueId, fromButtonPress = true)
            }
            if (attendee == null) {
                setCallState(callEndAction)
                stopCallService()
            }
        } else if (intent.hasExtra("USER_ID")) {
            val userId = intent.getStringExtra("USER_ID")
            val roomName = intent.getStringExtra("ROOM_ID")
            // Only code REJECTED ends just the sending attendee. Any other code, including the default
            // ENDED used when none is sent, ends the whole call with callEndAction.
            val msgCode = intent.getStringExtra("SYSTEM_MESSAGE_CODE") ?: CallSystemMessages.ENDED.toString()
            when {
                mRoomName == null -> {
                    setCallState(callEndAction)
                    stopCallService()
                }
                mRoomName == roomName && userId != null -> {
                    if (msgCode.toInt() != CallSystemMessages.REJECTED) {
                        setCallState(callEndAction)
                        stopCallService()
                    } else {
                        // isValidStateForAttendee always allows REJECTED and ENDED, so only a
                        // known attendee is needed. endCall for a remote user forces the state,
                        // which removes that user, then ends the whole call if fewer than two live
                        // attendees remain.
                        val attendee = getAttendee(userId)
                        if (attendee != null && isValidStateForAttendee(attendee, callEndAction)) {
                            endCall(userId, state = callEndAction)
                        }
                    }
                }
                mRoomName != null && mRoomName != roomName &&
                    followUpIncomingCall != null &&
                    followUpIncomingCall!!.roomName == roomName && userId != null && roomName != null -> {
                    val attendee = getAttendee(userId)
                    if (attendee != null && attendee.isLocalUser) {
                        followUpIncomingCall = null
                        // Here the notification shows the end state, not the current call's
                        // callState.
                        mConvoCallNotificationObject?.onCallStateChange(callEndAction)
                    } else {
                        followUpIncomingCall?.removeAttendee(userId)
                        mConvoAnotherCallNotificationObject?.notify(
                            this,
                            followUpIncomingCall!!.getCurrentUsers()!!,
                            followUpIncomingCall!!.getCurrentChatIds()!!,
                            followUpIncomingCall?.getCurrentNames(),
                            roomName,
                            callType,
                            getAttendee("local")
                        )
                        followUpIncomingCall?.checkForCallRemainingAttendees(followUpIncomingCallEndRunnable)
                    }
                }
            }
        } else {
            val attendee = getAttendee("local")
            if (attendee != null) {
                endCall(attendee.uniqueId, fromButtonPress = true)
            }
            if (attendee == null) {
                setCallState(callEndAction)
                stopCallService()
            }
        }
    }

    /**
     * Handles a CALL_LEFT packet. For the current room the user's RTC connection is closed and the
     * user marked LEFT, which removes them and may end the call. For the waiting call's room the
     * user is dropped from that call. USER_ID must carry a value when present.
     */
    private fun handleCallLeftIntent(intent: Intent) {
        if (mRoomName == null) {
            setCallState(CallState.ENDED)
            stopCallService()
        } else if (intent.hasExtra("USER_ID")) {
            val userId = intent.getStringExtra("USER_ID")!!
            val roomName = intent.getStringExtra("ROOM_ID")
            val attendee = getAttendee(userId)
            Log.d(
                "receivedCallLeftPacket",
                "$userId - ${CallState.LEFT.name}"
            )
            Log.d(
                "receivedCallLeftPacket",
                "${attendee?.shareBase?.displayName} - ${CallState.LEFT.name}"
            )
            when {
                mRoomName != null && mRoomName == roomName -> {
                    mKurentoManager?.closeAttendeeFromRTC(userId)
                    updateAttendeeCallState(userId, CallState.LEFT)
                    checkForCallRemainingAttendees(CallState.LEFT)
                }
                mRoomName != null && mRoomName != roomName &&
                    followUpIncomingCall != null &&
                    followUpIncomingCall!!.roomName == roomName && roomName != null -> {
                    followUpIncomingCall?.removeAttendee(userId)
                    mConvoAnotherCallNotificationObject?.notify(
                        this,
                        followUpIncomingCall!!.getCurrentUsers()!!,
                        followUpIncomingCall!!.getCurrentChatIds()!!,
                        followUpIncomingCall?.getCurrentNames(),
                        roomName,
                        callType,
                        getAttendee("local")
                    )
                    followUpIncomingCall?.checkForCallRemainingAttendees(followUpIncomingCallEndRunnable)
                }
            }
        }
    }

    /**
     * With USER_ID and ROOM_ID the packet reports that some user accepted. Without them the local
     * user accepted, from the UI or a notification, so the call is accepted locally and the call
     * screen opened.
     */
    private fun handleCallAcceptIntent(intent: Intent, pushIntent: Intent) {
        pushIntent.action = "CALL_ACCEPTED"
        if (mRoomName == null) {
            setCallState(CallState.ENDED)
            stopCallService()
        } else if (intent.hasExtra("USER_ID") && intent.hasExtra("ROOM_ID")) {
            val userId = intent.getStringExtra("USER_ID")
            val roomName = intent.getStringExtra("ROOM_ID")
            if (mRoomName != null && mRoomName == roomName && userId != null) {
                val attendee = getAttendee(userId)
                if (attendee != null) {
                    when {
                        // A packet for the local user's own acceptance while this side is still
                        // INCOMING makes this side end the call as MISSED.
                        callState == CallState.INCOMING && attendee.isLocalUser -> {
                            setCallState(CallState.MISSED)
                            stopCallService()
                        }
                        callState == CallState.INCOMING -> {
                            // Another callee accepted while this side is still ringing; the
                            // attendee goes back to IDLE, which also clears canIRemoveUser and
                            // lets a later RINGING update apply again.
                            updateAttendeeCallState(attendee.uniqueId, CallState.IDLE)
                        }
                        else -> {
                            // This side is past INCOMING, so the remote acceptance goes through
                            // acceptCall, which, for a remote accepter, only calls
                            // setCallAccepted.
                            acceptCall(attendee.uniqueId, false)
                        }
                    }
                }
            }
        } else {
            acceptCall(accepterIsLocalUser = true)
            openCallUI()
        }
    }

    /**
     * On Android 10 (Q) and later the screen is not opened while the app is not visible. Otherwise
     * CallingActivity starts after 500 ms; handleFollowUpCall adds its own 500 ms delay, so there
     * the screen opens about one second after the switch.
     */
    private fun openCallUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!ConvoApplication.getInstance().isAppVisible()) {
                return
            }
        }
        delayHandler.postDelayed({
            val intent = Intent(this, CallingActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_FROM_BACKGROUND
            startActivity(intent)
        }, 500)
    }

    /**
     * Ringing packets for other rooms are ignored. For the current room, setCallRingingForUser
     * updates that attendee and, on the caller's side, the service state. USER_ID must carry a
     * value when present.
     */
    private fun handleCallRingingIntent(intent: Intent) {
        if (intent.hasExtra("USER_ID")) {
            val userId = intent.getStringExtra("USER_ID")
            val roomName = intent.getStringExtra("ROOM_ID")
            when {
                mRoomName == null -> {
                    setCallState(CallState.ENDED)
                    stopCallService()
                }
                mRoomName == roomName -> {
                    setCallRingingForUser(userId!!)
                }
            }
        }
    }

    /**
     * Starts a call only when the service is idle with no room, so a repeated CALL_OUTGOING is
     * ignored. Attendees are added first as OUTGOING, which starts their 30 s timers, and then the
     * room is requested asynchronously from the chat manager.
     */
    private fun handleOutGoingIntent(intent: Intent, pushIntent: Intent) {
        if (mRoomName == null && callState == CallState.IDLE) {
            if (!isServiceRunningInForeground(this, ConvoCallService::class.java)) {
                startForeground()
            }
            pushIntent.action = "CALL_OUTGOING"
            val userIdsList = intent.getStringArrayListExtra("USER_IDS_LIST")
            val chatIdsList = intent.getStringArrayListExtra("CHAT_IDS_LIST")
            val namesList = intent.getStringArrayListExtra("USER_NAME_LIST")
            val isVideoOn = intent.getBooleanExtra("IS_VIDEO_On", false)
            // canIRemoveUser true lets the caller remove these users while they are still ringing;
            // any later state other than RINGING clears the flag.
            addUserInCallWithoutSendingPacket(userIdsList, chatIdsList, namesList, canIRemoveUser = true)
            if (isVideoOn) {
                getAttendee("local")?.isVideoOn = true
            }
            setCallState(CallState.OUTGOING)
            mConvoCallNotificationObject?.onCallStateChange(CallState.OUTGOING)
            ConvoInstanceFactory.getInstance()?.chatManager?.getRoomInformation(
                "Call",
                object :
                    Callback<ArrayList<String>> {
                    override fun call(roomInfoList: java.util.ArrayList<String>?, error: Int) {
                        if (roomInfoList != null) {
                            // The room name is read from index 2 of the returned list.
                            val roomName = roomInfoList[2]
                            setRoomName(roomName)
                            // The attendees already exist, so addAttendee drops the copies that
                            // startCall builds; startCall still sends the start packet and
                            // connects the room socket.
                            startCall(
                                userIdsList,
                                chatIdsList,
                                namesList,
                                CallState.OUTGOING,
                                canIRemoveUser = true,
                                isVideoCall = isVideoOn
                            )
                            openCallUI()
                            setCallState(CallState.OUTGOING)
                            mConvoCallNotificationObject?.onCallStateChange(CallState.OUTGOING)
                            // Restarts each 30 s timer from now, so time spent waiting for the
                            // room does not count toward a missed call.
                            resetMissCallTimer()
                        } else {
                            setCallState(CallState.ENDED)
                            stopCallService()
                            // The original user lists and video flag travel with the failure
                            // event.
                            EventBus.getDefault()
                                .post(CallRoomFailure(userIdsList, chatIdsList, namesList, isVideoOn))
                        }
                    }
                }
            )
        }
    }

    /**
     * Cancels each pending timer and posts it again with the full CALL_DELAY_TIME.
     */
    private fun resetMissCallTimer() {
        for (runnable in userCallTimersMap.values) {
            delayHandler.removeCallbacks(runnable)
            delayHandler.postDelayed(runnable, CALL_DELAY_TIME)
        }
    }

    /**
     * Serves both CALL_INCOMING and CALL_ADD_USER, where a missing AM_I_NEW_USER extra counts as
     * true. The local attendee is read before any branch, so the branches that send packets for a
     * waiting call use the current call's local user.
     */
    private fun handleCallAddIncomingIntent(intent: Intent, pushIntent: Intent, amINewUser: Boolean) {
        pushIntent.action = "CALL_INCOMING"
        val userIdsList = intent.getStringArrayListExtra("USER_IDS_LIST")
        val chatIdsList = intent.getStringArrayListExtra("CHAT_IDS_LIST")
        val namesList = intent.getStringArrayListExtra("USER_NAME_LIST")
        val roomName = intent.getStringExtra("ROOM_ID")
        if (intent.hasExtra("CALL_TYPE")) {
            callType = intent.getStringExtra("CALL_TYPE")!!
        }
        pushIntent.putExtra("CALL_TYPE", callType)
        val attendee = getAttendee("local")
        if (!isServiceRunningInForeground(this, ConvoCallService::class.java)) {
            startForeground(intent)
        }
        // A brand-new incoming call while the audio manager reports another active call is
        // answered with a busy packet to the caller's chat id at the local user's index, and
        // nothing else happens.
        if (mRoomName == null && amINewUser && callState == CallState.IDLE && roomName != null) {
            val isCallActive = mConvoCallAudioManager!!.isCallActive()
            if (isCallActive) {
                val currentUserId = ConvoInstanceFactory.getInstance()?.userManager?.thisUserId
                val toChatId: String = chatIdsList!![userIdsList!!.indexOf(currentUserId)]
                mCallXmppSignalingManager.get()?.userBusy(currentUserId!!, toChatId, roomName)
                return
            }
        }

        when {
            // A new call: the room is set, attendees are built as INCOMING (which sends the local
            // ringing packet), the 40 s self timer is started and the room socket is connected if
            // needed.
            mRoomName == null && amINewUser && callState == CallState.IDLE -> {
                openCallUI()
                setRoomName(roomName)
                startCall(userIdsList, chatIdsList, namesList, CallState.INCOMING)
                setCallState(CallState.INCOMING)
                mConvoCallNotificationObject?.onCallStateChange(CallState.INCOMING)
                pushIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val attendee = getAttendee("local")
                if (attendee != null) {
                    userCallTimersMap[attendee.uniqueId] = CallTimerRunnable(attendee.uniqueId)
                    delayHandler.postDelayed(
                        userCallTimersMap[attendee.uniqueId]!!,
                        CALL_SELF_DELAY_TIME.toLong()
                    )
                }
                // Connect to the room socket if not connected yet
                if (!isRoomConnected) {
                    mKurentoManager?.connectKurentoSocket()
                }
            }
            // A third call, for neither the current room nor the waiting call's room, is answered
            // busy from the local attendee.
            mRoomName != null && mRoomName != roomName &&
                followUpIncomingCall != null &&
                followUpIncomingCall!!.roomName != roomName && roomName != null -> {
                if (attendee != null) {
                    val chatIdToSendPacket: String =
                        chatIdsList!![userIdsList!!.indexOf(attendee.uniqueId)]
                    mCallXmppSignalingManager.get()
                        ?.userBusy(attendee.uniqueId, chatIdToSendPacket, roomName)
                }
            }
            // More users for the waiting call are merged into it and the heads-up notification is
            // redrawn with the new names.
            mRoomName != null && mRoomName != roomName &&
                followUpIncomingCall != null &&
                followUpIncomingCall!!.roomName == roomName && roomName != null -> {
                followUpIncomingCall!!.addAttendees(userIdsList, chatIdsList, namesList)
                mConvoAnotherCallNotificationObject?.notify(
                    this,
                    followUpIncomingCall!!.getCurrentUsers()!!,
                    followUpIncomingCall!!.getCurrentChatIds()!!,
                    namesList,
                    roomName,
                    callType,
                    attendee
                )
            }
            // The first call for another room while one is active becomes followUpIncomingCall: a
            // heads-up notification is shown, it expires after CALL_SELF_DELAY_TIME, and a ringing
            // packet is sent if the local user id is in the incoming list.
            mRoomName != null && mRoomName != roomName && followUpIncomingCall == null &&
                roomName != null && userIdsList != null && chatIdsList != null -> {
                followUpIncomingCall = IncomingCall(roomName, callType, userIdsList, chatIdsList)
                mConvoAnotherCallNotificationObject?.notify(
                    this,
                    userIdsList,
                    chatIdsList,
                    namesList,
                    roomName,
                    callType,
                    attendee
                )
                delayHandler.postDelayed(followUpIncomingCallEndRunnable, CALL_SELF_DELAY_TIME.toLong())
                attendee?.let {
                    val localUserId = userIdsList.find {
                        it == attendee.uniqueId
                    }
                    localUserId?.let {
                        val localUserChatId: String = chatIdsList[userIdsList.indexOf(localUserId)]
                        mCallXmppSignalingManager.get()?.sendCallRingingPacket(
                            localUserId,
                            localUserChatId,
                            roomName
                        )
                    }
                }
            }
            // More users for the current room are added without any packet; each gets a timer that
            // does not send a missed-call packet on expiry.
            mRoomName != null && mRoomName == roomName -> {
                addMissedCallTimerForNewAttendees(userIdsList, chatIdsList)
                addUserInCallWithoutSendingPacket(
                    userIdsList,
                    chatIdsList,
                    namesList,
                    canIRemoveUser = false
                )
            }
            else -> {
                // Every other combination, such as a null ROOM_ID or a packet that is not for a
                // new user while no room is active, ends the call.
                setCallState(CallState.ENDED)
                stopCallService()
            }
        }
    }

    /**
     * Adds a timer only for users who have none yet. With shouldSendMissedCallPacket false, expiry
     * marks the user MISSED locally without sending a missed-call packet. addAttendee later
     * cancels and replaces the timer of any remote user it adds as OUTGOING or INCOMING.
     */
    private fun addMissedCallTimerForNewAttendees(
        userIdsList: java.util.ArrayList<String>?,
        chatIdsList: java.util.ArrayList<String>?
    ) {
        userIdsList?.forEach { userId ->
            if (userCallTimersMap[userId] == null) {
                userCallTimersMap[userId] = CallTimerRunnable(userId, shouldSendMissedCallPacket = false)
                delayHandler.postDelayed(userCallTimersMap[userId]!!, CALL_DELAY_TIME.toLong())
            }
        }
    }

    /**
     * Marks the attendee USER_BUSY, which removes them, and ends the call as USER_BUSY if fewer
     * than two live attendees remain.
     */
    private fun userBusy(userId: String) {
        updateAttendeeCallState(userId, CallState.USER_BUSY)
        checkForCallRemainingAttendees(CallState.USER_BUSY)
    }

    /**
     * Live attendees are those not in USER_BUSY, ENDED, REJECTED, LEFT or MISSED; fewer than two
     * means the call cannot continue, so the given state is set and the service stopped. Example:
     * local CONNECTED and A ENDED not yet removed gives 2 − 1 = 1 and ends the call; an empty map
     * gives 0 and also ends it.
     */
    fun checkForCallRemainingAttendees(callState: CallState) {
        val inValidCallStates = attendees.values.count {
            it.callState == CallState.USER_BUSY ||
                it.callState == CallState.ENDED ||
                it.callState == CallState.REJECTED ||
                it.callState == CallState.LEFT ||
                it.callState == CallState.MISSED
        }
        if (attendees.values.size - inValidCallStates < 2) {
            setCallState(callState)
            stopCallService()
        }
    }

    /**
     * The local attendee's own ringing is ignored. A remote attendee moves to RINGING only from
     * IDLE, OUTGOING or INCOMING, and the service state changes only on the caller's side, that
     * is, outside INCOMING, CONNECTING and CONNECTED. Example: local, A RINGING and B OUTGOING
     * keep the call OUTGOING until B rings.
     */
    private fun setCallRingingForUser(userId: String) {
        val attendee = getAttendee(userId)
        if (attendee != null) {
            if (attendee.isLocalUser) {
                return
            } else {
                updateAttendeeCallState(attendee.uniqueId, CallState.RINGING)
                if (callState != CallState.INCOMING &&
                    callState != CallState.CONNECTING &&
                    callState != CallState.CONNECTED
                ) {
                    // With two attendees, one RINGING reply is enough. With more, every remote
                    // attendee in the map must be RINGING.
                    if (attendees.size == 2) {
                        setCallState(CallState.RINGING)
                        mConvoCallNotificationObject?.onCallStateChange(CallState.RINGING)
                    } else {
                        val isRingingReceivedFromAllAttendees =
                            attendees.values.all { it.isLocalUser || it.callState == CallState.RINGING }
                        if (isRingingReceivedFromAllAttendees) {
                            setCallState(CallState.RINGING)
                            mConvoCallNotificationObject?.onCallStateChange(CallState.RINGING)
                        }
                    }
                    // The phone state becomes INTERACTIVE on any ringing reply in these states,
                    // even before every attendee has rung.
                    mWakeLockManager?.updatePhoneState(LockManager.PhoneState.INTERACTIVE)
                }
            }
        }
    }

    /**
     * Adds only users not already in the map, as unmuted OUTGOING attendees whose chat id comes
     * from the same index, so chatIdsList must be at least as long as userIdsList. Names are
     * optional and kept only when present at that index. No signaling happens here; the packets
     * are sent by startCall.
     */
    private fun addUserInCallWithoutSendingPacket(
        userIdsList: java.util.ArrayList<String>?,
        chatIdsList: java.util.ArrayList<String>?,
        namesList: java.util.ArrayList<String>?,
        canIRemoveUser: Boolean
    ) {
        userIdsList?.forEachIndexed { index, userId ->
            if (getAttendee(userId) == null) {
                val attendee = CallAttendeeWithoutLiveData(userId)
                attendee.callState = CallState.OUTGOING
                attendee.isMicrophoneMute = false
                attendee.chatId = chatIdsList!![index]
                attendee.canIRemoveUser = canIRemoveUser
                if (namesList != null && index < namesList.size && namesList[index] != null) {
                    attendee.mName = namesList[index]
                }
                addAttendee(attendee)
            }
        }
    }

    /**
     * Builds attendees and then sends the packet chosen by callState: null means users are being
     * added to an existing call (user-added packet, which needs a room), OUTGOING sends the start
     * packet and opens the room socket, and INCOMING sends the local ringing reply. Users already
     * in the map are dropped by addAttendee.
     */
    private fun startCall(
        userIdsList: java.util.ArrayList<String>?,
        chatIdsList: java.util.ArrayList<String>?,
        namesList: java.util.ArrayList<String>?,
        callState: CallState?,
        canIRemoveUser: Boolean = false,
        isVideoCall: Boolean = false
    ) {
        callState?.let {
            setCallState(it)
        }

        if (!isCallConnected()) {
            // The microphone stays muted until the call is connected; setCallAccepted unmutes it.
            mConvoCallAudioManager?.setMicrophoneMute(true)
        }

        userIdsList?.forEachIndexed { index, userId ->
            val attendee = CallAttendeeWithoutLiveData(userId)
            // Users added with a null callState start as OUTGOING, so addAttendee starts their 30
            // s missed-call timers.
            attendee.callState = callState ?: CallState.OUTGOING
            attendee.isMicrophoneMute = false
            attendee.chatId = chatIdsList!![index]
            attendee.canIRemoveUser = canIRemoveUser
            if (attendee.isLocalUser) {
                attendee.isVideoOn = isVideoCall
                // The local attendee counts as accepted, so an ICE CONNECTED update in
                // onIceStatusChanged can move it to CONNECTED.
                attendee.hasUserAcceptedCall = true
            }
            if (namesList != null && index < namesList.size && namesList[index] != null) {
                attendee.mName = namesList[index]
            }
            addAttendee(attendee)
        }

        if (callState == null) {
            // The call type in the packet is "video" when any attendee, including the local one,
            // has video on.
            val isVideoOn = attendees.values.any { it.isVideoOn }
            val callType = if (isVideoOn) "video" else "voice"
            mCallXmppSignalingManager.get()
                ?.sendCallUserAddedPacket(userIdsList, chatIdsList, namesList, mRoomName!!, callType)
        } else {
            when (callState) {
                CallState.OUTGOING -> {
                    val isVideoOn = attendees.values.any { it.isVideoOn }
                    val callType = if (isVideoOn) "video" else "voice"
                    mCallXmppSignalingManager.get()?.sendCallStartPacket(
                        userIdsList,
                        chatIdsList,
                        namesList,
                        callType
                    )

                    mKurentoManager?.connectKurentoSocket()
                }
                CallState.INCOMING -> {
                    val attendee = getAttendee("local")
                    if (attendee != null && attendee.chatId != null && mRoomName != null) {
                        mCallXmppSignalingManager.get()?.sendCallRingingPacket(
                            attendee.uniqueId,
                            attendee.chatId!!,
                            mRoomName!!
                        )
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Any state other than RINGING clears canIRemoveUser, even if the change is refused. The state
     * is applied and posted only when valid or forced. What follows depends on the attendee's
     * resulting state: a local end stops the service, reaching CONNECTED cancels the timer, the
     * local user entering CONNECTING starts a 30 s timeout, and terminal remote states remove the
     * attendee.
     */
    fun updateAttendeeCallState(userId: String, state: CallState, forceUpdateState: Boolean = false) {
        val attendee = getAttendee(userId)
        Log.d(
            "updateAttendeeCallState",
            "${attendee?.shareBase?.displayName} - ${state.name}"
        )
        if (attendee != null) {
            if (state != CallState.RINGING) {
                attendee.canIRemoveUser = false
            }

            if (isValidStateForAttendee(attendee, state) || forceUpdateState) {
                attendee.callState = state
                EventBus.getDefault().post(UpdateAttendee(attendee))
            }

            // If local user, stop the service
            if (attendee.isLocalUser && (attendee.callState == CallState.ENDED || attendee.callState == CallState.REJECTED || attendee.callState == CallState.LEFT)) {
                setCallState(attendee.callState!!)
                stopCallService()
            } else {
                val userCallTimerRunnable = userCallTimersMap[attendee.uniqueId]
                if (userCallTimerRunnable != null &&
                    attendee.callState == CallState.CONNECTED &&
                    callState == CallState.CONNECTED
                ) {
                    // The missed-call timer is dropped only once both this attendee and the
                    // service are CONNECTED.
                    userCallTimersMap.remove(attendee.uniqueId)
                    delayHandler.removeCallbacks(userCallTimerRunnable)
                }
                if (attendee.callState == CallState.CONNECTING && attendee.isLocalUser) {
                    // If a later CONNECTED update does not cancel it first, the shared runnable
                    // ends the call as a local button press 30 s after the local user enters
                    // CONNECTING.
                    userCallTimersMap[attendee.uniqueId] = connectingCallTimerUpRunnable
                    delayHandler.postDelayed(
                        userCallTimersMap[attendee.uniqueId]!!,
                        CALL_DELAY_TIME.toLong()
                    )
                }
                if (attendee.callState == CallState.MISSED || attendee.callState == CallState.LEFT || attendee.callState == CallState.USER_BUSY ||
                    attendee.callState == CallState.ENDED || attendee.callState == CallState.REJECTED
                ) {
                    // removeAttendee never removes the local user, so a local MISSED or USER_BUSY
                    // attendee stays in the map.
                    removeAttendee(attendee.uniqueId)
                }
            }
        }
    }

    /**
     * Keeps transitions moving forward: RINGING only from IDLE, OUTGOING or INCOMING; CONNECTING
     * only when not already CONNECTED; INCOMING only while the service itself is IDLE. Anything
     * else is allowed. Example: a late RINGING for a CONNECTED attendee is refused.
     */
    private fun isValidStateForAttendee(attendee: CallAttendeeWithoutLiveData, state: CallState): Boolean {
        return when (state) {
            CallState.RINGING -> {
                attendee.callState == CallState.IDLE ||
                    attendee.callState == CallState.OUTGOING ||
                    attendee.callState == CallState.INCOMING
            }
            CallState.CONNECTING -> {
                attendee.callState != CallState.CONNECTED
            }
            CallState.INCOMING -> {
                callState == CallState.IDLE
            }
            else -> {
                true
            }
        }
    }

    /**
     * Only updates the attendee and posts it; the audio track is not touched here.
     */
    fun updateAttendeeMicrophoneState(userId: String, microphoneState: MicrophoneState) {
        val attendee = getAttendee(userId)
        if (attendee != null) {
            attendee.isMicrophoneMute = microphoneState.isMicrophoneMute
            EventBus.getDefault().post(UpdateAttendee(attendee))
        }
    }

    /**
     * Stores the given stream, which may be null, and marks video off without posting any event.
     */
    fun removeAttendeeMediaStream(
        userId: String?,
        mediaStream: MediaStream?
    ) {
        if (userId != null) {
            val attendee = getAttendee(userId)
            if (attendee != null) {
                attendee.mediaStream = mediaStream
                attendee.isVideoOn = false
            }
        }
    }

    /**
     * Video counts as on only if the first video track exists and is enabled. While this side is
     * still INCOMING, the network pool tells Kurento to accept and to report RINGING for this
     * attendee. Two seconds later the attendee's state at that moment is synced again.
     */
    fun addAttendeeMediaStream(
        userId: String?,
        mediaStream: MediaStream?
    ) {
        if (userId != null) {
            val attendee = getAttendee(userId)
            if (attendee != null) {
                attendee.mediaStream = mediaStream

                val videoTracks = mediaStream?.videoTracks
                attendee.isVideoOn = !videoTracks.isNullOrEmpty() && videoTracks[0].enabled()

                EventBus.getDefault().post(
                    AttendeePublishedVideo(attendee.uniqueId, attendee.isVideoOn)
                )

                if (callState == CallState.INCOMING) {
                    mNetworkExecutor.execute(Runnable {
                        mKurentoManager?.acceptCall(false)
                        mKurentoManager?.syncCallStateIfConnected(
                            attendee.uniqueId,
                            CallState.RINGING
                        )
                    })
                }

                delayHandler.postDelayed(
                    Runnable {
                        mKurentoManager?.syncCallStateIfConnected(
                            attendee.uniqueId,
                            attendee.callState
                        )
                    },
                    2000
                )
            }
        }
    }

    /**
     * The local flag and event are updated only when a local attendee exists, but the camera is
     * switched either way.
     */
    fun turnLocalCamOnOff(on: Boolean) {
        val localAttendee = getAttendee("local")
        localAttendee?.let {
            it.isVideoOn = on
            EventBus.getDefault()
                .post(AttendeePublishedVideo(it.uniqueId, on))
        }
        if (on) {
            mKurentoManager?.turnLocalCamOn()
        } else {
            mKurentoManager?.turnLocalCamOff()
        }
    }

    /**
     * Unlike turnLocalCamOnOff, this leaves the local isVideoOn flag alone, so onResume can
     * restore the camera from it.
     */
    private fun turnOnOffCameraOnPause(isActivityVisible: Boolean) {
        if (isActivityVisible) {
            mKurentoManager?.turnLocalCamOn()
        } else {
            mKurentoManager?.turnLocalCamOff(false)
        }
    }

    /**
     * "local" is a reserved id that selects the attendee flagged isLocalUser; any other id is
     * matched against uniqueId by scanning at most MAX_ATTENDEES entries.
     */
    fun getAttendee(userId: String): CallAttendeeWithoutLiveData? {
        return if (userId == "local") {
            attendees.values.firstOrNull { it.isLocalUser == true }
        } else {
            attendees.values.firstOrNull { it.uniqueId == userId }
        }
    }

    /**
     * Does nothing once the call is over. Without both camera and audio permission it only opens
     * the call screen. A local accepter sends the accept on the network pool, may turn on video,
     * connects the socket if needed and runs AcceptCallRunnable, or ends the call if the local
     * attendee was already MISSED. In every permitted case the resolved user id is then passed to
     * setCallAccepted.
     */
    fun acceptCall(userId: String? = null, accepterIsLocalUser: Boolean, acceptedByVideo: Boolean = false) {
        if (isCallAlreadyEnded()) {
            return
        }
        if (PermissionUtils.hasCameraPermission(this) && PermissionUtils.hasAudioPermission(this)) {
            var mUserId = userId
            if (accepterIsLocalUser) {
                val accepterInfo = getAttendee("local")
                mUserId = accepterInfo?.uniqueId
                if (accepterInfo != null) {
                    mNetworkExecutor.execute {
                        mKurentoManager?.sendCallAccept()
                    }
                    if (acceptedByVideo) {
                        accepterInfo.isVideoOn = true
                        EventBus.getDefault()
                            .post(AttendeePublishedVideo(accepterInfo.uniqueId, true))
                    }
                    if (accepterInfo.callState != CallState.MISSED) {
                        if (!isRoomConnected) {
                            mKurentoManager?.connectKurentoSocket()
                        }
                        mNetworkExecutor.execute(
                            AcceptCallRunnable(
                                attendee = accepterInfo,
                                service = this,
                                acceptByVideo = acceptedByVideo,
                                localAttendee = accepterInfo
                            )
                        )
                    } else {
                        setCallState(CallState.ENDED)
                        stopCallService()
                    }
                }
            }
            mUserId?.let {
                setCallAccepted(it)
            }
        } else {
            openCallUI()
        }
    }

    /**
     * True only when the local attendee exists and is itself connected, and at least two attendees
     * count as connected, either by state or by ICE. Example: local CONNECTED and A with
     * isUserCallConnected gives true; local CONNECTING without ICE gives false.
     */
    private fun isCallConnected(): Boolean {
        val connectedAttendeesCount =
            attendees.values.count { it.callState == CallState.CONNECTED || it.isUserCallConnected }
        val localAttendee = getAttendee("local")
        return localAttendee != null &&
            connectedAttendeesCount >= 2 &&
            (localAttendee.callState == CallState.CONNECTED || localAttendee.isUserCallConnected)
    }

    /**
     * If the call is already over or the user is unknown, only a button press still forces ENDED
     * and a stop. A remote user is ended with the given state, which must not be null. For the
     * local user, cancelling an outgoing or ringing call sends missed-call packets; otherwise an
     * end state is chosen and EndCallRunnable runs on the network pool before the service stops.
     */
    fun endCall(userId: String, fromButtonPress: Boolean = false, state: CallState? = null) {
        val attendeeInfo = getAttendee(userId)
        if (isCallAlreadyEnded() || attendeeInfo == null) {
            if (fromButtonPress) {
                setCallState(CallState.ENDED)
                stopCallService()
            }
            return
        }
        var callEndState: CallState? = null
        if (!attendeeInfo.isLocalUser) {
            callEndState = state!!
            updateAttendeeCallState(userId, callEndState, true)
            checkForCallRemainingAttendees(callEndState)
        } else {
            if (fromButtonPress && (callState == CallState.OUTGOING || callState == CallState.RINGING)) {
                setCallState(CallState.ENDED)
                // Taken before stopCallService clears the attendees, the room and the state.
                val missed = userCallTimersMap.keys.mapNotNull { getAttendee(it) }
                val roomName = mRoomName
                // This is ENDED, because setCallState has just applied it.
                val endState = callState
                mNetworkExecutor.execute {
                    sendMissedCallPacketForAllOtherAttendees(missed, roomName)
                    mKurentoManager?.sendCallEndedOrReject(endState)
                }
                stopCallService()
            } else {
                // A caller-supplied state overrides the derived state, but
                // getCallEndStateForLocalUser has already sent its missed-call packets by then.
                callEndState = getCallEndStateForLocalUser(fromButtonPress)
                if (state != null) {
                    callEndState = state
                }
                setCallState(callEndState)
                try {
                    mNetworkExecutor.execute(
                        EndCallRunnable(Ref.ObjectRef<CallState>().apply { element = callEndState }, attendeeInfo, this, fromButtonPress, state, userId)
                    )
                } catch (e: RejectedExecutionException) {
                    e.printStackTrace()
                }
            }
            stopCallService()
        }
    }

    /**
     * Also true before the room exists or once the attendee map is empty. Example: an outgoing
     * call still waiting for its room name counts as ended, so endCall from a button press just
     * sets ENDED and stops.
     */
    fun isCallAlreadyEnded(): Boolean {
        return (
            callState == CallState.MISSED ||
                callState == CallState.ENDED ||
                callState == CallState.REJECTED ||
                callState == CallState.LEFT ||
                callState == CallState.USER_BUSY
            ) ||
            mRoomName.isNullOrEmpty() || attendees.isEmpty()
    }

    /**
     * Skips the local attendee and any attendee without a chat id; the room name was taken before
     * teardown.
     */
    private fun sendMissedCallPacketForAllOtherAttendees(missed: List<CallAttendeeWithoutLiveData>, roomName: String?) {
        for (attendee in missed) {
            if (!attendee.isLocalUser &&
                attendee.chatId != null
            ) {
                mCallXmppSignalingManager.get()?.sendCallMissedPacket(attendee.uniqueId, attendee.chatId!!, roomName)
            }
        }
    }

    /**
     * Not from a button means ENDED. From a button: a call that once connected and is past
     * INCOMING and IDLE ends as LEFT when more than two users are in the call, otherwise ENDED,
     * and both send missed-call packets to users still being called; a call that never connected
     * ends as REJECTED. Example: three CONNECTED attendees give LEFT.
     */
    private fun getCallEndStateForLocalUser(fromButtonPress: Boolean): CallState {
        return if (fromButtonPress) {
            if (callStartTime != -1L && callState != CallState.INCOMING && callState != CallState.IDLE) {
                if (inCallUserCount() > 2) {
                    sendMissedCallPacketForUsersNotRinging()
                    CallState.LEFT
                } else {
                    sendMissedCallPacketForUsersNotRinging()
                    CallState.ENDED
                }
            } else {
                CallState.REJECTED
            }
        } else {
            CallState.ENDED
        }
    }

    /**
     * Sends a missed-call packet to each user with a timer who is still OUTGOING or RINGING; those
     * attendees must have a chat id.
     */
    private fun sendMissedCallPacketForUsersNotRinging() {
        for (userId in userCallTimersMap.keys) {
            val attendee = getAttendee(userId)
            if (attendee != null &&
                (attendee.callState == CallState.OUTGOING || attendee.callState == CallState.RINGING)
            ) {
                mCallXmppSignalingManager.get()
                    ?.sendCallMissedPacket(attendee.uniqueId, attendee.chatId!!)
            }
        }
    }

    /**
     * Counts CONNECTING and CONNECTED attendees, plus the local one while it is still OUTGOING.
     */
    private fun inCallUserCount(): Int {
        return attendees.values.count {
            it.callState == CallState.CONNECTING || it.callState == CallState.CONNECTED ||
                (it.isLocalUser && it.callState == CallState.OUTGOING)
        }
    }

    /**
     * Tears down fully only when no call is waiting and the service is neither CONNECTING nor
     * CONNECTED, so callers set an end state first. Example: the last remote user leaves a
     * connected call, checkForCallRemainingAttendees sets LEFT, and teardown then runs. Per-user
     * timers are not cancelled here; onDestroy does that.
     */
    private fun stopCallService() {
        if (followUpIncomingCall == null &&
            callState != CallState.CONNECTING &&
            callState != CallState.CONNECTED
        ) {
            mWakeLockManager?.updatePhoneState(LockManager.PhoneState.IDLE)
            setRoomName(null)
            attendees.clear()
            // A direct assignment: it bypasses the REJECTED lock in setCallState and posts no
            // event.
            callState = CallState.IDLE
            callRingingManager?.onDestroy()
            mKurentoManager?.stop()
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopForeground(true)
            stopSelf()
            mConvoCallNotificationObject?.onDestroy()
        }
        // A waiting, unaccepted call survives: the room connection is dropped and the call is
        // shown as a new incoming call.
        if (followUpIncomingCall != null && !followUpIncomingCall!!.accepted) {
            isRoomConnected = false
            mKurentoManager?.stop()
            followUpIncomingCall?.showIncomingCall(this)
        }
    }

    /**
     * Once REJECTED, the state cannot change until stopCallService resets it. The CallState value
     * itself is posted on EventBus. An exception from the ringing manager or a subscriber is
     * printed and ignored, and the state stays changed.
     */
    private fun setCallState(state: CallState) {
        if (callState == CallState.REJECTED) {
            return
        }
        callState = state
        try {
            callRingingManager?.onCallStateChange(state)
            EventBus.getDefault().post(state)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * LifecycleService needs super.onBind to run so that it can dispatch its own lifecycle event.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return mBinder
    }

    // Service Lifecycle methods.
    override fun onDestroy() {
        // Cancels every per-user timer, including a pending connecting timeout, before clearing
        // state. shutdown lets queued network tasks finish but makes any later execute throw
        // RejectedExecutionException.
        for (runnable in userCallTimersMap.values) {
            delayHandler.removeCallbacks(runnable)
        }
        uncaughtExceptionHandlerManager?.unregister()
        // Clean up the class variables
        attendees.clear()
        setRoomName(null)
        mWakeLockManager?.updatePhoneState(LockManager.PhoneState.IDLE)
        mKurentoManager?.stop()
        callRingingManager?.onDestroy()
        mConvoCallNotificationObject?.onDestroy()
        mConvoAnotherCallNotificationObject?.onDestroy()
        mConvoCallAudioManager?.stop()
        EventBus.getDefault().unregister(this)
        mServiceExecutor.shutdown()
        mNetworkExecutor.shutdown()
        super.onDestroy()
    }

    /**
     * On expiry, an attendee already CONNECTING or CONNECTED is left alone. The local attendee's
     * timer ends the whole call as MISSED. A remote attendee gets a missed-call packet when
     * requested and is then marked MISSED, which removes them. Example: an outgoing call to one
     * user who never answers ends MISSED after 30 s, because only the local attendee remains.
     */
    private inner class CallTimerRunnable(
        val userId: String,
        val shouldSendMissedCallPacket: Boolean = true
    ) : Runnable {
        override fun run() {
            val attendee = getAttendee(userId)
            if (attendee != null &&
                (
                    attendee.callState == CallState.CONNECTING ||
                        attendee.callState == CallState.CONNECTED
                    )
            ) {
                return
            } else if (attendee != null) {
                if (attendee.isLocalUser) {
                    // Time exceeded, close to activity
                    setRoomName(null)
                    setCallState(CallState.MISSED)
                    stopCallService()
                    return
                }
                if (shouldSendMissedCallPacket) {
                    attendee.chatId?.let {
                        mCallXmppSignalingManager.get()?.sendCallMissedPacket(userId, it)
                    }
                }
            }
            // Also runs when the attendee is already gone; the update then does nothing, but the
            // remaining-attendee check can still end the call.
            updateAttendeeCallState(userId, CallState.MISSED)
            checkForCallRemainingAttendees(CallState.MISSED)
        }
    }

    /**
     * Posted from updateAttendeeCallState as the connecting timeout; it ends the local user's call
     * as a button press.
     */
    private val connectingCallTimerUpRunnable = Runnable {
        endCall("local", fromButtonPress = true)
    }

    /**
     * The error is kept for later reads and posted on EventBus.
     */
    fun setRoomError(error: RoomError?) {
        onRoomError = error
        EventBus.getDefault().post(error)
    }

    /**
     * Records a remote attendee's offer flag and video state and turns its first video track on or
     * off to match. Once this side is past INCOMING, the speaker follows whether any attendee has
     * video.
     */
    fun userPublishedVideo(
        userId: String,
        shouldGenerateOfferForRemote: Boolean,
        isVideoOn: Boolean
    ) {
        val attendee = getAttendee(userId)
        if (attendee != null) {
            attendee.shouldGenerateOfferForRemote = shouldGenerateOfferForRemote
            attendee.isVideoOn = isVideoOn
            if (attendee.mediaStream?.videoTracks != null &&
                attendee.mediaStream?.videoTracks!!.isNotEmpty()
            ) {
                attendee.mediaStream?.videoTracks?.get(0)?.setEnabled(isVideoOn)
            }
            EventBus.getDefault().post(
                AttendeePublishedVideo(attendee.uniqueId, attendee.isVideoOn)
            )

            if (callState != CallState.INCOMING) {
                val isAnyAttendeesVideoOn = attendees.values.any {
                    it.isVideoOn
                }
                switchSpeakerForVideoCall(isAnyAttendeesVideoOn)
            }
        }
    }

    /**
     * isUpdateByAttendee keeps the user's choice: with videoOn false and isSpeakerOnByUser true,
     * setSpeaker returns before changing anything.
     */
    private fun switchSpeakerForVideoCall(videoOn: Boolean) {
        setSpeaker(
            on = videoOn,
            hardSetFromUI = false,
            isUpdateByAttendee = true
        )
    }

    /**
     * Stores the flag read before connecting the room socket and posts it on EventBus.
     */
    fun setRoomConnected(isRoomConnected: Boolean) {
        this.isRoomConnected = isRoomConnected
        EventBus.getDefault().post(RoomConnect(isRoomConnected))
    }

    /**
     * Duplicates are ignored without any event; a fifth attendee is refused with
     * RoomFullException. A remote, non-guest attendee added as OUTGOING or INCOMING gets a fresh
     * 30 s missed-call timer, which replaces any timer it had. The attendee object itself is
     * posted on EventBus.
     */
    private fun addAttendee(attendee: CallAttendeeWithoutLiveData) {
        if (getAttendee(attendee.uniqueId) == null) {
            if (attendees.size == MAX_ATTENDEES) {
                EventBus.getDefault().post(RoomFullException())
            } else {
                attendees[attendee.uniqueId] = attendee
                if (!attendee.isLocalUser && attendee.shareBase !is CallGuestShareBase &&
                    (
                        attendee.callState == CallState.OUTGOING ||
                            attendee.callState == CallState.INCOMING
                        )
                ) {
                    if (userCallTimersMap[attendee.uniqueId] != null) {
                        delayHandler.removeCallbacks(userCallTimersMap[attendee.uniqueId]!!)
                    }
                    userCallTimersMap[attendee.uniqueId] = CallTimerRunnable(attendee.uniqueId)
                    delayHandler.postDelayed(
                        userCallTimersMap[attendee.uniqueId]!!,
                        CALL_DELAY_TIME.toLong()
                    )
                }
                EventBus.getDefault().post(attendee)
            }
        }
    }

    /**
     * A removal from the UI needs more than two attendees and sends a removed-user packet; with
     * only two it does nothing. The local user is never removed; any other known attendee is
     * removed from the map, its RTC connection closed, and RemoveAttendee posted.
     */
    fun removeAttendee(attendeeStrId: String, fromButtonPress: Boolean = false) {
        if (fromButtonPress) {
            if (attendees.size <= 2) {
                return
            } else {
                mCallXmppSignalingManager.get()?.sendRemovedUserPacket(getAttendee(attendeeStrId))
            }
        }
        val attendee = getAttendee(attendeeStrId)
        if (attendee != null && !attendee.isLocalUser) {
            attendees.remove(attendeeStrId)
            mKurentoManager?.closeAttendeeFromRTC(attendeeStrId)
            EventBus.getDefault().post(RemoveAttendee(attendeeStrId))
        }
    }

    /**
     * An unknown user who joined the room is added as an INCOMING, joined attendee, which starts a
     * 30 s timer, after freeing a slot if the map is full. A known attendee only gets its offer
     * flag updated and is marked joined.
     */
    fun userJoinedRoom(userId: String, shouldGenerateOffer: Boolean) {
        var attendee = getAttendee(userId)
        if (attendee == null) {
            removeFourthUserWhoHasNotJoinedRoom()
            attendee = CallAttendeeWithoutLiveData(userId)
            attendee.shouldGenerateOfferForRemote = shouldGenerateOffer
            attendee.canIRemoveUser = false
            attendee.isRoomJoined = true
            attendee.callState = CallState.INCOMING
            addAttendee(attendee)
        } else {
            attendee.shouldGenerateOfferForRemote = shouldGenerateOffer
            attendee.isRoomJoined = true
            if (attendee.callState == CallState.CONNECTED) {
            }
        }
    }

    // When the room is full, remove the first attendee that has not joined the room yet
    private fun removeFourthUserWhoHasNotJoinedRoom() {
        // Only when the map is full is the first attendee not yet joined passed to removeAttendee.
        if (attendees.size == MAX_ATTENDEES) {
            val attendee = attendees.values.firstOrNull {
                !it.isRoomJoined
            }
            attendee?.let {
                removeAttendee(it.uniqueId, false)
            }
        }
    }

    private fun setRoomName(roomName: String?) {
        mRoomName = roomName
    }

    /**
     * The start time is set only the first time, so repeated connects keep the original. Volume is
     * raised on the network pool, the phone state returns to IN_CALL, and attendees whose ICE is
     * up are marked CONNECTED.
     */
    private fun setCallConnected() {
        if (callStartTime == -1L) {
            callStartTime = SystemClock.elapsedRealtime()
        }
        setCallState(CallState.CONNECTED)
        mNetworkExecutor.execute {
            setMediaStreamVolume(1)
        }
        mWakeLockManager?.updatePhoneState(LockManager.PhoneState.IN_CALL)
        updateOtherAttendeeStatus()
    }

    /**
     * Runs when the observed client reaches ON_START and restores each attendee's video from its
     * isVideoOn flag.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onResume() {
        enableVideosForTheAttendeesScreenAttached()
    }

    /**
     * Runs when the observed client reaches ON_STOP: it disables every video track and turns the
     * local camera off without changing any isVideoOn flag.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onPause() {
        for (attendee in attendees.values) {
            val videoTracks = attendee.mediaStream?.videoTracks
            if (videoTracks != null) {
                for (videoTrack in videoTracks) {
                    videoTrack.setEnabled(false)
                    turnOnOffCameraOnPause(false)
                }
            }
        }
    }

    /**
     * Sets each video track to its attendee's isVideoOn flag and restarts the local camera if the
     * local attendee had video on.
     */
    private fun enableVideosForTheAttendeesScreenAttached() {
        for (attendee in attendees.values) {
            val videoTracks = attendee.mediaStream?.videoTracks
            if (videoTracks != null) {
                for (videoTrack in videoTracks) {
                    if (attendee.isLocalUser && attendee.isVideoOn) {
                        turnOnOffCameraOnPause(true)
                    }
                    videoTrack.setEnabled(attendee.isVideoOn)
                }
            }
        }
    }

    /**
     * While the user has chosen the speaker, automatic requests to turn it off are ignored. Only
     * UI requests, that is hardSetFromUI without isUpdateByAttendee, change isSpeakerOnByUser.
     * "Off" picks Bluetooth, then a wired headset, then the earpiece. Example: the user taps
     * speaker, giving setSpeaker(true, true), which stores true; video ending then calls
     * setSpeaker(false, false, true), which returns early.
     */
    fun setSpeaker(
        on: Boolean,
        hardSetFromUI: Boolean = false,
        isUpdateByAttendee: Boolean = false
    ) {
        if (isSpeakerOnByUser && !on && !hardSetFromUI) {
            return
        }
        if (!isUpdateByAttendee && hardSetFromUI) {
            isSpeakerOnByUser = on
        } else if (isUpdateByAttendee && !isSpeakerOnByUser) {
            isSpeakerOnByUser = false
        }
        if (on) {
            mConvoCallAudioManager?.selectAudioDevice(
                ConvoCallAudioManager.AudioDevice.SPEAKER_PHONE,
                hardSetFromUI
            )
            // The phone state changes only in a connected call: IN_VIDEO with the speaker, IN_CALL
            // otherwise.
            if (isCallConnected()) {
                mWakeLockManager?.updatePhoneState(LockManager.PhoneState.IN_VIDEO)
            }
        } else {
            val defaultDevice =
                if (mConvoCallAudioManager?.getAudioDevices()?.contains(ConvoCallAudioManager.AudioDevice.BLUETOOTH) == true) {
                    ConvoCallAudioManager.AudioDevice.BLUETOOTH
                } else if (mConvoCallAudioManager?.getAudioDevices()?.contains(ConvoCallAudioManager.AudioDevice.WIRED_HEADSET) == true) {
                    ConvoCallAudioManager.AudioDevice.WIRED_HEADSET
                } else {
                    ConvoCallAudioManager.AudioDevice.EARPIECE
                }
            mConvoCallAudioManager?.selectAudioDevice(
                defaultDevice,
                hardSetFromUI
            )
            if (isCallConnected()) {
                mWakeLockManager?.updatePhoneState(LockManager.PhoneState.IN_CALL)
            }
        }
    }

    /**
     * Updates the local attendee and its event, mutes the audio device, and tells the room, then
     * switches the local stream's first audio track on the network pool to match the updated flag.
     */
    fun setMicrophoneMute(isMute: Boolean) {
        updateAttendeeMicrophoneState("local", MicrophoneState(isMute))
        mConvoCallAudioManager?.setMicrophoneMute(isMute)
        mKurentoManager?.sendMicrophoneState(isMute)
        mNetworkExecutor.execute {
            getAttendee("local")?.let {
                setAttendeeAudioStreamEnable(it)
            }
        }
    }

    /**
     * Only the first audio track is switched; a stream with no audio tracks is left unchanged.
     */
    private fun setAttendeeAudioStreamEnable(attendee: CallAttendeeWithoutLiveData) {
        val audioTrackList = attendee.mediaStream?.audioTracks
        if (!audioTrackList.isNullOrEmpty()) {
            val audio: AudioTrack? = audioTrackList[0]
            audio?.setEnabled(!attendee.isMicrophoneMute)
        }
    }

    /**
     * A local connection loss stops the service unless the call is already over; stopCallService
     * still keeps a CONNECTING or CONNECTED call. A remote one marks that user LEFT. In both cases
     * the call then ends as ENDED if fewer than two live attendees remain.
     */
    private fun onIceCandidateRemove(connectionId: String) {
        val attendee = getAttendee(connectionId)
        if (attendee != null) {
            if (attendee.isLocalUser && !isCallAlreadyEnded()) {
                stopCallService()
            } else {
                updateAttendeeCallState(attendee.uniqueId, CallState.LEFT)
            }
        }
        checkForCallRemainingAttendees(CallState.ENDED)
    }

    /**
     * connectionId is an attendee id or "local". NEW adds a remote user to the room. CONNECTED and
     * COMPLETED mark an accepted attendee, or a local outgoing one, as CONNECTED and promote the
     * call once someone has accepted. CLOSED only matters before the call connects. FAILED retries
     * up to three times per attendee.
     */
    fun onIceStatusChanged(state: PeerConnection.IceConnectionState?, connectionId: String?) {
        Log.e("onIceStatusChanged:$connectionId", state.toString())
        if (connectionId == null || state == null) {
            return
        }
        when (state) {
            PeerConnection.IceConnectionState.NEW -> {
                if (connectionId != "local") {
                    userJoinedRoom(connectionId, false)
                }
            }
            PeerConnection.IceConnectionState.CONNECTED, PeerConnection.IceConnectionState.COMPLETED -> {
                val attendee = getAttendee(connectionId)
                if (attendee != null) {
                    if (attendee.hasUserAcceptedCall || (attendee.isLocalUser && attendee.callState == CallState.OUTGOING)) {
                        updateAttendeeCallState(connectionId, CallState.CONNECTED, true)
                    }
                    // A successful connection resets the retry budget for later FAILED events.
                    attendee.reconnectCount = 0
                    attendee.isUserCallConnected = true
                }
                if (isCallConnected() && isSomeOneAcceptedCall) {
                    setCallConnected()
                }
            }
            PeerConnection.IceConnectionState.CLOSED -> {
                if (followUpIncomingCall == null && !isCallAlreadyEnded() && callState != CallState.CONNECTING && callState != CallState.CONNECTED) {
                    onIceCandidateRemove(connectionId)
                }
            }
            PeerConnection.IceConnectionState.FAILED -> {
                val attendee = getAttendee(connectionId)
                // Example: reconnectCount 0, 1 and 2 each allow a retry; after the third
                // increment, further FAILED events for that attendee are ignored. A waiting
                // follow-up call also suppresses retries.
                if (followUpIncomingCall != null || attendee == null ||
                    attendee.reconnectCount >= 3
                ) {
                    return
                }
                attendee.reconnectCount++
                if (attendee.isLocalUser) {
                    // For the local connection a new offer is generated; a remote connection is
                    // closed and handled like a removed candidate, which may end the call.
                    mKurentoManager?.generateOfferForRemote(connectionId)
                } else {
                    mKurentoManager?.closeAttendeeFromRTC(connectionId)
                    onIceCandidateRemove(connectionId)
                }
            }
            else -> {
            }
        }
    }

    /**
     * A null callState makes startCall send a user-added packet; the new attendees start as
     * removable OUTGOING users with 30 s timers.
     */
    fun addUsersInCall(
        userIdList: ArrayList<String>,
        chatIdList: ArrayList<String>,
        namesList: ArrayList<String>
    ) {
        startCall(userIdList, chatIdList, namesList, null, canIRemoveUser = true)
    }

    /**
     * The camera is flipped only when local video is on and a local stream exists, but CameraState
     * is posted with the given flag either way.
     */
    fun flipCamera(isFrontCamOn: Boolean) {
        val attendee = getAttendee("local")
        attendee?.let {
            if (it.isVideoOn && it.mediaStream != null) {
                mKurentoManager?.flipCamera()
            }
        }
        EventBus.getDefault().post(
            CameraState(
                isFrontCamOn = isFrontCamOn
            )
        )
    }

    fun isFrontCamOn(): Boolean {
        return mKurentoManager?.getCurrentCameraPosition() == MediaConfiguration.CameraPosition.FRONT
    }

    /**
     * Replies with the current state and start time; a start time of -1 means the call has never
     * connected.
     */
    @Subscribe
    fun onConvoMainWantsCallState(convoMainWantsCallState: ConvoMainWantsCallState) {
        EventBus.getDefault().post(
            CallStateAndTimer(
                callState = callState,
                callStartTime = callStartTime
            )
        )
    }

    fun isVideoCall(): Boolean {
        return attendees.values.any {
            it.isVideoOn
        }
    }

    /**
     * Sets ENDED first, so stopCallService can tear down even if the call was connected.
     */
    fun roomErrorEndLocalCall() {
        setCallState(CallState.ENDED)
        stopCallService()
    }

    /**
     * Requires an active room and a known attendee; the local attendee is passed as is, even when
     * absent.
     */
    fun sendParticipantLeftOnBehalfOfUser(userId: String) {
        val localAttendee = getAttendee("local")
        val attendee = getAttendee(userId)
        if (attendee != null && mRoomName != null) {
            mCallXmppSignalingManager.get()?.sendParticipantLeftOnBehalfOfUser(localAttendee, attendee)
        }
    }

    /**
     * When this side is INCOMING and a remote user accepted, that attendee is recorded as accepted
     * and becomes CONNECTED if ICE is up, otherwise CONNECTING, and the method returns. Otherwise
     * the accepter is forced to CONNECTED, and the call is promoted to CONNECTED, or to CONNECTING
     * while media is not yet up. Example: caller OUTGOING, A accepts before ICE: A is CONNECTED
     * but the local attendee is not, so the call goes CONNECTING.
     */
    fun setCallAccepted(userId: String) {
        if (callState == CallState.OUTGOING) {
            mConvoCallAudioManager?.setMicrophoneMute(false)
        }
        val acceptedAttendee = getAttendee(userId)
        if (acceptedAttendee != null) {
            if (callState == CallState.INCOMING && !acceptedAttendee.isLocalUser) {
                acceptedAttendee.hasUserAcceptedCall = true
                if (acceptedAttendee.isUserCallConnected) {
                    updateAttendeeCallState(userId, CallState.CONNECTED, true)
                } else if (acceptedAttendee.callState != CallState.CONNECTED) {
                    updateAttendeeCallState(userId, CallState.CONNECTING, true)
                }
                return
            } else {
                isSomeOneAcceptedCall = true
                mConvoCallAudioManager?.setMicrophoneMute(false)
                updateAttendeeCallState(userId, CallState.CONNECTED, true)
                if (callState != CallState.CONNECTED && isCallConnected()) {
                    setCallConnected()
                }
                if ((callState == CallState.OUTGOING || callState == CallState.RINGING) && !isCallConnected()) {
                    setCallState(CallState.CONNECTING)
                }
                if (acceptedAttendee.isLocalUser && !isCallConnected()) {
                    setCallState(CallState.CONNECTING)
                }
            }
        }
        updateOtherAttendeeStatus()
        // Applies the stored speaker choice as a UI request, which leaves isSpeakerOnByUser
        // unchanged and selects the device again.
        setSpeaker(isSpeakerOnByUser, true)
        // A null attendee id asks Kurento to sync the whole call's state, if it is connected.
        mKurentoManager?.syncCallStateIfConnected(null, callState)
        val isVideoCall = attendees.values.any {
            it.isVideoOn
        }
        if (callState == CallState.CONNECTED && isVideoCall) {
            switchSpeakerForVideoCall(isVideoCall)
        }
    }

    /**
     * Forces CONNECTED for every attendee whose ICE is up, except those still RINGING; each update
     * can also cancel that attendee's missed-call timer.
     */
    private fun updateOtherAttendeeStatus() {
        for (entrySet in attendees.entries) {
            if (entrySet.value.callState != CallState.RINGING) {
                if (entrySet.value.isUserCallConnected) {
                    updateAttendeeCallState(entrySet.key, CallState.CONNECTED, true)
                } else if (entrySet.value.callState == CallState.CONNECTED) {
                }
            }
        }
    }

    /**
     * Passes the grant on to Kurento.
     */
    fun permissionGranted() {
        mKurentoManager?.permissionGranted()
    }

    /**
     * Applies only two transitions: -1 to 0 when called with 0, and 0 to 1 when called with 1.
     * Example: an attendee at -1 is unchanged by setMediaStreamVolume(1). The new volume is
     * recorded only if the stream has audio tracks.
     */
    fun setMediaStreamVolume(volume: Int = 0) {
        for (attendee in attendees.values) {
            if (attendee.volume == -1 && volume == 0 || attendee.volume == 0 && volume == 1) {
                val audioTracks = attendee.mediaStream?.audioTracks
                if (audioTracks != null) {
                    for (audioTrack in audioTracks) {
                        audioTrack.setVolume(volume.toDouble())
                        attendee.volume = volume
                    }
                }
            }
        }
    }

    companion object {
        const val ONGOING_NOTIFICATION_ID = 51214
        const val ANOTHER_CALL_NOTIFICATION_ID = 1512140

        /**
         * The map never holds more than this many attendees; see addAttendee.
         */
        const val MAX_ATTENDEES = 4
        /**
         * In milliseconds: how long a remote attendee may stay unanswered, and how long the local
         * user may stay CONNECTING.
         */
        const val CALL_DELAY_TIME = 30000L
        /**
         * In milliseconds: the local user's own answer window and the time before a waiting
         * follow-up call expires.
         */
        const val CALL_SELF_DELAY_TIME = 40000L

        // message types for incoming messages
        const val ACCEPT_CALL_MSG = 1
        const val INTENT_MSG = 2

        /**
         * Returns the foreground flag of the first running service whose class name matches, or
         * false when none is running. getRunningServices is deprecated, and on newer Android
         * releases it lists only the caller's own services, which is enough for this check.
         */
        @Suppress("DEPRECATION")
        fun isServiceRunningInForeground(context: Context, serviceClass: Class<*>): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return service.foreground
                }
            }
            return false
        }
    }
}
