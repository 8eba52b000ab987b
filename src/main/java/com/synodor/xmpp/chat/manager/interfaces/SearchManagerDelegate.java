/*
 * Matches the ChatDelegate method signatures, with the SearchManager added as the first argument.
 * It has match and message-fetch callbacks and one fetch request returning a String.
 */
package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.xmpp.chat.manager.SearchManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;

public interface SearchManagerDelegate {

    void searchManagerReceivedSearchMatchesForChat(SearchManager searchManager, Chat chat);

    void searchManagerReceivedSearchMessagesInChat(SearchManager searchManager, Chat chat, boolean hostAvailable);

    void searchManagerFetchedMessagesInChat(SearchManager searchManager, Chat chat, ChatMessage chatMessage, boolean hostAvailable);

    /**
     * This is the only method here with a return value.
     */
    String searchManagerFetchMessagesInChat(SearchManager searchManager, Chat chat, long location, long length);

}
