package com.synodor.android.native_call.webrtcpeerandroid

import android.content.Context
import android.util.Log
import fi.vtt.nubomedia.utilitiesandroid.LooperExecutor
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * The local media of a WebRTCPeer: one stream with the microphone's audio track and the camera's
 * video track, the camera capturer, and the constraints offers and answers are made with.
 */
class MediaResourceManager(
    private val context: Context,
    private val peerConnectionParameters: WebRTCPeer.PeerConnectionParameters,
    private val executor: LooperExecutor,
    private val factory: PeerConnectionFactory?
) {
    var localMediaStream: MediaStream? = null
        private set
    var sdpMediaConstraints: MediaConstraints? = null
        private set
    var currentCameraPosition: MediaConfiguration.CameraPosition? = null
        private set

    /** Whether the local video track sends; applied to the track at once. */
    var localVideoEnabled: Boolean? = peerConnectionParameters.videoCallEnabled
        set(value) {
            field = value
            localVideoTrack?.setEnabled(value == true)
        }

    private val cameraEnumerator: CameraEnumerator =
        if (Camera2Enumerator.isSupported(context)) Camera2Enumerator(context) else Camera1Enumerator(true)
    private var eglBase: EglBase? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var videoCapturer: CameraVideoCapturer? = null
    private var videoSource: VideoSource? = null
    private var localVideoTrack: VideoTrack? = null
    private var audioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var capturing = false

    fun createMediaConstraints() {
        sdpMediaConstraints = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            mandatory.add(
                MediaConstraints.KeyValuePair("OfferToReceiveVideo", "${peerConnectionParameters.videoCallEnabled}")
            )
        }
    }

    fun createLocalMediaStream() {
        val factory = factory ?: return
        val stream = factory.createLocalMediaStream("ARDAMS")
        audioSource = factory.createAudioSource(MediaConstraints())
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource).also { stream.addTrack(it) }
        if (peerConnectionParameters.videoCallEnabled) {
            eglBase = EglBase.create()
            videoSource = factory.createVideoSource(false)
            localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource).also {
                it.setEnabled(localVideoEnabled == true)
                stream.addTrack(it)
            }
        }
        localMediaStream = stream
    }

    /** Starts capturing from the camera last chosen (the front one at first). */
    fun startVideoSource() {
        if (videoSource == null || capturing) return
        val capturer = videoCapturer ?: createCapturer(currentCameraPosition ?: MediaConfiguration.CameraPosition.FRONT)
        ?: return
        capturer.startCapture(
            peerConnectionParameters.videoWidth,
            peerConnectionParameters.videoHeight,
            peerConnectionParameters.videoFps
        )
        capturing = true
    }

    fun stopVideoSource() {
        if (!capturing) return
        try {
            videoCapturer?.stopCapture()
        } catch (e: InterruptedException) {
            Log.e(TAG, "stopCapture interrupted", e)
        }
        capturing = false
    }

    fun selectCameraPosition(position: MediaConfiguration.CameraPosition) {
        if (position == currentCameraPosition || !hasCameraPosition(position)) return
        val capturer = videoCapturer
        if (capturer == null) {
            if (createCapturer(position) == null) currentCameraPosition = position
        } else {
            val name = deviceName(position) ?: return
            capturer.switchCamera(null, name)
            currentCameraPosition = position
        }
    }

    fun switchCamera() {
        val capturer = videoCapturer ?: return
        val other = if (currentCameraPosition == MediaConfiguration.CameraPosition.FRONT)
            MediaConfiguration.CameraPosition.BACK else MediaConfiguration.CameraPosition.FRONT
        if (!hasCameraPosition(other)) return
        capturer.switchCamera(null)
        currentCameraPosition = other
    }

    fun hasCameraPosition(position: MediaConfiguration.CameraPosition): Boolean = deviceName(position) != null

    fun close() {
        stopVideoSource()
        videoCapturer?.dispose()
        videoCapturer = null
        videoSource?.dispose()
        videoSource = null
        audioSource?.dispose()
        audioSource = null
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
        eglBase?.release()
        eglBase = null
        localMediaStream = null
        localVideoTrack = null
        localAudioTrack = null
    }

    private fun deviceName(position: MediaConfiguration.CameraPosition): String? =
        cameraEnumerator.deviceNames.firstOrNull {
            when (position) {
                MediaConfiguration.CameraPosition.FRONT -> cameraEnumerator.isFrontFacing(it)
                MediaConfiguration.CameraPosition.BACK -> cameraEnumerator.isBackFacing(it)
                MediaConfiguration.CameraPosition.ANY -> true
            }
        }

    private fun createCapturer(position: MediaConfiguration.CameraPosition): CameraVideoCapturer? {
        val source = videoSource ?: return null
        val name = deviceName(position) ?: deviceName(MediaConfiguration.CameraPosition.ANY) ?: return null
        val capturer = cameraEnumerator.createCapturer(name, null) ?: return null
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase?.eglBaseContext)
        capturer.initialize(surfaceTextureHelper, context, source.capturerObserver)
        videoCapturer = capturer
        currentCameraPosition = if (cameraEnumerator.isFrontFacing(name))
            MediaConfiguration.CameraPosition.FRONT else MediaConfiguration.CameraPosition.BACK
        return capturer
    }

    companion object {
        private const val TAG = "MediaResourceManager"
    }
}
