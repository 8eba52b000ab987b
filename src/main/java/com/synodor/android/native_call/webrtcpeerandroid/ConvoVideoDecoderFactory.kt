package com.synodor.android.native_call.webrtcpeerandroid

import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.EglBase
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoDecoder
import org.webrtc.VideoDecoderFactory

/**
 * Decodes with the hardware decoders that render into the shared EGL context, falling back to
 * the software ones.
 */
class ConvoVideoDecoderFactory(eglContext: EglBase.Context?) : VideoDecoderFactory {

    private val defaultVideoDecoderFactory: VideoDecoderFactory = DefaultVideoDecoderFactory(eglContext)

    override fun createDecoder(info: VideoCodecInfo): VideoDecoder? =
        defaultVideoDecoderFactory.createDecoder(info)

    override fun getSupportedCodecs(): Array<VideoCodecInfo> =
        defaultVideoDecoderFactory.supportedCodecs
}
