package com.synodor.android.native_call.models

/**
 * Carries a single flag telling whether the room is connected.
 */
data class RoomConnect(
  val isRoomConnected: Boolean
)
