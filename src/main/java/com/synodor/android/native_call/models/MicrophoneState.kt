package com.synodor.android.native_call.models

/**
 * Carries a single microphone mute flag as an immutable value.
 */
data class MicrophoneState(
  val isMicrophoneMute: Boolean
)
