package com.synodor.android.native_call.models

/**
 * Wraps one CallAttendeeWithoutLiveData so it can be passed as a single value.
 */
data class UpdateAttendee(
  val callAttendeeWithoutLiveData: CallAttendeeWithoutLiveData
)
