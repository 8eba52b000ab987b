/*
 * Builds, sends and drafts one post from a compose screen: the user picks recipients in a to field
 * or list, writes a rich-text body and optional title, and may add attachments, a GIF, a location,
 * an acknowledgement reminder, a link preview or a poll. onCreate prepares the PutNote and PutLink
 * request objects and loads recipient lists. onCreateView wires the widgets through initUiWidgets,
 * initRTEditor and addEventHandlers, and opens edit mode when setNoteResponse ran first. Share
 * runs editPostOnClick, which checks for changes, locks and recipients, fills the request objects
 * and hands them to NoteManager. Pausing, cancelling or the draft dialog run draftCall instead.
 * Whether Share is enabled depends on network state, content, and for published edits the lock
 * held through RTCommunicationManager.
 */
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
import android.content.pm.ActivityInfo;
import android.graphics.ColorFilter;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import com.synodor.android.R;
import com.synodor.android.ui.interfaces.ImeListener;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.file.BlockWordUtil;
import com.synodor.android.util.scrybelink.WelrelorLinkParser;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.spans.LinkSpan;
import java.util.Arrays;
import android.net.Uri;
import android.text.TextUtils;
import androidx.fragment.app.FragmentActivity;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.model.Mapping;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.user.User;
import com.synodor.android.util.FileUtils;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import androidx.core.graphics.drawable.DrawableCompat;
import com.synodor.android.model.giphy.GiphyResponseDataItem;
import android.animation.Animator;
import android.util.TypedValue;
import com.synodor.android.emailIntegtration.model.IntegrationResponseModel;
import com.synodor.android.model.Mappings;
import com.synodor.android.model.put.ReminderTime;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.note.NoteItemDetail;
import com.synodor.android.ui.onboarding.AnimatorListener;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.StylesConfig;
import com.edmodo.cropper.cropwindow.edge.Edge;
import android.graphics.Point;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.widget.AbsListView;
import com.synodor.android.model.share.user.Contact;
import com.synodor.android.ui.adapter.NewPostListAdapterBase;
import com.synodor.android.util.LocationHelper;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.workflow.models.FormProcess;
import com.synodor.rtc.model.Lock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.widget.Toast;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.post.PostComment;
import com.synodor.android.util.CustomTextUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.HtmlParserUtil;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.ResourceUtils;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.util.Log;
import com.synodor.android.util.ValidationUtils;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.inputmethod.InputMethodManager;
import com.synodor.android.model.resource.link.LinkSummaryResponse;
import com.synodor.android.util.DrawableUtils;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.synodor.android.listeners.NoteConfirmationListener;
import com.synodor.android.util.Constants;
import com.synodor.android.emailIntegtration.model.Integrations;
import com.synodor.android.listeners.FeedManagerListenerAdapter;
import com.synodor.android.managers.InternetSpeedTestManager;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.PotentialMember;
import com.synodor.android.model.share.group.GroupDetail;
import com.synodor.android.ui.fragments.ReminderDialog;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.rtc.delegate.RTCommunicationManagerEventListener;

/**
 * Compose screen for a new post. It receives callbacks for file selection, connectivity,
 * share-base and group updates, the poll share button, reminders, acknowledgement permission,
 * email integrations and the sharing-permission setting.
 *
 * Compose screen for a new or edited post: recipients in the to field, message and title boxes,
 * link preview, attachments, giphy, location and privacy options. It is also the callback target
 * for file selection, connectivity, groups, polls and sharing permission updates.
 *
 * Handles the location-sharing button state: checks whether the selected groups
 * allow automatic location sharing and whether the current user administers them,
 * then updates the location button icon and click state to match.
 *
 * Screen for composing a new post, link or poll, or editing an existing note. editPostOnClick() is
 * the single path that checks, builds and sends the request.
 *
 * Compose screen for a new post. It holds recipients, message text, link preview, location, poll
 * and attachments, and tracks uploads through NoteManager.
 *
 * This fragment composes a new post or edits an existing one (`noteResponse`). Location, polls,
 * acknowledgement, attachments and connectivity changes all feed into whether the share button is
 * enabled.
 */
public class NewPostFragment extends ConvoBaseFragment implements FileSelectionManagerCallback, NetworkConnectivityListener, ShareBaseManagerCallback, GroupManagerListener, UpdateShareBtnListner, OnReminderTimeListener, AckPostPermissionListener, OnReceiveEmailIntegrations, EnableSharingPermissionUpdate {
    private static final String LOG_TAG = NewPostFragment.class.getSimpleName();
    private static final int MAX_FILES_COUNT = 30;
    /**
     * Static, so the flag is shared by every instance of this fragment.
     *
     * Static, so the value is shared by every instance of this fragment.
     */
    public static boolean isVisible = false;
    /**
     * Spinner shown in the location row while an address is being fetched; updateAddress hides it
     * once a result or failure arrives.
     */
    public View locationspiner;
    public ImageButton location_btn;
    public RelativeLayout location_container;
    /**
     * Longitude, latitude and address of the shown location as plain strings. Empty strings mean
     * no location; editPostOnClick and draftCall copy them into locationmodel before sending.
     */
    public String lngStr;
    public String latStr;
    public String addressStr;
    public TextView addresstxt;
    /**
     * True while the location row is displayed. The location button toggles it, and addTag,
     * updateLocationTag and onResume read it before clicking the button programmatically to
     * request a location.
     */
    public boolean locationisShown = false;
    public TextView atTxt;
    /**
     * Set to the hosting activity in onCreate and used for resources, colours and location
     * permission checks.
     */
    public Context context;
    /**
     * The fine and coarse location permissions, added in onCreate and passed to
     * PermissionUtilsMap.check_permission whenever updateLocationUI asks for a location.
     */
    public ArrayList<String> permissionsArray = new ArrayList<>();
    /**
     * Recipients ticked in the full list during the current selection. The Cancel button unticks
     * and untags each of them, and Done clears the list without undoing them.
     */
    public ArrayList<ShareBase> tempTagsArray;
    /**
     * Built on first use by showFileLimitDialog and reused, so only one instance is ever shown at
     * a time.
     */
    AlertDialog filesLimitDialog;
    /**
     * Tab the screen was opened from; closeFragment passes it to removeFragmentFromTab, and the
     * poll editor receives it too.
     */
    private ConvoMain.Tab openedFromTab = null;
    private ScrollView newPostScrollView;
    private MultiAutoCompleteTextView messageBox;
    private MultiAutoCompleteTextView messageBoxTitle;
    private TaggedEditText toEditText;
    private TextView toSelectedTextView;
    /**
     * contains <code>toEditText</code>, wrapped up to handle scrolling
     */
    private com.synodor.android.ui.widget.ScrollView toEditTextScrollView;
    private TextView separator;
    private View spaceView;
    // right hand side spacer view
    private View spaceViewEnd;
    private ListView newPostUserListView;
    private ListView newPostUserListViewPopup;
    private RelativeLayout newPostUserListViewPopupContainer;
    private RelativeLayout newPostUserListViewPopupContainerInner;
    private HorizontalScrollView newPostBottomBarScrollView;
    // the linear layout containing the buttons and space views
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
    /**
     * the ImageButton that opens the recipient selection
     */
    private ImageButton toArrow;
    private Button shareBtn;
    private Button doneBtn;
    private Button cancelBtn;
    private Button pollFromTextBtn;
    private Button pollFromImageBtn;
    /**
     * True while recipients are picked through the popup list (typing a query or tapping the
     * summary text) instead of the full list. The cancel path, the visibility helpers and
     * itemChecked all branch on it.
     */
    private boolean singleSelect = false;
    /**
     * Draft-or-discard dialog for new posts, shown by initCancelConfirmDialogDraft; its draft
     * button dismisses it after saving.
     */
    NoteConfirmationDialog noteConfirmationDialog;
    /**
     * Set when connectivity drops. While set, editPostOnClick reloads the note detail and shows a
     * wait dialog instead of posting. FeedManagerListener clears it when any detail arrives, and
     * connectionStatusChanged clears it at once for a new post.
     */
    private boolean revisionNoCheckPending = false;
    /**
     * Flag that defines if the selecting is on
     */
    private boolean isSelecting = false;
    /**
     * Each fragment instance gets its own generated note id and conversation id.
     *
     * New posts get a generated id; setNoteResponse replaces it with the loaded item's id.
     *
     * Generated once per fragment instance and passed to the privacy options dialog.
     *
     * Fresh ids for each fragment instance, used to key uploaded files.
     */
    private String noteId = UIUtils.generateUniqueId();
    /**
     * Id of the link requested for a URL added to the message
     */
    private int linkId = 0;
    /**
     * These start at 7 and 1 and are replaced in onCreate by the network's default post permission
     * and post-sharing setting.
     *
     * Defaults for a new post; openEditView replaces both with the edited note's values.
     *
     * Privacy level sent to sharingPreferencesUpdate. It is 7 for normal posts, and a poll still
     * at 7 is switched to 3 when options open.
     *
     * Default permission value sent for new non-poll notes. Polls replace it with 3, and edits
     * copy it into the existing item before sending.
     *
     * This is the post's permission value. isDataChanged compares it with the note's value, or
     * with the network's default post permission for a new post.
     */
    private int permissions = 7;
    /**
     * Sharing flag sent with every note and link. It starts at 1, onCreate replaces it with the
     * network setting, openEditView copies the note's value, and option 3 of the privacy dialog
     * flips it between 1 and 0.
     */
    private int enable_sharing = 1;
    /**
     * Edit text that last received the keyboard through showKeyboard or a click on the message
     * box. onResume reopens the keyboard on it and onPause hides the keyboard from it.
     */
    private EditText lastFocusedEditText = null;
    /**
     * Generated once per fragment instance and reused as the conversation id of the link comment.
     *
     * Generated once per fragment instance and reused by every link comment this fragment posts.
     */
    private String conversationUid = UIUtils.generateUniqueId();
    PermissionUtilsMap permissionUtils;
    int numberOfTries = 0;
    /**
     * Created by reminderListener; ReminderDialog calls it with the chosen hour, which is written
     * to reminderTimeTV as "hour:00".
     */
    OnReminderListener onReminderListener;
    /**
     * Location sent with the note. It becomes null when the user removes the location or when it
     * has no coordinates at send time, and it is replaced by a fresh model when a location is
     * requested or a shared post closes.
     */
    LocationModel locationmodel;
    private FileUploadManager fileUploadManager;
    private UserManager userManager;
    private Activity parentActivity;
    /**
     * Attachments added in this session. Each is uploaded as soon as it is added, and removing its
     * carousel entry aborts that upload.
     */
    private List<File> files = new ArrayList<>();
    /**
     * Attachments already on an edited note, filled from the note's files by updateImageCarousel.
     * Removing one in the carousel drops it from this list only.
     */
    private List<ConvoFile> existingFiles = new ArrayList<>();
    /**
     * Attachments loaded when the edit opened; editPostOnClick compares existingFiles with this
     * list to see whether any were removed.
     */
    private List<ConvoFile> oldexistingFiles = new ArrayList<>();
    private RelativeLayout toLayout;
    private TextView toTextView;
    /**
     * Acknowledgement row texts. reminderTimeTV holds "Never" or "hours:00", which
     * getReminderHours parses when the post is sent.
     */
    TextView reminder_tv, reminderTimeTV, ack_post_tv;
    LinearLayout post_ack_layout;
    private View rteToolBarContainer;
    private RelativeLayout bottomBarAlignedViewGroup;
    private RelativeLayout swipeLL;
    /**
     * While true, the bottom bar touch listener consumes every touch so the bar cannot be dragged.
     */
    private boolean disableBottomBarScrolling = false;
    //this will decide if text for note is changed or not
    private boolean flagTextChange = false;
    /**
     * Empty for a new post; openEditView fills them with the loaded values.
     *
     * Compared against the HTML text when focus leaves the message box; if they are equal, the
     * block-word check is skipped.
     *
     * These are baselines for isDataChanged. A new post starts from empty strings.
     */
    private String oldMessageString = "";
    /**
     * Title baseline paired with oldMessageString; the title focus listener also skips the
     * block-word check when the title still equals it.
     */
    private String oldTitleString = "";
    /**
     * Set by the caller for edits. It changes the Share label to Update for published notes,
     * disables the poll button, lets editPostOnClick close without sending when nothing changed,
     * and makes to-field edits recompute Share.
     */
    private boolean isToUpdate = false;
    private boolean isToChange = false;
    /**
     * Tracked by the swipe listener so an upward swipe closes the title only after it was seen
     * open.
     */
    private boolean isTitleVisible = false;
    /**
     * To-field text captured when the edit opened; the second no-change check in editPostOnClick
     * requires the current text to match it.
     */
    private String oldToEditText = "";
    /**
     * True while the poll type chooser or a poll is open; hideShowPostAck keeps the
     * acknowledgement row hidden while it is set.
     */
    private boolean isPollButtonClick = false;
    /**
     * Set when the email button opens the integration chooser, so another tap does not open it
     * again; cleared when the chooser is cancelled or an invalid integration is picked.
     */
    private boolean isComposeEmailPressed = false;
    /**
     * Counts taps on "Try again" in the location retry dialog; updateAddress offers the dialog
     * again only while fewer than two retries were made.
     */
    private int locationClickCount = 0;
    /**
     * True when a selected group shares location automatically. checkIfAdminOfGroup recomputes it
     * from the list's checked items, and addTag and updateLocationTag set it for a single group.
     */
    private boolean isAutoLocationShareEnable = false;
    /**
     * isLocationDialogShows is raised in editPostOnClick; isLocationDialogShowsOnResume makes
     * onResume click the location button at most once for the fragment's lifetime.
     */
    private boolean isLocationDialogShows = false;
    private boolean isLocationDialogShowsOnResume = false;
    /**
     * True when the user administers the auto-sharing groups selected; only admins may change the
     * location of such a post.
     */
    private boolean isAdmin = false;
    /**
     * Set by permissiondenied; onResume then stops requesting the location automatically.
     */
    private boolean isPermissionDenied = false;
    /**
     * False when the location must stay as it is, for example when an auto-sharing group is
     * selected and the user is not its admin; the button then shows the disabled icon.
     */
    private boolean locationEditingisEanabled = true;
    /**
     * True while the GIF picker is open; hideShowPostAck keeps the acknowledgement row hidden
     * while it is set.
     */
    private boolean isGiffyButtonClick = false;
    /**
     * Starts true and openEditView copies the note's sharing flag into it. When false, updateUi
     * returns at once, so the limited suggestions from setDisable_to_layout are not replaced.
     */
    boolean isSharingEnable = true;
    /**
     * Set by the location button just before a location is requested; the four-argument
     * updateAddress drops admin results unless it is set.
     */
    boolean isShareLocationEnable = false;
    /**
     * True from inflatePollFragment until a poll is discarded. While set, the note is sent as a
     * poll, text watchers skip the share rule and the email button offers to discard the poll.
     */
    private boolean isPollSelected = false;
    /**
     * Set by the Cancel button so that discardPoll also closes the screen once the poll is
     * discarded.
     */
    private boolean isCancelPressed = false;
    final String Option_Custom = "Custom";
    final String Option_1Day = "1 Day";
    final String Option_2Day = "2 Day";
    final String Option_Never = "Never";
    final String Option_Cancel = "Cancel";
    private View toolBarArrow;
    /**
     * Kept in a field so setLinkResolutionErrorUI can detach it while writing the URL back into
     * the message box and attach it again afterwards.
     */
    private MultiAutoCompleteTextView.Listener messageBoxListener;
    private HorizontalScrollView imageCarouselNewPost;
    private LinearLayout bottomOptions;
    /**
     * Connects both editors with the formatting toolbar; onDestroy tells it whether the activity
     * is finishing.
     */
    private RTManager mRTManager;
    private RTToolbar rtToolbar;
    /**
     * Set when the post is sent, discarded or saved as a draft, and when a file picker or the
     * camera opens; addFileInNote clears it. While set, isSaveAsDraft is false and closeFragment
     * clears the location.
     */
    boolean isPostShared = false;
    /**
     * Set after draftCall; onPause then skips another automatic draft, and cancel treats the post
     * like a draft and saves changes without asking.
     */
    boolean isDraftCallSent = false;
    /**
     * Set when an attachment is added or an existing one is removed; isDataChanged reports a
     * change while it is set, and a draft saved without closing clears it.
     */
    boolean isFilesUpdated = false;
    /**
     * the list of users (and groups) from which the user can select
     */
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
    /**
     * Request objects created once in onCreate. editPostOnClick and draftCall fill them in place,
     * so every send from one fragment reuses the same objects.
     */
    private PutNote note;
    private PutLink link;
    /**
     * True if the current note is (or going to) a link
     */
    private boolean isLink;
    ServerResponseReceiver.Receiver<NoteResponse> receiver;
    /**
     * Note being edited, or null for a new post. Most branches between new and edited post test
     * this field.
     */
    NoteResponse noteResponse;
    /**
     * Full height of the title box in pixels, 30 dp; the swipe listener opens or closes the title
     * only when the box is exactly this high.
     */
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
    /**
     * Overlay shown over the recipient row by setDisable_to_layout when an edited note's
     * recipients may not be changed.
     */
    View disable_to_layout;
    ImageView cancelLinkPostBtn;
    /**
     * Hours of the server's reminder times as strings, filled by onReminderTimeSuccess and handed
     * to ReminderDialog for the custom option.
     */
    ArrayList<String> reminderArrayList;
    View post_ack_divider;
    SwitchCompat post_ack_switch;
    RelativeLayout new_post_title_bar;
    /**
     * Requests the reminder times in onCreateView; the answer arrives in onReminderTimeSuccess or
     * onReminderTimeFailure.
     */
    AcknowledgePostManager acknowledgePostManager;
    private TextView titleTextView;
    EmailIntegrationManager emailIntegrationManager;
    /**
     * open grows the title box from 0 to titleHeight and close shrinks it back; animatorSet plays
     * the first reveal. ackHideShow chains close after its own animation when close already
     * exists.
     */
    AnimatorSet animatorSet;
    ValueAnimator open;
    ValueAnimator close;
    LinearLayout post_ack_reminder_layout;
    /**
     * Strings given through setDefaultText. updateDefaults turns text file URIs into attachments
     * and joins the rest into the message once, then sets the flag so later calls skip the list.
     */
    private List<String> defaultTextArray = new ArrayList<>();
    private boolean haveProcessedDefaultTextArray = false;
    /**
     * The current vertical scroll position of newPostScrollView
     */
    int newPostScrollViewYScroll = 0;
    private LinearLayout pollContainer;
    /**
     * Poll editor hosted in pollContainer. Its poll_Item_ID gives the "pol-" item id, and its
     * pollRequestObj supplies the poll fields of the note.
     */
    PollCreateFragment frag;
    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    private AlertDialog fileErrorDialog = null;
    private AlertDialog cancelConfirmDialog = null;
    /**
     * Formatting buttons looked up in initRTEditor; the title focus listener greys them out, and a
     * resolved link disables them.
     */
    RTToolbarImageButton bold;
    RTToolbarImageButton italic;
    RTToolbarImageButton underline;
    RTToolbarImageButton strikeThrough;
    RTToolbarImageButton linkview;
    RTToolbarImageButton bullet, number, fontColor;
    /**
     * Lock service for edited notes, set by setRtCommunicationManager, which also registers the
     * listener. Edit paths query it without a null check once noteResponse is set, so an edit
     * needs both setters called.
     */
    private RTCommunicationManagerEventListenerImpl rtCommunicationManagerEventListener;
    RTCommunicationManager rtCommunicationManager;
    /**
     * Registered in onViewCreated after an unregister, so it is never added twice, and removed in
     * onDestroy.
     */
    private final FeedManagerListener feedManagerListener = new FeedManagerListener();

    /**
     * Recipients to tag automatically. addDefault and the note's mappings fill it; after a draft
     * save without closing it becomes the baseline that isDataChanged compares selectedToList
     * with.
     */
    private List<ShareBase> defaultTo = new ArrayList<>();
    private LinearLayout poll_layout;
    /**
     * Current recipients. Done, send and several selection paths replace it with
     * newPostListAdapter.getCheckedItems(), so the adapter's checked items decide who receives the
     * post.
     */
    private List<ShareBase> selectedToList = new ArrayList<>();
    /**
     * Recipients that cannot be removed: those @-mentioned in the message and those tagged locked
     * from the edited note. The adapter shows them locked, and cancelling a selection re-adds them
     * as locked tags.
     */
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
        emailIntegrationManager = new EmailIntegrationManager(getContext(), this);
        // Fetches email integrations only when none are cached or the cached list is empty; the
        // answer arrives in onGetIntegrationSuccess.
        GetIntegrations();


        permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        tempTagsArray = new ArrayList<>();

        // Loads the recipient lists now, because initUiWidgets builds both list adapters from
        // shareBaseListWithRecentsAtTop.
        updateReciepientsData();

        isLink = false;

        locationmodel = new LocationModel();
        context = getActivity();
        addressStr = "";
        lngStr = "";
        latStr = "";

        note = new PutNote();
        // isPollSelected is false on a new instance, so the note takes noteId here; poll item ids
        // are set again when the poll is sent.
        if (isPollSelected && frag != null)
            note.setItemId("pol-" + frag.poll_Item_ID);
        else
            note.setItemId(noteId);
        // Defaults for a plain text note; editPostOnClick and draftCall overwrite body, title,
        // mappings, files and draft flags before each send.
        note.setBody("");
        note.setTitle("");
        note.setCleanText(true);
        note.setConvertFiles(false);
        note.setIsTextOnly("1");
        note.setCaid(1);
        note.setRecordUIA(1);
        note.setDraft(0);
        note.setEnable_sharing(enable_sharing);
        // The model starts with empty coordinates and title; updateLocationUI replaces it with a
        // new model when a location is requested.
        locationmodel.setLat("");
        locationmodel.setLng("");
        locationmodel.setTitle("");

        // Defaults for a link post, used only when linkAdded turns the post into a link.
        link = new PutLink();
        link.setTitle("");
        link.setCaid(8);
        link.setRecordUIA(1);
        link.setDraft(0);
        link.setImage("");
        link.setUrl("");
        link.setEnable_sharing(enable_sharing);

        // Both registrations are undone in onDestroy.
        groupManager.registerListener(this);
        shareBaseManager.registerListener(this);
        // Read after the note and link got the starting sharing value of 1; both requests receive
        // the final value again before they are sent.
        permissions = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getDefault_post_permission();
        enable_sharing = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getEnable_post_sharing();
        // Only runs when setRtCommunicationManager was called before onCreate.
        if (rtCommunicationManager != null)
            rtCommunicationManager.isEditing(true);
    }

    /**
     * Builds four recipient lists. The postable base list is reloaded only when it is missing or
     * has at most one entry. The recents list is copied into shareBaseListWithoutImportedContacts
     * before imported contacts are appended to it, so with 5 base entries and 2 imported contacts
     * the recents list ends with 7 and the other with 5.
     */
    private void updateReciepientsData() {
        if (shareBaseList == null || shareBaseList.size() <= 1) {

            this.shareBaseList = shareBaseManager.loadBaseSearchPostable(true);
        }
        this.shareBaseListWithRecentsAtTop = shareBaseManager.loadBaseSearchWithRecent(shareBaseList, true, true);
        this.shareBaseListWithoutImportedContacts = new ArrayList<>(shareBaseListWithRecentsAtTop);
        shareBaseListOfImportedContacts = shareBaseManager.loadImportedContacts();
        this.shareBaseListWithRecentsAtTop.addAll(shareBaseListOfImportedContacts);
    }

    private void updateUi() {
        // Refreshes suggestions and both list adapters on the UI thread. It returns at once when
        // sharing is off for an edited note, and does nothing once the fragment is detached.
        if (!isSharingEnable)
            return;
        if (parentActivity != null) {
            UIUtils.safeRunOnUiThread(parentActivity, () -> {

                updateReciepientsData();
                // @ suggestions exclude imported contacts.
                Map map = new HashMap<>();
                map.put('@', shareBaseListWithoutImportedContacts);
                if (messageBox != null) {

                    messageBox.setSuggestions(map);
                }
                // A second map keyed by ! offers workflow forms, only for a new post when workflow
                // is enabled and at least one form exists.
                map = new HashMap<>();
                if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().
                        getNetwork_settings().getIsWorkflowEnabled() && ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getWorkFlowManager() != null &&
                        ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null && ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().size() > 0) {

                    if (ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getWorkFlowManager() != null && ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null && noteResponse == null) {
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
                if (newPostListAdapterPopup != null) {
                    updateNewPostUserListViewPopupContainer();
                }
            });
        }
    }


    public void updateActionBarVisibility() {
        // Checks 300 ms later, after the keyboard state has changed, and otherwise keeps the
        // bottom bar visible.
        messageBox.postDelayed(() -> {
            // Hide the bottom bar on phones in landscape while the keyboard is open
            if (!UIUtils.isPortrait() && !DeviceUtils.isTablet() && SoftKeyboard.isKeyboardShown()) {
                bottomBarInnerContainer.setVisibility(View.GONE);
            } else {
                bottomBarInnerContainer.setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks the activity to portrait while composing; onDestroy sets the orientation back to
        // unspecified.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        noteManager = ConvoInstanceFactory.getInstance(parentActivity).getNoteManager();
        fileUploadManager = ConvoInstanceFactory.getInstance(getActivity()).getFileUploadManager();
        // Inflates with the light theme whatever the activity's own theme is.
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.ThemeLight);

        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

        View rootView = localInflater.inflate(R.layout.new_post_fragment, container, false);
        // Must run before the editor setup and the handlers below, which use the widgets and
        // adapters it creates.
        initUiWidgets(rootView);

        // RTE editor
        initRTEditor(rootView, savedInstanceState);


        // newPostListAdapter was created in initUiWidgets.
        newPostUserListView.setAdapter(newPostListAdapter);

        // Same @ suggestions as updateUi, set once the message box exists.
        Map feedsMap = new HashMap<>();
        feedsMap.put('@', shareBaseListWithoutImportedContacts);
        messageBox.setSuggestions(feedsMap);
        messageBox.notifyDataSetChanged();

        final Map formMap = new HashMap<>();
        // The same workflow form condition as in updateUi, applied here for the first display.
        if (LoginInformation.getCurrentLoginData() != null &&
                LoginInformation.getCurrentLoginData().getNetwork_settings() != null &&
                LoginInformation.getCurrentLoginData().getNetwork_settings().getIsWorkflowEnabled() &&
                ConvoInstanceFactory.getInstance() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().size() > 0 &&
                ConvoInstanceFactory.getInstance() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager() != null &&
                ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList() != null &&
                noteResponse == null) {
            formMap.put('!', new ArrayList<>(ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList()));
            if (ConvoInstanceFactory.getInstance().getWorkFlowManager().getFormList().size() != 0) {
                messageBox.setSuggestions(formMap);
                messageBox.notifyDataSetChanged();

            }
        }
        // Only the back key matters: it reruns the bottom bar check once the keyboard goes away.
        ImeListener imeListener = new ImeListener() {
            @Override
            public void onKeyPreImeSpace() {
            }

            @Override
            public void onKeyPreImeBack() {
                updateActionBarVisibility();
            }
        };
        messageBox.setImeListener(imeListener);
        // The Done action reruns the bottom bar check; returning false leaves the default action
        // handling in place.
        messageBox.setOnEditorActionListener((TextView textView, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                updateActionBarVisibility();
            }
            return false;
        });
        toEditText.setImeListener(imeListener);

        // Handlers are attached after the defaults are known and before the default recipients are
        // tagged, so tagging below already runs through them.
        addEventHandlers();
        updateToTextViewsVisibility(true);
        showSpinner();
        updateDefaults();
        // Edit mode: openEditView is posted to the root view so it runs after onCreateView returns
        // and the view is attached.
        if (noteResponse != null) {
            final NewPostFragment that = this;
            rootView.post(() -> that.openEditView());
        }


        swipeLL = rootView.findViewById(R.id.swipeLL);
        // Resizes the window for the keyboard so the bottom bar stays above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        acknowledgePostManager = new AcknowledgePostManager(getActivity(), this);
        acknowledgePostManager.getReminderTime();

        // Tablets show the @ and # buttons in the bottom bar.
        if (DeviceUtils.isTablet()) {
            atMentoinBtn.setVisibility(View.VISIBLE);
            hashTagBtn.setVisibility(View.VISIBLE);
        }

        setUpViewsForTab();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers feed, acknowledgement and sharing listeners once the view exists; onPause
        // unregisters the two notification listeners and onResume re-registers only the
        // acknowledgement one.
        super.onViewCreated(view, savedInstanceState);
        ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();
        if (factory != null) {
            factory.getFeedManager().unregisterListener(feedManagerListener);
            factory.getFeedManager().registerListener(feedManagerListener);
            // Share starts disabled; text watchers, connectivity and lock callbacks enable it
            // later.
            setShareBtnColor(false);
            if (null != factory.getNotificationCenterManager()) {
                factory.getNotificationCenterManager().registerAckListener(this);
                factory.getNotificationCenterManager().registerEnableSharing(this);
            }


        }
        hideShowPostAck();

    }

    /**
     * Fills the screen from noteResponse: recipients, sharing lock, body, title, location and
     * existing attachments, then the change baselines that the no-change checks compare against.
     */
    private void openEditView() {
        titleTextView.setText("Edit Post");
        beta_mob.setVisibility(View.GONE);
        // Tags the note's current recipients; for published notes they are tagged locked so they
        // cannot be removed.
        addDefaultsFromMappingInfo(noteResponse.getMappings());
        isSharingEnable = noteResponse.getItem().isSharingEnable();
        enable_sharing = noteResponse.getItem().getEnable_sharing();
        permissions = noteResponse.getItem().getPermissions();
        // Sharing is off and the user is not the creator: the recipient row is locked and @
        // suggestions are limited to the note's recipients and creator.
        if (isSharingEnable  == false && ((!noteResponse.getItem().getCreatedBy().equals(userManager.getThisUser().getUserId())))) {
            setDisable_to_layout();
        }

        // The baselines are read back from the editor after loading, so they are in the editor's
        // own HTML form and an untouched body compares equal on send.
        String note_html_content = ConversationRenderUtils.formatNoteContent(noteResponse.getItem().getCompleteText());
        messageBox.setRichTextEditing(true, note_html_content);

        String messageTitle = noteResponse.getItem().getTitle();
        oldMessageString = messageBox.getText(RTFormat.HTML);
        oldToEditText = toEditText.getText().toString();
        // The title is restored only when it is non-empty and the note shows titles.
        if (messageTitle != null && !messageTitle.isEmpty() && noteResponse.getItem().showTitle()) {
            messageBoxTitle.setText(messageTitle);
            oldTitleString = messageBoxTitle.getText().toString();
        }

        permissions = noteResponse.getItem().getPermissions();
        // Saved coordinates: the row shows the saved title. Location editing is blocked when an
        // auto-sharing group is selected and the user is not its admin or did not create the note.
        if (noteResponse.getItem() != null && noteResponse.getItem().getLocation() != null && noteResponse.getItem().getLocation().getLat() != null && !noteResponse.getItem().getLocation().getLat().equalsIgnoreCase("")) {
            String locationText = noteResponse.getItem().getLocation().getTitle();
            String lat = noteResponse.getItem().getLocation().getLat();
            String lng = noteResponse.getItem().getLocation().getLng();
            location_container.setVisibility(View.VISIBLE);
            updateAddress(locationText, lat, lng);
            updateAdminTag();
            location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_icon)));
            locationEditingisEanabled = true;
            if (isAutoLocationShareEnable && !isAdmin) {
                location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_disable)));
                locationEditingisEanabled = false;
            }
            if (isAutoLocationShareEnable && !noteResponse.getItem().getCreatedBy().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
                location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_disable)));
                locationEditingisEanabled = false;
            }
            locationisShown = true;
        }
        // ivl 0 is shown with the permission-not-granted text and no coordinates; ivl -1 below
        // gets the not-fetched text. Neither branch checks the creator.
        if(noteResponse.getItem()!=null && noteResponse.getItem().getIvl()==0){
            String locationText = context.getResources().getString(R.string.location_permission_not_granted);
            location_container.setVisibility(View.VISIBLE);
            atTxt.setVisibility(View.GONE);
            updateAddress(locationText, "", "");
            updateAdminTag();
            location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_icon)));
            locationEditingisEanabled = true;
            if (isAutoLocationShareEnable && !isAdmin) {
                location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_disable)));
                locationEditingisEanabled = false;
            }
            locationisShown = true;
        }
        if(noteResponse.getItem()!=null && noteResponse.getItem().getIvl()==-1){
            String locationText = context.getResources().getString(R.string.location_not_fetched);
            location_container.setVisibility(View.VISIBLE);
            atTxt.setVisibility(View.GONE);
            updateAddress(locationText, "", "");
            updateAdminTag();
            location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_icon)));
            locationEditingisEanabled = true;
            if (isAutoLocationShareEnable && !isAdmin) {
                location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_disable)));
                locationEditingisEanabled = false;
            }
            locationisShown = true;
        }
        // lock the WelrelorLink filter links against editing

        parseLinkSpans();
        // Existing files are added with isForUpdate true, which also records them in
        // oldexistingFiles for the change check.
        for (ConvoFile convoFile : noteResponse.getFiles().getFiles()) {
            updateImageCarousel(convoFile, true);
        }

        // Published notes start with Share disabled; the text watchers and lock callbacks enable
        // it once the note changes and the lock is held.
        if (noteResponse != null && noteResponse.getItem().getDraft() != 1) {
            setShareBtnColor(false);
        }
        // After 600 ms, unless the body starts with @ or #, focus moves to the end of the body,
        // and Share stays disabled for published notes.
        messageBox.postDelayed(() -> {
            String s = messageBox.getText().toString();
            if (!s.startsWith("@") && !s.startsWith("#")) {
                if (noteResponse == null || (noteResponse != null && noteResponse.getItem().getDraft() != 1)) {
                    setShareBtnColor(false);
                }

                messageBox.requestFocus();
                messageBox.setSelection(messageBox.getText().length());

            }
        }, 600);
        // Hides or shows the beta label depending on attachments and device type.
        adjustAckBar();
    }

    /**
     * Marks every LinkSpan of the message that is a filter link as not changeable.
     */
    private void parseLinkSpans() {
        Editable text = messageBox.getText();
        LinkSpan[] linkSpans = text.getSpans(0, text.length(), LinkSpan.class);
        if (linkSpans != null) {
            for (int i = 0; i < linkSpans.length; i++) {
                LinkSpan span = linkSpans[i];
                // Only filter links are locked; other links in the note stay editable.
                if (WelrelorLinkParser.isFilterLink(getContext(), span.getURL())) {
                    span.setChangeable(false);
                }
            }
        }
    }

    /**
     * Connects the body and title editors to one RTManager and the formatting toolbar, and greys
     * the toolbar out while the title has focus.
     */
    private void initRTEditor(View rootView, Bundle savedInstanceState) {
        // RTManager handles most interaction between RTE and RTToolbar
        mRTManager = new RTManager(new RTApi(getContext(), new RTProxyImpl(parentActivity), new RTMediaFactoryImpl(getContext(), true)), savedInstanceState);


        // Link rtToolbar and hook em up
        rtToolbar = rootView.findViewById(R.id.rte_toolbar);
        if (rtToolbar != null) {
            // The toolbar is registered only when the layout contains it.
            mRTManager.registerToolbar(bottomBarAlignedViewGroup, bottomOptions, rtToolbar);
        }


        // Link RTEditor and hook em up
        RTEditText rtEditText = messageBox;
        // Both editors start empty in rich-text mode; openEditView fills the body later for edits.
        mRTManager.registerEditor(rtEditText, true);
        rtEditText.setRichTextEditing(true, "");

        // Link RTEditor and hook em up
        RTEditText rtEditTextTitle = messageBoxTitle;
        mRTManager.registerEditor(rtEditTextTitle, true);
        rtEditTextTitle.setRichTextEditing(true, "");

        bold = rteToolBarContainer.findViewById(R.id.toolbar_bold);
        italic = rteToolBarContainer.findViewById(R.id.toolbar_italic);
        underline = rteToolBarContainer.findViewById(R.id.toolbar_underline);
        strikeThrough = rteToolBarContainer.findViewById(R.id.toolbar_strikethrough);
        fontColor = rteToolBarContainer.findViewById(R.id.toolbar_fontcolor);
        bullet = rteToolBarContainer.findViewById(R.id.toolbar_bullet);
        number = rteToolBarContainer.findViewById(R.id.toolbar_number);
        linkview = rteToolBarContainer.findViewById(R.id.toolbar_link);
        // White backgrounds for all formatting buttons.
        bold.setBackgroundColor(getResources().getColor(R.color.white));
        italic.setBackgroundColor(getResources().getColor(R.color.white));
        underline.setBackgroundColor(getResources().getColor(R.color.white));
        strikeThrough.setBackgroundColor(getResources().getColor(R.color.white));
        fontColor.setBackgroundColor(getResources().getColor(R.color.white));
        bullet.setBackgroundColor(getResources().getColor(R.color.white));
        number.setBackgroundColor(getResources().getColor(R.color.white));
        linkview.setBackgroundColor(getResources().getColor(R.color.white));

        // original button color filter (backup)
        List<RTToolbarImageButton> rteButtons = Arrays.asList(new RTToolbarImageButton[]{bold, italic, underline, strikeThrough, fontColor, bullet, number, linkview});

        // Only the bold button's original filter is kept, and it is restored on every button; the
        // bullet button's own filter is reapplied after a block-word check of a changed title.
        final ColorFilter orgBtnColorFilterBold = bold.getColorFilter();
        final ColorFilter orgBtnColorFilterBullet = bullet.getColorFilter();
        final int lightColorFilter = ContextCompat.getColor(getActivity(), R.color.light_grey_disabled); // set the rteToolbar buttons color filter

        // While the title has focus every formatting button is greyed and disabled. When it loses
        // focus they are restored, the body cursor moves to its end, and a non-empty changed title
        // runs through the block-word check.
        messageBoxTitle.setOnFocusChangeListener((View view, boolean hasFocus) -> {

            if (hasFocus) {

                for (RTToolbarImageButton rteButton : rteButtons) {
                    rteButton.setColorFilter(lightColorFilter);
                    rteButton.setEnabled(false);
                }

            } else {

                for (RTToolbarImageButton rteButton : rteButtons) {
                    messageBox.setSelection(messageBox.getText().length());
                    rteButton.setColorFilter(orgBtnColorFilterBold);
                    rteButton.setBackgroundColor(context.getResources().getColor(R.color.white_translucent));
                    rteButton.setEnabled(true);

                }

                if (messageBoxTitle.getText().toString().isEmpty()) return;

                // An unchanged title skips the block-word check.
                if (oldTitleString.equals(messageBoxTitle.getText().toString())) return;
                BlockWordUtil.comapreEditableWithBlockListwithoutspace(messageBoxTitle.getText(), messageBoxTitle);
                bullet.setColorFilter(orgBtnColorFilterBullet);
            }

        });

        // attach the scroll view (for the rt editor rteToolBarContainer) to the editor!
        setupBottomBarScrollVIew();


    }

    /**
     * Sets up the bottom bar so the post buttons and the formatting toolbar share one horizontal
     * scroll row, and sizes the spacer views once widths are known.
     */
    public void setupBottomBarScrollVIew() {

        final LinearLayout tb = (LinearLayout) rtToolbar;
        toolBarArrow = rteToolBarContainer.findViewById(R.id.toolbar_arrow);
        toolBarArrow.setBackgroundColor(context.getResources().getColor(R.color.white));

        // The arrow's rotation tells where the row is: 0 means the post buttons are showing, so a
        // tap scrolls to the formatting buttons; any other rotation scrolls back.
        toolBarArrow.setOnClickListener((View v) -> {
            float r = toolBarArrow.getRotation();
            if (r == 0) scrollToRtButtons();
            else scrollToPostButtons();
        });

        // size the spacer views once the toolbar has been laid out
        tb.post(() -> {
            final int bottomBarWidth = bottomBarInnerContainer.getMeasuredWidth();
            final int toolbarWidth = tb.getMeasuredWidth();
            final int neededWidth = bottomBarWidth
                    - (bottomBarLinearLayout.getMeasuredWidth() - ((spaceViewEnd != null) ? spaceViewEnd.getMeasuredWidth() : 0) - toolbarWidth);
            final int optionsButtonWidth = optionsButton.getWidth();
            LinearLayout.LayoutParams spaceParams = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
            spaceParams.width = Math.max(0, spaceView.getMeasuredWidth() + neededWidth - optionsButtonWidth - toolBarArrow.getWidth());
            spaceView.requestLayout();

            // add a spacer view at the right hand side
            if (spaceViewEnd == null) {
                spaceViewEnd = new View(getContext());
                spaceViewEnd.setMinimumWidth(Math.max(0, bottomBarWidth - toolbarWidth));
                bottomBarLinearLayout.addView(spaceViewEnd);
            } else {
                LinearLayout.LayoutParams spaceViewParams = (LinearLayout.LayoutParams) spaceViewEnd.getLayoutParams();
                spaceViewParams.width = Math.max(0, bottomBarWidth - toolbarWidth);
                spaceViewEnd.requestLayout();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.parentActivity = activity;
    }

    @Override
    public void onDetach() {

        ConvoMain.context.hideBottomBar(0);
        super.onDetach();
        parentActivity = null;
    }

    @Override
    public void onDestroy() {
        // Taken before super.onDestroy so mRTManager.onDestroy can still ask whether the activity
        // is finishing.
        FragmentActivity activity = getActivity();
        super.onDestroy();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // For edits, releases this note's edit lock and stops listening for lock events.
        if (noteResponse != null) {
            rtCommunicationManager.releaseLock(noteResponse.getResourceId(), true);
            rtCommunicationManager.removeListener(rtCommunicationManagerEventListener);
        }
        // Undoes the registrations made in onCreate, onViewCreated and addEventHandlers.
        shareBaseManager.unregisterListener(this);
        groupManager.unregisterListener(this);
        ConvoInstanceFactory.getInstance().getFeedManager().unregisterListener(feedManagerListener);
        networkConnectivityManager.unregisterListener(this);
        shareBaseList.clear();
        // Restores the main bottom bar hidden while composing.
        ConvoMain.showHideBottomBar(true, View.VISIBLE);
        ConvoMain.isBottomBarVisible = false;
        mRTManager.onDestroy(activity.isFinishing());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Static, so any NewPostFragment instance pausing clears it for all.
        isVisible = false;
        // Saves a draft automatically when a body or title exists, nothing was shared, and it is
        // neither a poll nor a link nor already saved; draftCall(false) keeps the screen open and
        // resets the change baselines.
        if (isSaveAsDraft() && !isPollSelected &&
                !isLink && !isDraftCallSent) {
            draftCall(false);
        }
        // The ack and sharing listeners are only wanted while the screen is in front.
        if (ConvoInstanceFactory.getInstance().getNotificationCenterManager() != null) {
            ConvoInstanceFactory.getInstance().getNotificationCenterManager().unregisterACKListener(this);
            ConvoInstanceFactory.getInstance().getNotificationCenterManager().unregisterEnableSharingListener(this);
        }

        if (parentActivity != null && lastFocusedEditText != null) {
            if (getActivity() != null) {
                // The 100 ms delay lets the pause finish first; a fragment detached by then (Share
                // closed it) has no activity left to hide the keyboard from.
                lastFocusedEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) SoftKeyboard.hideKeyBoard(getActivity(), lastFocusedEditText);
                    }
                }, 100);

            }
        }
    }


    @Override
    public void onResume() {
        // Skips all work when another screen is the activity's current compose fragment.
        super.onResume();

        if (getActivity() != null) {
            ConvoMain convoMain = (ConvoMain) getActivity();
            if (!convoMain.isCurrentNewPostFragment()) {
                return;
            }
        }

        isVisible = true;
        if (ConvoInstanceFactory.getInstance() != null &&
                ConvoInstanceFactory.getInstance().getNotificationCenterManager() != null) {
            // Only the acknowledgement listener is re-registered here; the sharing listener is
            // added again only by onViewCreated.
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

        // If the last checked recipient is a group that shares location automatically, clicks the
        // location button once, unless a location is shown, permission was denied, or a resume
        // already did this.
        if (newPostListAdapter != null) {
            if (newPostListAdapter.getCheckedItems() != null && newPostListAdapter.getCheckedItems().size() > 0) {
                ShareBase lastSelectedTo = newPostListAdapter.getCheckedItems().get(newPostListAdapter.getCheckedItems().size() - 1);
                if (lastSelectedTo.getShareType() == 1 && ((Group) lastSelectedTo).getAuto_share_location()) {
                    if (isAutoLocationShareEnable && !locationisShown &&
                            !isLocationDialogShowsOnResume && !isPermissionDenied) {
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
        // Hiding and showing the fragment run the same draft, listener and keyboard steps as pause
        // and resume.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }



    /**
     * Read by updateDefaults, which handles the list only on its first run; later lists are
     * ignored.
     */
    public void setDefaultText(List<String> defaults) {
        defaultTextArray = defaults;
    }

    /**
     * Needs the view to exist, since it writes straight into the message box.
     */
    public void addText(String text) {
        messageBox.setText(text);
    }

    /**
     * Queues recipients; they are tagged by the next updateDefaults call.
     */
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

    /**
     * Tags each queued recipient that is not checked yet, locked when disable_to is true, so
     * repeated calls do not tag anyone twice. Default text is processed once, and the message is
     * set only when some plain text came out of it.
     */
    private void updateDefaults(boolean disable_to) {
        for (ShareBase shareBase : defaultTo) {
            if (!newPostListAdapter.isChecked(shareBase)) {
                this.addTag(shareBase, disable_to);
                updateToTextViewsVisibility(true);
            }
        }

        String text = "";
        if (!haveProcessedDefaultTextArray) {
            for (String str : this.defaultTextArray) {
                // Text file URIs become attachments through the file selection flow instead of
                // message text.
                if (FileUtils.isTextFileURI(str)) {
                    this.appendFile(str);
                } else {
                    text += str;
                }
            }
            haveProcessedDefaultTextArray = true;
        }

        if (!text.isEmpty()) this.messageBox.setText(text);
    }

    public boolean isLink() {
        return isLink;
    }

    public void appendFile(String uri) {
        // The URI is trimmed first; the manager reports the file through onFileSelected.
        FileSelectionManager.getInstance(getActivity()).addFile(Uri.parse(uri.trim()), this);
    }

    /**
     * Groups are tagged only if members may post in them; every other recipient is tagged. A
     * non-link auto-location group also sets the location flags from that group and, for a new
     * post with no location, requests one. Recipients tagged locked are remembered in
     * lockedSelectedToList.
     */
    private void addTag(ShareBase shareBase, boolean disable_to) {
        if (shareBase instanceof Group) {
            Group group = (Group) shareBase;
            if (group.getMember_can_post_in_this_group()) {
                selectedToList.add(shareBase);
                toEditText.addTag(shareBase, disable_to);
                newPostListAdapter.setChecked(shareBase, true);
                newPostListAdapter.notifyDataSetChanged();

                if (group.getAuto_share_location() && !isLink) {
                    isAutoLocationShareEnable = true;
                    if (group.isAdmin()) {
                        isAdmin = true;
                    } else {
                        isAdmin = false;
                    }

                    // A shown location cannot be changed by a non-admin of an auto-sharing group.
                    if (locationisShown && !isAdmin) {
                        location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                                (R.drawable.location_disable)));
                        locationEditingisEanabled = false;

                    }
                    if (locationisShown && isAdmin && locationEditingisEanabled) {
                        location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                                (R.drawable.location_icon)));
                        locationEditingisEanabled = true;
                    }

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

        if (!lockedSelectedToList.contains(shareBase) && disable_to) lockedSelectedToList.add(shareBase);
        newPostListAdapter.setLockedItems(lockedSelectedToList);
    }

    /**
     * Removes the recipient only when the message no longer mentions it with this trigger, so a
     * recipient stays while another mention of it remains in the text.
     */
    private void removeTag(Character trigger, Object shareBase) {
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
        // Posted so the view's width is known. It tries the longest summary first and drops names
        // until one fits: with Ann, Bob and Cy and room for two names the text becomes "Ann, Bob,
        // +1".
        toSelectedTextView.post(() -> {
            int selectedCount = selectedToList.size();
            if (selectedCount == 0) {
                toSelectedTextView.setText("");
            } else {
                for (int numberOfTags = selectedCount; numberOfTags > 0; numberOfTags--) {
                    String textViewText = getToTextViewText(numberOfTags); //including the hidden tags count

                    if (toSelectedTextView.getPaint().measureText(textViewText) <= toSelectedTextView.getWidth()) {
                        toSelectedTextView.setText(textViewText);
                        break;
                    } else if (numberOfTags == 1) {
                        // Even a single tag does not fit: shorten its text and add an ellipsis

                        String initialText = "";
                        String endingText = "";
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

    /**
     * Joins the first numberOfTags recipients with ", " using each one's toString, then adds ",
     * +N" for the rest; with 3 recipients and numberOfTags 2 the result is "A, B, +1". An empty
     * selection gives "".
     */
    private String getToTextViewText(int numberOfTags) {
        String textViewText = "";
        int selectedCount = selectedToList.size();
        if (selectedCount > 0) {
            boolean canAddDivider;
            for (int i = 0; i < selectedToList.size() && i < numberOfTags; i++) {
                canAddDivider = i != 0;
                textViewText += (canAddDivider ? ", " : "") + selectedToList.get(i);
            }
            if (selectedToList.size() > numberOfTags) {
                textViewText += ", +" + (selectedToList.size() - numberOfTags);
            }
        }
        return textViewText;
    }

    private void updateToTextViewsVisibility(boolean showToSelectedTextView) {
        updateToTextViewsVisibility(showToSelectedTextView, singleSelect);
    }

    /**
     * Refreshes the summary text first. The summary replaces the to field when it should show and
     * no single-select pick is running; otherwise only the summary is hidden.
     */
    private void updateToTextViewsVisibility(boolean showToSelectedTextView, boolean trigger) {
        updateToSelectedTextView();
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

    /**
     * Switches between picking recipients and writing. While picking, the to field shows with the
     * full list or, in single-select mode, the popup; afterwards the list hides and the keyboard
     * returns to the body (or stays on the to field in single-select). isTo controls the header
     * title and arrow.
     */
    private void updateToFieldsVisibility(boolean isSelecting, boolean disable_keyboard, boolean isTo) {
        updateToTextViewsVisibility(!isSelecting);
        this.isSelecting = isSelecting;
        if (isSelecting) {
            if (isTo) {
                titleTextView.setText("Share With");
                toArrow.setVisibility(View.GONE);
            }
            // When disable_keyboard is false, Share is swapped for Done while picking and back
            // afterwards; when true, the header buttons stay as they are.
            if (!disable_keyboard) {
                shareBtn.setVisibility(View.GONE);
                doneBtn.setVisibility(View.VISIBLE);
            }

            toEditText.setVisibility(View.VISIBLE);

            if (!singleSelect) {
                newPostUserListView.setVisibility(View.VISIBLE);
                separator.setVisibility(View.VISIBLE);
                newPostUserListViewPopupContainer.setVisibility(View.GONE);
                // Rechecks Share, which in full-list mode also requires at least one checked
                // recipient.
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
     * Locks the recipient row of an edited note: the lock icon and overlay show, recipients are
     * tagged locked, and @ suggestions contain only the note's recipients and its creator.
     */
    private void setDisable_to_layout() {
        lock_icon.setVisibility(View.VISIBLE);
        disable_to_layout.setVisibility(View.VISIBLE);
        messageBox.showDisableSharingMessage(true);
        final List<Object> shareBases = new ArrayList<>();
        Map<Character, List<Object>> s = new HashMap<>();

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
        // The creator is added unless already present, as judged by the list's contains check.
        if (!shareBases.contains(creator)) {
            shareBases.add(creator);
        }
        this.updateDefaults(true);

        s.put('@', shareBases);
        messageBox.setSuggestions(s);
        messageBox.notifyDataSetChanged();
    }

    /**
     * Looks up every widget, applies theme colours, decides which buttons show, and sets click
     * listeners for the reminder, acknowledgement switch, poll, email, GIF picker and link cancel
     * buttons. It runs before initRTEditor and addEventHandlers, which rely on these fields.
     */
    private void initUiWidgets(View view) {
        // To Layout
        titleTextView = view.findViewById(R.id.new_post_title);
        cancelBtn = view.findViewById(R.id.cancel_btn);
        shareBtn = view.findViewById(R.id.share_btn);
        doneBtn = view.findViewById(R.id.done_btn);
        toLayout = view.findViewById(R.id.to_layout);

        // Bottom Bar
        bottomBar = view.findViewById(R.id.new_post_bottom_bar);
        bottomBarInnerContainer = view.findViewById(R.id.new_post_bottom_bar_inner_container);
        bottomBarLinearLayout = view.findViewById(R.id.new_post_bottom_bar_linear_layout);
        bottomOptions = view.findViewById(R.id.bottomOptions);
        bottomBarAlignedViewGroup = view.findViewById(R.id.bottom_bar_aligned_view_group);
        newPostBottomBarScrollView = view.findViewById(R.id.new_post_bottom_bar_scroll_view);
        rteToolBarContainer = view.findViewById(R.id.rte_toolbar_container);

        pollFromTextBtn = view.findViewById(R.id.poll_from_text);
        pollFromImageBtn = view.findViewById(R.id.poll_from_image);
        pollContainer = view.findViewById(R.id.pollContainer);
        pollBtn = view.findViewById(R.id.poll_btn);
        emailBtn = view.findViewById(R.id.email_btn);
        poll_layout = view.findViewById(R.id.poll_layout);
        poll_layout.setBackground(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.poll_text_btn_bg)));
        View line = view.findViewById(R.id.linepollopt);
        line.setBackgroundColor(ThemeUtil.getThemeColor(getActivity()));

        lock_icon = view.findViewById(R.id.lock_icon);
        disable_to_layout = view.findViewById(R.id.disable_to_layout);
        reminderTimeTV = view.findViewById(R.id.reminderTimeTV);
        ack_post_tv = view.findViewById(R.id.ack_post_tv);
        reminder_tv = view.findViewById(R.id.reminder_tv);
        reminderTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReminderOptions();
            }
        });
        // Creates onReminderListener before the custom reminder dialog can be opened.
        reminderListener();

        post_ack_switch = view.findViewById(R.id.post_ack_switch);
        post_ack_layout = view.findViewById(R.id.post_ack_layout);
        post_ack_reminder_layout = view.findViewById(R.id.post_ack_reminder_layout);
        // Posted so the row has layout parameters before its height is animated.
        post_ack_layout.post(() -> ackHideShow());
        post_ack_divider = view.findViewById(R.id.post_ack_divider);
        // Turning the switch on reveals the reminder row with an animation; turning it off hides
        // it at once.
        post_ack_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    animateReminderView();
                } else {
                    post_ack_reminder_layout.setVisibility(View.GONE);
                }

            }
        });
        hideShowPostAck();

        // Drafts restore the saved acknowledgement choice; published notes keep the switch
        // unchanged.
        if (noteResponse != null && noteResponse.getItem() != null) {
            if (noteResponse.getItem().getDraft() == 1) {
                post_ack_switch.setChecked(noteResponse.getItem().getIs_acknowledge_post());
            }
        }

        // The first state entry matches unchecked and the second checked: the thumb stays white in
        // both, and the track is grey when off and the theme text colour when on.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked},
                new int[] { android.R.attr.state_checked}
        };

        int[] thumbColors = new int[] {
                Color.WHITE,
                Color.WHITE
        };
        int[] trackColors = new int[] {
                Color.GRAY,
                ThemeUtil.getTextColor(getContext())
        };

        DrawableCompat.setTintList(DrawableCompat.wrap(post_ack_switch.getThumbDrawable()), new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(DrawableCompat.wrap(post_ack_switch.getTrackDrawable()), new ColorStateList(states, trackColors));

        // Published notes get an Update label; any edit disables the poll button.
        if (isToUpdate && noteResponse != null && noteResponse.getItem() != null) {
            if (noteResponse.getItem().getDraft() != 1) {
                shareBtn.setText("Update");
            }
            pollBtn.setEnabled(false);
        }

        // The poll button is hidden when no one is logged in or polls are off for the network.
        if (LoginInformation.getCurrentLoginData() == null || !LoginInformation.getCurrentLoginData().getNetwork_settings().is_polls_feature_enabled()) {
            pollBtn.setVisibility(View.GONE);
        }

        //     Scroll Listeners
        newPostBottomBarScrollView.setOnTouchListener(new View.OnTouchListener() {
            int oldScrollX = 0;

            public boolean onTouch(View view, MotionEvent event) {

                if (disableBottomBarScrolling) return true;
                int action = event.getAction();
                int currentScrollX = view.getScrollX();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (oldScrollX == 0) {

                            oldScrollX = currentScrollX;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if ((oldScrollX - currentScrollX) < 0) {
                            if (currentScrollX < 800)
                                scrollToRtButtons();
                        } else {
                            scrollToPostButtons();
                        }
                        oldScrollX = 0;
                        // Consuming the release keeps the scroll view from running its own fling
                        // after the snap.
                        return true;
                }
                return false;
            }
        });

        // Bottom Bar Inner
        spaceView = view.findViewById(R.id.tool_bar_space);

        // To Layout
        toArrow = view.findViewById(R.id.to_btn);
        toSelectedTextView = view.findViewById(R.id.to_selected_tv);
        toTextView = view.findViewById(R.id.to_tv);
        toEditText = view.findViewById(R.id.to_et);
        toEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ThemeUtil.setCursorColor(getActivity(), toEditText);
        toEditTextScrollView = view.findViewById(R.id.to_et_scroll_view);

        newPostScrollView = view.findViewById(R.id.new_post_ScrollView);

        // Message Box
        messageBox = view.findViewById(R.id.typing_message_box);
        messageBox.setSource("Compose");
        messageBoxTitle = view.findViewById(R.id.typing_message_box_title);
        // Only new posts run the title reveal animation and swipe handling.
        if (noteResponse == null) messageBoxTitle.post(() -> titleHideShow());
        messageBoxTitle.setSingleLine(true);
        // The body is the default target for the keyboard.
        lastFocusedEditText = messageBox;

        messageBox.setOnClickListener(view1 -> {
            lastFocusedEditText = messageBox;
        });

        if (!toEditText.getText().toString().isEmpty()) {
            shareBtn.setEnabled(true);
        }
        newPostUserListView = view.findViewById(R.id.new_post_users_list_view);
        separator = view.findViewById(R.id.new_post_separator);

        newPostUserListViewPopup = view.findViewById(R.id.new_post_users_list_view_popup);
        newPostUserListViewPopupContainer = view.findViewById(R.id.new_post_users_list_view_popup_container);
        newPostUserListViewPopupContainerInner = view.findViewById(R.id.new_post_users_list_view_popup_container_temp);

        // At and Hash Tag Icon
        atMentoinBtn = view.findViewById(R.id.at_btn);
        hashTagBtn = view.findViewById(R.id.tag_btn);

        // Icons
        attachBtn = view.findViewById(R.id.attach_btn);
        cameraBtn = view.findViewById(R.id.camera_btn);
        beta_mob = view.findViewById(R.id.poll_beta_image);
        // INVISIBLE keeps the beta label's space in the layout while hiding it; GONE removes it.
        if (ThemeUtil.isIsPosAckEnabled() && !DeviceUtils.isTablet()) {
            beta_mob.setVisibility(View.INVISIBLE);
        } else {
            beta_mob.setVisibility(View.GONE);
        }
        location_btn = view.findViewById(R.id.location_btn);
        location_btn.setImageDrawable(
                ContextCompat.getDrawable(getActivity(), R.drawable.locationbtn_grey));
        locationEditingisEanabled=true;
        // Giphy Icons
        giphyView = view.findViewById(R.id.giphy_view);
        giphyView.setMixpanelEventSource("Compose");
        giphyBtn = view.findViewById(R.id.giphy_btn);
        if (!ThemeUtil.giphyEanabled) {
            giphyBtn.setVisibility(View.GONE);
        }
        // Options Button
        optionsButton = view.findViewById(R.id.options_btn);
        // Edits show the options button only to the creator on a non-starter account when the
        // note's permissions can change.
        if (LoginInformation.getCurrentLoginData() != null && !LoginInformation.getCurrentLoginData().isStarter()
                && noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().canChangePermissions()
                && noteResponse.getItem().getCreatedBy().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId())) {
            optionsButton.setVisibility(View.VISIBLE);
        } else {
            optionsButton.setVisibility(View.GONE);

        }

        // New posts show the options button on any non-starter account.
        if ((noteResponse == null) && (LoginInformation.getCurrentLoginData() != null && !LoginInformation.getCurrentLoginData().isStarter())) {
            optionsButton.setVisibility(View.VISIBLE);
        }
        // Connectivity Strip
        connectivityStatusStrip = view.findViewById(R.id.post_connectivity_status);
        connectivityStatusStrip.setStyleNotConnectedToInternet(false);
        // The strip shows while offline; connectionStatusChanged keeps it current.
        connectivityStatusStrip.setVisibility(networkConnectivityManager.isConnected() ? View.GONE : View.VISIBLE);

        imageCarouselNewPost = view.findViewById(R.id.image_carousel_new_post);
        imageCarouselLayout = view.findViewById(R.id.layout_image_carousel);

        linkResolutionLayout = view.findViewById(R.id.layout_link_resolution);
        linkSpinner = view.findViewById(android.R.id.progress);
        linkFavicon = view.findViewById( R.id.link_favicon );
        cancelLinkPostBtn = view.findViewById(R.id.cancelLinkPostBtn);
        linkTitle = view.findViewById( R.id.link_title );
        linkThumbnail = view.findViewById( R.id.link_thumbnail );
        linkThumbnail.setVisibility(View.GONE);
        linkDescription = view.findViewById( R.id.link_description );

        location_container = view.findViewById(R.id.location_container);
        new_post_title_bar = view.findViewById(R.id.new_post_title_bar);
        new_post_title_bar.setBackgroundColor(ThemeUtil.getTextColor(getActivity()));
        toArrow.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.new_post_plus_drawable)));
        cancelBtn.setTextColor(ThemeUtil.getTextColor(getActivity()));

        addresstxt = view.findViewById(R.id.locationtxt);
        atTxt = view.findViewById(R.id.at);
        locationspiner = view.findViewById(R.id.activity_indicator);
        addresstxt.setTextColor(ThemeUtil.getTextColor(getActivity()));

        // Leaves the link preview by closing the whole screen.
        cancelLinkPostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
                ConvoMain.context.checkNewPost();
            }
        });

        // Both adapters start from the recents list built in onCreate.
        newPostListAdapter = new NewPostListAdapter(getActivity(), shareBaseListWithRecentsAtTop);
        newPostListAdapterPopup = new NewPostListAdapterPopup(getActivity(), shareBaseListWithRecentsAtTop);
        newPostUserListViewPopup.setAdapter(newPostListAdapterPopup);
        ThemeUtil.setCursorColor(this.getActivity(), messageBox);

        // Sizes the popup container for the current popup item count.
        updateNewPostUserListViewPopupContainer();

        giphyView.setListener(new GiphyView.Listener() {

            @Override
            public void onGiphyItemClicked(String giphyId, GiphyResponseDataItem giphyDataItemImages) {
                giphyBtn.performClick();
                File file = FileUtils.getFileFromGiphyData(giphyDataItemImages);
                addFileInNote(file);
                NewPostFragment.this.showGiphyView(false, true, false);
            }

            @Override
            public void onSearchFieldBackClicked() {
                NewPostFragment.this.updateActionBarVisibility();
            }

            @Override
            public void onSearchFieldDoneClicked() {
                NewPostFragment.this.updateActionBarVisibility();
            }

            @Override
            public void onGiphyViewShown() {

            }

            @Override
            public void onGiphyViewDismissed(boolean animated) {
                // Restores focus and the grey GIF icon only while the fragment is still attached.
                if (getActivity() != null) {
                    NewPostFragment.this.messageBox.requestFocus();
                    NewPostFragment.this.giphyBtn.setSelected(false);
                    NewPostFragment.this.giphyBtn.setImageDrawable(ContextCompat.getDrawable(NewPostFragment.this.getActivity(), R.drawable.gif_post_gray));
                }
            }
        });

        // Opens the poll editor; true builds a text poll, and the image button below passes false.
        pollFromTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboard.hideKeyboard();
                isPollButtonClick = true;
                hideShowPostAck();
                inflatePollFragment(true);
            }
        });

        pollFromImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboard.hideKeyboard();
                isPollButtonClick = true;
                hideShowPostAck();
                inflatePollFragment(false);
            }
        });
        // With a poll open the button offers to discard it. Otherwise it toggles the poll type
        // chooser, which hides the GIF picker and acknowledgement row while open and disables the
        // GIF button.
        pollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPollSelected) {
                    discardPoll();
                } else {
                    if (poll_layout.getVisibility() == View.VISIBLE) {
                        isPollButtonClick = false;
                        pollBtn.setImageResource(R.drawable.ic_poll);
                        poll_layout.setVisibility(View.GONE);
                        hideShowPostAck(0);
                        giphyBtn.setEnabled(true);

                    } else {
                        pollBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.ic_poll_blue)));
                        NewPostFragment.this.showGiphyView(false, true, false);
                        giphyBtn.setEnabled(false);
                        isPollButtonClick = true;
                        poll_layout.setVisibility(View.VISIBLE);
                        hideShowPostAck(View.GONE);
                    }
                }
            }
        });

        // Opens the integration chooser only for a new post with integrations loaded, no poll open
        // and no chooser already open; with a poll open it offers to discard the poll. The poll
        // type chooser is closed in every case.
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (noteResponse != null || isComposeEmailPressed || emailIntegrationManager.getIntegrationResponseModel() == null ||
                        emailIntegrationManager.getIntegrationResponseModel().getIntegrationData() == null || isPollSelected ) {

                    if (isPollSelected) {
                        discardPoll();
                    }

                } else {
                    isComposeEmailPressed = true; // keep a tab if this particular email button is clicked
                    emailBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.ic_mail_blue)));
                    showEmailIntegrationDialog();
                }
                if (poll_layout.getVisibility() == View.VISIBLE) {
                    isPollButtonClick = false;
                    pollBtn.setImageResource(R.drawable.ic_poll);
                    poll_layout.setVisibility(View.GONE);
                    hideShowPostAck(0);
                    giphyBtn.setEnabled(true);

                }
            }
        });
        applyStyles();
        // The email button shows only when compose email is enabled for the network.
        if (LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_compose_email_enabled()) {
            emailBtn.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToPostButtons() {
        // Rotation 0 marks the post buttons as showing, which the arrow's click handler reads.
        newPostBottomBarScrollView.smoothScrollTo(0, 0);
        toolBarArrow.setRotation(0);
    }

    private void scrollToRtButtons() {
        // Scrolls right by the bar width minus the options button and arrow widths and turns the
        // arrow to 180.
        newPostBottomBarScrollView.smoothScrollTo(bottomBarInnerContainer.getMeasuredWidth() - optionsButton.getWidth() - toolBarArrow.getWidth(), 0);
        toolBarArrow.setRotation(180);
    }

    /**
     * Builds a 0 to 30 dp height animation for the acknowledgement row, but starts it only when
     * titleHideShow has already created close, chaining close after it; the set duration makes
     * each step take 1000 ms.
     */
    private void ackHideShow() {
        float oldheight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        ValueAnimator valueAnimatorOne = ValueAnimator.ofInt(0, (int) oldheight);
        valueAnimatorOne.setDuration(500);
        valueAnimatorOne.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            if (isAdded()) {
                ViewGroup.LayoutParams layoutParams = post_ack_layout.getLayoutParams();
                layoutParams.height = val;
                post_ack_layout.setLayoutParams(layoutParams);
            }
        });
        if (valueAnimatorOne != null) {

            if (close != null) {
                AnimatorSet animatorPlusSlide = new AnimatorSet();
                animatorPlusSlide.playSequentially(
                        valueAnimatorOne.setDuration(1000),
                        close.setDuration(1000));

                animatorPlusSlide.setDuration(1000);
                animatorPlusSlide.start();
            }

        }
    }

    /**
     * Posted so the reminder row has layout parameters before its height changes.
     */
    private void animateReminderView() {
        post_ack_reminder_layout.post(() -> ackHideShowReminder());

    }

    /**
     * Grows the reminder row from 0 to 30 dp, making it visible on the first frame and changing
     * its height only while attached. On any exception the row is simply made visible.
     */
    private void ackHideShowReminder() {
        try {
            float oldheight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            ValueAnimator valueAnimator;
            ValueAnimator valueAnimatorOne;

            valueAnimator = ValueAnimator.ofInt(0, (int) oldheight);
            valueAnimatorOne = ValueAnimator.ofInt((int) oldheight, 0);
            valueAnimator.setDuration(500);
            valueAnimatorOne.setDuration(500);

            valueAnimator.addUpdateListener(animation -> {
                int val = (Integer) animation.getAnimatedValue();
                if (isAdded()) {

                    ViewGroup.LayoutParams layoutParams = post_ack_reminder_layout.getLayoutParams();
                    layoutParams.height = val;
                    post_ack_reminder_layout.setVisibility(View.VISIBLE);
                    post_ack_reminder_layout.setLayoutParams(layoutParams);

                }
            });

            if (valueAnimator != null && valueAnimatorOne != null) {

                AnimatorSet animatorPlusSlide = new AnimatorSet();
                animatorPlusSlide.playSequentially(
                        valueAnimator.setDuration(1000),
                        valueAnimatorOne.setDuration(1000));

                animatorPlusSlide.setDuration(1000);
                animatorPlusSlide.start();
            } else {
                post_ack_reminder_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            post_ack_reminder_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Creates the open and close animators for the title box and plays a first reveal: new posts,
     * and edits without a shown title, open then close it; edits with a shown title only open it.
     * It also installs the swipe listener that opens and closes the title later.
     */
    private void titleHideShow() {

        titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        open = ValueAnimator.ofInt(0, titleHeight);
        close = ValueAnimator.ofInt(titleHeight, 0);
        open.setDuration(500);
        close.setDuration(500);

        open.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            if (isAdded()) {
                ViewGroup.LayoutParams layoutParams = messageBoxTitle.getLayoutParams();
                layoutParams.height = val;
                messageBoxTitle.setLayoutParams(layoutParams);
            }
            boolean b = messageBoxTitle.isFocused();
        });

        // Closing also clears the title's focus and moves focus to the body, so typing continues
        // in the body.
        close.addUpdateListener(animation -> {
            int val = (Integer) animation.getAnimatedValue();
            if (isAdded()) {
                ViewGroup.LayoutParams layoutParams = messageBoxTitle.getLayoutParams();
                layoutParams.height = val;
                messageBoxTitle.setLayoutParams(layoutParams);
                messageBoxTitle.clearFocus();
            }
            if (!messageBox.isFocused()) {
                messageBox.requestFocus();
            }
        });

        open.addListener(new AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                messageBoxTitle.postDelayed(() -> {
                    if (noteResponse != null) {
                        boolean titleVisible = isTitleVisible;
                    }

                }, 200);
            }
        });

        animatorSet = new AnimatorSet();
        if (noteResponse != null) {
            NoteItemDetail noteItemDetail = noteResponse.getItem();

            if (noteItemDetail != null && noteItemDetail.getTitle() != null && !noteItemDetail.getTitle().isEmpty() && noteItemDetail.showTitle()) {
                animatorSet.playSequentially(
                        open.setDuration(1000));
            } else {
                animatorSet.playSequentially(
                        open.setDuration(1000),
                        close.setDuration(1000));
            }
        } else {
            animatorSet.playSequentially(
                    open.setDuration(1000),
                    close.setDuration(1000));
        }
        // The scroll view and swipe layout get the listener only for new posts; the body gets it
        // always.
        View.OnTouchListener onTouchListener = getHideShowTouchListener();
        if (noteResponse == null) {
            newPostScrollView.setOnTouchListener(onTouchListener);
            swipeLL.setOnTouchListener(onTouchListener);
        }

        messageBox.setOnTouchListener(onTouchListener);

        // A set duration applies to every child, so each step runs for 1000 ms.
        animatorSet.setDuration(1000);
        animatorSet.start();
    }

    /**
     * Every touch first closes the recipient popup and clears the to field's focus. On release, a
     * vertical swipe over 150 px closes the title when moving up and opens it when moving down,
     * but only while no title animation is running. Returning false lets the touched view handle
     * the touch normally.
     */
    private View.OnTouchListener getHideShowTouchListener() {
        return new View.OnTouchListener() {
            float upY;
            float downY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hidePopupListAndRelatedTextViews();

                if (toEditText.isFocused()) {
                    toEditText.clearFocus();
                }

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downY = event.getY();
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        upY = event.getY();
                        float slide = downY - upY;

                        if (Math.abs(slide) > 150) {
                            if (slide >= 0) { // upward swipe hides the title
                                View firstChild = newPostBottomBarScrollView.getChildAt(0);
                                // amount compares the top of the bottom bar's first child with
                                // Edge.getHeight() plus the current scroll; an upward swipe acts
                                // only when they are equal.
                                int amount = (int) (firstChild.getTop() - (Edge.getHeight() + newPostScrollViewYScroll));
                                if (firstChild.getTop() == 0) {
                                    isTitleVisible = true;
                                }
                                if (amount == 0 && animatorSet != null && !animatorSet.isRunning() && !open.isRunning() && !close.isRunning()) {
                                    if (isTitleVisible) {
                                        if (messageBoxTitle.getHeight() == titleHeight) {
                                            isTitleVisible = false;
                                            close.setDuration(300);
                                            close.start();
                                        }

                                    }

                                }
                                break;
                            }

                            // downward swipe shows the title
                            View firstChild = newPostBottomBarScrollView.getChildAt(0);
                            int amount = (int) (firstChild.getTop() - (Edge.getHeight() + newPostScrollViewYScroll));
                            // A downward swipe opens the title unless it is already fully open
                            // with the bar's first child at the top.
                            if (amount <= 0 && animatorSet != null && !animatorSet.isRunning() && !open.isRunning() && !close.isRunning()) {
                                if (firstChild.getTop() == 0 && messageBoxTitle.getHeight() == titleHeight) {
                                } else {
                                    isTitleVisible = true;
                                    open.setDuration(300);
                                    open.start();
                                }

                            }
                            break;

                        } else {
                            break;
                        }
                    }
                }
                return false;
            }
        };
    }

    /**
     * Applies shared fonts and header styles; the second style call on the summary text also sets
     * the header bar colour.
     */
    private void applyStyles() {
        StylesConfig.applyHeaderStyle(titleTextView);
        StylesConfig.applyHeaderButtonsStyle(cancelBtn);
        StylesConfig.applyHeaderButtonsStyle(shareBtn);
        StylesConfig.applyHeaderButtonsStyle(doneBtn);

        StylesConfig.applyRegularLargestFont(toTextView);
        StylesConfig.applyRegularLargestFont(toEditText);
        StylesConfig.applyRegularLargestFont(toSelectedTextView);
        StylesConfig.applyRegularLargestFont(toSelectedTextView, StylesConfig.headerBarColor);
        StylesConfig.applyBoldLargestFont(linkTitle);
        StylesConfig.applyRegularLargeFont(linkDescription);
        StylesConfig.applyRegularLargeFont(messageBox);

        StylesConfig.applyRegularFont(addresstxt);
        StylesConfig.applyRegularFont(atTxt);
        StylesConfig.applyRegularFont(ack_post_tv);
        StylesConfig.applyRegularFont(reminder_tv);
        StylesConfig.applyRegularFont(reminderTimeTV);
        StylesConfig.applySmallFont(separator);

        separator.setTypeface(FontsUtil.openSansReg);
        pollFromTextBtn.setTypeface(FontsUtil.openSansSemibold);
        pollFromImageBtn.setTypeface(FontsUtil.openSansSemibold);
        messageBoxTitle.setTypeface(FontsUtil.openSansSemibold);
    }

    /**
     * Also replaces noteId with the item's id so the privacy dialog and attachments are keyed to
     * that note. Call it before the view is created, since initUiWidgets and onCreateView branch
     * on noteResponse.
     */
    public void setNoteResponse(NoteResponse noteResponse) {
        this.noteResponse = noteResponse;
        this.noteId = noteResponse.getItemId();
    }

    /**
     * Queues each mapped user or group found in the local managers; unknown ids are skipped.
     * Published notes get these recipients tagged locked, drafts unlocked.
     */
    private void addDefaultsFromMappingInfo(Mappings mappings) {
        for (Mapping mapping : mappings.getMappings()) {

            ShareBase shareBase = null;

            if (mapping.isUser()) {
                shareBase = userManager.getUserFromId(mapping.getPublishedTo());
            } else if (mapping.isGroup()) {
                shareBase = groupManager.getGroupFromId(mapping.getPublishedTo());
            }

            if (shareBase != null) {
                addDefault(shareBase);
            }
        }


        if (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() != 1) {
            updateDefaults(true);
        } else {
            updateDefaults(false);
        }
    }

    public DetailResponse getNoteResponse() {
        return noteResponse;
    }

    /**
     * Creates a lock event listener and registers it with the manager; onDestroy removes it for
     * edits.
     */
    public void setRtCommunicationManager(RTCommunicationManager rtCommunicationManager) {
        this.rtCommunicationManager = rtCommunicationManager;

        rtCommunicationManagerEventListener = new RTCommunicationManagerEventListenerImpl();
        this.rtCommunicationManager.addListener(rtCommunicationManagerEventListener);
    }

    @Override
    public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {
        if (isShowBlankView()) {
            closeFragment();
        }
    }

    @Override
    public void onUpdateShareBtn(boolean showColor) {
        setShareBtnColor(showColor);
    }

    @Override
    public void onUpdateUI(boolean showColor) {
        swipeLL.setEnabled(showColor);
    }

    @Override
    public void onReminderTimeSuccess(ArrayList<ReminderTime> reminderTimeArrayList) {
        reminderArrayList = new ArrayList<>();
        for (ReminderTime reminder : reminderTimeArrayList) {
            reminderArrayList.add("" + reminder.getHour());
        }
    }

    @Override
    public void AckPostPermissionChanged(int permission) {
        hideShowPostAck();
    }

    @Override
    public void onGetIntegrationSuccess(IntegrationResponseModel responseModel) {
        emailIntegrationManager.setIntegrationResponseModel(responseModel);
    }

    /**
     * Falls back to a plain note when no preview is available: hides the preview, writes the URL
     * and a space into the body without triggering the tag listener, and restores the default
     * hint.
     */
    private void setLinkResolutionErrorUI(String url) {
        showHideLinkLayout(false);
        updateForLink(false);
        messageBox.removeTagListener(messageBoxListener);
        messageBox.setText(url);
        messageBox.append(" ");
        messageBox.addTagListener(messageBoxListener);
        messageBox.setSelection(messageBox.getText().length());
        messageBox.setHint("Post a question, idea or update");
    }

    /**
     * Async link callbacks check this before touching views.
     */
    public boolean isFragmentUIActive() {
        return isAdded() && !isDetached() && !isRemoving();
    }

    /**
     * Wires the body, title and to field listeners, header buttons, bottom bar buttons and list
     * clicks. The message box tag listener links @-mentions to recipients and detects URLs.
     */
    private void addEventHandlers() {
        // Unregistered in onDestroy.
        networkConnectivityManager.registerListener(this);
        messageBoxListener = new MultiAutoCompleteTextView.Listener() {


            @Override
            public void tagAdded(Character character, Object o) {
                ShareBase shareBase = (ShareBase) o;
                if(shareBase == null)
                    return;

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
                if (noteResponse == null && !isLink && (files == null || files.size() == 0)) {
                    if (!UrlUtils.isWelrelorLink(link)) {

                        messageBoxTitle.setVisibility(View.GONE);
                        updateForLink(true);

                        NewPostFragment.this.link.setUrl(link);

                        showHideLinkLayout(true);

                        showSpinner();
                        LinkSummaryListenerImpl linkSummaryListener = new LinkSummaryListenerImpl(link);
                        noteManager.requestLinkSummary(link, linkSummaryListener);
                        messageBox.setText("");
                        // The id arrives later; until then linkId stays 0.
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
                if (linkResolutionLayout.isShown()) {
                    return linkResolutionLayout.getHeight() - newPostScrollViewYScroll;
                }
                return 0;
            }
        });
        // Keeps newPostScrollViewYScroll current for the swipe listener and getTopFixOffset.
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
        // While the full list is open, Cancel leaves picking and unticks and untags the recipients
        // chosen in this session; otherwise it cancels the post.
        cancelBtn.setOnClickListener(v -> {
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
        // Done commits the adapter's checked items as the recipients and rechecks the location
        // state.
        doneBtn.setOnClickListener(view -> {
            singleSelect = false;

            toEditText.clearSelected();

            selectedToList = newPostListAdapter.getCheckedItems();
            updateOnSelectingVisibility(false);


            updateLocationShare();

            if (tempTagsArray != null)
                tempTagsArray.clear();
        });
        // Snapshots the recipients so cancel can restore them, then opens picking while the arrow
        // is not in selected state.
        final View.OnClickListener selectingListener = v -> {
            tempSelectedToList = new ArrayList<>(selectedToList);
            updateDoneButtonEnable();

            updateOnSelectingVisibility(!toArrow.isSelected(), false);

        };
        // Closes the GIF picker, hides the keyboard, turns any typed email address into a
        // recipient, clears the query and opens the full list.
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
        // Tapping the summary opens popup single-select; with the GIF picker open it waits 300 ms
        // for the picker to close first.
        toSelectedTextView.setOnClickListener(v -> {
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
        // Gaining focus commits a pending email query from the to field and collapses the to
        // field. Losing focus runs the block-word check when the body is non-empty and differs
        // from its baseline.
        messageBox.setOnFocusChangeListener((view, hasFocus) -> {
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
                if ((messageBox.getText().toString().isEmpty())) {
                    return;
                }
                if (oldMessageString.equals(messageBox.getText(RTFormat.HTML)))
                    return;

                BlockWordUtil.comapreEditableWithBlockListwithoutspace(messageBox.getText(), messageBox);
            }
        });
        // Drops any inserted text whose first character is a newline, so Enter cannot add lines to
        // the to field; only the first character is checked.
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
                // Once the to field reaches three lines its scroll view is capped at three line
                // heights.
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
        // Adding a recipient tag refreshes suggestions and lists. Removing one unticks it and
        // rechecks Done; the location state is rechecked unless no recipient remains and the
        // removed one was a user or a group without automatic location.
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

        // Inserts @ at the body cursor unless the character before it is already @; nothing
        // happens while the body lacks focus.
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

        // Inserts # at the cursor of whichever box, body or title, has focus.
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

        // Closes the GIF picker, then opens the file picker while fewer than 30 files are
        // attached, passing the link and poll modes. Setting isPostShared keeps a pause during
        // picking from saving a draft; addFileInNote clears it again.
        View.OnClickListener attachClickListener = v -> {

            if (parentActivity != null && !parentActivity.isFinishing()) {
                if (giphyBtn.isSelected())
                    giphyBtn.performClick();

                if (files.size() < 30) {
                    parentActivity.runOnUiThread(() -> FileSelectionManager.getInstance(parentActivity).pickFile(this, isLink,isPollSelected));
                    isPostShared = true;
                } else {
                    showFileLimitDialog();

                }
            }
        };

        attachBtn.setOnClickListener(attachClickListener);
        // Same as attaching, but through the camera and without the file limit check.
        cameraBtn.setOnClickListener(v -> {

            if (giphyBtn.isSelected())
                giphyBtn.performClick();

            FileSelectionManager.getInstance(getActivity()).captureImage(this,isPollSelected);
            isPostShared = true;
        });
        // Blocked for non-admins of auto-sharing groups once a location shows, for non-admins on
        // edits, and on edits made by someone other than the creator. Otherwise it removes a shown
        // location or requests one.
        location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isShareLocationEnable = false;
                // Recomputes the auto-sharing and admin flags from the checked recipients first.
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

                // Removing sets locationmodel to null, so no location is sent.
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
                    // Requests a location when location services are on, otherwise asks the
                    // activity to show its settings dialog.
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
        // The file limit applies only when opening the picker; closing it always works.
        giphyBtn.setOnClickListener(view -> {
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
        // A poll still at the default 7 is switched to 3 before the dialog opens.
        optionsButton.setOnClickListener(v -> {
            ConvoInstanceFactory privacyOptionsCompose = ConvoInstanceFactory.getInstance(parentActivity);
            if(isPollSelected && permissions == 7)
                permissions = 3;

            // The callback maps choices to stored values: position 0 gives 7 (3 for polls), 1
            // gives 3 (1 for polls), 2 gives 1, and 3 flips enable_sharing between 1 and 0.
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
        // Locked recipients cannot be toggled. Others flip their checked state and tag, are
        // tracked in tempTagsArray for Cancel, and update Done and the location state; the to
        // field then shows with the cursor at its end.
        newPostUserListView.setOnItemClickListener((parent, view, position, id) -> {
            ShareBase item = (ShareBase) newPostListAdapter.getItem(position);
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
        // Popup picks go through itemChecked, which also leaves single-select after one pick.
        newPostUserListViewPopup.setOnItemClickListener((parent, view, position, id) -> itemChecked((ShareBase) newPostListAdapterPopup.getItem(position)));
        newPostUserListView.setOnScrollListener( new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll of the full list hides the keyboard.
                if (scrollState != SCROLL_STATE_IDLE)
                    SoftKeyboard.hideKeyboard();
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The section label follows the first visible row: RECENT up to the adapter's
                // other position, then the imported contacts label for contacts and OTHERS for the
                // rest.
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

    /**
     * Scans the checked recipients. Any auto-sharing group sets isAutoLocationShareEnable; the
     * scan stops at the first such group the user does not administer, so isAdmin ends true only
     * when every auto-sharing group is administered. Example: admin group A then non-admin group B
     * gives false.
     */
    public void checkIfAdminOfGroup() {
        isAutoLocationShareEnable = false;
        isAdmin = false;
        for (int i = 0; i < newPostListAdapter.getCheckedItems().size(); i++) {
            if (newPostListAdapter.getCheckedItems().get(i).getShareType() == 1) {

                if (((Group) newPostListAdapter.getCheckedItems().get(i)).getAuto_share_location()) {
                    isAutoLocationShareEnable = true;


                    if (((Group) newPostListAdapter.getCheckedItems().get(i)).isAdmin() && ((Group) newPostListAdapter.getCheckedItems().get(i)).getAuto_share_location()) {
                        isAdmin = true;
                        locationEditingisEanabled = true;
                    } else {

                        locationEditingisEanabled = true;
                        isAdmin = false;
                        break;

                    }
                }

            }
        }

    }

    /**
     * False for new posts, which have no creator yet.
     */
    public boolean isCreatoroFPost() {
        if (noteResponse != null) {
            return noteResponse.getItem().getCreatedBy().equalsIgnoreCase(LoginInformation.getCurrentLoginData().getUser().getUserId());
        }
        return false;
    }

    /**
     * Sets the location icon from the recomputed flags: the normal icon for admins with an
     * editable shown location, the disabled icon for any other auto-sharing case, and the normal
     * icon for a shown location without auto-sharing.
     */
    private void updateLocationShare() {
        boolean wasAutoLocationShareEnable = isAutoLocationShareEnable;
        checkIfAdminOfGroup();
        if (isAdmin && isAutoLocationShareEnable && locationisShown && locationEditingisEanabled) {
            location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.location_icon));
        } else if (isAutoLocationShareEnable) {
            location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.location_disable));
        } else if (locationisShown && !isAutoLocationShareEnable) {
            location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.location_icon));
        }
        // Clicks the button programmatically only for a new post (no noteResponse) with location
        // shown, once no auto-sharing group is selected any more.
        if (noteResponse==null&&wasAutoLocationShareEnable&&!isAutoLocationShareEnable&&locationisShown) {
            location_btn.callOnClick();
        }
    }

    /**
     * Sends the post or the edit. It closes without sending when nothing changed, stops for a
     * pending revision check, block words, a foreign lock or a bad poll end time, and otherwise
     * fills note or link and posts it through NoteManager before closing.
     */
    private void editPostOnClick() {

        singleSelect = false;

        // The adapter's checked items are the recipients sent.
        selectedToList = newPostListAdapter.getCheckedItems();

        if (isAutoLocationShareEnable && isLocationDialogShows == false && !PermissionUtils.hasLocationPermission(getContext())) {
            isLocationDialogShows = true;

        }

        // No recipients: opens the full list for picking and sends nothing.
        if (selectedToList == null || selectedToList.size() == 0) {
            tempSelectedToList = new ArrayList<>();
            updateOnSelectingVisibility(true, true);
            return;
        }


        FeedManager feedManager = ConvoInstanceFactory.getInstance(getContext()).getFeedManager();
        // Baseline address for edits: the note's saved location title; "" for new posts.
        String locationTitle = locationmodel != null && locationmodel.getTitle() != null && noteResponse != null && noteResponse.getItem() != null
                && noteResponse.getItem().getLocation() != null ?
                noteResponse.getItem().getLocation().getTitle() : "";
        // -5 marks that no edited note supplied a permission; the copy step below runs only when
        // it was replaced.
        int permissions = -5;
        if (noteResponse != null) {
            permissions = noteResponse.getItem().getPermissions();
            // First no-change check: unchanged text, title, files, location, recipients and
            // privacy close the screen without sending.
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
        // Connectivity dropped earlier: the note is reloaded and the user waits;
        // FeedManagerListener clears the flag when the detail arrives.
        if (revisionNoCheckPending) {
            if (ConvoInstanceFactory.getInstance() != null && noteResponse != null) {
                feedManager.loadDetail(noteResponse.getResourceId(), false);
            }
            String message = "Getting updates from network";
            String title = "Please wait";
            DialogsUtil.showAlertDialog(getContext(), title, message);
            return;
        }

        // The block-word check runs first, then Share is recomputed; sending stops if Share ends
        // up disabled.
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

        // Sending a draft removes the detail screen opened on top for it.
        if (noteResponse != null && noteResponse.getItem().getDraft() == 1) {
            if (ConvoMain.context.getLastFragment() instanceof DetailFragment) {
                ConvoMain.context.removeFragmentFromCurrentTab(ConvoMain.context.getLastFragment());
            }
        }

        locationTitle = locationmodel != null && locationmodel.getTitle() != null && noteResponse != null && noteResponse.getItem() != null
                && noteResponse.getItem().getLocation() != null ?
                noteResponse.getItem().getLocation().getTitle() : "";
        // Second no-change check, for published notes only, with the to text also unchanged.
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

        // The chosen privacy value is copied into the edited note's item before sending.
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
        // A lock with any status other than 1 or 30 means someone else is editing.
        if (noteResponse != null) {
            Lock lock = rtCommunicationManager.queryLock(noteResponse.getResourceId());
            if (lock != null && lock.getStatus() != 1 && lock.getStatus() != 30) {
                postAlreadyLockedAlert(lock);
                setShareBtnColor(false);
                return;
            }
        }

        // The latest loaded detail decides: if it can no longer be edited the screen closes, and
        // its sharing value replaces the local one.
        if (noteResponse != null) {
            DetailResponse detailResponse = feedManager.getItemDetail(noteResponse.getResourceId());
            if (detailResponse != null && !detailResponse.getItem().canEdit(true)) {
                closeFragment();
                return;
            }
            if (detailResponse != null && enable_sharing != detailResponse.getItem().getEnable_sharing()) {
                enable_sharing = detailResponse.getItem().getEnable_sharing();
            }

        }

        if (ConvoInstanceFactory.getInstance(parentActivity).getAppSessionManager().isLoggedIn()) {

            //send analytics of tags added post
            if (messageBox.getSelectedTags().size() > 0) {
                MixPanelEventSender.sendAddTagToPost("Compose");
            }


            // Recipients of this post move into the recent list.
            shareBaseManager.setRecentShareBaseListItems(selectedToList);

            SoftKeyboard.hideKeyBoard(getActivity(), toEditText);


            String body = messageBox.getText(RTFormat.HTML);

            String title = "";

            // Edits send the trimmed title, marking it as user-set when the note shows titles, and
            // a location with ivl 2. Admin creators of auto-sharing posts send ivl 0 without
            // permission and -1 with permission but no coordinates; other users keep the note's 0
            // or -1 and send no location.
            if (noteResponse != null) {
                noteResponse.getItem().setEnable_sharing(enable_sharing);
                NoteItemDetail noteItemDetail = noteResponse.getItem();
                title = messageBoxTitle.getText().toString().trim();
                noteItemDetail.setTitle(title);
                noteItemDetail.setEnable_sharing(enable_sharing);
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
                    note.setIvl(2);

                }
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
                // An empty revision number is sent as 0.
                if (noteItemDetail.getRevisionNo().isEmpty()) {
                    noteItemDetail.setRevisionNo("0");
                }
                note.setRevisionNo(Integer.valueOf(noteItemDetail.getRevisionNo()));
            } else {
                // New posts use ivl 2 with a location, 0 without location permission and -1 with
                // permission but no latitude, the last two without a location, whenever automatic
                // sharing is on.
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

            // Link posts carry the body as a comment on the link, with attachments, instead of a
            // note body; no location is sent.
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
            // Notes with attachments are file notes: caid becomes 2, and an empty title and body
            // take a title derived from the files.
            if (!isLink && hasFiles()) {

                note.setNoteFiles(files, existingFiles);

                if (TextUtils.isEmpty(note.getTitle()) && TextUtils.isEmpty(note.getBody()))
                    note.setTitle(note.getFilesNoteTitle());

                //Text only is always 0 for file notes
                note.setIsTextOnly("0");

                note.setCaid(2);

            }
            // Maps each recipient: share type 1 as GROUP, 2 as USER_EMAIL, any other as USER.
            // Inaccessible groups are skipped.
            Mappings mapping = new Mappings();

            // inaccessible groups are skipped
            for (ShareBase shareBase : this.selectedToList) {
                boolean shouldSend = shareBase instanceof Group ? ((Group) shareBase).isAccessible() : true;
                if (shouldSend) {
                    Mapping single = new Mapping();
                    single.setAccessLevel("ALL");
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
                // Edits send the item's permission, which already received the chosen value above.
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
                // Polls send no files and take type, title, options, end date and item id from the
                // poll editor; an incomplete poll stops the send.
                if (isPollSelected) {
                    note.setNoteFiles(null);

                    if (frag.createRequestObject() == null) {
                        return;
                    }

                    // Compared in whole minutes: an end date in the current minute or earlier is
                    // rejected.
                    Calendar instance = Calendar.getInstance();



                    long current = instance.getTimeInMillis();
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
                    note.setItemId("pol-" + frag.poll_Item_ID);

                }



                // New posts by users who may not create acknowledgement posts send 0; edits keep
                // the note's own flag; other new posts follow the switch.
                if (!LoginInformation.getCurrentLoginData().getCanUserCreateAckPosts() && noteResponse == null) {
                    note.setIs_acknowledge_post(0);
                } else {
                    if (noteResponse != null) {
                        note.setIs_acknowledge_post(noteResponse.getItem().getIs_acknowledge_post() ? 1 : 0);
                    } else {
                        note.setIs_acknowledge_post(post_ack_switch.isChecked() ? 1 : 0);
                    }
                }

                // "Never" sends hour 0; otherwise the hour is parsed from text like "48:00" to 48.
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

                // A location with neither coordinate is dropped.
                if (locationmodel != null && locationmodel.getLat().equalsIgnoreCase("") && locationmodel.getLng().equalsIgnoreCase("")) {
                    // a location without coordinates is not sent
                    locationmodel = null;
                    note.setLocation(null);
                }

                note.setEnable_sharing(enable_sharing);
                // Publishing clears both draft flags; draftCall sets them to 1 instead.
                note.setDraft(0);
                note.setAuto_save(0);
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
            // Updates the local copy of the edited note so the feed shows the new text, title and
            // location at once.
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
            isPostShared = true;
            closeFragment();

        }


    }
    /**
     * Saves the post as a draft with draft and auto_save set to 1. It mirrors editPostOnClick,
     * except that no change or lock checks run, inaccessible groups are not skipped, the switch
     * decides the acknowledgement flag for edits too, and an empty recipient list maps to the
     * current user.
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

            if (locationmodel != null) {
                locationmodel.setTitle(addressStr);
                locationmodel.setLat(latStr);
                locationmodel.setLng(lngStr);
                note.setLocation(locationmodel);
                note.setIvl(2);
            }
            // Same ivl rules as a new post in editPostOnClick.
            if (isAutoLocationShareEnable) {
                if (!PermissionUtils.hasLocationPermission(context)) {
                    note.setIvl(0);
                    note.setLocation(null);
                }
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
                commentData.setResourceID(Integer.toString(linkId));
                commentData.setResourceType(ResourceUtils.resourceTypeToString(ResourceUtils.TYPE_LINK));
                commentData.setNoteTitle(title);
                PostComment comment = FeedManager.getPostComment(result, commentData, null, conversationUid, files, null, false, null, null, null, getContext(), "");
                link.setComment(comment);

                note.setLocation(null);

            }
            //Otherwise, just add this newly created message to the note and add it
            //to the note manager.
            else {

                if (message != null) {
                    note.setBody(message);
                    note.setTitle(title.trim());
                    int user_set_title = (title.isEmpty()) ? 0 : 1;
                    note.setUserSetTitle(user_set_title);
                }

            }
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

                // Polls are saved with permission 3 and the field is updated too.
                if (isPollSelected){
                    permissions = 3;
                    note.setPermissions(permissions);
                }
                else {
                    note.setPermissions(permissions);
                }

                if (isPollSelected) {
                    note.setNoteFiles(null);

                    if (frag.createRequestObject() == null)
                        return;
                    note.setType(frag.pollRequestObj.getType());
                    note.setTitle(frag.pollRequestObj.getTitle());
                    note.setCanUserViewResult(frag.pollRequestObj.getCanUserViewResult());
                    note.setPollCanEnd(frag.pollRequestObj.getPollCanEnd());
                    note.setEndDate(frag.pollRequestObj.getEndDate());
                    note.setOptions(frag.pollRequestObj.getOptions());
                    note.setItemId("pol-"+frag.poll_Item_ID);

                }
                if (!LoginInformation.getCurrentLoginData().getCanUserCreateAckPosts()&&noteResponse==null) {
                    note.setIs_acknowledge_post(0);
                } else {
                    note.setIs_acknowledge_post(post_ack_switch.isChecked() ? 1 : 0);
                }
                if (post_ack_switch.isChecked()) {
                    ReminderTime reminderTime = new ReminderTime();
                    if (reminderTimeTV.getText().equals("Never"))
                        reminderTime.setHour(0);
                    else
                        reminderTime.setHour(getReminderHours());
                    reminderTime.setMinute(0);
                    note.setReminderTime(reminderTime);
                }
                if (locationmodel != null && locationmodel.getLat().equalsIgnoreCase("") && locationmodel.getLng().equalsIgnoreCase("")) {
                    locationmodel = null;
                    note.setLocation(null);
                }
                note.setAuto_save(1);
                note.setDraft(1);
                noteManager.postNote(note);

            }

            RateAppHandler.notePublished(ConvoMain.context);
            if (RateAppHandler.shouldShowRateDialog(ConvoMain.context)) {
                messageBoxTitle.postDelayed(() -> {
                    RateAppHandler.showRateDialog(ConvoMain.context,
                            false, RateAppHandler.FromView.Compose);
                }, 500);
            }

            // Copies the saved text, title and location into the edited note's item and puts its
            // revision number, with empty read as 0, on the note object.
            if(noteResponse!=null){
                NoteItemDetail noteItem = noteResponse.getItem();
                noteItem.setCompleteText(note.getBody());
                noteItem.setPreviewText(note.getBody());
                noteItem.setTitle(note.getTitle());
                noteItem.setLocation(note.getLocation());
                if(noteItem.getRevisionNo().isEmpty()){
                    noteItem.setRevisionNo("0");
                }
                note.setRevisionNo(Integer.valueOf(noteItem.getRevisionNo()));
            }

        }

        // With hideFragment the screen closes and the location is cleared. Otherwise it stays
        // open, and the current body, title and recipients become the baseline, so isDataChanged
        // compares against the saved draft.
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
            defaultTo = new ArrayList<>(selectedToList);
            isFilesUpdated = false;
        }
    }

    /**
     * Tries to turn query into a recipient and returns true on success. The query must be a valid
     * email and either on the user's domain with invites enabled or invitable as a full member. An
     * existing match is checked; otherwise non-guest users get a new contact added to both lists.
     * Errors are logged and give false.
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
     * Checks and tags an unchecked, unlocked recipient and refreshes selectedToList from the
     * adapter. Location flags update for every pick, and single-select picking ends after one
     * pick.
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
        // For a non-link auto-sharing group, edits with location editing blocked recompute isAdmin
        // over the selected groups; otherwise isAdmin follows this group. The icon then follows
        // the flags, and the location button is clicked whenever no location is shown.
        if (item.getShareType() == 1) {
            Group group = (Group) item;
            if (group.getAuto_share_location() && !isLink) {
                if (noteResponse != null&&!locationEditingisEanabled)
                    updateAdminTag();
                else if (group.isAdmin())
                    isAdmin = true;
                else
                    isAdmin = false;

                isAutoLocationShareEnable = true;
                if (locationisShown && !isAdmin) {
                    location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.location_disable));
                    locationEditingisEanabled = false;
                }
                if (locationisShown && isAdmin&&locationEditingisEanabled) {
                    location_btn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.location_icon));
                    locationEditingisEanabled = true;
                }

                if (!locationisShown && isAutoLocationShareEnable)
                    location_btn.callOnClick();
                else if(noteResponse == null&&!locationisShown)
                    location_btn.callOnClick();
            }
        }
    }

    /**
     * Only clears isAdmin, when any selected auto-sharing group is not administered; it never sets
     * it to true.
     */
    private void updateAdminTag() {
       for(int i=0;i<selectedToList.size();i++){
           if(selectedToList.get(i).getShareType() == 1&&!((Group)selectedToList.get(i)).isAdmin()&&((Group)selectedToList.get(i)).getAuto_share_location()){
               isAdmin = false;
           }
       }
    }

    /**
     * Commits a pending email query or clears it, hides the popup, ends picking, takes the
     * adapter's checked items as recipients and re-adds every tag, locked ones as locked.
     */
    private void hidePopupListAndRelatedTextViews() {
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

        for (ShareBase item : selectedToList) {
            toEditText.removeTag(item);
            if (newPostListAdapter.getLockedItems().contains(item)) {
                toEditText.addTag(item, true);
            } else {
                toEditText.addTag(item, false);
            }
        }
    }

    private void showGiphyView(boolean showHide, boolean keyboardOpen) {
        showGiphyView(showHide, keyboardOpen, true);
    }

    /**
     * The acknowledgement row hides while the picker is open and returns only for plain posts with
     * no poll or poll chooser open. The picker view updates 100 ms later. Keyboard: in portrait
     * the picker's own keyboard when open, the body's when closing with keyboardOpen; closing
     * without it hides the keyboard.
     */
    private void showGiphyView(boolean showHide, boolean keyboardOpen, boolean showKeyboard) {
        giphyBtn.setSelected(showHide);
        if (showHide) {
            hideShowPostAck(View.GONE);
        } else {
            if (!isLink && !isPollSelected &&poll_layout.getVisibility()!=View.VISIBLE) {
                hideShowPostAck(View.VISIBLE);
            }
        }
        if (showHide) {
            isGiffyButtonClick = true;
            giphyBtn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_blue)));
        } else {
            isGiffyButtonClick = false;
            giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
        }

        giphyView.postDelayed(() -> {
            giphyView.show(giphyBtn.isSelected());
        }, 100);

        if (showKeyboard) {
            if (giphyBtn.isSelected() && UIUtils.isPortrait()) {
                giphyView.showKeyboard(true);
            } else if (keyboardOpen && UIUtils.isPortrait()) {
                showKeyboard(messageBox);
            } else if (!giphyBtn.isSelected() && !keyboardOpen) {
                SoftKeyboard.hideKeyBoard(getActivity(), messageBox);
            }
        }
    }

    /**
     * The popup holds at most its max view height once it has more than 3 items and wraps its
     * content otherwise. It shows only in single-select and hides when empty.
     */
    private void updateNewPostUserListViewPopupContainer() {
        if (newPostListAdapterPopup != null && newPostListAdapterPopup.getCount() > 0 && newPostUserListViewPopupContainerInner != null) {
            if (singleSelect) {
                newPostUserListViewPopupContainer.setVisibility(View.VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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

    /**
     * showHideEmoji is passed on as the isTo flag of updateToFieldsVisibility.
     */
    private void updateOnSelectingVisibility(boolean keyboardOpen, boolean forceKeyboardOpen, boolean showHideEmoji) {
        if(!isPollSelected)
         updateShareBtnEnable();
        updateToFieldsVisibility(keyboardOpen, forceKeyboardOpen, showHideEmoji);
    }

    /**
     * Enables Share when the network is available and there is body text, title text, any
     * attachment or a resolved link; recipients are not checked here. Example: online with only a
     * picture attached gives enabled.
     */
    private void updateShareBtnEnable() {
        boolean isNetworkAvailable = parentActivity != null ? NetworkConnectivityManager.isNetworkAvailable(parentActivity) : false;

        setShareBtnColor(isNetworkAvailable
                && (messageBox.getText().toString().trim().length() > 0
                    || messageBoxTitle.getText().toString().trim().length() > 0
                    || hasFiles()
                    || isLink));
    }

    /**
     * Applies only while the full list shows, and then also requires at least one checked
     * recipient.
     */
    private void ShareBtnEnable() {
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

	public ConvoMain.Tab getOpenedFromTab() {
		return openedFromTab;
	}

	public void setOpenedFromTab(ConvoMain.Tab openedFromTab) {
		this.openedFromTab = openedFromTab;
	}

	/**
	 * A sent or discarded post clears the location fields. The screen is removed from its tab, and
	 * a failure there is only printed.
	 */
	private void closeFragment() {
		if (isPostShared) {
			addressStr = "";
			latStr = "";
			lngStr = "";
			locationmodel = new LocationModel();
		}
		SoftKeyboard.hideKeyBoard(getActivity(), toEditText);
		SoftKeyboard.hideKeyBoard(getActivity(), messageBox);
		try {
			((ConvoMain) getActivity()).removeFragmentFromTab(this, null, openedFromTab, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showKeyboard(EditText view) {
		showKeyboard(view, false);
	}

	/**
	 * Remembers the view for onResume and onPause, focuses it and forces the keyboard open while
	 * attached; the selection reset runs either way.
	 */
	public void showKeyboard(EditText view, boolean selected) {
		if (parentActivity != null) {
			lastFocusedEditText = view;
			view.requestFocus();
			InputMethodManager mgr = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
		SoftKeyboard.resetSelection(view, selected);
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
	 * A thumbnail under 70 px on both sides gets 15 dp padding and centre crop.
	 */
	private void updateLinkThumbImage(Bitmap image) {
		this.linkThumbnail.setVisibility(View.VISIBLE);
		if (image.getHeight() < 70 && image.getWidth() < 70) {
			int padding = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 15);
			linkThumbnail.setPadding(padding, padding, padding, padding);
			linkThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		this.linkThumbnail.setImageBitmap(image);
	}

	/**
	 * Uses the first image of the summary, or "" when it has none.
	 */
	void setLinkResolutionData(LinkSummaryResponse linkSummary) {
		List<String> images = linkSummary.getImagesUrls();
		String imageUrl = "";
		if (images.size() != 0)
			imageUrl = images.get(0);
		setLinkResolutionData(linkSummary.getFaviconUrl(), linkSummary.getTitle(), imageUrl,
				linkSummary.getPreviewText());
	}

	void setLinkResolutionData(String faviconUrl, String title, String imageUrl, String description) {
		linkSpinner.setVisibility(View.GONE);
		// All four arguments must be non-null. When all are empty, the error UI is shown instead
		// of a preview, with the typed URL back in the message box.
		if (faviconUrl.equals("") && description.equals("") && imageUrl.equals("") && title.equals("")) {
			setLinkResolutionErrorUI(link.getUrl());
		} else {
			linkFavicon.setVisibility(View.VISIBLE);
			// An empty favicon or the name default_favicon.png loads the bundled default icon.
			if (!TextUtils.isEmpty(faviconUrl) && !faviconUrl.equals("default_favicon.png")) {
				ImageLoader.getInstance(getActivity(), getResources()).get(faviconUrl, linkFavicon);
			} else {
				FrescoLoader.load(linkFavicon, FileUtils.getFaviconIconPath("default_favicon.png"), ScalingUtils.ScaleType.FIT_CENTER);
			}
			messageBox.setHint("Write a comment...");
			messageBox.setAlwaysShowDropDownOnTop(true);
			location_btn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.locationbtn_grey));
			locationEditingisEanabled = true;
			location_btn.setEnabled(false);
			location_container.setVisibility(View.GONE);
			if (!title.equals("")) {
				linkTitle.setVisibility(View.VISIBLE);
				linkTitle.setText(Html.fromHtml(title).toString());
			}
			if (!imageUrl.equals("")) {
				linkThumbnail.setVisibility(View.VISIBLE);
				FrescoLoader.load(linkThumbnail, imageUrl, ScalingUtils.ScaleType.CENTER_INSIDE);
			}
			if (!description.equals("")) {
				linkDescription.setVisibility(View.VISIBLE);
				linkDescription.setText(Html.fromHtml(description).toString());
			} else {
				linkDescription.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds a carousel entry for an attachment already on the note. Thumbnail paths are built from
	 * noteResponse, so this serves edits only. The entry always goes into existingFiles and, with
	 * isForUpdate, into oldexistingFiles; removing it drops it from existingFiles and marks files
	 * as changed.
	 */
	private void updateImageCarousel(ConvoFile file, boolean isForUpdate) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View carouselView = inflater.inflate(R.layout.image_carousel_element_new_post, null);

		final SimpleDraweeView croppedImage = carouselView.findViewById(R.id.carousel_image);
		existingFiles.add(file);
		if (isForUpdate) {
			oldexistingFiles.add(file);
		}
		String thumbnailName = file.getThumbnailName();
		// Images and playable videos with a thumbnail load a scaled thumbnail; documents show
		// their name and a thumbnail or a type icon; other files show a padded 80 dp type icon.
		if (thumbnailName != null && (file.isPlayableVideo() || file.isImage())) {
			FrescoLoader.setScaledAttachmentThumbnailDimensions(getContext(), file.getHeight(), file.getWidth(),
					croppedImage);
			String thumbnailPath = FileUtils.getImageThumbnailPath(noteResponse.getResourceId(), thumbnailName,
					ResourceUtils.isLink(ResourceUtils.TYPE_NOTE), file.getAppInstanceId());
			Drawable thumbnailDrawable = DrawableUtils.getDefaultFileIconDrawable(getContext());
			FrescoLoader.load(croppedImage, thumbnailPath, thumbnailDrawable, 0, ScalingUtils.ScaleType.FIT_CENTER);
		} else if (file.isDocument()) {
			String fileName = file.getName();
			TextView file_name = carouselView.findViewById(R.id.file_name_image_carousel);
			file_name.setVisibility(View.VISIBLE);
			file_name.setText(" " + fileName);
			FrescoLoader.setScaledAttachmentThumbnailDimensions(getContext(), file.getHeight(), file.getWidth(),
					croppedImage);
			String filePath;
			filePath = FileUtils.getImageThumbnailPath(noteResponse.getResourceId(), thumbnailName,
					ResourceUtils.isLink(ResourceUtils.TYPE_NOTE), file.getAppInstanceId());
			if (filePath == null || filePath.equalsIgnoreCase(""))
				FrescoLoader.loadFileIcon(file.getType(), getContext(), null, null, croppedImage, file.getFileFormat(),
						null, null, file.isMobilePreviewAvailable());
			else {
				Drawable thumbnailDrawable = DrawableUtils.getDefaultFileIconDrawable(getContext());
				FrescoLoader.load(croppedImage, filePath, thumbnailDrawable, 0, ScalingUtils.ScaleType.FIT_CENTER);
			}

		} else {
			String fileName = file.getName();
			int padding = (int) UnitConversionUtils.dipToPixels(parentActivity, 20);
			croppedImage.setPadding(padding, padding, padding, padding);
			croppedImage.getLayoutParams().width = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 80);
			croppedImage.setBackgroundResource(R.drawable.image_carousel_file_container_border);
			TextView file_name = carouselView.findViewById(R.id.file_name_image_carousel);
			file_name.setVisibility(View.VISIBLE);
			file_name.setText(" " + fileName);
			FrescoLoader.loadFileIcon(file.getType(), getContext(), null, null, croppedImage, file.getFileFormat(),
					null, null, file.isMobilePreviewAvailable());
		}

		imageCarouselLayout.addView(carouselView);
		carouselView.findViewById(R.id.cross_btn_clickable).setOnClickListener(v -> {

			((LinearLayout) carouselView.getParent()).removeView(carouselView);
			updateShareBtnEnable();
			updateForLink(isLink);
			existingFiles.remove(file);
			adjustAckBar();
			isFilesUpdated = true;

		});

		carouselView.findViewById(R.id.crossbtn).setOnClickListener(v -> {

			((LinearLayout) carouselView.getParent()).removeView(carouselView);
			updateShareBtnEnable();
			updateForLink(isLink);
			existingFiles.remove(file);
			adjustAckBar();
			isFilesUpdated = true;

		});

		imageCarouselLayout.post(() -> imageCarouselNewPost.smoothScrollTo(0, 0));

		newPostScrollView.postDelayed(() -> {
		}, 300);

		// After 400 ms the form scrolls to its end and the body cursor moves to its end.
		newPostScrollView.postDelayed(() -> {
			newPostScrollView.smoothScrollTo(0, newPostScrollView.getChildAt(0).getMeasuredHeight());
			messageBox.setSelection(messageBox.getText().length());
		}, 400);
		updateForLink(isLink);
	}

	/**
	 * Adds or replaces the carousel entry of a new attachment. Images with a height, and videos
	 * with a thumbnail and height, show a scaled thumbnail; other files show a type icon with the
	 * name. Removing an entry drops the file and aborts its upload.
	 */
	private void updateImageCarousel(File file, boolean replace) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View carouselView = inflater.inflate(R.layout.image_carousel_element_new_post, null);

		final SimpleDraweeView croppedImage = carouselView.findViewById(R.id.carousel_image);
		int index = files.indexOf(file);
		if ((file.isPlayableVideo() && file.getThumbnailImage() != null && file.getHeight() > 0)
				|| (file.isImageFile() && !file.isBoxFile() && file.getHeight() > 0)) {
			FrescoLoader.setScaledAttachmentThumbnail(getContext(), file, croppedImage);
			MixPanelEventSender.sendResourceAttachedEvent();

		} else {
			String fileName = file.getName();
			int padding = (int) UnitConversionUtils.dipToPixels(parentActivity, 20);
			croppedImage.setPadding(padding, padding, padding, padding);
			croppedImage.getLayoutParams().width = (int) UnitConversionUtils.dipToPixels(ConvoMain.context, 80);
			croppedImage.setBackgroundResource(R.drawable.image_carousel_file_container_border);
			TextView file_name = carouselView.findViewById(R.id.file_name_image_carousel);
			file_name.setVisibility(View.VISIBLE);
			file_name.setText(fileName);
			FrescoLoader.loadFileIcon(file.getType(), getContext(), null, null, croppedImage, file.getFileFormat(),
					null, null, file.isMobilePreviewAvailable());
			MixPanelEventSender.sendResourceAttachedEvent();
		}

		// New entries are the last children in files order. Example: 5 children, 3 new files, this
		// file at index 1 gives slot 5 - 3 + 1 = 3, where the new view is inserted and the old one
		// removed.
		if (replace) {
			// Swap the existing carousel entry of this file for the freshly built one
			int size = files.size();
			int slotNumber = imageCarouselLayout.getChildCount() - size + index;
			View fileIcon = imageCarouselLayout.getChildAt(slotNumber);
			imageCarouselLayout.addView(carouselView, slotNumber);
			imageCarouselLayout.removeView(fileIcon);
		} else {
			imageCarouselLayout.addView(carouselView);
		}
		carouselView.findViewById(R.id.cross_btn_clickable).setOnClickListener(v -> {

			((LinearLayout) carouselView.getParent()).removeView(carouselView);
			files.remove(file);
			// The second argument tells NoteManager whether this was the last new file.
			noteManager.abortFileUpload(file, (files.size() == 0));
			updateShareBtnEnable();
			updateForLink(isLink);
			adjustAckBar();

		});

		carouselView.findViewById(R.id.crossbtn).setOnClickListener(v -> {

			((LinearLayout) carouselView.getParent()).removeView(carouselView);
			files.remove(file);
			noteManager.abortFileUpload(file, (files.size() == 0));
			if(!isPollSelected){
				updateShareBtnEnable();
			}
			updateForLink(isLink);
			adjustAckBar();

		});
		imageCarouselLayout.post(() -> imageCarouselNewPost.smoothScrollTo(imageCarouselLayout.getMeasuredWidth(), 0));
		newPostScrollView.postDelayed(() -> messageBox.setSelection(messageBox.getText().length()), 300);
		newPostScrollView.postDelayed(() -> {
			newPostScrollView.smoothScrollTo(0, newPostScrollView.getChildAt(0).getMeasuredHeight());
			messageBox.setSelection(messageBox.getText().length());
		}, 400);
		updateForLink(isLink);
	}

	@Override
	public void onFileUpdated(File file) {
		if (files.contains(file))
			UIUtils.safeRunOnUiThread(parentActivity, () -> { if (isAdded()) updateImageCarousel(file, true); });
	}

	@Override
	public void onFileSelected(File file) {
		if (files.size() < 30) {
			addFileInNote(file);
			isFilesUpdated = true;
		} else
			showFileLimitDialog();
	}

	/**
	 * Rejects files without a name with an error dialog. Polls key the file to "pol-" plus the
	 * poll id with the text poll type, links to linkId and the conversation id, and notes to
	 * noteId. The upload starts at once and the carousel updates on the UI thread.
	 */
	private void addFileInNote(File file) {
		isPostShared = false;
		if (file.getName() == null || file.getName().isEmpty()) {
			showErrorDialog();
		} else {
			files.add(file);
			adjustAckBar();
			if (isPollSelected) {
				String itemId = "pol-" + frag.poll_Item_ID;
				file.setItemId(itemId);
				file.setResourceId(itemId);
				file.setAppInstanceId(Integer.parseInt(ResourceUtils.TYPE_TEXT_POLL));
			} else {
				String itemId = isLink ? Integer.toString(linkId) : noteId;
				file.setItemId(itemId);
				if (isLink) {
					file.setConversationUid(conversationUid);
				}
				file.setResourceId(itemId);
				file.setAppInstanceId(Integer.parseInt(isLink ? ResourceUtils.TYPE_LINK : ResourceUtils.TYPE_NOTE));
			}
			noteManager.uploadFile(file);
			UIUtils.safeRunOnUiThread(parentActivity, () -> {
				updateImageCarousel(file, false);
				if(!isPollSelected){
					updateShareBtnEnable();
				}

			});

		}
	}

	/**
	 * Built once and reused.
	 */
	private void showErrorDialog() {

		if (fileErrorDialog == null) {
			final String[] buttons = { "OK" };

			fileErrorDialog = DialogsUtil.buildAlertDialog(getContext(),
					"Unable to attach file from this location because the file information is protected",
					"Oops! unable to attach file",
					new DialogsUtil.DialogButtons(buttons[0], null, null) {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

		fileErrorDialog.show();
		fileErrorDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));
	}

	@Override
	public void onFilesLimitReached() {
		showFileLimitDialog();
	}

	private void updateAttachButton() {
		if (hasFiles()) {

			attachBtn.setSelected(true);

		} else {

			attachBtn.setSelected(false);

		}

	}

	/**
	 * Counts both new and existing attachments.
	 */
	private boolean hasFiles() {
		return ((files != null && files.size() > 0) || (existingFiles != null && existingFiles.size() > 0));
	}

	private void updateFilesCountTextView() {
		if (hasFiles()) {
			// Shows only the count of new attachments.
			filesCountTextView.setText(Integer.toString(files.size()));
		} else {
			filesCountTextView.setText("");
		}
	}

	/**
	 * Done needs at least one checked recipient.
	 */
	private void updateDoneButtonEnable() {
		doneBtn.setEnabled(newPostListAdapter.getCheckedItems().size() > 0);
		ShareBtnEnable();
	}

	@Override
	public void onBackPressed() {
		cancel(singleSelect);
	}

	public void cancel() {
		cancel(false);
	}

	/**
	 * While picking, cancel restores the recipients from the snapshot taken when picking began,
	 * with their locked states. Otherwise a poll asks to discard; a non-empty draft saves changes
	 * and closes; other non-empty posts ask to confirm; an empty post is discarded.
	 */
	public void cancel(boolean forceClose) {
		if (isSelecting && !forceClose) {
			singleSelect = false;
			toEditText.clearSelected();
			toEditText.setText("");
			newPostListAdapter.setAllChecked(false);
			selectedToList = new ArrayList<>();
			for (ShareBase item : tempSelectedToList) {
				if (!newPostListAdapter.isChecked(item)) {
					addTag(item, lockedSelectedToList.contains(item));
				}
			}
			updateToSelectedTextView();
			updateOnSelectingVisibility(false);
		} else {
			if (isPollSelected) {

				discardPoll();

			} else if (!isEmptyNote()
					&& ((noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() == 1)
							|| isDraftCallSent)) {
				if (isDataChanged()) {
					isPostShared = true;
					note.setDraftUpdated(true);
					draftCall(true);
				} else {
					isPostShared = true;
					closeFragment();

				}
			} else if (!isEmptyNote()) {
				cancelConfirm();
			} else {
				cancelNewPost();
			}
		}
	}

    /**
     * Offers discard or save as draft; both set isPostShared so closing does not also save a
     * draft.
     */
    private void initCancelConfirmDialogDraft() {
        noteConfirmationDialog = new NoteConfirmationDialog(getContext(), new NoteConfirmationListener() {
            @Override
            public void onClickDiscardPost() {
                isPostShared = true;
                cancelNewPost();
            }

            @Override
            public void onClickDraftPost() {
                isPostShared = true;
                draftCall(true);
                noteConfirmationDialog.dismiss();
            }
        });
        noteConfirmationDialog.show();
        SoftKeyboard.hideKeyBoard(getActivity(), toEditText);
        SoftKeyboard.hideKeyBoard(getActivity(), messageBox);

    }

    /**
     * New posts other than links get the draft choice; edits and links get discard or keep
     * editing.
     */
    private void cancelConfirm() {
        if (noteResponse == null&&!isLink) {
            initCancelConfirmDialogDraft();
        } else {
            initCancelConfirmDialog();
            if (!cancelConfirmDialog.isShowing()) {
                cancelConfirmDialog.show();
                cancelConfirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));
            }
        }
    }

    /**
     * KEEP EDITING is the positive button and Discard Post the negative one; only the negative
     * button discards.
     */
    private void initCancelConfirmDialog() {
        if (cancelConfirmDialog == null) {
            final String[] buttonLabels = new String[]{"Discard Post", "KEEP EDITING"};
            cancelConfirmDialog = DialogsUtil.buildAlertDialog(getContext(),
                    "Your draft won't be saved. Do you want to discard it anyway?",
                    "Discard Post?",
                    new DialogsUtil.DialogButtons(buttonLabels[1], null, buttonLabels[0]) {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogsUtil.NEGATIVE) {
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

    /**
     * Built once; its single Okay button dismisses it.
     */
    private void showFileLimitDialog() {
        if (filesLimitDialog == null) {
            final String[] buttonLabels = new String[]{"Okay"};
            filesLimitDialog = DialogsUtil.buildAlertDialog(getContext(),
                    "You can only add 30 images or files at a time.",
                    null,
                    new DialogsUtil.DialogButtons(buttonLabels[0], null, null) {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogsUtil.NEGATIVE) {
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

    /**
     * Aborts every pending upload, closes the screen and, when the app was opened to share from
     * elsewhere, exits it.
     */
    private void cancelNewPost() {
        noteManager.abortAllFilesUpload(files);
        files = new ArrayList<>();
        closeFragment();
        MixPanelEventSender.sendPostCancelTapEvent("Getting Started");
        ConvoMain.exitApplicationIfShareExternal();
    }

    private boolean isValidMessageText() {
        return messageBox.getText().toString().trim().length() > 0 || messageBoxTitle.getText().toString().trim().length() > 0;
    }

    /**
     * Empty means no link, no new attachments and no body or title text; existing attachments are
     * not counted.
     */
    public boolean isEmptyNote() {
        return (!isLink)&&files.size() <= 0 && !isValidMessageText();
    }

    @Override
    public void didReady(ShareBaseManager shareBaseManager) {
        if (shareBaseManager.getDefaultSharingShareBase() != null) {
            addDefault(shareBaseManager.getDefaultSharingShareBase());
            updateDefaults();
            updateUi();
            newPostListAdapterPopup.notifyDataSetChanged();
        }
    }

    @Override
    public void shareBaseUpdated(ShareBaseManager shareBaseManager) {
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
            revisionNoCheckPending = true;
        } else {
            if(emailIntegrationManager.getIntegrationResponseModel()!=null&&emailIntegrationManager.getIntegrationResponseModel().getIntegrationData()!=null&&emailIntegrationManager.getIntegrationResponseModel().getIntegrationData().getIntegrations().size()<1)
                GetIntegrations();

            if (revisionNoCheckPending) {
                ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance();

                if (factory != null) {
                    FeedManager feedManager = factory.getFeedManager();
                    if (noteResponse != null) {
                        feedManager.loadDetail(noteResponse.getFeedId(), noteResponse.getResourceId(), noteResponse.getResourceType());
                    }
                    else {
                        // For a new post there is no revision to check, so the check is cleared
                        // at once. The share button is turned on only when the message box has
                        // text.
                        if(messageBox.getText().length()>0)
                        {
                            setShareBtnColor(true);
                        }
                        revisionNoCheckPending = false;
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

    /**
     * Shows the spinner and location row, starts a new model, sets the icon from the admin rule,
     * closes the GIF picker unless picking recipients, and asks for location permissions with
     * request code 1.
     */
    public void updateLocationUI() {
        locationspiner.setVisibility(View.VISIBLE);
        locationmodel = new LocationModel();
        location_container.setVisibility(View.VISIBLE);
        permissionUtils = new PermissionUtilsMap(getActivity());
        location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_icon)));
        locationEditingisEanabled = true;
        if (isAutoLocationShareEnable && !isAdmin) {
            location_btn.setImageDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.location_disable)));
            locationEditingisEanabled = false;
        }

        giphyBtn.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gif_post_gray));
        if(!isSelecting)
        {
            showGiphyView(false,true,false);
        }

        permissionUtils.check_permission(permissionsArray, "Need GPS permission for getting your location", 1);
    }

    /**
     * Hides and clears the location, and stops onResume from requesting it again.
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

    /**
     * Admin results pass through only after the user asked for a location; results with isAdmin
     * false are dropped.
     */
    public void updateAddress(String address, String lat, String lng, boolean isAdmin) {
        if(isAdmin) {
            if (!isShareLocationEnable) {
                return;
            } else {
                updateAddress(address, lat, lng);
            }
        }
    }

    /**
     * "failed" clears the location, offering a retry dialog for auto-sharing posts while fewer
     * than two retries were made and a toast otherwise. A non-empty address shows as text; the two
     * placeholder texts hide the "at" label. An empty address with both coordinates shows "lat : x
     * , lng : y". Anything else changes nothing.
     */
    public void updateAddress(String address, String lat, String lng) {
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
                if (locationClickCount < 2)
                    showRetryDialog();

            } else {
                Toast.makeText(ConvoMain.context, "Your location could not be fetched, Please try again", Toast.LENGTH_LONG).show();
            }
            return;
        }


        if (!address.equalsIgnoreCase("")) {


            location_container.setBackgroundColor(ContextCompat.getColor(context, R.color.locationbg));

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

    /**
     * Not cancellable; "Try again" clicks the location button and counts the retry.
     */
    private void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Location could not be fetched")
                .setCancelable(false)

                .setPositiveButton("Try again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                location_btn.callOnClick();
                                locationClickCount++;
                            }
                        });

        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }
    /**
     * Switches to poll mode: hides both text boxes, hosts a new PollCreateFragment in
     * pollContainer, disables the other inputs, aborts and drops every attachment, and hides the
     * options button. The beta label shows unless the account key equals the fixed value tested
     * here.
     */
    private void inflatePollFragment(boolean isTextPoll) {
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
        if (!LoginInformation.getCurrentLoginData().getAccount_key().equalsIgnoreCase("hm"))
            beta_mob.setVisibility(View.VISIBLE);
    }

    /**
     * Cancel is the positive button and only dismisses. Discard restores the text post UI, removes
     * the poll editor and, when Cancel started this, closes the screen.
     */
    private void discardPoll() {
        final String[] buttonLabels = new String[]{"Discard", "Cancel"};
        DialogsUtil.buildAlertDialog(getContext(), "Do you want to discard this poll?", "Discard Poll?",
                new DialogsUtil.DialogButtons(buttonLabels[1], null, buttonLabels[0]) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogsUtil.POSITIVE:
                                dialog.dismiss();
                                break;
                            case DialogsUtil.NEGATIVE:
                                pollBtn.setImageResource(R.drawable.ic_poll);
                                isPollButtonClick = false;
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

    /**
     * Only edited posts can become blank, when the feed reports them deleted or inaccessible.
     */
    protected boolean isShowBlankView() {
        if (noteResponse != null) {
           return ConvoInstanceFactory.getInstance(parentActivity).getFeedManager().isPostDeletedOrNotAccessible(noteResponse.getResourceId());
        }
        return  false;
        }



    /**
     * For published edits the lock overrides the request: status 30 also starts acquireLock.
     * Example: a request to enable with status 5 leaves Share disabled. Disabled Share keeps its
     * place with translucent text.
     */
    private void setShareBtnColor(boolean enabled) {
        try {
            if(noteResponse!=null&&noteResponse.getItem()!=null&&noteResponse.getItem().getDraft()!=1) {
                Lock lock = rtCommunicationManager.queryLock(noteResponse.getResourceId());
                // Status 1 and 30 mean the lock is held by this user or can be acquired
                if (lock == null || (lock.getStatus() != 1 && lock.getStatus() != 30)) {
                    enabled = false;
                } else if (lock.getStatus() == 1 || lock.getStatus() == 30) {

                    if (rtCommunicationManager != null && noteResponse != null && lock.getStatus() == 30) {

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


    /**
     * Shows the acknowledgement row only when the feature is on, no poll or poll chooser is open,
     * the user may create acknowledgement posts, the post is not a link, the GIF picker is closed,
     * and the post is new or a draft. The reminder row follows the switch.
     */
    private void hideShowPostAck() {
        if (ThemeUtil.isIsPosAckEnabled()) {
            if (poll_layout != null && poll_layout.getVisibility() != View.VISIBLE && !isPollButtonClick &&!isPollSelected&& LoginInformation.getCurrentLoginData().getCanUserCreateAckPosts() && !isLink&&!isGiffyButtonClick) {
                if (noteResponse == null || (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() == 1)) {
                    post_ack_layout.setVisibility(View.VISIBLE);
                    post_ack_divider.setVisibility(View.VISIBLE);
                          if (post_ack_switch.isChecked()) {
                              post_ack_reminder_layout.setVisibility(View.VISIBLE);
                          } else {
                              post_ack_reminder_layout.setVisibility(View.GONE);
                          }


                    return;
                }
            }
        }
        post_ack_layout.setVisibility(View.GONE);
        post_ack_divider.setVisibility(View.GONE);
        post_ack_reminder_layout.setVisibility(View.GONE);
    }

    /**
     * Sets the row to the given visibility when allowed, with the reminder row shown only when
     * visible and switched on. Otherwise only the reminder row and beta label are hidden.
     */
    private void hideShowPostAck(int isHide) {
        if (ThemeUtil.isIsPosAckEnabled() && LoginInformation.getCurrentLoginData().getCanUserCreateAckPosts()) {
            if (noteResponse == null ||
                    (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getDraft() == 1)) {
                post_ack_layout.setVisibility(isHide);
                post_ack_divider.setVisibility(isHide);
                if (post_ack_switch.isChecked() && isHide == View.VISIBLE) {
                    post_ack_reminder_layout.setVisibility(View.VISIBLE);
                } else {
                    post_ack_reminder_layout.setVisibility(View.GONE);
                }
                return;
            }
        }
        post_ack_reminder_layout.setVisibility(View.GONE);
        beta_mob.setVisibility(View.GONE);

    }

    /**
     * With the feature on, the beta label is removed when files are attached or on tablets, and
     * kept invisible otherwise.
     */
    private void adjustAckBar() {
        if (ThemeUtil.isIsPosAckEnabled()) {
            if (files.size() > 0 || DeviceUtils.isTablet()) {
                beta_mob.setVisibility(View.GONE);
            } else {
                beta_mob.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Positions map to actions: 0 opens the custom hour dialog, 1 sets "24:00", 2 sets "48:00", 3
     * sets "Never", and 4 only closes.
     */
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
                switch (which){
                    case 0:
                        ReminderDialog reminderDialog= new ReminderDialog();
                        reminderDialog.setOnReminderListener(NewPostFragment.this.onReminderListener);
                        reminderDialog.setArrayList(reminderArrayList);
                        reminderDialog.show(getActivity().getSupportFragmentManager(),"reminderDialog");
                        break;
                    case 1:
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
        // An hour of 6 is shown as "6:00".
        onReminderListener = selectedTime -> reminderTimeTV.setText(selectedTime + ":00");
    }

    /**
     * Reads the hours before the colon: "36:00" gives 36. Text without a number before a colon
     * makes parseInt throw.
     */
    private int getReminderHours(){
       String[] strings=reminderTimeTV.getText().toString().split(":");
       return Integer.parseInt(strings[0]);
    }

    /**
     * True when any recipient is not locked in the to field; on edits the note's recipients are
     * locked, so any extra one counts as new.
     */
    private boolean isNewReceiptAdded() {
        for (ShareBase shareBase : selectedToList) {
            if (!toEditText.isLocked(shareBase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the link summary answer for one URL; both callbacks return once the fragment is no
     * longer active.
     */
    private class LinkSummaryListenerImpl implements NoteManager.LinkSummaryListener {

        String linkString = null;

        private LinkSummaryListenerImpl(String linkString) {
            this.linkString = linkString;
        }

        @Override
        public void responseSuccess(LinkSummaryResponse linkSummaryResponse) {
            if (!isFragmentUIActive()) {
                return;
            }
            Log.v("NewPostFragment", "responseSuccess");
            isLink = true;
            link.setLinkProperty(linkSummaryResponse);

            setLinkResolutionData(linkSummaryResponse);

            updateForLink(true);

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
            // Restores the URL this listener was created with as plain body text.
            setLinkResolutionErrorUI(linkString);
        }
    }


    /**
     * True when there is body or title text and nothing has been shared yet.
     */
    private boolean isSaveAsDraft() {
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

    /**
     * Compares the current state with the baselines: body and title against the saved strings,
     * changed files, location title, recipients against defaultTo, the acknowledgement switch and
     * the permission value.
     */
    private boolean isDataChanged() {

        // The baseline address is the model's title for a new post and the note's saved location
        // title for an edit.
        String address = "";
        if (noteResponse == null && locationmodel != null && locationmodel.getTitle() != null && locationmodel.getLat() != null && locationmodel.getLng() != null) {
            address = locationmodel.getTitle();
        } else if (noteResponse != null && noteResponse.getItem() != null && noteResponse.getItem().getLocation() != null) {
            address = noteResponse.getItem().getLocation().getTitle();
        }

        boolean isPostAck = false;
        // For a new post the baseline is the network's default post permission, which onCreate
        // also sets on the field, so an untouched new post does not count as changed. For an
        // existing note, the note's own values become the baseline.
        int permissions = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getDefault_post_permission();
        if (noteResponse != null && noteResponse.getItem() != null) {
            isPostAck = noteResponse.getItem().getIs_acknowledge_post();
            permissions = noteResponse.getItem().getPermissions();
        }

        return !oldMessageString.equalsIgnoreCase(messageBox.getText(RTFormat.HTML)) ||
                !oldTitleString.equalsIgnoreCase(messageBoxTitle.getText().toString()) ||
                isFilesUpdated ||
                flagTextChange ||
                ((locationmodel != null) && !addressStr.equalsIgnoreCase(address)) ||
                !selectedToList.equals(defaultTo) ||
                isPostAck != post_ack_switch.isChecked() ||
                permissions != this.permissions;

    }

    /**
     * On tablets the carousel sits above the acknowledgement divider.
     */
    private void setUpViewsForTab() {
        if (DeviceUtils.isTablet()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageCarouselNewPost.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, post_ack_divider.getId());
        }
    }

    private void updateForLink(boolean isLink) {
    }


    /**
     * A valid integration opens the email screen and cancels this post; an invalid one shows an
     * error. Both an invalid choice and cancelling reset the email button.
     */
    private void showEmailIntegrationDialog() {
        final ArrayList<Integrations> integrationsList = emailIntegrationManager.getIntegrationResponseModel().getIntegrationData().getIntegrations();
        ConvoOptionsDialog convoOptionsDialog = new ConvoOptionsDialog(getContext());
        convoOptionsDialog.setEmailIntegrationOptions(integrationsList, which -> {

            if (integrationsList.get(which).isValidIntegration()) {
                //open fragment new email fragment
                ConvoMain.showIntegrationEmailFragment(true, integrationsList.get(which));
                NewPostFragment.this.cancel(singleSelect);

            } else {
                DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                isComposeEmailPressed = false;
                emailBtn.setImageResource(R.drawable.ic_mail_gray);
            }

        });
        convoOptionsDialog.setOnCancelListener(dialogInterface -> {
            isComposeEmailPressed = false;
            emailBtn.setImageResource(R.drawable.ic_mail_gray);
        });
        convoOptionsDialog.show();
    }



    /**
     * Requests integrations when none are cached or the cached list is empty.
     */
    private void GetIntegrations() {
        IntegrationResponseModel integrationResponseModel = emailIntegrationManager.getIntegrationResponseModel();

        if (integrationResponseModel == null) {
            emailIntegrationManager.getEmailIntegrations();
        } else if (integrationResponseModel != null && integrationResponseModel.getIntegrationData() != null && integrationResponseModel.getIntegrationData().getIntegrations() != null
                && integrationResponseModel.getIntegrationData().getIntegrations().size() == 0) {
            emailIntegrationManager.getEmailIntegrations();
        }
    }


    /**
     * Reacts to lock events for the edited note: on connect a status 30 lock is acquired and
     * queried again, acquire results set Share, and a lock taken by someone else shows an alert
     * and closes the screen.
     */
    public class RTCommunicationManagerEventListenerImpl implements RTCommunicationManagerEventListener {

        @Override
        public void disconnected() {
            Log.d(LOG_TAG, "RTC connected");
        }

        @Override
        public void connected() {
            if (NewPostFragment.this.noteResponse != null && NewPostFragment.this.rtCommunicationManager != null) {
                Lock lock = NewPostFragment.this.rtCommunicationManager.queryLock(NewPostFragment.this.noteResponse.getResourceId());
                if (lock != null && lock.getStatus() == 30) {
                    NewPostFragment.this.rtCommunicationManager.acquireLock(NewPostFragment.this.noteResponse.getResourceId());
                    NewPostFragment.this.rtCommunicationManager.queryLock(NewPostFragment.this.noteResponse.getResourceId());
                }
            }
        }

        @Override
        public void acquireLockResult(Lock lock) {
            // Share is enabled only when the acquire result has status 1.
            if (lock.getStatus() == 1) {
                setShareBtnColor(true);
            } else {
                setShareBtnColor(false);
            }
        }

        @Override
        public void resourceLocked(Lock lock) {
            postAlreadyLockedAlert(lock);
            closeFragment();
        }

        @Override
        public void resourceReleased(Lock lock) {

        }
    }

    void finishViewWithObsoleteDialog() {
    }

    /**
     * The group callbacks below are not used here; groupsDidUpdate is the only group event this
     * screen reacts to.
     */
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
    public void gruopsSyncedInDatabase(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {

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
    public void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean success) {

    }

    @Override
    public void onGroupSettingsToggle(GroupManager groupManager, GroupDetail groupDetail) {

    }

    @Override
    public void onGetJoinRequestsResult(GroupManager groupManager, String groupId, Map<String, PotentialMember> potientalMembersArray, boolean success) {

    }

    @Override
    public void onJoinGroupResult(GroupManager groupManager, String groupId, boolean success, String responseMessage) {

    }

    @Override
    public void onLeaveGroupResult(GroupManager groupManager, String groupId, String errorMessage, boolean success) {

    }

    @Override
    public void onJoinRequestsStatusUpdateResult(GroupManager groupManager, String userId, boolean success) {

    }

    @Override
    public void onInviteToGroupResult(GroupManager groupManager, String groupId, boolean success) {

    }

    @Override
    public void groupsHiddenFromFeedChanged(GroupManager groupManager, List<Group> groups) {

    }

    @Override
    public void onFileSelectionDismissed() {

    }



    @Override
    public boolean isBottomBarAllowed() {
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

    /**
     * Checks a freshly loaded detail of the edited, published note. A higher revision number than
     * the one being edited, for example 5 against 4, shows a locked alert and disables Share;
     * otherwise a status 30 lock is acquired, and any other lock not at status 1 shows the alert.
     */
    class FeedManagerListener extends FeedManagerListenerAdapter {
        @Override
        public void onFeedItemDetailLoaded(DetailResponse detailResponse) {

            if (NewPostFragment.this.noteResponse != null && detailResponse != null && detailResponse.getResourceId() != null && NewPostFragment.this.noteResponse.getResourceId() != null) {
                if (detailResponse.getResourceId().equals(NewPostFragment.this.noteResponse.getResourceId()) && detailResponse.getItem().getDraft() != 1) {
                    if (detailResponse instanceof NoteResponse) {
                        NoteResponse latestNote = (NoteResponse) detailResponse;
                        String latestRevisionNo = latestNote.getItem().getRevisionNo();
                        String oldRevisionNo = NewPostFragment.this.noteResponse.getItem().getRevisionNo();
                        if (!latestRevisionNo.isEmpty() && !oldRevisionNo.isEmpty() && Integer.parseInt(latestRevisionNo) > Integer.parseInt(oldRevisionNo)) {
                            if (NewPostFragment.this.getActivity() != null) {
                                DialogsUtil.showAlertDialog(NewPostFragment.this.getActivity(), "Note locked", "Sorry, you can not edit a post when it was already updated by another user.");
                                finishViewWithObsoleteDialog();
                                setShareBtnColor(false);
                            }
                        } else {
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
            // Cleared for every loaded detail, including other notes and drafts, which lets
            // editPostOnClick send again.
            revisionNoCheckPending = false;
        }

    }
}
