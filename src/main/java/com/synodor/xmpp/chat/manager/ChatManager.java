/*
 * Keeps the app's ordered chat list in step with the XMPP chat service and fans each change out to
 * registered ChatManagerCallback listeners. UI actions (send, read, mute, search, open) are mostly
 * forwarded to the XMPPChatService built in the constructor, and that service calls back through
 * the delegate methods here, which reorder `chats`, keep `chatsTable` in step and notify listeners
 * with row positions. Composing and recording indicators share one main-looper timer that expires
 * stale entries. File uploads go out through FileUploadManager, and its progress comes back to the
 * service via onFileDataChanged. Recent chats are fetched once the user manager is ready while
 * connected; destroy saves or clears the cache before emptying all state.
 */
package com.synodor.xmpp.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.listeners.DPManagerListenerAdapter;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.UpdateDPManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.file.File;
import com.synodor.android.model.post.ChatInfoRequest;
import com.synodor.android.model.post.ChatInfoResponse;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.xmpp.chat.manager.interfaces.HasChats;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatMessageMatch;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.ChatSearchData;
import com.synodor.xmpp.chat.model.Match;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.chat.model.UserPresence;
import com.synodor.xmpp.listeners.AbstractUserManagerCallback;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Delegates the responsibility of handling xmpp (over-the-wire) messages
 * (<message> and <composing>) acks, delivery receipts, read receipts and relays
 * them to updaters/read/saved/sent objects
 */
public class ChatManager implements XMPPChatServiceDelegate, HasChats, FileUploadManagerCallback {

	private static final String TAG = ChatManager.class.getSimpleName();
	/**
	 * A participant whose composing timestamp is more than 20,000 ms older than
	 * System.currentTimeMillis() at a timer tick is treated as having stopped composing.
	 */
	private static final long DEFAULT_XMPP_COMPOSING_DELAY = 20 * 1000; // 20 secs
	/**
	 * Delay between composing timer ticks. With a 20 s expiry, an entry is cleared at the first
	 * tick after it passes 20 s, not at exactly 20 s.
	 */
	private static final long KDispatchIntervalTenSecs = 10 * 1000;
	/**
	 * Used to retry, abort and start uploads; retry and abort look a file up by its original name.
	 */
	private FileUploadManager uploadManager;

	public String searchKeyword = null;

	/**
	 * Created in the constructor with this object as its delegate; most public methods here simply
	 * forward to it.
	 */
	private XMPPChatService service;
	private List<ChatManagerCallback> chatManagerCallbacks;
	private List<ChatOptionsCallback> chatOptionsCallbacks;
	/**
	 * Ordered list whose positions are the row numbers passed to listeners. Chats with newer
	 * last-message timestamps sit toward index 0, as placed by indexForChat, except that
	 * messageSent forces a chat to row 0.
	 */
	private List<Chat> chats;
	/**
	 * Last unread count reported; listeners are only notified when a new count differs from this.
	 */
	private int unreadChatsCount;
	/**
	 * Chat id to chat, used by chatsLoadComplete to skip chats that are already listed.
	 */
	private Map<String, Chat> chatsTable;
	/**
	 * Guards against posting the composing callback twice; it is set from the result of
	 * postDelayed.
	 */
	private boolean isComposingTimerRunning = false;
	/**
	 * Makes loadChatsFromCache run only once per instance.
	 */
	private boolean loadedFromCache = false;

	// Chats started with imported users, keyed by the user's unique id
	private Map<String, Chat> importedUserChatToUserIdMap;
	private Context context;
	/**
	 * Set by connected() and cleared by disconnected(); read only by the user manager's didReady
	 * listener. isConnected() asks the instance factory instead.
	 */
	private boolean connected;
	/**
	 * Each run expires stale composing entries, then either stops or re-posts itself 10 s later,
	 * so it keeps ticking while any chat still has a fresh composing participant.
	 */
	private Runnable composingTimerCallback = new Runnable() {

		@Override
		public void run() {
			boolean stopComposingTimer = composingTimerTick();

			if (stopComposingTimer) {
				stopComposingTimer();
			} else {
				composingHandler.postDelayed(this,
						KDispatchIntervalTenSecs);
			}
		}
	};

	/**
	 * Bound to the main looper, so timer ticks and the composing-ended notifications they send run
	 * on the main thread.
	 */
	private Handler composingHandler;
	private UserManager userManager;
	private boolean appFocused;
	/**
	 * Result cache for getFilteredChats, also rebuilt in place by updateFilteredChats.
	 */
	private List<ChatSearchData> filteredChatsList = new ArrayList();
	/**
	 * The raw, untrimmed keyword that filteredChatsList was last built for.
	 */
	private String prevSearchKeyword = null;

	private VideoCallManager videoCallManager;
	/**
	 * The service receives this object in two delegate roles before the constructor has finished,
	 * so it must not depend on fields that are set later, such as uploadManager.
	 */
	public ChatManager(Context context, UserManager userManager,
					   TimestampManager timestampManager, DeltaFetcher deltaFetcher,
					   XMPPCallsManager xmppCallsManager,
					   Handler delegateHandler,
					   FileUploadManager fileUploadManager,
					   Handler callbackHandler,
					   AppSessionManager appSessionManager,
					   VideoCallManager videoCallManager) {
		this.chatManagerCallbacks = new LinkedList<ChatManagerCallback>();
		this.chatOptionsCallbacks = new LinkedList<ChatOptionsCallback>();
		this.chatsTable = new HashMap<String, Chat>();
		this.userManager = userManager;
		this.videoCallManager = videoCallManager;
		this.composingHandler = new Handler(Looper.getMainLooper());

		this.context = context;
		this.unreadChatsCount = 0;
		this.chats = Collections.synchronizedList(new ArrayList<Chat>());

		this.service = new XMPPChatService(this.userManager, this,
				this.context, timestampManager, deltaFetcher,
				xmppCallsManager, delegateHandler, this, callbackHandler, appSessionManager);

		// User changes are pushed into chat participants, and readiness of the user manager is the
		// trigger for fetching recent chats.
		this.userManager.registerListener(new AbstractUserManagerCallback() {
			@Override
			public void usersDidUpdate(UserManager userManager,
					List<User> addedUsers, List<User> deletedUsers,
					List<User> updatedUsers, String revisionNumber) {
				// Sized for exactly the updated and added users.
				List<User> usersToUpdate = new ArrayList<User>(addedUsers.size()
						+ updatedUsers.size());
				// Updated users go first, then added users. Deleted users are not passed on.
				usersToUpdate.addAll(updatedUsers);
				usersToUpdate.addAll(addedUsers);
				updateParticipants(usersToUpdate);
			}

			@Override
			public void importedContactsUpdated(UserManager userManager,
					List<Contact> deletedContacts, List<Contact> addedContacts) {

			}

			@Override
			public void didReady(UserManager userManager) {
				// When the user manager becomes ready while disconnected, no fetch happens here;
				// connected() later hands the chats to the service through
				// xmppStreamDidAuthenticate.
				if (connected) {

					/*
					 * Now as User Manager is ready fetch recent chats from server
					 */
					Log.d("feed","recentchats");
					ChatManager.this.service.fetchRecentChats(getChats());
				}
			}
		});

		this.uploadManager=fileUploadManager;
		// Registering makes upload progress, success and failure come back through
		// onProgressUpdate, onFileUploaded and onFileUploadFail.
		fileUploadManager.registerListener(this);

	}

	public List<ChatOptionsCallback> getChatOptionsCallbacks() {
		return this.chatOptionsCallbacks;
	}

	public boolean isLoading() {
		return this.service.isLoading();
	}

	public boolean refreshChats() {
		return this.service.refreshChats();
	}

	public boolean canLoadMoreChats() {
		return this.service.canLoadMoreChats();
	}

	public boolean loadMoreChats() {
		// 1-based index following the chats that already have messages
		int startIndex = 1;
		for (Chat chat : chats) {
			if (chat.getLastMessageSequenceNumber() > 0)
				startIndex++;
		}
		return this.service.loadMoreChatsFromIndex(startIndex);
	}

	public void chatOpened(Chat chat) {
		this.service.chatOpened(chat);
	}

	public void chatClosed(Chat chat) {
		this.service.chatClosed(chat);
	}

	public void focusGained() {
		this.service.focusGained();
		appFocused = true;
	}

	public void focusLost() {
		this.service.focusLost();
		appFocused = false;
	}

	public boolean isAppFocused() {
		return appFocused;
	}

	public void chatRead(Chat chat) {
		this.service.chatRead(chat);
	}

	public void messageRead(ChatMessage message, Chat chat) {
		this.service.messageRead(message, chat);
	}

	/**
	 * Acknowledges a voice message in the chat.
	 */
	public void voiceMessageAck(ChatMessage message, Chat chat) {
		this.service.VoiceMessageAck(message, chat);
	}

	public void composingStartedInChat(Chat chat) {
		this.service.composingStartedInChat(chat);
	}

	public void composingPausedInChat(Chat chat) {
		this.service.composingPausedInChat(chat);
	}

	public void recordingStartedInChat(Chat chat) {
		this.service.recordingStartedInChat(chat);
	}

	public void recordingPausedInChat(Chat chat) {
		this.service.recordingPausedInChat(chat);
	}

	public void loadOlderMessagesInChat(Chat chat) {
		this.service.loadOlderMessagesInChat(chat);
	}

	public void sendChatDelete(Chat currentChat,
						   String deletedParticipantId, ArrayList<String> deletedParticipantIds) {
		this.service.sendChatDelete(currentChat, deletedParticipantId, deletedParticipantIds);
		// If the chat is not in the list, row is -1; listeners are still told the chat changed.
		int row = chats.indexOf(currentChat);
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.changed(this, currentChat, row);
		}
	}

	public void sendMessage(String messageText, Chat chat,
			ChatMessage prevMessage) {
		// Plain sends pass message type "0" and no extra payload. callRejected and callMissed pass
		// the caller's type and no previous message.
		sendMessage(messageText, null, chat, "0",
				prevMessage);
	}

	public void callRejected(String messageText, Chat chat, String type) {
		sendMessage(messageText, null, chat, type,
				null);
	}

	public void callMissed(String messageText, Chat chat, String type) {
		sendMessage(messageText, null, chat, type,
				null);
	}

	public void sendMessage(String messageText, String extra, Chat chat,
			String messageType, ChatMessage prevMessage) {
		this.service.sendMessage(messageText, extra, chat, messageType,
				prevMessage);
	}

	public void reSendMessageInChat(ChatMessage chatMessage, Chat chat) {
		MessageFileInfo fileInfo = chatMessage.getFileInfo();
		// The file upload is restarted before the message is resent, keyed by the file's original
		// name.
		if(fileInfo!=null) {
			this.uploadManager.retryFileUpload(fileInfo.getOriginalName());
		}
		this.service.reSendMessageInChat(chatMessage, chat);
	}

	public void reSendFailedMessagesInChat(Chat chat) {
		this.service.reSendFailedMessagesInChat(chat);
	}
	
	public void muteChat(Chat chat) {
		this.service.muteChat(chat);
	}

	public void unMuteChat(Chat chat) {
		this.service.unMuteChat(chat);
	}

	public Chat startChatWithUser(User user) {
		Chat returnChat;
		// Imported users get one cached chat per unique id, so repeated calls return the same Chat
		// instead of asking the service for a new one.
		if ("IMPORTED".equals(user.getStatus())) {
			Chat newChat = null;
			// reuse the existing chat for this imported user, otherwise create it
			if (this.importedUserChatToUserIdMap == null) {
				this.importedUserChatToUserIdMap = new HashMap<String, Chat>();
			} else {
				newChat = this.importedUserChatToUserIdMap.get(user.getUniqueId());
			}
			if (newChat == null) {
				// The second argument is true for imported users; the non-imported path uses the
				// one-argument overload.
				newChat = this.service.startChatWithUser(user, true);
				this.importedUserChatToUserIdMap.put(user.getUniqueId(), newChat);
			}
			returnChat = newChat;

		} else {
			if (!TextUtils.isEmpty(user.getEmail())) {
				// Drops any cached imported-user chat whose key equals this user's email.
				if (this.importedUserChatToUserIdMap != null) { // if imported user is already added as a convo user we have to remove it
					this.importedUserChatToUserIdMap.remove(user.getEmail());
				}

			}
			returnChat =  this.service.startChatWithUser(user);
		}
		return returnChat;
	}

	public Chat startChatWithUsers(List<User> users) {
		return this.service.startChatWithUsers(users);
	}

	public Chat startChatWithUsers(List<User> users, ChatMessageMatch chatMessageMatch) {
		return this.service.startChatWithUsers(users, chatMessageMatch);
	}

	public void inviteUsers(List<User> users, Chat chat) {
		this.service.inviteUsers(users, chat);
	}

	public void leaveChat(Chat chat) {
		this.service.leaveChat(chat);
		// Composing and recording indicators for the chat are cleared locally and listeners are
		// told, since the service call alone does not do that here.
		processComposingEndedInChat(chat);
	}

	public Chat openChatFromId(String chatId, String chatTitle) {
		// A null id returns null without reaching the service; openChatFromIdChatTypeAndUsers also
		// needs non-null participants.
		return chatId != null ? this.service.openChatFromId(chatId,chatTitle) : null;
	}

	public Chat openChatFromIdChatTypeAndUsers(String chatId, Chat.ChatType type,Map<String, ChatParticipant> participants) {
		return chatId != null && participants!=null ? this.service.openChatFromIdChatTypeAndUsers(chatId, type,participants) : null;
	}

	public Chat openChatInSearch(Map<String, Object> searchMessageData) {
		return this.service.openChatInSearch(searchMessageData);
	}

	public void receivedSearchMatches(List<Match> searchMatches, Chat chat) {
		this.service.receivedSearchMatches(searchMatches, chat);
	}

	public void chatSearchOpened(Chat chat) {
		this.service.chatSearchOpened(chat);
	}

	public void chatSearchClosed(Chat chat) {
		this.service.chatSearchClosed(chat);
	}

	// ///////////////////////////////////////////////////////
	// rcv xmpp acks and receipts
	// ///////////////////////////////////////////////////////

	@Override
	public void disconnected() {
		// Cleared first so a didReady arriving during the disconnect does not start a recent-chat
		// fetch.
		this.connected = false;
		this.service.xmppStreamDidDisconnect();
		// Composing indicators are cleared in every chat and the timer is stopped instead of
		// waiting for entries to expire.
		clearComposingInAllChats();
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.didDisconnect(this);
		}
	}

	@Override
	public void connecting() {

	}

	@Override
	public void connected() {
		this.connected = true;
		Log.d(TAG, "ChatManager is connected");
		// The service gets the current chat list on authentication, before listeners hear
		// didConnect.
		this.service.xmppStreamDidAuthenticate(getChats());
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.didConnect(this);
		}
	}

	private void clearComposingInAllChats() {
		for (Chat chat : chats) {
			processComposingEndedInChat(chat);
		}
		stopComposingTimer();
	}

	/**
	 * Listeners are notified and the timer started only when the chat reports a change in
	 * composing state, so repeated composing events for the same participant do not repeat
	 * notifications.
	 */
	private void processComposingStartedByParticipantInChat(
			ChatParticipant participant, Chat chat, long timestamp) {
		if (participant != null) {
			boolean composingStarted = chat.composingStartedByParticipant(
					participant, timestamp);
			if (composingStarted) {
				startComposingTimer();
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.composingStarted(this, participant, chat);
				}
			}
		}
	}

	/**
	 * The notify flag suppresses callbacks when false; every caller in this class passes true.
	 */
	private void processComposingEndedByParticipant(
			ChatParticipant participant, Chat chat, boolean notify) {
		if (participant != null) {
			boolean composingEnded = chat
					.composingEndedByParticipant(participant);
			if (composingEnded && notify) {
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.composingEnded(this, participant, chat);
				}
			}
		}
	}

	/**
	 * Chat-wide variant: clears every composing entry and sends a single composingEnded without a
	 * participant when at least one entry was present.
	 */
	private void processComposingEndedInChat(Chat chat) {
		boolean anyComposingEnded = chat.clearAllComposing();
		if (anyComposingEnded) {
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.composingEnded(this, chat);
			}
		}
	}

	/**
	 * Recording uses the chat's composing state, so ending a recording clears the same entry a
	 * composing stop would. Only the callback differs.
	 */
	private void processRecordingEndedByParticipant(
			ChatParticipant participant, Chat chat, boolean notify) {
		if (participant != null) {
			boolean composingEnded = chat
					.composingEndedByParticipant(participant);
			if (composingEnded && notify) {
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.recordingEnded(this, participant, chat);
				}
			}
		}
	}

	/**
	 * Pure fan-out to listeners; a null message is dropped.
	 */
	private void processPlayAckMessageReceived(Chat chat, ChatMessage chatMessage, boolean notify) {
		if (chatMessage != null && notify) {
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.playAckMessageReceived(this, chat, chatMessage);
			}
		}
	}

	/**
	 * postDelayed returns false if the looper is exiting, which leaves the flag false so a later
	 * call can try again.
	 */
	private void startComposingTimer() {
		if (!isComposingTimerRunning) {
			isComposingTimerRunning = composingHandler.postDelayed(
					composingTimerCallback, KDispatchIntervalTenSecs);
			Log.d("ConvoChat:ChatManager:startComposingTimer", "================composing timer started===================");
		}
	}

	private void stopComposingTimer() {
		// Removes any pending callback even when the flag says no timer is running, so a stray
		// post cannot survive a stop.
		composingHandler.removeCallbacks(composingTimerCallback);
		if (isComposingTimerRunning) {
			isComposingTimerRunning = false;
			Log.d("ConvoChat:ChatManager:stopComposingTimer", "================composing timer stopped===================");
		}
	}

	/*
	 * remove composing participants after composing timer
	 */
	private boolean composingTimerTick() {
		Log.d("ConvoChat:ChatManager:composingTimerTick", "================composing timer tick===================");
		long now = System.currentTimeMillis();
		boolean allComposingTimeOut = true;
		for (Chat chat : chats) {
			if (chat.getComposingParticipants().size() > 0) {
				List<ChatParticipant> removedParticipants = new ArrayList<ChatParticipant>();
				for (ChatParticipant participant : chat.getComposingParticipants()) {
					long composingDelta = now - chat.getComposingParticipantsInfo().get(participant.getUserId());
					if (composingDelta > DEFAULT_XMPP_COMPOSING_DELAY) {
						// composing time out for this participant.
						// need to generate a composing paused notification.
						removedParticipants.add(participant);
					}
					else {
						// no need to update chat list view
						allComposingTimeOut = false;
						break;
					}
				}
				// Participants are ended after the inner loop rather than inside it, because
				// ending composing may change the chat's composing list that is being iterated.
				for (ChatParticipant participant : removedParticipants) {
					processComposingEndedByParticipant(participant, chat, true);
				}
			}
		}

		return allComposingTimeOut;
	}

	@Override
	public void unreadChatsCountChanged(int count) {
		Log.d("ChatManager", "unreadChatsCountChanged");
		if (this.unreadChatsCount != count) {
			this.unreadChatsCount = count;
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.unreadChatsCountChanged(this, this.unreadChatsCount);
			}
		}
	}

	@Override
	public void chatsRefreshComplete(List<Chat> newChats, boolean shouldLoadMore) {
		Log.d("ChatManager", "Chat History RefreshComplete");
		if (newChats != null && newChats.size() > 0) {
			this.chats.clear();
			this.chats.addAll(newChats);
			this.chatsTable.clear();
			for (Chat chat : this.chats) {
				this.chatsTable.put(chat.getChatId(), chat);
			}
		}
		if(shouldLoadMore) {
			refreshChats();
		}
		Log.d("ChatManager", "Notifying for Chat History Refresh Complete");
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.chatsRefreshed(this);
		}
	}

	public void updateParticipants(List<User> users) {
		this.service.updateParticipants(users);
	}

	@Override
	public void updatedChatParticipants() {
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.updatedChatParticipants(this);
		}
	}

	@Override
	public void chatsLoadComplete(List<Chat> newChats) {
		Log.d("ChatManager", "chatsLoadComplete");
		int numberOfChatsAdded = 0;
		for (int i = 0; i < newChats.size(); i++) {
			Chat chat = newChats.get(i);
			if (!this.chatsTable.containsKey(chat.getChatId())) {
				this.chats.add(chat);
				this.chatsTable.put(chat.getChatId(), chat);
				numberOfChatsAdded++;
			}
		}

		XMPPUtils.sortChats(this.chats);
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.chatsAdded(this, numberOfChatsAdded);
		}
	}

	@Override
	public void chatLoadComplete(Chat chat, String previousChatId, boolean addChat) {
		int row = this.chats.indexOf(chat);
		if (row < 0) {
			if (addChat) {
				int newRow = indexForChat(chat);
				this.chats.add(newRow, chat);
				this.chatsTable.put(chat.getChatId(), chat);
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.added(this, chat, newRow);
				}
			}
		} else {
			this.chats.remove(row);
			int newRow = indexForChat(chat);

			if (row != newRow) {
				this.chats.add(newRow, chat);
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.moved(this, chat, row, newRow);
				}
			} else {
				this.chats.add(row, chat);
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.changed(this, chat, row);
				}
			}
		}

		// loaded fires when the id matches previousChatId, even if the chat was not added because
		// addChat was false.
		if (chat.getChatId().equals(previousChatId)) {
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.loaded(this, chat);
			}
		}
	}

	@Override
	public void chatUpdated(Chat chat) {
		Log.d("ChatManager", "chatUpdated");
		int row = this.chats.indexOf(chat);
		if (row >= 0) {
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.changed(this, chat, row);
			}
		}
	}

	@Override
	public void chatMarkedRead(Chat chat) {
		Log.d("ChatManager", "chatMarkedRead");
		int row = this.chats.indexOf(chat);
		if (row >= 0) {
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.changed(this, chat, row);
			}
		}
	}

	/**
	 * Resets the list and the unread count and cleans the service. The table and listeners are
	 * left as they are; destroy clears those.
	 */
	public void clean() {
		this.chats.clear();
		unreadChatsCount = 0;
		if(service!=null) {
			service.clean();
		}
	}

	public boolean isConnected() {
		// Asks the shared instance factory for live XMPP state instead of reading the connected
		// field.
		return ConvoInstanceFactory.getInstance(this.context).isXMPPConnected();
	}

	public boolean isConnecting() {
		return ConvoInstanceFactory.getInstance(this.context).isXMPPConnecting();
	}

	@Override
	public void historyMessagesLoadComplete(List<ChatMessage> messages,
			Chat chat) {
		Log.d("ChatManager", "olderMessagesLoadComplete");
		// With a null chat, listeners are still called with 0 messages. The final true marks these
		// as older messages.
		int numberOfMessages = chat != null ? chat.prependMessages(messages)
				: 0;

		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.messagesAdded(this, chat, numberOfMessages, true);
		}
	}

	public void loadChatsFromCache() {
		if (!this.loadedFromCache) {
			this.service.loadChatsFromCache();
			this.loadedFromCache = true;
		}
	}

	public void clearChatsCache() {
		this.service.clearChatsCache();
	}

	/** Marks a file message's file as held on this device once its download at path exists. */
	public void loadFileInMessage(ChatMessage message, boolean isLocal, String path, boolean fileExist) {
		// The local flag is set only when the caller says the file exists, the message has file
		// info, and the path really exists on disk.
		if (fileExist && message.getFileInfo() != null && new java.io.File(path).exists()) {
			message.getFileInfo().setLocal(isLocal);
		}
	}

	public void sendFilesInChat(Chat chat, String messageText) {
		this.service.sendFilesInChat(chat, messageText);
	}

	public void filesSelectedInChat(Chat chat, File file,ChatMessage message) {
		// The service records the selection first; the upload then reports back through the
		// FileUploadManagerCallback methods below.
		this.service.filesSelectedInChat(chat, file,message);
		file.setAppInstanceId(6);
		this.uploadManager.uploadFile(file);
	}

	public void onFileDataChanged(File file) {
		this.service.onFileDataChanged(file);
	}


	public void cancelMessage(ChatMessage message, Chat chat) {
		// File info is read before the service cancels the message and is used afterwards to abort
		// the upload by its original name.
		MessageFileInfo fileInfo = message.getFileInfo();
		this.service.cancelMessage(message, chat);
		if(fileInfo!=null) {
			this.uploadManager.abortFileUpload(fileInfo.getOriginalName());
		}
	}

	@Override
	public void newerMessagesLoadComplete(List<ChatMessage> messages,
			Chat chat) {
		int numberOfMessages = 0;
		if (chat != null) {
			Log.d("ChatManager", "appending "+messages.size()+" messages to chat.");
			// Newer messages are appended; listeners get false for the older-messages flag. A null
			// chat still notifies with 0.
			numberOfMessages = chat.appendMessages(messages);
		}
		Log.d("ChatManager", "Sending notification to "+chatManagerCallbacks.size()+" listeners");
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.messagesAdded(this, chat, numberOfMessages, false);
		}
	}

	@Override
	public void messageSent(ChatMessage message, Chat chat) {
		Log.d("ChatManager", "messageSent");
		chat.addMessage(message);
		
		int row;

		//new chat title sent receive
		if (message.isTypeChatTitleUpdate()) {
			chat.setTemporaryTitle(message.getMessageText());
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.chatTitleUpdated(this, chat);
			}
		} else if (message.isTypeChatIcon()) {
			chat.setChatIcon(message.getChatIcon());
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.chatIconUpdated(this, chat);
			}
		}

		// Invite chats keep their position and send no added, moved or changed callback, but
		// sentInChat below still fires.
		if (chat.isInviteChat()) {
			// do not move chat to front/top if it is an invite chat
		} else {
			row = this.chats.indexOf(chat);
			if (row < 0) {
				row = 0;
				this.chats.add(row, chat);
				this.chatsTable.put(chat.getChatId(), chat);
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.added(this, chat, row);
				}
			} else if (row > 0) {
				int startRow = row;
				row = 0;
				this.chats.remove(startRow);
				this.chats.add(row, chat);
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.moved(this, chat, startRow, row);
				}
			} else {
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.changed(this, chat, row);
				}
			}
		}

		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.sentInChat(this, message, chat);
		}
	}

	@Override
	public void sentMessageReceivedAtServer(ChatMessage message, Chat chat) {
		Log.d("ChatManager", "sentMessageReceivedAtServer");
		chat.messageUpdated(message);
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.sentReceivedAtServerInChat(this, message, chat);
		}
	}

	/**
	 * Assumes `chats` is ordered by descending last-message timestamp and returns the first row
	 * holding a strictly older chat, so ties go after existing equals. For example, [300, 200,
	 * 200, 100] with a new 200 gives row 3; an empty list gives 0.
	 */
	private int indexForChat(Chat chat) {
		int row = 0;
		for (Chat iterChat : chats) {
			if (chat.getLastMessageTimestamp() > iterChat
					.getLastMessageTimestamp()) {
				break;
			}
			row++;
		}
		return row;
	}

	@Override
	public void messageReceived(ChatMessage message, Chat chat) {
		Log.d("ChatManager", "messageReceived");
		int row;
		if (!message.getSenderId().equals(this.userManager.getThisUser().getUserId())) {
			ChatParticipant sender = chat.participantForId(message.getSenderId());
			processComposingEndedByParticipant(sender, chat, true);
		}
		chat.addMessage(message);

		//chat title update received
		if (message.isTypeChatTitleUpdate()) {
			chat.setTitle(message.getMessageText());
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.chatTitleUpdated(this, chat);
			}
		} else if (message.isTypeChatIcon()) {
			chat.setChatIcon(message.getChatIcon());
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.chatIconUpdated(this, chat);
			}
		}

		// in case chat for a given message added to table then just update UI
		row = this.chats.indexOf(chat);
		if (row < 0) {
			row = indexForChat(chat);
			Log.d("ConvoChat:ChatManager:messageReceived", "Chat added at index:"+row);
			this.chats.add(row, chat);
			this.chatsTable.put(chat.getChatId(), chat);
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.added(this, chat, row);
			}
		} else if (row > 0) {
			int startRow = row;
			// The chat is removed before indexForChat runs so it is not compared against itself.
			this.chats.remove(startRow);
			row = indexForChat(chat);

			if (startRow != row) {
				this.chats.add(row, chat);
				Log.d("ConvoChat:ChatManager:messageReceived", "Chat moved from index:"+startRow+" to index:"+row);
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.moved(this, chat, startRow, row);
				}
			} else {
				this.chats.add(row, chat);
				Log.d("ConvoChat:ChatManager:messageReceived", "Chat changed at index:"+row);
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.changed(this, chat, row);
				}
			}
		} else {
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.changed(this, chat, row);
			}
		}

		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.received(this, message, chat);
		}
	}

	@Override
	public void messageRead(ChatMessage message, Chat chat, ChatParticipant participant) {
		Log.d("ChatManager", "messageRead");
		int row = chat.getMessages().indexOf(message);

		if (row >= 0) {
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.read(this, message, row, participant, chat);
			}
		}
	}

	@Override
	public void composingStartedByParticipant(ChatParticipant participant,
			Chat chat, long timestamp) {
		Log.d("ChatManager", "composingStartedByParticipant");
		processComposingStartedByParticipantInChat(participant, chat, timestamp);
	}

	@Override
	public void composingEndedByParticipant(ChatParticipant participant,
			Chat chat) {
		Log.d("ChatManager", "composingEndedByParticipant");
		processComposingEndedByParticipant(participant, chat, true);
	}

	@Override
	public void composingEndedInChat(Chat chat) {
		processComposingEndedInChat(chat);
	}

	@Override
	public void muteStatusChangedForChat(Chat chat) {
		// Forwards the mute change to listeners.
		Log.d("ChatManager", "composingEndedByParticipant");
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.muteStatusChangedForChat(this, chat);
		}
	}

	/**
	 * A listener registered after the count became nonzero is told the count at once; a count of 0
	 * is not replayed.
	 */
	public void registerListener(ChatManagerCallback eventListener) {
		this.chatManagerCallbacks.add(eventListener);

		if (this.unreadChatsCount > 0) {
			eventListener.unreadChatsCountChanged(this, this.unreadChatsCount);
		}
	}

	public void unregisterListener(ChatManagerCallback eventListener) {
		this.chatManagerCallbacks.remove(eventListener);
	}

	public void registerOptionsListener(ChatOptionsCallback eventListener) {
		this.chatOptionsCallbacks.add(eventListener);
	}

	public void unregisterOptionsListener(ChatOptionsCallback eventListener) {
		this.chatOptionsCallbacks.remove(eventListener);
	}

	@Override
	public void didChangePresenceOfUser(User user) {
		// Only going offline matters: any chat that still has this user marked as composing gets a
		// composing-ended notification for them.
		if (user.getPresenceStatus() == UserPresence.OFFLINE) {
			for (Chat chat : chats) {
				boolean participantDidOffline = chat
						.getComposingParticipantsInfo().containsKey(
								user.getUserId());
				if (participantDidOffline) {
					ChatParticipant participant = chat
							.participantForId(user.getUserId());
					processComposingEndedByParticipant(participant, chat, true);
				}
			}
		}
	}

	public Chat getChat(String chatId) {
		return getChat(chatId, false);
	}

	/**
	 * With did_dn_work_sync_lol true, a chat the service does not know is opened by id with the
	 * placeholder title "Loading...".
	 */
	public Chat getChat(String chatId, boolean did_dn_work_sync_lol) {
		Chat chat = this.service.getChat(chatId);
		if (chat == null && did_dn_work_sync_lol) {
			chat = this.service.openChatFromId(chatId, "Loading...");
		}
		return chat;
	}

	@Override
	public List<Chat> getChats() {
		return this.chats;
	}

	public List<ChatSearchData> getFilteredChats() {
		return filteredChatsList;
	}

	/**
	 * Null or empty input gives an empty immutable list. Repeating the previous raw keyword
	 * returns the cached list without rescanning. Otherwise runs of spaces collapse and the text
	 * is trimmed: "  team   alpha " becomes "team alpha", split into lowercase ["team", "alpha"].
	 * The tokens and the normalized keyword go to Chat.matches, and P2P chats are excluded.
	 */
	public List<ChatSearchData> getFilteredChats(String keyword) {
		if (StringUtils.isNullOrEmpty(keyword))
			return Collections.emptyList();
		// The comparison uses the untrimmed keyword, so "team" and "team " count as different
		// searches.
		if (keyword.equals(prevSearchKeyword))
			return filteredChatsList;
		filteredChatsList = new ArrayList<ChatSearchData>();
		prevSearchKeyword = keyword;
		this.userManager.getThisUser();
		keyword = keyword.trim().replaceAll(" +", " ");
		String[] strings = keyword.toLowerCase().split(" ");
		for (Chat chat : this.chats) {
			if (!chat.isP2PChat()) {
				boolean match = chat.matches(strings, keyword);
				if (match) {
					filteredChatsList.add(new ChatSearchData(chat, null, keyword, false, true));
				}
			}
		}
		Collections.sort(filteredChatsList);
		return filteredChatsList;
	}

	@Override
	public void messageSendFailedInChat(ChatMessage message, Chat chat,int displayMsgCode) {
		// Failures without a chat are logged nowhere and not reported to listeners.
		if (chat != null) {
			Log.d("ConvoChat:ChatManager:messageSendFailedInChat", "Failed to send message "+message.getMessageText());
			for (ChatManagerCallback callback : this.chatManagerCallbacks) {
				callback.failedToSendMessageInChat(this, message, chat,displayMsgCode);
			}
		}
	}

	public Chat processRemoteNotification(Map<String, String> pushNotificationData,boolean isBackground) {
		return this.service.processRemoteNotification(pushNotificationData,isBackground);
	}

	/**
	 * Replaces the list object used by every method; chatsTable is not rebuilt to match.
	 */
	public void setChats(List<Chat> chats) {
		this.chats = chats;
	}

	/**
	 * An empty list is not saved, which leaves any previously saved chats in place.
	 */
	private void saveChats() {
		if (!this.chats.isEmpty())
			this.service.saveChats(this.chats, this.unreadChatsCount);
	}

	public void commitChats() {
		this.service.commitChats();
	}

	void sendMessageChatIconUpdated(Chat chat, int chatIcon) {
		// Icon updates are sent only for a nonzero icon on a non-null chat that is not P2P.
		if (chatIcon != 0) {
			if (chat != null) {
				if (!chat.isP2PChat()) {
					this.service.sendMessageChatIconUpdated(chat, chatIcon);
				}
			}
		}
	}

	public void sendMessageChatTitleUpdated(Chat chat, String chatName) {
		// Empty names are ignored; otherwise the name is trimmed and sent only if it differs from
		// the current title.
		if (!TextUtils.isEmpty(chatName)) {
			chatName = chatName.trim();
			if (!chatName.equals(chat.getTitle())) {
				this.service.sendMessageChatTitleUpdated(chat, chatName);
			}
		}
	}

	public void destroy(boolean clearCache) {
		// The cache is cleared or saved before the list is emptied, since saveChats reads the
		// list. Listeners are dropped last, so no notifications reach them afterwards.
		if(clearCache) {
			clearChatsCache();
		}
		else if (!this.chats.isEmpty()) {
			saveChats();
		}

		this.service.destroy();
		this.chatManagerCallbacks.clear();
		this.chatsTable.clear();
		this.chats.clear();
	}

	@Override
	public long lastMessageTimestampOfLastChat() {
		long lastMessageTimestamp = -1;
		if (this.chats != null && this.chats.size() > 0) {
			Chat chat = this.chats.get(this.chats.size() - 1);
			lastMessageTimestamp = chat.getLastMessageTimestamp();
		}
		return lastMessageTimestamp;
	}

	@Override
	public void fetchedMessagesForSearchInChat(Chat chat, ChatMessage lastMessage, boolean success) {
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.fetchedSearchMessagesInChat(this, chat, lastMessage, success);
		}
	}

	@Override
	public void receivedSearchMatchesForChat(Chat chat) {
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.receivedSearchMatchesForChat(this, chat);
		}
	}

	@Override
	public void receivedSearchMessagesInChat(Chat chat, boolean success) {
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.receivedSearchMessagesInChat(this, chat, success);
		}
	}

	@Override
	public void changedUploadProgressForFileMessage(ChatMessage message, Chat chat) {
		if (message != null && chat != null) {
			// The row is the message's index within the chat; progress for messages not in the
			// list is dropped.
			int row = chat.getMessages().indexOf(message);
			if (row != -1) {
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.updatedUploadProgressForFileMessage(this, message, chat, row);
				}
			}
		}
	}

	@Override
	public void removedMessageInChat(ChatMessage message, Chat chat) {
		// Re-sorts using Chat's natural ordering instead of XMPPUtils.sortChats, and tells
		// listeners only that a message was removed.
		Collections.sort(this.chats);
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.removedMessageInChat(this, message, chat);
		}
	}

	@Override
	public void thisUserLeftEmptyChat(Chat chat) {
		// Removes the chat from both the list and the table before listeners are told.
		this.chats.remove(chat);
		this.chatsTable.remove(chat.getChatId());

		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.removedEmptyChat(this, chat);
		}
	}

	@Override
	public void receivedAcksInGroupChat(Chat chat, List<ChatParticipant> participants) {
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.receivedAcksInGroupChat(this, chat, participants);
		}
	}

	@Override
	public void chatTitleUpdated(Chat chat) {
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.chatTitleUpdated(this, chat);
		}
	}

	@Override
	public void chatLoadFailed(String chatId) {
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.chatLoadFailed(this, chatId);
		}
	}

	@Override
	public void chatUpdateFailed() {
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.chatUpdateFailed();
		}
	}

	@Override
	public void chatUpdate(ArrayList<String> deletedParticipants) {
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.chatUpdate(deletedParticipants);
		}
	}

	@Override
	public void recordingStartedByParticipant(ChatParticipant participant,
			Chat chat, long timestamp) {
		Log.d("ChatManager", "recordingStartedByParticipant");
		processRecordingStartedByParticipantInChat(participant, chat, timestamp);
	}

	/**
	 * Recording starts go through the chat's composing state and start the same expiry timer, so a
	 * silent recorder also expires after 20 s.
	 */
	private void processRecordingStartedByParticipantInChat(
			ChatParticipant participant, Chat chat, long timestamp) {
		if (participant != null) {
			boolean recordingStarted = chat.composingStartedByParticipant(
					participant, timestamp);
			if (recordingStarted) {
				startComposingTimer();
				for (ChatManagerCallback callback : this.chatManagerCallbacks) {
					callback.recordingStarted(this, participant, chat);
				}
			}
		}
	}

	@Override
	public void recordingEndedByParticipant(ChatParticipant participant,
			Chat chat) {
		Log.d("ChatManager", "recordingEndedByParticipant");
		processRecordingEndedByParticipant(participant, chat, true);
	}

	@Override
	public void playAckMessageReceived(Chat chat, ChatMessage chatMessage) {
		Log.d("ChatManager", "playMessageAck");
		processPlayAckMessageReceived(chat, chatMessage, true);
	}

	public void updateThisUser(User thisUser) {
		// Each chat gets the new user object, followed by one participants-updated notification
		// per listener.
		for (Chat chat : this.chats) {
			chat.setThisUser(thisUser);
		}
		for (ChatManagerCallback callback : this.chatManagerCallbacks) {
			callback.updatedChatParticipants(this);
		}
	}

	@Override
	public void onUploadStart(File file) {

	}

	/**
	 * Progress, success and failure all route the file to the service through onFileDataChanged;
	 * start and abort events are ignored.
	 */
	@Override
	public void onProgressUpdate(File file) {
		onFileDataChanged(file);
	}

	@Override
	public void onFileUploaded(File file) {

		onFileDataChanged(file);
	}

	@Override
	public void onFileUploadFail(File file) {

		onFileDataChanged(file);
	}

	@Override
	public void onFileUploadAborted(File file) {

	}

	/**
	 * Rebuilds filteredChatsList in place from three sources and sorts it. previousChatList is
	 * also pruned in place to the entries whose chat id is not in selectedChatsMap: previous [A,
	 * B] with A selected becomes [B]. The result is previous, then chatList, then
	 * selectedChatList, before sorting. prevSearchKeyword is left as is, so a repeat of that
	 * keyword returns this merged list.
	 */
	public List<ChatSearchData> updateFilteredChats(List<ChatSearchData> chatList, Map<String,ChatSearchData> selectedChatsMap, List<ChatSearchData> previousChatList,List<ChatSearchData> selectedChatList) {
		if (previousChatList != null && !previousChatList.isEmpty()) {
			List<ChatSearchData> removedSelectedChats = new ArrayList<>();
			for (ChatSearchData selectedData : previousChatList) {
				ChatSearchData inSelectedList = selectedChatsMap.get(selectedData.getChatId());
				if (inSelectedList == null) {
					removedSelectedChats.add(selectedData);
				}
			}
			previousChatList.clear();
			previousChatList.addAll(removedSelectedChats);
		}
		filteredChatsList.clear();
		if (previousChatList != null && !previousChatList.isEmpty()) {
			filteredChatsList.addAll(previousChatList);
		}
		if (chatList != null && !chatList.isEmpty()) {
			filteredChatsList.addAll(chatList);
		}
		if (selectedChatList != null && !selectedChatList.isEmpty()) {
			filteredChatsList.addAll(selectedChatList);
		}
		Collections.sort(filteredChatsList);
		return filteredChatsList;
	}


	public void sendCallStartPacket(Chat chat, List<String> userIds, List<String> deviceIds, String callId, String roomId, String callMode) {
		// Forwards call setup details to the service unchanged.
		this.service.sendCallStartPacket(chat,userIds,deviceIds,callId,roomId,callMode);
	}

	public void getRoomInformation(String callId, Callback<ArrayList<String>> callback) {
		// Room details come from the video call manager, not the chat service.
		this.videoCallManager.getVideoCallMessage(callId,callback);
	}

	public void registerToUpdateDPManager(UpdateDPManager updateDP) {
		// Picture updates reported by chat id become chat-icon messages, so the filters in
		// sendMessageChatIconUpdated apply, including skipping ids with no known chat.
		updateDP.registerListener(new DPManagerListenerAdapter(){
			@Override
			public void imageUpdated(String chatId, int chatIcon) {
				Chat chat = getChat(chatId);
				sendMessageChatIconUpdated(chat,chatIcon);
			}
		});

	}



	public void sendCallPacket(Chat chat, ConvoCallInfo callInfo, String userId, String deviceId) {
			// Forwards the call state for one user and device to the service.
			this.service.sendCallStatePacket(chat,callInfo,userId,deviceId);
	}

	public void sendChatParticipantsRequest(ChatInfoRequest request, final Callback<ChatInfoResponse> callback) {

		ServerCommunicator.sendChatParticipantsDetail(request, new ServerResponseReceiver.Receiver(){

			@Override
			public void onReceiveResultSuccess(Object response, ConvoObject convoObject) {
				// Success always reports status 200 with the cast response. Failure reports a null
				// response with the server's status code, and a null callback means neither is
				// delivered.
				if(callback!=null) {
					callback.call((ChatInfoResponse) response, 200);
				}
			}

			@Override
			public void onReceiveResultFailure(String failureCode, String message, ConvoObject convoObject, int statusCode) {
				if(callback!=null) {
					callback.call(null, statusCode);
				}
			}

			@Override
			public void onReceiveResultProgress(int current, int total) {

			}

		}, context, ConvoInstanceFactory.getInstance().getServerManager());
	}
}
