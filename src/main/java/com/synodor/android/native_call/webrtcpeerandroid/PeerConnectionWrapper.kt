package com.synodor.android.native_call.webrtcpeerandroid

import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * One peer connection of a WebRTCPeer, under the id the signalling uses for it ("local" for the
 * published stream, the remote user's id otherwise). Runs the offer/answer steps and reports
 * every event to the observers with itself as the connection.
 */
class PeerConnectionWrapper(private val connectionId: String) : PeerConnection.Observer, SdpObserver {

    var pc: PeerConnection? = null
    private val observers = mutableListOf<WebRTCPeer.Observer>()
    private val dataChannels = HashMap<String, DataChannel>()
    // Remote candidates that arrive before the remote description are added once it is set.
    private var queuedRemoteCandidates: MutableList<IceCandidate>? = mutableListOf()
    private var setDescriptionLatch: CountDownLatch? = null

    fun getConnectionId(): String = connectionId

    fun addObserver(observer: WebRTCPeer.Observer) {
        observers.add(observer)
    }

    fun createOffer(constraints: MediaConstraints?) {
        pc?.createOffer(this, constraints)
    }

    fun createAnswer(constraints: MediaConstraints?) {
        pc?.createAnswer(this, constraints)
    }

    fun setRemoteDescription(sdp: SessionDescription?) {
        pc?.setRemoteDescription(this, sdp)
    }

    /** Returns once the remote description is set (or failed), at most 10 seconds later. */
    fun setRemoteDescriptionSync(sdp: SessionDescription?) {
        val latch = CountDownLatch(1)
        setDescriptionLatch = latch
        pc?.setRemoteDescription(this, sdp) ?: return
        latch.await(10, TimeUnit.SECONDS)
    }

    @Synchronized
    fun addRemoteIceCandidate(candidate: IceCandidate?) {
        if (candidate == null) return
        queuedRemoteCandidates?.add(candidate) ?: pc?.addIceCandidate(candidate)
    }

    fun createDataChannel(label: String, init: DataChannel.Init?): DataChannel? {
        val channel = pc?.createDataChannel(label, init) ?: return null
        registerDataChannel(channel)
        return channel
    }

    fun getDataChannel(label: String?): DataChannel? = dataChannels[label]

    fun close() {
        for (channel in dataChannels.values) {
            channel.unregisterObserver()
            channel.close()
        }
        dataChannels.clear()
        pc?.close()
        pc?.dispose()
        pc = null
    }

    private fun registerDataChannel(channel: DataChannel) {
        dataChannels[channel.label()] = channel
        channel.registerObserver(object : DataChannel.Observer {
            override fun onBufferedAmountChange(previousAmount: Long) {
                observers.forEach { it.onBufferedAmountChange(previousAmount, this@PeerConnectionWrapper, channel) }
            }

            override fun onStateChange() {
                observers.forEach { it.onStateChange(this@PeerConnectionWrapper, channel) }
            }

            override fun onMessage(buffer: DataChannel.Buffer?) {
                observers.forEach { it.onMessage(buffer, this@PeerConnectionWrapper, channel) }
            }
        })
    }

    @Synchronized
    private fun drainRemoteCandidates() {
        queuedRemoteCandidates?.forEach { pc?.addIceCandidate(it) }
        queuedRemoteCandidates = null
    }

    // SdpObserver: a created description is set locally, then handed on for signalling.
    override fun onCreateSuccess(sdp: SessionDescription) {
        pc?.setLocalDescription(this, sdp)
        observers.forEach {
            if (sdp.type == SessionDescription.Type.OFFER) it.onLocalSdpOfferGenerated(sdp, this)
            else it.onLocalSdpAnswerGenerated(sdp, this)
        }
    }

    override fun onSetSuccess() {
        if (pc?.remoteDescription != null) drainRemoteCandidates()
        setDescriptionLatch?.countDown()
    }

    override fun onCreateFailure(error: String?) {
        observers.forEach { it.onPeerConnectionError("createSDP error: $error") }
    }

    override fun onSetFailure(error: String?) {
        setDescriptionLatch?.countDown()
        observers.forEach { it.onPeerConnectionError("setSDP error: $error") }
    }

    // PeerConnection.Observer
    override fun onSignalingChange(state: PeerConnection.SignalingState?) {
        Log.d(TAG, "$connectionId signaling $state")
    }

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
        observers.forEach { it.onIceStatusChanged(state, this) }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
    }

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
    }

    override fun onIceCandidate(candidate: IceCandidate?) {
        observers.forEach { it.onIceCandidate(candidate, this) }
    }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate?>?) {
        observers.forEach { it.onIceCandidatesRemoved(candidates, this) }
    }

    override fun onAddStream(stream: MediaStream?) {
        observers.forEach { it.onRemoteStreamAdded(stream, this) }
    }

    override fun onRemoveStream(stream: MediaStream?) {
        observers.forEach { it.onRemoteStreamRemoved(stream, this) }
    }

    override fun onDataChannel(channel: DataChannel?) {
        channel?.let { registerDataChannel(it) }
        observers.forEach { it.onDataChannel(channel, this) }
    }

    override fun onRenegotiationNeeded() {
    }

    override fun onAddTrack(receiver: RtpReceiver?, streams: Array<MediaStream?>?) {
        observers.forEach { it.onAddTrack(receiver, streams, this) }
    }

    companion object {
        private const val TAG = "PeerConnectionWrapper"
    }
}
