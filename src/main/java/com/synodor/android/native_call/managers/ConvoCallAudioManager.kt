package com.synodor.android.native_call.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.util.Log
import com.synodor.android.native_call.ConvoCallService
import com.synodor.android.native_call.locks.LockManager
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.utils.ConvoCallUtils
import fi.vtt.nubomedia.utilitiesandroid.LooperExecutor
import java.util.Collections
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * ConvoCallAudioManager manages all audio related parts of ConvoVideo call.
 */
class ConvoCallAudioManager
/**
 * Instances come from create(), which passes the service as the Context.
 */
private constructor(context: ConvoCallService, wakeLockManager: LockManager) {


    /**
     * AudioDevice is the names of possible audio devices that we currently
     * support.
     */
    enum class AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    /**
     * AudioManager state.
     */
    enum class AudioManagerState {
        UNINITIALIZED, PREINITIALIZED, RUNNING
    }

    /**
     * Selected audio device change event.
     */
    fun interface AudioManagerEvents {
        // Callback fired once audio device is changed or list of available audio devices changed.
        fun onAudioDeviceChanged(
            selectedAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice?>?
        )
    }

    val mConvoCallService: ConvoCallService = context

    private val wakeLockManager: LockManager = wakeLockManager
    private val mContext: Context
    private val audioManager: AudioManager
    // Speaker and mute writes are queued here. start() asks it to start and stop() asks it to
    // stop.
    private var mExecutor: LooperExecutor = LooperExecutor()
    private var audioManagerEvents: AudioManagerEvents? = null
    private var amState: AudioManagerState
    private var defaultAudioDevice: AudioDevice
    private var selectedAudioDevice: AudioDevice? = null
    private var userSelectedAudioDevice: AudioDevice? = null
    private var systemReceivedMuteState: Boolean

    private var systemReceivedSpeakerState: Boolean
    private var systemReceivedAudioMode: Int
    private val useSpeakerphone: String

    private var audioFocusChangeListener: AudioManager.OnAudioFocusChangeListener? = null

    private var focusRequest: AudioFocusRequest? = null

    private var savedAudioMode = AudioManager.MODE_IN_COMMUNICATION
    private var savedIsMicrophoneMute = true
    private var savedIsSpeakerPhoneOn = false

    private var hasWiredHeadset = false

    private var audioDevices: MutableSet<AudioDevice> = HashSet()
    private var bluetoothManager: ConvoCallBluetoothManager? = null
    private val wiredHeadsetReceiver: BroadcastReceiver

    /**
     * BroadcastReceiver that listens for wired headset changes.
     */
    private inner class WiredHeadsetReceiver : BroadcastReceiver() {
        val STATE_UNPLUGGED = 0
        val STATE_PLUGGED = 1
        val HAS_NO_MIC = 0
        val HAS_MIC = 1
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the "state" extra counts as unplugged.
            val state = intent.getIntExtra("state", STATE_UNPLUGGED)
            val microphone = intent.getIntExtra("microphone", HAS_NO_MIC)
            val name = intent.getStringExtra("name")
            Log.d(TAG, "WiredHeadsetReceiver.onReceive" + ConvoCallUtils.getThreadInfo() + ": "
                    + "a=" + intent.action + ", s="
                    + (if (state == STATE_UNPLUGGED) "unplugged" else "plugged") + ", m="
                    + (if (microphone == HAS_MIC) "mic" else "no mic") + ", n=" + name + ", sb="
                    + isInitialStickyBroadcast)
            // Registering for ACTION_HEADSET_PLUG delivers the sticky broadcast at once. That
            // first call replaces the value start() read from hasWiredHeadset().
            hasWiredHeadset = state == STATE_PLUGGED
            updateAudioDeviceState(false)
        }
    }

    private fun setAudioDeviceInternal(device: AudioDevice?) {
        Log.d(TAG, "setAudioDeviceInternal(device=$device)")
        device?.let {
            when (device) {
                AudioDevice.SPEAKER_PHONE -> {
                    setSpeakerphoneOn(true)
                    wakeLockManager.updatePhoneState(LockManager.PhoneState.IN_VIDEO)
                }
                AudioDevice.EARPIECE -> {
                    setSpeakerphoneOn(false)
                    wakeLockManager.updatePhoneState(LockManager.PhoneState.IN_CALL)
                }
                AudioDevice.WIRED_HEADSET -> {
                    setSpeakerphoneOn(false)
                    wakeLockManager.updatePhoneState(LockManager.PhoneState.IN_HANDS_FREE_CALL)
                }
                AudioDevice.BLUETOOTH -> {
                    setSpeakerphoneOn(false)
                    wakeLockManager.updatePhoneState(LockManager.PhoneState.IN_HANDS_FREE_CALL)
                }
                else -> {
                    setSpeakerphoneOn(false)
                    wakeLockManager.updatePhoneState(LockManager.PhoneState.IN_CALL)
                }
            }
        } ?: run {
            setSpeakerphoneOn(false)
            wakeLockManager.updatePhoneState(LockManager.PhoneState.IN_CALL)
        }

        // Null is stored as is. Both null and NONE route to the earpiece with the IN_CALL phone
        // state.
        selectedAudioDevice = device

    }

    /**
     * Changes default audio device.
     */
    fun setDefaultAudioDevice(defaultDevice: AudioDevice?) {
        defaultDevice?.let {
            when (defaultDevice) {
                AudioDevice.SPEAKER_PHONE -> defaultAudioDevice = defaultDevice
                // Asking for EARPIECE on a device without telephony falls back to SPEAKER_PHONE.
                // Any other value leaves the default unchanged, but the device state is still
                // refreshed.
                AudioDevice.EARPIECE -> defaultAudioDevice =
                    if (hasEarpiece()) defaultDevice else AudioDevice.SPEAKER_PHONE
                else -> Log.e(TAG, "Invalid default audio device selection")
            }
        } ?: Log.e(TAG, "Invalid default audio device selection")


        Log.d(TAG, "setDefaultAudioDevice(device=$defaultAudioDevice)")
        updateAudioDeviceState(false)
    }

    /**
     * Changes selection of the currently active audio device.
     */
    fun selectAudioDevice(device: AudioDevice, hardSetFromUI: Boolean) {
        // An unavailable device is only logged. It still becomes the user choice, and
        // updateAudioDeviceState decides the final route.
        if (!audioDevices.contains(device)) {
            Log.e(TAG, "Can not select $device from available $audioDevices")
        }
        userSelectedAudioDevice = device
        updateAudioDeviceState(hardSetFromUI)
    }


    /**
     * Returns current set of available/selectable audio devices.
     */
    fun getAudioDevices(): Set<AudioDevice> {
        // Callers get a snapshot, so later updates to audioDevices do not show through.
        return Collections.unmodifiableSet(HashSet(audioDevices))
    }

    /**
     * Returns the currently selected audio device.
     */
    fun getSelectedAudioDevice(): AudioDevice? {
        return selectedAudioDevice
    }

    /**
     * Helper method for receiver registration.
     */
    private fun registerReceiver(receiver: BroadcastReceiver?, filter: IntentFilter?) {
        mContext.registerReceiver(receiver, filter)
    }

    /**
     * Helper method for unregistration of an existing receiver.
     */
    private fun unregisterReceiver(receiver: BroadcastReceiver?) {
        mContext.unregisterReceiver(receiver)
    }

    /**
     * Sets the speaker phone mode.
     */
    private fun setSpeakerphoneOn(on: Boolean) {
        // The check and the write both run later on mExecutor. A
        // caller reading isSpeakerphoneOn right after this call can still see the old value.
        mExecutor.execute {
            if (audioManager.isSpeakerphoneOn != on) {
                audioManager.isSpeakerphoneOn = on
            }
        }
    }

    /**
     * Set the Microphone mute on/off
     */
    fun setMicrophoneMute(on: Boolean) {
        if (audioManager.isMicrophoneMute == on) {
            return
        }

        mExecutor.execute {
            audioManager.isMicrophoneMute = on
            // savedIsMicrophoneMute changes only once the executor runs this block. An early
            // return above leaves it unchanged.
            savedIsMicrophoneMute = on
        }
    }

    /**
     * Gets the current earpiece state.
     */
    private fun hasEarpiece(): Boolean {
        // Earpiece presence is taken from the telephony feature, so a device without telephony
        // offers only speaker phone.
        return mContext.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }

    /**
     * Checks whether a wired headset is connected or not.
     * This is not a valid indication that audio playback is actually over
     * the wired headset as audio routing depends on other conditions.
     * We only use it as an early indicator (during initialization) of an attached wired headset.
     */
    @Deprecated("")
    @Suppress("DEPRECATION")
    private fun hasWiredHeadset(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            audioManager.isWiredHeadsetOn
        } else {
            for (device in audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)) {
                if (device.type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    Log.d(TAG, "hasWiredHeadset: found wired headset")
                    return true
                } else if (device.type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                    Log.d(TAG, "hasWiredHeadset: found USB audio device")
                    return true
                }
            }
            false
        }
    }

    /**
     * Updates list of possible audio devices and make new device selection.
     */
    fun updateAudioDeviceState(hardSetFromUI: Boolean = false) {
        Log.d(
            TAG,
            "Device status: available=$audioDevices, selected=$selectedAudioDevice, user selected=$userSelectedAudioDevice"
        )

        // In these states the Bluetooth manager refreshes its device first, so the availability
        // checks below see its current state.
        if (bluetoothManager?.state == ConvoCallBluetoothManager.State.HEADSET_AVAILABLE ||
            bluetoothManager?.state == ConvoCallBluetoothManager.State.HEADSET_UNAVAILABLE ||
            bluetoothManager?.state == ConvoCallBluetoothManager.State.SCO_DISCONNECTING
        ) {
            bluetoothManager?.updateDevice()
        }

        // Update the set of available audio devices.
        val newAudioDevices: MutableSet<AudioDevice> = HashSet()
        // BLUETOOTH is listed when a headset is present or SCO is up or coming up. It becomes the
        // selected device only once SCO_CONNECTED is reached.
        if (bluetoothManager?.state == ConvoCallBluetoothManager.State.SCO_CONNECTED ||
            bluetoothManager?.state == ConvoCallBluetoothManager.State.SCO_CONNECTING ||
            bluetoothManager?.state == ConvoCallBluetoothManager.State.HEADSET_AVAILABLE
        ) {
            newAudioDevices.add(AudioDevice.BLUETOOTH)
        }

        if (hasWiredHeadset) {
            // If a wired headset is connected, then it is the only possible option.
            newAudioDevices.add(AudioDevice.WIRED_HEADSET)
        } else {
            // No wired headset, hence the audio-device list can contain speaker
            // phone (on a tablet), or speaker phone and earpiece (on mobile phone).
            newAudioDevices.add(AudioDevice.SPEAKER_PHONE)
            if (hasEarpiece()) {
                newAudioDevices.add(AudioDevice.EARPIECE)
            }
        }
        // Store state which is set to true if the device list has changed.
        var audioDeviceSetUpdated = audioDevices != newAudioDevices
        audioDevices = newAudioDevices
        // Correct user selected audio devices if needed.
        if (bluetoothManager?.state == ConvoCallBluetoothManager.State.HEADSET_UNAVAILABLE && userSelectedAudioDevice == AudioDevice.BLUETOOTH
        ) {
            // If BT is not available, it can't be the user selection.
            userSelectedAudioDevice = AudioDevice.NONE
        }
        // A choice made from the UI keeps speaker phone with a wired headset plugged in. Automatic
        // updates move a speaker choice over to the headset.
        if (!hardSetFromUI && hasWiredHeadset && userSelectedAudioDevice == AudioDevice.SPEAKER_PHONE) {
            // If user selected speaker phone, but then plugged wired headset then make
            // wired headset as user selected device.
            userSelectedAudioDevice = AudioDevice.WIRED_HEADSET
        }
        if (!hasWiredHeadset && userSelectedAudioDevice == AudioDevice.WIRED_HEADSET) {
            // A wired headset that is gone can't be the user selection.
            userSelectedAudioDevice = AudioDevice.NONE
        }

        // Need to start Bluetooth if it is available and user either selected it explicitly or
        // user did not select any output device.
        val needBluetoothAudioStart = (bluetoothManager?.state == ConvoCallBluetoothManager.State.HEADSET_AVAILABLE
                && (userSelectedAudioDevice == AudioDevice.NONE || userSelectedAudioDevice == AudioDevice.BLUETOOTH))


        // Need to stop Bluetooth audio if user selected different device and
        // Bluetooth SCO connection is established or in the process.
        val needBluetoothAudioStop = (bluetoothManager?.state == ConvoCallBluetoothManager.State.SCO_CONNECTED
                || bluetoothManager?.state == ConvoCallBluetoothManager.State.SCO_CONNECTING) &&
                (userSelectedAudioDevice != AudioDevice.NONE && userSelectedAudioDevice != AudioDevice.BLUETOOTH)

        if (bluetoothManager?.state == ConvoCallBluetoothManager.State.HEADSET_AVAILABLE
            ||  bluetoothManager?.state == ConvoCallBluetoothManager.State.SCO_CONNECTING
            ||  bluetoothManager?.state == ConvoCallBluetoothManager.State.SCO_CONNECTED
        ) {

            Log.d(TAG, "Need BT audio: start=$needBluetoothAudioStart, " +
                    "stop=$needBluetoothAudioStop, BT state=${bluetoothManager?.state}")
        }

        // Start or stop Bluetooth SCO connection given states set earlier.
        if (needBluetoothAudioStop) {

            bluetoothManager?.stopScoAudio()
            bluetoothManager?.updateDevice()
        }

        // needBluetoothAudioStart needs HEADSET_AVAILABLE and needBluetoothAudioStop needs
        // SCO_CONNECTED or SCO_CONNECTING, so both can never be true in the same pass.
        if (needBluetoothAudioStart && !needBluetoothAudioStop) {
            // Attempt to start Bluetooth SCO audio (takes a few second to start).
            if (!bluetoothManager?.startScoAudio()!!) {
                // Remove BLUETOOTH from list of available devices since SCO failed.
                audioDevices.remove(AudioDevice.BLUETOOTH)
                // Setting this forces the switch and the listener callback even when the chosen
                // device has not changed, so the client learns BLUETOOTH was dropped.
                audioDeviceSetUpdated = true
            }
        }

        // Update selected audio device.
        val newAudioDevice: AudioDevice?
        if(bluetoothManager?.state == ConvoCallBluetoothManager.State.SCO_CONNECTED) {
            // If a Bluetooth is connected, then it should be used as output audio
            // device. Note that it is not sufficient that a headset is available;
            // an active SCO channel must also be up and running.
            newAudioDevice = AudioDevice.BLUETOOTH
        } else if (hasWiredHeadset && !hardSetFromUI) {
            // If a wired headset is connected, but Bluetooth is not, then wired headset is used as
            // audio device.
            newAudioDevice = AudioDevice.WIRED_HEADSET
        } else {

            // With no SCO link and no automatic headset switch, the user choice is used as is.
            // When there is no user choice, the default audio device is used.
            newAudioDevice = if (userSelectedAudioDevice == null || userSelectedAudioDevice == AudioDevice.NONE) {
                defaultAudioDevice
            } else {
                userSelectedAudioDevice
            }
        }
        // Switch to new device but only if there has been any changes.
        if (newAudioDevice != selectedAudioDevice || audioDeviceSetUpdated) {
            // Do the required device switch.
            setAudioDeviceInternal(newAudioDevice)
            Log.d(
                TAG,
                "New device status: "
                        + "available=" + audioDevices + ", "
                        + "selected=" + newAudioDevice
            )
            if (audioManagerEvents != null) {
                // Notify a listening client that audio device has been changed.
                audioManagerEvents?.onAudioDeviceChanged(selectedAudioDevice, audioDevices)
            }
        }
        Log.d(TAG, "--- updateAudioDeviceState done")
    }

    fun isMicrophoneMute(): Boolean {
        return audioManager.isMicrophoneMute
    }


    private fun requestAudioFocus(): Int {
        val result: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            // Transient focus with delayed gain accepted. The request is kept in focusRequest
            // because abandoning on O and later needs the same object.
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusChangeListener!!)
                .build()
            result = audioManager.requestAudioFocus(focusRequest!!)
        } else {
            // Before O, focus is requested for the voice-call stream with the listener, which
            // later identifies the request when focus is abandoned.
            result = audioManager.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_VOICE_CALL,  // focus, temporary.
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
            )
        }

        return result
    }

    fun isCallActive(): Boolean {
        // Only MODE_IN_CALL counts. onCallStateChange sets MODE_IN_COMMUNICATION for this class's
        // own calls, so those do not count.
        return audioManager.mode == AudioManager.MODE_IN_CALL;
    }


    // Delivered through EventBus. The class registers in init and unregisters in stop().
    @Subscribe
    fun onCallStateChange(callState: CallState) {
        when (callState) {
            // Ringing uses MODE_RINGTONE. CONNECTING and CONNECTED use MODE_IN_COMMUNICATION.
            // Every other state returns to MODE_NORMAL.
            CallState.INCOMING -> audioManager.mode = AudioManager.MODE_RINGTONE
            CallState.CONNECTED, CallState.CONNECTING -> audioManager.mode =
                AudioManager.MODE_IN_COMMUNICATION
            else -> audioManager.mode = AudioManager.MODE_NORMAL
        }

    }


    /** Construction.  */
    init {

        Log.d(TAG, "ctor")
        mContext = context

        audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // The state found at construction is what stop() restores, not the state found at start().
        systemReceivedMuteState = audioManager.isMicrophoneMute
        systemReceivedSpeakerState = audioManager.isSpeakerphoneOn
        systemReceivedAudioMode = audioManager.mode


        bluetoothManager = ConvoCallBluetoothManager.create(mConvoCallService, this)
        wiredHeadsetReceiver = WiredHeadsetReceiver()
        amState = AudioManagerState.UNINITIALIZED
        // Fixed to "false", so defaultAudioDevice is always EARPIECE here.
        useSpeakerphone = "false"
        Log.d(TAG, "useSpeakerphone: $useSpeakerphone")
        defaultAudioDevice = if (useSpeakerphone == SPEAKERPHONE_FALSE) {
            AudioDevice.EARPIECE
        } else {
            AudioDevice.SPEAKER_PHONE
        }

        Log.d(TAG, "defaultAudioDevice: $defaultAudioDevice")
        ConvoCallUtils.logDeviceInfo(TAG)

        // Registering here and unregistering in stop() means a stopped instance never gets
        // call-state events again, even if start() runs again.
        EventBus.getDefault().register(this)
    }

    fun start(audioManagerEvents: AudioManagerEvents?) {

        Log.d(TAG, "start")
        // This runs before the RUNNING check, so a repeated start still asks the executor to
        // start.
        mExecutor.requestStart()

        if (amState === AudioManagerState.RUNNING) {
            Log.e(TAG, "AudioManager is already active")
            return
        }

        Log.d(TAG, "AudioManager starts...")
        this.audioManagerEvents = audioManagerEvents
        amState = AudioManagerState.RUNNING

        savedAudioMode = audioManager.mode
        // Applied directly on the calling thread, unlike setSpeakerphoneOn and setMicrophoneMute,
        // which post to the executor.
        audioManager.isSpeakerphoneOn = savedIsSpeakerPhoneOn
        audioManager.isMicrophoneMute = savedIsMicrophoneMute
        hasWiredHeadset = hasWiredHeadset()

        // The O and later path of requestAudioFocus dereferences this listener with !!, so it must
        // be set before the request. It ignores every focus change, so losing focus never changes
        // routing or mute here.
        audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { }

        val result = requestAudioFocus()
        when (result) {
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED -> Log.d(
                TAG,
                "Audio focus request granted for VOICE_CALL streams"
            )
            else -> Log.e(
                TAG,
                "Audio focus request failed"
            )
        }

        // Every start ends muted, whatever savedIsMicrophoneMute held.
        setMicrophoneMute(true)

        // Set initial device states.
        userSelectedAudioDevice = AudioDevice.NONE
        // Resetting to NONE and clearing the list makes the first updateAudioDeviceState see a
        // change and notify the listener.
        selectedAudioDevice = AudioDevice.NONE
        audioDevices.clear()

        // Bluetooth starts before the first device update so its state is part of the initial
        // choice.
        bluetoothManager?.start()

        // Do initial selection of audio device.
        updateAudioDeviceState(false)

        // Register receiver for broadcast intents related to adding/removing a
        // wired headset.
        registerReceiver(wiredHeadsetReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))
        Log.d(TAG, "AudioManager started")

    }

    /** Called when ConvoCallAudioManager is stopped.  */
    fun stop() {


        Log.d(TAG, "stop")
        // Unregistering comes before the state check, so even a rejected stop ends call-state
        // events.
        EventBus.getDefault().unregister(this)


        if (amState !== AudioManagerState.RUNNING) {
            Log.e(
                TAG, "Trying to stop AudioManager in incorrect state: $amState"
            )
            return
        }
        amState = AudioManagerState.UNINITIALIZED

        // Remove receiver
        unregisterReceiver(wiredHeadsetReceiver)
        bluetoothManager?.stop()


        // Restore previously stored audio states.
        setSpeakerphoneOn(systemReceivedSpeakerState)
        setMicrophoneMute(systemReceivedMuteState)

        audioManager.mode = systemReceivedAudioMode

        // Abandon audio focus. Gives the previous focus owner, if any, focus.
        abandonAudioFocus()
        // Cleared only after abandonAudioFocus, because before O the abandon call needs this same
        // listener.
        audioFocusChangeListener = null
        Log.d(TAG, "Abandoned audio focus for VOICE_CALL streams")
        audioManagerEvents = null
        Log.d(TAG, "AudioManager stopped")
        mExecutor.requestStop()

    }

    private fun abandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // focusRequest is set by requestAudioFocus in start(). stop() reaches here only after
            // a RUNNING check.
            audioManager.abandonAudioFocusRequest(focusRequest!!)
        } else {
            audioManager.abandonAudioFocus(audioFocusChangeListener)
        }
    }

    companion object {
        private const val TAG = "ConvoCallAudioManager"
        fun create(
            context: ConvoCallService,
            wakeLockManager: LockManager
        ): ConvoCallAudioManager {
            return ConvoCallAudioManager(context, wakeLockManager)
        }

        private const val SPEAKERPHONE_AUTO = "auto"
        private const val SPEAKERPHONE_TRUE = "true"
        /**
         * Only this value is compared, when the default device is picked in init.
         */
        private const val SPEAKERPHONE_FALSE = "false"
    }
}
