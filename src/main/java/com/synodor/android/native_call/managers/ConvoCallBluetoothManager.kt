package com.synodor.android.native_call.managers

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.util.Log
import com.synodor.android.native_call.ConvoCallService

/**
 * Follows a Bluetooth headset for ConvoCallAudioManager: whether one is connected, and the SCO
 * audio link to it. Every change calls back updateAudioDeviceState.
 */
@SuppressLint("MissingPermission")
class ConvoCallBluetoothManager private constructor(
    private val context: Context,
    private val callAudioManager: ConvoCallAudioManager
) {

    enum class State {
        UNINITIALIZED, ERROR, HEADSET_UNAVAILABLE, HEADSET_AVAILABLE,
        SCO_DISCONNECTING, SCO_CONNECTING, SCO_CONNECTED
    }

    var state = State.UNINITIALIZED
        private set

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var adapter: BluetoothAdapter? = null
    private var headset: BluetoothHeadset? = null
    private var device: BluetoothDevice? = null

    private val profileListener = object : BluetoothProfile.ServiceListener {
        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
            if (profile != BluetoothProfile.HEADSET || state == State.UNINITIALIZED) return
            headset = proxy as BluetoothHeadset
            updateAudioDeviceState()
        }

        override fun onServiceDisconnected(profile: Int) {
            if (profile != BluetoothProfile.HEADSET || state == State.UNINITIALIZED) return
            stopScoAudio()
            headset = null
            device = null
            state = State.HEADSET_UNAVAILABLE
            updateAudioDeviceState()
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (state == State.UNINITIALIZED) return
            when (intent.action) {
                BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                    when (intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED)) {
                        BluetoothHeadset.STATE_CONNECTED -> updateAudioDeviceState()
                        BluetoothHeadset.STATE_DISCONNECTED -> {
                            stopScoAudio()
                            updateAudioDeviceState()
                        }
                    }
                }
                AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED -> {
                    when (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED)) {
                        AudioManager.SCO_AUDIO_STATE_CONNECTED -> {
                            if (state == State.SCO_CONNECTING) {
                                state = State.SCO_CONNECTED
                                updateAudioDeviceState()
                            }
                        }
                        AudioManager.SCO_AUDIO_STATE_DISCONNECTED -> {
                            if (state == State.SCO_CONNECTED || state == State.SCO_CONNECTING || state == State.SCO_DISCONNECTING) {
                                state = State.HEADSET_AVAILABLE
                                updateAudioDeviceState()
                            }
                        }
                    }
                }
            }
        }
    }

    fun start() {
        if (state != State.UNINITIALIZED) return
        adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null || !hasPermission() || !audioManager.isBluetoothScoAvailableOffCall) {
            Log.w(TAG, "Bluetooth headsets can't be used")
            return
        }
        if (!adapter!!.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET)) {
            state = State.ERROR
            return
        }
        val filter = IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
        context.registerReceiver(receiver, filter)
        state = State.HEADSET_UNAVAILABLE
    }

    fun stop() {
        if (state == State.UNINITIALIZED) return
        stopScoAudio()
        if (state != State.ERROR) context.unregisterReceiver(receiver)
        headset?.let { adapter?.closeProfileProxy(BluetoothProfile.HEADSET, it) }
        headset = null
        device = null
        state = State.UNINITIALIZED
    }

    /** Starts the SCO link to an available headset; false when there is none. */
    fun startScoAudio(): Boolean {
        if (state != State.HEADSET_AVAILABLE) return false
        state = State.SCO_CONNECTING
        audioManager.startBluetoothSco()
        audioManager.isBluetoothScoOn = true
        return true
    }

    fun stopScoAudio() {
        if (state != State.SCO_CONNECTING && state != State.SCO_CONNECTED) return
        audioManager.stopBluetoothSco()
        audioManager.isBluetoothScoOn = false
        state = State.SCO_DISCONNECTING
    }

    /** Reads the connected headset again; SCO states are left to the SCO broadcasts. */
    fun updateDevice() {
        if (state == State.UNINITIALIZED || state == State.ERROR || headset == null) return
        device = headset?.connectedDevices?.firstOrNull()
        if (device == null) {
            state = State.HEADSET_UNAVAILABLE
        } else if (state == State.HEADSET_UNAVAILABLE || state == State.SCO_DISCONNECTING) {
            state = if (headset!!.isAudioConnected(device)) State.SCO_CONNECTED else State.HEADSET_AVAILABLE
        }
    }

    private fun updateAudioDeviceState() {
        callAudioManager.updateAudioDeviceState()
    }

    private fun hasPermission(): Boolean {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Manifest.permission.BLUETOOTH_CONNECT
        } else Manifest.permission.BLUETOOTH
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        private const val TAG = "ConvoCallBluetoothMgr"

        fun create(service: ConvoCallService, audioManager: ConvoCallAudioManager): ConvoCallBluetoothManager {
            return ConvoCallBluetoothManager(service, audioManager)
        }
    }
}
