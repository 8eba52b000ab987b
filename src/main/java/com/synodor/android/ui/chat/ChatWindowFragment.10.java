package com.synodor.android.ui.chat;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.managers.UserManager;
import com.synodor.android.managers.VoiceNoteMediaPlayerManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.models.CallState;
import com.synodor.android.native_call.models.CallStateAndTimer;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.ImageButton;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.PermissionDialog;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UrlUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import org.greenrobot.eventbus.Subscribe;

public class ChatWindowFragment extends ConvoBaseFragment implements UserManagerCallback,
        ChatManagerCallback, FileSelectionManagerCallback, FileUploadManagerCallback,ChatOptionsCallback {

    final String LOG_TAG = this.getClass().getName();

    MultiAutoCompleteTextView messageText;

    android.widget.ImageButton textBtn;

    private android.widget.ImageButton cameraBtn;

    android.widget.ImageButton giphyBtn;

    private ImageButton attachBtn;

    private VoiceNoteChatComposeView recoding_layout;

    private LinearLayout message_layout;

    private ImageView recordVoiceNote;

    private ImageView videoCallButton, audioCallButton;

    private android.widget.ImageButton searchNextIB;

    private android.widget.ImageButton searchPreviousIB;

    private TextView searchStringTV;

    /**
     * Member holding the reference to the chat to which this view belongs
     */
    Chat chat;

    private Date _lastTypeTime = null;

    private Date _lastRecordingTime = null;

    ChatManager chatManager = null;

    private boolean _firstTypingFlag = true;
    boolean isSearch = false;
    private boolean isTextSearch = false;
    private Context ctxt;
    private PowerManager.WakeLock wakeLock;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ConvoMain.context.addPermissionListener(permissionListener);
    }

    boolean androidMFixPending=false;

    Map<String, Object> searchChatObject;
    RecyclerView messageListView;

    private Handler firstTypingTimer = new Handler(Looper.getMainLooper());
    private Handler firstRecordingTimer = new Handler(Looper.getMainLooper());

    boolean isReplyEnable=false;
    ChatMessage replyObject;
    boolean isClicked=false;
    List<ChatMessage> toDeleteMessageList=new ArrayList<>();
    private int mLastPosition=0;
    boolean deleteDialogShown=false;
    Timer pauseCheckTimer = new Timer();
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
        key = key.contains("&ignoreatmention=1") ? key.replace("&ignoreatmention=1","") : key;
        key = key.replace("#rae=1&", "#");
        key = !key.contains("#") ? key+"#" : key;
        key = UrlUtils.percentDecodeString(key);
        int startIndex = key.indexOf("feed?q=from");
        if (startIndex != -1) {
            int endIndex = key.indexOf("#", startIndex);
            // The offset 12 skips the 11 characters of "feed?q=from" plus the one separator
            // character after it.
            String encodedEmail = key.substring(startIndex + 12, endIndex);
            if (encodedEmail.contains("\"")){
                encodedEmail = encodedEmail.replaceAll("\"","");
            }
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
            // Remembers the last item visible now and scrolls back to it after the delay, so this
            // restores the current position rather than jumping to the final item. The layout
            // manager must be a LinearLayoutManager.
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
        // Every message in toDeleteMessageList must still be in getMessages(); otherwise indexOf
        // returns -1 and get throws. The list itself is not cleared here.
        for(ChatMessage toDeletedMessage:toDeleteMessageList) {
            getMessages().get(getMessages().indexOf(toDeletedMessage)).setisChecked(false);
        }
    }

    @Subscribe
    public void onCallStateChange(final CallState state) {
        // EventBus may deliver on a background thread, so the UI work is posted to the main
        // looper, 2000 ms after the event.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            boolean isDisabledCallBtn = false;
            // Any call state in progress disables calling, the recording toggle, the play button
            // and the voice-note button; every other state re-enables them.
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
            // No null check here, so recordVoiceNote must already be bound when a call event
            // arrives.
            recordVoiceNote.setEnabled(!isDisabledCallBtn);
        }, 2000);
    }

    @Subscribe
    public void onCallStateAndTimeReceived(final CallStateAndTimer stateAndTimer) {
        onCallStateChange(stateAndTimer.getCallState());
    }


    private void setCallButtonDisable(boolean isDisable) {
        // Resources are only reachable while attached, so late events arriving after detach are
        // ignored.
        if (!isAdded()) return;
        // A left group keeps both call buttons disabled even when a call is not in progress.
        if (!isDisable && !isGroupLeft()) {
            audioCallButton.setImageDrawable(getResources().getDrawable(R.drawable_2.ic_call_white));
            videoCallButton.setImageDrawable(getResources().getDrawable(R.drawable_2.ic_video_icon));
            audioCallButton.setEnabled(true);
            videoCallButton.setEnabled(true);
        } else {
            audioCallButton.setImageDrawable(ThemeUtil.getDrawableWhiteTranColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.ic_call_white)));
            videoCallButton.setImageDrawable(ThemeUtil.getDrawableWhiteTranColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.ic_video_icon)));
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
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the fully qualified class name of each running service.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void checkForPermissions() {
        // The grant result comes back with request code 16.
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO"
        }, 16);
    }

    public PermissionDialog getPermissionDialog(String dialogTitle, String msgBody) {
        // The dialog is a single cached instance, so each call overwrites the title and text set
        // by any earlier call.
        PermissionDialog permissionDialog = getPermissionDialog();
        permissionDialog.setTitle(dialogTitle);
        permissionDialog.setText(msgBody);
        return permissionDialog;
    }

    private PermissionDialog permissionDialog;

    public PermissionDialog getPermissionDialog() {

        // Built once on first use; ctxt must be set by then.
        if (permissionDialog == null) {

            String permissionSettingsReview = ctxt.getResources().getString(R.string.review_permission_request);
            permissionDialog = new PermissionDialog(ctxt, String.format(permissionSettingsReview, "Storage or Mic"));
        }

        return permissionDialog;
    }


    private void resetFirstRecordingTimer() {
        try {
            if (firstRecordingTimer != null) {
                // A null token removes every pending post, including the self-reposting
                // acknowledgement task, which ends its repeat cycle.
                firstRecordingTimer.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    public class MessageSendTimerTask extends java.util.TimerTask {

        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }
            // Runs the send on the UI thread and does nothing once the fragment is detached.
            getActivity().runOnUiThread(() -> {
                chatManager.composingStartedInChat(chat);
                try {
                    // Inside the lambda, "this" is this task, so it reposts itself every 17000 ms
                    // until the handler is cleared.
                    if (firstTypingTimer != null) {
                        // re-sends the composing state while typing goes on
                        firstTypingTimer.postDelayed(this, 17000L);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            });
        }
    }

    public class CheckTypingPauseTimer extends java.util.TimerTask {

        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // Composing is reported paused once a second has passed since the last keystroke, e.g.
            // a keystroke at t=5000 ms is paused by a check at t≥6000 ms. Resetting the flag lets
            // the next keystroke send "started" again.
            if (_lastTypeTime != null && _lastTypeTime.getTime() + 1000 <= now) {
                chatManager.composingPausedInChat(chat);
                _lastTypeTime = null;
                _firstTypingFlag = true;
                resetFirstTypingTimer();
            }
        }
    }

    private void setUpAudioFileAndSend(Uri uri) {
        File file = FileUtils.buildConvoFileFromUri(ctxt, uri);
        file.setIs_voice(true);
        file.setType("m4a");
        file.setFormat("AUDIO");
        file.setPageNumber(1);
        file.setUri(uri);
        file.setFileURL(uri.toString());
        // The duration is in milliseconds; see getDuration for the cap.
        file.setDuration(getDuration(file)); //in milliseconds
        file.setCameraImage(false);

        androidMFixPending=true;
        file.setItemId(chat.getChatId());
        file.setChat(true);
        ChatManager chatManager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();
        // The reply target is attached to this one file only, then the reply state is cleared so
        // the next message is not a reply.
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
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // The URI path is read as a local file path.
        retriever.setDataSource(file.getUri().getPath());

        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); //in millisecond

        // While the recorder is showing with a recorded pause time, that time replaces the
        // metadata duration and is capped at the configured voice-note limit, e.g. a pause time of
        // 125000 ms with a limit of 120000 ms returns 120000. The metadata duration is never
        // capped.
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
            // Same pattern as MessageSendTimerTask: UI thread, reposting every 17000 ms until
            // resetFirstRecordingTimer clears the handler.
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
            long now = System.currentTimeMillis();
            // Recording is reported paused only if at least 1000 ms have passed since the last
            // recording mark; this runs on the Timer's own thread, not the UI thread.
            if (_lastRecordingTime != null && _lastRecordingTime.getTime() + 1000 <= now) {
                chatManager.recordingPausedInChat(chat);
                _lastRecordingTime = null;
                resetFirstRecordingTimer();
            }
        }
    }

    private void updateUiToInitial() {
        // Schedules the recording pause check before the recorder is hidden; the remaining steps
        // undo updateUiForStartRecorder.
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
        // Re-enables the call buttons unless the group was left.
        setCallButtonDisable(false);
    }

    /**
     * Hides the text composer and blocks every other input while recording, including calls.
     */
    private void updateUiForStartRecorder(){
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
        // Pauses any voice note that is playing so playback does not run during recording.
        if(ctxt != null && VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt) != null)
            VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt).  pausePlayingVoiceNote();

    }

    private void startRecordingAckTimer() {
        // Marks the recording time that CheckRecordingPauseTimer compares against.
        _lastRecordingTime = new Date();

        RecordingAckSendTimerTask recordingAckSendTimerTask = new ChatWindowFragment.RecordingAckSendTimerTask();
        // The first "recording started" is sent after 100 ms; the task then repeats itself.
        firstRecordingTimer.postDelayed(recordingAckSendTimerTask, 100);

        // Releasing before acquiring keeps the wake lock held once; acquiring repeatedly without a
        // release would stack holds. wakeLock must be non-null.
        if(wakeLock.isHeld())
            wakeLock.release();
        wakeLock.acquire();
    }

    public void startRecordingPauseCheckTimer() {
        if (pauseCheckTimer != null) {
            // A cancelled Timer cannot accept new tasks, so a fresh Timer replaces it. The check
            // runs once, 100 ms later.
            pauseCheckTimer.cancel();
        }
        pauseCheckTimer = new Timer();
        CheckRecordingPauseTimer task = new CheckRecordingPauseTimer();
        pauseCheckTimer.schedule(task, 100);

        // Recording is over, so the wake lock taken in startRecordingAckTimer is released here.
        if(wakeLock.isHeld())
            wakeLock.release();
    }

    private boolean shouldScrollToSecondLast() {
        // Always false.
        return false;
    }

    public interface ChatFileLoader {
        void openImage(String url, String filename, String fileId, String mimeType, int[] location, int accountType);
        void showOptions(ChatMessage message, MessageFileInfo messageFileInfo, int position,View view);
        void showOptions(String fileid, String filename, String type, String fileUrl, String messageId);

        void hideKeyBoardIfShown();
    }

    public interface ChatSearchMoreMessagesLoader {
        void loadMoreMessagesSearched(long messageIndex, long feedIndex);

        void loadMoreGone(boolean isHidePrevious);
    }

    /**
     * Opens the chat described by the search data and fetches its matches.
     */
    private void applySearchData() {
        // Nothing to do outside search mode.
        if (searchChatObject == null) {
            return;
        }
        chat = chatManager.openChatInSearch(this.searchChatObject);
        // Without a chat or its search info the screen cannot show results, so it is closed.
        if (chat == null || chat.getSearchInfo() == null) {
            Log.e(LOG_TAG, "No chat retrieved for searchChatObject "
                    + (searchChatObject != null ? searchChatObject.toString() : null));
            onBackPressedSync();
        } else {
            isTextSearch = chat.getSearchInfo().isTextSearch();
            isSearch = true;
            searchStringTV.setText(chat.getSearchInfo().getSearchText());
            // Both navigation buttons start hidden.
            searchNextIB.setVisibility(View.GONE);
            searchPreviousIB.setVisibility(View.GONE);
            ConvoInstanceFactory.getInstance(getActivity()).getFeedManager().fetchChat(chat.getChatId(), chat.getSearchInfo().getSearchText(), (matches, userInfo) -> {
                if (matches != null) {
                    updateMatches(matches);
                }
            });
        }
    }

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
    public interface VoiceNotePlayInterface{
        void isplayedVoiceNote(boolean isPlayed);
        void isplayedVoiceNoteAfterRecordingStarted(boolean isPlayed);
    }

    @Override
    public void added(ChatManager chatManager, Chat chat, int i) {

    }

    @Override
    public void moved(ChatManager chatManager, Chat chat, int fromIndex, int toIndex) {

    }

    @Override
    public void usersSyncedInDatabase(UserManager userManager, List<User> syncedUsers, List<User> addedUsers, List<User> markedForDeletionUsers, String apiStatus) {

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

    public void logoutPerformed() {
    }
}
