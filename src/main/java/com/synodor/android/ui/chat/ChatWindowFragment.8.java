package com.synodor.android.ui.chat;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.listeners.PaginationScrollListener;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.CnvMaterialDialog;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.Log;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.ThemeUtil;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import org.jivesoftware.smack.util.StringUtils;

public class ChatWindowFragment extends ConvoBaseFragment
        implements UserManagerCallback, ChatManagerCallback, FileSelectionManagerCallback, FileUploadManagerCallback, ChatOptionsCallback {


    final String LOG_TAG = getClass().getName();

    ChatWindowRecyclerAdapter adapter;
    RecyclerView messageListView;
    MultiAutoCompleteTextView messageText;
    private ImageView recordVoiceNote;
    private TextView titleTV;
    Button newMessageRecBtn;
    Chat chat;
    private VoiceNoteChatComposeView recoding_layout;
    private TextView sendBtn;
    boolean isSearch = false;
    LinearLayoutManager linearLayoutManager;
    private UserManager userManager = null;
    ChatManager chatManager = null;

    View disabledViewForRemovedUser;


    private boolean hasSend = false;
    View loadingHeader;
    boolean isKeyBoardShown = false;



    /**
     * Bound to the main looper, so posted callbacks run on the UI thread.
     */
    private Handler firstTypingTimer = new Handler(Looper.getMainLooper());
    private boolean _firstTypingFlag = true;
    private boolean initialized = false;
    boolean isDeleteClicked = false;


    private ConvoOptionsDialog alertDialogP2P;

    private boolean ignoreTextChange;

    private Date _lastTypeTime = null;
    private Date _lastRecordingTime = null;
    private int mLastPosition = 0;
    Timer pauseCheckTimer = new Timer();
    private Context ctxt;

    /**
     * Prefers the numbers stored on the user. With none, it looks up device contacts by email,
     * returning silently if contacts permission is missing. If no number turns up, a dialog names
     * the user by first name, or by display name when that is empty.
     */
    private void callUser(User user) {
        Context context = getActivity();
        List<String> numbers = user.getNumbers();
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

    /**
     * Runs one query per raw contact id. Numbers found under several raw contacts are kept as
     * duplicates, and a null cursor adds nothing.
     */
    private List<String> getPhoneNumbers(Context context, List<String> rawIds) {
        List<String> phhoneNumbers = new ArrayList<>();
        for (String rawId : rawIds) {
            String[] selectionArgs = {rawId};
            String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER};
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
        // The email is encoded so characters such as '/' or '?' stay part of a single path
        // segment.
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
        // Returns false when there is no chat or no messages.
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
        // A P2P chat is never "left". In a group, only this user's own participant status counts.
        if (chat.getChatType() != Chat.ChatType.KChatTypeP2P) {
            ChatParticipant thisParticipant = chat.participantForId(chat.getThisUser().getUserId());
            if (thisParticipant.getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) return true;
        }
        return false;
    }

    private void showMessagesTimestamp() {
        // The flag is static, so the toggle applies to every chat window. The refresh timer runs
        // only while timestamps are shown.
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


        ImageView backBtn = (ImageView) rootView.findViewById(R.id.leftarrowchat);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetNewTimer();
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

        // resetNewTimer passes the chat to the manager, so it runs only once a chat is set.
        if (chat != null) {
            resetNewTimer();
        }
    }

    public void resetNewTimer() {
        // The paused notice goes out only if a keystroke was recorded since the last send; hasSend
        // is cleared again as soon as the box holds text.
        if (this.hasSend != true && _lastTypeTime != null) {
            chatManager.composingPausedInChat(chat);
        }

        if (this.hasSend != true && _lastRecordingTime != null) {
            chatManager.recordingPausedInChat(chat);
        }
        // A cancelled java.util.Timer rejects any further scheduling, so any later pause check
        // needs a new Timer instance.
        pauseCheckTimer.cancel();

        this._lastTypeTime = null;
        this._lastRecordingTime = null;
        // Setting the flag back means the next keystroke is treated as the start of a new typing
        // session.
        this._firstTypingFlag = true;

        resetFirstTypingTimer();
        resetFirstRecordingTimer();

    }

    private void resetFirstTypingTimer() {
        try {
            // Passing null removes every pending callback and message on this handler.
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
                        // At most one older-page request is in flight: the chat's own loading
                        // state and the adapter flag both block repeats. Search mode never pages.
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
                        // Paging ends through hasOlderMessages rather than a page count, so these
                        // two return fixed values.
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

                            // In search mode the list holds search results, so the button is
                            // hidden only when the last result is also the newest message in the
                            // chat (its sequence number equals the chat's maximum).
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
                                // Keeps the adapter's copy of the button state in step after any
                                // change above.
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
        // Older messages exist only while the oldest loaded one has a sequence number above 1. For
        // example, a minimum of 40 pages back and a minimum of 1 stops paging.
        return this.chat.getMinSequenceNumber() > 1L;
    }

    void toggleLoadingHeader() {

        // The manager is fetched lazily because this can run before it has been assigned.
        if (chatManager == null && ConvoInstanceFactory.getInstance() != null) {
            chatManager = ConvoInstanceFactory.getInstance().getChatManager();
        }

        // The header shows only when older messages exist, no search is active and the manager is
        // connected.
        if (chat != null && chat.getMinSequenceNumber() > 1 && !isSearch && chatManager.isConnected()) {
            showLoadingHeader(true);
        } else {
            showLoadingHeader(false);
        }
    }


    /**
     * Does nothing before setup finishes or once detached. The layout change is posted to the UI
     * thread because callers may run elsewhere.
     */
    private void showLoadingHeader(boolean value) {

        if (getActivity() == null || !initialized) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (value) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT);
                loadingHeader.setLayoutParams(params);
            } else {
                // Hidden by shrinking to 1x1 px instead of removing the view.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
                loadingHeader.setLayoutParams(params);
            }
        });
    }

    public void hideKeyBoard(EditText composeTextView) {

        int topRow = ((LinearLayoutManager) Objects.requireNonNull(
                messageListView.getLayoutManager())).findLastVisibleItemPosition();
        // Stores the last visible position before the keyboard closes.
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

                        if (chatManager.isConnected()) {
                            // Stamps the time of the latest keystroke, but only while connected.
                            _lastTypeTime = new Date();
                        }
                    }


                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                        // Changes made while the delete action is active do not update the send
                        // button or the typing state.
                        if (isDeleteClicked)
                            return;

                        setSendBtnEnabled(hasValidMessage());


                        if (recordVoiceNote != null && recordVoiceNote.getVisibility() == View.VISIBLE) {
                            // Text and a voice note are mutually exclusive: the record button is
                            // dimmed and disabled while sendable text exists.
                            if (hasValidMessage()) {

                                recordVoiceNote.setEnabled(false);
                                recordVoiceNote.setAlpha(0.5f);
                            } else {

                                recordVoiceNote.setEnabled(true);
                                recordVoiceNote.setAlpha(1f);

                            }
                        }

                        if (messageText.getText().toString().length() > 0) {
                            hasSend = false;
                            // One-shot skip for a text change that should not count as typing. It
                            // returns early, so the pause check below is skipped for that change
                            // too.
                            if (ignoreTextChange) {
                                ignoreTextChange = false;
                                return;
                            }
                            // Only the first keystroke of a session starts the timer, and only
                            // while connected.
                            if (_firstTypingFlag && chatManager != null && chatManager.isConnected()) {
                                startMsgSentTimer();
                            }

                        } else {
                            // Emptying the box ends the composing state as if typing had paused.
                            resetNewTimer();


                        }


                        // Once the first-keystroke phase is over, every change starts the pause
                        // check.
                        if (!_firstTypingFlag) {
                            startPauseCheckTimer();
                        }
                    }
                });

        LoadPreferences();
        setTitleText(titleTV, chat);
    }

    private void setTitleText(TextView titleTV, Chat chat) {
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
                // Group titles always use the small font.
                if (isAdded()) {
                    titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.chat_window_title_font_size_small));


                }
            }
        }
    }


    /**
     * Converts dp to pixels for the current screen density. For example, 16 dp at density 2.0
     * gives 32 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);

    }

    public boolean hasValidMessage() {
        if (messageText == null)
            return false;

        // Whitespace alone does not count as a message, and nothing is sendable while the adapter
        // is in delete mode.
        return messageText.getText()
                .toString()
                .trim()
                .length() > 0 && !adapter.isDeleteClick();
    }

    public void setSendBtnEnabled(boolean enabled) {

        if (!isAdded()) return;


        // Normal send path for a P2P chat with a reachable peer that is neither removed nor a
        // system user.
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
        // Defaults to true when this user or the chat is unknown. Otherwise it is true only in a
        // P2P chat whose peer status is "removed", ignoring case.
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
        // Defaults to true when nothing is known. The peer's accessibility is used only when the
        // peer has a non-null status.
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
        boolean isPilot = false;
        if (chat != null && userManager != null && userManager.getThisUser() != null && userManager.getThisUser().getUserId() != null) {
            ChatParticipant otherParticipant = chat.getOtherParticipant(userManager.getThisUser().getUserId());
            // A P2P peer whose user type is "system", ignoring case.
            if (otherParticipant != null && userManager.getUserFromId(otherParticipant.getUserId()) != null && userManager.getUserFromId(otherParticipant.getUserId()).getUserType().equalsIgnoreCase("system") && chat.isP2PChat()) {
                isPilot = true;
            }

        }
        return isPilot;
    }

    public void processMuteCallBack(final View rootView) {
        if (getActivity() != null) {
            // Icons are touched on the UI thread because the mute callback may arrive on another
            // thread. Groups and P2P chats use different icon views.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chat.isMuted()) {
                        if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {
                            ImageView muteGroup = (ImageView) rootView.findViewById(
                                    R.id.mute_group);
                            muteGroup.setImageResource(R.drawable.unmute);
                        } else {
                            ImageView muteGroup = (ImageView) rootView.findViewById(
                                    R.id.mute_p2p);
                            muteGroup.setImageResource(R.drawable.unmute);
                        }
                    } else {

                        if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {

                            ImageView muteGroup = (ImageView) rootView.findViewById(
                                    R.id.mute_group);
                            muteGroup.setImageDrawable(
                                    ThemeUtil.getDrawableWhiteColor(getActivity(),
                                            ContextCompat.getDrawable(getActivity(),
                                                    R.drawable.mute_normal)));
                        } else {
                            ImageView muteGroup = (ImageView) rootView.findViewById(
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


}
