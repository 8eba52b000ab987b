/*
 * Merges the user directory and the chat list into one searchable data source for a list screen,
 * listening to both a ChatManager and a UserManager. Without a keyword, the shown users are the
 * sorted users plus on-domain contacts, minus anyone who is the other side of a P2P chat, and
 * these lists are rebuilt whenever either manager reports changes. With a keyword, filter()
 * filters users on a background thread and posts the result to the main thread. It then asks the
 * server for matching chats, a page at a time, after a delay of up to one second, and caches the
 * results per keyword. Listeners hear of each change, getCount() sums the rows an adapter needs,
 * and incoming call system messages are routed from here to the call service.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.ChatAndUserManagerListener;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.managers.CallXmppSignalingManager;
import com.synodor.android.native_call.utils.CallIntent;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatMessageMatch;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.ChatSearchData;
import com.synodor.xmpp.chat.model.FilteredChatsRequest;
import com.synodor.xmpp.chat.model.FilteredChatsResponse;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.Message;

public class ChatAndUserManager implements UserManagerCallback, ChatManagerCallback {

    static final String TAG = ChatAndUserManager.class.getSimpleName();

    /**
     * Upper bound, in milliseconds, between the start of a user filter and the start of the server
     * chat search; the filter's own running time is subtracted from it.
     */
    private static final long CHAT_SEARCH_DELAY = 1000;

    private Context context;
    private UserManager userManager;
    private ChatManager chatManager;
    private final AppSessionManager appSessionManager;
    private final ServerManager serverManager;
    /**
     * Every loop over listeners below is wrapped in synchronized (listeners), because a
     * synchronizedSet only guards single calls and iterating it without the lock can fail on a
     * concurrent add or remove.
     */
    private final Set<ChatAndUserManagerListener> listeners = Collections.synchronizedSet(new HashSet<ChatAndUserManagerListener>());
    /**
     * Background thread running the current user filter; filter() interrupts it before starting
     * another, and the results it posts are dropped unless their keyword is still current.
     */
    private Thread filteringThread;
    private Thread importedUsersFilteringThread;
    /**
     * Chat search results cached for previousSearchKey; they are reused when the same keyword is
     * searched again and extended as more pages arrive.
     */
    private List<ChatSearchData> previousFilteredChatsData;
    /**
     * Snapshot of the ChatManager's local filtered chats, taken when a search starts at offset 0
     * and handed to updateFilteredChats to merge with server results.
     */
    private List<ChatSearchData> localFilteredChatsList;
    private Map<String, ChatSearchData> previousFilteredChatsMap;
    /**
     * Whether the server reported more chat pages for the current keyword; while it is true,
     * imported contacts are neither filtered nor counted.
     */
    private boolean canFetchFurther;
    private boolean previousCanFetchFurther;
    /**
     * Sorted users minus P2P chat partners; the base list shown when no keyword is applied.
     */
    private List<User> filteredUserList;
    /**
     * User rows actually displayed, returned by getUsers(); holds either the base list plus
     * contacts or the users matching the keyword.
     */
    private List<User> keywordFilteredUserList;
    /**
     * Imported contacts matching the keyword, filled only once chat paging is exhausted.
     */
    private List<User> keywordFilteredContactsList;
    private boolean isDestroyed;
    /**
     * True from the start of a search or page request until its server response or failure; while
     * true, getCount() adds one loading row.
     */
    boolean loadingInProgress;
    private String previousSearchKey;
    /**
     * Offset of the next chat page request, moved in steps of 20.
     */
    private int fromIndex;
    /**
     * All users matching the current keyword; their ids go with every chat search request, and
     * they restore keywordFilteredUserList after a failed fetch.
     */
    List<User> allFilteredUsers;
    /**
     * Lowercased, trimmed keyword of the active search, or null when there is none; background
     * results are compared with it to drop stale ones.
     */
    String searchKeyword = null;
    /**
     * Main-looper handler, so filter results and the delayed chat fetch change the lists on the UI
     * thread.
     */
    Handler handler;
    /**
     * Set when a chat is added, moved or changed, so that the next new keyword drops the cached
     * results instead of reusing them; cleared when fresh server results arrive.
     */
    private boolean previousFilteredChatsInvalidated = false;
    /**
     * Keyword that produced the currently shown filtered users; filter() uses it to decide whether
     * those rows can stay visible while a new filter runs.
     */
    private String userListFilteredkeyword;

    public ChatAndUserManager(Context context, ChatManager manager, UserManager userManager,
                              AppSessionManager appSessionManager, ServerManager serverManager) {
        this.context = context;
        this.chatManager = manager;
        this.userManager = userManager;
        this.appSessionManager = appSessionManager;
        this.serverManager = serverManager;

        // Registers for both managers' callbacks; logoutPerformed later unregisters through the
        // instances held by ConvoInstanceFactory.
        this.chatManager.registerListener(this);
        this.userManager.registerListener(this);

        // A new ArrayList, so later removals never change the UserManager's own list; the two
        // keyword lists are presized to it, and fillKeywordFilteredUserList seeds the displayed
        // rows.
        filteredUserList = new ArrayList<>(userManager.getSortedUserList());
        keywordFilteredUserList = new ArrayList<>(filteredUserList.size());
        keywordFilteredContactsList = new ArrayList<>(filteredUserList.size());
        fillKeywordFilteredUserList();
        previousFilteredChatsData = new ArrayList<>();
        localFilteredChatsList = new ArrayList<>();
        previousFilteredChatsMap = new HashMap<>();
        allFilteredUsers = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
    }

    public void logoutPerformed() {
        Log.d("ChatAndUserManager", "logoutPerformed");
        // Without a context nothing is unregistered; otherwise this object is removed from the
        // chat and user managers that the instance factory returns.
        if (context != null) {
            ConvoInstanceFactory.getInstance(context).getChatManager().unregisterListener(this);
            ConvoInstanceFactory.getInstance(context).getUserManager().unregisterListener(this);
        }
    }

    public void addListener(ChatAndUserManagerListener listener) {
        listeners.add(listener);
    }

    /**
     * Rebuilds filteredUserList from scratch, removes every user who is the other participant of a
     * P2P chat in the given list, then notifies listeners. Null chats and chats without a type are
     * skipped. Used when the whole chat list is refreshed; removeFewP2PUsersFromUserList is the
     * incremental variant.
     */
    public void removeP2PUsersFromUserList(List<Chat> chats) {
        filteredUserList = new ArrayList<>(userManager.getSortedUserList());

        for (int i = 0; i<chats.size(); i++) {
            Chat chat = chats.get(i);
            if (chat == null || chat.getChatType() == null) {
                continue;
            }
            if (Chat.ChatType.KChatTypeP2P.equals(chat.getChatType())) {
                removeSingleP2PUserFromList(chat);
            }
        }
        synchronized (listeners) {
            for (ChatAndUserManagerListener listener : listeners) {
                listener.onUsersListUpdated();
            }
        }
    }

    /**
     * Same removal, driven by search results: for each P2P result, the participant other than the
     * logged-in user is removed from both user lists. Nothing is removed while the logged-in user
     * is unknown. failedToFetchFilteredChats calls this to keep users with matching chats out of
     * the user rows.
     */
    public void removeFewP2PUsersFromFilteredUserList(List<ChatSearchData> chatSearchDatas) {
        for (int i = 0; i < chatSearchDatas.size(); i++) {
            ChatSearchData chatSearchData = chatSearchDatas.get(i);
            if (Chat.ChatType.KChatTypeP2P.equals(chatSearchData.getChatType())) {
                User thisUser = userManager.getThisUser();
                if (thisUser != null) {
                    removeSingleP2PUserFromList(chatSearchData.getOtherParticipant(thisUser.getUserId()));
                }
            }
        }
        synchronized (listeners) {
            for (ChatAndUserManagerListener listener : listeners) {
                listener.onUsersListUpdated();
            }
        }
    }

    /**
     * Incremental variant: removes P2P partners from the current lists without rebuilding them
     * first, so earlier removals stay in effect.
     */
    public void removeFewP2PUsersFromUserList(List<Chat> chats) {
        for (int i = 0; i<chats.size(); i++) {
            Chat chat = chats.get(i);
            if (chat == null || chat.getChatType() == null) {
                continue;
            }
            if (Chat.ChatType.KChatTypeP2P.equals(chat.getChatType())) {
                removeSingleP2PUserFromList(chat);
            }
        }
        synchronized (listeners) {
            for (ChatAndUserManagerListener listener : listeners) {
                listener.onUsersListUpdated();
            }
        }
    }

    /**
     * Resolves the participant to a User through the UserManager and removes it from the base list
     * and the displayed list. List.remove matches by equals, so the User returned must equal the
     * stored one. A null participant or an unknown id leaves both lists unchanged.
     */
    public void removeSingleP2PUserFromList(ChatParticipant chatParticipant) {
        if (chatParticipant != null) {
            User userFromId = userManager.getUserFromId(chatParticipant.getUserId());
            if (userFromId != null) {
                filteredUserList.remove(userFromId);
                keywordFilteredUserList.remove(userFromId);
            }
        }
    }

    /**
     * Non-P2P chats are ignored; for a P2P chat, the participant other than the logged-in user's
     * id is looked up and removed.
     */
    public void removeSingleP2PUserFromList(Chat chat) {
        if (Chat.ChatType.KChatTypeP2P.equals(chat.getChatType())) {
            User thisUser = userManager.getThisUser();
            if (thisUser != null) {
                removeSingleP2PUserFromList(chat.getOtherParticipant(thisUser.getUserId()));
            }
        }
    }

    private boolean removeFromFilteredList(String userId) {
        for (int i = 0; i < filteredUserList.size(); i++) {
            User user = filteredUserList.get(i);
            if (user.getUserId().equals(userId)) {
                filteredUserList.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Row total for the list adapter: users, plus one when there is no current login data, plus
     * either the matching contacts (keyword set and no more chat pages) or one extra row (no
     * keyword and not a guest), plus a loading row, a load-more-chats row and the chats. Example:
     * 5 users, logged in, keyword set, paging done, 2 contacts, not loading, 3 filtered chats
     * gives 5 + 2 + 3 = 10.
     */
    public int getCount() {
        int totalCount = getUsers().size();
        if (LoginInformation.getCurrentLoginData() == null) {
            totalCount += 1;
        }
        if (isSearchKeywordApplied()) {
            if (!canFetchFurther) {
                totalCount += keywordFilteredContactsList.size();
            }
        } else if (!appSessionManager.isGuestUser()) {
            totalCount++;
        }
        totalCount += isLoadingInProgress() ? 1 : 0;
        totalCount += isShowLoadingChats() ? 1 : 0;
        totalCount += getChatsCount();
        return totalCount;
    }

    /**
     * Counts the full chat list when there is no keyword, and the ChatManager's filtered chats for
     * the current keyword otherwise.
     */
    public int getChatsCount() {
        return (TextUtils.isEmpty(searchKeyword) ? getChats() : getFilteredChats()).size();
    }

    public boolean isSearchKeywordApplied() {
        return !TextUtils.isEmpty(searchKeyword);
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    /**
     * Called when chats change; rebuilds the base list and refreshes the displayed rows only when
     * no keyword is active.
     */
    public void updateChat() {
        filteredUserList = new ArrayList<>(userManager.getSortedUserList());
        updateUsersListMayBe();
    }

    /**
     * Skipped while a keyword is active, because the displayed users then come from filter results
     * and refilling would overwrite them. The order matters: the rows are refilled from the base
     * list first, then P2P partners are removed from both lists.
     */
    private void updateUsersListMayBe() {
        if (searchKeyword == null) {
            fillKeywordFilteredUserList();
            removeFewP2PUsersFromUserList(chatManager.getChats());
        }
    }

    /**
     * Reapplies the current keyword. With the same non-empty keyword, filter() only interrupts the
     * running filter and starts no new search; with null it restores the unfiltered lists.
     */
    public void updateUser() {
        filter(searchKeyword);
    }

    public List<Chat> getChats() {
        return chatManager.getChats();
    }

    public List<ChatSearchData> getFilteredChats() {
        return chatManager.getFilteredChats(searchKeyword);
    }

    public void setChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    public List<User> getUsers() {
        return keywordFilteredUserList;
    }

    public List<User> getContacts() {
        return keywordFilteredContactsList;
    }

    /**
     * A load-more-chats row appears only in the unfiltered view, when chats exist and the
     * ChatManager says more can be loaded.
     */
    public boolean isShowLoadingChats() {
        return TextUtils.isEmpty(searchKeyword) && !chatManager.getChats().isEmpty() && chatManager.canLoadMoreChats();
    }

    public boolean isShowSpinner() {
        return chatManager.isConnected() && chatManager.isLoading();
    }

    @Override
    public void willConnect(ChatManager manager) {
    }

    @Override
    public void didConnect(ChatManager manager) {
    }

    @Override
    public void didDisconnect(ChatManager manager) {
    }

    @Override
    public void chatUpdate(ArrayList<String> audibleChatIdsSet) {
    }

    @Override
    public void chatUpdateFailed() {
    }

    @Override
    public void added(ChatManager manager, Chat addedChat, int index) {
        // The new chat's P2P partner leaves the user lists at once, and the cached search results
        // are marked stale because the chat set changed.
        removeSingleP2PUserFromList(addedChat);
        previousFilteredChatsInvalidated = true;
        synchronized (listeners) {
            Iterator<ChatAndUserManagerListener> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ChatAndUserManagerListener listener = iterator.next();
                listener.onUsersListUpdated();
            }
        }
    }

    @Override
    public void chatsRefreshed(ChatManager manager) {
        // A full refresh rebuilds the user list against all current chats.
        removeP2PUsersFromUserList(chatManager.getChats());
    }

    @Override
    public void chatsAdded(ChatManager manager, int addedCount) {
        // Newly added chats only remove their partners from the current lists.
        removeFewP2PUsersFromUserList(manager.getChats());
    }

    @Override
    public void loaded(ChatManager manager, Chat chat) {
    }

    @Override
    public void sentInChat(ChatManager manager, ChatMessage message, Chat chat) {
    }

    @Override
    public void failedToSendMessageInChat(ChatManager manager, ChatMessage message, Chat chat, int errorCode) {
    }

    @Override
    public void read(ChatManager manager, ChatMessage message, int index, ChatParticipant participant, Chat chat) {
    }

    @Override
    public void playAckMessageReceived(ChatManager manager, Chat chat, ChatMessage message) {
    }

    @Override
    public void composingStarted(ChatManager manager, ChatParticipant participant, Chat chat) {
    }

    @Override
    public void composingEnded(ChatManager manager, Chat chat) {
    }

    @Override
    public void composingEnded(ChatManager manager, ChatParticipant participant, Chat chat) {
    }

    @Override
    public void updatedChatParticipants(ChatManager manager) {
    }

    @Override
    public void unreadChatsCountChanged(ChatManager manager, int unreadChats) {
    }

    @Override
    public void removedEmptyChat(ChatManager manager, Chat chat) {
    }

    @Override
    public void moved(ChatManager manager, Chat chat, int fromIndex, int toIndex) {
        // Chat order changed, so the cached search results no longer match; they are dropped at
        // the next new keyword.
        previousFilteredChatsInvalidated = true;
    }

    /**
     * Also resets previousSearchKey, so the next search cannot take the cached-keyword branch of
     * filter().
     */
    private void clearPreviousFilteredChats() {
        previousCanFetchFurther = false;
        previousFilteredChatsData.clear();
        previousFilteredChatsMap.clear();
        localFilteredChatsList.clear();
        previousSearchKey = null;
    }

    @Override
    public void changed(ChatManager manager, Chat changedChat, int index) {
        previousFilteredChatsInvalidated = true;
    }

    @Override
    public void removedMessageInChat(ChatManager manager, ChatMessage message, Chat chat) {
    }

    @Override
    public void received(ChatManager manager, ChatMessage message, Chat chat) {
        // Each received message is checked for call signaling.
        handleCallMessage(message, chat);
    }

    /**
     * Entry point for searching. Each call first interrupts the running user filter and clears the
     * loading flag. A null or blank keyword clears the keyword here and in the ChatManager and
     * restores the unfiltered lists. A new keyword starts a background user filter and schedules
     * the server chat search; repeating the current keyword starts nothing.
     */
    public void filter(String searchKeyword) {
        if (filteringThread != null && !filteringThread.isInterrupted()) {
            filteringThread.interrupt();
        }
        loadingInProgress = false;

        if (searchKeyword == null || searchKeyword.trim().length() == 0) {
            chatManager.searchKeyword = null;
            this.searchKeyword = null;
            keywordFilteredContactsList.clear();
            fillKeywordFilteredUserList();
        } else {
            // Lowercasing and trimming here make "Ann " and "ann" the same keyword in the equality
            // checks below and in the cache.
            searchKeyword = searchKeyword.toLowerCase().trim();
            chatManager.searchKeyword = searchKeyword;
            if (this.searchKeyword == null
                    || !this.searchKeyword.equals(searchKeyword)) {
                if (searchKeyword.equalsIgnoreCase("[]crash[]")) {
                    throw new RuntimeException("Ignore this exception. This exception is for crash testing.");
                }
                // Cached results are kept unless the chat set changed since they were fetched.
                if (previousFilteredChatsInvalidated) {
                    clearPreviousFilteredChats();
                }
                // A new keyword restarts paging at offset 0 and forgets the previous matching
                // users and the fetch state.
                this.fromIndex = 0;
                this.searchKeyword = searchKeyword;
                allFilteredUsers.clear();
                canFetchFurther = false;
                // A private copy, so the background thread iterates a list that no other code
                // holds.
                final List<User> listToIterate = new ArrayList<>(userManager.getSortedUserList());
                // Captured as finals, so the background callbacks compare against the values at
                // start, not against later changes to the fields.
                final String finalSearchKeyword = this.searchKeyword;
                final String finalPreviousSearchKey = previousSearchKey;
                final long startTime = System.currentTimeMillis();
                loadingInProgress = true;
                // The filter callback posts its results to the main thread, then schedules the
                // chat fetch so that it starts about CHAT_SEARCH_DELAY after the filter began.
                // Example: a filter taking 300 ms posts the fetch 700 ms later; one taking 1500 ms
                // gives Math.max(0, -500) = 0, so the fetch runs at once. No fetch is scheduled
                // when the keyword equals the cached previousSearchKey.
                filteringThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UserManager.filteredSortedUserList(finalSearchKeyword, null, listToIterate, new Callback<List<User>>() {
                            @Override
                            public void call(final List<User> filteredUsers, int reason) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        filteredUsersReceived(filteredUsers, finalSearchKeyword);
                                    }
                                });
                                long timeTaken = System.currentTimeMillis() - startTime;
                                Log.d(TAG, "Users Filter took " + timeTaken + "ms to execute.");
                                if (!finalSearchKeyword.equals(finalPreviousSearchKey)) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only a keyword that is still current starts a server
                                            // request, so rapid typing sends a request only for
                                            // the last keyword held for the delay.
                                            if (finalSearchKeyword.equals(ChatAndUserManager.this.searchKeyword)) {
                                                loadingInProgress = true;
                                                fetchFilteredChats(allFilteredUsers);
                                            }
                                        }
                                    }, Math.max(0, CHAT_SEARCH_DELAY - timeTaken));
                                }
                            }
                        });
                    }
                });
                filteringThread.start();

                chatManager.getFilteredChats(searchKeyword);
                // Same keyword as the cached search: the cached chats and fetch state are restored
                // without a server round trip, and contacts are filtered for a non-guest user once
                // paging is exhausted.
                if (searchKeyword.equals(previousSearchKey)) {
                    canFetchFurther = previousCanFetchFurther;
                    keywordFilteredUserList.addAll(allFilteredUsers);
                    updateFilteredChats(previousFilteredChatsData,
                            previousFilteredChatsMap,
                            localFilteredChatsList,
                            null);
                    if (!canFetchFurther && !appSessionManager.isGuestUser()) {
                        filterImportedContacts(searchKeyword);
                    }
                } else if (TextUtils.isEmpty(userListFilteredkeyword)
                        || !searchKeyword.startsWith(userListFilteredkeyword)
                        && !userListFilteredkeyword.startsWith(searchKeyword)) {
                    // Reached when no filtered keyword exists yet, or when the new keyword neither
                    // extends nor is a prefix of the one behind the shown users, e.g. "ann" to
                    // "bob"; the stale rows are cleared. From "ann" to "anna" they stay visible
                    // until the new filter result replaces them.
                    keywordFilteredUserList.clear();
                }
            }
        }
    }

    /**
     * Main-thread delivery of a user filter result. Results for a keyword that is no longer
     * current are dropped. Otherwise the full match set goes into allFilteredUsers for chat
     * requests and is copied into the displayed list before listeners are notified.
     */
    void filteredUsersReceived(List<User> filteredUsers, String userListFilteredkeyword) {
        if (userListFilteredkeyword.equals(searchKeyword)) {
            this.userListFilteredkeyword = userListFilteredkeyword;
            allFilteredUsers.clear();
            allFilteredUsers.addAll(filteredUsers);
            keywordFilteredUserList.clear();
            keywordFilteredUserList.addAll(allFilteredUsers);
            synchronized (listeners) {
                for (ChatAndUserManagerListener listener : listeners) {
                    listener.onUsersListUpdated();
                }
            }
        }
    }

    /**
     * Contacts are accepted only for the current keyword, and only when no more chat pages remain;
     * otherwise the list is emptied, matching getCount, which counts contacts only in that state.
     * Listeners are notified in both cases.
     */
    private void filteredContactsReceived(List<User> filteredUsers, String searchKeyword) {
        if (searchKeyword.equals(this.searchKeyword)) {
            this.keywordFilteredContactsList.clear();
            if (!canFetchFurther) {
                keywordFilteredContactsList.addAll(filteredUsers);
            }
            synchronized (listeners) {
                for (ChatAndUserManagerListener listener : listeners) {
                    listener.onContactsFiltered(this);
                }
            }
        }
    }

    /**
     * Sends one page request for up to 20 chats from fromIndex, carrying the matching users' ids
     * and the keyword. On the first page the ChatManager's current filtered chats are snapshotted
     * into localFilteredChatsList and a search analytics event is sent. The response arrives
     * through the receiver adapter.
     */
    void fetchFilteredChats(Collection<User> filteredUsers) {
        if (fromIndex == 0) {
            localFilteredChatsList.clear();
            localFilteredChatsList.addAll(chatManager.getFilteredChats());
            MixPanelEventSender.sendApplyChatsSearch();
        }
        FilteredChatsRequest convoObject = makeFilterChatRequest(fromIndex, 20, filteredUsers, searchKeyword);
        ServerResponseReceiver.ReceiverAdapter<FilteredChatsResponse> receiver = new ServerResponseReceiver.ReceiverAdapter<FilteredChatsResponse>() {
            @Override
            public void onReceiveResultSuccess(FilteredChatsResponse filteredChatsResponse, ConvoObject message) {
                chatsReceivedFromServer(filteredChatsResponse, (FilteredChatsRequest) message);
            }

            @Override
            public void onReceiveResultFailure(String errorStatus, String msg, ConvoObject message, int reason) {
                failedToFetchFilteredChats();
            }
        };
        ServerCommunicator.fetchFilteredChats(convoObject, receiver, context, serverManager);
    }

    /**
     * Undoes the page advance made by mayBeLoadMoreFilteredChats: with fromIndex 40 the next try
     * starts from 20 again, and 0 stays 0. The displayed users are reset to all matches minus
     * those whose P2P chat appears in the filtered chats, and listeners get onChatFilterFailed.
     */
    private void failedToFetchFilteredChats() {
        loadingInProgress = false;
        if (fromIndex >= 20) {
            fromIndex -= 20;
        }
        keywordFilteredUserList.clear();
        keywordFilteredUserList.addAll(allFilteredUsers);
        removeFewP2PUsersFromFilteredUserList(chatManager.getFilteredChats(searchKeyword));
        synchronized (listeners) {
            for (ChatAndUserManagerListener listener : listeners) {
                listener.onChatFilterFailed(this);
            }
        }
    }

    public boolean canFetchFurther() {
        return canFetchFurther;
    }

    /**
     * Handles one page of server chat results. A response for an older keyword, or one arriving
     * after destroy, is ignored. Otherwise the fetch state is taken from the response, and contact
     * filtering starts for non-guests once no pages remain.
     */
    private void chatsReceivedFromServer(FilteredChatsResponse filteredChatsResponse, FilteredChatsRequest request) {
        String searchKeyword = this.searchKeyword;
        String receivedKeyword = request.getSearchTerm();

        if (!receivedKeyword.equals(searchKeyword) || isDestroyed) {
            return;
        }
        loadingInProgress = false;
        previousFilteredChatsInvalidated = false;
        previousCanFetchFurther = canFetchFurther = filteredChatsResponse.canFetchFurther();

        if (!canFetchFurther && !appSessionManager.isGuestUser()) {
            filterImportedContacts(searchKeyword);
        }

        List<ChatMessageMatch> chatMessageResultList = filteredChatsResponse.getChatMessageMatches();
        int size = chatMessageResultList.size();
        if (size == 0) {
            // An empty page still notifies listeners, with an empty list and the request's offset.
            notifyOnChatFiltered(Collections.<ChatSearchData>emptyList(), receivedKeyword, request.getFrom(), filteredChatsResponse.canFetchFurther());
            return;
        }
        final List<ChatSearchData> chatSearchDatas = new ArrayList<>(size);
        final Map<String, ChatSearchData> chatSearchDataMap = new HashMap<>(size);
        // Matches that are neither message matches nor group chats are skipped; the rest become
        // ChatSearchData keyed by chat id and linked to the local Chat when the ChatManager knows
        // it.
        for (ChatMessageMatch chatMessageMatch : chatMessageResultList) {
            if (!(chatMessageMatch.isMessageMatch()
                    || Message.Type.groupchat.toString().equals(chatMessageMatch.getChatType()))) {
                continue;
            }
            ChatSearchData chatSearchData = new ChatSearchData(chatMessageMatch, receivedKeyword);
            chatSearchDatas.add(chatSearchData);
            String chatId = chatMessageMatch.getChatId();

            chatSearchDataMap.put(chatId, chatSearchData);
            Chat chat = chatManager.getChat(chatId);
            if (chat != null) {
                chatSearchData.setChat(chat);
            }
        }

        // previousSearchKey equals the keyword only for later pages of the same search or for a
        // repeated search; in that case the page is merged against the cache and appended to it.
        // The first page for a new keyword replaces the cache and becomes the cached keyword.
        boolean isRelatedKeyword = searchKeyword.equals(previousSearchKey);
        updateFilteredChats(chatSearchDatas,
                chatSearchDataMap,
                localFilteredChatsList,
                isRelatedKeyword ? previousFilteredChatsData : null);
        if (isRelatedKeyword) {
            previousFilteredChatsData.addAll(chatSearchDatas);
            previousFilteredChatsMap.putAll(chatSearchDataMap);
        } else {
            previousSearchKey = searchKeyword;
            previousFilteredChatsData = chatSearchDatas;
            previousFilteredChatsMap = chatSearchDataMap;
        }

        notifyOnChatFiltered(chatSearchDatas, receivedKeyword, request.getFrom(), filteredChatsResponse.canFetchFurther());
    }

    private void filterImportedContacts(final String searchKeyword) {
        // Filters the UserManager's on-domain contacts on a second background thread, after
        // interrupting any previous one. It uses the current searchKeyword field and posts the
        // result to filteredContactsReceived on the main thread.
        if (importedUsersFilteringThread != null && !importedUsersFilteringThread.isInterrupted()) {
            importedUsersFilteringThread.interrupt();
        }
        final String finalSearchKeyword = this.searchKeyword;
        final List<Contact> onDomainContacts = userManager.getOnDomainContacts();
        // Contacts are copied into a User list so the shared user filter routine can process them.
        final List<User> listToIterate = new ArrayList<>(onDomainContacts.size());
        listToIterate.addAll(onDomainContacts);
        importedUsersFilteringThread = new Thread(new Runnable() {
            @Override
            public void run() {
                UserManager.filteredSortedUserList(finalSearchKeyword, null, listToIterate, new Callback<List<User>>() {
                    @Override
                    public void call(final List<User> filteredContacts, int reason) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                filteredContactsReceived(filteredContacts, finalSearchKeyword);
                            }
                        });
                    }
                });
            }
        });
        importedUsersFilteringThread.start();
    }

    private void notifyOnChatFiltered(List<ChatSearchData> filteredChats, String receivedKeyword, int from, boolean canFetchFurther) {
        // Once no pages remain, the ChatManager's filtered chats for the keyword are requested
        // again before listeners receive this page with its keyword and offset.
        if (!canFetchFurther) {
            chatManager.getFilteredChats(receivedKeyword);
        }
        synchronized (listeners) {
            for (ChatAndUserManagerListener listener : listeners) {
                listener.onChatFiltered(this, filteredChats, receivedKeyword, from);
            }
        }
    }

    private List<ChatSearchData> updateFilteredChats(List<ChatSearchData> chatSearchDatas, Map<String, ChatSearchData> chatSearchDataMap, List<ChatSearchData> localFilteredChatsList, List<ChatSearchData> previousFilteredChatsData) {
        return chatManager.updateFilteredChats(chatSearchDatas, chatSearchDataMap, localFilteredChatsList, previousFilteredChatsData);
    }

    private FilteredChatsRequest makeFilterChatRequest(int from, int size, Collection<User> filteredUsers, String searchKeyword) {
        // Returns null when there is no login data or login user; otherwise a request for size
        // chats from offset from, with the users' ids. The id list is built in both cases.
        FilteredChatsRequest request = null;
        LoginData loginData = appSessionManager.getLoginData();
        List<String> userIds = new ArrayList<>(filteredUsers.size());
        for (User user : filteredUsers) {
            userIds.add(user.getUserId());
        }
        if (loginData != null && loginData.getUser() != null) {
            request = new FilteredChatsRequest(from, size, userIds, searchKeyword);
        }

        return request;
    }

    @Override
    public void userInfoCallFailed(UserManager manager, String error) {
    }

    @Override
    public void userIndexDidChange(UserManager manager, int currentIndex, int oldIndex) {
    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager manager, String stampString) {
    }

    @Override
    public void usersSyncedInDatabase(UserManager manager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
    }

    @Override
    public void loginUserUpdated(User loginUser) {
    }

    @Override
    public void didSynchronizeUsersPresence(UserManager manager) {
        // A presence sync rebuilds the base list; the displayed rows follow only when no keyword
        // is active.
        filteredUserList = new ArrayList<>(userManager.getSortedUserList());
        updateUsersListMayBe();
    }

    @Override
    public void willSynchronizeUsersPresence(UserManager manager) {
    }

    @Override
    public void presenceDidChange(UserManager manager, User user) {
    }

    @Override
    public void usersDidUpdate(UserManager manager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
        // User changes rebuild the base list the same way, without using the added, deleted or
        // updated lists.
        filteredUserList = new ArrayList<>(userManager.getSortedUserList());
        updateUsersListMayBe();
    }

    @Override
    public void importedContactsUpdated(UserManager manager, List<Contact> addedContacts, List<Contact> removedContacts) {
    }

    /**
     * Displayed rows when there is no keyword: the base list, followed by on-domain contacts for
     * non-guest users; a null contact list adds nothing. Listeners are notified on every call,
     * including from the constructor, when none are registered yet.
     */
    private void fillKeywordFilteredUserList() {
        keywordFilteredUserList.clear();
        keywordFilteredUserList.addAll(filteredUserList);
        if (!appSessionManager.isGuestUser()) {
            List<Contact> onDomainContacts = userManager.getOnDomainContacts();
            if (onDomainContacts != null) {
                keywordFilteredUserList.addAll(onDomainContacts);
            }
        }
        synchronized (listeners) {
            for (ChatAndUserManagerListener listener : listeners) {
                listener.onUsersListUpdated();
            }
        }
    }

    @Override
    public void didReady(UserManager manager) {
    }

    @Override
    public void didReceiveUserInfo(UserManager manager, GetUserInfoResponse userInfo) {
    }

    @Override
    public void didReceiveCustomUserInfo(UserManager manager, UserPfrofileModel userInfo) {
    }

    @Override
    public void userCustomInfoCallFailed(UserManager manager, String error) {
    }

    @Override
    public void userManagerDidDisconnect(UserManager manager) {
    }

    @Override
    public void usersInvited(UserManager manager, int InvitedUsersCount, int errorCode) {
    }

    @Override
    public void chatIconUpdated(ChatManager manager, Chat chat) {
    }

    @Override
    public void chatTitleUpdated(ChatManager manager, Chat chat) {
    }

    @Override
    public void fetchedSearchMessagesInChat(ChatManager manager, Chat chat, ChatMessage message, boolean del) {
    }

    @Override
    public void receivedSearchMessagesInChat(ChatManager manager, Chat chat, boolean delete) {
    }

    @Override
    public void receivedSearchMatchesForChat(ChatManager manager, Chat chat) {
    }

    public void destroy(boolean deleteListeners) {
        // After this flag is set, server chat responses are ignored; removing all listeners stops
        // further notifications.
        isDestroyed = true;
        listeners.clear();
    }

    public boolean isLoadingInProgress() {
        return loadingInProgress;
    }

    @Override
    public void updatedUploadProgressForFileMessage(ChatManager manager, ChatMessage message, Chat chat, int progress) {
    }

    @Override
    public void messagesAdded(ChatManager manager, Chat chat, int addedCount, boolean isOlderMessage) {
    }

    @Override
    public void recordingStarted(ChatManager manager, ChatParticipant participant, Chat chat) {
    }

    @Override
    public void recordingEnded(ChatManager manager, ChatParticipant participant, Chat chat) {
    }

    /**
     * Starts the next chat page only when the server said more exist and no request is in flight;
     * the offset moves by 20 first, e.g. 0 to 20. If building or sending the request throws, the
     * offset and loading flag are restored and the exception is logged. Returns whether a request
     * was started.
     */
    public boolean mayBeLoadMoreFilteredChats() {
        boolean mayBeLoad = canFetchFurther && !loadingInProgress;
        if (mayBeLoad) {
            loadingInProgress = true;
            int existingFromIndex = this.fromIndex;
            fromIndex += 20;
            try {
                fetchFilteredChats(allFilteredUsers);
            } catch (Exception e) {
                loadingInProgress = false;
                this.fromIndex = existingFromIndex;
                Log.w(TAG, "Exception while fetching more filtered chats, Exception message:" + e.getMessage(), e);
            }
        }
        return mayBeLoad;
    }

    public void openChatFromIdChatTypeAndUsers(String oldChatId, Chat.ChatType chatType, Map<String, ChatParticipant> userIdToChatParticipant) {
        chatManager.openChatFromIdChatTypeAndUsers(oldChatId, chatType, userIdToChatParticipant);
    }

    @Override
    public void muteStatusChangedForChat(ChatManager manager, Chat chat) {

    }

    @Override
    public void chatLoadFailed(ChatManager manager, String message) {

    }

    @Override
    public void sentReceivedAtServerInChat(ChatManager manager, ChatMessage msg, Chat chat) {

    }

    @Override
    public void receivedAcksInGroupChat(ChatManager manager, Chat chat, List<ChatParticipant> participants) {

    }

    /**
     * Routes call-signaling system messages that carry call info with participants to the call
     * service. Messages more than 30 seconds older than the device time are only logged; a
     * difference of 45000 ms, for example, is ignored. Codes 110 and 111 are always forwarded, and
     * the others only while the call XMPP signaling connection reports not connected.
     */
    private void handleCallMessage(ChatMessage message, Chat chat) {

        android.util.Log.d(TAG, "handleCallMessage: " + message.getSystemMessage());
        if (context == null) return;

        if (message != null && message.getCallInfo() != null) {
            if (message.getCallInfo().getCallParticipants() != null) {

                Calendar calendar = Calendar.getInstance();
                long currentTime = calendar.getTimeInMillis();

                // A message timestamped ahead of device time gives a negative difference and also
                // passes the check.
                long diff = currentTime - message.getTimestamp();

                if (diff < 30000) {  // Allow max delay of 30 seconds
                    android.util.Log.d(TAG, "handleCallMessage: Processing call");

                    // System message codes of call events
                    switch (message.getSystemMessage()) {
                        case 110:
                            CallIntent.sendCallIncomingIntentToCallService(context, message);
                            break;
                        case 501:
                            if (!CallXmppSignalingManager.isCallXmppConnected()) {
                                CallIntent.sendCallRingingIntentToCallService(context, message);
                            }
                            break;
                        case 502:
                            if (!CallXmppSignalingManager.isCallXmppConnected()) {
                                CallIntent.sendCallAcceptedIntentToCallService(context, message);
                            }
                            break;
                        case 113:
                            if (!CallXmppSignalingManager.isCallXmppConnected()) {
                                CallIntent.sendCallBusyIntentToCallService(context, message);
                            }
                            break;
                        case 115:
                            if (!CallXmppSignalingManager.isCallXmppConnected()) {
                                CallIntent.sendCallMissedToCallService(context, message);
                            }
                            break;
                        // Both codes lead to the call-end intent.
                        case 114:
                        case 117:
                            if (!CallXmppSignalingManager.isCallXmppConnected()) {
                                CallIntent.sendCallEndIntentToCallService(context, message);
                            }
                            break;
                        case 116:
                            if (!CallXmppSignalingManager.isCallXmppConnected()) {
                                CallIntent.sendCallLeftIntentToCallService(context, message);
                            }
                            break;
                        case 111:
                            CallIntent.sendAddUserCallIntentToCallService(context, message);
                            break;
                        default:
                            break;
                    }
                } else {
                    android.util.Log.d("ConvoCall", "handleCallMessage: True Time check false -> diff = " + diff);
                }

            }
        }
    }
}
