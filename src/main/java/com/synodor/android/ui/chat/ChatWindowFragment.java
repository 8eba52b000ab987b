package com.synodor.android.ui.chat;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.InviteService;
import com.synodor.android.managers.UserManager;
import com.synodor.android.managers.VoiceNoteMediaPlayerManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.ImageButton;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.PermissionDialog;
import com.synodor.android.ui.widget.PopupWindowChat;
import com.synodor.android.util.Log;
import com.synodor.android.util.NetworkUtil;
import com.synodor.android.util.PermissionUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * Chat screen fragment. It acts as the callback for user, chat, chat-option, file-selection and
 * file-upload events, and tracks XMPP and device connectivity through a broadcast receiver.
 */
public class ChatWindowFragment extends ConvoBaseFragment implements UserManagerCallback, ChatManagerCallback, FileSelectionManagerCallback, FileUploadManagerCallback, ChatOptionsCallback {
    final public static String POSTS_BY = "Posts by ";
    final public static String VIEW_FILES = "View Files";
    private static final long PAUSE_COMPOSING_DELAY = 15 * 1000;  //15 seconds
    /**
     * Two seconds past the pause delay: 15 000 + 2 000 = 17 000 ms.
     */
    private static final long RESEND_COMPOSING_DELAY = PAUSE_COMPOSING_DELAY + 2 * 1000;  //17 seconds
    private static final long PAUSE_RECORDING_DELAY = 100;  //100 milliseconds

    /**
     * These static flags are shared by every instance of this fragment, not held per chat.
     */
    public static boolean isInFront;
    public static boolean msgRcvAtServer = false;
    public static boolean seenAck = false;
    final String LOG_TAG = getClass().getName();
    //string array for chat option clicked
    private String GROUP_MORE_OPTIONS[];

    View rootView;
    LayoutInflater LInf;
    private Context ctxt;

    private ImageButton attachBtn;
    private android.widget.ImageButton cameraBtn;
    private TextView titleTV;
    ImageView backBtn;
    ImageView cameraIcon;
    ImageView cancelIV;
    ImageView snippetCancelIV;
    TextView msgTV;
    TextView nameTV;

    boolean bottomBarVisibile;

    SimpleDraweeView messageIV;
    MultiAutoCompleteTextView messageText;
    MultiAutoCompleteTextView chatTitleRenameEditText;
    RecyclerView messageListView;
    LinearLayoutManager linearLayoutManager;
    View messageListViewContainer;
    View loadingHeader;
    private View bottomBar;
    private FrameLayout slidingLayout;
    private ImageView delete_message_icon;
    private TextView androidEmptyTextView;
    private android.widget.ImageButton searchPreviousIB;
    private android.widget.ImageButton searchNextIB;
    private android.widget.ImageButton searchCancelIB;
    private TextView searchStringTV;
    private TextView searchOccurencesTV;
    private ConnectivityStatusStrip connectivityStatus;
    private RelativeLayout userStatusLayout;
    private LinearLayout userMobileStatusLayout;
    private TextView userMobileStatusTV;
    private ImageView presence_status_iv;
    private boolean isPaused = false;
    private VoiceNoteChatComposeView recoding_layout;
    private LinearLayout searchMenuLL;
    private ImageView recordVoiceNote;
    private LinearLayout message_layout;
    private TextView invitedUserChatWindowTooltip;
    private View invitedUserChatWindowTooltipBottomBorder;

    private LinearLayout top_bars_container;
    Button newMessageRecBtn;
    Chat chat;
    private Date _lastTypeTime = null;
    private Date _lastRecordingTime = null;
    private User chatUser;
    private ConvoLinkMovementMethod linkMovementMethod;
    private InviteService inviteService;
    private PowerManager.WakeLock wakeLock;
    private Intent pendingCallIntent;
    private PermissionDialog permissionDialog;

    private ChatMessage scrollMessage;

    Map<String, Object> searchChatObject;

    private List<String> sendFilesUris;

    private List<String> sendTexts;

    private TextView sendBtn;

    boolean isSearch = false;
    private boolean isTextSearch = false;

    private UserManager userManager = null;
    ChatManager chatManager = null;

    /**
     * -1 means no sequence number has been recorded yet.
     */
    private long firstSentSequenceNumber = -1;
    private boolean hasSend = false;

    String chatorUserId = null;
    private boolean isUserIdPassed = false;

    boolean isMsgOptionsShown = false;

    private ConvoOptionsDialog pickFileDialog = null;

    android.widget.ImageButton optionsButton;

    /**
     * -1 means no message is selected.
     */
    int selectedMsgIndex = -1;

    final String[] VIDEO_CALL_OPTIONS = {"Call"};
    private ImageView audioCallButton, videoCallButton;

    private boolean ignoreTextChange;

    private InviteMemberFragment mInviteMemberFragment = null;

    /**
     * Holds the first visible adapter position; -1 when none is saved or none is visible.
     */
    private int scrollPosition = -1;

    boolean isKeyBoardShown = false;
    private boolean createWithKeyboard = false;

    public void setCreateWithKeyboard(boolean createWithKeyboard) {
        this.createWithKeyboard = createWithKeyboard;
    }

    boolean androidMFixPending = false;
    /**
     * Both handlers are bound to the main looper, so their posted runnables run on the UI thread.
     */
    private Handler firstTypingTimer = new Handler(Looper.getMainLooper());
    private Handler firstRecordingTimer = new Handler(Looper.getMainLooper());
    private boolean _firstTypingFlag = true;
    private boolean _firstRecordingFlag = true;

    private boolean initialized = false;

    boolean initialScrollComplete = false;

    int lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    int lastItemVisibleHeight;
    int lastVisiblePosition;
    int listItemCount;
    long listValuesUpdateTime;
    float direction;


    RecentEmojiViewHelper recentEmojiViewHelper = new RecentEmojiViewHelper();
    LinearLayout recentEmojiContainer;
    LinearLayout recentEmojiFooter;
    boolean recentEmojiFooterVisible;
    boolean peekEmoji;
    boolean animatingPeekemoji;
    private ValueAnimator emojiFooterAnimation;
    private int emojiViewSize;
    private Map<String, View> footerViews;
    private boolean shouldHideFooterOnFlingEnd;
    android.widget.ImageButton textBtn;
    android.widget.ImageButton giphyBtn;
    GiphyView giphyView;
    View bottomWriteBarOptions;
    View replyLayout;
    ChatMessage replyObject;
    AlertDialog textDialog;

    private boolean isDummyChat = false;

    public boolean chatFragmentResumed = false;

    boolean isReplyEnable = false;
    private ChatMessage replyMessageDetail = null;

    ChatWindowRecyclerAdapter adapter;

    /**
     * Defaults to an empty string, while getChatId() returns null when there is no chat.
     */
    private String chatId = "";
    private int messageId = -1;

    PopupWindowChat mpopupWindowChat = null;
    boolean isClicked = false;

    Map<Character, List<Object>> atMentionTable = new HashMap<>();
    List<ChatMessage> toDeleteMessageList = new ArrayList<>();
    View chatTitleRenameDoneBtn;
    View disabledViewForRemovedUser;
    private Timer ChatWindowRecyclerAdapterTimer;
    private ConvoOptionsDialog alertDialogGroup;
    private ConvoOptionsDialog alertDialogP2P;
    boolean isDeleteClicked = false;

    private ChatMessage chatMessage = null;

    private int mLastPosition = 0;

    /**
     * The id is read as a chat id or a user id depending on isUserIdPassed.
     */
    public void setChatorUserId(String chatorUserId, boolean isUserIdPassed) {
        this.chatorUserId = chatorUserId;
        this.isUserIdPassed = isUserIdPassed;
    }

    boolean closingView = false;
    boolean optionsClosed = false;
    boolean deleteDialogShown = false;
    float downY = 0.0F;
    boolean ignoreEvent = false;
    long downTime = 0L;

    /**
     * Returns null until a chat is set.
     */
    public String getChatId() {
        String chatId = null;
        if (chat != null) {
            chatId = chat.getChatId();
        }
        return chatId;
    }



    private boolean mXmppreceiverRegistered = false;

    /**
     * Handles two actions: XMPP connection state changes and device connectivity changes. Other
     * actions are ignored.
     */
    private final BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (
                    action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")
                    ) {
                // A missing extra reads as 0, which matches no case, so nothing changes.
                int connectionStatus = intent.getIntExtra("new_state", 0);

                // State 3 is treated as connected. States 1, 2, 5 and 8 share the disconnected
                // branch. Any other value is ignored.
                switch (connectionStatus) {
                    case 3:
                        xmppConnectivityChanged(true);
                        return;


                    case 1:

                    case 2:

                    case 5:

                    case 8:
                        // Disconnection is reported only while the device network is up.
                        // Device-level changes arrive through the connectivity-change branch
                        // below.
                        if(ConvoInstanceFactory.isNetworkConnected())
                        xmppConnectivityChanged(false);
                        return;
                }
            } else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                Log.d(LOG_TAG, " mXmppreceiver: " + "action.equals(NetworkUtil.ACTION_CONNECTIVITY_CHANGE)");
                int status = NetworkUtil.getConnectivityStatus(context);
                setConnectivityStatus(action,status);
            }
        }
    };

    /**
     * Needs rootView to be inflated. In a group chat, mute is enabled only when connected and this
     * user's participant status is Join.
     */
    void xmppConnectivityChanged(boolean isConnected)
    {
        toggleLoadingHeader();
        enableOption((ImageView) rootView.findViewById(R.id.mute_p2p), isConnected);

        if(chat!=null) {
            if(chat.getChatType() == Chat.ChatType.KChatTypeGroup){
                ImageView muteView = (ImageView) rootView.findViewById(R.id.mute_group);
                boolean userConnected = isConnected &&chat.participantForId(chat.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusJoin;
                enableOption(muteView, userConnected);
            }
        }

        // Send availability is checked again on every connection change.
        setSendBtnEnabled(hasValidMessage());
    }

    private View.OnClickListener pickFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The Giphy panel is closed before the picker or camera opens.
            if(giphyBtn.isSelected()) {
                showGiphyView(false,true);
            }
            // In reply mode the first flag passed to pickFile is true.
            if(isReplyEnable)
                FileSelectionManager.getInstance(getActivity()).pickFile(ChatWindowFragment.this, true, false);
            else
                FileSelectionManager.getInstance(getActivity()).pickFile(ChatWindowFragment.this, false, false);
        }
    };

    private View.OnClickListener capturePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(giphyBtn.isSelected()) {
                showGiphyView(false,true);
            }
            FileSelectionManager.getInstance(getActivity()).captureImage(ChatWindowFragment.this, false);
        }
    };

    CharSequence selectedMessage = null;
    /**
     * Each java.util.Timer starts its own background thread when it is constructed.
     */
    Timer pauseCheckTimer = new Timer();
    Timer longCheckTimer = new Timer();
    private View.OnClickListener searchBarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Next and previous only move while a search is active. Cancelling from the snippet
            // also scrolls to the last message; on an empty list that position is -1.
            switch (v.getId()) {
                case R.id.chat_search_next_btn:
                    if (isSearch)
                        chat.getSearchInfo().moveToNextMatch();
                    break;
                case R.id.chat_search_previous_btn:
                    if (isSearch) {
                        chat.getSearchInfo().moveToPreviousMatch();
                    }
                    break;
                case R.id.chat_search_cancel_btn:
                    cancelChatSearch();
                    break;
                case R.id.snippetCancelIV:
                    cancelChatSearch();
                    messageListView.scrollToPosition(getMessages().size()-1);
                    break;
            }
        }
    };
    /**
     * These negative sentinels stand apart from real sequence numbers and from -1.
     */
    public static final int OLDER_MESSAGES_MATCHER = -2;
    public static final int NEWER_MESSAGES_MATCHER = -3;

    private ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader = new ChatSearchMoreMessagesLoader() {
        @Override
        public void loadMoreMessagesSearched(long seqNoFrom, long seqNoTo) {
            // The first loaded search message is kept as a scroll anchor before older messages are
            // prepended.
            if (seqNoFrom == OLDER_MESSAGES_MATCHER) {
                if (chat.getSearchInfo() != null && chat.isSearch()) {
                    scrollMessage = chat.getSearchInfo().getMessages().get(0);
                    chat.getSearchInfo().loadOlderMessages();
                }
            } else if (seqNoFrom == NEWER_MESSAGES_MATCHER) {
                if (chat.getSearchInfo() != null && chat.isSearch()) {
                    // The first visible item is pinned at offset 0 before newer messages load, so
                    // the view does not jump. -1 means nothing is visible, and the pin is skipped.
                    scrollPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    if (scrollPosition != -1)
                        linearLayoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                    chat.getSearchInfo().loadNewerMessages();
                }
            } else
                chat.getSearchInfo().loadMoreMessagesFromSeqNo(seqNoFrom, seqNoTo);
        }

        @Override
        public void loadMoreGone(boolean isGone) {

        }
    };

    /**
     * voice note play interface for view listener while play voice note in chat
     *
     */
    private VoiceNotePlayInterface voiceNotePlayInterface = new VoiceNotePlayInterface() {
        @Override
        public void isplayedVoiceNote(boolean status) {
            if (recoding_layout != null) {
                // When a voice note starts playing in the list, any recording or preview in the
                // visible compose view is stopped, so the two never run together.
                if (status && recoding_layout.getVisibility() == View.VISIBLE && (recoding_layout.isRecording() || recoding_layout.isPlaying())) {
                    recoding_layout.stopRecording();
                    recoding_layout.stopPlaying();
                }
            }
        }

        @Override
        public void isplayedVoiceNoteAfterRecordingStarted(boolean status){
            // When recording starts while a list voice note plays, the playing note is paused.
            // This only happens while the compose view is visible and busy.
            if(status && ctxt != null){
                if(VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt)!=null) {
                    if (recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE && (recoding_layout.isRecording() || recoding_layout.isPlaying())) {
                        VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt).pausePlayingVoiceNote();
                    }
                }
            }
        }


    };

    private ChatFileLoader chatFileLoader = new ChatFileLoader() {
        @Override
        public void showOptions(String chatId, String messageId, String fileUri, String fileName,
                                String mimeType) {
            Log.i(LOG_TAG, "chatFileLoader showOptions(chatId:, messageId:, fileUri:, fileName:, mimeType:" + chatId + ", " + messageId + ", " + fileUri + ", " + fileName + ", " + mimeType);
            // Each chatFileLoader callback sets isMsgOptionsShown and otherwise only logs.
            isMsgOptionsShown = true;
        }

        @Override
        public void showOptions(ChatMessage msg, MessageFileInfo fileInfo, int position, View view) {
            Log.i(LOG_TAG, "chatFileLoader showOptions(message:)" + ", " + position + ", " + view);
            isMsgOptionsShown = true;
        }

        @Override
        public void openImage(String chatId, String messageId, String fileUri, String fileName, int startLocation[], int viewHeight) {
            Log.i(LOG_TAG, "chatFileLoader openImage(chatId:, messageId:, fileUri:, fileName:, startLocation:" + chatId + ", " + messageId + ", " + fileUri + ", " + fileName + ", " + startLocation);
            isMsgOptionsShown = true;
        }

        @Override
        public void hideKeyBoardIfShown() {
            Log.i(LOG_TAG, "chatFileLoader hideKeyBoardIfShown");
        }
    };

    boolean shouldAnimateClosing = true;
    boolean shouldAnimateOpening = true;

    // request code 16: voice note recording needs storage and mic permissions
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array, such as from a cancelled request, is ignored.
            if (grantResults.length == 0) {
                return;
            }
            // The review string is formatted with the name of the missing permission, e.g. "Mic".
            String reviewMessage = ctxt.getString(R.string.review_permission_request);
            if (requestCode == 16) {
                // 0 equals PackageManager.PERMISSION_GRANTED. Only the first result is read; the
                // storage and audio state is then re-checked directly to choose the dialog.
                boolean granted = grantResults[0] == 0;
                if (granted && PermissionUtils.hasStoragePermission(ctxt) && PermissionUtils.hasAudioPermission(ctxt)) {
                    StartRecordingVoiceNotes();
                } else if (granted && PermissionUtils.hasStoragePermission(ctxt) && !PermissionUtils.hasAudioPermission(ctxt)) {
                    getPermissionDialog(ctxt.getResources().getString(R.string.start_voice_note_permission_title),
                            String.format(reviewMessage, "Mic")).show();
                } else if (granted && !PermissionUtils.hasStoragePermission(ctxt) && PermissionUtils.hasAudioPermission(ctxt)) {
                    getPermissionDialog(ctxt.getResources().getString(R.string.start_voice_note_permission_title),
                            String.format(reviewMessage, "Storage")).show();
                } else {
                    getPermissionDialog(ctxt.getResources().getString(R.string.start_voice_note_permission_title),
                            String.format(reviewMessage, "Storage and Mic")).show();
                }
            }
        }
    };

    boolean ignoreMixPanelEvent;

    public ChatWindowFragment() {
        // Overlay mode is set in the constructor, before any lifecycle callback runs.
        setOverlay(true);
    }

    /**
     * The lists are kept by reference; their contents are not copied.
     */
    public void setInitialMessagesToSend(List<String> sendFilesUris, List<String> sendTexts) {
        this.sendFilesUris = sendFilesUris;
        this.sendTexts = sendTexts;
    }

    public void setSearchChatObject(Map<String, Object> searchChatObject) {
        this.searchChatObject = searchChatObject;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * super.onDestroy() runs first. All cleanup sits in one try whose exceptions are discarded, so
     * a throw in any step skips the steps after it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            pendingCallIntent = null;
            if (recentEmojiContainer != null) {
                recentEmojiContainer.removeAllViews();
            }

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            // Receiver and listener removal happens only when both the list view and the chat
            // exist.
            if (messageListView != null && chat != null) {
                ConvoBaseFragmentActivity activity = (ConvoBaseFragmentActivity) getActivity();

                String id = ConvoBaseFragmentActivity.getCurrentChatId();
                // The global current-chat id is cleared only if it still names this chat. A chat
                // window opened later keeps its own id.
                if (id != null && chat.getChatId().equals(id)) {
                    ConvoBaseFragmentActivity.setCurrentChatId(null);
                }
                chat.setInUi(false);
                // The flag guards unregisterReceiver, which throws IllegalArgumentException for a
                // receiver that is not registered.
                if (mXmppreceiverRegistered) {
                    getActivity().unregisterReceiver(mXmppreceiver);
                    mXmppreceiverRegistered = false;
                }

                chatManager.unregisterListener(this);
                userManager.unregisterListener(this);
                chatManager.unregisterOptionsListener(this);

            }
        } catch (Exception e) {

        }
    }
    /**
     * Lets the message list tell this fragment when a voice note starts playing.
     */
    public interface VoiceNotePlayInterface {
        void isplayedVoiceNote(boolean status);
        void isplayedVoiceNoteAfterRecordingStarted(boolean status);
    }
    /**
     * Hooks the message list calls for file options, image opening and keyboard hiding.
     */
    public interface ChatFileLoader {
        void showOptions(String chatId, String messageId, String fileUri, String fileName, String mimeType);
        void showOptions(ChatMessage message, MessageFileInfo fileInfo, int position, View imageView);
        void openImage(String chatId, String messageId, String fileUri, String fileName, int startLocation[], int viewHeight);
        void hideKeyBoardIfShown();
    }

    /**
     * Loads search-result pages. seqNoFrom may be OLDER_MESSAGES_MATCHER or NEWER_MESSAGES_MATCHER
     * instead of a sequence number.
     */
    public interface ChatSearchMoreMessagesLoader {
        void loadMoreMessagesSearched(long seqNoFrom, long SeqNoTo);

        void loadMoreGone(boolean isGone);
    }

}
