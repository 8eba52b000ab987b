/*
 * Lets the user set the options of a group that is being created. The screen edits a
 * CreateGroupRequest handed in through setCreateGroupRequest, and its switches write their flags
 * into that same object. moveTonextScreen copies the final switch states into the request and
 * passes it to the FragmentCallback set through setFragmentCallback, so both setters must be
 * called before the view is built or the user touches a control. Flags are shared with
 * AddMembersFragment through its static fields. Of the GroupManagerListener callbacks, only the
 * group-create result ones do anything: they stop the create button's loading state.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.model.group.CreateGroupRequest;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.LoadingButton;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.xmpp.listeners.GroupManagerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditSettingsFragment extends ConvoBaseFragment implements GroupManagerListener {
    public static Context context;
    private static final String TAG = EditSettingsFragment.class.getSimpleName();
    private SwitchCompat privacyAccessSwitch;
    private SwitchCompat leaveGroupSwitch;
    private SwitchCompat membersCanAddOthersSwitch;
    private SwitchCompat mem_create_post_switch;
    private TextView permissions_title_leave_tv;
    private TextView permissions_allow_create_layout_title_tv;
    private TextView privacyAccessHeaderTV;
    private TextView privacyAccessTitleTV;
    private TextView privacyAccessDescTV;
    private TextView permissionsHeaderTV;
    private TextView permissionsTitleTV;
    private TextView group_location_title_tv;
    private LoadingButton createBtn;
    private RelativeLayout group_location_rl;
    private Button inviteBtn;
    private SwitchCompat group_location__switch;
    private ImageButton backBtn;
    private View titleBar;
    private TextView titleTV;
    private FragmentCallback fragmentCallback;
    /**
     * The request this screen edits in place; the switch listeners and moveTonextScreen change it
     * directly, so the caller's object sees every edit.
     */
    private CreateGroupRequest createGroupRequest;
    /**
     * Held only between onAttach and onDetach; updateViews reads string resources through it,
     * which is why setUserVisibleHint checks it for null first.
     */
    private Activity parentActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without being attached to the container, because the fragment
        // framework adds the returned view itself.
        View frag = inflater.inflate(R.layout.create_group_edit_settings_fragment, container, false);
        initUiWidgetsAndListeners(frag);
        return frag;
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

    /**
     * Looks up every widget, sets defaults, tints all five switches alike, then registers the
     * listeners. Only after that does it run updateViews, so any switch state that updateViews
     * changes already fires those listeners.
     */
    private void initUiWidgetsAndListeners(View frag) {
        titleBar = frag.findViewById(R.id.title_bar);
        titleTV = frag.findViewById(R.id.title_tv);
        inviteBtn = frag.findViewById(R.id.edit_settings_invite_btn);

        createBtn = frag.findViewById(R.id.edit_settings_create_btn);
        // The button starts idle. moveTonextScreen turns loading on when Create is tapped, and
        // groupCreateSuccess or groupCreateFailure turns it off again.
        createBtn.setLoading(false);
        createBtn.setText("Create");
        createBtn.setBackgroundDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.text_button_drawable_blue_rounder_corners)));
        backBtn = frag.findViewById(R.id.back_btn);
        privacyAccessHeaderTV = frag.findViewById(R.id.privacy_access_layout_header_tv);
        privacyAccessTitleTV = frag.findViewById(R.id.privacy_access_title_tv);
        privacyAccessDescTV = frag.findViewById(R.id.privacy_access_desc_tv);
        privacyAccessSwitch = frag.findViewById(R.id.privacy_access_switch);
        leaveGroupSwitch=frag.findViewById(R.id.leave_switch);
        mem_create_post_switch=frag.findViewById(R.id.allow_create_spec__switch);
        group_location_rl=frag.findViewById(R.id.group_location_rl);
        group_location__switch=frag.findViewById(R.id.group_location__switch);
         permissionsHeaderTV = frag.findViewById(R.id.permissions_layout_header_tv);
        permissionsTitleTV = frag.findViewById(R.id.permissions_title_tv);
        group_location_title_tv = frag.findViewById(R.id.group_location_title_tv);
        permissions_title_leave_tv = frag.findViewById(R.id.permissions_title_leave_tv);
        permissions_allow_create_layout_title_tv=frag.findViewById(R.id.permissions_allow_create_layout_title_tv);
        membersCanAddOthersSwitch = frag.findViewById(R.id.members_can_add_others_switch);

        // Clears the shared flag each time the widgets are built; the privacy switch listener sets
        // it back to true only for a PUBLIC group whose switch is on.
        AddMembersFragment.allMembersInvited=false;
        inviteBtn.setBackgroundDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.text_button_drawable_blue_rounder_corners)));

        // Defaults are leave = 1 and post = 1. For posting, 1 matches an unchecked switch, because
        // getcreatePostSwitchValue maps checked to 0.
        if (createGroupRequest != null) {
            createGroupRequest.setMembers_can_leave(1);
            createGroupRequest.setMembers_can_post(1);
        }
        // Index 0 is the unchecked state and index 1 the checked state, so each colour array is
        // read by the same index. The thumb is white either way; the track is gray when off and
        // the theme text colour when on.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked}  // checked
        };

        int[] thumbColors = new int[]{
                Color.WHITE,
                Color.WHITE

        };

        int[] trackColors = new int[]{
                Color.GRAY,
                ThemeUtil.getTextColor(getContext())
        };
        // set the thumbTint list
        DrawableCompat.setTintList(DrawableCompat.wrap(privacyAccessSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));

// set the trackTint list
        DrawableCompat.setTintList(DrawableCompat.wrap(privacyAccessSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(membersCanAddOthersSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));

// set the trackTint list
        DrawableCompat.setTintList(DrawableCompat.wrap(membersCanAddOthersSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(leaveGroupSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));

// set the trackTint list
        DrawableCompat.setTintList(DrawableCompat.wrap(leaveGroupSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(mem_create_post_switch.getThumbDrawable()), new ColorStateList(states, thumbColors));

// set the trackTint list
        DrawableCompat.setTintList(DrawableCompat.wrap(mem_create_post_switch.getTrackDrawable()), new ColorStateList(states, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(group_location__switch.getThumbDrawable()), new ColorStateList(states, thumbColors));

// set the trackTint list
        DrawableCompat.setTintList(DrawableCompat.wrap(group_location__switch.getTrackDrawable()), new ColorStateList(states, trackColors));

        // Acts only when the request's access is "PUBLIC". On: only the Create button shows and
        // every member counts as invited. Off: only the Invite button shows. For any other access
        // this listener changes nothing, and moveTonextScreen reads the switch state itself.
        privacyAccessSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (createGroupRequest != null && createGroupRequest.getAccess() != null) {
                    if (createGroupRequest.getAccess().equals("PUBLIC")) {
                        if (isChecked) {
                            inviteBtn.setVisibility(View.GONE);
                            createBtn.setVisibility(View.VISIBLE);
                            AddMembersFragment.allMembersInvited = true;
                        } else {
                            inviteBtn.setVisibility(View.VISIBLE);
                            createBtn.setVisibility(View.GONE);
                            AddMembersFragment.allMembersInvited = false;
                        }
                    }
                }
            }
        });
        // The mapping is inverted: checked writes members_can_post = 0 and goes straight to
        // moveTonextScreen(null), which hands on the request without any button being pressed.
        // Unchecked writes 1 and clears the shared post-creator flag. Assumes createGroupRequest
        // is non-null.
        mem_create_post_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    createGroupRequest.setMembers_can_post(0);
                    moveTonextScreen(null);
                }else {
                    createGroupRequest.setMembers_can_post(1);
                    AddMembersFragment.isAddRemovePostCreator=false;
                }
            }
        });
        // Checked writes showMemberLocation = 1 and unchecked writes 0. moveTonextScreen does not
        // read this switch again, so the value written here is the one that is sent on.
        group_location__switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    createGroupRequest.setShowMemberLocation(1);
                }else {
                    createGroupRequest.setShowMemberLocation(0);
                }

            }
        });
        // A direct mapping: checked lets members leave (1) and unchecked blocks it (0).
        // moveTonextScreen writes the same value again from getLeaveSwitchValue.
        leaveGroupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    createGroupRequest.setMembers_can_leave(1);
                }else {
                    createGroupRequest.setMembers_can_leave(0);
                }
            }
        });

        // One listener serves both buttons; moveTonextScreen tells them apart by the id of the
        // view that was clicked.
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddMembersFragment.isAddRemovePostCreator=false;
                moveTonextScreen(view);
            }
        };
        inviteBtn.setOnClickListener(btnListener);
        createBtn.setOnClickListener(btnListener);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        updateViews();
        applyStyles();
    }

    /**
     * Builds the final request from the current switch states. The list of members allowed to post
     * is replaced by a new empty list on every call. Assumes both createGroupRequest and its
     * access value are non-null.
     */
    public  void moveTonextScreen(View view){
        ArrayList<String>  members_allowed_to_post= new ArrayList<>();

        createGroupRequest.setMembersCanInviteOthers(membersCanAddOthersSwitch.isChecked());
        createGroupRequest.setMembers_can_leave(getLeaveSwitchValue());
        createGroupRequest.setMembers_can_post(getcreatePostSwitchValue());
        createGroupRequest.setMembers_allowed_to_post(members_allowed_to_post);
        // The access change stays on the shared request. For example, "PRIVATE" with the switch
        // off becomes "SECRET", so on a later call neither branch matches and updateViews shows
        // the general access texts.
        if (createGroupRequest.getAccess().equals("PRIVATE") && !privacyAccessSwitch.isChecked()) {
            createGroupRequest.setAccess("SECRET");
        } else {
            if (createGroupRequest.getAccess().equals("PUBLIC")) {
                createGroupRequest.setAutoFollow(privacyAccessSwitch.isChecked());
            }
        }
        // Invite and a null view (the call from the post switch) both call back with the fourth
        // flag false; only Create passes true and shows loading first. A view with any other id
        // sends no callback at all.
        if (view != null) {
            if (view.getId() == R.id.edit_settings_invite_btn) {
                AddMembersFragment.isAddRemovePostCreator=false;
                fragmentCallback.onFragmentResult(EditSettingsFragment.this, createGroupRequest, null, false, false);
            } else if (view.getId() == R.id.edit_settings_create_btn) {
                createBtn.setLoading(true);
                fragmentCallback.onFragmentResult(EditSettingsFragment.this, createGroupRequest, null, true, false);
            }
        } else {
            fragmentCallback.onFragmentResult(EditSettingsFragment.this, createGroupRequest, null, false, false);
        }


    }
    /**
     * 1 when members may leave (switch on), 0 otherwise; this is the same mapping the leave switch
     * listener uses.
     */
    public int getLeaveSwitchValue(){

        if (leaveGroupSwitch.isChecked()){
            return 1;
        }
        else {
            return 0;
        }
    }
    /**
     * Inverted: the switch checked gives 0 and unchecked gives 1, matching what the post switch
     * listener writes.
     */
    public int getcreatePostSwitchValue(){

        if (mem_create_post_switch.isChecked()){
            return 0;
        }
        else {
            return 1;
        }
    }

    /**
     * Returns 0 when checked and 1 when unchecked, which is the reverse of the values the location
     * switch listener writes.
     */
    public int getGroupLocationSwitchValue(){

        if (group_location__switch.isChecked()){
            return 0;
        }
        else {
            return 1;
        }
    }

    private void applyStyles() {
        StylesConfig.applyHeaderBarColor(titleBar);
        StylesConfig.applyHeaderStyle(titleTV);
        StylesConfig.applyBoldLargeFont(privacyAccessHeaderTV);
        StylesConfig.applyRegularLargeFont(privacyAccessTitleTV);
        StylesConfig.applyRegularLargeFont(privacyAccessDescTV);
        StylesConfig.applyBoldLargeFont(permissionsHeaderTV);
        StylesConfig.applyRegularLargeFont(permissionsTitleTV);
        StylesConfig.applyRegularLargeFont(group_location_title_tv);
        StylesConfig.applyRegularLargeFont(permissions_title_leave_tv);
        StylesConfig.applyRegularLargeFont(permissions_allow_create_layout_title_tv);
        StylesConfig.applyRegularLargestFont(inviteBtn);
        StylesConfig.applyRegularLargestFont(createBtn.getButton());
    }

    /**
     * Shows the member-location row only when the login's network settings enable live tracking.
     * Without a ConvoInstanceFactory instance, the row keeps its layout visibility. The texts and
     * switches are then set from the request, when one has been given.
     */
    private void updateViews() {
        Resources resources = parentActivity.getResources();
        if (ConvoInstanceFactory.getInstance() != null){
            if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getIsFeature_gpmembs_live_tracking()){
                group_location_rl.setVisibility(View.VISIBLE);
            }else {
                group_location_rl.setVisibility(View.GONE);
            }

        }
        // If request not null, use its values
        if (createGroupRequest != null) {
            String privacyAccessHeaderStr;
            String privacyAccessTitleStr;
            String privacyAccessDescStr;
            boolean accessSwitchValue;

            // Example: access "PRIVATE" loads the privacy strings and turns the switch on;
            // "PUBLIC" or "SECRET" loads the access strings and turns it off. Through the
            // listener, turning it off for PUBLIC brings back the Invite button.
            if (createGroupRequest.getAccess().equals("PRIVATE")) {
                // if request visibility is private, show private values
                privacyAccessHeaderStr = resources.getString(R.string.create_group_edit_settings_privacy_header);
                privacyAccessTitleStr = resources.getString(R.string.create_group_edit_settings_privacy_title);
                privacyAccessDescStr = resources.getString(R.string.create_group_edit_settings_privacy_desc);
                accessSwitchValue=true;
            } else {
                // for any other group membership type, show access values
                privacyAccessHeaderStr = resources.getString(R.string.create_group_edit_settings_access_header);
                privacyAccessTitleStr = resources.getString(R.string.create_group_edit_settings_access_title);
                privacyAccessDescStr = resources.getString(R.string.create_group_edit_settings_access_desc);
                accessSwitchValue=false;
            }
            privacyAccessHeaderTV.setText(privacyAccessHeaderStr);
            privacyAccessTitleTV.setText(privacyAccessTitleStr);
            privacyAccessDescTV.setText(privacyAccessDescStr);
            privacyAccessSwitch.setChecked(accessSwitchValue);
            // Both switches are cleared on every refresh. If either was checked, its listener
            // fires and writes members_can_post = 1 or showMemberLocation = 0.
            mem_create_post_switch.setChecked(false);
            group_location__switch.setChecked(false);
        }
    }

    /**
     * The hint can arrive before the view exists or after the fragment is detached, so the refresh
     * runs only when both the activity and the view are present. The shared post-creator flag is
     * set to true each time this page becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            if (parentActivity != null && getView() != null) {
                updateViews();
            }
            AddMembersFragment.isAddRemovePostCreator=true;
        }
    }

    /**
     * Must be set before any button, switch or back action, because every path that reports out
     * calls it without a null check.
     */
    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public void onBackPressed() {
        // Reports the screen as cancelled, passing false, instead of sending the edited request
        // on.
        fragmentCallback.onFragmentCancelled(EditSettingsFragment.this, false);
    }

    /**
     * The bottom bar is not shown on this screen.
     */
    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    /**
     * In-app UI is not shown on this screen.
     */
    @Override
    public boolean isInAppUiAllowed() {
        return false;
    }

    /**
     * Must be called before the view is created for the defaults and texts to take effect, because
     * initUiWidgetsAndListeners and updateViews read this field.
     */
    public void setCreateGroupRequest(CreateGroupRequest createGroupRequest) {
        this.createGroupRequest = createGroupRequest;
    }

    /**
     * This GroupManagerListener callback, like the others below with empty bodies, has no effect
     * on this screen.
     */
    @Override
    public void gruopsSyncedInDatabase(GroupManager groupMa, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void didReady(GroupManager groupManager) {

    }

    @Override
    public void groupsRefreshed(boolean success) {

    }

    @Override
    public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupsBecameInaccessible(GroupManager groupManager, List<Group> groups) {

    }


    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String groupId, boolean success) {
    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String userId, boolean success, String groupId) {

    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupId, String memberId, boolean success) {

    }

    @Override
    public void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean success) {

    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> groups) {

    }

    /**
     * Ends the loading state that was started when Create was tapped in moveTonextScreen.
     */
    @Override
    public void groupCreateSuccess(GroupManager groupManager, Group group) {
        createBtn.setLoading(false);
    }

    /**
     * Also ends the loading state, so Create can be tapped again after a failure; the error code
     * is not used here.
     */
    @Override
    public void groupCreateFailure(GroupManager groupManager, int errorCode) {
        createBtn.setLoading(false);
    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String groupId, boolean success) {

    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String groupId, Map<String, PotentialMember> members, boolean isSuccess) {

    }

    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail) {

    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager groupManager, List<GroupDetail> duplicateGroups, boolean isSuccess) {

    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success, GroupDetailUpdateRequest request) {

    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail) {

    }


}
