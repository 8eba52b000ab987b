package com.synodor.android.native_call.models

import java.util.concurrent.ConcurrentHashMap

/**
 * Wraps a concurrent map of call attendees keyed by string ID.
 */
data class LoadUsersFromService(
  val attendees: ConcurrentHashMap<String, CallAttendeeWithoutLiveData>
)
