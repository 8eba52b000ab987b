package com.synodor.android.ui.chat;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.InviteService;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.DeleteMessageCustomDialog;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UrlUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.MessageFileInfo;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.jivesoftware.smack.util.StringUtils;

public class ChatWindowFragment extends ConvoBaseFragment implements UserManagerCallback, ChatManagerCallback,
		FileSelectionManagerCallback, FileUploadManagerCallback, ChatOptionsCallback {
	final String LOG_TAG = getClass().getName();
	LayoutInflater LInf;
	ChatWindowRecyclerAdapter adapter;
	Chat chat;
	private TextView titleTV;
	SimpleDraweeView messageIV;
	MultiAutoCompleteTextView messageText;
	LinearLayout recentEmojiContainer;
	LinearLayout recentEmojiFooter;
	RecentEmojiViewHelper recentEmojiViewHelper = new RecentEmojiViewHelper();
	View replyLayout;
	ImageView cancelIV;
	ImageView cameraIcon;
	TextView msgTV;
	TextView nameTV;
	View rootView;
	ImageView backBtn;
	MultiAutoCompleteTextView chatTitleRenameEditText;
	View chatTitleRenameDoneBtn;
	String chatorUserId = null;
	Map<String, Object> searchChatObject;
	boolean isMsgOptionsShown = false;
	private UserManager userManager = null;
	private InviteService inviteService;
	private ImageView presence_status_iv;
	private TextView invitedUserChatWindowTooltip;
	private ImageView delete_message_icon;
	private RelativeLayout userStatusLayout;
	private LinearLayout userMobileStatusLayout;
	private TextView userMobileStatusTV;
	private LinearLayout top_bars_container;
	private View invitedUserChatWindowTooltipBottomBorder;
	private View bottomBar;
	private ImageView videoCallButton;
	private ImageView audioCallButton;
	private ConvoLinkMovementMethod linkMovementMethod;
	ChatManager chatManager = null;
	boolean isDeleteClicked = false;
	boolean shouldAnimateOpening = true;
	private Context ctxt;
	private PowerManager.WakeLock wakeLock;
	private String chatId = "";
	private int messageId = -1;
	private ChatMessage replyMessageDetail = null;
	List<ChatMessage> toDeleteMessageList = new ArrayList<>();
	private ChatMessage chatMessage = null;
	private List<String> sendTexts;
	private List<String> sendFilesUris;
	private Map<String, View> footerViews;
	private String[] GROUP_MORE_OPTIONS;

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation result = super.onCreateAnimation(transit, enter, nextAnim);

		// If the base class supplies no animation, the resource is loaded here so its end can be
		// hooked.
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
						// The deferred init runs 100 ms after the enter animation ends. If no
						// animation resolves, this listener is never attached, and footer views
						// and the loading header are not set up here.
						rootView.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The fragment may have been removed during the delay, so nothing
								// runs once it is detached.
								if (!isAdded()) {
									return;
								}

								// Same condition as the view binding in onCreateView; init needs
								// those views to exist.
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

	private void sendInitialMessages(){
		//send initial messages
		if(sendTexts != null && sendTexts.size() > 0){
			// Texts are sent one message each in list order; files follow through the selection
			// manager, with this fragment as callback. Null or empty lists are skipped.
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

		// Resizes the window so the composer stays above the soft keyboard.
		requireActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		GROUP_MORE_OPTIONS = new String[] { getContext().getString(R.string.leave_group_option),
				getContext().getString(R.string.rename_group_title_option), "View Files" };

		ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(getActivity());
		userManager = convoInstanceFactory.getUserManager();
		chatManager = convoInstanceFactory.getChatManager();
		chatManager.registerOptionsListener(this);
		inviteService = convoInstanceFactory.getInviteService();

		convoInstanceFactory.getFileUploadManager().registerListener(this);

		chat = getChat();

		FeedItem feedItem = new FeedItem();
		// Falls back to looking the chat up by chatId only when getChat() returned none.
		if (chat == null) {
			if(chatId != null && !chatId.isEmpty()) {
				chat = chatManager.getChat(chatId, true);

		   }
		}
		// Without a resolved chat, the feed item is loaded with no resource id.
		if(chat!=null) {
			feedItem.setResourceId(chat.getChatId());
		}
		feedItem.setFeedId("");
		feedItem.setResourceType("25");
		ConvoInstanceFactory.getInstance().getFeedManager().loadDetailItem(feedItem, true, true,true);

		footerViews = new HashMap<>();

		updateAtMentionTable(chat);

		linkMovementMethod = new ConvoLinkMovementMethod(getActivity(), new ConvoLinkMovementMethod.LinkClickHandler() {
			@Override
			public void handleLink(TextView view, String link) {
				hideKeyBoard();
				try {
					// Colons drive the split below, so "from:" loses its colon first; for example
					// "a:from:b" becomes "a:fromb". A link with no colon throws on parts[1] and is
					// logged and ignored.
					if (link.contains("from:"))
						link = link.replace("from:", "from");

					String[] parts = link.split(":");
					link = parts[0].toLowerCase() + ":" + parts[1];
				}
				catch(Exception e){
					Log.e(LOG_TAG, "Failed to process link in ConvoLinkMovementMethod.handleLink: link= "+ link);
					return;
				}

				// Links are ignored while message options are shown.
				if (!isMsgOptionsShown) {
					if(UrlUtils.isWelrelorLink(link)){
						MixPanelEventSender.sendOpenWelrelorLinkInChatEvent();
					}
					else{
						MixPanelEventSender.sendEvent("Open External Link In Chat");
					}

					// A link naming another user opens a dialog only inside a chat. A link naming
					// the current user applies a filter. Everything else, including another user's
					// link with no chat, opens as a URL.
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

		// Views are bound only when a chat/user id or a search object was supplied.
		if(!(chatorUserId == null && searchChatObject == null)) {
			recentEmojiFooter = recentEmojiViewHelper.initView(getContext(), getRecentEmojiClickListener());
			bottomBar = rootView.findViewById(R.id.bottom_bar);
			titleTV = (TextView) rootView.findViewById(R.id.title_text);
			setTitleText(titleTV, getChat());
			recentEmojiContainer = (LinearLayout) rootView.findViewById(R.id.recent_emoji_container);
			recentEmojiContainer.addView(recentEmojiFooter);
			presence_status_iv = (ImageView) rootView.findViewById(R.id.user_status);
			userStatusLayout = (RelativeLayout) rootView.findViewById(R.id.user_status_container);
			userMobileStatusLayout = rootView.findViewById(R.id.user_mobile_status_container);
			userMobileStatusTV = rootView.findViewById(R.id.user_mobile_status_time);
			invitedUserChatWindowTooltip = (TextView) rootView.findViewById(R.id.invited_user_chat_window_tooltip);
			invitedUserChatWindowTooltipBottomBorder = (View) rootView.findViewById(R.id.invited_user_chat_window_tooltip_bottom_border);
			top_bars_container = (LinearLayout) rootView.findViewById(R.id.top_bars_container);
			LinearLayout main_top_container = (LinearLayout) rootView.findViewById(R.id.main_top_container);
			top_bars_container.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
			main_top_container.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));
			updateOnlineStatus();
			videoCallButton = (ImageView) rootView.findViewById(R.id.video_call);
			audioCallButton = (ImageView) rootView.findViewById(R.id.audio_call);
			delete_message_icon = (ImageView) rootView.findViewById(R.id.delete_message_icon);
			videoCallButton.setOnClickListener(v -> {
				if (chatManager!=null && chatManager.isConnected()) {
					// Video checks the video-calling flag, while audio below checks the combined
					// audio/video flag. Group chats open a bottom sheet instead, with true for
					// video and false for audio.
					if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled()) {
						if (chat.isP2PChat()) {
							ConvoMain.startCallActivity(ConvoInstanceFactory.getInstance(ctxt).getUserManager().getUserFromId(chat.getOtherParticipant().getUserId()), chat, true);
							// Disabled after starting a one-to-one call so a second tap cannot
							// start another.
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
			delete_message_icon.setOnClickListener(v -> {
				DeleteMessageCustomDialog dialog = new DeleteMessageCustomDialog(getContext());
				// Only message ids are passed to the delete actions; each action closes the dialog
				// afterwards.
				ArrayList arrayList = new ArrayList<>();
				if (toDeleteMessageList != null && toDeleteMessageList.size() > 0) {
					for (int i = 0; i < toDeleteMessageList.size(); i++) {
						arrayList.add(toDeleteMessageList.get(i).getMessageId());
					}
				}
				if (toDeleteMessageList != null) {
					// The multiple-message wording is used when more than one message is selected.
					dialog.createDeleteMessageCustomDialog(getContext(), true, toDeleteMessageList.size() > 1, new DeleteMessageClickListener() {
						@Override
						public void onDeleteDialogClick() {
							deleteMessageforEveryone(arrayList);
							dialog.closeDialog();
						}

						@Override
						public void onWebLinkClicked() {
							dialog.onOpenWeblinkClicked();
						}

						@Override
						public void onDeleteFargaClicked() {
							deleteFargaTyrahi(arrayList);
							dialog.closeDialog();
						}
					});
				} else {
					dialog.createDeleteMessageCustomDialog(getContext(), false, toDeleteMessageList.size() > 1, new DeleteMessageClickListener() {
						@Override
						public void onDeleteDialogClick() {
							deleteMessage(arrayList);
							dialog.closeDialog();
						}

						@Override
						public void onWebLinkClicked() {
							dialog.onOpenWeblinkClicked();
						}

						@Override
						public void onDeleteFargaClicked() {
							deleteFargaTyrahi(arrayList);
							dialog.closeDialog();
						}
					});
				}
				dialog.showDialog();
			});
			makeVideoCallButtonVisibleMaybe();
			makeAudioAndVideoCallButtonDisableMaybe();

			StylesConfig.applyMiniLightStyle(userMobileStatusTV);
			StylesConfig.applyHeaderStyle(titleTV);

			replyLayout = rootView.findViewById(R.id.replyLayout);
			cancelIV = (ImageView)rootView.findViewById(R.id.cancelIV);
			messageIV =(SimpleDraweeView)rootView.findViewById(R.id.messageIV);
			cameraIcon=(ImageView)rootView.findViewById(R.id.cameraIcon);
			msgTV = (TextView)replyLayout.findViewById(R.id.msgTV);
			nameTV = (TextView)replyLayout.findViewById(R.id.nameTV);

			// Without an opening animation the end callback never fires, so init runs immediately
			// instead.
			if (!shouldAnimateOpening){
				init(inflater, rootView);
			}
		}

		cancelIV.setOnClickListener(view -> {
			replyCancel();
			replyEnable(View.GONE);
		});
		if(chatId!=null && !chatId.isEmpty() && messageId != -1) {
			Chat welrelorChat = chatManager.getChat(chatId);
			// Without a passed message, messageId is used as an index into the chat's message
			// list.
			if(chatMessage==null)
				replyMessageDetail = welrelorChat.getMessages().get(messageId);
			else
				replyMessageDetail = chatMessage;

			MessageFileInfo messageFileInfo = replyMessageDetail.getFileInfo();
			// File replies show empty text plus the thumbnail; a "Doc" format, in any case, marks
			// a document.
			replyEnable(View.VISIBLE, messageFileInfo != null ? "" : replyMessageDetail.getHtmlParsedMessageText().toString(), messageId,
					messageFileInfo != null, messageFileInfo != null ? messageFileInfo.getThumbnailURL() : "", replyMessageDetail.getSenderId(),
					messageFileInfo != null && messageFileInfo.getFormat() != null && messageFileInfo.getFormat().equalsIgnoreCase("Doc"));
		}
		// The keyboard opens after one second, and only when a chatId was given.
		if(chatId!=null && !chatId.isEmpty())
		new Handler().postDelayed(() -> {
			showKeyboard();
		}, 1000);
		PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// The wake lock is only created here; this method does not acquire it.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Convo:ChatWindowFragment");
		return rootView;
	}

	/**
	 * One-to-one calls are disabled for pilot users or when the other user is removed,
	 * inaccessible or invited. Otherwise they are enabled. Nothing changes if userManager or the
	 * other participant is null.
	 */
	private void makeAudioAndVideoCallButtonDisableMaybe() {
		if(userManager != null && ( chat.getOtherParticipant() != null )) {
			User otherParticipantData = userManager.getUserFromId(chat.getOtherParticipant().getUserId());
			if(chat.isP2PChat() && otherParticipantData!=null && (isPilotUser() || otherParticipantData.isRemovedUser() || !otherParticipantData.isAccessible() || otherParticipantData.isInvitedUser()))
				setCallButtonDisable(true);
			else
				setCallButtonDisable(false);

		}
    }

	private void updateChatTitle(String title){
		// Surrounding whitespace is dropped, and a blank title sends nothing and leaves the input
		// as is.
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

		// Hidden while delete mode is on or when the chat is inactive.
		videoCallButton.setVisibility((chat !=null && chat.isActive() && LoginInformation.getCurrentLoginData().getNetwork_settings().checkIs_video_calling_enabled() && !isDeleteClicked) ? View.VISIBLE : View.GONE);
	}

	private void makeDeleteButtonVisibleMaybe() {
		adapter.isSelectedAMessageToDlt();
		// Delete is enabled and call buttons hidden only with a selection in delete mode.
		// Otherwise the icon is dimmed to half opacity and the selection is emptied.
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
		// shows a cross.
		if(delete_message_icon.getVisibility() == View.VISIBLE){
			messageText.setCursorVisible(false);
			backBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.ic_cross_icon));
		}
	}


}
