package com.synodor.xmpp.chat.manager.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.Log;
import com.synodor.android.util.OSUtils;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.utils.XMPPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Keeps the chat list and unread count in memory and persists them as JSON in a per-user
 * SharedPreferences file. Nothing is written until commitAll().
 */
public class ChatsDiskManager {

    private static final String LOG_TAG = ChatsDiskManager.class.getSimpleName();

    private final UserManager userManager;
    private AppSessionManager appSessionManager;
    private Context context;



    private Gson gson = new Gson();

    private SharedPreferences mSharedPreferences = null;

    private List<Chat> chats = new ArrayList<>();

    private int unreadChatsCount = 0;

    private List<ChatsCacheCallback> callbacks;

    private final Type type = new TypeToken<List<Chat>>(){}.getType();
    private static final int MAX_MESSAGES_COUNT = 20;

    private final String UNREAD_CHATS_COUNT_KEY = "unreadChatsCount";
    private final String CHATS_KEY = "chats";

    public ChatsDiskManager(Context context, Handler handler, UserManager userManager, AppSessionManager appSessionManager) {
        this.appSessionManager = appSessionManager;
        this.callbacks = new ArrayList<>();
        this.context = context;
        this.userManager = userManager;
    }

    /**
     * Opens the preferences file lazily, named by account and user ID. If login data is incomplete
     * it stays null and every read or write is skipped. Once opened, the same file is used for the
     * rest of this instance's life.
     */
    private void init () {
        Log.d(LOG_TAG, "init() - mSharedPreferences: " + mSharedPreferences);
        if (mSharedPreferences == null) {
            LoginData loginData = this.appSessionManager.getLoginData();
            User user = null;
            String accountId = null;
            if (loginData != null) {
                user = loginData.getUser();
                accountId = loginData.getAccountId();
            }

            if(user != null && accountId != null) {
                String userName = XMPPUtils.makeUserName(accountId, user.getUserId());
                mSharedPreferences = this.context.getSharedPreferences(userName, Context.MODE_PRIVATE);
            } else {
                Log.i(LOG_TAG, "Skiping init() as this user is null");
            }
        }

        Log.d(LOG_TAG, "init() finished");
    }

    public void addChatsCacheCallback(ChatsCacheCallback callback) {
        Log.d(LOG_TAG, "addChatsCacheCallback: callback: " + callback);
        this.callbacks.add(callback);
    }

    public void removeChatsCacheCallback(ChatsCacheCallback callback) {
        this.callbacks.remove(callback);
    }

    /**
     * Each call starts its own background HandlerThread, and the thread is quit after one load.
     * Callbacks therefore run on that background thread, not on the caller's.
     */
    public void loadChatsFromCache() {

        init();

        HandlerThread handlerThread = new HandlerThread("Chats Cache Loader", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper());

        handler.post(new Runnable() {

            @Override
            public void run() {

                boolean contains = mSharedPreferences != null && mSharedPreferences.contains(CHATS_KEY);
                Log.i(LOG_TAG, "loadChatsFromCache: handler.post() - mSharedPreferences.contains(\"chats\"): " + contains);
                if (contains) {
                    String chatsJson = mSharedPreferences.getString(CHATS_KEY, null);
                    // This replaces the in-memory list with the stored one. Anything saved with
                    // saveChats() but not yet committed is lost.
                    chats = gson.fromJson(chatsJson, type);

                    unreadChatsCount = mSharedPreferences.getInt(UNREAD_CHATS_COUNT_KEY, 0);
                    Log.i(LOG_TAG, "loadChatsFromCache: handler.post(): chats.size(): " + chats.size() + " unreadChatsCount: " + unreadChatsCount);

                    Log.d(LOG_TAG, "loadChatsFromCache: handler.post(): callbacks: " + callbacks);
                    for (ChatsCacheCallback callback: callbacks) {
                        callback.chatsCacheLoaded(chats, unreadChatsCount);
                    }

                    OSUtils.quitHandler(handler);
                } else {
                    // With nothing stored, the in-memory chats are left untouched and callbacks
                    // get an empty list with the current in-memory unread count.
                    for (ChatsCacheCallback callback: callbacks) {
                        callback.chatsCacheLoaded(Collections.EMPTY_LIST, unreadChatsCount);
                    }

                    OSUtils.quitHandler(handler);
                }
            }
        });

        Log.d(LOG_TAG, "loadChatsFromCache() finished");
    }

    public void clearChatsCache() {
        Log.d(LOG_TAG, "clearChatsCache() - mSharedPreferences: " + mSharedPreferences);
        init();

        if (mSharedPreferences != null) {
            // commit() rather than apply(), so both keys are gone from disk before callbacks are
            // told the cache is cleared. The in-memory chats and count are not reset here.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.remove(CHATS_KEY);
            editor.remove(UNREAD_CHATS_COUNT_KEY);
            Log.i(LOG_TAG, "clearChatsCache: editor.commit()");
            editor.commit();
        }

        Log.d(LOG_TAG, "clearChatsCache() - callbacks: " + callbacks);
        if (this.callbacks != null) {
            for (ChatsCacheCallback callback : this.callbacks) {
                callback.chatsCacheCleared();
            }
        }

        // Resets the stored previous HB timestamp to 0 together with the chats.
        XMPPLocalStore xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(context);
        xmppLocalStore.setPreviousHBTimestamp(0L);
        xmppLocalStore.savePreviousHBTimestamp();

        Log.d(LOG_TAG, "clearChatsCache() finished");
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Chat> getChats() {
        Log.d(LOG_TAG, "getChats()");
        return this.chats;
    }

    /**
     * Memory only; this is persisted on the next commitAll().
     */
    public void saveUnreadChatsCount(int unreadChatsCount) {
        Log.i(LOG_TAG, "saveUnreadChatsCount: unreadChatsCount: " + unreadChatsCount);
        this.unreadChatsCount = unreadChatsCount;
    }

    /**
     * Rebuilds the in-memory list from the given chats and mutates each kept Chat in place (its
     * messages, min sequence number and messages map). It throws on a null list.
     */
    public void saveChats(List<Chat> chats) {
        Log.i(LOG_TAG, "saveChats: chats.size(): " + chats.size());
        Iterator<Chat> iterChats = chats.iterator();
        this.chats = new ArrayList<>(MAX_MESSAGES_COUNT);
        while (iterChats.hasNext() && this.chats.size() <= MAX_MESSAGES_COUNT) {
            Chat chat = iterChats.next();
            List<ChatMessage> chatMessages = chat.getMessages();
            if (chatMessages != null && chatMessages.size() > 0) {
                // Keep only the most recent messages.
                LinkedList<ChatMessage> messages = new LinkedList<>();
                // Walks from the newest message backwards. Title-update and icon messages are kept
                // only with a sequence number above 0. Messages with file info are kept only when
                // the upload status is StatusSuccess. All other messages are kept.
                ListIterator<ChatMessage> iterator = chatMessages.listIterator(chatMessages.size());
                while (iterator.hasPrevious() && messages.size() <= MAX_MESSAGES_COUNT) {
                    ChatMessage chatMessage = iterator.previous();
                    if (chatMessage.isTypeChatTitleUpdate() || chatMessage.isTypeChatIcon()) {
                        if (chatMessage.getSequenceNumber() > 0){
                            messages.add(0, chatMessage);
                        }
                    } else {
                        if (chatMessage.getFileInfo() == null) {
                            messages.add(0, chatMessage);
                        } else {
                            if (chatMessage.getFileInfo().getStatus() == FileUploadManager.Status.StatusSuccess)
                                messages.add(chatMessage);
                        }
                    }
                }

                if (!messages.isEmpty()) {
                    // Non-file messages are prepended while file messages are appended, so sorting
                    // is what restores a consistent order before the first element is read.
                    XMPPUtils.sortMessages(messages);
                    chat.setMessages(messages);
                    ChatMessage firstMessage = messages.get(0);
                    chat.setMinSequenceNumber(firstMessage.getSequenceNumber());
                    chat.clearMessagesMap();
                    this.chats.add(chat);
                } else if (chat.getLastMessageSequenceNumber() > 0){
                    this.chats.add(chat);
                }
            } else if (chat.getLastMessageSequenceNumber() > 0){
                this.chats.add(chat);
            }
        }

        Log.d(LOG_TAG, "saveChats() finished");
    }

    public void commitAll() {
        Log.d(LOG_TAG, "commitAll()");
        updatePreferences();
    }

    /**
     * The HB timestamp is saved only when at least one chat exists.
     */
    private void updatePreferences() {
        Log.d(LOG_TAG, "updatePreferences()");
        save(gson.toJson(this.chats), unreadChatsCount);
        if (this.chats.size() > 0) {
            XMPPLocalStore xmppLocalStore = XMPPLocalStore.getXMPPLocalStore(context);
            xmppLocalStore.savePreviousHBTimestamp();
        }

        Log.d(LOG_TAG, "updatePreferences() finished");
    }

    private void commit() {
        Log.d(LOG_TAG, "commit()");
        mSharedPreferences.edit().commit();
    }

    /**
     * init() runs again in case login data became available after the first attempt. apply()
     * writes asynchronously, so the data may not be on disk when this returns.
     */
    private void save(String chatsJson, int unreadChatsCountValue) {
        Log.d(LOG_TAG, "save: unreadChatsCountValue: " + unreadChatsCountValue);
        init();

        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(CHATS_KEY, chatsJson);
            editor.putInt(UNREAD_CHATS_COUNT_KEY, unreadChatsCountValue);
            Log.d(LOG_TAG, "save: editor.commit()");
            editor.apply();
        }

        Log.d(LOG_TAG, "save() finished");
    }

    public interface ChatsCacheCallback {
        void chatsCacheLoaded(List<Chat> chats, int unreadChatsCount);
        void chatsCacheCleared();
    }
}
