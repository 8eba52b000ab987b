/*
 * Runs the chat list screen: a ListView of chats fed by ChatsListAdapter, with a search field and
 * a horizontal reel of online users attached as list headers, a footer row, a pull-to-refresh
 * wrapper and a connectivity strip. The fragment registers itself with the chat manager, user
 * manager and network connectivity manager, and registers an inner handler with the chat-and-user
 * manager. Many of their callbacks end in updateUi, which refreshes the adapter and the
 * empty-search message on the UI thread. Typing in the search field passes the text to the
 * chat-and-user manager's filter, and its results come back through the inner handler. Header
 * order matters: the search header is always added first and the reel second, so a header count
 * below two means the reel is absent. A tap on a row is routed by the adapter's view type to a
 * chat window, the invite flow or loading more chats.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.ChatAndUserManagerListener;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnSessionEstablishCallback;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.ChatAndUserManager;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.utils.CallSystemMessages;
import com.synodor.android.ui.adapter.ChatsListAdapter;
import com.synodor.android.ui.adapter.OnlineUsersAdapter;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.chat.InviteMemberFragment;
import com.synodor.android.ui.widget.ClearableEditText;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.OSUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.chat.model.ChatSearchData;
import com.synodor.xmpp.listeners.ChatManagerCallback;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.welrelor.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatsListFragment extends ConvoBaseFragment implements ChatManagerCallback, UserManagerCallback, View.OnClickListener, NetworkConnectivityListener, OnSessionEstablishCallback {
    public static int currentViewIndex;
    public static final int VIEW_FEEDS = 0;

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Set true in onResume and false in onPause. This field is separate from Fragment.isVisible(),
     * which onResume calls before setting it.
     */
    public boolean isVisible = false;
    /**
     * Guards the listener registrations in registerListenersAndAttachAdapter so they happen once
     * per login. logoutPerformed clears it so the next login registers again.
     */
    private boolean listenersAttached;
    /**
     * Holds the chat window opened most recently from this list. Each tap on a chat or teammate
     * replaces it with a new instance.
     */
    ChatWindowFragment mChatWindowFragment = null;
    protected ImageView btnSettingsPanel;
    ClearableEditText chatsSearch;
    ListView chatsListView;
    ChatsListAdapter chatsListAdapter;
    View blankSearchMsgView;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeViewNative;
    TextView section_header_tv;
    View onlineUsersReel;
    View progressSpinner;
    private FrameLayout fragContainer;
    private View rootView, accountNotificationsIndicator;
    private RelativeLayout chatsTitleBar;
    private TextView sectionHeaderTV, blankSearchMsgTV, titleTV;
    private View sectionHeaderContainer;
    private View searchHeaderView;
    /**
     * Created with the fragment, so the same handler object is added to the chat-and-user manager
     * on registration.
     */
    private ChatAndUserManagerHandler chatAndUserManagerHandler = new ChatAndUserManagerHandler();
    private RecyclerView onlineUsersRecyclerView;
    private ConnectivityStatusStrip connectivityStatus;
    private OnlineUsersAdapter onlineUsersAdapter;
    private NetworkConnectivityManager networkConnectivityManager;
    private String currentSelectedTabTag = "VIEW_CHATS";
    /**
     * Upper bound in milliseconds for the pull-to-refresh spinner. After 10 seconds the spinner is
     * turned off whether or not any chat callback has arrived.
     */
    private final int REFRESH_TIMEOUT = 10000;
    private boolean sendSearchEvent = true;
    View chatFooterView;
    /**
     * True while the list is in any non-idle scroll state, and false again once it settles. It is
     * written only by the scroll listener.
     */
    boolean isScrolling = false;
    /**
     * Kept in a field so that scrollListToTop can start a refresh in code, not only through a
     * swipe gesture.
     */
    SwipeRefreshLayout.OnRefreshListener swipeRefreshListener;
    private List<Chat> chats;


    /**
     * Fonts are set up here because onCreateView reads the static typefaces in FontsUtil, such as
     * openSansBold for the connectivity strip.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontsUtil.initFonts(getActivity());
    }

    public ChatsListFragment() {

    }

    public ChatWindowFragment getChatWindowFragment() {
        return mChatWindowFragment;
    }

    /**
     * Entry point after a login. It builds a fresh adapter and attaches the manager listeners.
     */
    public void loginPerformed() {
        registerListenersAndAttachAdapter();
    }

    /**
     * Replaces the adapter on every call, but registers with the managers only while
     * listenersAttached is false. It reads chatsListView and chatFooterView, so it must run after
     * onCreateView has found and inflated them.
     */
    private void registerListenersAndAttachAdapter() {
        updateChatListAdapter();
        final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(getActivity());
        // If the factory returns null, nothing is registered and the flag stays false, so a later
        // call tries again.
        if (instance != null && !listenersAttached) {
            listenersAttached = true;
            instance.getChatManager().registerListener(this);
            networkConnectivityManager = ConvoInstanceFactory.getInstance(getActivity()).getNetworkConnectivityManager();
            networkConnectivityManager.registerListener(this);
            instance.getUserManager().registerListener(this);
            instance.getChatsAndUserManager().addListener(chatAndUserManagerHandler);
        }

        ConvoInstanceFactory.getInstance(getContext()).getNetworkConnectivityManager().registerListener(this);
    }

    /**
     * When the fragment becomes visible again while a query is still in the search field, the
     * keyboard is reopened on that field so the user can keep editing the query.
     */
    @Override
    public void silentOnHiddenChanged(boolean hidden) {
        super.silentOnHiddenChanged(hidden);
        if (!hidden && !TextUtils.isEmpty(chatsSearch.getText()))
            SoftKeyboard.showKeyBoardWithTouchEvent(getActivity(), chatsSearch, 300, false);
    }

    /**
     * Detaches this fragment from the chat and user managers, empties the online users list and
     * destroys the user manager. It then swaps in an empty adapter so chats from the previous
     * session are not shown. Unregistration happens only while an activity is attached.
     */
    public void logoutPerformed() {
        // reset states
        if (getActivity() != null) {
            final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
            if (instance != null) {
                final ChatManager chatManager = instance.getChatManager(false);
                if (chatManager != null) chatManager.unregisterListener(this);

                final UserManager userManager = instance.getUserManager(false);
                if (userManager != null) {
                    userManager.unregisterListener(this);
                    userManager.getOnlineUsersList().clear();
                    userManager.destroy(true);
                }
            }
            // Cleared so that the next loginPerformed registers the listeners again.
            listenersAttached = false;
        }

        if (chatsListView != null) {
            // Resets the scroll position to the first row below the headers before the adapter is
            // replaced.
            chatsListView.setSelectionAfterHeaderView();
            // The old adapter's session callback is unregistered before that adapter is discarded.
            if (chatsListAdapter != null)
                chatsListAdapter.unregisterSessionCallback();
            chatsListAdapter = new ChatsListAdapter(getContext());
            chatsListView.setAdapter(chatsListAdapter);
            // Removing before adding keeps exactly one footer. Passing false for isSelectable
            // keeps taps on the footer from reaching the item click listener.
            chatsListView.removeFooterView(chatFooterView);
            chatsListView.addFooterView(chatFooterView, null, false);
        }
    }

    /**
     * Creates a fresh adapter and reattaches the footer, in the same steps logoutPerformed uses to
     * reset the list.
     */
    private void updateChatListAdapter() {
        if (chatsListAdapter != null)
            chatsListAdapter.unregisterSessionCallback();
        chatsListAdapter = new ChatsListAdapter(getActivity());
        chatsListView.setAdapter(chatsListAdapter);

        // Add Footer
        chatsListView.removeFooterView(chatFooterView);
        chatsListView.addFooterView(chatFooterView, null, false);
    }

    /**
     * Has three outcomes. If the list is not at the top, it scrolls up. If it is at the top with a
     * search active, it clears the search. If it is at the top with no search, it starts a
     * refresh.
     */
    public void scrollListToTop() {
        Log.d(LOG_TAG, " scrollListToTop() called - " + chatsListView);
        if (chatsListView != null) {
            // scroll to top or refresh list
            if (chatsListView.canScrollVertically(-1)) {

                // For long distances it first jumps to row 50, so the animation covers at most 50
                // rows. For example, with first visible row 300 the list jumps to 50 and then
                // animates to 0 over 250 ms. The animation is posted so that it starts after the
                // jump has been laid out.
                if (chatsListView.getFirstVisiblePosition() > 50) {
                    chatsListView.setSelection(50);
                    // smooth scroll after jumping near the top
                    chatsListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatsListView.smoothScrollToPositionFromTop(0, 0, 250);
                        }
                    });
                } else {
                    chatsListView.smoothScrollToPositionFromTop(0, 0, 250);
                }
            } else {
                if (chatsListAdapter != null) {
                    if (chatsListAdapter.isSearchView()) {
                        // if search is active, then exit
                        chatsSearch.setText("");
                    } else
                        swipeViewNative.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshListener.onRefresh();
                                swipeViewNative.setRefreshing(true);
                            }
                        });
                }
            }
        }
    }


    /**
     * Order matters here. The search header, reel and footer views are created before
     * registerListenersAndAttachAdapter, because the adapter setup adds the footer and later
     * header updates use the other two.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Looked up on the activity rather than in this layout. bringViewToFront uses it.
        fragContainer = getActivity().findViewById(R.id.llFragmentContainer);

        rootView = inflater.inflate(R.layout.chats_list_fragment, container, false);

        chatsTitleBar = rootView.findViewById(R.id.chats_title_bar);

        sectionHeaderContainer = rootView.findViewById(R.id.section_header);
        sectionHeaderTV = sectionHeaderContainer.findViewById(R.id.header_tv);
        progressBar = rootView.findViewById(R.id.chat_spinner_right);
        connectivityStatus = rootView.findViewById(R.id.chats_connectivity_status);
        connectivityStatus.setTypeface(FontsUtil.openSansBold);
        // The session callback is registered each time the view is created. onSessionEstablish
        // then redraws both adapters.
        AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance().getAppSessionManager();
        if (appSessionManager != null)
            appSessionManager.registerSessionCallback(this);
        titleTV = rootView.findViewById(R.id.chats_title_tv);
        titleTV.setTypeface(FontsUtil.openSansReg);
        chatsTitleBar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));

        ImageButton composeBtn = rootView.findViewById(R.id.chats_compose_btn);
        composeBtn.setOnClickListener(this);

        chatsListView = rootView.findViewById(R.id.chats_list_view);

        btnSettingsPanel = rootView.findViewById(R.id.settings_panel_btn);
        btnSettingsPanel.setOnClickListener(settingsPanelOnClickListener);
        accountNotificationsIndicator = rootView.findViewById(R.id.accounts_notifications_indicator);
        accountNotificationsIndicator.setBackground(ThemeUtil.getNotificationIcon(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.chats_list_unread_bg)));

        // This listener hides the keyboard, tracks isScrolling, triggers paging near the bottom
        // and keeps the section header in step with the scroll position.
        chatsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int prevFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user drags the list by touch.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    SoftKeyboard.hideKeyBoard(getActivity(), null);
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                } else {
                    isScrolling = true;
                }
                // Updates the section header once scrolling stops, catching positions that the
                // throttled onScroll skipped.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    updateSectionHeader();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the headers and footer, so the minus one leaves one row
                // of slack. For example, first 20, visible 10 and total 31 give 30 >= 30, so
                // scrolledToBottom fires. It does not fire when nothing is visible.
                if (visibleItemCount != 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1))
                    chatsListAdapter.scrolledToBottom();
                // Throttled so the header updates only when the first visible index changes to a
                // multiple of 5, such as 0, 5 or 10.
                if (prevFirstVisibleItem != firstVisibleItem && firstVisibleItem % 5 == 0) {
                    prevFirstVisibleItem = firstVisibleItem;
                    updateSectionHeader();
                }
            }
        });

        swipeViewNative = (SwipeRefreshLayout) rootView
                .findViewById(R.id.swipeList);
        // Starts disabled. updateUi enables it whenever the search field is empty.
        swipeViewNative.setEnabled(false);
        swipeViewNative.setColorSchemeColors(ThemeUtil.getThemeColor(getActivity()));
        swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // No refresh is done while the adapter is showing search results.
                if (chatsListAdapter != null && !chatsListAdapter.isSearchView()) {
                    ConvoInstanceFactory.getInstance(getActivity()).getChatManager().refreshChats();
                    chatsListAdapter.updateUsers();
                    // tell list to stop refreshing after some time
                    chatsListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeViewNative.setRefreshing(false);
                            if (chatsListAdapter != null) {
                                chatsListAdapter.updateChats();
                                updateUi();
                            }
                        }
                    }, REFRESH_TIMEOUT);

                    // A second, earlier redraw after 2 seconds shows chats that arrived quickly
                    // without waiting for the full timeout.
                    chatsListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (chatsListAdapter == null)
                                return;

                            chatsListAdapter.updateChats();
                            updateUi();
                        }
                    }, 2 * 1000);

                }
            }
        };
        swipeViewNative.setOnRefreshListener(swipeRefreshListener);

        // Inflated with no parent so that it can later be attached to the ListView as a header.
        onlineUsersReel = inflater.inflate(R.layout.online_users_reel, null);

        chatFooterView = inflater.inflate(R.layout.chat_list_bottom_view_invite, null);

        TextView onlineteammatesheader = onlineUsersReel.findViewById(R.id.section_header_tv);

        onlineUsersRecyclerView = onlineUsersReel.findViewById(R.id.online_users_recycler_view);
        // The reel starts empty. It is filled at once if the user manager already has online
        // users, and otherwise later by updateOnlineUsersView.
        onlineUsersAdapter = new OnlineUsersAdapter(getContext(), null);
        onlineUsersAdapter.setOnlineUser(null);
        onlineUsersAdapter.setOnUserClickListener(new OnlineUsersAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(User user) {
                if (chatsSearch != null) {
                    chatsSearch.clearFocus();
                }
                onTeammateClick(user);
            }
        });
        onlineUsersRecyclerView.setAdapter(onlineUsersAdapter);
        final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null) {
            final List<User> onlineUsersList = instance.getUserManager(true).getOnlineUsersList();
            if (!onlineUsersList.isEmpty()) {
                onlineUsersAdapter.setOnlineUser(onlineUsersList);
                // The progress bar is hidden as soon as there are online users to show.
                setProgressVisibility(View.GONE);
            }
        }
        LinearLayoutManager lManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        onlineUsersRecyclerView.setLayoutManager(lManager);


        // Becomes the first list header in updateOnlineUsersView. The text watcher on its field
        // drives filtering.
        searchHeaderView = inflater.inflate(R.layout.chat_users_list_search, null);
        chatsSearch = searchHeaderView.findViewById(R.id.chat_users_search);
        chatsSearch.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.OPEN_SANS_REG));
        chatsSearch.setListener(new ClearableEditText.Listener() {
            @Override
            public void onPreImeBack() {
            }

            @Override
            public void didClearText() {
                MixPanelEventSender.sendClearChatsSearch();
            }
        });
        // Reports a search event through MixPanelEventSender on each finger lift. Returning false
        // leaves focus and cursor handling to the field itself.
        chatsSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP: {
                        MixPanelEventSender.sendSearchForChatsEvent();
                        break;
                    }
                }
                return false;
            }
        });

        blankSearchMsgView = rootView.findViewById(R.id.search_view_blank);
        blankSearchMsgTV = rootView.findViewById(R.id.blank_search_msg_tv);
        blankSearchMsgTV.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.OPEN_SANS_REG));

        progressSpinner = rootView.findViewById(R.id.progress);


        registerListenersAndAttachAdapter();

        // The search field loses focus before the debounce check, so even an ignored tap clears
        // it.
        chatsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long clickId) {

                if (chatsSearch != null) {
                    chatsSearch.clearFocus();
                }

                // Taps within 1000 ms of the last accepted tap are ignored, and they do not move
                // lastClickTime. For example, taps at 0, 600 and 1200 ms open, are ignored, and
                // open.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();

                ConvoMain.previousSelectedTabTag = "VIEW_CHATS";
                // Converts the ListView position to an adapter index. For example, with the search
                // header and the reel present, row 3 becomes adapter index 1.
                position -= chatsListView.getHeaderViewsCount();
                int viewType = chatsListAdapter.getItemViewType(position);

                switch (viewType) {
                    case ChatsListAdapter.VIEW_TYPE_USER:
                        onTeammateClick(position);
                        break;
                    case ChatsListAdapter.VIEW_TYPE_INVITE:
                        openInviteView();
                        break;

                    case ChatsListAdapter.VIEW_TYPE_CHAT:
                        Chat chat = (Chat) chatsListAdapter.getItem(position);

                        MixPanelEventSender.sendViewChatEvent(chat);

                        mChatWindowFragment = new ChatWindowFragment();
                        mChatWindowFragment.setChatorUserId(chat.getChatId(), false);
                        // tap on chat from chat list
                        ConvoMain.addAndShowFragmentInCurrentTab(mChatWindowFragment);
                        break;
                    case ChatsListAdapter.VIEW_TYPE_LOAD_MORE_CHATS:
                        // Loads more only when the adapter reports isShowLoadingChats.
                        // loadMoreChats then applies its own connection and paging checks.
                        if (chatsListAdapter.isShowLoadingChats())
                            loadMoreChats();
                        break;
                    case ChatsListAdapter.VIEW_TYPE_KEYWORD_CHAT:
                        ChatSearchData chatSearchData = (ChatSearchData) chatsListAdapter.getItem(position);
                        MixPanelEventSender.sendTapOnChatsSearchResult(chatSearchData.getTitle(), chatSearchData.getChatId());

                        chat = chatSearchData.getChat();
                        // A keyword result takes one of three paths. A message match opens the
                        // chat at the search data. A result with a loaded Chat opens a new chat
                        // window. Otherwise the adapter builds the chat from its id, type and
                        // participants before ConvoMain opens it by id.
                        if (chatSearchData.isMessageMatch()) {

                            ConvoMain.startChatWithSearch(chatSearchData.getSearchData());
                        } else if (chat != null) {
                            MixPanelEventSender.sendViewChatEvent(chat);
                            mChatWindowFragment = new ChatWindowFragment();
                            mChatWindowFragment.setChatorUserId(chat.getChatId(), false);
                            // tap on chat from chat list
                            ConvoMain.addAndShowFragmentInCurrentTab(mChatWindowFragment);
                        } else {
                            String chatId = chatSearchData.getChatId();
                            chatsListAdapter.openChatFromIdChatTypeAndUsers(chatId, chatSearchData.getChatType(), chatSearchData.getParticipants());
                            ConvoMain.openChatFragmentFromOtherWindow(chatId, false, "", -1, null);
                        }

                        break;

                    default:
                        break;
                }
                // Runs after every accepted tap, including unknown view types.
                hideKeyboard();
            }
        });

        chatsSearch.setTextWatcherAdapter(true);

        // set filter text watcher
        chatsSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


                // The manager may be absent. The header and editing state are still updated, only
                // the filtering is skipped.
                final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
                ChatAndUserManager chatsAndUserManager = null;
                if (instance != null) {
                    chatsAndUserManager = instance.getChatsAndUserManager();
                }

                if (s != null) {
                    boolean hasText = s.length() > 0;
                    chatsSearch.setEditing(hasText);
                    // While text is present, the reel is removed so that only the search header
                    // sits above the results.
                    if (hasText) {
                        chatsListView.removeHeaderView(onlineUsersReel);
                    } else {
                        // A header count below two means the reel is missing. It is put back only
                        // if it has users to show.
                        if (chatsListView.getHeaderViewsCount() < 2 && onlineUsersAdapter.getItemCount() > 0)
                            chatsListView.addHeaderView(onlineUsersReel);
                    }
                    if (chatsAndUserManager != null) {
                        // Filter results are reported through ChatAndUserManagerHandler, whose
                        // callbacks also call updateUi.
                        chatsAndUserManager.filter(s.toString());
                    }
                    updateUi();
                } else {
                    chatsSearch.setEditing(false);
                    if (chatsListView.getHeaderViewsCount() < 2) {
                        chatsListView.addHeaderView(onlineUsersReel);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        applyStyles();

        return rootView;
    }

    /**
     * Shows a label only in search view with at least one row. The label comes from the adapter
     * for the first visible row after the headers. When a header is at the top, the index passed
     * in is negative; for example, first visible 0 with one header gives -1.
     */
    void updateSectionHeader() {

        if (chatsListAdapter == null || !chatsListAdapter.isSearchView() || chatsListAdapter.getCount() <= 0) {
            if (sectionHeaderTV != null)
                sectionHeaderTV.setVisibility(View.GONE);
            return;
        }

        // update Section Header
        int pos = chatsListView.getFirstVisiblePosition() - chatsListView.getHeaderViewsCount();

        String headerText = chatsListAdapter.getHeaderText(pos);
        if (headerText == null)
            sectionHeaderTV.setVisibility(View.GONE);
        else {
            sectionHeaderTV.setText(headerText);
            sectionHeaderTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removing and re-adding rootView makes it the last child of the container, so it is drawn
     * above its siblings.
     */
    public void bringViewToFront() {
        fragContainer.removeView(rootView);
        fragContainer.addView(rootView);
    }

    /**
     * The position is already an adapter index here, because the item click listener subtracts the
     * header count first.
     */
    void onTeammateClick(final int position) {
        ConvoMain.previousSelectedTabTag = "VIEW_CHATS";
        onTeammateClick((User) chatsListAdapter.getItem(position));
    }

    /**
     * The keyboard is hidden before a null user is rejected. The chat window opens 100 ms later on
     * the UI thread. Each call starts a new Timer, and the task cancels that timer so its thread
     * ends after one run.
     */
    void onTeammateClick(final User user) {
        hideKeyboard();
        if(user == null) {
            return;
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
// this task runs in background thread
                timer.cancel();

                UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        MixPanelEventSender.sendTapOnTeammateEvent();
                        // Both the User object and its unique id are passed, with true marking the
                        // id as a user rather than a chat.
                        mChatWindowFragment = new ChatWindowFragment();
                        mChatWindowFragment.setChatorUser(user);
                        mChatWindowFragment.setChatorUserId(user.getUniqueId(), true);
                        ConvoMain.addAndShowFragmentInCurrentTab(mChatWindowFragment);
                    }
                });
            }
        }, 100);
    }


    private void removeFilter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }


    /**
     * Sets the static UserManager.clearAddmemberSearchBar flag before starting the invite flow
     * through ConvoMain.
     */
    void openInviteView() {
        hideKeyboard();
        Log.i(LOG_TAG, "openInviteView() called");
        UserManager.clearAddmemberSearchBar = true;
        ConvoMain.inviteToNetwork();
    }


    /**
     * True only when the search field exists and holds at least one character.
     */
    public boolean isFiltering() {
        return ((chatsSearch != null) && (chatsSearch.getText().toString() != null) &&
                (chatsSearch.getText().toString().length() != 0));
    }

    /**
     * The keyboard is hidden before the settings panel is shown.
     */
    private View.OnClickListener settingsPanelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoftKeyboard.hideKeyboard();
            ConvoMain.showSettingPanel(true, true, true);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chats_compose_btn) {
            ChatsListFragment.openInviteMember(getContext());
        }
    }

    /**
     * Static so that other screens can open the new-chat picker. It does nothing for a null
     * context or when the session manager reports no login.
     */
    public static void openInviteMember(Context context) {
        if (context == null) return;
        final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(context);
        final AppSessionManager appSessionManager = instance.getAppSessionManager();
        if (!appSessionManager.isLoggedIn()) {
            // app is logged out, lets not handle this
            return;
        }
        ConvoMain.previousSelectedTabTag = "VIEW_CHATS";
        InviteMemberFragment fragment = new InviteMemberFragment();
        fragment.setWinTitle("New Chat");
        ConvoMain.addAndShowFragmentInCurrentTab(fragment);
    }

    /**
     * Setting the adapter to null makes the posted runnables and manager callbacks that check it
     * skip their work after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatsListAdapter != null)
            chatsListAdapter.unregisterSessionCallback();
        chatsListAdapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        if (chatsSearch != null)
            chatsSearch.clearFocus();
    }

    /**
     * If the spinner is running, it is stopped by a message queued on the list. When this method
     * is called on the UI thread, runOnUiThread runs at once, so the list is redrawn before that
     * queued stop runs.
     */
    void updateUi() {
        if (swipeViewNative.isRefreshing()) {
            // force update UI first and then disable SwipeRefreshing

            chatsListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeViewNative.setRefreshing(false);
                }
            }, 0);
        }

        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateSectionHeader();
                    if (chatsListAdapter != null) {

                        // Swipe refresh is off while a query is present. The blank message appears
                        // only for a non-empty query with no rows; an empty list with no query
                        // does not show it.
                        boolean isFiltering = !TextUtils.isEmpty(chatsSearch.getText());
                        swipeViewNative.setEnabled(!isFiltering);

                        if (chatsListAdapter.getCount() == 0 && isFiltering)
                            blankSearchMsgView.setVisibility(View.VISIBLE);
                        else
                            blankSearchMsgView.setVisibility(View.GONE);

                        // The adapter decides whether the page-loading spinner is shown.
                        progressSpinner.setVisibility(chatsListAdapter.showLoadingSpinner() ? View.VISIBLE : View.GONE);

                        chatsListAdapter.notifyDataSetChanged();
                    }
                }
            });
    }

    /**
     * Same as updateUi() but skips the section header and loading spinner. The pull-to-refresh
     * spinner is stopped only when refreshList is true.
     */
    private void updateUi(final boolean refreshList) {
        if (refreshList) {
            chatsListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeViewNative.setRefreshing(false);
                }
            }, 0);
        }

        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (chatsListAdapter != null) {
                        boolean isFiltering = !TextUtils.isEmpty(chatsSearch.getText());
                        swipeViewNative.setEnabled(!isFiltering);

                        if (chatsListAdapter.getCount() == 0 && isFiltering)
                            blankSearchMsgView.setVisibility(View.VISIBLE);
                        else
                            blankSearchMsgView.setVisibility(View.GONE);

                        chatsListAdapter.notifyDataSetChanged();
                    }
                }
            });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the chat manager's keyword on stop. loadMoreChats only pages when that keyword is
        // null or empty.
        ConvoInstanceFactory.getInstance(getActivity()).getChatManager().searchKeyword = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The aggregated chat notification is cleared only on versions before Android N. This
        // check uses Fragment.isVisible() and runs before the isVisible field is set.
        if (isVisible() && !OSUtils.isAndroidNOrLater())
            StatusBarNotification.getInstance(getContext()).clearAggregatedChatNotification(getContext());

        isVisible = true;
        // A refresh is requested only when the adapter holds no chats, for example on the first
        // resume after login.
        if (chatsListAdapter != null && chatsListAdapter.getChats().size() == 0 && ConvoInstanceFactory.getInstance().getChatManager() != null)
            ConvoInstanceFactory.getInstance().getChatManager().refreshChats();

        if(ConvoInstanceFactory.getInstance().getUserManager() != null && chatsListAdapter != null) {
            updateOnlineUsersView(ConvoInstanceFactory.getInstance().getUserManager());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Whenever this list is shown, the bottom bar is shown with it.
        if (!hidden)
            ConvoMain.showHideBottomBar(true);

    }

    @Override
    public void chatsRefreshed(ChatManager manager) {
        // update Chats after being refreshed
        if (chatsListAdapter != null)
            chatsListAdapter.setChatManager(manager);
        updateUi();

    }

    @Override
    public void chatsAdded(ChatManager manager, int numAdded) {
        updateUi();

    }

    @Override
    public void added(ChatManager manager, Chat addedChat, int newCount) {
        updateUi();
        // Once a chat's unread count is 0, its status bar notification is cleared. The moved,
        // changed, loaded and read callbacks repeat this step.
        if (addedChat.getUnreadCount() == 0)
            StatusBarNotification.getInstance(getContext()).clearChatNotification(getContext(), addedChat.getChatId());
    }

    @Override
    public void changed(ChatManager manager, Chat changedChat, int count) {
        updateUi();
        if (changedChat.getUnreadCount() == 0)
            StatusBarNotification.getInstance(getContext()).clearChatNotification(getContext(), changedChat.getChatId());
    }

    @Override
    public void moved(ChatManager manager, Chat movedChat, int oldCount, int count) {
        updateUi();
        if (movedChat.getUnreadCount() == 0)
            StatusBarNotification.getInstance(getContext()).clearChatNotification(getContext(), movedChat.getChatId());
    }

    @Override
    public void loaded(ChatManager manager, Chat chat) {
        updateUi();
        if (chat.getUnreadCount() == 0)
            StatusBarNotification.getInstance(getContext()).clearChatNotification(getContext(), chat.getChatId());
    }

    @Override
    public void received(ChatManager manager, ChatMessage chatMessage, Chat chat) {

    }

    @Override
    public void sentInChat(ChatManager manager, ChatMessage chatMessage, Chat chat) {

    }

    @Override
    public void unreadChatsCountChanged(ChatManager manager, int unreadCount) {

    }

    @Override
    public void sentReceivedAtServerInChat(ChatManager manager, ChatMessage chatMessage, Chat chat) {
        updateUi();
    }

    @Override
    public void messagesAdded(ChatManager manager, Chat chat, int count, boolean hasMore) {
        updateUi();
    }

    @Override
    public void read(ChatManager manager, ChatMessage chatMessage, int count, ChatParticipant participant, Chat chat) {
        updateUi();
        if (chat.getUnreadCount() == 0)
            StatusBarNotification.getInstance(getContext()).clearChatNotification(getContext(), chat.getChatId());
    }

    @Override
    public void composingStarted(ChatManager manager, ChatParticipant participant, Chat chat) {
        updateUi();
    }

    @Override
    public void composingEnded(ChatManager manager, ChatParticipant participant, Chat chat) {
        updateUi();
    }

    @Override
    public void recordingStarted(ChatManager manager, ChatParticipant participant, Chat chat) {
        updateUi();
    }

    @Override
    public void recordingEnded(ChatManager manager, ChatParticipant participant, Chat chat) {
        updateUi();
    }

    @Override
    public void composingEnded(ChatManager manager, Chat chat) {
        updateUi();
    }

    @Override
    public void playAckMessageReceived(ChatManager manager, Chat chat, ChatMessage chatMessage) {
        updateUi();
    }


    @Override
    public void muteStatusChangedForChat(ChatManager manager, Chat chat) {
        updateUi();
    }

    @Override
    public void willConnect(ChatManager chatManager) {

    }

    @Override
    public void didDisconnect(ChatManager chatManager) {
        // Header changes touch views, so they run on the UI thread. The reel is hidden and removed
        // while disconnected.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                if (chatsListView != null) {
                    onlineUsersReel.setVisibility(View.GONE);
                    chatsListView.removeHeaderView(onlineUsersReel);
                }
                updateUi();
            });
        }
    }

    @Override
    public void didConnect(ChatManager manager) {
        if (getActivity() != null) {
            // Only removes the reel. It is added back by updateOnlineUsersView or
            // connectionStatusChanged when users are available.
            getActivity().runOnUiThread(() -> {
                if (chatsListView != null)
                    chatsListView.removeHeaderView(onlineUsersReel);
            });
        }
    }

    @Override
    public void updatedChatParticipants(ChatManager manager) {
        updateUi();
    }

    @Override
    public void failedToSendMessageInChat(ChatManager manager, ChatMessage chatMessage, Chat chat, int error) {
        updateUi();
        // cancel the message if the message it links to was marked deleted
        removeMessageIfDeleted(chatMessage, chat);

        // Call system messages that failed to send are cancelled instead of left for retry.
        if (chatMessage != null && CallSystemMessages.isCallSystemMessage(chatMessage.getSystemMessage())) {
            if (manager != null)
                manager.cancelMessage(chatMessage, chat);
        }
    }

    @Override
    public void fetchedSearchMessagesInChat(ChatManager manager, Chat chat, ChatMessage message, boolean marked) {
        updateUi();
    }

    @Override
    public void receivedSearchMatchesForChat(ChatManager manager, Chat chat) {
        updateUi();
    }

    @Override
    public void receivedSearchMessagesInChat(ChatManager manager, Chat chat, boolean reachedBottom) {
        updateUi();
    }

    @Override
    public void updatedUploadProgressForFileMessage(ChatManager manager, ChatMessage chatMessage, Chat chat, int progress) {
        updateUi();
    }

    @Override
    public void removedMessageInChat(ChatManager manager, ChatMessage chatMessage, Chat chat) {
        updateUi();
    }

    @Override
    public void removedEmptyChat(ChatManager manager, Chat chat) {
        updateUi();
    }

    @Override
    public void receivedAcksInGroupChat(ChatManager manager, Chat chat, List<ChatParticipant> participant) {
        updateUi();
    }

    @Override
    public void chatTitleUpdated(ChatManager manager, Chat chat) {
        updateUi();
    }

    @Override
    public void chatLoadFailed(ChatManager manager, String error) {

    }

    @Override
    public void chatIconUpdated(ChatManager manager, Chat chat) {

    }

    @Override
    public void chatUpdate(ArrayList<String> chats) {
        updateUi();
    }

    @Override
    public void chatUpdateFailed() {

    }

    /**
     * Uses the search field's window token, so it needs an attached activity and an inflated
     * search header.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chatsSearch.getWindowToken(), 0);
    }

    /**
     * Cancels the failed message only when its linked message is in the chat's list, no chat
     * window is the current fragment, and the linked message's deleted flag equals "2". The lookup
     * uses indexOf, so it depends on ChatMessage equality.
     */
    private void removeMessageIfDeleted(ChatMessage message, Chat chat) {

        ChatManager chatManager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();
        int index = chat.getMessages().indexOf(message.getLinked_message());

        if (index > -1 && ConvoMain.getCurrentFragment() != ChatWindowFragment.class
                && chat.getMessages().get(index).getIs_deleted().equals("2")
                && chatManager != null)
            chatManager.cancelMessage(message, chat);

    }

    /**
     * Pages without checks. Callers should go through loadMoreChats, which applies the guards.
     */
    public void loadMoreResults() {
        ConvoInstanceFactory.getInstance(getActivity()).getChatManager().loadMoreChats();
        chatsListAdapter.hideTextShowSpinner();
    }

    /**
     * Pages only with no active keyword, a live connection, no load already running and more chats
     * available.
     */
    public void loadMoreChats() {
        ChatManager chatManager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();
        if ((chatManager.searchKeyword == null || chatManager.searchKeyword.length() == 0) && chatManager.isConnected() &&
                !isChatsLoading() &&
                hasMoreResults()) {
            loadMoreResults();
        }
    }

    /**
     * A disconnected manager always counts as not loading.
     */
    public boolean isChatsLoading() {
        ChatManager chatManager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();
        return (chatManager.isConnected() && chatManager.isLoading());
    }

    /**
     * A disconnected manager always reports that no more chats can be loaded.
     */
    public boolean hasMoreResults() {
        ChatManager chatManager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();
        return (chatManager.isConnected() && chatManager.canLoadMoreChats());
    }

    /**
     * The list is redrawn before the strip text and colour change. The strip is null before
     * onCreateView.
     */
    public void setConnectivityStatus(String status, int barColor) {
        updateUi(false);
        if (connectivityStatus != null)
            connectivityStatus.updateConnectivityStatus(status, barColor);
    }

    @Override
    public void didReady(final UserManager manager) {
        // Work is skipped until the adapter exists, so callbacks arriving before the view is built
        // change nothing.
        if (chatsListAdapter != null) {
            chatsListAdapter.updateChats();
            updateOnlineUsersView(manager);
            updateUi(false);
        }
    }

    @Override
    public void userCustomInfoCallFailed(final UserManager manager, final String error) {

    }

    @Override
    public void userInfoCallFailed(UserManager manager, String error) {

    }

    @Override
    public void usersDidUpdate(UserManager manager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
        if (chatsListAdapter != null) {
            chatsListAdapter.updateChats();
            if (chatsListAdapter != null) {
                chatsListAdapter.updateUsers();
                chatsListAdapter.notifyDataSetChanged();
            }
            updateOnlineUsersView(manager);
            updateUi(false);
        }
    }

    @Override
    public void willSynchronizeUsersPresence(UserManager manager) {
        if (chatsListAdapter != null)
            chatsListAdapter.updateChats();
        // Unlike the other user callbacks, this one calls updateOnlineUsersView even without an
        // adapter, but that method returns early in that case.
        updateOnlineUsersView(manager);
        updateUi(false);
    }

    /**
     * Keeps the search header first and the reel second. When no users are online, the reel is
     * removed; the progress bar is hidden only if the chat manager is connected. When users are
     * online, the reel is filled, made visible and added unless a search is showing.
     */
    private void updateOnlineUsersView(final UserManager manager) {
        if (chatsListAdapter == null)
            return;

        chatsListAdapter.updateChats();
        final List<User> onlineUsersList = manager.getOnlineUsersList();

        if (onlineUsersList.isEmpty()) {

            if (ConvoInstanceFactory.getInstance().getChatManager() != null && ConvoInstanceFactory.getInstance().getChatManager().isConnected())
                setProgressVisibility(View.GONE);
            chatsListView.removeHeaderView(onlineUsersReel);

            // Adding the search header only when there are no headers guarantees it is always at
            // index 0.
            if (chatsListView.getHeaderViewsCount() == 0)
                chatsListView.addHeaderView(searchHeaderView);

        } else {
            onlineUsersAdapter.setOnlineUser(onlineUsersList);
            setProgressVisibility(View.GONE);
            onlineUsersReel.setVisibility(View.VISIBLE);

            if (onlineUsersList.size() > 0 && chatsListView.getHeaderViewsCount() == 0)
                chatsListView.addHeaderView(searchHeaderView);

            if (chatsListAdapter != null && !chatsListAdapter.isSearchView() && chatsListView.getHeaderViewsCount() < 2) {
                chatsListView.addHeaderView(onlineUsersReel);
                // After the reel is added, the list scrolls so the reel is at the top.
                selectionReel();
            }
        }
    }

    @Override
    public void didSynchronizeUsersPresence(UserManager manager) {
        updateOnlineUsersView(manager);
        updateUi(false);
    }

    @Override
    public void userIndexDidChange(UserManager manager, int oldIndex, int newIndex) {
        // this is to to be automatically handled by notifyDatasetChanged() in updateUi()
        updateUi(false);
    }

    @Override
    public void presenceDidChange(UserManager manager, User user) {
        updateOnlineUsersView(manager);
        updateUi(false);
    }

    @Override
    public void userManagerDidDisconnect(UserManager manager) {
        updateUi(false);
    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager manager, String time) {
        updateUi(false);
    }

    @Override
    public void importedContactsUpdated(UserManager manager, List<Contact> matchedContacts, List<Contact> notMatchedContacts) {
        if (chatsListAdapter != null) {
            chatsListAdapter.updateUsers();
            chatsListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void usersSyncedInDatabase(UserManager manager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {

    }

    @Override
    public void usersInvited(UserManager manager, int statusCode, int responseId) {

    }

    @Override
    public void didReceiveCustomUserInfo(UserManager manager, UserPfrofileModel response) {

    }

    @Override
    public void didReceiveUserInfo(UserManager manager, GetUserInfoResponse response) {

    }

    @Override
    public void loginUserUpdated(User user) {

    }

    /**
     * Forwards filter and user list results to updateUi. A failed filter leaves the screen as it
     * is.
     */
    private class ChatAndUserManagerHandler implements ChatAndUserManagerListener {
        @Override
        public void onChatFiltered(ChatAndUserManager chatsAndUserManager, List<ChatSearchData> results, String key, int indexOfText) {
            updateUi();
        }

        @Override
        public void onChatFilterFailed(ChatAndUserManager chatsAndUserManager) {
        }

        @Override
        public void onContactsFiltered(ChatAndUserManager chatsAndUserManager) {
            updateUi();
        }

        @Override
        public void onUsersListUpdated() {
            updateUi();
        }

    }

    private void applyStyles() {
        StylesConfig.applyHeaderStyle(titleTV);
        StylesConfig.applyRegularFont(chatsSearch);
        StylesConfig.applyRegularFont(blankSearchMsgTV);
    }

    /**
     * A newly established session redraws the chat rows and, when both adapters exist, the online
     * users reel.
     */
    @Override
    public void onSessionEstablish() {
        if (chatsListAdapter != null) {
            chatsListAdapter.notifyDataSetChanged();
        }

        if (chatsListAdapter != null && onlineUsersAdapter != null) {
            onlineUsersAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double speed) {

    }

    @Override
    public void connectionStatusChanged(NetworkConnectivityManager manager, boolean isConnected) {
        // On reconnect the reel is removed and re-added so it ends up as the last header, but only
        // if it has users. On disconnect it is hidden and removed.
        if (isConnected) {
            if (chatsListView != null) {
                onlineUsersReel.setVisibility(View.GONE);
            }
            chatsListView.removeHeaderView(onlineUsersReel);
            onlineUsersReel.setVisibility(View.VISIBLE);
            if (onlineUsersAdapter.getItemCount() > 0)
                chatsListView.addHeaderView(onlineUsersReel);
        } else {
            if (chatsListView != null) {
                onlineUsersReel.setVisibility(View.GONE);
            }
            chatsListView.removeHeaderView(onlineUsersReel);
        }
        updateUi();
    }

    private void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }


    /**
     * Posted so that it runs after the new header has been laid out. Math.min selects row 1, the
     * reel, or row 0 when the adapter is empty.
     */
    private void selectionReel() {
        chatsListView.post(new Runnable() {
            @Override
            public void run() {
                chatsListView.setSelectionFromTop(Math.min(chatsListView.getAdapter().getCount(), 1), 0);
            }
        });
    }

    /**
     * Does nothing before onCreateView has found the indicator view.
     */
    public void setAccountNotificationsIndicator(boolean hasNotifications) {
        if (accountNotificationsIndicator != null)
            accountNotificationsIndicator.setVisibility(hasNotifications ? View.VISIBLE : View.GONE);
    }
}
