/*
 * Collects the name and description for a new group and checks the name against existing groups
 * before moving on. Typed text is run through the block-word utilities as words end and when a
 * field loses focus. Pressing Next cleans the text, marks the next container with TAG_CLICKED and
 * asks the group manager for groups with that name. The reply comes back through
 * duplicateGroupsInfoLoaded. It either writes the name and description into the CreateGroupRequest
 * and passes it on through fragmentCallback, or shows helper links whose join actions are answered
 * in onJoinGroupResult. onAttach must supply parentActivity, and setFragmentCallback and
 * setCreateGroupRequest must be called before Next is used.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.model.group.CreateGroupRequest;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.span.URLSpanNoUnderline;
import com.synodor.android.ui.widget.ConvoLinkMovementMethod;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.xmpp.listeners.GroupManagerListener;

import java.util.List;
import java.util.Map;

/**
 * Acts as a GroupManagerListener from initUiWidgetsAndListeners until onDestroy, but only
 * duplicateGroupsInfoLoaded and onJoinGroupResult do any work; the other callbacks are empty.
 */
public class SetUpGroupFragment extends ConvoBaseFragment implements GroupManagerListener {

    private static final String TAG = SetUpGroupFragment.class.getSimpleName();
    /**
     * Tag put on the next container when Next starts a lookup, so a lookup started by touching the
     * description updates the screen but never advances it.
     */
    private static final String TAG_CLICKED = "clicked";

    private FragmentCallback fragmentCallback;
    public static Context context;


    private View titleBar;
    private TextView titleTV;
    private ImageButton backBtn;


    private TextView    groupNameTV;
    private EditText    groupNameEditText;

    private TextView    duplicateGroupsHelpTV;

    private TextView    groupDescTV;
    private EditText    groupDescEditText;


    private View nextBtnContainer;
    private Button nextBtn;
    private View nextBtnLoadingSpinner;

    /**
     * Supplied by setCreateGroupRequest and filled only when a Next-started lookup finds no active
     * duplicate, so it must be set before then.
     */
    private CreateGroupRequest createGroupRequest;

    /**
     * Set in onAttach and cleared in onDetach; it is the context for group-manager access, dialogs
     * and keyboard calls.
     */
    private ConvoMain parentActivity;

    /**
     * True while a name lookup is pending; it blocks new lookups and is reset first thing in
     * duplicateGroupsInfoLoaded.
     */
    private boolean isCheckingForDuplicateNames = false;
    /**
     * Active group found with the entered name; onJoinGroupResult uses its access type to pick
     * messages, and every name edit resets it to null.
     */
    private GroupDetail duplicateGroup = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.create_group_set_up_group_fragment, container, false);
        initUiWidgetsAndListeners(fragmentView);

        return fragmentView;
    }

    private void initUiWidgetsAndListeners(View rootView){
        rootView.findViewById(R.id.set_up_group_content_layout);
        titleBar = rootView.findViewById(R.id.title_bar);
        titleTV = rootView.findViewById(R.id.title_tv);

        backBtn = rootView.findViewById(R.id.back_btn);

        groupNameTV = rootView.findViewById(R.id.group_name_tv);
        groupNameEditText = rootView.findViewById(R.id.group_name_et);
        ThemeUtil.setCursorColor(getActivity(),groupNameEditText);

        duplicateGroupsHelpTV = rootView.findViewById(R.id.duplicate_groups_help_tv);

        // Links in the helper text: "JOIN:GROUP:<id>:<name>", "REQ_JOIN:GROUP:<id>:<name>", "TRY:NAME:" or a regular link
        ConvoLinkMovementMethod linkMovementMethod = new ConvoLinkMovementMethod(
                parentActivity, new ConvoLinkMovementMethod.LinkClickHandler() {
            @Override
            public void handleLink(TextView textView, String link) {
                // The group id is the third colon-separated field, so "JOIN:GROUP:42:Book club"
                // yields "42", and a colon inside the name cannot move it. "REQ_JOIN" does not
                // start with "JOIN", so the two prefixes stay apart; both send requestToJoinGroup,
                // and the outcome arrives in onJoinGroupResult.
                if(link.startsWith("JOIN") || link.startsWith("REQ_JOIN")){
                    String groupId = (link.split(":"))[2];

                    if(link.startsWith("JOIN")){
                        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager()
                                .requestToJoinGroup(groupId);
                    }
                    else if(link.startsWith("REQ_JOIN")){
                        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager()
                                .requestToJoinGroup(groupId);
                    }
                }
                else if(link.startsWith("TRY")){
                    // Hiding the helper also re-allows the duplicate check, which refuses to run
                    // while the helper is visible; the name field then gets the keyboard.
                    duplicateGroupsHelpTV.setVisibility(View.GONE);
                    SoftKeyboard.showKeyBoardWithTouch(getContext(), groupNameEditText, false);
                }
                else {
                    // Any other link, such as the go-to-group link, closes this screen with true
                    // before the link is opened.
                    fragmentCallback.onFragmentCancelled(SetUpGroupFragment.this, true);
                    UrlUtils.handleLink(parentActivity, link);
                }

            }
        });
        duplicateGroupsHelpTV.setMovementMethod(linkMovementMethod);


        groupDescTV = rootView.findViewById(R.id.group_desc_tv);
        groupDescEditText = rootView.findViewById(R.id.group_desc_et);
        ThemeUtil.setCursorColor(getActivity(),groupDescEditText);
        // Drops typed newlines from the description
        groupDescEditText.setFilters(new InputFilter[] {
                new InputFilter() {
                    public CharSequence filter(CharSequence source, int start,
                                               int end, Spanned dest, int dstart, int dend) {
                        // Only the first inserted character is checked: a typed Enter is replaced
                        // by nothing, pasted text that begins with a newline is dropped whole, and
                        // a newline later in pasted text passes; null keeps the input unchanged.
                        if(source.length() > 0 && source.charAt(start) == '\n')
                            return "";
                        return null;
                    }
                }});

        nextBtnLoadingSpinner = rootView.findViewById(R.id.loading_indicator);
        nextBtnContainer = rootView.findViewById(R.id.setup_group_next_btn_container);
        // Next starts unselected and disabled until the name watcher sees a name that is not
        // blank.
        nextBtnContainer.setSelected(false);
        nextBtnContainer.setEnabled(false);

        nextBtn = rootView.findViewById(R.id.setup_group_next_btn);

        groupNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Runs the no-space block-list check on the name once focus leaves it, skipping an
                // empty field.
                if (!hasFocus && !groupNameEditText.getText().toString().isEmpty()) {
                    BlockWordUtil.comapreEditableWithBlockListwithoutspace(groupNameEditText.getText(), groupNameEditText);
                }
            }
        });
        groupDescEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Runs the regular block-list check on the description once focus leaves it,
                // skipping an empty field.
                if (!hasFocus && !groupDescEditText.getText().toString().isEmpty()) {
                    BlockWordUtil.comapreEditableWithBlockList(groupDescEditText.getText(), groupDescEditText);
                }
            }
        });

        groupDescEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {

                // The check fires only when the text has at least two characters and ends in a
                // space or newline: "hello " is checked, while "h" and "hello" are not.
                if (editable.toString().length() <= 1) return;

                if (editable.toString().substring(editable.toString().length() - 1).equalsIgnoreCase(" ") || editable.toString().substring(editable.toString().length() - 1).equalsIgnoreCase("\n")) {

                    BlockWordUtil.comapreEditableWithBlockList(editable, groupDescEditText);
                }
            }
        });
        groupNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Same word-end rule as the description, but folded into the condition so that the
                // button and helper updates below run on every edit.
                if (editable.toString().length() > 1 && (editable.toString().substring(editable.toString().length() - 1).equalsIgnoreCase(" ") || editable.toString().substring(editable.toString().length() - 1).equalsIgnoreCase("\n"))) {

                    BlockWordUtil.comapreEditableWithBlockList(editable, groupNameEditText);
                }

                // Any edit drops the clicked tag, the helper and duplicateGroup, so an older
                // lookup result cannot submit or leave a stale duplicate showing; "   " trims to
                // empty and disables Next.
                nextBtnContainer.setTag(null);
                nextBtnContainer.setEnabled(editable.toString().trim().length() > 0);
                nextBtn.setEnabled(editable.toString().trim().length() > 0);
                nextBtnContainer.setSelected((editable.toString().trim().length() > 0));
                duplicateGroupsHelpTV.setVisibility(View.GONE);
                duplicateGroup = null;
                if (editable.toString().trim().length() > 0) {
                    nextBtnContainer.setBackgroundDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.text_button_rounder_corners_gray_blue_selector)));

                } else {
                    nextBtnContainer.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.lightgrey_background));

                }

            }
        });


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        nextBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboard.hideKeyBoard(parentActivity,null);


                // A name containing '@' is refused with a toast before any cleaning or lookup.
                int nameLength = groupNameEditText.getText().length();

                boolean contains = false;
                if(nameLength>0){
                  contains =  groupNameEditText.getText().toString().contains("@");
                }

                if(contains){
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.group_validation_msg),Toast.LENGTH_SHORT).show();
                    return;
                }

                // A space is appended, matching the watchers that check only after a trailing
                // space; the cleaned text is then trimmed and the caret moved to the end. Each
                // setText runs the name watcher, which clears the tag, so the tag must be set
                // after these calls.
                String compareWordCleaned = BlockWordUtil.comapreWithBlockListAndGetClean(groupNameEditText.getText().toString() + " ");
                groupNameEditText.setText(compareWordCleaned);
                groupNameEditText.setText(groupNameEditText.getText().toString().trim());
                groupNameEditText.setSelection(groupNameEditText.getText().length());

                    if (!groupDescEditText.getText().toString().isEmpty()) {

                        compareWordCleaned = BlockWordUtil.comapreWithBlockListAndGetClean(groupDescEditText.getText().toString() + " ");
                        groupDescEditText.setText(compareWordCleaned);
                        groupDescEditText.setText(groupDescEditText.getText().toString().trim());
                    }
                // If cleaning left the name empty, Next is disabled and nothing is sent.
                if(groupNameEditText.getText().toString().isEmpty()) {
                    nextBtnContainer.setEnabled(false);
                    nextBtnContainer.setSelected(groupNameEditText.getText().length() > 0);
                    return;
                }

                // While a lookup is pending or the duplicate helper is showing, Next does nothing.
                // Otherwise the tag and spinner are set, and loadDuplicateNamedGroupsInfo checks
                // the same condition again before sending.
                if(isCheckForDuplicateNamedGroups()) {
                    nextBtnContainer.setTag(TAG_CLICKED);
                    nextBtnLoadingSpinner.setVisibility(View.VISIBLE);
                    loadDuplicateNamedGroupsInfo();
                }
            }
        });

        // Tapping the description label starts a lookup without the tag, so its result only
        // updates the helper and button.
        groupDescTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboard.hideKeyBoard(parentActivity,null);
                loadDuplicateNamedGroupsInfo();
            }
        });

        groupDescEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event, but the pending flag stops repeated requests;
                // returning false lets the field handle the touch normally.
                loadDuplicateNamedGroupsInfo();
                return false;
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftKeyboard.hideKeyBoard(parentActivity,null);

            }
        });


        // Relies on parentActivity having been set by onAttach before the view is built.
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().registerListener(this);
        applyStyles();
    }

    /**
     * True only when no lookup is pending, the trimmed name is not empty and the duplicate helper
     * is hidden.
     */
    private boolean isCheckForDuplicateNamedGroups(){
        return !isCheckingForDuplicateNames &&
                groupNameEditText.getText().toString().trim().length() > 0 &&
                duplicateGroupsHelpTV.getVisibility() != View.VISIBLE;
    }

    private void loadDuplicateNamedGroupsInfo(){
        String groupName = groupNameEditText.getText().toString().trim();
        if(isCheckForDuplicateNamedGroups()){
            // The name field is locked while the request is out so the text cannot change under
            // it; duplicateGroupsInfoLoaded unlocks it.
            groupNameEditText.setEnabled(false);
            isCheckingForDuplicateNames =true;
            ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().getGroupsInfo(groupName);
        }
    }

    private void applyStyles() {

        StylesConfig.applyHeaderBarColor(titleBar);
        StylesConfig.applyHeaderStyle(titleTV);

        StylesConfig.applyBoldLargestFont(groupNameTV);
        StylesConfig.applyRegularLargeFont(groupNameEditText);
        StylesConfig.applyRegularFont(duplicateGroupsHelpTV);

        StylesConfig.applyBoldLargestFont(groupDescTV);
        StylesConfig.applyRegularLargeFont(groupDescEditText);

        StylesConfig.applyRegularLargeFont(nextBtn);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a ConvoMain, or the cast throws ClassCastException.
        parentActivity = (ConvoMain)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy runs before onDetach, so parentActivity is still set when the listener is
        // removed.
        ConvoInstanceFactory.getInstance(parentActivity).getGroupManager().unregisterListener(this);
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    @Override
    public boolean isInAppUiAllowed() {
        return false;
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback){
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public void onBackPressed() {
        // Reports a cancel with false, while link navigation and a sent private join request
        // report true.
        this.fragmentCallback.onFragmentCancelled(this, false);
    }

    public void setCreateGroupRequest(CreateGroupRequest createGroupRequest) {

        this.createGroupRequest = createGroupRequest;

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
    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> changedGroups) {

    }

    @Override
    public void groupsBecameInaccessible(GroupManager groupManager, List<Group> groups) {

    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager groupManager, final List<GroupDetail> duplicateGroups, boolean success) {

        // The flag, field lock and spinner are reset before the success check, so a failed lookup
        // leaves the screen usable again after the dialog.
        isCheckingForDuplicateNames = false;
        groupNameEditText.setEnabled(true);
        nextBtnLoadingSpinner.setVisibility(View.INVISIBLE);
        if(!success){
            String[] dialogButtonLabels = new String[]{
                    "OK"
            };


            DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(
                    parentActivity,
                    "Unable to reach the server",
                    "Convo",
                    new DialogsUtil.DialogButtons(dialogButtonLabels[0], null, null) {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            DialogsUtil.dismissDialog(dialogInterface);
                        }
                    }));

            return;
        }

        // The success path runs its view updates through safeRunOnUiThread.
        UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
            @Override
            public void run() {
                duplicateGroupsHelpTV.setVisibility(View.GONE);
                // This local shadows the field; the field is only ever set here when an active
                // match exists and is never cleared by this method.
                GroupDetail duplicateGroup = null;

                if(duplicateGroups.size() > 0){

                    duplicateGroup = hasValidExistingGroup(duplicateGroups);
                    if(duplicateGroup != null){
                        SetUpGroupFragment.this.duplicateGroup = duplicateGroup;
                    }
                }

                // With no active match, Next is highlighted; only a lookup started by Next copies
                // the trimmed name and the description into the request and reports the result.
                if(duplicateGroup == null){
                    nextBtnContainer.setSelected(true);
                    nextBtnContainer.setBackgroundDrawable(ThemeUtil.getDrawableColor(getActivity(),ContextCompat.getDrawable(getActivity(),R.drawable.text_button_rounder_corners_gray_blue_selector)));

                    if(nextBtnContainer.getTag()!=null && nextBtnContainer.getTag().equals(TAG_CLICKED)){

                        createGroupRequest.setName(groupNameEditText.getText().toString().trim());
                        createGroupRequest.setDescription(groupDescEditText.getText().toString());

                        fragmentCallback.onFragmentResult(SetUpGroupFragment.this, createGroupRequest, null, false, false);
                    }
                    nextBtnContainer.setTag(null);
                    return;
                }
                else {
                    // With a match, the helper shows the HTML from getDuplicateGroupNameHelperText
                    // with underlines stripped and themed link color; its links go to the handler
                    // set up in initUiWidgetsAndListeners.
                    duplicateGroupsHelpTV.setVisibility(View.VISIBLE);
                    duplicateGroupsHelpTV.setText(Html.fromHtml(
                            getDuplicateGroupNameHelperText(duplicateGroup)));
                    URLSpanNoUnderline.stripUnderlines(duplicateGroupsHelpTV);
                    duplicateGroupsHelpTV.setLinkTextColor(ThemeUtil.getTextColor(getActivity()));
                    return;
                }

            }
        });

    }

    /**
     * Builds the helper HTML using the name from the field rather than from the group. For a
     * public group with id 42 named "Book club", the result ends with <a href="JOIN:GROUP:42:Book
     * club">join group</a>. ". Any access type other than the three checked leaves the message
     * empty, so only ". " is returned.
     */
    public String getDuplicateGroupNameHelperText(GroupDetail duplicateGroup) {

        String clickableGroupName = "";

        String groupName = groupNameEditText.getText().toString().trim();
        clickableGroupName = UrlUtils.getFilterHtmlText("GROUP", duplicateGroup.getGroupId(), groupName, "go to group");
        String clickableJoinGroupLabel = "<a href=\"JOIN:GROUP:" + duplicateGroup.getGroupId() + ":" + groupName + "\">join group</a>";
        String clickableJoinGroRequestLabel = "<a href=\"REQ_JOIN:GROUP:" + duplicateGroup.getGroupId() + ":" + groupName + "\">request to join group</a>";

        String message = "";

        // Membership is checked before access, so a member of a private group gets the go-to-group
        // link rather than a request link.
        if(duplicateGroup.getIsUserMember()){
            message = "You're already a member of that group. " +
                    "<a href=\"TRY:NAME:\">Try another name</a> to continue or " + clickableGroupName;
        }
        else if(duplicateGroup.getAccess().equals("PUBLIC")){
            message = "A group with that name already exists. " +
                    "<a href=\"TRY:NAME:\">Try another name</a> to continue or " + clickableJoinGroupLabel;

        }
        else if(duplicateGroup.getAccess().equals("PRIVATE")){
            message = "A group with that name already exists. " +
                    "<a href=\"TRY:NAME:\">Try another name</a> to continue or " + clickableJoinGroRequestLabel;

        }
        else if(duplicateGroup.getAccess().equals("SECRET")){
            message = "A group with that name already exists. " +
                    "<a href=\"TRY:NAME:\">Try another name</a> to continue";

        }

        // Every branch, including the one where no branch matched, gets ". " appended.
        message += ". ";
        return message;

    }

    @Override
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

    }

    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail group) {

    }

    @Override
    public void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean success) {

    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success, GroupDetailUpdateRequest updateRequest) {

    }

    @Override
    public void groupCreateSuccess(GroupManager groupManager, Group newGroup) {

    }

    @Override
    public void groupCreateFailure(GroupManager groupManager, int codenumber) {

    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String groupId, boolean success, String error) {

        // A failure toast appears only when a duplicate is known and is PRIVATE or PUBLIC; the
        // server's error text is shown if given, else a default message.
        if(!success) {
            if(duplicateGroup == null) {
                return;
            }
            if(duplicateGroup.getAccess().equals("PRIVATE")) {
                Toast.makeText(parentActivity, (error == null
                                ? "Failed to process request to join group."
                                : error),
                        Toast.LENGTH_SHORT).show();
            }
            else if(duplicateGroup.getAccess().equals("PUBLIC")) {
                Toast.makeText(parentActivity, (error == null
                                ? "Failed to process join group."
                                : error),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // On success a private group gets a toast and closes after 500 ms if a callback exists,
        // while a public group, after 500 ms, clears the tab stack and filters on a Group built
        // from the joined id and the current name.
        if(duplicateGroup != null){
            if(duplicateGroup.getAccess().equals("PRIVATE")) {

                Toast.makeText(parentActivity, "Group join request sent.", Toast.LENGTH_SHORT).show();
                if (fragmentCallback != null) {


                    backBtn.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragmentCallback.onFragmentCancelled(SetUpGroupFragment.this, true);
                        }
                    }, 500);

                }

            }else if(duplicateGroup.getAccess().equals("PUBLIC")){
                backBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConvoMain.clearCurrentTabStack();
                        Group group = new Group();
                        String groupName = groupNameEditText.getText().toString().trim();
                        group.setId(groupId);
                        group.setName(groupName);
                        ConvoMain.applyFilter(group);
                    }
                },500);
            }
        }


    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupId, String error, boolean success) {

    }

    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String groupId, boolean success) {

    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String groupId, Map<String, PotentialMember> membersMap, boolean success) {

    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String groupId, boolean success) {

    }

    /**
     * Returns the first group in list order whose status is "ACTIVE", or null for an empty list or
     * when none is active.
     */
    private GroupDetail hasValidExistingGroup(List<GroupDetail> groupList){
        for (GroupDetail group: groupList) {

            if(group.getStatus().equals("ACTIVE")){

                return group;
            }
        }

        return null;
    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs on every visibility change, shown or hidden, and clears the post-permission
        // selections kept by AddMembersFragment and AddMemberAdapter.
        if(AddMembersFragment.groupDetail != null) {
            AddMembersFragment.groupDetail.getMembers_allowed_to_post().clear();
            AddMemberAdapter.selectedPostCreators.clear();
        }

        if(isVisibleToUser) {
            // Both branches check for null because visibility can change before onCreateView has
            // run or after onDetach.
            if(groupNameEditText != null) {

                SoftKeyboard.showKeyBoardWithTouch(getContext(), groupNameEditText, false);
            }
        }
        else {
            if(parentActivity != null) {

                SoftKeyboard.hideKeyBoard(parentActivity, null);
            }
        }
    }


}
