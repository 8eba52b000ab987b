/*
 * Holds a call screen's UI state as LiveData: the attendee list, the call state, and flags derived
 * from them. Assigning mService copies the service's whole state in one step. After that, callers
 * push single changes through the add, remove and update methods. The MediatorLiveData sources
 * registered in init recompute the derived values whenever attendees or callState emit, while
 * those mediators are observed. Attendee removals and hiding the beta tag are deferred on
 * delayHandler, and an attendee who rejoins cancels their own pending removal.
 */
package com.synodor.android.native_call.models

import android.os.Handler
import android.os.SystemClock
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.model.session.LoginInformation
import com.synodor.android.native_call.ConvoCallService
import com.synodor.android.native_call.models.CallState.*
import fi.vtt.nubomedia.kurentoroomclientandroid.RoomError
import java.lang.ref.WeakReference

class CallingViewModel : ViewModel() {
    /**
     * Read once at construction, so it is null if the factory instance or its user manager is
     * missing at that moment.
     */
    var thisUserId: String? = ConvoInstanceFactory.getInstance()?.userManager?.thisUserId

    var attendees: MutableLiveData<ArrayList<CallAttendee>> = MutableLiveData()
        private set
    var callState: MediatorLiveData<CallState> = MediatorLiveData()

    private var isGroupCall: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    var visibleAddUser: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    var enableShareLink: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    var enableShareLinkWithAttendee: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()

    var showBetaTag: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    var isVideoCall: MediatorLiveData<Boolean> = MediatorLiveData<Boolean>()
    var callStartTime: MediatorLiveData<Long> = MediatorLiveData<Long>()

    var onRoomError = MutableLiveData<RoomError>()
    private var isRoomConnected = MutableLiveData<Boolean>()
    var isSpeakerOn = MutableLiveData<Boolean>(false)
    var isFrontCameraOn = MutableLiveData<Boolean>(true)

    var mService: WeakReference<ConvoCallService?> = WeakReference(null)
        set(value) {
            // A reference whose referent is null is stored, but it leaves every current LiveData
            // value unchanged.
            field = value
            val service = value.get()
            if (service != null) {
                val attendees = arrayListOf<CallAttendee>()
                val map = service.attendees
                // Map keys are ignored, so the list follows the map's iteration order.
                for ((_, attendee) in map) {
                    attendees.add(attendee.toCallAttendee())
                }

                isFrontCameraOn.setValue(service.isFrontCamOn())
                this.attendees.setValue(attendees)

                // Setting callState also runs the init sources that listen to it, such as
                // callStartTime and showBetaTag.
                this.callState.setValue(service.callState)
                this.onRoomError.setValue(service.onRoomError)
                this.isRoomConnected.setValue(service.isRoomConnected)
                this.callStartTime.setValue(service.callStartTime)
                this.isSpeakerOn.setValue(service.isSpeakerOn())
                // Reset first so a reused view model drops a stale tag; for example, an INCOMING
                // state leaves it false.
                this.showBetaTag.setValue(false)
                if (this.callState.value != null) {
                    /// show beta tag only for outgoing calls.
                    if (this.callState.value == OUTGOING) {
                        this.showBetaTag.value = true
                    }
                }
            }
        }

    /** Re-emits the current value so observers see in-place changes to it. */
    fun <T> notifyObserver(liveData: MutableLiveData<T>) {
        liveData.value = liveData.value
    }

    fun removeAttendee(uniqueId: String) {
        attendees.value?.let { attendeesList ->
            val attendee = attendeesList.find { it.uniqueId == uniqueId }
            attendee?.let {
                // The local attendee is never removed, and in the terminal states USER_BUSY,
                // MISSED, ENDED and REJECTED the tiles are kept as they are.
                if (!it.isLocalAttendee &&
                    callState.value != USER_BUSY &&
                    callState.value != MISSED &&
                    callState.value != ENDED &&
                    callState.value != REJECTED
                ) {
                    // The runnable clears its own pending entry, removes every entry with this id,
                    // and re-emits the list, because the removal mutates it in place.
                    val removal = Runnable {
                        pendingRemovals.remove(uniqueId)
                        attendeesList.removeAll { it.uniqueId == uniqueId }
                        notifyObserver(attendees)
                    }
                    // put returns the earlier runnable for the same id, and cancelling it restarts
                    // the one-second wait instead of queuing a second removal.
                    pendingRemovals.put(uniqueId, removal)?.let { delayHandler.removeCallbacks(it) }
                    delayHandler.postDelayed(removal, 1000)
                }
            }
        }
    }

    /**
     * Ignores attendees whose uniqueId is already listed, unless that entry is awaiting removal,
     * so repeated joins add one tile.
     */
    fun addAttendee(attendee: CallAttendee) {
        var isMatchFound = false
        // A rejoin during the delay cancels the removal and drops the old entry at once, so the
        // new object below replaces it and the list is re-emitted.
        pendingRemovals.remove(attendee.uniqueId)?.let { pending ->
            delayHandler.removeCallbacks(pending)
            attendees.value?.removeAll { item -> item.uniqueId == attendee.uniqueId }
        }
        attendees.value?.let {
            for (item in it) {
                if (item.uniqueId == attendee.uniqueId) {
                    isMatchFound = true
                    break
                }
            }
            // For example, with [A, B] and B added again with no pending removal, a match is found
            // and nothing is emitted.
            if (!isMatchFound) {
                attendees.value?.add(attendee)
                notifyObserver(attendees)
            }
        }
    }

    /**
     * An unknown id changes no attendee, but isVideoCall is still recomputed: it is true if any
     * attendee has video on, and null when the list is null.
     */
    fun attendeeVideo(uniqueId: String, isVideoOn: Boolean) {
        val attendee = attendees.value?.find { it.uniqueId == uniqueId }
        attendee?.let {
            if (attendee != null) {
                it.isVideoOn.value = isVideoOn
            }
        }

        isVideoCall.value = attendees.value?.any { it.isVideoOn.value == true }
    }

    /**
     * Updates the existing attendee's fields in place without re-emitting attendees, so only
     * observers of those per-attendee LiveData fire; an unknown id is ignored.
     */
    fun updateAttendee(callAttendeeWithoutLiveData: CallAttendeeWithoutLiveData) {
        val attendee = attendees.value?.find { it.uniqueId == callAttendeeWithoutLiveData.uniqueId }

        if (attendee != null) {
            attendee.isMicrophoneMute.setValue(callAttendeeWithoutLiveData.isMicrophoneMute)
            attendee.canIRemoveUser.setValue(callAttendeeWithoutLiveData.canIRemoveUser)
            attendee.shareBase = callAttendeeWithoutLiveData.shareBase
            attendee.callState.setValue(callAttendeeWithoutLiveData.callState)
            attendee.mediaStream.setValue(callAttendeeWithoutLiveData.mediaStream)
            attendee.isVideoOn.setValue(callAttendeeWithoutLiveData.isVideoOn)
            attendee.mName = callAttendeeWithoutLiveData.mName
        }
    }

    fun setIsRoomConnected(roomConnected: Boolean) {
        this.isRoomConnected.setValue(roomConnected)
    }

    fun onRoomConnectionError(error: RoomError?) {
        this.onRoomError.setValue(error)
    }

    init {
        isVideoCall.setValue(false)
        attendees.value = ArrayList()
        // INCOMING resets the stamp to -1. The first CONNECTED after null or -1 records
        // elapsedRealtime, and later CONNECTED emissions keep it so the duration is not restarted.
        callStartTime.addSource(callState) {
            if (it == INCOMING) callStartTime.value = -1L
            if (it == CONNECTED && (callStartTime.value == null || callStartTime.value == -1L)) {
                callStartTime.value = SystemClock.elapsedRealtime()
            }
        }

        isVideoCall.addSource(attendees) {
            isVideoCall.value = it.any { it.isVideoOn.value == true } ?: false
        }

        isGroupCall.addSource(attendees) {
            // More than two attendees counts as a group; for example, local plus two remotes is 3,
            // giving true.
            isGroupCall.value = it.size > 2
        }

        // Registered on both sources so the value is pushed again whenever the list or the state
        // emits.
        visibleAddUser.addSource(attendees) {
            visibleAddUser.value = callState.value == CONNECTED
        }

        visibleAddUser.addSource(callState) {
            visibleAddUser.value = callState.value == CONNECTED
        }

        enableShareLink.addSource(callState) {
            if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().network_settings != null) {
                // This is only written when login data with network_settings exists, and otherwise
                // keeps its last value. With 2 attendees and CONNECTED it is true.
                enableShareLink.value = (attendees.value?.size ?: 0 > 1 && it == CONNECTED) ?: false
            }
        }

        enableShareLinkWithAttendee.addSource(attendees) {
            if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().network_settings != null) {
                // Only 2 or 3 attendees enable it; 1 or 4 give false.
                enableShareLinkWithAttendee.value = (attendees.value?.size
                    ?: 0 > 1 && ((attendees.value?.size ?: 0) < 4)) ?: false
            }
        }

        showBetaTag.addSource(callState) {
            // This source only raises the tag; betTagRunnable lowers it.
            if (it == OUTGOING) {
                showBetaTag.value = true
            }
        }
    }

    /**
     * Created with the constructing thread's looper, where the posted runnables call setValue.
     */
    private val delayHandler = Handler()

    /**
     * Keyed by uniqueId, with at most one pending removal per id.
     */
    private val pendingRemovals = HashMap<String?, Runnable>()

    private val betTagRunnable = Runnable {
        showBetaTag.value = false
    }

    fun startBetaTagTimer() {
        // Cancelling first means repeated calls postpone the hide to 5000 ms after the latest
        // call.
        delayHandler.removeCallbacks(betTagRunnable)
        delayHandler.postDelayed(betTagRunnable, 5000)
    }

    fun removeAllUsersImmediately() {
        attendees.value?.clear()
        notifyObserver(attendees)
    }

    /**
     * Replaces the list with a fresh snapshot, which is empty when the service is gone, and
     * triggers every attendees source.
     */
    fun loadUsersFromService(loadUsersFromService: LoadUsersFromService) {
        val attendees = arrayListOf<CallAttendee>()

        val map = this.mService.get()?.attendees
        if (map != null) {
            for ((_, attendee) in map) {
                attendees.add(attendee.toCallAttendee())
            }
        }

        this.attendees.value = attendees
    }
}
