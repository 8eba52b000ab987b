package com.synodor.android.ui.chat;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.managers.InviteService;
import com.synodor.android.managers.UserManager;
import com.synodor.android.managers.VoiceNoteMediaPlayerManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMatches;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.ArrayList;
import java.util.List;

public class ChatWindowFragment extends ConvoBaseFragment implements UserManagerCallback, ChatManagerCallback, FileSelectionManagerCallback, FileUploadManagerCallback, ChatOptionsCallback {

    ChatWindowRecyclerAdapter adapter;
    Chat chat;
    android.widget.ImageButton giphyBtn;
    private InviteService inviteService;
    LinearLayoutManager linearLayoutManager;
    RecyclerView messageListView;
    boolean recentEmojiFooterVisible;
    private VoiceNoteChatComposeView recoding_layout;
    ChatMessage replyObject;
    View rootView;
    ImageView snippetCancelIV;
    private TextView titleTV;
    private UserManager userManager = null;
    ChatManager chatManager = null;

    AlertDialog textDialog;
    /**
     * These flags are static, so every instance of this fragment shares them. A send clears
     * seenAck, and a server acknowledgement sets msgRcvAtServer.
     */
    public static boolean seenAck = false;
    public static boolean msgRcvAtServer = false;
    private Context ctxt;
    boolean isSearch = false;
    private boolean isTextSearch = false;
    private TextView searchOccurencesTV;
    private TextView searchStringTV;
    private android.widget.ImageButton searchNextIB;
    private android.widget.ImageButton searchPreviousIB;
    private long firstSentSequenceNumber = -1;
    private boolean isDummyChat = false;

    boolean isReplyEnable = false;
    boolean deleteDialogShown = false;


    void launchGroupChatSettingsFragment() {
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
        bundle.putSerializable("Chat", chat);
        fragment.setArguments(bundle);
        fragment.setOverlay(true);
        fragment.setAnimateClosing(true);
        ConvoMain.addAndShowFragmentInCurrentTab(fragment);
        hideKeyBoard();
    }

    /**
     * The recorder is stopped only while its layout is visible. The shared voice-note player is
     * stopped whenever a context exists, and the recorder is always released.
     */
    private void stopRecordingAndPlayingIfAny(boolean z) {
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
    }

    void leaveConfirm() {
        String title = getResources().getString(R.string.leave_dialog_title);
        String message = getResources().getString(R.string.leave_dialog_message);
        DialogsUtil.buildAlertDialog(getContext(), message, title, new DialogsUtil.DialogButtons(getString(R.string.btn_leave_group_chat_leave), null, getString(R.string.btn_leave_group_chat_cancel)) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 1 is the first (leave) button of DialogButtons
                if (which == 1) leaveGroup();
            }
        }).show();
    }

    void leaveGroup() {
        if (isSearch)
            cancelChatSearch();

        rootView.findViewById(R.id.bottom_write_bar_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.send_options_bar).setVisibility(View.GONE);
        this.chatManager.leaveChat(this.chat);
        hideEmojiAndClearComposingParticipants();
        MixPanelEventSender.sendLeaveChatEvent();
        hideKeyBoard();

        // An open GIF panel is closed along with the input bars.
        if (giphyBtn.isSelected())showGiphyView(false,false);
         chatLeft(rootView);
    }


    private String[] GROUP_MORE_OPTIONS;
    private ConvoOptionsDialog alertDialogGroup;

    private void initializeGroupMoreOptions(final View view) {

        alertDialogGroup = new ConvoOptionsDialog(getActivity());
        alertDialogGroup.setTypeface(FontsUtil.openSansReg);
        alertDialogGroup.setItems(GROUP_MORE_OPTIONS, which -> {
                // Once the group has been left, every menu item does nothing.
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
                        // The rename dialog is built once and reused. chatTitleRenameDoneBtn
                        // exists only after the first build.
                        if (textDialog == null) {
                            createRenameTitleDialog(hint);
                        } else {
                            textDialog.show();
                        }
                        // A default title is not prefilled, so save stays disabled until text is
                        // typed.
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

    MultiAutoCompleteTextView chatTitleRenameEditText;
    View chatTitleRenameDoneBtn;

    void createRenameTitleDialog(String title) {
        initChatTitleRenameEditText(title);
        DialogsUtil.DialogButtons buttons = new DialogsUtil.DialogButtons("Save", null, "Cancel") {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // 1 is the save button, 2 and 3 close the dialog
                switch (which) {
                    case 1:
                        // Blocked words are checked against the field before saving. Empty text
                        // disables save instead of renaming.
                        BlockWordUtil.comapreEditableWithBlockListwithoutspace(chatTitleRenameEditText.getText(), chatTitleRenameEditText);
                        if (chatTitleRenameEditText.getText().toString().length() < 1) {
                            chatTitleRenameDoneBtn.setEnabled(false);
                        } else
                            updateChatTitle(chatTitleRenameEditText.getText().toString());
                        break;

                    case 2:
                    case 3:
                        dialogInterface.dismiss();
                    default:
                        break;
                }
            }
        };
        textDialog = DialogsUtil.buildTextDialog(getContext(), null, null, buttons, chatTitleRenameEditText);
        textDialog.show();
        // AlertDialog creates its buttons when shown, so the button is fetched after show().
        chatTitleRenameDoneBtn = textDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    }


    private void initChatTitleRenameEditText(String title) {

        LayoutInflater layoutInflater
                = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        chatTitleRenameEditText = (MultiAutoCompleteTextView) layoutInflater.inflate(R.layout.dialog_edit_text_layout, null);
        chatTitleRenameEditText.setHint(title);
        chatTitleRenameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only titles count as empty and disable save.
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
                // The Done key dismisses the dialog before saving. Returning false lets the
                // editor's default handling continue.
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
        // The options dialog is rebuilt on every open.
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
        // Chat manager callbacks may arrive off the main thread. The title and call-button updates
        // touch views, so they are posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            chatTitleUpdated(chatManager, chat);
            makeVideoCallButtonVisibleMaybe();
            makeAudioAndVideoCallButtonDisableMaybe();
        });

    }

    @Override
    public void loaded(ChatManager chatManager, Chat chat) {
        // A placeholder chat finishes its menu, attachment and voice setup when the real chat
        // loads. The flag is then cleared so this runs only once.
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

        boolean isFileInfo = message.getFileInfo() != null ? true : false;

        if (chat.equals(this.chat)) {
            if(getActivity()!=null)
            getActivity().runOnUiThread(() -> {
                seenAck = false;
                // Read before updateUi() so the scroll choice reflects the footer state at the
                // moment the message was sent.
                boolean scrollToBottom = !recentEmojiFooterVisible;
                updateUi();
                if (scrollToBottom) {
                    // File messages scroll through post(), which waits for the next message-queue
                    // pass after updateUi() has reached the list. Text messages scroll at once.
                    if (isFileInfo) {
                        messageListView.post(() -> linearLayoutManager.scrollToPositionWithOffset(getListAdapterCount() - 1, 0));
                    } else {
                        linearLayoutManager.scrollToPositionWithOffset(getListAdapterCount() - 1, 0);
                    }

                } else messageListView.scrollToPosition(getListAdapterCount() - 1);
                // Sending ends any search. getMessages() then switches from the search list back
                // to the full chat list, so the scroll to the last item is repeated against the
                // new count.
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

    /**
     * Returns 0 when the list or its adapter is not set yet. Callers subtract 1 to reach the last
     * position.
     */
    int getListAdapterCount() {
        if (this.messageListView != null && this.messageListView.getAdapter() != null) {
            return this.messageListView.getAdapter().getItemCount();
        }
        return 0;
    }

    /**
     * On a P2P invite whose first returned user's email equals the other participant's user id,
     * this opens a chat with that user. It resends, as text only, every message this user sent in
     * the invite chat, then switches the fragment to the new chat.
     */
    private void sendInvite() {
        chat.setWaitingForInviteResponse(true);
        inviteService.inviteUsersInChat(chat, new Callback<List<User>>() {
            @Override
            public void call(List<User> result, int errorCode) {
                chat.setWaitingForInviteResponse(false);
                // Only P2P chats with at least one returned user go on. Group invites just clear
                // the waiting flag.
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
                                    // Only messages sent by this user are resent, and only their
                                    // text.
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
        // Matches for any other chat are ignored.
        if (chat != null && chat.getChatId().equals(matches.chatId)) {
            this.chatManager.receivedSearchMatches(matches.matches, chat);
        }
    }

    public List<ChatMessage> getMessages() {
        // The search list is used only when search info exists and the chat is in search mode.
        // Positions passed to the list must be looked up in the same list this returns.
        if (this.chat.getSearchInfo() != null && this.chat.isSearch()) {
            return chat.getSearchInfo().getMessages();
        }

        return chat.getMessages();
    }

    /**
     * The index is zero-based but shown one-based. Index 2 of 5 displays "3 of 5". An index of -1
     * leaves the previous text in place.
     */
    private void setSearchOccurencesText(int occurencePos, int totalOccurences) {

        if (occurencePos != -1)
            this.searchOccurencesTV.setText((occurencePos + 1) + " of " + totalOccurences);
    }

    private ChatMessage scrollMessage;

    @Override
    public void fetchedSearchMessagesInChat(ChatManager chatManager, Chat chat, ChatMessage message, boolean addAtEnd) {
        if (isAdded()) {
            UIUtils.safeRunOnUiThread(getActivity(), () -> {
                // When a matched message has is_deleted equal to "2" and the dialog has not been
                // shown yet, the dialog opens and nothing is highlighted or scrolled.
                if (message.getIs_deleted() != null && message.getIs_deleted().equals("2") && !deleteDialogShown) {
                    deletedMsgDialog();
                    return;
                }
                this.adapter.setSearchMatchingSeqNumber(message.getSequenceNumber());

                // Next and previous are shown only when there is more than one match. Nothing here
                // hides them again.
                if (chat.getSearchInfo().getMatchCount() > 1) {
                    searchNextIB.setVisibility(View.VISIBLE);
                    searchPreviousIB.setVisibility(View.VISIBLE);
                }

                this.setSearchOccurencesText(chat.getSearchInfo().getCurrentMatchIndex(), chat.getSearchInfo().getMatchCount());
                this.updateUi();

                // Scrolling is handled differently for text search and other searches
                if (isTextSearch) {
                    // The position comes from the search info list, which the adapter shows while
                    // searching. The scroll waits 1000 ms before running.
                    final int indexOfCurrentMessage = chat.getSearchInfo().getMessages().indexOf(message);
                    new Handler().postDelayed(() -> messageListView.scrollToPosition(indexOfCurrentMessage), 1000);
                } else messageListView.smoothScrollToPosition(0);
            });

        }
    }

    @Override
    public void receivedSearchMatchesForChat(ChatManager chatManager, Chat chat) {
        if (this.chat != null && this.chat.getChatId().equals(chat.getChatId())) {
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
            // The cancel icon appears only while online and when the last loaded search message
            // has a sequence number below the chat's maximum. This reads the last element, so the
            // search list must not be empty here.
            if (getMessages().get(getMessages().size() - 1).getSequenceNumber() < chat.getMaxSequenceNumber() && ConvoInstanceFactory.isNetworkConnected()) {
                snippetCancelIV.setVisibility(View.VISIBLE);
            } else snippetCancelIV.setVisibility(View.GONE);
            if (searchStringTV.getText()!=null && searchStringTV.getText().equals("")) {
                new Handler().postDelayed(() -> {
                    adapter.setSearchMatchingSeqNumber(0L);
                    adapter.setSearch(false);
                    adapter.notifyDataSetChanged();
                }, 4000);
            }
            // A pending scroll target is used once and then cleared.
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
        if (chat.getChatId().equals(this.chat.getChatId())) {
            if (titleTV != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    titleTV.setText(chat.getTitle());
                });
            }
        }
        // The at-mention table is rebuilt only for this chat and only when its participants are
        // known.
        if (chat.getChatId().equals(this.chat.getChatId()) && chat.getParticipants() != null) {
            updateAtMentionTable(chat);
        }
    }

    @Override
    public void chatUpdate(ArrayList<String> activeRoster) {
        seenStatus(this.chat);
        if (this.chat.isSearch()) {
            // The entries of activeRoster are used as message ids. The first one is looked up
            // before cancelChatSearch(), but its position is taken afterwards from the full
            // message list.
            ChatMessage scrollMessage = activeRoster.size() > 0 ? this.chat.getMessagesMap().get(activeRoster.get(0)) : null;
            cancelChatSearch();
            if (scrollMessage != null) {
                int i = getMessages().indexOf(this.chat.getMessagesMap().get(activeRoster.get(0)));
                messageListView.scrollToPosition(i);
            }
        } else
            updateUi();
        // If the message being replied to is among the updated ids, the reply bar is closed.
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
            // -1 means no send in this chat has been acknowledged yet. Only the first acknowledged
            // sequence number is kept.
            if (firstSentSequenceNumber == -1) {
                firstSentSequenceNumber = message.getSequenceNumber();
            }
            msgRcvAtServer = true;
            // Only messages without file info are redrawn on the server acknowledgement.
            if (message.getFileInfo() == null) {
                notifyItemChanged(message);
            }

            // A group "left" message acknowledged by the server refreshes the more button.
            if ((chat.getChatType().equals(Chat.ChatType.KChatTypeGroup)) && message.getMessageType().equals(ChatMessage.MessageType.KMessageTypeLeft))
                updateMoreButton();
        }
    }
}
