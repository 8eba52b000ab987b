package com.synodor.android.native_call.webrtcpeerandroid

import fi.vtt.nubomedia.utilitiesandroid.LooperExecutor
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory

/**
 * Creates the peer connections of a WebRTCPeer from its factory and keeps them by connection id.
 */
class PeerConnectionResourceManager(
    private val peerConnectionParameters: WebRTCPeer.PeerConnectionParameters,
    private val executor: LooperExecutor,
    private val factory: PeerConnectionFactory?
) {
    val connections = HashMap<String, PeerConnectionWrapper>()

    fun createPeerConnection(
        signalingParameters: WebRTCPeer.SignalingParameters?,
        connectionId: String
    ): PeerConnectionWrapper? {
        if (factory == null || signalingParameters == null) return null
        val rtcConfig = PeerConnection.RTCConfiguration(signalingParameters.iceServers)
        // The peer adds and removes whole streams, which only Plan B signalling has.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfig.enableCpuOveruseDetection = peerConnectionParameters.cpuOveruseDetection
        val wrapper = PeerConnectionWrapper(connectionId)
        wrapper.pc = factory.createPeerConnection(rtcConfig, wrapper) ?: return null
        connections[connectionId] = wrapper
        return wrapper
    }

    fun getConnection(connectionId: String?): PeerConnectionWrapper? = connections[connectionId]

    fun closeConnection(connectionId: String?) {
        connections.remove(connectionId)?.close()
    }

    fun closeAllConnections() {
        for (connection in connections.values) connection.close()
        connections.clear()
    }
}
