/*
 * Relays a chat's search callbacks to a single SearchManagerDelegate. startSearchInChat makes this
 * object the chat's delegate and starts the chat's search. After that, each chat callback is
 * forwarded with this manager added as the first argument.
 */
package com.synodor.xmpp.chat.manager;

import com.synodor.xmpp.chat.manager.interfaces.ChatDelegate;
import com.synodor.xmpp.chat.manager.interfaces.SearchManagerDelegate;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;

public class SearchManager implements ChatDelegate {

    private SearchManagerDelegate delegate;

    public SearchManager() {

    }

    public void setDelegate(SearchManagerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Does nothing unless the chat is marked as a search. Otherwise it replaces whatever delegate
     * the chat had before.
     */
    public void startSearchInChat(Chat chat) {
        if(chat.isSearch()) {
            chat.setDelegate(this);
            chat.getSearchInfo().start();
        }
    }

    @Override
    public String chatFetchMessages(Chat chat, long startIndex, long numItems) {
        if(delegate != null) return delegate.searchManagerFetchMessagesInChat(this, chat, startIndex, numItems);
        return null;
    }

    @Override
    public void chatFetchedMessagesInSearch(Chat chat, ChatMessage chatMessage, boolean reachingEndOfSearch) {
        if(delegate != null) delegate.searchManagerFetchedMessagesInChat(this, chat, chatMessage, reachingEndOfSearch);
    }

    @Override
    public void chatSearchMatchesReceived(Chat chat) {
        if(delegate != null) delegate.searchManagerReceivedSearchMatchesForChat(this, chat);
    }

    /**
     * Overloads the other chatFetchedMessagesInSearch by parameter list and is forwarded to a
     * different delegate method.
     */
    @Override
    public void chatFetchedMessagesInSearch(Chat chat, boolean isNewQuery) {
        if(delegate != null) delegate.searchManagerReceivedSearchMessagesInChat(this, chat, isNewQuery);
    }
}
