/*
 * Holds per-chat unsent messages and chat snapshots in memory and stores them as one JSON string
 * in a private SharedPreferences file, keyed by the current XMPP user name. Most public methods
 * first call init, which loads the stored cache once the local store reports updated credentials;
 * until then username stays null and nothing is saved. saveMessageWithChatId, deleteMessageWithId
 * and deleteChatWithId change memory only, while updateFailedChatsInfoWithChatIdToChatMap and
 * commitAll write the whole cache back. getFailedChatsFromTimestamp returns the stored chats,
 * sorted and cut to a timestamp window.
 */
package com.synodor.xmpp.chat.manager.messages;

import android.content.Context;
import android.content.SharedPreferences;

import com.synodor.android.managers.FileUploadManager;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessagesDiskManager {
    private static final String SHARED_PREFERENCES = "FailedMessagesCache";

    private final SharedPreferences mSharedPreferences;
    private final Context context;

    /**
     * Starts as an empty cache and is replaced wholesale by the deserialized object when init
     * finds a stored entry for the user.
     */
    private FailedMessagesAndChatCache failedMessagesAndChats;
    private final Gson gson = new Gson();

    private XMPPLocalStore settings;

    /**
     * Null until init succeeds; while null, commitAll writes nothing because saveSetting ignores a
     * null key.
     */
    private String username;

    public MessagesDiskManager(Context context) {
        this.context = context;
        failedMessagesAndChats = new FailedMessagesAndChatCache();
        mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        settings = XMPPLocalStore.getXMPPLocalStore(this.context);
        init();
    }

    private void init() {
        // The body runs at most once per instance: after username is set the guard fails, so later
        // calls neither reload the cache nor switch users.
        if(username == null && settings != null && settings.credentialsUpdated() && mSharedPreferences != null){
            username = settings.getXmppUserName();
            if(mSharedPreferences.contains(username)){
                String failedMessagesCache = mSharedPreferences.getString(username, null);
                // The loaded object replaces the in-memory one, so anything added before the first
                // successful init is discarded.
                failedMessagesAndChats = gson.fromJson(failedMessagesCache, FailedMessagesAndChatCache.class);
            }
        }
    }

    public Set<ChatMessage> getMessagesForChatId(String chatId) {
        init();
        return failedMessagesAndChats.getMessagesForChatId(chatId);
    }

    public void saveMessageWithChatId(ChatMessage chatMessage, String chatId) {
        if (chatMessage.getFileInfo() != null && chatMessage.getFileInfo().getStatus() != FileUploadManager.Status.StatusSuccess) {
            return; // keep only messages whose media has been uploaded
        }
        init();
        Set<ChatMessage> messages = failedMessagesAndChats.getMessagesForChatId(chatId);
        // Sets are created lazily per chat id. Because ChatMessage equality uses only messageId,
        // saving the same id twice keeps the first object and ignores the second.
        if (messages == null) {
            messages = new HashSet<ChatMessage>();
            failedMessagesAndChats.getFailedMessages().put(chatId, messages);
        }
        messages.add(chatMessage);
    }

    /**
     * Removal matches on messageId through ChatMessage.equals; the change reaches disk only on a
     * later commitAll.
     */
    public void deleteMessageWithId(ChatMessage msg, String chatId) {
        init();
        Set<ChatMessage> messages = failedMessagesAndChats.getMessagesForChatId(chatId);
        if (messages != null) {
            messages.remove(msg);
        }
    }

    /**
     * The loop holds the lock on chatIdToChatMap, so other code that synchronizes on the same map
     * waits until every chat has been processed. The cache is always written to disk afterwards.
     */
    public void updateFailedChatsInfoWithChatIdToChatMap(Map<String, Chat> chatIdToChatMap, boolean forceSave) {
        init();
        Map<String, Chat> failedChatsCache = failedMessagesAndChats.getFailedChats();
        synchronized (chatIdToChatMap) {
            for (Chat chat : chatIdToChatMap.values()) {
                final List<ChatMessage> messages = chat.getMessages();

                // A chat qualifies when its last sequence number is 0 and it has messages or a
                // positive last-message timestamp. For example, sequence 0 with two messages
                // qualifies, while sequence 5 drops the chat's entry.
                if (chat.getLastMessageSequenceNumber() == 0 && (messages.size() > 0 ||
                        chat.getLastMessageTimestamp() > 0)) {
                    Chat latestChat = (Chat) chat.clone();
                    // Counts messages whose attached file has not reached StatusSuccess.
                    int unacknowledgedMessages = 0;
                    for(ChatMessage message : messages){
                        if(message.getFileInfo() != null && message.getFileInfo().getStatus() != FileUploadManager.Status.StatusSuccess){
                            unacknowledgedMessages++;
                        }
                    }

                    // Skips the chat when every message has a pending upload, or when it has no
                    // messages at all. For example, 2 messages both uploading gives 2 <= 2, and an
                    // empty list gives 0 <= 0. forceSave stores the chat anyway. A skipped chat
                    // keeps any entry it already had.
                    if (messages.size() <= unacknowledgedMessages && !forceSave) {
                        continue;
                    }

                    // The message list is cleared on the clone before caching, so the stored chat
                    // holds only metadata; messages are kept in the separate per-chat sets.
                    latestChat.setMessages(null);
                    failedChatsCache.put(latestChat.getChatId(), latestChat);
                } else {
                    failedChatsCache.remove(chat.getChatId());
                }
            }
        }
        commitAll();
    }

    public void commitAll(){
        // Writes the whole cache, chats and message sets, as one JSON string under the user-name
        // key.
        saveSetting(username, gson.toJson(this.failedMessagesAndChats));
    }

    private void commit() {
        mSharedPreferences.edit().commit();
    }

    /**
     * Returns the value written, or null when nothing was written because the preferences or the
     * key are missing. commit writes synchronously.
     */
    private String saveSetting(String key, String value) {
        if (mSharedPreferences == null || key == null) {
            return null;
        }
        mSharedPreferences.edit().putString(key, value).commit();
        return value;
    }

    public Map<String, Chat> getAllFailedChats() {
        init();
        return failedMessagesAndChats.getFailedChats();
    }

    /**
     * Returns the chats whose last-message timestamp t satisfies minTimeStamp < t <= maxTimeStamp;
     * a negative bound disables that side. The two scans yield one contiguous window only when the
     * sorted list runs from newest to oldest. For example, with timestamps 50, 40, 30, 20, max 45
     * and min 25, the begin index is 1 and the end index is 2, giving 40 and 30. The method
     * returns null when nothing is stored or nothing falls in range.
     */
    public Map<String, Chat> getFailedChatsFromTimestamp(long minTimeStamp, long maxTimeStamp) {
        List<Chat> failedChats = getFailedChatsArray();

        if (failedChats != null && failedChats.size() > 0) {
            int chatBeginPosition = 0;
            int chatEndPosition = failedChats.size() - 1;
            // If no chat is at or below maxTimeStamp, every pass sets the begin index to -1 and
            // the method ends with null.
            if (maxTimeStamp > -1) {
                for (int i = 0; i < failedChats.size(); i++) {
                    Chat failedChat = failedChats.get(i);
                    if (failedChat.getLastMessageTimestamp() <= maxTimeStamp) {
                        chatBeginPosition = i;
                        break;
                    } else {
                        chatBeginPosition = -1;
                    }
                }
            }

            if (minTimeStamp > -1) {
                for (int i = chatEndPosition; i >= 0; i--) {
                    Chat failedChat = failedChats.get(i);
                    if (failedChat.getLastMessageTimestamp() > minTimeStamp) {
                        chatEndPosition = i;
                        break;
                    } else {
                        chatEndPosition = -1;
                    }
                }
            }
            if (chatBeginPosition != -1 && chatEndPosition != -1 && chatEndPosition >= chatBeginPosition) {
                // Turns the inclusive end index into subList's exclusive bound; both branches add
                // one.
                if (chatEndPosition == failedChats.size() - 1)
                    chatEndPosition = failedChats.size();
                else
                    chatEndPosition = chatEndPosition + 1;
                failedChats = failedChats.subList(chatBeginPosition, chatEndPosition);

                if (failedChats.size() > 0) {
                    Map<String, Chat> failedChatMap = new HashMap<String, Chat>();
                    for (Chat chat : failedChats) {
                        failedChatMap.put(chat.getChatId(), chat);
                    }
                    return failedChatMap;
                }
            }
        }
        return null;
    }

    /**
     * Returns null instead of an empty list when no chats are stored; otherwise it returns a new
     * list ordered by XMPPUtils.sortChats.
     */
    private List<Chat> getFailedChatsArray() {
        init();
        Map<String, Chat> failedChats = failedMessagesAndChats.getFailedChats();

        if(failedChats == null || failedChats.size() == 0){
            return null;
        }

        List<Chat> failedChatsList = new ArrayList<Chat>(failedChats.values());
        if (failedChatsList.size() > 0) {
            XMPPUtils.sortChats(failedChatsList);
        }
        return failedChatsList;
    }

    /**
     * Edits memory only; the removal persists on the next commitAll.
     */
    public void deleteChatWithId(String chatId){
        Map<String, Chat> failedChats = failedMessagesAndChats.getFailedChats();
        if(chatId != null && failedChats != null){
            failedChats.remove(chatId);
        }
    }
}
