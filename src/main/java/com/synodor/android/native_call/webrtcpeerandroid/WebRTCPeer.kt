package com.synodor.android.native_call.webrtcpeerandroid

import android.content.Context
import android.util.Log
import fi.vtt.nubomedia.utilitiesandroid.LooperExecutor
import java.util.LinkedList
import org.webrtc.DataChannel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SessionDescription

/**
 * initialize, generateOffer, processOffer, closeConnection and close queue their work on the
 * executor. The other methods act on the caller's thread.
 */
class WebRTCPeer(
        config: MediaConfiguration,
        context: Context,
        observer: Observer) {
    /**
     * Callback interface for peer connection and data channel events.
     */
    interface Observer {
        fun onInitialize()

        /**
         * Method called when the SDP offer is ready to be sent.
         */
        fun onLocalSdpOfferGenerated(localSdpOffer: SessionDescription?, connection: PeerConnectionWrapper?)

        /**
         * Method called when the SDP answer is ready to be sent.
         */
        fun onLocalSdpAnswerGenerated(localSdpAnswer: SessionDescription?, connection: PeerConnectionWrapper?)

        /**
         * Method called when a new Ice candidate is available and must be delivered to the remote peer
         * (using some signaling mechanism).
         */
        fun onIceCandidate(localIceCandidate: IceCandidate?, connection: PeerConnectionWrapper?)

        /**
         * Method called when some Ice candidates have been removed.
         */
        fun onIceCandidatesRemoved(candidates: Array<IceCandidate?>?, connection: PeerConnectionWrapper?)

        /**
         * Method called when the Ice connection state changes.
         */
        fun onIceStatusChanged(state: PeerConnection.IceConnectionState?, connection: PeerConnectionWrapper?)

        /**
         * Method called when a new remote stream is added once the peer connection has been established.
         */
        fun onRemoteStreamAdded(stream: MediaStream?, connection: PeerConnectionWrapper?)

        /**
         * Method called when some remote stream has been removed.
         */
        fun onRemoteStreamRemoved(stream: MediaStream?, connection: PeerConnectionWrapper?)

        /**
         * Method called when a new channel (DataChannel) is available. This data channel can be used by
         * the application to exchange custom data.
         */
        fun onDataChannel(dataChannel: DataChannel?, connection: PeerConnectionWrapper?)

        /**
         * Method called when the data channel state changes.
         */
        fun onStateChange(connection: PeerConnectionWrapper?, dataChannel: DataChannel?)

        /**
         * Method called when the amount of buffered data in the data channel changes.
         */
        fun onBufferedAmountChange(previousAmount: Long, connection: PeerConnectionWrapper?, dataChannel: DataChannel?)

        /**
         * Method called when a new message comes on the data channel.
         */
        fun onMessage(data: DataChannel.Buffer?, connection: PeerConnectionWrapper?, dataChannel: DataChannel?)

        /**
         * Method called when an error has occurred in the peer.
         */
        fun onPeerConnectionError(message: String?)

        fun onAddTrack(receiver: RtpReceiver?, mediaStream: Array<MediaStream?>?, connection: PeerConnectionWrapper?)
    }

    /**
     * Parameters used to set up new peer connections.
     */
    class SignalingParameters(val iceServers: List<PeerConnection.IceServer>, initiator: Boolean, clientId: String,
            offerSdp: SessionDescription?, iceCandidates: List<IceCandidate>?) {
        val clientId: String
        val iceCandidates: List<IceCandidate>?
        val offerSdp: SessionDescription?
        val initiator: Boolean

        init {
            this.initiator = initiator
            this.clientId = clientId
            this.offerSdp = offerSdp
            this.iceCandidates = iceCandidates
        }
    }

    /**
     * Container for parameters of a single peer connection.
     */
    class PeerConnectionParameters(var videoCallEnabled: Boolean, var renderLocalVideo: Boolean, var loopback: Boolean,
            // Video encoding parameters.
            val videoWidth: Int, val videoHeight: Int, val videoFps: Int, val videoStartBitrate: Int, val videoCodec: String?, val videoCodecHwAcceleration: Boolean,
            // Audio encoding parameters.
            val audioStartBitrate: Int, val audioCodec: String, val audioProcessing: Boolean, val cpuOveruseDetection: Boolean)

    private var mediaResourceManager: MediaResourceManager? = null
    private var peerConnectionResourceManager: PeerConnectionResourceManager? = null
    private val executor: LooperExecutor
    private var signalingParameters: SignalingParameters? = null
    private var peerConnectionFactory: PeerConnectionFactory? = null
    private var eglBase: EglBase? = null

    private val peerConnectionParameters: PeerConnectionParameters
    private val config: MediaConfiguration
    private val context: Context
    private val observer: Observer
    var isInitialized = false
        private set

    /**
     * A new connection gets the observer before the remote offer is applied. The offer is applied
     * synchronously because an answer can only be created once the remote description is set. If
     * initialize has not run, signalingParameters is null and the task does nothing.
     */
    private inner class ProcessOfferTask(var remoteOffer: SessionDescription, var connectionId: String) : Runnable {
        override fun run() {
            val existingConnection = peerConnectionResourceManager?.getConnection(connectionId)

            if (existingConnection == null) {
                if (signalingParameters != null) {
                    val newConn = peerConnectionResourceManager?.createPeerConnection(signalingParameters, connectionId)
                    newConn?.addObserver(observer)
                    newConn?.setRemoteDescriptionSync(remoteOffer)
                    newConn?.createAnswer(mediaResourceManager?.sdpMediaConstraints)
                }
            } else {
                existingConnection.setRemoteDescriptionSync(remoteOffer)
                existingConnection.createAnswer(mediaResourceManager?.sdpMediaConstraints)
            }
        }
    }

    /**
     * Local media is started lazily on the first offer. A new connection gets the observer before
     * any negotiation, and the local stream and the "default" data channel are added before
     * createOffer so they appear in the offer.
     */
    private inner class GenerateOfferTask(var connectionId: String, var includeLocalMedia: Boolean) : Runnable {
        override fun run() {
            if (mediaResourceManager?.localMediaStream == null) {
                mediaResourceManager?.createMediaConstraints()
                startLocalMediaSync()
            }

            val connection = peerConnectionResourceManager?.getConnection(connectionId)
            if (connection == null) {
                if (signalingParameters != null) {
                    val newConn = peerConnectionResourceManager?.createPeerConnection(signalingParameters, connectionId)
                    newConn?.addObserver(observer)
                    if (includeLocalMedia) {
                        newConn?.pc?.addStream(mediaResourceManager?.localMediaStream)
                    }
                    // The connection is looked up again by id here, so this finds newConn only if
                    // createPeerConnection stored it under connectionId. Otherwise it logs and
                    // returns null.
                    createDataChannel(connectionId, "default", DataChannel.Init())
                    newConn?.createOffer(mediaResourceManager?.sdpMediaConstraints)
                }
            } else {
                connection.createOffer(mediaResourceManager?.sdpMediaConstraints)
            }
        }
    }

    /**
     * This returns at once, and the offer is built on the executor thread.
     */
    fun generateOffer(connectionId: String, includeLocalMedia: Boolean) {
        executor.execute(GenerateOfferTask(connectionId, includeLocalMedia))
    }

    /**
     * initialize passes iceServers into the SignalingParameters shared by every new connection, so
     * changes are refused once it has run. isInitialized is set on the executor thread, so changes
     * made before that task runs are still accepted.
     */
    private fun addIceServer(serverURI: String) {
        if (isInitialized) throw RuntimeException("Cannot set ICE servers after WebRTCPeer has been initialized")
        iceServers.add(PeerConnection.IceServer.builder(serverURI).createIceServer())
    }

    private fun addIceServer(serverURI: String, username: String, password: String) {
        if (isInitialized) throw RuntimeException("Cannot set ICE servers after WebRTCPeer has been initialized")
        iceServers.add(PeerConnection.IceServer.builder(serverURI)
                .setUsername(username)
                .setPassword(password)
                .createIceServer())
    }

    /**
     * This must stay declared above the init block, because Kotlin runs initializers in order and
     * the constructor's addIceServer calls would otherwise hit an unassigned list.
     */
    var iceServers = LinkedList<PeerConnection.IceServer>()
        set(value) {
            if (isInitialized) throw RuntimeException("Cannot set ICE servers after WebRTCPeer has been initialized")
            field = value
        }

    /**
     * WebRTCPeer constructor.
     *
     * @param config      configuration of the media
     * @param context     application context
     * @param observer    observer of the WebRTCPeer events
     */
    init {
        // The executor is started here so tasks queued by initialize and the offer methods have a
        // thread to run on.
        executor = LooperExecutor()
        executor.requestStart()
        // This uses video on, local rendering on, no loopback, hardware acceleration and audio
        // processing on, and CPU overuse detection off. toInt() drops any fraction of the frame
        // rate, so 29.97 becomes 29.
        peerConnectionParameters = PeerConnectionParameters(true, true, false,  // Video codec parameters.
                config.receiverVideoFormat.width, config.receiverVideoFormat.heigth, config.receiverVideoFormat.frameRate.toInt(),
                config.videoBandwidth, config.videoCodec.toString(), true,  // Audio codec parameters.
                config.audioBandwidth, config.audioCodec.toString(), true, false)
        this.config = config
        this.context = context
        this.observer = observer
        addIceServer("turn:203.0.113.10:3478", "TURN_USERNAME", "TURN_PASSWORD")
        addIceServer("stun:stun.l.google.com:19302")
        addIceServer("stun:stun1.l.google.com:19302")
        addIceServer("stun:stun2.l.google.com:19302")
        addIceServer("stun:stun3.l.google.com:19302")
        addIceServer("stun:stun4.l.google.com:19302")
    }

    /**
     * Initialize the WebRTCPeer (initialize the peer connection factory and the resource managers)
     */
    fun initialize() {
        executor.execute {
            // Only iceServers carries meaning here. The empty clientId and null offer and
            // candidates are the same for every connection created later.
            signalingParameters = SignalingParameters(iceServers,
                    true,
                    "", null, null)
            // The factory must exist first because both resource managers are built from it.
            createPeerConnectionFactoryInternal(context)
            peerConnectionResourceManager = PeerConnectionResourceManager(peerConnectionParameters, executor,
                    peerConnectionFactory)
            mediaResourceManager = MediaResourceManager(context, peerConnectionParameters, executor, peerConnectionFactory)
            // This is set only after the factory and managers exist. onInitialize is called on the
            // executor thread.
            isInitialized = true
            observer.onInitialize()
        }
    }

    /**
     * Process a remote SDP offer and generate an answer for it.
     *
     * @param remoteOffer  SessionDescription of the remote peer
     * @param connectionId id of the connection
     */
    fun processOffer(remoteOffer: SessionDescription, connectionId: String) {
        executor.execute(ProcessOfferTask(remoteOffer, connectionId))
    }

    /**
     * Set the SessionDescription of the remote peer
     * @param remoteAnswer SessionDescription of the remote peer
     * @param connectionId id of the connection
     */
    fun processAnswer(remoteAnswer: SessionDescription?, connectionId: String) {
        // This runs on the caller's thread, not the executor. If the generateOffer or processOffer
        // task for this id has not run yet, or the peer is not initialized, the error path is
        // taken.
        val connection = peerConnectionResourceManager?.getConnection(connectionId)
        if (connection != null) {
            connection.setRemoteDescription(remoteAnswer)
        } else {
            observer.onPeerConnectionError("Connection for id $connectionId cannot be found!")
        }
    }

    /**
     * Add a new remote Ice Candidate
     *
     * @param remoteIceCandidate remote Ice candidate
     * @param connectionId       id of the connection
     */
    fun addRemoteIceCandidate(remoteIceCandidate: IceCandidate?, connectionId: String) {
        val connection = peerConnectionResourceManager?.getConnection(connectionId)
        if (connection != null) {
            connection.addRemoteIceCandidate(remoteIceCandidate)
        } else {
            observer.onPeerConnectionError("Connection for id $connectionId cannot be found!")
        }
    }

    /**
     * Closes the connection with the given id asynchronously.
     *
     * @param connectionId id of the connection
     */
    fun closeConnection(connectionId: String?) {
        // This is queued on the executor so it runs after earlier offer tasks. An unknown id is
        // ignored.
        executor.execute {
            if (peerConnectionResourceManager?.getConnection(connectionId) != null) {
                // The local stream is added to every connection from the same manager, so it is
                // detached from this one before closing.
                peerConnectionResourceManager?.getConnection(connectionId)?.pc?.removeStream(mediaResourceManager?.localMediaStream)
                peerConnectionResourceManager?.closeConnection(connectionId)
            }
        }
    }

    /**
     * get a data channel
     * @param connectionId id of the connection
     * @param dataChannelId label of the data channel.
     */
    fun getDataChannel(connectionId: String?, dataChannelId: String?): DataChannel? {
        val connection = peerConnectionResourceManager?.getConnection(connectionId)
        return connection?.getDataChannel(dataChannelId)
    }

    /**
     * Create a DataChannel between two peers.
     * @param connectionId id of the connection
     * @param dataChannelId label of the data channel.
     * @param init object which holds various configuration properties of the data channel.
     */
    fun createDataChannel(connectionId: String, dataChannelId: String?, init: DataChannel.Init?): DataChannel? {
        val connection = peerConnectionResourceManager?.getConnection(connectionId)
        if (connection != null) {
            // A null dataChannelId throws NullPointerException here instead of returning null.
            return connection.createDataChannel(dataChannelId!!, init)
        } else {
            Log.e(TAG, "Cannot find connection by id: $connectionId")
        }
        return null
    }

    /**
     * Closes the WebRTCPeer.
     */
    fun close() {
        // Teardown runs only when all three resources exist. Streams are detached, then
        // connections and media are closed, and the factory is disposed last since everything else
        // came from it. Clearing the fields makes a second close do nothing.
        executor.execute {
            if (peerConnectionResourceManager != null && mediaResourceManager != null && peerConnectionFactory != null) {
                for (conn in peerConnectionResourceManager?.connections?.values ?: emptyList()) {
                    if (mediaResourceManager?.localMediaStream != null) {
                        conn.pc?.removeStream(mediaResourceManager?.localMediaStream)
                    }
                }
                peerConnectionResourceManager?.closeAllConnections()
                mediaResourceManager?.close()
                peerConnectionFactory?.dispose()
                eglBase?.release()
                eglBase = null
                peerConnectionResourceManager = null
                mediaResourceManager = null
                peerConnectionFactory = null
            }
        }
        executor.requestStop()
    }

    /**
     * This runs on the executor inside GenerateOfferTask. An existing stream is left untouched,
     * and localVideoEnabled!! throws if the manager reports null.
     */
    private fun startLocalMediaSync() {
        if ((mediaResourceManager != null)) {
            if (mediaResourceManager?.localMediaStream == null) {
                mediaResourceManager?.createLocalMediaStream()
                if (mediaResourceManager?.localVideoEnabled!!) {
                    mediaResourceManager?.startVideoSource()
                    mediaResourceManager?.selectCameraPosition(config.cameraPosition)
                }
            }
        }
    }

    /**
     * The video source is restarted only for an existing stream with video enabled. A null
     * cameraPosition throws.
     */
    fun startVideoSource(cameraPosition: MediaConfiguration.CameraPosition?) {
        if ((mediaResourceManager != null)) {
            if (mediaResourceManager?.localMediaStream != null) {
                if (mediaResourceManager?.localVideoEnabled!!) {
                    mediaResourceManager?.startVideoSource()
                    mediaResourceManager?.selectCameraPosition(cameraPosition!!)
                }
            }
        }
    }

    fun stopLocalMedia() {
        mediaResourceManager?.stopVideoSource()
    }

    // The setter keeps the given stream; the getter reports the media manager's stream.
    var localMediaStream: MediaStream? = null
        get() = mediaResourceManager?.localMediaStream


    /**
     * Switch to a specific camera
     * @param position position of the camera to use
     */
    fun selectCameraPosition(position: MediaConfiguration.CameraPosition?) {
        if ((mediaResourceManager != null)) {
            // A null position throws. With no manager, the call does nothing.
            mediaResourceManager!!.selectCameraPosition(position!!)
        }
    }

    /**
     * Switch to the other camera
     */
    fun switchCameraPosition() {
        mediaResourceManager?.switchCamera()
    }

    /**
     * Asks if there is a camera with a specific position
     * @param  position position of the camera
     */
    fun hasCameraPosition(position: MediaConfiguration.CameraPosition?): Boolean? {
        // This returns null before initialize or after close, so callers can tell "unknown" apart
        // from false.
        return if ((mediaResourceManager != null)) {
            mediaResourceManager!!.hasCameraPosition(position!!)
        } else null
    }

    fun audioEnabled(): Boolean {
        return if (mediaResourceManager == null) {
            false
        } else false
    }

    fun enableLocalVideo(enable: Boolean) {
        try {
            mediaResourceManager?.localVideoEnabled = enable
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun videoAuthorized(): Boolean {
        return if (mediaResourceManager == null) {
            false
        } else false
    }

    private fun createPeerConnectionFactoryInternal(context: Context) {
        Log.d(TAG, "Create peer connection peerConnectionFactory. Use video: "
                + peerConnectionParameters.videoCallEnabled)
        // This runs on every initialize call and enables the H264 High Profile field trial.
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(context)
                .setEnableInternalTracer(true)
                .setFieldTrials("WebRTC-H264HighProfile/Enabled/")
                .createInitializationOptions())
        // The EGL context is handed only to the decoder factory.
        val eglBase = EglBase.create()
        this.eglBase = eglBase
        val encoderFact = ConvoVideoEncoderFactory()
        val decoderFact = ConvoVideoDecoderFactory(eglBase.eglBaseContext)
        val builder = PeerConnectionFactory.builder()
                .setVideoDecoderFactory(decoderFact)
                .setVideoEncoderFactory(encoderFact)
        val options = PeerConnectionFactory.Options()
        // Encryption stays on, and the network monitor is turned off.
        options.disableEncryption = false
        options.disableNetworkMonitor = true
        builder.setOptions(options)
        peerConnectionFactory = builder.createPeerConnectionFactory()
        Log.d(TAG, "Peer connection peerConnectionFactory created.")
    }

    val currentCameraPosition: MediaConfiguration.CameraPosition
        get() = if (mediaResourceManager == null) MediaConfiguration.CameraPosition.FRONT else mediaResourceManager!!.currentCameraPosition!!

    fun audioAuthorized(): Boolean {
        return if (mediaResourceManager == null) {
            false
        } else false
    }

    companion object {
        private const val TAG = "WebRTCPeer"
    }
}
