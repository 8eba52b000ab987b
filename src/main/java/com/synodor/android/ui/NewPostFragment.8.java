package com.synodor.android.ui;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SwitchCompat;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.managers.ShareBaseManager;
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
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.poll.fragment.PollCreateFragment;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.rtc.model.Lock;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.onegravity.rteditor.api.format.RTFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Screen for composing a new post, link or poll, or editing an existing note. editPostOnClick() is
 * the single path that checks, builds and sends the request.
 */
public class NewPostFragment extends ConvoBaseFragment implements
        FileSelectionManagerCallback, NetworkConnectivityListener, ShareBaseManagerCallback,
        GroupManagerListener, UpdateShareBtnListner, OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations,
        EnableSharingPermissionUpdate {

    private TaggedEditText toEditText;

    private MultiAutoCompleteTextView messageBox;
    private MultiAutoCompleteTextView messageBoxTitle;
    private Button shareBtn;

    SwitchCompat post_ack_switch;

    TextView reminderTimeTV;

    private NewPostListAdapter newPostListAdapter;

    private NoteManager noteManager;

    private GroupManager groupManager;
    RTCommunicationManager rtCommunicationManager;
    private ShareBaseManager shareBaseManager;
    private Activity parentActivity;
    LocationModel locationmodel;

    NoteResponse noteResponse;
    boolean isPostShared;

    public String addressStr, latStr, lngStr;

    PollCreateFragment frag;

    public Context context;

    private PutNote note;
    private PutLink link;
    private boolean isLink;

    private List<ShareBase> selectedToList;
    private List<ShareBase> tempSelectedToList;
    private boolean singleSelect = false;
    private boolean revisionNoCheckPending = false;
    private int linkId = 0;
    /**
     * Default permission value sent for new non-poll notes. Polls replace it with 3, and edits
     * copy it into the existing item before sending.
     */
    private int permissions = 7;
    private int enable_sharing = 1;
    /**
     * Generated once per fragment instance and reused as the conversation id of the link comment.
     */
    private String conversationUid = UIUtils.generateUniqueId();
    private List<File> files = new ArrayList<>();
    private List<ConvoFile> existingFiles = new ArrayList<>();
    private List<ConvoFile> oldexistingFiles = new ArrayList<>();
    private boolean flagTextChange = false;
    private String oldMessageString = "";
    private String oldTitleString = "";
    private boolean isToUpdate = false;
    private boolean isToChange = false;
    private String oldToEditText = "";
    private boolean isAutoLocationShareEnable = false;
    private boolean isLocationDialogShows = false;
    private boolean isAdmin = false;
    private boolean locationEditingisEanabled = true;
    private boolean isPollSelected = false;

    /**
     * Runs the checks in order, then builds and posts a note or a link and closes the screen. Any
     * failing check returns with the screen still open, except the unchanged-edit and
     * no-edit-right cases, which close it without sending.
     */
    private void editPostOnClick() {

        singleSelect = false;

        selectedToList = newPostListAdapter.getCheckedItems();

        if (isAutoLocationShareEnable && isLocationDialogShows == false && !PermissionUtils.hasLocationPermission(getContext())) {
            isLocationDialogShows = true;

        }

        // With no recipients nothing is sent; the recipient picker is shown instead.
        if (selectedToList == null || selectedToList.size() == 0) {
            tempSelectedToList = new ArrayList<>();
            updateOnSelectingVisibility(true, true);
            return;
        }


        FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
        // Stays "" unless a local location with a title exists and the loaded item also has one.
        // The unchanged checks compare it with addressStr.
        String locationTitle = locationmodel != null && locationmodel.getTitle() != null && noteResponse != null && noteResponse.getItem() != null
                && noteResponse.getItem().getLocation() != null ?
                noteResponse.getItem().getLocation().getTitle() : "";
        // This local shadows the field: this.permissions is the user's choice and the local holds
        // the server value. -5 marks that no existing item was read, and the guard before copying
        // permissions relies on it.
        int permissions = -5;
        if (noteResponse != null) {
            permissions = noteResponse.getItem().getPermissions();
            // Closes without sending only when title, HTML body, attached files, address,
            // receipts, permissions and sharing all match what was loaded. It requires a non-null
            // locationmodel, so edits without a location never take this shortcut.
            if (!isToChange && isToUpdate && oldMessageString.equalsIgnoreCase(messageBox.getText(RTFormat.HTML)) &&
                    oldTitleString.equalsIgnoreCase(messageBoxTitle.getText().toString()) &&
                    existingFiles.equals(oldexistingFiles) && !flagTextChange && this.locationmodel != null &&
                    addressStr.equalsIgnoreCase(locationTitle) && files.size() <= 0 && !isNewReceiptAdded()) {
                if (this.permissions == permissions && enable_sharing == noteResponse.getItem().getEnable_sharing()) {
                    closeFragment();
                    return;
                }
            }
        }
        // While a revision check is pending, the detail is reloaded and the tap is dropped; the
        // user has to press share again.
        if (revisionNoCheckPending) {
            if (ConvoInstanceFactory.getInstance() != null && noteResponse != null) {
                feedManager.loadDetail(noteResponse.getResourceId(), false);
            }
            String message = "Getting updates from network";
            String title = "Please wait";
            DialogsUtil.showAlertDialog(getContext(), title, message);
            return;
        }

        // Order matters: the block-word pass runs first, the share button state is refreshed, and
        // its enabled state is then the result of the check. Polls skip this.
        if (!messageBoxTitle.getText().toString().isEmpty() && !isPollSelected) {
            BlockWordUtil.comapreEditableWithBlockListwithoutspace(messageBoxTitle.getText(), messageBoxTitle);
            updateShareBtnEnable();
            if (!shareBtn.isEnabled())
                return;
        }
        if (!messageBox.getText().toString().isEmpty() && !isPollSelected) {
            BlockWordUtil.comapreEditableWithBlockListwithoutspace(messageBox.getText(), messageBox);
            updateShareBtnEnable();
            if (!shareBtn.isEnabled())
                return;
        }

        // Runs before the lock and edit-right checks below, so a detail screen for a draft is
        // removed even if those checks then abort.
        if (noteResponse != null && noteResponse.getItem().getDraft() == 1) {
            if (ConvoMain.context.getLastFragment() instanceof DetailFragment) {
                ConvoMain.context.removeFragmentFromCurrentTab(ConvoMain.context.getLastFragment());
            }
        }

        // Second unchanged check: it also needs the recipient text to match and draft == 0, so a
        // draft is always published even when untouched.
        locationTitle = locationmodel != null && locationmodel.getTitle() != null && noteResponse != null && noteResponse.getItem() != null
                && noteResponse.getItem().getLocation() != null ?
                noteResponse.getItem().getLocation().getTitle() : "";
        if (noteResponse != null) {
            permissions = noteResponse.getItem().getPermissions();
            if (oldToEditText.equals(toEditText.getText().toString())) {
                if (isToUpdate && oldMessageString.equalsIgnoreCase(messageBox.getText(RTFormat.HTML)) &&
                        oldTitleString.equalsIgnoreCase(messageBoxTitle.getText().toString()) &&
                        existingFiles.equals(oldexistingFiles) && !flagTextChange && locationmodel != null &&
                        addressStr.equalsIgnoreCase(locationTitle) && files.size() <= 0) {
                    if (toEditText.getText().toString().equals(oldToEditText)) {
                        if (this.permissions == permissions && enable_sharing == noteResponse.getItem().getEnable_sharing()) {
                            if (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() == 0) {
                                closeFragment();
                                return;
                            }
                        }
                    }
                }
            }
        }

        // The user's permission choice is written into the cached item only when an existing item
        // was read.
        if (noteResponse != null && permissions != -5) {
            if (this.permissions != permissions)
                noteResponse.getItem().setPermissions(this.permissions);
        }
        if (noteResponse != null) {
            if (enable_sharing != noteResponse.getItem().getEnable_sharing()) {
                noteResponse.getItem().setEnable_sharing(enable_sharing);
                note.setEnable_sharing(enable_sharing);
            }
        }
        if (noteResponse != null) {
            Lock lock = rtCommunicationManager.queryLock(noteResponse.getResourceId());
            // Any lock status other than 1 or 30 blocks the edit and shows who holds it.
            if (lock != null && lock.getStatus() != 1 && lock.getStatus() != 30) {
                postAlreadyLockedAlert(lock);
                setShareBtnColor(false);
                return;
            }
        }

        if (noteResponse != null) {
            DetailResponse detailResponse = feedManager.getItemDetail(noteResponse.getResourceId());
            // If the cached detail says the post can no longer be edited, the screen closes
            // without sending. The cached sharing value also overrides the local toggle.
            if (detailResponse != null && !detailResponse.getItem().canEdit(true)) {
                closeFragment();
                return;
            }
            if (detailResponse != null && enable_sharing != detailResponse.getItem().getEnable_sharing()) {
                enable_sharing = detailResponse.getItem().getEnable_sharing();
            }

        }

        // Without a logged-in session nothing is sent and the screen stays open.
        if (ConvoInstanceFactory.getInstance(parentActivity).getAppSessionManager().isLoggedIn()) {

            //send analytics of tags added post
            if (messageBox.getSelectedTags().size() > 0) {
                MixPanelEventSender.sendAddTagToPost("Compose");
            }


            // Recorded before the later aborts (no profile group, invalid poll), so recents update
            // even if no post goes out.
            shareBaseManager.setRecentShareBaseListItems(selectedToList);

            SoftKeyboard.hideKeyBoard(getActivity(), toEditText);


            String body = messageBox.getText(RTFormat.HTML);

            String title = "";

            if (noteResponse != null) {
                noteResponse.getItem().setEnable_sharing(enable_sharing);
                NoteItemDetail noteItemDetail = noteResponse.getItem();
                title = messageBoxTitle.getText().toString().trim();
                noteItemDetail.setTitle(title);
                noteItemDetail.setEnable_sharing(enable_sharing);
                // Read back from the item, so the sent title is whatever the item holds after
                // setTitle. For non-link posts with a body, setUserSetTitle is overwritten again
                // further down.
                title = noteItemDetail.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    if (noteItemDetail.showTitle())
                        this.note.setUserSetTitle(1);
                    else
                        this.note.setUserSetTitle(0);
                }
                if (locationmodel != null) {
                    locationmodel.setTitle(addressStr);
                    locationmodel.setLat(latStr);
                    locationmodel.setLng(lngStr);
                    note.setLocation(locationmodel);
                    // ivl is 2 when a location is attached. It becomes 0 when auto-share lacks
                    // permission, or -1 when permission exists but the latitude is "".
                    note.setIvl(2);

                }
                // Only an admin who created the post can change the location state. Otherwise an
                // existing ivl of 0 or -1 is kept and no location is sent.
                if (isAdmin && isCreatoroFPost()) {
                    if (locationEditingisEanabled && isAutoLocationShareEnable && !PermissionUtils.hasLocationPermission(context))
                        note.setIvl(0);
                    if (locationEditingisEanabled && isAutoLocationShareEnable && locationmodel != null && PermissionUtils.hasLocationPermission(context)) {
                        if(locationmodel.getLat().equalsIgnoreCase("")){
                            note.setIvl(-1);
                        }
                    }
                }
                else {
                    if (noteResponse.getItem().getIvl() == 0 || noteResponse.getItem().getIvl() == -1) {
                        note.setIvl(noteResponse.getItem().getIvl());
                        note.setLocation(null);
                    }
                }
                note.setItemId(noteResponse.getItem().getItemId());
                note.setPermissions(noteItemDetail.getPermissions());
                note.setEnable_sharing(enable_sharing);
                // Integer.valueOf throws on "", so an empty revision is sent as 0.
                if (noteItemDetail.getRevisionNo().isEmpty()) {
                    noteItemDetail.setRevisionNo("0");
                }
                note.setRevisionNo(Integer.valueOf(noteItemDetail.getRevisionNo()));
            } else {
                // Not trimmed here; it is trimmed when set on the note.
                title = messageBoxTitle.getText().length() > 0 ? messageBoxTitle.getText().toString() : "";

                if (locationmodel != null) {
                    locationmodel.setTitle(addressStr);
                    locationmodel.setLat(latStr);
                    locationmodel.setLng(lngStr);
                    note.setLocation(locationmodel);
                    note.setIvl(2);
                }
                if (isAutoLocationShareEnable) {
                    if (!PermissionUtils.hasLocationPermission(context)) {
                        note.setIvl(0);
                        note.setLocation(null);
                    }
                    if (locationmodel != null && PermissionUtils.hasLocationPermission(context)) {
                        if (locationmodel.getLat().equalsIgnoreCase("")) {
                            note.setIvl(-1);
                            note.setLocation(null);
                        }

                    }

                }

            }

            // A link post sends the body as a rendered, linkified comment on link linkId. Any
            // location is dropped.
            if (isLink) {

                Spannable messageBoxSpannable = ConversationRenderUtils.formatTextForRendering(CustomTextUtils.formatTextForPost("Compose", HtmlParserUtil.getUnEscapedString2(body), false), false,true);

                SpannableString comment = HtmlParserUtil.linkifyHtml(ConvoMain.context, messageBoxSpannable, false, false);

                SpannableStringBuilder preview = new SpannableStringBuilder(comment);

                PostCommentData postCommentData = new PostCommentData();

                String shareItemId = Integer.toString(linkId);

                String resType = ResourceUtils.resourceTypeToString(ResourceUtils.TYPE_LINK);

                postCommentData.setResourceID(shareItemId);
                postCommentData.setResourceType(resType);

                postCommentData.setNoteTitle(title);

                PostComment postComment = FeedManager.getPostComment(preview, postCommentData, null,
                        conversationUid, files, null, false, null, null, null, getContext(), "");
                link.setComment(postComment);
                link.setEnable_sharing(enable_sharing);
                note.setLocation(null);
            } else {
                if (body != null) {
                    note.setBody(body);
                    note.setTitle(title.trim());
                    note.setUserSetTitle(!title.isEmpty() ? 1 : 0);
                }

            }
            if (!isLink && hasFiles()) {

                note.setNoteFiles(files, existingFiles);

                // A file-only note with no title and no body takes its title from the files.
                if (TextUtils.isEmpty(note.getTitle()) && TextUtils.isEmpty(note.getBody()))
                    note.setTitle(note.getFilesNoteTitle());

                //Text only is always 0 for file notes
                note.setIsTextOnly("0");

                note.setCaid(2);

            }
            Mappings mapping = new Mappings();

            // inaccessible groups are skipped
            for (ShareBase shareBase : this.selectedToList) {
                boolean shouldSend = shareBase instanceof Group ? ((Group) shareBase).isAccessible() : true;
                if (shouldSend) {
                    Mapping single = new Mapping();
                    single.setAccessLevel("ALL");
                    // shareType 1 maps to GROUP and 2 to USER_EMAIL; every other value becomes
                    // USER. All recipients get access level ALL.
                    if (shareBase.getShareType() == 1) {
                        single.setType("GROUP");
                    } else if (shareBase.getShareType() == 2) {
                        single.setType("USER_EMAIL");
                    } else {
                        single.setType("USER");
                    }
                    single.setPublishedTo(shareBase.getUniqueId());
                    single.setIsAtMentioned(null);
                    single.setResourceId(null);
                    single.setAccountId(null);
                    mapping.getMappings().add(single);
                }
            }

            // without any recipient the post goes to the profile group
            if (mapping.getMappings().size() == 0) {
                Mapping single = new Mapping();
                single.setAccessLevel("ALL");
                Group group = groupManager.getProfileGroup();
                // Without a profile group the post is abandoned, after the keyboard has been
                // hidden and recents updated.
                if (group == null) {
                    Toast.makeText(getActivity(), "Please mention someone in at mentions", Toast.LENGTH_SHORT).show();
                    return;
                }
                single.setType("GROUP");
                single.setPublishedTo(group.getUniqueId());
                single.setIsAtMentioned(null);
                single.setResourceId(null);
                single.setAccountId(null);
                mapping.getMappings().add(single);
            }
            if (isLink) {
                link.setMappings(mapping.getMappings());
                link.setPermissions(this.permissions);
                link.setEnable_sharing(enable_sharing);
                link.setItemId(linkId);
                noteManager.postLink(link);

            } else {
                note.setMappings(mapping.getMappings());
                // Polls always go out with permissions 3, also stored in the field. Edits send the
                // item's permissions, which already hold this.permissions from the earlier copy.
                if (isPollSelected) {
                    this.permissions = 3;
                    note.setPermissions(3);
                    note.setEnable_sharing(enable_sharing);
                } else {
                    if (noteResponse != null) {
                        note.setEnable_sharing(enable_sharing);
                        note.setPermissions(noteResponse.getItem().getPermissions());
                    } else {
                        note.setPermissions(this.permissions);
                        note.setEnable_sharing(enable_sharing);
                    }
                }
                if (isPollSelected) {
                    // Polls never carry files.
                    note.setNoteFiles(null);

                    if (frag.createRequestObject() == null) {
                        return;
                    }

                    Calendar instance = Calendar.getInstance();



                    long current = instance.getTimeInMillis();
                    // Compared in whole minutes, with the end date as an epoch-millisecond string.
                    // An end time of 10:05:59 tapped at 10:05:30 falls in the same minute and is
                    // rejected.
                    current = TimeUnit.MILLISECONDS.toMinutes(current);

                    if (frag.pollRequestObj.getEndDate() != null && current >= TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(frag.pollRequestObj.getEndDate()))) {
                        Toast.makeText(getActivity(), "Select time greater than current time", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    note.setType(frag.pollRequestObj.getType());
                    note.setTitle(frag.pollRequestObj.getTitle());
                    note.setCanUserViewResult(frag.pollRequestObj.getCanUserViewResult());
                    note.setPollCanEnd(frag.pollRequestObj.getPollCanEnd());
                    note.setEndDate(frag.pollRequestObj.getEndDate());
                    note.setOptions(frag.pollRequestObj.getOptions());
                    // Poll item ids carry the "pol-" prefix.
                    note.setItemId("pol-" + frag.poll_Item_ID);

                }



                // A new post from a user without ack rights is never an ack post. Edits keep the
                // server flag; otherwise the switch decides.
                if (!LoginInformation.getCurrentLoginData().getCanUserCreateAckPosts() && noteResponse == null) {
                    note.setIs_acknowledge_post(0);
                } else {
                    if (noteResponse != null) {
                        note.setIs_acknowledge_post(noteResponse.getItem().getIs_acknowledge_post() ? 1 : 0);
                    } else {
                        note.setIs_acknowledge_post(post_ack_switch.isChecked() ? 1 : 0);
                    }
                }

                // A reminder is attached whenever the switch is on, even for edits whose ack flag
                // came from the server. "Never" gives hour 0, and minutes are always 0.
                if (post_ack_switch.isChecked()) {
                    ReminderTime reminderTime = new ReminderTime();
                    if (reminderTimeTV.getText().equals("Never")) {
                        reminderTime.setHour(0);
                    } else {
                        reminderTime.setHour(getReminderHours());
                    }
                    reminderTime.setMinute(0);
                    note.setReminderTime(reminderTime);
                }

                if (locationmodel != null && locationmodel.getLat().equalsIgnoreCase("") && locationmodel.getLng().equalsIgnoreCase("")) {
                    // a location without coordinates is not sent
                    locationmodel = null;
                    note.setLocation(null);
                }

                note.setEnable_sharing(enable_sharing);
                // Every send publishes: draft and auto-save are cleared even when editing a draft.
                note.setDraft(0);
                note.setAuto_save(0);
                // Existing tags are resent so the edit does not drop them.
                if(noteResponse !=null && noteResponse.getBaseFeedItem()!=null &&noteResponse.getBaseFeedItem().getTags()!=null) {
                    note.setTags(noteResponse.getBaseFeedItem().getTags());
                }
                noteManager.postNote(note);
            }

            // here we need to show rate app
            RateAppHandler.notePublished(ConvoMain.context);
            if (RateAppHandler.shouldShowRateDialog(ConvoMain.context)) {
                messageBoxTitle.postDelayed(() -> RateAppHandler.showRateDialog(ConvoMain.context, false, RateAppHandler.FromView.Compose), 500);
            }
            // Copies the sent values into the cached response so the feed shows the edit at once.
            // Preview and full text both get the whole body.
            if (noteResponse != null) {
                noteResponse.getItem().setEnable_sharing(enable_sharing);
                NoteItemDetail item = noteResponse.getItem();
                item.setCompleteText(note.getBody());
                item.setPreviewText(note.getBody());
                item.setTitle(note.getTitle());
                item.setLocation(note.getLocation());
                item.setEnable_sharing(enable_sharing);
                if (ConvoInstanceFactory.getInstance() != null)
                    feedManager.updateNoteResponseForUI(noteResponse);
            }
            // Marks success before closing so close handling can tell a sent post from a cancelled
            // one.
            isPostShared = true;
            closeFragment();

        }


    }

}
