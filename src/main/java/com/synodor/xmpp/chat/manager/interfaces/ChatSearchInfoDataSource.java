/*
 * Supplies data for a ChatSearchInfo: its last message sequence number, and a String produced by a
 * fetch over a location and length.
 */
package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.xmpp.chat.model.ChatSearchInfo;

public interface ChatSearchInfoDataSource {

    long lastMessageSequenceNumber(ChatSearchInfo chatSearchInfo);

    String fetchMessagesForChatSearchInfo(
            ChatSearchInfo chatSearchInfo, long location, long length);
}
