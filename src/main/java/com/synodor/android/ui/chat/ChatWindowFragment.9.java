package com.synodor.android.ui.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.managers.UserManager;
import com.synodor.android.managers.VoiceNoteMediaPlayerManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.utils.CallSystemMessages;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.PopupWindowChat;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.UserPresence;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jivesoftware.smack.packet.Message;

public class ChatWindowFragment extends ConvoBaseFragment
        implements UserManagerCallback,
        ChatManagerCallback,
        FileSelectionManagerCallback,
        FileUploadManagerCallback,
        ChatOptionsCallback {

    private LinearLayout userMobileStatusLayout;
    private RelativeLayout userStatusLayout;
    private TextView userMobileStatusTV;
    private ImageView presence_status_iv;
    private ImageView audioCallButton;
    final String LOG_TAG = getClass().getName();
    private LinearLayout searchMenuLL;
    TextView nameTV;
    private TextView searchStringTV;
    TextView msgTV;
    private boolean ignoreTextChange;
    boolean isSearch = false;
    private boolean isTextSearch = false;
    ImageView cameraIcon;
    Button newMessageRecBtn;
    ImageView backBtn;
    MultiAutoCompleteTextView messageText;
    android.widget.ImageButton giphyBtn;
    View disabledViewForRemovedUser;
    View rootView;
    SimpleDraweeView messageIV;
    private ImageView delete_message_icon;
    ImageView snippetCancelIV;
    private UserManager userManager = null;
    android.widget.ImageButton optionsButton;
    ChatWindowRecyclerAdapter adapter;
    ChatManager chatManager = null;
    View replyLayout;
    private long firstSentSequenceNumber = -1;
    private android.widget.ImageButton searchCancelIB;
    private android.widget.ImageButton searchNextIB;
    private android.widget.ImageButton searchPreviousIB;
    private VoiceNoteChatComposeView recoding_layout;
    private InviteMemberFragment mInviteMemberFragment = null;
    boolean isKeyBoardShown = false;
    boolean androidMFixPending = false;
    boolean isReplyEnable = false;
    ChatMessage replyObject;
    private ChatMessage replyMessageDetail = null;
    private String chatId = "";
    PopupWindowChat mpopupWindowChat = null;
    Map<Character, List<Object>> atMentionTable = new HashMap<>();
    Chat chat;
    List<ChatMessage> toDeleteMessageList = new ArrayList<>();
    boolean isDeleteClicked = false;
    private Context ctxt;
    boolean closingView = false;
    boolean shouldAnimateClosing = true;
    boolean shouldAnimateOpening = true;


    // Sets up the group options for a user who has joined the chat
    private void chatJoined(View rootView) {

        rootView.findViewById(R.id.add_togroup).setOnClickListener(v -> {

            hideKeyBoard();
            // An open giphy panel is closed before the invite screen is shown.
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
        // Mute is usable only while the chat manager is connected. Add and more are always enabled
        // here.
        enableOption(rootView.findViewById(R.id.mute_group), chatManager.isConnected());
        enableOption(rootView.findViewById(R.id.more), true);
    }


    // Disables writing and group options when the user has left the group
    private void chatLeft(View rootView) {

        // Only group chats are handled here. A participant who has not left gets the adjust-resize
        // soft input mode back.
        if (chat.getChatType() == Chat.ChatType.KChatTypeGroup) {
            if (chat.participantForId((chat.getThisUser().getUserId())).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {

                // Once the user has left, the keyboard is kept hidden and the write bar, send
                // options, mute and add are all shut off.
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

        // A null view is ignored. A disabled option is drawn at half alpha and takes no clicks.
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
        if (chat == null || !isAdded()) {
            return;
        }

        // The fragment can detach before this runnable runs, so isAdded is checked again inside it
        // before the view is touched.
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
        // The back handling is posted to the UI thread so this can be called from other threads.
        UIUtils.safeRunOnUiThread(getActivity(), () -> onBackPressed());
    }

    @Override
    public void onBackPressed() {

        // The permission listener is unregistered first so the activity no longer calls into this
        // fragment after it closes.
        if (permissionListener != null && getActivity() instanceof ConvoMain) {
            ((ConvoMain) getActivity()).removePermissionListener(permissionListener);
        }

        stopRecordingAndPlayingIfAny(true);

        if (ctxt != null) {
            if (VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt) != null) {
                VoiceNoteMediaPlayerManager.Companion.getInstance(ctxt).clearFileProgress();
            }
        }
        // Delete mode counts as active if either the delete icon is visible or the adapter reports
        // a delete click, so both are reset together.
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
            backBtn.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable_2.back_btn_drawable));
            messageText.setCursorVisible(true);
            // In delete-selection mode, back only leaves selection mode and stays in the chat. It
            // goes on to close the window only when closingView is set.
            if (!closingView)
                return;
        }

        if (mpopupWindowChat != null) {
            mpopupWindowChat.dismiss();
        }

        hideKeyBoard();
        // Closing waits 100 ms after the keyboard is hidden. The activity can be gone by the time
        // this runs, so it is checked again here.
        rootView.postDelayed(() -> {
            if (getActivity() == null || getActivity().isDestroyed()) {
                return;
            }
            close();
            // -1 means no sent sequence number was recorded, so nothing is flushed. Any value from
            // 0 up flushes thumbnails up to that number.
            if (chat != null && firstSentSequenceNumber >= 0) {
                chat.flushThumbnailsTillSequenceNumber(firstSentSequenceNumber);
            }
        }, 100);
    }

    private void updateStatus(User user) {
        if (chat != null && chat.getChatType() != null) {
            if (chat.isP2PChat()) {
                toggleStatus(user);

            } else {
                hidePresenceStatus(rootView);
            }
        }
    }

    private void toggleStatus(User user) {
        // The mobile layout is used when the user is on a mobile device with presence status other
        // than 1, or has status 1 with hasMobile "1". In every other case the presence shape is
        // shown instead.
        if ((user.getDevice() == UserPresence.Device.mobile && user.getPresenceStatus() != 1)
                || (user.getPresenceStatus() == 1 && user.getHasMobile().equals("1"))) {

            userMobileStatusLayout.setVisibility(View.VISIBLE);
            userStatusLayout.setVisibility(View.GONE);
            // Presence status 4, or a missing or empty last ping time, hides the time text.
            if (user.getPresenceStatus() != 4 && user.getLastPingTime() != null
                    && user.getLastPingTime().length() > 0) {

                userMobileStatusTV.setVisibility(View.VISIBLE);
                // The text is built from the current UTC timestamp and the user's last ping time.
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
        // Only a non-empty draft is restored, with the cursor placed after its last character.
        if (draft != null && draft.length() > 0) {
            ignoreTextChange = true;
            messageText.setRichTextEditing(true, draft);
            messageText.setSelection(messageText.getText().length());
        }

    }


    @Override
    public void failedToSendMessageInChat(final ChatManager chatManager, final ChatMessage chatMessage, final Chat chat, int error) {
        updateUi();
        if (chatMessage != null) {
            removeMessageIfDeleted(chatMessage);

        }
        // A call system message that fails to send is cancelled in the chat manager.
        if (chatMessage != null && CallSystemMessages.isCallSystemMessage(chatMessage.getSystemMessage()) && chatManager != null) {
            chatManager.cancelMessage(chatMessage, chat);
        }
    }

    private void removeMessageIfDeleted(final ChatMessage chatMessage) {
        int index = getMessages().indexOf(chatMessage.getLinked_message());
        // indexOf gives -1 when the linked message is not in the loaded list, and that case is
        // skipped.
        if (index > -1) {                          //Index Check For crash
            if (getMessages().get(index).getIs_deleted() != null && getMessages().get(index).getIs_deleted().equals("2") && chatManager != null) {

                DialogsUtil.DialogButtons btn = new DialogsUtil.DialogButtons(getString(R.string.ok), null, null) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pending message is cancelled only when the dialog reports button 1.
                        if (which == 1) {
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

        if (setVisibility) {

            // The search menu is shown only when the search text is not empty. The three button
            // listeners are attached on every visible call.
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

        isSearch = false;
        isTextSearch = false;
        adapter.setSearch(isSearch);
        // The adapter's match sequence number goes back to 0 once search ends.
        adapter.setSearchMatchingSeqNumber(0);
        // Search is closed in the chat manager before the chat is opened again.
        chatManager.chatSearchClosed(chat);
        chatManager.chatOpened(chat);
        updateUi();
        optionsButton.setVisibility(View.VISIBLE);
        searchMenuLL.setVisibility(View.GONE);
        snippetCancelIV.setVisibility(View.GONE);

    }

    private void saveMessageDraft(String messageText) {
        chat.setMessageDraft(messageText);
    }

    private void saveRecording(Boolean isRecordFileSaved) {

        // The Boolean is unboxed here, so the argument must not be null.
        if (isRecordFileSaved) {
            Uri absolutePath = recoding_layout.getFinalFileUri();
            chat.setRecordingUri(absolutePath);
            chat.setRecordingPauseTime(recoding_layout.getTimeBuff());
        } else {
            // Without a saved file, the chat's recording uri and pause time are both cleared.
            chat.setRecordingUri(null);
            chat.setRecordingPauseTime(0);
        }
    }

    public void hideKeyBoard() {
        // The keyboard is hidden only if it is tracked as shown.
        if (isKeyBoardShown) {
            hideKeyBoard(messageText);
        }
    }

    public static void replyPrivately(String chatId, String fromId, int position, ChatMessage replyObject) {
        // A null chat id opens nothing.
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
        androidMFixPending = true;
        // The file is tagged with this chat's id and marked as a chat file before the manager gets
        // it.
        file.setItemId(chat.getChatId());
        file.setChat(true);

        ChatManager manager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();

        // With a reply open, the file is sent with the reply object, and then the reply bar is
        // closed and the flag cleared.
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
        ConvoInstanceFactory.getInstance(getActivity()).getChatManager().onFileDataChanged(file);
    }


    public void setShouldAnimateOpening(boolean shouldAnimate) {
        shouldAnimateOpening = shouldAnimate;
    }

    @Override
    public boolean shouldAnimateOpening() {
        // Animation plays only while the fragment is not yet added, so a fragment already attached
        // never slides in again, even if the flag is still true.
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

        // The short form only hides the bar, passing empty text, position 0 and no file.
        replyEnable(visibility, "", 0, false, "", "", false);
    }

    final void replyEnable(int visibility, String replyMsg, int replyMsgPosition, boolean isFile, String thumbUrl, String fileExt, boolean isVoiceNote) {

        replyLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {

            if (newMessageRecBtn != null) {
                newMessageRecBtn.setVisibility(View.GONE);
            }
            // The keyboard is raised only when the voice recording layout is gone, so it does not
            // cover an active recording.
            if (recoding_layout != null && recoding_layout.getVisibility() == View.GONE) {
                showKeyboard();
            }

            isReplyEnable = true;
            // The reply source depends on chatId. A non-empty chatId takes replyMessageDetail. An
            // empty one takes the message at replyMsgPosition in this chat's list.
            if (chatId != null && !chatId.equals("")) {

                replyObject = replyMessageDetail;
                // A reply to a message whose deleted flag is "2" is dropped. The bar is hidden, a
                // dialog is shown, and nothing else in the bar is filled in.
                if (replyObject.getIs_deleted() != null && replyObject.getIs_deleted().equals("2")) {
                    replyCancel();
                    replyEnable(View.GONE);
                    deletedMsgDialog();
                    return;
                }

                replyObject.setChatId(chatId);
                // The chat type picks the XMPP message type: P2P chats use chat, all others use
                // groupchat.
                if (chatManager.getChat(chatId).getChatType().equals(Chat.ChatType.KChatTypeP2P)) {
                    replyObject.setChatType(Message.Type.chat);
                } else {
                    replyObject.setChatType(Message.Type.groupchat);
                }
            } else {
                replyObject = (ChatMessage) getMessages().get(replyMsgPosition);
                replyObject.setChatId(chat.getChatId());

                if (chat.getChatType().equals(Chat.ChatType.KChatTypeP2P)) {
                    replyObject.setChatType(Message.Type.chat);

                } else {
                    replyObject.setChatType(Message.Type.groupchat);
                }
            }

            msgTV.setText(replyObject.getHtmlParsedMessageText());
            msgTV.setText(replyMsg);
            msgTV.setEnabled(false);
            msgTV.setMaxLines(2);
            msgTV.setEllipsize(TextUtils.TruncateAt.END);
            msgTV.setHorizontallyScrolling(false);
            // The sender name is set only for a known user with a display name. Your own messages
            // read "You", and otherwise the previous name stays.
            if (userManager.getUserFromId(replyObject.getSenderId()) != null
                    && userManager.getUserFromId(replyObject.getSenderId()).getDisplayName() != null) {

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

            // File replies show the upper-cased file type. A gif gets the file icon, a voice file
            // shows its duration in black, a non-voice-note media file whose type and format are
            // not "other" gets the camera icon, and anything else gets the file icon. The
            // thumbnail is loaded in every file case.
            if (isFile) {
                messageIV.setVisibility(View.VISIBLE);
                cameraIcon.setVisibility(View.VISIBLE);

                msgTV.setText(replyObject.getFileInfo().getType().toUpperCase());
                msgTV.setTextColor(getActivity().getResources().getColor(R.color.reply__from_other_msg_color));
                if (replyObject.getFileInfo().getType().equalsIgnoreCase("gif")) {

                    cameraIcon.setImageResource(R.drawable_2.ic_file_icon);
                    msgTV.setText(replyObject.getFileInfo().getType().toUpperCase());

                } else if (replyObject.getFileInfo().is_voice()) {
                    cameraIcon.setImageResource(R.drawable_2.ic_mic_blue_audio);
                    String duration = TimeUtils.millisecondsToTime(replyObject.getFileInfo().getDuration());
                    msgTV.setText(duration);
                    msgTV.setTextColor(getActivity().getResources().getColor(R.color.black));

                } else if (!isVoiceNote && !replyObject.getFileInfo().getType().toLowerCase().equalsIgnoreCase("other")
                        && !replyObject.getFileInfo().getFormat().toLowerCase().equalsIgnoreCase("other")) {

                    cameraIcon.setImageResource(R.drawable_2.camera_gray);
                } else {
                    cameraIcon.setImageResource(R.drawable_2.ic_file_icon);
                }
                FrescoLoader.load(messageIV, thumbUrl, null, 0);
            }
        }
    }

    private int getHighlightedMessage(ChatMessage mHighlightedMessageDetail) {
        if (mHighlightedMessageDetail != null) {
            // This is a linear scan by sequence number that returns the first match. It returns -1
            // for a null message or when no message matches.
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

        // The table is cleared first, so non-group chats end with an empty table, and suggestions
        // are only pushed for group chats.
        atMentionTable.clear();

        if (thisChat.getChatType() == Chat.ChatType.KChatTypeGroup) {

            List<Object> thisParticipants = new ArrayList<>();
            for (Object participant : thisChat.getParticipants().values()) {
                ChatParticipant cp = (ChatParticipant) participant;
                User currentUser = userManager.getUserFromId(cp.getUserId());
                // Suggestions leave out this user and anyone who has left the group.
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
}
