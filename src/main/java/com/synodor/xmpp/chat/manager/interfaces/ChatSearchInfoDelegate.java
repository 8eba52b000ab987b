package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatSearchInfo;

/**
 * The methods here follow ChatDelegate's search callbacks, taking a ChatSearchInfo where those
 * take a Chat. The two chatSearchInfoFetchedMessages overloads differ in arity, so a null message
 * still picks the three-argument form.
 */
public interface ChatSearchInfoDelegate {
    /**
     * Search matches are received for the search info.
     * @param chatSearchInfo ChatSearchInfo for which the matches were received
     */
    void chatSearchInfoMatchesReceived(ChatSearchInfo chatSearchInfo);
    /**
     * Messages are received for the search.
     * @param chatSearchInfo ChatSearchInfo for which the messages were fetched
     * @param hostAvailable is channel available
     */
    void chatSearchInfoFetchedMessages(ChatSearchInfo chatSearchInfo, boolean hostAvailable);


    /**
     * A message is fetched for the search.
     *
     * @param chatSearchInfo      ChatSearchInfo for which the message was fetched
     * @param messageForChat found messages for the active chat
     * @param hostAvailable       channel available
     */
    void chatSearchInfoFetchedMessages(ChatSearchInfo chatSearchInfo, ChatMessage messageForChat, boolean hostAvailable);
}
