/*
 * Data class that wraps one integer systemMessage value.
 */
package com.synodor.android.native_call.models

data class CallEndKurento(
    val systemMessage: Int
)
