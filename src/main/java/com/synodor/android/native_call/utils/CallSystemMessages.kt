/*
 * Maps numeric call system message codes to range checks and text labels. The codes sit in two
 * ranges, 110 to 117 and 501 to 502, and both checks rely on those bounds, so a new code is
 * recognised only if it falls inside one of them.
 */
package com.synodor.android.native_call.utils

import kotlin.jvm.JvmStatic

class CallSystemMessages {
    companion object {
        /**
         * The constants are not in numeric order, but START and ENDED are the lowest and highest
         * of the first range.
         */
        const val ADDED = 111
        const val START = 110
        const val LEFT = 116
        const val ENDED = 117
        const val REJECTED = 114
        const val MISSED = 115
        const val RINGING = 501
        const val BUSY = 113
        const val ACCEPTED = 502

        /**
         * Checks if message is a Call System Message by checking in intRange
         */
        @JvmStatic
        fun isCallSystemMessage(systemMessage: Int): Boolean {
            // For example, 113 (BUSY) and 501 (RINGING) return true, and 118 or 500 return false.
            // The first range also covers 112, which has no constant.
            return (systemMessage in START..ENDED) || (systemMessage in RINGING..ACCEPTED)
        }

        /**
         * Checks if message is a Call Volatile System Message by checking in intRange.
         */
        @JvmStatic
        fun isCallVolatileSystemMessage(systemMessage: Int): Boolean {
            // Only RINGING and ACCEPTED fall in 501 to 502, so every volatile message also passes
            // isCallSystemMessage.
            return (systemMessage in RINGING..ACCEPTED)
        }

        fun getMessageText(systemMessage: Int): String {
            return when (systemMessage) {
                // START gets the combined label START|ACCEPT. A code with no branch, such as 112,
                // gets the empty string.
                START -> "START|ACCEPT"
                ADDED -> "ADDED"
                LEFT -> "LEFT"
                ENDED -> "ENDED"
                REJECTED -> "REJECTED"
                BUSY -> "BUSY"
                MISSED -> "MISSED"
                RINGING -> "RINGING"
                ACCEPTED -> "ACCEPTED"
                else -> ""
            }
        }
    }
}
