/*
 * Holds one flag, sendCallState, which defaults to true when it is omitted.
 */
package com.synodor.android.native_call.models

 data class ConvoMainWantsCallState(
  val sendCallState: Boolean = true
 )
