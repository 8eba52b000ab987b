/*
 * Pairs an attendee id, possibly null, with whether its video is on.
 */
package com.synodor.android.native_call.models

data class AttendeePublishedVideo(
    val uniqueId: String?,
    val isVideoOn: Boolean
)
