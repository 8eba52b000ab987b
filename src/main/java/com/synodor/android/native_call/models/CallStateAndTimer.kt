/*
 * Data class pairing a CallState with a Long start time.
 */
package com.synodor.android.native_call.models

data class CallStateAndTimer(
    val callState: CallState,
    val callStartTime: Long
)
