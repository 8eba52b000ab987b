package com.synodor.android.ui.chat;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.ChatRecordToolTip;
import com.synodor.android.ui.widget.CnvMaterialDialog;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.ImageButton;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.EmojisUtil;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ChatWindowFragment extends ConvoBaseFragment implements UserManagerCallback,ChatManagerCallback,FileSelectionManagerCallback,
		FileUploadManagerCallback, ChatOptionsCallback{


	private Context ctxt;
	RecyclerView messageListView;
	TextView msgTV;
	ChatWindowRecyclerAdapter adapter;
	TextView nameTV;
	MultiAutoCompleteTextView messageText;
	android.widget.ImageButton textBtn;
	private UserManager userManager = null;
	ChatManager chatManager = null;
	String chatorUserId = null;
	private boolean isUserIdPassed = false;
	private ConvoOptionsDialog pickFileDialog = null;
	int selectedMsgIndex = -1;
	GiphyView giphyView;
	android.widget.ImageButton giphyBtn;
	private ConvoOptionsDialog alertDialogP2P;
	boolean initialScrollComplete = false;
	private boolean isDummyChat = false;
	boolean isReplyEnable = false;
	LinearLayoutManager linearLayoutManager;
	int lastVisiblePosition;
	int listItemCount;
	/**
	 * A row's upload progress bar is found by using the message's row id as its view tag. The
	 * adapter must tag each bar that way for progress to land on the right row.
	 */
	private ChatFileLoader chatFileLoader = new ChatFileLoader() {
		@Override
		public void loadFileAndDownload(ChatMessage chatMessage, String path, boolean fileExist) {
			chatManager.loadFileInMessage(chatMessage,true,path,fileExist);
		}
		@Override
		public void updateUploadFileProgress(ChatMessage chatMessage, int progress) {
			((ProgressBar)messageListView.findViewWithTag(chatMessage.getRowId())).setProgress(progress);
		}

	};
	long listValuesUpdateTime;
	int lastItemVisibleHeight;

	@Override
	public void onBottomBarVisibilityChanged(boolean isVisible) {
		// The list moves to the bottom while bottomBarVisibile still holds the previous value.
		if(isVisible) {
			moveToBottom(100);
		}
		bottomBarVisibile = isVisible;
	}

	private void showInactiveUserToolTipMaybe() {
		User otherUser = getOtherUser();
		if ((otherUser == null) || !chat.isP2PChat()) {
			return;
		}
		// The tooltip is shown for invite chats or for another user whose status is "INVITED".
		// Nothing here hides it again.
		if (chat.isInviteChat() || "INVITED".equals(otherUser.getStatus())) {
			invitedUserChatWindowTooltip.setVisibility(View.VISIBLE);
			invitedUserChatWindowTooltip.setText(
					ctxt.getString(R.string.invited_user_chat_window_tooltip, otherUser.getDisplayName()));
			invitedUserChatWindowTooltipBottomBorder.setVisibility(View.VISIBLE);
		}
	}

	private void scrollToBottom(final boolean openKeyboard) {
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
		recentEmojiContainer.setVisibility(View.GONE);
		clearComposingFooters();
	}

	private void clearComposingFooters() {
		List<ChatParticipant> composingParticipants = chat.getComposingParticipants();
		// The composing-ended callback fires only when someone was actually composing.
		if ((composingParticipants != null) && !composingParticipants.isEmpty()) {
			chat.clearAllComposing();
			composingEnded(null, chat);
		}
	}

	/**
	 * A chat with null or empty participants counts as a dummy chat.
	 */
	boolean isDummyChat() {
		return chat.getParticipants() == null || chat.getParticipants().size() == 0;
	}

	void updateLastListItemPositionInfo() {
		if (!initialized) {
			return;
		}
		lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
		listItemCount = getListAdapterCount();
		if (lastVisiblePosition <= listItemCount - 1) {
			listValuesUpdateTime = System.currentTimeMillis();
			View view = getLastListItem();
			if (view != null) {
				// Distance from the list's bottom edge to the top of the last child. For example,
				// a bottom of 1800 and a child top of 1650 give 150 px.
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
			// The message count is one past the last index, so this marks the end of the list
			// while the keyboard opens.
			lastVisiblePosition = chat.getMessages().size();
		}
		long currentTimeMillis = System.currentTimeMillis();
		if (!isRecentEmojiFooterVisible()) {
			if ((listValuesUpdateTime - currentTimeMillis) < 500) {
				updateLastListItemPositionInfo();
				listValuesUpdateTime = 0;
			}
		}
	}

	int emojiViewSize() {
		// The size is read lazily and cached. A value of 0 means it has not been read yet, and
		// while no context is attached it stays 0 and is retried on the next call.
		if (emojiViewSize == 0 && getContext() != null) {
			emojiViewSize =
					getContext().getResources().getDimensionPixelSize(R.dimen.chat_window_recent_emoji_view_size);
		}
		return emojiViewSize;
	}

	float direction;

	private void hideBottomBar(int distanceY) {
		float offsetDiff = this.direction;
		recentEmojiContainer.getMeasuredHeight();
		emojiViewSize();
		// A positive direction hides the emoji row and a negative one shows it, unless distanceY
		// is 1. A zero direction leaves it as it is.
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
				if (isUserRemovedFromNetwork()) {
					return;
				}
				MixPanelEventSender.sendTapOnRecentEmoji();
				// An open reply is closed before the delete-mode check, so it closes even when no
				// emoji is sent.
				if (replyObject != null) {
					replyEnable(View.GONE);
				}
				if (adapter.isDeleteClick()) {
					return;
				}

				final String emoji = ((TextView)v).getText().toString();
				// Passing false keeps whatever the user has typed in the message box when an emoji
				// is tapped.
				sendMessage(emoji, false, replyObject);
			}
		};
	}

	/**
	 * Resolves the chat once, trying the search object first, then a user id (looked up if no user
	 * is held), then a chat id. If nothing is found, chat stays null and the next call tries
	 * again.
	 */
	private Chat getChat() {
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
				Chat object = chatManager.getChat(chatorUserId, true);
				if (object != null)
					chat = object;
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
		// Runs before the adapter is built, so the adapter is created over participants whose last
		// seen numbers are already adjusted.
		seenStatus(chat);
		ChatSearchMoreMessagesLoader loader = chatSearchMoreMessagesLoader;
		VoiceNotePlayInterface record = voiceNotePlayInterface;
		return new ChatWindowRecyclerAdapter(ctxt, chat, getActivity(), isSearch, 0,
				linkMovementMethod, loader, chatFileLoader, getRecentEmojiClickListener(),record
		);
	}

	/**
	 * Walks each participant's last seen sequence number back past system messages and messages
	 * whose is_deleted is "2". For example, if 12 and 11 are system messages and 10 is a normal
	 * one, a last seen of 12 becomes 10. The walk stops at 0 or at a number with no message in the
	 * map, and it changes the participant objects in place.
	 */
	private void seenStatus(Chat chatObject) {
		Collection<ChatParticipant> participants = chatObject.getParticipants().values();

		ChatMessage latestMessage  = null;
		for (ChatParticipant participant : participants) {
			latestMessage = (ChatMessage) chatObject.getMessagesMapWithSeqKey().
				get(participant.getLastSeenMessageSequenceNumber());
			// Step the participant's last seen sequence back past system and deleted messages
			while (latestMessage != null &&
				(latestMessage.isSystem() || (latestMessage.getIs_deleted() != null &&
					latestMessage.getIs_deleted().equals("2")))
				&& (participant.getLastSeenMessageSequenceNumber() > 0)) {
				participant.setLastSeenMessageSequenceNumber(participant.getLastSeenMessageSequenceNumber() - 1);
				latestMessage = (ChatMessage) chatObject.getMessagesMapWithSeqKey().
					get(participant.getLastSeenMessageSequenceNumber());
			}
		}
	}

	private void updateChat(Chat changedChat) {
		this.chat = changedChat;
		// The adapter must get the new chat before the UI is refreshed from it.
		adapter.setChat(chat);
		updateUi();
	}

	private void hideExtraViews() {
		// Nothing is hidden until the first scroll has finished.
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

	ChatMessage replyObject;
	View rootView;
	private android.widget.ImageButton cameraBtn;
	private ImageView recordVoiceNote;

	boolean bottomBarVisibile;

	private TextView titleTV;
	private TextView userMobileStatusTV;
	private TextView invitedUserChatWindowTooltip;
	private View invitedUserChatWindowTooltipBottomBorder;
	boolean isSearch = false;
	Map<String, Object> searchChatObject;
	LinearLayout recentEmojiContainer;
	private int emojiViewSize;
	private ImageButton attachBtn;
	Chat chat;
	private ConvoLinkMovementMethod linkMovementMethod;
	void hideMenuTray(){
		if (rootView.findViewById(R.id.p2p_menu_tray).getVisibility() == View.VISIBLE) {
			rootView.findViewById(R.id.p2p_menu_tray).setVisibility(View.GONE);
		}
		if (rootView.findViewById(R.id.group_menu_tray).getVisibility() == View.VISIBLE) {
			rootView.findViewById(R.id.group_menu_tray).setVisibility(View.GONE);
		}
	}
	void showGiphyView(boolean show, boolean showKeyboard) {
		giphyBtn.setSelected(show);
		if (show) {
			giphyBtn.setImageDrawable(
					ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_blue)));
			textBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.abc_gray));
			giphyView.setVisibility(View.VISIBLE);
		} else {
			giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
		}
		// After 300 ms the giphy view follows the button's selection at that moment, not the show
		// argument. A toggle made within the delay therefore wins.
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
		// Keyboards are opened only in portrait. With giphy selected, the giphy view's own
		// keyboard is used instead of the message box's.
		if (giphyBtn.isSelected() && UIUtils.isPortrait()) {
			giphyView.showKeyboard(true);
		} else if (showKeyboard && UIUtils.isPortrait()) {
			showKeyboard();
		} else if (!giphyBtn.isSelected() && !showKeyboard) {
			hideKeyBoard(messageText);
		}

		// The text button is highlighted only when giphy is off and the keyboard was asked for.
		boolean textButtonHighlighted = false;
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
		// The voice note button is shown only when the network settings enable it. If the login
		// data or settings are missing, its visibility is left as it was.
		if (ConvoInstanceFactory.getInstance().getAppSessionManager() != null
				&& ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null) {

			LoginData loginData = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData();
			if (loginData != null && loginData.getNetwork_settings() != null) {
				if (loginData.getNetwork_settings().isVoiceNoteEnabled()) {
					recordVoiceNote.setVisibility(View.VISIBLE);
					if (ConvoInstanceFactory.getInstance(ctxt) != null
							&& ConvoInstanceFactory.getInstance(ctxt).getAppSessionManager() != null) {
						// The tooltip appears only on the first window after a new login. The flag
						// is cleared at once, and the popup's second call runs 2000 ms later.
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
		// Invite chats and dummy chats get no camera, attachment or giphy options.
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
		if (pickFileDialog == null) {
			pickFileDialog = new ConvoOptionsDialog(getActivity());
			pickFileDialog.setTypeface(FontsUtil.openSansReg);
			String[] fileOptions = { "Launch Camera", "Choose from Gallery" };
			pickFileDialog.setItems(fileOptions, new ConvoOptionsDialog.OnClickListener() {
				@Override
				public void onClick(int position) {
					// Position 0 picks the camera and 1 the gallery. Any other position does
					// nothing, and the source strings are passed with their exact case.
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

		// Text made only of whitespace is not sent, and the new-message timer is not reset for it.
		if (messageText.getText().toString().trim().length() > 0) {
			String msg = CustomTextUtils.getParsedMessageForChat(messageText.getText());

			if (isReplyEnable) {
				sendMessage(msg, replyObject);
			} else {
				sendMessage(msg, null);
			}
			resetNewTimer();
		}
	}

	public void sendMessage(String msg,ChatMessage eventMessage){
		sendMessage(msg, true, eventMessage);
	}

	public void sendMessage(String msg,boolean clearMessageText,  ChatMessage eventMessage) {
		// Reply state is cleared and recent emojis are updated even for blank text. Only text that
		// is not all whitespace is sent, and the box is cleared only after a send.
		replyCancel();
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
		// A messageId of -1 means no reply detail is held. After a cancel, chatId becomes null
		// rather than its starting empty string.
		if (messageId != -1) {
			messageId = -1;
			replyMessageDetail = null;
			chatId = null;
		}
	}

	CharSequence selectedMessage = null;
	final void copyMessage(CharSequence message,int position) {
		// Only plain text messages without a file, at an index inside the list, can be copied.
		// Text passed in by the caller wins over the stored message converted from HTML.
		if (getMessages().size() > 0 && position >= 0 && position < getMessages().size()
				&& getMessages().get(position).getMessageType().equals(ChatMessage.MessageType.KMessageTypeMessage)
				&& getMessages().get(position).getFileInfo() == null) {
			selectedMsgIndex = position;
			String messageToCopy = "";
			selectedMessage = message;
			if(isSearch) {
				messageToCopy = HtmlParserUtil.htmlToText(((ChatMessage) chat.getSearchInfo().getMessages().get(selectedMsgIndex)).getMessageText());
			}
			else {
				messageToCopy = HtmlParserUtil.htmlToText(((ChatMessage) chat.getMessages().get(selectedMsgIndex)).getMessageText());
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
			// An immediate request shows the keyboard with no delay, otherwise after 200 ms. The
			// selection reset below runs even when there is no activity.
			SoftKeyboard.showKeyBoardWithTouchEvent(getContext(), messageText, immediate ? 0 : 200);
		}
		SoftKeyboard.resetSelection(messageText, false);
	}

	boolean isKeyBoardShown = false;
	private boolean initialized = false;
	private User chatUser;

	private String chatId = "";
	private int messageId = -1;
	private ChatMessage replyMessageDetail = null;

	private void mayBeStartCall(final Intent intent) {
		if (intent == null) {
			return;
		}
		final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
		String[] buttonTitles = {ctxt.getString(R.string.dont_call), ctxt.getString(R.string.call)};
		if (instance != null) {
			final AppSessionManager appSessionManager = instance.getAppSessionManager();
			// The carrier rates notice is marked as seen only on the positive button. Declining
			// keeps it coming back on the next call.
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
		this.alertDialogP2P = new ConvoOptionsDialog(getActivity());
		this.alertDialogP2P.setTypeface(FontsUtil.openSansReg);
		this.alertDialogP2P.setItems(numbers.toArray(new String[numbers.size()]), new ConvoOptionsDialog.OnClickListener() {
			@Override public void onClick(int position) {
				// Positions past the end of the number list are ignored.
				if (position < numbers.size()) {
					MixPanelEventSender.sendTapOnPhoneNumber();
					final Intent intent = new Intent(Intent.ACTION_DIAL);
					final String phoneNumber = numbers.get(position);
					intent.setData(Uri.parse("tel:" + phoneNumber));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
					// Dials only if some activity can handle the intent, which avoids
					// ActivityNotFoundException on devices without a dialer.
					if (intent.resolveActivity(getContext().getPackageManager()) != null) {
						startActivity(intent);
					}
				}
			}
		});
	}

	void launchViewFilesFragment() {
		ViewFilesFragment viewFilesFragment = new ViewFilesFragment();
		viewFilesFragment.setAnimationType(FragmentAnimationType.RightSlide);
		Bundle bundle = new Bundle();
		bundle.putString("ChatId",chat.getChatId());
		viewFilesFragment.setArguments(bundle);
		viewFilesFragment.setOverlay(true);
		ConvoMain.addAndShowFragmentInCurrentTab(viewFilesFragment);
		hideKeyBoard();
	}

}
