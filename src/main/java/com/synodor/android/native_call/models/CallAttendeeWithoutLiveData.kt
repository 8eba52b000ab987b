/*
 * Holds one call participant's state in plain mutable fields and can turn it into a CallAttendee.
 * The constructor looks up the participant's ShareBase and local-user flag; callers then set the
 * fields before calling toCallAttendee.
 */
package com.synodor.android.native_call.models

import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.model.share.ShareBase
import org.webrtc.MediaStream
import org.webrtc.VideoSink

/**
 * Only uniqueId is in the constructor, so equals and hashCode compare uniqueId alone and ignore
 * every mutable field.
 */
data class CallAttendeeWithoutLiveData(val uniqueId : String) {

    var shareBase: ShareBase
    var isLocalUser: Boolean

    var mVideoSink: VideoSink? = null
    var canIRemoveUser = false
    var callState: CallState? = null
    var hasUserAcceptedCall: Boolean = false
    var isMicrophoneMute: Boolean = false
    var isVideoOn: Boolean = false
    var isUserCallConnected = false
    var isRoomJoined = false
    var shouldGenerateOfferForRemote = false
    var chatId: String? = null
    var mName = ""
    var mediaStream: MediaStream? = null
    var reconnectCount: Int = 0
    var volume: Int = -1

    init {
        // Falls back to a CallGuestShareBase when the instance, user manager or user for this id
        // is missing.
        shareBase = ConvoInstanceFactory.getInstance()
            ?.userManager
            ?.getUserFromId(uniqueId)
            ?: CallGuestShareBase(uniqueId)
        // False whenever any link in the chain is null, since null never equals the non-null
        // uniqueId.
        isLocalUser = ConvoInstanceFactory.getInstance()?.userManager?.thisUser?.userId == uniqueId
    }

    /**
     * Does not copy chatId, volume, reconnectCount or the accepted, connected, joined and offer
     * flags.
     */
    fun toCallAttendee(): CallAttendee {
        val callAttendee = CallAttendee(uniqueId)
        callAttendee.shareBase = shareBase
        callAttendee.callState.value = callState
        callAttendee.isMicrophoneMute.value = isMicrophoneMute
        callAttendee.isVideoOn.value = isVideoOn
        callAttendee.canIRemoveUser.value = canIRemoveUser
        callAttendee.isLocalAttendee = isLocalUser
        callAttendee.mediaStream.value = mediaStream
        callAttendee.mVideoSink = mVideoSink
        callAttendee.mName = mName
        return callAttendee
    }
}
