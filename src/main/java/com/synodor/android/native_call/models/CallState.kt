/*
 * Lists the states a call or attendee can be in.
 */
package com.synodor.android.native_call.models

enum class CallState {
    IDLE,
    OUTGOING,
    INCOMING,
    CONNECTING,
    RINGING,
    CONNECTED,
    USER_BUSY,
    REJECTED,
    ENDED,
    LEFT,
    MISSED;

    companion object {
        /**
         * Matches by ordinal, so 5 gives CONNECTED. Reordering the entries changes the mapping,
         * and an unmatched value throws NoSuchElementException.
         */
        fun fromInt(value : Int) =  CallState.values().first { it.ordinal == value }
    }
}
