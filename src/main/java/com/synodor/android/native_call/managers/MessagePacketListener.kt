/*
 * Callback for an incoming chat message and its chat, either possibly null.
 */
package com.synodor.android.native_call.managers

import com.synodor.xmpp.chat.model.Chat
import com.synodor.xmpp.chat.model.ChatMessage

interface MessagePacketListener {
    fun onMessageReceived(message: ChatMessage?, chat: Chat?)
}
