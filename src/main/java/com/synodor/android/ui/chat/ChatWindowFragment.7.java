package com.synodor.android.ui.chat;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.search.SearchSuggestionChatMessage;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.welrelor.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import org.jivesoftware.smack.util.StringUtils;

public class ChatWindowFragment extends ConvoBaseFragment implements UserManagerCallback, ChatManagerCallback, FileSelectionManagerCallback,FileUploadManagerCallback, ChatOptionsCallback {

    public static boolean msgRcvAtServer;

    //Other declared UI variables
    LinearLayout recentEmojiContainer;
    private View bottomBar;
    android.widget.ImageButton optionsButton;
    View rootView;
    RecyclerView messageListView;
    LinearLayoutManager linearLayoutManager;
    ChatWindowRecyclerAdapter adapter;
    MultiAutoCompleteTextView messageText;

    Chat chat;

    private Context ctxt;

    boolean animatingPeekemoji;

    private boolean shouldHideFooterOnFlingEnd;

    private boolean hasSend = false;

    //Usermanager object for user status updation
    private UserManager userManager =null;

    //Chat manager class
    ChatManager chatManager = null;

    private TextView sendBtn;

    private ImageView recordVoiceNote;

    //Handler for typing status
    private Handler firstTypingTimer = new Handler(Looper.getMainLooper());
    private VoiceNoteChatComposeView recoding_layout;

    private int emojiViewSize;

    //Token to check if user started typing
    private boolean _firstTypingFlag = true;

    private String chatId = "";
    private int messageId = -1;
    private ConnectivityStatusStrip connectivityStatus;

    List<ChatMessage> toDeleteMessageList = new ArrayList<>();

    private ChatMessage chatMessage = null;

    private int mLastPosition = 0;

    float downY = 0;
    boolean ignoreEvent = false;
    long downTime = 0L;

    boolean isSearch = false;

    /**
     * Sends a composing-paused state once no typing happened for a second
     */
    public class CheckTypingPauseTimer extends java.util.TimerTask {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // This runs on the java.util.Timer thread, not the UI thread. The composing-paused
            // state is sent only when a last-typed time exists and at least 1000 ms have passed
            // since it. Clearing _lastTypeTime and setting _firstTypingFlag lets the next
            // keystroke start a new composing cycle.
            if (_lastTypeTime != null && _lastTypeTime.getTime() + 1000L <= now) {
                chatManager.composingPausedInChat(chat);
                _lastTypeTime = null;
                _firstTypingFlag = true;
                resetFirstTypingTimer();
            }
        }
    }

    /**
     * Sends a composing-started state and reposts itself every 17 seconds
     */
    public class MessageSendTimerTask extends java.util.TimerTask {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    chatManager.composingStartedInChat(chat);
                    try {
                        if (firstTypingTimer != null) {
                            // Inside the lambda, this is the MessageSendTimerTask itself, so
                            // posting it on firstTypingTimer runs run() again after 17000 ms. The
                            // composing-started state is resent every 17 seconds until the task is
                            // removed from that handler.
                            firstTypingTimer.postDelayed(this, 17000L);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                    }
                });
            }
        }
    }

    /**
     * Adds the selected message to the delete list and updates the delete button
     * @param position
     */
    @Override
    public void onDeleteItmenSelected(int position, ChatMessage message) {
        // A message already in the list is not added twice. A message flagged for removal ends up
        // out of the list, even if it was just added.
        if(toDeleteMessageList!=null&&!toDeleteMessageList.contains(message)) {
            toDeleteMessageList.add(message);
        }
        if(message!=null&&message.isRemoveFromDeleteList()) {
            toDeleteMessageList.remove(message);
        }
        makeDeleteButtonVisibleMaybe();
    }

    /**
     * Removes the unselected message from the delete list and updates the delete button
     * @param position
     */
    @Override
    public void onDeleteItmenUnselected(int position,ChatMessage message) {
        toDeleteMessageList.remove(message);
        makeDeleteButtonVisibleMaybe();
    }

    private ValueAnimator emojiFooterAnimation;

    @Override
    public void onTouch(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if(emojiFooterAnimation != null) {
                    // A running footer animation is cancelled so it does not move the footer while
                    // the finger drags it.
                    emojiFooterAnimation.cancel();
                }
                downTime = System.currentTimeMillis();
                animatingPeekemoji = false;

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                if (recentEmojiContainer.getVisibility() == View.VISIBLE) {

                    // The footer stays only if the last item is visible, the first visible item is
                    // not the last one, and the finger did not end below where it started. Any
                    // other release hides the bottom bar.
                    shouldHideFooterOnFlingEnd = !(
                        linearLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1
                        && linearLayoutManager.findFirstVisibleItemPosition() != adapter.getItemCount() - 1
                        && !(event.getY() > downY)
                    );

                    if (shouldHideFooterOnFlingEnd) {

                        messageListView.post(new Runnable() {
                            @Override
                            public void run() {
                                hideBottomBar(1);
                            }
                        });

                    }
                }
                else
                {
                    // When the footer is hidden but its top has been dragged above the bottom bar,
                    // the bar is hidden. Otherwise the footer is collapsed.
                    if (recentEmojiContainer.getTop() < bottomBar.getTop()) {
                        messageListView.post(new Runnable() {
                            @Override
                            public void run() {
                                hideBottomBar(1);
                            }
                        });
                    } else {
                        setRecentEmojiFooterVisible(false);
                    }
                }

                ignoreEvent = false;
                downY = 0;


                // The cast truncates, so less than one pixel of movement either way counts as
                // none. Together with the 200 ms limit, this marks the touch as a tap.
                long upTime = System.currentTimeMillis();

                // a short touch without movement counts as a tap
                if ((int)direction == 0 && (upTime - downTime) <= 200)
                {
                    hideExtraViews();
                }

                downTime = 0;

            }break;


            case MotionEvent.ACTION_MOVE: {

                float currentY = event.getY();
                animatingPeekemoji = false;
                // downY is 0 after every release, so the first move of a gesture records the start
                // point. ACTION_DOWN does not set it.
                if(downY == 0) {
                    downY = currentY;
                }
                // A positive direction means the finger moved down since downY.
                direction = currentY - downY;
                if(ignoreEvent) {
                    // While moves are being ignored, a downward move with the footer showing hides
                    // the bar and ends the ignoring.
                    if (recentEmojiContainer.getVisibility() == View.VISIBLE && currentY > downY) {
                        messageListView.post(new Runnable() {
                            @Override
                            public void run() {
                                hideBottomBar(2);
                                ignoreEvent = false;

                            }
                        });
                    }
                    return;
                }

                if(linearLayoutManager == null) {
                    return;
                }

                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();

                // list is scrolled to the end and the finger moves up
                ignoreEvent = !(visibleItemCount + linearLayoutManager.findFirstVisibleItemPosition() < totalItemCount || currentY >= downY);


                if(ignoreEvent) {
                    if (chatIsActive()) {
                        messageListView.post(() -> {
                            hideBottomBar(2);
                            // Once the bar is hidden, the recent emoji footer is shown and the
                            // list is kept near its end, but only for an active chat.
                            makeVisibleIfChatIsActive(recentEmojiContainer, chatIsActive());
                            shouldScrollToSecondLast();
                        });
                    }
                    return;
                }

                // drag the recent emoji footer with the finger, clamped to its full height
                float currentrecentEmojiX = recentEmojiContainer.getBottom();
                float currentrecentEmojiY = recentEmojiContainer.getTop();
                float bottomBarY = messageListView.getBottom();
                if(linearLayoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() && currentrecentEmojiX >= bottomBarY) {
                    currentrecentEmojiY =  currentrecentEmojiY + currentY - downY;
                    float currentEmojiY = Math.min(currentrecentEmojiX, currentrecentEmojiY);
                    // The footer top is clamped between its bottom and its bottom minus
                    // emojiViewSize(). For example, with bottom 1000, size 150 and top 1000, a
                    // finger move of -80 gives top 920 and height 80. A move of -300 stops at top
                    // 850 and height 150.
                    float finalY = Math.max(currentrecentEmojiX-emojiViewSize(), currentEmojiY);
                    finalY = Math.round(finalY);
                    if (!isUserRemovedFromNetwork()) {
                        recentEmojiContainer.setTop((int)finalY);
                        recentEmojiContainer.getLayoutParams().height = (int)(currentrecentEmojiX-finalY);
                        recentEmojiContainer.requestLayout();
                        // downY advances only when the drag is applied. Later moves then measure
                        // only the new movement rather than the total since the first move.
                        downY = currentY;
                    }
                    mLastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    return;
                }
            }
            // Move events return here, so the mLastPosition update below runs only for down, up,
            // cancel and other actions.
            return;

            default:
                break;
        }
        // This records the last fully visible position for the next gesture.
        mLastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
    }

    float direction = 0;

    Map<String, Object> searchChatObject;

    /**
     * Opens or applies the search result for the given message
     * @param index
     * @param message
     */
    private void searchHighlighted(int index, ChatMessage message){
        SearchSuggestionChatMessage searchSuggestion = new SearchSuggestionChatMessage();
        searchSuggestion.setChatId(message.getChatId());
        searchSuggestion.setTextSearch(true);
        searchSuggestion.setChatType(message.getChatType().name());
        String sequenceNo = ""+message.getSequenceNumber();
        // The same sequence number is used as both bounds, so the search range covers exactly this
        // one message.
        searchSuggestion.setFromSequenceNo(sequenceNo);
        searchSuggestion.setToSequenceNo(sequenceNo);
        searchSuggestion.setMessageId(message.getMessageId());
        searchSuggestion.setSequenceNo((int)message.getSequenceNumber());
        List<String> participants = new ArrayList<>();
        for (ChatParticipant participant : chat.getParticipants().values()) {
            participants.add(participant.getUserId());
        }
        if(recoding_layout!=null && recoding_layout.getVisibility() == View.VISIBLE){
            // While the voice note layout is visible, the result is applied in this window instead
            // of opening the chat.
            searchChatObject =  ConvoInstanceFactory.getInstance(getContext()).getConvoSearchManager()
                    .getHighlightedChatSearch(searchSuggestion,participants);
            applySearchData();
        }else
            ConvoInstanceFactory.getInstance(getContext()).getConvoSearchManager().openHighlightedChat(searchSuggestion,participants);
    }

    public void setReplyChatDetails(String chatId, int messagePos, ChatMessage message) {
        // A null or empty chat id leaves the previous reply details unchanged.
        if(chatId != null && !chatId.isEmpty()) {
            this.chatId = chatId;
            this.messageId = messagePos;
            this.chatMessage = message;
        }

    }

    /**
     * when user started typing then this method is called
     * it clears the first typing flag and posts the composing event after a short delay
     */
    public void startMsgSentTimer() {

        _firstTypingFlag = false;

        MessageSendTimerTask firstTypingTask = new MessageSendTimerTask();
        // The first composing-started state goes out 2000 ms after typing begins. From then on
        // MessageSendTimerTask repeats it every 17000 ms.
        firstTypingTimer.postDelayed(firstTypingTask, 2000);

    }



    Timer pauseCheckTimer = new Timer();

    public void startPauseCheckTimer() {
        if(pauseCheckTimer != null) {
            // A cancelled java.util.Timer cannot schedule again, so a fresh Timer is created each
            // call. Cancelling first drops any pending check, so only the latest one fires, 15000
            // ms after the last call.
            pauseCheckTimer.cancel();
        }
        pauseCheckTimer = new Timer();
        CheckTypingPauseTimer updateCheckTask = new CheckTypingPauseTimer();
        pauseCheckTimer.schedule(updateCheckTask, 15000);
    }

    /**
     * marks the chat as read and clears its notification
     * @param chat
     */
    public void checkUnreadChat(Chat chat){
        chatManager.chatRead(chat);
        StatusBarNotification.getInstance(getContext())
                .clearChatNotification(getContext(), chat.getChatId());
    }


    void scrollToSecondLastListItem() {
        scrollToSecondLastListItem(false);
    }

    void scrollToSecondLastListItem(boolean async) {
        if(async){
            // The async path scrolls after the next layout pass and ignores isSearch. The sync
            // path does nothing at all while a search is shown.
            messageListView.post(() -> linearLayoutManager.scrollToPositionWithOffset(getListAdapterCount()- 1,0));
        } else if (!isSearch) {
            adapter.notifyDataSetChanged();
            // scrollToPositionWithOffset with offset 0 aligns the last item's top with the top of
            // the list.
            linearLayoutManager.scrollToPositionWithOffset(getListAdapterCount()- 1,0);
        }
    }


    static void makeVisibleIfChatIsActive(View view, boolean condition) {
        if (condition) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (chat != null) {
            // Hiding or showing the fragment drives onPause and onResume directly, but only once a
            // chat is set.
            if (hidden) {
                onPause();
            } else {
                onResume();
            }
        }
    }

    /**
     * set connectivity status to header
     * @param str
     * @param color
     */
    public void setConnectivityStatus(String str, int color) {
        connectivityStatus.updateConnectivityStatus(str, color);

    }

    /**
     * Enables the more button unless the current user has left the chat
     */
    private void updateMoreButton() {
        ImageView more = (ImageView) rootView.findViewById(R.id.more);
        ChatParticipant currentUser = chat.getParticipants().get(chat.getThisUser().getUserId());
        if (currentUser.getStatus().equals(ChatParticipant.ParticipantStatus.KParticipantStatusLeft)) {
            enableOption(more, false);
        } else {
            more.setOnClickListener(v -> showGroupMoreOptions(v));
            enableOption(more, true);
        }
    }

    /**
     * send the initial messages and stuff
     *
     * @param view    - view
     * @param savedInstanceState - savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sendInitialMessages();
    }


    /**
     * @param savedInstanceState instanced state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Method to update the title layout and add click listeners
     * @param rootView
     */
    public void initializeMenu(View rootView) {

        optionsButton = rootView.findViewById(R.id.menu_icon);
        optionsButton.setVisibility(View.VISIBLE);
        optionsButton.setEnabled(true);

        if (rootView.findViewById(R.id.menu_icon_container) != null) {
            rootView.findViewById(R.id.menu_icon_container).setOnClickListener(v -> optionsButton.performClick());
        }

        /**
         * Adding images colors according to theme in p2p menu
         * */
        android.widget.ImageButton call_p2p = (android.widget.ImageButton)rootView.findViewById(R.id.call_p2p);
        android.widget.ImageButton mute_p2p = (android.widget.ImageButton)rootView.findViewById(R.id.mute_p2p);
        android.widget.ImageButton add_p2p = (android.widget.ImageButton)rootView.findViewById(R.id.add_p2p);
        android.widget.ImageButton message_p2p = (android.widget.ImageButton)rootView.findViewById(R.id.message_p2p);
        android.widget.ImageButton more_p2p = (android.widget.ImageButton) rootView.findViewById(R.id.more_p2p);

        if(ThemeUtil.customThemeEnabled) {
            call_p2p.setImageDrawable(ThemeUtil.getDrawableWhiteColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.call)));
            mute_p2p.setImageDrawable(ThemeUtil.getDrawableWhiteColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.mute)));
            add_p2p.setImageDrawable(ThemeUtil.getDrawableWhiteColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.chat_options_add_selector)));
            message_p2p.setImageDrawable(ThemeUtil.getDrawableWhiteColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.chat_options_message_selector)));
            more_p2p.setImageDrawable(ThemeUtil.getDrawableWhiteColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.chat_options_more_selector)));
        }

        /*
         * menu_icon_container gives a larger touch area for opening the menu options
         * */
        rootView.findViewById(R.id.menu_icon_container).setOnClickListener(v -> optionsButton.performClick());

        optionsButton.setSelected(false);

        if (chat.isP2PChat()) {
            View call_button = rootView.findViewById(R.id.call_p2p);
            if (DeviceUtils.canMakeCall(getActivity())) {
                call_button.setVisibility(View.VISIBLE);
                call_button.setOnClickListener(v -> callUser(true));
            } else {
                call_button.setVisibility(View.GONE);
            }
            User otherUser = getOtherUser();
            if(otherUser != null){
                userManager.getUserInfo(otherUser.getUserId(),false);
            }
            enableOption((ImageView) call_button,false);
            optionsButton.setOnClickListener(v -> launchP2PChatSettingsFragment());
        } else {
            optionsButton.setOnClickListener(v -> launchGroupChatSettingsFragment());

            if(chat != null){
                ChatParticipant currentUser = this.chat.participantForId(this.chat.getThisUser().getUserId());
                // A user missing from the participants is treated the same as one who has left.
                if(currentUser == null || (currentUser.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft)){
                    chatLeft(rootView);
                }else{
                    chatJoined(rootView);
                }
            }
            rootView.findViewById(R.id.group_menu_tray).setOnFocusChangeListener((v, hasFocus) -> rootView.findViewById(R.id.group_menu_tray).setVisibility(View.GONE));

        }

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A recorded voice note takes priority over typed text, and the recording is
                // cleared once it is sent.
                if(recoding_layout.isAudioFile()){
                    recoding_layout.stopPlaying();
                    Uri audioUir = recoding_layout.getFinalFileUri();
                    setUpAudioFileAndSend(audioUir);
                    recoding_layout.setIsAudioFile(false);
                }else {
                    // Blocked words are processed before validity is checked, so text that becomes
                    // invalid is not sent.
                    BlockWordUtil.comapreEditableWithBlockListwithoutspace(messageText.getText(), messageText);
                    setSendBtnEnabled(hasValidMessage());
                    if (!sendBtn.isEnabled())
                        return;
                    hasSend = true;
                    // The static flag is reset before each send.
                    ChatWindowFragment.msgRcvAtServer = false;
                    replyEnable(View.GONE);
                    // The reply event is sent only when the last message is not from this user.
                    if (!checkLastMsgIsMine()) {
                        MixPanelEventSender.sendReplyToAChatEvent();
                    }
                    MixPanelEventSender.sendChatSendMessageEvent();
                    sendMessage(view);
                    ((ConvoBaseFragmentActivity) getActivity()).AlertTheUserWithoutVibration();
                }
                setSendBtnEnabled(hasValidMessage());
                rootView.findViewById(R.id.chatwindow_maincontainer).setOnFocusChangeListener((v, hasFocus) -> rootView.findViewById(R.id.group_menu_tray).setVisibility(View.GONE));

            }

        });

        recordVoiceNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 300 ms so a quick double tap cannot start two
                // recordings.
                recordVoiceNote.setEnabled(false);
                new Handler().postDelayed(() -> {
                    recordVoiceNote.setEnabled(true);
                },300);

                /**
                 * start ConvoCallService isRunning  then return
                 * no need to capture audio.
                 * */
                if (isCallServiceRuning(ConvoCallService.class)) {
                    return;
                }

                // Only one missing permission is requested here. Both single-permission requests
                // share request code 16.
                if(PermissionUtils.hasStoragePermission(ctxt) && PermissionUtils.hasAudioPermission(ctxt)){
                    StartRecordingVoiceNotes();
                }else if(PermissionUtils.hasStoragePermission(ctxt) && !PermissionUtils.hasAudioPermission(ctxt)){
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO} ,
                            16);
                }else if(!PermissionUtils.hasStoragePermission(ctxt) && PermissionUtils.hasAudioPermission(ctxt)){
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE} ,
                            16);
                }else{
                    // Both permissions are missing here.
                    checkForPermissions();
                }
            }
        });

        processMuteCallBack(rootView);

    }

    /**
     * calls the user
     * @param trackEvent - trackEvent
     */
    private void callUser(boolean trackEvent) {
        User user = getOtherUser();
        // A call is placed only when the other user exists and has a non-empty email.
        if(user != null && StringUtils.isNotEmpty(user.getEmail())){
            if(trackEvent){
                MixPanelEventSender.sendTapCallTeammate(user.getDisplayName(), user.getEmail(), user.getUserId(),"Chat");
            }
            callUser(user);
        }
    }

    private User getOtherUser() {
        // Group chats have no single other user, so this returns null.
        if(!chat.isP2PChat()){
            return null;
        }
        ChatParticipant participant = chat.getOtherParticipant(userManager.getThisUser().getUserId());
        return userManager.getUserFromId(participant.getUserId());
    }

}
