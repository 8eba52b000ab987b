/*
 * A fragment for picking people to add to a group or to invite: it lists teammates and imported
 * contacts through an AddMemberAdapter, and mirrors each selection as a tag in a tagged edit text
 * whose typed query drives filtering and manual address suggestions. Each selection change also
 * updates the allowed-to-post list of groupDetail, keyed by email or, for sign-up identity 3, by
 * phone number. Contacts arrive asynchronously through onContactsLoaded after loadContacts asks
 * the contact manager. Setters may run before or after the view exists: they store the value in a
 * field, and onCreateView pushes these fields into the adapter. Chosen emails leave through the
 * FragmentCallback, and a background HandlerThread skips header updates whose text is unchanged.
 */
package com.synodor.android.ui.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.Callback;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.listeners.ContactManagerCallback;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.invite.UserBase;
import com.synodor.android.model.session.DomainPair;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.share.user.UserAccount;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.widget.ClearableTaggedEditText;
import com.synodor.android.ui.widget.ScrollView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddMembersMainFragment extends ConvoBaseFragment implements ContactManagerCallback {
    /**
     * Set to true whenever a tag that is not a UserBase is removed from the field. Being static,
     * it is shared by every instance, and this class never resets it.
     */
    public static boolean removeContact;
    private static final String TAG = "AddMembersFragment";
    /**
     * Once the tag field reaches this many lines, its scroll view height is capped to this many
     * lines plus padding.
     */
    private static final int SELECTED_USERS_DISPLAY_LINES_COUNT = 3;
    public GroupDetail groupDetail;
    public ArrayList<String> permissionsArray = new ArrayList<>();
    /**
     * Created once in onCreateView and kept while the fragment lives. Its looper is quit in
     * onDestroy. It serializes the header-text comparison in updateTeammatesCountHeaderTV.
     */
    private Handler backgroundHandler;
    /**
     * Held so the adapter gets this set when not in network-invite mode, including when the
     * adapter is built after the setter ran.
     */
    private Set<String> alreadyInvitedEmails;
    /**
     * Both maps are keyed by email. alreadyMembersMap decides which teammates and contacts are
     * moved to the end of the list, and which emails an invite-all skips. userlistcanpost is
     * handed to the adapter as its creator map.
     */
    private Map<String, ShareBase> alreadyMembersMap, userlistcanpost;
    private AddMemberAdapter addMemberAdapter;
    private ClearableTaggedEditText newContactEt;
    private ScrollView newContactEtScrollView;
    private Activity parentActivity;
    private FragmentCallback fragmentCallback;
    private SelectionListener selectionListener;
    private TextView teammatesCountHeaderTV;
    private ListView addMembersListView;
    private boolean listUsers = false;
    private View headerView;
    private String alreadyMemberText;
    /**
     * The last header text handed to the UI thread. Only the background runnable reads or writes
     * it, and it starts empty, so an empty header is never posted first.
     */
    private String prevListHeaderText = "";
    private String mixPanelEventVia;
    /**
     * A null value means no domain restriction. When it is set, the other-domain error can appear,
     * and loadContacts stops excluding teammate emails.
     */
    private String networkDomain = null;
    private boolean isNetworkInvite = false;
    /**
     * True while a contacts load is still pending. loadContacts clears it once permission is
     * present, and onDestroy sets it again so the next lifecycle loads again.
     */
    private boolean loadContacts = true;

    public GroupDetail getGroupDetail() {
        return groupDetail;
    }

    public void setGroupDetail(GroupDetail groupDetail) {
        this.groupDetail = groupDetail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.create_group_add_members_main_fragment, container, false);

        // The handler outlives each view, so it is created only on the first onCreateView and not
        // again when the view is rebuilt.
        if (backgroundHandler == null) {
            HandlerThread handlerThread = new HandlerThread("AddMembersMainFragment.Handler", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }
        initUiWidgetsAndListeners(view);
        // The permission step runs only when login data exists, members may invite, and the
        // network settings allow importing contacts.
        if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().canMemberInvite() &&
                LoginInformation.getCurrentLoginData().getNetwork_settings().canImportContacts()) {
            requestPermission();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PermissionUtils.hasContactsPermission(getContext()) && loadContacts &&
                LoginInformation.getCurrentLoginData().getMember_can_invite()) {
            loadContacts();
        }
    }

    /**
     * Builds the adapter from the current teammates and contacts, applies every setting stored
     * before the view existed, then attaches all listeners. The tag-field listeners drive
     * selection and filtering, and registering with the contact manager makes onContactsLoaded
     * fire for this fragment.
     */
    private void initUiWidgetsAndListeners(View rootView) {

        final TextView otherDomainErrorTV = rootView.findViewById(R.id.other_domain_err_tv);
        StylesConfig.applyRegularFont(otherDomainErrorTV);

        addMembersListView = rootView.findViewById(R.id.add_members_list_view);
        updateListSelector();

        headerView = rootView.findViewById(R.id.list_header);
        teammatesCountHeaderTV = rootView.findViewById(R.id.header_tv);

        newContactEtScrollView = rootView.findViewById(R.id.to_et_scroll_view_1);
        newContactEt = rootView.findViewById(R.id.new_contact_et);
        newContactEt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ThemeUtil.setCursorColor(getContext(), newContactEt);
        newContactEt.setSelection(0);

        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(getContext());
        final UserManager userManager = convoInstanceFactory.getUserManager();
        boolean canInviteContacts = false;
        // canInviteContacts stays false if any object along this chain is null. It decides whether
        // off-domain contacts are listed during network invites.
        try {
            canInviteContacts = convoInstanceFactory.getAppSessionManager().getLoginData().getCurrentAccount()
                    .shouldInviteGuestsAsFullMembers();
        } catch (NullPointerException e) {
            Log.e(TAG, "", e);
        }

        // Teammates come back with already-members moved to the end. The contact list is empty
        // when members cannot invite.
        addMemberAdapter = new AddMemberAdapter(parentActivity, getTeammates(userManager),
                getContactsList(userManager, canInviteContacts));
        if (alreadyMemberText != null) {
            addMemberAdapter.setAlreadyMemberText(alreadyMemberText);
        }
        addMemberAdapter.setListUsers(listUsers);
        addMemberAdapter.setIsNetworkInvite(isNetworkInvite);
        addMemberAdapter.setAlreadyMembersMap(alreadyMembersMap);
        addMemberAdapter.setAlreadyCreatorMap(userlistcanpost);
        // set the listview adapter
        addMembersListView.setAdapter(addMemberAdapter);
        // A static flag set elsewhere can suppress restoring tags for one view creation. It is
        // reset right after, so the next creation restores the tags from adapter.emailsArray.
        if (!UserManager.clearAddmemberSearchBar) {
            updateSearch();
        }
        UserManager.clearAddmemberSearchBar = false;


        newContactEt.setHighlightColor(ThemeUtil.getTextColor(getContext()));

        addMembersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareBase contact = addMemberAdapter.getItem(position);
                // A click always passes isAdd true. updateSelection toggles the adapter's
                // selection first, then adds or removes the tag depending on the resulting state,
                // so a second click on the same row deselects it.
                updateSelection(contact, true);
                addMemberAdapter.getItem(position);
            }
        });

        addMembersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Per-listener state used to skip repeat header refreshes while the same row stays
            // first.
            int prevFirstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (SCROLL_STATE_IDLE == scrollState) {
                    updateTeammatesCountHeaderTV();
                } else if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    // Hides the keyboard as soon as the user drags the list. The idle state
                    // refreshes the header for the final position.
                    SoftKeyboard.hideKeyBoard(parentActivity, null);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The sticky header is hidden when the list is empty or the top row is a
                // PotentialMember, which is how typed-address suggestions are represented.
                if (!addMemberAdapter.hasItems() || totalItemCount <= 0 ||
                        addMemberAdapter.getItem(firstVisibleItem) instanceof PotentialMember) {
                    headerView.setVisibility(View.GONE);
                } else {
                    // This refreshes the header only when the first visible row changes to 1 or a
                    // multiple of 5 (e.g. 1, 5, 10, 15). That limits header recomputation
                    // during a fling, and SCROLL_STATE_IDLE catches the final position.
                    if ((prevFirstVisibleItem != firstVisibleItem) && (firstVisibleItem == 1 || firstVisibleItem % 5 == 0)) {
                        prevFirstVisibleItem = firstVisibleItem;
                        updateTeammatesCountHeaderTV();
                    }
                    headerView.setVisibility(View.VISIBLE);
                }
            }
        });

        View.OnClickListener inviteAllClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked view carries the list section to invite in its R.id.type tag. A
                // missing tag passes -1 to the adapter.
                Integer typeInteger = view.getTag(R.id.type) != null ? (Integer) view.getTag(R.id.type) : -1;
                final int type = typeInteger;

                final List<ShareBase> currentItems = addMemberAdapter.getCurrentInviteAbleItems(type);
                if (currentItems.size() > 0) {
                    String message = "";
                    String title = "Chatspace";
                    String[] buttonsText = {"Cancel", "Invite"};

                    // For 3 items this gives "Send invites to 3 teammates?". For 1 it gives "Send
                    // invite to 1 teammate?".
                    String suffix = (currentItems.size() > 1) ? "s" : ""; // The plural 's' suffix

                    message = "Send invite" + suffix + " to " + currentItems.size() + " teammate" + suffix + "?";
                    DialogsUtil.showDialog(
                            DialogsUtil.buildAlertDialog(getContext(), message, title, new DialogsUtil.DialogButtons(buttonsText[1], null, buttonsText[0]) {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Only button id 1 marks the items as selected and reports
                                    // them. Any other button just dismisses the dialog.
                                    if (id == 1) {
                                        addMemberAdapter.setAllSelected(currentItems);
                                        // skip emails of people who are already members
                                        List<String> addedItems = getEmailsOfShareBases(currentItems, true);
                                        // Passes null instead of an empty list when every chosen
                                        // item was already a member.
                                        fragmentCallback.onFragmentResult(AddMembersMainFragment.this,
                                                (addedItems.size() <= 0) ? null : addedItems, null, false, false);
                                        newContactEt.removeQueryText();
                                    }
                                    DialogsUtil.dismissDialog(dialog);
                                }
                            }));
                }
            }
        };

        addMemberAdapter.setInviteAllOnClickListener(inviteAllClickListener);

        // Returning false lets the edit text still handle the touch itself. The analytics event
        // fires only on release and only when a source label was set.
        newContactEt.setOnTouchListener((View view, MotionEvent event) -> {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mixPanelEventVia != null) {
                    MixPanelEventSender.sendTapIntoTypeEmailFieldEvent(mixPanelEventVia);
                }
            }
            return false;
        });
        newContactEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    /**
                     * Long-clicks the email field shortly after it gains focus.
                     */
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newContactEt.performLongClick();
                        }
                    }, 100);
                } else {
                    SoftKeyboard.hideKeyboard();
                }
            }
        });
        newContactEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // this prevents the "to" EditText from expanding infinitely
                if (newContactEt.getLineCount() >= SELECTED_USERS_DISPLAY_LINES_COUNT) {
                    // For example, a line height of 40 with top and bottom padding of 8 caps the
                    // scroll view at 40*3+8+8 = 136 pixels. Below 3 lines no cap is set.
                    newContactEtScrollView.setMaxHeight(newContactEt.getLineHeight()
                            * SELECTED_USERS_DISPLAY_LINES_COUNT + newContactEt.getPaddingBottom() + newContactEt.getPaddingTop());
                }
            }
        });

        // The clear icon empties the field, tags included, without tagRemoved calls: the tagged
        // contacts are deselected here instead.
        newContactEt.setListener(() -> {
            // Loops over a copy, so the loop is not disturbed if updateSelection changes the
            // adapter's selected list while it runs.
            for (ShareBase shareBase : new ArrayList<>(addMemberAdapter.getSelectedContacts())) {
                updateSelection(shareBase, false);
            }
        });
        newContactEt.addListener(new TaggedEditText.Listener() {
            @Override
            public void tagAdded(Object tag) {
            }

            @Override
            public void tagRemoved(Object tag) {
                // UserBase tags go back through updateSelection as a removal. Other tags are
                // dropped from the allowed-to-post list directly, by phone number for identity 3
                // and by email otherwise, then flagged and removed from the field and from the
                // adapter's post creators.
                if (tag instanceof UserBase) {
                    updateSelection((ShareBase) tag, false);
                } else {
                    if (tag instanceof User && ((User) tag).getSign_up_identity() == 3) {
                        User user = (User) tag;
                        if (groupDetail != null && groupDetail.getMembers_allowed_to_post() != null) {
                            if (groupDetail.getMembers_allowed_to_post().contains(user.getPhone_no())) {
                                groupDetail.getMembers_allowed_to_post().remove(user.getPhone_no());
                            }
                        }
                    } else if (tag instanceof PotentialMember && ((PotentialMember) tag).getSign_up_identity() == 3) {
                        PotentialMember potentialMember = (PotentialMember) tag;
                        if (groupDetail != null && groupDetail.getMembers_allowed_to_post() != null) {
                            if (groupDetail.getMembers_allowed_to_post().contains(potentialMember.getPhone_no())) {
                                groupDetail.getMembers_allowed_to_post().remove(potentialMember.getPhone_no());
                            }
                        }
                    } else {
                        if (groupDetail != null && groupDetail.getMembers_allowed_to_post() != null) {
                            if (groupDetail.getMembers_allowed_to_post().contains(((ShareBase) tag).getEmail())) {
                                groupDetail.getMembers_allowed_to_post().remove(((ShareBase) tag).getEmail());
                                removeContact = true;
                                removeFromSearch(tag);
                            }
                        }
                    }
                    removeContact = true;
                    removeFromSearch(tag);
                }
            }

            @Override
            public void tagAddedAll() {
                newContactEtScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the scroll runs after layout, when the line count includes the
                        // new tags, which puts the last line in view.
                        newContactEtScrollView.scrollTo(0, newContactEt.getLineCount() * newContactEt.getLineHeight());
                    }
                });
            }

            @Override
            public void queryChanged(final String query) {
                otherDomainErrorTV.setVisibility(View.GONE);
                // Filtering gets the raw query, while suggestions and domain checks use the
                // trimmed key. The filter callback refreshes the list only for a non-blank key.
                final String key = query.trim();
                addMemberAdapter.performFiltering(query, new Callback<String>() {
                    @Override
                    public void call(String data, int requestNo) {
                        if (key != null && !key.trim().isEmpty()) {
                            updateUi();
                        }
                    }
                });

                List<PotentialMember> suggestions = getContactsSuggestions(key);
                addMemberAdapter.setSuggestions(suggestions);
                // The error is hidden when there are suggestions, when no domain is set, when the
                // key has a space, or when the key already contains the network domain.
                if (suggestions.size() > 0 || networkDomain == null || key.contains(" ") || key.contains(networkDomain)) {
                    otherDomainErrorTV.setVisibility(View.GONE);
                }

                String[] parts = key.split("@");
                if ((parts.length > 1 && networkDomain != null && networkDomain.contains(parts[1])) ||
                        parts.length <= 1 ||
                        convoInstanceFactory.getAppSessionManager().getLoginData().getCurrentAccount()
                                .shouldInviteGuestsAsFullMembers()) {
                    otherDomainErrorTV.setVisibility(View.GONE);
                } else if (key.length() > 0 && networkDomain != null) {
                    otherDomainErrorTV.setText("You can only invite teammates with " + networkDomain + " email.\n" + "To work with " + key + ", invite them to a group.");
                    otherDomainErrorTV.setVisibility(View.VISIBLE);
                }

                updateUi();
            }
        });

        addMemberAdapter.setAddMemberActionListener(new AddMemberAdapter.ActionListener() {
            @Override
            public void onPositiveAction(List<ShareBase> selectedPotentialMembers) {
                List<String> toUsers = getEmailsOfShareBases(selectedPotentialMembers);
                fragmentCallback.onFragmentResult(AddMembersMainFragment.this, (toUsers.size() <= 0) ? null : toUsers,
                        null, false, false);
                newContactEt.removeQueryText();
            }

            @Override
            public void onNegativeAction(List<ShareBase> selectedShareBases) {
            }
        });

        // Paired with unregisterListener in onDestroy.
        ConvoInstanceFactory.getInstance(parentActivity).getContactManager().registerListener(this);
        applyStyles();
    }

    /**
     * Applies a click (isAdd true) or a tag removal (isAdd false). Network-invite mode and
     * unselectable items return before anything changes. The adapter's selection is updated first.
     * If the item is a selected post creator and adding or removing post creators is turned off,
     * the method returns before the tag, allowed-to-post list, UI or listener change.
     */
    private void updateSelection(ShareBase shareBase, boolean isAdd) {
        // ignore during network invites or for items that can't be selected
        if (isNetworkInvite || !addMemberAdapter.isSelectAble(shareBase)) return;
        addMemberAdapter.updateSelectedContacts(shareBase, mixPanelEventVia);
        if (!AddMembersFragment.isAddRemovePostCreator && addMemberAdapter.selectedPostCreators.contains(shareBase)) {
            return;
        }

        // After the adapter's update, isSelected decides the direction. A newly selected item gets
        // a tag and an allowed-to-post entry. A deselected item loses its tag and both its email
        // and phone entries.
        if (isAdd) {
            if (addMemberAdapter.isSelected(shareBase)) {
                // This placeholder lets the identity checks below run without an instanceof. For
                // other non-User items they read a new User's identity.
                User user = new User();
                boolean phoneMember = shareBase instanceof PotentialMember
                        && ((PotentialMember) shareBase).getSign_up_identity() == 3;

                if (shareBase instanceof User) {
                    user = (User) shareBase;
                }
                newContactEt.addTag(shareBase);

                // Exactly one of the next two branches adds an entry. Phone-identity Users and
                // PotentialMembers add their phone number, and all other items add their email.
                if (user.getSign_up_identity() != 3 && !phoneMember) {
                    if (groupDetail != null && groupDetail.getMembers_allowed_to_post() != null) {
                        groupDetail.getMembers_allowed_to_post().add(shareBase.getEmail());
                    }
                }
                if (groupDetail != null && groupDetail.getMembers_allowed_to_post() != null
                        && (user.getSign_up_identity() == 3 || phoneMember)) {
                    groupDetail.getMembers_allowed_to_post().add(phoneMember
                            ? ((PotentialMember) shareBase).getPhone_no() : user.getPhone_no());
                }
            } else {
                newContactEt.removeTag(shareBase);
                if (groupDetail != null && groupDetail.getMembers_allowed_to_post() != null &&
                        groupDetail.getMembers_allowed_to_post().contains(shareBase.getEmail())) {
                    groupDetail.getMembers_allowed_to_post().remove(shareBase.getEmail());
                }

                if (shareBase instanceof User || shareBase instanceof PotentialMember) {
                    ShareBase user = shareBase;
                    if (user.getSign_up_identity() == 3) {
                        if (groupDetail != null && groupDetail.getMembers_allowed_to_post() != null
                                && groupDetail.getMembers_allowed_to_post().contains(user.getPhone_no())) {
                            groupDetail.getMembers_allowed_to_post().remove(user.getPhone_no());
                        }
                    }
                }
            }
            // Any click clears the typed query so the full list shows again.
            newContactEt.removeQueryText();
        } else {
            // On a tag removal the tag is already gone, so only the email entry is dropped here.
            if (groupDetail != null && groupDetail.getMembers_allowed_to_post() != null &&
                    groupDetail.getMembers_allowed_to_post().contains(shareBase.getEmail())) {
                groupDetail.getMembers_allowed_to_post().remove(shareBase.getEmail());
            }
        }
        updateUi();
        // Reports the item and the adapter's new selected count after every change that reaches
        // this point.
        if (selectionListener != null) {
            selectionListener.onItemsSelectionUpdated(shareBase, addMemberAdapter.getSelectedContacts().size());
        }
    }

    /**
     * Rebuilds the tags from adapter.emailsArray. An item whose display name is an empty string
     * gets its email as its name, so the tag shows readable text. Tags are added without changing
     * the selection.
     */
    public void updateSearch() {
        if (addMemberAdapter.emailsArray != null) {
            for (ShareBase contacts : addMemberAdapter.emailsArray) {
                if (contacts.getDisplayName() != null && contacts.getDisplayName().equals("")) {
                    contacts.setName(contacts.getEmail());
                }

                newContactEt.addTag(contacts);
            }
        }
    }

    /**
     * Removes the tag and updates the adapter's post creators. A null object is ignored.
     */
    public void removeFromSearch(Object object) {
        if (object != null) {
            newContactEt.removeTag(object);
            addMemberAdapter.updateSelectedPostCretors(object);
        }
    }

    private void applyStyles() {
        StylesConfig.applyRegularLargeFont(newContactEt);
        StylesConfig.applyRegularLargeFont(this.teammatesCountHeaderTV);
    }

    private List<PotentialMember> getContactsSuggestions(String query) {
        List<PotentialMember> members = new ArrayList<>();
        String[] parts = query.split("@");

        if (!TextUtils.isEmpty(query) && !query.contains(" ")) {
            UserAccount currentAccount = LoginInformation.getCurrentLoginData().getCurrentAccount();
            if (parts.length > 0) {
                String username = parts[0].toLowerCase();
                String domain = parts.length > 1 ? parts[1].toLowerCase() : "";
                for (DomainPair domainPair : currentAccount.getDomainPairs()) {
                    if (domainPair.getUserEmailDomain().toLowerCase().startsWith(domain)) {
                        String suggestion = username + "@" + domainPair.getUserEmailDomain();
                        PotentialMember member = getUniqueManualSuggestion(suggestion, suggestion);
                        if (member != null) {
                            members.add(member);
                        }
                    }
                }

                // When the typed domain matches no domain pair, or every match is already in the
                // adapter, the raw query itself becomes the single suggestion.
                if (parts.length > 1 && members.size() == 0) {
                    PotentialMember member = getUniqueManualSuggestion(query, query);
                    if (member != null) {
                        members.add(member);
                    }
                }
            }
        }

        return members;
    }

    /**
     * Returns null when the adapter already holds an item with this id, so existing entries are
     * not suggested twice. Otherwise it returns a new member marked as manual.
     */
    private PotentialMember getUniqueManualSuggestion(String suggestion, String uniqueId) {
        if (!this.addMemberAdapter.contains(uniqueId)) {
            PotentialMember pt = new PotentialMember(suggestion, uniqueId);
            pt.setManual(true);
            return pt;
        } else {
            return null;
        }
    }

    /**
     * Copies the name-sorted teammates and moves those already in the group to the end, keeping
     * their order. For example, [Ann, Bob, Cy] with Bob a member gives [Ann, Cy, Bob]. A null
     * manager is replaced by the factory's.
     */
    private List<User> getTeammates(UserManager userManager) {
        if (userManager == null) {
            userManager = ConvoInstanceFactory.getInstance(parentActivity).getUserManager();
        }
        List<User> usersList = new ArrayList<>(userManager.getNameSortedUserList());
        List<User> alreadyThereUsers = new ArrayList<>();
        if (alreadyMembersMap != null) {
            for (User user : usersList) {
                if (alreadyMembersMap.containsKey(user.getEmail())) {
                    alreadyThereUsers.add(user);
                }
            }
        }
        usersList.removeAll(alreadyThereUsers);
        usersList.addAll(usersList.size(), alreadyThereUsers);
        return usersList;
    }

    /**
     * A non-null domain turns on network-invite mode and a null one turns it off. Contacts are
     * then reloaded for the new domain.
     */
    public void setNetworkDomain(String domain) {
        networkDomain = domain;
        setIsNetworkInvite(domain != null);
        loadContacts();
    }

    /**
     * Asks the contact manager for device contacts, excluding emails already known. Imported
     * suggested contacts are always excluded, and teammates only when no network domain is set.
     * The domain filter is dropped when guests join as full members. Results arrive through
     * onContactsLoaded. Without permission the load stays pending for onResume.
     */
    public void loadContacts() {

        if (!PermissionUtils.hasContactsPermission(getActivity())) {
            loadContacts = true;
            return;
        }
        loadContacts = false;
        Set<String> alreadyAddedEmails = new HashSet<>();

        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(getContext());
        UserManager userManager = convoInstanceFactory.getUserManager();
        boolean canInviteContacts = false;
        try {
            canInviteContacts = convoInstanceFactory.getAppSessionManager().getLoginData().getCurrentAccount()
                    .shouldInviteGuestsAsFullMembers();
        } catch (NullPointerException e) {
            Log.e(TAG, "", e);
        }

        Map<String, Contact> importedContacts = userManager.getUserEmailToSuggestedContactMap();
        if (importedContacts != null) {
            alreadyAddedEmails.addAll(importedContacts.keySet());
        }
        Map<String, User> emailToUserMap = userManager.getEmailToUsersMap();
        if (networkDomain == null && emailToUserMap != null) {
            alreadyAddedEmails.addAll(emailToUserMap.keySet());
        }
        ConvoInstanceFactory.getInstance(parentActivity).getContactManager().loadContacts(
                (canInviteContacts ? null : networkDomain), alreadyAddedEmails, false);
    }

    /**
     * Stored so the adapter built later in onCreateView also receives it.
     */
    public void setAlreadyMemberText(String text) {
        alreadyMemberText = text;
        if (addMemberAdapter != null) {
            addMemberAdapter.setAlreadyMemberText(text);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // parentActivity is the context for the adapter and UI-thread posts. It becomes null on
        // detach, and header updates then return early.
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

        // Stops the background thread. Runnables still queued on it are not run.
        backgroundHandler.getLooper().quit();

        // Uses the existing factory instance, if one exists, to unregister. loadContacts is reset
        // so a recreated view loads contacts again.
        ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
        if (instance != null) {
            instance.getContactManager().unregisterListener(this);
        }
        loadContacts = true;
    }

    /**
     * Contacts already in the group are renamed to their member display name, each group is sorted
     * by name, and members are moved to the end. The passed list itself is reordered. The adapter
     * update is then posted to the UI thread, so this callback may arrive on any thread.
     */
    @Override
    public void onContactsLoaded(final List<Contact> potentialMembers) {
        List<Contact> alreadyThereUsers = new ArrayList<>();
        if (alreadyMembersMap != null) {
            for (Contact contact : potentialMembers) {
                if (alreadyMembersMap.containsKey(contact.getEmail())) {
                    alreadyThereUsers.add(contact);
                    contact.setName(alreadyMembersMap.get(contact.getEmail()).getDisplayName());
                }
            }
        }
        Collections.sort(alreadyThereUsers, ShareBase.getNameComparator());
        Collections.sort(potentialMembers, ShareBase.getNameComparator());
        potentialMembers.removeAll(alreadyThereUsers);
        potentialMembers.addAll(potentialMembers.size(), alreadyThereUsers);

        UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
            @Override
            public void run() {
                addMemberAdapter.syncContacts(potentialMembers);
                updateUi();
            }
        });
    }

    /**
     * Safe to call from any thread: the adapter refresh and header update always run through the
     * UI-thread helper.
     */
    public void updateUi() {
        UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
            @Override
            public void run() {
                addMemberAdapter.notifyDataSetChanged();
                updateTeammatesCountHeaderTV();
            }
        });
    }

    /**
     * The header text is worked out on the calling UI thread, and the background thread posts only
     * a change in text to the UI thread. prevListHeaderText is read and written only inside this background
     * runnable.
     */
    private void updateTeammatesCountHeaderTV() {
        if (parentActivity == null) {
            return;
        }
        final String listHeaderText;
        // No header when the adapter has no members or the first visible row lies past them.
        if (addMemberAdapter.getMembersCount() <= 0 ||
                addMembersListView.getFirstVisiblePosition() >= addMemberAdapter.getMembersCount()) {
            listHeaderText = "";
        } else {
            ShareBase shareBase = addMemberAdapter.getItem(addMembersListView.getFirstVisiblePosition());
            if (shareBase != null) {
                // Share type 2 shows the imported-contacts separator, and 0 shows the teammates
                // counter. Any other type shows the contacts counter.
                if (shareBase.getShareType() == 2) {
                    listHeaderText = parentActivity.getResources().getString(R.string.imported_contacts_separator);
                } else if (shareBase.getShareType() == 0) {
                    listHeaderText =
                            String.format(parentActivity.getResources().getString(R.string
                                            .create_group_add_members_teammates_counter_header_text),
                                    addMemberAdapter.getTeammatesCount());
                } else {
                    listHeaderText =
                            String.format(parentActivity.getResources().getString(R.string
                                            .create_group_add_members_contacts_counter_header_text),
                                    addMemberAdapter.getContactsCount());
                }
            } else {
                listHeaderText = "";
            }
        }
        // The comparison runs on the single background thread, so scrolling within one section,
        // which keeps the text the same, posts nothing to the UI thread.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!prevListHeaderText.equals(listHeaderText)) {
                    prevListHeaderText = listHeaderText;
                    UIUtils.safeRunOnUiThread(parentActivity, new Runnable() {
                        @Override
                        public void run() {
                            // In network-invite mode the adapter's already-invited set is
                            // refreshed from the contact manager each time the header text
                            // changes.
                            if (isNetworkInvite) {
                                addMemberAdapter.setAlreadyInvitedEmails(ConvoInstanceFactory.getInstance(parentActivity)
                                        .getContactManager().getAlreadyInvitedContacts());
                            }
                            teammatesCountHeaderTV.setText(listHeaderText);
                        }
                    });
                }
            }
        });
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    /**
     * Collects emails without skipping existing members, for direct sends and the getters below.
     */
    private List<String> getEmailsOfShareBases(List<ShareBase> shareBases) {
        return getEmailsOfShareBases(shareBases, false);
    }

    /**
     * Users give their email, or their phone number when they have no email and sign-up identity
     * 3. PotentialMembers give their email. Other types add an empty string. With the check on,
     * entries keyed in alreadyMembersMap are skipped.
     */
    private List<String> getEmailsOfShareBases(List<ShareBase> shareBases, boolean alreayMemberCheck) {
        List<String> emails = new ArrayList<>();
        for (ShareBase shareBase : shareBases) {
            String email = "";
            if (shareBase instanceof User) {
                User user = (User) shareBase;
                email = user.getEmail();
                if (email == null && ((User) shareBase).getSign_up_identity() == 3) {
                    email = user.getPhone_no();
                }
            } else if (shareBase instanceof PotentialMember) {
                PotentialMember user = (PotentialMember) shareBase;
                email = user.getEmail();
            }

            if (alreayMemberCheck && alreadyMembersMap != null && alreadyMembersMap.containsKey(email)) {
                continue;
            }

            emails.add(email);
        }

        return emails;
    }

    /**
     * Returns the emails or phone numbers of every item currently selected in the adapter, members
     * included.
     */
    public List<String> getSelectedEmails() {
        List<ShareBase> selectedPotentialMembers = addMemberAdapter.getSelectedContacts();
        return getEmailsOfShareBases(selectedPotentialMembers);
    }

    /**
     * Same conversion, applied to the adapter's selected post creators.
     */
    public List<String> getmemberscanPost() {
        List<ShareBase> selectedPotentialMembers = addMemberAdapter.getSelectedPostCreators();
        return getEmailsOfShareBases(selectedPotentialMembers);
    }

    /**
     * Stored for the adapter built later, and applied at once if the adapter already exists.
     */
    public void setListUsers(boolean listUsers) {
        this.listUsers = listUsers;
        if (addMemberAdapter != null) {
            addMemberAdapter.setListUsers(listUsers);
        }
    }

    /**
     * Network-invite mode takes the already-invited set from the contact manager. Otherwise any
     * set stored through setAlreadyInvitedEmails is reapplied. The list selector changes with the
     * mode.
     */
    public void setIsNetworkInvite(boolean isNetworkInvite) {
        this.isNetworkInvite = isNetworkInvite;
        if (addMemberAdapter != null) {
            addMemberAdapter.setIsNetworkInvite(isNetworkInvite);
            addMemberAdapter.notifyDataSetChanged();
        }
        if (addMemberAdapter != null && isNetworkInvite) {
            addMemberAdapter.setAlreadyInvitedEmails(ConvoInstanceFactory.getInstance(parentActivity)
                    .getContactManager().getAlreadyInvitedContacts());

        } else if (addMemberAdapter != null && alreadyInvitedEmails != null) {
            addMemberAdapter.setAlreadyInvitedEmails(alreadyInvitedEmails);
        }
        updateListSelector();
    }

    /**
     * In network-invite mode an empty StateListDrawable means rows show no pressed highlight. The
     * list may still be null before the view exists.
     */
    private void updateListSelector() {
        if (addMembersListView != null) {
            if (isNetworkInvite) {
                addMembersListView.setSelector(new StateListDrawable());
            } else {
                addMembersListView.setSelector(R.drawable.chats_list_selector);
            }
        }
    }

    /**
     * After the map changes, the adapter gets rebuilt teammate and contact lists so that new
     * members move to the end. Before the view exists only the field is stored.
     */
    public void setAlreadyMembersMap(final Map<String, ShareBase> alreadyMembersMap) {
        this.alreadyMembersMap = alreadyMembersMap;
        if (addMemberAdapter != null) {
            addMemberAdapter.setAlreadyMembersMap(alreadyMembersMap);
            ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(getContext());
            UserManager userManager = convoInstanceFactory.getUserManager();
            boolean canInviteContacts = false;
            try {
                canInviteContacts = convoInstanceFactory.getAppSessionManager().getLoginData().getCurrentAccount()
                        .shouldInviteGuestsAsFullMembers();
            } catch (NullPointerException e) {
                Log.e(TAG, "", e);
            }
            List<Contact> userImported = getContactsList(userManager, canInviteContacts);
            List<User> users = getTeammates(userManager);
            addMemberAdapter.setAllUsers(users, userImported);
            updateUi();
        }
    }

    /**
     * Always includes off-domain contacts, because canInviteContacts is passed as true here, then
     * rebuilds the adapter lists.
     */
    public void setAlreadyCretorMap(final Map<String, ShareBase> userlistcanpost) {
        this.userlistcanpost = userlistcanpost;
        if (addMemberAdapter != null) {
            addMemberAdapter.setAlreadyCreatorMap(userlistcanpost);

            final UserManager userManager = ConvoInstanceFactory.getInstance(parentActivity).getUserManager();
            List<Contact> userImported = getContactsList(userManager, true);
            List<User> users = getTeammates(userManager);
            addMemberAdapter.setAllUsers(users, userImported);
            updateUi();
        }
    }

    /**
     * Stored for later use by setIsNetworkInvite, and pushed to the adapter with a refresh when it
     * exists.
     */
    public void setAlreadyInvitedEmails(Set<String> alreadyInvitedEmails) {
        this.alreadyInvitedEmails = alreadyInvitedEmails;
        if (addMemberAdapter != null) {
            addMemberAdapter.setAlreadyInvitedEmails(alreadyInvitedEmails);
            updateUi();
        }
    }

    /**
     * Returns an empty list when login data is missing or members cannot invite. On-domain
     * contacts are always included otherwise, and off-domain ones unless this is a network invite
     * with guests not joining as full members.
     */
    private List<Contact> getContactsList(UserManager userManager, boolean canInviteContacts) {
        List<Contact> contacts = new ArrayList<>();
        if (LoginInformation.getCurrentLoginData() != null
                && LoginInformation.getCurrentLoginData().canMemberInvite()) {
            contacts = new ArrayList<>(userManager.getOnDomainContacts());
            if (!isNetworkInvite || canInviteContacts) {
                contacts.addAll(userManager.getOffDomainContacts());
            }
        }
        return contacts;
    }

    public void setMixPanelEventVia(String mixPanelEventVia) {
        this.mixPanelEventVia = mixPanelEventVia;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Contact permission", "Permission granted");
                } else {
                    Log.d("Contact permission", "Permission denied");
                }
            }
        }
    }

    private void requestPermission() {
    }

    /**
     * Implemented by the host to follow selection changes made in updateSelection.
     */
    public interface SelectionListener {
        void onItemsSelectionUpdated(ShareBase widget, int selectedCount);
    }

}
