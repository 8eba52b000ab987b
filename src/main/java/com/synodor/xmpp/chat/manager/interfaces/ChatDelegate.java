/*
 * Callbacks that report search results for a Chat, plus one method, chatFetchMessages, that
 * returns a String to its caller.
 */
package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;

public interface ChatDelegate {

    void chatSearchMatchesReceived(Chat chat);

    void chatFetchedMessagesInSearch(Chat chat, boolean hostAvailable);

    /**
     * Overload of the callback above that also carries a single ChatMessage along with the chat.
     */
    void chatFetchedMessagesInSearch(Chat chat, ChatMessage messageForChat, boolean hostAvailable);

    String chatFetchMessages(Chat chat, long location, long length);
}
