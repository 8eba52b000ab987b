/*
 * Renders one user's profile in a ListView as seven fixed cards: summary, contact, additional
 * info, groups, tags, team members and a remove-from-network action. setUserId must run before the
 * list binds. It loads the profile and custom profile from UserManager and splits the fixed fields
 * into name and position values, non-empty contact fields, and the rest for the summary card.
 * getView maps each position to a card type and calls a populate method that either rebuilds or
 * fills the inflated layout. A single click listener routes taps by view id to chat, calling,
 * links, lists, filters or the removal request. Phone calls use request code 8, which the exposed
 * permission listener checks before retrying the call.
 */
package com.synodor.android.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.GetUserInfoResponse;
import com.synodor.android.model.Network;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.post.PostRemoveUserResponse;
import com.synodor.android.model.profile.userprofile.CustomField;
import com.synodor.android.model.profile.userprofile.FixedField;
import com.synodor.android.model.profile.userprofile.UserPfrofileModel;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.ui.ConvoLoginFragment;
import com.synodor.android.ui.widget.CnvMaterialDialog;
import com.synodor.android.ui.widget.TypefaceTextView;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.OSUtils;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.UserUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each row is one card rather than one data item, so all card content comes from the adapter's
 * fields and not from getItem.
 */
public class ProfileDetailsAdapter extends BaseAdapter {

    /**
     * View-type ids must stay within 0 to TYPES_COUNT-1 for ListView recycling. Their numeric
     * order differs from the on-screen order, which getItemViewType defines.
     */
    private static final int TYPE_SUMMARY = 0;
    private static final int TYPE_ADDITIONAL_INFO = 1;
    private static final int TYPE_CONTACT = 2;
    private static final int TYPE_GROUPS = 3;
    private static final int TYPE_TAGS = 4;
    private static final int TYPE_USERS = 5;
    public static final int TYPE_REMOVE_FROM_NETWORK = 6;
    /**
     * Also used as the row count in getCount, so adding a card means raising this value and giving
     * the new card a position in getItemViewType.
     */
    private static final int TYPES_COUNT = 7;

    /**
     * Holds the activity passed to the constructor. It is used to build views and dialogs, send
     * broadcasts and look up ConvoInstanceFactory managers.
     */
    Context context;
    private LayoutInflater layoutInflater;
    /**
     * One listener shared by every tappable view on all cards; onClick picks its behaviour from
     * the tapped view's id.
     */
    private View.OnClickListener clickListener;

    /**
     * Set by setUserId. The tags card, the more_tags tap and the chat row's user lookup use it,
     * while other paths use userProfile.getUser_id().
     */
    private String userId;

    /**
     * Loaded in setUserId and read by most populate methods and the click handler without a
     * further lookup, so setUserId has to run before any card binds.
     */
    GetUserInfoResponse userProfile;
    /**
     * Source of the fixed and custom fields. When it is null, setUserId leaves displayProfile and
     * contactInfoArry empty and populateAdditionalInfo leaves its card untouched.
     */
    UserPfrofileModel customUserProfile;
    /**
     * Fixed fields left over after setUserId removes the names, the position and any non-empty
     * Phone, LinkedIn or Twitter field. The summary card renders these in order.
     */
    public List<FixedField> displayProfile;

    /**
     * Only non-empty Phone, LinkedIn and Twitter fields are added by setUserId. An empty list
     * together with unavailable chat hides the contact card.
     */
    public List<FixedField> contactInfoArry;

    /**
     * Filled from the "First name", "Last name" and "Position" fixed fields in setUserId. They
     * start as empty strings and keep those values when no custom profile exists.
     */
    public String fisrtName = "";
    public String lastName = "";
    public String designation = "";

    /**
     * Written by populateContactView and read by the click handler, so each link is only set after
     * the contact card has been bound.
     */
    public String phoneLink = "";
    public String twitterLink = "";
    public String linkedInLink = "";
    private PermissionListener permissionListener;

    /**
     * Assigned in populateRemoveFromNetworkView. It only feeds the removal dialog text, which can
     * open only after that method has attached the listener.
     */
    String networkName;

    /**
     * Dials userProfile.getPhoneNo(). Request code 8 must match the code checked in
     * permissionListener, so a call blocked by a missing permission is retried through this same
     * method once the permission is granted.
     */
    private void call(final Activity activity) {
        OSUtils.call(activity, userProfile.getPhoneNo(), 8);
    }

    /**
     * True when setUserId found at least one usable contact field; otherwise populateContactView
     * may hide the card.
     */
    private boolean showContactsCard() {
        if (contactInfoArry != null && contactInfoArry.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Loads no profile data; it only builds the click and permission listeners. The activity
     * serves as the Context, and some click branches cast it to ConvoMain. onUserRemoved is called
     * once a removal succeeds and its broadcast has not already been seen.
     */
    public ProfileDetailsAdapter(final Activity activity, final Callable onUserRemoved) {
        context = activity;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cases are matched by view id, so any layout reusing one of these ids inherits
                // that tap behaviour.
                switch (v.getId()) {

                    case R.id.remove_user: {
                        // Removal asks for confirmation first, naming the network captured in
                        // networkName, with Cancel and Remove buttons.
                        DialogsUtil.buildDialog(context,
                                "They will lose access to all of " + networkName + "'s discussions and content and will have to sign up again to rejoin.",
                                "Are you sure you want to remove this user from " + networkName + " network?", new DialogsUtil.DialogButtons(null, "Cancel", "Remove") {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only button index 3 continues to the removal; any other
                                        // index just dismisses the dialog.
                                        if (which != 3) {
                                            dialog.dismiss();
                                            return;
                                        }
                                        // The progress bar is found through the button's parent,
                                        // so the layout must keep progressBarRemoveUser as a
                                        // sibling of remove_user.
                                        final View progressBar = ((ViewGroup) v.getParent()).findViewById(R.id.progressBarRemoveUser);
                                        progressBar.setVisibility(View.VISIBLE);
                                        // Disabling the button blocks a second request while one
                                        // is pending. Only the failure callback enables it again,
                                        // so after a success it stays disabled.
                                        v.setEnabled(false);

                                        // A "RemoveUser" broadcast with Key "RemoveUserTriggered"
                                        // goes out before the request is sent. The success and
                                        // failure paths send the same action with other Key
                                        // values.
                                        Intent intent = new Intent();
                                        intent.setAction("RemoveUser");
                                        // Add data to it
                                        intent.putExtra("Key", "RemoveUserTriggered");
                                        context.sendBroadcast(intent);

                                        // The request targets the id from the loaded profile, and
                                        // the results arrive through the callbacks below.
                                        ServerCommunicator.sendRemoveUserRequest(userProfile.getUser_id(), new ServerResponseReceiver.Receiver<PostRemoveUserResponse>() {
                                            @Override
                                            public void onReceiveResultSuccess(PostRemoveUserResponse obj, ConvoObject reqObj) {
                                                // The progress bar is hidden whatever the revision
                                                // check below decides.
                                                progressBar.setVisibility(View.GONE);
                                                AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(context).getAppSessionManager();
                                                // The stored account revision stays null when there
                                                // is no AppSessionManager, and a null value always
                                                // leads to the else branch.
                                                String accountRevisionNoStored = null;
                                                if (appSessionManager != null) {
                                                    accountRevisionNoStored = appSessionManager.getAccountRevisionNumber();
                                                }

                                                // The response revision is turned into a string
                                                // before comparing. For example, stored "42" and
                                                // getRevisionNo() 42 give "42" equals "42", so the
                                                // success broadcast, toast and onUserRemoved are all
                                                // skipped here.
                                                if (accountRevisionNoStored != null && accountRevisionNoStored.equals(String.valueOf(obj.getRevisionNo()))) {
                                                    //broadcast already received
                                                } else {
                                                    // broadcast not received yet for this revision
                                                    try {
                                                        // Any exception from the broadcast, the toast or
                                                        // onUserRemoved.call() is caught and ignored, so
                                                        // later steps in this block stop without any error
                                                        // shown.
                                                        Intent intent = new Intent();
                                                        intent.setAction("RemoveUser");
                                                        // Add data to it
                                                        intent.putExtra("Key", "RemoveUserSuccess");
                                                        context.sendBroadcast(intent);
                                                        DialogsUtil.showToast(context, "User removed successfully!");
                                                        onUserRemoved.call();

                                                    } catch (Exception e) {
                                                    }

                                                }

                                            }

                                            @Override
                                            public void onReceiveResultFailure(String errorCode, String errormsg, ConvoObject reqObj, int httpStatusCode) {
                                                progressBar.setVisibility(View.GONE);
                                                v.setEnabled(true);
                                                Intent intent = new Intent();
                                                intent.setAction("RemoveUser");
                                                // Add data to it
                                                intent.putExtra("Key", "RemoveUserFailed");
                                                context.sendBroadcast(intent);
                                                DialogsUtil.showToast(context, "Failed to remove User. Please try again!");
                                            }


                                            @Override
                                            public void onReceiveResultProgress(int bytesUploaded, int totalBytes) {

                                            }
                                        }, context);
                                    }
                                }).show();
                    }
                    break;

                    // Opens chat only when the host is a ConvoMain; in any other activity this tap
                    // does nothing.
                    case R.id.chat_with_view:
                        if (activity instanceof ConvoMain) {
                            // track chat with person
                            MixPanelEventSender.sendStartChatEvent("About teammate");
                            ((ConvoMain) activity).openChatFragment(userProfile.getUser_id(), true, false, true, null, null, "", -1, null);
                        }
                        break;

                    // The tracking event is sent before the visibility check, so it is recorded
                    // even when the number turns out to be hidden.
                    case R.id.phone_view:
                        //Track call person on phone
                        MixPanelEventSender.sendTapCallTeammate(fisrtName + " " + lastName, userProfile.getEmail(), userProfile.getUser_id(), "About teammate");


                        // A non-admin viewer of a profile with show_phone false gets the
                        // explanation dialog instead of a call.
                        if (!userProfile.isShow_phone() && !LoginInformation.getCurrentLoginData().isAdmin()) {


                            phoneNumberIsHidden(fisrtName);

                        } else {
                            call(activity);
                        }


                        break;

                    // The stored link opens only if HtmlParserUtil accepts it as a URL; otherwise
                    // the tap is ignored.
                    case R.id.linkedin_view:
                        if (HtmlParserUtil.isValidUrl(linkedInLink)) {
                            UrlUtils.handleLink(activity, linkedInLink);
                        }
                        break;
                    case R.id.twitter_view:
                        if (HtmlParserUtil.isValidUrl(twitterLink)) {
                            UrlUtils.handleLink(activity, twitterLink);
                        }
                        break;
                    // The email client opens only when the profile allows its email to be shown;
                    // otherwise the tap does nothing.
                    case R.id.email_tv:
                        if (userProfile.isShow_email())
                            OSUtils.openEmail(context, userProfile.getEmail());

                        break;

                    // The full list combines the detail's private and public groups, and the title
                    // is built from the profile's first name.
                    case R.id.more_groups:
                        if (userProfile != null) {
                            GetUserInfoResponse.Detail detail = userProfile.getDetails();
                            if (detail != null) {
                                ConvoMain.showGroupsList(userProfile.getFirstName() + "'s Top Groups", false, false, true, detail.getPrivateGroups(), detail.getPublicGroups());
                            }
                        }
                        break;
                    // Casts the activity to ConvoMain without a check and opens the team list from
                    // the profile details' users.
                    case R.id.more_users:
                        if (userProfile != null) {
                            String title = userProfile.getFirstName() + "'s Team";
                            ConvoMain convoActivity = (ConvoMain) activity;
                            convoActivity.openUsersListFragment(title, userProfile.getDetails().getUsers());
                        }
                        break;
                    case R.id.more_tags:
                        ((ConvoMain) activity).openProfileDetailTagsFragment(userId);
                        break;
                    // The group id comes from the view tag under R.id.resource_id, set in
                    // populateGroupsView. Unknown ids or ids that GroupManager cannot resolve are
                    // ignored.
                    case R.id.group_view:
                        GroupManager groupManager = ConvoInstanceFactory.getInstance(context).getGroupManager();
                        Object groupId = v.getTag(R.id.resource_id);
                        if (groupId != null) {
                            Group group = groupManager.getGroupFromId((String) groupId);
                            if (group != null) {
                                ConvoMain.applyFilter(group);
                            }
                        }
                        break;
                    // The tag text is read from the view tag under R.id.text; a missing or empty
                    // value applies no filter.
                    case R.id.tag_view:
                        Object tagName = v.getTag(R.id.text);
                        if (tagName != null) {
                            String tag = (String) tagName;
                            if (!TextUtils.isEmpty(tag))
                                ((ConvoMain) activity).applyHashTagFilter(tag);
                        }
                        break;
                    // The user id comes from the view tag under R.id.resource_id, set in
                    // populateUsersView, and is resolved through UserManager before the filter is
                    // applied.
                    case R.id.user_view:
                        UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();
                        Object userIdObj = v.getTag(R.id.resource_id);
                        if (userIdObj != null) {
                            User user = userManager.getUserFromId((String) userIdObj);
                            if (user != null) {
                                ConvoMain.applyFilter(user);
                            }
                        }
                        break;
                }
            }
        };

        // The host must forward permission results here. Only request code 8 with a first result
        // of PERMISSION_GRANTED retries the call; a denial or an empty result does nothing.
        permissionListener = new PermissionListener() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                if (requestCode == 8) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        call(activity);
                    }
                }
            }
        };
    }

    @Override
    public int getViewTypeCount() {
        return TYPES_COUNT;
    }

    /**
     * Position order on screen: 0 summary, 1 contact, 2 additional info, 3 groups, 4 tags, 5
     * users, 6 remove. Any other position falls back to the summary type.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 1:
                return TYPE_CONTACT;
            case 2:
                return TYPE_ADDITIONAL_INFO;
            case 3:
                return TYPE_GROUPS;
            case 4:
                return TYPE_TAGS;
            case 5:
                return TYPE_USERS;
            case 6:
                return TYPE_REMOVE_FROM_NETWORK;
            default:
                return TYPE_SUMMARY;
        }
    }

    /**
     * Exactly one row per card type, so the count always equals TYPES_COUNT.
     */
    @Override
    public int getCount() {
        return TYPES_COUNT;
    }

    /**
     * Rows carry no data objects; getItem and getItemId return fixed placeholders.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * A convertView handed back by ListView has the same view type, so it holds that card's
     * layout. Each populate method must reset visibility and content itself rather than assume a
     * freshly inflated view.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_SUMMARY:
                view = view != null ? view : layoutInflater.inflate(R.layout.profile_details_summary, viewGroup, false);
                populateSummaryView(view);
                break;
            case TYPE_ADDITIONAL_INFO:
                // Additional info reuses the summary layout; both rebuild the children of
                // card_view.
                view = view != null ? view : layoutInflater.inflate(R.layout.profile_details_summary, viewGroup, false);
                populateAdditionalInfo(view);
                break;
            case TYPE_CONTACT:
                view = view != null ? view : layoutInflater.inflate(R.layout.profile_details_contact, viewGroup, false);
                populateContactView(view);
                break;
            case TYPE_GROUPS:
                view = view != null ? view : layoutInflater.inflate(R.layout.profile_details_groups, viewGroup, false);
                populateGroupsView(view);
                break;
            case TYPE_USERS:
                view = view != null ? view : layoutInflater.inflate(R.layout.profile_details_users, viewGroup, false);
                populateUsersView(view);
                break;
            case TYPE_TAGS:
                view = view != null ? view : layoutInflater.inflate(R.layout.profile_details_tags, viewGroup, false);
                populateTagsView(view);
                break;
            case TYPE_REMOVE_FROM_NETWORK:
                view = view != null ? view : layoutInflater.inflate(R.layout.profile_details_remove_from_network, viewGroup, false);
                // The card is hidden unless network settings let users remove others, or the
                // viewer is an admin or starter. Past that gate, populateRemoveFromNetworkView
                // also applies the per-profile deletable flag.
                boolean isStarterUser = LoginInformation.getCurrentLoginData().isStarter();
                if (!LoginInformation.getCurrentLoginData().getNetwork_settings().getUsers_can_remove_other_users() && !LoginInformation.getCurrentLoginData().isAdmin() && !isStarterUser) {
                    view.setVisibility(View.GONE);
                } else {
                    populateRemoveFromNetworkView(view);
                }

                break;
        }
        return view;
    }

    /**
     * Shows the card only when the profile is deletable. The label and networkName come from the
     * last network in SettingsPanelData whose image is non-null. For example, networks A (no
     * image), B and C (both with images) give "Remove from C network".
     */
    private void populateRemoveFromNetworkView(View view) {
        if (!showRemoveUser()) {
            view.setVisibility(View.GONE);
            return;
        } else {
            view.setVisibility(View.VISIBLE);
        }
        TextView testView = view.findViewById(R.id.text_view_remove_from_network);
        testView.setTextColor(ThemeUtil.getTextColor(context));

        List<Network> networks = SettingsPanelData.getNetworks();

        for (Network net : networks) {
            if (net.image != null) {
                networkName = net.getName();
                testView.setText("Remove from " + net.getName() + " network");
            }
        }

        view.findViewById(R.id.remove_user).setOnClickListener(clickListener);
    }

    /**
     * Visible only when getDeletable() is exactly "1"; any other string hides the removal card.
     */
    private boolean showRemoveUser() {
        if (userProfile.getDeletable().equals("1")) {
            return true; // hide/show User
        } else
            return false;
    }

    /**
     * Rebuilds the summary card from scratch each bind, which is why removeAllViews runs first.
     * The order is: full name, optional designation, separator, optional email, separator, then
     * each display field with its own separator.
     */
    private void populateSummaryView(View view) {

        LinearLayout containerLayout = view.findViewById(R.id.card_view);
        containerLayout.removeAllViews();

        TypefaceTextView firstNameaTextView = new TypefaceTextView(context);
        StylesConfig.applyRegularFont(firstNameaTextView);
        // Joins first and last name with a space, so two empty names still show a single space.
        firstNameaTextView.setText(fisrtName + " " + lastName);
        firstNameaTextView.setGravity(Gravity.CENTER_VERTICAL);
        firstNameaTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        firstNameaTextView.setTextSize(18);
        firstNameaTextView.setBackground(null);
        containerLayout.addView(firstNameaTextView);

        // The designation row is left out entirely when the value is null or empty.
        if (designation != null && !designation.equalsIgnoreCase("")) {
            TextView designationTextView = new TextView(context);
            StylesConfig.applyRegularFont(designationTextView);
            designationTextView.setText(designation);
            designationTextView.setGravity(Gravity.CENTER_VERTICAL);
            designationTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            designationTextView.setTextSize(13);
            designationTextView.setPadding(UIUtils.pxToDp(0), UIUtils.dpToPx(0), UIUtils.dpToPx(0), UIUtils.dpToPx(10));
            containerLayout.addView(designationTextView);
        }


        LinearLayout fParticularLinelayout = new LinearLayout(context);
        fParticularLinelayout.setGravity(Gravity.CENTER_VERTICAL);

        fParticularLinelayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(1)));
        fParticularLinelayout.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
        containerLayout.addView(fParticularLinelayout);

        // The email row appears only when the profile has an email. It reads "Email address is
        // hidden" when show_email is false, the viewer is not an admin and the profile is not the
        // viewer's own; otherwise the masked address from UserManager is shown.
        if (userProfile.getEmail() != null) {
            TextView emailTextView = new TextView(context);
            StylesConfig.applyRegularFont(emailTextView);
            if (!userProfile.isShow_email() && !LoginInformation.getCurrentLoginData().isAdmin() && !userProfile.getUser_id().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
                emailTextView.setText("Email address is hidden");
            } else {
                emailTextView.setText(UserManager.getEmailAfterMasking(userProfile.getEmail()));
            }
            emailTextView.setGravity(Gravity.CENTER_VERTICAL);
            emailTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            emailTextView.setTextSize(13);
            emailTextView.setPadding(UIUtils.pxToDp(0), UIUtils.dpToPx(10), UIUtils.dpToPx(0), UIUtils.dpToPx(10));

            containerLayout.addView(emailTextView);
        }


        LinearLayout upperSeparator = new LinearLayout(context);
        upperSeparator.setGravity(Gravity.CENTER_VERTICAL);

        upperSeparator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(1)));
        upperSeparator.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
        fParticularLinelayout.setPadding(UIUtils.pxToDp(0), UIUtils.dpToPx(10), UIUtils.dpToPx(0), UIUtils.dpToPx(10));

        containerLayout.addView(upperSeparator);

        // Each remaining fixed field with a non-empty value becomes a text row plus a separator. A
        // "Short bio" with a null value gets a placeholder instead, while an empty-string bio
        // fails both checks and adds nothing.
        for (int i = 0; i < displayProfile.size(); i++) {

            FixedField fixedField = displayProfile.get(i);

            if (fixedField.getFieldValue() != null && !fixedField.getFieldValue().equalsIgnoreCase("")) {
                TextView fPartTextView = new TextView(context);
                StylesConfig.applyRegularFont(fPartTextView);
                fPartTextView.setText(fixedField.getFieldValue());
                fPartTextView.setGravity(Gravity.CENTER_VERTICAL);
                fPartTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // These wrap-content params take effect, because setLayoutParams below replaces
                // the MATCH_PARENT params set just above.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                fPartTextView.setPadding(UIUtils.pxToDp(10), UIUtils.dpToPx(10), UIUtils.dpToPx(10), UIUtils.dpToPx(10));

                fPartTextView.setLayoutParams(params);
                fPartTextView.setTextSize(13);
                containerLayout.addView(fPartTextView);
                LinearLayout fparticularsLine = new LinearLayout(context);
                fparticularsLine.setGravity(Gravity.CENTER_VERTICAL);

                fparticularsLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(1)));
                fparticularsLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                containerLayout.addView(fparticularsLine);
            }


            // A null "Short bio" is replaced by "<first name>'s bio is mystery", using the first
            // name from userProfile rather than fisrtName.
            if (fixedField.getFieldValue() == null && fixedField.getFieldName().equalsIgnoreCase("Short bio")) {
                TextView fPartTextView = new TextView(context);
                StylesConfig.applyRegularFont(fPartTextView);
                fPartTextView.setText(userProfile.getFirstName() + "'s bio is mystery");
                fPartTextView.setGravity(Gravity.CENTER_VERTICAL);
                fPartTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                fPartTextView.setPadding(UIUtils.pxToDp(10), UIUtils.dpToPx(10), UIUtils.dpToPx(10), UIUtils.dpToPx(10));
                fPartTextView.setLayoutParams(params);
                fPartTextView.setTextSize(13);
                containerLayout.addView(fPartTextView);
                LinearLayout fparticularsLine = new LinearLayout(context);
                fparticularsLine.setGravity(Gravity.CENTER_VERTICAL);

                fparticularsLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(1)));
                fparticularsLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                containerLayout.addView(fparticularsLine);
            }
        }
    }

    /**
     * Acts only when a custom profile exists; otherwise the card is left as inflated or as
     * recycled. With no custom fields the card is hidden; with some, it is rebuilt as a title, a
     * separator, and then one row with a separator for each non-empty field.
     */
    private void populateAdditionalInfo(View view) {
        LinearLayout containerLayout = view.findViewById(R.id.card_view);

        if (customUserProfile != null) {
            if (customUserProfile.getData().getCustomFields().size() > 0) {
                containerLayout.removeAllViews();
                containerLayout.setVisibility(View.VISIBLE);

                TypefaceTextView sectionTitle = new TypefaceTextView(context);
                sectionTitle.setText("Additional Info");
                StylesConfig.applyRegularFont(sectionTitle);
                sectionTitle.setGravity(Gravity.CENTER_VERTICAL);
                sectionTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(40)));
                sectionTitle.setBackground(null);
                containerLayout.addView(sectionTitle);

                LinearLayout firstl = new LinearLayout(context);
                firstl.setGravity(Gravity.CENTER_VERTICAL);

                firstl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(1)));
                firstl.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                containerLayout.addView(firstl);

                for (int i = 0; i < customUserProfile.getData().getCustomFields().size(); i++) {
                    CustomField customField = customUserProfile.getData().getCustomFields().get(i);
                    // Null or empty custom values are skipped entirely, including their separator
                    // line.
                    if (customField.getFieldValue() == null || customField.getFieldValue().equalsIgnoreCase("")) {

                    } else {

                        LinearLayout fieldLayout = new LinearLayout(context);
                        // The field name and its value sit side by side.
                        fieldLayout.setOrientation(LinearLayout.HORIZONTAL);
                        fieldLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


                        TextView fieldTextView = new TextView(context);
                        StylesConfig.applyRegularFont(fieldTextView);
                        fieldTextView.setText(customField.getFieldName());
                        fieldTextView.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams fparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // setMargins takes pixels, so this is a fixed 30px gap between the field
                        // name and its value.
                        fparams.setMargins(0, 0, 30, 0);

                        fieldTextView.setLayoutParams(fparams);
                        fieldLayout.addView(fieldTextView);

                        String customFieldValue = customField.getFieldValue();

                        TextView fPartTextView = new TextView(context);
                        StylesConfig.applyRegularFont(fPartTextView);
                        fPartTextView.setText(customFieldValue);
                        fPartTextView.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams vParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        fPartTextView.setPadding(UIUtils.pxToDp(10), UIUtils.dpToPx(10), UIUtils.dpToPx(10), UIUtils.dpToPx(10));

                        fPartTextView.setLayoutParams(vParmas);
                        fPartTextView.setTextSize(13);
                        fieldLayout.addView(fPartTextView);
                        containerLayout.addView(fieldLayout);
                        LinearLayout fparticularsLine = new LinearLayout(context);
                        fparticularsLine.setGravity(Gravity.CENTER_VERTICAL);

                        fparticularsLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dpToPx(1)));
                        fparticularsLine.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                        containerLayout.addView(fparticularsLine);

                    }
                }
            } else {
                containerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the card's first child when there are no contact fields and chat is unavailable.
     * Otherwise it wires the row listeners, applies fonts, fills each contact row, decides on the
     * chat row, and finally hides the whole view if no row ended up visible.
     */
    private void populateContactView(View view) {

        if (!showContactsCard() && !isChatAvailable()) {
            ((FrameLayout) view).getChildAt(0).setVisibility(View.GONE);
            return;
        } else {
            ((FrameLayout) view).getChildAt(0).setVisibility(View.VISIBLE);
        }
        // Uses the no-argument ConvoInstanceFactory.getInstance(), unlike the click handler, which
        // passes the context.
        UserManager userManager = ConvoInstanceFactory.getInstance().getUserManager();


        TextView titleView = view.findViewById(R.id.title_tv);
        TextView phoneView = view.findViewById(R.id.phone_tv);
        View phoneLayout = view.findViewById(R.id.phone_view);
        CheckBox eyeIcon = view.findViewById(R.id.eye_icon);
        phoneLayout.setOnClickListener(clickListener);
        TextView linkedinView = view.findViewById(R.id.linkedin_tv);
        View linkedinLayout = view.findViewById(R.id.linkedin_view);
        linkedinLayout.setOnClickListener(clickListener);
        TextView twitterView = view.findViewById(R.id.twitter_tv);
        View twitterLayout = view.findViewById(R.id.twitter_view);
        twitterLayout.setOnClickListener(clickListener);

        View chatWithView = view.findViewById(R.id.chat_with_view);
        chatWithView.setOnClickListener(clickListener);
        TextView chatTextView = view.findViewById(R.id.chat_tv);
        SimpleDraweeView dpImageView = view.findViewById(R.id.dp_iv);
        View userStatusView = view.findViewById(R.id.user_status_view);

        StylesConfig.applyRegularFont(titleView);
        StylesConfig.applyRegularFont(phoneView);
        StylesConfig.applyRegularFont(linkedinView);
        StylesConfig.applyRegularFont(twitterView);
        StylesConfig.applyRegularFont(chatTextView);

        // When ConvoLoginFragment.isHNM is set, the chat row and its text, avatar and status views
        // are hidden here. The chat check further down sets the visibility of chatWithView again.
        if (ConvoLoginFragment.isHNM) {
            chatWithView.setVisibility(View.GONE);

            chatTextView.setVisibility(View.GONE);
            dpImageView.setVisibility(View.GONE);
            userStatusView.setVisibility(View.GONE);
        }


        // Each contact field sets its row text and stores its value as the link for the click
        // handler. A row shows only when its value is non-empty.
        for (FixedField fixedField : contactInfoArry) {

            if (fixedField.getFieldName().equalsIgnoreCase("Phone")) {
                // Uses the same hiding rule as the email row: hidden for non-admins viewing
                // someone else's profile when show_phone is false.
                if (!userProfile.isShow_phone() && !LoginInformation.getCurrentLoginData().isAdmin() && !userProfile.getUser_id().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
                    phoneView.setText("Phone number is hidden");
                } else {
                    phoneView.setText(fixedField.getFieldValue());
                }
                phoneLink = fixedField.getFieldValue();
                phoneLayout.setVisibility(!fixedField.getFieldValue().equalsIgnoreCase("") ? View.VISIBLE : View.GONE);
                if (fixedField.getFieldName().equalsIgnoreCase("phone")) {
                    fixedField.getFieldValue();
                }
            }
            if (fixedField.getFieldName().equalsIgnoreCase("LinkedIn")) {
                linkedinView.setText(fisrtName + " " + lastName + "'s LinkedIn");
                linkedInLink = fixedField.getFieldValue();
                linkedinLayout.setVisibility(!fixedField.getFieldValue().equalsIgnoreCase("") ? View.VISIBLE : View.GONE);

            }
            if (fixedField.getFieldName().equalsIgnoreCase("Twitter")) {
                twitterView.setText(fisrtName + " " + lastName + " on Twitter");
                twitterLink = fixedField.getFieldValue();
                twitterLayout.setVisibility(!fixedField.getFieldValue().equalsIgnoreCase("") ? View.VISIBLE : View.GONE);

            }
        }

        // Chat is offered only when it is available and the profile isn't the viewer's own. The
        // user is looked up by userId, and the row is hidden for invited, removed or inaccessible
        // users.
        if (isChatAvailable() && !userManager.isThisUser(userProfile.getUser_id())) {
            User user = userManager.getUserFromId(userId);

            if (user.isInvitedUser() || user.isRemovedUser() || !user.isAccessible())
                chatWithView.setVisibility(View.GONE);
            else {
                chatWithView.setVisibility(View.VISIBLE);
                chatTextView.setText("Start chat with " + fisrtName + " " + lastName);
                // The avatar falls back to a drawable of the user's initials, and toggleStatus
                // updates the status indicator for that user.
                FrescoLoader.setImages(dpImageView, user.getProfileImageUrl(), ImageUtil.getDrawableWithNameInitials(context, user));
                UserUtils.toggleStatus(context, user, userStatusView);
            }
        } else {
            chatWithView.setVisibility(View.GONE);
        }

        // The card stays visible if any of the phone, LinkedIn, Twitter or chat rows is visible.
        // For example, a profile with only a Twitter link on a custom-theme network keeps just the
        // Twitter row and the card.
        if (phoneLayout.getVisibility() == View.VISIBLE || linkedinLayout.getVisibility() == View.VISIBLE || twitterLayout.getVisibility() == View.VISIBLE || chatWithView.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }

    }

    // Chat is unavailable when a custom theme is enabled
    private boolean isChatAvailable() {
        // Login data is read on every call, so a change in the theme setting takes effect on the
        // next bind.
        return LoginInformation.getCurrentLoginData().isCustom_theme_enabled() ? false : true;
    }

    /**
     * Hides the card when there is no profile, no details or no groups. Otherwise it fills up to
     * three preset rows, and the "more" link shows when there are more than three groups.
     */
    private void populateGroupsView(final View view) {
        if (userProfile != null) {
            GetUserInfoResponse.Detail detail = userProfile.getDetails();
            if (detail != null) {
                List<Group> groups = detail.getGroups();
                if (groups == null || groups.size() == 0) {
                    ((FrameLayout) view).getChildAt(0).setVisibility(View.GONE);
                    return;
                }
                ((FrameLayout) view).getChildAt(0).setVisibility(View.VISIBLE);
                LinearLayout groupsLayout = view.findViewById(R.id.card_view);
                View moreLayout = view.findViewById(R.id.more_groups);
                moreLayout.setOnClickListener(clickListener);
                if (groups.size() > 3) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }

                // Rows are the children of card_view from index 1 onward, skipping the first and
                // last children and stopping after three. With two groups, rows 1 and 2 are filled
                // and row 3 is hidden.
                for (int i = 1; i < groupsLayout.getChildCount() - 1 && i <= 3; i++) {
                    View groupLayout = groupsLayout.getChildAt(i);

                    if (groups.size() >= i) {
                        groupLayout.setVisibility(View.VISIBLE);
                        // Row i shows group i-1, so row 1 holds the first group in the list.
                        Group group = groups.get(i - 1);
                        TextView nameView = groupLayout.findViewById(R.id.group_name_tv);
                        nameView.setText(group.getName());
                        // The group id stored here is what the group_view case reads back to apply
                        // the filter.
                        groupLayout.setTag(R.id.resource_id, group.getUniqueId());
                        groupLayout.setOnClickListener(clickListener);
                    } else {
                        groupLayout.setVisibility(View.GONE);
                    }
                }
                return;
            }
        }
        ((FrameLayout) view).getChildAt(0).setVisibility(View.GONE);
    }

    /**
     * Same pattern as the groups card: it hides without details or users, fills up to three preset
     * rows, and shows the "more" link above three users.
     */
    private void populateUsersView(final View view) {
        if (userProfile != null) {
            GetUserInfoResponse.Detail detail = userProfile.getDetails();
            if (detail != null) {
                List<User> users = detail.getUsers();
                if (users == null || users.size() == 0) {
                    ((FrameLayout) view).getChildAt(0).setVisibility(View.GONE);
                    return;
                }
                ((FrameLayout) view).getChildAt(0).setVisibility(View.VISIBLE);
                LinearLayout usersLayout = view.findViewById(R.id.card_view);
                View moreLayout = view.findViewById(R.id.more_users);
                moreLayout.setOnClickListener(clickListener);
                if (users.size() > 3) {
                    moreLayout.setVisibility(View.VISIBLE);
                } else {
                    moreLayout.setVisibility(View.GONE);
                }

                for (int i = 1; i < usersLayout.getChildCount() - 1 && i <= 3; i++) {
                    View userLayout = usersLayout.getChildAt(i);

                    if (users.size() >= i) {
                        userLayout.setVisibility(View.VISIBLE);
                        User user = users.get(i - 1);
                        TextView nameView = userLayout.findViewById(R.id.chat_tv);
                        nameView.setText(user.getDisplayName());
                        // The user id stored here is what the user_view case reads back to apply
                        // the filter.
                        userLayout.setTag(R.id.resource_id, user.getUserId());
                        userLayout.setOnClickListener(clickListener);


                        SimpleDraweeView dp = userLayout.findViewById(R.id.dp_iv);
                        FrescoLoader.setImages(dp, user.getProfileImageUrl(), ImageUtil.getDrawableWithNameInitials(context, user));

                    } else {
                        userLayout.setVisibility(View.GONE);
                    }
                }
                return;
            }
        }
        ((FrameLayout) view).getChildAt(0).setVisibility(View.GONE);
    }

    private void populateTagsView(final View view) {
        // Delegates the whole tags card to UIUtils, passing this adapter's userId, shared click
        // listener, context and inflater.
        UIUtils.populateTagsView(userId, view, clickListener, context, layoutInflater, 3);
    }

    /**
     * Resets both field lists, then loads the profile and custom profile for this user. The name,
     * first-name and position fields are moved out of displayProfile. For example, fields [First
     * name=Ann, Position="", Phone="", Short bio=x] give fisrtName "Ann", designation "", an empty
     * contact list and displayProfile [Phone, Short bio]. The empty Phone stays in displayProfile
     * because only non-empty contact fields are moved.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        displayProfile = new ArrayList<>();
        contactInfoArry = new ArrayList<>();
        UserManager userManager = ConvoInstanceFactory.getInstance().getUserManager();
        userProfile = userManager.getUserProfileInfo(userId);

        customUserProfile = userManager.getCustomUserProfileInfo(userId);

        if (customUserProfile != null) {
            displayProfile.addAll(customUserProfile.getData().getFixedFields());

            for (FixedField fixedField : customUserProfile.getData().getFixedFields()) {
                if (fixedField.getFieldName().equalsIgnoreCase("First name")) {
                    // Removing during the loop works because displayProfile is a separate
                    // ArrayList filled by addAll, not the model list being iterated.
                    displayProfile.remove(fixedField);
                    fisrtName = fixedField.getFieldValue();
                }

                if (fixedField.getFieldName().equalsIgnoreCase("Last name")) {
                    displayProfile.remove(fixedField);
                    lastName = fixedField.getFieldValue();
                }

                if (fixedField.getFieldName().equalsIgnoreCase("Position")) {
                    displayProfile.remove(fixedField);
                    designation = fixedField.getFieldValue();
                }
                if (fixedField.getFieldName().equalsIgnoreCase("Phone") && fixedField.getFieldValue() != null && !fixedField.getFieldValue().equalsIgnoreCase("")) {
                    displayProfile.remove(fixedField);
                    contactInfoArry.add(fixedField);
                }
                if (fixedField.getFieldName().equalsIgnoreCase("LinkedIn") && fixedField.getFieldValue() != null && !fixedField.getFieldValue().equalsIgnoreCase("")) {
                    displayProfile.remove(fixedField);
                    contactInfoArry.add(fixedField);
                }

                if (fixedField.getFieldName().equalsIgnoreCase("Twitter") && fixedField.getFieldValue() != null && !fixedField.getFieldValue().equalsIgnoreCase("")) {
                    displayProfile.remove(fixedField);
                    contactInfoArry.add(fixedField);
                }
            }

        }

    }


    /**
     * The host must pass permission results to this listener for a blocked call to be retried
     * after the user grants the permission.
     */
    public PermissionListener getPermissionListener() {
        return permissionListener;
    }

    /**
     * Explains a hidden phone number with R.string.sim_call_msg, formatted with the first name in
     * both slots. The dialog has an empty positive label and a single "Ok" button, and its
     * callback does only the default handling.
     */
    public void phoneNumberIsHidden(String firstName) {
        String title = context.getResources().getString(R.string.sim_call_msg, firstName, firstName);
        String positiveBtnTxt = "";
        String negitiveBtnTxt = "Ok";

        CnvMaterialDialog simNotAvailableDialog = new CnvMaterialDialog(context, title, positiveBtnTxt, new String[]{negitiveBtnTxt}, new MaterialDialog.ButtonCallback() {
            @Override
            public void onAny(MaterialDialog dialog) {
                super.onAny(dialog);
            }
        });
        simNotAvailableDialog.show();
    }

}
