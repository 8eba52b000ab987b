/*
 * Callbacks from ChatsLoader to its listener about chat lists, mute and read state, titles,
 * heartbeat messages and unread counts. Most methods pass the loader itself as the first argument.
 * Several come in success and failure pairs: mute, mark read, and the bulk load of requested
 * chats.
 */
package com.synodor.xmpp.chat.manager.interfaces;

import com.synodor.xmpp.chat.manager.chat.ChatsLoader;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public interface ChatsLoaderDelegate {
    void chatsLoaderChatsRefreshed(ChatsLoader chatsLoader, List<Chat> chats);
    
    void chatsLoaderUpdatedChatMuteStatus(ChatsLoader chatsLoader, Chat chat);
    void chatsLoaderMuteChatFailed(ChatsLoader chatsLoader, Chat chat);
    
    void chatsLoaderChatMarkedRead(ChatsLoader chatsLoader, Chat chat);
    void chatsLoaderMarkChatReadFailed(ChatsLoader chatsLoader, Chat chat);
    
    void chatsLoaderChatTitleUpdated(ChatsLoader chatsLoader, Chat chat);

    /**
     * Unlike most callbacks here, this one carries no ChatsLoader, only the updated chat ids as
     * Strings; its failure counterpart below takes no arguments at all.
     */
    void chatsLoaderChatUpdate(ArrayList<String> chatsId);

    void chatsLoaderChatUpdateFailed();

    void chatsLoaderChatLoadFailed(ChatsLoader chatsLoader, String query);

    /**
     * Delivers the heartbeat messages for one chat together with a fetchAll flag.
     */
    void chatsLoaderReceiveHeartBeatMessagesForChat(ChatsLoader chatsLoader, List<ChatMessage> messages, Chat chat, boolean fetchAll);

    void chatsLoaderReceivedUnreadChatsCount(ChatsLoader chatsLoader, int unReadChatCount);

    /**
     * Passes the query along with the loaded chat, plus a separate emptyChatResult flag.
     */
    void chatsLoaderLoadedChat(ChatsLoader chatsLoader, Chat chat, String query,
                               boolean emptyChatResult);

    void chatsLoaderReceivedRecentChats(ChatsLoader chatsLoader);

    void chatsLoaderChatsLoaded(ChatsLoader chatsLoader, List<Chat> requestedChats);
    void chatsLoaderChatsLoadFailed(ChatsLoader chatsLoader);
    void chatsLoaderChatLoadFailedForId(ChatsLoader chatsLoader, String chatId);
}
