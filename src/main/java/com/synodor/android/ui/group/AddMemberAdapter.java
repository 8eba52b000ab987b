/*
 * Backs a list view for choosing people to add to a group or network: it merges suggestions,
 * selected entries, teammates, potential members and imported contacts into one flat currentList
 * and renders each row with a checkmark, an invite button or accept and deny buttons. The
 * constructor and setters fill the source lists, and updateCurrentContactsList rebuilds
 * currentList from them before the view is told to refresh. Searches run on a background thread
 * over snapshots of the lists and post their results to the main thread, which swaps them in only
 * if the keyword is still current. Selection lives in selectedContacts and in the static
 * selectedPostCreators list, which all instances share. getView reads static flags on
 * AddMembersFragment, AddMembersMainFragment and GroupSettingsFragment. Row buttons report through
 * the ActionListener, which must be set before any invite, accept or deny tap.
 */
package com.synodor.android.ui.group;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.group.GroupMember;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UserUtils;
import com.synodor.android.util.ValidationUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddMemberAdapter extends BaseAdapter {
    /**
     * Row kinds returned by getItemViewType. They run from 0 to 2, so they stay below the count of
     * 3 that getViewTypeCount reports, which the list view requires.
     */
    private static final int VIEW_TYPE_CONTACT = 0;
    private static final int VIEW_TYPE_PERMISSION = 1;
    private static final int VIEW_TYPE_NO_CONTACT = 2;
    public GroupDetail groupDetail;
    /**
     * Users copied from the group's members who may post. Built only in the constructor and
     * otherwise null. getView adds rows that match it to the selection, and updateSelectedContacts
     * drops entries from it on deselect.
     */
    public List<ShareBase> emailsArray;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Each source list is paired with a filtered list. When no search is active, the filtered list
     * is the same object as its source, and deleteCell and processPotentialMember test this by
     * reference.
     */
    private List<User> allUsers;
    private List<User> filteredUsers;
    private List<Contact> allContacts;
    /**
     * Potential members whose email is not a key of alreadyMembersMap. During a network invite
     * with no search, this list is shown and counted in place of filteredPotentialMembers (see
     * includeExistingMembers).
     */
    private List<Contact> allPotentialMembersLessMembers;
    private List<Contact> allPotentialMembers;
    private List<Contact> filteredContacts;
    private List<Contact> filteredPotentialMembers;
    /**
     * Existing members keyed by email. Rows whose email is a key are shown as already members and
     * cannot be selected or invited.
     */
    private Map<String, ShareBase> alreadyMembersMap;
    /**
     * Trimmed, lowercased search term with repeated spaces collapsed. prevSearchKeyword is the
     * term whose results are showing; null means the search was already cleared.
     */
    private String searchKeyword;
    /**
     * Posts background filter results and select-all results back to the UI thread, where the
     * lists and views may be changed.
     */
    private Handler mainHandler;
    /**
     * Only the latest search thread is kept. Starting a new search interrupts it, so its result is
     * discarded.
     */
    private Thread filteringThread;
    private String prevSearchKeyword;

    /**
     * listUsers adds teammates to the rows. isNetworkInvite switches rows to single invite
     * buttons, and isGroupRequest switches them to accept and deny buttons. With neither flag set,
     * rows show a checkmark.
     */
    private boolean listUsers = false;
    private boolean isNetworkInvite = false;
    private boolean isGroupRequest = false;

    /**
     * Flat list of contact rows. The adapter position of a contact row is its index here, and the
     * permission and no-contact rows come after it.
     */
    private List<ShareBase> currentList;
    private String alreadyMemberText;
    private String alreadyInvitedText;
    /**
     * Current selection. New picks are inserted at index 0, so the newest selection comes first in
     * the display text.
     */
    private List<ShareBase> selectedContacts;
    /**
     * Static, so it is created by the first instance and shared by every later one. getView
     * mirrors selectedContacts into it while AddMembersFragment.isAddRemovePostCreator is set.
     */
    public static List<ShareBase> selectedPostCreators;
    /**
     * Entries added by hand or supplied by setSuggestions. They always come first in currentList,
     * and they are emptied on each rebuild when the logged-in member may not invite.
     */
    private List<PotentialMember> suggestions;
    private List<PotentialMember> selectedSuggestion;
    private Map<String, ShareBase> alreadyCreatorMap;
    private boolean isFiltering = false;
    /**
     * May be null. The set is held by reference, and network-invite selections add to it.
     */
    private Set<String> alreadyInvitedEmails;
    /**
     * Sum of the shown potential-member list and the filtered imported contacts, recomputed by
     * filteredItemsChanged.
     */
    private int contactsCount;

    private ActionListener addMemberActionListener = null;
    private View.OnClickListener inviteOnClickListener = null;
    private View.OnClickListener inviteAllOnClickListener = null;

    /**
     * Keeps the given lists by reference, so filteredUsers and allUsers start as one object, and
     * contacts may be null. It then builds emailsArray, computes counts, creates the shared
     * row-button listener and fills currentList. The network-invite and group-request flags are
     * still false here.
     */
    public AddMemberAdapter(final Context c, final List<User> teammates, List<Contact> contacts) {
        // Empty rather than null, so the first blank search still resets the lists. After that
        // reset it becomes null and further blank searches return at once.
        prevSearchKeyword = "";
        this.context = c;
        this.groupDetail = groupDetail;
        mainHandler = new Handler(Looper.getMainLooper());
        alreadyMemberText = "Already a member";
        alreadyInvitedText = "Already invited";
        layoutInflater = ((LayoutInflater) context.getSystemService(Context.
                LAYOUT_INFLATER_SERVICE));
        allPotentialMembersLessMembers = new ArrayList<>();
        allPotentialMembers = new ArrayList<>();
        filteredPotentialMembers = new ArrayList<>();
        currentList = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        suggestions = new ArrayList<>();
        selectedSuggestion = new ArrayList<>();
        filteredUsers = new ArrayList<>();
        allUsers = teammates;
        filteredUsers = teammates;
        allContacts = contacts;
        filteredContacts = contacts;
        // Created only when no earlier instance has created it, so post-creator choices persist
        // across adapters.
        if (AddMemberAdapter.selectedPostCreators == null) {
            AddMemberAdapter.selectedPostCreators = new ArrayList<>();
        }
        // emailsArray is built only when the shared group detail lists members allowed to post and
        // the settings screen is not in invite-only mode. Otherwise it stays null and getView
        // skips pre-selection.
        if (AddMembersFragment.groupDetail != null && AddMembersFragment.groupDetail.getMembers_allowed_to_post() != null && AddMembersFragment.groupDetail.getMembers_allowed_to_post().size() > 0 &&
                !GroupSettingsFragment.isInvitingMembersOnly) {
            emailsArray = new ArrayList<>();
            // For each allowed value, the loop takes the first non-administrator member whose
            // phone matches (identity 3) or whose email matches, and copies that member's contact
            // fields into a new User. The break stops at one match per value, and a value that
            // matches no member adds nothing.
            for (String emails : AddMembersFragment.groupDetail.getMembers_allowed_to_post()) {
                for (GroupMember groupLeaveMembers : AddMembersFragment.groupDetail.getUsers()) {
                    if (!groupLeaveMembers.getUserRole().equalsIgnoreCase("ADMINISTRATOR")) {
                        if (groupLeaveMembers.getSign_up_identity() == 3 && groupLeaveMembers.getPhone_no().equals(emails)) {
                            User user = new User();
                            user.setPhone_no(groupLeaveMembers.getPhone_no());
                            user.setShow_email(groupLeaveMembers.getShow_email());
                            user.setEmail(groupLeaveMembers.getEmail());
                            user.setSign_up_identity(groupLeaveMembers.getSign_up_identity());
                            user.setFirstName(groupLeaveMembers.getFirstName());
                            user.setLastName(groupLeaveMembers.getLastName());
                            emailsArray.add(user);
                            break;
                        } else if (groupLeaveMembers.getEmail() != null && groupLeaveMembers.getEmail().equals(emails)) {
                            User user = new User();
                            user.setPhone_no(groupLeaveMembers.getPhone_no());
                            user.setShow_email(groupLeaveMembers.getShow_email());
                            user.setEmail(groupLeaveMembers.getEmail());
                            user.setSign_up_identity(groupLeaveMembers.getSign_up_identity());
                            user.setFirstName(groupLeaveMembers.getFirstName());
                            user.setLastName(groupLeaveMembers.getLastName());
                            emailsArray.add(user);
                            break;
                        }

                    }

                }
            }
        }

        // Computes contactsCount from the initial lists before any row is shown.
        filteredItemsChanged();

        // One listener serves the invite, accept and deny buttons of every row. The row position
        // comes from the R.id.position tag that getView sets on these buttons for the current
        // mode.
        inviteOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer position = (Integer) view.getTag(R.id.position);
                // Copies exactly the one row at the tapped position. The position must be below
                // currentList.size(), or subList throws IndexOutOfBoundsException.
                List<ShareBase> members = new ArrayList<>(AddMemberAdapter.this.currentList.subList(position, position + 1));
                int id = view.getId();
                // Accept goes straight to the selection step. Deny animates the row away instead.
                // Single invite first checks the email, and any other view id does nothing.
                if (id != R.id.accept_request_btn) {
                    if (id == R.id.deny_request_btn) {
                        // The R.id.view tag holds the whole row view, which getView stores on the
                        // deny button so deleteCell can slide it out.
                        deleteCell((View) view.getTag(R.id.view), position);
                        return;
                    }
                    if (id != R.id.single_invite_btn) {
                        return;
                    }
                    // Manually entered members need a valid e-mail address before they can be invited
                    if (members.size() == 1) {
                        ShareBase member = members.get(0);
                        if (member instanceof PotentialMember && !ValidationUtils.isValidEmailAddress(member.getEmail())) {
                            DialogsUtil.showAlertDialog(AddMemberAdapter.this.context, null, context.getString(R.string.msg_invalid_email_address));
                            return;
                        }
                    }
                }
                // An analytics tap event is sent only for accept; invites send none here.
                if (view.getId() == R.id.accept_request_btn) {
                    MixPanelEventSender.sendTapOnAcceptGroupJoinRequest("Group Settings");
                }
                // updateSelectedContacts toggles, so an already selected row would be deselected.
                // getView shows the invite and accept buttons only on unselected rows, so a tap
                // here normally selects.
                for (ShareBase contact : members) {
                    updateSelectedContacts(contact, null);
                }
                // addMemberActionListener must be set by now, or this call throws
                // NullPointerException.
                addMemberActionListener.onPositiveAction(members);
            }
        };

        // Fills currentList, then passes the still empty potential-member list through
        // syncContacts. This gives the full and filtered potential lists one shared copy and
        // checks the current selection against it.
        updateCurrentContactsList();
        syncContacts(allPotentialMembers);
        AddMemberAdapter.this.notifyDataSetChanged();
    }

    /**
     * Uses the user manager's sorted user list as teammates and no imported contacts, so
     * filteredContacts stays null and the contact code paths skip it.
     */
    public AddMemberAdapter(Context context) {
        this(context, ConvoInstanceFactory.getInstance(context).getUserManager().getSortedUserList(), null);
        mainHandler = new Handler(Looper.getMainLooper());
        syncContacts(allPotentialMembers);
    }

    public Set<String> getAlreadyInvitedEmails() {
        return alreadyInvitedEmails;
    }

    /**
     * Stored by reference, not copied, so network-invite selections added in
     * updateSelectedContacts appear in the caller's set.
     */
    public void setAlreadyInvitedEmails(Set<String> alreadyInvitedEmails) {
        this.alreadyInvitedEmails = alreadyInvitedEmails;
    }

    public void setInviteAllOnClickListener(View.OnClickListener onClickListener) {
        this.inviteAllOnClickListener = onClickListener;
    }

    /**
     * Slides the row out and removes the item only when the animation ends, so the row stays drawn
     * while it moves. index is the adapter position from the deny button's tag, used as an index
     * into filteredUsers.
     */
    private void deleteCell(final View view, final int index) {
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ShareBase deletedItem = filteredUsers.remove(index);
                // Without a search both names point to one list, so one remove is enough. During a
                // search the item is also removed from allUsers, so clearing the search does not
                // bring it back.
                if (filteredUsers != allUsers) {
                    allUsers.remove(deletedItem);
                }
                // Rebuilds without the built-in refresh because the next line refreshes
                // explicitly.
                updateCurrentContactsList(false);
                AddMemberAdapter.this.notifyDataSetChanged();
                MixPanelEventSender.sendTapOnDenyGroupJoinRequest("Group Settings");
                List<ShareBase> members = new ArrayList<>();
                members.add(deletedItem);
                // The listener gets a one-element list with the removed item, after the list has
                // been updated.
                addMemberActionListener.onNegativeAction(members);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };

        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_left);
        slideOut.setAnimationListener(animationListener);
        view.startAnimation(slideOut);
    }

    /**
     * Joins each selected entry's name, or its email if the name is invalid, with ", " separators.
     * An entry with neither contributes empty text. With handleOverflow, each candidate string is
     * measured in textView.
     */
    public String getSelectedContactsDisplayText(boolean handleOverflow, int maxLines, TextView textView) {
        StringBuilder textBuilder = new StringBuilder();
        for (int i = 0; i < AddMemberAdapter.this.selectedContacts.size(); i++) {
            ShareBase item = selectedContacts.get(i);
            String itemText = "";
            if (UIUtils.isStringValid(item.getName())) {
                itemText = item.getName();
            } else {
                String email = item instanceof User ? ((User) item).getEmail() : (item instanceof PotentialMember ? ((PotentialMember) item).getEmail() : "");
                if (UIUtils.isStringValid(email)) {
                    itemText = email;
                }
            }
            if (handleOverflow) {
                // Measure the text with the next item; stop with a "+N" suffix once it no longer fits
                String prevText = textView.getText().toString();
                int prevVisibility = textView.getVisibility();
                textView.setText(textBuilder.toString() + itemText);
                textView.setVisibility(View.VISIBLE);
                if (textView.getLineCount() > maxLines) {
                    textBuilder.append(" +" + (AddMemberAdapter.this.selectedContacts.size() - i));
                    textView.setText(prevText);
                    textView.setVisibility(prevVisibility);
                    break;
                }
                textView.setVisibility(prevVisibility);
                textView.setText(prevText);
            }
            textBuilder.append(itemText);
            // indexOf finds the first equal entry, and the separator is left off only after the
            // last entry.
            if (AddMemberAdapter.this.selectedContacts.indexOf(item) != selectedContacts.size() - 1) {
                textBuilder.append(", ");
            }
        }
        return textBuilder.toString();
    }

    public boolean hasItems() {
        return currentList != null && currentList.size() > 0;
    }

    /**
     * Counts the rows in currentList, plus one permission row when contacts are included and
     * permission is missing. A total of 0 becomes 1 so the no-contact row can appear: an empty
     * list with no permission row gives 1.
     */
    @Override
    public int getCount() {
        int count = currentList.size();
        if (includeContacts()) {
            count += (PermissionUtils.hasContactsPermission(context)) ? 0 : 1;
        }
        return count == 0 ? 1 : count;
    }

    /**
     * Only contact rows that lie within currentList can be tapped; the permission and no-contact
     * rows cannot.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_CONTACT
                && currentList.size() > 0 && position < currentList.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        // The permission and no-contact rows are inflated anew on each call and carry no
        // ViewHolder tag, so they are never reused for contact rows.
        if (getItemViewType(position) == VIEW_TYPE_PERMISSION) {
            view = getPermissionView(parent);
        } else if (getItemViewType(position) == VIEW_TYPE_NO_CONTACT) {
            view = layoutInflater.inflate(R.layout.invite_no_contacts, parent, false);
            TextView msgTW = view.findViewById(R.id.no_contact_message);
            // In network invites, the generic message is replaced by one naming the current
            // account.
            if (isNetworkInvite) {
                msgTW.setText(String.format(this.context.getResources().getString(R.string.invite_no_contacts_msg_network), LoginInformation.getCurrentLoginData().getCurrentAccount().getAccountName()));
            }
        } else {
            final ViewHolder viewHolder;
            ShareBase item = getItem(position);
            // Each time a row is bound, it is added to the selection if its email matches an
            // emailsArray entry, ignoring case, or if it is an identity-3 User whose phone
            // matches. The selection therefore grows as rows scroll into view.
            if (emailsArray != null) {
                // The static removeContact flag clears the selection once and is reset at the same
                // time, so only the first bind after it is set clears.
                if (AddMembersMainFragment.removeContact) {
                    AddMembersMainFragment.removeContact = false;
                    selectedContacts.clear();
                }
                if (item != null) {
                    Log.d("emailAA", "" + item.getEmail());
                    for (ShareBase aemailsArray : emailsArray) {
                        if (item.getEmail() != null && aemailsArray.getEmail() != null && item.getEmail().equalsIgnoreCase(aemailsArray.getEmail())) {
                            if (!selectedContacts.contains(item)) {
                                AddMemberAdapter.this.selectedContacts.add(item);
                            }
                        }
                        if (item instanceof User && ((User) item).getSign_up_identity() == 3 && ((User) item).getPhone_no() != null && ((User) item).getPhone_no().equalsIgnoreCase(aemailsArray.getPhone_no())) {
                            if (!selectedContacts.contains(item)) {
                                AddMemberAdapter.this.selectedContacts.add(item);
                            }
                        }
                    }
                }
            }

            // A recycled view is reused only if its tag is a ViewHolder; otherwise a contact row
            // is inflated and its child views are cached.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                view = layoutInflater.inflate(R.layout.create_group_add_members_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.dpIV = view.findViewById(R.id.user_dp_create_group_user_list);
                FrescoLoader.setHierarchy(viewHolder.dpIV, null, 1, ScalingUtils.ScaleType.FIT_CENTER, context);
                viewHolder.titleTV = view.findViewById(R.id.title_tv);
                viewHolder.titleTV.setSelected(true);
                viewHolder.descTV = view.findViewById(R.id.desc_tv);
                viewHolder.checkIV = view.findViewById(R.id.check_iv);

                viewHolder.inviteBtn = view.findViewById(R.id.single_invite_btn);
                // All three row buttons share one listener, and the position tags set below tell
                // rows apart.
                viewHolder.inviteBtn.setOnClickListener(inviteOnClickListener);
                viewHolder.inviteBtn.setBackground(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.network_invite_button_selector)));

                viewHolder.canpost = view.findViewById(R.id.canpost);

                viewHolder.acceptRequestBtn = view.findViewById(R.id.accept_request_btn);
                viewHolder.acceptRequestBtn.setOnClickListener(inviteOnClickListener);

                viewHolder.denyRequestBtn = view.findViewById(R.id.deny_request_btn);
                viewHolder.denyRequestBtn.setOnClickListener(inviteOnClickListener);


                viewHolder.acceptView = view.findViewById(R.id.accept_view);
                viewHolder.acceptedView = view.findViewById(R.id.accepted_view);
                viewHolder.invitedView = view.findViewById(R.id.invited_view);
                viewHolder.separationHeader = view.findViewById(R.id.list_header);
                viewHolder.headerTV = view.findViewById(R.id.header_tv);
                viewHolder.manualIndicatorStrip = view.findViewById(R.id.manual_indicator_strip);
                viewHolder.invitedIcon = view.findViewById(R.id.invited_icon);
                viewHolder.accept = view.findViewById(R.id.accept_request_btn);
                viewHolder.acceptRequestBtn.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.accept_invite)));
                applyStyles(viewHolder);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the buttons of the active mode get position tags. The deny button also gets its
            // row view for the slide-out animation.
            if (isNetworkInvite) {
                viewHolder.inviteBtn.setTag(R.id.position, position);
            } else if (isGroupRequest) {
                viewHolder.acceptRequestBtn.setTag(R.id.position, position);
                viewHolder.denyRequestBtn.setTag(R.id.position, position);
                viewHolder.denyRequestBtn.setTag(R.id.view, view);
            }
            // A recycled view keeps the previous row's visibility, colors and selected state, so
            // every part is reset before this row's values are applied.
            viewHolder.titleTV.setVisibility(View.VISIBLE);
            viewHolder.descTV.setVisibility(View.VISIBLE);
            viewHolder.titleTV.setSelected(false);
            viewHolder.descTV.setSelected(false);
            viewHolder.descTV.setTextColor(ContextCompat.getColor(context, R.color.darkTextColor));
            viewHolder.titleTV.setTextColor(ContextCompat.getColor(context, R.color.darkTextColor));
            viewHolder.checkIV.setVisibility(View.VISIBLE);
            viewHolder.manualIndicatorStrip.setVisibility(View.GONE);
            viewHolder.invitedView.setVisibility(View.GONE);
            viewHolder.acceptedView.setVisibility(View.GONE);
            viewHolder.acceptView.setVisibility(View.GONE);
            viewHolder.inviteBtn.setVisibility(View.GONE);
            viewHolder.invitedIcon.setVisibility(View.GONE);
            if (!isNetworkInvite && !isGroupRequest) {
                viewHolder.checkIV.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkIV.setVisibility(View.GONE);
                if (isNetworkInvite) {
                    // The invite button shows only for someone not yet selected, not in
                    // alreadyInvitedEmails, and not an invited inaccessible user. Everyone else
                    // gets the invited marker.
                    User inaccessibleUser = ConvoInstanceFactory.getInstance(this.context).getUserManager().getInaccessibleUserFromEmail(item.getEmail());
                    if (!selectedContacts.contains(item) && (alreadyInvitedEmails == null || !alreadyInvitedEmails.contains(item.getEmail())) &&
                            (inaccessibleUser == null || !inaccessibleUser.isInvitedUser())) {
                        viewHolder.inviteBtn.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.invitedView.setVisibility(View.VISIBLE);
                    }
                } else if (isGroupRequest) {
                    // Selected rows show as accepted and others show the accept control. Accepting
                    // selects the row, so it then switches to accepted.
                    if (selectedContacts.contains(item)) {
                        viewHolder.acceptedView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.acceptView.setVisibility(View.VISIBLE);
                    }
                }
            }
            boolean invitedUser = false;
            String emailOrPhone = "";
            String emailOrPhoneMasked = "";
            // Share type 2 marks an imported contact
            boolean isImported = item.getShareType() == 2;
            String url = null;
            if (item instanceof User) {
                invitedUser = ((User) item).isInvitedUser();
                emailOrPhone = ((User) item).getEmail();
                // A name that is itself a valid email is masked before it is shown as the title.
                if (ValidationUtils.isValidEmailAddress(((User) item).getName())) {
                    emailOrPhoneMasked = UserManager.getEmailAfterMasking(((User) item).getName());
                    viewHolder.titleTV.setText(emailOrPhoneMasked);
                } else {
                    viewHolder.titleTV.setText(((User) item).getName());
                }
                viewHolder.separationHeader.setVisibility(View.GONE);

                // For non-admin viewers, the phone is shown for identity-3 users who show their
                // phone and for the viewer's own row. The description is hidden when the user
                // hides the email (and, for identity-3 users, the phone). Otherwise the masked
                // email is shown. Admins always see the phone for identity-3 users and the masked
                // email for all others.
                if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getAppSessionManager() != null
                        && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null && !ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().isAdmin()) {
                    if ((((User) item).getSign_up_identity() == 3 && ((User) item).isShow_phone()) || ((User) item).getUserId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
                        viewHolder.descTV.setText(((User) item).getPhone_no());
                    } else if (((User) item).getSign_up_identity() == 3 && !((User) item).isShow_phone() && !((User) item).isShow_email()) {
                        viewHolder.descTV.setVisibility(View.GONE);
                    } else if ((((User) item).getSign_up_identity() != 3) && !((User) item).isShow_email() && !((User) item).getUserId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
                        viewHolder.descTV.setVisibility(View.GONE);
                    } else {
                        emailOrPhoneMasked = UserManager.getEmailAfterMasking(((User) item).getEmail());
                        viewHolder.descTV.setText(emailOrPhoneMasked);
                    }
                } else {
                    if (((User) item).getSign_up_identity() == 3) {
                        viewHolder.descTV.setText(((User) item).getPhone_no());
                    } else {
                        emailOrPhoneMasked = UserManager.getEmailAfterMasking(((User) item).getEmail());
                        viewHolder.descTV.setText(emailOrPhoneMasked);
                    }
                }

                // Imported users keep a null image URL and get a placeholder. Other users get
                // their image URL, plus an invited icon if they are invited users.
                if (!isImported) {
                    url = UserUtils.getUserImageUrl((User) item, url);
                    if (invitedUser) {
                        viewHolder.invitedIcon.setVisibility(View.VISIBLE);
                    }
                }
                // A header is drawn where the share type changes from the previous row. Type 2
                // gets the imported header; any other type gets the teammate header with
                // filteredUsers.size(). Position 0 never gets a header from this branch.
                if (position > 0 && getItem(position - 1).getShareType() != item.getShareType()) {
                    String header = (item.getShareType() == 2 ?
                            this.context.getResources().getString(R.string.imported_contacts_separator) :
                            String.format(this.context.getResources().getString(R.string.create_group_add_members_teammates_counter_header_text), AddMemberAdapter.this.getTeammatesCount()));
                    viewHolder.headerTV.setText(header);
                    viewHolder.separationHeader.setVisibility(View.VISIBLE);
                }
            } else if (item instanceof PotentialMember) {
                PotentialMember potentialMember = (PotentialMember) item;
                viewHolder.manualIndicatorStrip.setVisibility(potentialMember.isManual() ? View.VISIBLE : View.GONE);
                emailOrPhone = potentialMember.getEmail();
                // Title and description both start as the name; the description is hidden further
                // down when they stay equal.
                viewHolder.titleTV.setText(potentialMember.getName());
                viewHolder.descTV.setText(potentialMember.getName());

                // The contacts header goes on the first element of filteredPotentialMembers, found
                // by indexOf rather than by position, and only when teammates are listed and no
                // search is active.
                if (AddMemberAdapter.this.listUsers && !isFiltering && AddMemberAdapter.this.filteredPotentialMembers.indexOf(item) == 0) {
                    String header = String.format(this.context.getResources().getString(R.string.create_group_add_members_contacts_counter_header_text), AddMemberAdapter.this.getContactsCount());
                    viewHolder.headerTV.setText(header);
                    viewHolder.separationHeader.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.separationHeader.setVisibility(View.GONE);
                }

                // A potential member who is already a member shows as that member's User record:
                // name, image, masked email and a teammate header. If the mapped entry is not a
                // User, only the header is hidden.
                if (alreadyMembersMap != null && alreadyMembersMap.containsKey(emailOrPhone)) {
                    ShareBase baseContact = alreadyMembersMap.get(emailOrPhone);
                    if (baseContact instanceof User) {
                        url = UserUtils.getUserImageUrl((User) baseContact, url);
                        viewHolder.titleTV.setText(baseContact.getName());
                        viewHolder.descTV.setText(UserManager.getEmailAfterMasking(potentialMember.getEmail()));
                        String header = isNetworkInvite ? this.context.getResources().getString(R.string.create_group_add_members_teammates_header_text) :
                                String.format(this.context.getResources().getString(R.string.create_group_add_members_teammates_counter_header_text), AddMemberAdapter.this.getTeammatesCount());
                        viewHolder.headerTV.setText(header);
                        viewHolder.separationHeader.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.separationHeader.setVisibility(View.GONE);
                    }
                }
                // Hides the description when it only repeats the title, as happens with name-only
                // potential members.
                if (viewHolder.titleTV.getText().toString().equals(viewHolder.descTV.getText().toString())) {
                    viewHolder.descTV.setVisibility(View.GONE);
                }

            }

            boolean alreadyMember = alreadyMembersMap != null && alreadyMembersMap.containsKey(emailOrPhone);

            // Except while post creators are being edited, rows for existing members, and rows for
            // already invited people outside invite and request modes, are marked with status
            // text. Their controls are hidden and their text uses the theme color.
            if (!AddMembersFragment.isEditingPostCreator) {
                if (alreadyMember || (!(isNetworkInvite || isGroupRequest) && alreadyInvitedEmails != null && alreadyInvitedEmails.contains(emailOrPhone))) {
                    viewHolder.titleTV.setSelected(true);
                    viewHolder.descTV.setSelected(true);
                    viewHolder.descTV.setText(alreadyMember ? alreadyMemberText : alreadyInvitedText);
                    viewHolder.titleTV.setVisibility(View.VISIBLE);
                    viewHolder.descTV.setVisibility(View.VISIBLE);
                    viewHolder.checkIV.setVisibility(View.GONE);
                    viewHolder.invitedView.setVisibility(View.GONE);
                    viewHolder.inviteBtn.setVisibility(View.GONE);
                    viewHolder.descTV.setTextColor(ThemeUtil.getTextColor(context));
                    viewHolder.titleTV.setTextColor(ThemeUtil.getTextColor(context));
                }
            }
            // Imported and invited rows use a smiley chosen by the user's index, and all other
            // rows use initials drawn from the name. The image loader shows the placeholder until
            // the URL loads, or for good when the URL is null.
            final BitmapDrawable placeHolderDrawable = isImported || invitedUser ?
                    (BitmapDrawable) DrawableUtils.getSmiley(context, ((User) item).getSmilyIndex()) :
                    ImageUtil.getDrawableWithNameInitials(context, item.getName());
            FrescoLoader.setImages(viewHolder.dpIV, url, placeHolderDrawable);

            Boolean aBoolean = selectedContacts.contains(item);
            if (aBoolean) {
                viewHolder.checkIV.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.check_blue_hollow)));
            } else {
                viewHolder.checkIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_empty_grey));
            }
            viewHolder.checkIV.setSelected(selectedContacts.contains(item));

            // While adding or removing post creators, the shared list is replaced with the current
            // selection on every bind.
            if (AddMembersFragment.isAddRemovePostCreator) {
                AddMemberAdapter.selectedPostCreators.clear();
                AddMemberAdapter.selectedPostCreators.addAll(selectedContacts);
            }
            // Otherwise rows already in the post-creator list show the "can post" label and a grey
            // check, overriding the icon set above.
            if (!AddMembersFragment.isAddRemovePostCreator) {
                if (AddMemberAdapter.selectedPostCreators.contains(item)) {
                    viewHolder.canpost.setVisibility(View.VISIBLE);
                    viewHolder.checkIV.setImageDrawable(this.context.getResources().getDrawable(R.drawable.check_grey));
                } else {
                    boolean isSelected = selectedContacts.contains(item);
                    viewHolder.canpost.setVisibility(View.GONE);
                    if (isSelected) {
                        viewHolder.checkIV.setImageDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.check_blue_hollow)));
                    } else {
                        viewHolder.checkIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.circle_empty_grey));
                    }
                }
            }
        }
        return view;
    }

    /**
     * Styles the button and labels that open the app info screen. The row is hidden when contact
     * import is disabled, and returned without styling when there is no login data.
     */
    private View getPermissionView(ViewGroup parent) {
        View permissionView = layoutInflater.inflate(R.layout.contact_permission_request, parent, false);
        if (LoginInformation.getCurrentLoginData() != null) {
            if (LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_contacts_import_enabled()) {
                Button goAppBtn = permissionView.findViewById(R.id.go_to_app_info_button);
                goAppBtn.setBackgroundDrawable(ThemeUtil.getDrawableColor(context, ContextCompat.getDrawable(context, R.drawable.text_button_rounder_corners_gray_blue_selector)));

                goAppBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UIUtils.launchAppInfoActivity(AddMemberAdapter.this.context);
                    }
                });

                TextView contactsPermissionTV = permissionView.findViewById(R.id.contacts_permission_tv);
                TextView appInfoPathTV = permissionView.findViewById(R.id.app_info_path_tv);
                StylesConfig.applyRegularFont(contactsPermissionTV);
                StylesConfig.applyRegularFont(appInfoPathTV);
                StylesConfig.applyRegularFont(goAppBtn);
            } else {
                permissionView.setVisibility(View.GONE);
            }
        }

        return permissionView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * The permission row, when present, is always the last position and is checked first. Example:
     * an empty list with that row gives count 1, so position 0 is the permission row. The
     * no-contact row needs count 1 and an empty list.
     */
    @Override
    public int getItemViewType(int position) {
        int count = getCount();
        if (includeContacts() && !PermissionUtils.hasContactsPermission(this.context)
                && position == count - 1) {
            return VIEW_TYPE_PERMISSION;
        }
        if (count == 1 && currentList.size() == 0) {
            return VIEW_TYPE_NO_CONTACT;
        }
        return VIEW_TYPE_CONTACT;
    }

    private void applyStyles(ViewHolder viewHolder) {
        StylesConfig.applyRegularFont(viewHolder.descTV);
    }

    /**
     * getCount is at least 1, so with no already-members map this returns true. With a map, it
     * returns true only if some row's email is not a key.
     */
    public boolean hasSelectable() {
        if (getCount() == 0) {
            return false;
        } else if (alreadyMembersMap == null) {
            return getCount() > 0;
        } else {
            for (ShareBase item : currentList) {
                if (!alreadyMembersMap.containsKey(item.getEmail())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false in this class, so the permission row is counted only where an override returns
     * true.
     */
    protected boolean includeContacts() {
        return false;
    }

    @Override
    public ShareBase getItem(int position) {
        // Returns null for positions past currentList, which are the permission and no-contact
        // rows.
        return currentList.size() > 0 && position < currentList.size() ? currentList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Toggles item in the selection unless it is already a member, except while post creators are
     * being edited. item must be a User or a PotentialMember, or the cast throws. The list is then
     * rebuilt and the view refreshed.
     */
    public void updateSelectedContacts(ShareBase item, String eventScreen) {
        String emailOrPhone = (item instanceof User) ? ((User) item).getEmail() : ((PotentialMember) item).getEmail();
        String emailOrPhoneOrig = item.getEmail();
        // Identity-3 entries are matched in emailsArray by phone when they have one, and all
        // others by email.
        if (item.getSign_up_identity() == 3) {
            if (item.getPhone_no() != null) {
                emailOrPhoneOrig = item.getPhone_no();
            }
        }
        if (alreadyMembersMap == null || !alreadyMembersMap.containsKey(emailOrPhone) || AddMembersFragment.isEditingPostCreator) {
            if (selectedContacts.contains(item)) {
                selectedContacts.remove(item);
                if (emailsArray != null) {
                    // Two passes drop every emailsArray entry whose email, and then whose phone,
                    // equals the chosen key, so the row is no longer pre-selected on the next
                    // bind.
                    for (Iterator<ShareBase> iterator = emailsArray.iterator(); iterator.hasNext(); ) {
                        ShareBase next = iterator.next();
                        if (next.getEmail() != null && next.getEmail().equals(emailOrPhoneOrig)) {
                            iterator.remove();
                        }
                    }
                    for (Iterator<ShareBase> iterator = emailsArray.iterator(); iterator.hasNext(); ) {
                        ShareBase next = iterator.next();
                        if (next.getPhone_no() != null && next.getPhone_no().equals(emailOrPhoneOrig)) {
                            iterator.remove();
                        }
                    }
                }
            } else {
                // The analytics event carries the selection size before this addition and the
                // total from getAllItemsCount.
                if (eventScreen != null) {
                    MixPanelEventSender.sendAddedUserToInvitationFieldEvent(Integer.toString(getSelectedContacts().size()),
                            Integer.toString(getAllItemsCount()), "Circle", "Proposed",
                            eventScreen);
                }
                selectedContacts.add(0, item);

                // Recording the email here makes getView show the row as invited, and isInviteAble
                // exclude it from then on.
                if (isNetworkInvite && alreadyInvitedEmails != null) {
                    alreadyInvitedEmails.add(item.getEmail());
                }
            }
            processPotentialMember(item);
            updateCurrentContactsList();
            notifyDataSetChanged();
        }
    }

    public void updateSelectedPostCretors(Object object) {
        if (emailsArray != null) {
            emailsArray.remove(object);
        }
        if (selectedContacts != null && selectedContacts.contains(object)) {
            selectedContacts.remove(object);
        }
        updateCurrentContactsList();
        notifyDataSetChanged();
    }

    /**
     * A selected Contact that is not imported and not yet a potential member is put at the front
     * of the potential lists and removed from suggestions, so it is not listed twice. Other item
     * types are ignored.
     */
    private void processPotentialMember(final ShareBase item) {
        if (item instanceof Contact && !allPotentialMembers.contains(item)) {
            Contact contact = (Contact) item;
            if (!contact.isImported()) {
                allPotentialMembers.add(0, contact);
                if (isNetworkInvite) {
                    allPotentialMembersLessMembers.add(0, contact);
                }
                // When no search is active the two names refer to one list, and inserting again
                // would add the contact twice.
                if (allPotentialMembers != filteredPotentialMembers) {
                    filteredPotentialMembers.add(0, contact);
                }
                suggestions.remove(contact);
                filteredItemsChanged();
            }
        }
    }

    public void setAlreadyMemberText(String alreadyMemberText) {
        this.alreadyMemberText = alreadyMemberText;
    }

    /**
     * Each item is toggled, so items that are already selected become deselected.
     */
    public void setAllSelected(List<ShareBase> contacts) {
        for (ShareBase contact : contacts) {
            updateSelectedContacts(contact, null);
        }
        notifyDataSetChanged();
    }

    /**
     * Selecting all filters a snapshot of currentList on a background thread, keeping rows whose
     * email is not a member key. On the main thread it removes the current rows from the selection
     * and adds the kept ones, so there are no duplicates. Neither path refreshes the view; the
     * callback gets selectAll and 0.
     */
    public void setAllSelected(final boolean selectAll, final Callback<Boolean> setAllCompleteAction) {
        if (selectAll) {
            final List<ShareBase> currentList = new ArrayList<>(this.currentList);
            new Thread(new Runnable() {
                public void run() {
                    List<ShareBase> selectable = new ArrayList<>();
                    if (alreadyMembersMap != null) {
                        for (ShareBase item : currentList) {
                            if (!alreadyMembersMap.containsKey(item.getEmail())) {
                                selectable.add(item);
                            }
                        }
                    } else {
                        // With no already-members map, every row in the snapshot is selectable.
                        selectable = currentList;
                    }
                    final List<ShareBase> __currentList = selectable;
                    AddMemberAdapter.this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            selectedContacts.removeAll(AddMemberAdapter.this.currentList);
                            selectedContacts.addAll(__currentList);
                            if (setAllCompleteAction != null) {
                                setAllCompleteAction.call(selectAll, 0);
                            }
                        }
                    });
                }
            }).start();
        } else {
            selectedContacts.clear();
            if (setAllCompleteAction != null) {
                setAllCompleteAction.call(selectAll, 0);
            }
        }
    }

    public boolean isSelected(ShareBase item) {
        return selectedContacts.contains(item);
    }

    /**
     * Compares each selected email to the trimmed argument, ignoring case. Every selected entry
     * needs a non-null email here, or the comparison throws.
     */
    public boolean isSelected(String email) {
        for (ShareBase contact : selectedContacts) {
            if (contact.getEmail().equalsIgnoreCase(email.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Suggestions are skipped. Emails must equal the trimmed, lowercased input, while phones match
     * when they contain the untrimmed input, so "555" matches any phone containing 555.
     */
    public ShareBase getFromCurrentList(String emailOrPhone) {
        List<ShareBase> temp = new ArrayList<>(currentList);
        temp.removeAll(suggestions);
        for (ShareBase item : temp) {
            if (item.getEmail() != null && item.getEmail().equals(emailOrPhone.trim().toLowerCase())) {
                return item;
            } else if (item.getPhone_no() != null && item.getPhone_no().contains(emailOrPhone)) {
                return item;
            }
        }
        return null;
    }

    /**
     * If no row matches and teammates are listed, the user manager decides whether the person is
     * already added or synced.
     */
    public boolean contains(String emailOrPhone) {
        boolean found = getFromCurrentList(emailOrPhone) != null;
        if (!found && listUsers) {
            return ConvoInstanceFactory.getInstance().getUserManager().isAlreadyAddedOrSynced(emailOrPhone);
        }
        return found;
    }

    public List<ShareBase> getSelectedContacts() {
        return selectedContacts;
    }

    public List<ShareBase> getSelectedPostCreators() {
        return AddMemberAdapter.selectedPostCreators;
    }

    public int getTeammatesCount() {
        return filteredUsers.size();
    }

    public int getContactsCount() {
        // Suggestions plus the potential list that the rows show: the full filtered list, or the
        // one without existing members during an unsearched network invite.
        return suggestions.size() + (includeExistingMembers() ? filteredPotentialMembers.size() : allPotentialMembersLessMembers.size());
    }

    /**
     * Returns contactsCount, which counts potential members as well as imported contacts.
     */
    public int getImportedContactsCount() {
        return contactsCount;
    }


    /**
     * Existing members are hidden only during a network invite with no search. A search shows
     * them, and isMatch then requires an exact match for them.
     */
    private boolean includeExistingMembers() {
        return !isNetworkInvite || isFiltering;
    }

    public List<ShareBase> getCurrentItems() {
        return currentList;
    }

    /**
     * For share type 2 when imported contacts exist, candidates are the filtered contacts plus the
     * shown potential list, with suggestions and users left out. Otherwise candidates are the
     * current rows. Either way, only rows that isInviteAble accepts are kept.
     */
    public List<ShareBase> getCurrentInviteAbleItems(int shareType) {
        List<ShareBase> inviteAbleItems = new ArrayList<>();
        List<ShareBase> _currentList;
        if (filteredContacts != null && shareType == 2) {
            _currentList = new ArrayList<>(filteredContacts);
            if (includeExistingMembers()) {
                _currentList.addAll(filteredPotentialMembers);

            } else {
                _currentList.addAll(allPotentialMembersLessMembers);
            }
        } else {
            _currentList = currentList;
        }
        for (ShareBase item : _currentList) {
            if (isInviteAble(item)) {
                inviteAbleItems.add(item);
            }
        }
        return inviteAbleItems;
    }


    public boolean hasInvited() {
        for (ShareBase item : currentList) {
            if (selectedContacts.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 outside group-request mode. Otherwise it returns the number of rows not yet
     * accepted, that is, not selected.
     */
    public int getAcceptAbleItemsCount() {
        int count = -1;
        if (isGroupRequest) {
            count = 0;
            for (ShareBase item : currentList) {
                if (isAcceptAble(item)) {
                    count++;
                }
            }
        }
        return count;
    }

    public List<ShareBase> getAcceptAbleItems() {
        List<ShareBase> acceptAbleItems = new ArrayList<>();
        for (ShareBase item : currentList) {
            if (isAcceptAble(item)) {
                acceptAbleItems.add(item);
            }
        }
        return acceptAbleItems;
    }

    public boolean hasInviteAbleItems() {
        for (ShareBase item : currentList) {
            if (isInviteAble(item)) {
                return true;
            }
        }
        return false;
    }


    public boolean isSelectAble(ShareBase item) {
        // && binds tighter than ||, so editing post creators returns true at once. Otherwise the
        // email must be neither a member key nor already invited.
        return AddMembersFragment.isEditingPostCreator || (alreadyMembersMap == null || !alreadyMembersMap.containsKey(item.getEmail())) && (alreadyInvitedEmails == null || !alreadyInvitedEmails.contains(item.getEmail()));
    }

    private boolean isInviteAble(ShareBase item) {
        // The same invite test getView uses for the invite button. alreadyMembersMap must be set,
        // because it is read without a null check.
        User inaccessibleUser = ConvoInstanceFactory.getInstance(this.context).getUserManager().getInaccessibleUserFromEmail(item.getEmail());
        if ((alreadyInvitedEmails == null || !alreadyInvitedEmails.contains(item.getEmail())) &&
                (inaccessibleUser == null || !inaccessibleUser.isInvitedUser())) {
            if (!alreadyMembersMap.containsKey(item.getEmail()) && !selectedContacts.contains(item)) {
                return true;
            }
        }
        return false;
    }

    private boolean isAcceptAble(ShareBase item) {
        if (!selectedContacts.contains(item)) {
            return true;
        }
        return false;
    }

    /**
     * Unfiltered totals: suggestions and all potential members, plus teammates when they are
     * listed. Imported contacts are not counted.
     */
    public int getAllItemsCount() {
        int count = suggestions.size() + allPotentialMembers.size();
        if (listUsers) {
            count += allUsers.size();
        }
        return count;
    }

    public boolean isFiltering() {
        return isFiltering;
    }

    /**
     * A null or blank keyword restores the full lists once and calls back at once with null;
     * prevSearchKeyword turns null so a repeated blank call does nothing. Other keywords are
     * normalized, e.g. "  Ann   Lee " becomes "ann lee", and a search runs only when the result
     * differs from the last one applied.
     */
    public void performFiltering(String keyword, final Callback<String> onFilterCompleteAction) {
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            if (prevSearchKeyword == null) {
                return;
            }
            searchKeyword = "";
            prevSearchKeyword = null;
            isFiltering = false;
            filteredUsers = allUsers;
            filteredContacts = allContacts;
            filteredPotentialMembers = allPotentialMembers;
            filteredItemsChanged();
            updateCurrentContactsList();
            if (onFilterCompleteAction != null) {
                onFilterCompleteAction.call(null, 0);
            }
            return;

        }
        isFiltering = true;
        searchKeyword = keyword.trim().toLowerCase();
        searchKeyword = searchKeyword.replaceAll(" +", " ");

        if (!searchKeyword.equals(prevSearchKeyword)) {
            filterList(onFilterCompleteAction);
        }

    }

    /**
     * Creates new result lists and passes them to applyFilterOnLists, which fills them on the main
     * thread. Only then does the completion runnable swap them into the fields and rebuild
     * currentList, so the fields never point at half-filled lists.
     */
    private void filterList(final Callback<String> onSearchCompleteAction) {
        final long start = System.currentTimeMillis();
        final List<User> filteredUsers = new ArrayList<>(allUsers.size() / 2);
        final List<Contact> filteredContacts = new ArrayList<>(allContacts == null ? 0 : allContacts.size() / 2);
        final List<Contact> filteredPotentialMembers = new ArrayList<>(allPotentialMembers.size() / 2);
        final String finalKeyword = searchKeyword;
        Log.d("NewPostListAdapter", "Start search " +searchKeyword);
        Runnable onFilterCompleteAction = new Runnable() {
            public void run() {
                Log.d("NewPostListAdapter", "Filter list took " + (System.currentTimeMillis() - start) + "ms to complete. search term" + finalKeyword);
                AddMemberAdapter.this.filteredUsers = filteredUsers;
                AddMemberAdapter.this.filteredContacts = filteredContacts;
                AddMemberAdapter.this.filteredPotentialMembers = filteredPotentialMembers;
                // Results are posted only while the keyword is still current, so this records the
                // keyword whose results are now showing.
                AddMemberAdapter.this.prevSearchKeyword = searchKeyword;
                filteredItemsChanged();
                updateCurrentContactsList();
                if (onSearchCompleteAction != null) {
                    onSearchCompleteAction.call(searchKeyword, 0);
                }
            }
        };

        // A keyword that extends the previous one only needs to narrow the current results
        if (TextUtils.isEmpty(prevSearchKeyword) || TextUtils.isEmpty(searchKeyword) || !searchKeyword.startsWith(prevSearchKeyword)) {
            // Example: going from "an" to "ann" narrows the current filtered lists, while going
            // from "ann" to "bo", or starting fresh, searches the full lists.
            applyFilterOnLists(filteredUsers, filteredContacts, filteredPotentialMembers, allUsers, allContacts, allPotentialMembers, searchKeyword, onFilterCompleteAction);
        } else {
            applyFilterOnLists(filteredUsers, filteredContacts, filteredPotentialMembers, this.filteredUsers, this.filteredContacts, this.filteredPotentialMembers, searchKeyword, onFilterCompleteAction);
        }
    }

    /**
     * Worked case: 4 potential members in the shown list and 10 filtered imported contacts give
     * contactsCount 14. With no imported contacts it is just the 4.
     */
    private void filteredItemsChanged() {
        if (includeExistingMembers()) {
            if (filteredPotentialMembers != null) {
                contactsCount = filteredPotentialMembers.size();
            }
        } else {
            if (allPotentialMembersLessMembers != null) {
                contactsCount = allPotentialMembersLessMembers.size();
            }
        }
        if (filteredContacts != null) {
            contactsCount += filteredContacts.size();
        }
    }

    /**
     * Because performFiltering already trimmed the keyword and collapsed its spaces, "ann lee"
     * gives the tokens "ann" and "lee" with no empty ones.
     */
    private String[] makeTokensFromKey(String currentKeyword) {
        return currentKeyword.toLowerCase().split(" ");
    }

    private void applyFilterOnLists(final List<User> filteredUsers, final List<Contact> filteredContacts, final List<Contact> filteredPotentialMembers,
                                    final List<User> allUsers, final List<Contact> allContacts, final List<Contact> allPotentialMembers,
                                    final String searchKeyword, final Runnable onSearchComplete) {
        // Interrupting the previous thread makes its loops return at their next check without
        // posting any result.
        if (filteringThread != null && !filteringThread.isInterrupted()) {
            filteringThread.interrupt();
        }

        // The sources are copied on the calling thread, so the background loops read fixed
        // snapshots even if the adapter's lists change meanwhile.
        final List<User> toIterateUsers = new ArrayList<>(allUsers);
        final List<Contact> toIterateContacts = allContacts == null ? null : new ArrayList<>(allContacts);
        final List<Contact> toIteratePotentialMembers = new ArrayList<>(allPotentialMembers);

        filteringThread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<User> toFillUsers = null;
                List<Contact> toFillContacts = null;
                String[] tokens = makeTokensFromKey(searchKeyword);
                UserManager userManager = ConvoInstanceFactory.getInstance(context).getUserManager();

                // Teammates are matched only when listed. A name, email or phone that matches the
                // tokens keeps the user; the same rule is used for imported contacts.
                if (listUsers) {
                    toFillUsers = new ArrayList<>(toIterateUsers.size() / 2);
                    for (User user : toIterateUsers) {
                        if (Thread.interrupted()) {
                            return;
                        }
                        if (userManager.matchesComparisonCriteria(tokens, user.getName()) || userManager.matchesComparisonCriteria(tokens, user.getEmail()) || userManager.matchesComparisonCriteria(tokens, user.getPhone_no())) {
                            toFillUsers.add(user);
                        }
                    }
                }
                if (toIterateContacts != null) {
                    toFillContacts = new ArrayList<>(toIterateContacts.size() / 2);
                    for (Contact contact : toIterateContacts) {
                        if (Thread.interrupted()) {
                            return;
                        }

                        if (userManager.matchesComparisonCriteria(tokens, contact.getName()) || userManager.matchesComparisonCriteria(tokens, contact.getEmail()) || userManager.matchesComparisonCriteria(tokens, contact.getPhone_no())) {
                            toFillContacts.add(contact);
                        }
                    }
                }
                // Potential members go through isMatch with the whole keyword instead of tokens,
                // so the rule for existing members in network invites applies.
                final List<Contact> toFillPotentialMembers = new ArrayList<>(toIteratePotentialMembers.size() / 2);
                for (Contact contact : toIteratePotentialMembers) {
                    if (Thread.interrupted()) {
                        return;
                    }
                    if (isMatch(contact, searchKeyword)) {
                        toFillPotentialMembers.add(contact);
                    }
                }
                final List<User> finalToFill = toFillUsers;
                final List<Contact> finalToFillContacts = toFillContacts;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drop results of a search that has since been superseded
                        if (searchKeyword.equals(AddMemberAdapter.this.searchKeyword)) {
                            // Without listUsers the users result stays an empty list, which then
                            // replaces filteredUsers.
                            if (listUsers) {
                                filteredUsers.clear();
                                filteredUsers.addAll(finalToFill);
                            }
                            filteredContacts.clear();
                            if (finalToFillContacts != null) {
                                filteredContacts.addAll(finalToFillContacts);
                            }
                            filteredPotentialMembers.clear();
                            filteredPotentialMembers.addAll(toFillPotentialMembers);
                            onSearchComplete.run();
                        }
                    }
                });
            }
        });
        filteringThread.start();
    }

    /**
     * During a network invite, a contact who is already a member matches only when the keyword
     * equals, ignoring case, the part of the email before "@" or the display name: "ann" matches,
     * "an" does not. Others match on name or email. alreadyMembersMap must be set.
     */
    private boolean isMatch(Contact contact, String currentKeyword) {
        UserManager userManager = ConvoInstanceFactory.getInstance(this.context).getUserManager();
        return (isNetworkInvite && alreadyMembersMap.containsKey(contact.getEmail()) &&
                (currentKeyword.equalsIgnoreCase(contact.getEmail().split("@")[0]) ||
                        currentKeyword.equalsIgnoreCase(contact.getDisplayName())))
                || ((!isNetworkInvite || !alreadyMembersMap.containsKey(contact.getEmail())) && (userManager.matchesComparisonCriteria(currentKeyword, contact.getName()) || userManager.matchesComparisonCriteria(currentKeyword, contact.getEmail())));
    }

    /**
     * Appends without rebuilding, so the entry shows only after the next
     * updateCurrentContactsList.
     */
    public void addContact(PotentialMember contact) {
        suggestions.add(contact);
    }

    /**
     * The full and filtered potential lists become one shared copy of the input. A selected entry
     * that equals a synced contact is swapped for the synced instance at the same index; an entry
     * with no equal is passed to processPotentialMember. The swaps are done after the loop by
     * removing and inserting at the same index.
     */
    public void syncContacts(List<Contact> potentialMembers) {
        allPotentialMembers = filteredPotentialMembers = new ArrayList<>(potentialMembers);
        Map<Integer, ShareBase> indexMap = new HashMap<>();
        for (int i = 0; i < selectedContacts.size(); i++) {
            ShareBase selected = selectedContacts.get(i);
            if (allPotentialMembers.contains(selected)) {
                Contact unsyncedPotentialMember = allPotentialMembers.get(allPotentialMembers.indexOf(selected));
                if (unsyncedPotentialMember != selected) {
                    indexMap.put(i, unsyncedPotentialMember);
                }
            } else {
                processPotentialMember(selected);
            }
        }

        for (Map.Entry<Integer, ShareBase> changeEntry : indexMap.entrySet()) {
            selectedContacts.remove((int) changeEntry.getKey());
            selectedContacts.add(changeEntry.getKey(), changeEntry.getValue());
        }
        // During a network invite with no search, the list without members is rebuilt by looking
        // up lowercased emails. This needs alreadyMembersMap and every contact email to be
        // non-null.
        if (!includeExistingMembers()) {
            allPotentialMembersLessMembers = new ArrayList<>();
            for (Contact contact : potentialMembers) {
                if (!alreadyMembersMap.containsKey(contact.getEmail().toLowerCase())) {
                    allPotentialMembersLessMembers.add(contact);
                }
            }
            filteredItemsChanged();
        }
        updateCurrentContactsList();
    }


    private void updateCurrentContactsList() {
        updateCurrentContactsList(true);
    }

    /**
     * Order: suggestions, then selected entries missing from the shown lists, then teammates,
     * potential members and imported contacts. The last two groups skip rows already present,
     * compared with equals.
     */
    private void updateCurrentContactsList(boolean shouldNotify) {

        currentList.clear();

        // When the logged-in member may not invite, suggestions are discarded.
        if (LoginInformation.getCurrentLoginData() != null && !LoginInformation.getCurrentLoginData().canMemberInvite()) {
            suggestions.clear();
        }
        currentList.addAll(suggestions);

        // During a search, selected entries that are not in the results are left out, so only
        // matches show. In network invites every selected entry is put first, and later lists skip
        // those duplicates.
        if (!isFiltering) {
            List<ShareBase> unknownSelected = new ArrayList<>(selectedContacts);
            if (!isNetworkInvite) {
                if (listUsers) {
                    unknownSelected.removeAll(filteredUsers);
                }
                unknownSelected.removeAll(filteredPotentialMembers);
                unknownSelected.removeAll(allPotentialMembersLessMembers);
                if (filteredContacts != null) {
                    unknownSelected.removeAll(filteredContacts);
                }
            }
            currentList.addAll(unknownSelected);
        }

        if (listUsers) {
            currentList.addAll(filteredUsers);
        }
        if (includeExistingMembers()) {
            for (Contact contact : filteredPotentialMembers) {
                if (!currentList.contains(contact)) {
                    currentList.add(contact);
                }
            }
        } else {
            for (Contact contact : allPotentialMembersLessMembers) {
                if (!currentList.contains(contact)) {
                    currentList.add(contact);
                }
            }
        }
        if (filteredContacts != null) {
            for (Contact contact : filteredContacts) {
                if (!currentList.contains(contact)) {
                    currentList.add(contact);
                }
            }
        }
        if (shouldNotify) {
            notifyDataSetChanged();
        }
    }

    public void setSuggestions(List<PotentialMember> suggestions) {
        // Stored by reference, so the clear in updateCurrentContactsList also empties the caller's
        // list.
        this.suggestions = suggestions;
        updateCurrentContactsList();
    }

    public void setListUsers(boolean listUsers) {
        this.listUsers = listUsers;
        // Turning teammates on shows the full teammate list and drops any teammate filter.
        if (listUsers) {
            filteredUsers = allUsers;
        }
        updateCurrentContactsList();
    }

    public void setAlreadyMembersMap(Map<String, ShareBase> alreadyMembersMap) {
        // Only stored. Later rebuilds, syncContacts, isInviteAble and isMatch read it, and the
        // last two need it to be non-null.
        this.alreadyMembersMap = alreadyMembersMap;
    }

    public Map<String, ShareBase> getAlreadyCreatorMap() {
        return alreadyCreatorMap;
    }

    public void setAlreadyCreatorMap(Map<String, ShareBase> alreadyCreatorMap) {
        this.alreadyCreatorMap = alreadyCreatorMap;
    }

    /**
     * Replaces both sources and shows them unfiltered, but searchKeyword and isFiltering keep
     * their values.
     */
    public void setAllUsers(List<User> allUsers, List<Contact> allContacts) {
        this.allUsers = allUsers;
        this.filteredUsers = allUsers;
        this.allContacts = allContacts;
        this.filteredContacts = allContacts;
        filteredItemsChanged();
        updateCurrentContactsList();
    }

    /**
     * Contact rows only; the permission and no-contact rows are not counted.
     */
    public int getMembersCount() {
        return currentList.size();
    }

    /**
     * Only stores the flag; rows and counts change at the next rebuild or syncContacts.
     */
    public void setIsNetworkInvite(boolean isNetworkInvite) {
        this.isNetworkInvite = isNetworkInvite;
    }

    public void setIsGroupRequest(boolean isGroupRequest) {
        this.isGroupRequest = isGroupRequest;
    }

    public void setAddMemberActionListener(ActionListener addMemberActionListener) {
        this.addMemberActionListener = addMemberActionListener;
    }

    /**
     * onPositiveAction receives the single row whose invite or accept button was tapped, after it
     * has been selected. onNegativeAction receives the denied row after its slide-out ends.
     */
    public interface ActionListener {
        public void onPositiveAction(List<ShareBase> members);

        public void onNegativeAction(List<ShareBase> members);
    }

    /**
     * Caches a contact row's child views on the row's tag. accept and acceptRequestBtn are looked
     * up with the same id.
     */
    private class ViewHolder {
        TextView titleTV;
        TextView descTV;
        SimpleDraweeView dpIV;
        ImageView checkIV;
        Button inviteBtn;
        TextView canpost;
        View acceptView;
        View acceptedView;
        View separationHeader;
        TextView headerTV;
        View manualIndicatorStrip;
        View invitedView;
        View invitedIcon;
        ImageButton acceptRequestBtn;
        ImageButton denyRequestBtn;
        ImageButton accept;
    }
}
