/*
 * Models an incoming call as a room name, a call type and a map of attendees built from
 * index-aligned user and chat ID lists. Every listed user starts in the OUTGOING state. The map
 * grows through addAttendees and shrinks through removeAttendee. checkForCallRemainingAttendees
 * fires a callback once fewer than two attendees are still active. acceptIncomingCall and
 * showIncomingCall pass the current users, chat IDs, names, room and type to ConvoCallService.
 */
package com.synodor.android.native_call.models

import android.content.Context
import android.content.Intent
import android.os.Build
import com.synodor.android.native_call.ConvoCallService
import java.util.ArrayList
import java.util.HashMap

data class IncomingCall(
  val roomName: String,
  val callType: String,
  val users: List<String>,
  val chats: List<String>
) {
  var accepted: Boolean = false
  /**
   * Keyed by uniqueId, so a repeated user ID keeps only the last attendee created for it; as a
   * body property it is left out of equals, hashCode and copy.
   */
  val attendees: HashMap<String, CallAttendeeWithoutLiveData> = hashMapOf()

  init {
    // chats must hold at least as many entries as users, because each user reads its chat ID at
    // the same index.
    users.forEachIndexed { index, userId ->
      CallAttendeeWithoutLiveData(uniqueId = userId).apply {
        callState = CallState.OUTGOING
        isMicrophoneMute = false
        chatId = chats[index]
        canIRemoveUser = false
      }.also { convoPeerConnectedAttendee ->
        attendees[convoPeerConnectedAttendee.uniqueId] = convoPeerConnectedAttendee
      }
    }
  }

  fun getAttendee(userId: String):CallAttendeeWithoutLiveData? = attendees[userId]

  fun removeAttendee(userId: String) {
    attendees.remove(userId)
  }

  private fun addAttendee(userId: String, chatId: String, name: String) {
    CallAttendeeWithoutLiveData(uniqueId = userId).apply {
      callState = CallState.OUTGOING
      isMicrophoneMute = false
      this.chatId = chatId
      canIRemoveUser = false
      mName = name
    }.also { convoPeerConnectedAttendee ->
      attendees[convoPeerConnectedAttendee.uniqueId] = convoPeerConnectedAttendee
    }
  }

  fun checkForCallRemainingAttendees(runnable: Runnable) {
    // Attendees in USER_BUSY, ENDED, REJECTED, LEFT or MISSED count as gone; three attendees with
    // one REJECTED and one LEFT leave 3 - 2 = 1 active, so the runnable runs.
    val downgradedUserCount = attendees.values.count { attendee ->
      attendee.callState == CallState.USER_BUSY || attendee.callState == CallState.ENDED || attendee.callState == CallState.REJECTED || attendee.callState == CallState.LEFT || attendee.callState == CallState.MISSED
    }

    val remainingUser = attendees.values.size - downgradedUserCount

    //Close the call for last remaining attendee as well
    if (remainingUser < 2) {
      runnable.run()
    }
  }

  /**
   * The users, chat IDs and names lists all iterate the same HashMap, so they line up by index as
   * long as the map is not changed between the calls.
   */
  fun getCurrentUsers(): ArrayList<String> {
    return ArrayList(attendees.keys)
  }

  fun getCurrentChatIds(): ArrayList<String>  {
    // Throws if any attendee has a null chatId.
    return ArrayList(attendees.entries.map {(_, attendee) ->
      attendee.chatId!!
    })
  }

  fun getCurrentNames(): ArrayList<String>  {
    return ArrayList(attendees.entries.map {(_, attendee) ->
      attendee.mName
    })
  }

  fun addAttendees(
    userIds: ArrayList<String>?,
    chatIds: ArrayList<String>?,
    names: ArrayList<String>?
  ) {
    if (userIds != null) {
      userIds.forEachIndexed { index, userId ->
        if (attendees[userId] == null) {
          // A null names list, one that is too short, or a null entry yields an empty name instead
          // of failing.
          val name = if (names == null || index >= names.size || names[index] == null) {
            ""
          } else {
            names[index]
          }
          // chatIds must be non-null and cover every index of userIds.
          addAttendee(userId, chatIds!![index], name)
        }
      }
    }
  }

  fun acceptIncomingCall(context: Context) {
    val serviceIntent = Intent(context, ConvoCallService::class.java).also {
      it.putExtra("USER_IDS_LIST", getCurrentUsers() as java.io.Serializable)
      it.putExtra("CHAT_IDS_LIST", getCurrentChatIds() as java.io.Serializable)
      it.putExtra("USER_NAME_LIST", getCurrentNames() as java.io.Serializable)
      it.putExtra("ROOM_ID", roomName)
      it.putExtra("CALL_TYPE", callType)
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.startForegroundService(serviceIntent)
    } else {
      context.startService(serviceIntent)
    }
  }

  fun showIncomingCall(context: Context) {
    val serviceIntent = Intent(context, ConvoCallService::class.java).also {
      it.putExtra("USER_IDS_LIST", getCurrentUsers() as java.io.Serializable)
      it.putExtra("CHAT_IDS_LIST", getCurrentChatIds() as java.io.Serializable)
      it.putExtra("USER_NAME_LIST", getCurrentNames() as java.io.Serializable)
      it.putExtra("ROOM_ID", roomName)
      it.putExtra("CALL_TYPE", callType)
      // Only this intent carries an action; acceptIncomingCall sends the same extras without one.
      it.action = "CALL_FOLLOWUP_INCOMING"
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      context.startForegroundService(serviceIntent)
    } else {
      context.startService(serviceIntent)
    }
  }
}
