/*
 * Defers the service's setMediaStreamVolume call to whatever runs this; run passes none of its
 * constructor arguments along.
 */
package com.synodor.android.native_call

import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData

import org.webrtc.MediaStream

internal class MediaStreamVolumeRunnable(
        private val attendee: CallAttendeeWithoutLiveData,
        private val service: ConvoCallService,
        private val userId: String,
        private val stream: MediaStream
) : Runnable {
    override fun run() {
        service.setMediaStreamVolume()
    }
}
