package com.synodor.android.ui;
import android.app.Activity;
import android.graphics.Point;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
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
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.poll.fragment.PollCreateFragment;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.adapter.NewPostListAdapterBase;
import com.synodor.android.ui.adapter.NewPostListAdapterPopup;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.LocationHelper;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.android.workflow.models.FormProcess;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.rtc.model.Lock;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.onegravity.rteditor.api.format.RTFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Compose screen for a new or edited post: recipients in the to field, message and title boxes,
 * link preview, attachments, giphy, location and privacy options. It is also the callback target
 * for file selection, connectivity, groups, polls and sharing permission updates.
 */
public class NewPostFragment extends ConvoBaseFragment implements FileSelectionManagerCallback,
        NetworkConnectivityListener, ShareBaseManagerCallback, GroupManagerListener, UpdateShareBtnListner,
        OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {

    private MultiAutoCompleteTextView.Listener messageBoxListener;
    private RelativeLayout bottomBar;

    private boolean isPollSelected = false;
    private boolean isCancelPressed = false;

    RelativeLayout linkResolutionLayout;
    PollCreateFragment frag;
    /**
     * the list of users (and groups) from which the user can select
     */
    private NewPostListAdapter newPostListAdapter;
    private NewPostListAdapterPopup newPostListAdapterPopup;
    private TextView separator;

    private List<ShareBase> selectedToList;
    /**
     * Recipients pinned by mentions in the message box. They stay locked in the to field and the
     * list until the mention is removed.
     */
    private List<ShareBase> lockedSelectedToList;
    /**
     * Snapshot of selectedToList taken whenever selection opens, so the pre-selection state is
     * kept.
     */
    private List<ShareBase> tempSelectedToList;
    private boolean singleSelect = false;
    /**
     * Flag that defines if the selecting is on
     */
    private boolean isSelecting = false;
    private ListView newPostUserListView;
    private ListView newPostUserListViewPopup;
    /**
     * the ImageButton that opens the recipient selection
     */
    private ImageButton toArrow;
    private RelativeLayout toLayout;
    /**
     * contains <code>toEditText</code>, wrapped up to handle scrolling
     */
    private com.synodor.android.ui.widget.ScrollView toEditTextScrollView;
    private TextView toSelectedTextView;
    private TaggedEditText toEditText;
    private Button shareBtn;
    private Button cancelBtn;
    private Button doneBtn;
    private Button optionsButton;
    private NoteManager noteManager;
    private NetworkConnectivityManager networkConnectivityManager;
    RTCommunicationManager rtCommunicationManager;
    /**
     * Generated once per fragment instance and passed to the privacy options dialog.
     */
    private String noteId = UIUtils.generateUniqueId();
    private PutLink link;
    /**
     * Id of the link requested for a URL added to the message
     */
    private int linkId = 0;
    /**
     * True if the current note is (or going to) a link
     */
    private boolean isLink;
    /**
     * Privacy level sent to sharingPreferencesUpdate. It is 7 for normal posts, and a poll still
     * at 7 is switched to 3 when options open.
     */
    private int permissions = 7;
    /**
     * Toggled between 1 and 0 by option 3 of the privacy dialog.
     */
    private int enable_sharing = 1;
    private List<File> files = new ArrayList<>();
    /**
     * The current vertical scroll position of newPostScrollView
     */
    int newPostScrollViewYScroll;
    NoteResponse noteResponse;
    private ScrollView newPostScrollView;
    public String addressStr;
    public String latStr;
    public String lngStr;
    public ImageButton location_btn;
    public RelativeLayout location_container;
    private MultiAutoCompleteTextView messageBox, messageBoxTitle;
    private ImageButton giphyBtn;
    private ImageButton hashTagBtn;
    private ImageButton cameraBtn;
    private ImageButton atMentoinBtn;
    private com.synodor.android.ui.widget.ImageButton attachBtn;
    /**
     * Tags checked in the full list since the last done or cancel. Cancel uses it to undo exactly
     * those tags.
     */
    public ArrayList<ShareBase> tempTagsArray;

    LocationModel locationmodel;
    /**
     * Compared against the HTML text when focus leaves the message box; if they are equal, the
     * block-word check is skipped.
     */
    private String oldMessageString = "";
    private boolean isToUpdate = false;
    private Activity parentActivity;

    private boolean isAutoLocationShareEnable = false;

    private boolean isAdmin = false;

    public boolean locationisShown = false;

    private boolean locationEditingisEanabled = true;
    boolean isShareLocationEnable = false;
    boolean isPostShared;

    /**
     * Wires every listener on the compose views. The views, adapters and managers must already be
     * set, because most handlers dereference them without null checks.
     */
    private void addEventHandlers() {
        networkConnectivityManager.registerListener(this);
        messageBoxListener = new MultiAutoCompleteTextView.Listener() {


            @Override
            public void tagAdded(Character character, Object o) {
                ShareBase shareBase = (ShareBase) o;
                if(shareBase == null)
                    return;

                // Mentioning a recipient who is not yet selected adds a locked tag. Mentioning one
                // already selected only locks the existing tag. Users with sign-up identity 3 are
                // keyed by phone number and others by email. The contains checks keep
                // lockedSelectedToList free of duplicates.
                if (!newPostListAdapter.isChecked(shareBase)) {

                    if (!lockedSelectedToList.contains(shareBase)){
                        lockedSelectedToList.add(shareBase);

                        if (newPostListAdapter != null) {
                            newPostListAdapter.setLockedItems(lockedSelectedToList);
                            newPostListAdapter.notifyDataSetChanged();
                        }
                    }
                    addTag(shareBase, true);
                } else {
                    if (o instanceof User) {
                        User user = (User) o;
                        if (user.getSign_up_identity() == 3) {
                            toEditText.setLocked(user.getPhone_no(), true);
                        } else {
                            toEditText.setLocked(user.getEmail(), true);
                        }
                    } else {
                        toEditText.setLocked(shareBase, true);
                    }
                    if (!lockedSelectedToList.contains(o)) {
                        lockedSelectedToList.add(shareBase);
                        if (newPostListAdapter != null) {
                            newPostListAdapter.setLockedItems(lockedSelectedToList);
                            newPostListAdapter.notifyDataSetChanged();
                        }
                    }
                }


                updateShareBtnEnable();
                updateToTextViewsVisibility(true, false);
            }

            @Override
            public void linkAdded(String link) {
                // A URL becomes a link preview only on a fresh note that is not already a link and
                // has no files. Otherwise the URL just stays in the text.
                if (noteResponse == null && !isLink && (files == null || files.size() == 0)) {
                    if (!UrlUtils.isWelrelorLink(link)) {

                        messageBoxTitle.setVisibility(View.GONE);
                        updateForLink(true);

                        NewPostFragment.this.link.setUrl(link);

                        showHideLinkLayout(true);

                        showSpinner();
                        LinkSummaryListenerImpl linkSummaryListener = new LinkSummaryListenerImpl(link);
                        noteManager.requestLinkSummary(link, linkSummaryListener);
                        // The message box is cleared because the URL is now carried by link and
                        // shown in the link layout.
                        messageBox.setText("");
                        // linkId arrives asynchronously. updateForLink is rerun with the current
                        // isLink so a later change to isLink is respected.
                        noteManager.requestLinkId((response, i) -> {
                            if (response != null) {
                                linkId = response.getData().getId();
                                updateForLink(isLink);
                            }
                        });
                    }
                }
            }

            @Override
            public void hashTagAdded(Object o) {
            }

            @Override
            public void tagRemoved(Character character, Object o) {
                // Unlock the recipient first so removeTag acts on a tag that is no longer pinned.
                if(lockedSelectedToList.contains(o)) {
                    lockedSelectedToList.remove(o);
                    if (newPostListAdapter != null) {
                        newPostListAdapter.setLockedItems(lockedSelectedToList);
                        newPostListAdapter.notifyDataSetChanged();
                    }
                }
                removeTag(character, o);

                ShareBtnEnable();
            }

            @Override
            public void workOptionAdded(Character trigger, Object formId) {

                // Choosing a work form leaves composing. The workflow screen opens and this post
                // is cancelled, so any typed text is dropped.
                if (formId instanceof FormProcess) {
                    SoftKeyboard.hideKeyBoard(getActivity(), messageBox);
                    ConvoMain.openWorkFlowFragment((FormProcess) formId);
                    cancelNewPost();
                }
            }

            @Override
            public void queryChanged(Character trigger, String query) {
            }
        };
        messageBox.addTagListener(messageBoxListener);
        messageBox.setContentAreaListener(new MultiAutoCompleteTextView.ContentAreaListener() {
            // Screen height left for the message box above the keyboard, the to field and the bottom bar
            @Override
            public int contentAreaHeight() {
                // Returns 0 without a parent activity. Otherwise the parent must be ConvoMain.
                // Example: screen 1920, keyboard 800, toLayout bottom 200, bottom bar 150, and
                // 25dp of padding at density 2 (50 px) gives 1920-800-200-150-50 = 720 px.
                int height = 0;

                if (parentActivity != null) {
                    Display display = parentActivity.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int deviceHeight = size.y;


                    int paddingBottom = (int) UnitConversionUtils.dipToPixels(parentActivity, 25);
                    ConvoMain convoMain = (ConvoMain) parentActivity;

                    height = deviceHeight - convoMain.getKeyboardHeight() -
                            toLayout.getBottom() - bottomBar.getHeight() - paddingBottom;
                }

                return height;
            }

            @Override
            public int getTopFixOffset() {
                // Offset shrinks as the scroll view moves. A 300 px link layout scrolled by 120
                // gives 180, and it goes negative once scrolled past the layout.
                if (linkResolutionLayout.isShown()) {
                    return linkResolutionLayout.getHeight() - newPostScrollViewYScroll;
                }
                return 0;
            }
        });
        // Caches the scroll offset that getTopFixOffset reads.
        newPostScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> newPostScrollViewYScroll = newPostScrollView.getScrollY());
        messageBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Editing a published (non-draft) note needs a real-time lock. Status 30 triggers
                // acquireLock. Share is enabled only while the status is 1. The lock read here is
                // from before acquireLock, so the button reflects the earlier status until the
                // next edit.
                if (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() != 1) {

                    Lock lock = rtCommunicationManager.queryLock(noteResponse.getResourceId());
                    if (lock != null && lock.getStatus() == 30) {
                        rtCommunicationManager.acquireLock(noteResponse.getResourceId());
                    }
                    if (lock == null) {
                        setShareBtnColor(false);
                    } else if(lock != null && lock.getStatus() != 1){
                        setShareBtnColor(false);
                    } else {
                        updateShareBtnEnable();
                    }
                } else if(!isPollSelected) {
                    updateShareBtnEnable();
                }

            }

        });
        messageBoxTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the message box, the title box checks the lock for drafts too and never
                // acquires it.
                if (noteResponse != null) {
                    Lock lock = rtCommunicationManager.queryLock(noteResponse.getResourceId());
                    if (lock == null) {
                        setShareBtnColor(false);
                    } else if(lock != null && lock.getStatus() != 1
                    ){
                        setShareBtnColor(false);
                    } else {
                        updateShareBtnEnable();
                    }
                } else  {
                    updateShareBtnEnable();
                }
            }

        });
        cancelBtn.setOnClickListener(v -> {
            // With the full list open, cancel only rolls back the tags picked in this session.
            // Otherwise it cancels the whole post.
            if (newPostUserListView.getVisibility() == View.VISIBLE) {
                updateToFieldsVisibility(false, false, true);
                for (ShareBase item : tempTagsArray) {
                    newPostListAdapter.setChecked(item, false);
                    newPostListAdapter.notifyDataSetChanged();
                    toEditText.removeTag(item);
                }
                tempTagsArray.clear();
            } else {
                isCancelPressed = true;
                cancel(singleSelect);
            }

        });
        shareBtn.setOnClickListener(view -> editPostOnClick());
        doneBtn.setOnClickListener(view -> {
            singleSelect = false;

            toEditText.clearSelected();

            // Done commits the list's checked items as the recipients, replacing the earlier
            // selection.
            selectedToList = newPostListAdapter.getCheckedItems();
            updateOnSelectingVisibility(false);


            updateLocationShare();

            if (tempTagsArray != null)
                tempTagsArray.clear();
        });
        final View.OnClickListener selectingListener = v -> {
            tempSelectedToList = new ArrayList<>(selectedToList);
            updateDoneButtonEnable();

            updateOnSelectingVisibility(!toArrow.isSelected(), false);

        };
        // Text still typed in the to field is first turned into a recipient, if it is a valid
        // email, and then cleared before the list opens.
        toArrow.setOnClickListener(view -> {

                    if (giphyBtn.isSelected())
                        showGiphyView(false, true,false);
                    SoftKeyboard.hideKeyBoard(getActivity(), toEditText);

                    singleSelect = false;
                    NewPostListAdapterBase adapter = newPostUserListView.getVisibility() == View.VISIBLE?newPostListAdapter:newPostListAdapterPopup;

                    processEmailQuery(toEditText.getQueryText(), adapter);
                    toEditText.removeQueryText();

                    selectingListener.onClick(toSelectedTextView);

                }
        );
        toSelectedTextView.setOnClickListener(v -> {
            // With giphy open, single-select waits 300 ms so it runs after the giphy view is
            // hidden.
            Runnable click = () -> {
                singleSelect = true;
                tempSelectedToList = new ArrayList<>(selectedToList);
                updateOnSelectingVisibility(!toArrow.isSelected(), true, false);

            };
            if (giphyBtn.isSelected()) {
                showGiphyView(false, true,false);
                toArrow.postDelayed(click, 300);
            } else {

                click.run();
            }
        });
        messageBox.setOnFocusChangeListener((view, hasFocus) -> {
            // Moving into the message box converts a half-typed recipient query and closes the
            // popup list.
            if (hasFocus){
                String query = toEditText.getQueryText();
                if(query!= null) {
                    query = query.trim();
                    if (!query.isEmpty()) {
                        NewPostListAdapterBase adapter = newPostUserListView.getVisibility() == View.VISIBLE?newPostListAdapter:newPostListAdapterPopup;
                        processEmailQuery(query, adapter);
                    }
                }

                if (toEditText.getVisibility() == View.VISIBLE)
                    hidePopupListAndRelatedTextViews();
            }
            else {
                // Leaving the message box runs the block-word check only when the text is
                // non-empty and its HTML has changed.
                if ((messageBox.getText().toString().isEmpty())) {
                    return;
                }
                if (oldMessageString.equals(messageBox.getText(RTFormat.HTML)))
                    return;

                BlockWordUtil.comapreEditableWithBlockListwithoutspace(messageBox.getText(), messageBox);
            }
        });
        // Any inserted text starting with a newline is dropped, so Enter never adds a line to the
        // to field. A newline later in a pasted chunk is not checked.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (source.length() > 0) {
                char firstChar = source.charAt(start);
                if (firstChar == '\n') {
                    return "";
                }
            }
            return null;
        };
        toEditText.setFilters(new InputFilter[]{filter});
        toEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the to field reaches three lines, its scroll view is capped at three line
                // heights, and further recipients scroll.
                if (toEditText.getLineCount() == 3) {
                    toEditTextScrollView.setMaxHeight(3 * toEditText.getLineHeight());
                }

                if (frag != null) {
                    frag.onCloseDropDown();
                }
                if (isToUpdate){
                   updateShareBtnEnable();
                }
            }
        });
        toEditText.addListener(new TaggedEditText.Listener() {

            @Override
            public void tagAdded(Object tagObject) {
                updateUi();
            }

            @Override
            public void tagRemoved(Object tagObject) {
                newPostListAdapter.setChecked((ShareBase) tagObject, false);
                newPostListAdapter.notifyDataSetChanged();
                updateDoneButtonEnable();
                updateUi();

                // Share type 1 is cast to Group. If nothing is left checked and that group has no
                // auto location sharing, location is left alone. With nothing checked and share
                // type 0, nothing is updated either.
                if (newPostListAdapter.getCheckedItems().isEmpty() && ((ShareBase) tagObject).getShareType() == 1 && !((Group) tagObject).getAuto_share_location()) {
                    return;

                } else if (!newPostListAdapter.getCheckedItems().isEmpty() || ((ShareBase) tagObject).getShareType() != 0) {

                    updateLocationShare();

                    updateToSelectedTextView();
                }
            }

            @Override
            public void tagAddedAll() {

            }

            @Override
            public void queryChanged(String query) {
                if (query != null && !query.trim().isEmpty()) {
                    query = query.trim();
                    if (query.endsWith(",") && query.length() > 1) {
                        query = query.substring(0, query.length() - 1);
                        query = query.trim();
                        NewPostListAdapterBase adapter = newPostUserListView.getVisibility() == View.VISIBLE?newPostListAdapter:newPostListAdapterPopup;
                        boolean valid = processEmailQuery(query, adapter);
                        if (valid) {
                            return;
                        }
                        if (toEditText.getVisibility() == View.VISIBLE) {
                            toEditText.clearSelected();
                            toEditText.removeQueryText();
                            query = "";
                        }
                    }
                }

                if (newPostUserListView.getVisibility() == View.VISIBLE) {
                    final String finalQueryString = query;
                    // A non-empty query automatically opens single-select mode, unless selection
                    // is already on.
                    newPostListAdapter.performFiltering(query, (s, k) -> {

                        if (finalQueryString != null && !finalQueryString.trim().isEmpty()) {
                            if (!isSelecting) {
                                singleSelect = true;
                                tempSelectedToList = new ArrayList<>(selectedToList);
                                updateOnSelectingVisibility(!toArrow.isSelected(), true, false);

                            }
                        }
                    });
                } else {
                    final String finalQueryString = query;
                    newPostListAdapterPopup.performFiltering(query, (s, k) -> {

                        if (finalQueryString != null && !finalQueryString.trim().isEmpty()) {
                            if (!isSelecting) {
                                singleSelect = true;
                                tempSelectedToList = new ArrayList<>(selectedToList);
                                updateOnSelectingVisibility(!toArrow.isSelected(), true, false);

                            }
                        }
                        // The popup is resized after each filter because its row count changes.
                        updateNewPostUserListViewPopupContainer();
                    });
                }
            }
        });
        atMentoinBtn.setOnClickListener(view -> {
            if (giphyBtn.isSelected())
                showGiphyView(false, true);


            int messageSelectionEnd = messageBox.getSelectionEnd();
            if (((messageSelectionEnd == 0) || (messageBox.getText().charAt(messageSelectionEnd - 1) != '@')) && messageBox.hasFocus()) {
                messageBox.getText().insert(messageSelectionEnd, "@");
            } else if (messageBoxTitle.hasFocus()) {

                int messageSelectionEndTitle = messageBoxTitle.getSelectionEnd();
                messageBoxTitle.getText().insert(messageSelectionEndTitle, "@");
            }
        });

        // Inserts "@" only in the focused message box and not directly after another "@".
        atMentoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giphyBtn.isSelected())
                    showGiphyView(false, true);


                int messageSelectionEnd = messageBox.getSelectionEnd();
                if ((messageSelectionEnd == 0) || (messageBox.getText().charAt(messageSelectionEnd - 1) != '@')) {
                    if (messageBox.hasFocus())
                        messageBox.getText().insert(messageSelectionEnd, "@");
                }
            }
        });

        hashTagBtn.setOnClickListener(view -> {

            if (giphyBtn.isSelected())
                showGiphyView(false, true);

            if (messageBox.hasFocus()) {
                int messageSelectionEnd = messageBox.getSelectionEnd();
                messageBox.getText().insert(messageSelectionEnd, "#");
            }else if(messageBoxTitle.hasFocus()){
                int messageSelectionEnd = messageBoxTitle.getSelectionEnd();
                messageBoxTitle.getText().insert(messageSelectionEnd, "#");
            }



        });

        View.OnClickListener attachClickListener = v -> {

            if (parentActivity != null && !parentActivity.isFinishing()) {
                if (giphyBtn.isSelected())
                    giphyBtn.performClick();

                // Attachments are capped at 30. An open giphy view is toggled shut first through
                // its own click handler.
                if (files.size() < 30) {
                    parentActivity.runOnUiThread(() -> FileSelectionManager.getInstance(parentActivity).pickFile(this, isLink,isPollSelected));
                    isPostShared = true;
                } else {
                    showFileLimitDialog();

                }
            }
        };

        attachBtn.setOnClickListener(attachClickListener);
        cameraBtn.setOnClickListener(v -> {

            if (giphyBtn.isSelected())
                giphyBtn.performClick();

            FileSelectionManager.getInstance(getActivity()).captureImage(this,isPollSelected);
            isPostShared = true;
        });
        location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With group auto location sharing, non-admins cannot toggle location once it is
                // shown or while editing an existing note. Even admins cannot on a note created by
                // another user.
                isShareLocationEnable = false;
                checkIfAdminOfGroup();
                //if share location is enable for group and location is already shown
                if (isAutoLocationShareEnable && locationisShown && !isAdmin) {
                    return;
                }
                if (!isAdmin && noteResponse != null && isAutoLocationShareEnable) {
                    return;
                }
                //if share location is enable for group and the note was created by another user
                if (noteResponse != null && isAutoLocationShareEnable && !(noteResponse.getItem().getCreatedBy().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId()))) {
                    return;
                }

                // Turning location off clears the address and coordinates. Turning it on needs
                // device location enabled, or else the settings dialog is shown.
                if (locationisShown) {
                    addressStr = "";
                    latStr = "";
                    lngStr = "";
                    locationmodel = null;
                    location_container.setVisibility(View.GONE);
                    locationisShown = false;
                    location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.locationbtn_grey));
                    locationEditingisEanabled = true;
                } else {
                    isShareLocationEnable = true;
                    if (LocationHelper.isLocationEnabled(getActivity())) {
                        updateLocationUI();
                    } else {
                        ((ConvoMain)getActivity()).showSettingDialog();


                    }
                }
                if (!isPollSelected) {
                    updateShareBtnEnable();
                }
            }
        });
        giphyBtn.setOnClickListener(view -> {
            // Opening giphy counts against the 30-file limit, but closing it is always allowed.
            if (!giphyBtn.isSelected() && files.size()>=30){
                showFileLimitDialog();
            }
            else {
                showGiphyView(!giphyBtn.isSelected(), true);
                if (toEditText.getVisibility() == View.VISIBLE)
                    hidePopupListAndRelatedTextViews();
                MixPanelEventSender.sendTapGifButtonEvent("Compose", giphyBtn.isSelected());
            }
        });
        optionsButton.setOnClickListener(v -> {
            ConvoInstanceFactory privacyOptionsCompose = ConvoInstanceFactory.getInstance(parentActivity);
            // Poll positions are shifted one level. Position 0 gives 3 for a poll and 7 otherwise,
            // position 1 gives 1 or 3, and position 2 gives 1 for both. Position 3 only toggles
            // enable_sharing.
            if(isPollSelected && permissions == 7)
                permissions = 3;

            privacyOptionsCompose.getFeedManager().sharingPreferencesUpdate(noteId, permissions,isPollSelected, enable_sharing, position -> {
                switch (position) {
                    case 0:
                        if(isPollSelected)
                            permissions = 3;
                        else
                            permissions = 7;
                        break;
                    case 1:
                        if(isPollSelected)
                            permissions = 1;
                        else
                            permissions = 3;
                        break;
                    case 2:
                        permissions = 1;
                        break;
                    case 3:
                        if(enable_sharing == 1)
                            enable_sharing = 0;
                        else
                            enable_sharing = 1;
                        break;
                }
            });
        });
        newPostUserListView.setOnItemClickListener((parent, view, position, id) -> {
            ShareBase item = (ShareBase) newPostListAdapter.getItem(position);
            // Locked (mentioned) recipients cannot be unchecked from the list, but the to field is
            // still shown and the caret still moved to its end.
            if (!toEditText.isLocked(item)) {
                newPostListAdapter.isChecked(item);
                newPostListAdapter.setChecked(item, !newPostListAdapter.isChecked(item));

                if (newPostListAdapter.isChecked(item)) {
                    toEditText.addTag(item, false);
                    tempTagsArray.add(item);
                } else {
                    toEditText.removeTag(item);
                    tempTagsArray.remove(item);
                }

                newPostListAdapter.notifyDataSetChanged();
                updateDoneButtonEnable();
                updateLocationTag(item);
            }
            if (toEditText.getVisibility() == View.GONE) {
                toEditText.setVisibility(View.VISIBLE);
            }
            toSelectedTextView.setVisibility(View.GONE);
            toEditText.setSelection(toEditText.getText().length());
        });
        newPostUserListViewPopup.setOnItemClickListener((parent, view, position, id) -> itemChecked((ShareBase) newPostListAdapterPopup.getItem(position)));
        newPostUserListView.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any list scroll hides the keyboard so more rows are visible.
                if (scrollState != SCROLL_STATE_IDLE)
                    SoftKeyboard.hideKeyboard();
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header reads RECENT up to the adapter's other position. After that it is the
                // imported contacts label when the first visible item is a Contact, and OTHERS for
                // anything else.
                if (firstVisibleItem <= newPostListAdapter.getOtherTVPosition()) {
                    separator.setText("RECENT");
                } else {
                    if (newPostListAdapter.getItem(firstVisibleItem) instanceof Contact) {
                        separator.setText(getContext().getString(R.string.imported_contacts_separator));
                    } else {
                        separator.setText("OTHERS");
                    }
                }
            }
        });
    }

}
