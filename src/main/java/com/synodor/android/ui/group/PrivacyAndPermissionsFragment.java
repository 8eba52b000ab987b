/*
 * Shows and edits a group's privacy and member-permission settings, with a public/private choice,
 * an access switch, and switches for inviting, leaving, posting and location sharing. The screen
 * reads and mutates one shared GroupDetail, which must be set before the view is created, and
 * sends each change to GroupManager.togglePrivacyAndPermissionsSettings with a numeric code. The
 * fragment registers as a GroupManagerListener. When details load or a toggle completes, updateUi
 * re-renders every control from the current GroupDetail, and the flag applyingGroupDetail stops
 * that re-render from sending the changes back again. Non-admins see a blocking overlay and a
 * notice instead of working controls.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.listeners.GroupManagerListener;

import java.util.List;
import java.util.Map;

/**
 * Screen for a group's privacy and permission settings, driven by GroupManager calls and
 * callbacks.
 */
public class PrivacyAndPermissionsFragment extends ConvoBaseFragment implements GroupManagerListener {

    private static final String TAG = "PrivacyAndPermissionsFragment";

    private Activity parentActivity;
    /**
     * Optional; when set, onBackPressed reports cancellation through it instead of calling
     * finish().
     */
    private FragmentCallback fragmentCallback;
    private View titleBar;
    private TextView titleTV;
    private TextView privacyHeaderTV;
    private TextView onlyAdminAllowedTV;
    private TextView permissionsHeaderTV;
    private TextView privacyAccessTitleTV;
    private TextView privacyAccessDescTV;
    private TextView membersCanInviteTV;
    private TextView group_location_title_tv;
    private TextView permissions_allow_create_layout_title_tv;
    private TextView permissions_title_leave_tv;
    private TextView publicGroupTitleTV;
    private TextView privateGroupTitleTV;
    private View privateGroupLayout, publicGroupLayout;
    private ImageButton backBtn;
    private ImageView privateGroupSelectedBtn;
    private ImageView publicGroupSelectedBtn;
    private SwitchCompat privacyAccessSwitch;
    private SwitchCompat membersCanInviteSwitch;
    private SwitchCompat allowMemberLeave;
    private SwitchCompat allowPostCreators;
    private SwitchCompat group_location__switch;
    /**
     * Shared with the caller and mutated in place by the switch listeners before each toggle
     * request, so the object handed to GroupManager always carries the latest switch values.
     */
    private GroupDetail groupDetail;
    /**
     * Starts visible and is hidden only after updateUi confirms the user is an admin, so controls
     * stay covered until details are known.
     */
    private View accessRestrictOverlay;
    private RelativeLayout loader;
    private RelativeLayout add_everyone_layout;
    private FrameLayout privacyDisable_layout;
    private RelativeLayout group_location_rl;
    /**
     * True only while updateUi is writing values into the checked-change switches; their listeners
     * return early so programmatic setChecked calls do not send toggle requests.
     */
    private boolean applyingGroupDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets must be looked up and wired before updateUi, because updateUi writes into them.
        View rootView = inflater.inflate(R.layout.group_settings_privacy_permissions_settings_fragment, container, false);
        initUiWidgetsAndListeners(rootView);
        updateUi();
        return rootView;
    }

    /**
     * Looks up every view, attaches listeners and tints, locks the privacy controls for
     * announcement groups, then registers with GroupManager and applies styles; it reads
     * groupDetail directly, so setGroupDetail must have been called first.
     */
    private void initUiWidgetsAndListeners(View rootView) {
        accessRestrictOverlay = rootView.findViewById(R.id.access_restrict_overlay);
        accessRestrictOverlay.setVisibility(View.VISIBLE);
        onlyAdminAllowedTV = rootView.findViewById(R.id.only_admin_allowed_tv);
        onlyAdminAllowedTV.setVisibility(View.VISIBLE);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleTV = rootView.findViewById(R.id.title_tv);
        backBtn = rootView.findViewById(R.id.back_btn);
        privacyHeaderTV = rootView.findViewById(R.id.privacy_access_layout_header_tv);
        permissionsHeaderTV = rootView.findViewById(R.id.permissions_layout_header_tv);
        publicGroupLayout = rootView.findViewById(R.id.public_group_layout);
        publicGroupTitleTV = rootView.findViewById(R.id.public_group_title);
        publicGroupSelectedBtn = rootView.findViewById(R.id.public_group_selected_btn);
        privateGroupLayout = rootView.findViewById(R.id.private_group_layout);
        privateGroupTitleTV = rootView.findViewById(R.id.private_group_title);
        privateGroupSelectedBtn = rootView.findViewById(R.id.private_group_selected_btn);
        privacyAccessTitleTV = rootView.findViewById(R.id.privacy_acccess_title_tv);
        privacyAccessDescTV = rootView.findViewById(R.id.privacy_acccess_desc_tv);
        membersCanInviteTV = rootView.findViewById(R.id.members_can_invite_tv);
        privacyAccessSwitch = rootView.findViewById(R.id.privacy_acccess_switch);
        membersCanInviteSwitch = rootView.findViewById(R.id.members_can_invite_switch);
        allowMemberLeave = rootView.findViewById(R.id.leave_switch);
        allowPostCreators = rootView.findViewById(R.id.allow_create_spec__switch);
        group_location__switch = rootView.findViewById(R.id.group_location_switch);

        loader = rootView.findViewById(R.id.loader);
        add_everyone_layout = rootView.findViewById(R.id.add_everyone_layout);
        privacyDisable_layout = rootView.findViewById(R.id.privacyDisable_layout);
        group_location_rl = rootView.findViewById(R.id.group_location_rl);
        group_location_title_tv = rootView.findViewById(R.id.group_location_title_tv);
        permissions_title_leave_tv = rootView.findViewById(R.id.permissions_title_leave_tv);
        permissions_allow_create_layout_title_tv = rootView.findViewById(R.id.permissions_allow_create_layout_title_tv);

        // Leave switch maps checked to members_can_leave 1 and unchecked to 0, shows the loader
        // and sends code 6.
        allowMemberLeave.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (applyingGroupDetail) {
                return;
            }
            if (isChecked) {
                groupDetail.setMembers_can_leave(1);
            } else {
                groupDetail.setMembers_can_leave(0);
            }
            loader.setVisibility(View.VISIBLE);
            ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().togglePrivacyAndPermissionsSettings(groupDetail, 6);
        });
        // Inverted mapping: checked sets members_can_post to 0 and unchecked sets it to 1, e.g.
        // turning the switch on sends members_can_post 0 with code 7; updateUi applies the same
        // inversion when reading it back.
        allowPostCreators.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (applyingGroupDetail) {
                return;
            }
            if (isChecked) {
                groupDetail.setMembers_can_post(0);
            } else {
                groupDetail.setMembers_can_post(1);
            }
            loader.setVisibility(View.VISIBLE);
            // Copies the leave switch into members_can_leave before sending, so the post request
            // carries the leave setting that is shown on screen.
            if (allowMemberLeave.isChecked()) {
                groupDetail.setMembers_can_leave(1);

            }
            ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().togglePrivacyAndPermissionsSettings(groupDetail, 7);
        });

        // Location switch sets showMemberLocation to 1 or 0 and sends code 9 with the loader
        // shown.
        group_location__switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (applyingGroupDetail) {
                return;
            }
            if (isChecked) {
                groupDetail.setShowMemberLocation(1);
            } else {
                groupDetail.setShowMemberLocation(0);
            }
            loader.setVisibility(View.VISIBLE);
            ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().togglePrivacyAndPermissionsSettings(groupDetail, 9);
        });

        // State order matters: a ColorStateList returns the colour of the first matching state
        // set, so index 0 applies when unchecked and index 1 when checked.
        int states[][] = new int[][]{
                new int[]{-android.R.attr.state_checked} // unchecked
                ,
                new int[]{android.R.attr.state_checked} // checked
        };
        int thumbColors[] = new int[]{
                Color.WHITE, Color.WHITE
        };
        // Track is gray when off and takes the theme text colour when on; thumbs stay white in
        // both states.
        int trackColors[] = new int[]{
                Color.GRAY, ThemeUtil.getTextColor(getContext())
        };

        // The same thumb and track tint lists are applied to all five switches.
        DrawableCompat.setTintList(DrawableCompat.wrap(privacyAccessSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(privacyAccessSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));



        DrawableCompat.setTintList(DrawableCompat.wrap(membersCanInviteSwitch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(membersCanInviteSwitch.getTrackDrawable()), new ColorStateList(states, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(allowMemberLeave.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(allowMemberLeave.getTrackDrawable()), new ColorStateList(states, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(allowPostCreators.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(allowPostCreators.getTrackDrawable()), new ColorStateList(states, trackColors));

        DrawableCompat.setTintList(DrawableCompat.wrap(group_location__switch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(group_location__switch.getTrackDrawable()), new ColorStateList(states, trackColors));


        // Toggle codes: 1 public, 2 private, 3 secret, 4 discoverable, 5 members can invite
        View.OnClickListener toggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks until a GroupDetail is available.
                if (groupDetail == null) {
                    return;
                }
                GroupManager groupManager = ConvoInstanceFactory.getInstance(parentActivity).getGroupManager();
                switch (view.getId()) {
                    case R.id.public_group_layout:
                        // Does nothing when public is already selected; otherwise the change is
                        // sent only after the user confirms in a dialog.
                        if (!publicGroupSelectedBtn.isSelected()) {
                            String message = "Are you sure you want to make " + groupDetail.getTitle() + " public? Public group posts are visible to all network members.";
                            String[] titles = {"Ok", "Cancel"};
                            AlertDialog alert = DialogsUtil.buildAlertDialog(parentActivity, message, "Convo", new DialogsUtil.DialogButtons(titles[0], null, titles[titles.length - 1]) {
                                @Override
                                public void onClick(DialogInterface dialog, int index) {
                                    // Only index 1 sends code 1; any other index only dismisses
                                    // the dialog.
                                    if (index == 1) {
                                        groupManager.togglePrivacyAndPermissionsSettings(groupDetail, 1);
                                    }
                                    DialogsUtil.dismissDialog(dialog);
                                }
                            });
                            DialogsUtil.showDialog(alert);
                            // The positive button is coloured after showing, because AlertDialog
                            // creates its buttons only when it is shown.
                            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));
                        }
                        break;
                    case R.id.private_group_layout:
                        // Choosing private turns the access switch on first, so the request that
                        // follows uses the checked state.
                        if (!privateGroupSelectedBtn.isSelected()) {
                            privacyAccessSwitch.setChecked(true);
                            if (privacyAccessSwitch.isChecked()) {
                                groupManager.togglePrivacyAndPermissionsSettings(groupDetail, 2);
                            } else {
                                groupManager.togglePrivacyAndPermissionsSettings(groupDetail, 3);
                            }
                        }
                        break;
                    case R.id.privacy_acccess_switch:
                        // By the time the click listener runs the switch already holds its new
                        // state; with private selected, on sends 2 and off sends 3, with public
                        // selected it sends 4, and with neither selected it sends nothing.
                        if (privateGroupSelectedBtn.isSelected()) {
                            groupManager.togglePrivacyAndPermissionsSettings(groupDetail, privacyAccessSwitch.isChecked() ? 2 : 3);
                        } else if (publicGroupSelectedBtn.isSelected()) {
                            groupManager.togglePrivacyAndPermissionsSettings(groupDetail, 4);
                        }
                        break;
                    case R.id.members_can_invite_switch:
                        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().togglePrivacyAndPermissionsSettings(groupDetail, 5);
                        break;
                }
            }
        };

        // For ACCOUNT_ANNOUNCEMENTS groups (case-insensitive), the privacy rows are disabled and a
        // layer that consumes every touch is shown over them.
        if (groupDetail.getType().equalsIgnoreCase("ACCOUNT_ANNOUNCEMENTS")) {
            publicGroupLayout.setEnabled(false);
            privateGroupLayout.setEnabled(false);
            add_everyone_layout.setEnabled(false);
            privacyDisable_layout.setVisibility(View.VISIBLE);
            privacyDisable_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        publicGroupLayout.setOnClickListener(toggleClickListener);
        privateGroupLayout.setOnClickListener(toggleClickListener);
        privacyAccessSwitch.setOnClickListener(toggleClickListener);
        membersCanInviteSwitch.setOnClickListener(toggleClickListener);

        // Closing with the back button clears GroupSettingsFragment.reloadGroupDetail, while
        // onBackPressed sets it to true.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupSettingsFragment.reloadGroupDetail = false;
                finish();
            }
        });
        // Empty click listeners make the overlay and loader clickable, so they take taps that
        // would otherwise reach the controls beneath them.
        accessRestrictOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        loader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Registered here and removed in onDestroy; until then every GroupManager event reaches
        // this fragment.
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().registerListener(this);
        applyStyles();
    }

    private void applyStyles() {
        StylesConfig.applyHeaderBarColor(titleBar);
        StylesConfig.applyHeaderStyle(titleTV);
        StylesConfig.applyItalicLargestFont(onlyAdminAllowedTV);
        StylesConfig.applyBoldLargeFont(privacyHeaderTV);
        StylesConfig.applyBoldLargeFont(permissionsHeaderTV);
        StylesConfig.applyRegularLargeFont(publicGroupTitleTV);
        StylesConfig.applyRegularLargeFont(privateGroupTitleTV);
        StylesConfig.applyRegularLargeFont(privacyAccessDescTV);
        StylesConfig.applyRegularLargeFont(privacyAccessTitleTV);
        StylesConfig.applyRegularLargeFont(membersCanInviteTV);
        StylesConfig.applyRegularLargeFont(permissions_allow_create_layout_title_tv);
        StylesConfig.applyRegularLargeFont(permissions_title_leave_tv);
        StylesConfig.applyRegularLargeFont(group_location_title_tv);
    }

    /**
     * Chooses the text and switch state for the access row from the access value: PRIVATE or
     * SECRET shows the privacy strings with the switch on only for PRIVATE, while any other value
     * shows the access strings with the switch following autoFollowEnabled == 1. For example
     * SECRET gives the privacy text with the switch off, and PUBLIC with autoFollowEnabled 1 gives
     * the access text with the switch on.
     */
    private void updateViews() {
        Resources resources = parentActivity.getResources();
        String title, desc;
        boolean switchIsOn;

        if (groupDetail.getAccess().equals("PRIVATE") || groupDetail.getAccess().equals("SECRET")) {
            title = resources.getString(R.string.create_group_edit_settings_privacy_title);
            desc = resources.getString(R.string.create_group_edit_settings_privacy_desc);
            switchIsOn = (groupDetail.getAccess().equals("PRIVATE"));
        } else {
            title = resources.getString(R.string.create_group_edit_settings_access_title);
            desc = resources.getString(R.string.create_group_edit_settings_access_desc);
            switchIsOn = (groupDetail.getAutoFollowEnabled() == 1);
        }
        privacyAccessTitleTV.setText(title);
        privacyAccessDescTV.setText(desc);
        privacyAccessSwitch.setChecked(switchIsOn);
    }

    /**
     * Keeps the host activity for GroupManager lookups, resources and UI-thread posting; it is
     * cleared again in onDetach.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        parentActivity = context;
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
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GroupSettingsFragment.reloadGroupDetail = true;
        if (fragmentCallback == null) {
            finish();
        } else {
            fragmentCallback.onFragmentCancelled(this, false);
        }
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    /**
     * Must be called before the view is created; the reference is kept and changed in place, not
     * copied.
     */
    public void setGroupDetail(GroupDetail groupDetail) {
        this.groupDetail = groupDetail;
    }

    /**
     * Re-renders every control from the groupDetail field; the GroupManager callbacks call it too,
     * and it does nothing while groupDetail is null.
     */
    private void updateUi() {
        UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
            @Override
            public void run() {
                if (groupDetail != null) {
                    // Only an exact "PUBLIC" selects the public row; any other access value
                    // selects the private row.
                    if (groupDetail.getAccess().equals("PUBLIC")) {
                        privateGroupSelectedBtn.setSelected(false);
                        // Selection and tick image are applied on the view's queue after a 10 ms
                        // delay; the other row is deselected at once and loses its tick.
                        publicGroupSelectedBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                publicGroupSelectedBtn.setSelected(true);
                                privateGroupSelectedBtn.setImageDrawable(null);
                                // The tick is drawn only while the fragment still has an activity,
                                // since the delayed task can run after detaching.
                                if (getActivity() != null) {
                                    publicGroupSelectedBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.tick)));
                                }
                            }
                        }, 10);
                    } else {
                        publicGroupSelectedBtn.setSelected(false);
                        privateGroupSelectedBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                privateGroupSelectedBtn.setSelected(true);
                                publicGroupSelectedBtn.setImageDrawable(null);
                                if (isAdded()) {
                                    privateGroupSelectedBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.tick)));
                                }
                            }
                        }, 10);
                    }
                    updateViews();
                    // The overlay, the disable layer and the admin-only notice all follow isAdmin,
                    // so only admins get usable controls, except for announcement groups, which
                    // keep their touch lock.
                    accessRestrictOverlay.setVisibility(groupDetail.isAdmin() ? View.GONE : View.VISIBLE);
                    privacyDisable_layout.setVisibility(groupDetail.isAdmin() ? View.GONE : View.VISIBLE);
                    onlyAdminAllowedTV.setVisibility(groupDetail.isAdmin() ? View.GONE : View.VISIBLE);
                    membersCanInviteSwitch.setChecked(groupDetail.getMembersCanInvite() == 1);
                    // Guard raised so the three checked-change listeners ignore the values written
                    // below; it is lowered again before the location row's visibility is set.
                    applyingGroupDetail = true;
                    if (groupDetail.getMembers_can_leave() == 1) {
                        allowMemberLeave.setChecked(true);
                    } else {
                        allowMemberLeave.setChecked(false);
                    }
                    // Mirrors the inversion in the post listener: members_can_post 0 shows the
                    // switch on.
                    if (groupDetail.getMembers_can_post() == 0) {
                        allowPostCreators.setChecked(true);
                    } else {
                        allowPostCreators.setChecked(false);
                    }
                    membersCanInviteSwitch.setChecked(groupDetail.getMembersCanInvite() == 1 ? true : false);

                    boolean showLocationEnabled = groupDetail.getShowMemberLocation();
                    group_location__switch.setChecked(showLocationEnabled ? true : false);
                    applyingGroupDetail = false;

                    // The location row's visibility changes only when a factory instance exists,
                    // and follows the network's live-tracking feature flag; otherwise the row
                    // keeps its current visibility.
                    if (ConvoInstanceFactory.getInstance() != null) {
                        if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getIsFeature_gpmembs_live_tracking()) {
                            group_location_rl.setVisibility(View.VISIBLE);
                        } else {
                            group_location_rl.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Both overrides return false for this screen; the base fragment decides what that turns off.
     */
    @Override
    public boolean isInAppUiAllowed() {
        return false;
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    /**
     * Listener callbacks with empty bodies are ignored; this screen reacts only to detail loads,
     * settings toggles, update results and join-request status results.
     */
    @Override
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> groups) {

    }

    @Override
    public void groupCreateSuccess(GroupManager groupManager, Group group) {

    }

    @Override
    public void groupCreateFailure(GroupManager groupManager, int response) {

    }

    @Override
    public void didReady(GroupManager groupManager) {

    }

    @Override
    public void groupsRefreshed(boolean isAllRefresh) {

    }

    @Override
    public void groupsBecameInaccessible(GroupManager groupManager, List<Group> groups) {

    }

    @Override
    public void onDeleteGroupResult(GroupManager groupManager, String response, boolean success) {

    }

    /**
     * Re-renders from this fragment's own groupDetail field; the loaded detail passed in is not
     * read.
     */
    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail) {
        updateUi();
    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String groupId, boolean success) {

        // Whatever the result, the overlay is hidden and the screen closes 500 ms later.
        backBtn.postDelayed(new Runnable() {
            @Override
            public void run() {
                accessRestrictOverlay.setVisibility(View.GONE);
                finish();
            }
        }, 500);

    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String groupId, Map<String, PotentialMember> potentialMemberMap, boolean success) {

    }

    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String groupId, boolean success) {

    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager groupManager, List<GroupDetail> groupDetailList, boolean s) {

    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String groupId, boolean success, String response) {

    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupId, String response, boolean success) {

    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success, GroupDetailUpdateRequest request) {
        // Hides the loader whether or not the update succeeded; the controls are not re-rendered
        // here.
        loader.setVisibility(View.GONE);
    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail) {
        // Ends the busy state started by the switch listeners and redraws from the groupDetail
        // field; the parameter of the same name shadows the field but updateUi does not use it.
        loader.setVisibility(View.GONE);
        updateUi();
    }
}
