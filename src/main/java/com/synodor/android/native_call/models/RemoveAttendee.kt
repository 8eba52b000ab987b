package com.synodor.android.native_call.models

/**
 * Carries the unique ID of the one attendee to remove.
 */
data class RemoveAttendee(
  val uniqueId: String
)
