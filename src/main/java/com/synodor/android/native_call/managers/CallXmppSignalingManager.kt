/*
 * Turns call events into XMPP signaling packets and turns incoming call messages into intents for
 * the call service. The manager owns one dedicated call connection and registers itself on it for
 * both connection events and message packets. Incoming messages that carry call info are mapped by
 * system message code to the matching CallIntent send. Each outgoing packet wraps a room id and a
 * participant list. It goes over the dedicated connection when that connection is connected and
 * authenticated, and otherwise falls back to the shared chat manager from ConvoInstanceFactory, in
 * most cases after starting a reconnect. Connection callbacks keep a companion-level flag current,
 * and the static checks read that flag.
 */
package com.synodor.android.native_call.managers

import com.synodor.android.ConvoInstanceFactory
import com.synodor.android.native_call.CallXMPPConnection
import com.synodor.android.native_call.ConvoCallService
import com.synodor.android.native_call.models.CallAttendeeWithoutLiveData
import com.synodor.android.native_call.models.CallState
import com.synodor.android.native_call.utils.CallIntent
import com.synodor.android.native_call.utils.CallSystemMessages
import com.synodor.android.util.Log
import com.synodor.xmpp.chat.model.Chat
import com.synodor.xmpp.chat.model.ChatMessage
import com.synodor.xmpp.chat.model.ChatParticipant
import com.synodor.xmpp.smack.packet.ConvoCallInfo
import com.synodor.xmpp.smack.packet.ConvoCallParticipants

import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection

/**
 * Each instance owns its own CallXMPPConnection for its whole life, but the connected flag lives
 * in the companion, so whichever instance last got a callback sets it for all of them.
 */
class CallXmppSignalingManager(private val mConvoCallService: ConvoCallService) :
    ConnectionListener,
    MessagePacketListener {

    private val callXMPPConnection = CallXMPPConnection(mConvoCallService)

    init {
        // The same object is passed as both listeners, so onMessageReceived and the
        // ConnectionListener callbacks below all receive events from this one connection.
        callXMPPConnection.addConnectionListener(this, this)
    }

    override fun onMessageReceived(message: ChatMessage?, chat: Chat?) {
        // Messages without call info or a participant list are ignored, and a system message code
        // that matches none of the branches falls through the when and does nothing.
        if (message?.callInfo != null && message.callInfo.callParticipants != null) {
            when (message.systemMessage) {
                CallSystemMessages.RINGING -> CallIntent.sendCallRingingIntentToCallService(mConvoCallService, message)
                CallSystemMessages.ACCEPTED -> CallIntent.sendCallAcceptedIntentToCallService(mConvoCallService, message)
                CallSystemMessages.BUSY -> CallIntent.sendCallBusyIntentToCallService(mConvoCallService, message)
                CallSystemMessages.MISSED -> CallIntent.sendCallMissedToCallService(mConvoCallService, message)
                // Both REJECTED and ENDED lead to the same end intent, so the receiving side cannot tell
                // a rejection from an ending.
                CallSystemMessages.REJECTED -> CallIntent.sendCallEndIntentToCallService(mConvoCallService, message)
                CallSystemMessages.LEFT -> CallIntent.sendCallLeftIntentToCallService(mConvoCallService, message)
                CallSystemMessages.ENDED -> CallIntent.sendCallEndIntentToCallService(mConvoCallService, message)
            }
        }
    }

    /**
     * Sends a packet naming a single participant. If the call connection is not ready, it starts a
     * connect and sends the same packet through the shared chat manager instead; if that chat id
     * is unknown there, nothing is sent.
     */
    private fun sendCallVolatilePacket(systemMessages: Int, userId: String, chatId: String, roomId: String) {
        val info = ConvoCallInfo()
        info.roomId = roomId
        info.callParticipants = ConvoCallParticipants()
        info.callParticipants?.addParticipant(userId, chatId)
        if (callXMPPConnection.isConnectedAndAuthenticated) {
            callXMPPConnection.sendCallPacket(chatId, info, systemMessages.toString(), userId)
        } else {
            callXMPPConnection.connect()
            if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance()?.chatManager != null
            ) {
                val chat = ConvoInstanceFactory.getInstance()?.chatManager?.getChat(chatId)
                if (chat != null) {
                    ConvoInstanceFactory.getInstance()?.chatManager?.sendCallPacket(
                        chat,
                        info,
                        systemMessages.toString(),
                        userId)
                }
            }
        }
    }

    /**
     * Only the chat manager path is used here. The packet carries the whole userIds and namesList,
     * so at most one START packet goes out per call. Example: for chat ids [a, b, c] where the
     * local user is a participant of b and c only, only b receives it. If no chat qualifies,
     * nothing is sent.
     */
    fun sendCallStartPacket(userIds: ArrayList<String>?, chatId: ArrayList<String>?, namesList: ArrayList<String>? = null, callType: String) {
        var isFound = false
        chatId?.forEach { it ->
            var mmyParticipantStatus: ChatParticipant.ParticipantStatus? = null
            val mChat = ConvoInstanceFactory.getInstance(mConvoCallService)?.chatManager?.getChat(it)
            if (mChat != null) {
                mmyParticipantStatus =
                    mChat.participantForId(
                        ConvoInstanceFactory.getInstance(mConvoCallService)?.userManager?.thisUser?.userId)?.status
            }
            // The status is null both when the chat is unknown and when the local user is not a
            // participant of it, so either case skips the chat. Once isFound is set, the loop
            // still runs but sends nothing more.
            if (mmyParticipantStatus != null && !isFound) {
                isFound = true
                ConvoInstanceFactory.getInstance()?.chatManager?.sendCallStartPacket(
                    mChat,
                    userIds,
                    namesList,
                    mConvoCallService.mRoomName,
                    CallSystemMessages.START.toString(),
                    callType)
            }
        }
    }

    /**
     * The packet lists every current attendee plus the newly added users. Existing attendees keep
     * their canIRemoveUser value as addedInCall, while new users are always marked as added.
     */
    fun sendCallUserAddedPacket(userIds: ArrayList<String>?, chatIds: ArrayList<String>?, namesList: ArrayList<String>?, roomId: String, callType: String) {
        val info = ConvoCallInfo()
        info.roomId = mConvoCallService.mRoomName
        info.type = callType
        info.callParticipants = ConvoCallParticipants()
        mConvoCallService.attendees?.values?.forEach {
            val participant = ConvoCallParticipants.CallParticipant(it.uniqueId, it.chatId)
            participant.addedInCall = it.canIRemoveUser
            participant.name = it.mName
            info.callParticipants?.addParticipant(participant)
        }
        // userIds and chatIds are paired by index, so chatIds must be non-null and at least as
        // long as userIds.
        userIds?.forEachIndexed { index, userId ->
            val chatid = chatIds!![index]
            val participant = ConvoCallParticipants.CallParticipant(userId, chatid)
            participant.addedInCall = true
            // Add user Name
            if (namesList != null && index < namesList.size) {
                namesList[index]?.let {
                    participant.name = it
                }
            }
            // A user who is already an attendee is not added again, so the attendee entry built
            // above wins. Example: if u1 is in the call and in userIds, it keeps addedInCall from
            // canIRemoveUser.
            val found = info.callParticipants?.participants?.any { it.participantUserId == userId }
            if (found != null && !found) {
                info.callParticipants?.addParticipant(participant)
            }
        }
        // Despite its name, this list holds chat ids, so each distinct chat gets one ADDED packet.
        // Example: userIds [u1, u2] with chatIds [g, g] sends a single packet to g with u1 as the
        // user id.
        val alreadyAddeduserIds = ArrayList<String>()
        userIds?.forEachIndexed { index, userId ->
            val chatid = chatIds!![index]
            val mChat = ConvoInstanceFactory.getInstance(mConvoCallService)?.chatManager?.getChat(chatid)
            var mmyParticipantStatus: ChatParticipant.ParticipantStatus? = null
            if (mChat != null) {
                mmyParticipantStatus =
                    mChat.participantForId(
                        ConvoInstanceFactory.getInstance(mConvoCallService)?.userManager?.thisUser?.userId)?.status
            }
            if (mmyParticipantStatus != null && !alreadyAddeduserIds.contains(chatid)) {
                alreadyAddeduserIds.add(chatid)
                // mChat is non-null here, because a non-null status could only come from an
                // existing chat.
                if (callXMPPConnection.isConnectedAndAuthenticated) {
                    callXMPPConnection.sendCallPacket(chatid, info, CallSystemMessages.ADDED.toString(), userId)
                } else {
                    callXMPPConnection.connect()
                    ConvoInstanceFactory.getInstance()?.chatManager?.sendCallPacket(mChat, info, CallSystemMessages.ADDED.toString(), userId)
                }
            }
        }
    }

    /**
     * Ringing is only sent while the call connection is authenticated, so the fallback in
     * sendCallVolatilePacket is never reached from here. authenticated() re-sends ringing for a
     * still-incoming call to cover that gap.
     */
    fun sendCallRingingPacket(userId: String, chatId: String, roomId: String) {
        if (callXMPPConnection.isConnectedAndAuthenticated) {
            sendCallVolatilePacket(CallSystemMessages.RINGING, userId, chatId, roomId)
        }
    }

    /**
     * Only ENDED, REJECTED and LEFT are supported, and any other CallState throws
     * NotImplementedError.
     */
    fun sendCallEndedOrRejectPacket(userId: String, chatId: String, roomId: String, callState: CallState) {
        when (callState) {
            CallState.ENDED -> sendPacketForUserAsParticipants(userId, chatId, roomId, CallSystemMessages.ENDED)
            CallState.REJECTED -> sendPacketForUserAsParticipants(userId, chatId, roomId, CallSystemMessages.REJECTED)
            CallState.LEFT -> sendPacketForUserAsParticipants(userId, chatId, roomId, CallSystemMessages.LEFT)
            else -> throw NotImplementedError()
        }
    }

    /**
     * Accepted uses the volatile path, so it gets the reconnect and chat manager fallback that
     * ringing does not.
     */
    fun sendCallAcceptedPacket(userId: String, chatId: String, roomId: String) {
        sendCallVolatilePacket(CallSystemMessages.ACCEPTED, userId, chatId, roomId)
    }

    fun userBusy(userId: String, chatId: String, roomId: String) {
        sendPacketForUserAsParticipants(userId, chatId, roomId, CallSystemMessages.BUSY)
    }

    /**
     * Unlike sendCallVolatilePacket, this does not start a reconnect. Its fallback runs only when
     * the shared instance reports XMPP connected, and the chat id must exist in the chat manager
     * because getChat is asserted non-null.
     */
    private fun sendPacketForUserAsParticipants(userId: String, chatId: String, roomId: String, systemMessages: Int) {
        val info = ConvoCallInfo()
        info.roomId = roomId
        info.callParticipants = ConvoCallParticipants()
        info.callParticipants?.addParticipant(userId, chatId)
        if (callXMPPConnection.isConnectedAndAuthenticated) {
            callXMPPConnection.sendCallPacket(chatId, info, systemMessages.toString(), userId)
        } else {
            if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance()!!.isXMPPConnected && ConvoInstanceFactory.getInstance()?.chatManager != null) {
                val chat = ConvoInstanceFactory.getInstance()?.chatManager?.getChat(chatId)
                ConvoInstanceFactory.getInstance()?.chatManager?.sendCallPacket(chat!!, info, systemMessages.toString(), userId)
            }
        }
    }

    /**
     * A removed attendee is signaled with the MISSED code, addressed to that attendee's own chat.
     * A null attendee sends nothing, and the fallback asserts that the chat exists.
     */
    fun sendRemovedUserPacket(callAttendeeWithoutLiveData: CallAttendeeWithoutLiveData?) {
        callAttendeeWithoutLiveData?.let { callAttendee ->
            val info = ConvoCallInfo()
            info.roomId = mConvoCallService.mRoomName
            info.callParticipants = ConvoCallParticipants()
            info.callParticipants?.addParticipant(callAttendee.uniqueId, callAttendee.chatId)

            if (callXMPPConnection.isConnectedAndAuthenticated) {
                callXMPPConnection.sendCallPacket(callAttendee.chatId, info, CallSystemMessages.MISSED.toString(),
                    callAttendee.uniqueId)
            } else {
                callXMPPConnection.connect()
                if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance()?.chatManager != null) {
                    val chat = ConvoInstanceFactory.getInstance()?.chatManager?.getChat(callAttendee.chatId)
                    ConvoInstanceFactory.getInstance()?.chatManager?.sendCallPacket(chat!!, info, CallSystemMessages.MISSED.toString(), callAttendee.uniqueId)
                }
            }
        }
    }

    /**
     * The default room name is read from the service each time the method is called. The fallback
     * sends only if the chat id is known to the chat manager.
     */
    fun sendCallMissedPacket(userId: String, chatId: String, roomName: String? = mConvoCallService.mRoomName) {
        val info = ConvoCallInfo()
        info.roomId = roomName
        info.callParticipants = ConvoCallParticipants()
        info.callParticipants?.addParticipant(userId, chatId)

        if (callXMPPConnection.isConnectedAndAuthenticated) {
            callXMPPConnection.sendCallPacket(chatId, info, CallSystemMessages.MISSED.toString(), userId)
        } else {
            callXMPPConnection.connect()
            val chat = ConvoInstanceFactory.getInstance()?.chatManager?.getChat(chatId)
            if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance()?.chatManager != null && chat != null) {
                ConvoInstanceFactory.getInstance()?.chatManager?.sendCallPacket(chat, info, CallSystemMessages.MISSED.toString(), userId)
            }
        }
    }

    /**
     * The flag is set on transport connect even before login finishes, and it stays true if login
     * then fails.
     */
    override fun connected(connection: XMPPConnection) {
        if (callXMPPConnection.isConnectedAndNotAuthenticated) {
            callXMPPConnection.loginInternal()
        }
        callXMPPConnection.startPing()
        Log.d("CallXmppSignalingManager", "Connected")
        isCallXmppConnected = true
    }

    override fun connectionClosed() {
        Log.d("CallXmppSignalingManager", "connectionClosed")
        callXMPPConnection.stopPing()
        isCallXmppConnected = false
    }

    /**
     * A new connect is started right away instead of waiting for the reconnection callbacks.
     */
    override fun connectionClosedOnError(e: Exception?) {
        e?.printStackTrace()
        Log.d("CallXmppSignalingManager", "connectionClosedOnError")

        isCallXmppConnected = false

        callXMPPConnection.connect()
    }

    /**
     * Mirrors connected(): log in if needed, resume pinging and mark the connection up.
     */
    override fun reconnectionSuccessful() {
        if (callXMPPConnection.isConnectedAndNotAuthenticated) {
            callXMPPConnection.loginInternal()
        }
        callXMPPConnection.startPing()
        isCallXmppConnected = true

    }

    /**
     * Re-sends ringing once the connection becomes usable, because sendCallRingingPacket drops the
     * packet while unauthenticated. Example: if an incoming call arrives while offline, the caller
     * gets RINGING as soon as authentication succeeds. This path requires the local attendee's
     * chatId to be set.
     */
    override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
        Log.d("CallXmppSignalingManager", "authenticated")
        val attendee = mConvoCallService.getAttendee("local")
        if (attendee != null) {
            if (mConvoCallService.callState == CallState.INCOMING && mConvoCallService.mRoomName != null) {
                sendCallRingingPacket(attendee.uniqueId, attendee.chatId!!, mConvoCallService.mRoomName!!)
            }
        }

        isCallXmppConnected = true
    }

    /**
     * Only the flag is cleared here; no new connect is started from this callback.
     */
    override fun reconnectionFailed(e: Exception?) {
        e?.printStackTrace()
        isCallXmppConnected = false
    }

    override fun reconnectingIn(seconds: Int) {
        Log.d("CallXmppSignalingManager", "reconnecting")
    }

    /**
     * Clears the flag directly, without waiting for connectionClosed to run.
     */
    fun disconnect() {
        callXMPPConnection.disconnect()
        isCallXmppConnected = false
    }

    /**
     * Sends LEFT naming otherAttendee as the participant and user id, but addresses it to the
     * local attendee's chat. A null local attendee sends nothing, and the fallback asserts that
     * the chat exists.
     */
    fun sendParticipantLeftOnBehalfOfUser(localAttendee: CallAttendeeWithoutLiveData?, otherAttendee: CallAttendeeWithoutLiveData) {
        localAttendee?.let { callAttendee ->
            val info = ConvoCallInfo()
            info.roomId = mConvoCallService.mRoomName
            info.callParticipants = ConvoCallParticipants()
            info.callParticipants?.addParticipant(otherAttendee.uniqueId, otherAttendee.chatId)
            if (callXMPPConnection.isConnectedAndAuthenticated) {
                callXMPPConnection.sendCallPacket(callAttendee.chatId, info, CallSystemMessages.LEFT.toString(), otherAttendee.uniqueId)
            } else {
                callXMPPConnection.connect()
                if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance()?.chatManager != null) {
                    val chat = ConvoInstanceFactory.getInstance()?.chatManager?.getChat(callAttendee.chatId)
                    ConvoInstanceFactory.getInstance()
                        ?.chatManager?.sendCallPacket(chat!!, info,
                            CallSystemMessages.LEFT.toString(),
                            otherAttendee.uniqueId)
                }
            }
        }
    }

    companion object {
        /**
         * Written only by the instance callbacks and disconnect(), and read by both static checks
         * below.
         */
        private var isCallXmppConnected = false

        /**
         * Returns true if either the shared core connection or the dedicated call connection is
         * up, checking the core one first.
         */
        @JvmStatic
        fun isXmppConnected(): Boolean {
            // If a core instance exists and it reports connected, return true
            if (ConvoInstanceFactory.getInstance() != null) {
                val isConnected: Boolean? = ConvoInstanceFactory.getInstance()?.isXMPPConnected
                if (isConnected != null && isConnected) {
                    return true
                }
            }
            // Otherwise report the state of the dedicated call connection
            return isCallXmppConnected
        }

        /**
         * Reflects only the dedicated call connection and ignores the shared core connection.
         */
        @JvmStatic
        fun isCallXmppConnected(): Boolean {
            return isCallXmppConnected
        }
    }
}
