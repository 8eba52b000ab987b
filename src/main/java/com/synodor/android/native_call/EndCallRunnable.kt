/*
 * Ends a call away from the caller's thread. It tells the media server that the call ended or was
 * rejected, sends the matching signaling packet, and then closes the WebRTC peer.
 */
package com.synodor.android.native_call

import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData
import com.synodor.android.native_call.models.CallState

import kotlin.jvm.internal.Ref

internal class EndCallRunnable(
        private val callState:Ref.ObjectRef<CallState>,
        private val attendee: CallAttendeeWithoutLiveData,
        private val service: ConvoCallService,
        private val fromButtonPress: Boolean,
        private val state: CallState?,
        private val userId: String,
        // Taken when the runnable is made: endCall's stopCallService clears the service's room
        // right after handing this to the executor.
        private val roomName: String? = service.mRoomName) : Runnable {
    override fun run() {
        try {
            // The state is read through the Ref when this runs, so both sends see the value held
            // then, not the value held when the runnable was built.
            service.mKurentoManager?.sendCallEndedOrReject(callState.element)
            val chatId = attendee.chatId
            // The packet is skipped when the chat or the room is missing, but the peer is still
            // closed.
            if (chatId != null && roomName != null) {
                service.mCallXmppSignalingManager.get()?.sendCallEndedOrRejectPacket(attendee.uniqueId, chatId, roomName, callState.element)
            }
            service.mKurentoManager?.closeWebRTCPeer()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }


}
