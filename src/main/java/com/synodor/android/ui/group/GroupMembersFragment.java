/*
 * Shows the members of one group in a list backed by GroupMembersAdapter, which gets the
 * GroupDetail that was passed to setGroupDetail when the view is built. While the view is set up,
 * the fragment registers itself with the group and user managers, and onDestroy unregisters it
 * again. Only a few callbacks act: member, user and detail changes redraw the adapter on the UI
 * thread. A successful leave of this group either redraws the list or, when the current user is
 * the one who left, clears the current tab stack after a short delay.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.UserManagerCallback;

import java.util.List;
import java.util.Map;

public class GroupMembersFragment extends ConvoBaseFragment implements GroupManagerListener,
        UserManagerCallback {

    private static final String TAG = "GroupMembersFragment";

    private View titleBar;
    private TextView titleTV;
    private ImageButton backBtn;

    private GroupMembersAdapter groupMemberAdapter;
    private ListView groupMembersListView;

    /**
     * Set in onAttach and cleared in onDetach, so anything that uses it (adapter creation, manager
     * lookups, updateUi) relies on the fragment being attached.
     */
    private ConvoMain parentActivity;

    /**
     * Read once when the adapter is created, and compared against in onLeaveGroupResult; must be
     * set before the view is created.
     */
    private GroupDetail groupDetail;

    public GroupMembersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_settings_group_members_fragment, container, false);
        initUiWidgetsAndListeners(view);
        return view;
    }

    /**
     * Runs from onCreateView, after onAttach, so parentActivity is already available for the
     * adapter and the manager lookups.
     */
    private void initUiWidgetsAndListeners(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        titleTV = view.findViewById(R.id.title_tv);
        backBtn = view.findViewById(R.id.back_btn);

        groupMembersListView = view.findViewById(R.id.group_members_listview);
        groupMemberAdapter = new GroupMembersAdapter(parentActivity);
        // The adapter gets this reference only here, so a later setGroupDetail call does not reach
        // an adapter that already exists.
        groupMemberAdapter.setGroupDetail(groupDetail);
        groupMembersListView.setAdapter(groupMemberAdapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag is set before finish() so that it is already false by the time
                // this fragment closes.
                GroupSettingsFragment.reloadGroupDetail = false;
                finish();
            }
        });

        // Registering here means callbacks can arrive as soon as the view exists; the matching
        // unregister calls are in onDestroy.
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().registerListener(this);
        ConvoInstanceFactory.getInstance(parentActivity).getUserManager().registerListener(this);
        applyStyles();
    }

    private void applyStyles() {

        StylesConfig.applyHeaderBarColor(titleBar);
        StylesConfig.applyHeaderStyle(titleTV);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a ConvoMain.
        this.parentActivity = (ConvoMain) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.parentActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the no-argument getInstance and null checks because parentActivity may already be
        // null here, and the factory or managers may not exist.
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance();
        if (convoInstanceFactory != null) {
            GroupManager groupManager = convoInstanceFactory.getGroupManager(false);
            if (groupManager != null) {
                groupManager.unregisterListener(this);
            }
            UserManager userManager = convoInstanceFactory.getUserManager();
            if (userManager != null) {
                userManager.unregisterListener(this);
            }
        }
    }

    /**
     * Call before the view is created; see the note on the adapter above.
     */
    public void setGroupDetail(GroupDetail groupDetail) {
        this.groupDetail = groupDetail;
    }

    // Group manager callbacks

    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail) {
        updateUi();
    }


    /**
     * Ignores failures and other groups' results; groupDetail must be non-null here, because
     * getGroupId is called on it.
     */
    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupId, String userId, boolean success) {

        if(success && groupId.equals(groupDetail.getGroupId())) {
            if(userId.equals(ConvoInstanceFactory.getInstance(parentActivity).getUserManager().getThisUser().getUserId())){
                // Posting on the list view delays the tab-stack reset by 1000 ms instead of
                // clearing it at once inside the callback.
                groupMembersListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConvoMain.clearCurrentTabStack();
                    }
                }, 1000);
            } else {
                updateUi();
            }
        }
    }

    /**
     * Does not hand the adapter new data; it only asks the adapter to re-read what it already
     * holds. The notify call goes through UIUtils.safeRunOnUiThread with the parent activity.
     */
    private void updateUi() {
        UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
            @Override
            public void run() {
                groupMemberAdapter.notifyDataSetChanged();
            }
        });
    }

    // User manager callbacks

    @Override
    public void didReady(UserManager um) {
        updateUi();
    }

    @Override
    public void usersDidUpdate(UserManager um, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {
        updateUi();
    }

    /**
     * This and the other empty user callbacks leave the list as it is; only didReady,
     * usersDidUpdate and userIndexDidChange redraw it.
     */
    @Override
    public void presenceDidChange(UserManager um, User user) {

    }

    @Override
    public void didSynchronizeUsersPresence(UserManager um) {

    }

    @Override
    public void didSynchronizeUsersPresenceTime(UserManager um, String presenceTime) {

    }

    @Override
    public void didReceiveCustomUserInfo(UserManager um, UserPfrofileModel userProfileModel) {

    }

    @Override
    public void userInfoCallFailed(UserManager um, String message) {

    }

    @Override
    public void userCustomInfoCallFailed(UserManager um, String message) {

    }

    @Override
    public void willSynchronizeUsersPresence(UserManager um) {

    }

    @Override
    public void loginUserUpdated(User user) {

    }

    @Override
    public void importedContactsUpdated(UserManager um, List<Contact> addedContacts, List<Contact> deletedContacts) {

    }

    @Override
    public void usersSyncedInDatabase(UserManager um, List<User> added, List<User> deleted, List<User> updated, String revisionNumber) {

    }

    @Override
    public void userIndexDidChange(UserManager um, int currentIndex, int previousIndex) {
        updateUi();
    }

    @Override
    public void usersInvited(UserManager um, int totalBid, int totalBidID) {

    }

    @Override
    public void userManagerDidDisconnect(UserManager um) {

    }

    @Override
    public void didReceiveUserInfo(UserManager um, GetUserInfoResponse response) {

    }

    /**
     * No group callback from here to the end of the class redraws the list; only
     * groupDetailsLoaded and onLeaveGroupResult do.
     */
    @Override
    public void didReady(GroupManager gm) {

    }

    @Override
    public void groupsDidUpdate(GroupManager gm, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupCreateSuccess(GroupManager gm, Group group) {

    }

    @Override
    public void groupCreateFailure(GroupManager gm, int errorCode) {

    }

    @Override
    public void onInviteToGroupResult(GroupManager gm, String groupId, boolean success) {

    }

    @Override
    public void onJoinGroupResult(GroupManager gm, String groupId, boolean success, String deeplinkedSenderUserId) {

    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager gm, String groupId, boolean isSuccess) {

    }

    @Override
    public void onGetJoinRequestsResult(GroupManager gm, String groupId, Map<String, PotentialMember> potentialMembers, boolean isSuccess) {

    }

    @Override
    public void groupsBecameInaccessible(GroupManager gm, List<Group> inaccessibleGroups) {

    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager gm, String groupId, boolean success, GroupDetailUpdateRequest request) {

    }

    @Override
    public void onDeleteGroupResult(GroupManager gm, String groupId, boolean success) {

    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager gm, List<Group> unhiddenGroups) {

    }

    @Override
    public void onGroupSettingsToggle(GroupManager gm, GroupDetail groupDetail) {

    }

    @Override
    public void gruopsSyncedInDatabase(GroupManager gm, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupsRefreshed(boolean success) {

    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager gm, List<GroupDetail> duplicateGroupDetails, boolean isNewData) {

    }

    /**
     * Both flags return false, which hides the bottom bar and in-app UI while this screen is
     * shown.
     */
    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    @Override
    public boolean isInAppUiAllowed() {
        return false;
    }

}
