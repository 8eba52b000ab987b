package com.synodor.android.native_call.webrtcpeerandroid

/**
 * The media settings a WebRTCPeer is built with. Bandwidths are in kbps, 0 meaning no limit.
 */
class MediaConfiguration(
    val rendererType: RendererType,
    val audioCodec: AudioCodec,
    val audioBandwidth: Int,
    val videoCodec: VideoCodec,
    val videoBandwidth: Int,
    val receiverVideoFormat: VideoFormat,
    val cameraPosition: CameraPosition
) {
    enum class RendererType { NATIVE, OPENGLES }

    enum class AudioCodec { OPUS, ISAC }

    enum class VideoCodec { VP8, VP9, H264 }

    enum class CameraPosition { ANY, BACK, FRONT }

    /** Frame size in pixels, the android.graphics.PixelFormat of the frames and frames a second. */
    class VideoFormat(val width: Int, val heigth: Int, val imageFormat: Int, val frameRate: Int)
}
