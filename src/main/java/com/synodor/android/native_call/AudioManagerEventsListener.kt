/*
 * Rebroadcasts each audio routing change on the default EventBus as a SpeakerState, which is true
 * only when the speaker phone is selected.
 */
package com.synodor.android.native_call

import com.synodor.android.native_call.managers.ConvoCallAudioManager
import com.synodor.android.native_call.models.SpeakerState
import com.synodor.android.util.Log

import org.greenrobot.eventbus.EventBus

class AudioManagerEventsListener internal constructor() : ConvoCallAudioManager.AudioManagerEvents {

    override fun onAudioDeviceChanged(selectedAudioDevice: ConvoCallAudioManager.AudioDevice?, availableAudioDevices: Set<ConvoCallAudioManager.AudioDevice?>?) {
        Log.e("onAudioDeviceChanged",selectedAudioDevice.toString())

        // Every other device, including a null selection, posts false, so subscribers get a state
        // on each change.
        when(selectedAudioDevice){
            ConvoCallAudioManager.AudioDevice.SPEAKER_PHONE->EventBus.getDefault().post(SpeakerState(true))
            else -> EventBus.getDefault().post(SpeakerState(false))

        }


    }

}
