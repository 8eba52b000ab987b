package com.synodor.xmpp.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.Log;
import com.synodor.xmpp.chat.manager.chat.ChatsDiskManager;
import com.synodor.xmpp.chat.manager.chat.ChatsLoader;
import com.synodor.xmpp.chat.manager.interfaces.ChatFilesManagerDelegate;
import com.synodor.xmpp.chat.manager.interfaces.ChatsLoaderDelegate;
import com.synodor.xmpp.chat.manager.interfaces.HasChats;
import com.synodor.xmpp.chat.manager.interfaces.MessagesLoaderDelegate;
import com.synodor.xmpp.chat.manager.interfaces.SearchManagerDelegate;
import com.synodor.xmpp.chat.manager.messages.MessagesDiskManager;
import com.synodor.xmpp.chat.manager.messages.MessagesLoader;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatMessageMatch;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.ChatSearchInfo;
import com.synodor.xmpp.chat.model.Match;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat service behind ChatManager. It owns the chat map shared by the chats, messages, files
 * and search managers, forwards ChatManager's requests to them, and turns their callbacks into
 * XMPPChatServiceDelegate events, delivered on the callback handler's thread.
 */
public class XMPPChatService implements ChatsLoaderDelegate, MessagesLoaderDelegate, SearchManagerDelegate,
		ChatFilesManagerDelegate, ChatsDiskManager.ChatsCacheCallback {

	private static final String TAG = XMPPChatService.class.getSimpleName();

	private final XMPPChatServiceDelegate delegate;
	private final UserManager userManager;
	private final DeltaFetcher deltaFetcher;
	private final Handler callbackHandler;
	private final Map<String, Chat> chatIdToChatMap;
	private final ChatsLoader chatsLoader;
	private final MessagesLoader messagesLoader;
	private final MessagesDiskManager messagesDiskManager;
	private final ChatsDiskManager chatsDiskManager;
	private final ChatFilesManager chatFilesManager;
	private final SearchManager searchManager;
	/** Ids of chats opened by id whose load is still awaited; their load is reported as loaded. */
	private final Set<String> chatsBeingOpened = Collections.synchronizedSet(new HashSet<String>());

	public XMPPChatService(UserManager userManager, XMPPChatServiceDelegate delegate, Context context,
						   TimestampManager timestampManager, DeltaFetcher deltaFetcher,
						   XMPPCallsManager xmppCallsManager, Handler delegateHandler, HasChats hasChats,
						   Handler callbackHandler, AppSessionManager appSessionManager) {
		this.delegate = delegate;
		this.userManager = userManager;
		this.deltaFetcher = deltaFetcher;
		this.callbackHandler = callbackHandler;
		this.chatIdToChatMap = Collections.synchronizedMap(new HashMap<String, Chat>());
		this.messagesDiskManager = new MessagesDiskManager(context);

		this.chatsLoader = new ChatsLoader(userManager, chatIdToChatMap, timestampManager, context, hasChats,
				messagesDiskManager, deltaFetcher);
		this.chatsLoader.addDelegate(this);
		this.messagesLoader = new MessagesLoader(userManager, timestampManager, chatsLoader, chatIdToChatMap,
				context, xmppCallsManager, messagesDiskManager);
		this.messagesLoader.addDelegate(this);
		this.chatFilesManager = new ChatFilesManager(messagesLoader, chatIdToChatMap, delegateHandler);
		this.chatFilesManager.setDelegate(this);
		this.searchManager = new SearchManager();
		this.searchManager.setDelegate(this);
		this.chatsDiskManager = new ChatsDiskManager(context, delegateHandler, userManager, appSessionManager);
		this.chatsDiskManager.addChatsCacheCallback(this);
		this.deltaFetcher.setChatIdToChatMap(chatIdToChatMap);
	}

	/** Runs r on the callback handler's thread: at once when already there, else posted. */
	private void notifyDelegate(Runnable r) {
		if (Looper.myLooper() == callbackHandler.getLooper()) {
			r.run();
		} else {
			callbackHandler.post(r);
		}
	}

	// ///////////////////////////////////////////////////////
	// requests from ChatManager
	// ///////////////////////////////////////////////////////

	public boolean isLoading() {
		return chatsLoader.isLoadingChats();
	}

	public boolean refreshChats() {
		return chatsLoader.refreshChats();
	}

	public boolean canLoadMoreChats() {
		return chatsLoader.canLoadMoreChats();
	}

	public boolean loadMoreChatsFromIndex(int startIndex) {
		return chatsLoader.loadMoreChatsFromIndex(startIndex);
	}

	public void chatOpened(Chat chat) {
		messagesLoader.chatOpened(chat);
	}

	/** Leaving the chat window ends this user's composing indicator there. */
	public void chatClosed(Chat chat) {
		messagesLoader.thisUserComposingInChat(chat, MessagesLoader.ComposingStatus.stop);
	}

	public void focusGained() {
		chatsLoader.focusGained();
	}

	public void focusLost() {
		chatsLoader.focusLost();
	}

	public void chatRead(Chat chat) {
		chatsLoader.chatRead(chat);
	}

	public void messageRead(ChatMessage message, Chat chat) {
		messagesLoader.messageRead(message, chat);
	}

	public void VoiceMessageAck(ChatMessage message, Chat chat) {
		messagesLoader.VoiceMessageAck(message, chat);
	}

	public void composingStartedInChat(Chat chat) {
		messagesLoader.thisUserComposingInChat(chat, MessagesLoader.ComposingStatus.start);
	}

	public void composingPausedInChat(Chat chat) {
		messagesLoader.thisUserComposingInChat(chat, MessagesLoader.ComposingStatus.stop);
	}

	public void recordingStartedInChat(Chat chat) {
		messagesLoader.thisUserRecordingInChat(chat, MessagesLoader.ComposingStatus.start);
	}

	public void recordingPausedInChat(Chat chat) {
		messagesLoader.thisUserRecordingInChat(chat, MessagesLoader.ComposingStatus.stop);
	}

	public void loadOlderMessagesInChat(Chat chat) {
		messagesLoader.loadOlderMessagesInChat(chat);
	}

	/** action is "1" (delete for me) or "2" (delete for everyone). */
	public void sendChatDelete(Chat chat, String action, ArrayList<String> messageIds) {
		messagesLoader.sendChatDelete(chat.getChatId(), chat.isP2PChat() ? "chat" : "groupchat", action, messageIds);
	}

	/** extra is a video call URL sent in place of the text; system is the system-message code. */
	public void sendMessage(String messageText, String extra, Chat chat, String system, ChatMessage linkedMessage) {
		messagesLoader.sendMessage(messageText, extra, chat, null, true, system, linkedMessage);
	}

	public void reSendMessageInChat(ChatMessage chatMessage, Chat chat) {
		if (chatMessage.getFileInfo() != null) {
			chatFilesManager.reTryUploadMessageFile(chatMessage, chat);
		}
		messagesLoader.reSendMessageInChat(chatMessage, chat, true, false);
	}

	/** Resends every message of the chat that the server never confirmed and that is not being sent. */
	public void reSendFailedMessagesInChat(Chat chat) {
		for (ChatMessage message : new ArrayList<>(chat.getMessages())) {
			if (message.getSequenceNumber() == 0 && !message.isRetrying()) {
				reSendMessageInChat(message, chat);
			}
		}
	}

	public void muteChat(Chat chat) {
		chatsLoader.muteChat(chat);
	}

	public void unMuteChat(Chat chat) {
		chatsLoader.unMuteChat(chat);
	}

	public Chat startChatWithUser(User user) {
		return chatsLoader.startChatWithUser(user, false);
	}

	public Chat startChatWithUser(User user, boolean isInvite) {
		return chatsLoader.startChatWithUser(user, isInvite);
	}

	public Chat startChatWithUsers(List<User> users) {
		return chatsLoader.startChatWithUsers(users);
	}

	public Chat startChatWithUsers(List<User> users, ChatMessageMatch chatMessageMatch) {
		return chatsLoader.startChatWithUsers(users, chatMessageMatch);
	}

	public void inviteUsers(List<User> users, Chat chat) {
		messagesLoader.inviteUsers(users, chat);
	}

	/** Pending file uploads in the chat are cancelled first, then the chat is left. */
	public void leaveChat(final Chat chat) {
		chatFilesManager.cancelAllMessagesInChat(chat, new Runnable() {
			@Override
			public void run() {
				messagesLoader.leaveChat(chat);
			}
		});
	}

	/**
	 * The chat with this id, loaded from the server. Until the load answers, an unknown chat is a
	 * placeholder with the given title that the load then fills in.
	 */
	public Chat openChatFromId(String chatId, String chatTitle) {
		Chat chat = chatIdToChatMap.get(chatId);
		if (chat == null) {
			chat = new Chat(chatId, chatTitle, null, Chat.ChatType.KChatTypeGroup, 0, 0, 0, false, userManager.getThisUser());
			chatIdToChatMap.put(chatId, chat);
		}
		chatsBeingOpened.add(chatId);
		chatsLoader.loadChat(chatId);
		return chat;
	}

	public Chat openChatFromIdChatTypeAndUsers(String chatId, Chat.ChatType type, Map<String, ChatParticipant> participants) {
		Chat chat = chatIdToChatMap.get(chatId);
		if (chat == null) {
			chat = new Chat(chatId, null, null, type, 0, 0, 0, false, userManager.getThisUser());
			for (ChatParticipant participant : participants.values()) {
				chat.addParticipant(participant);
			}
			chatIdToChatMap.put(chatId, chat);
		}
		chatsBeingOpened.add(chatId);
		chatsLoader.loadChat(chatId);
		return chat;
	}

	/**
	 * Opens a chat at a search result. The map holds chatId, chatType, users (participant ids),
	 * isTextSearch, textWord and, for a text search, messageId and messageSeqNum.
	 */
	public Chat openChatInSearch(Map<String, Object> searchMessageData) {
		String chatId = (String) searchMessageData.get("chatId");
		if (chatId == null) {
			return null;
		}
		Chat chat = chatIdToChatMap.get(chatId);
		boolean chatNeedsLoad = chat == null;
		if (chatNeedsLoad) {
			Map<String, ChatParticipant> participants = new HashMap<>();
			Object users = searchMessageData.get("users");
			if (users instanceof List) {
				for (Object userId : (List<?>) users) {
					participants.put(String.valueOf(userId), new ChatParticipant(String.valueOf(userId), null,
							ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, 0));
				}
			}
			Chat.ChatType type = "chat".equals(String.valueOf(searchMessageData.get("chatType")))
					? Chat.ChatType.KChatTypeP2P : Chat.ChatType.KChatTypeGroup;
			chat = openChatFromIdChatTypeAndUsers(chatId, type, participants);
		}
		boolean isTextSearch = Boolean.TRUE.equals(searchMessageData.get("isTextSearch"));
		Match match = null;
		if (isTextSearch && searchMessageData.get("messageSeqNum") instanceof Number) {
			match = new Match(((Number) searchMessageData.get("messageSeqNum")).intValue(),
					(String) searchMessageData.get("messageId"));
		}
		ChatSearchInfo searchInfo = new ChatSearchInfo((String) searchMessageData.get("textWord"), match,
				chatNeedsLoad, isTextSearch, callbackHandler);
		searchInfo.setDataSource(chat);
		searchInfo.setDelegate(chat);
		chat.setSearchInfo(searchInfo);
		chat.setSearch(true);
		return chat;
	}

	public void receivedSearchMatches(List<Match> searchMatches, Chat chat) {
		if (chat.getSearchInfo() != null) {
			chat.getSearchInfo().matchesReceived(searchMatches);
		}
	}

	public void chatSearchOpened(Chat chat) {
		searchManager.startSearchInChat(chat);
	}

	public void chatSearchClosed(Chat chat) {
		chat.setSearch(false);
		chat.setSearchInfo(null);
	}

	/**
	 * The chat named by a push notification (key chatId). A known chat is returned and its news
	 * fetched; an unknown one is loaded and null is returned until it arrives.
	 */
	public Chat processRemoteNotification(Map<String, String> pushNotificationData, boolean isBackground) {
		String chatId = pushNotificationData.get("chatId");
		if (chatId == null) {
			return null;
		}
		Chat chat = chatIdToChatMap.get(chatId);
		if (chat == null) {
			chatsLoader.loadChat(chatId);
		} else if (!isBackground) {
			deltaFetcher.fetchRecentChats();
		}
		return chat;
	}

	public Chat getChat(String chatId) {
		return chatId != null ? chatIdToChatMap.get(chatId) : null;
	}

	/** Gives chat participants the names that the user directory now holds. */
	public void updateParticipants(List<User> users) {
		synchronized (chatIdToChatMap) {
			for (Chat chat : chatIdToChatMap.values()) {
				for (User user : users) {
					ChatParticipant participant = chat.participantForId(user.getUserId());
					if (participant != null && user.getName() != null) {
						participant.setName(user.getName());
					}
				}
			}
		}
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.updatedChatParticipants();
			}
		});
	}

	/** Asks for recent chats when a heartbeat baseline exists, else reloads the chat list. */
	public void fetchRecentChats(List<Chat> chats) {
		if (!deltaFetcher.fetchRecentChats()) {
			chatsLoader.refreshChats();
		}
	}

	/** After login: without any chat yet, the chat list is loaded from the server. */
	public void xmppStreamDidAuthenticate(List<Chat> chats) {
		deltaFetcher.setChatIdToChatMap(chatIdToChatMap);
		if (chats.isEmpty() && chatIdToChatMap.isEmpty()) {
			chatsLoader.refreshChats();
		}
	}

	public void xmppStreamDidDisconnect() {
		deltaFetcher.stopHeartBeat();
	}

	public void saveChats(List<Chat> chats, int unreadChatsCount) {
		chatsDiskManager.saveChats(chats);
		chatsDiskManager.saveUnreadChatsCount(unreadChatsCount);
	}

	public void commitChats() {
		chatsDiskManager.commitAll();
		messagesDiskManager.commitAll();
	}

	public void loadChatsFromCache() {
		chatsDiskManager.loadChatsFromCache();
	}

	public void clearChatsCache() {
		chatsDiskManager.clearChatsCache();
	}

	public void sendFilesInChat(Chat chat, String messageText) {
		chatFilesManager.sendFilesInChat(chat, messageText);
	}

	public void filesSelectedInChat(Chat chat, File file, ChatMessage replyMessage) {
		chatFilesManager.onFilesLoaded(file, replyMessage);
	}

	public void onFileDataChanged(File file) {
		chatFilesManager.onFileDataChanged(file);
	}

	public void cancelMessage(ChatMessage message, Chat chat) {
		chatFilesManager.cancelMessage(message, chat);
		messagesLoader.cancelMessage(message, chat);
	}

	public void sendMessageChatIconUpdated(Chat chat, int chatIcon) {
		messagesLoader.sendMessageChatIconUpdated(chat, chatIcon);
	}

	public void sendMessageChatTitleUpdated(Chat chat, String title) {
		messagesLoader.sendMessageChatTitleUpdated(chat, title);
	}

	public void sendCallStartPacket(Chat chat, List<String> participantIds, List<String> participantNames,
									String text, String callCode, String callType) {
		messagesLoader.sendCallStartPacket(chat, participantIds, participantNames, text, callCode, callType);
	}

	public void sendCallStatePacket(Chat chat, ConvoCallInfo callInfo, String callCode, String text) {
		messagesLoader.sendCallStatePacket(chat, callInfo, callCode, text);
	}

	public void clean() {
		chatIdToChatMap.clear();
		chatsBeingOpened.clear();
	}

	public void destroy() {
		chatsDiskManager.removeChatsCacheCallback(this);
		messagesLoader.removeDelegate(this);
		chatsLoader.destroy();
		messagesLoader.destroy();
	}

	// ///////////////////////////////////////////////////////
	// ChatsLoaderDelegate
	// ///////////////////////////////////////////////////////

	@Override
	public void chatsLoaderChatsRefreshed(ChatsLoader chatsLoader, final List<Chat> chats) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatsRefreshComplete(chats, false);
			}
		});
	}

	@Override
	public void chatsLoaderUpdatedChatMuteStatus(ChatsLoader chatsLoader, final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.muteStatusChangedForChat(chat);
			}
		});
	}

	/** The chat keeps its old mute state; listeners redraw it. */
	@Override
	public void chatsLoaderMuteChatFailed(ChatsLoader chatsLoader, Chat chat) {
		chatsLoaderUpdatedChatMuteStatus(chatsLoader, chat);
	}

	@Override
	public void chatsLoaderChatMarkedRead(ChatsLoader chatsLoader, final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatMarkedRead(chat);
			}
		});
	}

	/** The chat keeps its unread count; listeners redraw it. */
	@Override
	public void chatsLoaderMarkChatReadFailed(ChatsLoader chatsLoader, final Chat chat) {
		messagesLoaderUpdatedChat(chat);
	}

	@Override
	public void chatsLoaderChatTitleUpdated(ChatsLoader chatsLoader, final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatTitleUpdated(chat);
			}
		});
	}

	@Override
	public void chatsLoaderChatUpdate(final ArrayList<String> chatsId) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatUpdate(chatsId);
			}
		});
	}

	@Override
	public void chatsLoaderChatUpdateFailed() {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatUpdateFailed();
			}
		});
	}

	@Override
	public void chatsLoaderChatLoadFailed(ChatsLoader chatsLoader, final String query) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatLoadFailed(query);
			}
		});
	}

	/** Messages that come with chats are handled by MessagesLoader, a delegate of the same loader. */
	@Override
	public void chatsLoaderReceiveHeartBeatMessagesForChat(ChatsLoader chatsLoader, List<ChatMessage> messages, Chat chat, boolean fetchAll) {
	}

	@Override
	public void chatsLoaderReceivedUnreadChatsCount(ChatsLoader chatsLoader, final int unReadChatCount) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.unreadChatsCountChanged(unReadChatCount);
			}
		});
	}

	/** A loaded chat joins the list when the loader added it; it counts as opened when it was asked for by id. */
	@Override
	public void chatsLoaderLoadedChat(ChatsLoader chatsLoader, final Chat chat, String query, final boolean addChat) {
		final String openedChatId = chatsBeingOpened.remove(chat.getChatId()) ? chat.getChatId() : query;
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatLoadComplete(chat, openedChatId, addChat);
			}
		});
	}

	/** Each chat of a recent-chats answer was already reported through chatsLoaderLoadedChat. */
	@Override
	public void chatsLoaderReceivedRecentChats(ChatsLoader chatsLoader) {
	}

	@Override
	public void chatsLoaderChatsLoaded(ChatsLoader chatsLoader, final List<Chat> requestedChats) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatsLoadComplete(requestedChats);
			}
		});
	}

	/** An empty page ends the listeners' loading state. */
	@Override
	public void chatsLoaderChatsLoadFailed(ChatsLoader chatsLoader) {
		chatsLoaderChatsLoaded(chatsLoader, new ArrayList<Chat>());
	}

	@Override
	public void chatsLoaderChatLoadFailedForId(ChatsLoader chatsLoader, String chatId) {
		chatsBeingOpened.remove(chatId);
		chatsLoaderChatLoadFailed(chatsLoader, chatId);
	}

	// ///////////////////////////////////////////////////////
	// MessagesLoaderDelegate
	// ///////////////////////////////////////////////////////

	@Override
	public void messagesLoaderMessageReadInChatByParticipant(final ChatMessage message, final Chat chat, final ChatParticipant chatParticipant) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.messageRead(message, chat, chatParticipant);
			}
		});
	}

	@Override
	public void messagesLoaderSentMessageInChat(final ChatMessage chatMessage, final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.messageSent(chatMessage, chat);
			}
		});
	}

	@Override
	public void messagesLoaderSentMessageReceivedAtServerInChat(final ChatMessage chatMessage, final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.sentMessageReceivedAtServer(chatMessage, chat);
			}
		});
	}

	@Override
	public void messagesLoaderMessageSendFailedAtIndexInChat(final ChatMessage chatMessage, int messageIndex, final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.messageSendFailedInChat(chatMessage, chat, 0);
			}
		});
	}

	@Override
	public void messagesLoaderReceivedRecordingMessageForChatFromParticipant(final Chat chat, final ChatParticipant chatParticipant,
																			 final MessagesLoader.ComposingStatus composingStatus) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				if (composingStatus == MessagesLoader.ComposingStatus.start) {
					delegate.recordingStartedByParticipant(chatParticipant, chat, System.currentTimeMillis());
				} else {
					delegate.recordingEndedByParticipant(chatParticipant, chat);
				}
			}
		});
	}

	@Override
	public void messagesLoaderReceivedComposingMessageForChatFromParticipant(final Chat chat, final ChatParticipant chatParticipant,
																			 final MessagesLoader.ComposingStatus composingStatus) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				if (composingStatus == MessagesLoader.ComposingStatus.start) {
					delegate.composingStartedByParticipant(chatParticipant, chat, System.currentTimeMillis());
				} else {
					delegate.composingEndedByParticipant(chatParticipant, chat);
				}
			}
		});
	}

	@Override
	public void messagesLoaderRemovedMessageInChat(final ChatMessage chatMessage, final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.removedMessageInChat(chatMessage, chat);
			}
		});
	}

	@Override
	public void messagesLoaderReceivedMessageInChat(final ChatMessage chatMessage, final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.messageReceived(chatMessage, chat);
			}
		});
	}

	@Override
	public void messagesLoaderReceivedAcksInGroupChat(final Chat chat, final List<ChatParticipant> readParticipants) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.receivedAcksInGroupChat(chat, readParticipants);
			}
		});
	}

	@Override
	public void messagesLoaderLoadedNewerMessagesInChat(final List<ChatMessage> newMessages, final Chat chat, int index) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.newerMessagesLoadComplete(newMessages, chat);
			}
		});
	}

	/** A page asked for by a chat search goes to the chat's search; other pages are history. */
	@Override
	public void messagesLoaderLoadedHistoryMessagesInChat(final List<ChatMessage> newMessages, final Chat chat,
														  boolean hostAvailable, final String requestId) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				if (requestId != null && chat.getSearchInfo() != null) {
					chat.getSearchInfo().addMessages(newMessages, requestId);
				} else {
					delegate.historyMessagesLoadComplete(newMessages, chat);
				}
			}
		});
	}

	/** An empty page ends the listeners' loading state. */
	@Override
	public void messagesLoaderFailedToLoadHistoryMessagesForChat(Chat chat) {
		Log.w(TAG, "History messages failed to load for chat " + chat.getChatId());
		messagesLoaderLoadedHistoryMessagesInChat(new ArrayList<ChatMessage>(), chat, false, null);
	}

	@Override
	public void messagesLoaderReceivedPlayMessageForChatInChat(final Chat chat, final ChatMessage chatMessage) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.playAckMessageReceived(chat, chatMessage);
			}
		});
	}

	@Override
	public void messagesLoaderUpdatedChat(final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatUpdated(chat);
			}
		});
	}

	/** This user's unread count in the chat, as acknowledged from another of this user's devices. */
	@Override
	public void messagesLoaderRecievedUnreadCountForChat(final int unreadCount, final Chat chat) {
		chat.setUnreadCount(unreadCount);
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				if (unreadCount == 0) {
					delegate.chatMarkedRead(chat);
				} else {
					delegate.chatUpdated(chat);
				}
			}
		});
	}

	@Override
	public void messagesLoaderThisUserLeftEmptyChat(final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.thisUserLeftEmptyChat(chat);
			}
		});
	}

	@Override
	public void messagesLoaderLoadedThumbnailImageForMessage(MessagesLoader messagesLoader, ChatMessage chatMessage, Chat chat) {
		chatFileManagerChangedUploadProgressForFileMessage(chatFilesManager, chatMessage, chat);
	}

	// ///////////////////////////////////////////////////////
	// SearchManagerDelegate
	// ///////////////////////////////////////////////////////

	@Override
	public void searchManagerReceivedSearchMatchesForChat(SearchManager searchManager, final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.receivedSearchMatchesForChat(chat);
			}
		});
	}

	@Override
	public void searchManagerReceivedSearchMessagesInChat(SearchManager searchManager, final Chat chat, final boolean hostAvailable) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.receivedSearchMessagesInChat(chat, hostAvailable);
			}
		});
	}

	@Override
	public void searchManagerFetchedMessagesInChat(SearchManager searchManager, final Chat chat, final ChatMessage chatMessage,
												   final boolean hostAvailable) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.fetchedMessagesForSearchInChat(chat, chatMessage, hostAvailable);
			}
		});
	}

	/** Returns the id of the request, which the search matches against the answer. */
	@Override
	public String searchManagerFetchMessagesInChat(SearchManager searchManager, Chat chat, long location, long length) {
		return messagesLoader.fetchSearchMessagesOfChat(chat, location, length);
	}

	// ///////////////////////////////////////////////////////
	// ChatFilesManagerDelegate
	// ///////////////////////////////////////////////////////

	@Override
	public void chatFileManagerChangedUploadProgressForFileMessage(ChatFilesManager chatFileManager, final ChatMessage fileMessage,
																   final Chat chat) {
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.changedUploadProgressForFileMessage(fileMessage, chat);
			}
		});
	}

	// ///////////////////////////////////////////////////////
	// ChatsDiskManager.ChatsCacheCallback
	// ///////////////////////////////////////////////////////

	/** Cached chats fill the chat map and the list until the server's answer replaces them. */
	@Override
	public void chatsCacheLoaded(final List<Chat> chats, final int unreadChatsCount) {
		for (Chat chat : chats) {
			if (!chatIdToChatMap.containsKey(chat.getChatId())) {
				chatIdToChatMap.put(chat.getChatId(), chat);
			}
		}
		chatsLoader.chatsCacheLoaded(chats);
		notifyDelegate(new Runnable() {
			@Override
			public void run() {
				delegate.chatsLoadComplete(new ArrayList<>(chats));
				delegate.unreadChatsCountChanged(unreadChatsCount);
			}
		});
	}

	@Override
	public void chatsCacheCleared() {
		chatIdToChatMap.clear();
	}
}
