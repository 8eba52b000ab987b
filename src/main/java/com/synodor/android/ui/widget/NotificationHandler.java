/*
 * Shows an in-app banner for an incoming chat message, filled from a ChatMessage and its Chat,
 * that the user can tap, swipe up to dismiss, or swipe down to type a reply into. Either
 * constructor finds the banner's views under the notification_container layout and wires the
 * animations and listeners once. After that, callers fill the banner through
 * setNotificationChatInformation or setMessageText and then call show. Two flags shared by every
 * handler control behaviour: shown stops repeated slide-ins and slide-outs, and isReplyEnable
 * blocks both slideOut and new content while a reply is being typed.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UserUtils;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class NotificationHandler {

	/**
	 * Tag for every Log.v call in this class, using the runtime class name.
	 */
	private final String LOG_TAG = getClass().getName();

	LinearLayout notificationLL;
	RelativeLayout notificationLayout;

	TextView notificationUser = null;
	TextView messageText = null;

	android.widget.ImageButton closeBtn;

	SimpleDraweeView userDP = null;
	private Animation animSlideIn, animSlideOut, animSlideOutInit;

	OnReplyListener onReplyListener;

	FragmentActivity parentActivity;

	ChatMessage chatMessage = null;
	Chat chat = null;

	Context myContext;

	/**
	 * True from slideIn until a slideOut that actually runs, so repeated show calls neither
	 * restart nor repeat an animation.
	 */
	private boolean shown = false;
	/**
	 * Cleared by setMessageContent when the sender has no known user and no participant name;
	 * while false, show does nothing at all.
	 */
	private boolean isShow = true;
	private View.OnClickListener defaultListener;

	// views for replying from the notification
	LinearLayout replyContainer;
	TextView barView;
	ImageView send_button;
	MultiAutoCompleteTextView messageTV;
	/**
	 * True only while the reply box opened by a downward swipe is in use; every dismiss path
	 * clears it first, because slideOut is a no-op while it is set.
	 */
	boolean isReplyEnable = false;
	FrameLayout overlay_layout;


	/**
	 * Delay in milliseconds before the soft keyboard is shown or hidden, measured from when the
	 * request is posted.
	 */
	private final int KEYBOARD_DELAY = 800;

	/**
	 * Callbacks back to the host: a reply sent from the banner, a tap on the banner, and the
	 * banner being slid away.
	 */
	public interface OnReplyListener {

		void onClickReplyButton(String message, ChatMessage chatMessage, Chat chat);

		void onTapNotification();

		void onNotificationClosed();

	}


	/**
	 * Needs the fragment's view to exist already, because the banner layout is looked up under
	 * getView(); onReplyListener stays null in this case.
	 */
	public NotificationHandler(Fragment newFragment) {
		Log.v(LOG_TAG, "NotificationHandler(Fragment): parentFragment: " + newFragment);

		this.parentActivity = newFragment.getActivity();
		this.myContext = this.parentActivity;

		initForFragment(newFragment);
	}


	/**
	 * The listener is assigned after init, but init only stores lambdas that read the field later,
	 * so the order has no effect.
	 */
	public NotificationHandler(FragmentActivity context, OnReplyListener onReplyListener) {
		Log.v(LOG_TAG, "NotificationHandler(FragmentActivity): parentActivity: " + context);

		this.parentActivity = context;
		this.myContext = this.parentActivity;

		initForActivity(context);

		this.onReplyListener = onReplyListener;
	}


	/**
	 * Pass true to slide the banner out and false to slide it in. If the layout was not found, the
	 * call does nothing. It also does nothing while isShow is false, so content should be set
	 * before show is called.
	 */
	public void show(boolean isHide, View.OnClickListener vl) {
		Log.v(LOG_TAG, "show: hide: " + isHide + " isShow: " + isShow);

		if (!isShow)
			return;

		if (notificationLayout != null) {
			if (vl != null) {
				setOnClickListener(vl);
			} else {
				setOnClickListener(defaultListener);
			}

			if (isHide) {
				slideOut();
			} else {
				slideIn();
			}
		}
	}

	/**
	 * Puts the banner in plain-text mode. The swipe listener is replaced, so swipes are ignored
	 * and only a tap, reported to the listener passed here, does anything.
	 */
	public void setMessageText(String text, final OnReplyListener onReplyListener) {
		messageText.setText(text);
		barView.setVisibility(View.GONE);
		notificationLL.setOnTouchListener(new OnSwipeTouchListener(parentActivity) {
			public void onTap() {
				super.onTap();
				onReplyListener.onTapNotification();
				sendTapOnInAppChatNotificationEvent();
				isReplyEnable = false;
				slideOut();
			}
		});
	}

	public void setTitleText(String text) {
		notificationUser.setText(text);
	}

	/**
	 * The overlay and the reply box are hidden each time the banner enters, so a new banner always
	 * starts collapsed.
	 */
	private void slideIn() {
		Log.v(LOG_TAG, "slideIn: shown: " + shown);

		if (!shown) {
			overlay_layout.setVisibility(View.GONE);
			shown = true;
			notificationLayout.setVisibility(View.VISIBLE);
			notificationLayout.startAnimation(animSlideIn);
			// hide the reply container
			replyContainer.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs only when the banner is shown and no reply is in progress. It clears the draft, starts
	 * the exit animation, and notifies the listener.
	 */
	private void slideOut() {
		if (shown) {
			if (!isReplyEnable) {

				shown = false;
				messageTV.setText("");
				notificationLayout.startAnimation(animSlideOut);

				// Posted on a view so that it runs after KEYBOARD_DELAY. The reply box's
				// visibility is checked at that moment, so the keyboard is hidden only if the
				// reply box is still open.
				messageText.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (replyContainer.getVisibility() == View.VISIBLE) {
							SoftKeyboard.hideKeyBoardFromEditText(parentActivity, messageTV);
						}
					}
				}, KEYBOARD_DELAY);
				// onReplyListener is only set by the FragmentActivity constructor.
				if (onReplyListener != null)
					onReplyListener.onNotificationClosed();
				overlay_layout.setVisibility(View.GONE);

			}

		}
	}

	private void slideOutInit() {
		notificationLayout.startAnimation(animSlideOutInit);
	}

	/**
	 * Looks up the container in this.parentActivity, which the constructor has already set to the
	 * same activity that is passed in.
	 */
	private void initForActivity(Context parentActivity) {
		Log.v(LOG_TAG, "initForActivity(Context): context: " + parentActivity);

		notificationLayout = this.parentActivity.findViewById(R.id.notification_container);

		init(parentActivity);
	}


	private void initForFragment(Fragment parentFragment) {
		Log.v(LOG_TAG, "initForFragment(Fragment): parentFragment: " + parentFragment);

		notificationLayout = parentFragment.getView().findViewById(R.id.notification_container);

		init(parentFragment.getActivity());
	}

	/**
	 * notificationLayout must already be set: every view below is looked up through it, and the
	 * animation listeners change its visibility.
	 */
	private void init(Context context) {
		Log.v(LOG_TAG, "init(Context): context: " + context);

		animSlideIn = AnimationUtils.loadAnimation(context, R.anim.slide_in);
		animSlideIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			// The layout is made visible when the slide-in starts, so the banner is seen as it
			// moves.
			public void onAnimationStart(Animation animation) {
				notificationLayout.setVisibility(View.VISIBLE);
			}
		});

		animSlideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out);
		animSlideOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// The layout becomes GONE only after the slide-out finishes, so the exit animation
				// can be seen before the banner disappears.
				notificationLayout.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});

		animSlideOutInit = AnimationUtils.loadAnimation(context, R.anim.slide_out_init);
		animSlideOutInit.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				notificationLayout.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationStart(Animation animation) {

			}
		});

		FontsUtil.initFonts(context);

		userDP = notificationLayout.findViewById(R.id.notification_user_dp);
		FrescoLoader.setHierarchy(userDP, null, 1, ScalingUtils.ScaleType.FIT_CENTER, ConvoMain.context);

		notificationUser = notificationLayout.findViewById(R.id.notification_user_name);
		notificationUser.setTypeface(FontsUtil.openSansReg);
		messageText = notificationLayout.findViewById(R.id.notification_text);
		messageText.setTypeface(FontsUtil.openSansReg);

		closeBtn = (android.widget.ImageButton) notificationLayout.findViewById(R.id.notification_close);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.v(LOG_TAG, "closeBtn:OnClickListener - onClick");
				isReplyEnable = false;
				messageTV.setText("");
				sendDismissInAppChatNotificationEvent();
				slideOut();
			}
		});


		// views for replying from the notification
		replyContainer = notificationLayout.findViewById(R.id.replyContainer);
		barView = notificationLayout.findViewById(R.id.barView);
		send_button = notificationLayout.findViewById(R.id.send_button);
		messageTV = notificationLayout.findViewById(R.id.messageTV);
		overlay_layout = notificationLayout.findViewById(R.id.overlay_layout);
		notificationLL = notificationLayout.findViewById(R.id.notificationLL);

		messageTV.setSource("Chat");
		ThemeUtil.setCursorColor(parentActivity, messageTV);
		StylesConfig.applyRegularLargeFont(messageTV);
		messageTV.setHashTagsEnabled(false);
		messageTV.setAlwaysShowDropDownOnTop(true);
		Typeface typeface = FontsUtil.getTypeFace(parentActivity, FontsUtil.Font.OpenSansReg);
		messageTV.setTypeface(typeface);
		barView.setClickable(false);
		// Ignores the tap when the box is empty. Otherwise it sends the parsed text along with the
		// chatMessage and chat stored by setMessageContent. The flag is cleared before slideOut,
		// otherwise slideOut would do nothing.
		send_button.setOnClickListener(view -> {


			if (messageTV.length() > 0) {
				String message = CustomTextUtils.getParsedMessageForChat(messageTV.getText());
				onReplyListener.onClickReplyButton(message, chatMessage, chat);
				isReplyEnable = false;
				messageTV.setText("");
				slideOut();
			}

		});

		messageTV.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send icon is blue when there is text to send and grey when the box is empty.
				if (s.length() > 0) {
					send_button.setImageResource(R.drawable.ic_send_blue);
				} else {
					send_button.setImageResource(R.drawable.ic_send_grey);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Tapping outside the banner closes it only if the draft is empty, so text already typed
		// is never thrown away by a stray tap.
		overlay_layout.setOnClickListener(view -> {
			if (messageTV.getText().length() == 0) {
				isReplyEnable = false;
				slideOut();
			}

		});
		messageTV.setImeListener(new ImeListener() {
			@Override
			public void onKeyPreImeBack() {
				isReplyEnable = false;
				slideOut();
			}

			@Override
			public void onKeyPreImeSpace() {

			}
		});
	}

	private void sendTapOnInAppChatNotificationEvent() {
		MixPanelEventSender.sendInAppChatNotificationEvent("Tap On Inapp Notification For Other Networks",
				MixPanelEventSender.getInAppNotificationEventOtherNetwork());
	}

	private void sendDismissInAppChatNotificationEvent() {
		MixPanelEventSender.sendInAppChatNotificationEvent("Dismiss An Inapp Chat Notification",
				MixPanelEventSender.getInAppNotificationEventOtherNetwork());
	}


	/**
	 * Refreshes the banner when the id of the displayed message is in the list. For example, ids
	 * ["A1","b2"] with a displayed id "B2" match, because the comparison ignores case. The message
	 * is then reloaded from chat's messages map. This path skips the isReplyEnable check done in
	 * setNotificationChatInformation.
	 */
	public void updateMessageIfVisible(ArrayList<String> listMessageIds) {
		String foundMessageId = null;
		if (chatMessage != null) {
			for (String messageId : listMessageIds) {
				if (messageId.equalsIgnoreCase(chatMessage.getMessageId())) {
					foundMessageId = messageId;
					break;
				}
			}
			if (foundMessageId != null) {
				chatMessage = (ChatMessage) chat.getMessagesMap().get(foundMessageId);
				setMessageContent(chatMessage, chat);
			}

		}
	}

	public void setNotificationChatInformation(ChatMessage chatMessage, Chat chat) {
		// keep the shown message while the user is replying
		if (isReplyEnable)
			return;
		setMessageContent(chatMessage, chat);
	}

	/**
	 * Installs the swipe handlers, stores the message and chat that a later reply or refresh will
	 * use, and then fills in the text, the title and the avatar.
	 */
	private void setMessageContent(ChatMessage chatMessage, Chat chat) {
		barView.setVisibility(View.VISIBLE);
		notificationLL.setOnTouchListener(new OnSwipeTouchListener(parentActivity) {
			@Override
			public void onSwipeTop() {
				super.onSwipeTop();
				isReplyEnable = false;
				slideOut();
				overlay_layout.setVisibility(View.GONE);
			}

			// A downward swipe opens the reply box. Focus is requested at once, but the keyboard
			// is shown only after KEYBOARD_DELAY. The overlay appears so that taps outside the
			// banner can be caught.
			public void onSwipeBottom() {
				super.onSwipeBottom();
				replyContainer.setVisibility(View.VISIBLE);
				isReplyEnable = true;
				messageTV.requestFocus();
				messageText.postDelayed(() -> SoftKeyboard.showKeyBoard(parentActivity, messageTV), KEYBOARD_DELAY);
				overlay_layout.setVisibility(View.VISIBLE);
			}

			public void onTap() {
				super.onTap();
				// This listener is checked for null here, because in the Fragment constructor it
				// is never set.
				if (onReplyListener != null)
					onReplyListener.onTapNotification();
				sendTapOnInAppChatNotificationEvent();
				isReplyEnable = false;
				slideOut();
			}
		});

		UserManager userHandler = ConvoInstanceFactory.getInstance(null).getUserManager();
		this.chatMessage = chatMessage;
		this.chat = chat;

		User chatOwner = userHandler.getUserFromId(chatMessage.getSenderId(), true);
		ChatParticipant chatParticipant = (ChatParticipant) chat.getParticipants().get(chatMessage.getSenderId());

		Log.v(LOG_TAG, "setNotificationChatInformation: chatMessage.getMessageId(): " + chatMessage.getMessageId() + " chat.getChatId(): " + chat.getChatId() + " user: " + chatOwner + " chatParticipant: " + chatParticipant);

		if (messageText != null) {

			// The text is chosen in this order: attachments first (voice, then image, then any
			// other file), then a deleted-message text when getIs_deleted() is "2", and otherwise
			// the message body turned from HTML into plain text.
			if (chatMessage.getFileInfo() != null) {
				if (chatMessage.getFileInfo().is_voice()) {
					messageText.setText("Sent a voice message");
				} else if ("image".equalsIgnoreCase(chatMessage.getFileInfo().getFormat())) {
					messageText.setText("Sent an image");
				} else {
					messageText.setText("Sent a file");
				}

			} else if (chatMessage.getIs_deleted() != null && chatMessage.getIs_deleted().equals("2")) {
				messageText.setText(chatMessage.getDeletedText());
			} else {
				String textStr = HtmlParserUtil.htmlToText(chatMessage.getMessageText());

				// If the HTML conversion returns null, the previous text stays on screen. For
				// example, a body of "Hi\nthere" shows as "Hi".
				if (textStr != null) {
					// only the first line is shown
					String finalText = textStr;
					int newLineIndex = textStr.indexOf("\n");
					if (newLineIndex != -1) {
						finalText = textStr.substring(0, newLineIndex);
					}

					messageText.setText(finalText);
				}
			}

		}


		// The title changes only when the sender is a known participant of the chat; otherwise the
		// title from the previous message stays.
		if (notificationUser != null && chatParticipant != null) {
			Log.v(LOG_TAG, "setNotificationChatInformation: - if ((notificationUser != null) && (chatParticipant != null)) chatParticipant.getUserId(): " + chatParticipant.getUserId());
			notificationUser.setText(chatParticipant.getName());
		}

		if (userDP != null) {
			// Removes any padding that setIcon added, so the avatar fills its view again.
			userDP.setPadding(0, 0, 0, 0);

			// A known user gets a profile image with an initials drawable as a fallback. If only
			// the participant's name is known, the initials are shown. If neither is known, the
			// banner is marked not to be shown.
			if (chatOwner != null) {
				isShow = true;
				User profileUser = userHandler.getUserFromId(chatOwner.getUserId());

				String profilePicId = UserUtils.getUserImageUrl(profileUser, null);

				FrescoLoader.setImages(userDP, profilePicId, ImageUtil.getDrawableWithNameInitials(myContext, chatOwner));

			} else if (chatParticipant != null && chatParticipant.getName() != null) {
				isShow = true;
				FrescoLoader.setImages(userDP, null, ImageUtil.getDrawableWithNameInitials(myContext, chatParticipant.getName()));
			} else {
				isShow = false;
			}
		}
	}

	/**
	 * The argument is never stored or called.
	 */
	public void setOnClickListener(View.OnClickListener vl) {
		// clicks on the notification body are consumed and ignored
		notificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Shows a custom drawable instead of an avatar, with an optional 16dp padding converted to
	 * pixels. For example, a screen density of 2.0 gives 32px on each side.
	 */
	public void setIcon(Drawable image, boolean addPadding) {
		int padding = 0;

		if (addPadding)
			padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, myContext.getResources().getDisplayMetrics());

		userDP.setPadding(padding, padding, padding, padding);
		FrescoLoader.setImages(userDP, null, image);
	}

	/**
	 * Used by show whenever it is given a null listener.
	 */
	public void setDefaultOnClickListener(View.OnClickListener l) {
		defaultListener = l;
	}

}
