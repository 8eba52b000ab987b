package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.xmpp.chat.manager.DeltaFetcher;
import com.synodor.xmpp.smack.packet.IQHeartBeat;

/**
 * Both chat callbacks hand over the raw IQHeartBeat. Replies to a load-more request come to their
 * own method, not to the heart beat callback.
 */
public interface DeltaFetcherDelegate {

    /**
     * On receiving chats for a load more request
     * @param deltaFetcher fetcher
     * @param chats iq
     */
    void receivedChatsForLoadMoreRequest(DeltaFetcher deltaFetcher, IQHeartBeat chats);

    /**
     * On receiving heart beat chats
     * @param deltaFetcher fetcher
     * @param iqHeartBeat iq
     */
    void deltaFetcherReceivedHeartBeatChats(DeltaFetcher deltaFetcher, IQHeartBeat iqHeartBeat);

    /**
     * on received unread chat count
     * @param deltaFetcher fetcher
     * @param unReadChatCount total
     */
    void deltaFetcherReceivedUnreadChatsCount(DeltaFetcher deltaFetcher, int unReadChatCount);
}
