/*
 * Shows and edits one group's settings: title, description, mobile and email notification toggles,
 * the hide-from-feed and auto location-share flags, and links to the privacy, members,
 * join-request, invite and post-creator screens, plus leave and delete. The caller sets the group
 * id, and optionally a list-level Group, before the fragment resumes. onResume then asks the
 * GroupManager for details, and the listener callbacks store the matching GroupDetail and redraw
 * through updateUi. Every edit is compared with that stored detail by isUpdateAvailable, which
 * drives the Done button and the discard prompt. Pressing Done may first run a server check for
 * duplicate titles, replay itself when the name is free, and then send only the changed fields.
 * Several static flags are shared with AddMembersFragment to carry state across screens.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.managers.FeedHandler;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.group.NotificationSettings;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupSettingsFragment extends ConvoBaseFragment implements FragmentCallback, GroupManagerListener {
    private static final String TAG = "GroupSettingsFragment";
    /**
     * Value put in the Done button's tag when Done is pressed, so that a duplicate-name result
     * arriving later knows to replay the click.
     */
    private static final String TAG_CLICKED = "clicked";

    /**
     * Static, so it is shared by every instance. It is set to true when the invite row opens
     * AddMembersFragment and reset to false in onResume.
     */
    public static boolean isInvitingMembersOnly = false;

    /**
     * Set by setGroupId. Every GroupManager callback compares its group id with this value and
     * ignores results for other groups.
     */
    private String groupId;
    /**
     * List-level group, used only to fill the title field while groupDetail is still null.
     */
    Group group;
    /**
     * Null until groupDetailsLoaded or onGroupSettingsToggle delivers the detail for groupId. It
     * is the baseline that every isXxxUpdated check compares the edited values against, and most
     * handlers do nothing while it is null.
     */
    GroupDetail groupDetail;
    /**
     * Users with pending join requests, rebuilt in onGetJoinRequestsResult. It starts as an empty
     * list so that updateUi can read its size before any result arrives.
     */
    List<User> requestsList;

    /**
     * Join requests keyed by user id, handed to MemberRequestsFragment together with requestsList.
     */
    private Map<String, PotentialMember> requestsMap;
    private View rootView;

    private View titleBar;
    private ImageButton backBtn;
    Button doneBtn;
    private TextView titleTV;
    /**
     * Overlay shown while a save, leave or delete request is pending. Its touch listener swallows
     * input, and each result handler hides it again.
     */
    View blockLayout;
    private View loadingSpinner;
    private LinearLayout add_remove_layout;

    LinearLayout location_layout;
    TextView location_share_text;
    TextView hide_post_tv;
    MultiAutoCompleteTextView groupTitleET;
    MultiAutoCompleteTextView groupDescET;
    private TextView duplicateGroupsHelpTV;
    private ImageView share_location_switch;

    private View privacyAndPermView;
    private TextView privacyPermissionsTV;

    private View membersView;
    TextView membersTV;

    View inviteToGroupView;
    private TextView inviteToGroupTV;

    View memberRequestsView;
    TextView memberRequestsTV;

    RTManager mRTManager;

    //notification related
    NotificationSettings notificationSettings;
    private TextView notificationSettingsTV;
    ImageView mobileNotificationsSwitch;
    ImageView hide_post_switch;
    ImageView emailNotificationsSwitch;
    private Button saveEmailBtn;
    Button leaveGroupBtn;
    Button deleteGroupBtn;
    RelativeLayout progress_layout;
    View separator_7;
    View separator_8;
    Activity parentActivity;

    /**
     * True while a getGroupsInfo request is outstanding, so a second title check cannot start
     * until duplicateGroupsInfoLoaded clears it.
     */
    boolean isCheckingForDuplicateNames = false;
    /**
     * True only after the server has returned no group with the typed title. Any title edit and
     * every Done press reset it, so each new title is checked again.
     */
    boolean isGroupNameValid = false;
    /**
     * Last title and description this fragment wrote into the fields. updateUi overwrites a field
     * only while its text still equals this value, so user edits survive detail refreshes.
     */
    private String shownTitle;
    private String shownDesc;
    /**
     * Pending hide-from-feed choice (0 or 1), seeded from the detail and flipped by the switch. A
     * value of -1 would make isHidePostUpdated report no change.
     */
    int Hide_postSettings = 0;
    /**
     * Pending location-share choice (0 or 1), handled the same way as Hide_postSettings and
     * checked by isShareLocationUpdated.
     */
    int locationShare = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView calls updateUi, which reads
        // requestsList.size().
        requestsList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.group_settings_fragment, container, false);
        // Views and listeners must exist before updateUi fills them. The rich-text editor
        // registers the two fields only after their initial text is set.
        initUiWidgetsAndListeners(rootView);
        updateUi();
        initRTEditor(rootView, savedInstanceState);

        return rootView;
    }

    private void initUiWidgetsAndListeners(View rootView) {
        View scrollView = rootView.findViewById(R.id.scroll_view);
        location_layout = rootView.findViewById(R.id.location_layout);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleTV = rootView.findViewById(R.id.title_tv);
        blockLayout = rootView.findViewById(R.id.block_layout);

        backBtn = rootView.findViewById(R.id.back_btn);
        doneBtn = rootView.findViewById(R.id.done_btn);
        progress_layout = rootView.findViewById(R.id.progress_layout);

        groupDescET = rootView.findViewById(R.id.group_desc_et);
        groupTitleET = rootView.findViewById(R.id.group_title_et);

        loadingSpinner = rootView.findViewById(R.id.loading_indicator);
        duplicateGroupsHelpTV = rootView.findViewById(R.id.duplicate_groups_help_tv);
        add_remove_layout = rootView.findViewById(R.id.add_remove_layout);
        // The link href starts with "TRY". The link handler below matches that prefix to hide this
        // message and send focus back to the title field.
        String sourceString = "A group with that name already exists. <a href=\"TRY:NAME:\">Try another name.</a>";
        duplicateGroupsHelpTV.setText(Html.fromHtml(sourceString));
        duplicateGroupsHelpTV.setLinkTextColor(ThemeUtil.getTextColor(getActivity()));
        // Underlines are stripped one second later, on the view's message queue, rather than
        // immediately after setText.
        duplicateGroupsHelpTV.postDelayed(new Runnable() {
            @Override
            public void run() {
                URLSpanNoUnderline.stripUnderlines(duplicateGroupsHelpTV);

            }
        }, 1000l);

        privacyAndPermView = rootView.findViewById(R.id.permissions_privacy_layout);
        membersView = rootView.findViewById(R.id.members_layout);
        memberRequestsView = rootView.findViewById(R.id.members_requests_layout);

        inviteToGroupView = rootView.findViewById(R.id.invite_to_group_layout);

        privacyPermissionsTV = rootView.findViewById(R.id.permissions_privacy_tv);
        membersTV = rootView.findViewById(R.id.members_tv);
        hide_post_tv = rootView.findViewById(R.id.hide_post_tv);
        location_share_text = rootView.findViewById(R.id.location_share_text);
        memberRequestsTV = rootView.findViewById(R.id.members_requests_tv);
        inviteToGroupTV = rootView.findViewById(R.id.invite_to_group_tv);

        //Notification settings
        notificationSettingsTV = rootView.findViewById(R.id.notification_settings_tv);
        mobileNotificationsSwitch = rootView.findViewById(R.id.mobile_notification_switch);
        emailNotificationsSwitch = rootView.findViewById(R.id.mail_notification_switch);
        hide_post_switch = rootView.findViewById(R.id.hide_post_switch);
        // Both check switches stay disabled until groupDetailsLoaded has seeded Hide_postSettings
        // and locationShare, so a tap cannot flip a value that has no baseline yet.
        hide_post_switch.setEnabled(false);
        share_location_switch = rootView.findViewById(R.id.share_location_switch);
        share_location_switch.setEnabled(false);

        saveEmailBtn = rootView.findViewById(R.id.save_email_btn);
        // Hidden until updateUi has a loaded detail and decides whether the current user may see
        // it.
        saveEmailBtn.setVisibility(View.GONE);

        leaveGroupBtn = rootView.findViewById(R.id.leave_group_btn);
        deleteGroupBtn = rootView.findViewById(R.id.delete_group_btn);

        separator_7 = rootView.findViewById(R.id.separator_7);
        separator_8 = rootView.findViewById(R.id.separator_8);

        saveEmailBtn.setTextColor(ThemeUtil.getTextColor(getContext()));
        leaveGroupBtn.setTextColor(ThemeUtil.getTextColor(getContext()));
        deleteGroupBtn.setTextColor(ThemeUtil.getTextColor(getContext()));

        mobileNotificationsSwitch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.mobile_icon_gray_blue_selector)));
        emailNotificationsSwitch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.mail_icon_gray_blue_selector)));

        ThemeUtil.setCursorColor(getActivity(), groupDescET);
        ThemeUtil.setCursorColor(getActivity(), groupTitleET);

        // Returning true consumes every touch, so nothing under the overlay can be pressed while
        // it is visible.
        blockLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done is disabled at once. It is enabled again only when a text watcher, a switch
                // tap, a failed name check or an update result recomputes isUpdateAvailable.
                doneBtn.setEnabled(false);
                // Checks for title and description bad word
                if (! groupDescET.getText().toString().isEmpty()) {
                    BlockWordUtil.comapreEditableWithBlockListwithoutspace(groupDescET.getText(), groupDescET);
                }
                BlockWordUtil.comapreEditableWithBlockListwithoutspace(groupTitleET.getText(), groupTitleET);

                SoftKeyboard.hideKeyBoard(parentActivity, null);

                // Marks the press as pending. If updateGroupData has to start a name check instead
                // of saving, duplicateGroupsInfoLoaded finds this tag and calls performClick again
                // once the name is free.
                doneBtn.setTag(TAG_CLICKED);
                blockLayout.setVisibility(View.VISIBLE);
                updateGroupData();
                // Cleared after every press. In a replay, updateGroupData has already seen it as
                // true and sent the update, so the next title change must be checked again.
                isGroupNameValid = false;
            }
        });

        duplicateGroupsHelpTV.setMovementMethod(new ConvoLinkMovementMethod(parentActivity, new ConvoLinkMovementMethod.LinkClickHandler() {
            @Override
            public void handleLink(TextView tv, String url) {
                // Only links whose href starts with "TRY" are handled. They hide the duplicate
                // message and reopen the keyboard on the title field.
                if (url.startsWith("TRY")) {
                    duplicateGroupsHelpTV.setVisibility(View.GONE);
                    SoftKeyboard.showKeyBoardWithTouch(getContext(), groupTitleET, false);
                }
            }
        }));

        // Each section tap first starts a title check, in case the user is leaving an edited
        // title. It opens nothing until groupDetail has loaded.
        View.OnClickListener sectionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDuplicateNamedGroupsInfo();
                if (groupDetail == null) {
                    return;
                }
                ConvoBaseFragment fragment = null;
                switch (v.getId()) {
                    case R.id.permissions_privacy_layout:
                        fragment = new PrivacyAndPermissionsFragment();
                        ((PrivacyAndPermissionsFragment)fragment).setGroupDetail(groupDetail);
                        break;
                    case R.id.members_layout:
                        fragment = new GroupMembersFragment();
                        ((GroupMembersFragment)fragment).setGroupDetail(groupDetail);
                        break;
                    case R.id.members_requests_layout:
                        // The requests screen opens only when at least one join request is
                        // pending.
                        if (requestsList == null || requestsList.size() <= 0) {
                            return;
                        }
                        MixPanelEventSender.sendTapOnRequestsToJoinGroupEvent("Group Settings");
                        fragment = new MemberRequestsFragment();
                        ((MemberRequestsFragment)fragment).setGroupId(groupId);
                        ((MemberRequestsFragment)fragment).setRequestsData(requestsMap, requestsList);
                        break;
                    case R.id.invite_to_group_layout:
                        // The static flags on AddMembersFragment are set before it is created, so
                        // it starts in invite-only mode and not in post-creator mode.
                        isInvitingMembersOnly = true;
                        AddMembersFragment.allMembersInvited = false;
                        AddMembersFragment.isAddRemovePostCreator = false;
                        fragment = new AddMembersFragment();
                        ((AddMembersFragment)fragment).setGroupDetail(groupDetail);
                        ((AddMembersFragment)fragment).inviteTogroup(true);
                        MixPanelEventSender.sendTapOnInviteEvent("Group Settings");
                        ((AddMembersFragment)fragment).setFragmentCallback(GroupSettingsFragment.this);
                        break;

                    // Post-creator mode. The static AddMembersFragment.groupDetail set here is the
                    // object onFragmentResult later updates with the chosen poster list.
                    case R.id.add_remove_layout:
                        fragment = new AddMembersFragment();
                        MixPanelEventSender.sendTapOnInviteEvent("add/remove post creator");
                        ((AddMembersFragment)fragment).setFragmentCallback(GroupSettingsFragment.this);
                        ((AddMembersFragment)fragment).setGroupDetail(groupDetail);
                        AddMembersFragment.groupDetail = groupDetail;
                        AddMembersFragment.isAddRemovePostCreator = true;
                        break;
                    default:
                        break;
                }
                // Ids that match no case, and the early returns above, leave fragment null, so
                // nothing is pushed.
                if (fragment != null) {
                    ConvoMain.addAndShowFragmentInCurrentTab(fragment);
                }
            }
        };

        groupTitleET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // After any title edit, Done follows isUpdateAvailable. White text marks it active
                // and white_alpha marks it inactive. The edit also hides the duplicate message,
                // drops a pending Done press and invalidates the previous name check.
                doneBtn.setEnabled(isUpdateAvailable());
                if (isUpdateAvailable()) {
                    doneBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    doneBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha));
                }
                duplicateGroupsHelpTV.setVisibility(View.GONE);
                doneBtn.setTag(null);
                isGroupNameValid = false;

            }
        });

        groupDescET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Description edits only refresh the Done state. They do not touch title validity
                // or the pending Done tag.
                doneBtn.setEnabled(isUpdateAvailable());
                if (isUpdateAvailable()) {
                    doneBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    doneBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha));
                }
            }
        });

        groupDescET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the description counts as leaving the title, so the duplicate-name
                // check starts here. Returning false lets the touch still reach the field.
                loadDuplicateNamedGroupsInfo();
                return false;
            }
        });

        privacyAndPermView.setOnClickListener(sectionClickListener);
        membersView.setOnClickListener(sectionClickListener);
        memberRequestsView.setOnClickListener(sectionClickListener);
        inviteToGroupView.setOnClickListener(sectionClickListener);

        add_remove_layout.setOnClickListener(sectionClickListener);
        deleteGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] dialogOptions = {"Cancel","Delete"};
                AlertDialog dialog = DialogsUtil.buildAlertDialog(parentActivity,
                        "Are you sure you want to delete this group?",
                        "Convo",
                        new DialogsUtil.DialogButtons(dialogOptions[1], null, dialogOptions[0]) {
                    @Override
                    public void onClick(DialogInterface dialog, int buttonPositionType) {
                        // Only buttonPositionType 1 deletes the group. Any other button just
                        // dismisses the dialog.
                        if (buttonPositionType == 1) {
                            blockLayout.setVisibility(View.VISIBLE);
                            // The result arrives in onDeleteGroupResult, which either closes the
                            // screen or hides the overlay again.
                            ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().deleteGroup(groupDetail.getGroupId());
                        }
                        DialogsUtil.dismissDialog(dialog);
                    }
                });
                DialogsUtil.showDialog(dialog);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ThemeUtil.getTextColor(getActivity()));
            }
        });

        View.OnClickListener switchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when the fragment is not added, because the branches below need
                // getContext for drawables and colours.
                if (!isAdded()) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.mobile_notification_switch:
                        if (notificationSettings != null) {
                            // Toggles the local copy only. The new state is read back to set the
                            // switch's selection and icon, and nothing reaches the server until
                            // Done.
                            notificationSettings.toggleNotificationSettings(2);
                            boolean isEnabled = notificationSettings.isMobileNotificationEnabled();
                            mobileNotificationsSwitch.setSelected(isEnabled);

                            if (isEnabled) {
                                mobileNotificationsSwitch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.blue_mobile)));
                            } else {
                                mobileNotificationsSwitch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.grey_mobile));
                            }
                        }
                        break;

                    case R.id.hide_post_switch:
                        // Flips the pending value locally. Example: the detail holds 0, a tap
                        // gives 1, isHidePostUpdated turns true and Done lights. A second tap
                        // returns to 0, which matches the detail, so Done goes dark unless other
                        // fields differ.
                        if (Hide_postSettings == 0) {
                            Hide_postSettings = 1;
                            hide_post_switch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.check_blue_hollow)));
                        } else {
                            Hide_postSettings = 0;
                            hide_post_switch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_empty_grey));

                        }
                        break;

                    case R.id.share_location_switch:
                        // Same 0/1 flip as the hide-post switch, compared later with the detail's
                        // location-share value.
                        if (locationShare == 0) {
                            locationShare = 1;
                            share_location_switch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.check_blue_hollow)));
                        } else {
                            locationShare = 0;
                            share_location_switch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_empty_grey));
                        }
                        break;

                    case R.id.mail_notification_switch:
                        if (notificationSettings != null) {
                            notificationSettings.toggleNotificationSettings(3);
                            boolean isEnabled = notificationSettings.isEmailNotificationEnabled();
                            emailNotificationsSwitch.setSelected(isEnabled);

                            if (isEnabled) {
                                emailNotificationsSwitch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.blue_email)));
                            } else {
                                emailNotificationsSwitch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.grey_email));
                            }
                        }
                        break;

                }

                // Recomputed after every switch tap, because a tap can either create a difference
                // from the detail or undo one.
                doneBtn.setEnabled(isUpdateAvailable());
                if (isUpdateAvailable()) {
                    doneBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    doneBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white_alpha));
                }

            }
        };

        emailNotificationsSwitch.setOnClickListener(switchClickListener);
        mobileNotificationsSwitch.setOnClickListener(switchClickListener);
        hide_post_switch.setOnClickListener(switchClickListener);
        share_location_switch.setOnClickListener(switchClickListener);

        // The email switch is hidden for users whose sign-up identity is 3.
        if (LoginInformation.getCurrentLoginData().getUser().getSign_up_identity() == 3)
            emailNotificationsSwitch.setVisibility(View.GONE);

        saveEmailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupDetail != null) {
                    // Opens the system contacts insert screen, pre-filled with the group title as
                    // the name and the group email as the email.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setData(ContactsContract.Contacts.CONTENT_URI);
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, groupDetail.getTitle());
                    intent.putExtra(ContactsContract.Intents.Insert.EMAIL, groupDetail.getEmail());
                    parentActivity.startActivity(intent);
                }
            }
        });

        leaveGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupDetail != null) {
                    String[] dialogOptions = {"Leave","Cancel"};

                    AlertDialog dialog = DialogsUtil.buildAlertDialog(parentActivity,
                            "Are you sure you want to leave?",
                            "Convo",
                            new DialogsUtil.DialogButtons(dialogOptions[0], null, dialogOptions[1]) {
                        @Override
                        public void onClick(DialogInterface dialog, int buttonPositionType) {
                            // Only button type 1 leaves the group. It removes the current user's
                            // id, and the result comes back through onLeaveGroupResult.
                            if (buttonPositionType == 1) {
                                blockLayout.setVisibility(View.VISIBLE);
                                ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().removeUserFromGroup(groupDetail, ConvoInstanceFactory.getInstance(parentActivity).getUserManager().getThisUser().getUserId());
                            }
                            DialogsUtil.dismissDialog(dialog);
                        }
                    });
                    DialogsUtil.showDialog(dialog);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setTextColor(ThemeUtil.getTextColor(getActivity()));
                }
            }
        });

        // Taps outside the edit fields trigger the duplicate group name check
        View.OnClickListener viewParentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDuplicateNamedGroupsInfo();
            }
        };

        // Taps on the background or the scroll view start the duplicate-name check.
        rootView.setOnClickListener(viewParentClickListener);
        scrollView.setOnClickListener(viewParentClickListener);

        // Drops any inserted chunk whose first character is a newline. Example: pressing Enter
        // inserts "\n", which is replaced by "" and discarded. Pasting "a\nb" starts with 'a', so
        // the filter returns null and the text is kept.
        groupDescET.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.length() > 0 && source.charAt(start) == '\n'
                        ? "" : null; // null means leave the original source value
            }
        }});

        // Registered once the views exist, because callbacks write to them. It is unregistered in
        // onDestroy. Callbacks arrive for every group, which is why each handler filters by
        // groupId.
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().registerListener(this);
        applyStyles();
    }

    private void applyStyles() {
        StylesConfig.applyHeaderBarColor(titleBar);
        StylesConfig.applyHeaderStyle(titleTV);
        StylesConfig.applyHeaderButtonsFont(doneBtn);
        StylesConfig.applyRegularLargeFont(groupTitleET);
        StylesConfig.applyRegularLargeFont(groupDescET);
        StylesConfig.applyRegularFont(hide_post_tv);
        StylesConfig.applyRegularFont(location_share_text);
        StylesConfig.applyRegularFont(duplicateGroupsHelpTV);
        StylesConfig.applyRegularLargeFont(privacyPermissionsTV);
        StylesConfig.applyRegularLargeFont(membersTV);
        StylesConfig.applyRegularLargeFont(inviteToGroupTV);
        StylesConfig.applyRegularLargeFont(notificationSettingsTV);

        StylesConfig.applyRegularLargeFont(saveEmailBtn);
        StylesConfig.applyRegularLargeFont(leaveGroupBtn);
        StylesConfig.applyRegularLargeFont(deleteGroupBtn);
    }

    /**
     * Returns true only when no check is pending, the name is not already validated, the trimmed
     * title is non-empty, a detail is loaded, the title differs from the saved one (null counts as
     * ""), and the duplicate message is not showing. Example: saved "Team" and typed " Team " trim
     * to equal values, so it returns false.
     */
    private boolean isCheckForDuplicateNamedGroups() {
        if (isCheckingForDuplicateNames || isGroupNameValid) {
            return false;
        }
        String newTitle = groupTitleET.getText().toString().trim();
        // is group title new
        if (newTitle.length() > 0
                && groupDetail != null
                && !newTitle.equals(groupDetail.getTitle() != null ? groupDetail.getTitle() : "")
                && duplicateGroupsHelpTV.getVisibility() != View.VISIBLE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the spinner and asks the server for groups with the trimmed title.
     * duplicateGroupsInfoLoaded handles the answer and clears the in-progress flag.
     */
    private void loadDuplicateNamedGroupsInfo() {
        String newTitle = groupTitleET.getText().toString().trim();
        if (isCheckForDuplicateNamedGroups()) {
            isCheckingForDuplicateNames = true;
            updateDuplicateNameLoading(true);
            ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().getGroupsInfo(newTitle);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads store the activity. updateUi, the dialogs and the
        // ConvoInstanceFactory lookups all rely on it.
        parentActivity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach. onBackPressed and onHiddenChanged check for null before using it.
        parentActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the GroupManager callbacks registered in initUiWidgetsAndListeners.
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().unregisterListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // With unsaved edits, asks before discarding, and button type 1 finishes the fragment.
        // With no edits, or no detail loaded (isUpdateAvailable is then false), it finishes
        // straight away.
        if (isUpdateAvailable() && parentActivity != null) {
            String[] dialogOptions = {"Discard","Cancel"};
            AlertDialog dialog = DialogsUtil.buildAlertDialog(parentActivity,
                    "Are you sure you want to discard changes?",
                    "Convo",
                    new DialogsUtil.DialogButtons(dialogOptions[0], null, dialogOptions[1]) {
                @Override
                public void onClick(DialogInterface dialog, int buttonPositionType) {
                    if (buttonPositionType == 1) {
                        finish();
                    }
                    DialogsUtil.dismissDialog(dialog);
                }
            });
            DialogsUtil.showDialog(dialog);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ThemeUtil.getTextColor(getActivity()));

        } else {
            finish();
        }
    }

    /**
     * Must be set before onResume, which requests details for this id. Every callback filter also
     * compares against it.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Optional. It only gives updateUi a title to show before the full detail arrives.
     */
    public void setGroup(Group group) {
        this.group = group;
    }

    @Override
    public void onFragmentResult(Fragment fragment, Object payload, Object metaData,
            boolean isFragmentFinished, boolean isDataValid) {
        // Two paths handle a list result from AddMembersFragment. A valid list is the new
        // post-creator list and is saved through the static groupDetail. Any other list is treated
        // as users to invite.
        if (fragment instanceof AddMembersFragment) {
            if (payload instanceof List<?>) {
                if (payload != null && isDataValid) {
                    AddMembersFragment.groupDetail.setMembers_allowed_to_post((List<String>) payload);
                    // Stores the chosen posters on the shared detail and sends the permission
                    // toggle with code 8. The flag below makes the next onResume show progress
                    // until fresh details load.
                    ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().togglePrivacyAndPermissionsSettings(AddMembersFragment.groupDetail, 8);
                    reloadGroupDetail = true;
                    ((ConvoBaseFragment)fragment).finish();
                    return;
                }

                if (payload != null && payload instanceof List) {
                    MixPanelEventSender.sendTapInviteUserEvent(((List<Object>) payload).size(), "Group Newsfeed");
                }
                // Runs for any list result whose isDataValid is false. onInviteToGroupResult then
                // reloads the details on success.
                ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().inviteUsers(groupDetail.getGroupId(), (List<String>) payload);
                ((ConvoBaseFragment)fragment).finish();
            }
        }

    }

    @Override
    public void onFragmentCancelled(Fragment fragment, boolean isBackPress) {
        // A cancelled AddMembersFragment is simply closed. Nothing in this screen changes.
        if (fragment instanceof AddMembersFragment) {
            ((ConvoBaseFragment)fragment).finish();
        }
    }

    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail) {
        // Accepts only the detail for this group. A separate NotificationSettings object is built
        // from the detail's settings: the switches toggle that object, and
        // isNotificationSettingsUpdated compares it with the detail's settings using equals.
        if (groupId != null && groupDetail.getGroupId().equals(groupId)) {
            this.groupDetail = groupDetail;
            notificationSettings = new NotificationSettings(groupDetail.getNotificationSettings());
            updateUi();

            // Join requests are fetched under the same condition that makes updateUi show the
            // invite and request rows.
            if (groupDetail.getMembersCanInvite() == 1 || groupDetail.isAdmin()) {
                ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().getGroupJoinRequests(groupId);
            }
        }
        if (groupId == null || !groupDetail.getGroupId().equals(groupId)) {
            return;
        }
        // Hides the progress overlay that onResume showed after a post-creator change.
        if (reloadGroupDetail) {
            reloadGroupDetail = false;
            progress_layout.setVisibility(View.GONE);
        }
        boolean hidden_post_value;
        boolean location_share_value;
        // The boolean results pick the icons. The int getters seed the pending values, so
        // isHidePostUpdated and isShareLocationUpdated start out equal and Done stays off.
        hidden_post_value = groupDetail.toggleHidePost();
        location_share_value = groupDetail.toggleLocationShare();
        Hide_postSettings = groupDetail.getHide_from_feed_for_this_user();
        locationShare = groupDetail.getshare_location_with_post_automatically();
        hide_post_switch.setSelected(hidden_post_value);
        if (hidden_post_value) {
            hide_post_switch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.check_blue_hollow)));
        } else {
            hide_post_switch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_empty_grey));
        }
        if (location_share_value) {
            share_location_switch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.check_blue_hollow)));
        } else {
            share_location_switch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circle_empty_grey));
        }
        // Now that a baseline exists, the two check switches accept taps.
        hide_post_switch.setEnabled(true);
        share_location_switch.setEnabled(true);
    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager groupManager,
            final List<GroupDetail> groupInfoList, boolean success) {
        // Clears the in-progress flag and spinner first, so another check can start whatever the
        // outcome.
        isCheckingForDuplicateNames = false;
        updateDuplicateNameLoading(false);
        if (success) {
            // Any non-empty list means the name is taken. The help message is shown and the
            // overlay dropped, so the user can change the title.
            if (groupInfoList != null && groupInfoList.size() > 0) {
                isGroupNameValid = false;
                duplicateGroupsHelpTV.setVisibility(View.VISIBLE);
                blockLayout.setVisibility(View.GONE);
            } else {
                // A null or empty list means the name is free. If Done is pending, performClick
                // runs its listener synchronously, and updateGroupData now sends the update
                // because isGroupNameValid is true.
                isGroupNameValid = true;
                duplicateGroupsHelpTV.setVisibility(View.GONE);
                if (doneBtn.getTag() != null && doneBtn.getTag().equals(TAG_CLICKED)) {
                    doneBtn.performClick();
                }
            }
        } else {
            // On a failed request, Done is recomputed, the overlay is dropped and an error dialog
            // is shown. isGroupNameValid stays false, so the next press checks again.
            doneBtn.setEnabled(isUpdateAvailable());
            blockLayout.setVisibility(View.GONE);
            String[] dialogOptions = {"OK"};
            final AlertDialog dialog = DialogsUtil.buildAlertDialog(parentActivity,
                    "Unable to reach the server",
                    "Convo",
                    new DialogsUtil.DialogButtons(dialogOptions[0], null, null) {
                @Override
                public void onClick(DialogInterface dialogInterface, int buttonPositionType) {
                    DialogsUtil.dismissDialog(dialogInterface);
                }
            });
            DialogsUtil.showDialog(dialog);
        }
        // Cleared last. A replayed Done press has already run and set the tag again, so this
        // resets it.
        doneBtn.setTag(null);
    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupId, String userId,
            boolean success) {
        // If the current user left, the tab stack is cleared after one second. If someone else was
        // removed, the view is only redrawn. On failure the overlay is hidden.
        if (success) {
            if (userId.equals(ConvoInstanceFactory.getInstance(parentActivity).getUserManager().getThisUser().getUserId())) {
                leaveGroupBtn.postDelayed(new Runnable() {
                    public void run() {
                        ConvoMain.clearCurrentTabStack();
                    }
                }, 1000);
            } else {
                updateUi();
            }
        } else {
            blockLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String groupId, boolean success,
            String reason) {}

    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String groupId, boolean success) {
        // After a successful invite to this group, the details are reloaded so the member counts
        // refresh.
        if (success && groupId.equals(this.groupId)) {
            ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().getGroupDetails(groupId);
        }
    }

    void updateUi() {
        // Runs on the UI thread through UIUtils.safeRunOnUiThread with the stored activity,
        // because GroupManager callbacks call updateUi too. It can run before any detail exists,
        // and then it only fills the title.
        UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
            @Override
            public void run() {
                // The list-level group title fills the field until the full detail arrives, and
                // then the detail's title replaces it unless the user has edited the field.
                if (groupDetail == null) {
                    groupTitleET.setText(group != null ? group.getTitle() : "");
                }
                if (groupDetail != null) {
                    // Sets the title only if the field still shows what was last written. Example:
                    // shownTitle is "Team" and the user typed "Team A", so a refresh leaves "Team
                    // A" in place.
                    if (shownTitle == null || shownTitle.equals(groupTitleET.getText().toString())) {
                        groupTitleET.setText(groupDetail.getTitle());
                        shownTitle = groupTitleET.getText().toString();
                    }

                    // Non-admins see no description field when the description is empty. Otherwise
                    // the field is refilled only if it is unedited, and the cursor moves to the
                    // end.
                    if (TextUtils.isEmpty(groupDetail.getDescription())
                            && !groupDetail.isAdmin()) {
                        groupDescET.setVisibility(View.GONE);
                    } else {
                        if (shownDesc == null || shownDesc.equals(groupDescET.getText().toString())) {
                            groupDescET.setText(groupDetail.getDescription() != null ? groupDetail.getDescription() : "");
                            shownDesc = groupDescET.getText().toString();
                        }
                        if (groupDescET != null && groupDescET.length() > 0) {
                            groupDescET.setSelection(groupDescET.getText().length());
                        }
                        groupDescET.setVisibility(View.VISIBLE);
                    }
                    // The location row and its separator depend on the network setting
                    // force_adding_location_feature being 1 and the user being an admin. When the
                    // setting is not 1, both are hidden.
                    if (groupDetail.isAdmin() && LoginInformation.getCurrentLoginData().getNetwork_settings().getForce_adding_location_feature() == 1) {
                        location_layout.setVisibility(View.VISIBLE);
                    }
                    if (LoginInformation.getCurrentLoginData().getNetwork_settings().getForce_adding_location_feature() == 1) {
                        if (groupDetail.isAdmin()) {
                            location_layout.setVisibility(View.VISIBLE);
                            separator_7.setVisibility(View.VISIBLE);
                        }
                    } else {
                        location_layout.setVisibility(View.GONE);
                        separator_7.setVisibility(View.GONE);
                    }

                    // Admins can edit the title and description and see Delete. Everyone else gets
                    // read-only fields.
                    if (groupDetail.isAdmin()) {
                        groupTitleET.setEnabled(true);
                        groupDescET.setEnabled(true);
                        deleteGroupBtn.setVisibility(View.VISIBLE);
                    } else {
                        groupTitleET.setEnabled(false);
                        groupDescET.setEnabled(false);
                        deleteGroupBtn.setVisibility(View.GONE);
                    }
                    // Groups of type ACCOUNT_ANNOUNCEMENTS are read-only and cannot be deleted,
                    // even for admins, because this check runs after the admin branch.
                    if (groupDetail.getType().equalsIgnoreCase("ACCOUNT_ANNOUNCEMENTS")) {
                        groupTitleET.setEnabled(false);
                        groupDescET.setEnabled(false);
                        deleteGroupBtn.setVisibility(View.GONE);

                    }

                    doneBtn.setVisibility(View.VISIBLE);
                    // The post-creator row appears only for admins of groups where
                    // members_can_post is 0.
                    if (groupDetail.isAdmin() && groupDetail.getMembers_can_post() == 0) {
                        add_remove_layout.setVisibility(View.VISIBLE);
                        separator_8.setVisibility(View.VISIBLE);
                    } else {
                        add_remove_layout.setVisibility(View.GONE);
                        separator_8.setVisibility(View.GONE);

                    }

                    // Invite and request rows need admin rights or members_can_invite equal to 1.
                    // The requests row also needs a PRIVATE group with at least one pending
                    // request.
                    if (groupDetail.getMembersCanInvite() == 1
                            || groupDetail.isAdmin()) {
                        inviteToGroupView.setVisibility(View.VISIBLE);
                        // check for privacy in here
                        if (groupDetail.getAccess().equals("PRIVATE") && requestsList.size() > 0) {
                            memberRequestsView.setVisibility(View.VISIBLE);
                        } else {
                            memberRequestsView.setVisibility(View.GONE);
                        }

                        if (requestsList != null && requestsList.size() > 0) {
                            // The label carries the pending-request count when there is one, and
                            // the plain label otherwise.
                            memberRequestsTV.setText(String.format(parentActivity.getResources().
                                    getString(R.string.group_settings_join_requests_text_with_count), requestsList.size()));
                        } else {
                            memberRequestsTV.setText(parentActivity.getResources().
                                    getString(R.string.group_settings_join_requests_text));
                        }
                    } else {
                        inviteToGroupView.setVisibility(View.GONE);
                        memberRequestsView.setVisibility(View.GONE);
                    }

                    // If the user do not have permission to leave then hide the leave group button
                    if ((groupDetail.getThisUserCanLeave()
                            && !groupDetail.getCreator().getUserId().equals(LoginInformation.getCurrentLoginData().getUser().getUserId()))
                            || groupDetail.getMembers_can_leave() == 1) {
                        leaveGroupBtn.setVisibility(View.VISIBLE);
                    } else {
                        leaveGroupBtn.setVisibility(View.GONE);
                    }

                    // This runs after the rule above and sets visibility again. The button
                    // therefore ends up visible only when members_can_leave is 1 and the user is
                    // not an admin.
                    if (groupDetail.getMembers_can_leave() == 1 && !groupDetail.isAdmin()) {
                        leaveGroupBtn.setVisibility(View.VISIBLE);
                    } else {
                        leaveGroupBtn.setVisibility(View.GONE);
                    }

                    // The count is the number of active plus invited users in the detail.
                    membersTV.setText(String.format(parentActivity.getResources().
                            getString(R.string.group_settings_members_counter_text), groupDetail.getActiveAndInvitedUsers().size()));
                    if (groupDetail.isAdmin() && groupDetail.getMembers_can_post() == 0) {
                        add_remove_layout.setVisibility(View.VISIBLE);
                        separator_8.setVisibility(View.VISIBLE);
                    } else {
                        add_remove_layout.setVisibility(View.GONE);
                        separator_8.setVisibility(View.GONE);
                    }
                    //update email notifications switch
                    boolean isEnabled = notificationSettings.isEmailNotificationEnabled();
                    // Drawn from the local notificationSettings, so a redraw caused by
                    // join-request results keeps any unsaved toggle.
                    emailNotificationsSwitch.setSelected(isEnabled);

                    if (isEnabled) {
                        emailNotificationsSwitch.setSelected(isEnabled);

                        emailNotificationsSwitch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.blue_email)));
                    } else {
                        emailNotificationsSwitch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.grey_email));
                    }

                    // Shown by default. It is hidden only for non-admins in groups where members
                    // cannot post and whose session email is not in members_allowed_to_post.
                    saveEmailBtn.setVisibility(View.VISIBLE);
                    String userEmail = "";
                    if((!groupDetail.isAdmin()) && (groupDetail.getMembers_can_post() == 0)) {
                        if(ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getAppSessionManager() != null){
                            userEmail = ConvoInstanceFactory.getInstance().getAppSessionManager().getUserEmail();
                        }
                        if (!groupDetail.getMembers_allowed_to_post().contains(userEmail)) {
                            saveEmailBtn.setVisibility(View.GONE);
                        }
                    }
                    //update mobile notifications switch
                    isEnabled = notificationSettings.isMobileNotificationEnabled();
                    // The mobile switch is drawn from the same local copy as the email switch.
                    mobileNotificationsSwitch.setSelected(isEnabled);

                    if (isEnabled) {
                        mobileNotificationsSwitch.setImageDrawable(ThemeUtil.getDrawableColor(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.blue_mobile)));
                    } else {
                        mobileNotificationsSwitch.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.grey_mobile));
                    }
                }
            }
        });
    }

    private void updateDuplicateNameLoading(boolean shouldShow) {
        // The spinner is visible only while a duplicate-name check is outstanding.
        loadingSpinner.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closes the soft keyboard whenever the fragment is hidden, if an activity is still
        // attached.
        if (hidden) {
            if (parentActivity != null)
                SoftKeyboard.hideKeyBoard(parentActivity, null);
        }
    }

    boolean isUpdateAvailable() {
        // True when any of the five values differs from the loaded detail, and false while
        // groupDetail is null. It drives the Done button and the discard prompt.
        return isTitleUpdated() || isDescUpdated() || isNotificationSettingsUpdated() ||isHidePostUpdated()
        || isShareLocationUpdated();
    }

    private boolean isNotificationSettingsUpdated() {
        boolean isUpdated = false;
        // Relies on notificationSettings being non-null whenever groupDetail is. Both handlers
        // that assign groupDetail also assign notificationSettings.
        if (groupDetail != null) {
            NotificationSettings notificationSettings = groupDetail.getNotificationSettings();
            isUpdated = !this.notificationSettings.equals(notificationSettings);
        }
        return isUpdated;
    }

    public boolean isHidePostUpdated() {
        boolean isUpdated = false;
        if (groupDetail != null) {
            int newpermissions = groupDetail.getHide_from_feed_for_this_user();
            // Example: the detail holds 1 and the pending value is 0, so this returns true. A
            // pending value of -1 always counts as unchanged.
            isUpdated = newpermissions != Hide_postSettings && Hide_postSettings != -1 ? true : false;
        }
        return isUpdated;
    }

    private boolean isTitleUpdated() {
        String groupTitle = groupTitleET.getText().toString().trim();
        // The trimmed title must be accepted by UIUtils.isStringValid, so a cleared title never
        // counts as a change. A null saved title compares as "".
        return (groupDetail != null && UIUtils.isStringValid(groupTitle)
                && !groupTitle.equals(groupDetail.getTitle() != null ? groupDetail.getTitle() : ""));
    }

    private boolean isDescUpdated() {
        String groupDesc = groupDescET.getText().toString().trim();
        // The trimmed text is compared with the saved description, null counting as "". Clearing a
        // non-empty description counts as a change, while an empty field against a null
        // description does not.
        return (groupDetail != null ? !groupDesc.equals(groupDetail.getDescription()
                != null ? groupDetail.getDescription() : "") : false);
    }

    /**
     * Returns false only when it had to start a title check first; Done then waits for the replay.
     * It returns true otherwise, even if nothing was sent or no detail is loaded.
     */
    boolean updateGroupData() {
        String groupDesc = groupDescET.getText().toString().trim();
        String groupTitle = groupTitleET.getText().toString().trim();
        if (groupDetail != null) {
            boolean isTitleUpdated = isTitleUpdated();
            boolean isDescUpdated = isDescUpdated();
            // A changed title is never saved until the server has confirmed the name is free.
            if (!isGroupNameValid && isTitleUpdated) {
                loadDuplicateNamedGroupsInfo();
                return false;
            }
            if (isDescUpdated || isTitleUpdated || isNotificationSettingsUpdated() || isHidePostUpdated()
            || isShareLocationUpdated()) {
                // Holds only the fields that changed. Hide-from-feed is always filled, with either
                // the pending or the current value, while location share is filled only for
                // admins.
                GroupDetail newGroupDetail = new GroupDetail();

                if (isTitleUpdated) {
                    newGroupDetail.setTitle(groupTitle);
                }

                if (isDescUpdated) {
                    newGroupDetail.setDescription(groupDesc);
                }

                if (isNotificationSettingsUpdated()) {
                    newGroupDetail.setNotificationSettings(notificationSettings);
                }

                if (isNotificationSettingsUpdated()) {
                    newGroupDetail.setNotificationSettings(notificationSettings);
                }
                if (isHidePostUpdated()) {
                    newGroupDetail.setHide_from_feed_for_this_user(Hide_postSettings);
                }else{
                    newGroupDetail.setHide_from_feed_for_this_user(groupDetail.getHide_from_feed_for_this_user());
                }
                if (groupDetail.isAdmin()) {
                    if (isShareLocationUpdated()) {
                        newGroupDetail.setshare_location_with_post_automatically(locationShare);
                    } else {
                        newGroupDetail.setshare_location_with_post_automatically(groupDetail.getshare_location_with_post_automatically());
                    }
                }
                // Sends the original detail together with the partial one. The outcome arrives in
                // onGroupDetailsUpdateResult.
                ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().updateGroupData(groupDetail, newGroupDetail);
            }
        }
        return true;
    }

    private boolean isShareLocationUpdated() {
        boolean isUpdated = false;
        if (groupDetail != null) {
            int int_loation_shared = groupDetail.getshare_location_with_post_automatically();
            // Mirrors isHidePostUpdated. A pending value of -1 counts as unchanged.
            isUpdated = int_loation_shared != locationShare && locationShare != -1 ? true : false;
        }
        return isUpdated;
    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success,
            GroupDetailUpdateRequest request) {
        // On success the code polls, reloads the details and closes the screen after 500 ms with
        // the overlay hidden. On failure it only hides the overlay, so the user can retry.
        doneBtn.setEnabled(isUpdateAvailable());
        if (success) {
            ConvoMain.poll();
            ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().getGroupDetails(groupId);
            leaveGroupBtn.postDelayed(new Runnable() {
                public void run() {
                    blockLayout.setVisibility(View.GONE);
                    finish();
                }
            }, 500);
        } else {
            blockLayout.setVisibility(View.GONE);
        }

    }

    /**
     * No feed navigation from this screen.
     */
    @Override
    public void goToFeed() {

    }
    /**
     * The bottom bar stays hidden while this screen shows.
     */
    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    @Override
    public void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean success) {
        // On success the screen closes after one second only if the deleted group is this one,
        // while the poll runs for any success. On failure the overlay is hidden.
        if (success) {
            if (groupId.equals(this.groupId)) {
                rootView.postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
            ConvoMain.poll();
        } else {
            blockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The group-list, sync, creation and readiness callbacks below are not used by this screen.
     */
    @Override
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted,
            List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupsRefreshed(boolean success) {

    }
    @Override
    public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupCreateSuccess(GroupManager groupManager, Group group) {

    }

    @Override
    public void groupCreateFailure(GroupManager groupManager, int errorCode) {

    }

    @Override
    public void groupsBecameInaccessible(GroupManager groupManager, List<Group> inaccessibleGroups) {

    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> inaccessibleTabGroups) {

    }

    @Override
    public void didReady(GroupManager groupManager) {

    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupInfo) {
        // A toggle for this group replaces the detail and the local notification copy and redraws.
        // A fresh detail request for this fragment's groupId follows in every case.
        if (groupId != null && groupInfo.getGroupId().equals(groupId)) {
            this.groupDetail = groupInfo;
            notificationSettings = new NotificationSettings(groupInfo.getNotificationSettings());
            updateUi();
        }
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().getGroupDetails(groupId);
    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String groupId,
            Map<String, PotentialMember> requestsMap, boolean success) {
        // Rebuilds the request list from scratch on each result. The map key is written into each
        // PotentialMember as its user id, and the matching User is looked up through the user
        // manager.
        if (success && groupId.equals(this.groupId)) {
            this.requestsMap = requestsMap;
            requestsList = new ArrayList<>();
            if (requestsMap != null) {
                for (String userId : requestsMap.keySet()) {
                    PotentialMember potentialMember = requestsMap.get(userId);
                    potentialMember.setUserId(userId);
                    User user = ConvoInstanceFactory.getInstance(parentActivity).getUserManager()
                            .getUserFromId(userId);
                    requestsList.add(user);
                }
            }
            updateUi();
        }
    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager,
            String groupId, boolean success) {
        // Join-request status changes for this group trigger a detail reload, which in turn
        // refetches the request list.
        if (groupId.equals(this.groupId)) {
            ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().getGroupDetails(groupId);
        }
    }

    /**
     * Static, so it is shared with other instances. onFragmentResult sets it after a post-creator
     * change, onResume shows progress because of it, and groupDetailsLoaded hides that progress.
     */
    public static boolean reloadGroupDetail = false;

    @Override
    public void onResume() {
        super.onResume();
        // Resets invite mode and requests fresh details on every resume, so returning from a
        // sub-screen redraws with current data.
        isInvitingMembersOnly = false;
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().getGroupDetails(groupId);
        if (reloadGroupDetail) {
            reloadGroupDetail = false;
            progress_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When AddMembersFragment has marked a post-creator edit, becoming visible shows the
        // progress overlay and clears the shared flag.
        if (isVisibleToUser && AddMembersFragment.isEditingPostCreator) {
            AddMembersFragment.isEditingPostCreator = false;
            progress_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isInAppUiAllowed() {
        // In-app UI is not allowed over this screen.
        return false;
    }


    private void initRTEditor(View _view, Bundle savedInstanceState){
        // Builds the rich-text API from the current context and activity, restores the manager
        // from savedInstanceState, and registers both text fields with it.
        RTApi rtApi = new RTApi(getContext(), new RTProxyImpl(parentActivity), new RTMediaFactoryImpl(getContext(), true));
        mRTManager = new RTManager(rtApi, savedInstanceState);
        mRTManager.registerEditor(groupDescET, true);
        mRTManager.registerEditor(groupTitleET, true);
    }

    protected FeedHandler getFeedHandler() {
        // Each call asks the feed manager for a new handler, passing null.
        return ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().createFeedHandler(null);
    }
}
