/*
 * Keeps a shared chatId-to-Chat map in step with the server, and tells registered delegates about
 * each outcome. Requests such as refresh, load, read, mute and focus go out as intents through
 * XMPPUtils.sendToServiceHandler. The parsed IQ replies come back through the process methods,
 * which merge server chats into the map, fill in participants and copy message deletion status.
 * fetchChatsCallInprogress blocks overlapping list fetches: it is set when a fetch starts and
 * cleared when chats arrive, the unread count arrives, or loading fails. canLoadMoreChats is
 * worked out again from whether a page held 20 chats. Failed chats cached on disk are merged into
 * each fetched page.
 */
package com.synodor.xmpp.chat.manager.chat;

import android.content.Context;
import android.content.Intent;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.Log;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.chat.manager.DeltaFetcher;
import com.synodor.xmpp.chat.manager.TimestampManager;
import com.synodor.xmpp.chat.manager.interfaces.ChatsLoaderDelegate;
import com.synodor.xmpp.chat.manager.interfaces.HasChats;
import com.synodor.xmpp.chat.manager.messages.MessagesDiskManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatMessageMatch;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.receivers.ChatsLoaderReceiver;
import com.synodor.xmpp.smack.packet.IQChatHistory;
import com.synodor.xmpp.smack.packet.IQChatInfo;
import com.synodor.xmpp.smack.packet.IQChatMute;
import com.synodor.xmpp.smack.packet.IQChatRead;
import com.synodor.xmpp.smack.packet.IQChatUpdate;
import com.synodor.xmpp.smack.packet.IQHeartBeat;
import com.synodor.xmpp.utils.XMPPUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

public class ChatsLoader {
	XMPPConnection xmppConnection;
	/**
	 * A HashSet, so a delegate added twice is notified only once, and the order in which delegates
	 * are notified is not defined.
	 */
	private Set<ChatsLoaderDelegate> delegates;
	/**
	 * Supplied by the caller and changed in place through put and putAll, so the owner of the map
	 * sees every chat added or replaced here.
	 */
	private Map<String, Chat> chatIdToChatMap;

	private TimestampManager timestampManager;
	
	private HasChats chatManager;
	private UserManager userManager;
	
	private Context context;
	
	/**
	 * Built in the constructor with this loader and the application context, and torn down in
	 * destroy.
	 */
	private ChatsLoaderReceiver chatsLoaderReceiver;
	
	// Using this flag to see if we are currently loading more chats
	private boolean fetchChatsCallInprogress;
	
	/**
	 * Starts true and is set again after each page: a page with fewer than
	 * kDeltaFetcherMaxRecentChatsLimit chats means there are no older chats to page in.
	 */
	private boolean canLoadMoreChats;
	
	private DeltaFetcher deltaFetcher;
	
	/**
	 * Page size for chat list requests. A page that comes back with exactly 20 chats is taken to
	 * mean more may exist.
	 */
	private static final int kDeltaFetcherMaxRecentChatsLimit = 20;
	
	private static final int KDispatchIntervalFiveSecs = 5 * 1000;
	
	private int _unreadChatsCount;
			
	/**
	 * Range of the current list request. Only refreshChats sets these, always to 0 and 20, so
	 * processReceivedChats treats any reply while they hold 0 and 20 as a refresh.
	 */
	private int fetchChatsCallFromIndex;
	private int fetchChatsCallToIndex;
	
	private MessagesDiskManager messagesDiskManager;
		
	/**
	 * The loader starts with no fetch in progress and canLoadMoreChats true, so the first refresh
	 * or page request is allowed.
	 */
	public ChatsLoader(UserManager userManager, 
			Map<String, Chat> chatIdToChatMap,
			TimestampManager timestampManager, 
			Context applicationContext, 
			HasChats chatManager,
			MessagesDiskManager messagesDiskManager,
			DeltaFetcher deltaFetcher){
				
		this.messagesDiskManager = messagesDiskManager;
		
		this.userManager = userManager;
		this.deltaFetcher = deltaFetcher;
		
		this.canLoadMoreChats = true;
		
		this.chatManager = chatManager;
		this.chatIdToChatMap = chatIdToChatMap;
		
		this.timestampManager = timestampManager;
		
		this.delegates = new HashSet<ChatsLoaderDelegate>();
		this.chatsLoaderReceiver = new ChatsLoaderReceiver(this, applicationContext);
		this.context = applicationContext;
			
	}
	
	/**
	 * Asks the delta fetcher for the next page window, from fromIndex to fromIndex + 20. For
	 * example, fromIndex 20 requests 20..40. It returns false without asking when a fetch is
	 * already running or XMPP is disconnected. The in-progress flag follows only what the fetcher
	 * reports, so a fetch that never started leaves later requests unblocked.
	 */
	public boolean loadMoreChatsFromIndex(int fromIndex){
		
		if(!this.fetchChatsCallInprogress && isConnected()){
			
			boolean fetchStarted = deltaFetcher.fetchChatsFromIndex(fromIndex, fromIndex+kDeltaFetcherMaxRecentChatsLimit);
			this.fetchChatsCallInprogress = fetchStarted;
			return fetchStarted;
			
		} else {
			return false;
		}
						
	}
	
	
	/**
	 * Unlike paging, this does not check the connection. It resets the window to 0..20, sends a
	 * refresh that also asks for the unread count, and then writes failed-chat info to disk with
	 * caching set to true. It returns false and only logs while another fetch is in progress.
	 */
	public boolean refreshChats(){
		
		if(!fetchChatsCallInprogress){
			
			this.fetchChatsCallFromIndex = 0;
			this.fetchChatsCallToIndex = 0+kDeltaFetcherMaxRecentChatsLimit;			
			fetchChatsWithUnreadCount(true);
			cacheFailedChats(true);
			return true;
		
		} else {
			Log.d("ConvoChat:ChatsLoader:refreshChats", "Can not refresh Chats: fetchChatsCallInprogress:" + fetchChatsCallInprogress);
			return false;
		}

	}
	
	public boolean isLoadingChats(){
		return this.fetchChatsCallInprogress;
	}
	
	public boolean canLoadMoreChats(){
		return this.canLoadMoreChats;					
	}
	
	/**
	 * Looks up a P2P chat by an id computed from the local XMPP account, the local user id and the
	 * other user's unique id, so the same pair of users leads to the same map entry. An existing
	 * chat is returned as it is. A new one gets two joined participants: the other user, keyed by
	 * getUniqueId, and this user, keyed by getUserId.
	 */
	public Chat startChatWithUser(User user, boolean isInvite){
				
		String userId = user.getUniqueId();

		XMPPLocalStore localStore = XMPPLocalStore.getXMPPLocalStore(null);
		
		String chatId = XMPPUtils.generateChatId(XMPPUtils.makeAccountFromXMPPUserName(localStore.getXmppUserName()),
				XMPPUtils.makeUserIdFromXMPPUserName(localStore.getXmppUserName()),
				userId
				);
		
		Chat chat = this.chatIdToChatMap.get(chatId);
		
		if(chat == null){
			chat = new Chat(chatId,
					user.getName(),
					null,
					Chat.ChatType.KChatTypeP2P,
					0, 0, 0, false, userManager.getThisUser());
			
			ChatParticipant chatParticipant = new ChatParticipant(user.getUniqueId(), user.getName(),
					ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestampManager.UTCTimestamp());
			
			chat.addParticipant(chatParticipant);
			
			chatParticipant = new ChatParticipant(userManager.getThisUser().getUserId(), userManager.getThisUser().getName(),
					ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestampManager.UTCTimestamp());

			chat.addParticipant(chatParticipant);
			
			// Not adding Invite chats in all chats List
			if(!isInvite){
				this.chatIdToChatMap.put(chat.getChatId(), chat);
				// Put into the map first, so that the load result can find and update this entry.
				loadChat(chatId);
			} else {
				chat.setIsInviteChat(true);
			}
		}
		
		return chat;
		
	}
	
	
	/**
	 * A null or empty list returns null, and one user goes to startChatWithUser. For two or more,
	 * a group with exactly the same participant ids, including this user, is reused. Otherwise a
	 * new untitled group is stored under a random UUID, without asking the server to load it.
	 */
	public Chat startChatWithUsers(List<User> users){
		
		if(users != null){
			int usersCount = users.size();
			if(usersCount ==  1){ // This shall start a P2P chat
				User p2pUser = users.get(0);
				return startChatWithUser(p2pUser, false);
			} else if(usersCount > 1){
				Chat chatForUsers = chatParticipantsInfo(users);					
				
					if(chatForUsers == null){
			           
						String chatIdStr = XMPPUtils.getUUID();
			            
			            chatForUsers = new Chat(chatIdStr,
								null,
								null,
								Chat.ChatType.KChatTypeGroup,
								0, 0, 0, false, userManager.getThisUser());
			            
			            for(User user : users){
							ChatParticipant chatParticipant = new ChatParticipant(user.getUserId(), user.getName(),
									ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestampManager.UTCTimestamp());
							chatForUsers.addParticipant(chatParticipant);
			            }
			            
			            ChatParticipant chatParticipant = new ChatParticipant(userManager.getThisUser().getUserId(), userManager.getThisUser().getName(),
								ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestampManager.UTCTimestamp());
			            chatForUsers.addParticipant(chatParticipant);
							
							this.chatIdToChatMap.put(chatIdStr, chatForUsers);
														
					}
					
					return chatForUsers;
					
				
			}
		}	
		
		return null;
		
	}

	/**
	 * For two or more users, the chat id and title come from chatMessageMatch, which must then be
	 * non-null. Participants are added and the map entry is put again whether the chat already
	 * existed or was just built. One user still starts a P2P chat, and a null or empty list
	 * returns null.
	 */
	public Chat startChatWithUsers(List<User> users, ChatMessageMatch chatMessageMatch){

		if (users != null) {
			int usersCount = users.size();

			if (usersCount == 1) { // This shall start a P2P chat
				User p2pUser = users.get(0);
				return startChatWithUser(p2pUser, false);
			} else if (usersCount > 1) {
				Chat chatForUsers = this.chatIdToChatMap.get(chatMessageMatch.getChatId());

				if (chatForUsers == null) {
					chatForUsers = new Chat(chatMessageMatch.getChatId(),
							chatMessageMatch.getChatTitle(),
							null,
							Chat.ChatType.KChatTypeGroup,
							0, 0, 0, false, userManager.getThisUser());
				}

				for (User user : users) {
					ChatParticipant chatParticipant = new ChatParticipant(user.getUserId(), user.getName(),
							ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestampManager.UTCTimestamp());
					chatForUsers.addParticipant(chatParticipant);
				}

				ChatParticipant chatParticipant = new ChatParticipant(userManager.getThisUser().getUserId(), userManager.getThisUser().getName(),
						ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestampManager.UTCTimestamp());
				chatForUsers.addParticipant(chatParticipant);

				this.chatIdToChatMap.put(chatMessageMatch.getChatId(), chatForUsers);

				return chatForUsers;


			}
		}

		return null;
	}

	/**
	 * Builds the set of the given user ids plus this user's id and returns the first chat in the
	 * map whose participant keys equal that set. For example, users A and B with this user M give
	 * {A, B, M}: a chat with {A, B, M} matches, one with {A, M} does not. Duplicate users collapse
	 * into one key. When several chats match, which one is returned depends on the map's iteration
	 * order.
	 */
	public Chat chatParticipantsInfo(List<User> users) {
        List<String> participants = new ArrayList<String>();
		
        Map<String, ChatParticipant> usersAsChatParticipants = new HashMap<String, ChatParticipant>();
        for (User user : users) {
            ChatParticipant chatParticipant = new ChatParticipant(user.getUserId(), user.getName(),
                    ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestampManager.UTCTimestamp());
            usersAsChatParticipants.put(user.getUserId(), chatParticipant);
        }
        
        ChatParticipant thisUserCp = new ChatParticipant(userManager.getThisUser().getUserId(), userManager.getThisUser().getName(),
				ChatParticipant.ParticipantStatus.KParticipantStatusJoin, 0, timestampManager.UTCTimestamp());
	    usersAsChatParticipants.put(userManager.getThisUser().getUserId(), thisUserCp);

		// Find an existing chat with exactly the same set of participants
		for (Chat chat : this.chatIdToChatMap.values()) {
			 if(chat.getParticipants().size() == usersAsChatParticipants.size() && chat.getParticipants().keySet().equals(usersAsChatParticipants.keySet())){                 
		      return chat;
		   }
		}

		return null;
	}

	
	
	/**
	 * Sends a read request only while the chat has unread messages, so opening a chat that is
	 * already read causes no traffic. The Chat itself travels as an intent extra.
	 */
	public void chatRead(Chat chat) {
		if(chat.getUnreadCount() > 0){
			Intent intent =  new Intent("com.synodor.android.action.CHAT_READ");
			intent.putExtra("chat", chat);
			XMPPUtils.sendToServiceHandler(context, intent);
		}
		
	}
	
	public void focusGained(){
		Intent intent =  new Intent("com.synodor.android.action.ACTION_FOCUS_GAIN");
		XMPPUtils.sendToServiceHandler(context, intent);
	}
	
	public void focusLost(){
		Intent intent =  new Intent("com.synodor.android.action.ACTION_FOCUS_LOSE");
		XMPPUtils.sendToServiceHandler(context, intent);
	}

	/**
	 * Only sends the request. The reply is handled by processChatLoad or by the load-failure
	 * methods.
	 */
	public void loadChat(String chatId) {
		Intent intent =  new Intent("com.synodor.android.action.ACTION_LOAD_CHAT");
		intent.putExtra("chatId", chatId);
		XMPPUtils.sendToServiceHandler(context, intent);
	}
	
	public boolean isConnected(){		
		return ConvoInstanceFactory.getInstance(null).isXMPPConnected();
	}
	
	
	//----------------------------------------------------------------------
	// mute a chat.
	//
	// - asks the service to mute the chat
	// - sets a flag so we don't try to mute again while an attempt
	//	is in progress
	//-----------------------------------------------------------------------
	public void muteChat(Chat chat) {
		
		if(!isConnected()){
			Log.w("ConvoChat:ChatsLoader:muteChat", "App is not connected to XMPP Server");
			return;
		}
		
		// A null chat, an already-muted chat, or one with a mute change still pending is ignored.
		// The pending flag is cleared again by processMuteChangeForQuery or
		// processMuteFailedForQuery.
		if (chat != null && (chat.isMuted() == false) && (chat.isMuteStatusUpdateInProgress() == false) ) {
			// lock the chat from changes till response is received so we don't send two packets
			// out for muting/unmuting
			chat.setMuteStatusUpdateInProgress(true);
			
			Intent intent = new Intent("com.synodor.android.action.MUTE_STATUS_CHANGED");
			intent.putExtra("chat", chat);
			intent.putExtra("action", IQChatMute.Action.mute.name());
			XMPPUtils.sendToServiceHandler(context, intent);
			
			chat.setMuteStatusUpdateInProgress(true);
		}		
	}

	
	//----------------------------------------------------------------------
	// unmute a chat.
	//
	// - asks the service to unmute the chat
	// - sets a flag so we don't try to unmute again while an attempt
	//	is in progress
	//-----------------------------------------------------------------------
	public void unMuteChat(Chat chat) {
		
		if(!isConnected()){
			Log.w("ConvoChat:ChatsLoader:unMuteChat", "App is not connected to XMPP Server");
			return;
		}
		
		// Same gate as muteChat, reversed: only a muted chat with no pending mute change is sent
		// an unmute request.
		if(chat != null && chat.isMuted() && !chat.isMuteStatusUpdateInProgress()){
			// lock the chat from changes till response is received so we don't send two packets
			// out for muting/unmuting

			chat.setMuteStatusUpdateInProgress(true);
			Intent intent = new Intent("com.synodor.android.action.MUTE_STATUS_CHANGED");
			intent.putExtra("chat", chat);
			intent.putExtra("action", IQChatMute.Action.unmute.name());
			XMPPUtils.sendToServiceHandler(context, intent);
		}		
	}
	
	/**
	 * Marks the fetch as in progress before the intent goes out, so a second refresh is refused at
	 * once. The window fields set by refreshChats travel in the intent. Any exception is logged
	 * and not rethrown.
	 */
	private void fetchChatsWithUnreadCount(boolean fetchUnreadCount) {
		try {
			this.fetchChatsCallInprogress = true;
			Intent intent = new Intent("com.synodor.android.action.REFRESH_CHAT_LIST");
			intent.putExtra("fetchUnreadCount", fetchUnreadCount);
			intent.putExtra("fetchChatsCallFromIndex", fetchChatsCallFromIndex);
			intent.putExtra("fetchChatsCallToIndex", fetchChatsCallToIndex);
			XMPPUtils.sendToServiceHandler(context, intent);
		} catch (Exception e) {
			Log.e("ConvoChat:ChatsLoader:fetchChatsWithUnreadCount", e.getMessage(), e);
		}
	}
	
	
	/**
	 * Applies server message deletions to a chat in the map. Each listed message id that is loaded
	 * locally is marked "1" for delete-for-me or "2" for delete-for-everyone. The update body
	 * becomes its deleted text, and the chat's last-message flag is set the same way. Delegates
	 * receive the full id list whenever the update carries a chat id, even if that chat is not in
	 * the map.
	 */
	public void processUpdatedChats(IQChatUpdate chatUpdate){
		
		Log.d("ConvoChat:ChatsLoader:processUpdatedChats", "Processing chat Update");
		
		int fetchUnreadChatCall = 0;
		if(fetchChatsCallFromIndex == 0){
			fetchUnreadChatCall = fetchChatsCallToIndex;
		}
		
		String chatId = chatUpdate.getChatId();
		List<Chat> chatList = new ArrayList<Chat>();
		// Copied so that contains() checks below run against a list separate from the update
		// packet.
		ArrayList<String> messagesIds = new ArrayList<String>(chatUpdate.getMessagesIds());
			
		if(chatId != null){		
			final Chat chat = this.chatIdToChatMap.get(chatId);				
			
			if(chat != null){
				
				for (String messageId: messagesIds)
				{

				                
				          ChatMessage msg=  chat.getMessagesMap().get(messageId);
				          // Ids for messages that are not loaded in this chat are skipped, so they
				          // change neither the message nor the last-message flag.
				          if(msg == null){
				        	  continue;
				          }

				          if(chatUpdate.getAction().equals(XMPPUtils.DELETE_FOR_ME))
				          {
				        	  // Example: ids [m5] with m5 as the last text message gives flag "1".
				        	  // If the last text message is not among the ids, the flag goes back
				        	  // to "0".
				        	  if(chat.getLastTextMessage().equals(msg)){

				        	   chat.setIs_last_message_deleted("1");
				        	  }
				        	  else if(!messagesIds.contains(chat.getLastTextMessage().getMessageId())){
				        		  chat.setIs_last_message_deleted("0");
				        	  }
				               msg.setIs_deleted("1");
				            }
				            else if(chatUpdate.getAction().equals(XMPPUtils.DELETE_FOR_EVERYONE))
				            { 
				            	if(chat.getLastTextMessage().equals(msg))
				            	{
				                 chat.setIs_last_message_deleted("2");
				            	}
				            	else if(!messagesIds.contains(chat.getLastTextMessage().getMessageId()))
				            	{
				            		  chat.setIs_last_message_deleted("0");
				            	}
				                msg.setIs_deleted("2");
				              }
				                
				              // Runs for every matched message whatever the action, so an unknown
				              // action still sets the deleted text but leaves is_deleted
				              // unchanged.
				              msg.setDeletedText(chatUpdate.getBody());
				              if(chat.getSearchInfo()!= null && chat.getSearchInfo().getFetchedMessagesSeqMap() != null)
				              {
				                if(chat.getSearchInfo().getFetchedMessagesSeqMap().size()>0)
				                {
				                // Search results keep their own copies keyed by sequence number,
				                // so the same deletion state is copied onto the copy as well.
				                ChatMessage fetchedObject = chat.getSearchInfo().getFetchedMessagesSeqMap().get(msg.getSequenceNumber());
				                if(fetchedObject != null)
				                {
				                    fetchedObject.setIs_deleted(msg.getIs_deleted());
				                    fetchedObject.setDeletedText(chatUpdate.getBody());
				                }
				                }
				              }
				                
				              // Cleared so the chat's summary line no longer shows deleted text.
				              chat.clearSummaryText();
				              chatList.add(chat);
					
					}
				
			}
			
			for (ChatsLoaderDelegate delegate: this.delegates) {
				delegate.chatsLoaderChatUpdate(messagesIds);
			}
		}else{
			Log.w("ConvoChat:ChatsLoader:processReceivedChats", "No chat received in chat History");
		}


	}

	/**
	 * Merges a chat list reply. A reply with basic info first syncs the server timestamp and
	 * passes on the unread count, which also clears the in-progress flag. Each server chat either
	 * updates its map entry or becomes a new one. The page then decides canLoadMoreChats, is
	 * sorted, and has failed chats merged into it. Delegates finally see it either as a refresh or
	 * as a loaded page.
	 */
	public void processReceivedChats(IQChatHistory chatHisory){
		
		Log.d("ConvoChat:ChatsLoader:processReceivedChats", "Processing chat History");
		
		if(chatHisory.withBasiInfo()){
			// Process server timestamp
			this.timestampManager.setTimestampAccordingToServerTimestamp(chatHisory.getTimestamp());
			
			// If IQ packet carried unread chats count
			updateUnreadChatsCount(chatHisory.getUnreadCount());			
		}
		
		boolean dispatchReloadChatsTasks = false;
		// True only while the window set by refreshChats (0..20) is in place.
		if(this.fetchChatsCallFromIndex == 0 && this.fetchChatsCallToIndex == kDeltaFetcherMaxRecentChatsLimit){
			dispatchReloadChatsTasks = true;
		}
		
		final List<Chat> chats = chatHisory.getChats();
		List<Chat> fetchChatsList = new ArrayList<Chat>(chats.size());
		
		if(chats != null){

			for (Chat chat : chats) {
				// The server copy is also given this user.
				chat.setThisUser(userManager.getThisUser());
				
				Chat allChat = this.chatIdToChatMap.get(chat.getChatId());

				if(allChat != null){
					// The summary, unread count, timestamp, mute state, icon, sequence number and
					// title are copied only when one of these four fields differs. A title change
					// on its own is therefore not applied.
					if((allChat.getLastMessageTimestamp() != chat.getLastMessageTimestamp()) 
							|| (allChat.getUnreadCount() != chat.getUnreadCount()) 
							|| (allChat.getLastMessageSequenceNumber() != chat.getLastMessageSequenceNumber()) 
							|| (allChat.isMuted() != chat.isMuted())){
						// Update existing Chat Entity
						allChat.update(null, chat.getSummaryText(), chat.getUnreadCount(), 
								chat.getLastMessageTimestamp(), chat.isMuted());
						allChat.setChatIcon(chat.getChatIcon());
						allChat.setLastMessageSequenceNumber(chat.getLastMessageSequenceNumber());	
						allChat.setTitle(chat.getName());
					}
					
					// The deleted-last-message flag is compared and copied separately, because a
					// deletion can change it without touching the four fields above.
					if(!(allChat.getIs_last_message_deleted().equals(chat.getIs_last_message_deleted()))){
						allChat.setIs_last_message_deleted(chat.getIs_last_message_deleted());
					}
					
                    HashMap<String, ChatParticipant> chatParticipants = chat.getParticipants();
                    if(chatParticipants != null && chatParticipants.size() > 0)
                    {
                    	processParticipants(chatParticipants.values(), allChat, false);
                    }	
				} else {
					// Built from the server data, with the name passed as null and set through
					// setTitle below. Participants are added directly because the chat is new.
					allChat = new Chat(chat.getChatId(),
								null,
								chat.getSummaryText(),
								chat.getChatType(),
								chat.getUnreadCount(), 
								chat.getLastMessageTimestamp(), 
								chat.getLastMessageSequenceNumber(),
								chat.isMuted(),
								userManager.getThisUser(), chat.getIs_last_message_deleted()); // Setting this user in the Chat
					allChat.setChatIcon(chat.getChatIcon());
					allChat.setTitle(chat.getName());

					HashMap<String, ChatParticipant> chatParticipants = chat.getParticipants();
                    if(chatParticipants != null && chatParticipants.size() > 0)
                    {
                    	processParticipants(chatParticipants.values(), allChat, true);
                    }
					
					this.chatIdToChatMap.put(allChat.getChatId(), allChat);
			
				}
				
				fetchChatsList.add(allChat); // Add the existing or newly built chat to the fetched chats list.
	
			}
		
			// Decided from the server page alone, before failed chats are added. For example, 13
			// chats returned gives false, and 20 gives true.
			if(fetchChatsList.size() < kDeltaFetcherMaxRecentChatsLimit){
				this.canLoadMoreChats = false;
			} else {
				this.canLoadMoreChats = true;
			}	
			
			// Sorted here because addFailedChatsInFetchedChats takes its timestamp window from the
			// last chat in the list.
			XMPPUtils.sortChats(fetchChatsList);
			
			addFailedChatsInFetchedChats(fetchChatsList, dispatchReloadChatsTasks);
			
			if(dispatchReloadChatsTasks){
				
				// The flag is cleared before delegates are called, so a delegate can start the
				// next fetch straight away.
				fetchChatsCallInprogress = false;
				for (ChatsLoaderDelegate delegate: this.delegates) {
					delegate.chatsLoaderChatsRefreshed(this, fetchChatsList);
				}
				
			} else {
				fetchChatsCallInprogress = false;			
				for (ChatsLoaderDelegate delegate: this.delegates) {
					delegate.chatsLoaderChatsLoaded(this, fetchChatsList);
				}
			}
			
			
		}else{
			Log.w("ConvoChat:ChatsLoader:processReceivedChats", "No chat received in chat History");
		}
		
	}
	
	/**
	 * Picks a timestamp window and loads failed chats from disk into it. If more chats can be
	 * loaded, the window starts at the timestamp of the last fetched chat. Paging ends it at
	 * chatManager's last-chat timestamp, while a refresh passes -1. If no more chats exist, a
	 * refresh takes every failed chat, and paging passes -1 with the last-chat timestamp. It does
	 * nothing for an empty list or when there is no current user.
	 */
	private void addFailedChatsInFetchedChats(List<Chat> fetchedChats, boolean isPullToRefresh){
		if(fetchedChats == null || fetchedChats.size() == 0 || userManager.getThisUser() == null){
			return;
		}
		
		long fromTimestamp = -1;
		long toTimestamp = -1;
		Chat lastChat;
		
		boolean shouldFetchAllChats = false;
		if(this.canLoadMoreChats){
			// Relies on the list already being sorted, so that its last element marks the edge of
			// the page.
			lastChat = fetchedChats.get(fetchedChats.size()-1);
			fromTimestamp = lastChat.getLastMessageTimestamp();
			if(!isPullToRefresh){
				toTimestamp = chatManager.lastMessageTimestampOfLastChat();
			}
		} else {
			if(isPullToRefresh){
				shouldFetchAllChats = true;
				toTimestamp = -1;
			} else {
				toTimestamp = chatManager.lastMessageTimestampOfLastChat();
			}
		}
		
		Map<String, Chat> failedChatMap;
		if(shouldFetchAllChats){
			failedChatMap = messagesDiskManager.getAllFailedChats();
		} else {
			failedChatMap = messagesDiskManager.getFailedChatsFromTimestamp(fromTimestamp, toTimestamp);
		}
		
		mergeChatsAfterRemovingDirtyData(failedChatMap, fetchedChats);		
		
	}
	
	/**
	 * Drops failed chats that were just fetched, swaps in the map's own object for any failed chat
	 * already in memory (and deletes its disk copy), then adds what is left to the map and the
	 * list and sorts again. For example, fetched [A, B] and failed {B, C, D}, with D in memory,
	 * give [A, B, C, D], and D's disk copy is deleted. The map passed in is changed in place.
	 */
	private void mergeChatsAfterRemovingDirtyData(Map<String,Chat> dirtyData, List<Chat> fetchedChats){
		
		if(dirtyData != null && dirtyData.size() > 0){
			
			// Removing Fetched chats from Failed chats
			for (Chat chat : fetchedChats) {
				dirtyData.remove(chat.getChatId());
			}
		
			// Prefer chats already in memory over cached failed chats and drop their disk copies
			String chatId;
        	if(this.chatIdToChatMap.size() > 0){
	        	Set<String> chatIds = dirtyData.keySet();

	        	Chat chat;
	        	Iterator<String> iterator = chatIds.iterator();
	        	while(iterator.hasNext()){
	        		chatId = iterator.next();
	        		chat = this.chatIdToChatMap.get(chatId);
	        		if(chat != null){
	        			this.messagesDiskManager.deleteChatWithId(chatId);
		        		// Replaces the value for a key that already exists, which is not a
		        		// structural change, so the keySet iterator stays valid.
		        		dirtyData.put(chatId, chat);	        			
	        		}
	        	}
        	}
        	
        	// Including Failed chats in fetchedChats
    		if(dirtyData.size() > 0){
    			Collection<Chat> failedChats = dirtyData.values();
    			// A failed chat that is already in memory is put back as the same object, so no
    			// map entry is replaced by a disk copy.
    			this.chatIdToChatMap.putAll(dirtyData);
    			
    			fetchedChats.addAll(failedChats);
    			XMPPUtils.sortChats(fetchedChats);
    		}

			
		}

	}
	
	/**
	 * Marks this user as having seen up to the chat's last sequence number. The unread count is
	 * set to 0, and delegates are told, only when it was above 0, so a repeated read packet
	 * notifies them once.
	 */
	public void processChatMarkRead(IQChatRead chatRead){
		if(chatRead != null){
		
			String chatId = chatRead.getChatId();
			
			if(chatId != null){
				
				final Chat chat = this.chatIdToChatMap.get(chatId);
				
				if(chat != null){
			
					ChatParticipant participant = chat.participantForId(userManager.getThisUser().getUserId());
					
					if(participant != null){
						participant.setLastSeenMessageSequenceNumber(chat.getLastMessageSequenceNumber());
					}
					
					if(chat.getUnreadCount() > 0)
				    {
				      chat.setUnreadCount(0);
				      
				      for (ChatsLoaderDelegate delegate: this.delegates) {
							delegate.chatsLoaderChatMarkedRead(this, chat);
						}					      
				      
				    }
					
				}					
			
			}
		}
	}
	
	
	/**
	 * A server chat with timestamp 0 is returned as it is: it is not stored and delegates are not
	 * notified. A known chat is updated when any of five fields differ, has its participants
	 * merged every time, and copies the deletion state of messages it already holds. An unknown
	 * chat is built and stored only when shouldAddChat is true, otherwise null is returned.
	 * Loaded-chat delegates are called only when isChatLoading is true and a local chat exists.
	 */
	public Chat processChat(Chat serverChat, boolean isChatLoading, boolean shouldAddChat){		
		
		if(serverChat.getLastMessageTimestamp() == 0) {// Uninitialized chat, nothing to merge
			return serverChat;
		}

		Chat allChat = this.chatIdToChatMap.get(serverChat.getChatId());
		
		if(allChat != null){ // The chat already exists locally
		
			if((allChat.getLastMessageTimestamp() != serverChat.getLastMessageTimestamp()) 
					|| (allChat.getUnreadCount() != serverChat.getUnreadCount()) 
					|| (allChat.getLastMessageSequenceNumber() != serverChat.getLastMessageSequenceNumber()) 
					|| (allChat.isMuted() != serverChat.isMuted())
					|| !(allChat.getIs_last_message_deleted().equals(serverChat.getIs_last_message_deleted()))
					){
				// Update existing Chat Entity		
				allChat.update(serverChat);
				
				allChat.setChatIcon(serverChat.getChatIcon());
		}
						
			
			// Merged even when none of the summary fields changed, so participant status and seen
			// positions stay current.
			if(serverChat.getParticipants() != null){
				
				processParticipants(serverChat.getParticipants().values(), allChat, false);
				
			}
			
			if(serverChat.getMessages() != null && serverChat.getMessages().size() > 0){
				// Update Delete status of a messages in CHAT
				ChatMessage message = null;
				Iterator<ChatMessage> iterator = serverChat.getMessages().iterator();
				while(iterator.hasNext()){
					message = iterator.next();
					ChatMessage msg=  allChat.getMessagesMap().get(message.getMessageId());
					if(msg != null){
						// Copied only when the state differs. The server message text becomes the
						// local deleted text.
						if(!message.getIs_deleted().equals(msg.getIs_deleted()))
						{
							msg.setDeletedText(message.getMessageText());
					    	msg.setIs_deleted(message.getIs_deleted());
					
						}
					}
				}
				
			}

		} else if(shouldAddChat){ // Add a new chat in all Chat, so that we have an entry for this chat
			
			allChat = new Chat(serverChat.getChatId(),
					null,
					serverChat.getSummaryText(),
					serverChat.getChatType(),
					serverChat.getUnreadCount(), 
					serverChat.getLastMessageTimestamp(), 
					serverChat.getLastMessageSequenceNumber(),
					serverChat.isMuted(),
					userManager.getThisUser(), serverChat.getIs_last_message_deleted()); // Setting this user in the Chat
			
			allChat.setTitle(serverChat.getName());
			allChat.setChatIcon(serverChat.getChatIcon());
			
			if(serverChat.getParticipants() != null){
				
				processParticipants(serverChat.getParticipants().values(), allChat, true);
				
			}
			
			this.chatIdToChatMap.put(allChat.getChatId(), allChat);

		}
		

		if(isChatLoading && allChat != null){

			for (ChatsLoaderDelegate delegate: this.delegates) {
				delegate.chatsLoaderLoadedChat(this, allChat, null, shouldAddChat);
			}
		}
		
		return allChat;

	}
	
	/**
	 * Only a result reply is merged, as a loading chat that gets added if it is new. Other reply
	 * types are left alone here.
	 */
	public void processChatLoad(IQChatInfo chatInfo){
		
		if(chatInfo.getType() == IQ.Type.result){
			Chat authoritativeChat = chatInfo.getChat();
			processChat(authoritativeChat, true, true);
			

		}
		
	}
	
	
	/**
	 * Clears the in-progress flag as well. Because processReceivedChats calls this first, the flag
	 * is cleared before that reply's chats are merged.
	 */
	public void updateUnreadChatsCount(int unreadChatsCount){
		
		
		// Update the count of chat delegates
		for (ChatsLoaderDelegate delegate: this.delegates) {
			delegate.chatsLoaderReceivedUnreadChatsCount(this, unreadChatsCount);
		}

		fetchChatsCallInprogress = false;
		
	}
	
	
	/**
	 * Delegates receive the raw server messages together with the merged chat. That chat is null
	 * when processChat did not add it, or the server object itself when its timestamp was 0.
	 */
	public Chat processDeltaFetcherChatXML(Chat serverChat, boolean minorHeartBeatCommit, boolean isChatLoading, boolean shouldAddChat){

		// Process chat
		Chat chatData = processChat(serverChat, isChatLoading, shouldAddChat);
			
		final List<ChatMessage> serverMessages = serverChat.getMessages();
		
		// Process messages
		if(serverMessages != null && serverMessages.size() > 0){
	 		for (ChatsLoaderDelegate delegate: this.delegates) {
				delegate.chatsLoaderReceiveHeartBeatMessagesForChat(this, serverMessages, chatData, minorHeartBeatCommit);
			}

		}
		
		return chatData;
	}
	
	/**
	 * Handles a heartbeat delta. A RECENT_CHATS reply counts as a minor commit, and one holding
	 * exactly 20 chats becomes a full commit. In a full commit, chats are merged without per-chat
	 * load notices and handed to delegates as one refreshed list, and canLoadMoreChats turns true.
	 * Otherwise each chat is merged with load notices and delegates get a received-recent-chats
	 * call. For example, 20 recent chats give a refresh, while 5 give five load notices plus the
	 * recent-chats call.
	 */
	public void deltaFetcherReceivedChatsXML(IQHeartBeat chats){
		
		List<Chat> fetchedChatsArray = new ArrayList<Chat>();	
		boolean fullCommit = false;
		
		boolean minorHeartBeatCommit = false;
		
		if(chats.requestType == IQHeartBeat.RequestType.RECENT_CHATS){
			minorHeartBeatCommit = true;
		}
		
		if(minorHeartBeatCommit && chats.getChats().size() == kDeltaFetcherMaxRecentChatsLimit){ // Specific to when user goes above 20 chats, "MAX CHAT LIMIT"
			fullCommit = true;
			canLoadMoreChats = true;
		}
		
		if(chats.getChats().size() > 0){
			
			Chat dlChat;

			// Process chats, 
			for (Chat chat : chats.getChats()) {
			    
				// New chats from the delta are added to the map because shouldAddChat is true.
				dlChat = processDeltaFetcherChatXML(chat, minorHeartBeatCommit, !fullCommit, true);
				
				if(fullCommit){
					fetchedChatsArray.add(dlChat);
				}
			}

		}
		
		if(chats.getChatsWithStatusUpdate().size() > 0){
			
			Chat chat;
			
			for (Chat chatObject : chats.getChatsWithStatusUpdate()) {
			    
				// Chats here only carry status updates, so shouldAddChat is false and ids not
				// already in the map are not added.
				chat = processDeltaFetcherChatXML(chatObject, minorHeartBeatCommit, !fullCommit, false);
				
				if(fullCommit){
					fetchedChatsArray.add(chat);
				}
			}

		}
		
		
		if(fullCommit){
			for (ChatsLoaderDelegate delegate: this.delegates) {
				delegate.chatsLoaderChatsRefreshed(this, fetchedChatsArray);
			}
		} else {
			for (ChatsLoaderDelegate delegate: this.delegates) {
				delegate.chatsLoaderReceivedRecentChats(this);
			}
		}
		
	}
	
	
	/**
	 * Each server participant first takes its name from the user manager when that user is known.
	 * Seen info for its last-seen sequence number is then invalidated. For an existing chat, a
	 * participant already present is updated in place, and one not present is added. For a new
	 * chat, every server participant object is added directly.
	 */
	private void processParticipants(Collection<ChatParticipant> serverParticipants, Chat chat, boolean isNewChat){
		
        for (ChatParticipant cp : serverParticipants) {
            			
			User user = userManager.getUserFromId(cp.getUserId());
			if(user != null && user.getName() != null){
				cp.setName(user.getName());
        	}
			
				chat.invalidateSeenInfoForSeqNum(cp.getLastSeenMessageSequenceNumber());
				if (!isNewChat) { // Entity already exists so update the entity according to server data.

					ChatParticipant existingParticipant = chat.participantForId(cp.getUserId());

					if (existingParticipant != null) {

						// The old seen position is invalidated as well as the new one, so both the
						// message it left and the message it moved to are recalculated.
						chat.invalidateSeenInfoForSeqNum(existingParticipant.getLastSeenMessageSequenceNumber());
						// Reset so that seen info gets recalculated after the participant update
						chat.setLastReadMessageSequenceNumber(0);

						existingParticipant.update(cp.getName(), cp.getStatus(), cp.getLastSeenMessageSequenceNumber(), cp.getStatusTimestamp());

					} else {

						chat.addParticipant(cp);

					}
				} else {
					chat.addParticipant(cp);
				}
		}
		
	}
	
	/**
	 * Always clears the pending mute flag first. A result reply applies its action. An error reply
	 * applies the opposite action, and any other type applies none. For example, a result to mute
	 * on an unmuted chat mutes it and notifies delegates, while the same reply on a chat that is
	 * already muted changes nothing and notifies no one.
	 */
	public void processMuteChangeForQuery(IQChatMute chatMute){
		
		if(chatMute != null){
			String chatId = chatMute.getChatId();
				
			if(chatId != null){
				final Chat chat = this.chatIdToChatMap.get(chatId);
				if(chat != null) {
					chat.setMuteStatusUpdateInProgress(false);

					boolean muteStatusChanged = false;

					IQChatMute.Action action = chatMute.getAction();

					if (!chatMute.getType().equals(IQ.Type.result)) { // Incase of error response, revert the side effects on local entity and update the delegates
						if (chatMute.getType().equals(IQ.Type.error)) {
							if (action.equals(IQChatMute.Action.mute)) {
								action = IQChatMute.Action.unmute;
							} else if(action.equals(IQChatMute.Action.unmute)){
								action = IQChatMute.Action.mute;
							} else {
								action =  null;
							}
						} else {
							action = null; // Do not update the chat for any type other than result or error
						}
					}

					if(chat.isMuted() && IQChatMute.Action.unmute.equals(action) ){ // If chat is muted and the response is about unmuting it, then unmute it

						chat.setMuted(false);
						muteStatusChanged = true;

					} else if(!chat.isMuted() && IQChatMute.Action.mute.equals(action) ){ // If chat is unmuted and the response is about muting it, then mute it

						chat.setMuted(true);
						muteStatusChanged = true;

					}

					if(muteStatusChanged){
						for (ChatsLoaderDelegate delegate: this.delegates) {
							delegate.chatsLoaderUpdatedChatMuteStatus(this, chat);
						}
					}

				}
			}
		}
	}
	
	
	/**
	 * Only chats present in the map are reported. The packet's chat is used just for its id and
	 * must be non-null.
	 */
	public void processChatMarkReadFailedForQuery(IQChatInfo markChatRead){
		
		Chat chatObj = markChatRead.getChat();
		Chat chatEntity = this.chatIdToChatMap.get(chatObj.getChatId());
		
		if (chatEntity != null) {
			for (ChatsLoaderDelegate delegate: this.delegates) {
				delegate.chatsLoaderMarkChatReadFailed(this, chatEntity);
			}
		}
	}
	
	
	/**
	 * Clears the in-progress flag so that a later refresh or page request is accepted.
	 */
	public void processChatsLoadFailed(){
		
		this.fetchChatsCallInprogress = false;
		for (ChatsLoaderDelegate delegate: this.delegates) {
			delegate.chatsLoaderChatsLoadFailed(this);
		}
		
	}
	
	/**
	 * Delegates are told only when the chat is in the map, using the map entry's id.
	 */
	public void processChatLoadFailedForQuery(IQChatInfo loadChat){
		
		Chat chatObj = loadChat.getChat();
		Chat chatEntity = this.chatIdToChatMap.get(chatObj.getChatId());
		
		if(chatEntity != null){
			
			for (ChatsLoaderDelegate delegate : delegates) { // Notify delegates that chat load failed
				delegate.chatsLoaderChatLoadFailedForId(this, chatEntity.getChatId());
			}
			
		} 
	}
	
	/**
	 * Clearing the pending flag lets muteChat or unMuteChat send again for this chat.
	 */
	public void processMuteFailedForQuery(IQChatInfo chatMuteFailed){
		
		Chat tempChat = chatMuteFailed.getChat();
		Chat chat = this.chatIdToChatMap.get(tempChat.getChatId());
		
		if(chat != null){
			chat.setMuteStatusUpdateInProgress(false);
			for (ChatsLoaderDelegate delegate : delegates) {
				delegate.chatsLoaderMuteChatFailed(this, chat);
			}			
		}
	}
	
	public void addDelegate(ChatsLoaderDelegate delegate){
		this.delegates.add(delegate);
	}
	
	/**
	 * Writes failed-chat info with caching set to false, where refreshChats passes true, and then
	 * unregisters the receiver.
	 */
	public void destroy(){
		cacheFailedChats(false);
		this.chatsLoaderReceiver.destroy(this.context);
	}
	
	private void cacheFailedChats(boolean isCaching){
		messagesDiskManager.updateFailedChatsInfoWithChatIdToChatMap(chatIdToChatMap, isCaching);
	}
	
	/**
	 * Puts the fetch and paging flags back to their constructor values.
	 */
	private void clearData(){
		this.fetchChatsCallInprogress = false;
		this.canLoadMoreChats = true;
	}


	/**
	 * For example, 25 cached chats give true and 8 give false.
	 */
	public void chatsCacheLoaded(List<Chat> cachedChats) {
		this.canLoadMoreChats = cachedChats.size() >= kDeltaFetcherMaxRecentChatsLimit ? true : false;
	}
	
	/**
	 * Handles an older-chats page. It clears the in-progress flag first and decides
	 * canLoadMoreChats from the page size. Each chat is merged as a minor commit, with no per-chat
	 * load notice, and added if new. Failed chats are merged using the paging window. An empty
	 * page notifies no delegate, but it still clears the flag and sets canLoadMoreChats to false.
	 */
	public void processReceivedOlderChats(IQHeartBeat heartBeat){
		fetchChatsCallInprogress = false;
		List<Chat> chats = heartBeat.getChats();
		int chatsCount = chats.size();
		
		if(chatsCount < kDeltaFetcherMaxRecentChatsLimit){
			this.canLoadMoreChats = false;
		} else {
			this.canLoadMoreChats = true;
		}
		
		List<Chat> fetchedChatsArray = new ArrayList<Chat>(chatsCount);	
        Chat chat;
        Chat dlChat;
		if(chatsCount > 0){
			// Process chats, 
			for (int i = 0; i < chatsCount; i++) {
		        chat = chats.get(i);
				dlChat = processDeltaFetcherChatXML(chat, true, false, true);				
				fetchedChatsArray.add(dlChat);
	
			}
			
			addFailedChatsInFetchedChats(fetchedChatsArray, false);
			for (ChatsLoaderDelegate delegate: this.delegates) {
				delegate.chatsLoaderChatsLoaded(this, fetchedChatsArray);
			}
			
		}
	}

	/**
	 * Only forwards the failed chat id to each delegate. The map is not changed.
	 */
	public void processChatLoadFailed(String chatId) {
		for (ChatsLoaderDelegate delegate: this.delegates) {
			delegate.chatsLoaderChatLoadFailed(this, chatId);
		}		
	}

	/**
	 * Only notifies delegates. No chat state is changed.
	 */
	public void processChatUpdateFailed() {
		for (ChatsLoaderDelegate delegate: this.delegates) {
			delegate.chatsLoaderChatUpdateFailed();
		}
	}

	

	
}
