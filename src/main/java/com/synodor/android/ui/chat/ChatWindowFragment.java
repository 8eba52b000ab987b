/*
 * Runs the conversation screen for one chat, which may be one-to-one, a group or a search result.
 * It composes and sends text, emoji, GIFs, files and voice notes, handles replies, multi-message
 * delete and calls, and shows typing and recording indicators. onCreateView resolves the chat
 * through getChat and sets up the header. init then finds the remaining views, builds the
 * ChatWindowRecyclerAdapter and registers this fragment with ChatManager, UserManager and a
 * broadcast receiver. It runs at once when there is no opening animation, otherwise 100 ms after
 * the animation ends. Manager callbacks may arrive off the UI thread, so most of them go through
 * updateUi or notifyItemChanged, which post to the UI thread. onResume and onPause open and close
 * the chat, flip the static isInFront flag, save the draft and stop any recording, and onDestroy
 * unregisters what init and onCreateView registered.
 */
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
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.core.content.ContextCompat;
import com.synodor.android.ConvoMain;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.widget.DeleteMessageCustomDialog;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UrlUtils;
import org.jivesoftware.smack.util.StringUtils;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.UIUtils;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.widget.ProgressBar;
import androidx.fragment.app.FragmentActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.ui.widget.ChatRecordToolTip;
import com.synodor.android.ui.widget.CnvMaterialDialog;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.EmojisUtil;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.SoftKeyboard;
import java.util.Collection;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import com.synodor.android.Callback;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.xmpp.chat.model.ChatMatches;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.file.File;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.native_call.models.ConvoMainWantsCallState;
import com.synodor.android.util.TimerTask;
import com.onegravity.rteditor.api.format.RTFormat;
import android.Manifest;
import androidx.core.app.ActivityCompat;
import com.synodor.android.model.search.SearchSuggestionChatMessage;
import com.synodor.android.util.DeviceUtils;
import com.welrelor.notification.StatusBarNotification;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import com.synodor.android.listeners.PaginationScrollListener;
import java.util.Objects;
import com.synodor.android.native_call.utils.CallSystemMessages;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.TimeUtils;
import com.synodor.xmpp.chat.model.UserPresence;
import org.jivesoftware.smack.packet.Message;
import android.app.ActivityManager;
import android.media.MediaMetadataRetriever;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.native_call.models.CallState;
import com.synodor.android.native_call.models.CallStateAndTimer;
import org.greenrobot.eventbus.Subscribe;

public class ChatWindowFragment extends ConvoBaseFragment implements UserManagerCallback, ChatManagerCallback, FileSelectionManagerCallback, FileUploadManagerCallback, ChatOptionsCallback {
    /**
     * Public labels. The same "View Files" text is also written out as the third entry of
     * GROUP_MORE_OPTIONS in onCreateView, so editing this constant does not change that menu
     * entry.
     */
    final public static String POSTS_BY = "Posts by ";
    final public static String VIEW_FILES = "View Files";
    /**
     * 15 000 ms, the same span startPauseCheckTimer passes as a literal. RESEND_COMPOSING_DELAY is
     * 17 000 ms, the repost interval MessageSendTimerTask and RecordingAckSendTimerTask use as
     * literals.
     */
    private static final long PAUSE_COMPOSING_DELAY = 15 * 1000;  //15 seconds
    private static final long RESEND_COMPOSING_DELAY = PAUSE_COMPOSING_DELAY + 2 * 1000;  //17 seconds
    /**
     * 100 ms, the value startRecordingPauseCheckTimer and startRecordingAckTimer use as literal
     * delays.
     */
    private static final long PAUSE_RECORDING_DELAY = 100;  //100 milliseconds

    /**
     * These static flags are shared by every instance of this fragment, not held per chat.
     *
     * Static, so it is shared by every instance. onResume sets it and onPause clears it. Read
     * marks and new-message handling depend on it.
     */
    public static boolean isInFront;
    /**
     * Static, so shared by every instance. sentReceivedAtServerInChat sets it when the server
     * acknowledges a message of this chat, and the send button clears it before each text send.
     */
    public static boolean msgRcvAtServer = false;
    /**
     * Static. sentInChat clears it when this chat sends, and read() sets it when a read receipt
     * arrives while the fragment is in front.
     */
    public static boolean seenAck = false;
    /**
     * getClass() is resolved at run time, so a subclass would log under its own class name.
     */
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

    /**
     * Kept up to date by onBottomBarVisibilityChanged.
     */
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
    /**
     * onResume clears it again when it is set.
     */
    private boolean isPaused = false;
    private VoiceNoteChatComposeView recoding_layout;
	// linear layout Search Tray
    private LinearLayout searchMenuLL;
    private ImageView recordVoiceNote;
    private LinearLayout message_layout;
    private TextView invitedUserChatWindowTooltip;
    private View invitedUserChatWindowTooltipBottomBorder;

    private LinearLayout top_bars_container;
    Button newMessageRecBtn;
    /**
     * Member holding the reference to the chat to which this view belongs
     */
    Chat chat;
    /**
     * Stamped in beforeTextChanged, only while ChatManager is connected. CheckTypingPauseTimer
     * reads it to decide whether typing has paused, and resetNewTimer nulls it.
     */
    private Date _lastTypeTime = null;
    /**
     * Stamped by startRecordingAckTimer each time recording resumes. CheckRecordingPauseTimer and
     * resetNewTimer read and clear it.
     */
    private Date _lastRecordingTime = null;
    private User chatUser;
    private ConvoLinkMovementMethod linkMovementMethod;
    private InviteService inviteService;
    /**
     * Created in onCreateView as a FULL_WAKE_LOCK. It is acquired only in startRecordingAckTimer
     * and released by startRecordingPauseCheckTimer and stopRecordingAndPlayingIfAny.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Consumed by phoneCallPermissionGranted through mayBeStartCall, which does nothing when it is
     * null. onDestroy clears it.
     */
    private Intent pendingCallIntent;
    private PermissionDialog permissionDialog;

    /**
     * The first loaded search message, saved before older search results are fetched.
     * receivedSearchMessagesInChat scrolls back to it once the list grows, then clears it.
     */
    private ChatMessage scrollMessage;

    /**
     * When non-null the fragment opens in search mode. getChat and init pass it to
     * ChatManager.openChatInSearch.
     */
    Map<String, Object> searchChatObject;

    /**
     * Sent once from onViewCreated through sendInitialMessages, together with sendTexts.
     */
    private List<String> sendFilesUris;

    private List<String> sendTexts;

    private TextView sendBtn;

    /**
     * Chooses which list getMessages returns. It also turns off pagination, typing footers and
     * read marking while a search result is shown.
     */
    boolean isSearch = false;
    private boolean isTextSearch = false;

    //Usermanager object for user status updation
    private UserManager userManager = null;
    //Chat manager class
    ChatManager chatManager = null;

    /**
     * Stays -1 until the first server acknowledgement for this chat. onBackPressed then flushes
     * the chat's thumbnails up to this sequence number.
     */
    private long firstSentSequenceNumber = -1;
    /**
     * Set after a text send and cleared on the next non-empty text change. While it is true,
     * resetNewTimer sends no paused-composing or paused-recording state.
     */
    private boolean hasSend = false;

    /**
     * Holds a user id when isUserIdPassed is true, otherwise a chat id. getChat and init read it
     * in those two ways.
     */
    String chatorUserId = null;
    private boolean isUserIdPassed = false;

    /**
     * While true, the link handler in onCreateView ignores taps on links.
     */
    boolean isMsgOptionsShown = false;

    private ConvoOptionsDialog pickFileDialog = null;

    android.widget.ImageButton optionsButton;

    /**
     * Position of the last copied message, set by copyMessage.
     */
    int selectedMsgIndex = -1;

    final String[] VIDEO_CALL_OPTIONS = {"Call"};
    private ImageView audioCallButton, videoCallButton;

    /**
     * Set by LoadPreferences before the draft is restored. The first onTextChanged that follows
     * then returns early, so restoring a draft does not start the typing timers.
     */
    private boolean ignoreTextChange;

    private InviteMemberFragment mInviteMemberFragment = null;

    /**
     * First visible position saved before newer search messages load. The list is pinned there
     * with zero offset.
     */
    private int scrollPosition = -1;

    boolean isKeyBoardShown = false;
    /**
     * When true, scrollToBottom raises the keyboard at once after its 1 s delay.
     */
    private boolean createWithKeyboard = false;

    /**
     * Set whenever a file or voice note is sent. On the next touch-up in the compose box the text
     * is reapplied and the selection restored.
     */
    boolean androidMFixPending = false;
    //Handler for typing status
    /**
     * Both handlers are bound to the main looper, so their posted runnables run on the UI thread.
     *
     * Bound to the main looper, so posted callbacks run on the UI thread.
     */
    private Handler firstTypingTimer = new Handler(Looper.getMainLooper());
    private Handler firstRecordingTimer = new Handler(Looper.getMainLooper());
    //Token to check if user started typing
    private boolean _firstTypingFlag = true;
    private boolean _firstRecordingFlag = true;

    /**
     * Becomes true at the end of init. Until then showLoadingHeader,
     * updateLastListItemPositionInfo, onKeyboardVisibilityChanged and addComposingFooterViews do
     * nothing.
     */
    private boolean initialized = false;

    /**
     * Set in a runnable posted to the list at the end of init. hideExtraViews returns early before
     * that.
     */
    boolean initialScrollComplete = false;

    int lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    int lastItemVisibleHeight;
    int lastVisiblePosition;
    int listItemCount;
    long listValuesUpdateTime;
    /**
     * Vertical drag distance from downY, recomputed on every ACTION_MOVE. A value that truncates
     * to 0 on touch-up, with a press of 200 ms or less, counts as a tap.
     */
    float direction = 0;


    /**
     * Builds the recent-emoji strip that onCreateView adds to recentEmojiContainer.
     */
    RecentEmojiViewHelper recentEmojiViewHelper = new RecentEmojiViewHelper();
    //Other declared UI variables
    LinearLayout recentEmojiContainer;
    LinearLayout recentEmojiFooter;
    /**
     * Tracked through setRecentEmojiFooterVisible. When true, sentInChat scrolls with
     * scrollToPosition instead of pinning the last row at the top.
     */
    boolean recentEmojiFooterVisible;
    /**
     * Read from AppSessionManager.shouldShowEmojiBar in init.
     */
    boolean peekEmoji;
    boolean animatingPeekemoji;
    private ValueAnimator emojiFooterAnimation;
    private int emojiViewSize;
    /**
     * Keyed by participant user id. makeFooterView and addComposingFooterViews skip a participant
     * that already has an entry.
     */
    private Map<String, View> footerViews;
    /**
     * Worked out on touch-up in onTouch. While it is true, setRecentEmojiFooterVisible sends no
     * pin or unpin analytics event.
     */
    private boolean shouldHideFooterOnFlingEnd;
    android.widget.ImageButton textBtn;
    android.widget.ImageButton giphyBtn;
    GiphyView giphyView;
    View bottomWriteBarOptions;
    View replyLayout;
    /**
     * The message being replied to. It is passed to ChatManager when text, emoji, files or voice
     * notes are sent, and replyCancel nulls it.
     */
    ChatMessage replyObject;
    AlertDialog textDialog;

    /**
     * True while the chat has no participants. The menu, attachment buttons and voice option stay
     * off until loaded() reports the chat.
     */
    private boolean isDummyChat = false;

    public boolean chatFragmentResumed = false;

    /**
     * Set by replyEnable with VISIBLE. It decides whether sends carry replyObject.
     */
    boolean isReplyEnable = false;
    /**
     * Message replied to from another window. replyEnable uses it when chatId is set.
     */
    private ChatMessage replyMessageDetail = null;

    ChatWindowRecyclerAdapter adapter;

    /**
     * With messageId, set by setReplyChatDetails for a reply that starts in another window.
     * messageId is a list position, and -1 means none. replyCancel resets both once used.
     */
    private String chatId = "";
    private int messageId = -1;

    PopupWindowChat mpopupWindowChat = null;
    /**
     * Guards the compose-box touch so it scrolls to the bottom only once. The runnable posted by
     * moveToBottom clears it again.
     */
    boolean isClicked = false;

    /**
     * Maps '@' to the users offered as mentions. updateAtMentionTable clears and refills this same
     * map, so the compose box, which holds it by reference, sees changes.
     */
    Map<Character, List<Object>> atMentionTable = new HashMap<>();
    /**
     * Messages picked in delete mode. makeDeleteButtonVisibleMaybe clears it whenever delete mode
     * is off or nothing is picked.
     */
    List<ChatMessage> toDeleteMessageList = new ArrayList<>();
    View chatTitleRenameDoneBtn;
    View disabledViewForRemovedUser;
    private Timer ChatWindowRecyclerAdapterTimer;
    private ConvoOptionsDialog alertDialogGroup;
    private ConvoOptionsDialog alertDialogP2P;
    /**
     * While true, onTextChanged returns at once and the video call button stays hidden.
     */
    boolean isDeleteClicked = false;

    /**
     * Reply message handed over by setReplyChatDetails. When null, onCreateView looks the message
     * up by position.
     */
    private ChatMessage chatMessage = null;

    /**
     * Last visible position. moveToBottom scrolls back to it, and hideKeyBoard, onPause and
     * onTouch refresh it.
     */
    private int mLastPosition = 0;

    /**
     * onBackPressed leaves delete mode and then goes on to close only when this is true.
     */
    boolean closingView = false;
    boolean optionsClosed = false;
    /**
     * Set by deletedMsgDialog in search mode, so fetchedSearchMessagesInChat shows the
     * deleted-message dialog at most once.
     */
    boolean deleteDialogShown = false;
    float downY = 0.0F;
    /**
     * Set during ACTION_MOVE when the list is at its end and the finger moves up. Later moves then
     * only handle the emoji strip until touch-up clears it.
     */
    boolean ignoreEvent = false;
    long downTime = 0L;



    /**
     * Makes sure the receiver registered in init is unregistered only once, in onDestroy.
     */
    private boolean mXmppreceiverRegistered = false;

    /**
     * Receives both XMPP connection-state broadcasts and system connectivity changes. The
     * IntentFilter built in init decides which actions reach it.
     */
    private final BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (
                    action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")
                    ) {
                // A missing extra yields 0, which matches no case, so the broadcast is ignored.
                int connectionStatus = intent.getIntExtra("new_state", 0);

                // State 3 reports connected. States 1, 2, 5 and 8 fall through to one branch that
                // reports disconnected only while the device network is up, so a lost device
                // network shows through the connectivity branch instead. Other states are ignored.
                switch (connectionStatus) {
                    case 3:
                        xmppConnectivityChanged(true);
                        return;


                    case 1:

                    case 2:

                    case 5:

                    case 8:
                        if(ConvoInstanceFactory.isNetworkConnected())
                        xmppConnectivityChanged(false);
                        return;
                }
            } else if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                Log.d(LOG_TAG, " mXmppreceiver: " + "action.equals(NetworkUtil.ACTION_CONNECTIVITY_CHANGE)");
                // The action string and network status go to the connectivity strip unchanged.
                int status = NetworkUtil.getConnectivityStatus(context);
                setConnectivityStatus(action,status);
            }
        }
    };

    /**
     * Closes the GIF panel first. The second pickFile argument follows isReplyEnable, so a pick
     * made while a reply is open is flagged to FileSelectionManager.
     */
    private View.OnClickListener pickFileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(giphyBtn.isSelected()) {
                showGiphyView(false,true);
            }
            if(isReplyEnable)
                FileSelectionManager.getInstance(getActivity()).pickFile(ChatWindowFragment.this, true, false);
            else
                FileSelectionManager.getInstance(getActivity()).pickFile(ChatWindowFragment.this, false, false);
        }
    };

    /**
     * Like pickFileListener, it closes the GIF panel before the camera capture starts.
     */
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
     * One Timer shared by the typing and recording pause checks. Scheduling either one cancels and
     * replaces this Timer, which drops the other's pending check.
     */
    Timer pauseCheckTimer = new Timer();
    /**
     * Only cancelled, in onDestroy.
     */
    Timer longCheckTimer = new Timer();
    /**
     * Next and previous do something only in search mode. Both cancel buttons end the search, and
     * the snippet cancel also jumps to the newest message.
     */
    private View.OnClickListener searchBarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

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
                    // cancelChatSearch has already switched getMessages to the full chat list, so
                    // this index is the last message of the whole chat.
                    messageListView.scrollToPosition(getMessages().size()-1);
                    break;
            }
        }
    };
    /**
     * Sentinel seqNoFrom values for loadMoreMessagesSearched. Any other value is treated as a real
     * sequence range.
     */
    public static final int OLDER_MESSAGES_MATCHER = -2;
    public static final int NEWER_MESSAGES_MATCHER = -3;

    /**
     * Passed to the adapter so its load-more rows can ask for more search results around the
     * current window.
     */
    private ChatSearchMoreMessagesLoader chatSearchMoreMessagesLoader = new ChatSearchMoreMessagesLoader() {
        @Override
        public void loadMoreMessagesSearched(long seqNoFrom, long seqNoTo) {
            if (seqNoFrom == OLDER_MESSAGES_MATCHER) {
                if (chat.getSearchInfo() != null && chat.isSearch()) {
                    // Saves the first shown message before older ones are prepended, so
                    // receivedSearchMessagesInChat can scroll back to it.
                    scrollMessage = chat.getSearchInfo().getMessages().get(0);
                    chat.getSearchInfo().loadOlderMessages();
                }
            } else if (seqNoFrom == NEWER_MESSAGES_MATCHER) {
                if (chat.getSearchInfo() != null && chat.isSearch()) {
                    // Pins the first visible row at the top before newer messages are appended. It
                    // returns -1 on an empty list, and then the pin is skipped.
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
                if (status && recoding_layout.getVisibility() == View.VISIBLE && (recoding_layout.isRecording() || recoding_layout.isPlaying())) {
                    recoding_layout.stopRecording();
                    recoding_layout.stopPlaying();
                }
            }
        }

        @Override
        public void isplayedVoiceNoteAfterRecordingStarted(boolean status){
            if(status && ctxt != null){
                if(VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt)!=null) {
                    if (recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE && (recoding_layout.isRecording() || recoding_layout.isPlaying())) {
                        VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt).pausePlayingVoiceNote();
                    }
                }
            }
        }


    };

	/**
	 * A row's upload progress bar is found by using the message's row id as its view tag. The
	 * adapter must tag each bar that way for progress to land on the right row. Each callback logs,
	 * sets isMsgOptionsShown and hands on to fileLoader.
	 */
    private ChatFileLoader chatFileLoader = new ChatFileLoader() {
        @Override
        public void showOptions(String chatId, String messageId, String fileUri, String fileName,
                                String mimeType) {
            Log.i(LOG_TAG, "chatFileLoader showOptions(chatId:, messageId:, fileUri:, fileName:, mimeType:" + chatId + ", " + messageId + ", " + fileUri + ", " + fileName + ", " + mimeType);
            isMsgOptionsShown = true;
            fileLoader.showOptions(chatId, messageId, fileUri, fileName, mimeType);
        }

        @Override
        public void showOptions(ChatMessage msg, MessageFileInfo fileInfo, int position, View view) {
            Log.i(LOG_TAG, "chatFileLoader showOptions(message:)" + ", " + position + ", " + view);
            isMsgOptionsShown = true;
            fileLoader.showOptions(msg, fileInfo, position, view);
        }

        @Override
        public void openImage(String chatId, String messageId, String fileUri, String fileName, int startLocation[], int viewHeight) {
            Log.i(LOG_TAG, "chatFileLoader openImage(chatId:, messageId:, fileUri:, fileName:, startLocation:" + chatId + ", " + messageId + ", " + fileUri + ", " + fileName + ", " + startLocation);
            isMsgOptionsShown = true;
            fileLoader.openImage(chatId, messageId, fileUri, fileName, startLocation, viewHeight);
        }

        @Override
        public void hideKeyBoardIfShown() {
            Log.i(LOG_TAG, "chatFileLoader hideKeyBoardIfShown");
            fileLoader.hideKeyBoardIfShown();
        }

		// Hands the message, the path and whether the file already exists to ChatManager to load
		// into the message.
		public void loadFileAndDownload(ChatMessage chatMessage, String path, boolean fileExist) {
			chatManager.loadFileInMessage(chatMessage,true,path,fileExist);
		}
		public void updateUploadFileProgress(ChatMessage chatMessage, int progress) {
			((ProgressBar)messageListView.findViewWithTag(chatMessage.getRowId())).setProgress(progress);
		}
    };

    /**
     * shouldAnimateOpening also decides where init runs: false means onCreateView calls it
     * directly, true means it waits for the end of the open animation.
     */
    boolean shouldAnimateClosing = true;
    boolean shouldAnimateOpening = true;

    /** Opens a tapped image in the gallery and shows a message's options popup. */
    private final ChatFileLoader fileLoader = new ChatWindowFileLoader(this);

    // request code 16: voice note recording needs storage and mic permissions
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // A cancelled permission request returns empty arrays, and it is ignored.
            if (grantResults.length == 0) {
                return;
            }
            String reviewMessage = ctxt.getString(R.string.review_permission_request);
            if (requestCode == 16) {
                // Only the first result is checked. Both permissions are then re-read from the
                // system to pick the message. For example, storage granted and mic denied shows
                // the review dialog formatted with "Mic".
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

    /**
     * When true, setRecentEmojiFooterVisible changes state without sending pin or unpin analytics
     * events.
     */
    boolean ignoreMixPanelEvent;

    public void setCreateWithKeyboard(boolean createWithKeyboard) {
        this.createWithKeyboard = createWithKeyboard;
    }

    /**
     * Must be called before onCreateView. If both this and the search object stay null,
     * onCreateView skips the header setup and init never runs from the animation end.
     */
    public void setChatorUserId(String chatorUserId, boolean isUserIdPassed) {
        this.chatorUserId = chatorUserId;
        this.isUserIdPassed = isUserIdPassed;
    }

    /**
     * Returns null while no chat has been resolved.
     */
    public String getChatId() {
        String chatId = null;
        if (chat != null) {
            chatId = chat.getChatId();
        }
        return chatId;
    }

    /**
     * Group mute is enabled only when connected and this user's participant status is Join. The
     * send button is re-checked because setSendBtnEnabled depends on the chat and user state.
     */
    void xmppConnectivityChanged(boolean isConnected)
    {
        toggleLoadingHeader();
        enableOption((ImageView) rootView.findViewById(R.id.mute_p2p), isConnected);

        if(chat!=null) {
            if(chat.getChatType() == Chat.ChatType.KChatTypeGroup){
                ImageView muteView = rootView.findViewById(R.id.mute_group);
                boolean userConnected = isConnected &&chat.participantForId(chat.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusJoin;
                enableOption(muteView, userConnected);
            }
        }

        setSendBtnEnabled(hasValidMessage());
    }

    /**
     * Marks the fragment as an overlay for ConvoBaseFragment.
     */
    public ChatWindowFragment() {
        setOverlay(true);
    }

    public void setInitialMessagesToSend(List<String> sendFilesUris, List<String> sendTexts) {
        this.sendFilesUris = sendFilesUris;
        this.sendTexts = sendTexts;
    }

    /**
     * Must be set before onCreateView to open the fragment in search mode.
     */
    public void setSearchChatObject(Map<String, Object> searchChatObject) {
        this.searchChatObject = searchChatObject;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All cleanup runs in one try block. An exception in any step skips the steps after it and
        // is ignored.
        try {
            pendingCallIntent = null;
            longCheckTimer.cancel();
            if (recentEmojiContainer != null) {
                recentEmojiContainer.removeAllViews();
            }

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            if (mXmppreceiverRegistered) {
                getActivity().unregisterReceiver(mXmppreceiver);
                mXmppreceiverRegistered = false;
            }

            // Listener removal happens only when both the list view and the chat exist.
            if (messageListView != null && chat != null) {
                ConvoBaseFragmentActivity activity = (ConvoBaseFragmentActivity) getActivity();

                // Clears the activity's current chat id only if it still names this chat, so a
                // chat opened since then keeps its id.
                String id = ConvoBaseFragmentActivity.getCurrentChatId();
                if (id != null && chat.getChatId().equals(id)) {
                    ConvoBaseFragmentActivity.setCurrentChatId(null);
                }
                chat.setInUi(false);

                // These unregister calls run only when both the list and the chat exist. The
                // registration for userManager and chatManager is made at the end of init.
                chatManager.unregisterListener(this);
                userManager.unregisterListener(this);
                chatManager.unregisterOptionsListener(this);

            }
        } catch (Exception e) {

        }
    }
    /**
     * Implemented by voiceNotePlayInterface and handed to the adapter, so list playback and
     * composer recording can stop each other.
     */
    public interface VoiceNotePlayInterface {
        void isplayedVoiceNote(boolean status);
        void isplayedVoiceNoteAfterRecordingStarted(boolean status);
    }
    /**
     * Implemented by chatFileLoader, which passes each call to fileLoader.
     */
    public interface ChatFileLoader {
        void showOptions(String chatId, String messageId, String fileUri, String fileName, String mimeType);
        void showOptions(ChatMessage message, MessageFileInfo fileInfo, int position, View imageView);
        void openImage(String chatId, String messageId, String fileUri, String fileName, int startLocation[], int viewHeight);
        void hideKeyBoardIfShown();
    }

    /**
     * Lets the adapter ask for more search results. seqNoFrom may be one of the sentinels
     * OLDER_MESSAGES_MATCHER or NEWER_MESSAGES_MATCHER.
     */
    public interface ChatSearchMoreMessagesLoader {
        void loadMoreMessagesSearched(long seqNoFrom, long SeqNoTo);

        void loadMoreGone(boolean isGone);
    }

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// If the base class gives no animation but a resource id was supplied, it is loaded here
		// so the listener below can still be attached.
		Animation result = super.onCreateAnimation(transit, enter, nextAnim);

		if (result == null && nextAnim != 0) {
			result = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}

		if (result != null) {
			result.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					//Called when the animation begins
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(rootView != null) {
						// The delayed work runs 100 ms after the transition ends. It may find the
						// fragment already removed, which the isAdded check catches.
						rootView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isAdded()) {
									return;
								}

								// Same condition as the header setup in onCreateView, so init only
								// runs when a chat source was given.
								if(chatorUserId != null || searchChatObject != null) {
									init(LInf, rootView);
								}

								//show footer views at the end of rendering messages
								addComposingFooterViews();
								toggleLoadingHeader();
							}
						}, 100);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					//Called if/when the animation repeats
				}
			});
		}
		return result;
	}

	/**
	 * Each text goes out as a separate message with no reply. All file URIs go to
	 * FileSelectionManager in one call.
	 */
	private void sendInitialMessages(){
		//send initial messages
		if(sendTexts != null && sendTexts.size() > 0){
			for (String text : sendTexts) {
				sendMessage(text, null);
			}
		}
		if(sendFilesUris != null && sendFilesUris.size() > 0){
			FileSelectionManager.getInstance(getActivity()).pickFilesAndSendCallback(this, sendFilesUris);
		}

	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
							 final Bundle savedInstanceState) {

		// SOFT_INPUT_ADJUST_RESIZE makes the window shrink above the keyboard instead of panning.
		requireActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		GROUP_MORE_OPTIONS = new String[] { getContext().getString(R.string.leave_group_option),
				getContext().getString(R.string.rename_group_title_option), "View Files" };

		ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(getActivity());
		userManager = convoInstanceFactory.getUserManager();
		chatManager = convoInstanceFactory.getChatManager();
		// Option callbacks start here, and onDestroy removes them.
		chatManager.registerOptionsListener(this);
		inviteService = convoInstanceFactory.getInviteService();

		convoInstanceFactory.getFileUploadManager().registerListener(this);

		// Resolves the chat from the search object, a user id or a chat id, whichever was
		// supplied.
		chat = getChat();

		// Builds a detail request for this chat with resource type "25" and an empty feed id. If
		// no chat was found the resource id stays unset.
		FeedItem feedItem = new FeedItem();
		// If none of those gave a chat, falls back to the chat id set by setReplyChatDetails.
		if (chat == null) {
			if(chatId != null && !chatId.isEmpty()) {
				chat = chatManager.getChat(chatId, true);

		   }
		}
		if(chat!=null) {
			feedItem.setResourceId(chat.getChatId());
		}
		feedItem.setFeedId("");
		feedItem.setResourceType("25");
		ConvoInstanceFactory.getInstance().getFeedManager().loadDetailItem(feedItem, true, true,true);

		footerViews = new HashMap<>();

		if (chat != null) {
			updateAtMentionTable(chat);
		}

		// Normalises tapped links. Every "from:" becomes "from", then the part before the first
		// colon is lowercased: "Mailto:x" becomes "mailto:x". A link with no colon has no
		// parts[1], so the exception is caught, logged, and the tap is dropped.
		linkMovementMethod = new ConvoLinkMovementMethod(getActivity(), new ConvoLinkMovementMethod.LinkClickHandler() {
			@Override
			public void handleLink(TextView view, String link) {
				hideKeyBoard();
				try {
					if (link.contains("from:"))
						link = link.replace("from:", "from");

					String[] parts = link.split(":", 2);
					link = parts[0].toLowerCase() + ":" + parts[1];
				}
				catch(Exception e){
					Log.e(LOG_TAG, "Failed to process link in ConvoLinkMovementMethod.handleLink: link= "+ link);
					return;
				}

				if (!isMsgOptionsShown) {
					if(UrlUtils.isWelrelorLink(link)){
						MixPanelEventSender.sendOpenWelrelorLinkInChatEvent();
					}
					else{
						MixPanelEventSender.sendEvent("Open External Link In Chat");
					}

					// A link to another user opens the send-message/view-profile dialog, but only
					// when a chat exists. A link to the logged-in user applies the feed filter.
					// Anything else goes to the generic URL handler.
					User linkUser = parseLinktoExtractUser(link);
					if(chat !=null && linkUser != null && !linkUser.getUserId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
						showDialog(getActivity(), linkUser);
					}
					else if(linkUser !=null && linkUser.getUserId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
						ConvoMain.applyFilter(linkUser);
					}
					else {
						UrlUtils.handleLink(getActivity(), link);
					}
				}
			}
		});
		LInf = inflater;
		rootView = inflater.inflate(R.layout.chat_window_fragment,
				container, false);

		// Header views are set up only when a chat source was given, the same guard as the init
		// call after the animation.
		if(!(chatorUserId == null && searchChatObject == null)) {
			recentEmojiFooter = recentEmojiViewHelper.initView(getContext(), getRecentEmojiClickListener());
			bottomBar = rootView.findViewById(R.id.bottom_bar);
			titleTV = rootView.findViewById(R.id.title_text);
			setTitleText(titleTV, getChat());
			recentEmojiContainer = rootView.findViewById(R.id.recent_emoji_container);
			recentEmojiContainer.addView(recentEmojiFooter);
			presence_status_iv = rootView.findViewById(R.id.user_status);
			userStatusLayout = rootView.findViewById(R.id.user_status_container);
			userMobileStatusLayout = rootView.findViewById(R.id.user_mobile_status_container);
			userMobileStatusTV = rootView.findViewById(R.id.user_mobile_status_time);
			invitedUserChatWindowTooltip = rootView.findViewById(R.id.invited_user_chat_window_tooltip);
			invitedUserChatWindowTooltipBottomBorder = rootView.findViewById(R.id.invited_user_chat_window_tooltip_bottom_border);
			top_bars_container = rootView.findViewById(R.id.top_bars_container);
			LinearLayout main_top_container = rootView.findViewById(R.id.main_top_container);
			top_bars_container.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
			main_top_container.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
			updateOnlineStatus();
			videoCallButton = rootView.findViewById(R.id.video_call);
			audioCallButton = rootView.findViewById(R.id.audio_call);
			delete_message_icon = rootView.findViewById(R.id.delete_message_icon);
			// Needs a live connection and the video feature in network settings. A one-to-one chat
			// starts the call and disables the button until onCallStateChange re-evaluates it. A
			// group chat opens the participant sheet instead.
			videoCallButton.setOnClickListener(v -> {
				if (chatManager!=null && chatManager.isConnected()) {
					if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled()) {
						if (chat.isP2PChat()) {
							ConvoMain.startCallActivity(ConvoInstanceFactory.getInstance(ctxt).getUserManager().getUserFromId(chat.getOtherParticipant().getUserId()), chat, true);
							videoCallButton.setEnabled(false);
						} else {
							ConvoMain.context.openGroupChatBottomSheet(chat, true);
						}
					} else {
						DialogsUtil.showVideoFeatureDialouge(getActivity(), true);
					}
				} else {
					DialogsUtil.notConnectedDialog(getContext());
				}
			});
			// Same flow as the video button, but it checks the audio/video calling flag and starts
			// an audio call.
			audioCallButton.setOnClickListener(v -> {
				if (chatManager!=null && chatManager.isConnected()) {

					if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().is_video_audio_calling_enabled()) {
						if (chat.isP2PChat()) {
							ConvoMain.startCallActivity(ConvoInstanceFactory.getInstance(ctxt).getUserManager().getUserFromId(chat.getOtherParticipant().getUserId()), chat, false);
							audioCallButton.setEnabled(false);
						} else {
							ConvoMain.context.openGroupChatBottomSheet(chat, false);
						}
					} else {
						DialogsUtil.showVideoFeatureDialouge(getActivity(), false);
					}
				} else {
					DialogsUtil.notConnectedDialog(getContext());
				}
			});
			// Collects the ids of the picked messages and builds the delete dialog. The second
			// boolean tells the dialog whether more than one message is picked.
			delete_message_icon.setOnClickListener(v -> {
				DeleteMessageCustomDialog dialog = new DeleteMessageCustomDialog(getContext());
				ArrayList arrayList = new ArrayList<>();
				if (toDeleteMessageList != null && toDeleteMessageList.size() > 0) {
					for (int i = 0; i < toDeleteMessageList.size(); i++) {
						arrayList.add(toDeleteMessageList.get(i).getMessageId());
					}
				}
				if (toDeleteMessageList != null) {
					dialog.createDeleteMessageCustomDialog(getContext(), true, toDeleteMessageList.size() > 1, new DeleteSelectedMessagesListener(this, arrayList, dialog));
				} else {
					dialog.createDeleteMessageCustomDialog(getContext(), false, toDeleteMessageList.size() > 1, new DeleteNoSelectionListener(this, arrayList, dialog));
				}
				dialog.showDialog();
			});
			makeVideoCallButtonVisibleMaybe();
			makeAudioAndVideoCallButtonDisableMaybe();

			StylesConfig.applyMiniLightStyle(userMobileStatusTV);
			StylesConfig.applyHeaderStyle(titleTV);

			replyLayout = rootView.findViewById(R.id.replyLayout);
			cancelIV = rootView.findViewById(R.id.cancelIV);
			messageIV =rootView.findViewById(R.id.messageIV);
			cameraIcon=rootView.findViewById(R.id.cameraIcon);
			msgTV = replyLayout.findViewById(R.id.msgTV);
			nameTV = replyLayout.findViewById(R.id.nameTV);

			// Without an opening animation, nothing else would call init, so it runs here.
			if (!shouldAnimateOpening){
				init(inflater, rootView);
			}
		}

		cancelIV.setOnClickListener(view -> {
			replyCancel();
			replyEnable(View.GONE);
		});
		// A reply that starts in another window. Without a handed-over message, messageId is used
		// as a position in that chat's message list. The last replyEnable argument is true for
		// files whose format is "Doc".
		if(chatId!=null && !chatId.isEmpty() && messageId != -1) {
			Chat welrelorChat = chatManager.getChat(chatId);
			if(chatMessage==null)
				replyMessageDetail = welrelorChat.getMessages().get(messageId);
			else
				replyMessageDetail = chatMessage;

			MessageFileInfo messageFileInfo = replyMessageDetail.getFileInfo();
			replyEnable(View.VISIBLE, messageFileInfo != null ? "" : replyMessageDetail.getHtmlParsedMessageText().toString(), messageId,
					messageFileInfo != null, messageFileInfo != null ? messageFileInfo.getThumbnailURL() : "", replyMessageDetail.getSenderId(),
					messageFileInfo != null && messageFileInfo.getFormat() != null && messageFileInfo.getFormat().equalsIgnoreCase("Doc"));
		}
		// Only a fragment opened for a cross-window reply raises the keyboard, 1 s after the view
		// is created.
		if(chatId!=null && !chatId.isEmpty())
		new Handler().postDelayed(() -> {
			showKeyboard();
		}, 1000);
		PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// Created but not acquired here. startRecordingAckTimer acquires it when voice recording
		// starts.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Convo:ChatWindowFragment");
		return rootView;
	}

	/**
	 * One-to-one calls are disabled for pilot users or when the other user is removed,
	 * inaccessible or invited. Otherwise they are enabled. Nothing changes if userManager, the chat
	 * or the other participant is null.
	 */
	private void makeAudioAndVideoCallButtonDisableMaybe() {
		if(userManager != null && chat != null && ( chat.getOtherParticipant() != null )) {
			User otherParticipantData = userManager.getUserFromId(chat.getOtherParticipant().getUserId());
			if(chat.isP2PChat() && otherParticipantData!=null && (isPilotUser() || otherParticipantData.isRemovedUser() || !otherParticipantData.isAccessible() || otherParticipantData.isInvitedUser()))
				setCallButtonDisable(true);
			else
				setCallButtonDisable(false);

		}
    }

	private void updateChatTitle(String title){
		// Surrounding spaces are trimmed and blank titles are ignored. After a send the field is
		// cleared and Save is disabled.
		title = title.trim();
		if(!TextUtils.isEmpty(title)) {
			// Escaped because the title travels inside an XML stanza; "A & B" is sent as "A &amp;
			// B".
			title = StringUtils.escapeForXML(title).toString();
			chatManager.sendMessageChatTitleUpdated(chat, title);

			chatTitleRenameEditText.setText("");
			chatTitleRenameDoneBtn.setEnabled(false);
		}
	}


	private void makeVideoCallButtonVisibleMaybe() {
		// Without login data or network settings the button keeps its current visibility.
		if (!(LoginInformation.getCurrentLoginData() !=null && LoginInformation.getCurrentLoginData().getNetwork_settings() !=null)) {
			return;
		}

		// Shown only for an active chat with video calling enabled and outside delete mode.
		videoCallButton.setVisibility((chat !=null && chat.isActive() && LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled() && !isDeleteClicked) ? View.VISIBLE : View.GONE);
	}

	private void makeDeleteButtonVisibleMaybe() {
		adapter.isSelectedAMessageToDlt();
		// With picks in delete mode the icon is shown and enabled and both call buttons are
		// hidden. Otherwise it is dimmed and the pick list is cleared. It is never set to GONE
		// here; onBackPressed does that.
		if(toDeleteMessageList != null && toDeleteMessageList.size() > 0 && isDeleteClicked){
			delete_message_icon.setVisibility(View.VISIBLE);
			delete_message_icon.setAlpha(1.0f);
			delete_message_icon.setEnabled(true);
			videoCallButton.setVisibility(View.GONE);
			audioCallButton.setVisibility(View.GONE);
		} else {
			delete_message_icon.setAlpha(0.5f);
			delete_message_icon.setEnabled(false);
			toDeleteMessageList.clear();
		}
		// Applies whenever the icon is visible, even when dimmed: the cursor is hidden and back
		// shows Cancel.
		if(delete_message_icon.getVisibility() == View.VISIBLE){
			messageText.setCursorVisible(false);
			backBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.cancel_btn_drawable));
		}
	}

	void init(final LayoutInflater validatedInflater, final View rootView) {
		ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();
		if (null != factory) {
			// Reads whether the emoji bar should peek, when the factory exists.
			peekEmoji = factory.getAppSessionManager().shouldShowEmojiBar();
		}

		slidingLayout = rootView.findViewById(R.id.sliding_layout);

		rootView.findViewById(R.id.bg_color_container);

		bottomWriteBarOptions = rootView.findViewById(R.id.send_options_bar);
		cameraBtn = (android.widget.ImageButton) rootView.findViewById(R.id.camera_btn);
		attachBtn = rootView.findViewById(R.id.picture_btn);

		attachBtn.setPressedColor(Color.BLACK);

		// Built once. initPickFileDialog checks for an existing dialog.
		initPickFileDialog();

		cameraBtn.setOnClickListener(capturePhotoListener);
		attachBtn.setOnClickListener(pickFileListener);


		searchMenuLL = rootView.findViewById(R.id.search_menu_tray);
		searchStringTV = rootView.findViewById(R.id.chat_search_text_tv);
		searchOccurencesTV = rootView.findViewById(R.id.chat_search_indexes_tv);
		searchCancelIB = (android.widget.ImageButton) rootView.findViewById(R.id.chat_search_cancel_btn);
		searchNextIB = (android.widget.ImageButton) rootView.findViewById(R.id.chat_search_next_btn);
		searchPreviousIB = (android.widget.ImageButton) rootView.findViewById(R.id.chat_search_previous_btn);

		snippetCancelIV = rootView.findViewById(R.id.snippetCancelIV);
		snippetCancelIV.setOnClickListener(searchBarOnClickListener);

		FontsUtil.initFonts(getActivity());
		RelativeLayout layout = (RelativeLayout) rootView
				.findViewById(R.id.chatwindow_maincontainer);
		connectivityStatus = (ConnectivityStatusStrip) rootView
				.findViewById(R.id.chat_win_connectivity_status);

		connectivityStatus.setTypeface(FontsUtil.openSansBold);
		// A new map replaces the one from onCreateView, so any footer entries from before init are
		// dropped.
		footerViews = new HashMap<String, View>();

		newMessageRecBtn = rootView.findViewById(R.id.new_message_received_btn);
		newMessageRecBtn.setTypeface(FontsUtil.getTypeFace(getActivity().getBaseContext(), FontsUtil.OPEN_SANS_REG));

		messageText = rootView.findViewById(R.id.content_edit_text_writebar_chat);
		messageText.setSource("Chat");
		messageText.setHashTagsEnabled(false);
		messageText.setAlwaysShowDropDownOnTop(true);
		messageText.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.OpenSansReg));

		// The same map object is kept, so later refills by updateAtMentionTable reach the
		// suggestions.
		messageText.setSuggestions(atMentionTable);
 
		messageText.setOnTouchUp(() -> {
			// A touch-up in the compose box is taken to mean the keyboard is up, and the last row
			// position is recorded.
			isKeyBoardShown = true;
			updateLastListItemPositionInfo();

			if (androidMFixPending) {
				androidMFixPending = false;
				// re-apply the text so the suggestions are refreshed, keeping the selection
				int cursorPosition = messageText.getSelectionStart();
				int selectionEnd = messageText.getSelectionEnd();
				messageText.setText(messageText.getText());
				messageText.setSelection(cursorPosition, selectionEnd);
			}
		});

		messageText.setImeListener(new ImeListener() {
			@Override
			public void onKeyPreImeSpace() {

			}

			@Override
			public void onKeyPreImeBack() {
				// A back press that closes the keyboard scrolls the list back, shows the app
				// bottom bar, and keeps it from hiding for 800 ms while the keyboard animates
				// away.
				moveToBottom(100);
				setPreventHidingBottomBarOnKeyboardDismiss(true);
				ConvoMain.showHideBottomBar(true);

				// release the prevent lock after 800 ms
				messageText.postDelayed(new Runnable() {
					@Override
					public void run() {
						setPreventHidingBottomBarOnKeyboardDismiss(false);
					}
				}, 800);

			}
		});

		messageListView = rootView.findViewById(R.id.message_list);
		linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		messageListView.setLayoutManager(linearLayoutManager);

		// A first adapter built from the chat resolved in onCreateView. init builds another one
		// later, once the chat has been re-resolved.
		adapter = createListViewAdapter();

		// Swiping a row triggers onSwipeForReply through the swipe controller.
		MessageSwipeController swipeController = new MessageSwipeController(getContext(), messageListView);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
		itemTouchHelper.attachToRecyclerView(messageListView);

		messageListView.setOnClickListener(listView -> {
			if (isKeyBoardShown)
				hideKeyBoard();
		});

		// Turning off change animations makes notifyDataSetChanged redraw rows in place without
		// the default cross-fade.
		RecyclerView.ItemAnimator animator = messageListView.getItemAnimator();
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
			animator.setChangeDuration(0);
		}

		messageListViewContainer = rootView.findViewById(R.id.messageListViewContainer);

		ThemeUtil.setCursorColor(getActivity(), messageText);

		giphyView = rootView.findViewById(R.id.giphy_view);
		giphyView.setMixpanelEventSource("Chat");
		giphyView.setListener(new GiphyView.Listener() {
			@Override
			public void onGiphyItemClicked(String url, GiphyResponseDataItem item) {
				// A picked GIF closes the panel, keeps the keyboard request, and is sent as a file
				// through onFileSelected.
				showGiphyView(false, true);
				onFileSelected(FileUtils.getFileFromGiphyData(item));
			}

			@Override
			public void onGiphyViewDismissed(boolean requestKeyboard) {
				giphyBtn.setSelected(false);
				giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
				((RelativeLayout.LayoutParams) messageListViewContainer.getLayoutParams()).bottomMargin = 0;
				messageListViewContainer.requestLayout();

				if (requestKeyboard && UIUtils.isPortrait()) {
					showKeyboard();
				}
			}

			@Override
			public void onGiphyViewShown() {
				((RelativeLayout.LayoutParams) messageListViewContainer.getLayoutParams()).bottomMargin = giphyView.getHeight()
						- bottomWriteBarOptions.getHeight();
				messageListViewContainer.requestLayout();
			}

			@Override
			public void onSearchFieldDoneClicked() {
			}

			@Override
			public void onSearchFieldBackClicked() {
			}
		});

		giphyBtn = (android.widget.ImageButton) rootView.findViewById(R.id.giphy_btn);
		giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
		// Hidden when GIFs are turned off in the theme settings.
		if (!ThemeUtil.giphyEanabled) {
			giphyBtn.setVisibility(View.GONE);
		}
		giphyBtn.setOnClickListener(button ->  {
			// Toggles the panel and keeps the keyboard. The analytics event records the new
			// selected state.
			showGiphyView(!giphyBtn.isSelected(), true);

			MixPanelEventSender.sendTapGifButtonEvent("Chat", giphyBtn.isSelected());
		});

		textBtn = (android.widget.ImageButton) rootView.findViewById(R.id.text_btn);
		textBtn.setImageDrawable(ThemeUtil
				.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.abc_blue)));
		textBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				textBtn.setSelected(true);
				textBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(),
						ContextCompat.getDrawable(getActivity(), R.drawable.abc_blue)));
				giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
				// performClick routes through the GIF button's own listener, so closing the panel
				// follows the same path as a tap.
				if (giphyBtn.isSelected()) {
					giphyBtn.performClick();
				}
				showKeyboard();
			}
		});

		// One receiver covers the app's XMPP connection broadcast and system connectivity changes.
		// onDestroy unregisters it.
		IntentFilter intentfilter = new IntentFilter(
				"com.synodor.android.action.XMPP.CONNECTION_CHANGED");
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mXmppreceiver, intentfilter);
		mXmppreceiverRegistered = true;

		// Inflated without a parent. showLoadingHeader resizes it instead of adding or removing
		// it.
		loadingHeader = validatedInflater.inflate(R.layout.list_item_loading, null);
		androidEmptyTextView = rootView.findViewById(android.R.id.empty);
		sendBtn = rootView.findViewById(R.id.send_btn);
		recordVoiceNote = rootView.findViewById(R.id.record_voice_note);
		disabledViewForRemovedUser = rootView.findViewById(R.id.disabledView);
		message_layout = rootView.findViewById(R.id.message_layout);
		recoding_layout = rootView.findViewById(R.id.recoding_layout);
		recoding_layout.setOnVoiceRecordListener(new VoiceNoteChatComposeView.OnVoiceRecordListener() {
			@Override
			public void onPauseResumeButtonClick(boolean isPaused) {
				if (isPaused) {
					startRecordingAckTimer();
				} else {
					startRecordingPauseCheckTimer();
				}

			}

			@Override
			public void updateSendButton(boolean isPreview) {
				// A finished preview enables sending and the call buttons. A preview in progress
				// disables both.
				setSendBtnEnabled(isPreview);
				setCallButtonDisable(!isPreview);

				if (isPreview && recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE) {
					recoding_layout.showHideMergingIndicator(false);
					recoding_layout.showViewsToPlayRecording();
				}
			}

			@Override
			public void onDeleteClick() {
				updateUiToInitial();
				// Sending is forced off, then set again from the typed text, so a discarded voice
				// note leaves the button matching the compose box.
				setSendBtnEnabled(false);
				setSendBtnEnabled(hasValidMessage());

			}

		});
		// The overlay consumes every touch, which blocks the composer for removed, inaccessible or
		// system users.
		disabledViewForRemovedUser.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setSendBtnEnabled(false);

		String chatorUserId = this.chatorUserId;
		if (this.searchChatObject != null) {

			// Search mode takes its chat from the search object. A failure logs and closes the
			// fragment before anything else is wired.
			chat = chatManager.openChatInSearch(this.searchChatObject);

			if (this.chat == null || this.chat.getSearchInfo() == null) {
				Log.e(LOG_TAG,
						"No chat retrieved for searchChatObject "
								+ (this.searchChatObject != null ? this.searchChatObject.toString()
								: null));
				onBackPressedSync();
				return;
			}
			isTextSearch = this.chat.getSearchInfo().isTextSearch();
			isSearch = true;
			searchStringTV.setText(this.chat.getSearchInfo().getSearchText());
			// Next and previous stay hidden until more than one match is known.
			searchNextIB.setVisibility(View.GONE);
			searchPreviousIB.setVisibility(View.GONE);
			ConvoInstanceFactory.getInstance(getActivity()).getFeedManager()
					.fetchChat(this.chat.getChatId(), chat.getSearchInfo().getSearchText(),
							(fetchSearchMessages, callMetaInfo) -> {
								if (fetchSearchMessages != null) {
									updateMatches(fetchSearchMessages);
								}
					});
		}
		Log.d(LOG_TAG, "init() : setConnectivityStatus()");
		// Without a network the strip starts in the offline state instead of waiting for a
		// broadcast.
		if (!ConvoInstanceFactory.isNetworkConnected()) {
			setConnectivityStatus(ConnectivityManager.CONNECTIVITY_ACTION,
					NetworkUtil.TYPE_NOT_CONNECTED);
		}
		initLoadingView();
		// Not focusable at first. The touch listener below makes it focusable in touch mode, so
		// the keyboard stays down until the user touches the box.
		messageText.setFocusable(false);
		messageText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				messageText.setFocusableInTouchMode(true);
				textBtn.setSelected(true);
				textBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(),
						getActivity().getResources().getDrawable(R.drawable.abc_blue)));
				giphyBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.gif_post_gray));
				int visibleItemCount = linearLayoutManager.getChildCount();
				int totalItemCount = linearLayoutManager.getItemCount();
				int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
				if (chatFragmentResumed) {
					// Scrolls only when the list already ends at the last item. For example, first
					// visible 10, 5 children and 15 items gives 15 ≥ 15. isClicked blocks repeats
					// until moveToBottom's post clears it.
					if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
						if (!isClicked) {
							isClicked = true;
							moveToBottom(500);
						}
					}
				}

				return false;
			}
		});
		messageText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

						// Done hides the keyboard. Returning false lets the default editor
						// handling run as well.
						if (actionId == EditorInfo.IME_ACTION_DONE) {

							hideKeyBoard(messageText);

						}
						return false;

					}
				});
		newMessageRecBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In search mode the button leaves the search. Otherwise it scrolls to the newest
				// row, by plain scroll when the emoji bar is pinned.
				if (isSearch) {
					cancelChatSearch();
				} else {
					if (isRecentEmojiFooterVisible()) {
						messageListView.scrollToPosition(getListAdapterCount());
					} else {
						scrollToSecondLastListItem();
					}
				}
				newMessageRecBtn.setVisibility(View.GONE);
				if (null == adapter) {
					return;
				}
				// The button was just set to GONE, so the adapter is always told false here.
				adapter.setNewMessagesBtnDiaplayed(newMessageRecBtn.getVisibility() == View.VISIBLE ? true : false);
				makeDeleteButtonVisibleMaybe();
			}
		});
		titleTV.setOnClickListener(view -> {
			// Opens chat settings through optionsButton, which initializeMenu sets up. Nothing
			// happens for a left group or a dummy chat.
			if (!isGroupLeft() && !isDummyChat())
				optionsButton.performClick();
		});

		// ctxt is first set here. Callbacks that use it before init guard against null.
		ctxt = getActivity();

		userMobileStatusTV.setTypeface(FontsUtil.openSansReg);
		titleTV.setTypeface(FontsUtil.openSansReg);

		if (this.searchChatObject == null) {
			// A user id opens or starts the one-to-one chat. A chat id looks the chat up. Either
			// failure logs and closes the fragment.
			if (isUserIdPassed) {
				// fetch user for id passed
				if (this.chatUser == null && !TextUtils.isEmpty(chatorUserId)) {
					this.chatUser = userManager.getUserFromId(chatorUserId);
				}

				if (this.chatUser == null) {
					Log.e("ChatWindow", "No User returned for Id " + chatorUserId);
					onBackPressedSync();
					return;
				}

				this.chat = chatManager.startChatWithUser(this.chatUser);
			} else {
				this.chat = chatManager
						.getChat(this.chatorUserId, true);
				if (this.chat == null) {
					Log.e("ChatWindow", "No Chat retrieved for chat id "
							+ this.chatorUserId);
					onBackPressedSync();
					return;
				}
			}
		}

		if (this.chat != null) {
			if (chat.isP2PChat()) {
				// A one-to-one chat shows the other user's presence as soon as the user is known.
				final User toUser = userManager.getUserFromId(chat.getOtherParticipant(chat.getThisUser().getUserId()).getUserId());
				if (toUser != null && isAdded()) {
					updateStatus(toUser);
				}
			}
		}

		// Built again because the chat may have been replaced above. seenStatus runs inside
		// createListViewAdapter before the adapter reads participant read positions.
		this.adapter = createListViewAdapter();
		messageListView.setAdapter(this.adapter);
		toggleLoadingHeader();
		if (adapter == null) {
			messageListView.post(() -> {
				messageListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if (adapter.getItemCount() != 0)
					scrollToSecondLastListItem(false);
			});
		} else {
			adapter.notifyDataSetChanged();
			// Scrolls to the last row once items exist.
			if (adapter.getItemCount() != 0)
				scrollToSecondLastListItem(false);
		}

		backBtn = rootView.findViewById(R.id.leftarrowchat);

		initializeActionBar(rootView);
		intializeListView();

		initializeMessageTextBox();


		// Opens the chat in ChatManager even for a dummy chat.
		this.chatManager.chatOpened(this.chat);

		isDummyChat = isDummyChat();
		// Dummy chats get no menu. loaded() calls initializeMenu once participants arrive. Search
		// results are not marked read.
		if (this.chat != null && !isDummyChat) {
			initializeMenu(rootView);
			if (!isSearch)
				checkUnreadChat(chat);
		}

		checkSearchBar(isTextSearch, rootView);

		rootView.findViewById(R.id.messageListViewContainer).setOnClickListener(getListViewContainerClickListener());

		// set once the list has handled the posted work
		messageListView.post(new Runnable() {
			@Override
			public void run() {
				initialScrollComplete = true;
			}
		});

		// Registered last, after the views these callbacks touch exist.
		userManager.registerListener(ChatWindowFragment.this);
		this.chatManager.registerListener(ChatWindowFragment.this);

		applyStyles();

		// Shows the current search match as if it had just been fetched, with addAtEnd false.
		if (isSearch && chat != null && chat.getSearchInfo() != null) {
			ChatMessage chatMessage = chat.getSearchInfo().getCurrentMatchedMessage();
			if (chatMessage != null) {
				fetchedSearchMessagesInChat(this.chatManager, this.chat, chatMessage, false);
			}
		}

		// From here on the guards on initialized let the list helpers run.
		initialized = true;

		if (!isSearch) {
			scrollToBottom(createWithKeyboard);
		}

		updateAttachmentButtons();
		showInactiveUserToolTipMaybe();

		showVoiceRecordOptionMaybe();
	}

	@Override
	public void onBottomBarVisibilityChanged(boolean isVisible) {
		if(isVisible) {
			// When the app bottom bar appears, the list goes back to its last visible position
			// after 100 ms.
			moveToBottom(100);
		}
		bottomBarVisibile = isVisible;
	}

	private void showInactiveUserToolTipMaybe() {
		User otherUser = getOtherUser();
		// Only one-to-one chats with a known other user can show the tooltip.
		if ((otherUser == null) || !chat.isP2PChat()) {
			return;
		}
		// Shown for invite chats or when the other user's status is "INVITED". It is never hidden
		// here.
		if (chat.isInviteChat() || "INVITED".equals(otherUser.getStatus())) {
			invitedUserChatWindowTooltip.setVisibility(View.VISIBLE);
			invitedUserChatWindowTooltip.setText(
					ctxt.getString(R.string.invited_user_chat_window_tooltip, otherUser.getDisplayName()));
			invitedUserChatWindowTooltipBottomBorder.setVisibility(View.VISIBLE);
		}
	}

	private void scrollToBottom(final boolean openKeyboard) {
		// After 1 s, raises the keyboard at once if asked. Scrolling itself happens elsewhere.
		messageListView.postDelayed(new Runnable() {
			@Override public void run() {
				if (openKeyboard) {
					showKeyboard(true);
				}
				adapter.getItemCount();
			}
		}, 1000);
	}

	private void hideEmojiAndClearComposingParticipants() {
		// Hides the emoji strip and drops every typing footer, used when this user can no longer
		// write.
		recentEmojiContainer.setVisibility(View.GONE);
		clearComposingFooters();
	}

	private void clearComposingFooters() {
		List<ChatParticipant> composingParticipants = chat.getComposingParticipants();
		if ((composingParticipants != null) && !composingParticipants.isEmpty()) {
			chat.clearAllComposing();
			// Calls the two-argument composingEnded, which resets the adapter's composing state
			// for the whole chat.
			composingEnded(null, chat);
		}
	}

	boolean isDummyChat() {
		// A chat with no participant map, or an empty one, counts as dummy. It needs a non-null
		// chat.
		return chat.getParticipants() == null || chat.getParticipants().size() == 0;
	}

	void updateLastListItemPositionInfo() {
		if (!initialized) {
			return;
		}
		// Records the last visible position and how much of the last row shows: list bottom minus
		// row top. For example, 1800 − 1700 = 100 px. It is skipped when the position lies past
		// the last index.
		lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
		listItemCount = getListAdapterCount();
		if (lastVisiblePosition <= listItemCount - 1) {
			listValuesUpdateTime = System.currentTimeMillis();
			View view = getLastListItem();
			if (view != null) {
				lastItemVisibleHeight = messageListView.getBottom() - view.getTop();
			}
		}
	}

	boolean chatIsActive() {
		return chat != null && chat.isActive();
	}

	View getLastListItem(){
		return messageListView.getChildAt(messageListView.getChildCount() - 1);
	}

	@Override public void onKeyboardVisibilityChanged(boolean visible) {
		if (!initialized) {
			return;
		}
		if (visible) {
			// When the keyboard opens, the last position is set to the message count.
			lastVisiblePosition = chat.getMessages().size();
		}
		long currentTimeMillis = System.currentTimeMillis();
		if (!isRecentEmojiFooterVisible()) {
			// Refreshes only if the previous sample is under 500 ms old, then zeroes the timestamp
			// so the same sample is not reused.
			if ((currentTimeMillis - listValuesUpdateTime) < 500) {
				updateLastListItemPositionInfo();
				listValuesUpdateTime = 0;
			}
		}
	}

	int emojiViewSize() {
		// Loaded once from resources. It stays 0 until a context exists.
		if (emojiViewSize == 0 && getContext() != null) {
			emojiViewSize =
					getContext().getResources().getDimensionPixelSize(R.dimen.chat_window_recent_emoji_view_size);
		}
		return emojiViewSize;
	}

	private void hideBottomBar(int distanceY) {
		float offsetDiff = this.direction;
		recentEmojiContainer.getMeasuredHeight();
		emojiViewSize();
		// direction above 0 means the finger moved down and the strip hides. Below 0 it shows,
		// unless called with 1 from a touch-up. Zero leaves it as it is.
		if (offsetDiff > 0) {
			recentEmojiContainer.setVisibility(View.GONE);
		} else if (offsetDiff < 0) {
			if (distanceY == 1) {
				return;
			}
			recentEmojiContainer.setVisibility(View.VISIBLE);
		}
	}

	private View.OnClickListener getRecentEmojiClickListener() {
		return new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Emoji taps are ignored for removed users and in delete mode.
				if (isUserRemovedFromNetwork()) {
					return;
				}
				MixPanelEventSender.sendTapOnRecentEmoji();
				if (replyObject != null) {
					// Only the reply bar is hidden. replyObject is still passed to sendMessage,
					// whose replyCancel clears the field after the argument has been read, so the
					// emoji goes out as a reply.
					replyEnable(View.GONE);
				}
				if (adapter.isDeleteClick()) {
					return;
				}

				final String emoji = ((TextView)v).getText().toString();
				// false keeps any text already typed in the compose box.
				sendMessage(emoji, false, replyObject);
			}
		};
	}

	private Chat getChat() {
		// Resolved once and then cached. Order of preference: search object, then user id, then
		// chat id. It returns null when none of them yields a chat.
		if (chat == null) {
			if (searchChatObject != null) {
				this.chat = chatManager.openChatInSearch(searchChatObject);
			} else if (isUserIdPassed) {
				if (chatUser == null && !TextUtils.isEmpty(chatorUserId)) {
					chatUser = userManager.getUserFromId(chatorUserId);
				}
				if (chatUser != null)
					chat = chatManager.startChatWithUser(chatUser);
			} else {
				Chat foundChat = chatManager.getChat(chatorUserId, true);
				if (foundChat != null)
					chat = foundChat;
			}

		}
		return chat;
	}

	private void applyStyles() {
		StylesConfig.applyMiniLightStyle(userMobileStatusTV);
		StylesConfig.applyHeaderStyle(titleTV);
		StylesConfig.applyRegularLargeFont(messageText);
		StylesConfig.applySmallFont(nameTV);
		StylesConfig.applyRegularFont(msgTV);
	}

	private View.OnClickListener getListViewContainerClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any tap on the list area toggles timestamps and hides the keyboard.
				showMessagesTimestamp(); // show message timestamp when
				// tapping on whole
				// screen
				if (isKeyBoardShown) {
					hideKeyBoard();
				}
				hideKeyBoard(messageText);
			}
		};
	}

	ChatWindowRecyclerAdapter createListViewAdapter(){
		// Adjusts every participant's last seen sequence before the adapter draws read marks.
		seenStatus(chat);
		ChatSearchMoreMessagesLoader loader = chatSearchMoreMessagesLoader;
		VoiceNotePlayInterface record = voiceNotePlayInterface;
		return new ChatWindowRecyclerAdapter(ctxt, chat, getActivity(), isSearch, 0,
				linkMovementMethod, loader, chatFileLoader, getRecentEmojiClickListener(),record
		);
	}

	/**
	 * Walks each participant's last seen sequence back past system messages and messages with
	 * is_deleted "2". It changes the participant. For example, 42 system, 41 deleted, 40 normal
	 * ends at 40. The walk stops at 0 or at a sequence missing from the map.
	 */
	private void seenStatus(Chat chatObject) {
		Collection<ChatParticipant> participants = chatObject.getParticipants().values();

		ChatMessage latestMessage  = null;
		for (ChatParticipant participant : participants) {
			latestMessage = chatObject.getMessagesMapWithSeqKey().
				get(participant.getLastSeenMessageSequenceNumber());
			// Step the participant's last seen sequence back past system and deleted messages
			while (latestMessage != null &&
				(latestMessage.isSystem() || (latestMessage.getIs_deleted() != null &&
					latestMessage.getIs_deleted().equals("2")))
				&& (participant.getLastSeenMessageSequenceNumber() > 0)) {
				participant.setLastSeenMessageSequenceNumber(participant.getLastSeenMessageSequenceNumber() - 1);
				latestMessage = chatObject.getMessagesMapWithSeqKey().
					get(participant.getLastSeenMessageSequenceNumber());
			}
		}
	}

	private void updateChat(Chat changedChat) {
		// Used by sendInvite to switch the screen to the newly created chat.
		this.chat = changedChat;
		adapter.setChat(chat);
		updateUi();
	}

	private void hideExtraViews() {
		// Ignored until the first layout pass after init. The GIF panel closes without raising the
		// keyboard; otherwise the keyboard is hidden. Menu trays are always hidden.
		if (!initialScrollComplete) {
			return;
		}
		if (giphyBtn.isSelected()) {
			showGiphyView(false, false);
		} else {
			hideKeyBoard(messageText);
		}
		hideMenuTray();
	}
	void hideMenuTray(){
		if (rootView.findViewById(R.id.p2p_menu_tray).getVisibility() == View.VISIBLE) {
			rootView.findViewById(R.id.p2p_menu_tray).setVisibility(View.GONE);
		}
		if (rootView.findViewById(R.id.group_menu_tray).getVisibility() == View.VISIBLE) {
			rootView.findViewById(R.id.group_menu_tray).setVisibility(View.GONE);
		}
	}
	void showGiphyView(boolean show, boolean showKeyboard) {
		// The button state is set first. The panel itself is shown or hidden 300 ms later, and
		// menu trays close if it opened.
		giphyBtn.setSelected(show);
		if (show) {
			giphyBtn.setImageDrawable(
					ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_blue)));
			textBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.abc_gray));
			giphyView.setVisibility(View.VISIBLE);
		} else {
			giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
		}
		giphyView.postDelayed(new Runnable() {
			@Override public void run() {
				giphyView.show(giphyBtn.isSelected());
				if (giphyBtn.isSelected()) {
					if (rootView.findViewById(R.id.group_menu_tray).getVisibility() == View.VISIBLE) {
						rootView.findViewById(R.id.group_menu_tray).setVisibility(View.GONE);
					}
					if (rootView.findViewById(R.id.p2p_menu_tray).getVisibility() == View.VISIBLE) {
						rootView.findViewById(R.id.p2p_menu_tray).setVisibility(View.GONE);
					}
				}
			}
		}, 300);
		// Keyboard choice in order: GIF selected in portrait uses the GIF view's keyboard; a
		// keyboard request in portrait uses the compose box; no GIF and no request hides it.
		// Landscape with a request does neither.
		if (giphyBtn.isSelected() && UIUtils.isPortrait()) {
			giphyView.showKeyboard(true);
		} else if (showKeyboard && UIUtils.isPortrait()) {
			showKeyboard();
		} else if (!giphyBtn.isSelected() && !showKeyboard) {
			hideKeyBoard(messageText);
		}

		boolean textButtonHighlighted = false;
		// The text button is blue only when the GIF panel is off and a keyboard was requested,
		// even in landscape.
		if (!giphyBtn.isSelected() && showKeyboard) {
			textButtonHighlighted = true;
		}

		if (textButtonHighlighted) {
			textBtn.setImageDrawable(
					ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.abc_blue)));
		} else {
			textBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.abc_gray));
		}
	}

	private void showVoiceRecordOptionMaybe() {
		if (ConvoInstanceFactory.getInstance().getAppSessionManager() != null
				&& ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null) {

			LoginData loginData = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData();
			if (loginData != null && loginData.getNetwork_settings() != null) {
				// Shown when voice notes are enabled in network settings. The first time after a
				// login a tooltip appears, and after 2 s hideShowPopUpWindow(true) is called on
				// it. The new-login flag is cleared so this happens once.
				if (loginData.getNetwork_settings().isVoiceNoteEnabled()) {
					recordVoiceNote.setVisibility(View.VISIBLE);
					if (ConvoInstanceFactory.getInstance(ctxt) != null
							&& ConvoInstanceFactory.getInstance(ctxt).getAppSessionManager() != null) {
						if (ConvoInstanceFactory.getInstance(ctxt).getAppSessionManager().isNewLoggedIn()) {
							ChatRecordToolTip popup = new ChatRecordToolTip(ctxt,recordVoiceNote);
							popup.hideShowPopUpWindow(false);

							ConvoInstanceFactory.getInstance(ctxt).getAppSessionManager().setNewLoggedIn(false);

							new Handler().postDelayed(() -> popup.hideShowPopUpWindow(true), 2000);
						}
					}
				} else {
					recordVoiceNote.setVisibility(View.GONE);
				}
			}
		}
	}

	private void updateAttachmentButtons() {
		// Invite chats and dummy chats cannot attach camera images, files or GIFs.
		if (chat.isInviteChat() || isDummyChat) {
			enableOption(cameraBtn, false);
			enableOption(attachBtn, false);
			enableOption(giphyBtn, false);
		} else {
			enableOption(cameraBtn, true);
			enableOption(attachBtn, true);
			enableOption(giphyBtn, true);
		}
	}

	private void initPickFileDialog() {
		// Built once. Position 0 passes "camera" and position 1 passes "Gallery" to
		// sendFilesInChat.
		if (pickFileDialog == null) {
			pickFileDialog = new ConvoOptionsDialog(getActivity());
			pickFileDialog.setTypeface(FontsUtil.openSansReg);
			String[] fileOptions = { "Launch Camera", "Choose from Gallery" };
			pickFileDialog.setItems(fileOptions, new ConvoOptionsDialog.OnClickListener() {
				@Override
				public void onClick(int position) {
					switch (position) {
						case 0:
							chatManager.sendFilesInChat(chat, "camera");
							break;
						case 1:
							chatManager.sendFilesInChat(chat, "Gallery");
							break;
					}
				}
			});
		}
	}

	public void sendMessage(View button) {

		// Whitespace-only text is not sent. Rich text is converted by CustomTextUtils before
		// sending, and a reply carries replyObject.
		if (messageText.getText().toString().trim().length() > 0) {
			String msg = CustomTextUtils.getParsedMessageForChat(messageText.getText());

			if (isReplyEnable) {
				sendMessage(msg, replyObject);
			} else {
				sendMessage(msg, null);
			}
			// Stops the typing timers and sends paused-composing unless hasSend is already true.
			resetNewTimer();
		}
	}

	public void sendMessage(String msg,ChatMessage eventMessage){
		sendMessage(msg, true, eventMessage);
	}

	public void sendMessage(String msg,boolean clearMessageText,  ChatMessage eventMessage) {
		// Clears the reply fields before sending. eventMessage was already read into the argument,
		// so the reply still goes out.
		replyCancel();
		// Recent-emoji data is updated even when the trimmed text is empty and nothing is sent.
		EmojisUtil.updateRecentEmojiData(msg);
		if (msg.trim().length() > 0) {
			chatManager.sendMessage(msg, chat, eventMessage);
			if(clearMessageText) {
				messageText.setText("");
			}
		}
	}

	final void replyCancel() {
		isReplyEnable = false;
		replyObject = null;
		// A cross-window reply is cleared only once. chatId becomes null, so later replies use the
		// current list.
		if (messageId != -1) {
			messageId = -1;
			replyMessageDetail = null;
			chatId = null;
		}
	}
	final void copyMessage(CharSequence message,int position) {
		// Only plain messages with no file, at a valid position, are copied. A non-null message
		// argument is copied as given. Otherwise the HTML text at that position in the search or
		// full list is converted to plain text.
		if (getMessages().size() > 0 && position >= 0 && position < getMessages().size()
				&& getMessages().get(position).getMessageType().equals(ChatMessage.MessageType.KMessageTypeMessage)
				&& getMessages().get(position).getFileInfo() == null) {
			selectedMsgIndex = position;
			String messageToCopy = "";
			selectedMessage = message;
			if(isSearch) {
				messageToCopy = HtmlParserUtil.htmlToText(chat.getSearchInfo().getMessages().get(selectedMsgIndex).getMessageText());
			}
			else {
				messageToCopy = HtmlParserUtil.htmlToText(chat.getMessages().get(selectedMsgIndex).getMessageText());
			}
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = message != null ? ClipData.newPlainText("messageToCopy", message) :
					ClipData.newPlainText("messageToCopy", messageToCopy);
			clipboard.setPrimaryClip(clip);
			MixPanelEventSender.sendTapAndHoldCopyChatEvent();
		}
	}

	public void showKeyboard() {
		showKeyboard(false);
	}

	public void showKeyboard(boolean immediate) {
		if (getActivity() != null && messageText != null) {
			isKeyBoardShown = true;
			// Raised after 200 ms unless immediate. The selection reset runs even when there is no
			// activity or box.
			SoftKeyboard.showKeyBoardWithTouchEvent(getContext(), messageText, immediate ? 0 : 200);
		}
		SoftKeyboard.resetSelection(messageText, false);
	}

	private void mayBeStartCall(final Intent intent) {
		// A null intent does nothing. When the carrier-rates notice is still due, the dialer
		// intent starts only after the user accepts, and acceptance is saved.
		if (intent == null) {
			return;
		}
		final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
		String[] buttonTitles = {ctxt.getString(R.string.dont_call), ctxt.getString(R.string.call)};
		if (instance != null) {
			final AppSessionManager appSessionManager = instance.getAppSessionManager();
			if (appSessionManager.showCarrierRatesDialog()) {
				new CnvMaterialDialog(ctxt, ctxt.getString(R.string.phone_call_carrier_rates), null, buttonTitles,
						new MaterialDialog.ButtonCallback() {
							@Override public void onPositive(MaterialDialog arg0) {
								appSessionManager.saveCarrierRatesDialogShown();
								final FragmentActivity activity = getActivity();
								activity.startActivity(intent);
								MixPanelEventSender.sendAllowCarrierBasedCalls();
							}

							@Override public void onNegative(MaterialDialog arg0) {
								MixPanelEventSender.sendCancelCarrierBasedCalls();
							}
						}).show();
			} else {
				getActivity().startActivity(intent);
			}
		}
	}

	private void initializePhoneNumberOptions(final List<String> numbers) {
		// Built again each call. Picking a number opens the dialer with it, not a call, and only
		// if some app can handle ACTION_DIAL.
		this.alertDialogP2P = new ConvoOptionsDialog(getActivity());
		this.alertDialogP2P.setTypeface(FontsUtil.openSansReg);
		this.alertDialogP2P.setItems(numbers.toArray(new String[numbers.size()]), new ConvoOptionsDialog.OnClickListener() {
			@Override public void onClick(int position) {
				if (position < numbers.size()) {
					MixPanelEventSender.sendTapOnPhoneNumber();
					final Intent intent = new Intent(Intent.ACTION_DIAL);
					final String phoneNumber = numbers.get(position);
					intent.setData(Uri.parse("tel:" + phoneNumber));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
					if (intent.resolveActivity(getContext().getPackageManager()) != null) {
						startActivity(intent);
					}
				}
			}
		});
	}

	void launchViewFilesFragment() {
		// Opens the file list for this chat over the current tab and hides the keyboard.
		ViewFilesFragment viewFilesFragment = new ViewFilesFragment();
		viewFilesFragment.setAnimationType(FragmentAnimationType.RightSlide);
		Bundle bundle = new Bundle();
		bundle.putString("ChatId",chat.getChatId());
		viewFilesFragment.setArguments(bundle);
		viewFilesFragment.setOverlay(true);
		ConvoMain.addAndShowFragmentInCurrentTab(viewFilesFragment);
		hideKeyBoard();
	}


    void launchGroupChatSettingsFragment() {
        // Recording and playback stop before settings open so audio does not keep running
        // underneath.
        stopRecordingAndPlayingIfAny(false);
        ChatSettingsGroupFragment fragment = new ChatSettingsGroupFragment();
        fragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
        Bundle bundle = new Bundle();
        bundle.putString("ChatId", chat.getChatId());
        bundle.putBoolean("islGroupLeft", isGroupLeft());
        fragment.setArguments(bundle);
        fragment.setOverlay(true);
        fragment.setAnimateClosing(true);
        ConvoMain.addAndShowFragmentInCurrentTab(fragment);
        hideKeyBoard();
    }

    void launchP2PChatSettingsFragment() {
        stopRecordingAndPlayingIfAny(false);
        ChatSettingsP2PFragment fragment = new ChatSettingsP2PFragment();
        fragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
        Bundle bundle = new Bundle();
        bundle.putString("ChatId", chat.getChatId());
        // The one-to-one settings screen also receives the Chat as a serializable argument.
        bundle.putSerializable("Chat", chat);
        fragment.setArguments(bundle);
        fragment.setOverlay(true);
        fragment.setAnimateClosing(true);
        ConvoMain.addAndShowFragmentInCurrentTab(fragment);
        hideKeyBoard();
    }

    private void stopRecordingAndPlayingIfAny(boolean leavingChat) {
        // Recording and preview stop only while the recorder is shown. List playback stops, the
        // recorder is released and the wake lock is dropped in every case.
        if (recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE) {
            recoding_layout.stopRecording();
            recoding_layout.stopPlaying();
        }
        if (ctxt != null && VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt) != null) {
            VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt).stopPlaying();
        }
        if (recoding_layout != null) {
            recoding_layout.releaseRecorder();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    void leaveConfirm() {
        String title = getResources().getString(R.string.leave_dialog_title);
        String message = getResources().getString(R.string.leave_dialog_message);
        DialogsUtil.buildAlertDialog(getContext(), message, title, new DialogsUtil.DialogButtons(getString(R.string.btn_leave_group_chat_leave), null, getString(R.string.btn_leave_group_chat_cancel)) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1 is the first (leave) button of DialogButtons
                if (which == DialogsUtil.POSITIVE) leaveGroup();
            }
        }).show();
    }

    void leaveGroup() {
        // Search is ended first so the list shows the whole chat when the leave takes effect.
        if (isSearch)
            cancelChatSearch();

        rootView.findViewById(R.id.bottom_write_bar_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.send_options_bar).setVisibility(View.GONE);
        // The write bars are hidden before ChatManager is told. chatLeft then checks the
        // participant status again and may also lock the keyboard.
        this.chatManager.leaveChat(this.chat);
        hideEmojiAndClearComposingParticipants();
        MixPanelEventSender.sendLeaveChatEvent();
        hideKeyBoard();

        if (giphyBtn.isSelected())showGiphyView(false,false);
         chatLeft(rootView);
    }

    private void initializeGroupMoreOptions(final View view) {

        // Built again on every show. Taps do nothing once this user has left the group.
        alertDialogGroup = new ConvoOptionsDialog(getActivity());
        alertDialogGroup.setTypeface(FontsUtil.openSansReg);
        alertDialogGroup.setItems(GROUP_MORE_OPTIONS, which -> {
                if (isGroupLeft()) {
                    return;
                }
                switch (which) {

                    case 0: {
                        //check for connected
                        if (!chatManager.isConnected()) {
                            String description = getString(R.string.error_dialog_leave_group_chat);
                            String appName = getString(R.string.app_name);
                            AlertDialog alertDialog = DialogsUtil.buildAlertDialog(getContext(), description, appName, null);
                            alertDialog.show();
                            return;
                        }


                        leaveConfirm();
                        break;
                    }
                    case 1: {
                        final String hint = getString(R.string.title_chat_title_rename);

                        hideMenuTray();
                        // The rename dialog is built once and reused. A custom title is prefilled
                        // and enables Save; the default title leaves Save off.
                        if (textDialog == null) {
                            createRenameTitleDialog(hint);
                        } else {
                            textDialog.show();
                        }
                        if (!chat.isDefaultTitle()) {
                            chatTitleRenameEditText.setText(chat.getTitle());
                            chatTitleRenameDoneBtn.setEnabled(true);
                        } else {
                            chatTitleRenameDoneBtn.setEnabled(false);
                        }
                        SoftKeyboard.showKeyBoardWithTouch(getContext(), chatTitleRenameEditText, true);

                        break;
                    }
                    case 2:
                        launchViewFilesFragment();
                        break;
                }

        });
    }

    void createRenameTitleDialog(String title) {
        initChatTitleRenameEditText(title);
        DialogsUtil.DialogButtons buttons = new DialogsUtil.DialogButtons("Save", null, "Cancel") {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // 1 is the save button, 2 and 3 close the dialog
                switch (which) {
                    case DialogsUtil.POSITIVE:
                        // The block list may change the text first, so the length is checked after
                        // it. An empty result keeps Save disabled.
                        BlockWordUtil.comapreEditableWithBlockListwithoutspace(chatTitleRenameEditText.getText(), chatTitleRenameEditText);
                        if (chatTitleRenameEditText.getText().toString().length() < 1) {
                            chatTitleRenameDoneBtn.setEnabled(false);
                        } else
                            updateChatTitle(chatTitleRenameEditText.getText().toString());
                        break;

                    // Neutral and negative both dismiss the dialog, then fall through to the
                    // default break.
                    case DialogsUtil.NEUTRAL:
                    case DialogsUtil.NEGATIVE:
                        dialogInterface.dismiss();
                    default:
                        break;
                }
            }
        };
        textDialog = DialogsUtil.buildTextDialog(getContext(), null, null, buttons, chatTitleRenameEditText);
        textDialog.show();
        // AlertDialog creates its buttons only when shown, so the Save button is fetched after
        // show().
        chatTitleRenameDoneBtn = textDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    }


    private void initChatTitleRenameEditText(String title) {

        LayoutInflater layoutInflater
                = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new edit text is inflated for each new dialog, and the watcher enables Save only for
        // non-blank text.
        chatTitleRenameEditText = (MultiAutoCompleteTextView) layoutInflater.inflate(R.layout.dialog_edit_text_layout, null);
        chatTitleRenameEditText.setHint(title);
        chatTitleRenameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(chatTitleRenameEditText.getText().toString().trim())) {
                    chatTitleRenameDoneBtn.setEnabled(false);
                } else {
                    chatTitleRenameDoneBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        chatTitleRenameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Done dismisses the dialog, then sends the title. updateChatTitle skips blank
                // text.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    if (chatTitleRenameEditText.getVisibility() == View.VISIBLE) {
                        textDialog.dismiss();
                        updateChatTitle(chatTitleRenameEditText.getText().toString());
                    }
                }

                return false;
            }
        });
    }

    private void showGroupMoreOptions(View view) {
        initializeGroupMoreOptions(view);
        alertDialogGroup.show();
    }


    @Override
    public void chatsRefreshed(ChatManager chatManager) {
        updateUi();
    }

    @Override
    public void chatsAdded(ChatManager chatManager, int serviceFetchCount) {
        updateUi();
    }

    @Override
    public void changed(ChatManager chatManager, Chat chat, int serviceFetchCount) {
        // Posted to the main looper because ChatManager may report changes from another thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            chatTitleUpdated(chatManager, chat);
            makeVideoCallButtonVisibleMaybe();
            makeAudioAndVideoCallButtonDisableMaybe();
        });

    }

    @Override
    public void loaded(ChatManager chatManager, Chat chat) {
        // A dummy chat that now loaded gets its menu, attachment buttons and voice option once,
        // then is no longer treated as dummy.
        if (chat.equals(this.chat)) {
            if (isDummyChat) {
                initializeMenu(rootView);
                updateAttachmentButtons();
                showVoiceRecordOptionMaybe();
                isDummyChat = false;

            }
            updateUi();
        }
    }


    @Override
    public void sentInChat(ChatManager chatManager, ChatMessage message, Chat chat) {

        // File messages scroll in a post, so the new row is laid out first.
        boolean isFileInfo = message.getFileInfo() != null ? true : false;

        if (chat.equals(this.chat)) {
            if(getActivity()!=null)
            getActivity().runOnUiThread(() -> {
                seenAck = false;
                // Read before updateUi. With the emoji strip pinned the list only scrolls to the
                // last row; otherwise the last row is pinned to the top edge.
                boolean scrollToBottom = !recentEmojiFooterVisible;
                updateUi();
                if (scrollToBottom) {
                    if (isFileInfo) {
                        messageListView.post(() -> linearLayoutManager.scrollToPositionWithOffset(getListAdapterCount() - 1, 0));
                    } else {
                        linearLayoutManager.scrollToPositionWithOffset(getListAdapterCount() - 1, 0);
                    }

                } else messageListView.scrollToPosition(getListAdapterCount() - 1);
                if (isSearch) {
                    cancelChatSearch();
                    messageListView.scrollToPosition(getListAdapterCount() - 1);
                }

                //if chat is invite chat then we need to send invite for non-user chat
                if (chat.isInviteChat() && !chat.isWaitingForInviteResponse()) {
                    sendInvite();
                }
            });
        }

    }

    int getListAdapterCount() {
        // Returns 0 while the list has no adapter.
        if (this.messageListView != null && this.messageListView.getAdapter() != null) {
            return this.messageListView.getAdapter().getItemCount();
        }
        return 0;
    }

    private void sendInvite() {
        // The flag is cleared on both success and error. On success, if the first invited user's
        // email equals the other participant's id, a real chat is started, this user's earlier
        // messages are resent there, and the screen switches to it.
        chat.setWaitingForInviteResponse(true);
        inviteService.inviteUsersInChat(chat, new Callback<List<User>>() {
            @Override
            public void call(List<User> result, int errorCode) {
                chat.setWaitingForInviteResponse(false);
                if (chat.getChatType() == Chat.ChatType.KChatTypeP2P && result.size() > 0) {
                    User invitedParticipant = result.get(0);
                    if (invitedParticipant != null && !TextUtils.isEmpty(invitedParticipant.getEmail()) &&
                            invitedParticipant.getEmail().equals(chat.getOtherParticipant().getUserId())) {
                        invitedParticipant = userManager.getUserFromId(invitedParticipant.getUserId());
                        if (invitedParticipant != null) {
                            Chat newChatWithUninvitedUser = chatManager.startChatWithUser(invitedParticipant);
                            if (newChatWithUninvitedUser != null) {
                                User me = userManager.getThisUser();
                                for (ChatMessage uninvitedChatMessageToBeSent : chat.getMessages()) {
                                    if (uninvitedChatMessageToBeSent.getSenderId().equals(me.getUserId())) {
                                        chatManager.sendMessage(uninvitedChatMessageToBeSent.getMessageText(), newChatWithUninvitedUser, null);
                                    }
                                }
                                //update UI for new chat which is loaded
                                updateChat(newChatWithUninvitedUser);
                            }
                        }
                    }
                }
            }
        }, (errorMessage, errorCode) -> chat.setWaitingForInviteResponse(false));
    }


    public void updateMatches(ChatMatches matches) {
        // Matches for another chat are ignored.
        if (chat != null && chat.getChatId().equals(matches.chatId)) {
            this.chatManager.receivedSearchMatches(matches.matches, chat);
        }
    }

    public List<ChatMessage> getMessages() {
        // Search results replace the full list only while the chat has search info and is in
        // search.
        if (this.chat.getSearchInfo() != null && this.chat.isSearch()) {
            return chat.getSearchInfo().getMessages();
        }

        return chat.getMessages();
    }

    private void setSearchOccurencesText(int occurencePos, int totalOccurences) {

        // Converts a zero-based index for display: 0 of 5 shows "1 of 5". -1 leaves the old text.
        if (occurencePos != -1)
            this.searchOccurencesTV.setText((occurencePos + 1) + " of " + totalOccurences);
    }

    @Override
    public void fetchedSearchMessagesInChat(ChatManager chatManager, Chat chat, ChatMessage message, boolean addAtEnd) {
        if (isAdded()) {
            UIUtils.safeRunOnUiThread(getActivity(), () -> {
                // A match on a deleted message shows the notice instead, at most once per search
                // when deleteDialogShown is set.
                if (message.getIs_deleted() != null && message.getIs_deleted().equals("2") && !deleteDialogShown) {
                    deletedMsgDialog();
                    return;
                }
                this.adapter.setSearchMatchingSeqNumber(message.getSequenceNumber());

                if (chat.getSearchInfo().getMatchCount() > 1) {
                    searchNextIB.setVisibility(View.VISIBLE);
                    searchPreviousIB.setVisibility(View.VISIBLE);
                }

                this.setSearchOccurencesText(chat.getSearchInfo().getCurrentMatchIndex(), chat.getSearchInfo().getMatchCount());
                this.updateUi();

                // Scrolling is handled differently for text search and other searches
                if (isTextSearch) {
                    final int indexOfCurrentMessage = chat.getSearchInfo().getMessages().indexOf(message);
                    new Handler().postDelayed(() -> messageListView.scrollToPosition(indexOfCurrentMessage), 1000);
                } else messageListView.smoothScrollToPosition(0);
            });

        }
    }

    @Override
    public void receivedSearchMatchesForChat(ChatManager chatManager, Chat chat) {
        if (this.chat != null && this.chat.getChatId().equals(chat.getChatId())) {
            // The same counter update as fetchedSearchMessagesInChat, without scrolling.
            if (chat.getSearchInfo().getMatchCount() > 1) {
                searchNextIB.setVisibility(View.VISIBLE);
                searchPreviousIB.setVisibility(View.VISIBLE);
            }
            int occurence = chat.getSearchInfo().getCurrentMatchIndex();
            this.setSearchOccurencesText(occurence, chat.getSearchInfo().getMatchCount());
            updateUi();

        }
    }

    @Override
    public void receivedSearchMessagesInChat(ChatManager chatManager, Chat chat, boolean isHistory) {
        if(getActivity()!=null){
        getActivity().runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
            // The snippet cancel button shows while the loaded window ends before the chat's
            // newest sequence and the network is up. It lets the user jump back to the full chat.
            if (getMessages().get(getMessages().size() - 1).getSequenceNumber() < chat.getMaxSequenceNumber() && ConvoInstanceFactory.isNetworkConnected()) {
                snippetCancelIV.setVisibility(View.VISIBLE);
            } else snippetCancelIV.setVisibility(View.GONE);
            // With an empty search string the match highlight is cleared after 4 s.
            if (searchStringTV.getText()!=null && searchStringTV.getText().equals("")) {
                new Handler().postDelayed(() -> {
                    adapter.setSearchMatchingSeqNumber(0L);
                    adapter.setSearch(false);
                    adapter.notifyDataSetChanged();
                }, 4000);
            }
            if (scrollMessage != null) {
                messageListView.scrollToPosition(chat.getSearchInfo().getMessages().indexOf(scrollMessage));
                scrollMessage = null;
            }
        });}

    }


    @Override
    public void removedMessageInChat(ChatManager chatManager, ChatMessage message, Chat chat) {
        updateUi();
    }


    @Override
    public void receivedAcksInGroupChat(ChatManager chatManager, Chat chat, List<ChatParticipant> acks) {
        updateUi();
    }


    @Override
    public void chatTitleUpdated(ChatManager chatManager, Chat chat) {
        // Only this chat's title is applied, on the main looper. The mention table is rebuilt
        // because participants may have changed.
        if (chat.getChatId().equals(this.chat.getChatId())) {
            if (titleTV != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    titleTV.setText(chat.getTitle());
                });
            }
        }
        if (chat.getChatId().equals(this.chat.getChatId()) && chat.getParticipants() != null) {
            updateAtMentionTable(chat);
        }
    }

    @Override
    public void chatUpdate(ArrayList<String> activeRoster) {
        seenStatus(this.chat);
        if (this.chat.isSearch()) {
            ChatMessage scrollMessage = activeRoster.size() > 0 ? this.chat.getMessagesMap().get(activeRoster.get(0)) : null;
            cancelChatSearch();
            if (scrollMessage != null) {
                int i = getMessages().indexOf(this.chat.getMessagesMap().get(activeRoster.get(0)));
                messageListView.scrollToPosition(i);
            }
        } else
            updateUi();
        if (isReplyEnable && this.replyObject != null) {
            for (String messageId : activeRoster) {
                if (this.replyObject.getMessageId().equals(messageId)) {
                    replyEnable(View.GONE);
                    replyCancel();
                    break;
                }
            }
        }
    }

    @Override
    public void sentReceivedAtServerInChat(ChatManager chatManager, ChatMessage message, Chat chat) {
        if (chat.equals(this.chat)) {
            // Keeps only the first acknowledged sequence, which onBackPressed uses to flush
            // thumbnails.
            if (firstSentSequenceNumber == -1) {
                firstSentSequenceNumber = message.getSequenceNumber();
            }
            msgRcvAtServer = true;
            // File messages are not refreshed here. Text messages refresh just their own row.
            if (message.getFileInfo() == null) {
                notifyItemChanged(message);
            }

            if ((chat.getChatType().equals(Chat.ChatType.KChatTypeGroup)) && message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeLeft))
                updateMoreButton();
        }
    }


    @Override
    public void received(ChatManager chatManager, ChatMessage message, Chat chat) {
        // Set only when an incoming message arrives while the list is near the bottom. The scroll
        // itself waits until the end, after the button state is settled.
        boolean scrollMaybe = false;
        if (chat.equals(this.chat)) {
            if (chat.getChatType().equals(Chat.ChatType.KChatTypeGroup)) {
                updateMoreButton();
                // A group message can change this user's membership, so the write bar and options
                // are re-evaluated.
                if(chat.participantForId(chat.getThisUser().getUserId()).getStatus().equals(ChatParticipant.ParticipantStatus.KParticipantStatusLeft)) {
                    chatLeft(rootView);
                }else {
                    chatJoined(rootView);
                }
            }
            if(isInFront) {
                if(!isSearch) {
                    messageRead(message, chat);
                    // Only other users' messages and title updates decide between scrolling and
                    // the new-message button.
                    if (!message.getSenderId().equals(userManager.getThisUser().getUserId()) && (message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeMessage) || message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeChatTitleUpdate))  ) {
                        int visibleItemCount =  linearLayoutManager.getChildCount();
                        int totalItemCount =  linearLayoutManager.getItemCount();
                        int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                        // Near the bottom means at most one item below the window. For example,
                        // first visible 20, 8 children and 29 items gives 29 ≥ 29.
                        if (pastVisiblesItems + visibleItemCount + 1 >= totalItemCount) {
                            scrollMaybe = true;
                            // Scrolling is cancelled when the last visible position lies past the
                            // adapter's last index.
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
                adapter.setNewMessagesBtnDiaplayed(newMessageRecBtn.getVisibility() == View.VISIBLE);
                makeDeleteButtonVisibleMaybe();
            }
        }
        if (scrollMaybe) {
           // No auto-scroll while the message popup is showing.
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
            // Newly added messages are marked read only while the screen is in front.
            // Notifications are cleared only outside search.
            if (isInFront) {
                if(!isSearch) {
                    checkUnreadChat(chat);
                }
                this.chatManager.chatRead(chat);
            }
            if(scrollDown) {
                // An empty list rebuilds the adapter. Otherwise the position at the given offset
                // is kept.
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
                // A receipt counts as seen only while the screen is in front.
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
        // inUi is set in onResume and cleared in onPause, so hidden or paused screens get no
        // footer.
        if (forChat.equals(chat) && forChat.isInUi()) {
            makeFooterView(chatParticipant);
        }
    }
    /**
     * This method updated footerview if chatParticipant typing
     * @param chatParticipant chatParticipant
     */
    private void makeFooterView(ChatParticipant chatParticipant) {
        if (footerViews.get(chatParticipant.getUserId()) == null) {
            adapter.setComposing(true);
            int visibleItemCount =  linearLayoutManager.getChildCount();
            int totalItemCount =  linearLayoutManager.getItemCount();
            int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

            // Footer added while near the bottom scrolls so it stays in view, the same test as
            // received().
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
        // Removes the participant and clears the adapter's composing state once nobody is left.
        forChat.getComposingParticipants().remove(chatParticipant);
        if (forChat.getComposingParticipants() == null || forChat.getComposingParticipants().isEmpty()) {
            adapter.setComposing(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void recordingStarted(ChatManager chatManager, ChatParticipant chatParticipant, Chat forChat) {
        // The adapter's composing flag is set true when the chat's composing list is null or
        // empty, false otherwise, before the footer update.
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
        // Used when every composing participant is cleared at once.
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
        // The loading header is set on the caller's thread. The list refresh is posted to the UI
        // thread.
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
                    // The inner Handler is created on the UI thread, so the 200 ms delayed refresh
                    // also runs there. Each call posts its own refresh.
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
        // Loading header and title are refreshed together with the single changed row.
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
            // Read receipts go out only while this screen is in front.
            if (isInFront) {
                chatManager.messageRead(message, chat);
            }
        }
    }
    void addComposingFooterViews() {
        // Restores typing footers for participants already composing. It does nothing before init
        // or without a chat.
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

        // Registered here and unregistered in onDestroy, so call-state events reach the @Subscribe
        // methods.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (chat != null) {
            // Only a visible fragment marks its chat as current, sets inUi and isInFront, and
            // marks the chat read.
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

                // Search screens use the search-specific open call, so the normal chat state is
                // not opened.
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

        // Posts a ConvoMainWantsCallState event. This fragment is already registered for the
        // CallState events handled by onCallStateChange.
        EventBus.getDefault().post(new ConvoMainWantsCallState());
    }

    @Override
    public void onPause() {

        if (linearLayoutManager != null) {
            // Saved before super.onPause. moveToBottom later scrolls back to this row.
            mLastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        }
        super.onPause();

        // getChat may still resolve the chat lazily here.
        getChat();
        getChatId();
        stopRecordingAndPlayingIfAny(true);
        if (chat != null) {
            chat.setInUi(false);
            String currentChatId = ((ConvoBaseFragmentActivity)getActivity()).getCurrentChatId();
            if (null != currentChatId) {
                if(null!=chat && null!=chat.getChatId() && chat.getChatId().equals(currentChatId)) {
                    ((ConvoBaseFragmentActivity) getActivity()).setCurrentChatId(null);
                }
            }
            // isInFront is static, so a paused instance clears it for every instance.
            isInFront = false;
            if (!isSearch) {
                chatManager.chatClosed(chat);
            } else {
                chatManager.chatSearchClosed(chat);
            }
            resetNewTimer();
            // A draft is stored as HTML only when the box holds non-blank text; otherwise the
            // saved draft is cleared.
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
        // Each call makes a new Timer. The task runs once after 4 s, and stopTimer cancels only
        // the latest one.
        ChatWindowRecyclerAdapterTimer = new Timer();
        //schedule the timer, the TimerTask runs once after 4 seconds.
        ChatWindowRecyclerAdapterTimer.schedule(timerTask, 4000);
    }

    public void stopTimer(ChatWindowRecyclerAdapter adapter) {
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
        // The send button depends on user state, so it is re-checked once users are ready.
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
    public void usersDidUpdate(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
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
        if (userInfoResponse != null && StringUtils.isNotEmpty(userInfoResponse.getPhoneNo())) {
            // The phone number from the info call is stored on the cached user. The call button,
            // disabled in initializeMenu until this answer, is then enabled.
            userManager.getUserFromId(userInfoResponse.getUser_id()).setNumber(userInfoResponse.getPhoneNo());
        }

        enableOption((ImageView) rootView.findViewById(R.id.call_p2p), true);
    }


    @Override
    public void userInfoCallFailed(UserManager userManager, String errorMessage) {
        // The call button is enabled even on failure. callUser then falls back to contacts or the
        // no-number dialog.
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
        // false means no analytics event for a call started after the permission grant.
        callUser(false);
    }


    public void setChatorUser(User user){
        this.chatUser = user;
    }

    public boolean isRecentEmojiFooterVisible() {
        return recentEmojiFooterVisible;
    }
    public void setRecentEmojiFooterVisible(boolean recentEmojiFooterVisible) {
        // Analytics go out only when the value actually changes and the change did not come from
        // the peek animation or a fling hide.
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
        item.setResourceId(this.chat.getChatId());
        item.setResourceType("25");

        ConvoInstanceFactory.getInstance().getFeedManager().loadDetailItem(item, true, true, true);
        // A voice note's local recording is deleted once uploaded. The file name is parsed as a
        // URI.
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
        // A negative position is ignored after the focus is cleared.
        if (position < 0) {
            return;
        }

        ChatMessage messageForHighlight = getMessages().get(position);

        MessageFileInfo fileInfo = messageForHighlight.getFileInfo();
        boolean hasThumbnail = (messageForHighlight.getFileInfo() != null) ? true:false;
        boolean isRtf = (messageForHighlight.getFileInfo() != null
                && messageForHighlight.getFileInfo().getFormat() != null
                && messageForHighlight.getFileInfo().getFormat().equalsIgnoreCase("doc"))
                ? true:false;
        replyCancel();

        // Only messages whose is_deleted is set and not "2" open the reply bar. Visibility 0 is
        // View.VISIBLE.
        if (messageForHighlight.getIs_deleted() != null && !messageForHighlight.getIs_deleted().equals("2")) {
            replyEnable(0, hasThumbnail ? "" : messageForHighlight.getHtmlParsedMessageText().toString(), position, hasThumbnail,
                    hasThumbnail ? fileInfo.getThumbnailURL() : "", "", isRtf);
        }
        // Closes the message popup so it does not cover the reply bar.
        if (mpopupWindowChat != null) {
            mpopupWindowChat.dismiss();
        }

    }

    /***on Highlight message**/
    @Override
    public void onHighlightMessage(int position, ChatMessage message) {
        // A reply whose target is in this chat and in the loaded list is highlighted for 1 s and
        // scrolled to. A deleted target shows the notice. Anything else opens the target through
        // search.
        if (position < getMessages().size()){
            if (getMessages().get(position) != null) {
                ChatMessage messageForHighlight = getMessages().get(position);
                int pos = getMessages().indexOf(messageForHighlight.getLinked_message());
                if (messageForHighlight.getLinked_message().getChatId().equals(chat.getChatId())
                        && pos != -1) {

                    ChatMessage linkedMessage = getMessages().get(pos);
                    if(linkedMessage.getIs_deleted() != null && linkedMessage.getIs_deleted().equals("2")){
                        deletedMsgDialog();
                    }else {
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

    /**
     * Sends a composing-paused state once no typing happened for a second
     */
    public class CheckTypingPauseTimer extends java.util.TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread 15 s after scheduling. It sends paused-composing only
            // if the last keystroke is at least 1 s old, then re-arms the first-typing flag.
            long now = System.currentTimeMillis();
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
                // Runs through the main-looper Handler. Inside the lambda, this is the task
                // itself, so it reposts every 17 s until resetFirstTypingTimer removes the
                // callbacks.
                getActivity().runOnUiThread(() -> {
                    chatManager.composingStartedInChat(chat);
                    try {
                        if (firstTypingTimer != null) {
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
        // Each message is added once. A message flagged removeFromDeleteList is taken out again in
        // the same call.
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

    @Override
    public void onTouch(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                // A new touch stops any emoji strip animation and starts timing for tap detection.
                if(emojiFooterAnimation != null) {
                    emojiFooterAnimation.cancel();
                }
                downTime = System.currentTimeMillis();
                animatingPeekemoji = false;

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {

                if (recentEmojiContainer.getVisibility() == View.VISIBLE) {

                    // On release the strip is kept only when the last row is visible, the first
                    // visible row is not the last, and the finger did not end below where it
                    // started. In every other case it hides after the gesture.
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
                    // A strip partly dragged into view, with its top above the bottom bar, is
                    // hidden. Otherwise it is marked unpinned.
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
                // downY 0 means no start point yet, so the first move sets it.
                if(downY == 0) {
                    downY = currentY;
                }
                direction = currentY - downY;
                if(ignoreEvent) {
                    // While events are ignored, only a downward move with the strip showing hides
                    // it.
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
                if(linearLayoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1 && currentrecentEmojiX >= bottomBarY) {
                    currentrecentEmojiY =  currentrecentEmojiY + currentY - downY;
                    float currentEmojiY = Math.min(currentrecentEmojiX, currentrecentEmojiY);
                    float finalY = Math.max(currentrecentEmojiX-emojiViewSize(), currentEmojiY);
                    finalY = Math.round(finalY);
                    if (!isUserRemovedFromNetwork()) {
                        recentEmojiContainer.setTop((int)finalY);
                        recentEmojiContainer.getLayoutParams().height = (int)(currentrecentEmojiX-finalY);
                        recentEmojiContainer.requestLayout();
                        downY = currentY;
                    }
                    mLastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    return;
                }
            }
            return;

            default:
                break;
        }
        mLastPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
    }

    /**
     * Opens or applies the search result for the given message
     * @param index
     * @param message
     */
    private void searchHighlighted(int index, ChatMessage message){
        // Builds a text-search suggestion covering this one message: from and to are both its
        // sequence number.
        SearchSuggestionChatMessage searchSuggestion = new SearchSuggestionChatMessage();
        searchSuggestion.setChatId(message.getChatId());
        searchSuggestion.setTextSearch(true);
        searchSuggestion.setChatType(message.getChatType().name());
        String sequenceNo = ""+message.getSequenceNumber();
        searchSuggestion.setFromSequenceNo(sequenceNo);
        searchSuggestion.setToSequenceNo(sequenceNo);
        searchSuggestion.setMessageId(message.getMessageId());
        searchSuggestion.setSequenceNo((int)message.getSequenceNumber());
        List<String> participants = new ArrayList<>();
        for (ChatParticipant participant : chat.getParticipants().values()) {
            participants.add(participant.getUserId());
        }
        // While the recorder is shown, the search is applied in this fragment through
        // applySearchData. Otherwise the search manager opens the chat.
        if(recoding_layout!=null && recoding_layout.getVisibility() == View.VISIBLE){
            searchChatObject =  ConvoInstanceFactory.getInstance(getContext()).getConvoSearchManager()
                    .getHighlightedChatSearch(searchSuggestion,participants);
            applySearchData();
        }else
            ConvoInstanceFactory.getInstance(getContext()).getConvoSearchManager().openHighlightedChat(searchSuggestion,participants);
    }

    public void setReplyChatDetails(String chatId, int messagePos, ChatMessage message) {
        // An empty or null chat id leaves the reply details unchanged.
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

        // Clearing the flag first stops later keystrokes from posting more tasks. The first
        // composing state goes out 2 s after the first keystroke.
        _firstTypingFlag = false;

        MessageSendTimerTask firstTypingTask = new MessageSendTimerTask();
        firstTypingTimer.postDelayed(firstTypingTask, 2000);

    }

    public void startPauseCheckTimer() {
        // Every keystroke after the first restarts the 15 s pause check. This also cancels any
        // recording pause check on the shared Timer.
        if(pauseCheckTimer != null) {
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
        // Marks the chat read in ChatManager and removes its status-bar notification.
        chatManager.chatRead(chat);
        StatusBarNotification.getInstance(getContext())
                .clearChatNotification(getContext(), chat.getChatId());
    }


    void scrollToSecondLastListItem() {
        scrollToSecondLastListItem(false);
    }

    void scrollToSecondLastListItem(boolean async) {
        // Both forms place the last row, count − 1, at the top edge with zero offset. The async
        // form posts it. The direct form also refreshes the adapter and does nothing in search
        // mode.
        if(async){
            messageListView.post(() -> linearLayoutManager.scrollToPositionWithOffset(getListAdapterCount()- 1,0));
        } else if (!isSearch) {
            adapter.notifyDataSetChanged();
            linearLayoutManager.scrollToPositionWithOffset(getListAdapterCount()- 1,0);
        }
    }


    static void makeVisibleIfChatIsActive(View view, boolean condition) {
        // Only ever shows the view and never hides it.
        if (condition) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragment show and hide are mapped to onResume and onPause, so a hidden chat stops being
        // in front.
        if (chat != null) {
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
        // Callers pass an intent action and a network status code through these parameters.
        connectivityStatus.updateConnectivityStatus(str, color);

    }

    /**
     * Enables the more button unless the current user has left the chat
     */
    private void updateMoreButton() {
        ImageView more = rootView.findViewById(R.id.more);
        // Looked up directly in the participant map by this user's id. A left user gets a disabled
        // button.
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

        // The settings button is enabled here. Its click handler depends on the chat type, set
        // below.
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

        // The phone call option needs a device that can call. It stays disabled until the user
        // info call answers in didReceiveUserInfo or userInfoCallFailed.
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
                // A missing or left participant disables writing. Otherwise group options are
                // wired.
                ChatParticipant currentUser = this.chat.participantForId(this.chat.getThisUser().getUserId());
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
                // A finished voice note is sent instead of text, and the audio flag is then
                // cleared.
                if(recoding_layout.isAudioFile()){
                    recoding_layout.stopPlaying();
                    Uri audioUir = recoding_layout.getFinalFileUri();
                    setUpAudioFileAndSend(audioUir);
                    recoding_layout.setIsAudioFile(false);
                }else {
                    // The block list may change the text, so sending is re-checked before it goes
                    // out. An empty result stops the send.
                    BlockWordUtil.comapreEditableWithBlockListwithoutspace(messageText.getText(), messageText);
                    setSendBtnEnabled(hasValidMessage());
                    if (!sendBtn.isEnabled())
                        return;
                    hasSend = true;
                    ChatWindowFragment.msgRcvAtServer = false;
                    replyEnable(View.GONE);
                    // The reply analytics event is sent only when the last message in the chat is
                    // from someone else.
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
                // Disabled for 300 ms so a double tap cannot start two recordings.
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

                // Requests only the missing permission, with request code 16. permissionListener
                // starts recording once both are granted.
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
                    checkForPermissions();
                }
            }
        });

        // The mute icon is set to match the chat's current mute state.
        processMuteCallBack(rootView);

    }

    /**
     * calls the user
     * @param trackEvent - trackEvent
     */
    private void callUser(boolean trackEvent) {
        User user = getOtherUser();
        // Needs a user with an email. Analytics are sent only when asked.
        if(user != null && StringUtils.isNotEmpty(user.getEmail())){
            if(trackEvent){
                MixPanelEventSender.sendTapCallTeammate(user.getDisplayName(), user.getEmail(), user.getUserId(),"Chat");
            }
            callUser(user);
        }
    }

    private User getOtherUser() {
        // Returns null for group chats, or when the other participant has no cached user.
        if(!chat.isP2PChat()){
            return null;
        }
        ChatParticipant participant = chat.getOtherParticipant(userManager.getThisUser().getUserId());
        return userManager.getUserFromId(participant.getUserId());
    }

    private void callUser(User user) {
        Context context = getActivity();
        List<String> numbers = user.getNumbers();
        // With no stored numbers, and only with the contacts permission, device contacts are
        // searched by the user's email. Without the permission nothing is shown.
        if (user.getNumbers().isEmpty()) {

            if (PermissionUtils.hasContactsPermission(ctxt)) {
                List<String> rawIds = getRawIdsByEmail(context, user.getEmail());
                if (!rawIds.isEmpty())
                    numbers = getPhoneNumbers(context, rawIds);
            } else
            {
                return;
            }

        }
        // Any numbers open the choice dialog. None shows a notice that uses the first name, or the
        // display name when there is no first name.
        if (!numbers.isEmpty()) {

            initializePhoneNumberOptions(numbers);
            alertDialogP2P.show();
        } else {
            String firstName = user.getFirstName();
            String msg = context.getString(R.string.no_phone_number_found,
                    StringUtils.isNullOrEmpty(firstName) ?
                            user.getDisplayName() :
                            firstName);
            CnvMaterialDialog alertDialog = new CnvMaterialDialog(context, msg);
            alertDialog.show();
        }
    }

    private List<String> getPhoneNumbers(Context context, List<String> rawIds) {
        List<String> phhoneNumbers = new ArrayList<>();
        for (String rawId : rawIds) {
            String[] selectionArgs = {rawId};
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
            // One query per raw contact id. Every phone number of each contact is added, so
            // duplicates may appear.
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?",
                    selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    phhoneNumbers.add(cursor.getString(0));
                }
                cursor.close();
            }
        }
        return phhoneNumbers;
    }


    private List<String> getRawIdsByEmail(Context context, String emailId) {
        // The email lookup URI matches contact email rows. Their raw contact ids feed
        // getPhoneNumbers.
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                Uri.encode(emailId));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID},
                null, null, null);
        List<String> rawIds = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rawIds.add(cursor.getString(0));
            }
            cursor.close();
        }
        return rawIds;
    }


    private boolean checkLastMsgIsMine() {
        boolean isLastMessageMine = false;
        // False for an empty chat. It compares the sender of the newest message with this user.
        if (chat != null && chat.getMessages().size() > 0) {
            ChatMessage lastMessage =
                    chat.getMessages().get(chat.getMessages().size() - 1);
            if (lastMessage.getSenderId().equals(chat.getThisUser().getUserId())) {
                isLastMessageMine = true;
            }
        }
        return isLastMessageMine;
    }

    boolean isGroupLeft() {
        // Always false for one-to-one chats.
        if (chat.getChatType() != Chat.ChatType.KChatTypeP2P) {
            ChatParticipant thisParticipant = chat.participantForId(chat.getThisUser().getUserId());
            if (thisParticipant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) return true;
        }
        return false;
    }

    private void showMessagesTimestamp() {
        // Flips the flag on ChatWindowAdapter, then starts or stops the 4 s timer according to
        // ChatWindowRecyclerAdapter.showMessageTimeStamp.
        ChatWindowAdapter.showMessageTimeStamp = !(ChatWindowAdapter.showMessageTimeStamp);
        toggleLoadingHeader();
        adapter.notifyDataSetChanged();

        if (ChatWindowRecyclerAdapter.showMessageTimeStamp) {
            startTimer(adapter);
        } else {
            stopTimer(adapter);
        }
    }

    public void initializeActionBar(final View rootView) {


        ImageView backBtn = rootView.findViewById(R.id.leftarrowchat);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetNewTimer();
                // Typing state is reset before the back handling starts.
                onBackPressed();

            }
        });
    }

    public void hide() {
        onBackPressed();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (chat != null) {
            // Stops typing and recording notices when the fragment detaches.
            resetNewTimer();
        }
    }

    public void resetNewTimer() {
        // Paused states go out only when the user did not just send and a typing or recording
        // stamp exists.
        if (this.hasSend != true && _lastTypeTime != null) {
            chatManager.composingPausedInChat(chat);
        }

        if (this.hasSend != true && _lastRecordingTime != null) {
            chatManager.recordingPausedInChat(chat);
        }
        // A cancelled Timer cannot schedule again. The start methods create a new one each time.
        pauseCheckTimer.cancel();

        this._lastTypeTime = null;
        this._lastRecordingTime = null;
        this._firstTypingFlag = true;

        // Removing all Handler callbacks ends the repeating composing and recording tasks.
        resetFirstTypingTimer();
        resetFirstRecordingTimer();

    }

    private void resetFirstTypingTimer() {
        try {
            if (firstTypingTimer != null) {
                firstTypingTimer.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }


    public void intializeListView() {

        messageListView.addOnScrollListener(
                new PaginationScrollListener(linearLayoutManager) {
                    @Override
                    protected void loadMoreItems() {
                        // Older messages load only outside search, while nothing else is loading,
                        // when sequences before the minimum exist, and when the adapter is not
                        // already showing its load-more row.
                        if (!isSearch && !chat.isLoadingInProgress() &&
                                hasOlderMessages() && !adapter.isLoadmore) {
                            loadOlderMessages();
                            adapter.isLoadmore = true;
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public boolean isLoading() {
                        return chat.isLoadingInProgress();
                    }

                    @Override
                    public int getTotalPageCount() {
                        return 0;
                    }

                    @Override
                    public boolean isLastPage() {
                        return false;
                    }

                    @Override
                    public boolean onScroll(RecyclerView mRecyclerView, int dx, int dy) {

                        // Hide the new-messages button once the list is scrolled to the latest message
                        if (linearLayoutManager.findFirstVisibleItemPosition()
                                + linearLayoutManager.getChildCount()
                                == linearLayoutManager.getItemCount()) {

                            if (!(isSearch)
                                    || (isSearch && (chat.getSearchInfo() != null)
                                    && (chat.getSearchInfo().getMessages().size() > 0)
                                    && (chat.getSearchInfo().getMessages()
                                    .get(chat.getSearchInfo().getMessages().size()
                                            - 1).getSequenceNumber()
                                    == chat.getMaxSequenceNumber()))
                            ) {
                                newMessageRecBtn.setVisibility(View.GONE);

                            }
                            if (adapter != null) {
                                adapter.setNewMessagesBtnDiaplayed(newMessageRecBtn.getVisibility() == View.VISIBLE);
                            }
                        }


                        return false;
                    }
                }
        );
    }

    private void loadOlderMessages() {
        chatManager.loadOlderMessagesInChat(this.chat);
    }

    final void sendChatDelete(String mid, ArrayList<String> Msequenceid) {
        chatManager.sendChatDelete(chat, mid, Msequenceid);
    }

    private boolean hasOlderMessages() {
        // A minimum sequence above 1 means earlier messages exist. At 1 nothing is older.
        return this.chat.getMinSequenceNumber() > 1L;
    }

    void toggleLoadingHeader() {

        // ChatManager is fetched lazily in case this runs before onCreateView.
        if (chatManager == null && ConvoInstanceFactory.getInstance() != null) {
            chatManager = ConvoInstanceFactory.getInstance().getChatManager();
        }

        // The header shows only when older messages exist, the fragment is not searching and
        // ChatManager is connected.
        if (chat != null && chat.getMinSequenceNumber() > 1 && !isSearch && chatManager.isConnected()) {
            showLoadingHeader(true);
        } else {
            showLoadingHeader(false);
        }
    }


    private void showLoadingHeader(boolean value) {

        if (getActivity() == null || !initialized) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (value) {
                // The header is never removed. Hiding shrinks it to 1×1 px, and showing restores
                // full width and wrap-content height.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                loadingHeader.setLayoutParams(params);
            } else {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
                loadingHeader.setLayoutParams(params);
            }
        });
    }

    public void hideKeyBoard(EditText composeTextView) {

        int topRow = ((LinearLayoutManager) Objects.requireNonNull(
                messageListView.getLayoutManager())).findLastVisibleItemPosition();
        // Saves the last visible row before hiding, so moveToBottom returns to it after the layout
        // resizes.
        mLastPosition = topRow;
        isKeyBoardShown = false;
        if (ctxt != null) {
            InputMethodManager imm = (InputMethodManager) ctxt.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(composeTextView.getWindowToken(), 0);
            }
        }
        moveToBottom(100);
    }

    public void initializeMessageTextBox() {
        messageText.addTextChangedListener(
                new TextWatcher() {

                    public void afterTextChanged(Editable s) {

                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                        // Stamped before each change, only while connected, for the pause check.
                        if (chatManager.isConnected()) {
                            _lastTypeTime = new Date();
                        }
                    }


                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                        if (isDeleteClicked)
                            return;

                        // Skipped in delete mode. Otherwise send follows the text, and the record
                        // button dims while text exists.
                        setSendBtnEnabled(hasValidMessage());


                        if (recordVoiceNote != null && recordVoiceNote.getVisibility() == View.VISIBLE) {
                            if (hasValidMessage()) {

                                recordVoiceNote.setEnabled(false);
                                recordVoiceNote.setAlpha(0.5f);
                            } else {

                                recordVoiceNote.setEnabled(true);
                                recordVoiceNote.setAlpha(1f);

                            }
                        }

                        // The first non-empty change after LoadPreferences is swallowed so a
                        // restored draft sends no composing state. An emptied box stops typing at
                        // once.
                        if (messageText.getText().toString().length() > 0) {
                            hasSend = false;
                            if (ignoreTextChange) {
                                ignoreTextChange = false;
                                return;
                            }
                            if (_firstTypingFlag && chatManager != null && chatManager.isConnected()) {
                                startMsgSentTimer();
                            }

                        } else {
                            resetNewTimer();


                        }


                        // Once typing has started, each change restarts the 15 s pause check.
                        if (!_firstTypingFlag) {
                            startPauseCheckTimer();
                        }
                    }
                });

        // The watcher is added before the draft is restored so the ignoreTextChange guard applies
        // to that restore.
        LoadPreferences();
        setTitleText(titleTV, chat);
    }

    private void setTitleText(TextView titleTV, Chat chat) {
        if (this.chat != null)
            titleTV.setText(Html.fromHtml(this.chat.getTitle()));
        if (this.chat != null && this.chat.getChatType() != null) {
            if (this.chat.getChatType().equals(Chat.ChatType.KChatTypeP2P)) {
                // Shrink the title font once the title is laid out and turns out wider than the view
                titleTV.post(new Runnable() {
                    @Override
                    public void run() {
                        if (titleTV.getPaint().measureText(titleTV.getText().toString()) > titleTV.getWidth()) {
                            if (isAdded()) {
                                titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.chat_window_title_font_size_small));
                            } else {
                                if (isAdded()) {
                                    titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.kHeaderFontSize));
                                }
                            }
                        }
                    }
                });
            } else if (this.chat.getChatType().equals(Chat.ChatType.KChatTypeGroup)) {
                if (isAdded()) {
                    titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.chat_window_title_font_size_small));


                }
            }
        }
    }


    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);

    }

    public boolean hasValidMessage() {
        if (messageText == null)
            return false;

        // Always false in delete mode, so the send button stays off while messages are being
        // picked.
        return messageText.getText()
                .toString()
                .trim()
                .length() > 0 && !adapter.isDeleteClick();
    }

    public void setSendBtnEnabled(boolean enabled) {

        if (!isAdded()) return;


        // Normal one-to-one case: a voice note that is neither recording nor merging can always be
        // sent. Removed or inaccessible users, and system users, get the blocking overlay instead.
        // Group chats take the last branch.
        if (!isUserRemovedFromNetwork() && !isPilotUser() && chat.isP2PChat() && isUserAccessibleFromNetwork()) {
            // A finished voice note can always be sent
            if (recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE &&
                    !recoding_layout.isRecording() && !recoding_layout.isFileMerging()) {
                enabled = true;
            }
            sendBtn.setEnabled(enabled);

            disabledViewForRemovedUser.setVisibility(View.GONE);
            if (enabled) {
                sendBtn.setTextColor(ThemeUtil.getThemeColor(getActivity()));
            } else {
                sendBtn.setTextColor(getResources().getColor(R.color.sendDisabledColor));
            }

        } else if (chat.isP2PChat() && (isUserRemovedFromNetwork() || !isUserAccessibleFromNetwork())) {

            disabledViewForRemovedUser.setVisibility(View.VISIBLE);

        } else if (isPilotUser()) {
            disabledViewForRemovedUser.setVisibility(View.VISIBLE);
        } else {

            disabledViewForRemovedUser.setVisibility(View.GONE);
            sendBtn.setEnabled(enabled);

            if (enabled) {
                sendBtn.setTextColor(ThemeUtil.getThemeColor(getActivity()));
            } else {
                sendBtn.setTextColor(getResources().getColor(R.color.sendDisabledColor));
            }

        }
    }

    private boolean isUserRemovedFromNetwork() {
        // Returns true when chat, UserManager or this user is missing. Otherwise true only for a
        // one-to-one chat whose other user has status "removed", in any case.
        boolean isRemoved = true;
        String status = "";
        if (chat != null && userManager != null && userManager.getThisUser() != null && userManager.getThisUser().getUserId() != null) {
            ChatParticipant otherParticipant = chat.getOtherParticipant(userManager.getThisUser().getUserId());
            if (otherParticipant != null && otherParticipant.getUserId() != null && userManager.getUserFromId(otherParticipant.getUserId()) != null && userManager.getUserFromId(otherParticipant.getUserId()).getStatus() != null) {
                status = userManager.getUserFromId(otherParticipant.getUserId()).getStatus();
            }
            if (status.equals("") || !status.equalsIgnoreCase("removed") || !chat.isP2PChat()) {
                isRemoved = false;
            }
        }
        return isRemoved;
    }

    private boolean isUserAccessibleFromNetwork() {
        // Assumed accessible unless the other user's record has a status and says otherwise.
        boolean isNetworkAccessible = true;
        if (chat != null && userManager != null && userManager.getThisUser() != null && userManager.getThisUser().getUserId() != null) {
            ChatParticipant otherParticipant = chat.getOtherParticipant(userManager.getThisUser().getUserId());
            if (otherParticipant != null && otherParticipant.getUserId() != null && userManager.getUserFromId(otherParticipant.getUserId()) != null && userManager.getUserFromId(otherParticipant.getUserId()).getStatus() != null) {
                User user = userManager.getUserFromId(otherParticipant.getUserId());
                isNetworkAccessible = user.isAccessible();
            }
        }
        return isNetworkAccessible;
    }

    private boolean isPilotUser() {
        // True only in a one-to-one chat whose other user has user type "system", in any case.
        boolean isPilot = false;
        if (chat != null && userManager != null && userManager.getThisUser() != null && userManager.getThisUser().getUserId() != null) {
            ChatParticipant otherParticipant = chat.getOtherParticipant(userManager.getThisUser().getUserId());
            if (otherParticipant != null && userManager.getUserFromId(otherParticipant.getUserId()) != null && userManager.getUserFromId(otherParticipant.getUserId()).getUserType().equalsIgnoreCase("system") && chat.isP2PChat()) {
                isPilot = true;
            }

        }
        return isPilot;
    }

    public void processMuteCallBack(final View rootView) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A muted chat shows the unmute icon. An unmuted chat shows the white-tinted
                    // mute icon, on the group or one-to-one tray.
                    if (chat.isMuted()) {
                        if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {
                            ImageView muteGroup = rootView.findViewById(
                                    R.id.mute_group);
                            muteGroup.setImageResource(R.drawable.unmute);
                        } else {
                            ImageView muteGroup = rootView.findViewById(
                                    R.id.mute_p2p);
                            muteGroup.setImageResource(R.drawable.unmute);
                        }
                    } else {

                        if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {

                            ImageView muteGroup = rootView.findViewById(
                                    R.id.mute_group);
                            muteGroup.setImageDrawable(
                                    ThemeUtil.getDrawableWhiteColor(getActivity(),
                                            ContextCompat.getDrawable(getActivity(),
                                                    R.drawable.mute_normal)));
                        } else {
                            ImageView muteGroup = rootView.findViewById(
                                    R.id.mute_p2p);
                            muteGroup.setImageDrawable(
                                    ThemeUtil.getDrawableWhiteColor(getActivity(),
                                            ContextCompat.getDrawable(getActivity(),
                                                    R.drawable.mute_normal)));

                        }
                    }
                }

            });
        }
    }


    // Sets up the group options for a user who has joined the chat
    private void chatJoined(View rootView) {

        // Adding members first closes the keyboard and GIF panel, then opens the invite screen
        // with this chat.
        rootView.findViewById(R.id.add_togroup).setOnClickListener(v -> {

            hideKeyBoard();
            if (giphyBtn.isSelected()) {

                showGiphyView(false, false);
            }
            mInviteMemberFragment = new InviteMemberFragment();
            mInviteMemberFragment.SetInviteMembersAurguments(chat.getChatId(), false, chat);
            ConvoMain.addAndShowFragmentInCurrentTab(mInviteMemberFragment);

            MixPanelEventSender.sendTapOnChatOptionsEvent("Add");

        });

        rootView.findViewById(R.id.more).setOnClickListener(v -> {

            MixPanelEventSender.sendTapOnChatOptionsEvent("More Options");
            showGroupMoreOptions(rootView);
        });

        rootView.findViewById(R.id.bottom_write_bar_container).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.send_options_bar).setVisibility(View.VISIBLE);

        enableOption(rootView.findViewById(R.id.add_togroup), true);
        // Mute needs a live connection. Add and more are always enabled for a member.
        enableOption(rootView.findViewById(R.id.mute_group), chatManager.isConnected());
        enableOption(rootView.findViewById(R.id.more), true);
    }


    // Disables writing and group options when the user has left the group
    private void chatLeft(View rootView) {

        if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {
            // Only groups this user has left lose the write bar, typing footers, mute and add, and
            // keep the keyboard hidden. Members get the resize input mode back.
            if (chat.participantForId((chat.getThisUser().getUserId())).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {

                requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                rootView.findViewById(R.id.bottom_write_bar_container).setVisibility(View.GONE);
                rootView.findViewById(R.id.send_options_bar).setVisibility(View.GONE);
                hideEmojiAndClearComposingParticipants();
                enableOption(rootView.findViewById(R.id.mute_group), false);
                enableOption(rootView.findViewById(R.id.add_togroup), false);
                hideKeyBoard();
                if (giphyBtn.isSelected()) {
                    showGiphyView(false, false);
                }

            } else {
                requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    //MakeEnable/Disable to perform any Action on View
    private void enableOption(ImageView option, boolean enable) {

        // Disabled options stay visible at half opacity and stop taking clicks.
        if (option != null) {

            if (enable) {
                option.setAlpha(1f);
                option.setClickable(true);
                option.setEnabled(true);

            } else {

                option.setAlpha(0.5f);
                option.setClickable(false);
                option.setEnabled(false);
            }
        }
    }

    private void updateOnlineStatus() {
        // Returns early without a chat or when not attached. The presence work is posted to the UI
        // thread.
        if (chat == null || !isAdded()) {
            return;
        }

        requireActivity().runOnUiThread(() -> {
            User user = null;
            ChatParticipant cp = chat.getOtherParticipant(chat.getThisUser().getUserId());
            if (cp != null) {
                user = userManager.getUserFromId(cp.getUserId());
                if (user != null && isAdded()) {
                    updateStatus(user);
                }
            }
        });
    }

    public void onBackPressedSync() {
        // Lets non-UI callers close the fragment safely on the UI thread.
        UIUtils.safeRunOnUiThread(getActivity(), () -> onBackPressed());
    }

    @Override
    public void onBackPressed() {

        // Removes the listener added in onAttach so permission results stop reaching a closing
        // chat.
        if (permissionListener != null && getActivity() instanceof ConvoMain) {
            ((ConvoMain) getActivity()).removePermissionListener(permissionListener);
        }

        stopRecordingAndPlayingIfAny(true);

        if (ctxt != null) {
            if (VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt) != null) {
                VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt).clearFileProgress();
            }
        }
        // In delete mode the first back only leaves delete mode and restores buttons, cursor and
        // back icon. Closing continues only when closingView is set.
        if (delete_message_icon.getVisibility() == View.VISIBLE || (adapter != null && adapter.isDeleteClick())) {
            resetSelectedItems();
            isDeleteClicked = false;
            toDeleteMessageList.clear();
            makeDeleteButtonVisibleMaybe();
            updateAttachmentButtons();
            delete_message_icon.setVisibility(View.GONE);
            makeVideoCallButtonVisibleMaybe();
            audioCallButton.setVisibility(View.VISIBLE);
            adapter.setIsDeleteClicked(false);
            disabledViewForRemovedUser.setVisibility(View.GONE);
            backBtn.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.back_btn_drawable));
            messageText.setCursorVisible(true);
            if (!closingView)
                return;
        }

        if (mpopupWindowChat != null) {
            mpopupWindowChat.dismiss();
        }

        hideKeyBoard();
        // Closing waits 100 ms for the keyboard to hide and skips a destroyed activity. Thumbnails
        // are flushed up to the first acknowledged send.
        rootView.postDelayed(() -> {
            if (getActivity() == null || getActivity().isDestroyed()) {
                return;
            }
            close();
            if (chat != null && firstSentSequenceNumber >= 0) {
                chat.flushThumbnailsTillSequenceNumber(firstSentSequenceNumber);
            }
        }, 100);
    }

    private void updateStatus(User user) {
        // One-to-one chats show presence. Group chats hide the presence container.
        if (chat != null && chat.getChatType() != null) {
            if (chat.isP2PChat()) {
                toggleStatus(user);

            } else {
                hidePresenceStatus(rootView);
            }
        }
    }

    private void toggleStatus(User user) {
        // The mobile row shows for a user on mobile who is not offline, or an offline user with
        // hasMobile "1". Otherwise the presence dot is drawn from status and activity score.
        if ((user.getDevice() == UserPresence.Device.mobile && user.getPresenceStatus() != UserPresence.OFFLINE)
                || (user.getPresenceStatus() == UserPresence.OFFLINE && user.getHasMobile().equals("1"))) {

            userMobileStatusLayout.setVisibility(View.VISIBLE);
            userStatusLayout.setVisibility(View.GONE);
            // A last-seen time shows only when the user is not online and a ping time exists.
            if (user.getPresenceStatus() != UserPresence.ONLINE && user.getLastPingTime() != null
                    && user.getLastPingTime().length() > 0) {

                userMobileStatusTV.setVisibility(View.VISIBLE);
                userMobileStatusTV.setText(TimeUtils.shortStringFromDate(ConvoInstanceFactory.getInstance(getActivity()).
                        getTimestampManager().UTCTimestamp(), user.getLastPingTime()));
            } else {
                userMobileStatusTV.setVisibility(View.GONE);
            }
        } else {
            userMobileStatusLayout.setVisibility(View.GONE);
            userStatusLayout.setVisibility(View.VISIBLE);

            presence_status_iv.setImageDrawable(DrawableUtils.getStatusShape(getActivity(), user.getPresenceStatus(),
                    user.getActivityScore()));
        }
    }

    private void hidePresenceStatus(View rootView) {
        rootView.findViewById(R.id.user_status_container1).setVisibility(View.GONE);
    }

    private void LoadPreferences() {
        // Show the draft message if any for this chat
        String draft = chat.getMessageDraft();
        // A saved draft is restored as rich text and the cursor goes to its end. ignoreTextChange
        // keeps the restore from counting as typing.
        if (draft != null && draft.length() > 0) {
            ignoreTextChange = true;
            messageText.setRichTextEditing(true, draft);
            messageText.setSelection(messageText.getText().length());
        }

    }


    @Override
    public void failedToSendMessageInChat(final ChatManager chatManager, final ChatMessage chatMessage, final Chat chat, int error) {
        // The list is refreshed, then a failed reply to a deleted message is offered for
        // cancelling. Failed call system messages are cancelled directly.
        updateUi();
        if (chatMessage != null) {
            removeMessageIfDeleted(chatMessage);

        }
        if (chatMessage != null && CallSystemMessages.isCallSystemMessage(chatMessage.getSystemMessage()) && chatManager != null) {
            chatManager.cancelMessage(chatMessage, chat);
        }
    }

    private void removeMessageIfDeleted(final ChatMessage chatMessage) {
        // Looks up the replied message in the current list. Only a deleted target, is_deleted "2",
        // triggers the dialog, and OK cancels the failed message.
        int index = getMessages().indexOf(chatMessage.getLinked_message());
        if (index > -1) {                          //Index Check For crash
            if (getMessages().get(index).getIs_deleted() != null && getMessages().get(index).getIs_deleted().equals("2") && chatManager != null) {

                DialogsUtil.DialogButtons btn = new DialogsUtil.DialogButtons(getString(R.string.ok), null, null) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogsUtil.POSITIVE) {
                            chatManager.cancelMessage(chatMessage, chat);
                        }
                    }
                };

                DialogsUtil.buildAlertDialog(ConvoMain.context, "Unable to send the message because the original message you were replying to has been deleted.", "", btn).show();
            }
        }
    }


    //Manage Search Menu Visibility
    private void checkSearchBar(boolean setVisibility, View rootView) {

        // The tray shows only when there is search text. The button listeners are wired whenever
        // visibility is requested.
        if (setVisibility) {

            if (searchMenuLL != null && searchStringTV.getText() != null && !searchStringTV.getText().equals("")) {
                searchMenuLL.setVisibility(View.VISIBLE);
                snippetCancelIV.setVisibility(View.GONE);
            }
            searchCancelIB.setOnClickListener(searchBarOnClickListener);
            searchNextIB.setOnClickListener(searchBarOnClickListener);
            searchPreviousIB.setOnClickListener(searchBarOnClickListener);

        } else if (searchMenuLL != null)
            searchMenuLL.setVisibility(View.GONE);
    }


    //Cancel Search Operation
    private void cancelChatSearch() {

        // Flags and the adapter reset first, then the search view closes and the normal chat
        // opens, so getMessages returns the full list before updateUi runs.
        isSearch = false;
        isTextSearch = false;
        adapter.setSearch(isSearch);
        adapter.setSearchMatchingSeqNumber(0);
        chatManager.chatSearchClosed(chat);
        chatManager.chatOpened(chat);
        updateUi();
        optionsButton.setVisibility(View.VISIBLE);
        searchMenuLL.setVisibility(View.GONE);
        snippetCancelIV.setVisibility(View.GONE);

    }

    private void saveMessageDraft(String messageText) {
        // Drafts are stored on the Chat object, so they last as long as ChatManager keeps the
        // chat.
        chat.setMessageDraft(messageText);
    }

    private void saveRecording(Boolean isRecordFileSaved) {

        // A saved recording keeps its URI and elapsed time on the chat. Otherwise both are
        // cleared.
        if (isRecordFileSaved) {
            Uri absolutePath = recoding_layout.getFinalFileUri();
            chat.setRecordingUri(absolutePath);
            chat.setRecordingPauseTime(recoding_layout.getTimeBuff());
        } else {
            chat.setRecordingUri(null);
            chat.setRecordingPauseTime(0);
        }
    }

    public void hideKeyBoard() {
        // Does nothing when the fragment does not think the keyboard is up.
        if (isKeyBoardShown) {
            hideKeyBoard(messageText);
        }
    }

    public static void replyPrivately(String chatId, String fromId, int position, ChatMessage replyObject) {
        // A null chat id does nothing.
        if (chatId != null) {
            ConvoMain.openChatFragmentFromOtherWindow(chatId, true, fromId, position, replyObject);
        }
    }

    final void downloadFile(String thumbUrl, String fileUrl) {
        ConvoInstanceFactory.getInstance(ConvoMain.context).getFileDownloadManager().downloadFile(null, thumbUrl, fileUrl);
    }


    private void initLoadingView() {

        Log.d(LOG_TAG, "initLoadingView() called");
    }

    @Override
    public void onFileSelected(File file) {
        // Sets the touch-up refresh for the compose box. A reply sends the file with replyObject
        // and then closes the reply.
        androidMFixPending = true;
        file.setItemId(chat.getChatId());
        file.setChat(true);

        ChatManager manager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();

        if (isReplyEnable) {
            manager.filesSelectedInChat(chat, file, replyObject);
            replyEnable(View.GONE);
            replyCancel();
            isReplyEnable = false;
        } else {
            manager.filesSelectedInChat(chat, file, null);
        }
    }

    @Override
    public void onFileUpdated(File file) {
        // Passes changed file data on to ChatManager.
        ConvoInstanceFactory.getInstance(getActivity()).getChatManager().onFileDataChanged(file);
    }


    public void setShouldAnimateOpening(boolean shouldAnimate) {
        shouldAnimateOpening = shouldAnimate;
    }

    @Override
    public boolean shouldAnimateOpening() {
        // Animates only before the fragment is added, so a re-show does not replay the opening.
        return shouldAnimateOpening && !isAdded();
    }

    @Override
    public boolean shouldAnimateClosing() {
        return shouldAnimateClosing;
    }

    @Override
    public ConvoBaseFragment.FragmentAnimationType getFragmentAnimationType() {
        return ConvoBaseFragment.FragmentAnimationType.RightSlide;
    }


    private void replyEnable(int visibility) {

        // Used to hide the bar. The other arguments are read only when visibility is VISIBLE.
        replyEnable(visibility, "", 0, false, "", "", false);
    }

    final void replyEnable(int visibility, String replyMsg, int replyMsgPosition, boolean isFile, String thumbUrl, String fileExt, boolean isVoiceNote) {

        // The bar's visibility is set first. All of the filling below happens only when it is
        // shown.
        replyLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {

            if (newMessageRecBtn != null) {
                newMessageRecBtn.setVisibility(View.GONE);
            }
            // The keyboard is raised only while the voice recorder is hidden.
            if (recoding_layout != null && recoding_layout.getVisibility() == View.GONE) {
                showKeyboard();
            }

            isReplyEnable = true;
            // A cross-window reply uses replyMessageDetail and its chat type. A deleted target
            // closes the bar and shows the notice. Otherwise the message at the given position in
            // the current list is used.
            if (chatId != null && !chatId.equals("")) {

                replyObject = replyMessageDetail;
                if (replyObject.getIs_deleted() != null && replyObject.getIs_deleted().equals("2")) {
                    replyCancel();
                    replyEnable(View.GONE);
                    deletedMsgDialog();
                    return;
                }

                replyObject.setChatId(chatId);
                if (chatManager.getChat(chatId).getChatType().equals(Chat.ChatType.KChatTypeP2P)) {
                    replyObject.setChatType(Message.Type.chat);
                } else {
                    replyObject.setChatType(Message.Type.groupchat);
                }
            } else {
                replyObject = getMessages().get(replyMsgPosition);
                replyObject.setChatId(chat.getChatId());

                if (chat.getChatType().equals(Chat.ChatType.KChatTypeP2P)) {
                    replyObject.setChatType(Message.Type.chat);

                } else {
                    replyObject.setChatType(Message.Type.groupchat);
                }
            }

            msgTV.setText(replyObject.getHtmlParsedMessageText());
            // The second setText replaces the first, so the caller's replyMsg is what shows.
            msgTV.setText(replyMsg);
            msgTV.setEnabled(false);
            msgTV.setMaxLines(2);
            msgTV.setEllipsize(TextUtils.TruncateAt.END);
            msgTV.setHorizontallyScrolling(false);
            if (userManager.getUserFromId(replyObject.getSenderId()) != null
                    && userManager.getUserFromId(replyObject.getSenderId()).getDisplayName() != null) {

                // The sender shows as "You" for the logged-in user, otherwise by display name.
                // Nothing is set if the sender is unknown.
                if (replyObject.getSenderId().equals(userManager.getThisUserId())) {
                    nameTV.setText("You");
                } else {
                    nameTV.setText(userManager.getUserFromId(replyObject.getSenderId()).getDisplayName());
                }
            }

            messageIV.setVisibility(View.GONE);
            cameraIcon.setVisibility(View.GONE);
            if (getActivity() != null && getActivity().getResources() != null) {
                msgTV.setTextColor(getActivity().getResources().getColor(R.color.black));
            }

            // Files show the file type. GIFs get the file icon, voice notes the mic icon with
            // their duration, images the camera icon, and other types the file icon. The thumbnail
            // loads from thumbUrl.
            if (isFile) {
                messageIV.setVisibility(View.VISIBLE);
                cameraIcon.setVisibility(View.VISIBLE);

                msgTV.setText(replyObject.getFileInfo().getType().toUpperCase());
                msgTV.setTextColor(getActivity().getResources().getColor(R.color.reply__from_other_msg_color));
                if (replyObject.getFileInfo().getType().equalsIgnoreCase("gif")) {

                    cameraIcon.setImageResource(R.drawable.ic_file_icon);
                    msgTV.setText(replyObject.getFileInfo().getType().toUpperCase());

                } else if (replyObject.getFileInfo().is_voice()) {
                    cameraIcon.setImageResource(R.drawable.ic_mic_blue_audio);
                    String duration = TimeUtils.millisecondsToTime(replyObject.getFileInfo().getDuration());
                    msgTV.setText(duration);
                    msgTV.setTextColor(getActivity().getResources().getColor(R.color.black));

                } else if (!isVoiceNote && !replyObject.getFileInfo().getType().toLowerCase().equalsIgnoreCase("other")
                        && !replyObject.getFileInfo().getFormat().toLowerCase().equalsIgnoreCase("other")) {

                    cameraIcon.setImageResource(R.drawable.camera_gray);
                } else {
                    cameraIcon.setImageResource(R.drawable.ic_file_icon);
                }
                FrescoLoader.load(messageIV, thumbUrl, null, 0);
            }
        }
    }

    private int getHighlightedMessage(ChatMessage mHighlightedMessageDetail) {
        // Returns the list index of the message with the same sequence number, or -1 when it is
        // absent or null.
        if (mHighlightedMessageDetail != null) {
            for (int i = 0; i < getMessages().size(); i++) {
                long sequenceNumber = mHighlightedMessageDetail.getSequenceNumber();
                if (sequenceNumber == getMessages().get(i).getSequenceNumber()) {
                    return i;
                }
            }
        }
        return -1;
    }

    //AtMention Text Table
    public void updateAtMentionTable(Chat thisChat) {

        // Cleared for every chat type but refilled only for groups. One-to-one chats end up with
        // no mention suggestions.
        atMentionTable.clear();

        if (thisChat.getChatType() == Chat.ChatType.KChatTypeGroup) {

            List<Object> thisParticipants = new ArrayList<>();
            for (Object participant : thisChat.getParticipants().values()) {
                ChatParticipant cp = (ChatParticipant) participant;
                User currentUser = userManager.getUserFromId(cp.getUserId());
                // Other active members only: this user and members who left are left out.
                if (currentUser != null && userManager != null && !currentUser.equals(userManager.getThisUser()) && !cp.hasStatusLeft()) {
                    thisParticipants.add(currentUser);
                }
            }

            atMentionTable.put('@', thisParticipants);

            if (messageText != null) {
                messageText.setSuggestions(atMentionTable);
            }
        }

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Added here and removed in onBackPressed.
        ConvoMain.context.addPermissionListener(permissionListener);
    }
    /**
     * Show dialog to user
     * @param context the context.
     * @param user the user to start chat.
     */
    private void showDialog(Context context, User user) {
        String[] dialogItems = {"Send message", "View profile"};
        ConvoOptionsDialog alertDialog = new ConvoOptionsDialog(context);
        alertDialog.setTypeface(FontsUtil.openSansReg);
        alertDialog.setItems(dialogItems, position -> {
            switch (position) {
                case 0:
                    // "Send message" passes the user's id as the chat id, with no reply position
                    // or message.
                    replyPrivately(user.getUserId(),"",-1,null);
                    break;
                case 1:
                    ConvoMain.applyFilter(user);
                    break;
            }
        });
        alertDialog.show();
    }

    /**
     * This method used to get the model for user/members by using provided email/id.
     * @param key the email id
     * @return the user associated with the email.
     */
    public User parseLinktoExtractUser(String key){
        // Drops "&ignoreatmention=1", turns "#rae=1&" into "#", adds a trailing "#" when missing,
        // then percent-decodes. For example, "…feed?q=from:\"u1\"" gives "…feed?q=from:\"u1\"#".
        // The substring from 12 characters after "feed?q=from" up to "#" is "\"u1\"", and without
        // quotes "u1".
        key = key.contains("&ignoreatmention=1") ? key.replace("&ignoreatmention=1","") : key;
        key = key.replace("#rae=1&", "#");
        key = !key.contains("#") ? key+"#" : key;
        key = UrlUtils.percentDecodeString(key);
        int startIndex = key.indexOf("feed?q=from");
        if (startIndex != -1) {
            int endIndex = key.indexOf("#", startIndex);
            String encodedEmail = key.substring(startIndex + 12, endIndex);
            if (encodedEmail.contains("\"")){
                encodedEmail = encodedEmail.replaceAll("\"","");
            }
            // The key is tried as an email first, then as a user id. Null if both fail or the
            // marker is absent.
            User usr = ConvoInstanceFactory.getInstance(getActivity()).getUserManager().getUserFromEmail(encodedEmail, true);
            if (usr == null) {
                usr = ConvoInstanceFactory.getInstance(getActivity()).getUserManager().getUserFromId(encodedEmail, false, true);
            }
            if (usr != null)
                return usr;
        }
        return null;
    }

    /**
     * Moves the chat to the bottom most position.
     * @param delayMs the delay in milliseconds.
     */
    private void moveToBottom(final int delayMs) {
        if(messageListView!=null) {
            // Despite its name it does not jump to the end. It scrolls back to the currently last
            // visible row after the delay, so the view holds its place across keyboard changes. It
            // also clears isClicked.
            mLastPosition = ((LinearLayoutManager) Objects.requireNonNull(messageListView.getLayoutManager())).findLastVisibleItemPosition();
            messageListView.postDelayed(() -> {
                isClicked = false;
                messageListView.scrollToPosition(mLastPosition);
            }, delayMs);
        }
    }

    /**
     * show's the dialog when referenced message is deleted.
     */
    private void deletedMsgDialog(){
        String[] itemNames = {"Ok"};
        DialogsUtil.showDialog(
                DialogsUtil.buildAlertDialog(ctxt,
                        "The original message this reply is referring to is deleted.", "",
                        new DialogsUtil.DialogButtons(itemNames[0], null, null) {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int position) {
                                DialogsUtil.dismissDialog(dialogInterface);
                            }
                        }));
        // In search mode the flag keeps fetchedSearchMessagesInChat from showing this dialog
        // again.
        if(chat.isSearch()){
            deleteDialogShown=true;
        }
    }


    private enum ChatTitleProcessor {
        KFullTitle,
        KTitleWithSingleName,
        KTitleWithSingleNameTruncated
    }

    private void resetSelectedItems(){
        // Unchecks each picked message in the list shown now, before the pick list is cleared.
        for(ChatMessage toDeletedMessage:toDeleteMessageList) {
            getMessages().get(getMessages().indexOf(toDeletedMessage)).setisChecked(false);
        }
    }

    @Subscribe
    public void onCallStateChange(final CallState state) {
        // Applied 2 s later on the main looper. Outgoing, incoming, connecting, ringing and
        // connected states disable call buttons, voice preview controls and the record button; any
        // other state enables them.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            boolean isDisabledCallBtn = false;
            if (state == CallState.OUTGOING ||
                    state == CallState.INCOMING ||
                    state == CallState.CONNECTING || state == CallState.RINGING ||
                    state == CallState.CONNECTED) {
                isDisabledCallBtn = true;
            }
            setCallButtonDisable(isDisabledCallBtn);
            if (recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE) {
                recoding_layout.stopPlaying();
                recoding_layout.updateRecordingToggleBtn(!isDisabledCallBtn);
                recoding_layout.updatePlayButton(!isDisabledCallBtn);
            }
            recordVoiceNote.setEnabled(!isDisabledCallBtn);
        }, 2000);
    }

    @Subscribe
    public void onCallStateAndTimeReceived(final CallStateAndTimer stateAndTimer) {
        // Timer updates are handled like plain state changes.
        onCallStateChange(stateAndTimer.getCallState());
    }


    private void setCallButtonDisable(boolean isDisable) {
        if (!isAdded()) return;
        // Enabling is refused in a left group, so the buttons stay dimmed there.
        if (!isDisable && !isGroupLeft()) {
            audioCallButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_white));
            videoCallButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_video_icon));
            audioCallButton.setEnabled(true);
            videoCallButton.setEnabled(true);
        } else {
            audioCallButton.setImageDrawable(ThemeUtil.getDrawableWhiteTranColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.ic_call_white)));
            videoCallButton.setImageDrawable(ThemeUtil.getDrawableWhiteTranColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_icon)));
            audioCallButton.setEnabled(false);
            videoCallButton.setEnabled(false);
        }
    }

    /**
     * Checks if required service is running.
     * @param serviceClass the class of service.
     * @return the service is running or not.
     */
    private boolean isCallServiceRuning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);
        // ActivityManager.getRunningServices reports only the caller's own services on recent
        // Android, which covers ConvoCallService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void checkForPermissions() {
        // Asks for both permissions at once with request code 16, handled by permissionListener.
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"
        }, 16);
    }

    public PermissionDialog getPermissionDialog(String dialogTitle, String msgBody) {
        // One dialog is shared. Each call overwrites its title and text before it is shown.
        PermissionDialog permissionDialog = getPermissionDialog();
        permissionDialog.setTitle(dialogTitle);
        permissionDialog.setText(msgBody);
        return permissionDialog;
    }

    public PermissionDialog getPermissionDialog() {

        if (permissionDialog == null) {

            String permissionSettingsReview = ctxt.getResources().getString(R.string.review_permission_request);
            permissionDialog = new PermissionDialog(ctxt, String.format(permissionSettingsReview, "Storage or Mic"));
        }

        return permissionDialog;
    }


    private void resetFirstRecordingTimer() {
        try {
            if (firstRecordingTimer != null) {
                // Drops pending recording-started reposts so remote users stop seeing the
                // recording state.
                firstRecordingTimer.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    private void setUpAudioFileAndSend(Uri uri) {
        // Sends a voice note as an m4a AUDIO file with a duration in ms. It carries the reply like
        // onFileSelected, then returns the composer to text mode.
        File file = FileUtils.buildConvoFileFromUri(ctxt, uri);
        file.setIs_voice(true);
        file.setType("m4a");
        file.setFormat("AUDIO");
        file.setPageNumber(1);
        file.setUri(uri);
        file.setFileURL(uri.toString());
        file.setDuration(getDuration(file)); //in milliseconds
        file.setCameraImage(false);

        androidMFixPending=true;
        file.setItemId(chat.getChatId());
        file.setChat(true);
        ChatManager chatManager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();
        if (isReplyEnable){
            chatManager.filesSelectedInChat(chat, file, replyObject);
            replyEnable(View.GONE);
            replyCancel();
            isReplyEnable=false;
        }
        else {
            chatManager.filesSelectedInChat(chat, file, null);
        }

        updateUiToInitial();
    }

    private int getDuration(File file) {
        // The duration is read from the file metadata. While the recorder is shown with a non-zero
        // pause time, that time is used instead, capped at the network's voice-note limit. For
        // example, 95 000 with a 90 000 limit gives 90 000.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration;
        try {
            retriever.setDataSource(file.getUri().getPath());

            duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); //in millisecond
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        if ( recoding_layout != null &&  recoding_layout.getVisibility() ==  View.VISIBLE && recoding_layout.getPauseTime() != 0) {

            duration = recoding_layout.getPauseTime();
            if (ConvoInstanceFactory.getInstance() != null &&
                    ConvoInstanceFactory.getInstance().getAppSessionManager() != null &&
                    ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null &&
                    ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings() != null &&
                    duration >= ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getVoice_note_duration()) {

                return ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getVoice_note_duration();
            }
        }

        return (int) duration;
    }

    public class RecordingAckSendTimerTask extends java.util.TimerTask {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            // Posted through firstRecordingTimer, a main-looper Handler. The lambda's this is the
            // task, so it reposts every 17 s until resetFirstRecordingTimer removes it.
            getActivity().runOnUiThread(() -> {

                chatManager.recordingStartedInChat(chat);

                try {
                    if (firstRecordingTimer != null) {
                        // re-sends the recording state while recording goes on
                        firstRecordingTimer.postDelayed(this, 17000L);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            });
        }

    }

    public class CheckRecordingPauseTimer extends java.util.TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread 100 ms after scheduling. It sends paused-recording only if
            // recording last resumed at least 1 s earlier.
            long now = System.currentTimeMillis();
            if (_lastRecordingTime != null && _lastRecordingTime.getTime() + 1000 <= now) {
                chatManager.recordingPausedInChat(chat);
                _lastRecordingTime = null;
                resetFirstRecordingTimer();
            }
        }
    }

    private void updateUiToInitial() {
        // Back to text mode: the pause check is scheduled, which also releases the wake lock, and
        // the recorder hides. Attachments, text and call buttons return, and send follows the
        // typed text.
        startRecordingPauseCheckTimer();
        recoding_layout.updateUiToInitial();
        message_layout.setVisibility(View.VISIBLE);
        recoding_layout.setVisibility(View.GONE);
        cameraBtn.setEnabled(true);
        attachBtn.setEnabled(true);
        giphyBtn.setEnabled(true);
        textBtn.setEnabled(true);
        recoding_layout.clearFocus();
        message_layout.requestFocus();
        setSendBtnEnabled(hasValidMessage());
        setCallButtonDisable(false);
    }

    private void updateUiForStartRecorder(){
        // Recording mode hides the compose box, disables attachments, keyboard and call buttons,
        // and turns sending off until a preview is ready.
        setSendBtnEnabled(false);
        recoding_layout.setVisibility(View.VISIBLE);
        message_layout.setVisibility(View.GONE);
        cameraBtn.setEnabled(false);
        attachBtn.setEnabled(false);
        giphyBtn.setEnabled(false);
        textBtn.setEnabled(false);
        recoding_layout.requestFocus();
        message_layout.clearFocus();
        hideKeyBoard();
        hideKeyBoard(messageText);
        setCallButtonDisable(true);
    }

    /**
     * Start recording voice notes
     */
    private void StartRecordingVoiceNotes() {
        recoding_layout.setVisibility(View.VISIBLE);
        recoding_layout.startRecordingSetUpForFirstTime();
        updateUiForStartRecorder();
        if(ctxt != null && VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt) != null)
            VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt).  pausePlayingVoiceNote();

    }

    private void startRecordingAckTimer() {
        // Stamps the resume time and sends the recording state after 100 ms. The wake lock is
        // released first if held, so one acquire without timeout is held until the pause check or
        // a stop releases it.
        _lastRecordingTime = new Date();

        RecordingAckSendTimerTask recordingAckSendTimerTask = new ChatWindowFragment.RecordingAckSendTimerTask();
        firstRecordingTimer.postDelayed(recordingAckSendTimerTask, 100);

        if(wakeLock.isHeld())
            wakeLock.release();
        wakeLock.acquire();
    }

    public void startRecordingPauseCheckTimer() {
        // Replaces any pending typing check on the shared Timer and releases the wake lock held
        // while recording.
        if (pauseCheckTimer != null) {
            pauseCheckTimer.cancel();
        }
        pauseCheckTimer = new Timer();
        CheckRecordingPauseTimer task = new CheckRecordingPauseTimer();
        pauseCheckTimer.schedule(task, 100);

        if(wakeLock.isHeld())
            wakeLock.release();
    }

    private boolean shouldScrollToSecondLast() {
        return false;
    }

    /**
     * Opens the chat described by the search data and fetches its matches.
     */
    private void applySearchData() {
        if (searchChatObject == null) {
            return;
        }
        // Repeats init's search setup for the new search object. A failure closes the fragment.
        chat = chatManager.openChatInSearch(this.searchChatObject);
        if (chat == null || chat.getSearchInfo() == null) {
            Log.e(LOG_TAG, "No chat retrieved for searchChatObject "
                    + (searchChatObject != null ? searchChatObject.toString() : null));
            onBackPressedSync();
        } else {
            isTextSearch = chat.getSearchInfo().isTextSearch();
            isSearch = true;
            searchStringTV.setText(chat.getSearchInfo().getSearchText());
            searchNextIB.setVisibility(View.GONE);
            searchPreviousIB.setVisibility(View.GONE);
            ConvoInstanceFactory.getInstance(getActivity()).getFeedManager().fetchChat(chat.getChatId(), chat.getSearchInfo().getSearchText(), (matches, userInfo) -> {
                if (matches != null) {
                    updateMatches(matches);
                }
            });
        }
    }

    /**
     * ChatManager and UserManager callbacks from here down need no action on this screen.
     */
    @Override
    public void unreadChatsCountChanged(ChatManager chatManager, int unreadChatsCount) {

    }

    @Override
    public void chatUpdateFailed() {

    }

    @Override
    public void chatLoadFailed(ChatManager chatManager, String reason) {
    }

    @Override
    public void removedEmptyChat(ChatManager chatManager, Chat chat) {
    }

    @Override
    public void chatIconUpdated(ChatManager chatManager, Chat chat) {
    }

    @Override
    public void updatedUploadProgressForFileMessage(ChatManager chatManager, ChatMessage chatMessage, Chat chat, int uploadProgress) {
    }

    @Override
    public void willConnect(ChatManager chatManager) {
    }

    @Override
    public void onFileSelectionDismissed() {

    }

    @Override
    public void onSelectionDialogShown() {

    }

    @Override
    public void onSelectionDialogDismissed() {

    }

    @Override
    public void onFilesLimitReached() {

    }

    @Override
    public boolean isBottomBarAllowed() {
        return true;
    }

    @Override
    public void added(ChatManager chatManager, Chat chat, int i) {

    }

    @Override
    public void moved(ChatManager chatManager, Chat chat, int fromIndex, int toIndex) {

    }

    @Override
    public void usersSyncedInDatabase(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {

    }

    @Override
    public void usersInvited(UserManager userManager, int totalInvited, int invitedSyncedDone) {

    }

    @Override
    public void didReceiveCustomUserInfo(UserManager userManager, UserPfrofileModel userPfrofileModel) {

    }

    @Override
    public void userCustomInfoCallFailed(UserManager userManager, String errorMessage) {

    }

    @Override
    public void willSynchronizeUsersPresence(UserManager userManager) {

    }

    @Override
    public void importedContactsUpdated(UserManager userManager, List<Contact> addedContacts, List<Contact> removedContacts) {

    }

    @Override
    public void loginUserUpdated(User loginUser) {

    }

    @Override
    public void userIndexDidChange(UserManager userManager, int progressPercentage, int status) {

    }

    /**
     * Nothing to clean up on logout here; onDestroy does the unregistering.
     */
    public void logoutPerformed() {
    }
}
