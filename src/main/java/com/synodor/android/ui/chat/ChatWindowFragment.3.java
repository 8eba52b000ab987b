package com.synodor.android.ui.chat;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.FileUploadManagerCallback;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.ImageButton;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.NetworkUtil;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.ChatOptionsCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatWindowFragment extends ConvoBaseFragment implements
		UserManagerCallback, ChatManagerCallback,
		FileSelectionManagerCallback, FileUploadManagerCallback,ChatOptionsCallback {
	final String LOG_TAG = getClass().getName();

	private boolean isTextSearch = false;

	private UserManager userManager = null;
	ChatManager chatManager = null;
	private TextView sendBtn;
	private TextView titleTV;
	private TextView userMobileStatusTV;
	private Context ctxt;
	private FrameLayout slidingLayout;
	MultiAutoCompleteTextView messageText;
	private ConnectivityStatusStrip connectivityStatus;
	private TextView androidEmptyTextView;
	RecyclerView messageListView;

	private TextView searchStringTV;
	private TextView searchOccurencesTV;
	private android.widget.ImageButton searchCancelIB;
	private android.widget.ImageButton searchNextIB;
	private android.widget.ImageButton searchPreviousIB;
	private LinearLayout searchMenuLL;// linear layout Search Tray
	Map<String, Object> searchChatObject;

	private VoiceNoteChatComposeView recoding_layout;
	private LinearLayout message_layout;
	private ImageView recordVoiceNote;
	View loadingHeader;
	boolean isSearch = false;

	private ImageButton attachBtn;
	private android.widget.ImageButton cameraBtn;
	android.widget.ImageButton textBtn;
	android.widget.ImageButton giphyBtn;
	GiphyView giphyView;
	String chatorUserId = null;
	private User chatUser;
	View bottomWriteBarOptions;

	private boolean isUserIdPassed = false;

	ImageView backBtn;
	View disabledViewForRemovedUser;

	LinearLayoutManager linearLayoutManager;

	android.widget.ImageButton optionsButton;
	Chat chat;
	boolean isKeyBoardShown = false;
	private boolean createWithKeyboard = false;
	boolean androidMFixPending = false;
	View messageListViewContainer;
	Button newMessageRecBtn;
	private boolean initialized = false;
	boolean initialScrollComplete = false;

	private boolean isDummyChat = false;
	public boolean chatFragmentResumed = false;

	ImageView snippetCancelIV;
	ChatWindowRecyclerAdapter adapter;

	boolean peekEmoji;

	private boolean mXmppreceiverRegistered = false;

	boolean isClicked = false;

	private Map<String, View> footerViews;

	Map<Character, List<Object>> atMentionTable = new HashMap<Character, List<Object>>();

	/**
	 * Builds the chat screen in a fixed order: views, then the chat (from search, a user id or a
	 * chat id), then the list, menus and listeners. If the chat can't be resolved it calls
	 * onBackPressedSync() and returns early, so everything after that point is skipped and
	 * initialized stays false.
	 */
	void init(final LayoutInflater validatedInflater, final View rootView) {
		ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();
		if (null != factory) {
			peekEmoji = factory.getAppSessionManager().shouldShowEmojiBar();
		}

		slidingLayout = (FrameLayout) rootView.findViewById(R.id.sliding_layout);

		rootView.findViewById(R.id.bg_color_container);

		bottomWriteBarOptions = rootView.findViewById(R.id.send_options_bar);
		cameraBtn = (android.widget.ImageButton) rootView.findViewById(R.id.camera_btn);
		attachBtn = (ImageButton) rootView.findViewById(R.id.picture_btn);

		attachBtn.setPressedColor(Color.BLACK);

		initPickFileDialog();

		cameraBtn.setOnClickListener(capturePhotoListener);
		attachBtn.setOnClickListener(pickFileListener);


		searchMenuLL = (LinearLayout) rootView.findViewById(R.id.search_menu_tray);
		searchStringTV = (TextView) rootView.findViewById(R.id.chat_search_text_tv);
		searchOccurencesTV = (TextView) rootView.findViewById(R.id.chat_search_indexes_tv);
		searchCancelIB = (android.widget.ImageButton) rootView.findViewById(R.id.chat_search_cancel_btn);
		searchNextIB = (android.widget.ImageButton) rootView.findViewById(R.id.chat_search_next_btn);
		searchPreviousIB = (android.widget.ImageButton) rootView.findViewById(R.id.chat_search_previous_btn);

		snippetCancelIV = (ImageView) rootView.findViewById(R.id.snippetCancelIV);
		snippetCancelIV.setOnClickListener(searchBarOnClickListener);

		FontsUtil.initFonts(getActivity());
		RelativeLayout layout = (RelativeLayout) rootView
				.findViewById(R.id.chatwindow_maincontainer);
		connectivityStatus = (ConnectivityStatusStrip) rootView
				.findViewById(R.id.chat_win_connectivity_status);

		connectivityStatus.setTypeface(FontsUtil.openSansBold);
		footerViews = new HashMap<String, View>();

		newMessageRecBtn = (Button) rootView.findViewById(R.id.new_message_received_btn);
		newMessageRecBtn.setTypeface(FontsUtil.getTypeFace(getActivity().getBaseContext(), Typeface.BOLD));

		messageText = (MultiAutoCompleteTextView) rootView.findViewById(R.id.content_edit_text_writebar_chat);
		messageText.setSource("Chat");
		messageText.setHashTagsEnabled(false);
		messageText.setAlwaysShowDropDownOnTop(true);
		messageText.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.Font.OpenSansReg));

		messageText.setSuggestions(atMentionTable);
 
		// A touch-up marks the keyboard as shown before the list position is recorded.
		messageText.setOnTouchUp(() -> {
			isKeyBoardShown = true;
			updateLastListItemPositionInfo();

			if (androidMFixPending) {
				// Cleared first so the text re-apply runs once per pending request.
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
				moveToBottom(100);
				// Keeps the bottom bar from hiding while the keyboard is being dismissed by back.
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

		messageListView = (RecyclerView) rootView.findViewById(R.id.message_list);
		linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		messageListView.setLayoutManager(linearLayoutManager);

		adapter = createListViewAdapter();

		MessageSwipeController swipeController = new MessageSwipeController(getContext(), messageListView);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeController);
		itemTouchHelper.attachToRecyclerView(messageListView);

		messageListView.setOnClickListener(listView -> {
			if (isKeyBoardShown)
				hideKeyBoard();
		});

		// With change animations off and a zero duration, an item updated in place is redrawn
		// directly instead of cross-fading.
		RecyclerView.ItemAnimator animator = messageListView.getItemAnimator();
		if (animator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
			animator.setChangeDuration(0);
		}

		messageListViewContainer = rootView.findViewById(R.id.messageListViewContainer);

		ThemeUtil.setCursorColor(getActivity(), messageText);

		giphyView = (GiphyView) rootView.findViewById(R.id.giphy_view);
		giphyView.setMixpanelEventSource("Chat");
		giphyView.setListener(new GiphyView.Listener() {
			@Override
			public void onGiphyItemClicked(String url, GiphyResponseDataItem item) {
				showGiphyView(false, true);
				onFileSelected(FileUtils.getFileFromGiphyData(item));
			}

			@Override
			public void onGiphyViewDismissed(boolean requestKeyboard) {
				giphyBtn.setSelected(false);
				giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable_2.gif_post_gray));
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
		giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable_2.gif_post_gray));
		// Only hidden; the button's listeners below are still attached.
		if (!ThemeUtil.giphyEanabled) {
			giphyBtn.setVisibility(View.GONE);
		}
		giphyBtn.setOnClickListener(button ->  {
			showGiphyView(!giphyBtn.isSelected(), true);

			// Reads the selection after showGiphyView runs, so the event carries whatever state
			// that call left.
			MixPanelEventSender.sendTapGifButtonEvent("Chat", giphyBtn.isSelected());
		});

		textBtn = (android.widget.ImageButton) rootView.findViewById(R.id.text_btn);
		textBtn.setImageDrawable(ThemeUtil
				.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.abc_blue)));
		textBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				textBtn.setSelected(true);
				textBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(),
						ContextCompat.getDrawable(getActivity(), R.drawable_2.abc_blue)));
				giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable_2.gif_post_gray));
				// Closes an open giphy panel through the same click path as a user tap.
				if (giphyBtn.isSelected()) {
					giphyBtn.performClick();
				}
				showKeyboard();
			}
		});

		IntentFilter intentfilter = new IntentFilter(
				"com.synodor.android.action.XMPP.CONNECTION_CHANGED");
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered before any early return below, so a failed chat lookup still leaves the
		// receiver registered; the flag records that it is.
		getActivity().registerReceiver(mXmppreceiver, intentfilter);
		mXmppreceiverRegistered = true;

		loadingHeader = validatedInflater.inflate(R.layout.list_item_loading, null);
		androidEmptyTextView = (TextView) rootView.findViewById(android.R.id.empty);
		sendBtn = (TextView) rootView.findViewById(R.id.send_btn);
		recordVoiceNote = (ImageView) rootView.findViewById(R.id.record_voice_note);
		disabledViewForRemovedUser = rootView.findViewById(R.id.disabledView);
		message_layout = (LinearLayout) rootView.findViewById(R.id.message_layout);
		recoding_layout = (VoiceNoteChatComposeView) rootView.findViewById(R.id.recoding_layout);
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
				setSendBtnEnabled(isPreview);
				setCallButtonDisable(!isPreview);

				// Playback views are shown only for a preview while the recording layout is
				// visible.
				if (isPreview && recoding_layout != null && recoding_layout.getVisibility() == View.VISIBLE) {
					recoding_layout.showHideMergingIndicator(false);
					recoding_layout.showViewsToPlayRecording();
				}
			}

			@Override
			public void onDeleteClick() {
				updateUiToInitial();
				// Forces the button off, then re-enables it only if the typed text still counts as
				// a valid message.
				setSendBtnEnabled(false);
				setSendBtnEnabled(hasValidMessage());

			}

		});
		// Consuming every touch blocks interaction with the views under this overlay.
		disabledViewForRemovedUser.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		setSendBtnEnabled(false);

		// Local copy used for the user lookup below.
		String chatorUserId = this.chatorUserId;
		// Search entry path. A missing chat or missing search info ends init here.
		if (this.searchChatObject != null) {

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
			// Next/previous stay hidden here; match results arrive asynchronously from fetchChat,
			// and a null result is ignored.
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
		// Only the offline state is pushed here; later changes come through the receiver.
		if (!ConvoInstanceFactory.isNetworkConnected()) {
			setConnectivityStatus(ConnectivityManager.CONNECTIVITY_ACTION,
					NetworkUtil.TYPE_NOT_CONNECTED);
		}
		initLoadingView();
		// Stays unfocusable until the first touch, which turns on focus-in-touch-mode.
		messageText.setFocusable(false);
		messageText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				messageText.setFocusableInTouchMode(true);
				textBtn.setSelected(true);
				textBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(),
						getActivity().getResources().getDrawable(R.drawable_2.abc_blue)));
				giphyBtn.setImageDrawable(getActivity().getResources().getDrawable(R.drawable_2.gif_post_gray));
				int visibleItemCount = linearLayoutManager.getChildCount();
				int totalItemCount = linearLayoutManager.getItemCount();
				int pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();
				if (chatFragmentResumed) {
					// Scrolls down only if the last item is already on screen, e.g. first visible
					// 40 plus 10 visible >= 50 items. isClicked is never reset here, so this
					// happens once.
					if ((pastVisibleItems + visibleItemCount) >= totalItemCount) {
						if (!isClicked) {
							isClicked = true;
							moveToBottom(500);
						}
					}
				}

				// Returning false lets the text field handle the touch normally.
				return false;
			}
		});
		messageText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

						if (actionId == EditorInfo.IME_ACTION_DONE) {

							// Returning false below leaves the action to default handling as well.
							hideKeyBoard(messageText);

						}
						return false;

					}
				});
		newMessageRecBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// During a search this button cancels the search. Otherwise it scrolls to the end,
				// landing on the adapter count when the emoji footer shows and on the second-last
				// item when it doesn't.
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
				// The button was just hidden, so this always passes false.
				adapter.setNewMessagesBtnDiaplayed(newMessageRecBtn.getVisibility() == View.VISIBLE ? true : false);
				makeDeleteButtonVisibleMaybe();
			}
		});
		titleTV.setOnClickListener(view -> {
			// The options menu isn't offered for a left group or a dummy chat.
			if (!isGroupLeft() && !isDummyChat())
				optionsButton.performClick();
		});

		ctxt = getActivity();

		userMobileStatusTV.setTypeface(FontsUtil.openSansReg);
		titleTV.setTypeface(FontsUtil.openSansReg);

		// Non-search entry. With a user id, the user is looked up if not already given and a chat
		// is started with them; otherwise the id is treated as a chat id. Either failure leaves
		// the screen.
		if (this.searchChatObject == null) {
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
				// Status shown for the other participant of a one-to-one chat. isAdded() guards
				// against updating a detached fragment.
				final User toUser = userManager.getUserFromId(chat.getOtherParticipant(chat.getThisUser().getUserId()).getUserId());
				if (toUser != null && isAdded()) {
					updateStatus(toUser);
				}
			}
		}

		this.adapter = createListViewAdapter();
		messageListView.setAdapter(this.adapter);
		toggleLoadingHeader();
		// If no adapter was created, setup is retried after the list's pending work. An empty list
		// isn't scrolled in either path.
		if (adapter == null) {
			messageListView.post(() -> {
				messageListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if (adapter.getItemCount() != 0)
					scrollToSecondLastListItem(false);
			});
		} else {
			adapter.notifyDataSetChanged();
			if (adapter.getItemCount() != 0)
				scrollToSecondLastListItem(false);
		}

		backBtn = (ImageView) rootView.findViewById(R.id.leftarrowchat);

		initializeActionBar(rootView);
		intializeListView();

		initializeMessageTextBox();


		this.chatManager.chatOpened(this.chat);

		isDummyChat = isDummyChat();
		// Menu and unread check are skipped for dummy chats; the unread check is also skipped in
		// search.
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

		// Registered after the chat and views are set up, so callbacks only arrive once that state
		// exists.
		userManager.registerListener(ChatWindowFragment.this);
		this.chatManager.registerListener(ChatWindowFragment.this);

		applyStyles();

		// Search opens on the current match instead of the bottom of the chat.
		if (isSearch && chat != null && chat.getSearchInfo() != null) {
			ChatMessage chatMessage = chat.getSearchInfo().getCurrentMatchedMessage();
			if (chatMessage != null) {
				fetchedSearchMessagesInChat(this.chatManager, this.chat, chatMessage, false);
			}
		}

		// Reached only when no early return happened above.
		initialized = true;

		if (!isSearch) {
			// Only outside search, where scrolling would move away from the match.
			scrollToBottom(createWithKeyboard);
		}

		updateAttachmentButtons();
		showInactiveUserToolTipMaybe();

		showVoiceRecordOptionMaybe();
	}

}
