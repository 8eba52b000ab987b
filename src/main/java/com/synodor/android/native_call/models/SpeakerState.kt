package com.synodor.android.native_call.models

/**
 * Carries a single flag telling whether the speaker is on.
 */
data class SpeakerState(
  val isSpeakerOn: Boolean
)
