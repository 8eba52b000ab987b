/*
 * Bundles user ids, chat ids and names in separate lists, with a video flag that defaults to
 * false.
 */
package com.synodor.android.native_call.models

class CallRoomFailure(val userIds: ArrayList<String>,
                      val chatIds: ArrayList<String>,
                      val namesList: ArrayList<String>,
                      val isVideoOn : Boolean = false)
