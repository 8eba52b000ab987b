/*
 * Sends the call-accepted signaling packet for one attendee when run, using the room name the
 * service holds at that moment.
 */
package com.synodor.android.native_call

import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData

internal class AcceptCallRunnable(
        private val attendee: CallAttendeeWithoutLiveData,
        private val service: ConvoCallService,
        private val acceptByVideo: Boolean,
        private val localAttendee: CallAttendeeWithoutLiveData
) : Runnable {
    override fun run() {
        // chatId and the room name must both be set when this runs, or the !! assertions throw; a
        // missing signaling manager only skips the send.
        service.mCallXmppSignalingManager.get()?.sendCallAcceptedPacket(attendee.uniqueId, attendee.chatId!!, service.mRoomName!!)
    }
}
