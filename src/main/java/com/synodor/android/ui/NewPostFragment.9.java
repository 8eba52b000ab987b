package com.synodor.android.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.Mappings;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.File;
import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.model.put.ReminderTime;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.poll.fragment.PollCreateFragment;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.adapter.NewPostListAdapterBase;
import com.synodor.android.ui.adapter.NewPostListAdapterPopup;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.ValidationUtils;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.onegravity.rteditor.api.format.RTFormat;

import java.util.ArrayList;
import java.util.List;

public class NewPostFragment extends ConvoBaseFragment implements FileSelectionManagerCallback
,NetworkConnectivityListener, ShareBaseManagerCallback, GroupManagerListener, UpdateShareBtnListner,
        OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {

    private static final String LOG_TAG = NewPostFragment.class.getSimpleName();


    private NewPostListAdapterPopup newPostListAdapterPopup;

    private NewPostListAdapter newPostListAdapter;

    private ShareBaseManager shareBaseManager;

    private MultiAutoCompleteTextView messageBox;
    private MultiAutoCompleteTextView messageBoxTitle;

    private GiphyView giphyView;

    private UserManager userManager;

    private NoteManager noteManager;

    private TaggedEditText toEditText;
    private ListView newPostUserListView;
    private RelativeLayout newPostUserListViewPopupContainer;
    private RelativeLayout newPostUserListViewPopupContainerInner;

    private Activity parentActivity;

    private boolean singleSelect = false;
    private boolean isSelecting = false;

    private List<ShareBase> selectedToList;
    private List<ShareBase> defaultTo;

    private boolean isLink;
    private PutNote note;
    private PutLink link;
    private int linkId = 0;
    private int permissions = 7;
    private int enable_sharing = 1;

    private ImageButton giphyBtn;

    /**
     * Generated once per fragment instance and reused by every link comment this fragment posts.
     */
    private String conversationUid = UIUtils.generateUniqueId();
    private List<File> files = new ArrayList<>();
    private List<ConvoFile> existingFiles = new ArrayList<>();
    public Context context;
    public ImageButton location_btn;
    public boolean locationisShown = false;
    public String addressStr;
    public String lngStr;
    public String latStr;

    LocationModel locationmodel;
    private String oldMessageString = "";
    private String oldTitleString = "";
    boolean isDraftCallSent;
    boolean isFilesUpdated;
    SwitchCompat post_ack_switch;
    TextView reminderTimeTV;
    NoteResponse noteResponse;
    private boolean isAutoLocationShareEnable = false;
    private boolean isAdmin = false;
    private boolean locationEditingisEanabled = true;
    private boolean isGiffyButtonClick = false;

    PollCreateFragment frag;
    private LinearLayout poll_layout;
    private boolean isPollSelected = false;
    /**
     * Builds a note or link from the composer and posts it, but only while logged in. The steps
     * after that run either way: the draft flag is set, and the fragment either closes or records
     * what was just sent.
     */
    private void draftCall(boolean hideFragment) {

        if (ConvoInstanceFactory.getInstance(parentActivity).getAppSessionManager().isLoggedIn()) {
            if (messageBox.getSelectedTags().size() > 0) {
                MixPanelEventSender.sendAddTagToPost("Compose");
            }

            //Update the recent items.
            shareBaseManager.setRecentShareBaseListItems(selectedToList);

            //Hide the keyboard
            SoftKeyboard.hideKeyBoard(getActivity(), toEditText);
            // Convert the messge to HTML

            String message = messageBox.getText(RTFormat.HTML);
            String title = "";
            if (messageBoxTitle.getText().length() > 0)
                title = messageBoxTitle.getText().toString();

            // The picked address and coordinates are copied into the model here. The auto-share
            // checks below run afterwards so they can override ivl 2 with 0 or -1.
            if (locationmodel != null) {
                locationmodel.setTitle(addressStr);
                locationmodel.setLat(latStr);
                locationmodel.setLng(lngStr);
                note.setLocation(locationmodel);
                note.setIvl(2);
            }
            if (isAutoLocationShareEnable) {
                // Without location permission, auto-shared posts drop the location and use ivl 0.
                if (!PermissionUtils.hasLocationPermission(context)) {
                    note.setIvl(0);
                    note.setLocation(null);
                }
                // Permission is granted but no latitude was captured: ivl -1 and no location.
                if (locationmodel != null && PermissionUtils.hasLocationPermission(context) && locationmodel.getLat().equalsIgnoreCase("")) {
                    note.setIvl(-1);
                    note.setLocation(null);
                }

            }
            //If this message is a link, build a comment from the message
            //and attach it to the link.
            if (isLink) {
                String formattedText = CustomTextUtils.formatTextForPost("Compose", HtmlParserUtil.getUnEscapedString2(message), false);
                Spannable stringBuilder = ConversationRenderUtils.formatTextForRendering(formattedText, false, true);

                SpannableString s = HtmlParserUtil.linkifyHtml(ConvoMain.context, stringBuilder, false, false);

                SpannableStringBuilder result = new SpannableStringBuilder(s);

                PostCommentData commentData = new PostCommentData();
                String s1 = Integer.toString(linkId);
                String s2 = ResourceUtils.resourceTypeToString(ResourceUtils.TYPE_LINK);
                commentData.setResourceID(s1);
                commentData.setResourceType(s2);
                commentData.setNoteTitle(title);
                PostComment comment = FeedManager.getPostComment(result, commentData, null, conversationUid, files, null, false, null, null, null, getContext(), "");
                link.setComment(comment);

                // Link posts never carry a location, whatever the checks above set.
                note.setLocation(null);

            }
            //Otherwise, just add this newly created message to the note and add it
            //to the note manager.
            else {

                // Title and body are set only for a non-null message. The user-set flag is 1 only
                // when the untrimmed title is non-empty.
                if (message != null) {
                    note.setBody(message);
                    note.setTitle(title.trim());
                    int user_set_title = (title.isEmpty()) ? 0 : 1;
                    note.setUserSetTitle(user_set_title);
                }

            }
            // This runs after the body and title are set, so the file-derived title is used only
            // when both are empty.
            if (!isLink && hasFiles()) {
                note.setNoteFiles(files, existingFiles);
                if (TextUtils.isEmpty(note.getTitle()) && TextUtils.isEmpty(note.getBody())) {
                    note.setTitle(note.getFilesNoteTitle());
                }
                note.setIsTextOnly("0");
                note.setCaid(2);
            }

            //Map the selected items for posting.
            Mappings mappings = new Mappings();
            // Share type 1 maps to GROUP, 2 to USER_EMAIL, and any other value to USER.
            for (ShareBase item : selectedToList) {
                Mapping mapping = new Mapping();
                mapping.setAccessLevel("ALL");
                if (item.getShareType() == 1) {
                    mapping.setType("GROUP");
                } else if (item.getShareType() == 2) {
                    mapping.setType("USER_EMAIL");
                } else {
                    mapping.setType("USER");
                }
                mapping.setPublishedTo(item.getUniqueId());
                mapping.setIsAtMentioned(null);
                mapping.setResourceId(null);
                mapping.setAccountId(null);
                mappings.getMappings().add(mapping);
            }

            // Nothing selected: publish to the current user only.
            if (mappings.getMappings().size() == 0) {
                Mapping mapping = new Mapping();
                mapping.setAccessLevel("ALL");
                mapping.setType("USER");
                mapping.setPublishedTo(LoginInformation.getCurrentLoginData().getUser().getUserId());
                mapping.setIsAtMentioned(null);
                mapping.setResourceId(null);
                mapping.setAccountId(null);
                mappings.getMappings().add(mapping);
            }
            note.setEnable_sharing(enable_sharing);

            if (isLink) {
                link.setMappings(mappings.getMappings());
                link.setPermissions(permissions);
                link.setItemId(linkId);
                noteManager.postLink(link);

            } else {

                //Set the mappings to the note and post it.
                note.setMappings(mappings.getMappings());

                // Assigning the field rather than passing 3 directly means later calls from this
                // fragment also post with 3, even after the poll is deselected.
                if (isPollSelected){
                    permissions = 3;
                    note.setPermissions(permissions);
                }
                else {
                    note.setPermissions(permissions);
                }

                if (isPollSelected) {
                    // Poll posts carry no files.
                    note.setNoteFiles(null);

                    // A null request returns before anything is posted. isDraftCallSent stays
                    // unset and the fragment stays open.
                    if (frag.createRequestObject() == null)
                        return;
                    note.setType(frag.pollRequestObj.getType());
                    note.setTitle(frag.pollRequestObj.getTitle());
                    note.setCanUserViewResult(frag.pollRequestObj.getCanUserViewResult());
                    note.setPollCanEnd(frag.pollRequestObj.getPollCanEnd());
                    note.setEndDate(frag.pollRequestObj.getEndDate());
                    note.setOptions(frag.pollRequestObj.getOptions());
                    // The poll item id is sent with a "pol-" prefix.
                    note.setItemId("pol-"+frag.poll_Item_ID);

                }
                // The ack flag is forced to 0 only for a new post by a user who can't create ack
                // posts. When editing (noteResponse set), the switch state is kept.
                if (!LoginInformation.getCurrentLoginData().getCanUserCreateAckPosts()&&noteResponse==null) {
                    note.setIs_acknowledge_post(0);
                } else {
                    note.setIs_acknowledge_post(post_ack_switch.isChecked() ? 1 : 0);
                }
                if (post_ack_switch.isChecked()) {
                    ReminderTime reminderTime = new ReminderTime();
                    // A "Never" label gives hour 0. Otherwise the hours come from
                    // getReminderHours() and minutes are always 0.
                    if (reminderTimeTV.getText().equals("Never"))
                        reminderTime.setHour(0);
                    else
                        reminderTime.setHour(getReminderHours());
                    reminderTime.setMinute(0);
                    note.setReminderTime(reminderTime);
                }
                // A location with both coordinates empty is dropped from both the note and this
                // fragment.
                if (locationmodel != null && locationmodel.getLat().equalsIgnoreCase("") && locationmodel.getLng().equalsIgnoreCase("")) {
                    locationmodel = null;
                    note.setLocation(null);
                }
                // Every note posted from here is marked both auto-saved and draft.
                note.setAuto_save(1);
                note.setDraft(1);
                noteManager.postNote(note);

            }

            RateAppHandler.notePublished(ConvoMain.context);
            // The rate dialog is posted through a view's handler 500 ms later, so it shows after
            // this method returns.
            if (RateAppHandler.shouldShowRateDialog(ConvoMain.context)) {
                messageBoxTitle.postDelayed(() -> {
                    RateAppHandler.showRateDialog(ConvoMain.context,
                            false, RateAppHandler.FromView.Compose);
                }, 500);
            }

            // Keeps the cached item in step with what was posted. The revision is set on the note
            // after postNote, so it only affects the next post of this note.
            if(noteResponse!=null){
                NoteItemDetail noteItem = noteResponse.getItem();
                noteItem.setCompleteText(note.getBody());
                noteItem.setPreviewText(note.getBody());
                noteItem.setTitle(note.getTitle());
                noteItem.setLocation(note.getLocation());
                // An empty revision becomes "0" so Integer.valueOf doesn't throw
                // NumberFormatException.
                if(noteItem.getRevisionNo().isEmpty()){
                    noteItem.setRevisionNo("0");
                }
                note.setRevisionNo(Integer.valueOf(noteItem.getRevisionNo()));
            }

        }

        isDraftCallSent = true;
        if (hideFragment) {
            closeFragment();
            addressStr = "";
            latStr = "";
            lngStr = "";
            locationmodel = new LocationModel();
        } else {
            oldTitleString = messageBoxTitle.getText().toString();
            oldMessageString = messageBox.getText(RTFormat.HTML);
            defaultTo.addAll(selectedToList);
            isFilesUpdated = false;
        }
    }

    /**
     * Returns true only when the query was turned into a checked recipient. The address must be
     * valid and either on-domain with invites enabled, or the account must invite guests as full
     * members.
     */
    private boolean processEmailQuery(String query, NewPostListAdapterBase currentEmailProcessAdapter) {
        try {
            AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(getContext()).getAppSessionManager();
            boolean shouldInviteGuestsAsFullMembers = appSessionManager.getLoginData().getCurrentAccount().shouldInviteGuestsAsFullMembers();
            if (ValidationUtils.isValidEmailAddress(query)
                        && ((userManager.isOnDomainEmail(query)
                                && appSessionManager.getLoginData().getNetwork_settings().getIs_invite_enabled())
                                || shouldInviteGuestsAsFullMembers)) {
                    // Get an item that matches the query from the visible adapter
                    // to see if perhaps the user support already exists.
                    ShareBase matchingItem = currentEmailProcessAdapter.getMatchingItemFromFilteredItems(query);

                    // An existing match is preferred over creating a new contact.
                    if (matchingItem != null) {
                        itemChecked(matchingItem);
                        updateDoneButtonEnable();
                        return true;
                    } else {

                            //Since we don't have that already in our system,
                            // create the contact for it on the domain.
                        if (!appSessionManager.isGuestUser()) {
                            Contact contact = userManager.createOnDomainContact(query, shouldInviteGuestsAsFullMembers);

                            if (contact != null) {
                                // Added to both adapters so the full list and the popup show the
                                // same contact.
                                newPostListAdapter.addItem(contact);
                                newPostListAdapterPopup.addItem(contact);
                                itemChecked(contact);
                                updateDoneButtonEnable();
                                return true;
                            }
                        }
                    }
                }

        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error while processing email: " + query, ex);
        }
        return false;
    }

    /**
     * Locked items are never toggled. The tag is added only if the adapter reports the item as
     * checked after setChecked. The location rules run even when the item was already checked.
     */
    private void itemChecked(ShareBase item) {
        if (!newPostListAdapter.isChecked(item)) {
            if (!toEditText.isLocked(item)) {
                newPostListAdapter.setChecked(item, true);

                if (newPostListAdapter.isChecked(item)) {
                    toEditText.addTag(item, false);
                }

                newPostListAdapter.notifyDataSetChanged();
                selectedToList = newPostListAdapter.getCheckedItems();
            }
        }
        updateLocationTag(item);
        if (singleSelect) {
            updateOnSelectingVisibility(false);
        }
    }

    /*
     * Set the isAutoLocationShareEnable,isAdmin,locationEditingisEanabled
     * parameter if,AutoLocationShare is Enable in some group
     * or location edit is Enable in some group
     * or Admin is Enable in some group
     * */
    public void updateLocationTag(ShareBase item) {
        // Only groups with auto-share location apply, and never for links. The cast relies on
        // share type 1 being a Group.
        if (item.getShareType() == 1) {
            Group group = (Group) item;
            if (group.getAuto_share_location() && !isLink) {
                // When editing with location editing already disabled, isAdmin is only re-checked
                // against the selection, which can clear it but never set it.
                if (noteResponse != null&&!locationEditingisEanabled)
                    updateAdminTag();
                else if (group.isAdmin())
                    isAdmin = true;
                else
                    isAdmin = false;

                isAutoLocationShareEnable = true;
                // A non-admin auto-share group locks location editing. It stays locked, because
                // the admin branch below needs editing still enabled.
                if (locationisShown && !isAdmin) {
                    location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable_2.location_disable));
                    locationEditingisEanabled = false;
                }
                if (locationisShown && isAdmin&&locationEditingisEanabled) {
                    location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable_2.location_icon));
                    locationEditingisEanabled = true;
                }

                // Clicking the button shows the location when it isn't shown yet.
                if (!locationisShown && isAutoLocationShareEnable)
                    location_btn.callOnClick();
                if(noteResponse == null&&!locationisShown)
                    location_btn.callOnClick();
            }
        }
    }

    /**
     * Clears isAdmin if any selected auto-share group is one the user doesn't administer. It never
     * sets isAdmin to true.
     */
    private void updateAdminTag() {
       for(int i=0;i<selectedToList.size();i++){
           if(selectedToList.get(i).getShareType() == 1&&!((Group)selectedToList.get(i)).isAdmin()&&((Group)selectedToList.get(i)).getAuto_share_location()){
               isAdmin = false;
           }
       }
    }

    private void hidePopupListAndRelatedTextViews() {
        // The email lookup uses whichever list is currently visible.
        NewPostListAdapterBase currentEmailProcessAdapter = (newPostUserListView.getVisibility() == View.VISIBLE)
                ? newPostListAdapter: newPostListAdapterPopup;

        // Process the final check to see if we have anything
        // we should mark to process as an email address
        if (!processEmailQuery(toEditText.getQueryText(), currentEmailProcessAdapter)) {
            if (toEditText.getVisibility() == View.VISIBLE) {
                toEditText.clearSelected();
                toEditText.removeQueryText();
            }
        }

        newPostUserListViewPopupContainer.setVisibility(View.GONE);

        singleSelect = false;
        isSelecting = false;
        selectedToList = newPostListAdapter.getCheckedItems();

        updateToTextViewsVisibility(true, false);

        // Each tag is removed and re-added so its locked state matches the adapter's locked items.
        for (ShareBase item : selectedToList) {
            toEditText.removeTag(item);
            if (newPostListAdapter.getLockedItems().contains(item)) {
                toEditText.addTag(item, true);
            } else {
                toEditText.addTag(item, false);
            }
        }
    }

    /**
     * Same as the three-argument form with showKeyboard true.
     */
    private void showGiphyView(boolean showHide, boolean keyboardOpen) {
        showGiphyView(showHide, keyboardOpen, true);
    }

    private void showGiphyView(boolean showHide, boolean keyboardOpen, boolean showKeyboard) {
        giphyBtn.setSelected(showHide);
        if (showHide) {
            // Post-ack controls are hidden while the GIF picker is open. They come back only for a
            // plain note with no poll.
            hideShowPostAck(View.GONE);
        } else {
            if (!isLink && !isPollSelected &&poll_layout.getVisibility()!=View.VISIBLE) {
                hideShowPostAck(View.VISIBLE);
            }
        }
        if (showHide) {
            isGiffyButtonClick = true;
            giphyBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable_2.gif_post_blue)));
        } else {
            isGiffyButtonClick = false;
            giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable_2.gif_post_gray));
        }

        // The picker is shown 100 ms later, after the button and keyboard state above have
        // settled.
        giphyView.postDelayed(() -> {
            giphyView.show(giphyBtn.isSelected());
        }, 100);

        if (showKeyboard) {
            // In portrait, the picker's own keyboard takes priority over the message box. The
            // keyboard is hidden only when both the picker and keyboard are closed.
            if (giphyBtn.isSelected() && UIUtils.isPortrait()) {
                giphyView.showKeyboard(true);
            } else if (keyboardOpen && UIUtils.isPortrait()) {
                showKeyboard(messageBox);
            } else if (!giphyBtn.isSelected() && !keyboardOpen) {
                SoftKeyboard.hideKeyBoard(getActivity(), messageBox);
            }
        }
    }

    private void updateNewPostUserListViewPopupContainer() {
        // A null or empty popup adapter hides the container. The container is made visible only in
        // single-select mode.
        if (newPostListAdapterPopup != null && newPostListAdapterPopup.getCount() > 0 && newPostUserListViewPopupContainerInner != null) {
            if (singleSelect) {
                newPostUserListViewPopupContainer.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Above 3 items the height is capped at getMaxViewHeight(). Up to 3 items it wraps its
            // content.
            if (newPostListAdapterPopup.getCount() > 3) {
                layoutParams.height = newPostListAdapterPopup.getMaxViewHeight();
                newPostUserListViewPopupContainerInner.setLayoutParams(layoutParams);
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                newPostUserListViewPopupContainerInner.setLayoutParams(layoutParams);
            }
        } else {
            if (newPostUserListViewPopupContainer != null) {
                newPostUserListViewPopupContainer.setVisibility(View.GONE);
            }
        }

    }

    private void updateOnSelectingVisibility(boolean keyboardOpen) {
        updateOnSelectingVisibility(keyboardOpen, false);
    }

    private void updateOnSelectingVisibility(boolean keyboardOpen, boolean forceKeyboardOpen) {
        updateOnSelectingVisibility(keyboardOpen, forceKeyboardOpen, true);
    }

    private void updateOnSelectingVisibility(boolean keyboardOpen, boolean forceKeyboardOpen, boolean showHideEmoji) {
        // Poll mode skips this update, leaving the share button to the poll listener.
        if(!isPollSelected)
         updateShareBtnEnable();
        updateToFieldsVisibility(keyboardOpen, forceKeyboardOpen, showHideEmoji);
    }

    /**
     * Needs the network plus text, a title, files or a link. No recipient is required, since an
     * empty selection posts to the current user.
     */
    private void updateShareBtnEnable() {
        boolean isNetworkAvailable = parentActivity != null ? NetworkConnectivityManager.isNetworkAvailable(parentActivity) : false;

        setShareBtnColor(isNetworkAvailable
                && (messageBox.getText().toString().trim().length() > 0
                    || messageBoxTitle.getText().toString().trim().length() > 0
                    || hasFiles()
                    || isLink));
    }

    private void ShareBtnEnable() {
        // Acts only while the full list is visible, and there it also requires at least one
        // checked recipient.
        if (newPostUserListView.getVisibility() == View.VISIBLE) {
            boolean isNetworkAvailable = parentActivity != null ? NetworkConnectivityManager.isNetworkAvailable(parentActivity) : false;
            setShareBtnColor(isNetworkAvailable
                    && (newPostListAdapter.getCheckedItems().size() > 0)
                    && (messageBox.getText().toString().trim().length() > 0
                    || messageBoxTitle.getText().toString().trim().length() > 0
                    || hasFiles()
                    || isLink));
        }
    }
}
