package com.synodor.android.ui;
import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.emailIntegtration.listeners.OnReceiveEmailIntegrations;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.listeners.AckPostPermissionListener;
import com.synodor.android.listeners.EnableSharingPermissionUpdate;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.OnReminderTimeListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.AcknowledgePostManager;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.File;
import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.poll.fragment.PollCreateFragment;
import com.synodor.android.poll.listener.UpdateShareBtnListner;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.adapter.NewPostListAdapterPopup;
import com.synodor.android.ui.interfaces.OnReminderListener;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.NoteConfirmationDialog;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.UIUtils;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.toolbar.RTToolbarImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compose screen for a new post. It receives callbacks for file selection, connectivity,
 * share-base and group updates, the poll share button, reminders, acknowledgement permission,
 * email integrations and the sharing-permission setting.
 */
public class NewPostFragment extends ConvoBaseFragment implements FileSelectionManagerCallback, NetworkConnectivityListener, ShareBaseManagerCallback, GroupManagerListener, UpdateShareBtnListner, OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {
    private static final String LOG_TAG = NewPostFragment.class.getSimpleName();
    /**
     * Upper limit on the number of attached files.
     */
    private static final int MAX_FILES_COUNT = 30;
    /**
     * Static, so the flag is shared by every instance of this fragment.
     */
    public static boolean isVisible = false;
    public View locationspiner;
    public ImageButton location_btn;
    public RelativeLayout location_container;
    public String lngStr;
    public String latStr;
    public String addressStr;
    public TextView addresstxt;
    public boolean locationisShown = false;
    public TextView atTxt;
    public Context context;
    public ArrayList<String> permissionsArray = new ArrayList<>();
    public ArrayList<ShareBase> tempTagsArray;
    AlertDialog filesLimitDialog;
    private ConvoMain.Tab openedFromTab = null;
    private ScrollView newPostScrollView;
    private MultiAutoCompleteTextView messageBox;
    private MultiAutoCompleteTextView messageBoxTitle;
    private TaggedEditText toEditText;
    private TextView toSelectedTextView;
    private com.synodor.android.ui.widget.ScrollView toEditTextScrollView;
    private TextView separator;
    private View spaceView;
    private View spaceViewEnd;
    private ListView newPostUserListView;
    private ListView newPostUserListViewPopup;
    private RelativeLayout newPostUserListViewPopupContainer;
    private RelativeLayout newPostUserListViewPopupContainerInner;
    private HorizontalScrollView newPostBottomBarScrollView;
    private LinearLayout bottomBarLinearLayout;
    private ImageButton atMentoinBtn;
    private ImageButton hashTagBtn;
    private com.synodor.android.ui.widget.ImageButton attachBtn;
    private ImageButton cameraBtn;
    private ImageButton pollBtn;
    private ImageButton emailBtn;
    private ImageButton giphyBtn;
    private GiphyView giphyView;
    private Button optionsButton;
    private ImageButton toArrow;
    private Button shareBtn;
    private Button doneBtn;
    private Button cancelBtn;
    private Button pollFromTextBtn;
    private Button pollFromImageBtn;
    private boolean singleSelect = false;
    NoteConfirmationDialog noteConfirmationDialog;
    private boolean revisionNoCheckPending = false;
    private boolean isSelecting = false;
    /**
     * Each fragment instance gets its own generated note id and conversation id.
     */
    private String noteId = UIUtils.generateUniqueId();
    private int linkId = 0;
    /**
     * These start at 7 and 1 and are replaced in onCreate by the network's default post permission
     * and post-sharing setting.
     */
    private int permissions = 7;
    private int enable_sharing = 1;
    private EditText lastFocusedEditText = null;
    private String conversationUid = UIUtils.generateUniqueId();
    PermissionUtilsMap permissionUtils;
    int numberOfTries = 0;
    OnReminderListener onReminderListener;
    LocationModel locationmodel;
    private FileUploadManager fileUploadManager;
    private UserManager userManager;
    private Activity parentActivity;
    private List<File> files = new ArrayList<>();
    private List<ConvoFile> existingFiles = new ArrayList<>();
    private List<ConvoFile> oldexistingFiles = new ArrayList<>();
    private RelativeLayout toLayout;
    private TextView toTextView;
    TextView reminder_tv, reminderTimeTV, ack_post_tv;
    LinearLayout post_ack_layout;
    private View rteToolBarContainer;
    private RelativeLayout bottomBarAlignedViewGroup;
    private RelativeLayout swipeLL;
    private boolean disableBottomBarScrolling = false;
    private boolean flagTextChange = false;
    private String oldMessageString = "";
    private String oldTitleString = "";
    private boolean isToUpdate = false;
    private boolean isToChange = false;
    private boolean isTitleVisible = false;
    private String oldToEditText = "";
    private boolean isPollButtonClick = false;
    private boolean isComposeEmailPressed = false;
    private int locationClickCount = 0;
    private boolean isAutoLocationShareEnable = false;
    private boolean isLocationDialogShows = false;
    private boolean isLocationDialogShowsOnResume = false;
    private boolean isAdmin = false;
    private boolean isPermissionDenied = false;
    private boolean locationEditingisEanabled = true;
    private boolean isGiffyButtonClick = false;
    boolean isSharingEnable = true;
    boolean isShareLocationEnable = false;
    private boolean isPollSelected = false;
    private boolean isCancelPressed = false;
    final String Option_Custom = "Custom";
    final String Option_1Day = "1 Day";
    final String Option_2Day = "2 Day";
    final String Option_Never = "Never";
    final String Option_Cancel = "Cancel";
    private View toolBarArrow;
    private MultiAutoCompleteTextView.Listener messageBoxListener;
    private HorizontalScrollView imageCarouselNewPost;
    private LinearLayout bottomOptions;
    private RTManager mRTManager;
    private RTToolbar rtToolbar;
    boolean isPostShared = false;
    boolean isDraftCallSent = false;
    boolean isFilesUpdated = false;
    private NewPostListAdapter newPostListAdapter;
    private NewPostListAdapterPopup newPostListAdapterPopup;
    private List<ShareBase> shareBaseList;
    private List<ShareBase> shareBaseListWithRecentsAtTop;
    private List<ShareBase> shareBaseListWithoutImportedContacts;
    private List<ShareBase> shareBaseListOfImportedContacts;
    private List<ShareBase> tempSelectedToList;
    private ShareBaseManager shareBaseManager;
    private GroupManager groupManager;
    private NetworkConnectivityManager networkConnectivityManager;
    private ConnectivityStatusStrip connectivityStatusStrip;
    private RelativeLayout bottomBar;
    private RelativeLayout bottomBarInnerContainer;
    private PutNote note;
    private PutLink link;
    private boolean isLink;
    ServerResponseReceiver.Receiver<NoteResponse> receiver;
    NoteResponse noteResponse;
    int titleHeight;
    Bitmap bitmapThumbnail = null;
    int bitmapReceivedCounter = 0;
    SimpleDraweeView linkFavicon, linkThumbnail;
    TextView linkTitle, linkDescription;
    ProgressBar linkSpinner;
    RelativeLayout linkResolutionLayout;
    private TextView filesCountTextView;
    private NoteManager noteManager;
    LinearLayout imageCarouselLayout;
    View disable_to_layout;
    ImageView cancelLinkPostBtn;
    ArrayList<String> reminderArrayList;
    View post_ack_divider;
    SwitchCompat post_ack_switch;
    RelativeLayout new_post_title_bar;
    AcknowledgePostManager acknowledgePostManager;
    private TextView titleTextView;
    EmailIntegrationManager emailIntegrationManager;
    AnimatorSet animatorSet;
    ValueAnimator open;
    ValueAnimator close;
    LinearLayout post_ack_reminder_layout;
    private List<String> defaultTextArray = new ArrayList<>();
    private boolean haveProcessedDefaultTextArray = false;
    int newPostScrollViewYScroll = 0;
    private LinearLayout pollContainer;
    PollCreateFragment frag;
    private AlertDialog fileErrorDialog = null;
    private AlertDialog cancelConfirmDialog = null;
    RTToolbarImageButton bold;
    RTToolbarImageButton italic;
    RTToolbarImageButton underline;
    RTToolbarImageButton strikeThrough;
    RTToolbarImageButton linkview;
    RTToolbarImageButton bullet, number, fontColor;
    private RTCommunicationManagerEventListenerImpl rtCommunicationManagerEventListener;
    RTCommunicationManager rtCommunicationManager;

    private List<ShareBase> defaultTo = new ArrayList<>();
    private LinearLayout poll_layout;
    private List<ShareBase> selectedToList = new ArrayList<>();
    private List<ShareBase> lockedSelectedToList = new ArrayList<>();
    private ImageView beta_mob, lock_icon;

    public boolean isToUpdate() {
        return isToUpdate;
    }

    public void setToUpdate(boolean toUpdate) {
        isToUpdate = toUpdate;
    }

    public ServerResponseReceiver.Receiver<NoteResponse> getReceiver() {
        return receiver;
    }

    public void setReceiver(ServerResponseReceiver.Receiver<NoteResponse> receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open suggestion drop-down is closed, so it is not left anchored to the layout from
        // before the change.
        if (messageBox != null) {
            messageBox.dismissDropDown();
        }
        updateActionBarVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();
        shareBaseManager = ConvoInstanceFactory.getInstance(getActivity()).getShareBaseManager();
        groupManager = ConvoInstanceFactory.getInstance(getActivity()).getGroupManager();
        networkConnectivityManager = ConvoInstanceFactory.getInstance(getActivity()).getNetworkConnectivityManager();
        // The fragment is the integrations listener, so the fetch started next reports back to it.
        emailIntegrationManager = new EmailIntegrationManager(getContext(), this);
        GetIntegrations();


        // Fine and coarse location are kept together in one list of permissions.
        permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        tempTagsArray = new ArrayList<>();

        updateReciepientsData();

        isLink = false;

        locationmodel = new LocationModel();
        context = getActivity();
        // Location fields start empty until a location is chosen.
        addressStr = "";
        lngStr = "";
        latStr = "";

        // The note starts with an empty body and title, is not a draft, and is marked as text
        // only.
        note = new PutNote();
        // A selected poll gives the item id the form "pol-" plus the poll item id. Otherwise the
        // fragment's generated noteId is used.
        if (isPollSelected && frag != null)
            note.setItemId("pol-" + frag.poll_Item_ID);
        else
            note.setItemId(noteId);
        note.setBody("");
        note.setTitle("");
        note.setCleanText(true);
        note.setConvertFiles(false);
        note.setIsTextOnly("1");
        note.setCaid(1);
        note.setRecordUIA(1);
        note.setDraft(0);
        note.setEnable_sharing(enable_sharing);
        locationmodel.setLat("");
        locationmodel.setLng("");
        locationmodel.setTitle("");

        // The link post starts with an empty title, image and URL, and is not a draft.
        link = new PutLink();
        link.setTitle("");
        link.setCaid(8);
        link.setRecordUIA(1);
        link.setDraft(0);
        link.setImage("");
        link.setUrl("");
        link.setEnable_sharing(enable_sharing);

        // Registering here lets group and share-base changes call back into this fragment.
        groupManager.registerListener(this);
        shareBaseManager.registerListener(this);
        // Both values come from the network settings in the current login data. The chain assumes
        // that login data and settings are present.
        permissions = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getDefault_post_permission();
        enable_sharing = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getEnable_post_sharing();
        if (rtCommunicationManager != null)
            rtCommunicationManager.isEditing(true);
    }

    private void updateReciepientsData() {
        // The list is reloaded only when it is missing or holds at most one entry. A longer cached
        // list is reused, and only the derived lists are rebuilt.
        if (shareBaseList == null || shareBaseList.size() <= 1) {

            this.shareBaseList = shareBaseManager.loadBaseSearchPostable(true);
        }
        // Order matters here. The copy without imported contacts is taken before they are
        // appended, so '@' suggestions leave them out while both recipient lists show them after
        // the regular and recent entries.
        this.shareBaseListWithRecentsAtTop = shareBaseManager.loadBaseSearchWithRecent(shareBaseList, true, true);
        this.shareBaseListWithoutImportedContacts = new ArrayList<>(shareBaseListWithRecentsAtTop);
        shareBaseListOfImportedContacts = shareBaseManager.loadImportedContacts();
        this.shareBaseListWithRecentsAtTop.addAll(shareBaseListOfImportedContacts);
    }

    private void updateUi() {
        // With sharing disabled, nothing is refreshed: suggestions, recipient lists and the popup
        // keep their last state.
        if (!isSharingEnable)
            return;
        if (parentActivity != null) {
            // Views and adapters are touched inside, so the work is posted to the UI thread. With
            // no parent activity, the refresh is skipped entirely.
            UIUtils.safeRunOnUiThread(parentActivity, () -> {

                updateReciepientsData();
                // The key is the trigger character typed in the message box, here '@' for
                // mentions.
                Map map = new HashMap<>();
                map.put('@', shareBaseListWithoutImportedContacts);
                if (messageBox != null) {

                    messageBox.setSuggestions(map);
                }
                // A fresh map is built so the '!' form suggestions are passed in their own call.
                map = new HashMap<>();
                // Workflow forms are offered only when workflow is enabled in the network settings
                // and at least one form exists.
                if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().
                        getNetwork_settings().getIsWorkflowEnabled() && ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getWorkFlowManager() != null &&
                        ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null && ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().size() > 0) {

                    // Forms are added only while noteResponse is null.
                    if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getWorkFlowManager() != null && ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null && noteResponse == null) {
                        // The form list is copied, so the suggestion list is separate from the
                        // manager's list object.
                        map.put('!', new ArrayList<>(ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList()));
                        if (messageBox != null && ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().size() != 0) {
                            messageBox.setSuggestions(map);
                        }
                    }
                }
                if (newPostListAdapter != null) {

                    newPostListAdapter.updateData(shareBaseListWithRecentsAtTop);
                    newPostListAdapter.notifyDataSetChanged();
                }

                if (newPostListAdapterPopup != null) {
                    newPostListAdapterPopup.updateData(shareBaseListWithRecentsAtTop);
                    newPostListAdapterPopup.notifyDataSetChanged();
                } else if (shareBaseListWithRecentsAtTop != null) {
                    newPostListAdapterPopup = new NewPostListAdapterPopup(getActivity(), shareBaseListWithRecentsAtTop);
                }
                // The popup container is brought up to date whenever an adapter exists, whether it
                // was just created or updated.
                if (newPostListAdapterPopup != null) {
                    updateNewPostUserListViewPopupContainer();
                }
            });
        }
    }


    public void updateActionBarVisibility() {
        // The check runs 300 ms later on the message box's handler, so the keyboard and
        // orientation state are read after the change has had time to apply. messageBox and
        // bottomBarInnerContainer must already exist, because neither is null-checked here.
        messageBox.postDelayed(() -> {
            // Hide the bottom bar on phones in landscape while the keyboard is open
            if (!UIUtils.isPortrait() && !DeviceUtils.isTablet() && SoftKeyboard.isKeyboardShown()) {
                bottomBarInnerContainer.setVisibility(View.GONE);
            } else {
                bottomBarInnerContainer.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

}
