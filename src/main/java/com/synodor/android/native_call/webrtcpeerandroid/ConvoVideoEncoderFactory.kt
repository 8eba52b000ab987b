/*
 * Supplies WebRTC with video encoders by handing every request to one software encoder factory, so
 * the advertised codec list and the encoders created both come only from that factory.
 */
package com.synodor.android.native_call.webrtcpeerandroid

import org.webrtc.SoftwareVideoEncoderFactory
import org.webrtc.VideoCodecInfo
import org.webrtc.VideoEncoder
import org.webrtc.VideoEncoderFactory

class ConvoVideoEncoderFactory : VideoEncoderFactory {

    private val softwareVideoEncoderFactory: VideoEncoderFactory = SoftwareVideoEncoderFactory()

    override fun createEncoder(info: VideoCodecInfo): VideoEncoder? =
        softwareVideoEncoderFactory.createEncoder(info)

    override fun getSupportedCodecs(): Array<VideoCodecInfo> {
        // Collecting into a set drops codec entries that compare equal before they are returned as
        // an array.
        val set: MutableSet<VideoCodecInfo> = mutableSetOf<VideoCodecInfo>()

        // Always using the software factory.
        set.addAll(softwareVideoEncoderFactory.supportedCodecs.toList())

        return set.toTypedArray()
    }
}
