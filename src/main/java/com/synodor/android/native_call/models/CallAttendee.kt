/*
 * Holds one call participant's state in LiveData so observers can follow mute, video, call state
 * and media stream. On construction it looks up the participant's user record and falls back to a
 * guest placeholder when none is found. canIRemoveUser is derived from callState. The conversion
 * and check methods read the current LiveData values rather than observing them.
 */
package com.synodor.android.native_call.models

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.model.share.ShareBase

import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.VideoSink

data class CallAttendee(val uniqueId: String) {
    var isLocalAttendee = false

    var mVideoSink: VideoSink? = null
    var isMicrophoneMute = MutableLiveData(false)
    var callState = MediatorLiveData<CallState>()
    var isVideoOn = MutableLiveData(false)
    var canIRemoveUser = MediatorLiveData<Boolean>()
    var mediaStream = MutableLiveData<MediaStream?>(null)
    var mName = ""
    var shareBase: ShareBase? = null

    init {
        // While canIRemoveUser has active observers, a CONNECTED or CONNECTING state forces it to
        // false; other states leave its last value unchanged.
        this.canIRemoveUser.addSource(this.callState, object : Observer<CallState> {
            override fun onChanged(t: CallState?) {
                if (t == CallState.CONNECTED || t == CallState.CONNECTING) {
                    canIRemoveUser.value = false
                }
            }
        })
        shareBase = ConvoInstanceFactory.getInstance()?.userManager?.getUserFromId(uniqueId)

        if (shareBase == null) {
            // Unknown user: fall back to a guest placeholder
            val guestUserShare = CallGuestShareBase(uniqueId)
            shareBase = guestUserShare
        }
    }

    /**
     * Snapshot of the values at call time, so later LiveData changes are not reflected, and an
     * unset canIRemoveUser becomes false.
     */
    fun toCallAttendeeWithoutLiveData(): CallAttendeeWithoutLiveData {
        val copiedAttendee = CallAttendeeWithoutLiveData(uniqueId)
        copiedAttendee.shouldGenerateOfferForRemote = false
        copiedAttendee.callState = this.callState.value
        copiedAttendee.isMicrophoneMute = this.isMicrophoneMute.value!!
        copiedAttendee.isVideoOn = this.isVideoOn.value!!
        copiedAttendee.shareBase = this.shareBase ?: copiedAttendee.shareBase
        copiedAttendee.isLocalUser = this.isLocalAttendee
        copiedAttendee.canIRemoveUser = this.canIRemoveUser.value ?: false
        copiedAttendee.mName = this.mName

        return copiedAttendee
    }

    fun isVideoStreamLive(): Boolean {
        if (this.isVideoOn.value == null || !this.isVideoOn.value!!) {
            return false
        } else if (this.mediaStream.value?.videoTracks != null && this.mediaStream.value?.videoTracks?.size!! > 0) {
            // Only the first video track counts: it must be enabled and LIVE, so isVideoOn true
            // with an ENDED track still returns false.
            if (this.mediaStream.value?.videoTracks!![0] != null && this.mediaStream.value?.videoTracks!![0]?.enabled()!!) {
                if (this.mediaStream.value?.videoTracks!![0]?.state() == MediaStreamTrack.State.LIVE) {
                    return true
                } else {
                    return false
                }
            } else {
                return false
            }
        } else {
            return false
        }
    }
}
