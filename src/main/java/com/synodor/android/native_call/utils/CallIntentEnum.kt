/*
 * Holds the string keys shared between call intents: Action names the event an intent reports, and
 * Extras names the values carried with it. Each value is the same text as its constant name.
 */
package com.synodor.android.native_call.utils

class CallIntentEnum {

    /**
     * Groups the values used as intent actions; const val inside a companion object makes each one
     * a compile-time constant, read as CallIntentEnum.Action.NAME.
     */
    class Action {
        companion object {
            const val CALL_ACCEPTED = "CALL_ACCEPTED"
            const val CALL_REJECTED = "CALL_REJECTED"
            const val CALL_ENDED = "CALL_ENDED"
            const val CALL_INCOMING = "CALL_INCOMING"
            const val CALL_FOLLOWUP_INCOMING = "CALL_FOLLOWUP_INCOMING"
            const val CALL_MISSED = "CALL_MISSED"
            const val CALL_BUSY = "CALL_BUSY"
            const val CALL_RINGING = "CALL_RINGING"
            const val CALL_LEFT = "CALL_LEFT"
            const val CALL_REJECTED_NEW_CALL = "CALL_REJECTED_NEW_CALL"
            const val CALL_ADD_USER = "CALL_ADD_USER"
            const val CALL_END_AND_ACCEPTED = "CALL_END_AND_ACCEPTED"
            const val CALL_OUTGOING = "CALL_OUTGOING"
        }
    }

    /**
     * Groups the keys for intent extras. IS_VIDEO_On keeps its mixed case in both the name and the
     * value, so refer to the constant rather than retyping the text.
     */
    class Extras {
        companion object {
            const val ROOM_ID = "ROOM_ID"
            const val USER_ID = "USER_ID"
            const val CALL_TYPE = "CALL_TYPE"
            const val AM_I_NEW_USER = "AM_I_NEW_USER"
            const val IS_VIDEO_On = "IS_VIDEO_On"
            const val SYSTEM_MESSAGE_CODE = "SYSTEM_MESSAGE_CODE"
            const val CHAT_IDS_LIST = "CHAT_IDS_LIST"
            const val USER_IDS_LIST = "USER_IDS_LIST"
            const val USER_NAME_LIST = "USER_NAME_LIST"
        }
    }
}
