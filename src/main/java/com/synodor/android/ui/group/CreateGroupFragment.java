/*
 * Runs a four-step group-creation wizard in a ViewPager: choosing access, setting up the group,
 * editing its settings, and adding members. Each page is a child fragment that edits one shared
 * CreateGroupRequest. Pages report back through the FragmentCallback methods, which move
 * selectedViewIndex forward or back and turn the pager to match. When the member page, or any page
 * passing finish, returns a result, the request goes to the GroupManager while an overlay blocks
 * input. This fragment is registered as a GroupManagerListener, so it then either closes after a
 * short delay or shows a retry dialog. The pager and its adapter live in static fields so other
 * classes can reload the pages.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.model.group.CreateGroupRequest;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.xmpp.listeners.GroupManagerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateGroupFragment extends ConvoBaseFragment implements FragmentCallback, GroupManagerListener {
    private static final String LOG_TAG = "CreateGroupFragment";
    private Activity parentActivity;
    private View rootView;
    private View blockLayout;
    /**
     * Built on each onCreateView. Its order fixes the page indexes that selectedViewIndex and
     * increment use, so reordering it changes which index is the last (member) step.
     */
    List<Fragment> pagerFragments;
    /**
     * These are static and are read by setAdapterReload and reloadAdapter. Both methods
     * dereference them without a check, so they need onCreateView to have run and onDestroy not to
     * have cleared them.
     */
    public static PagerAdapter pagerAdapter;
    public static ViewPager viewPager;
    private int viewsCount = 0;
    /**
     * Changed only by increment and decrement, so it matches the pager only when pages are turned
     * through those two methods.
     */
    private int selectedViewIndex = 0;
    /**
     * Passed to the access page only when the pages are built, so setAccessPublic takes effect on
     * a new view only if it is called before onCreateView.
     */
    private boolean accessPublic = true;

    /**
     * The same instance is handed to every page, so each page's edits land in the object that
     * createGroup sends.
     */
    private CreateGroupRequest createGroupRequest = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.create_group_fragment, container, false);
        // A new request is made each time the view is created, before the pages that share it are
        // built below.
        createGroupRequest = new CreateGroupRequest();
        blockLayout = rootView.findViewById(R.id.block_layout);
        // An empty listener still makes the overlay consume clicks, so taps don't reach the pages
        // beneath it while a create call is pending.
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallows taps while the blocking overlay is visible
            }
        });
        viewPager = rootView.findViewById(R.id.create_group_view_pager);
        pagerAdapter = new PagerAdapter(getChildFragmentManager());
        pagerFragments = getWizardFragments();
        viewsCount = pagerFragments.size();
        pagerAdapter.setFragments(pagerFragments);
        // With a limit of 5 and four pages, every page stays loaded, so input on earlier steps
        // survives moving between them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        // Paired with unregisterListener in onDestroy; groupCreateSuccess and groupCreateFailure
        // reach this fragment through this registration.
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().registerListener(this);
        // Checked in short-circuit order: login data must exist and the member must be allowed to
        // invite before the network settings are asked about contact import.
        if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getMember_can_invite() && LoginInformation.getCurrentLoginData().getNetwork_settings().canImportContacts()){
            requestPermission();
        }
        return rootView;
    }

    /**
     * Setting the adapter again rebuilds the pages, and because getItemPosition returns
     * POSITION_NONE, notifyDataSetChanged drops and re-adds every page as well.
     * setCurrentItem(pos) keeps the user on page pos, but selectedViewIndex is not updated.
     */
    public static void setAdapterReload(int pos){
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pos);
        pagerAdapter.notifyDataSetChanged();

    }
    public static void reloadAdapter(){
        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * Pages are built in wizard order: 0 access, 1 setup, 2 settings, 3 add members. Each gets
     * this fragment as its callback and the shared request.
     */
    private List<Fragment> getWizardFragments() {
        List<Fragment> fragments = new ArrayList<>();
        SelectGroupAccessFragment selectGroupAccessFragment = new SelectGroupAccessFragment();
        selectGroupAccessFragment.setAccessPublic(accessPublic);
        selectGroupAccessFragment.setFragmentCallback(this);
        selectGroupAccessFragment.setCreateGroupRequest(createGroupRequest);
        fragments.add(selectGroupAccessFragment);

        SetUpGroupFragment setUpGroupFragment = new SetUpGroupFragment();
        setUpGroupFragment.setFragmentCallback(this);
        setUpGroupFragment.setCreateGroupRequest(createGroupRequest);
        fragments.add(setUpGroupFragment);

        EditSettingsFragment editGroupPermissionsFragment = new EditSettingsFragment();
        editGroupPermissionsFragment.setFragmentCallback(this);
        editGroupPermissionsFragment.setCreateGroupRequest(createGroupRequest);
        fragments.add(editGroupPermissionsFragment);

        AddMembersFragment addMembersFragment = new AddMembersFragment();
        addMembersFragment.setFragmentCallback(this);
        addMembersFragment.setCreateGroupRequest(createGroupRequest);
        fragments.add(addMembersFragment);

        return fragments;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().unregisterListener(this);
        // The static fields are cleared only while they still point at this instance's pager, so a
        // newer instance that has replaced them keeps its references.
        if (viewPager != null && rootView != null && viewPager == rootView.findViewById(R.id.create_group_view_pager)) {
            viewPager = null;
            pagerAdapter = null;
        }

        // Pages that are themselves GroupManagerListeners are unregistered here too, so they
        // receive no manager events after this fragment is gone.
        for (Fragment f : pagerFragments) {
            if (f instanceof GroupManagerListener) {
                ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().unregisterListener((GroupManagerListener) f);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page, back closes the wizard. On any other page the current page handles
        // back itself and may step back through onFragmentCancelled.
        if (selectedViewIndex == 0) {
            finish();
        } else {
            ConvoBaseFragment fragment = (ConvoBaseFragment) pagerFragments.get(selectedViewIndex);
            fragment.onBackPressed();
        }
    }

    public void decrement() {
        // Bounded at 0, so repeated calls on the first page do nothing.
        if (selectedViewIndex > 0) {
            selectedViewIndex--;
            // Passing false turns the page without a scroll animation.
            viewPager.setCurrentItem(selectedViewIndex, false);
        }
    }

    public void increment() {
        // Bounded by the page count. With four pages, an increment at index 3 leaves the index at
        // 3.
        if (selectedViewIndex < viewsCount - 1) {
            selectedViewIndex++;
            viewPager.setCurrentItem(selectedViewIndex, false);
        }

    }

    @Override
    public boolean isInAppUiAllowed() {
        return false;
    }
    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    @Override
    public void onFragmentResult(Fragment fragment, Object result, Object postResult, boolean finish, boolean result2) {
        // For example, a result from page 1 with finish false just calls increment and moves to
        // page 2. The member page always triggers createGroup, even with a null result, in which
        // case the invite list is left unchanged.
        if (fragment instanceof AddMembersFragment || finish) {
            if (result != null && result instanceof List) {
                createGroupRequest.setUsersToInvite((List) result);
                createGroupRequest.setMembers_allowed_to_post((List) postResult);
                // When the static allMembersInvited flag is set, the invite list is replaced by an
                // empty one, yet the event below still reports the size of the original result
                // list.
                if (AddMembersFragment.allMembersInvited) {
                    createGroupRequest.setUsersToInvite(new ArrayList<>());
                }
                MixPanelEventSender.sendTapInviteUserEvent(((List) result).size(), "Group Newsfeed");
            }
            createGroup();
        } else {
            increment();
        }
    }

    @Override
    public void onFragmentCancelled(Fragment fragment, boolean finish) {
        // finish closes the wizard outright. On the first page, onBackPressed is used, which
        // finishes; on later pages the wizard steps back one page.
        if (finish) {
            finish();
        } else {
            if (selectedViewIndex == 0) {
                onBackPressed();
            } else {
                decrement();
            }
        }
    }

    @Override
    public void didReady(GroupManager manager) {

    }

    @Override
    public void groupDetailsLoaded(GroupManager manager, GroupDetail detail) {

    }

    @Override
    public void onJoinGroupResult(GroupManager manager, String groupId, boolean result, String message) {

    }

    @Override
    public void onDeleteGroupResult(GroupManager manager, String groupId, boolean result) {

    }

    @Override
    public void onLeaveGroupResult(GroupManager manager, String groupId, String userId, boolean result) {

    }

    @Override
    public void groupCreateSuccess(GroupManager manager, Group group) {
        // The fragment closes 1000 ms after success, and the overlay shown by createGroup stays up
        // until then. The poll and the filter on the new group run at once, before the delay ends.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
        if (group != null) {
            ConvoMain.poll();
            ConvoMain.applyFilter(group);
        }
    }

    @Override
    public void onInviteToGroupResult(GroupManager manager, String groupId, boolean result) {

    }

    @Override
    public void groupCreateFailure(GroupManager manager, int error) {
        // The overlay is hidden first so the user can interact with the dialog or the pages again.
        blockLayout.setVisibility(View.GONE);
        // If the session or its login data is missing, no dialog appears, but the overlay above is
        // already hidden.
        if (ConvoInstanceFactory.getInstance().getAppSessionManager() != null
                && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null) {
            String message;
            String[] buttons;
            DialogsUtil.DialogButtons dialogButtons;
            // Only the wording depends on whether the member may still create groups; button
            // handling in both branches is the same.
            if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getMember_can_create_groups()) {
                message = "There seems to be a problem creating your group.";
                buttons = new String[]{"Try again", "Cancel"};
                // For error code 1003, a different message and a single button are used, so
                // buttons.length is 1 and null is passed as the second label.
                if (error == 1003) {
                    message =  "There seems to be a problem reaching server.";
                    buttons = new String[]{"Ok"};
                }
                DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(), message, "Convo", dialogButtons = new DialogsUtil.DialogButtons(
                        buttons[0], null, buttons.length > 1 ? buttons[1] : null
                ) {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With code 1003, any click ends the wizard. Otherwise a click with index
                        // 1 resends the same request through createGroup, which shows the overlay
                        // again; other clicks only dismiss the dialog.
                        if (error == 1003) {
                            finish();
                        } else if (i == 1) {
                            createGroup();
                        }
                        DialogsUtil.dismissDialog(dialogInterface);
                    }
                }));
            } else {
                message = "Your group creation privilege is revoked. Please contact your network administrator for details";
                buttons = new String[] {"Try again", "Cancel"};
                if (error == 1003) {
                    message =  "There seems to be a problem reaching server.";
                    buttons = new String[]{"Ok"};
                }
                DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(), message, "Privilege Revoked", dialogButtons = new DialogsUtil.DialogButtons(
                        buttons[0], null, buttons.length > 1 ? buttons[1] : null
                ) {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (error == 1003) {
                            finish();
                        } else if (i == 1) {
                            createGroup();
                        }
                        DialogsUtil.dismissDialog(dialogInterface);
                    }
                }));
            }
        }
    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager manager, List<Group> hiddenGroups) {

    }

    @Override
    public void groupsBecameInaccessible(GroupManager manager, List<Group> groups) {

    }

    @Override
    public void goToFeed() {

    }

    @Override
    public void gruopsSyncedInDatabase(GroupManager manager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupsDidUpdate(GroupManager manager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager manager, List<GroupDetail> duplicateGroups, boolean result) {

    }

    @Override
    public void groupsRefreshed(boolean isNeedToReload) {

    }

    /**
     * The overlay shown here stays until groupCreateFailure hides it or groupCreateSuccess closes
     * the fragment.
     */
    private void createGroup() {
        blockLayout.setVisibility(View.VISIBLE);
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().createGroup(createGroupRequest);
    }

    @Override
    public void onGetJoinRequestsResult(GroupManager manager, String groupId, Map<String, PotentialMember> joinRequests, boolean result) {

    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager manager, String groupId, boolean result) {

    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager manager, String groupId, boolean result, GroupDetailUpdateRequest request) {
        Toast.makeText(getActivity(), "updated",Toast.LENGTH_LONG);
    }

    @Override
    public void onGroupSettingsToggle(GroupManager manager, GroupDetail detail) {
        Toast.makeText(getActivity(), "updated",Toast.LENGTH_LONG);
    }

    public void setAccessPublic(boolean access) {
        accessPublic = access;
    }

    private void requestPermission(){

    }



    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // Only request code 111 is handled, and its result is only logged; other codes are
        // ignored.
        switch (requestCode) {
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Contact permission", "Permission granted");
                } else {
                    Log.d("Contact permission", "Permission denied");
                }
                break;
        }
    }

    /**
     * Backs the wizard pager with the list set by setFragments; getItem returns the stored
     * instances rather than creating new ones.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragments = new ArrayList<>();

        public PagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
        /**
         * Returning POSITION_NONE for every page makes each notifyDataSetChanged remove and re-add
         * all pages from the list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
