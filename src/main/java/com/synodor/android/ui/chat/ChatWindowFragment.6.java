package com.synodor.android.ui.chat;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.file.File;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.native_call.models.ConvoMainWantsCallState;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.PopupWindowChat;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.TimerTask;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.onegravity.rteditor.api.format.RTFormat;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.util.StringUtils;

public class ChatWindowFragment extends ConvoBaseFragment implements UserManagerCallback, ChatManagerCallback, FileSelectionManagerCallback, FileUploadManagerCallback, ChatOptionsCallback {

    private boolean isPaused =  false;
    /**
     * Static, so it is shared by every instance. onResume sets it and onPause clears it. Read
     * marks and new-message handling depend on it.
     */
    public static boolean isInFront;
    public static boolean seenAck = false;
    Chat chat;

    android.widget.ImageButton giphyBtn;
    GiphyView giphyView;
    View replyLayout;

    RecyclerView messageListView;
    Button newMessageRecBtn;

    ChatWindowRecyclerAdapter adapter;
    LinearLayoutManager linearLayoutManager;

    private VoiceNoteChatComposeView recoding_layout;
    private Timer ChatWindowRecyclerAdapterTimer;

    private boolean shouldHideFooterOnFlingEnd;

    private Map<String, View> footerViews;

    private User chatUser;
    private Intent pendingCallIntent;
    private TextView titleTV;
    MultiAutoCompleteTextView messageText;

    boolean isSearch = false;
    private UserManager userManager = null;
    ChatManager chatManager = null;
    private boolean initialized = false;
    public boolean chatFragmentResumed = false;
    PopupWindowChat mpopupWindowChat = null;
    private int mLastPosition = 0;
    boolean optionsClosed = false;
    LinearLayout recentEmojiContainer;
    View rootView;


    @Override
    public void received(ChatManager chatManager, ChatMessage message, Chat chat) {
        boolean scrollMaybe = false;
        // Events for other chats only reach the scroll step, which stays off for them.
        if (chat.equals(this.chat)) {
            if (chat.getChatType().equals(Chat.ChatType.KChatTypeGroup)) {
                updateMoreButton();
                // In a group, the left or joined footer follows this user's participant status on
                // every received message.
                if(chat.participantForId(chat.getThisUser().getUserId()).getStatus().equals(ChatParticipant.ParticipantStatus.KParticipantStatusLeft)) {
                    chatLeft(rootView);
                }else {
                    chatJoined(rootView);
                }
            }
            if(isInFront) {
                if(!isSearch) {
                    messageRead(message, chat);
                    // Only other users' messages of type message or title update move the list or
                    // show the new-message button.
                    if (!message.getSenderId().equals(userManager.getThisUser().getUserId()) && (message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeMessage) || message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeChatTitleUpdate))  ) {
                        int visibleItemCount =  linearLayoutManager.getChildCount();
                        int totalItemCount =  linearLayoutManager.getItemCount();
                        int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // Near-bottom test with one row of slack. For example, first visible 40
                        // with 8 rows on screen and 49 items gives 40 + 8 + 1 = 49 >= 49, so the
                        // list follows the new message; 38 visible from 40 would not.
                        if (pastVisiblesItems + visibleItemCount + 1 >= totalItemCount) {
                            scrollMaybe = true;
                            // No auto-scroll when the last visible position lies past
                            // getListAdapterCount() - 1.
                            if (linearLayoutManager.findLastVisibleItemPosition() >  getListAdapterCount() - 1) {
                                scrollMaybe = false;
                            }
                            newMessageRecBtn.setVisibility(View.GONE);
                            optionsClosed = true;

                        } else if(replyLayout.getVisibility() != View.VISIBLE && recentEmojiContainer.getVisibility() != View.VISIBLE) {
                            newMessageRecBtn.setVisibility(View.VISIBLE);
                            newMessageRecBtn.setText(R.string.btn_chat_window_new_message);
                            optionsClosed = false;
                        }
                    }
                } else if(isInFront) {
                    if (!message.getSenderId().equals(userManager.getThisUser().getUserId())) {
                        newMessageRecBtn.setVisibility(View.VISIBLE);
                        newMessageRecBtn.setText(R.string.btn_chat_window_new_message);
                    }
                }
                // The adapter is told whether the button is on screen after every message while in
                // front.
                adapter.setNewMessagesBtnDiaplayed(newMessageRecBtn.getVisibility() == View.VISIBLE);
                makeDeleteButtonVisibleMaybe();
            }
        }
        // Scrolling waits until the chat popup is absent or no longer showing, so an open popup
        // keeps its anchor.
        if (scrollMaybe) {
           if (mpopupWindowChat == null) {
                scrollToSecondLastListItem(false);
            } else if (!mpopupWindowChat.isShowing() && mpopupWindowChat != null) {
                scrollToSecondLastListItem(false);
            }
        }

    }

    @Override
    public void messagesAdded(ChatManager chatManager, com.synodor.xmpp.chat.model.Chat chat, int offset, boolean scrollDown) {
        if (chat.equals(this.chat)) {
            if (isInFront) {
                if(!isSearch) {
                    checkUnreadChat(chat);
                }
                this.chatManager.chatRead(chat);
            }
            if(scrollDown) {
                // Emptiness is read from the attached child views before posting, not from the
                // adapter's data.
                boolean isEmpty = (messageListView.getChildCount() == 0);
                updateUiLoadingSetSelectionTop(offset, isEmpty);
            } else {
                updateUi();
            }
        }
    }

    @Override
    public void read(ChatManager chatManager, ChatMessage message, int n, ChatParticipant chatParticipant, Chat forChat) {
        if (forChat.equals(this.chat)) {
            if (isInFront) {
                seenAck = true;
            }
            updateUi();
        }
    }

    @Override
    public void composingStarted(ChatManager chatManager, ChatParticipant chatParticipant, Chat forChat) {
        if (!isSearch) {
            updateUIforComposingMsgStart(chatParticipant, forChat);
        }
    }

    /**
     * This method updates the footer view when a participant starts typing or recording
     * @param chatParticipant chatParticipant
     * @param forChat forChat
     */
    public void updateUIforComposingMsgStart(ChatParticipant chatParticipant, Chat forChat) {
        if (forChat.equals(chat) && forChat.isInUi()) {
            makeFooterView(chatParticipant);
        }
    }
    /**
     * This method updated footerview if chatParticipant typing
     * @param chatParticipant chatParticipant
     */
    private void makeFooterView(ChatParticipant chatParticipant) {
        // The composing flag and the jump to the end happen only when no footer view exists for
        // this participant's id. updateUi runs either way.
        if (footerViews.get(chatParticipant.getUserId()) == null) {
            adapter.setComposing(true);
            int visibleItemCount =  linearLayoutManager.getChildCount();
            int totalItemCount =  linearLayoutManager.getItemCount();
            int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

            if (pastVisiblesItems + visibleItemCount + 1 >= totalItemCount) {
                messageListView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
        updateUi();
    }

    /**
     * Should List Scroll?
     */
    private void shouldScroll() {
        int visibleItemCount =  linearLayoutManager.getChildCount();
        int totalItemCount =  linearLayoutManager.getItemCount();
        int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

        if (pastVisiblesItems + visibleItemCount + 1 >= totalItemCount) {
            if (messageListView != null && adapter != null) {
                messageListView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void composingEnded(ChatManager chatManager, ChatParticipant chatParticipant, Chat forChat) {
        // The composing flag is cleared only once no participant is left composing.
        forChat.getComposingParticipants().remove(chatParticipant);
        if (forChat.getComposingParticipants() == null || forChat.getComposingParticipants().isEmpty()) {
            adapter.setComposing(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void recordingStarted(ChatManager chatManager, ChatParticipant chatParticipant, Chat forChat) {
        if (forChat.getComposingParticipants() == null || forChat.getComposingParticipants().isEmpty()) {
            adapter.setComposing(true);
        } else {
            adapter.setComposing(false);
        }
        if (!isSearch) {
            updateUIforComposingMsgStart(chatParticipant, forChat);
        }
    }

    @Override
    public void recordingEnded(ChatManager chatManager, ChatParticipant chatParticipant, Chat forChat) {
        forChat.getComposingParticipants().remove(chatParticipant);
        if (forChat.getComposingParticipants() == null || forChat.getComposingParticipants().isEmpty()) {
            adapter.setComposing(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void composingEnded(ChatManager chatManager, Chat forChat) {
        adapter.setComposing(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void playAckMessageReceived(ChatManager manager, Chat chat, ChatMessage message) {

        adapter.notifyDataSetChanged();
    }

    @Override
    public void muteStatusChangedForChat(ChatManager chatManager, Chat chat) {
        if(chat.equals(this.chat)) {
            processMuteCallBack(rootView);
        }
    }

    private void updateUi() {
        toggleLoadingHeader();
        updateUiLoading();
    }

    private void updateUiLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if(titleTV != null) {
                    titleTV.setText(chat.getTitle());
                }
                if (adapter != null) {
                    // The list refresh is posted 200 ms after the title update.
                    new Handler().postDelayed(() -> adapter.notifyDataSetChanged(),200);
                }
            });
        }
    }

    /**
     * Refreshes the title and the list row of the given message.
     * @param message the changed message
     */
    private void notifyItemChanged(ChatMessage message) {
        // The row is looked up by the message's index in the adapter's list.
        toggleLoadingHeader();
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (titleTV != null) {
                    titleTV.setText(chat.getTitle());
                }
                if (adapter != null) {
                    adapter.notifyItemChanged(adapter.getMessages().indexOf(message));
                }
            });
        }
    }
    /**
     * Updates the adapter after messages were added.
     * An empty list gets a new adapter and is scrolled to the end,
     * otherwise the list is positioned at the given offset.
     * */
    private void updateUiLoadingSetSelectionTop(int offset, boolean isEmpty) {
        toggleLoadingHeader();

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty list gets a fresh adapter and jumps to the last item instead of
                    // keeping an offset.
                    if (isEmpty) {
                        adapter = createListViewAdapter();
                        messageListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        scrollToSecondLastListItem(false);
                        messageListView.scrollToPosition(adapter.getItemCount() - 1);
                    } else if (!isCallServiceRuning(ConvoCallService.class)) {
                        adapter.isLoadmore = false;
                        linearLayoutManager.scrollToPositionWithOffset(offset - 1, 0);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
    private void messageRead(ChatMessage message, Chat chat) {
        if (chat.equals(this.chat)) {
            if (isInFront) {
                chatManager.messageRead(message, chat);
            }
        }
    }
    void addComposingFooterViews() {
        // Does nothing until initialized is set. Participants that already have a footer view are
        // skipped.
        if (initialized) {
            if (chat != null && chat.getComposingParticipants() != null && chat.getComposingParticipants().size() > 0) {
                for (int i = 0; i < chat.getComposingParticipants().size(); i++) {
                    if (!footerViews.containsKey(chat.getComposingParticipants().get(i).getUserId())) {
                        makeFooterView(chat.getComposingParticipants().get(i));
                    }
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // onResume runs on every return to the screen, and EventBus rejects registering the same
        // subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (chat != null) {
            // Only a visible fragment claims the current chat id, marks the chat as in the UI and
            // reports it opened.
            if (this.isVisible())
            {
                ((ConvoBaseFragmentActivity)getActivity()).setCurrentChatId(chat.getChatId());
                chat.setInUi(true);
                addComposingFooterViews();
                isInFront = true;
                chatFragmentResumed = true;
                if(isPaused){
                    isPaused = false;
                }

                // The open call matches the mode: chatOpened or chatSearchOpened. onPause sends
                // the matching close call.
                if (!isSearch) {
                    chatManager.chatOpened(chat);
                } else {
                    chatManager.chatSearchOpened(chat);
                }
                if (chat != null && !isSearch) {
                    checkUnreadChat(chat);
                }

                if (giphyBtn != null && giphyBtn.isSelected()) {
                    giphyView.showKeyboard(true, 100);
                }

            }

            updateUiLoading();
        }

        // Posted on every resume, whether or not a chat is set.
        EventBus.getDefault().post(new ConvoMainWantsCallState());
    }

    @Override
    public void onPause() {

        // The last fully visible position is read before super.onPause().
        if (linearLayoutManager != null) {
            mLastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        }
        super.onPause();

        getChat();
        getChatId();
        stopRecordingAndPlayingIfAny(true);
        if (chat != null) {
            chat.setInUi(false);
            String currentChatId = ((ConvoBaseFragmentActivity)getActivity()).getCurrentChatId();
            // The activity's current chat id is cleared only while it still names this chat, so a
            // chat that has since taken over keeps its id.
            if (null != currentChatId) {
                if(null!=chat && null!=chat.getChatId() && chat.getChatId().equals(currentChatId)) {
                    ((ConvoBaseFragmentActivity) getActivity()).setCurrentChatId(null);
                }
            }
            isInFront = false;
            if (!isSearch) {
                chatManager.chatClosed(chat);
            } else {
                chatManager.chatSearchClosed(chat);
            }
            resetNewTimer();
            // The draft is always written on pause, as HTML when the text is valid, or as ""
            // otherwise, which replaces any older draft.
            if (hasValidMessage()) {
                saveMessageDraft(messageText.getText(RTFormat.HTML));
            } else {
                saveMessageDraft("");
            }
        }

        updateUi();
    }
    /**
     * Starts a timer that runs the adapter's timer task
     **/
    public void startTimer(ChatWindowRecyclerAdapter adapter) {
        //set a new Timer
        TimerTask timerTask = new TimerTask(adapter, getActivity());
        // Every call creates a new Timer. stopTimer cancels only the latest one, and a cancelled
        // Timer cannot be scheduled again.
        ChatWindowRecyclerAdapterTimer = new Timer();
        //schedule the timer, the TimerTask runs once after 4 seconds.
        ChatWindowRecyclerAdapterTimer.schedule(timerTask, 4000);
    }

    public void stopTimer(ChatWindowRecyclerAdapter adapter) {
        // Null until startTimer has run once.
        if (ChatWindowRecyclerAdapterTimer != null) {
            ChatWindowRecyclerAdapterTimer.cancel();
        }
    }
    /**
     * Called when user manager has the connection ready.
     *
     * @param userManager user manager
     */
    @Override
    public void didReady(UserManager userManager) {
        updateOnlineStatus();
        updateUi();
        setSendBtnEnabled(hasValidMessage());
    }

    /**
     * Called when a user updated.
     *  @param userManager userManager
     * @param updatedUsers updatedUsers
     * @param newUsers newUsers
     * @param usersWithChangedState usersWithChangedState
     * @param time time
     */
    @Override
    public void usersDidUpdate(UserManager userManager, List<User> updatedUsers, List<User> newUsers, List<User> usersWithChangedState, String time) {
        updateUi();
        setSendBtnEnabled(hasValidMessage());
    }

    /**
     * Called when the chat manager disconnected.
     *
     * @param userManager chat manager
     */
    @Override
    public void didDisconnect(ChatManager userManager) {
        updateUi();
    }

    @Override
    public void didConnect(ChatManager chatManager) {
        // After a reconnect, the open chat is announced to the chat manager again.
        if (chat != null) {
            chatManager.chatOpened(chat);
        }
    }

    /**
     * Called when the user manager synchronized the users presence.
     *
     * @param userManager user manager
     */
    @Override
    public void didSynchronizeUsersPresence(UserManager userManager) {
        updateOnlineStatus();
        updateUi();
    }

    /**
     * Called when the presence of a user changed.
     *
     * @param userManager user manager
     * @param user the user whose presence changed
     */
    @Override
    public void presenceDidChange(UserManager userManager, User user) {
        updateOnlineStatus();
        updateUi();
    }

    /**
     * This method used for User manager disconnect
     * @param userManager userManager
     */
    @Override
    public void userManagerDidDisconnect(UserManager userManager) {
        updateOnlineStatus();
        updateUi();
    }

    /**
     * This method used for user manager synchronized the users and their presence time
     * @param userManager userManager
     * @param presenceTime presenceTime
     **/
    @Override
    public void didSynchronizeUsersPresenceTime(UserManager userManager, String presenceTime) {
        updateOnlineStatus();
        updateUi();
    }

    @Override
    public void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse userInfoResponse) {
        // The phone number is stored only when it is non-empty. The call button is re-enabled on
        // both the success and the failure path.
        if (userInfoResponse != null && StringUtils.isNotEmpty(userInfoResponse.getPhoneNo())) {
            userManager.getUserFromId(userInfoResponse.getUser_id()).setNumber(userInfoResponse.getPhoneNo());
        }

        enableOption((ImageView) rootView.findViewById(R.id.call_p2p), true);
    }


    @Override
    public void userInfoCallFailed(UserManager userManager, String errorMessage) {
        enableOption((ImageView) rootView.findViewById(R.id.call_p2p), true);
    }

    @Override
    public void updatedChatParticipants(ChatManager chatManager) {
        updateUi();
        makeVideoCallButtonVisibleMaybe();
        makeAudioAndVideoCallButtonDisableMaybe();
    }


   public void phoneCallPermissionGranted() {
        mayBeStartCall(pendingCallIntent);
    }

    public void readContactsPermissionGranted() {
        callUser(false);
    }


    public void setChatorUser(User user){
        this.chatUser = user;
    }

 boolean animatingPeekemoji;

    public boolean isRecentEmojiFooterVisible() {
        return recentEmojiFooterVisible;
    }

    boolean recentEmojiFooterVisible;

    boolean ignoreMixPanelEvent;
    public void setRecentEmojiFooterVisible(boolean recentEmojiFooterVisible) {
        // Pin and unpin analytics fire only on a real change, and not while ignoreMixPanelEvent,
        // the peek animation or the fling-end hide is active. The new state is stored in every
        // case.
        if (this.recentEmojiFooterVisible != recentEmojiFooterVisible) {
            if (!ignoreMixPanelEvent) {
                if (!animatingPeekemoji && !shouldHideFooterOnFlingEnd) {
                    if (recentEmojiFooterVisible) {
                        MixPanelEventSender.sendPinEmojiBar();
                    } else {
                        MixPanelEventSender.sendUnpinEmojiBar();
                    }
                }
            }
        }
        this.recentEmojiFooterVisible = recentEmojiFooterVisible;
    }

    @Override
    public void onUploadStart(File file) {
        Log.d("", "");
    }

    @Override
    public void onProgressUpdate(File file) {
        Log.d("", "");
    }

    @Override
    public void onFileUploaded(File file) {
        FeedItem item = new FeedItem();
        // After an upload, this chat's feed item is reloaded.
        item.setResourceId(this.chat.getChatId());
        item.setResourceType("25");

        ConvoInstanceFactory.getInstance().getFeedManager().loadDetailItem(item, true, true, true);
        // For voice notes, the local recording is deleted by parsing the file name as a URI. This
        // is skipped when the name is null or empty.
        if(file.isIs_voice() && recoding_layout != null && file.getName() != null
                && !file.getName().isEmpty()) {
            recoding_layout.deleteFileUsingUri(Uri.parse(file.getName()));
        }
    }

    @Override
    public void onFileUploadFail(File file) {
        Log.d("", "");
    }

    @Override
    public void onFileUploadAborted(File file) {
        Log.d("", "");
    }

    /***On swipe for reply**/
    @Override
    public void onSwipeForReply(ChatMessage chatMessage, int position) {
        messageText.clearFocus();
        // Focus is cleared even when the position is invalid.
        if (position < 0) {
            return;
        }

        ChatMessage messageForHighlight = getMessages().get(position);

        MessageFileInfo fileInfo = messageForHighlight.getFileInfo();
        // Any message with file info counts as having a thumbnail. Its reply preview then uses the
        // thumbnail URL and empty text.
        boolean hasThumbnail = (messageForHighlight.getFileInfo() != null) ? true:false;
        boolean isRtf = (messageForHighlight.getFileInfo() != null
                && messageForHighlight.getFileInfo().getFormat() != null
                && messageForHighlight.getFileInfo().getFormat().equalsIgnoreCase("doc"))
                ? true:false;
        // Any earlier reply is cancelled before the new one is set up.
        replyCancel();

        // No reply is offered when is_deleted is null or equals "2".
        if (messageForHighlight.getIs_deleted() != null && !messageForHighlight.getIs_deleted().equals("2")) {
            replyEnable(0, hasThumbnail ? "" : messageForHighlight.getHtmlParsedMessageText().toString(), position, hasThumbnail,
                    hasThumbnail ? fileInfo.getThumbnailURL() : "", "", isRtf);
        }
        // The popup is dismissed whether or not a reply was started.
        if (mpopupWindowChat != null) {
            mpopupWindowChat.dismiss();
        }

    }

    /***on Highlight message**/
    @Override
    public void onHighlightMessage(int position, ChatMessage message) {
        // Positions past the end of the list fall back to searchHighlighted.
        if (position < getMessages().size()){
            if (getMessages().get(position) != null) {
                ChatMessage messageForHighlight = getMessages().get(position);
                // The linked message is highlighted in place only when it belongs to this chat and
                // is already in the list (index != -1). Otherwise it is searched for.
                int pos = getMessages().indexOf(messageForHighlight.getLinked_message());
                if (messageForHighlight.getLinked_message().getChatId().equals(chat.getChatId())
                        && pos != -1) {

                    ChatMessage message1 = getMessages().get(pos);
                    // A linked message whose is_deleted is "2" shows the deleted-message dialog
                    // instead of scrolling.
                    if(message1.getIs_deleted() != null && message1.getIs_deleted().equals("2")){
                        deletedMsgDialog();
                    }else {
                        // The highlight is keyed by sequence number and reset to -1 after 1000 ms.
                        adapter.setHighlightedSequenceN(messageForHighlight.getLinked_message().getSequenceNumber());
                        adapter.notifyDataSetChanged();
                        messageListView.scrollToPosition(pos);
                        new Handler().postDelayed(() -> {
                            adapter.setHighlightedSequenceN(-1);
                            adapter.notifyDataSetChanged();
                        }, 1000);
                    }
                } else {
                    searchHighlighted(position, messageForHighlight.getLinked_message());
                }
            } else {
                searchHighlighted(position, message);
            }
        }else {
            searchHighlighted(position, message);
        }

    }
}
