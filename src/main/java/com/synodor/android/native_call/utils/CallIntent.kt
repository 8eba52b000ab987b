/*
 * Turns call signalling into intents for ConvoCallService, and each call event starts the service
 * with its own action string. Most events have two entry points. One reads a ChatMessage and walks
 * callInfo.callParticipants.participants. The other reads a push Bundle whose callParticipants
 * string is JSON, which Gson parses into a map from user id to CallParticipantNotification.
 * Participant data travels as three parallel lists (user ids, chat ids, names) where index i in
 * each list is the same person, while single-party events send only the first participant's id as
 * USER_ID plus the room id. Incoming and add-user events are forwarded only when the signed-in
 * user appears among the participants, and no fields hold state between calls.
 */
package com.synodor.android.native_call.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.native_call.ConvoCallService
import com.synodor.android.native_call.models.CallState
import com.synodor.android.util.Log
import com.synodor.xmpp.chat.model.ChatMessage
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.Serializable

class CallIntent {

    /**
     * One value of the callParticipants JSON map, whose key is the participant's user id; userId
     * repeats that id inside the value. addedInCall is an Int, and the Bundle add-user path treats
     * only 1 as marking a freshly added participant.
     */
    data class CallParticipantNotification(
        @SerializedName("userId")
        val userId: String,
        @SerializedName("chatId")
        val chatId: String,
        @SerializedName("addedInCall")
        val addedInCall: Int,
        @SerializedName("name")
        val name: String,
    )

    companion object {
        /**
         * Forwards an incoming call carried by a chat message, unless this user sent it or is not
         * among the participants.
         */
        @JvmStatic
        fun sendCallIncomingIntentToCallService(context: Context, message: ChatMessage) {
            // Ignore calls sent by this user
            val convoInstance = ConvoInstanceFactory.getInstance()
            // The sender check only runs when the context-free getInstance() already returns an
            // instance and its userManager is set; otherwise it is skipped and the message is
            // handled as if another user sent it.
            if (convoInstance != null) {
                val convo = ConvoInstanceFactory.getInstance(context)
                if (convo.userManager != null) {
                    val currentConvoInstance = ConvoInstanceFactory.getInstance(context)
                    if (currentConvoInstance.userManager.isThisUser(message.senderId)) {
                        return
                    }
                }
            }

            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_INCOMING"

            // The three lists are filled in the same loop, so they stay the same length and
            // aligned by participant.
            val userIds = mutableListOf<String?>()
            val chatIds = mutableListOf<String?>()
            val participantNames = mutableListOf<String?>()
            // A null callParticipants or participants list leaves all three lists empty, which
            // then fails the membership check below, so nothing is sent.
            message.callInfo.callParticipants?.participants?.forEach {
                userIds.add(it.participantUserId)
                chatIds.add(it.participantChatId)
                participantNames.add(it.name)
            }
            val currentConvoInstance = ConvoInstanceFactory.getInstance(context)
            // Nothing is sent when no user is signed in or the signed-in id is not in userIds; for
            // participants [A, B] and signed-in C the call is dropped.
            if (currentConvoInstance.userManager.getThisUser() != null) {
                val currentUser = ConvoInstanceFactory.getInstance(context).userManager.thisUser
                if (userIds.contains(currentUser.userId)) {
                    // The cast selects the Serializable overload of putExtra; mutableListOf builds
                    // a java.util.ArrayList, which is serializable.
                    intent.putExtra("USER_IDS_LIST", userIds as Serializable)
                    intent.putExtra("CHAT_IDS_LIST", chatIds as Serializable)
                    intent.putExtra(
                        "USER_NAME_LIST",
                        participantNames as Serializable
                    )
                    intent.putExtra("ROOM_ID", message.callInfo.roomId)
                    intent.putExtra("CALL_TYPE", message.callInfo.type)
                    context.startService(intent)
                }
            }
        }

        /**
         * Bundle counterpart of the incoming-call path for push payloads, where senderId, roomId,
         * callType and the callParticipants JSON arrive as string extras.
         */
        @JvmStatic
        fun sendCallIncomingIntentToCallService(context: Context, extras: Bundle) {

            // Ignore calls sent by this user
            val convoInstance = ConvoInstanceFactory.getInstance()
            if (convoInstance != null && ConvoInstanceFactory.getInstance(context).userManager != null) {
                val currentConvoInstance = ConvoInstanceFactory.getInstance(context)
                if (currentConvoInstance.userManager.isThisUser(extras.getString("senderId"))) {
                    return
                }
            }

            // Without the callParticipants JSON there is no participant list to check membership
            // against, so the method stops before parsing.
            if (!extras.containsKey("callParticipants") || extras.getString("callParticipants") == null) {
                return
            }
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_INCOMING"

            val callParticipants = extractCallParticipantsFromExtra(extras)
            val userIds = mutableListOf<String?>()
            val chatIds = mutableListOf<String?>()
            val userNames = mutableListOf<String?>()
            // Keys and values of the same map are walked in the same order, so the lists stay
            // aligned: {u1: {chatId c1, name Ann}, u2: {chatId c2, name Bo}} gives [u1, u2], [c1,
            // c2] and [Ann, Bo].
            userIds.addAll(callParticipants.keys)
            callParticipants.values.forEach {
                chatIds.add(it.chatId)
            }

            callParticipants.values.forEach {
                userNames.add(it.name)
            }

            val currentConvoInstance = ConvoInstanceFactory.getInstance(context)
            if (currentConvoInstance.userManager.getThisUser() != null) {
                val currentUser =
                    ConvoInstanceFactory.getInstance(context).userManager.thisUser
                if (userIds.contains(currentUser.userId)) {
                    // Missing roomId or callType extras become null string extras rather than
                    // stopping the send.
                    intent.putExtra("ROOM_ID", extras.getString("roomId"))
                    intent.putExtra("USER_IDS_LIST", userIds as Serializable)
                    intent.putExtra("USER_NAME_LIST", userNames as Serializable)
                    intent.putExtra("CHAT_IDS_LIST", chatIds as Serializable)
                    intent.putExtra("CALL_TYPE", extras.getString("callType"))

                    // From Android O the service is started as a foreground service, which obliges
                    // it to call startForeground shortly after starting; older versions use a
                    // plain start.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent)
                    } else {
                        context.startService(intent)
                    }

                }
            }
        }


        /**
         * Bundle path for a participant being added to a running call; it also works out whether
         * the signed-in user is the one who was added.
         */
        @JvmStatic
        fun sendAddUserCallIntentToCallService(context: Context, extras: Bundle) {
            if (!extras.containsKey("callParticipants") || extras.getString("callParticipants") == null) {
                return
            }

            val callParticipants = extractCallParticipantsFromExtra(extras)
            val userIds = mutableListOf<String?>()
            val chatIds = mutableListOf<String?>()
            val userNames = mutableListOf<String?>()
            userIds.addAll(callParticipants.keys)
            callParticipants.values.forEach {
                chatIds.add(it.chatId)
            }
            callParticipants.values.forEach {
                userNames.add(it.name)
            }

            // True when this user is the one just added to the call
            val amINewUser = callParticipants.values.any {
                // The instance and signed-in user are looked up again for every participant; with
                // no signed-in user every entry counts as not added.
                val convoInstance = ConvoInstanceFactory.getInstance(context)
                if (convoInstance.userManager.getThisUser() != null) {
                    val currentUser =
                        ConvoInstanceFactory.getInstance(context).userManager.thisUser
                    // Only addedInCall == 1 on the entry whose userId matches this user counts.
                    // For example, {me: addedInCall 0, u2: addedInCall 1} yields false for me, as
                    // would 2 or any other number.
                    val added = it.userId == currentUser.userId && it.addedInCall == 1
                    added
                } else false
            }

            // amINewUser is computed before this gate and is simply discarded when the signed-in
            // user is not a participant.
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_ADD_USER"
            val convoInstance = ConvoInstanceFactory.getInstance(context)
            if (convoInstance.userManager.getThisUser() != null) {
                val currentUser =
                    ConvoInstanceFactory.getInstance(context).userManager.thisUser
                if (userIds.contains(currentUser.userId)) {
                    intent.putExtra("ROOM_ID", extras.getString("roomId"))
                    intent.putExtra("USER_IDS_LIST", userIds as Serializable)
                    intent.putExtra("CHAT_IDS_LIST", chatIds as Serializable)
                    intent.putExtra("USER_NAME_LIST", userNames as Serializable)
                    intent.putExtra("AM_I_NEW_USER", amINewUser)
                    intent.putExtra("CALL_TYPE", extras.getString("callType"))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent)
                    } else {
                        context.startService(intent)
                    }
                }
            }
        }

        /**
         * Starts an outgoing call by appending the signed-in user to the callee lists supplied by
         * the caller.
         */
        @JvmStatic
        fun sendCallOutgoingIntentToCallService(
            context: Context,
            userIds: ArrayList<String>,
            chatIds: ArrayList<String>,
            namesList: ArrayList<String?>,
            isVideoOn: Boolean = false
        ) {
            // Both lookups are null-safe, but a null userId makes the !! below throw, while a null
            // name is added to namesList as is.
            val userId = ConvoInstanceFactory.getInstance(context)?.userManager?.getThisUser()?.userId
            val name = ConvoInstanceFactory.getInstance(context)?.userManager?.getThisUser()?.name

            // The caller's lists are mutated in place, so calling twice with the same lists
            // appends the user twice. To keep the lists aligned, the user's chat id slot reuses
            // chatIds[0], which requires at least one chat id: [B], [c1], [Bob] becomes [B, me],
            // [c1, c1], [Bob, myName].
            userIds.add(userId!!)
            chatIds.add(chatIds[0])
            namesList.add(name)

            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_OUTGOING"
            intent.putExtra("USER_IDS_LIST", userIds as Serializable)
            intent.putExtra("CHAT_IDS_LIST", chatIds as Serializable)
            intent.putExtra("USER_NAME_LIST", namesList as Serializable)
            // The key is spelled IS_VIDEO_On, so any reader of this extra must use that exact
            // casing.
            intent.putExtra("IS_VIDEO_On", isVideoOn)
            context.startService(intent)
        }

        /**
         * Chat message counterpart of the add-user path; here addedInCall is a nullable flag
         * rather than an Int.
         */
        @JvmStatic
        fun sendAddUserCallIntentToCallService(context: Context, message: ChatMessage) {
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_ADD_USER"

            val userIds = mutableListOf<String?>()
            val chatIds = mutableListOf<String?>()
            val userNames = mutableListOf<String?>()

            // True when this user is the one just added to the call
            val amINewUser =
                message.callInfo.callParticipants?.participants?.any {
                    val convoInstance = ConvoInstanceFactory.getInstance(context)
                    if (convoInstance.userManager.getThisUser() != null) {
                        val currentUser =
                            ConvoInstanceFactory.getInstance(context).userManager.thisUser
                        // A null addedInCall counts as not added, and the !! only runs after the
                        // null check has passed.
                        val added = it.participantUserId == currentUser.userId && it.addedInCall != null && it.addedInCall!!
                        added
                    } else false

                }
            message.callInfo.callParticipants?.participants?.forEach {
                userIds.add(it.participantUserId)
                chatIds.add(it.participantChatId)
                userNames.add(it.name)
            }
            val convoInstance = ConvoInstanceFactory.getInstance(context)
            if (convoInstance.userManager.getThisUser() != null) {
                val currentUser =
                    ConvoInstanceFactory.getInstance(context).userManager.thisUser
                if (userIds.contains(currentUser.userId)) {
                    intent.putExtra("USER_IDS_LIST", userIds as Serializable)
                    intent.putExtra("CHAT_IDS_LIST", chatIds as Serializable)
                    intent.putExtra("USER_NAME_LIST", userNames as Serializable)
                    // any over a null participants list yields null, so the elvis supplies a plain
                    // Boolean for putExtra.
                    intent.putExtra("AM_I_NEW_USER", amINewUser ?: false)
                    intent.putExtra("ROOM_ID", message.callInfo.roomId)
                    intent.putExtra("CALL_TYPE", message.callInfo.type)
                    context.startService(intent)
                }
            }
        }

        @JvmStatic
        fun sendCallRingingIntentToCallService(context: Context, message: ChatMessage) {
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_RINGING"
            // The remote party is taken as the first participant, so callParticipants must be
            // non-null and hold at least one entry; the ringing, accepted, end, busy, missed and
            // left message paths rely on the same rule.
            intent.putExtra(
                "USER_ID",
                message.callInfo.callParticipants!!.participants[0].participantUserId
            )
            intent.putExtra("ROOM_ID", message.callInfo.roomId)
            context.startService(intent)
        }


        @JvmStatic
        fun sendCallAcceptedIntentToCallService(context: Context, message: ChatMessage) {
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_ACCEPTED"
            intent.putExtra(
                "USER_ID",
                message.callInfo.callParticipants!!.participants[0].participantUserId
            )
            intent.putExtra("ROOM_ID", message.callInfo.roomId)
            context.startService(intent)
        }

        @JvmStatic
        fun sendCallEndIntentToCallService(context: Context, message: ChatMessage) {
            val intent = Intent(context, ConvoCallService::class.java)
            // Only a REJECTED system message maps to CALL_REJECTED; every other code ends the
            // call, and the numeric code itself is passed along as a string.
            if (message.systemMessage == CallSystemMessages.REJECTED) {
                intent.action = "CALL_REJECTED"
            } else {
                intent.action = "CALL_ENDED"
            }
            intent.putExtra(
                "USER_ID",
                message.callInfo.callParticipants!!.participants[0].participantUserId
            )
            intent.putExtra("ROOM_ID", message.callInfo.roomId)
            intent.putExtra(
                "SYSTEM_MESSAGE_CODE",
                message.systemMessage.toString()
            )
            context.startService(intent)
        }

        /**
         * The action comes from the systemMessage argument, while SYSTEM_MESSAGE_CODE is copied
         * from the isSystemMessage string extra, so the two values come from different sources.
         */
        @JvmStatic
        fun sendCallEndIntentToCallService(context: Context, extras: Bundle, systemMessage: Int) {
            if (!extras.containsKey("callParticipants") || extras.getString("callParticipants") == null) {
                return
            }

            val callParticipants = extractCallParticipantsFromExtra(extras)
            val intent = Intent(context, ConvoCallService::class.java)
            if (systemMessage == CallSystemMessages.REJECTED) {
                intent.action = "CALL_REJECTED"
            } else {
                intent.action = "CALL_ENDED"
            }
            // USER_ID is the first key in the parsed map, so the JSON object must contain at least
            // one participant for toList()[0] to succeed.
            intent.putExtra("USER_ID", callParticipants.keys.toList()[0])
            intent.putExtra("ROOM_ID", extras.getString("roomId"))
            intent.putExtra(
                "SYSTEM_MESSAGE_CODE",
                extras.getString("isSystemMessage")
            )
            context.startService(intent)
        }

        @JvmStatic
        fun sendCallBusyIntentToCallService(context: Context, message: ChatMessage) {
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_BUSY"
            intent.putExtra(
                "USER_ID",
                message.callInfo.callParticipants!!.participants[0].participantUserId
            )
            intent.putExtra("ROOM_ID", message.callInfo.roomId)
            context.startService(intent)
        }

        @JvmStatic
        fun sendCallBusyIntentToCallService(context: Context, extras: Bundle) {
            if (!extras.containsKey("callParticipants") || extras.getString("callParticipants") == null) {
                return
            }

            val callParticiapnts = extractCallParticipantsFromExtra(extras)
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_BUSY"
            intent.putExtra("USER_ID", callParticiapnts.keys.toList()[0])
            intent.putExtra("ROOM_ID", extras.getString("roomId"))
            context.startService(intent)
        }

        @JvmStatic
        fun sendCallMissedToCallService(context: Context, message: ChatMessage) {
            // Returns early when callParticipants is null; the participants list must still hold
            // at least one entry for the index below.
            if(message.callInfo.callParticipants == null) return
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_MISSED"
            intent.putExtra(
                "USER_ID",
                message.callInfo.callParticipants!!.participants[0].participantUserId
            )
            intent.putExtra("ROOM_ID", message.callInfo.roomId)
            context.startService(intent)
        }

        @JvmStatic
        fun sendCallMissedToCallService(context: Context, extrasBundle: Bundle) {
            if (!extrasBundle.containsKey("callParticipants") || extrasBundle.getString("callParticipants") == null) {
                return
            }

            val callParticiapnts = extractCallParticipantsFromExtra(extrasBundle)
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_MISSED"
            intent.putExtra("USER_ID", callParticiapnts.keys.toList()[0])
            // Unlike the other Bundle paths, ROOM_ID is only added when roomId is present, so a
            // missing room leaves the extra absent instead of null.
            if (extrasBundle.containsKey("roomId")) {
                intent.putExtra("ROOM_ID", extrasBundle.getString("roomId"))
            }
            context.startService(intent)
        }


        /**
         * Ends the call from the app's own UI: the intent carries only the CALL_ENDED action and a
         * true CALL_ENDED flag, with no user id, room id or system code.
         */
        @JvmStatic
        fun sendCallEndFromUIToService(context: Context?) {
            val intent =
                Intent(context, ConvoCallService::class.java).setAction("CALL_ENDED")
                    .putExtra("CALL_ENDED", true)
            context?.startService(intent)
        }


        /**
         * Parses the callParticipants JSON string into a map keyed by user id. The anonymous
         * TypeToken subclass keeps the generic Map type at runtime, so Gson builds
         * CallParticipantNotification values rather than plain maps; malformed JSON makes Gson
         * throw JsonSyntaxException.
         */
        private fun extractCallParticipantsFromExtra(extras: Bundle): Map<String, CallParticipantNotification> {
            val type = object : TypeToken<Map<String, CallParticipantNotification>>() {}.type
            return Gson().fromJson(extras.getString("callParticipants"), type)
        }

        /**
         * Reports that a participant left, identified as the first entry of the message's
         * participant list, and forwards the system code as a string.
         */
        @JvmStatic
        fun sendCallLeftIntentToCallService(context: Context, message: ChatMessage) {
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_LEFT"
            intent.putExtra(
                "USER_ID",
                message.callInfo.callParticipants!!.participants[0].participantUserId
            )
            intent.putExtra("ROOM_ID", message.callInfo.roomId)
            intent.putExtra(
                "SYSTEM_MESSAGE_CODE",
                message.systemMessage.toString()
            )
            // The debug line resolves the display name through the context-free instance; an
            // unknown user or a missing instance prints null in place of the name.
            Log.d(
                "sendCallLeftIntentToCallService",
                ConvoInstanceFactory.getInstance()?.userManager?.getUserFromId(
                    message.callInfo.callParticipants!!.participants[0].participantUserId
                )?.displayName + " - " + CallState.LEFT.name
            )
            context.startService(intent)
        }

        /**
         * Bundle counterpart of the left path, with USER_ID taken from the first key of the parsed
         * participant map.
         */
        @JvmStatic
        fun sendCallLeftIntentToCallService(context: Context, extras: Bundle) {
            if (!extras.containsKey("callParticipants") || extras.getString("callParticipants") == null) {
                return
            }

            val callParticipants = extractCallParticipantsFromExtra(extras)
            val intent = Intent(context, ConvoCallService::class.java)
            intent.action = "CALL_LEFT"
            intent.putExtra("USER_ID", callParticipants.keys.toList()[0])
            intent.putExtra("ROOM_ID", extras.getString("roomId"))
            intent.putExtra(
                "SYSTEM_MESSAGE_CODE",
                extras.getString("isSystemMessage")
            )
            Log.d("Notification:Left", Gson().toJson(extras))
            // Logs the first user id, LEFT and the participant count, for example u1 - LEFT - 3,
            // after the full extras were logged as JSON above.
            Log.d(
                "sendCallLeftIntentToCallService",
                callParticipants.keys.toList()[0].toString() + " - " + CallState.LEFT.name + " - " + callParticipants.keys.size
            )
            context.startService(intent)
        }
    }
}
