/*
 * Shows the members of a group chat as a list: either the joined participants of a chat, or the
 * participants who read its last message. A caller sets the chat id, pending chat, mode and
 * optional participant list through SetGroupMembersListFragment before the view is built.
 * onCreateView then looks up the chat by id, or else uses the pending chat, builds the participant
 * list and binds it to the adapter. While shown, the fragment listens to the user manager, and
 * user updates refresh the adapter on the UI thread; tapping a row opens a member view in the
 * current tab.
 */
package com.synodor.android.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.adapter.GroupMemberListAdapter;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupMembersListFragment extends ConvoBaseFragment implements UserManagerCallback {

    private final String LOG_TAG = getClass().getName();
    /**
     * Static, so one flag is shared by every instance; onResume sets it, onPause clears it, and
     * isInForeground reports it.
     */
    public static boolean isInFront = false;
    public RelativeLayout teammates_title_bar;
    View rootView;
    LayoutInflater layoutInflater;
    ViewGroup viewGroup;
    ChatManager chatManager = null;
    String chatId = null;
    List<ChatParticipant> participants;
    private ListView chatUsersListView;
    private GroupMemberListAdapter groupMembersListAdapter;
    Context context;
    private EditText chatUsersSearch;
    Chat pendingChat, chat;
    TextView titleTV;

    private FrameLayout fragContainer;

    /**
     * Key into ConvoMain.fragmentsStack for addFragmentToStack and getLastFragment; nothing in
     * this class changes it.
     */
    private String currentSelectedTabTag = "VIEW_CHATS";
    /**
     * When true, the list is the read-receipt list for the last message rather than the joined
     * members, and the title switches to the seen-members text.
     */
    private boolean msgACKMembers;
    GroupMembersListFragment groupMembersListFragment;

    UserManager userManager = null;

    /**
     * Member-list mode with no preset participants; the list is built from the chat in
     * onCreateView.
     */
    public void SetGroupMembersListFragment(String groupChatId, Chat pendingChat) {
        SetGroupMembersListFragment(groupChatId, pendingChat, false, null);
    }

    /**
     * Must run before onCreateView, which reads these fields. The given participants survive only
     * if msgACKMembers is true and a chat is found for groupChatId, or if neither a chat id nor a
     * pending chat is given; every other path replaces them.
     */
    public void SetGroupMembersListFragment(String groupChatId, Chat pendingChat,
            boolean msgACKMembers, List<ChatParticipant> participants) {
        this.chatId = groupChatId;
        this.pendingChat = pendingChat;
        this.msgACKMembers = msgACKMembers;
        this.participants = participants;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Looked up in the host activity, not in this fragment's layout; showFragment uses its id
        // as the container.
        fragContainer = getActivity().findViewById(R.id.llFragmentContainer);
        layoutInflater = inflater;
        viewGroup = container;
        groupMembersListFragment = this;
        chatManager = ConvoInstanceFactory.getInstance(getActivity()).getChatManager();
        userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();
        // Paired with unregisterListener in onBackPressed and onDestroy, so callbacks stop once
        // the screen is left.
        userManager.registerListener(this);

        FontsUtil.initFonts(getActivity());

        rootView = inflater.inflate(R.layout.group_users_list, container, false);

        teammates_title_bar = rootView.findViewById(R.id.teammates_title_bar);
        teammates_title_bar.setBackgroundColor(ThemeUtil.getTopbarColor(getActivity()));

        // A chat id takes precedence over the pending chat; the pending chat is used only when no
        // id was set.
        if (chatId != null) {
            Chat chat = chatManager.getChat(chatId);
            if (chat != null) {
                this.chat = chat;
                // In read-receipt mode with a stored chat, the caller-supplied participants are
                // kept as they are.
                if (!msgACKMembers)
                    participants = getParticipantsListFromMap(chat.getParticipants());
            } else {
                Log.e("ChatWindow", "No Chat retrieved for chat id " + chatId);
                // Leaves the screen, but the rest of onCreateView still runs and returns a view.
                onBackPressed();
            }
        } else if (pendingChat != null) {
                if (pendingChat != null) {
                    this.chat = pendingChat;
                    if (msgACKMembers)
                        participants = pendingChat.getLastReadMessageParticipants();
                    else
                        participants = getParticipantsListFromMap(pendingChat.getParticipants());
                }
        }

        titleTV = rootView.findViewById(R.id.title_tv);
        titleTV.setTypeface(FontsUtil.openSansReg);
        if(msgACKMembers)
            titleTV.setText(R.string.seen_members_title);

        View backBtn = rootView.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        chatUsersListView = rootView.findViewById(R.id.chat_users_list_view);

        // With no list, no adapter is set, so the list view stays empty and updateUi finds no
        // adapter to refresh.
        if (participants != null) {
            if (getActivity() != null) {
                groupMembersListAdapter = new GroupMemberListAdapter(getActivity(), participants);
                chatUsersListView.setAdapter(groupMembersListAdapter);
            }
        }

        chatUsersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list view position into an index into participants; with one header
                // view, a tap on position 3 reads participants.get(2).
                position = position - chatUsersListView.getHeaderViewsCount();
                MemberViewFragment fragement = new MemberViewFragment();
                Bundle arg = new Bundle();
                // The participant's user id is passed under the "ChatId" key, which
                // MemberViewFragment reads from its arguments.
                arg.putString("ChatId", participants.get(position).getUserId());
                fragement.setArguments(arg);
                fragement.setOverlay(true);
                fragement.setIsBottomBarAllowed(false);
                fragement.setAnimationType(FragmentAnimationType.RightSlide);
                ConvoMain.addAndShowFragmentInCurrentTab(fragement);
            }
        });

        applyStyles();
        return rootView;
    }

    public void addFragmentToStack(Fragment fragment) {
        // Expects fragmentsStack to already hold a list for the tag; the fragment is appended to
        // the end, which getLastFragment treats as the top.
        List<Fragment> fragments = ConvoMain.fragmentsStack.get(currentSelectedTabTag);
        fragments.add(fragment);
    }

    /**
     * In a single transaction, hides every fragment in the previous and current tab stacks, adds
     * the target to fragContainer only if it is not yet added, then shows it. Because show comes
     * after the hides, the target stays visible even if it is in one of those stacks.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        List<Fragment> currentFragmentsStack = ConvoMain.fragmentsStack.get(ConvoMain.currentSelectedTabTag);
        List<Fragment> previousFragmentsStack = ConvoMain.fragmentsStack.get(ConvoMain.previousSelectedTabTag);
        for (Fragment removeFragment : previousFragmentsStack) {
            fragmentTransaction.hide(removeFragment);
        }
        for (Fragment hideFragment : currentFragmentsStack) {
            fragmentTransaction.hide(hideFragment);
        }
        if (!fragment.isAdded())
            fragmentTransaction.add(fragContainer.getId(), fragment);
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
    }

    public Fragment getLastFragment() {
        List<Fragment> fragments = ConvoMain.fragmentsStack.get(currentSelectedTabTag);
        // The last element is the top of the tab's stack; an empty list makes this throw
        // IndexOutOfBoundsException.
        return fragments.get(fragments.size() - 1);
    }

    @Override
    public void onBackPressed() {
        // Unregisters before the base class handles navigation, so this fragment gets no more user
        // manager callbacks after leaving.
        userManager.unregisterListener(this);
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the shared static search keyword whenever this screen stops.
        UserManager.searchKeyword = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userManager.unregisterListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isInFront = false;
    }

    @Override
    public void onResume() {
        Log.e("GroupMembersListFragment", "onResume");
        super.onResume();
        isInFront = true;
    }

    public static boolean isInForeground() {
        return isInFront;
    }

    private void updateUi() {
        if (getActivity() != null) {
            // Posts to the UI thread so notifyDataSetChanged runs on the main thread, whatever
            // thread delivered the callback; it is skipped once the fragment is detached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (groupMembersListAdapter != null) {
                        groupMembersListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Keeps only entries whose status is Join, then removes the current user, found through the
     * chat field, so chat must be set first. Example: {a: Join, b: Left, me: Join} gives [a, me],
     * then [a]. If the current user is not in the map, get returns null and remove changes
     * nothing. Order follows the map's key iteration.
     */
    public List<ChatParticipant> getParticipantsListFromMap(Map<String, ChatParticipant> participants) {
        List<ChatParticipant> chatParticipantList = new ArrayList<ChatParticipant>();
        for(String userId : participants.keySet()) {
            if (participants.get(userId).getStatus().equals(ChatParticipant.ParticipantStatus.KParticipantStatusJoin)) {
                chatParticipantList.add(participants.get(userId));
            }
        }
        chatParticipantList.remove(participants.get(chat.getThisUser().getUserId()));
        return chatParticipantList;
    }

    /**
     * Pops this screen first, which also unregisters the listener, then opens a chat window for
     * the given user in the current tab.
     */
    public void startNewActivity(String jidUser) {
        ChatWindowFragment chatWindowFragment = new ChatWindowFragment();
        chatWindowFragment.setChatorUserId(jidUser, false);
        onBackPressed();
        ConvoMain.addAndShowFragmentInCurrentTab(chatWindowFragment);
    }

    /**
     * Only didReady and usersDidUpdate refresh the list; the other callbacks are left empty.
     */
    @Override
    public void didReady(UserManager sender) {
        Log.d(LOG_TAG, "didReady() called");
        updateUi();
    }

    @Override
    public void willSynchronizeUsersPresence(UserManager sender) {

    }

    @Override
    public void didSynchronizeUsersPresence(UserManager sender) {

    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager sender, String time) {

    }

    @Override
    public void userManagerDidDisconnect(UserManager sender) {

    }

    @Override
    public void userIndexDidChange(UserManager sender, int newRows, int newSection) {

    }

    @Override
    public void presenceDidChange(UserManager sender, User user) {

    }

    @Override
    public void usersDidUpdate(UserManager sender, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
        Log.d(LOG_TAG, "usersDidUpdate() called");
        updateUi();
    }

    @Override
    public void usersSyncedInDatabase(UserManager sender, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {

    }

    @Override
    public void didReceiveUserInfo(UserManager sender, GetUserInfoResponse response) {

    }

    @Override
    public void userInfoCallFailed(UserManager sender, String errorMessage) {

    }

    @Override
    public void didReceiveCustomUserInfo(UserManager sender, UserPfrofileModel response) {

    }

    @Override
    public void userCustomInfoCallFailed(UserManager sender, String errorMessage) {

    }

    @Override
    public void importedContactsUpdated(UserManager userManager, List<Contact> succcessfullImports, List<Contact> failedContacts) {

    }

    @Override
    public void usersInvited(UserManager userManager, int succcessfullInvitations, int failedInvitations) {

    }

    @Override
    public void loginUserUpdated(User user) {

    }

    /**
     * Runs after the typeface is set in onCreateView, so the header style is applied on top of it.
     */
    private void applyStyles() {
        StylesConfig.applyHeaderStyle(titleTV);
    }
}
