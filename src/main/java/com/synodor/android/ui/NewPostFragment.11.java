package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.NoteConfirmationListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.model.file.File;
import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.poll.fragment.PollCreateFragment;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.adapter.NewPostListAdapterPopup;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.NoteConfirmationDialog;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.Constants;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.ThemeUtil;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.rtc.model.Lock;
import com.synodor.xmpp.listeners.GroupManagerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment composes a new post or edits an existing one (`noteResponse`). Location, polls,
 * acknowledgement, attachments and connectivity changes all feed into whether the share button is
 * enabled.
 */
public class NewPostFragment extends ConvoBaseFragment implements FileSelectionManagerCallback,
        NetworkConnectivityListener, ShareBaseManagerCallback, GroupManagerListener, UpdateShareBtnListner,
        OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {

    private ImageView beta_mob;

    private boolean isSelecting = false;
    public ImageButton location_btn;
    public View locationspiner;
    LocationModel locationmodel;


    public RelativeLayout location_container;
    public TextView atTxt;


    public TextView addresstxt;


    public boolean locationisShown = false;
    NoteConfirmationDialog noteConfirmationDialog;
    PermissionUtilsMap permissionUtils;
    public Context context;
    public ArrayList<String> permissionsArray = new ArrayList<String>();
    public String addressStr;
    public String latStr;
    public String lngStr;
    LinearLayout post_ack_layout;

    SwitchCompat post_ack_switch;
    LinearLayout post_ack_reminder_layout;
    EmailIntegrationManager emailIntegrationManager;
    RTCommunicationManager rtCommunicationManager;
    private RelativeLayout bottomBarInnerContainer;
    private boolean isPollSelected = false;
    boolean isShareLocationEnable = false;
    View post_ack_divider;
    PollCreateFragment frag;
    private ConnectivityStatusStrip connectivityStatusStrip;
    private boolean revisionNoCheckPending = false;
    private NewPostListAdapterPopup newPostListAdapterPopup;
    private TextView titleTextView;
    private ImageButton cameraBtn;
    private com.synodor.android.ui.widget.ImageButton attachBtn;
    private ImageButton giphyBtn;
    private Button optionsButton;
    private ImageButton pollBtn;
    private ImageButton atMentoinBtn;
    private ImageButton hashTagBtn;
    LinearLayout imageCarouselLayout;
    private Button shareBtn;
    private MultiAutoCompleteTextView messageBox;
    private MultiAutoCompleteTextView messageBoxTitle;
    private LinearLayout pollContainer;
    private LinearLayout poll_layout;
    private TaggedEditText toEditText;
    private Activity parentActivity;
    private List<File> files = new ArrayList<>();
    private AlertDialog cancelConfirmDialog;
    AlertDialog filesLimitDialog;
    private boolean isPollButtonClick = false;
    private int locationClickCount = 0;
    boolean isPostShared;
    private boolean isAutoLocationShareEnable = false;
    private boolean isAdmin = false;
    private boolean isPermissionDenied = false;
    private boolean locationEditingisEanabled = true;
    private boolean isGiffyButtonClick = false;
    private NoteManager noteManager;
    NoteResponse noteResponse;
    private boolean isLink;
    private boolean isCancelPressed = false;

    private void initCancelConfirmDialogDraft() {
        noteConfirmationDialog = new NoteConfirmationDialog(getContext(), new NoteConfirmationListener() {
            @Override
            public void onClickDiscardPost() {
                // The flag is set before closing, so it is already true while the fragment shuts
                // down.
                isPostShared = true;
                cancelNewPost();
            }

            @Override
            public void onClickDraftPost() {
                // The flag is set before saving the draft, matching the discard path.
                isPostShared = true;
                draftCall(true);
                noteConfirmationDialog.dismiss();
            }
        });
        noteConfirmationDialog.show();
        // Both input fields are hidden from the keyboard, because either may have focus.
        SoftKeyboard.hideKeyBoard(getActivity(), toEditText);
        SoftKeyboard.hideKeyBoard(getActivity(), messageBox);

    }

    private void cancelConfirm() {
        // Only a new, non-link post is offered a draft. Saved posts and links get the discard-only
        // dialog.
        if (noteResponse == null&&!isLink) {
            initCancelConfirmDialogDraft();
        } else {
            initCancelConfirmDialog();
            if (!cancelConfirmDialog.isShowing()) {
                cancelConfirmDialog.show();
                // The button is recoloured after `show()` because an AlertDialog creates its
                // buttons only when shown.
                cancelConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));
            }
        }
    }

    private void initCancelConfirmDialog() {
        // The dialog is built once and reused on later cancels.
        if (cancelConfirmDialog == null) {
            final String[] buttonLabels = new String[]{"Discard Post", "KEEP EDITING"};
            cancelConfirmDialog = DialogsUtil.buildAlertDialog(getContext(),
                    "Your draft won't be saved. Do you want to discard it anyway?",
                    "Discard Post?",
                    new DialogsUtil.DialogButtons(buttonLabels[1], null, buttonLabels[0]) {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The handler treats 3 as the discard choice. Any other value only
                            // closes the dialog and keeps the post open.
                            if (which == 3) {
                                isPostShared = true;
                                cancelNewPost();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    }
            );
        }
    }

    private void showFileLimitDialog() {
        // Built on first use and reused, so the 30-item message is shown from a single dialog
        // instance.
        if (filesLimitDialog == null) {
            final String[] buttonLabels = new String[]{"Okay"};
            filesLimitDialog = DialogsUtil.buildAlertDialog(getContext(),
                    "You can only add 30 images or files at a time.",
                    null,
                    new DialogsUtil.DialogButtons(buttonLabels[0], null, null) {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 1) {
                                cancelNewPost();
                            }
                            dialog.dismiss();
                        }
                    }
            );
        }
        if (!filesLimitDialog.isShowing()) {
            filesLimitDialog.show();
            filesLimitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));
        }
    }

    private void cancelNewPost() {
        // Uploads are aborted before the list is replaced, so nothing is left uploading for files
        // that are no longer referenced.
        noteManager.abortAllFilesUpload(files);
        files = new ArrayList<>();
        closeFragment();
        MixPanelEventSender.sendPostCancelTapEvent("Getting Started");
        ConvoMain.exitApplicationIfShareExternal();
    }

    private boolean isValidMessageText() {
        return messageBox.getText().toString().trim().length() > 0 || messageBoxTitle.getText().toString().trim().length() > 0;
    }

    public boolean isEmptyNote() {
        // A link counts as content on its own. Text made only of whitespace does not.
        return (!isLink)&&files.size() <= 0 && !isValidMessageText();
    }

    @Override
    public void didReady(ShareBaseManager shareBaseManager) {
        // Without a default share base, nothing is updated.
        if (shareBaseManager.getDefaultSharingShareBase() != null) {
            addDefault(shareBaseManager.getDefaultSharingShareBase());
            updateDefaults();
            updateUi();
            newPostListAdapterPopup.notifyDataSetChanged();
        }
    }

    @Override
    public void shareBaseUpdated(ShareBaseManager shareBaseManager) {
        // Exceptions from the UI refresh are swallowed, so a failed refresh leaves the previous
        // state on screen.
        try {
            updateUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionStatusChanged(NetworkConnectivityManager networkConnectivityManager, boolean isConnected) {
        connectivityStatusStrip.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        if (!isConnected) {
            setShareBtnColor(false);
            // Going offline records a pending check. On reconnect that check must run before the
            // share button is turned on again.
            revisionNoCheckPending = true;
        } else {
            // Integrations are refetched only when a response with data exists and its list is
            // empty. A null response or null data does not trigger a refetch.
            if(emailIntegrationManager.getIntegrationResponseModel()!=null&&emailIntegrationManager.getIntegrationResponseModel().getIntegrationData()!=null&&emailIntegrationManager.getIntegrationResponseModel().getIntegrationData().getIntegrations().size()<1)
                GetIntegrations();

            if (revisionNoCheckPending) {
                ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();

                if (factory != null) {
                    FeedManager feedManager = factory.getFeedManager();
                    // For a saved post, reconnecting reloads its detail. The pending flag stays
                    // set, and the button is not re-enabled here.
                    if (noteResponse != null) {
                        feedManager.loadDetail(noteResponse.getFeedId(), noteResponse.getResourceId(), noteResponse.getResourceType());
                    }
                    else {
                        // For a new post, the check is cleared only once the message box has text.
                        // Until then it stays pending, and text typed only in the title box is not
                        // counted.
                        if(messageBox.getText().length()>0)
                        {
                            setShareBtnColor(true);
                            revisionNoCheckPending = false;
                        }
                    }
                }
            }
            else {
                if(messageBox.getText().length()>0)
                setShareBtnColor(true);
            }
        }
    }

    private void postAlreadyLockedAlert(Lock lock) {
        DialogsUtil.showAlertDialog(getContext(), "Edit locked", "Seems like someone is already editing this post. Please try again later.");

    }

    public void updateAddrses() {
        updateLocationUI();
    }

    public void updateLocationUI() {
        locationspiner.setVisibility(View.VISIBLE);
        locationmodel = new LocationModel();
        location_container.setVisibility(View.VISIBLE);
        permissionUtils = new PermissionUtilsMap(getActivity());
        location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_icon)));
        locationEditingisEanabled = true;
        // When location is shared automatically, non-admins cannot change it. The button shows as
        // disabled.
        if (isAutoLocationShareEnable && !isAdmin) {
            location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_disable)));
            locationEditingisEanabled = false;
        }

        giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
        // A location update closes the GIF view unless a selection is in progress.
        if(!isSelecting)
        {
            showGiphyView(false,true,false);
        }

        // Request code 1 identifies this permission request.
        permissionUtils.check_permission(permissionsArray, "Need GPS permission for getting your location", 1);
    }

    /**
     * Permission denial clears the stored location and records the denial.
     */
    public void permissiondenied() {
        locationisShown = false;
        location_btn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.locationbtn_grey));
        location_container.setVisibility(View.GONE);
        atTxt.setVisibility(View.GONE);
        addressStr = "";
        latStr = "";
        lngStr = "";
        isPermissionDenied = true;

    }

    public void updateAddress(String address, String lat, String lng, boolean isAdmin) {
        // The flag here shadows the field. When it is false, the call does nothing at all. When it
        // is true, the address is forwarded only if location sharing is enabled.
        if(isAdmin) {
            if (!isShareLocationEnable) {
                return;
            } else {
                updateAddress(address, lat, lng);
            }
        }
    }

    public void updateAddress(String address, String lat, String lng) {
        // "failed" is a sentinel address, matched in any case. It clears all location state. A
        // null address throws here.
        if (address.equalsIgnoreCase("failed")) {


            locationisShown = false;
            location_btn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.locationbtn_grey));
            locationEditingisEanabled = true;
            locationspiner.setVisibility(View.GONE);
            atTxt.setVisibility(View.GONE);
            location_container.setVisibility(View.GONE);
            addressStr = "";
            latStr = "";
            lngStr = "";
            if (isAutoLocationShareEnable) {
                // A retry prompt appears only while fewer than two retries have been made. Counts
                // 0 and 1 show it; after two "Try again" taps the count is 2 and failures stay
                // silent.
                if (locationClickCount < 2)
                    showRetryDialog();

            } else {
                Toast.makeText(ConvoMain.context, "Your location could not be fetched, Please try again", Toast.LENGTH_LONG).show();
            }
            return;
        }


        if (!address.equalsIgnoreCase("")) {


            location_container.setBackgroundColor(ContextCompat.getColor(context, R.color.locationbg));

            // The permission and not-fetched messages go into the address text without the "at"
            // label.
            if (address.equalsIgnoreCase(context.getResources().getString(R.string.location_permission_not_granted)) || address.equalsIgnoreCase(context.getResources().getString(R.string.location_not_fetched))) {
                atTxt.setVisibility(View.GONE);
            } else {
                atTxt.setVisibility(View.VISIBLE);
            }
            locationspiner.setVisibility(View.GONE);
            location_container.setVisibility(View.VISIBLE);
            location_btn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.location_icon));
            addresstxt.setText(address);
            addressStr = address;
            latStr = lat;
            lngStr = lng;
            locationisShown = true;
        } else {
            // With an empty address, both coordinates must be non-empty to show anything. For
            // example, lat "12.9" and lng "77.6" display as "lat : 12.9 , lng : 77.6". Otherwise
            // nothing changes and the spinner stays as it was.
            if (!lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {


                location_container.setBackgroundColor(ContextCompat.getColor(context, R.color.locationbg));

                if (address.equalsIgnoreCase(context.getResources().getString(R.string.location_permission_not_granted)) || address.equalsIgnoreCase(context.getResources().getString(R.string.location_not_fetched))) {
                    atTxt.setVisibility(View.GONE);
                } else {
                    atTxt.setVisibility(View.VISIBLE);
                }
                locationspiner.setVisibility(View.GONE);
                location_container.setVisibility(View.VISIBLE);
                location_btn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.location_icon));
                addresstxt.setText("lat : " + lat + " , lng : " + lng);
                addressStr = "lat : " + lat + " , lng : " + lng;
                latStr = lat;
                lngStr = lng;

                locationisShown = true;
            }
        }


    }

    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Location could not be fetched")
                .setCancelable(false)

                .setPositiveButton("Try again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                location_btn.callOnClick();
                                // The count goes up after the click, so the retry that this click
                                // starts still sees the old count if it fails again.
                                locationClickCount++;
                            }
                        });

        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }
    /**
     * A poll carries no attachments. Composing tools are disabled, and pending uploads and the
     * carousel are cleared.
     */
    private void inflatePollFragment(boolean isTextPoll) {
        // This must be set before `hideShowPostAck()` so that the acknowledgement controls are
        // hidden.
        isPollSelected = true;
        hideShowPostAck();
        titleTextView.setText("New Poll");
        messageBox.setVisibility(View.GONE);
        messageBox.setEnabled(false);
        messageBoxTitle.setVisibility(View.GONE);
        frag = new PollCreateFragment(this);
        frag.serNoteManager(noteManager);
        frag.setOpenedFromTab(getOpenedFromTab());
        Bundle bundle = new Bundle();
        bundle.putBoolean(Constants.isTextPoll, isTextPoll);
        frag.setArguments(bundle);
        pollContainer.setVisibility(View.VISIBLE);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.pollContainer, frag)
                .commit();
        poll_layout.setVisibility(View.GONE);
        giphyBtn.setEnabled(false);
        attachBtn.setEnabled(false);
        cameraBtn.setEnabled(false);
        atMentoinBtn.setEnabled(false);
        hashTagBtn.setEnabled(false);
        noteManager.abortAllFilesUpload(files);
        files = new ArrayList<>();
        imageCarouselLayout.removeAllViews();
        imageCarouselLayout.setVisibility(View.GONE);
        optionsButton.setVisibility(View.GONE);
        // The beta marker is shown unless the account key equals "hm", ignoring case.
        if (!LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm"))
            beta_mob.setVisibility(View.VISIBLE);
    }

    private void discardPoll() {
        final String[] buttonLabels = new String[]{"Discard", "Cancel"};
        DialogsUtil.buildAlertDialog(getContext(), "Do you want to discard this poll?", "Discard Poll?",
                new DialogsUtil.DialogButtons(buttonLabels[1], null, buttonLabels[0]) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here 3 discards the poll and 1 cancels. Anything else also just
                        // dismisses.
                        switch (which) {
                            case 1:
                                dialog.dismiss();
                                break;
                            case 3:
                                pollBtn.setImageResource(R.drawable.ic_poll);
                                isPollButtonClick = false;
                                // This is cleared before `hideShowPostAck()` so that the
                                // acknowledgement controls can reappear.
                                isPollSelected = false;
                                hideShowPostAck();
                                beta_mob.setVisibility(View.GONE);
                                adjustAckBar();
                                titleTextView.setText("New Post");
                                messageBox.setVisibility(View.VISIBLE);
                                messageBoxTitle.setVisibility(View.VISIBLE);
                                pollContainer.setVisibility(View.GONE);
                                messageBox.setEnabled(true);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                         .remove(frag).commit();
                                bottomBarInnerContainer.setVisibility(View.VISIBLE);
                                messageBox.requestFocus();
                                giphyBtn.setEnabled(true);
                                attachBtn.setEnabled(true);
                                cameraBtn.setEnabled(true);
                                atMentoinBtn.setEnabled(true);
                                hashTagBtn.setEnabled(true);
                                imageCarouselLayout.setVisibility(View.VISIBLE);
                                optionsButton.setVisibility(View.VISIBLE);
                                // When the poll was discarded as part of cancelling, the whole
                                // fragment closes after the post UI is restored.
                                if (isCancelPressed) {
                                    closeFragment();
                                }
                                break;
                            default:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).show();
    }

    protected boolean isShowBlankView() {
        if (noteResponse != null) {
           // Only saved posts can be deleted or inaccessible. A new post never shows the blank
           // view.
           return ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().isPostDeletedOrNotAccessible(noteResponse.getResourceId());
        }
        return  false;
        }



    private void setShareBtnColor(boolean enabled) {
        try {
            // Only saved, non-draft posts go through the edit lock. New posts and drafts skip it
            // and keep the caller's value. For a locked post the caller's value is replaced
            // entirely, so even `true` becomes `false` when there is no lock.
            if(noteResponse!=null&&noteResponse.getItem()!=null&&noteResponse.getItem().getDraft()!=1) {
                Lock lock = rtCommunicationManager.queryLock(noteResponse.getResourceId());
                // Status 1 and 30 mean the lock is held by this user or can be acquired
                if (lock == null || (lock.getStatus() != 1 && lock.getStatus() != 30)) {
                    enabled = false;
                } else if (lock.getStatus() == 1 || lock.getStatus() == 30) {

                    if (rtCommunicationManager != null && noteResponse != null && lock.getStatus() == 30) {

                        // Status 30 triggers an acquire request here. The button is enabled
                        // straight away, without waiting for the acquire to finish.
                        rtCommunicationManager.acquireLock(noteResponse.getResourceId());
                    }
                    enabled = true;
                }
            }
            if (enabled) {
                shareBtn.setEnabled(enabled);
                shareBtn.setTextColor(getResources().getColor(R.color.white));
            } else {
                shareBtn.setEnabled(enabled);
                shareBtn.setTextColor(getResources().getColor(R.color.white_translucent));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void hideShowPostAck() {
        if (ThemeUtil.isIsPosAckEnabled()) {
            // Acknowledgement controls need all of these: the theme enables them, there is no
            // poll, the user may create acknowledgement posts, and it is neither a link nor a GIF.
            if (poll_layout != null && poll_layout.getVisibility() != View.VISIBLE && !isPollButtonClick &&!isPollSelected&& LoginInformation.getCurrentLoginData().getCanUserCreateAckPosts() && !isLink&&!isGiffyButtonClick) {
                // Only new posts and drafts may set acknowledgement. Published posts fall through
                // and have everything hidden.
                if (noteResponse == null || (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() == 1)) {
                    post_ack_layout.setVisibility(View.VISIBLE);
                    post_ack_divider.setVisibility(View.VISIBLE);
                          // The reminder row follows the switch state.
                          if (post_ack_switch.isChecked()) {
                              post_ack_reminder_layout.setVisibility(View.VISIBLE);
                          } else {
                              post_ack_reminder_layout.setVisibility(View.GONE);
                          }


                    return;
                }
            }
        }
        // Every path that does not return above hides all three acknowledgement views together.
        post_ack_layout.setVisibility(View.GONE);
        post_ack_divider.setVisibility(View.GONE);
        post_ack_reminder_layout.setVisibility(View.GONE);
    }
}
