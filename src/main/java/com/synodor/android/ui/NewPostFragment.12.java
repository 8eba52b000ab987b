package com.synodor.android.ui;
import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.emailIntegtration.model.IntegrationResponseModel;
import com.synodor.android.emailIntegtration.model.Integrations;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FeedManagerListenerAdapter;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.link.LinkSummaryResponse;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.fragments.ReminderDialog;
import com.synodor.android.ui.interfaces.OnReminderListener;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.ThemeUtil;
import com.synodor.rtc.delegate.RTCommunicationManagerEventListener;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.rtc.model.Lock;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.toolbar.RTToolbarImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewPostFragment
        extends ConvoBaseFragment
        implements FileSelectionManagerCallback,
        NetworkConnectivityListener, ShareBaseManagerCallback,
        GroupManagerListener, UpdateShareBtnListner, OnReminderTimeListener,
        AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {

    private static final String LOG_TAG = NewPostFragment.class.getSimpleName();

    /**
     * This is the post's permission value. isDataChanged compares it with the note's value, or
     * with 7 for a new post.
     */
    private int permissions = 7;

    private PutLink link;

    public String addressStr;

    private boolean isLink;


    private MultiAutoCompleteTextView messageBox;

    private MultiAutoCompleteTextView messageBoxTitle;

    RTToolbarImageButton bold;
    RTToolbarImageButton italic;
    RTToolbarImageButton underline;
    RTToolbarImageButton strikeThrough;
    RTToolbarImageButton fontColor;
    RTToolbarImageButton bullet;
    RTToolbarImageButton number;
    RTToolbarImageButton linkview;

    SwitchCompat post_ack_switch;

    LinearLayout post_ack_layout;

    LinearLayout post_ack_reminder_layout;

    TextView reminderTimeTV;

    ArrayList<String> reminderArrayList;
    public Context context;
    View post_ack_divider;
    private ImageView beta_mob;

    private HorizontalScrollView imageCarouselNewPost;

    RTCommunicationManager rtCommunicationManager;


    private TaggedEditText toEditText;
    private ImageButton pollBtn;
    private ImageButton emailBtn;
    EmailIntegrationManager emailIntegrationManager;
    LocationModel locationmodel;

    private List<ShareBase> defaultTo;
    private List<ShareBase> selectedToList;
    private boolean singleSelect = false;

    /**
     * This is cleared whenever a feed detail callback finishes.
     */
    private boolean revisionNoCheckPending = false;


    NoteResponse noteResponse;

    private List<File> files = new ArrayList<>();
    boolean isFilesUpdated, isPostShared;
    private boolean flagTextChange = false; //this will decide if text for note is changed or not

    /**
     * These are baselines for isDataChanged. A new post starts from empty strings.
     */
    private String oldMessageString = "";
    private String oldTitleString = "";

    private boolean isComposeEmailPressed = false;


    OnReminderListener onReminderListener;

    private void hideShowPostAck(int isHide) {
        if (ThemeUtil.isIsPosAckEnabled() && LoginInformation.getCurrentLoginData().getCanUserCreateAckPosts()) {
            // The ack controls apply only to a new post (no noteResponse) or to a draft, and only
            // when both the theme and the user's login allow ack posts.
            if (noteResponse == null ||
                    (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() == 1)) {
                post_ack_layout.setVisibility(isHide);
                post_ack_divider.setVisibility(isHide);
                // The reminder row shows only when the ack switch is on and the ack row itself is
                // being shown.
                if (post_ack_switch.isChecked() && isHide == View.VISIBLE) {
                    post_ack_reminder_layout.setVisibility(View.VISIBLE);
                } else {
                    post_ack_reminder_layout.setVisibility(View.GONE);
                }
                return;
            }
        }
        // On this path only the reminder row and beta_mob are hidden. The ack row keeps whatever
        // visibility it already had.
        post_ack_reminder_layout.setVisibility(View.GONE);
        beta_mob.setVisibility(View.GONE);

    }

    private void adjustAckBar() {
        if (ThemeUtil.isIsPosAckEnabled()) {
            // GONE frees the space when files are attached or on a tablet. INVISIBLE keeps the
            // space reserved on phones without files.
            if (files.size() > 0 || DeviceUtils.isTablet()) {
                beta_mob.setVisibility(View.GONE);
            } else {
                beta_mob.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showReminderOptions() {
        final ArrayList<String> optionsList= new ArrayList<>();
        optionsList.add("Custom");
        optionsList.add("1 Day");
        optionsList.add("2 Day");
        optionsList.add("Never");
        optionsList.add("Cancel");
        String[] options = optionsList.toArray(new String[optionsList.size()]);

        ConvoOptionsDialog convoOptionsDialog = new ConvoOptionsDialog(context);
        convoOptionsDialog.setTypeface(FontsUtil.openSansReg);

        convoOptionsDialog.setItems(options, new ConvoOptionsDialog.OnClickListener() {
            @Override
            public void onClick(int which) {
                // Index 4 ("Cancel") matches no case, so the current reminder label is kept.
                switch (which){
                    case 0:
                        ReminderDialog reminderDialog= new ReminderDialog();
                        reminderDialog.setOnReminderListener(NewPostFragment.this.onReminderListener);
                        reminderDialog.setArrayList(reminderArrayList);
                        reminderDialog.show(getActivity().getSupportFragmentManager(),"reminderDialog");
                        break;
                    case 1:
                        // Preset day options are stored as hours, so 1 Day becomes "24:00".
                        reminderTimeTV.setText("24:00");
                        break;
                    case 2:
                        reminderTimeTV.setText("48:00");
                        break;
                    case 3:
                        reminderTimeTV.setText("Never");
                        break;
                }
            }
        });
        convoOptionsDialog.show();

    }

    private void reminderListener(){
        // A custom pick of 5 becomes "5:00", which getReminderHours reads back as 5.
        onReminderListener = selectedTime -> reminderTimeTV.setText(selectedTime + ":00");
    }

    /**
     * Reads the hours before the colon, so "24:00" gives 24 and "48:00" gives 48. The label must
     * start with a number, because "Never" has no numeric part for parseInt.
     */
    private int getReminderHours(){
       String[] strings=reminderTimeTV.getText().toString().split(":");
       return Integer.parseInt(strings[0]);
    }

    private boolean isNewReceiptAdded() {
        // Locked chips are the recipients the post already had. Any unlocked one is newly added.
        // An empty list gives false.
        for (ShareBase shareBase : selectedToList) {
            if (!toEditText.isLocked(shareBase)) {
                return true;
            }
        }
        return false;
    }

    private class LinkSummaryListenerImpl implements NoteManager.LinkSummaryListener {

        String linkString = null;

        private LinkSummaryListenerImpl(String linkString) {
            this.linkString = linkString;
        }

        @Override
        public void responseSuccess(LinkSummaryResponse linkSummaryResponse) {
            // The summary can return after the fragment's UI is gone, so views are touched only
            // while it is active.
            if (!isFragmentUIActive()) {
                return;
            }
            Log.v("NewPostFragment", "responseSuccess");
            isLink = true;
            link.setLinkProperty(linkSummaryResponse);

            setLinkResolutionData(linkSummaryResponse);

            updateForLink(true);

            // A resolved link disables rich-text formatting, the poll button and the ack controls.
            bold.setEnabled(false);
            italic.setEnabled(false);
            underline.setEnabled(false);
            strikeThrough.setEnabled(false);
            fontColor.setEnabled(false);
            bullet.setEnabled(false);
            number.setEnabled(false);
            linkview.setEnabled(false);
            hideShowPostAck(View.GONE);

            updateShareBtnEnable();
            pollBtn.setEnabled(false);
        }

        @Override
        public void responseFailed(String errorString) {
            if (!isFragmentUIActive()) {
                return;
            }
            setLinkResolutionErrorUI(linkString);
        }
    }


    private boolean isSaveAsDraft() {
        // A draft is offered only when the title or body has non-whitespace text and the post has
        // not been shared.
        if (messageBox.getText().toString().trim().length() > 0 ||
                messageBoxTitle.getText().toString().trim().length() > 0) {
            if (!isPostShared && !isPostShared) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean isDataChanged() {

        String address = "";
        // For a new post, the baseline address is the picked location's title, but only if its
        // title and coordinates are all present. Otherwise the baseline stays "".
        if (noteResponse == null && locationmodel != null && locationmodel.getTitle() != null && locationmodel.getLat() != null && locationmodel.getLng() != null) {
            address = locationmodel.getTitle();
        } else if (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getLocation() != null) {
            address = noteResponse.getItem().getLocation().getTitle();
        }

        boolean isPostAck = false;
        // These defaults are for a new post and must match the field's initial 7, or an untouched
        // new post would count as changed. For an existing note, the note's own values become the
        // baseline.
        int permissions = 7;
        if (noteResponse != null && noteResponse.getItem() != null) {
            isPostAck = noteResponse.getItem().getIs_acknowledge_post();
            permissions = noteResponse.getItem().getPermissions();
        }

        // The body is compared as HTML, so a formatting-only edit counts as a change. Text
        // comparisons ignore case. The address is compared only when a location has been picked.
        return !oldMessageString.equalsIgnoreCase(messageBox.getText(RTFormat.HTML)) ||
                !oldTitleString.equalsIgnoreCase(messageBoxTitle.getText().toString()) ||
                isFilesUpdated ||
                flagTextChange ||
                ((locationmodel != null) && !addressStr.equalsIgnoreCase(address)) ||
                !selectedToList.equals(defaultTo) ||
                isPostAck != post_ack_switch.isChecked() ||
                permissions != this.permissions;

    }

    private void setUpViewsForTab() {
        if (DeviceUtils.isTablet()) {
            // On tablets the image carousel is placed above the ack divider. The layout params are
            // changed in place.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageCarouselNewPost.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, post_ack_divider.getId());
        }
    }

    private void updateForLink(boolean isLink) {
    }


    private void showEmailIntegrationDialog() {
        // This expects a cached integration response with data, which GetIntegrations fetches
        // beforehand.
        final ArrayList<Integrations> integrationsList = emailIntegrationManager.getIntegrationResponseModel().getIntegrationData().getIntegrations();
        ConvoOptionsDialog convoOptionsDialog = new ConvoOptionsDialog(getContext());
        convoOptionsDialog.setEmailIntegrationOptions(integrationsList, which -> {

            // A valid integration opens the email composer and cancels this post. An invalid one
            // shows an error instead.
            if (integrationsList.get(which).isValidIntegration()) {
                //open fragment new email fragment
                ConvoMain.showIntegrationEmailFragment(true, integrationsList.get(which));
                NewPostFragment.this.cancel(singleSelect);

            } else {
                DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                // The pressed state and the grey icon are reset so the email button can be tapped
                // again.
                isComposeEmailPressed = false;
                emailBtn.setImageResource(R.drawable_2.ic_mail_gray);
            }

        });
        convoOptionsDialog.setOnCancelListener(dialogInterface -> {
            isComposeEmailPressed = false;
            emailBtn.setImageResource(R.drawable_2.ic_mail_gray);
        });
        convoOptionsDialog.show();
    }



    private void GetIntegrations() {
        IntegrationResponseModel integrationResponseModel = emailIntegrationManager.getIntegrationResponseModel();

        // A fetch happens when nothing is cached or the cached list is empty. A cached model with
        // null data or a null list is left as it is.
        if (integrationResponseModel == null) {
            emailIntegrationManager.getEmailIntegrations();
        } else if (integrationResponseModel != null && integrationResponseModel.getIntegrationData() != null && integrationResponseModel.getIntegrationData().getIntegrations() != null
                && integrationResponseModel.getIntegrationData().getIntegrations().size() == 0) {
            emailIntegrationManager.getEmailIntegrations();
        }
    }


    public class RTCommunicationManagerEventListenerImpl implements RTCommunicationManagerEventListener {

        @Override
        public void disconnected() {
            Log.d(LOG_TAG, "RTC connected");
        }

        @Override
        public void connected() {
            if (NewPostFragment.this.noteResponse != null && NewPostFragment.this.rtCommunicationManager != null) {
                Lock lock = NewPostFragment.this.rtCommunicationManager.queryLock(NewPostFragment.this.noteResponse.getResourceId());
                // For an existing note, a status-30 lock is acquired and queried again, and the
                // result arrives through acquireLockResult.
                if (lock != null && lock.getStatus() == 30) {
                    NewPostFragment.this.rtCommunicationManager.acquireLock(NewPostFragment.this.noteResponse.getResourceId());
                    NewPostFragment.this.rtCommunicationManager.queryLock(NewPostFragment.this.noteResponse.getResourceId());
                }
            }
        }

        @Override
        public void acquireLockResult(Lock lock) {
            // Only status 1 enables the share button's colour. Every other status leaves it
            // disabled.
            if (lock.getStatus() == 1) {
                setShareBtnColor(true);
            } else {
                setShareBtnColor(false);
            }
        }

        @Override
        public void resourceLocked(Lock lock) {
            // The user sees who holds the lock before the editor closes.
            postAlreadyLockedAlert(lock);
            closeFragment();
        }

        @Override
        public void resourceReleased(Lock lock) {

        }
    }

    void finishViewWithObsoleteDialog() {
    }

    @Override
    public void didReady(GroupManager groupManager) {

    }

    @Override
    public void groupsRefreshed(boolean hasError) {

    }

    @Override
    public void duplicateGroupsInfoLoaded(GroupManager groupManager, List<GroupDetail> groups, boolean success) {

    }


    @Override
    public void groupsBecameInaccessible(GroupManager groupManager, List<Group> groups) {

    }

    @Override
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> addedGroups, List<Group> removedGroups, List<Group> updatedGroups, String error) {

    }

    @Override
    public void groupCreateFailure(GroupManager groupManager, int statusCode) {

    }

    @Override
    public void groupCreateSuccess(GroupManager groupManager, Group group) {

    }

    @Override
    public void groupDetailsLoaded(GroupManager groupManager, GroupDetail groupDetail) {

    }

    @Override
    public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success, GroupDetailUpdateRequest detailUpdateRequest) {

    }

    @Override
    public void onSelectionDialogShown() {

    }

    @Override
    public void onSelectionDialogDismissed() {

    }

    @Override
    public void onDeleteGroupResult(GroupManager groupManager, String s, boolean b) {

    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail) {

    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String s, Map<String, PotentialMember> map, boolean b) {

    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String s, boolean b, String s1) {

    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String s, String s1, boolean b) {

    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String s, boolean b) {

    }

    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String s, boolean b) {

    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> groups) {

    }

    @Override
    public void onFileSelectionDismissed() {

    }



    @Override
    public boolean isBottomBarAllowed() {
        // The bottom bar is hidden while composing.
        return false;
    }

    @Override
    public void onReminderTimeFailure() {

    }

    @Override
    public void onGetIntegrationsFailed() {

    }

    @Override
    public void onEnableSharingUpdate(int permissions) {

    }

    @Override
    public void onDefaultPermissionUpdate(int permission) {

    }

    @Override
    public void onConnectionQualityChange(InternetSpeedTestManager.ConnectionQuality connectionQuality, double connectionSpeedMbps) {

    }

    class FeedManagerListener extends FeedManagerListenerAdapter {
        @Override
        public void onFeedItemDetailLoaded(DetailResponse detailResponse) {

            // Only a detail for the same resource that is no longer a draft is checked, so updates
            // to other items or to drafts are ignored.
            if (NewPostFragment.this.noteResponse != null && detailResponse != null && detailResponse.getResourceId() != null && NewPostFragment.this.noteResponse.getResourceId() != null) {
                if (detailResponse.getResourceId().equals(NewPostFragment.this.noteResponse.getResourceId()) && detailResponse.getItem().getDraft() != 1) {
                    if (detailResponse instanceof NoteResponse) {
                        NoteResponse latestNote = (NoteResponse) detailResponse;
                        String latestRevisionNo = latestNote.getItem().getRevisionNo();
                        String oldRevisionNo = NewPostFragment.this.noteResponse.getItem().getRevisionNo();
                        // Revision numbers are compared as integers, so a held "4" against a
                        // latest "5" means another user has saved since this editor loaded, and
                        // editing is blocked. Both strings must be non-empty before parsing.
                        if (!latestRevisionNo.isEmpty() && !oldRevisionNo.isEmpty() && Integer.parseInt(latestRevisionNo) > Integer.parseInt(oldRevisionNo)) {
                            if (NewPostFragment.this.getActivity() != null) {
                                DialogsUtil.showAlertDialog(NewPostFragment.this.getActivity(), "Note locked", "Sorry, you can not edit a post when it was already updated by another user.");
                                finishViewWithObsoleteDialog();
                                setShareBtnColor(false);
                            }
                        } else {
                            // The revision is not newer, so the lock decides. Status 30 triggers
                            // an acquire, and any other status except 1 shows the locked alert and
                            // greys the share button.
                            Lock lock = rtCommunicationManager.queryLock(latestNote.getResourceId());
                            if (lock != null && lock.getStatus() == 30) {
                                rtCommunicationManager.acquireLock(latestNote.getResourceId());
                            } else if (lock != null && lock.getStatus() != 1 && NewPostFragment.this.getActivity() != null) {
                                DialogsUtil.showAlertDialog(NewPostFragment.this.getActivity(), "Note locked", "Sorry, you can not edit a post when it was already updated by another user.");
                                setShareBtnColor(false);
                            }
                        }
                    }
                }
            }
            // The pending flag is cleared on every callback, including ones that matched nothing,
            // so a later check is never left blocked.
            revisionNoCheckPending = false;
        }

    }


}
