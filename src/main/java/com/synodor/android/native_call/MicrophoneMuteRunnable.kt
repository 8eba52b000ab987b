/*
 * When run, mutes the microphone through the service's audio manager, but only while the call is
 * still incoming or outgoing.
 */
package com.synodor.android.native_call

import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData
import com.synodor.android.native_call.models.CallState

import org.webrtc.MediaStream

internal class MicrophoneMuteRunnable(
        private val attendee: CallAttendeeWithoutLiveData,
        private val service: ConvoCallService,
        private val userId: String,
        private val stream: MediaStream
) : Runnable {

    override fun run() {
        // The state is checked at run time, so in any other state, or with no audio manager, the
        // microphone is left as it is.
        if (service.callState == CallState.INCOMING || service.callState == CallState.OUTGOING) {
            service.mConvoCallAudioManager?.setMicrophoneMute(true)
        }
    }


}
