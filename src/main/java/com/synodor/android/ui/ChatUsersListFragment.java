/*
 * Shows a searchable list of chat users through ChatUsersListAdapter and opens a
 * ChatWindowFragment when a user row is tapped. loginPerformed registers the fragment as a
 * UserManager listener, and logoutPerformed and onDestroy unregister it. The UserManager callbacks
 * that react all route into updateUi, which refreshes the adapter on the UI thread. Search text
 * goes into the static UserManager.searchKeyword before the adapter is notified. A loading footer
 * stays at the bottom of the list until didReady removes it. Opened chat windows are pushed onto
 * ConvoMain.fragmentsStack under the "VIEW_TEAMMATES" key and shown in the activity's fragment
 * container.
 */
package com.synodor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.adapter.ChatUsersListAdapter;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.widget.ClearableEditText;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Deprecated
public class ChatUsersListFragment extends Fragment implements UserManagerCallback {

    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    private final String LOG_TAG = getClass().getName();
    private ChatUsersListAdapter chatUsersListAdapter;
    private ListView chatUsersListView;
    private View listViewEndingLine;
    private View loadingView;
    private ClearableEditText chatUsersSearch;
    private ConnectivityStatusStrip connectivityStatus;
    ChatUsersListFragment thisInstance;
    View footerView = null;
    TextView addBtn = null;
    private FrameLayout fragContainer;
    private RelativeLayout teammatesTitleBar;
    /**
     * Holds the most recent chat window opened from the list; each tap replaces it.
     */
    ChatWindowFragment mChatWindowFragment = null;
    /**
     * A plain field, separate from Fragment.isVisible(); it is true between onResume and onPause.
     */
    public boolean isVisible = false;
    private boolean isScrolling = false;
    /**
     * Makes the search analytics event fire once per non-empty search; it resets to true when the
     * text becomes empty or null.
     */
    private boolean sendSearchEvent = true;
    /**
     * Key into ConvoMain.fragmentsStack for addFragmentToStack and getLastFragment; nothing in
     * this class reassigns it.
     */
    private String currentSelectedTabTag = "VIEW_TEAMMATES";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate() called");

        // Runs before onCreateView, which reads the typefaces prepared here.
        FontsUtil.initFonts(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView() called");

        // Looked up in the activity's layout, not this fragment's view; showFragment1 uses its id
        // as the container for chat windows, so the activity must be attached at this point.
        fragContainer = getActivity().findViewById(R.id.llFragmentContainer);

        // Inflates the view
        View rootView = inflater.inflate(R.layout.chat_users_list_fragment, container, false);

        teammatesTitleBar = rootView.findViewById(R.id.teammates_title_bar);
        connectivityStatus = rootView.findViewById(R.id.chats_users_connectivity_status);
        connectivityStatus.setTypeface(FontsUtil.openSansBold);

        TextView teammatesTitle = rootView.findViewById(R.id.teammates_title_tv);
        teammatesTitle.setTypeface(FontsUtil.openSansReg);

        addBtn = rootView.findViewById(R.id.teammates_plus_btn);
        addBtn.setTypeface(FontsUtil.openSansReg);
        addBtn.setOnClickListener(inviteOnClickListener);

        chatUsersListView = rootView.findViewById(R.id.chat_users_list_view);
        listViewEndingLine = rootView.findViewById(R.id.chat_users_list_bottom_line);
        // The footer view must exist before addLoadingView adds it; didReady later removes it.
        initLoadingView();
        addLoadingView();

        chatUsersSearch = rootView.findViewById(R.id.chat_users_search);
        chatUsersSearch.setTypeface(FontsUtil.getTypeFace(getActivity(), FontsUtil.OPEN_SANS_REG));

        chatUsersSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search key runs the block-word check on the whole text; other actions
                // return false, so the default handling still happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    BlockWordUtil.comapreEditableWithBlockListwithoutspace((Editable) v.getText(), chatUsersSearch);
                    return true;
                }
                return false;
            }
        });

        chatUsersListAdapter = new ChatUsersListAdapter(getActivity());
        chatUsersListView.setAdapter(chatUsersListAdapter);
        chatUsersListView.setSelection(1);
        chatUsersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            View fragmentRootView = rootView;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConvoMain.previousSelectedTabTag = "VIEW_TEAMMATES";
                // Converts the ListView position to an adapter index by skipping header rows: with
                // one header, position 3 becomes user index 2.
                final int finalPosition = position - chatUsersListView.getHeaderViewsCount();
                hideKeyboard();

                // The work runs 100 ms later on a Timer thread; the task cancels its own timer so
                // that thread ends after one run.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        Activity activity = getActivity();
                        // Skips the action if the fragment was detached during the delay.
                        if (activity == null)
                            return;
                        // Fragment transactions and adapter access must happen on the UI thread,
                        // so the Timer thread posts the work back.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // An index inside the user list opens that user's chat; an index
                                // equal to the list size (the first row after the last user, e.g.
                                // index 5 with 5 users) opens the invite flow instead.
                                if (finalPosition >= 0 && finalPosition < chatUsersListAdapter.getUsers().size()) {
                                    MixPanelEventSender.sendTapOnTeammateEvent();
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    mChatWindowFragment = new ChatWindowFragment();
                                    mChatWindowFragment.setChatorUserId(chatUsersListAdapter.getUsers().get(finalPosition).getUserId(), true);
                                    addFragmentToStack(mChatWindowFragment);
                                    getLastFragment();
                                    // Adds the chat window to this tab's stack before showing it,
                                    // so the stack's last entry matches what is shown.
                                    showFragment1(mChatWindowFragment);
                                } else if (finalPosition == chatUsersListAdapter.getUsers().size()) {
                                    Log.d(LOG_TAG, "OnItemClickListener:onItemClick() - calling openInviteView()");
                                    openInviteView();
                                }
                                // Runs in every branch, including out-of-range taps, so any search
                                // filter is cleared after a tap.
                                removeFilter();
                            }
                        });
                    }
                };

                timer.schedule(task, 100);
            }
        });
        chatUsersSearch.setTextWatcherAdapter(false);
        chatUsersSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before,
                                      int count) {

                UserManager userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();
                if (s != null) {
                    // Stores the trimmed text: "  bob " becomes "bob", and "   " becomes "" even
                    // though editing mode is still turned on below because the raw length is above
                    // zero.
                    UserManager.searchKeyword = s.toString().trim();
                    chatUsersSearch.setEditing(s.length() > 0);
                    // The first non-empty keystroke sends the event and sets the flag to false; no
                    // further events are sent until the text is cleared.
                    if (s.length() > 0 && sendSearchEvent) {
                        MixPanelEventSender.sendSearchForTeammatesEvent();
                        sendSearchEvent = false;
                    } else if (s.length() == 0)
                        sendSearchEvent = true;

                } else {
                    sendSearchEvent = true;
                    UserManager.searchKeyword = null;
                    chatUsersSearch.setEditing(false);
                }
                // Tells the adapter to redraw after the static keyword changes.
                chatUsersListAdapter.notifyDataSetChanged();

            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Texts of zero or one character are skipped, which also keeps the substring below
                // from failing on an empty string.
                if (s.toString().length() <= 1)
                    return;

                // The block-word check runs only at a word boundary, when the last character is a
                // space or a newline.
                if ((s.toString().substring(s.toString().length() - 1).equalsIgnoreCase(" ")) || (s.toString().substring(s.toString().length() - 1).equalsIgnoreCase("\n"))) {

                    BlockWordUtil.comapreEditableWithBlockList(s, chatUsersSearch);
                }

            }
        });
        return rootView;
    }

    /**
     * Hides every visible fragment in the stack for ConvoMain.previousSelectedTabTag, adds the
     * target to fragContainer if it is not yet added, then shows it, all in one asynchronous
     * commit. A missing stack entry for that tag throws a NullPointerException.
     */
    public void showFragment1(Fragment fragmentToShow) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        for (Fragment fragment : ConvoMain.fragmentsStack.get(ConvoMain.previousSelectedTabTag)) {
            if (fragment.isVisible())
                transaction.hide(fragment);

        }
        if (!fragmentToShow.isAdded())
            transaction.add(fragContainer.getId(), fragmentToShow);
        if (!fragmentToShow.isVisible())
            transaction.show(fragmentToShow);
        transaction.commit();
    }

    /**
     * Returns the top of this tab's stack; an empty list throws IndexOutOfBoundsException.
     */
    public Fragment getLastFragment() {
        List<Fragment> fragmentsList = ConvoMain.fragmentsStack.get(currentSelectedTabTag);
        return fragmentsList.get(fragmentsList.size() - 1);
    }

    /**
     * Appends to the list already stored under currentSelectedTabTag; the map must hold that key.
     */
    public void addFragmentToStack(Fragment mFragment) {

        ConvoMain.fragmentsStack.get(currentSelectedTabTag).add(mFragment);

    }

    public void scrollListToTop() {
        if (chatUsersListView != null) {
            Log.d(LOG_TAG, "scrollListToTop() called");
            // Scrolls to the first row with a 250 ms animation; the null check covers calls made
            // before onCreateView.
            chatUsersListView.smoothScrollToPositionFromTop(0, 0, 250);
        }
    }

    /**
     * @param action The current action
     * @param status The current status
     */
    public void setConnectivityStatus(String action, int status) {
        // Calls made before the view exists are ignored.
        if (connectivityStatus != null) {
            Log.i(LOG_TAG, "setConnectivityStatus() - action:" + action + " status:" + status);
            connectivityStatus.updateConnectivityStatus(action, status, false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (chatUsersListView != null) {
            Log.d(LOG_TAG, "onHiddenChanged() chatUsersListView.getAdapter(): " + chatUsersListView.getAdapter());
        }
        Log.d(LOG_TAG, "onHiddenChanged() - hidden:" + hidden);

        // Guest users get no add button and see the bottom line; other users see the add button
        // and lose the line.
        if (!LoginInformation.getCurrentLoginData().isGuestUser()) {
            if (addBtn != null)
                addBtn.setVisibility(View.VISIBLE);
            if (listViewEndingLine != null)
                listViewEndingLine.setVisibility(View.GONE);
        } else {
            if (addBtn != null)
                addBtn.setVisibility(View.GONE);
            if (listViewEndingLine != null)
                listViewEndingLine.setVisibility(View.VISIBLE);
        }
        // The bottom bar is shown each time the fragment becomes visible; hiding it leaves the bar
        // as it is.
        if (!hidden)
            ConvoMain.showHideBottomBar(true);

    }

    private View.OnClickListener inviteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Log.d(LOG_TAG, "inviteOnClickListener:onClick() - calling openInviteView()");
            openInviteView();
        }
    };

    /**
     * Shared by the add button and the row after the last user; the keyboard is hidden first so it
     * does not stay over the invite screen.
     */
    private void openInviteView() {
        hideKeyboard();
        Log.d(LOG_TAG, "openInviteView() called");
        ConvoMain.inviteToNetwork();
    }

    /**
     * Starts listening for user updates, then installs a fresh adapter so the list reads the newly
     * logged-in user's data.
     */
    public void loginPerformed() {
        Log.d(LOG_TAG, "loginPerformed() called");
        UserManager userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();
        userManager.registerListener(this);

        chatUsersListAdapter = new ChatUsersListAdapter(getActivity());
        chatUsersListView.setAdapter(chatUsersListAdapter);
        if (chatUsersListView != null) {
            Log.d(LOG_TAG, "loginPerformed() chatUsersListView.getAdapter(): " + chatUsersListView.getAdapter());
        }

        updateUi();
    }

    /**
     * Reverses loginPerformed: detaches the adapter, restores the loading footer and stops
     * listening.
     */
    public void logoutPerformed() {
        Log.d(LOG_TAG, "logoutPerformed() called");
        UserManager userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();
        if (chatUsersListView != null) {
            chatUsersListView.setAdapter(null);
            addLoadingView();
        }
        userManager.unregisterListener(this);
        UserManager.searchKeyword = null;
        // Resetting ready and the keyword keeps the next login's list from inheriting this
        // session's state.
        UserManager.ready = false;
        if (chatUsersListView != null) {
            Log.d(LOG_TAG, "logoutPerformed() chatUsersListView.getAdapter(): " + chatUsersListView.getAdapter());
        }

        updateUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        UserManager userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();
        // Clears the shared keyword on stop so the filter does not carry over when the list is
        // next shown.
        UserManager.searchKeyword = null;
        Log.d(LOG_TAG, "onStop() called");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in loginPerformed so the manager stops calling back into a
        // destroyed fragment.
        ConvoInstanceFactory.getInstance(getActivity()).getUserManager().unregisterListener(this);

        Log.d(LOG_TAG, "onDestroy() called");
    }

    /**
     * Posts the clear to the UI thread; setText("") fires onTextChanged, which resets the keyword
     * to "" and re-arms the search event.
     */
    private void removeFilter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    chatUsersSearch.setText("");
                }
            });
        }
    }

    /**
     * Presence timing needs no list refresh, so this callback does nothing.
     */
    @Override
    public void didSynchronizeUsersPresenceTime(UserManager userManager, String latestFetchTime) {
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // Clearing the text here and in onResume runs the watcher, so the keyword is reset on both
        // transitions.
        chatUsersSearch.setText("");
        Log.d(LOG_TAG, "onPause() called");
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        chatUsersSearch.setText("");
        Log.d(LOG_TAG, "onResume() called");
    }

    /**
     * UserManager callbacks may arrive off the UI thread, so the refresh is posted to it; when the
     * fragment is detached nothing happens.
     */
    private void updateUi() {
        Log.d(LOG_TAG, "updateUi() called");
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatUsersListAdapter != null) {
                        chatUsersListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void initLoadingView() {
        Log.d(LOG_TAG, "initLoadingView() called");
        // Inflated without a parent; the ListView supplies layout params when the view is added as
        // a footer.
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.list_item_loading, null, false);
    }

    private void addLoadingView() {
        Log.d(LOG_TAG, "addLoadingView() called");
        // Checks the count of all footers, so the loading view is never added twice, including
        // after repeated logouts.
        if (chatUsersListView.getFooterViewsCount() == 0) {
            chatUsersListView.addFooterView(loadingView);
        }
    }

    private void removeLoadingView() {
        Log.d(LOG_TAG, "removeLoadingView() called");
        // Called from didReady once the user list is available.
        chatUsersListView.removeFooterView(loadingView);
    }

    private void hideKeyboard() {
        Log.d(LOG_TAG, "hideKeyboard() called");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, since that field is the one that holds keyboard
        // focus here.
        imm.hideSoftInputFromWindow(chatUsersSearch.getWindowToken(), 0);
    }

    /**
     * Only the end of a presence sync refreshes the list; the start is ignored.
     */
    @Override
    public void willSynchronizeUsersPresence(UserManager userManager) {
    }

    @Override
    public void didSynchronizeUsersPresence(UserManager userManager) {
        Log.d(LOG_TAG, "didSynchronizeUsersPresence() called");
        // Refreshes the list once presence data is synchronized.
        updateUi();
    }

    @Override
    public void presenceDidChange(UserManager userManager, User user) {
        Log.d(LOG_TAG, "presenceDidChange() called");
        // One user's presence changed, so the whole list is redrawn.
        updateUi();
    }

    @Override
    public void usersDidUpdate(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
        Log.d(LOG_TAG, "usersDidUpdate() called");
        // Added, deleted or updated users are not examined; the adapter is simply redrawn.
        updateUi();
    }

    @Override
    public void usersSyncedInDatabase(UserManager userManager, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
    }

    @Override
    public void userManagerDidDisconnect(UserManager userManager) {
        Log.d(LOG_TAG, "userManagerDidDisconnect() called");
        // Redraws so the list reflects the disconnected state.
        updateUi();
    }

    @Override
    public void didReady(UserManager userManager) {
        Log.d(LOG_TAG, "didReady() called");
        // The footer is removed first, so the refresh shows the finished list without the loading
        // row.
        removeLoadingView();
        updateUi();
    }

    @Override
    public void usersInvited(UserManager userManager, int invitedUsers, int invitedContacts) {
    }

    @Override
    public void didReceiveCustomUserInfo(UserManager userManager, UserPfrofileModel model) {
    }

    @Override
    public void userCustomInfoCallFailed(UserManager userManager, String message) {
    }

    @Override
    public void userInfoCallFailed(UserManager userManager, String message) {
    }

    @Override
    public void didReceiveUserInfo(UserManager userManager, GetUserInfoResponse userInfoResponse) {
    }

    @Override
    public void loginUserUpdated(User user) {
    }

    @Override
    public void importedContactsUpdated(UserManager userManager, List<Contact> newContacts, List<Contact> removedContacts) {
    }

    @Override
    public void userIndexDidChange(UserManager userManager, int oldIndex, int newIndex) {
    }
}
