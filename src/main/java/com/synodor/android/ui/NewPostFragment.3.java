package com.synodor.android.ui;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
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
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.UIUtils;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.onegravity.rteditor.RTManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPostFragment extends ConvoBaseFragment implements
        FileSelectionManagerCallback,
        NetworkConnectivityListener,
        ShareBaseManagerCallback, GroupManagerListener,
        UpdateShareBtnListner, OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {

    private MultiAutoCompleteTextView messageBox;
    private RelativeLayout newPostUserListViewPopupContainer;
    private ListView newPostUserListViewPopup;
    private ListView newPostUserListView;
    private ImageButton toArrow;
    private Button shareBtn;
    private Button doneBtn;
    private ImageButton giphyBtn;
    private GiphyView giphyView;
    /**
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isVisible = false;
    private TaggedEditText toEditText;
    private TextView toSelectedTextView;
    private TextView titleTextView;
    private TextView separator;
    private ImageView lock_icon;
    View disable_to_layout;
    private NewPostListAdapter newPostListAdapter;
    private ShareBaseManager shareBaseManager;
    private UserManager userManager;
    private GroupManager groupManager;
    private Activity parentActivity;
    private RTManager mRTManager;
    private boolean singleSelect = false;
    private boolean isSelecting = false;
    private List<ShareBase> shareBaseList;
    private NetworkConnectivityManager networkConnectivityManager;
    private EditText lastFocusedEditText = null;
    public ImageButton location_btn;
    public boolean locationisShown = false;
    private boolean isAutoLocationShareEnable = false;
    private boolean isLocationDialogShowsOnResume = false;
    private boolean isAdmin = false;
    private boolean isPermissionDenied = false;
    private boolean locationEditingisEanabled = true;
    private boolean isPollSelected = false;
    RTCommunicationManager rtCommunicationManager;
    NoteResponse noteResponse;
    boolean isDraftCallSent;
    private RTCommunicationManagerEventListenerImpl rtCommunicationManagerEventListener;

    private List<String> defaultTextArray;
    private boolean haveProcessedDefaultTextArray;
    private List<ShareBase> defaultTo;
    private List<ShareBase> selectedToList;
    private List<ShareBase> lockedSelectedToList;

    private boolean isLink;

    @Override
    public void onDestroy() {
        // The activity is taken before super.onDestroy() so that mRTManager.onDestroy() at the end
        // can read isFinishing() from it.
        FragmentActivity activity = getActivity();
        super.onDestroy();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Only an edited post has a noteResponse; its resource lock is released and the RTC
        // listener removed only in that case.
        if (noteResponse != null) {
            rtCommunicationManager.releaseLock(noteResponse.getResourceId(), true);
            rtCommunicationManager.removeListener(rtCommunicationManagerEventListener);
        }
        shareBaseManager.unregisterListener(this);
        networkConnectivityManager.unregisterListener(this);
        shareBaseList.clear();
        ConvoMain.showHideBottomBar(true, View.VISIBLE);
        ConvoMain.isBottomBarVisible = false;
        mRTManager.onDestroy(activity.isFinishing());
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // A draft is saved only for a plain post: not for a poll, not for a link, and not if a
        // draft call has already been sent.
        if (isSaveAsDraft() && !isPollSelected &&
                !isLink && !isDraftCallSent) {
            draftCall(false);
        }
        if (ConvoInstanceFactory.getInstance().getNotificationCenterManager() != null) {
            ConvoInstanceFactory.getInstance().getNotificationCenterManager().unregisterACKListener(this);
            ConvoInstanceFactory.getInstance().getNotificationCenterManager().unregisterEnableSharingListener(this);
        }

        if (parentActivity != null && lastFocusedEditText != null) {
            if (getActivity() != null) {
                // The 100 ms delay lets the pause finish first; getActivity() is read again when
                // the runnable runs.
                lastFocusedEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoftKeyboard.hideKeyBoard(getActivity(), lastFocusedEditText);
                    }
                }, 100);

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            ConvoMain convoMain = (ConvoMain) getActivity();
            // Only the fragment ConvoMain reports as current goes on; any other instance returns
            // here without setting isVisible or registering the ACK listener.
            if (!convoMain.isCurrentNewPostFragment()) {
                return;
            }
        }

        isVisible = true;
        if (ConvoInstanceFactory.getInstance() != null &&
                ConvoInstanceFactory.getInstance().getNotificationCenterManager() != null) {
            ConvoInstanceFactory.getInstance().getNotificationCenterManager().registerAckListener(this);
        }

        if (parentActivity != null) {
            ((ConvoMain) parentActivity).showBottomBar(false);
            // Show the keyboard unless the Giphy picker is open, where the picker gets it instead
            if (UIUtils.isPortrait() || DeviceUtils.isTablet()) {
                if (!giphyBtn.isSelected()) {
                    if (lastFocusedEditText != null) {
                        lastFocusedEditText.postDelayed(() -> showKeyboard(lastFocusedEditText, true), 100);
                    }
                } else {
                    giphyView.showKeyboard(true, 100);
                }
            }
        }

        if (newPostListAdapter != null) {
            if (newPostListAdapter.getCheckedItems() != null && newPostListAdapter.getCheckedItems().size() > 0) {
                // Only the last checked recipient decides whether auto location sharing applies.
                ShareBase lastSelectedTo = (ShareBase) newPostListAdapter.getCheckedItems().get(newPostListAdapter.getCheckedItems().size() - 1);
                // The code treats share type 1 as a Group; the cast relies on that.
                if (lastSelectedTo.getShareType() == 1 && ((Group) lastSelectedTo).getAuto_share_location()) {
                    if (isAutoLocationShareEnable && !locationisShown &&
                            !isLocationDialogShowsOnResume && !isPermissionDenied) {
                        // The flag is set before the click, so later resumes do not open the
                        // location dialog again.
                        isLocationDialogShowsOnResume = true;
                        location_btn.callOnClick();
                    }
                }
            }
        }

        ConvoMain.context.hideBottomBar(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments shown or hidden through a transaction get no onPause/onResume calls, so those
        // steps are run here by hand.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }



    public void setDefaultText(List<String> defaults) {
        defaultTextArray = defaults;
    }

    public void addText(String text) {
        messageBox.setText(text);
    }

    public void addDefault(List<ShareBase> shareBaseList) {
        for (ShareBase shareBase : shareBaseList) {
            addDefault(shareBase);
        }
    }

    public void addDefault(ShareBase shareBase) {
        defaultTo.add(shareBase);
    }

    private void updateDefaults() {
        updateDefaults(false);
    }

    private void updateDefaults(boolean disable_to) {
        for (ShareBase shareBase : defaultTo) {
            // Defaults already checked in the adapter are skipped, so calling this again adds no
            // duplicate tags.
            if (!newPostListAdapter.isChecked(shareBase)) {
                this.addTag(shareBase, disable_to);
                updateToTextViewsVisibility(true);
            }
        }

        String text = "";
        // Default text is used only once per fragment. Text file URIs become attachments and the
        // other strings are joined with no separator, e.g. ["Hello", " world"] gives "Hello
        // world". defaultTextArray must be set before the first call.
        if (!haveProcessedDefaultTextArray) {
            for (String str : this.defaultTextArray) {
                if (FileUtils.isTextFileURI(str)) {
                    this.appendFile(str);
                } else {
                    text += str;
                }
            }
            haveProcessedDefaultTextArray = true;
        }

        // An empty result leaves the message box as it is.
        if (!text.isEmpty()) this.messageBox.setText(text);
    }

    public boolean isLink() {
        return isLink;
    }

    public void appendFile(String uri) {
        FileSelectionManager.getInstance(getActivity()).addFile(Uri.parse(uri.trim()), this);
    }

    private void addTag(ShareBase shareBase, boolean disable_to) {
        if (shareBase instanceof Group) {
            Group group = (Group) shareBase;
            // A group is added as a recipient only if members can post in it; otherwise nothing is
            // tagged or checked.
            if (group.getMember_can_post_in_this_group()) {
                selectedToList.add(shareBase);
                toEditText.addTag(shareBase, disable_to);
                newPostListAdapter.setChecked(shareBase, true);
                newPostListAdapter.notifyDataSetChanged();

                if (group.getAuto_share_location() && !isLink) {
                    isAutoLocationShareEnable = true;
                    // isAdmin follows the most recently added auto-share group, not all selected
                    // groups.
                    if (group.isAdmin()) {
                        isAdmin = true;
                    } else {
                        isAdmin = false;
                    }

                    // A non-admin cannot edit an auto-shared location, so the icon shows as
                    // disabled and editing stays off from then on.
                    if (locationisShown && !isAdmin) {
                        location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                                (R.drawable_2.location_disable)));
                        locationEditingisEanabled = false;

                    }
                    if (locationisShown && isAdmin && locationEditingisEanabled) {
                        location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                                (R.drawable_2.location_icon)));
                        locationEditingisEanabled = true;
                    }

                    // The location picker opens on its own only for a new post, and only if it is
                    // not already shown.
                    if (noteResponse == null && !locationisShown && locationEditingisEanabled) {
                        location_btn.callOnClick();
                    }
                }
            }
        } else {
            selectedToList.add(shareBase);
            toEditText.addTag(shareBase, disable_to);
            newPostListAdapter.setChecked(shareBase, true);
            newPostListAdapter.notifyDataSetChanged();

        }

        // Runs for both branches, so a locked item is recorded even when a group was not tagged;
        // the contains check keeps the list free of duplicates.
        if (!lockedSelectedToList.contains(shareBase) && disable_to) lockedSelectedToList.add(shareBase);
        newPostListAdapter.setLockedItems(lockedSelectedToList);
    }

    private void removeTag(Character trigger, Object shareBase) {
        // The recipient stays selected while the message body still mentions it with this trigger.
        if (!messageBox.hasTagged(trigger, shareBase)) {
            newPostListAdapter.setChecked((ShareBase) shareBase, false);
            toEditText.removeTag(shareBase);
            selectedToList.remove(shareBase);
            newPostListAdapter.notifyDataSetChanged();
            updateLocationShare();
            updateToTextViewsVisibility(true);
        }
    }

    private void updateToSelectedTextView() {
        // Posted so that getWidth() is read after layout.
        toSelectedTextView.post(() -> {
            int selectedCount = selectedToList.size();
            if (selectedCount == 0) {
                toSelectedTextView.setText("");
            } else {
                // Counts down from all tags to the most that fit, e.g. for A, B, C: "A, B, C",
                // then "A, B, +1", then "A, +2".
                for (int numberOfTags = selectedCount; numberOfTags > 0; numberOfTags--) {
                    String textViewText = getToTextViewText(numberOfTags); //including the hidden tags count

                    if (toSelectedTextView.getPaint().measureText(textViewText) <= toSelectedTextView.getWidth()) {
                        toSelectedTextView.setText(textViewText);
                        break;
                    } else if (numberOfTags == 1) {
                        // Even a single tag does not fit: shorten its text and add an ellipsis

                        String initialText = "";
                        String endingText = "";
                        // The ", +N" tail is kept whole and only the first name is shortened, e.g.
                        // "Alexander, +2" becomes "Alexand..., +2".
                        if (selectedCount > 1) {
                            int index = textViewText.lastIndexOf(",");
                            initialText = textViewText.substring(0, index);
                            endingText = textViewText.substring(index, textViewText.length());
                        } else {
                            initialText = textViewText;
                        }

                        StringBuilder stringBuilder = new StringBuilder(textViewText);
                        while (!(toSelectedTextView.getPaint().measureText(textViewText) <= toSelectedTextView.getWidth())) {
                            stringBuilder.setLength(0);
                            // Once the name is used up the loop stops, even if the text still does
                            // not fit.
                            if (!TextUtils.isEmpty(initialText)) {
                                initialText = initialText.substring(0, initialText.length() - 1);
                                stringBuilder.append(initialText).append("...").append(endingText);
                                textViewText = stringBuilder.toString();
                            } else {
                                break;
                            }
                        }
                        toSelectedTextView.setText(textViewText);
                    }
                }
            }
        });
    }

    private String getToTextViewText(int numberOfTags) {
        String textViewText = "";
        int selectedCount = selectedToList.size();
        if (selectedCount > 0) {
            boolean canAddDivider;
            for (int i = 0; i < selectedToList.size() && i < numberOfTags; i++) {
                canAddDivider = i != 0;
                // Each recipient is shown by its toString().
                textViewText += (canAddDivider ? ", " : "") + selectedToList.get(i);
            }
            // Recipients not shown are counted in a suffix, e.g. 5 selected with numberOfTags 2
            // gives "A, B, +3".
            if (selectedToList.size() > numberOfTags) {
                textViewText += ", +" + (selectedToList.size() - numberOfTags);
            }
        }
        return textViewText;
    }

    private void updateToTextViewsVisibility(boolean showToSelectedTextView) {
        updateToTextViewsVisibility(showToSelectedTextView, singleSelect);
    }

    private void updateToTextViewsVisibility(boolean showToSelectedTextView, boolean trigger) {
        updateToSelectedTextView();
        // The summary line is hidden while in single-select mode, whatever the caller asks.
        if (showToSelectedTextView && !trigger) {
            toSelectedTextView.setVisibility(View.VISIBLE);
            if (toEditText.getVisibility() == View.VISIBLE) {
                toEditText.setVisibility(View.GONE);
            }
        } else {
            toSelectedTextView.setVisibility(View.GONE);
        }
    }

    private void updateToFieldsVisibility(boolean isSelecting, boolean disable_keyboard) {
        updateToFieldsVisibility(isSelecting, disable_keyboard, true);
    }

    private void updateToFieldsVisibility(boolean isSelecting, boolean disable_keyboard, boolean isTo) {
        updateToTextViewsVisibility(!isSelecting);
        this.isSelecting = isSelecting;
        if (isSelecting) {
            // With isTo false the title and arrow are left as they are.
            if (isTo) {
                titleTextView.setText("Share With");
                toArrow.setVisibility(View.GONE);
            }
            // With disable_keyboard true the share and done buttons keep their current visibility.
            if (!disable_keyboard) {
                shareBtn.setVisibility(View.GONE);
                doneBtn.setVisibility(View.VISIBLE);
            }

            toEditText.setVisibility(View.VISIBLE);

            if (!singleSelect) {
                newPostUserListView.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                newPostUserListViewPopupContainer.setVisibility(View.GONE);
                this.ShareBtnEnable();
            } else {
                newPostUserListView.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                newPostUserListViewPopupContainer.setVisibility(View.VISIBLE);
                newPostUserListViewPopup.setSelection(0);
            }
            showKeyboard(toEditText);
            toEditText.setSelection(toEditText.getText().length());
        } else {
            if (isTo) {
                // An existing noteResponse means an edit, whether or not a poll is selected.
                if (noteResponse == null && !isPollSelected) {
                    titleTextView.setText("New Post");
                } else if (noteResponse == null && isPollSelected) {
                    titleTextView.setText("New Poll");
                } else {
                    titleTextView.setText("Edit Post");
                }
                toArrow.setVisibility(View.VISIBLE);
            }
            if (!disable_keyboard) {
                shareBtn.setVisibility(View.VISIBLE);
                doneBtn.setVisibility(View.GONE);
            }
            // In single-select mode the To field stays visible and keeps the focus.
            if (!singleSelect) {
                toEditText.setVisibility(View.GONE);
                showKeyboard(messageBox);
            } else {
                showKeyboard(toEditText);
            }


            newPostUserListView.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            newPostUserListViewPopupContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Requires noteResponse; it is read without a null check.
     */
    private void setDisable_to_layout() {
        lock_icon.setVisibility(View.VISIBLE);
        disable_to_layout.setVisibility(View.VISIBLE);
        messageBox.showDisableSharingMessage(true);
        final List<Object> shareBases = new ArrayList<>();
        Map<Character, List<Object>> s = new HashMap<>();

        // Mappings whose user or group id does not resolve are skipped.
        for (Mapping mapping : noteResponse.getMappings().getMappings()) {
            ShareBase share = null;
            if (mapping.isUser()) {
                share = userManager.getUserFromId(mapping.getPublishedTo());
            } else if (mapping.isGroup()) {
                share = groupManager.getGroupFromId(mapping.getPublishedTo());
            }
            if (share != null) {
                shareBases.add(share);
            }
        }

        User creator = userManager.getUserFromId(noteResponse.getCreatedBy());
        // The post's creator is always offered as an '@' suggestion, added once.
        if (!shareBases.contains(creator)) {
            shareBases.add(creator);
        }
        // Defaults are added locked, so existing recipients cannot be removed.
        this.updateDefaults(true);

        s.put('@', shareBases);
        messageBox.setSuggestions(s);
        messageBox.notifyDataSetChanged();
    }
}
