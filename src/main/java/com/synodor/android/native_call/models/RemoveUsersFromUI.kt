package com.synodor.android.native_call.models

/**
 * Carries two flags: whether the call is a follow-up and whether removal is immediate.
 */
data class RemoveUsersFromUI(
   val isFollowUpCall: Boolean,
   val removeImmediately: Boolean
)
