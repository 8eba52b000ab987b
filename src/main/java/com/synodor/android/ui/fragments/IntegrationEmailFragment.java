/*
 * Drives a screen for writing an email through a mail integration: composing a new message or
 * draft, or replying, replying to all or forwarding one that arrived in a conversation. The
 * caller's setters (integration, compose flag, note response, comment data, email type) must run
 * before onCreate, which reads them to request the integration's contacts or the email detail
 * through EmailIntegrationManager; the detail callback then fills subject, quoted body and
 * recipients. Recipients typed or picked into the To, Cc and Bcc tag fields all land in
 * selectedToList, each stamped with its field code, and customData() turns that list into the
 * recipient data that is sent. Attachments are uploaded through NoteManager as soon as they are
 * picked and are shown in a carousel. Sending posts a note for a compose and publishes a comment
 * through FeedManager for a reply or forward, while pausing an unsent, edited compose saves it as
 * a draft.
 */
package com.synodor.android.ui.fragments;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.emailIntegtration.EmailPreferences;
import com.synodor.android.emailIntegtration.listeners.OnEIDetailResponseListener;
import com.synodor.android.emailIntegtration.listeners.OnEmailReplyResponseListener;
import com.synodor.android.emailIntegtration.listeners.OnGetContactsListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.emailIntegtration.model.EICustomDataModel;
import com.synodor.android.emailIntegtration.model.EmailIntegrationBaseModel;
import com.synodor.android.emailIntegtration.model.EmailIntegrationEnum;
import com.synodor.android.emailIntegtration.model.EmailIntegrationFromModel;
import com.synodor.android.emailIntegtration.model.EmailIntegrationRecipient;
import com.synodor.android.emailIntegtration.model.EmailIntegrationRequestObj;
import com.synodor.android.emailIntegtration.model.EmailNoteIntegrationModel;
import com.synodor.android.emailIntegtration.model.EmailStatusEnum;
import com.synodor.android.emailIntegtration.model.Integrations;
import com.synodor.android.listeners.FeedManagerListenerAdapter;
import com.synodor.android.listeners.FileSelectionManagerCallback;
import com.synodor.android.listeners.NetworkConnectivityListener;
import com.synodor.android.listeners.NoteConfirmationListener;
import com.synodor.android.listeners.ShareBaseManagerCallback;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.FileUploadManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.NetworkConnectivityManager;
import com.synodor.android.managers.NoteManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.Mappings;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.file.File;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import com.synodor.android.model.locationmodel.LocationModel;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.model.put.PutLink;
import com.synodor.android.model.put.PutNote;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.link.LinkSummaryResponse;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.model.share.user.User;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.adapter.NewPostListAdapter;
import com.synodor.android.ui.adapter.NewPostListAdapterBase;
import com.synodor.android.ui.adapter.NewPostListAdapterPopup;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.ui.widget.ConnectivityStatusStrip;
import com.synodor.android.ui.widget.GiphyView;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.NoteConfirmationDialog;
import com.synodor.android.ui.widget.TaggedEditText;
import com.synodor.android.ui.widget.ViewTooltip;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.ValidationUtils;
import com.synodor.rtc.delegate.RTCommunicationManagerEventListener;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.rtc.model.Lock;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.effects.Effects;
import com.onegravity.rteditor.toolbar.RTToolbarImageButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Fragment for composing, replying to and forwarding emails of an email integration.
 */
public class IntegrationEmailFragment extends ConvoBaseFragment implements FileSelectionManagerCallback,
        NetworkConnectivityListener, ShareBaseManagerCallback, View.OnFocusChangeListener, View.OnClickListener, AdapterView.OnItemClickListener,
        OnEIDetailResponseListener, OnEmailReplyResponseListener, View.OnTouchListener, OnGetContactsListener {

    /**
     * Upper bound on new uploads held in files. The attach, GIF and file-selected paths compare
     * files.size() with it and show the limit dialog, with this number in its text, once it is
     * reached, so a 31st new file is refused. Server files in existingFiles are not counted
     * against it.
     */
    private static final int MAX_FILES_COUNT = 30;
    /**
     * Uses NewPostFragment's simple name, so this fragment's log lines appear under that tag.
     */
    private static final String LOG_TAG = NewPostFragment.class.getSimpleName();
    /**
     * Recipient field codes. They are stored on each ShareBase through setShareEmailType and later
     * filter selectedToList in getReceipt, so a recipient's code decides both which tag field
     * shows it and which list it is sent in.
     */
    private int TO_FIELD = 1;
    private int CC_FIELD = 2;
    private int BCC_FIELD = 3;
    /**
     * Values of emailType. The default 0 matches none of them and is what a compose uses; on send,
     * 1 and 2 map to the action "reply", 3 to "forward", and anything else to an empty action.
     */
    private int REPLY_EMAIL = 1;
    private int REPLY_ALL_EMAIL = 2;
    private int FORWARD_EMAIL = 3;
    /**
     * Marker between the text the user writes and the quoted message. textBeforeLine splits the
     * body on dividerString, so only text above it counts as new content; setMessageContent and
     * replyContent overwrite these values per mode, so they change once the email detail has
     * loaded.
     */
    private String dividerStringTrim = "--------------------";
    private String dividerString = "<div>" + dividerStringTrim + "</div>";
    /**
     * Five HTML line breaks placed ahead of quoted or forwarded content, leaving blank lines above
     * it for the new text.
     */
    private String newLine = "<br><br><br><br><br>";

    /**
     * Static flag set to true on each onResume; being static, it is shared by every instance of
     * this fragment.
     */
    public static boolean isVisible = false;
    public String addressStr;
    public String latStr;
    public String lngStr;
    public RelativeLayout location_container;
    public TextView addresstxt;
    public TextView atTxt;
    /**
     * Static copy of the activity, assigned in onCreate; the alert dialogs and EmailPreferences
     * calls in this class read it.
     */
    public static Context context;
    public static ImageButton location_btn;
    public static View locationspiner;
    public boolean locationisShown = false;

    AnimatorSet animatorSet;
    ValueAnimator open;
    ValueAnimator close;
    /**
     * Loading overlay; spinnerViewVisibility only changes it when a noteResponse is set.
     */
    RelativeLayout spinnerView;

    private Button optionsButton;

    View rootView;
    /**
     * True while setData fills the form from the loaded email, and also before that first fill.
     * While true, updateToFieldsVisibility leaves focus and cursor alone instead of moving them to
     * the field named by receiptType.
     */
    boolean isSettingData = true;

    private Activity parentActivity;
    private MultiAutoCompleteTextView typing_message_box;
    private RelativeLayout rl_moreLayout, mainLayoutDetail;
    private LinearLayout cc_layout, bcc_layout;
    private EditText subjectET;
    private TextView separator;
    private MultiAutoCompleteTextView messageBox;
    private MultiAutoCompleteTextView.Listener messageBoxListener;
    private MultiAutoCompleteTextView messageBoxTitle;
    private TaggedEditText ccEditText, bccEditText;
    private TaggedEditText ToET;
    private Button shareBtn;
    private Button cancelBtn;
    private TextView titleTextView;
    private RelativeLayout toLayout;
    private TextView toSelectedTextView, cc_selected_tv, bcc_selected_tv;
    private TextView totv, cc_tv, bcc_tv, subject_tv;
    private Button doneBtn;
    private com.synodor.android.ui.widget.ImageButton attachBtn;
    private ImageButton atMentoinBtn;
    private ImageButton reply_btn;
    private ImageButton replyAllBtn;
    private ImageButton composeEmailBtn;
    private ImageButton cameraBtn;
    private GiphyView giphyView;
    private ImageButton giphyBtn;
    private ImageButton toArrow;
    private Button hashTagBtn;
    private RelativeLayout newPostUserListViewPopupContainer;
    private RelativeLayout cc_newPostUserListViewPopupContainer;
    private RelativeLayout bcc_newPostUserListViewPopupContainer;

    private ScrollView newPostScrollView;
    private com.synodor.android.ui.widget.ScrollView toEditTextScrollView;
    private NewPostListAdapter newPostListAdapter;
    private NewPostListAdapterPopup newPostListAdapterPopup;
    private ListView newPostUserListView;
    private ListView newPostUserListViewPopup, cc_newPostUserListViewPopup, bcc_newPostUserListViewPopup;
    private RelativeLayout newPostUserListViewPopupContainerInner, cc_newPostUserListViewPopupContainerInner,
        bcc_newPostUserListViewPopupContainerInner;
    private ShareBaseManager shareBaseManager;
    private UserManager userManager;
    private GroupManager groupManager;
    private NetworkConnectivityManager networkConnectivityManager;
    private RelativeLayout bottomBar;
    private RelativeLayout bottomBarInnerContainer;
    private LinearLayout bottomBarLinearLayout;
    private LinearLayout bottomOptions;
    private RelativeLayout bottomBarAlignedViewGroup;

    private HorizontalScrollView imageCarouselNewPost;
    LinearLayout imageCarouselLayout;
    private HorizontalScrollView newPostBottomBarScrollView;
    private View spaceView;
    private View spaceViewEnd;
    private View toolBarArrow;
    private RelativeLayout swipeLL;
    private TextView toTextView;
    private TextView filesCountTextView;
    EmailIntegrationManager emailIntegrationManager;
    EmailIntegrationFromModel fromModel;

    private ConnectivityStatusStrip connectivityStatusStrip;

    // bottom
    private View rteToolBarContainer;
    private RTManager mRTManager;
    private RTToolbar rtToolbar;

    RTToolbarImageButton bold, italic, underline, strikeThrough, fontColor, bullet, number, linkview;

    ViewTooltip viewTooltip;

    private PutNote note;
    private PutLink link;
    private NoteManager noteManager;
    private FileUploadManager fileUploadManager;
    /**
     * Listens for feed item details. When an existing note is being edited (noteResponse set and
     * no reply data) and a detail with the same item id arrives while the held item has no
     * integration details, the fresh response replaces noteResponse and recipients, tags and files
     * are added again from it.
     */
    private FeedManagerListenerAdapter feedManagerListenerAdapter = new FeedManagerListenerAdapter() {

        @Override
        public void onFeedItemDetailLoaded(DetailResponse noteDetailResponse) {
            if(noteResponse != null && postCommentData==null){
                if(noteResponse.getItem() != null && noteResponse.getItem().getIntegration_details() == null) {
                    // Item ids are compared ignoring case; a detail for any other item leaves the
                    // form untouched.
                    if(noteResponse.getItem().getItemId().equalsIgnoreCase(noteDetailResponse.getItem().getItemId()))
                    {
                        noteResponse = (NoteResponse) noteDetailResponse;
                        addIntegraionRecipient(getRecipient());
                        populateEditData();
                    }
                }
            }
        }
    };

    private boolean isLink;
    LocationModel locationmodel;
    float titleHeight;
    /**
     * Id for a new note. Files uploaded during a compose use it as item and resource id, and
     * setNoteResponse replaces it with the id of the note being edited.
     */
    private String noteId = UIUtils.generateUniqueId();
    /**
     * Identifier stamped on every file of a reply or forward by filesAttached and passed along
     * with the published comment, which ties the uploads to that comment.
     */
    private String conversationUid = UIUtils.generateUniqueId();
    private int linkId = 0;
    /**
     * Passed unchanged into the posted note by sendComposeEmailRequest.
     */
    private int permissions = 3;
    /**
     * Field that last received the keyboard through showKeyboard; onResume reopens the keyboard
     * there. initUiWidgets starts it at the message box.
     */
    private EditText lastFocusedEditText = null;

    ServerResponseReceiver.Receiver<NoteResponse> receiver;

    int numberOfTries = 0;

    RelativeLayout linkResolutionLayout;
    SimpleDraweeView linkFavicon;
    TextView linkTitle;
    SimpleDraweeView linkThumbnail;
    TextView linkDescription;
    ProgressBar linkSpinner;

    public ArrayList<String> permissionsArray = new ArrayList<>();

    /**
     * New files picked in this session, in the order added. updateImageCarousel finds a file's
     * carousel entry from its index here plus the number of other carousel children, so order
     * matters.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Files already on the server and shown in the carousel. Removing one from the carousel drops
     * it here, and sendComposeEmailRequest and filesAttached pass on whatever remains.
     */
    private List<ConvoFile> existingFiles = new ArrayList<>();
    /**
     * Server files added while loading the email (availableFile true), kept apart from later
     * changes to existingFiles.
     */
    private List<ConvoFile> oldexistingFiles = new ArrayList<>();
    private boolean disableBottomBarScrolling = false;

    /**
     * Set when a file is added, replaced, or removed with the small cross button.
     */
    private boolean flagTextChange = false;

    private String oldMessageString="";
    private String oldTitleString="";
    private List<ShareBase> defaultTo = new ArrayList<>();

    private boolean isToUpdate = false;

    private boolean isToChange = false;

    private boolean isTitleVisible = false;

    private String oldToEditText = "";

    private Integrations integration;

    /**
     * Field that the next picked or typed recipient goes to. Focus changes and receiptContent set
     * it, and itemChecked stamps it on the recipient unless the call comes from loaded email data.
     */
    private int receiptType = TO_FIELD;

    private boolean isComposeEmail = false;

    /**
     * Once true, updateToSelectedTextView stops rewriting the recipient summaries; it is set on
     * send and when the discard dialog is confirmed.
     */
    private boolean isCancelPressed = false;

    /**
     * Guards the draft save in onPause. Sending, discarding, closing with nothing to save, the
     * error alert, and opening the file picker or camera set it true; onFileSelected and an edited
     * draft on cancel set it false again so a later pause can save.
     */
    private boolean isEmailSend = false;

    /**
     * When true, the compose button does nothing.
     */
    private boolean draftEmail = false;

    /**
     * Mailbox owner's address from the loaded email; getFromObj uses it as the sender address for
     * replies and forwards.
     */
    String owners_email;

    /**
     * Email detail from the last successful detail response; the reply and reply-all buttons
     * rebuild recipients from it.
     */
    EmailIntegrationBaseModel emailIntegrationObj;

    EmailIntegrationFromModel replyingToObj;

    PostComment postComment = null;

    private int emailType = 0; // 1 for reply 2 for replyall and 3 for forward.

    /**
     * Reply or forward context from the conversation. When set, send publishes a comment instead
     * of posting a note, and cancel goes through setCancelPressed.
     */
    PostCommentData postCommentData;

    /**
     * Keeps the error alert and activation dialog from stacking: set when either is shown, and
     * cleared only by the error alert's button.
     */
    boolean isOldintegrationDialougeShown = false;

    /**
     * Sharing flag copied from the note being edited and written back into the posted note; a new
     * compose sends 1.
     */
    private int enable_sharing = 1;

    private List<String> defaultTextArray = new ArrayList<>();

    private boolean haveProcessedDefaultTextArray = false;
    /**
     * Last vertical scroll offset of the form, kept current by the scroll listener added in
     * addEventHandlers.
     */
    int newPostScrollViewYScroll = 0;

    private ConvoMain.Tab openedFromTab = null;

    /**
     * Built on first use by initCancelConfirmDialog and reused afterwards.
     */
    private AlertDialog cancelConfirmDialog = null;
    private AlertDialog activationDialog = null;

    /**
     * Every checked recipient of the three fields, re-read from newPostListAdapter.getCheckedItems
     * after each check. getReceipt and getEmailTypeReceipt split it by each item's field code, and
     * the reply setup removes entries from it directly.
     */
    private List<ShareBase> selectedToList = new ArrayList<>();
    private List<ShareBase> lockedSelectedToList = new ArrayList<>();
    private List<ShareBase> shareBaseList;
    private List<ShareBase> shareBaseListWithoutImportedContacts;
    private List<ShareBase> shareBaseListOfImportedContacts;
    /**
     * Copy of selectedToList taken when a recipient field gains focus or a query opens the popup.
     */
    private List<ShareBase> tempSelectedToList;

    private boolean singleSelect = false;

    /**
     * Set while offline; connectionStatusChanged reads it when the connection returns.
     */
    private boolean revisionNoCheckPending = false;

    Bitmap bitmapThumbnail = null;

    int bitmapReceivedCounter=0;

    /**
     * Suggestion data shared by both list adapters: postable users and groups with recents first,
     * then imported contacts, filtered by removeNonEmailUsers. setEmailData rewrites this same
     * list in place with integration contacts in front.
     */
    private List<ShareBase> shareBaseListWithRecentsAtTop = new ArrayList<>();

    private boolean isSelecting = false;

    PermissionUtilsMap permissionUtils;

    NoteResponse noteResponse;

    AlertDialog filesLimitDialog = null;

    /**
     * Recipient data sent with the email. customData() overwrites the sender and the three
     * recipient lists on every call, while the subject is set once from the loaded email and kept.
     */
    EICustomDataModel customDataModel = new EICustomDataModel();

    /**
     * Compared with the integration status upper-cased, so "active" in any case counts as active;
     * any other non-null status opens the activation dialog once.
     */
    private String STATUS_ACTIVE = "ACTIVE";

    private String STATUS_INACTIVE = "INACTIVE";

    private String STATUS_REVOKED = "REVOKED";

    RTCommunicationManager rtCommunicationManager;
    private RTCommunicationManagerEventListenerImpl rtCommunicationManagerEventListener;

    public IntegrationEmailFragment() {
        noteId = UIUtils.generateUniqueId();
    }

    /**
     * These setters feed state that onCreate, onCreateView and initUiWidgets read, so they only
     * take effect when called before the fragment is created.
     */
    public void setEmailIntegrationObj(EmailIntegrationBaseModel emailIntegrationObj) {
        this.emailIntegrationObj = emailIntegrationObj;
    }

    public boolean isToUpdate() {
        return isToUpdate;
    }

    public void setToUpdate(boolean toUpdate) {
        isToUpdate = toUpdate;
    }

    public void setIntegration(Integrations integration) {
        this.integration = integration;
    }

    public void setComposeEmail(boolean composeEmail) {
        isComposeEmail = composeEmail;
    }

    public void setDraftEmail(boolean draftEmail) {
        this.draftEmail = draftEmail;
    }

    public void setEmailType(int emailType) {
        this.emailType = emailType;
    }

    public void setPostCommentData(PostCommentData postComment) {
        this.postCommentData = postComment;
    }

    public ServerResponseReceiver.Receiver<NoteResponse> getReceiver() {
        return receiver;
    }

    public void setReceiver(ServerResponseReceiver.Receiver<NoteResponse> reciver) {
        this.receiver = reciver;
    }

    /**
     * Closes the @-mention drop-down and rechecks the bottom bar, whose visibility depends on
     * orientation and keyboard state.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.messageBox != null) {
            this.messageBox.dismissDropDown();
        }
        updateActionBarVisibility();
    }

    /**
     * Reads the caller's setters, so they must be called before this. A compose asks for the
     * integration's contacts; every other mode asks for the email detail, answered through
     * OnEmailIntegrationDetailSuccess or OnEmailIntegraionDetailFailed. It then builds the
     * suggestion lists and the empty note and link models.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The managers must be in place before updateReciepientsData, which reads
        // shareBaseManager.
        this.userManager = ConvoInstanceFactory.getInstance(getActivity()).getUserManager();
        this.shareBaseManager = ConvoInstanceFactory.getInstance(getActivity()).getShareBaseManager();
        this.groupManager = ConvoInstanceFactory.getInstance(getActivity()).getGroupManager();
        this.networkConnectivityManager = ConvoInstanceFactory.getInstance(getActivity())
                .getNetworkConnectivityManager();

        permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        emailIntegrationManager = new EmailIntegrationManager(getContext(), this, this);
        // Contacts are requested only for a compose with a known webhook id; the answer arrives in
        // onGetContactsSuccess, which fills the suggestion lists.
        if(isComposeEmail && integration != null) {
            if(integration.getWebhook_id() != null) {
                emailIntegrationManager.sendGetContactsRequest(integration.getWebhook_id());
            }
        }
        EmailIntegrationRequestObj emailIntegrationRequestObj = new EmailIntegrationRequestObj();
        // The detail request targets the conversation id when the comment data carries a non-blank
        // one, otherwise the resource id of the note being edited; with neither, the request is
        // still sent for a non-compose, without a resource id.
        if (postCommentData != null && postCommentData.getConversationID() != null && !postCommentData.getConversationID().trim().equals("")) {
            emailIntegrationRequestObj.setResource_id(postCommentData.getConversationID());
        }
        else if (noteResponse != null) {
            emailIntegrationRequestObj.setResource_id(noteResponse.getResourceId());
        }
        if(!isComposeEmail)
            emailIntegrationManager.sendEmailIntegrationDetailRequest(emailIntegrationRequestObj);

        updateReciepientsData();
        isLink = false;

        locationmodel = new LocationModel();


        context = getActivity();
        addressStr = "";
        latStr = "";
        lngStr = "";
        // Defaults for a new note; sendComposeEmailRequest later sets body, title, files, mappings
        // and draft flags, and overwrites caid with 2.
        this.note = new PutNote();
        this.note.setItemId(noteId);
        this.note.setBody("");
        this.note.setTitle("");
        this.note.setCleanText(true);
        this.note.setConvertFiles(false);
        this.note.setIsTextOnly("1");
        note.setCaid(1);
        note.setRecordUIA(1);
        this.note.setDraft(0);
        locationmodel.setLat("");
        locationmodel.setLng("");
        locationmodel.setTitle("");
        // Placeholder link model with empty fields; LinkSummaryListenerImpl fills it from a
        // resolved link summary.
        this.link = new PutLink();
        link.setTitle("");
        link.setCaid(8);
        link.setRecordUIA(1);
        link.setDraft(0);
        link.setImage("");
        link.setUrl("");
        // Registration leads to the didReady and shareBaseUpdated callbacks; onDestroy unregisters
        // it.
        shareBaseManager.registerListener(this);
    }

    /**
     * Builds the suggestion lists. The postable list is loaded only when missing or empty, then
     * reordered with recents first. The copy without imported contacts is taken before contacts
     * are appended, so '@' suggestions never include them while the To, Cc and Bcc lists do. Last,
     * entries without a usable email are removed from the full list.
     */
    private void updateReciepientsData() {
        if(shareBaseList == null || shareBaseList.size() < 1) {
            shareBaseList = shareBaseManager.loadBaseSearchPostable(false);
        }
        shareBaseListWithRecentsAtTop = shareBaseManager.loadBaseSearchWithRecent(shareBaseList, true, false);
        shareBaseListWithoutImportedContacts = new ArrayList<>(shareBaseListWithRecentsAtTop);
        shareBaseListOfImportedContacts = shareBaseManager.loadImportedContacts();
        shareBaseListWithRecentsAtTop.addAll(shareBaseListOfImportedContacts);
        removeNonEmailUsers();
    }

    /**
     * Rebuilds the suggestion lists and pushes them into the message box and both adapters on the
     * UI thread; it does nothing after detach, since parentActivity is then null.
     */
    private void updateUi() {
        if (parentActivity == null) {
            return;
        }
        UIUtils.safeRunOnUiThread(parentActivity, () -> {
            this.updateReciepientsData();
            // Keyed by the trigger character: typing '@' in the message box suggests from the list
            // without imported contacts.
            Map suggestions = new HashMap<>();
            suggestions.put('@', shareBaseListWithoutImportedContacts);
            if (this.messageBox != null) {
                this.messageBox.setSuggestions(suggestions);
                this.messageBox.notifyDataSetChanged();
            }
            if (this.newPostListAdapter != null) {
                this.newPostListAdapter.updateData(this.shareBaseListWithRecentsAtTop);
                this.newPostListAdapter.notifyDataSetChanged();
            }
            if (this.newPostListAdapterPopup != null) {
                this.newPostListAdapterPopup.updateData(this.shareBaseListWithRecentsAtTop);
                this.newPostListAdapterPopup.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hides the bottom bar's inner container only on a phone in landscape with the keyboard shown,
     * and shows it in every other case. The check runs 300 ms after the call, so it uses the
     * keyboard state at that later moment.
     */
    public void updateActionBarVisibility() {
        messageBox.postDelayed(() -> {
            if (!UIUtils.isPortrait() && !DeviceUtils.isTablet() && SoftKeyboard.isKeyboardShown()) {
                bottomBarInnerContainer.setVisibility(View.INVISIBLE);
            } else {
                bottomBarInnerContainer.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /**
     * Inflates the layout with the light theme and wires it up. The order matters: initUiWidgets
     * creates the widgets and adapters that addEventHandlers and initRTEditor use, and
     * initRTEditor's toolbar setup provides the arrow view that the scroll helpers rotate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // parentActivity is assigned in onAttach, which runs before this method.
        noteManager = ConvoInstanceFactory.getInstance(parentActivity).getNoteManager();
        fileUploadManager = ConvoInstanceFactory.getInstance(getActivity()).getFileUploadManager();
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.ThemeLight);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        rootView = localInflater.inflate(R.layout.integration_email_fragment, container, false);

        initUiWidgets(rootView);
        newPostUserListView.setAdapter(newPostListAdapter);

        // Back pressed while the keyboard is open closes any tooltip and rechecks the bottom bar.
        ImeListener imeListener = new ImeListener() {
            @Override
            public void onKeyPreImeBack() {
                if (viewTooltip != null)
                    viewTooltip.close();
                updateActionBarVisibility();
            }

            @Override
            public void onKeyPreImeSpace() {

            }
        };

        this.messageBox.setImeListener(imeListener);
        this.ToET.setImeListener(imeListener);
        this.bccEditText.setImeListener(imeListener);
        this.ccEditText.setImeListener(imeListener);
        this.messageBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updateActionBarVisibility();
            }
            return false;
        });

        addEventHandlers();
        showSpinner();
        initRTEditor(rootView, savedInstanceState);
        // Switches the window to resize mode, so the layout shrinks instead of being covered when
        // the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // For a forward of an existing item, its attachments are shown from the start: the
        // conversation's files when the comment data has a conversation id, otherwise the note's
        // own files. Each goes through the ConvoFile carousel path with availableFile true.
        if (this.noteResponse!=null && emailType == FORWARD_EMAIL) {
            if(postCommentData.getConversationID() != null) {
                if(postCommentData.getConversationFiles() != null){
                    if(emailType == FORWARD_EMAIL) {
                        for (ConvoFile file : postCommentData.getConversationFiles()) {
                            updateImageCarousel(file, true);
                        }
                    }
                }
            }
            else {
                for (ConvoFile file : this.noteResponse.getFiles().getFiles()) {
                    updateImageCarousel(file, true);
                }
            }
        }
        // Only takes effect when a noteResponse is set; the detail callbacks hide it again.
        spinnerViewVisibility(View.VISIBLE);
        return rootView;

    }

    /**
     * Editing an existing note that is not a reply or forward: the form is filled from it now that
     * the views exist.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.noteResponse != null && postCommentData == null) {
            editEamilPost(noteResponse);
        }
    }

    /**
     * The subject is copied only when the item's showTitle is "1"; the body is loaded as rich
     * text, and the sharing flag is kept for the next post.
     */
    private void editEamilPost(NoteResponse noteResponse) {
        if(noteResponse.getItem().getShowTitle() != null) {
            if (noteResponse.getItem().getShowTitle().equals("1")) {
                subjectET.setText(noteResponse.getItem().getTitle());
            }
        }
        messageBox.setRichTextEditing(true, noteResponse.getItem().getCompleteText());

        enable_sharing = noteResponse.getItem().getEnable_sharing();

        populateEditData();

    }

    /**
     * Recipient tags come through addTag, which keeps each address's field because itemChecked is
     * told the data comes from the email; existing files go to the carousel as available files.
     * When the item's integration details are no longer valid, the error alert is shown unless one
     * is already up, and its button finishes the screen.
     */
    private void populateEditData() {
        if (noteResponse.getItem().getEmailDataModel() != null) {
            if (noteResponse.getItem().getEmailDataModel().getTo() != null) {
                for (String to : noteResponse.getItem().getEmailDataModel().getTo()) {
                    addTag(to, TO_FIELD);
                }
            }

            if (noteResponse.getItem().getEmailDataModel().getCc() != null) {
                for (String cc : noteResponse.getItem().getEmailDataModel().getCc()) {
                    addTag(cc, CC_FIELD);
                }
            }

            if (noteResponse.getItem().getEmailDataModel().getBcc() != null) {
                for (String bcc : noteResponse.getItem().getEmailDataModel().getBcc()) {
                    addTag(bcc, BCC_FIELD);
                }
            }
        }

        if (noteResponse.getFiles() != null) {
            for (ConvoFile file : noteResponse.getFiles().getFiles()) {
                updateImageCarousel(file, true);
            }
        }
        if (noteResponse.getItem().getIntegration_details() != null && !noteResponse.getItem().getIntegration_details().isValidIntegration() && !isOldintegrationDialougeShown) {
            showAlertDialog(context, null, getResources().getString(R.string.email_error), context.getString(R.string.cancel));
        }
    }


    /**
     * Registers both message editors with the rich-text manager and, when the layout has one, the
     * toolbar, then keeps references to the toolbar buttons so a resolved link can disable them.
     * setupBottomBarScrollVIew runs last because it needs rtToolbar and the toolbar container.
     */
    private void initRTEditor(View rootView, Bundle savedInstanceState) {
        RTApi api = new RTApi(getContext(),
                new RTProxyImpl(parentActivity), new RTMediaFactoryImpl(getContext(), true));
        mRTManager = new RTManager(api, savedInstanceState);
        rtToolbar = rootView.findViewById(R.id.rte_toolbar);
        if (rtToolbar != null) {
            mRTManager.registerToolbar(bottomBarAlignedViewGroup, bottomOptions, rtToolbar);
        }
        mRTManager.registerEditor(messageBox, true);
        messageBox.setRichTextEditing(true, "");
        mRTManager.registerEditor(messageBoxTitle, true);
        messageBoxTitle.setRichTextEditing(true, "");
        bold = rteToolBarContainer.findViewById(R.id.toolbar_bold);
        italic = rteToolBarContainer.findViewById(R.id.toolbar_italic);
        underline = rteToolBarContainer.findViewById(R.id.toolbar_underline);
        strikeThrough = rteToolBarContainer.findViewById(R.id.toolbar_strikethrough);
        fontColor = rteToolBarContainer.findViewById(R.id.toolbar_fontcolor);
        bullet = rteToolBarContainer.findViewById(R.id.toolbar_bullet);
        number = rteToolBarContainer.findViewById(R.id.toolbar_number);
        linkview = rteToolBarContainer.findViewById(R.id.toolbar_link);
        Arrays.asList(bold, italic, underline, strikeThrough,
                fontColor, bullet, number, linkview);
        bold.getColorFilter();
        bullet.getColorFilter();
        ContextCompat.getColor(getActivity(), R.color.light_grey_disabled);
        setupBottomBarScrollVIew();
    }

    /**
     * Keeps the host activity for later calls and starts listening for feed item details; onDetach
     * undoes both.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentActivity = activity;
        ConvoInstanceFactory.getInstance(context).getFeedManager().registerListener(feedManagerListenerAdapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentActivity = null;
        ConvoInstanceFactory.getInstance(getActivity()).getFeedManager().unregisterListener(feedManagerListenerAdapter);
    }

    /**
     * The activity is captured before super.onDestroy and its finishing state is passed to the
     * rich-text manager's onDestroy. Any real-time lock on the edited note's resource is released
     * and the lock listener removed.
     */
    @Override
    public void onDestroy() {
        FragmentActivity pActivity = getActivity();
        super.onDestroy();
        shareBaseManager.unregisterListener(this);
        networkConnectivityManager.unregisterListener(this);
        shareBaseList.clear();

        mRTManager.onDestroy(pActivity.isFinishing());
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (rtCommunicationManager != null) {
            if (this.noteResponse != null) {
                rtCommunicationManager.releaseLock(this.noteResponse.getResourceId(), false);
            }
            rtCommunicationManager.removeListener(rtCommunicationManagerEventListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // save the unsent compose email as a draft
        if (!isEmailSend && shouldSavePost() && !isDataChanged() && isComposeEmail) {
            // isDataChanged returns false when something differs from the saved state, so the
            // negated check above means there are edits. Marking the email sent first keeps a
            // second pause from posting the same draft again; ComposeCall(true) then saves it as a
            // draft with auto-save on.
            isEmailSend = true;
            ComposeCall(true);
        }
    }

    /**
     * Hides the host's main bottom bar and, in portrait or on a tablet, reopens the keyboard: in
     * the GIF search when the GIF button is selected, otherwise in the last focused field after
     * 100 ms.
     */
    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        locationisShown = false;
        if (parentActivity != null) {
            ((ConvoMain) parentActivity).showBottomBar(false);
            if (UIUtils.isPortrait() || DeviceUtils.isTablet()) {
                if (!giphyBtn.isSelected()) {
                    // open the keyboard
                    if (lastFocusedEditText != null) {
                        lastFocusedEditText.postDelayed(() -> showKeyboard(lastFocusedEditText, true), 100);
                    }
                } else {
                    giphyView.showKeyboard(true, 100); // open the keyboard for typing in the GIF fields
                }
            }

        }
    }

    /**
     * Showing the fragment again runs the same steps as a resume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            this.onResume();
        }
    }


    public boolean isLink() {
        return isLink;
    }

    /**
     * Trims the path and hands it to FileSelectionManager as a Uri with this fragment as callback;
     * a selected file then arrives in onFileSelected.
     */
    public void appendFile(String filePath) {
        filePath=filePath.trim();
        Uri newurl = Uri.parse(filePath);
        FileSelectionManager.getInstance(getActivity()).addFile(newurl, this);
    }

    /**
     * Pre-selects the integration's recipients. Users go through itemChecked as To entries, with
     * receiptType reset to To after each; other entries go straight into the To field's tags with
     * the second argument true. Each one is checked in the main adapter, and selectedToList is
     * re-read after every entry.
     */
    private void addIntegraionRecipient(ArrayList<ShareBase> teamMemberList) {
        for (ShareBase user : teamMemberList) {
            if (user instanceof User) {
                user.setShareEmailType(TO_FIELD);
                itemChecked(user, true,false);
                receiptType = TO_FIELD;
            }
            else {
             ToET.addTag(user, true);
            }
            newPostListAdapter.setChecked(user, true);
            newPostListAdapter.notifyDataSetChanged();
            selectedToList = newPostListAdapter.getCheckedItems();
        }
    }

    @Override
    public void onEmailSendSuccess() {

    }

    @Override
    public void onEmailSendFailed() {

    }

    /**
     * Shows at most one suggestion popup, the one for the field being typed in, and only when
     * showing is requested, the popup adapter has results and that field has text. Example:
     * CC_FIELD with "jo" in the Cc field shows only the Cc popup. Callers pass false or 0 to hide
     * all three. Afterwards the share button is recoloured and, once setData has finished, focus
     * and cursor go back to the field named by receiptType.
     */
    private void updateToFieldsVisibility(boolean newPostUserListViewPopupShown, int emailType) {
        this.newPostUserListView.setVisibility(View.GONE);
        separator.setVisibility(View.GONE);
        if (newPostUserListViewPopupShown && newPostListAdapterPopup.getCount() > 0) {
            if(emailType == TO_FIELD && ToET.getText().toString().length() > 0) {
                this.newPostUserListViewPopupContainer.setVisibility(View.VISIBLE);
                this.cc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
                this.bcc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
            }
            else if(emailType == CC_FIELD && ccEditText.getText().toString().length() > 0){
                this.newPostUserListViewPopupContainer.setVisibility(View.GONE);
                this.cc_newPostUserListViewPopupContainer.setVisibility(View.VISIBLE);
                this.bcc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
            }
            else if(emailType == BCC_FIELD && bccEditText.getText().toString().length() > 0){
                this.newPostUserListViewPopupContainer.setVisibility(View.GONE);
                this.cc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
                this.bcc_newPostUserListViewPopupContainer.setVisibility(View.VISIBLE);
            }
            else {
                this.newPostUserListViewPopupContainer.setVisibility(View.GONE);
                this.cc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
                this.bcc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
            }
        } else {
            this.newPostUserListViewPopupContainer.setVisibility(View.GONE);
            this.cc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
            this.bcc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
        }
        // An empty result list hides every popup whatever branch ran above.
        if (newPostListAdapterPopup.getCount() <= 0) {
            this.newPostUserListViewPopupContainer.setVisibility(View.GONE);
            this.cc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
            this.bcc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
        }

        this.setShareBtnColor();

        // Skipped while setData runs, so filling the form does not move focus.
        if(!isSettingData) {
            if (this.receiptType == TO_FIELD) {
                setSElectionET(ToET);
            }
            else if (this.receiptType == CC_FIELD) {
                setSElectionET(ccEditText);
            } else if (this.receiptType == BCC_FIELD) {
                setSElectionET(bccEditText);
            }
        }
    }


    /**
     * Finds the views, applies styles and listeners, and creates both adapters over the shared
     * suggestion list. It ends by pre-selecting the integration's recipients and opening the
     * keyboard in the message box, which is why the adapters must exist before
     * addIntegraionRecipient runs.
     */
    private void initUiWidgets(View rootView) {
        this.titleTextView = rootView.findViewById(R.id.new_post_title);
        this.cancelBtn = rootView.findViewById(R.id.cancel_btn);
        this.shareBtn = rootView.findViewById(R.id.share_btn);
        this.doneBtn = rootView.findViewById(R.id.done_btn);
        this.toLayout = rootView.findViewById(R.id.to_layout);
        this.bottomBar = rootView.findViewById(R.id.new_post_bottom_bar);

        this.bottomBarInnerContainer = rootView.findViewById(R.id.new_post_bottom_bar_inner_container);
        this.bottomBarLinearLayout = rootView.findViewById(R.id.new_post_bottom_bar_linear_layout);
        this.bottomOptions = rootView.findViewById(R.id.bottomOptions);
        this.bottomBarAlignedViewGroup = rootView.findViewById(R.id.bottom_bar_aligned_view_group);
        this.newPostBottomBarScrollView = rootView.findViewById(R.id.new_post_bottom_bar_scroll_view);
        this.rteToolBarContainer = rootView.findViewById(R.id.rte_toolbar_container);

        View horizontalLine = rootView.findViewById(R.id.linepollopt);
        int themeColor = ThemeUtil.getThemeColor(getActivity());
        horizontalLine.setBackgroundColor(themeColor);

        this.ccEditText = rootView.findViewById(R.id.cc_et);
        this.bccEditText = rootView.findViewById(R.id.bcc_et);
        this.subjectET = rootView.findViewById(R.id.subject_et);
        this.ToET = rootView.findViewById(R.id.toet);
        this.swipeLL = rootView.findViewById(R.id.swipeLL);

        this.totv = rootView.findViewById(R.id.totv);
        this.cc_tv = rootView.findViewById(R.id.cc_tv);
        this.bcc_tv = rootView.findViewById(R.id.bcc_tv);
        this.subject_tv = rootView.findViewById(R.id.subject_tv);
        this.typing_message_box = rootView.findViewById(R.id.typing_message_box);
        // Snaps the bottom bar between the post buttons and the rich-text buttons after a drag.
        // The scroll position at the first move is kept; on release, a drag that raised the scroll
        // position and ended below 800 px scrolls to the rich-text buttons, one that raised it and
        // ended at 800 or more stays put, and any other release returns to the post buttons.
        // Example: first move at 120, release at 300 gives 120 - 300 < 0 and 300 < 800, so the
        // rich-text buttons show. While a recipient field has focus every touch is swallowed.
        this.newPostBottomBarScrollView.setOnTouchListener(new View.OnTouchListener() {
            int oldScrollX = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (disableBottomBarScrolling) {
                    return true;
                }
                int currentScrollX = v.getScrollX();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        if (oldScrollX == 0) {
                            oldScrollX = currentScrollX;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (oldScrollX - currentScrollX < 0) {
                            if (currentScrollX < 800) {
                                scrollToRtButtons();
                            }
                        } else {
                            scrollToPostButtons();
                        }
                        oldScrollX = 0;
                        // Consumes the release and resets the start, so the next drag is measured
                        // afresh.
                        return true;

                }

                return false;
            }
        });
        this.spaceView = rootView.findViewById(R.id.tool_bar_space);
        this.toArrow = rootView.findViewById(R.id.to_btn);
        this.toTextView = rootView.findViewById(R.id.to_tv);
        ThemeUtil.setCursorColor(getActivity(), ToET);
        ThemeUtil.setCursorColor(getActivity(), ccEditText);
        this.toSelectedTextView = rootView.findViewById(R.id.to_selected_tv);
        this.cc_selected_tv = rootView.findViewById(R.id.cc_selected_tv);
        this.bcc_selected_tv = rootView.findViewById(R.id.bcc_selected_tv);
        ThemeUtil.setCursorColor(getActivity(), bccEditText);
        ThemeUtil.setCursorColor(getActivity(), subjectET);
        this.toEditTextScrollView = (com.synodor.android.ui.widget.ScrollView) rootView.findViewById(R.id.to_et_scroll_view);
        this.newPostScrollView = rootView.findViewById(R.id.new_post_ScrollView);
        this.messageBox = rootView.findViewById(R.id.typing_message_box);
        this.messageBox.setHashTagsEnabled(true);
        this.messageBox.setSource("Compose");
        this.messageBoxTitle = rootView.findViewById(R.id.typing_message_box_title);
        this.messageBoxTitle.setSingleLine(true);
        this.rl_moreLayout = rootView.findViewById(R.id.rl_moreLayout);
        this.mainLayoutDetail = rootView.findViewById(R.id.mainLayoutDetail);
        this.cc_layout = rootView.findViewById(R.id.cc_layout);
        this.bcc_layout = rootView.findViewById(R.id.bcc_layout);
        this.lastFocusedEditText = this.messageBox;
        this.messageBox.setOnClickListener(this);
        this.newPostUserListView = rootView.findViewById(R.id.new_post_users_list_view);
        this.separator = rootView.findViewById(R.id.new_post_separator);
        this.newPostUserListViewPopup = rootView.findViewById(R.id.new_post_users_list_view_popup);
        this.cc_newPostUserListViewPopup = rootView.findViewById(R.id.cc_new_post_users_list_view_popup);
        this.bcc_newPostUserListViewPopup = rootView.findViewById(R.id.bcc_new_post_users_list_view_popup);
        spinnerView = rootView.findViewById(R.id.spinnerView);
        this.newPostUserListViewPopupContainer = rootView.findViewById(R.id.new_post_users_list_view_popup_container);
        this.cc_newPostUserListViewPopupContainer = rootView.findViewById(R.id.cc_new_post_users_list_view_popup_container);
        this.bcc_newPostUserListViewPopupContainer = rootView.findViewById(R.id.bcc_new_post_users_list_view_popup_container);
        this.newPostUserListViewPopupContainerInner = rootView.findViewById(R.id.new_post_users_list_view_popup_container_temp);
        cc_newPostUserListViewPopupContainerInner = rootView.findViewById(R.id.cc_new_post_users_list_view_popup_container_temp);
        bcc_newPostUserListViewPopupContainerInner = rootView.findViewById(R.id.bcc_new_post_users_list_view_popup_container_temp);
        this.hashTagBtn = rootView.findViewById(R.id.tag_btn);
        this.hashTagBtn.setTypeface(FontsUtil.getTypeFace(ConvoMain.context, FontsUtil.Font.SourceSansProSemiBold));
        this.attachBtn = rootView.findViewById(R.id.attach_btn);
        this.cameraBtn = rootView.findViewById(R.id.camera_btn);
        this.reply_btn = rootView.findViewById(R.id.reply_btn);
        this.replyAllBtn = rootView.findViewById(R.id.reply_all_btn);
        this.composeEmailBtn = rootView.findViewById(R.id.compose_email_btn);

        // A compose shows the compose button and an editable subject with an "Add recipient" hint;
        // replies show the reply button instead, with reply-all hidden until setReplyTypeData
        // finds more than one recipient.
        if (isComposeEmail) {
            this.reply_btn.setVisibility(View.INVISIBLE);
            this.replyAllBtn.setVisibility(View.GONE);
            this.composeEmailBtn.setVisibility(View.VISIBLE);
            ToET.setHint("Add recipient");
            subjectET.setEnabled(true);
        }
        else {
            this.reply_btn.setVisibility(View.VISIBLE);
            this.replyAllBtn.setVisibility(View.INVISIBLE);
            this.composeEmailBtn.setVisibility(View.GONE);
        }
        location_btn = rootView.findViewById(R.id.location_btn);
        location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.locationbtn_grey));
        this.giphyView = rootView.findViewById(R.id.giphy_view);
        this.giphyView.setMixpanelEventSource("Compose");
        this.giphyBtn = rootView.findViewById(R.id.giphy_btn);
        this.giphyBtn.setVisibility(View.GONE);
        this.optionsButton = rootView.findViewById(R.id.options_btn);
        this.connectivityStatusStrip = rootView.findViewById(R.id.post_connectivity_status);
        this.connectivityStatusStrip.setStyleNotConnectedToInternet(false);
        // The offline strip starts in the current connectivity state; connectionStatusChanged
        // keeps it current.
        this.connectivityStatusStrip.setVisibility(networkConnectivityManager.isConnected() ? View.GONE : View.VISIBLE);
        this.imageCarouselNewPost = rootView.findViewById(R.id.image_carousel_new_post);
        this.imageCarouselLayout = rootView.findViewById(R.id.layout_image_carousel);
        this.linkResolutionLayout = rootView.findViewById(R.id.layout_link_resolution);
        this.linkSpinner = rootView.findViewById(android.R.id.progress);
        this.linkFavicon = rootView.findViewById(R.id.link_favicon);
        this.linkTitle = rootView.findViewById(R.id.link_title);
        this.linkThumbnail = rootView.findViewById(R.id.link_thumbnail);
        this.linkThumbnail.setVisibility(View.GONE);
        this.linkDescription = rootView.findViewById(R.id.link_description);
        this.location_container = rootView.findViewById(R.id.location_container);
        RelativeLayout newPostTitleBar = rootView.findViewById(R.id.new_post_title_bar);
        newPostTitleBar.setBackgroundColor(ThemeUtil.getTextColor(getActivity()));
        this.cancelBtn.setTextColor(ThemeUtil.getTextColor(getActivity()));
        this.addresstxt = rootView.findViewById(R.id.locationtxt);
        this.atTxt = rootView.findViewById(R.id.at);
        locationspiner = rootView.findViewById(R.id.activity_indicator);
        this.addresstxt.setTextColor(ThemeUtil.getTextColor(getActivity()));

        // Both adapters are built over the same list instance, so setEmailData's in-place rewrite
        // of that list is seen by both.
        this.newPostListAdapter = new NewPostListAdapter(getActivity(), shareBaseListWithRecentsAtTop);
        this.newPostListAdapterPopup = new NewPostListAdapterPopup(getActivity(), shareBaseListWithRecentsAtTop);
        // A single popup adapter backs the To, Cc and Bcc popups, so one filter result serves
        // whichever field is being typed in; updateToFieldsVisibility decides which popup is
        // shown.
        this.newPostUserListViewPopup.setAdapter(newPostListAdapterPopup);
        cc_newPostUserListViewPopup.setAdapter(newPostListAdapterPopup);
        this.bcc_newPostUserListViewPopup.setAdapter(newPostListAdapterPopup);

        ThemeUtil.setCursorColor(getActivity(), messageBox);

        // Sizes the popup containers for the current result count before any query is typed.
        updateNewPostUserListViewPopupContainer();

        // A GIF pick closes the GIF panel through the button's own click handler, adds the GIF as
        // a file like any other upload, and hides the panel without opening the keyboard.
        this.giphyView.setListener(new GiphyView.Listener() {
            @Override
            public void onSearchFieldBackClicked() {
                updateActionBarVisibility();
            }

            @Override
            public void onSearchFieldDoneClicked() {
                updateActionBarVisibility();
            }

            @Override
            public void onGiphyItemClicked(String queryOrFileUrl, GiphyResponseDataItem giphyResponseDataItem) {
                IntegrationEmailFragment.this.giphyBtn.performClick();
                File fileFromGiphyData = FileUtils.getFileFromGiphyData(giphyResponseDataItem);
                IntegrationEmailFragment.this.addFileInNote(fileFromGiphyData);
                IntegrationEmailFragment.this.showGiphyView(false, true, false);

            }

            @Override
            public void onGiphyViewDismissed(boolean viaBackButton) {
                if (IntegrationEmailFragment.this.getActivity() != null) {
                    IntegrationEmailFragment.this.messageBox.requestFocus();
                    IntegrationEmailFragment.this.giphyBtn.setSelected(false);
                    IntegrationEmailFragment.this.giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
                }
            }

            @Override
            public void onGiphyViewShown() {

            }
        });

        applyStyles();
        setShareBtnColor();

        shareBtn.setOnClickListener(this);
        toSelectedTextView.setOnClickListener(this);
        cc_selected_tv.setOnClickListener(this);
        bcc_selected_tv.setOnClickListener(this);
        mainLayoutDetail.setOnClickListener(this);
        swipeLL.setOnTouchListener(this);
        this.messageBox.setOnTouchListener(this);

        // Starts a fresh compose through cancelConfirm, unless this screen holds a draft.
        composeEmailBtn.setOnClickListener(v -> {
            if (draftEmail == false) {
                cancelConfirm(true);
            }
        });

        // Runs after the adapters exist because it checks recipients in newPostListAdapter.
        addIntegraionRecipient(getRecipient());
        this.messageBox.setFocusableInTouchMode(true);
        showKeyboard(this.messageBox);
    }

    /**
     * Rotation 0 marks the post-button position; the arrow's click handler reads the rotation to
     * decide which way to scroll.
     */
    private void scrollToPostButtons() {
        newPostBottomBarScrollView.smoothScrollTo(0, 0);
        this.toolBarArrow.setRotation(0);
    }

    /**
     * The scroll distance is the inner container's width less the options button and arrow widths,
     * for example 1080 - 120 - 80 = 880 px; rotation 180 then marks the rich-text position.
     */
    private void scrollToRtButtons() {
        int distanceOfBottomBar = bottomBarInnerContainer.getMeasuredWidth() - this.optionsButton.getWidth() -
                this.toolBarArrow.getWidth();
        newPostBottomBarScrollView.smoothScrollTo(distanceOfBottomBar, 0);
        this.toolBarArrow.setRotation(180);
    }

    /**
     * Applies the shared header and font styles; each summary text view gets the large font and
     * then the header bar colour.
     */
    private void applyStyles() {
        StylesConfig.applyHeaderStyle(this.titleTextView);
        StylesConfig.applyHeaderButtonsStyle(this.cancelBtn);
        StylesConfig.applyHeaderButtonsStyle(this.shareBtn);
        StylesConfig.applyHeaderButtonsStyle(this.doneBtn);
        StylesConfig.applyRegularLargestFont(this.ToET);
        StylesConfig.applyRegularLargestFont(this.bccEditText);
        StylesConfig.applyRegularLargestFont(this.ccEditText);
        StylesConfig.applyBoldLargestFont(this.linkTitle);
        StylesConfig.applyRegularLargeFont(this.linkDescription);
        StylesConfig.applyRegularFont(this.addresstxt);
        StylesConfig.applyRegularFont(this.atTxt);
        StylesConfig.applySmallFont(this.separator);
        this.separator.setTypeface(FontsUtil.openSansReg);
        StylesConfig.applyRegularLargestFont(this.toSelectedTextView);
        StylesConfig.applyRegularLargestFont(this.toSelectedTextView, StylesConfig.headerBarColor);
        StylesConfig.applyRegularLargestFont(this.cc_selected_tv);
        StylesConfig.applyRegularLargestFont(this.cc_selected_tv, StylesConfig.headerBarColor);
        StylesConfig.applyRegularLargestFont(this.bcc_selected_tv);
        StylesConfig.applyRegularLargestFont(this.bcc_selected_tv, StylesConfig.headerBarColor);

        StylesConfig.applyRegularFont(this.totv);
        StylesConfig.applyRegularFont(this.subject_tv);
        StylesConfig.applyRegularFont(this.bcc_tv);
        StylesConfig.applyRegularFont(this.cc_tv);
        StylesConfig.applyRegularFont(this.typing_message_box);
    }

    /**
     * A null argument is ignored. The note id follows the edited item's id, so files uploaded
     * while editing attach to that item; it must be called before onCreate so the detail request
     * and the loading overlay see it.
     */
    public void setNoteResponse(NoteResponse text) {
        if(text != null) {
            this.noteResponse = text;
            this.noteId = noteResponse.getItemId();
        }

    }

    public DetailResponse getNoteResponse() {
        return noteResponse;
    }

    /**
     * A recipient field gaining focus becomes the target for new recipients, gets a single space
     * when empty, and locks the bottom bar on the post buttons. Losing focus swaps the field for
     * its one-line summary and refreshes it. Focus on the subject or message box first commits any
     * address still typed in the recipient fields, then hides popups and the Cc/Bcc section.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {

            case R.id.cc_et:
                if (hasFocus) {
                    receiptType = CC_FIELD;
                    // With the seeded space, a query made of that one whitespace character is
                    // ignored by queryChangedContent, which only commits on whitespace when the
                    // query is longer than one character.
                    if (ccEditText.getText().length() == 0) {
                        ccEditText.setText(" ");
                    }
                    receiptContent(CC_FIELD);
                } else {
                    cc_selected_tv.setVisibility(View.VISIBLE);
                    ccEditText.setVisibility(View.GONE);
                    updateToSelectedTextView(CC_FIELD);
                }
                break;

            case R.id.bcc_et:
                if (hasFocus) {
                    receiptType = BCC_FIELD;
                    if (bccEditText.getText().length() == 0) {
                        bccEditText.setText(" ");
                    }
                    receiptContent(BCC_FIELD);

                } else {
                    bcc_selected_tv.setVisibility(View.VISIBLE);
                    bccEditText.setVisibility(View.GONE);
                    updateToSelectedTextView(BCC_FIELD);

                }
                break;
            case R.id.toet:
                if (hasFocus) {
                    receiptType = TO_FIELD;
                    if (ToET.getText().length() == 0) {
                        ToET.setText(" ");
                    }
                    receiptContent(TO_FIELD);

                } else {
                    toSelectedTextView.setVisibility(View.VISIBLE);
                    ToET.setVisibility(View.GONE);
                    updateToSelectedTextView(TO_FIELD);
                }
                break;
            case R.id.subject_et:
                if (hasFocus) {
                    onFocusMessageBox();
                    collapseItems();
                }
                break;

            case R.id.typing_message_box:
                if (hasFocus) {
                    disableBottomBarScrolling = false;
                    onFocusMessageBox();
                    collapseItems();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.typing_message_box:

                if (rl_moreLayout != null) {
                    if (rl_moreLayout.getVisibility() == View.VISIBLE) {
                        collapse(rl_moreLayout);
                    }
                }
                break;
            case R.id.cc_selected_tv:
                cc_selected_tv.setVisibility(View.GONE);
                ccEditText.setVisibility(View.VISIBLE);
                setSElectionET(ccEditText);
                break;
            case R.id.bcc_selected_tv:
                bcc_selected_tv.setVisibility(View.GONE);
                bccEditText.setVisibility(View.VISIBLE);
                setSElectionET(bccEditText);
                break;
            case R.id.to_et:
                toSelectedTextView.setVisibility(View.VISIBLE);
                ToET.setVisibility(View.GONE);
                break;
            case R.id.to_selected_tv:
                toSelectedTextView.setVisibility(View.GONE);
                ToET.setVisibility(View.VISIBLE);
                setSElectionET(ToET);
                break;
            case R.id.cancel_btn:
                cancelConfirm(false);
                break;
            // isEmailSend goes true first so the pause caused by closing does not save a draft.
            // Addresses still being typed are committed before the recipients are read, and
            // isCancelPressed freezes the summaries.
            case R.id.share_btn:
                isEmailSend = true;
                this.onFocusMessageBox();
                isCancelPressed = true;
                if (isComposeEmail) {
                    ComposeCall(false);

                } else {
                    // For a reply or forward the comment is marked pending and carries the
                    // recipient data and an action: "reply" for reply and reply-all, "forward" for
                    // forward, and empty otherwise. Without comment data nothing is sent.
                    postComment = new PostComment();
                    if (postCommentData != null) {
                        postCommentData.setState(EmailStatusEnum.PENDING.getValue());
                        postCommentData.setCustom_data(customData());
                        postCommentData.setAction(this.emailType == REPLY_EMAIL || this.emailType == REPLY_ALL_EMAIL ? "reply" : this.emailType == FORWARD_EMAIL ? "forward" : "");
                        publishComment();
                    }
                }
                break;
            // A tap on the detail area hides every popup.
            case R.id.mainLayoutDetail:
                updateToFieldsVisibility(false, 0);
                break;
        }
    }



    /**
     * Fills the note's recipient JSON, webhook and origin, then sends it. When editing a note they
     * come from that note, with the webhook only if it has integration details; otherwise from the
     * integration, where the types "gmail" and "o365_mail" map to their origins and any other type
     * to IMAP. After this the note's recipient JSON is what isDataChanged compares for a new
     * compose.
     */
    private void ComposeCall(boolean isDraft) {

        Gson gson = new Gson();

        String emailDataModelOfBaseModel = gson.toJson(customData());

        note.setEmail_recipients_data(emailDataModelOfBaseModel);

        if (noteResponse != null) {
            if (noteResponse.getItem().getIntegration_details() != null)
                note.setWebhook_id(noteResponse.getItem().getIntegration_details().getWebhook_id());
            note.setOrigin(noteResponse.getItem().getOrigin());
        } else {
            note.setWebhook_id(integration.getWebhook_id());
            if (integration.getIntegration_type().equals("gmail")) {
                note.setOrigin(EmailIntegrationEnum.INTEGRATIONS_GMAIL.getValue());
            } else if (integration.getIntegration_type().equals("o365_mail")) {
                note.setOrigin(EmailIntegrationEnum.INTEGRATIONS_O365_MAIL.getValue());
            } else {
                note.setOrigin(EmailIntegrationEnum.INTEGRATIONS_IMAP.getValue());
            }
        }
        sendComposeEmailRequest(isDraft);

    }

    /**
     * Returns false as soon as anything differs from the saved state and true only when nothing
     * does; callers negate it to detect edits. For an edited note the body HTML, subject,
     * recipient JSON and files are compared with the loaded item; otherwise with what the note
     * held when last sent, where a note that never received recipient data counts as unchanged on
     * that point. Text comparisons ignore case, so changing "hi" to "Hi" is not an edit.
     */
    private boolean isDataChanged() {
        if (noteResponse != null) {

            if (!noteResponse.getItem().getCompleteText()
                    .equalsIgnoreCase(messageBox.getText(RTFormat.HTML))
                    || !noteResponse.getItem().getTitle().equalsIgnoreCase(subjectET.getText().toString())
                    || !new Gson().toJson(noteResponse.getItem().getEmailDataModel())
                    .equalsIgnoreCase(new Gson().toJson(customData()))
                    || !noteResponse.getFiles().getFiles().equals(filesAttached())) {
                return false;
            }
        } else if (!note.getBody().equalsIgnoreCase(messageBox.getText(RTFormat.HTML))
                || !note.getTitle().equalsIgnoreCase(subjectET.getText().toString())
                || (note.getEmail_recipients_data() == null ? false : !note.getEmail_recipients_data()
                .equalsIgnoreCase(new Gson().toJson(customData())))
                || !note.getNoteFiles().equals(filesAttached())) {
            return false;

        }
        return true;
    }

    /**
     * Picking from any of the three popups checks the item into the field that receiptType names.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ShareBase user = (ShareBase) newPostListAdapterPopup.getItem(position);
        itemChecked(user, false, false);
    }

    /**
     * Contacts are fetched again when time elapsed exceeds the stored getTLT value, or when the
     * cached list is empty and the current user created the integration; otherwise cached contacts
     * are applied, but only for the creator. Then setData fills the form, the subject is kept for
     * the custom data, a status other than ACTIVE opens the activation dialog once, and the
     * owner's address and the original sender are stored. The isAdded check keeps a late response
     * away from a detached fragment's views.
     */
    @Override
    public void OnEmailIntegrationDetailSuccess(EmailIntegrationBaseModel emailIntegrationObj) {
        spinnerViewVisibility(View.GONE);
        if (emailIntegrationObj != null) {
            if (emailIntegrationObj.getNote() != null) {
                if (isAdded()) {
                    if ((EmailPreferences.getTLT(context) != null && isTimeElapsed(EmailPreferences.getTLT(context))) || (EmailPreferences.getContacts(context) != null && EmailPreferences.getContacts(context).size() == 0 && emailIntegrationObj.getIntegration().getCreatorId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId()))) {
                        emailIntegrationManager.sendGetContactsRequest(emailIntegrationObj.getIntegration().getWebhookId());
                    } else {
                        if (emailIntegrationObj.getIntegration().getCreatorId().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId()))
                            setEmailData(EmailPreferences.getContacts(context));
                    }
                    setData(emailIntegrationObj);
                    setEmailIntegrationObj(emailIntegrationObj);
                    if (emailIntegrationObj.getNote() != null) {
                        if (emailIntegrationObj.getNote().getSubject() != null)
                            customDataModel.setSubject(emailIntegrationObj.getNote().getSubject());
                    }
                    if (emailIntegrationObj.getIntegration().getStatus() != null && !isOldintegrationDialougeShown && !emailIntegrationObj.getIntegration().getStatus().toUpperCase().equals(STATUS_ACTIVE)) {
                        isOldintegrationDialougeShown = true;
                        confirmActivation();
                    }
                    owners_email = emailIntegrationObj.getNote().getMailbox_owner_email();
                    replyingToObj = emailIntegrationObj.getNote().getFrom();
                }
            }
        }
    }

    @Override
    public void OnEmailIntegraionDetailFailed(String msg) {
        spinnerViewVisibility(View.GONE);

    }

    /**
     * Used for swipeLL and the message box: hides every popup and moves focus to the message box,
     * returning false so the touch still reaches the view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hidePopupListAndRelatedTextViews();
        this.messageBox.requestFocus();
        return false;
    }

    @Override
    public void onGetContactsSuccess(List<String> contacts) {
        setEmailData(contacts);
    }

    /**
     * Shows the integration error alert unless one is already up; its button ends the screen.
     */
    @Override
    public void onGetContactsFailure() {
        if(!isOldintegrationDialougeShown)
        showAlertDialog(context,null, getResources().getString(R.string.email_error), context.getString(R.string.cancel));    }

    /**
     * Handles the result of resolving a link's summary. Success marks the draft as a link, stores
     * the summary in the link model and disables the options and formatting buttons; failure puts
     * the raw link text back. Both do nothing once the fragment's UI is no longer active.
     */
    private class LinkSummaryListenerImpl implements NoteManager.LinkSummaryListener {
        String linkString = null;

        private LinkSummaryListenerImpl(String linkString) {
            this.linkString = linkString;
        }

        @Override
        public void responseSuccess(LinkSummaryResponse response) {
            if (!isFragmentUIActive()) {
                return;
            }
            Log.v("NewPostFragment", "responseSuccess");
            isLink = true;
            link.setLinkProperty(response);
            updateForLink(true);
            optionsButton.setEnabled(false);
            bold.setEnabled(false);
            italic.setEnabled(false);
            underline.setEnabled(false);
            strikeThrough.setEnabled(false);
            fontColor.setEnabled(false);
            bullet.setEnabled(false);
            number.setEnabled(false);
            linkview.setEnabled(false);
            updateShareBtnEnable();
        }

        @Override
        public void responseFailed(String message) {
            if (!isFragmentUIActive()) {
                return;
            }
            setLinkResolutionErrorUI(linkString);
        }
    }

    /**
     * Real-time lock listener for the edited note; only the connect event acts.
     */
    public class RTCommunicationManagerEventListenerImpl implements RTCommunicationManagerEventListener {

        @Override
        public void disconnected() {
            Log.d(LOG_TAG, "RTC connected");

        }

        @Override
        public void connected() {
            // On connect, queries the lock on the edited note's resource and acquires it when the
            // lock's status equals 30.
            if (IntegrationEmailFragment.this.noteResponse != null) {
                if (rtCommunicationManager != null) {
                    Lock lock = rtCommunicationManager.queryLock(IntegrationEmailFragment.this.noteResponse.getResourceId());
                    if (lock.getStatus() == 30) {
                        rtCommunicationManager.acquireLock(IntegrationEmailFragment.this.noteResponse.getResourceId());
                    }
                }
            }
        }


        @Override
        public void acquireLockResult(Lock lock) {

        }

        @Override
        public void resourceLocked(Lock lock) {

        }

        @Override
        public void resourceReleased(Lock lock) {

        }

    }


    /**
     * Registers a fresh listener with the given manager; onDestroy removes it and releases the
     * lock. The argument must not be null.
     */
    public void setRtCommunicationManager(RTCommunicationManager rtCommunicationManager) {
        this.rtCommunicationManager = rtCommunicationManager;
        this.rtCommunicationManagerEventListener = new RTCommunicationManagerEventListenerImpl();
        this.rtCommunicationManager.addListener(this.rtCommunicationManagerEventListener);
    }


    /**
     * Hides the link preview and puts the unresolved link back as plain text followed by a space,
     * with the cursor at the end.
     */
    private void setLinkResolutionErrorUI(String linkString) {
        showHideLinkLayout(false);
        updateForLink(false);

        this.messageBox.setText(linkString);
        this.messageBox.append(" ");
        this.messageBox.setSelection(this.messageBox.getText().length());
        this.messageBox.setHint("Compose email");
    }

    /**
     * Guard for asynchronous callbacks: true only while attached and not being removed.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Connects listeners that depend on the widgets from initUiWidgets, so it has to run after it.
     */
    private void addEventHandlers() {
        this.networkConnectivityManager.registerListener(this);
        this.newPostScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> IntegrationEmailFragment.this.newPostScrollViewYScroll = IntegrationEmailFragment.this.newPostScrollView.getScrollY());
        // After each body edit, share is enabled only when the body has non-blank text, at least
        // one counting recipient is selected, the device is online, and either there is new text
        // above the divider or the mode is forward. Example: a reply whose body holds only the
        // quoted part stays disabled until something is typed above it.
        this.messageBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (rl_moreLayout != null) {
                    if (rl_moreLayout.getVisibility() == View.VISIBLE) {
                        collapse(rl_moreLayout);
                    }
                }

                if (((s.toString().trim().length() > 0 && textBeforeLine()) || emailType == FORWARD_EMAIL) && messageBox.getText().toString().trim().length() > 0 && isEmailAdded() && networkConnectivityManager.isConnected()) {
                    setShareBtnColor(true);
                } else {

                    setShareBtnColor(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Subject edits apply the body rule without the forward exception; the subject's own text
        // does not enter the check.
        this.subjectET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (rl_moreLayout != null) {
                    if (rl_moreLayout.getVisibility() == View.VISIBLE) {
                        collapse(rl_moreLayout);
                    }
                }

                if (messageBox.getText().toString().trim().length() > 0 && isEmailAdded() && textBeforeLine() && networkConnectivityManager.isConnected()) {
                    setShareBtnColor(true);
                } else {

                    setShareBtnColor(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Toggles the Cc/Bcc section and its arrow icon, then hides popups.
        toArrow.setOnClickListener(view -> {
            if (rl_moreLayout.getVisibility() == View.GONE) {
                expand(rl_moreLayout);
                toArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_arrow_up));
            } else {
                collapse(rl_moreLayout);
                toArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_arrow_down_));
            }
            updateToFieldsVisibility(false, 0);

        });

        this.ToET.setOnClickListener(this);
        this.ccEditText.setOnClickListener(this);
        this.bccEditText.setOnClickListener(this);
        this.cancelBtn.setOnClickListener(this);
        messageBox.setOnFocusChangeListener(this);
        this.ccEditText.setOnFocusChangeListener(this);
        this.bccEditText.setOnFocusChangeListener(this);
        this.ToET.setOnFocusChangeListener(this);
        this.subjectET.setOnFocusChangeListener(this);
        this.subjectET.setText("");
        // drops typed line breaks in the recipient fields
        InputFilter filterSingleLine = (source, start, end, dest, dstart, dend) -> {
            // Only the first inserted character is checked, so a paste that starts with a line
            // break is dropped whole while one with breaks further in passes through.
            if (source.length() > 0 && source.charAt(start) == 10) {
                return "";
            }
            return null;
        };
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() > 0 && source.charAt(start) == 10) {
                    return "";
                }
                return null;
            }
        };
        // Only the three recipient fields get the filter; the subject and body accept line breaks.
        ToET.setFilters(new InputFilter[]{filterSingleLine});
        bccEditText.setFilters(new InputFilter[]{filterSingleLine});
        ccEditText.setFilters(new InputFilter[]{filterSingleLine});
        // Removing a To tag unchecks it in the main adapter so it can be picked again, then
        // rechecks share and Done. Query changes go to queryChangedContent with TO_FIELD; the Cc
        // and Bcc listeners below differ only in the field and code.
        this.ToET.addListener(new TaggedEditText.Listener() {
            @Override
            public void tagAdded(Object shareBase) {

            }

            @Override
            public void tagRemoved(Object shareBase) {
                newPostListAdapter.setChecked((ShareBase) shareBase, false);
                newPostListAdapter.notifyDataSetChanged();
                setShareBtnColor();
                updateDoneButtonEnable();
            }

            @Override
            public void tagAddedAll() {

            }

            @Override
            public void queryChanged(String queryString) {
                queryChangedContent(queryString, ToET, TO_FIELD);
            }
        });

        this.ccEditText.addListener(new TaggedEditText.Listener() {
            @Override
            public void tagAdded(Object shareBase) {

            }

            @Override
            public void tagRemoved(Object shareBase) {
                newPostListAdapter.setChecked((ShareBase) shareBase, false);
                newPostListAdapter.notifyDataSetChanged();
                updateDoneButtonEnable();
                setShareBtnColor();
            }

            @Override
            public void tagAddedAll() {

            }

            @Override
            public void queryChanged(String queryString) {
                queryChangedContent(queryString, ccEditText, CC_FIELD);
            }
        });

        this.bccEditText.addListener(new TaggedEditText.Listener() {
            @Override
            public void tagAdded(Object shareBase) {

            }

            @Override
            public void tagRemoved(Object shareBase) {
                newPostListAdapter.setChecked((ShareBase) shareBase, false);
                newPostListAdapter.notifyDataSetChanged();
                setShareBtnColor();
                updateDoneButtonEnable();

            }

            @Override
            public void tagAddedAll() {

            }

            @Override
            public void queryChanged(String queryString) {
                queryChangedContent(queryString, bccEditText, BCC_FIELD);
            }
        });
        // Opens the picker only while fewer than MAX_FILES_COUNT new files exist. isEmailSend is
        // set first so onPause does not save a draft until onFileSelected clears it, and an open
        // GIF panel is closed.
        final View.OnClickListener onClickAttachListener = v -> {
            isEmailSend = true;
            if (parentActivity == null || parentActivity.isFinishing()) {
                return;
            }
            if (giphyBtn.isSelected()) {
                giphyBtn.performClick();
            }
            if (files.size() < MAX_FILES_COUNT) {
                parentActivity.runOnUiThread(() -> FileSelectionManager.getInstance(parentActivity).pickFile(IntegrationEmailFragment.this, false, false));

            } else {
                String maxFileText = "You can only add " + MAX_FILES_COUNT + " images or files at a time.";
                showFileLimitDialog(maxFileText);

            }
        };
        this.attachBtn.setOnClickListener(onClickAttachListener);


        // A forward hides both reply buttons, so the mode cannot be switched to a reply.
        if (emailType == FORWARD_EMAIL) {

            reply_btn.setVisibility(View.INVISIBLE);
            replyAllBtn.setVisibility(View.INVISIBLE);
        }

        // Switches to a plain reply and rebuilds recipients from the loaded email, which clears Cc
        // and Bcc.
        reply_btn.setOnClickListener(view -> {

            emailType = REPLY_EMAIL; //reply
            setReplyTypeData(emailIntegrationObj);
            replyAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_reply_all));
            reply_btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_reply_selected));

        });


        // Switches to reply-all and rebuilds recipients, adding the original To and Cc addresses
        // through setReplyTypeData.
        replyAllBtn.setOnClickListener(view -> {

            emailType = REPLY_ALL_EMAIL; //replyall
            setReplyTypeData(emailIntegrationObj);
            replyAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_replyall_selected));
            reply_btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_reply));

        });

        this.cameraBtn.setOnClickListener(v -> {
            isEmailSend = true;
            if (giphyBtn.isSelected()) {
                giphyBtn.performClick();
            }
            FileSelectionManager.getInstance(getActivity()).captureImage(IntegrationEmailFragment.this, false);
        });

        // Opening the GIF panel is refused at the file limit; closing it always works. The
        // analytics event receives the button's state after the toggle.
        this.giphyBtn.setOnClickListener(v -> {
            if (!IntegrationEmailFragment.this.giphyBtn.isSelected()) {
                if (files.size() < MAX_FILES_COUNT) {
                    showGiphyView(!IntegrationEmailFragment.this.giphyBtn.isSelected(), true);
                    MixPanelEventSender.sendTapGifButtonEvent("Compose", IntegrationEmailFragment.this.giphyBtn.isSelected());
                } else {
                    String maxFileText = "You can only add " + MAX_FILES_COUNT + " images or files at a time.";
                    showFileLimitDialog(maxFileText);
                }
            } else {
                showGiphyView(!IntegrationEmailFragment.this.giphyBtn.isSelected(), true);
                MixPanelEventSender.sendTapGifButtonEvent("Compose", IntegrationEmailFragment.this.giphyBtn.isSelected());
            }

        });

        // A tap in the main list toggles the item and adds or removes it as a Cc tag, whichever
        // field has focus; items locked in the Cc field are ignored.
        this.newPostUserListView.setOnItemClickListener((parent, view, position, id) -> {
            ShareBase user = (ShareBase) newPostListAdapter.getItem(position);
            if(ccEditText.isLocked(user)){
                return;
            }
            else{
                boolean checked = newPostListAdapter.isChecked(user);
                newPostListAdapter.setChecked(user, !newPostListAdapter.isChecked(user));
                if(newPostListAdapter.isChecked(user)){
                    ccEditText.addTag(user, false);
                }else {
                    ccEditText.removeTag(user);
                }
                newPostListAdapter.notifyDataSetChanged();
                updateDoneButtonEnable();
            }

        });

        this.newPostUserListViewPopup.setOnItemClickListener(this);
        cc_newPostUserListViewPopup.setOnItemClickListener(this);
        bcc_newPostUserListViewPopup.setOnItemClickListener(this);
        // Scrolling the list hides the keyboard, and the separator names the section at the top:
        // RECENT up to the adapter's other-section position, then the imported-contacts label or
        // OTHERS depending on the first visible item.
        this.newPostUserListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    SoftKeyboard.hideKeyboard();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem <= newPostListAdapter.getOtherTVPosition()) {
                    separator.setText("RECENT");
                } else {
                    if (newPostListAdapter.getItem(firstVisibleItem) instanceof Contact)
                        separator.setText(IntegrationEmailFragment.this.getContext().getString(R.string.imported_contacts_separator));
                    else
                        separator.setText("OTHERS");
                }
            }
        });

    }


    /**
     * Tries to turn typed text into a recipient of the given field and returns true when one was
     * checked. A valid on-domain address, or any valid one when guests are invited as full
     * members, reuses a matching filtered item or, for non-guest users, a new on-domain contact
     * added to both adapters. Any other valid address becomes a plain Contact unless a match
     * exists. Invalid text clears the query in all three fields. An exception is logged and gives
     * false.
     */
    private boolean processEmailQuery(String emailAddress, NewPostListAdapterBase adapter, int emailType) {
        boolean isEmailProcessed = false;
        try {
            ShareBase shareBase;
            AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(getContext()).getAppSessionManager();
            boolean shouldInviteGuestsAsFullMembers = appSessionManager.getLoginData().getCurrentAccount()
                    .shouldInviteGuestsAsFullMembers();

            if (ValidationUtils.isValidEmailAddress(emailAddress)
                    && (userManager.isOnDomainEmail(emailAddress) || shouldInviteGuestsAsFullMembers)) {
                if ((shareBase = adapter.getMatchingItemFromFilteredItems(emailAddress)) != null) {
                    shareBase.setShareEmailType(emailType);
                    this.itemChecked(shareBase, false,false);
                    updateDoneButtonEnable();
                    return true;
                }
                if (!appSessionManager.isGuestUser()
                        && (shareBase = userManager.createOnDomainContact(emailAddress, shouldInviteGuestsAsFullMembers)) != null) {
                    shareBase.setShareEmailType(emailType);
                    IntegrationEmailFragment.this.newPostListAdapter.addItem(shareBase);
                    IntegrationEmailFragment.this.newPostListAdapterPopup.addItem(shareBase);
                    IntegrationEmailFragment.this.itemChecked(shareBase, false,false);
                    updateDoneButtonEnable();
                    return true;
                }

            } else if (ValidationUtils.isValidEmailAddress(emailAddress)) {
                // New contacts get offDomain false and join status "0", the same defaults addTag
                // and setEmailContacts use.
                Contact contact = new Contact();
                contact.setEmail(emailAddress);
                contact.setOffDomain(false);
                contact.setJoinStatus("0");
                if ((shareBase = adapter.getMatchingItemFromFilteredItems(emailAddress)) == null) {
                    contact.setShareEmailType(emailType);
                    newPostListAdapterPopup.addItem(contact);
                    itemChecked(contact, false,false);
                } else {
                    itemChecked(shareBase, false,false);
                }
                updateDoneButtonEnable();
                return true;
            }
            else {
                this.ToET.removeQueryText();
                this.bccEditText.removeQueryText();
                this.ccEditText.removeQueryText();
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while processing email: " + emailAddress, e);
        }
        return isEmailProcessed;
    }


    private void itemChecked(ShareBase user, boolean fromRecents, boolean fromEI) {
        if (!newPostListAdapter.isChecked(user)) {
            if(!fromEI)
            user.setShareEmailType(receiptType);
            newPostListAdapter.setChecked(user, true);
            if (newPostListAdapter.isChecked(user) && user.getShareEmailType() == TO_FIELD) {
                this.ToET.addTag(user, fromRecents);
                updateToSelectedTextView(TO_FIELD);
            }
            else if(newPostListAdapter.isChecked(user) && user.getShareEmailType() == CC_FIELD){
                this.ccEditText.addTag(user, fromRecents);
                updateToSelectedTextView(CC_FIELD);
            }
            else {
                this.bccEditText.addTag(user, fromRecents);
                updateToSelectedTextView(BCC_FIELD);
            }

            newPostListAdapter.notifyDataSetChanged();

            selectedToList = newPostListAdapter.getCheckedItems();
        } else {
            this.ToET.clearSelected();
            this.ToET.removeQueryText();
            this.ccEditText.clearSelected();
            this.ccEditText.removeQueryText();
            this.bccEditText.clearSelected();
            this.bccEditText.removeQueryText();



        }
        updateToFieldsVisibility(false, user.getShareEmailType());
    }

    private void hidePopupListAndRelatedTextViews() {
        this.newPostUserListViewPopupContainer.setVisibility(View.GONE);
        this.cc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
        this.bcc_newPostUserListViewPopupContainer.setVisibility(View.GONE);
    }

    /**
     * Same as the three-argument form with the keyboard handling turned on.
     */
    private void showGiphyView(boolean showGiphyView, boolean keepMessageBoxFocused) {
        this.showGiphyView(showGiphyView, keepMessageBoxFocused, true);
    }

    /**
     * The button's selected state drives the panel, which follows it 100 ms later. The keyboard
     * then goes to the GIF search in portrait when selected, to the message box in portrait when
     * it should stay focused, and is hidden when neither applies; openKeyboard false skips this
     * keyboard handling.
     */
    private void showGiphyView(boolean showGiphyView, boolean keepMessageBoxFocused, boolean openKeyboard) {
        this.giphyBtn.setSelected(showGiphyView);
        if (showGiphyView) {
            this.giphyBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_blue)));
        } else {
            this.giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
        }

        this.giphyView.postDelayed(() -> IntegrationEmailFragment.this.giphyView.show(giphyBtn.isSelected()), 100);
        if (!openKeyboard) {
            return; // just return
        }
        if (this.giphyBtn.isSelected() && UIUtils.isPortrait()) {
            this.giphyView.showKeyboard(true);
        } else if (keepMessageBoxFocused && UIUtils.isPortrait()) {
            this.showKeyboard(this.messageBox);
        } else if (!this.giphyBtn.isSelected() && !keepMessageBoxFocused) { // neither group nor gif mode
            SoftKeyboard.hideKeyBoard(getActivity(), this.messageBox);
        }
    }

    /**
     * Caps the three popups at the adapter's maximum view height once there are more than three
     * results and otherwise lets them wrap; all three share one new layout params object. With no
     * results only the To popup is hidden here.
     */
    private void updateNewPostUserListViewPopupContainer() {
        if (newPostListAdapterPopup.getCount() > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newPostUserListViewPopupContainerInner
                    .getLayoutParams();
            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout
                    .LayoutParams.WRAP_CONTENT);
            if (newPostListAdapterPopup.getCount() > 3) {
                newParams.height = newPostListAdapterPopup.getMaxViewHeight();
                newPostUserListViewPopupContainerInner.setLayoutParams(newParams);
                cc_newPostUserListViewPopupContainerInner.setLayoutParams(newParams);
                bcc_newPostUserListViewPopupContainerInner.setLayoutParams(newParams);

            } else {
                newParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                newPostUserListViewPopupContainerInner.setLayoutParams(newParams);
                cc_newPostUserListViewPopupContainerInner.setLayoutParams(newParams);
                bcc_newPostUserListViewPopupContainerInner.setLayoutParams(newParams);

            }
        } else {
            newPostUserListViewPopupContainer.setVisibility(View.GONE);
        }
    }

    private void updateShareBtnEnable() {
        if (this.parentActivity != null) {
            NetworkConnectivityManager.isNetworkAvailable(this.parentActivity);
        }
    }

    public ConvoMain.Tab getOpenedFromTab() {
        return openedFromTab;
    }

    public void setOpenedFromTab(ConvoMain.Tab openedFromTab) {
        this.openedFromTab = openedFromTab;
    }

    /**
     * Clears the location fields, then leaves: a new compose opens the new-post screen with the
     * bottom bar disallowed, while anything else hides the keyboard from every field and allows
     * the bottom bar. The fragment is removed from its tab last.
     */
    private void closeFragment(boolean isComposeEmail) {

        this.addressStr = "";
        this.latStr = "";
        this.lngStr = "";
        this.locationmodel = new LocationModel();

        if (isComposeEmail && noteResponse == null) {
            ConvoMain.openNewPost(null);
            setIsBottomBarAllowed(false);
        } else {
            SoftKeyboard.hideKeyBoard(getActivity(), this.ToET);
            SoftKeyboard.hideKeyBoard(getActivity(), this.bccEditText);
            SoftKeyboard.hideKeyBoard(getActivity(), this.ccEditText);
            SoftKeyboard.hideKeyBoard(getActivity(), this.messageBox);
            setIsBottomBarAllowed(true);
        }
        ConvoMain.context.removeFragmentFromCurrentTab(this);
    }


    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    public void showKeyboard(EditText editText) {
        this.showKeyboard(editText, false);
    }

    /**
     * Moves focus to the field, remembers it for onResume, and forces the soft keyboard open;
     * nothing happens after detach.
     */
    public void showKeyboard(EditText editText, boolean makeFocusable) {
        if (parentActivity != null) {
            this.lastFocusedEditText = editText;
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    void showSpinner() {
        linkSpinner.setVisibility(View.VISIBLE);
    }

    void showHideLinkLayout(boolean show) {
        if (show) {
            linkResolutionLayout.setVisibility(View.VISIBLE);
        } else {
            linkResolutionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a carousel entry for a file already on the server and records it in existingFiles, and
     * in oldexistingFiles when availableFile. Images and playable videos with a thumbnail load a
     * scaled thumbnail whose path uses noteResponse, which both callers have set; other files get
     * an 80 dp bordered icon with 20 dp padding and their name. Either cross button removes the
     * entry and drops the file from existingFiles and from the conversation's files.
     */
    private void updateImageCarousel(ConvoFile file, boolean availableFile) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout;
        layout = inflater.inflate(R.layout.image_carousel_element_new_post, null);
        final SimpleDraweeView imageView = layout.findViewById(R.id.carousel_image);
        existingFiles.add(file);
        setShareBtnColor();
        if(availableFile)
            oldexistingFiles.add(file);

        String thumbnailName = file.getThumbnailName();
        if (thumbnailName != null && (file.isPlayableVideo() || file.isImage())) {
            FrescoLoader.setScaledAttachmentThumbnailDimensions(getContext(), file.getHeight(), file.getWidth(), imageView);
            String filePath = FileUtils.getImageThumbnailPath(noteResponse.getResourceId(), thumbnailName, ResourceUtils.isLink(ResourceUtils.TYPE_NOTE), file.getAppInstanceId().intValue());
            FrescoLoader.load(imageView, filePath, DrawableUtils.getDefaultFileIconDrawable(getContext()), 0, ScalingUtils.ScaleType.FIT_XY);
        } else {
            String name = file.getName();
            int paddingInDp = 20;
            int paddingInPx = (int) UnitConversionUtils.dipToPixels(parentActivity, paddingInDp);
            imageView.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
            int fixedWidthDp = 80;
            imageView.getLayoutParams().width = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, fixedWidthDp);
            imageView.setBackgroundResource(R.drawable.image_carousel_file_container_border);
            TextView fileNameTextView = layout.findViewById(R.id.file_name_image_carousel);
            fileNameTextView.setVisibility(View.VISIBLE);
            fileNameTextView.setText(name);
            FrescoLoader.loadFileIcon(file.getType(), getContext(), null, null, imageView, file.getFileFormat(), null,null,file.isMobilePreviewAvailable());
        }
        imageCarouselLayout.addView(layout);

        layout.findViewById(R.id.cross_btn_clickable).setOnClickListener(v -> {
            ((LinearLayout) layout.getParent()).removeView(layout);
            updateShareBtnEnable();
            updateForLink(isLink);
            existingFiles.remove(file);
            removeCommentFile(file);

        });
        layout.findViewById(R.id.crossbtn).setOnClickListener(v -> {
            ((LinearLayout) layout.getParent()).removeView(layout);
            updateShareBtnEnable();
            updateForLink(isLink);
            existingFiles.remove(file);
            removeCommentFile(file);
            flagTextChange = true;

        });
        // Posted so the measured width includes the new entry; scrolling to that width brings the
        // newest file into view.
        this.imageCarouselLayout.post(() -> {
            int scrollOffset = imageCarouselLayout.getMeasuredWidth();
            imageCarouselNewPost.smoothScrollTo(scrollOffset, 0);
        });
        this.updateForLink(isLink);
    }

    /**
     * Drops the file, matched by file id ignoring case, from the conversation's files so a forward
     * no longer sends it; the iterator allows removal while looping.
     */
    private void removeCommentFile(ConvoFile file) {
        setShareBtnColor();
        if (postCommentData != null && postCommentData.getConversationID() != null) {
            if (postCommentData.getConversationFiles() != null) {
                for (Iterator<File> iterator = postCommentData.getConversationFiles().iterator(); iterator.hasNext(); ) {
                    File item = iterator.next();
                    if (item.getFileId().equalsIgnoreCase(file.getFileId())) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Shows a newly picked file or, with changeState, replaces its entry after an update. Images
     * with a height and playable videos with a thumbnail get a scaled thumbnail, others an icon
     * and their name. The cross buttons remove the entry, drop the file from files and abort its
     * upload, telling the manager whether no new files are left.
     */
    private void updateImageCarousel(File file, boolean changeState) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.image_carousel_element_new_post, null);
        final SimpleDraweeView imageView = layout.findViewById(R.id.carousel_image);
        // The file is already in files on both call paths, since addFileInNote adds it first and
        // onFileUpdated checks for it.
        int index = this.files.indexOf(file);
        if (file.isPlayableVideo() && file.getThumbnailImage() != null && file.getHeight() > 0 || (file.isImageFile() &&
                !file.isBoxFile() && file.getHeight() > 0)) {
            FrescoLoader.setScaledAttachmentThumbnail(getContext(), file, imageView);
            flagTextChange = true;
            MixPanelEventSender.sendResourceAttachedEvent();
        } else {
            String name = file.getName();
            int paddingInDp = 20;
            int paddingInPx = (int) UnitConversionUtils.dipToPixels(parentActivity, paddingInDp);
            imageView.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
            int fixedWidthDp = 80;
            imageView.getLayoutParams().width = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, fixedWidthDp);
            imageView.setBackgroundResource(R.drawable.image_carousel_file_container_border);
            TextView fileNameTextView = layout.findViewById(R.id.file_name_image_carousel);
            fileNameTextView.setVisibility(View.VISIBLE);
            fileNameTextView.setText(name);
            FrescoLoader.loadFileIcon(file.getType(), getContext(), null, null, imageView, file.getFileFormat(), null,null, file.isMobilePreviewAvailable());
            MixPanelEventSender.sendResourceAttachedEvent();
        }
        if (changeState) {
            if (changeState)
                flagTextChange = true;
            // replace the existing carousel item of this file
            int originalLength = files.size();
            int currentLength = imageCarouselLayout.getChildCount();
            // The math assumes new-file entries come after all other carousel children. Example:
            // two server files and files = [A, B, C] give 5 children and shift 2, so B at index 1
            // maps to child 3; the new view goes in at 3 and the old one, pushed to 4, is removed.
            int shift = currentLength - originalLength;
            int prevChildIndex = index + shift;
            View prevChild = imageCarouselLayout.getChildAt(prevChildIndex);
            imageCarouselLayout.addView(layout, prevChildIndex);
            imageCarouselLayout.removeView(prevChild);
        } else {
            imageCarouselLayout.addView(layout);
        }

        layout.findViewById(R.id.cross_btn_clickable).setOnClickListener(v -> {
            ((LinearLayout) layout.getParent()).removeView(layout);
            files.remove(file);
            noteManager.abortFileUpload(file, files.size() == 0);
            updateShareBtnEnable();
            updateForLink(isLink);
            removeCommentFile(file);
        });
        layout.findViewById(R.id.crossbtn).setOnClickListener(v -> {
            ((LinearLayout) layout.getParent()).removeView(layout);
            files.remove(file);
            noteManager.abortFileUpload(file, files.size() == 0);
            updateShareBtnEnable();
            updateForLink(isLink);
            flagTextChange = true;
            removeCommentFile(file);

        });

        this.imageCarouselLayout.post(() -> {
            int scrollOffset = imageCarouselLayout.getMeasuredWidth();
            imageCarouselNewPost.smoothScrollTo(scrollOffset, 0);
        });

        this.updateForLink(isLink);
    }

    /**
     * Refreshes the entry of a file still in files on the UI thread; updates for files removed
     * meanwhile, or arriving after detach, are ignored.
     */
    @Override
    public void onFileUpdated(File file) {
        if (parentActivity == null || !this.files.contains(file)) {
            return;
        }
        UIUtils.safeRunOnUiThread(parentActivity, () -> this.updateImageCarousel(file, true));
    }

    /**
     * Checks the total size first, then the count. isEmailSend is cleared so a later pause may
     * save a draft again.
     */
    @Override
    public void onFileSelected(File file) {
        isEmailSend = false;
        if (isSizeExceeds(file)) {
            showFileLimitDialog(getActivity().getResources().getString(R.string.size_exceed, "20"));
        } else if (files.size() < MAX_FILES_COUNT) {
            addFileInNote(file);
        } else {
            String maxFileText = "You can only add " + MAX_FILES_COUNT + " " +
                    "images or files at a time.";
            showFileLimitDialog(maxFileText);
        }
    }

    /**
     * Adds the file and ties it to its item before uploading. In a compose the item and resource
     * id are noteId; in a reply or forward they are the link id for a link or noteId otherwise,
     * and the note id is the edited note's resource id when there is one. The app instance is the
     * link or note type either way. The carousel entry is added on the UI thread after the upload
     * starts.
     */
    private void addFileInNote(File file) {
        files.add(file);
        String appInstanceId;
        if(isComposeEmail){
            appInstanceId = noteId;
            file.setItemId(appInstanceId);
            file.setResourceId(appInstanceId);
            int appInstance = 0;
            if (isLink) {
                appInstance = Integer.parseInt(ResourceUtils.TYPE_LINK);
            } else {
                appInstance = Integer.parseInt(ResourceUtils.TYPE_NOTE);
            }
            file.setAppInstanceId(appInstance);
        }else {
            if (isLink) {
                appInstanceId = Integer.toString(linkId);
                file.setConversationUid(this.conversationUid);
            } else {
                appInstanceId = noteId;
            }
            file.setItemId(appInstanceId);
            file.setResourceId(appInstanceId);
            int appInstance = 0;
            if (isLink) {
                appInstance = Integer.parseInt(ResourceUtils.TYPE_LINK);
            } else {
                appInstance = Integer.parseInt(ResourceUtils.TYPE_NOTE);
            }
            file.setAppInstanceId(appInstance);
            if (noteResponse != null) {
                file.setNoteId(noteResponse.getResourceId());
                file.setConversationId(this.conversationUid);
            } else {
                file.setNoteId(noteId);
            }
        }
        noteManager.uploadFile(file);
        UIUtils.safeRunOnUiThread(parentActivity, () -> {
            updateImageCarousel(file, false);
            updateShareBtnEnable();
        });
    }

    @Override
    public void onFilesLimitReached() {
        String maxFileText = "You can only add " + MAX_FILES_COUNT + " images or files at a time.";
        showFileLimitDialog(maxFileText);
    }

    private void updateAttachButton() {
        if (this.hasFiles()) {
            this.attachBtn.setSelected(true);
        } else {
            this.attachBtn.setSelected(false);
        }
    }


    private void updateFilesCountTextView() {
        if (this.hasFiles()) {
            filesCountTextView.setText(Integer.toString(this.files.size()));
        } else {
            filesCountTextView.setText("");
        }
    }

    /**
     * Counts both new uploads and server files.
     */
    private boolean hasFiles() {
        return (this.files != null && this.files.size() > 0) || (this.existingFiles != null && this.existingFiles.size() > 0);
    }

    private void updateDoneButtonEnable() {
        this.doneBtn.setEnabled(newPostListAdapter.getCheckedItems(1).size() > 0);
    }

    /**
     * Back behaves like Cancel without starting a new compose.
     */
    @Override
    public void onBackPressed() {
        this.cancelConfirm(false);
    }

    /**
     * Built once; later calls reuse the first dialog and the isComposeEmail it captured. A button
     * code other than 3 only dismisses, while code 3 closes any tooltip, marks cancel pressed and
     * cancels the post.
     */
    private void initCancelConfirmDialog(String msg, String title, String btn1,
                                         String btn2, boolean isComposeEmail) {
        if (cancelConfirmDialog == null) {
            final String[] btns = {btn1, btn2};

            cancelConfirmDialog = DialogsUtil.buildAlertDialog(getContext(), title, msg,
                    new DialogsUtil.DialogButtons(btns[1], null, btns[0]) {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which != 3) {
                                dialog.dismiss();
                            } else {
                                if (viewTooltip != null)
                                    viewTooltip.close();

                                isCancelPressed = true;

                                cancelNewPost(isComposeEmail);
                            }
                        }
                    });
        }
    }

    /**
     * Chooses how to leave. Replies and forwards go through setCancelPressed. With content and a
     * new compose already marked sent, edits clear the mark and set draftUpdated so onPause saves,
     * then the screen closes; an existing draft does the same when edited, while an unchanged one
     * stays marked sent and is not saved. Other content prompts for draft or discard. With nothing
     * to save the screen is marked sent and closes.
     */
    private void cancelConfirm(boolean isComposeEmail) {
        if (postCommentData != null) {
            setCancelPressed(false);
        } else if (shouldSavePost()) {
            if (isEmailSend && isComposeEmail && noteResponse == null) {
                if (!isDataChanged()) {
                    isEmailSend = false;
                    note.setDraftUpdated(true);
                }
                closeDialog(isComposeEmail);
            } else if (noteResponse != null && isComposeEmail) {
                if (!isDataChanged()) {
                    isEmailSend = false;
                    note.setDraftUpdated(true);
                } else {
                    isEmailSend = true;
                }
                closeDialog(isComposeEmail);
            } else {
                SoftKeyboard.hideKeyBoard(getActivity(), this.messageBox);
                initCancelConfirmDialogDraft(isComposeEmail);
            }
        } else {
            isEmailSend = true;
            closeDialog(isComposeEmail);
        }
    }

    /**
     * True when the body or subject has text, a counting recipient is selected, or the formatted
     * body is non-empty.
     */
    private boolean shouldSavePost() {
        return messageBox.getText().length() > 0 || subjectET.getText().length() > 0 || isEmailAdded() || !getCommentText(getMessageContentHTML()).equals("");
    }

    /**
     * The body as HTML, unescaped and passed through the post formatter for the "Compose" source.
     */
    private String getMessageContentHTML() {
        String message = CustomTextUtils.formatTextForPost("Compose", HtmlParserUtil.getUnEscapedString2(this.messageBox.getText(RTFormat.HTML)), false);
        return message;
    }

    /**
     * Shows the discard dialog, built on first use, with its positive button in the theme text
     * colour; the other branch closes directly.
     */
    private void setCancelPressed(boolean isComposeEmail) {

        if ((messageBox.getText().length() > 0 && selectedToList.size() > 0) || getCommentText(getMessageContentHTML()) != null) {
            String title = "Discard changes?";
            String msg = "Are you sure you want to discard the unsaved changes?";
            String btn2 = "Cancel";
            String btn1 = "Discard";
            initCancelConfirmDialog(title, msg, btn1, btn2, isComposeEmail);
            if (!cancelConfirmDialog.isShowing()) {
                cancelConfirmDialog.show();
                int themeColor = ThemeUtil.getTextColor(getActivity());
                cancelConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
            }
        } else {
            closeDialog(isComposeEmail);
        }
    }

    /**
     * Draft closes and leaves isEmailSend as it is, so onPause may save; Discard marks the email
     * sent first so it does not.
     */
    private void initCancelConfirmDialogDraft(boolean isComposeEmail) {
        new NoteConfirmationDialog(getContext(), new NoteConfirmationListener() {
            @Override
            public void onClickDraftPost() {
                closeDialog(isComposeEmail);
            }

            @Override
            public void onClickDiscardPost() {
                isEmailSend = true;
                closeDialog(isComposeEmail);
            }
        }).show();
    }

    /**
     * Built once and reused; each call shows the message it is given.
     */
    private void showFileLimitDialog(String msg) {
        if (filesLimitDialog == null) {
            final String[] btns = {"Okay"};
            filesLimitDialog = DialogsUtil.buildAlertDialog(getContext(), msg, null,
                    new DialogsUtil.DialogButtons(btns[0], null, null) {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 1) {
                                dialog.dismiss();
                            }
                            dialog.dismiss();
                        }
                    });
        }
        filesLimitDialog.setMessage(msg);
        if (!filesLimitDialog.isShowing()) {
            filesLimitDialog.show();
            int themeColor = ThemeUtil.getTextColor(getActivity());
            filesLimitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);
        }
    }

    /**
     * Aborts every pending upload and swaps in an empty list before closing, records the cancel,
     * and exits when the screen was opened by an external share.
     */
    private void cancelNewPost(boolean isComposeEmail) {
        noteManager.abortAllFilesUpload(files);
        files = new ArrayList<>();
        closeFragment(isComposeEmail);
        MixPanelEventSender.sendPostCancelTapEvent("Email Reply Cancel");
        ConvoMain.exitApplicationIfShareExternal();
    }

    private boolean isValidMessageText() {
        return this.messageBox.getText().toString().trim().length() > 0;
    }

    /**
     * True when there is no link, no new file and no non-blank body text.
     */
    public boolean isEmptyNote() {
        return this.isLink == false && this.files.size() <= 0 && !isValidMessageText();
    }


    /**
     * Asks for the default sharing targets once the manager is ready.
     */
    @Override
    public void didReady(ShareBaseManager shareBaseManager) {
        shareBaseManager.getDefaultSharingShareBase(false);
    }

    @Override
    public void shareBaseUpdated(ShareBaseManager shareBaseManager) {
    }


    /**
     * Offline: shows the strip, disables share and remembers that a check is pending. Online:
     * hides the strip and recomputes share from content and recipients.
     */
    @Override
    public void connectionStatusChanged(NetworkConnectivityManager connectivityManager, boolean connected) {
        this.connectivityStatusStrip.setVisibility(connected ? View.GONE : View.VISIBLE);
        if (!connected) {
            this.setShareBtnColor(false);
            this.revisionNoCheckPending = true;
        } else {
            this.setShareBtnColor();
            if (this.revisionNoCheckPending) {
                ConvoInstanceFactory convoInstance = ConvoInstanceFactory.getInstance();
                if (convoInstance != null) {
                    convoInstance.getFeedManager();
                }
            }

        }
    }


    @Override
    public void onFileSelectionDismissed() {
    }

    @Override
    public void onSelectionDialogShown() {
    }

    @Override
    public void onSelectionDialogDismissed() {
    }

    /**
     * Disables attach, camera and GIF when a link has been added and either files exist or linkId
     * is 0. Example: isLink true with linkId 0 disables all three; isLink false enables them.
     */
    private void updateForLink(boolean linkAdded) {
        boolean disableAll = linkAdded && (this.hasFiles() || this.linkId == 0);
        this.attachBtn.setEnabled(!disableAll);
        this.cameraBtn.setEnabled(!disableAll);
        this.giphyBtn.setEnabled(!disableAll);
    }

    /**
     * Plain visibility changes, with no animation.
     */
    public void expand(View v) {
        v.setVisibility(View.VISIBLE);
    }

    public void collapse(final View v) {
        v.setVisibility(View.GONE);
    }

    private void queryChangedContent(String queryString, TaggedEditText editText, int emailType) {
        if (queryString != null && !queryString.trim().isEmpty()) {
            boolean commaEnded = queryString.endsWith(",");
            if (commaEnded || (Character.isWhitespace(queryString.charAt(queryString.length() - 1)) && queryString.length() > 1)) {
                String emailAddress = queryString.substring(0, queryString.length() - 1).trim();
                // Matches come from the main list's adapter when that list is shown, else from the
                // popup adapter.
                NewPostListAdapterBase adapter = newPostUserListView.getVisibility() == View.VISIBLE ? newPostListAdapter : newPostListAdapterPopup;

                if (this.processEmailQuery(emailAddress, adapter, emailType)) {
                    return;
                }

                if (editText.getVisibility() == View.VISIBLE) {
                    editText.clearSelected();
                    editText.removeQueryText();
                    queryString = "";
                }
            }
        }
        if (this.newPostUserListView.getVisibility() == View.VISIBLE) {
            String finalQueryString = queryString;
            this.newPostListAdapter.performFiltering(queryString, (charSequence, i) -> {
                if(!isFragmentUIActive()){
                    return;
                }
                if (finalQueryString == null || finalQueryString.trim().isEmpty() || isSelecting) {
                    updateToFieldsVisibility(false, emailType);

                } else {
                    singleSelect = true;
                    tempSelectedToList = new ArrayList<>(selectedToList);
                    updateToFieldsVisibility(true, emailType);

                }

            });
        } else {
            String finalQueryString = queryString;
            this.newPostListAdapterPopup.performFiltering(queryString, (charSequence, i) -> {
                if(!isFragmentUIActive()){
                    return;
                }
                if (finalQueryString == null || finalQueryString.trim().isEmpty() || isSelecting) {
                    updateToFieldsVisibility(false, emailType);

                } else {
                    singleSelect = true;
                    tempSelectedToList = new ArrayList<>(selectedToList);
                    updateToFieldsVisibility(true, emailType);

                }
                // The popups are resized after each filter so their height follows the new result
                // count.
                updateNewPostUserListViewPopupContainer();
            });
        }
    }

    /**
     * Makes emailType the target field, snapshots selections, and locks the bottom bar on the post
     * buttons while a recipient field has focus.
     */
    private void receiptContent(int emailType) {
        this.tempSelectedToList = new ArrayList<>(selectedToList);
        this.receiptType = emailType;
        disableBottomBarScrolling = true;
        scrollToPostButtons();

    }


    /**
     * Hides every popup and folds the Cc/Bcc section, resetting its arrow to point down.
     */
    private void collapseItems() {
        updateToFieldsVisibility(false, 0);

        if (rl_moreLayout.getVisibility() == View.VISIBLE) {
            collapse(rl_moreLayout);
            toArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_arrow_down_));

        }
    }

    /**
     * Forces the share state, with white text when enabled and translucent text otherwise; does
     * nothing without a button or activity.
     */
    private void setShareBtnColor(boolean isEnabled) {
        if (shareBtn != null) {
            if (getActivity() == null) {
                return;
            }
            if (isEnabled) {
                shareBtn.setEnabled(isEnabled);
                shareBtn.setTextColor(getResources().getColor(R.color.white));
            } else {
                shareBtn.setEnabled(isEnabled);
                shareBtn.setTextColor(getResources().getColor(R.color.white_translucent));
            }
        }
    }

    /**
     * Computes the share state. Online, it is enabled when a counting recipient is set and either
     * the body has text above the divider or files are attached, or when forwarding with any
     * selected recipient. Example: a compose with one To address, an empty body and one upload is
     * enabled; the same while offline is not.
     */
    private void setShareBtnColor() {
        if (shareBtn != null) {
            if (getActivity() == null) {
                return;
            }
            if (networkConnectivityManager.isConnected()) {
                if ((isEmailAdded() && messageBox.getText().length() > 0 && textBeforeLine()) || (isEmailAdded() && filesAttached().size() > 0)) {
                    shareBtn.setEnabled(true);
                    shareBtn.setTextColor(getResources().getColor(R.color.white));
                } else if (selectedToList.size() > 0 && emailType == FORWARD_EMAIL) {
                    shareBtn.setEnabled(true);
                    shareBtn.setTextColor(getResources().getColor(R.color.white));
                } else {
                    shareBtn.setEnabled(false);
                    shareBtn.setTextColor(getResources().getColor(R.color.white_translucent));
                }
            } else {
                shareBtn.setEnabled(false);
                shareBtn.setTextColor(getResources().getColor(R.color.white_translucent));
            }
        }
    }

    /**
     * True when a selected item counts as a recipient: any item not locked in the To field, or any
     * User even if locked. Locked entries that are not Users are skipped.
     */
    private boolean isEmailAdded() {
        for (ShareBase item : selectedToList) {
            if (ToET.isLocked(item) && !(item instanceof User)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * Gives the field focus and the keyboard, seeds a space when it is empty, and puts the cursor
     * at the end.
     */
    private void setSElectionET(TaggedEditText editText) {
        showKeyboard(editText);

        if (editText.getText().length() <= 0) {
            editText.setText(" ");
        }
        editText.setSelection(editText.getText().length());
    }


    /**
     * Removes every occurrence of the owner's address, ignoring case, from the given list itself,
     * so the loaded email model loses it too.
     */
    private void excludeOwnerEmailFromTo(List<String> toList, String ownersEmail) {
        if (toList.size() > 0) {
            for (Iterator<String> iterator = toList.iterator(); iterator.hasNext(); ) {
                String item = iterator.next();
                if (item != null && item.equalsIgnoreCase(ownersEmail)) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Fills the form from the loaded email; isSettingData stays true meanwhile so focus is not
     * moved. Recipients, subject, title, grey subject colour and the quoted body are set in that
     * order.
     */
    private void setData(EmailIntegrationBaseModel emailIntegrationObj) {
        if (emailIntegrationObj == null) {
            return;
        }
        isSettingData = true;
        // For replies, when someone other than the owner sent the email, the owner is removed from
        // its To list before recipients are built, so reply-all does not add the owner back.
        if (emailType != FORWARD_EMAIL) {
            if (emailIntegrationObj.getNote() != null) {
                if (emailIntegrationObj.getNote().getTo() != null) {
                    if (emailIntegrationObj.getNote().getMailbox_owner_email() != null) {
                        if (emailIntegrationObj.getNote().getFrom() != null) {
                            if (emailIntegrationObj.getNote().getFrom().getEmail() != null && !emailIntegrationObj.getNote().getFrom().getEmail().equals(emailIntegrationObj.getNote()
                                    .getMailbox_owner_email())) {
                                excludeOwnerEmailFromTo(emailIntegrationObj.getNote().getTo(), emailIntegrationObj.getNote().getMailbox_owner_email());
                            }
                        }
                    }
                }
            }
        }
        setReplyTypeData(emailIntegrationObj);
        // A subject counts as present unless it is blank or nothing but "RE:"; for example "Re:"
        // falls to the "(No subject)" branch.
        if (emailIntegrationObj.getNote() != null && emailIntegrationObj.getNote().getSubject() != null && !emailIntegrationObj.getNote().getSubject().trim().equals("") && !emailIntegrationObj.getNote().getSubject().trim().toUpperCase().replace("RE:", "").equals("")) {
            if (emailType != FORWARD_EMAIL) {
                String subject;
                // Replies add "Re: " unless the subject already starts with RE: in any case.
                // Forwards rewrite a leading "Re" as "Fwd", so "Re: Hello" becomes "Fwd: Hello",
                // keep subjects starting with FWD, and prefix "Fwd: " otherwise. The title bar
                // shows a shortened form; in the "Re" case it reads "Fwd: Re: Hello".
                if (emailIntegrationObj.getNote().getSubject().toUpperCase().startsWith("RE:")) {
                    subject = emailIntegrationObj.getNote().getSubject();

                } else {
                    subject = "Re: " + emailIntegrationObj.getNote().getSubject();
                }
                subjectET.setText(subject);
                titleTextView.setText(truncateSubject(subject));
            } else {
                if (emailIntegrationObj.getNote().getSubject().toUpperCase().startsWith("RE:")) {
                    subjectET.setText("Fwd" + emailIntegrationObj.getNote().getSubject().substring(2));
                    titleTextView.setText(truncateSubject("Fwd: " + emailIntegrationObj.getNote().getSubject()));
                }
                else if (emailIntegrationObj.getNote().getSubject().toUpperCase().startsWith("FWD")) {
                    subjectET.setText(emailIntegrationObj.getNote().getSubject());
                    titleTextView.setText(truncateSubject(emailIntegrationObj.getNote().getSubject()));
                } else {
                    subjectET.setText("Fwd: " + emailIntegrationObj.getNote().getSubject());
                    titleTextView.setText(truncateSubject("Fwd: " + emailIntegrationObj.getNote().getSubject()));

                }

            }

        } else {
            if (emailType != FORWARD_EMAIL) {
                subjectET.setText("Re: (No subject)");
                titleTextView.setText("Re: (No subject)");
            } else {
                subjectET.setText("Fwd: (No subject)");
                titleTextView.setText("Fwd: (No subject)");
            }
        }
        int grey_color = ContextCompat.getColor(getActivity(), R.color.subject_color);
        subjectET.setTextColor(grey_color);

        if (emailIntegrationObj.getNote() != null) {
            if (emailIntegrationObj.getNote().getMessageContent() != null && !emailIntegrationObj.getNote().getMessageContent().equalsIgnoreCase("")) {
                setMessageContent(emailIntegrationObj.getNote());
            }
        }
        updateToFieldsVisibility(false, 0);
        isSettingData = false;
    }


    /**
     * Checks the address into the given field. An address matching a filtered popup item reuses
     * that item with the new code; otherwise a new Contact is added to the popup adapter. Invalid
     * addresses are ignored. itemChecked is told the data comes from the email, so the code set
     * here is kept, and an address already checked keeps its field.
     */
    private void addTag(String item, int type) {
        if (ValidationUtils.isValidEmailAddress(item.trim())) {
            Contact contact = new Contact();
            contact.setEmail(item);
            contact.setOffDomain(false);
            contact.setJoinStatus("0");
            contact.setShareEmailType(type);
            if (itemExist(item) == null) {
                this.newPostListAdapterPopup.addItem(contact);
                itemChecked(contact, false,true);
            } else {
                ShareBase itemExist = itemExist(item);
                itemExist.setShareEmailType(type);
                itemChecked(itemExist, false,true);

            }
            updateDoneButtonEnable();
        }
    }

    /**
     * Refreshes the sender and the three recipient lists from current selections on every call and
     * returns the shared model.
     */
    private EICustomDataModel customData() {
        customDataModel.setFrom(getFromObj());
        customDataModel.setTo(getReceipt(TO_FIELD));
        customDataModel.setCc(getReceipt(CC_FIELD));
        customDataModel.setBcc(getReceipt(BCC_FIELD));
        return customDataModel;
    }

    /**
     * Emails of selected items with the given field code, in selection order.
     */
    private List<String> getReceipt(int receiptType) {
        List<String> receiptList = new ArrayList<>();
        for (ShareBase user : selectedToList) {
            if (user.getShareEmailType() == receiptType) {
                receiptList.add(user.getEmail());
            }
        }
        return receiptList;
    }

    private ArrayList<ShareBase> getEmailTypeReceipt(int receiptType) {
        ArrayList<ShareBase> receiptList = new ArrayList<>();
        for (ShareBase user : selectedToList) {
            if (user.getShareEmailType() == receiptType) {
                receiptList.add(user);
            }
        }
        return receiptList;
    }

    /**
     * Hides the popups, then leaves the screen.
     */
    private void closeDialog(boolean isComposeEmail) {
        updateToFieldsVisibility(false, 0);
        closeFragment(isComposeEmail);
    }

    /**
     * Publishes the reply or forward as a comment with the HTML body, the comment data, its
     * conversation id, conversationUid and a copy of the attached files, with this fragment as
     * callback, then closes without waiting for the result. A run of three empty paragraphs is
     * removed from the message first.
     */
    private void publishComment(){
        String message = messageBox.getText(RTFormat.HTML) + "";
        if (emailType != FORWARD_EMAIL && getCommentText(message) == null && filesAttached().size() == 0) {
            return;
        }
        message = emailType != FORWARD_EMAIL && getCommentText(message) == null && filesAttached().size() > 0 ? "" : message;
        message=message.replace("<p></p><p></p><p></p>", "");
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        feedManager.publishComment(this.messageBox.getText(), postCommentData, postCommentData.getConversationID(), this.conversationUid, new ArrayList<>(filesAttached()), null, false, null, null,null, this, message);
        closeDialog(false);
    }

    /**
     * Sender of the email: a new compose uses the integration's address and display name; an
     * edited compose uses the saved sender when the item has email data; otherwise the mailbox
     * owner's address with the current user's display name.
     */
    private EmailIntegrationFromModel getFromObj() {
        fromModel = new EmailIntegrationFromModel();
        if (isComposeEmail && noteResponse == null) {
            fromModel.setEmail(integration.getEmail());
            fromModel.setName(integration.getDisplay_name());
        } else if (isComposeEmail && noteResponse != null) {
            if (noteResponse != null && noteResponse.getItem().getEmailDataModel() != null) {
                fromModel.setEmail(noteResponse.getItem().getEmailDataModel().getFrom().getEmail());
                fromModel.setName(noteResponse.getItem().getEmailDataModel().getFrom().getName());
            } else {
                fromModel.setEmail(owners_email);
                fromModel.setName(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getDisplayName());
            }
        } else {
            fromModel.setEmail(owners_email);
            fromModel.setName(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getDisplayName());
        }
        return fromModel;
    }


    /**
     * Example: a 40-character subject becomes its first 31 characters followed by "...", 34 in
     * all; subjects of 30 characters or fewer are returned unchanged.
     */
    private String truncateSubject(String subject) {

        if (subject.length() > 30) {
            // cut after 31 characters and append an ellipsis
            StringBuilder strBuilder = new StringBuilder(subject);
            strBuilder.insert(31, ",#!");

            String[] URL = strBuilder.toString().split(",#!");

            strBuilder = new StringBuilder(URL[0]);

            strBuilder.insert(strBuilder.length(), "...");
            subject = strBuilder.toString();
        }

        return subject;
    }


    /**
     * Builds the non-cancelable denial dialog once. When its listener receives 1 it closes the
     * screen and finishes; any other code only dismisses.
     */
    private void activationDialog() {
        if (this.activationDialog == null) {
            final String[] btns = {"Ok"};

            this.activationDialog = DialogsUtil.buildAlertDialog(getContext(),
                    "You are not allowed to send email reply from app?", "Permission Denied?",
                    new DialogsUtil.DialogButtons(btns[0], null, null) {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which != 1) {
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                closeDialog(false);
                                finish();
                            }
                        }
                    });
            this.activationDialog.setCancelable(false);

        }
    }


    /**
     * Shows the dialog if it is not already up, with its positive button in the theme text colour.
     */
    private void confirmActivation() {
        activationDialog();
        if (!activationDialog.isShowing()) {
            activationDialog.show();
            int themeColor = ThemeUtil.getTextColor(getActivity());
            activationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColor);

        }
    }

    /**
     * Commits text still typed in each recipient field as an address of that field and refreshes
     * its summary, so leaving the fields or sending keeps a half-entered address.
     */
    private void onFocusMessageBox() {
        if (ToET.getQueryText() != null) {
            String queryString = ToET.getQueryText().trim();
            if (!queryString.isEmpty()) {
                NewPostListAdapterBase adapter = newPostUserListView.getVisibility() == View.VISIBLE ? newPostListAdapter : newPostListAdapterPopup;
                this.processEmailQuery(queryString, adapter, TO_FIELD);
                updateToSelectedTextView(TO_FIELD);
            }
        }
        if (ccEditText.getQueryText() != null) {
            String queryString = ccEditText.getQueryText().trim();
            if (!queryString.isEmpty()) {
                NewPostListAdapterBase adapter = newPostUserListView.getVisibility() == View.VISIBLE ?
                        newPostListAdapter : newPostListAdapterPopup;
                this.processEmailQuery(queryString, adapter, CC_FIELD);
                updateToSelectedTextView(CC_FIELD);
            }
        }
        if (bccEditText.getQueryText() != null) {
            String queryString = bccEditText.getQueryText().trim();
            if (!queryString.isEmpty()) {
                NewPostListAdapterBase adapter = newPostUserListView.getVisibility() == View.VISIBLE ?
                        newPostListAdapter : newPostListAdapterPopup;
                this.processEmailQuery(queryString, adapter, BCC_FIELD);
                updateToSelectedTextView(BCC_FIELD);
            }
        }
    }


    /**
     * Loads the quoted original into the body. A forward renames the divider to the
     * forwarded-message marker and loads forwardContent. A reply loads five blank lines, the
     * "wrote:" header and the original content, and replyContent also replaces dividerString with
     * the header's plain text. Share stays disabled until the user types.
     */
    private void setMessageContent(EmailNoteIntegrationModel noteIntegrationModel) {
        if (emailType == FORWARD_EMAIL) {
            // Both fields change together so later replacements and textBeforeLine use the new
            // marker.
            dividerString = dividerString.replace(dividerStringTrim, "-----Forwarded message-----");
            dividerStringTrim = "-----Forwarded message-----";
            messageBox.setRichTextEditing(true, forwardContent(noteIntegrationModel));
        } else {
            String replyPart = newLine + replyContent(noteIntegrationModel);
            replyPart = replyPart + noteIntegrationModel.getMessageContent();
            messageBox.setRichTextEditing(true, replyPart);
        }
        setShareBtnColor(false);
    }

    /**
     * Looks only among the popup adapter's filtered items, so an address outside the current
     * filter is not found.
     */
    private ShareBase itemExist(String email) {
        return newPostListAdapterPopup.getMatchingItemFromFilteredItems(email);

    }


    /**
     * The arrow's rotation records which button group is shown, and a click scrolls to the other.
     * After layout, the gap is the container width minus the row width without the end spacer and
     * toolbar. The start spacer grows by that gap less the options button and arrow widths,
     * floored at 0, and an end spacer sized to the container width minus the toolbar width is
     * added once or resized. Example: container 1080 and toolbar 900 give an end spacer of 180.
     */
    public void setupBottomBarScrollVIew() {
        LinearLayout toolbarContainer = (LinearLayout) rtToolbar;

        toolBarArrow = rteToolBarContainer.findViewById(R.id.toolbar_arrow);
        toolBarArrow.setBackgroundColor(context.getResources().getColor(R.color.white));
        toolBarArrow.setOnClickListener(v -> {
                    if (toolBarArrow.getRotation() == 0) {
                        scrollToRtButtons();

                    } else {
                        scrollToPostButtons();

                    }
                }
        );
        toolbarContainer.post(() -> {
                    int bottomBarContainerMeasuredWidth1 = bottomBarInnerContainer.getMeasuredWidth();
                    int rteToolBarContainerWidth = toolbarContainer.getMeasuredWidth();
                    int totalLinearLayoutWidth = bottomBarLinearLayout.getMeasuredWidth();
                    int spaceViewEndWidth = spaceViewEnd != null ? spaceViewEnd.getMeasuredWidth() : 0;
                    int addtionalGapSpace = bottomBarContainerMeasuredWidth1 - (totalLinearLayoutWidth - spaceViewEndWidth - rteToolBarContainerWidth);
                    if (spaceView != null) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
                        layoutParams.width = Math.max(0, spaceView.getMeasuredWidth() + addtionalGapSpace -
                                optionsButton.getWidth() - toolBarArrow.getWidth());
                        spaceView.requestLayout();
                        if (spaceViewEnd == null && getContext() != null) {
                            spaceViewEnd = new View(getContext());
                            spaceViewEnd.setMinimumWidth(Math.max(0, bottomBarContainerMeasuredWidth1 - rteToolBarContainerWidth));
                            bottomBarLinearLayout.addView(spaceViewEnd);
                        } else if (spaceViewEnd != null) {
                            layoutParams = (LinearLayout.LayoutParams) spaceViewEnd.getLayoutParams();
                            layoutParams.width = Math.max(0, bottomBarContainerMeasuredWidth1 - rteToolBarContainerWidth);
                            spaceViewEnd.requestLayout();

                        }
                    }
                }
        );
    }


    private void setColorEmail() {

        if (emailType != FORWARD_EMAIL) {
            if (messageBox.getText().length() > 0 && !messageBox.getText().toString().trim().equalsIgnoreCase(dividerString)) {
                int index = messageBox.getText().toString().indexOf(dividerString);
                messageBox.setSelection(index, messageBox.getText().toString().length());
                messageBox.applyEffect(Effects.FONTCOLOR, Color.parseColor("#a8a8a8"));
                messageBox.setSelection(0);
            }
        }
    }

    /**
     * Always true for a compose. Otherwise the plain body is split on dividerString and the part
     * before it must contain non-blank text. Example: a reply with "Thanks" above the header
     * returns true; one with only blank lines above returns false.
     */
    private boolean textBeforeLine() {
        if (isComposeEmail) {
            return true;
        } else {
            return !(messageBox.getText().toString().split(Pattern.quote(dividerString))[0].trim().equalsIgnoreCase(""));
        }
    }

    /**
     * Builds recipients for the current mode. Reply-all shows when not forwarding and the email
     * had more than one To address or any Cc. For reply and reply-all, mail from someone else puts
     * the sender in To and drops every other To entry; mail the owner sent adds its To addresses.
     * Reply-all then adds the other To addresses, minus owner and sender, as Cc, plus the original
     * Cc minus the owner. Every other mode clears Cc and Bcc. Example: From alice, To owner and
     * bob, Cc carol: reply gives To alice; reply-all adds Cc bob and carol.
     */
    private void setReplyTypeData(EmailIntegrationBaseModel emailIntegrationObj) {
        if (emailIntegrationObj != null) {

            if (emailType != FORWARD_EMAIL && ((emailIntegrationObj.getNote().getTo() != null && emailIntegrationObj.getNote().getTo().size() > 1) || (emailIntegrationObj.getNote().getCc() != null && emailIntegrationObj.getNote().getCc().size() > 0))) {
                replyAllBtn.setVisibility(View.VISIBLE);
                replyAllPopup();
            } else {
                replyAllBtn.setVisibility(View.INVISIBLE);
            }

            if (emailIntegrationObj.getNote() != null) {

                if (emailIntegrationObj.getNote().getFrom() != null) {

                    if (emailIntegrationObj.getNote().getFrom().getEmail() != null) {
                        if (emailType == REPLY_EMAIL || emailType == REPLY_ALL_EMAIL) {
                            if (!emailIntegrationObj.getNote().getFrom().getEmail().equals(emailIntegrationObj.getNote().getMailbox_owner_email())) {
                                addTag(emailIntegrationObj.getNote().getFrom().getEmail(), TO_FIELD);
                                for (Iterator<ShareBase> iterator = selectedToList.iterator(); iterator.hasNext(); ) {
                                    ShareBase item = iterator.next();
                                    if (item.getShareEmailType() == TO_FIELD && !item.getEmail().equalsIgnoreCase(emailIntegrationObj.getNote().getFrom().getEmail())) {
                                        iterator.remove();
                                        this.ToET.removeTag(item);
                                    }
                                }
                            } else {
                                if (emailIntegrationObj.getNote().getTo() != null) {
                                    for (String toList : emailIntegrationObj.getNote().getTo()) {
                                        if (toList != null) {
                                            addTag(toList.trim(), TO_FIELD);
                                        }
                                    }
                                }

                            }
                        }

                    }
                }

            }

            if (emailType == REPLY_ALL_EMAIL) {

                if (!emailIntegrationObj.getNote().getFrom().getEmail().equals(emailIntegrationObj.getNote().getMailbox_owner_email())) {
                    if (emailIntegrationObj.getNote() != null && emailIntegrationObj.getNote().getTo() != null) {
                        for (String toList : emailIntegrationObj.getNote().getTo()) {
                            if (toList != null) {
                                if (emailIntegrationObj.getNote().getMailbox_owner_email() != null) {
                                    if (!(toList.trim().equalsIgnoreCase(emailIntegrationObj.getNote().getMailbox_owner_email().trim())) && (!toList.trim().equalsIgnoreCase(emailIntegrationObj.getNote().getFrom().getEmail())))
                                        addTag(toList.trim(), CC_FIELD);
                                } else {
                                    addTag(toList.trim(), CC_FIELD);

                                }
                            }

                        }
                    }
                } else {
                    if (emailIntegrationObj.getNote().getFrom().getEmail().equals(emailIntegrationObj.getNote().getMailbox_owner_email())) {
                        if (emailIntegrationObj.getNote().getTo() != null) {
                            for (String toList : emailIntegrationObj.getNote().getTo()) {
                                if (toList != null) {
                                    addTag(toList.trim(), TO_FIELD);

                                }
                            }
                        }
                    }
                }

                if (emailIntegrationObj.getNote() != null && emailIntegrationObj.getNote().getCc() != null) {
                    for (String cc : emailIntegrationObj.getNote().getCc()) {
                        if (cc != null) {
                            if (emailIntegrationObj.getNote().getMailbox_owner_email() != null) {
                                if (!cc.trim().equalsIgnoreCase(emailIntegrationObj.getNote().getMailbox_owner_email().trim())) {
                                    addTag(cc.trim(), CC_FIELD);

                                }
                            } else {
                                addTag(cc.trim(), CC_FIELD);

                            }
                        }
                    }
                }
            } else {
                clearIfReplySelected();

            }

        }
    }

    /**
     * Removes every Cc and Bcc entry from selectedToList, clears both tag fields and their
     * summaries, and refreshes the list.
     */
    private void clearIfReplySelected() {
        for (Iterator<ShareBase> iterator = selectedToList.iterator(); iterator.hasNext(); ) {
            ShareBase item = iterator.next();
            if (item.getShareEmailType() == CC_FIELD) {
                iterator.remove();
            }
        }

        for (Iterator<ShareBase> iterator = selectedToList.iterator(); iterator.hasNext(); ) {
            ShareBase item = iterator.next();
            if (item.getShareEmailType() == BCC_FIELD) {
                iterator.remove();
            }
        }

        this.ccEditText.removeAllTags();
        this.bccEditText.removeAllTags();
        newPostListAdapter.notifyDataSetChanged();
        bcc_selected_tv.setText("");
        cc_selected_tv.setText("");
    }

    /**
     * Builds the forward header: sender name in bold with a mailto link, then Date, Subject, and
     * To and Cc lines without the sender, each only when present. Blank lines and the divider go
     * above it and the original content below it.
     */
    private String forwardContent(EmailNoteIntegrationModel model) {
        String replyContet = "";
        String fromName = model.getFrom().getName() == null ? "" : model.getFrom().getName();
        String fromEmail = model.getFrom().getEmail();
        String messageContent = "";

        replyContet = "From: <b>" + fromName + "</b> <span dir=\"ltr\">&lt;<a href=\"mailto:" + fromEmail + "\">" + fromEmail + "</a>&gt;</span></a></p><br>";

        if (model.getMessage_timestamp() != null)
            replyContet = replyContet + "<br><p>" + "Date: " + TimeUtils.GMTDateFormat(model.getMessage_timestamp()) + "</p>";

        if (model.getSubject() != null)
            replyContet = replyContet + "<br><p>Subject: " + model.getSubject() + "</p>";

        if (model.getTo().size() > 0 && !otherEmails(model.getTo(), model.getFrom().getEmail()).equals(""))
            replyContet = replyContet + "<p>To:" + otherEmails(model.getTo(), model.getFrom().getEmail()) + "</p>";

        if (model.getCc() != null && model.getCc().size() > 0 && !otherEmails(model.getCc(), model.getFrom().getEmail()).equals("")) {
            replyContet = replyContet + "<p>Cc:" + otherEmails(model.getCc(), model.getFrom().getEmail()) + "</p>";
        }

        replyContet = newLine + dividerString + replyContet;

        messageContent = replyContet + model.getMessageContent();

        return messageContent;
    }

    /**
     * Joins each address that differs from mainEmail, ignoring case, as a linked span followed by
     * a comma, and drops the final comma when the result is longer than 3 characters. An empty
     * result means nobody else was addressed, and callers then omit the line.
     */
    private String otherEmails(List<String> toList, String mainEmail) {
        String emails = "";
        for (String email : toList) {
            if (!email.trim().equalsIgnoreCase(mainEmail)) {
                emails = emails + "<span dir=\"ltr\">&lt;<a href=\"" + email + "\">" + email + "</a>&gt;</span></a>" + ",";
            }
        }
        if (emails.length() > 3) {
            emails = emails.substring(0, emails.length() - 1);
        }

        return emails;
    }

    /**
     * Builds the reply header "On <time> <name> <email> wrote:" as HTML. As a side effect
     * dividerString becomes the header's text, which textBeforeLine then splits on. A missing
     * timestamp or name leaves that part empty.
     */
    private String replyContent(EmailNoteIntegrationModel model) {
        String replyContet = "";
        String fromEmail = model != null && model.getFrom() != null && model.getFrom().getEmail() != null ? model.getFrom().getEmail() : "";
        String timeStamp = model.getMessage_timestamp() == null ? "" : "<p>On " + TimeUtils.getTimeStampReply(model.getMessage_timestamp()) + " ";
        String fromName = model.getFrom().getName() == null ? "" : model.getFrom().getName();

        replyContet = timeStamp + fromName + "</b> <span dir=\"ltr\">&lt;<a href=\"mailto:" + fromEmail + "\">" + fromEmail + "</a>&gt;</span></a> wrote:</p>";
        Spanned spanned = Html.fromHtml(replyContet);
        // Html.fromHtml renders the header as plain text, turning &lt; and &gt; into angle
        // brackets, and the line breaks are then removed.
        String result = spanned.toString().replace("\n", "");
        dividerString = result;
        return replyContet;
    }

    /**
     * Files sent with a reply or forward. A forward from a conversation takes the conversation's
     * files, marked existing; a forward of a note with files converts existingFiles into File
     * objects with URLs built from each ConvoFile. New uploads are appended, and outside a compose
     * every file is stamped with conversationUid, so a reply sends only new uploads. Outside a
     * compose postCommentData must be set.
     */
    private List<File> filesAttached() {
        List<File> fileList = new ArrayList<>();
        if (!isComposeEmail && postCommentData.getConversationID() != null
                && postCommentData.getConversationFiles() != null && emailType == FORWARD_EMAIL) {
            for (File file : postCommentData.getConversationFiles()) {
                file.setExistingFile(true);
                fileList.add(file);
            }
        }
        else if (!isComposeEmail && noteResponse != null && noteResponse.getFiles() != null && noteResponse.getFiles().getFiles() != null && noteResponse
                .getFiles().getFiles().size() > 0 && emailType == FORWARD_EMAIL) {
            for (ConvoFile convoFile : existingFiles) {
                File file = new File(convoFile.getName(), convoFile.getType(), convoFile.getOriginalName(),
                        convoFile.getThumbnailName(), convoFile.getFileNameId(), convoFile.getFileId(),
                        convoFile.getFileUrl(convoFile.getItemId(), context, convoFile.getAppInstanceId() + ""),
                        convoFile.getFileUrl(convoFile.getItemId(), context, convoFile.getAppInstanceId() + ""),
                        convoFile.getFileFormat(), (int) convoFile.getSize(), convoFile.getWidth(), convoFile.getHeight(),
                        0.0f, FileUploadManager.Status.StatusSuccess,
                        false, null, convoFile.getAvailablePreviews());
                file.setExistingFile(true);

                fileList.add(file);
            }

        }
        if(files != null && files.size() > 0){
            fileList.addAll(files);
        }
        if(!isComposeEmail){
            for (File file : fileList) {
                file.setConversationUid(this.conversationUid);
            }
        }
        return fileList;
    }

    /**
     * The size check comes before adding, so at most six contacts are returned: with ten contacts,
     * six are added and the seventh ends the loop.
     */
    private List<ShareBase> setEmailContacts(List<String> contacts) {
        List<ShareBase> shareBases = new ArrayList<>();
        for (String contact : contacts) {
            Contact emailContact = new Contact();
            emailContact.setEmail(contact);
            emailContact.setOffDomain(false);
            emailContact.setJoinStatus("0");

            if (shareBases.size() > 5) {
                break;
            } else
                shareBases.add(emailContact);
        }

        return shareBases;
    }

    /**
     * False until a last-saved time exists; after that, true when the elapsed time exceeds the
     * threshold.
     */
    private boolean isTimeElapsed(long thresTime) {
        return (EmailPreferences.getTimeLastSaved(context) != 0 && TimeUtils.timeElapsed(context) > (thresTime));
    }

    /**
     * Prepends up to six integration contacts to the shared suggestion list in place, refreshes
     * the main adapter, caches the whole contact list, and hands the cached list to the popup
     * adapter.
     */
    private void setEmailData(List<String> contacts) {
        List<ShareBase> shareBases = new ArrayList<>();
        shareBases.addAll(shareBaseListWithRecentsAtTop);
        shareBaseListWithRecentsAtTop.clear();
        shareBaseListWithRecentsAtTop.addAll(setEmailContacts(contacts));
        shareBaseListWithRecentsAtTop.addAll(shareBases);
        this.newPostListAdapter.updateData(shareBaseListWithRecentsAtTop);
        this.newPostListAdapter.notifyDataSetChanged();
        EmailPreferences.setContacts(getActivity(), contacts);
        newPostListAdapterPopup.setEmailContacts(EmailPreferences.getContacts(getContext()));
    }


    /**
     * Finishes the note and posts it. The subject is trimmed, and userSetTitle is 1 whenever the
     * untrimmed field is non-empty; any file makes the note not text-only. The only mapping
     * publishes to the current user with ALL access. A draft gets the draft and auto-save flags; a
     * real send closes the screen first and then posts.
     */
    private void sendComposeEmailRequest(boolean isDraft) {
        String message = this.messageBox.getText(RTFormat.HTML);
        this.note.setBody(message);
        this.note.setTitle(this.subjectET.getText().toString().trim());
        this.note.setUserSetTitle(this.subjectET.getText().toString().isEmpty() ? 0 : 1);

        this.note.setNoteFiles(files,existingFiles);
        if (this.note.getNoteFiles().size() > 0) {
            note.setIsTextOnly("0");
        }
        note.setCaid(2);

        Mappings mappings = new Mappings();
        ShareBase user = LoginInformation.getCurrentLoginData().getUser();
        Mapping mapping = new Mapping();
        mapping.setAccessLevel("ALL");
        mapping.setType("USER");
        mapping.setPublishedTo(user.getUniqueId());
        mapping.setIsAtMentioned(null);
        mapping.setResourceId(null);
        mapping.setAccountId(null);
        mappings.getMappings().add(mapping);

        note.setMappings(mappings.getMappings());

        note.setPermissions(this.permissions);
        note.setEnable_sharing(enable_sharing);
        note.setRevisionNo(0);
        if (isDraft == true) {
            note.setDraft(1);
            note.setAuto_save(1);
        } else {
            closeFragment(false);
        }
        this.noteManager.postNote(note);
    }

    /**
     * Recipients set up on the integration or, for an edited note without reply data, on its
     * integration details; "user" entries are looked up as users and all others as groups.
     */
    private ArrayList<ShareBase> getRecipient() {
        ArrayList<ShareBase> checkedItemIds = new ArrayList<>();
        if (integration != null) {
            for (EmailIntegrationRecipient emailIntegrationRecipient : integration.getRecipient_info()) {
                if (emailIntegrationRecipient.getRecipient_type().equals("user")) {
                    checkedItemIds.add(userManager.getUserFromId(emailIntegrationRecipient.getRecipient_id()));
                } else {
                    checkedItemIds.add(groupManager.getGroupFromId(emailIntegrationRecipient.getRecipient_id()));
                }
            }
        } else {
            if (postCommentData == null) {
                if (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getIntegration_details() != null && noteResponse.getItem().getIntegration_details().getRecipient_info() != null) {
                    for (EmailIntegrationRecipient emailIntegrationRecipient : noteResponse.getItem().getIntegration_details().getRecipient_info()) {
                        if (emailIntegrationRecipient.getRecipient_type().equals("user")) {
                            checkedItemIds.add(userManager.getUserFromId(emailIntegrationRecipient.getRecipient_id()));
                        } else {
                            checkedItemIds.add(groupManager.getGroupFromId(emailIntegrationRecipient.getRecipient_id()));
                        }
                    }
                }
            }
        }
        return checkedItemIds;
    }

    /**
     * Same sources as getRecipient, listed ahead of the To entries in the To summary; for an
     * edited note both users and groups are included.
     */
    private ArrayList<ShareBase> getDefaultRecipient() {
        ArrayList<ShareBase> defaultRecipients = new ArrayList<>();
        if (integration != null) {
            // only groups of the integration are default recipients
            for (EmailIntegrationRecipient emailIntegrationRecipient : integration.getRecipient_info()) {
                if (!emailIntegrationRecipient.getRecipient_type().equals("user")) {
                    defaultRecipients.add(groupManager.getGroupFromId(emailIntegrationRecipient.getRecipient_id()));
                }
            }
        } else {
            if (postCommentData == null) {
                if (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getIntegration_details() != null && noteResponse.getItem().getIntegration_details().getRecipient_info() != null) {
                    for (EmailIntegrationRecipient emailIntegrationRecipient : noteResponse.getItem().getIntegration_details().getRecipient_info()) {
                        if (emailIntegrationRecipient.getRecipient_type().equals("user")) {
                            defaultRecipients.add(userManager.getUserFromId(emailIntegrationRecipient.getRecipient_id()));
                        } else {
                            defaultRecipients.add(groupManager.getGroupFromId(emailIntegrationRecipient.getRecipient_id()));
                        }
                    }
                }
            }
        }
        return defaultRecipients;
    }


    /**
     * Shows the reply-all tooltip at most once, recording that in preferences before showing it:
     * above the button with centred text and a tablet-specific string, shown after 500 ms and
     * hidden automatically after 5000 ms.
     */
    private void replyAllPopup() {
        if (EmailPreferences.getIsReplyAllToolTipShown(getContext())) return;
        EmailPreferences.setIsReplyAllToolTipShown(getContext(), true);

        viewTooltip = ViewTooltip.on(this, replyAllBtn, true);
        viewTooltip.autoHide(true, 5000);
        viewTooltip.textSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        viewTooltip.corner(0);
        viewTooltip.shadowPadding(0).arrowHeight(40);
        viewTooltip.arrowWidth(25);
        viewTooltip.position(ViewTooltip.Position.TOP);
        viewTooltip.setTextGravity(Gravity.CENTER);
        viewTooltip.textTypeFace(FontsUtil.robotoRegular);
        viewTooltip.setTextPadding(70, 0, 70, 0);
        if (DeviceUtils.isTablet())
            viewTooltip.text(getContext().getResources().getString(R.string.reply_all_popup_tab));
        else
            viewTooltip.text(getContext().getResources().getString(R.string.reply_all_popup));

        Handler handler = new Handler();
        handler.postDelayed(() -> viewTooltip.show(), 500);
    }

    /**
     * Drops entries whose sign-up identity is 3 and whose email is missing or unverified, and
     * drops invited users; every entry is cast to User.
     */
    private void removeNonEmailUsers() {
        for (final ListIterator<ShareBase> iterator = shareBaseListWithRecentsAtTop.listIterator(); iterator.hasNext();) {
            final ShareBase shareBase = iterator.next();
            User user = (User) shareBase;
            if ((user.getSign_up_identity() == 3 && user.getEmail() == null) || (user.getSign_up_identity() == 3
                    && user.getEmail() != null && user.getEmail_verified() == 0) || user.isInvitedUser()) {
                iterator.remove();
            }
        }
    }

    private View.OnTouchListener getHideShowTouchListener() {
        return (view, motionEvent) -> false;
    }

    /**
     * Writes the one-line summary for a field unless cancel was pressed. The To summary lists
     * default recipients and then To entries; Cc and Bcc list their own. After layout it tries
     * from all names down to one and keeps the first text that fits the view's width, falling back
     * to the single-name text. Example: four names where only two fit gives "A, B, +2".
     */
    private void updateToSelectedTextView(int emailType) {
        if (this.isCancelPressed == false) {
            TextView popup = this.toSelectedTextView;
            int toFields = this.selectedToList.size();
            ArrayList<ShareBase> users = new ArrayList<>();
            if (emailType == TO_FIELD) {
                popup = this.toSelectedTextView;
                users.clear();
                users.addAll(getDefaultRecipient());
                users.addAll(getEmailTypeReceipt(TO_FIELD));
                toFields = users.size();
            } else if (emailType == CC_FIELD) {
                popup = this.cc_selected_tv;
                users.clear();
                users.addAll(getEmailTypeReceipt(CC_FIELD));
                toFields = getEmailTypeReceipt(CC_FIELD).size();
            } else if (emailType == BCC_FIELD) {
                popup = this.bcc_selected_tv;
                users.clear();
                users.addAll(getEmailTypeReceipt(BCC_FIELD));
                toFields = getEmailTypeReceipt(BCC_FIELD).size();
            }
            final int finalToFields = toFields;
            TextView finalPopup = popup;
            // show as many recipients as fit into the text view
            popup.post(() -> {
                if (finalToFields == 0) {
                    finalPopup.setText("");
                    return;
                }
                for (int i = finalToFields; i > 0; i--) {
                    String toTextViewText = getToTextViewText(i, emailType, users);
                    if (finalPopup.getPaint().measureText(toTextViewText) <= finalPopup.getWidth()) {
                        finalPopup.setText(toTextViewText);
                        break;
                    }
                    if (i == 1) {
                        if(finalToFields > 1) {
                            int commaSeparator = toTextViewText.lastIndexOf(",");
                            String superString = toTextViewText.substring(0, commaSeparator);
                            String window = toTextViewText.substring(commaSeparator, toTextViewText.length());
                        }
                        finalPopup.setText(toTextViewText);
                    }
                }
            });
        }
    }

    /**
     * The first max names joined by ", ", followed by ", +N" for the rest. Example: [A, B, C] with
     * max 2 gives "A, B, +1"; an empty list gives "".
     */
    private String getToTextViewText(int max, int emailType, ArrayList<ShareBase> users) {
        String result = "";
        int to_size = users.size();
        int maxCount = max;
        if (to_size > 0) {
            for (int i = 0; i < users.size(); i++) {
                if (i >= maxCount) break;
                result = result + (i == 0 ? "" : ", ");
                result = result + users.get(i).toString();
            }

            if (users.size() > maxCount)
                result = result + ", +" + (users.size() - maxCount);

        }
        return result;
    }


    /**
     * Shows an alert with the error text. Its button marks the email sent so no draft is saved,
     * clears the shown flag and finishes the screen.
     */
    public void showAlertDialog(Context context, final String bottom_message, String header_message, String btn_text) {


        isOldintegrationDialougeShown = true;
        DialogsUtil.buildAlertDialogRestrictedbg(context, header_message, bottom_message, new DialogsUtil.DialogButtons(btn_text, null, null) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isEmailSend = true;
                isOldintegrationDialougeShown = false;
                finish();
            }

        }).show();

    }

    /**
     * Adds the original size, or the size when none is recorded, of every attached file to the new
     * file's original size and compares the sum with 20971520 bytes. Example: 15000000 attached
     * plus 6000000 new is 21000000, over the limit.
     */
    private boolean isSizeExceeds(File file) {
        long size = 0;
        for (File newFile : filesAttached()) {
            size += newFile.getOrignalSize() > 0 ? newFile.getOrignalSize() : newFile.getSize();
        }
        size += file.getOrignalSize();
        return size > 20971520L;
    }

    /**
     * Integration origin: from the integration type for a compose, else the comment data's origin,
     * else the edited note's, else the INTEGRATIONS_GMAIL value.
     */
    private int getIntegration() {
        if (isComposeEmail && integration != null) {
            if (integration.getIntegration_type().equals("gmail")) {
                return EmailIntegrationEnum.INTEGRATIONS_GMAIL.getValue();
            } else if (integration.getIntegration_type().equals("o365_mail")) {
                return EmailIntegrationEnum.INTEGRATIONS_O365_MAIL.getValue();
            } else {
                return EmailIntegrationEnum.INTEGRATIONS_IMAP.getValue();
            }
        }

        if (postCommentData != null) {
            return postCommentData.getOrigin();
        }
        if (noteResponse != null) {
            return noteResponse.getItem().getOrigin();

        }
        return EmailIntegrationEnum.INTEGRATIONS_GMAIL.getValue();
    }


    private long getAttachmentsLimit() {
        long limit;
        if (getIntegration() == EmailIntegrationEnum.INTEGRATIONS_IMAP.getValue()) {
            limit = 10000000L;
        } else if (getIntegration() == EmailIntegrationEnum.INTEGRATIONS_O365_MAIL.getValue()) {
            limit = 20971520L;
        } else {
            limit = 25000000L;
        }
        return limit;
    }

    /**
     * Only acts when a noteResponse is set, the same screens on which onCreateView shows the
     * overlay.
     */
    private void spinnerViewVisibility(int visibility) {
        if (noteResponse != null) {
            spinnerView.setVisibility(visibility);
        }
    }

    private String getCommentText(String text) {
        return text;
    }


}
