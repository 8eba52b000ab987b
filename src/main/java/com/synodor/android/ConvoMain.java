package com.synodor.android;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.emailIntegtration.listeners.OnclickReplyOptionListener;
import com.synodor.android.emailIntegtration.manager.EmailIntegrationManager;
import com.synodor.android.emailIntegtration.model.EmailOptionDataModel;
import com.synodor.android.emailIntegtration.model.EmailOptionsRequestModel;
import com.synodor.android.emailIntegtration.model.Integrations;
import com.synodor.android.listeners.AbstractSettingsPanelCallBack;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.AudioCallInterface;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedActionListener;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.listeners.PermissionListener;
import com.synodor.android.listeners.PollListener;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.managers.CommentDiskManager;
import com.synodor.android.managers.ConvoSearchManager;
import com.synodor.android.managers.FeedItemMoreOptionsDialog;
import com.synodor.android.managers.FeedManager;
import com.synodor.android.managers.FileDownloadManager;
import com.synodor.android.managers.FileSelectionManager;
import com.synodor.android.managers.GroupManager;
import com.synodor.android.managers.MixpanelEventManager;
import com.synodor.android.managers.ShareBaseManager;
import com.synodor.android.managers.UserManager;
import com.synodor.android.managers.notifications.NotificationCenterManager;
import com.synodor.android.model.DefaultPublishToItem;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewListModel;
import com.synodor.android.model.DefaultViewDataModel.DefaultViewRequestModel;
import com.synodor.android.model.LeftDrawerListItem;
import com.synodor.android.model.PostCommentData;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.model.base.ConvoFile;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.comments.Conversation;
import com.synodor.android.model.comments.DetailConversationResponse;
import com.synodor.android.model.comments.snippet.SnippetData;
import com.synodor.android.model.comments.snippet.SnippetImage;
import com.synodor.android.model.comments.snippet.SnippetText;
import com.synodor.android.model.file.File;
import com.synodor.android.model.group.GroupDetailUpdateRequest;
import com.synodor.android.model.group.Methods;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.post.OnboardingAction;
import com.synodor.android.model.post.PostCommentStatusResponseData;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.post.PostSearchFilterWrapper;
import com.synodor.android.model.resource.DetailResponse;
import com.synodor.android.model.resource.feed.Feed;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.resource.feed.FeedItemData;
import com.synodor.android.model.resource.feed.FeedItemFile;
import com.synodor.android.model.resource.link.LinkResponse;
import com.synodor.android.model.resource.note.NoteResponse;
import com.synodor.android.model.search.SearchQueryItem;
import com.synodor.android.model.security.PasswordPolicyConstraint;
import com.synodor.android.model.session.AppUpdateInfo;
import com.synodor.android.model.session.DefaultViewLoginModel;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.session.OnboardingState;
import com.synodor.android.model.session.PasswordExpiryTooltipData;
import com.synodor.android.model.session.ResetPasswordResponse;
import com.synodor.android.model.session.SignupLoginData;
import com.synodor.android.model.share.ShareBase;
import com.synodor.android.model.share.group.Group;
import com.synodor.android.model.share.group.PinnedContent;
import com.synodor.android.model.share.user.User;
import com.synodor.android.model.share.user.UserAccount;
import com.synodor.android.model.share.user.UserLoggedIn;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.native_call.CallingActivity;
import com.synodor.android.native_call.ConvoCallService;
import com.synodor.android.native_call.fragments.AddCallMemberFragment;
import com.synodor.android.native_call.models.CallRoomFailure;
import com.synodor.android.native_call.models.CallState;
import com.synodor.android.native_call.models.CallStateAndTimer;
import com.synodor.android.native_call.models.ConvoMainWantsCallState;
import com.synodor.android.native_call.utils.CallIntent;
import com.synodor.android.native_call.utils.CallSystemMessages;
import com.synodor.android.native_call.widgets.CallTimerTextView;
import com.synodor.android.poll.fragment.VotersPanelFragment;
import com.synodor.android.poll.model.TopVotersRequest;
import com.synodor.android.psPdfKit.PdfGalleryFilesDeletionService;
import com.synodor.android.ptcl_group_member_loc.GroupLocationManager;
import com.synodor.android.ptcl_group_member_loc.GroupMemberFullMapView;
import com.synodor.android.ptcl_group_member_loc.LocationService;
import com.synodor.android.ptcl_group_member_loc.websocket.WebSocketAPI;
import com.synodor.android.ptcl_noc.fragments.AddSearchChildFragment;
import com.synodor.android.ptcl_noc.fragments.AddSearchLastChildFragment;
import com.synodor.android.ptcl_noc.fragments.AddSearchParentFragment;
import com.synodor.android.ptcl_noc.listeners.UpdateTitle;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.service.ConvoChooserTargetService;
import com.synodor.android.sharedPreferences.FeedTogglePrefrence;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.standarddizedHashTag.SHashTagManager;
import com.synodor.android.standarddizedHashTag.fragment.DistrictListFragment;
import com.synodor.android.standarddizedHashTag.fragment.RegionListFragment;
import com.synodor.android.standarddizedHashTag.fragment.StoreListFragment;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.standarddizedHashTag.model.HashTagParent;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.AboutFragment;
import com.synodor.android.ui.AlertSettingsFragment;
import com.synodor.android.ui.AppUpdateAdFragment;
import com.synodor.android.ui.AudioCallActivity;
import com.synodor.android.ui.ChangePasswordFragment;
import com.synodor.android.ui.ChatsListFragment;
import com.synodor.android.ui.CommentPanelFragment;
import com.synodor.android.ui.ConvoBaseFragment;
import com.synodor.android.ui.ConvoBaseFragment.FragmentAnimationType;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoLoginFragment;
import com.synodor.android.ui.ConvoSearchWebViewFragment;
import com.synodor.android.ui.ConvoSignupWebViewFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.DetailFragment;
import com.synodor.android.ui.EditProfileFragment;
import com.synodor.android.ui.FeaturesAnnouncementFragment;
import com.synodor.android.ui.HelpVideosFragment;
import com.synodor.android.ui.InviteScreenFragment;
import com.synodor.android.ui.InviteTeammatesFragment;
import com.synodor.android.ui.LikesPanelFragment;
import com.synodor.android.ui.MultiFactorAuthFragment;
import com.synodor.android.ui.MultiFactorAuthMessageFragment;
import com.synodor.android.ui.NetworkNotificationSettingsFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.NoInternetConnectivityFragment;
import com.synodor.android.ui.NotificationSettings.ManageNotificationsForPostFragment;
import com.synodor.android.ui.NotificationSettings.ManageSubsriptionsFragment;
import com.synodor.android.ui.NotificationSettingsFragment;
import com.synodor.android.ui.SearchFragment;
import com.synodor.android.ui.SearchQuery;
import com.synodor.android.ui.SharePostFragment;
import com.synodor.android.ui.UsagePolicyFragment;
import com.synodor.android.ui.UsersListFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.binders.ItemBinder;
import com.synodor.android.ui.camera.CameraActivity;
import com.synodor.android.ui.chat.ChatSettingsGroupFragment;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.exo.GalleryOverlayFragment;
import com.synodor.android.ui.exo.VideoViewFragmentExo;
import com.synodor.android.ui.fragments.DefaultViewSelectionFragment;
import com.synodor.android.ui.fragments.IntegrationEmailFragment;
import com.synodor.android.ui.fragments.TrendsListFragment;
import com.synodor.android.ui.fragments.UserRewardsPanelFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.android.ui.group.CreateGroupFragment;
import com.synodor.android.ui.group.GroupListFragment;
import com.synodor.android.ui.group.GroupSettingsFragment;
import com.synodor.android.ui.markup.ImageSnippetPlaybackFragment;
import com.synodor.android.ui.notificationcenter.NotificationCenterFragment;
import com.synodor.android.ui.onboarding.OnBoardingLessAnimation;
import com.synodor.android.ui.pinpost.PinPostFragment;
import com.synodor.android.ui.profile.ProfileDetailFragment;
import com.synodor.android.ui.profile.ProfileDetailTagsFragment;
import com.synodor.android.ui.ptclbot.PtclChatBotFragment;
import com.synodor.android.ui.touch_id.BiometricAuthenticationManager;
import com.synodor.android.ui.touch_id.LockedTouchIDOverlay;
import com.synodor.android.ui.touch_id.TouchIDSettingsFragment;
import com.synodor.android.ui.widget.ClearableEditText;
import com.synodor.android.ui.widget.CommentBox;
import com.synodor.android.ui.widget.ConfettiDialog;
import com.synodor.android.ui.widget.ConvoLinkMethod;
import com.synodor.android.ui.widget.ConvoOptionsDialog;
import com.synodor.android.ui.widget.LeftPanelSettingsFragment;
import com.synodor.android.ui.widget.MultiAutoCompleteTextView;
import com.synodor.android.ui.widget.NotificationHandler;
import com.synodor.android.ui.widget.PermissionDialog;
import com.synodor.android.ui.widget.TextViewCommentSnippet;
import com.synodor.android.util.AlertSettingsUtils;
import com.synodor.android.util.AppUpdateHelper;
import com.synodor.android.util.ClipboardUtils;
import com.synodor.android.util.Config;
import com.synodor.android.util.ConversationRenderUtils;
import com.synodor.android.util.DeviceUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.FileUtils;
import com.synodor.android.util.FontsUtil;
import com.synodor.android.util.FrescoLoader;
import com.synodor.android.util.ImageLoader;
import com.synodor.android.util.ImageUtil;
import com.synodor.android.util.IntercomUtils;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.LocationHelper;
import com.synodor.android.util.Log;
import com.synodor.android.util.MapUtil;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.NetworkUtil;
import com.synodor.android.util.PermissionUtils;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.RateAppHandler;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.SearchUtil;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.SoftKeyboard;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.ThumbnailUtils;
import com.synodor.android.util.TimeUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UnitConversionUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.android.util.scrybelink.WelrelorLinkHandler;
import com.synodor.android.util.scrybelink.WelrelorLinkParser;
import com.synodor.android.workflow.WorkFlowFormFragment;
import com.synodor.android.workflow.WorkFlowFormsListFragment;
import com.synodor.android.workflow.models.FormProcess;
import com.synodor.android.workflow.models.WorkFlowFormResponse;
import com.synodor.rewardsbadge.AccountRewardsData;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.rtc.manager.RTCHelper;
import com.synodor.rtc.manager.RTCommunicationManager;
import com.synodor.rtc.model.MessageItem;
import com.synodor.xmpp.XMPPLocalStore;
import com.synodor.xmpp.XMPPService;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.synodor.xmpp.chat.model.ChatMatches;
import com.synodor.xmpp.chat.model.ChatMessage;
import com.synodor.xmpp.chat.model.ChatParticipant;
import com.synodor.xmpp.listeners.AbstractUserManagerCallback;
import com.synodor.xmpp.listeners.GroupManagerListener;
import com.synodor.xmpp.listeners.GroupManagerListenerAdapter;
import com.synodor.xmpp.listeners.UserManagerCallback;
import com.synodor.xmpp.utils.XMPPUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.pspdfkit.datastructures.TextSelection;
import com.welrelor.gcm.GCMRegistrar;
import com.welrelor.notification.StatusBarNotification;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apachecordovacamera.CameraLauncher;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * Main activity. It implements the listener and callback interfaces itself, so any component
 * handed this instance calls straight back into it.
 *
 * Main activity that hosts the tab fragments (feeds, chats, search, notifications, starred and
 * compose), binds XMPPService and LocationService, and reacts to XMPP and network broadcasts. It
 * implements many callback interfaces so that it can pass itself as the listener to the fragments
 * and managers it creates.
 *
 * Main activity that hosts the tabbed fragment stack and receives callbacks for sessions, links,
 * feeds, permissions, notifications and default-view selection.
 *
 * Main activity that hosts the tab bar, the left and right drawers, in-app chat notifications and
 * the call strip, and receives session, feed, search, permission and email callbacks.
 *
 * The activity keeps its latest instance in the static context. Static helpers forward to it and
 * do nothing when it is absent or the app is not in a valid state.
 *
 * Main tabbed activity. The static fields below are shared across the app, and the static helpers
 * reach the live instance through context.
 *
 * Main tabbed activity. Each tab holds its own stack of fragments.
 *
 * Main activity that receives permission results, call, search, feed and session callbacks. Its
 * static helpers act through the static context field.
 */
@SuppressWarnings("deprecation")
public class ConvoMain extends ConvoBaseFragmentActivity implements
        OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback,
        AppSessionManagerCallback, ConvoLinkMovementMethodListener,
        FeedManagerListener,
        RTCNotificationManagerDelegate,
        PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    private final static String LOG_TAG = ConvoMain.class.getSimpleName();

    /**
     * Tab indexes held in currentViewIndex. They share a range with the VIEW_FEEDS_* sub-states,
     * so the two sets must not be mixed in one variable.
     */
    public static final int VIEW_FEEDS = 0;
    public static final int VIEW_STARED = 1;
    public static final int VIEW_CHATS = 2;
    /**
     * CHAT_WINDOW and VIEW_SEARCH both equal 3, so the value alone cannot tell them apart, and
     * Java rejects both as case labels in the same switch.
     */
    public static final int CHAT_WINDOW = 3;
    public static final int VIEW_SEARCH = 3;
    public static final int VIEW_NOTIFICATIONS = 4;
    public static final int VIEW_COMPOSE = 5;
    /**
     * Sub-states of the feed tab, held in currentFeedViewState rather than currentViewIndex.
     */
    public final static int VIEW_FEEDS_FEED = 0;
    public final static int VIEW_FEEDS_SEARCH = 1;
    public final static int VIEW_FEEDS_GROUP = 2;
    /**
     * These labels are used as values, so renaming one changes every match made against it.
     */
    public static final String OPTIONS_SHARE = "Share";
    public static final String OPTIONS_GO_TO_POST = "Go to post";
    public static final String OPTIONS_GO_TO_IMAGE = "Go to image";
    public static final String OPTIONS_GO_TO_VIDEO = "Go to video";
    public static final String OPTIONS_DOWNLOAD = "Download";
    public static final String OPTIONS_GO_TO_CHAT = "Go to chat";
    public static final String OPTIONS_GO_TO_CHAT_REPLY = "Reply";
    public static final String OPTIONS_GO_TO_CHAT_REPLY_PRIVATELY = "Reply privately";
    public static final String OPTIONS_COPY_LINK = "Copy link";
    public static final String OPTIONS_VIEW = "View";

    private static final int NOTIFICATION_TIME = 6000;
    /* Native Calling */
    private static AudioCallInterface audioCallListener;
    private static Chat callChat;
    /**
     * Call request state read when request code 14 is answered. Being static, it is shared by
     * every instance of this activity.
     */
    private static User callUser;

    /**
     * Lint flags static fields that hold views. This suppression covers only this field.
     */
    @SuppressLint("StaticFieldLeak")
    private static WebView commentSnippetHighlightHandlerWebView;
    /**
     * On the 0 to 1 view-alpha scale, 0.3 shows unselected tabs at 30% opacity and selected tabs
     * fully opaque.
     */
    private static final float TAB_BAR_UNSELECTED_ALPHA = 0.3f;
    private static final float TAB_BAR_SELECTED_ALPHA = 1f;
    public static CreateGroupFragment createGroupFragment;

    /**
     * When true, regaining the network does not send a connect request to the XMPP service.
     *
     * Process-wide flags shared by every instance. The timer in XMPPSession.paused sets
     * isInactiveForTooLong and resumed clears it.
     */
    static boolean isInactiveForTooLong = false;
    private static ChatManager mChatManager;

    private static boolean isVideoOnForCall = false;

    /**
     * Set to true on every bottom bar tap, including a tap on the tab that is already selected.
     *
     * While true, exitApplicationIfShareExternal does not close the app.
     */
    public static boolean isNewPostOpenByUser = false;

    public static RadioButton btn_feedview;

    /**
     * -1 means no position has been stored yet. Portrait and landscape each keep their own value,
     * and being static both outlive a recreated activity within the same process.
     *
     * -1 means not measured yet; onCreate sets both back to -1.
     *
     * -1 means no baseline has been measured yet. Both values are static, so they outlive this
     * instance.
     */
    private static int firstTabBarLocationPortrait = -1;
    private static int firstTabBarLocationLandscape = -1;

    /**
     * Runs after the checked-change listener on the same tap, because a RadioButton updates its
     * checked state before its click listener is called. A tap on the tab that is already checked
     * changes nothing and reaches only this listener.
     */
    private View.OnClickListener radioButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            hideKeyboard();
            RadioButton radioButton = ((RadioButton) view);
            isNewPostOpenByUser = true;
            // Only a checked button acts, which a RadioButton always is after a tap.
            if (radioButton.isChecked()) {
                Tab selectedTab = getTabFromRadioId(radioButton.getId());

                if (radioButton.getId() == R.id.btn_chats) {
                    if (mChatsFragment != null) {
                        if (mChatsFragment.isVisible()) {
                            if (getLastFragment() == mChatsFragment) {
                                mChatsFragment.scrollListToTop();
                            }
                        } else if(!mChatsFragment.isVisible()) {
                            MixPanelEventSender.sendOpenChatsListEvent();
                        }
                    }
                } else if (radioButton.getId() == R.id.btn_feedview) {

                    MixPanelEventSender.sendEvent("Tap On Home");
                    if(getLastFragment().getClass().equals(ConvoWebViewFragment.class)) {
                        showHintsView();
                    }
                    if (mFeedViewFragment.isVisible() && getLastFragment() == mFeedViewFragment) {
                        goHome();
                    }
                } else if (radioButton.getId() == R.id.btn_notifications) {
                    if (mNotificationFragment != null) {
                        MixPanelEventSender.sendTapOnNotificationsEvent();
                        if (mNotificationFragment.isVisible() && getLastFragment() == mNotificationFragment) {
                            mNotificationFragment.scrollToTop();
                        }
                    }
                } else if (radioButton.getId() == R.id.btn_star) {
                    if (staredPostsFragment != null) {
                        MixPanelEventSender.sendTapOnStarredEvent();
                    }

                } else if (radioButton.getId() == R.id.btn_searchview) {
                    if (mSearchFragment != null) {
                        MixPanelEventSender.sendTapOnSearchEvent();
                    }
                } else if (radioButton.getId() == R.id.btn_compose) {
                    MixPanelEventSender.sendTapCreatePostEvent();
                }
                // check tab click event
                switch (selectedTab) {
                    case NewsFeed:
                    case Notifications:
                    case Compose:
                    case Chats:
                    case Stared:
                    case Search:

                        // isSelectedTabChanged is true only when this tap switched tabs. If it is
                        // false, the tap was on the current tab, so search is committed and reset,
                        // or the tab's stack is cleared. The flag is then cleared for the next
                        // tap.
                        if (!isSelectedTabChanged) {
                            if (selectedTab.equals(Tab.Search)) {
                                ConvoInstanceFactory.getInstance(ConvoMain.this).getConvoSearchManager()
                                        .commitCurrentRecent(true);
                                resetSearchState();
                            } else {
                                clearTabStack(selectedTab, true);
                                showHintsView();
                            }
                        }
                        isSelectedTabChanged = false;
                        break;

                    default:
                        break;
                }


            }

        }
    };

    /**
     * Forwards a tap on the overlay copy of the bottom bar to the real button. Checking that
     * button fires navBarOnCheckedChangeListener. The starred entry hides overlay_layout instead
     * of interaction_blocking_overlay and also opens the starred view directly.
     */
    private RadioGroup.OnCheckedChangeListener navBarOverlayOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i) {
                case R.id.overlay_btn_chats:
                    findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                    ((RadioButton)findViewById(R.id.btn_chats)).setChecked(true);
                    break;
                case R.id.overlay_btn_compose:
                    findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                    ((RadioButton)findViewById(R.id.btn_compose)).setChecked(true);
                    break;
                case R.id.overlay_btn_notifications:
                    findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                    ((RadioButton)findViewById(R.id.btn_notifications)).setChecked(true);
                    break;
                case R.id.overlay_btn_stared:
                    findViewById(R.id.overlay_layout).setVisibility(View.GONE);
                    ((RadioButton)findViewById(R.id.btn_star)).setChecked(true);
                    openStarredFragment();
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener navBarOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            // Tells the click listener, which runs next, that this tap changed the tab, so the
            // tab's stack is not cleared.
            isSelectedTabChanged = true;

            // Saved before any branch below changes the current tag.
            previousSelectedTabTag = currentSelectedTabTag;

            int radioButtonId = radioGroup.getCheckedRadioButtonId();

            boolean indexChanged = indexChangedByFeed;

            // The checked id is -1 when the group is cleared, so only a real selection is handled.
            if (radioButtonId > 0) {
                // Now check what is the index of the
                // selected view.
                RadioButton radiobtn = findViewById(radioButtonId);
                radiobtn.setAlpha(1.0f);
                String label = radiobtn.getText().toString();

                // The tag holds the tab index. A missing tag becomes -1, which leaves only the
                // label or the id to match.
                Integer index = (Integer) radiobtn.getTag();
                if (index == null) {
                    index = new Integer(-1);
                }

                // A branch matches on the label, the tag index or the button id, and any one of
                // these is enough. The branches are tested in order, so a button that matches
                // several goes to the first. Index values: 0 feeds, 1 starred, 2 chats, 3 search,
                // 4 notifications, 5 compose.
                if (feeds.equals(label) || index == 0 || (radioButtonId == R.id.btn_feedview)) {
                    setStateForFeedViewToForeground();
                    setCurrentSelectedTabTag("VIEW_FEEDS");
                    currentFeedViewState = 0;
                    resetFeedCounter();
                    // refresh the FeedViewFragment
                    mFeedViewFragment.refresh();
                    if(getLastFragment() instanceof ConvoWebViewFragment && defaultViewActive() && ( defaultViewName().equals("feed") || defaultViewApplied)) {
                        showHintsView();
                    }
                } else if (search.equals(label) || index == 3 || (radioButtonId == R.id.btn_searchview)) {
                    setCurrentSelectedTabTag(Tab.getTabTag(Tab.Search));
                    // Search results are delivered to the feed view fragment.
                    mResultAwaitingFragment = mFeedViewFragment;
                    currentViewIndex = 3;
                    // 1 marks the feed view as being in search state, as the field comment
                    // describes.
                    currentFeedViewState = 1;
                    if (mSearchFragment == null) {
                        mSearchFragment = new SearchFragment();

                    }

                } else if (chats.equals(label) || index == 2 || (radioButtonId == R.id.btn_chats)) {
                    currentViewIndex = 2;
                    currentSelectedTabTag = "VIEW_CHATS";
                    if (mChatsFragment == null) {
                        mChatsFragment = new ChatsListFragment();
                    }

                } else if (starredStr.equals(label) || index == 1 || (radioButtonId == R.id.btn_star)) {
                    currentViewIndex = 1;
                    currentSelectedTabTag = "VIEW_STARRED";
                    // Called before the fragment below is created, so on the first visit it runs
                    // while staredPostsFragment is still null.
                    openStarredFragment();
                    if (staredPostsFragment == null) {

                        PostSearchFilterWrapper wrapper = SearchUtil.createFilterWrapper("in", "starred",
                                "starred", "Starred");

                        staredPostsFragment = new ConvoFilteredWebViewFragment();
                        staredPostsFragment.hideBackBtn(true);
                        staredPostsFragment.setConvoLinkMovementMethodListener(context);
                        staredPostsFragment.setFeedActionListener(feedActionListener);
                        staredPostsFragment.setPostSearchFilterWrapper(wrapper);
                        staredPostsFragment.setRunOnDismiss(null);
                    }
                } else if (notifications.equals(label) || index.equals(4) || (radioButtonId == R.id.btn_notifications)) {
                    currentViewIndex = 4;
                    setCurrentSelectedTabTag(Tab.getTabTag(Tab.Notifications));
                    if (mNotificationFragment == null) {
                        mNotificationFragment = new NotificationCenterFragment();

                    }

                    if (ConvoInstanceFactory.getInstance().getNotificationCenterManager() != null &&
                            ConvoInstanceFactory.getInstance().getNotificationCenterManager().getNotificationDiskManager() != null) {
                        // Opening the notifications tab saves an unread count of 0, provided both
                        // managers exist.
                        ConvoInstanceFactory.getInstance().getNotificationCenterManager().getNotificationDiskManager().saveNotificationsUnReadCount(0);
                    }

                } else if (index == 5 || (radioButtonId == R.id.btn_compose)) {
                    ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager();
                    isNewPostInitializing = false;
                    ShareBase defaultDirectedTo = null;

                    // The default audience is taken from the feed fragment only when that fragment
                    // is on top.
                    if (getLastFragment() instanceof ConvoWebViewFragment) {
                        defaultDirectedTo = ((ConvoWebViewFragment)getLastFragment()).getDefaultDirectedTo();
                    }
                    if (getCurrentFragment().equals(ConvoWebViewFragment.class)) {
                        dismissReel();
                    }


                    openNewPostDirectedTo(defaultDirectedTo, null, Tab.getTabFromTabTag(previousSelectedTabTag), null, null, false);
                    return;
                }
                // Every tab except compose shows the fragment for currentViewIndex and persists
                // the checked button id.
                setVisibleFragment(getSupportFragmentManager().beginTransaction(), currentViewIndex);
                save(radioButtonId);
            }
        }
    };

    private View.OnClickListener settingsPanelOveralyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The overlay stays up unless the user is logged in, the application is in a valid
            // state, and either the feed or the settings panel is visible.
            if (ConvoInstanceFactory.getInstance(context).getAppSessionManager().isLoggedIn() && ConvoMain.isApplicationInValidState() && ((mFeedViewFragment != null && mFeedViewFragment.isVisible()) || (leftPanelSettingsFragment != null && leftPanelSettingsFragment.isVisible())
                    )) {
                //  Show SettingsPanel here
                findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);

                showSettingPanel(true, true, true);
            }

        }
    };

    private View.OnClickListener overlayGotItOnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
            // The overlay is hidden first, then the notifications prompt is shown if it is needed.
            showEnableNotificationsIfRequired();

        }
    };

    private View.OnClickListener inviteOverlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ConvoInstanceFactory.getInstance(context).getAppSessionManager().isLoggedIn() && ConvoMain.isApplicationInValidState() && ((mFeedViewFragment != null && mFeedViewFragment.isVisible()) || (leftPanelSettingsFragment != null && leftPanelSettingsFragment.isVisible())
                    )) {
                findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                MixPanelEventSender.sendTapOnInviteTeammateEvent("Getting Started");
                openInviteView();
            }
        }
    };

    private int containerViewOriginalHeight = 0;

    Runnable headerBarRunnable = null;
    Runnable tabBarRunnable = null;

    XMPPService mMainService = null;
    private boolean mIsLoggedIn = false;
    private boolean mJSCodeLoaded = true, mWebLoginCredentialReceived = true;

    public static boolean isConvoCallingFragmentOpen = false;

    private String teammates;
    private String notifications;

    private boolean isOnActivityResult = true;
    private boolean indexChangedByFeed = false;

    private static boolean isDrawerOpenFromButton = false;

    RadioButton Started_Btn;
    RadioButton chat_Btn;
    static boolean shouldSendOnlinePresence = false;
    private NotificationCenterFragment mNotificationFragment = null;
    private ConvoFilteredWebViewFragment staredPostsFragment = null;

    LeftNavDrawerListAdapter leftNavDrawerListAdapter;

    private boolean isOnStop = false;

    private NewPostFragment currentNewPostfragment = null;

    public static Handler handler;
    private Handler tabBartimer;
    View tabbarView;

    /**
     * Set when the screen turns off. While it is true, a CONNECTED broadcast does not call
     * focusGained on the chat manager.
     */
    static boolean isUiHidden = false;

    /**
     * The tab index, the three tab tags and activeTabId all start on the feed tab. Change them
     * together so the starting state stays consistent.
     */
    public static int currentViewIndex = VIEW_FEEDS;

    /**
     * Static, so these deferred-restart flags and the pending chat id survive a new instance of
     * this activity, but not a new process.
     */
    private static boolean restartIntentOnLogin = false;
    /**
     * These flags let redoChatNotification and redoDirectShareIntent replay the launch intent once
     * the matching data has loaded.
     */
    private static boolean restartIntentOnChatLoad = false;
    private static boolean restartIntentOnUsersLoad = false;
    private static boolean restartIntentOnComposeFinish = false;
    private static boolean restartIntentOnHTMLLoad = false;
    private static boolean restartIntentOnJSCodeLoaded = false;
    /**
     * Whether the current intent should be started again on the next resume.
     */
    private static boolean restartIntentOnResume = false;
    /**
     * Sent as "chatId" to processRemoteNotification on every CONNECTED broadcast while logged in,
     * and may be null.
     */
    private static String notificationChatId = null;

    public static boolean isOpenFeed = true;

    private static int keyboardHeight = 0;

    private static boolean appEnding = false;

    private boolean appUpdateDialogDisplayed = false;

    private static boolean keyboardVisible = false;


    /**
     * True when onCreate received saved state.
     *
     * Handed to a newly created login fragment.
     */
    public static boolean isRestartingAfterKilledByOS = false;

    private int handleOrientationAfterResumeCounter = 0;

    /**
     * Static maps shared by every instance of this activity for as long as the process lives.
     *
     * Cleared on every logout.
     */
    public static Map<String, String> openChatsInStackMap = new HashMap<>();


    private PermissionDialog permissionDialog = null;
    private LayoutInflater layoutInflater = null;
    private Set<PermissionListener> permissionListeners;
    private Set<PollListener> pollListeners;

    /**
     * Per-tab fragment stacks, keyed by string.
     *
     * Back stacks per tab tag, static so every ConvoMain instance shares them. In each list the
     * last element is the top fragment.
     *
     * Fragment stacks are keyed by tab tag and shared across instances because the map is static.
     * The last element is the top of a tab's stack.
     *
     * One back stack per tab, keyed by Tab.getTabTag. The last element is the fragment on top.
     * Lookups assume the tab's list exists.
     *
     * Fragment lists keyed by a string. onDestroy replaces the whole map, so a new activity
     * instance starts with empty stacks.
     *
     * Stacks are keyed by tab tag, and each list's last element is that tab's top fragment.
     *
     * Fragment stacks are keyed by tab tag, with the last entry as the top. The map is static, so
     * it is shared by every instance of this activity.
     *
     * Per-tab fragment stacks keyed by tab tag. They are static, so they are shared with the
     * static helpers and outlive any single instance.
     *
     * This maps a tab tag to that tab's fragment list. It is static and shared with the static
     * helpers below, which reach the activity through context once isApplicationInValidState
     * passes.
     */
    public static Map<String, List<Fragment>> fragmentsStack = new HashMap<String, List<Fragment>>();


    /**
     * Static reference to the current instance. Each new instance that assigns it replaces the
     * previous one.
     *
     * Static reference to the activity. Several handlers pass ConvoMain.context to the factory
     * instead of this.
     *
     * Toasts and permission requests below go through this static reference, not this, so they
     * depend on it being set.
     *
     * The static helpers below call through this reference once isApplicationInValidState()
     * passes.
     *
     * Holds the current activity; onCreate assigns it, and other code reaches the activity through
     * it.
     *
     * Static handle to the activity. postToHandler, postDelayedToHandler and getCurrentFragment
     * depend on it.
     *
     * Static openResource calls are dropped silently while this is null.
     *
     * Static reference to the activity. The static helpers and several instance methods call
     * through it instead of this, so they act on whatever instance it holds.
     *
     * The static helpers in this class dereference this directly, so they require an instance to
     * have been assigned first.
     *
     * Static entry points reach the activity through this. null means no instance is available.
     *
     * This is the static reference that all the static helpers act on.
     *
     * Holds the running activity. The static helpers reach instance state only through this field.
     *
     * Single running instance used by the static helpers. Every static entry point does nothing,
     * or returns false, while it is null.
     *
     * The static helpers act on this instance only when isApplicationInValidState() is true.
     *
     * The static helpers below dereference this without a null check, so it must be assigned
     * before any of them run.
     *
     * Static handle to the current activity. openWorkFlowFragment, openWorkFormShareScreen and
     * XMPPSession dereference it, so it must be non-null when they run.
     */
    public static ConvoMain context = null;

    /**
     * These are static, so they are shared by every instance of this activity. The previous tag is
     * copied from the current one at the start of each tab change, which lets compose return to
     * the tab that was showing before.
     *
     * Static and settable to null. getLastFragment treats a null tag as a case of its own.
     *
     * navigateBack looks up the stack under this key.
     *
     * An unrecognised tag is read as NewsFeed by getCurrentTab.
     *
     * Tag of the selected tab. It starts on the feed tab and is the key used to look up the
     * current stack in fragmentsStack.
     */
    public static String currentSelectedTabTag = "VIEW_FEEDS";//currently selected tab
    public static String currentNotifiedTabTag = "VIEW_FEEDS";//tab selected from notification
    public static String previousSelectedTabTag = "VIEW_FEEDS";
    /**
     * Defaults to the feed tab. onDestroy saves R.id.btn_feedview, so that is also the tab stored
     * on exit.
     */
    public static int activeTabId = R.id.btn_feedview;
    /**
     * These are static, so they are shared by every instance of the activity.
     */
    private static boolean IsGroupCall = false;


    public FrameLayout fragContainer, fragContainerFullScreen;

    public boolean useConfigFromWeb = false;
    private boolean isChildScrolling = false;

    //Executor service for threads
    private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
    private NoInternetConnectivityFragment mNoInternetConnectivityFragment = null;
    /**
     * The feed view, created once when needed.
     */
    private ConvoWebViewFragment mFeedViewFragment = null;
    /**
     * The chat window opened from a search.
     */
    private ChatWindowFragment mChatWindowFragment = null;
    private ChatsListFragment mChatsFragment = null;
    private SearchFragment mSearchFragment = null;
    private ConvoLoginFragment mConvoLoginFragment = null;
    private OnBoardingLessAnimation mOnBoardingLessAnimation = null;
    private Fragment mResultAwaitingFragment = null;
    private View interactionBlockingOverlay = null;


    private boolean didConnected = false;

    private boolean isShowOverlayScreen;

    /**
     * Starts on the plain feed sub-state, matching currentViewIndex on VIEW_FEEDS.
     */
    // This variable is used to check what is current state is in feed view.
    // possible values: 0 (feeds), 1 (search)
    private int currentFeedViewState = VIEW_FEEDS_FEED;
    int prevViewHeight = 0;
    /**
     * Created when the instance is constructed and final, so this field always holds the same
     * single transaction object.
     */
    public final FragmentTransaction transactionMain = getSupportFragmentManager().beginTransaction();
    private boolean xmppReceiverRegistered = false;
    /**
     * Remember the current state if in foreground mode. This will prevent from
     * calling this activity methods as this is backgrounded and might fail.
     *
     * Static flag that gates UI updates posted from the static helpers.
     */
    private static boolean mIsInForegroundMode = true;

    LeftPanelSettingsFragment leftPanelSettingsFragment = null;
    private boolean enableNativeLeftDrawer = true;
    private int REFRESH_TIMEOUT = 10000;
    private boolean isLoadMoreBtn = false;

    private boolean commentBoxShowState = false;
    public int firstVisiblePosition = 0;

    private boolean enableNativeRightDrawer = true;

    private boolean isEmptyCommentPanelView = false;
    private boolean isSelectedTabChanged = false;
    public Feed saveFeedInstance;
    public boolean requestForMoreSent = false;
    public boolean moreCommentsLoaded = false;
    /**
     * Read by the one-second runnable posted in XMPPSession.paused. If it is true by then, the
     * pause is dropped.
     */
    public boolean resumed;

    private FeedActionListenerImpl feedActionListener;

    public boolean drawerSliding = false;
    public boolean reloadneeded = true;

    /**
     * Pending pdf request set by openPdfFromWelrelorLink while conversation comments load.
     */
    boolean IsPdfFileLoading = false;

    private boolean isSSoLoginRequire = false;
    public boolean themeReloaded = false;

    private final int PLAY_SERVICES_REQUEST = 1000;
    PermissionUtilsMap permissionUtils;


    private GoogleApiClient mGoogleApiClient;
    private GoogleMap mMap;

    private final int REQUEST_CHECK_SETTINGS = 2000;
    long LOCATION_INTERVAL = 0;


    boolean firstInstall = false;
    private boolean defaultViewApplied = false;

    private boolean isPollSelected = false;
    /**
     * Time of the last accepted drawer click, used to drop repeats within 1000 ms.
     */
    private long mLastClickTime = 0;
    public FrameLayout topContainer;

    String conversationID;
    String fileID;
    private boolean isNewPostInitializing = false;
    public ArrayList<String> permissionsArray =  new ArrayList<>();

    /**
     * Handler used for the header bar refresh
     */
    private Handler headerBartimer;
    //Stores a reference to the current displayed timer
    Timer currentTimer = null;

    private BroadcastReceiver mLocationProviderChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Starts or stops the location service to follow the current provider state, whichever
            // way it changed.
            if (LocationHelper.isLocationEnabled(ConvoMain.this)) {
                startLocationService();
            } else {
                stopLocationService();
            }
        }
    };


    double latitude, longitude;

    private Location mLastLocation = null;
    /**
     * While true, mConnectionReceiver does not start an automatic login.
     */
    private boolean switchingNetworkAsRequired = false;

    /**
     * The XMPP receiver, connection receiver and service connection are final and fixed for the
     * lifetime of the instance. The boolean flags record registration, so registering and
     * unregistering stay paired.
     *
     * Handles three broadcasts: XMPP connection state, network connectivity and screen off.
     */
    private final BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // All three broadcasts are ignored while the no-internet or login screen is on top. In
            // that case the connection status, presence and connect requests are left unchanged.
            if((getLastFragment() instanceof NoInternetConnectivityFragment) || (getLastFragment() instanceof ConvoLoginFragment)) {
                return;
            }
            if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")) {
                // A missing extra reads as 0, which matches no case and falls through to default.
                final int status = intent.getIntExtra("new_state", 0);

                switch (status) {
                    case 2: // CONNECTING
                        Log.d(LOG_TAG,
                                "Connectivity - CONNECTING Broadcast Received");
                        ConvoInstanceFactory.getInstance(ConvoMain.this).updateXMPPConnectionStatus(2);
                        break;
                    case 3: // CONNECTED
                        // The chat manager regains focus only while the UI is visible, so a
                        // connection made with the screen off does not mark the user as present.
                        if (!isUiHidden && mChatManager != null) {
                            mChatManager.focusGained();
                        }
                        ConvoInstanceFactory.getInstance(ConvoMain.this).updateXMPPConnectionStatus(3);
                        // The pending notification chat id is only replayed, and presence only
                        // refetched, when logged in. Otherwise the refetch is deferred through
                        // usersPresenceCallPending.
                        if (mIsLoggedIn) {
                           Map<String, String> map = new HashMap<>();
                            map.put("chatId", notificationChatId);
                            ConvoInstanceFactory.getInstance(ConvoMain.this).getChatManager().processRemoteNotification(map, false);
                            ConvoInstanceFactory.getInstance(ConvoMain.this).getUserManager().refetchUsersPresence();
                        } else {
                            usersPresenceCallPending = true;
                        }

                        // Set on every CONNECTED broadcast. Nothing in this class resets it.
                        didConnected = true;
                        Log.d(LOG_TAG,
                                "Connectivity - CONNECTED Broadcast Received");
                        // Redraws the drawer rows once the connection is up.
                        if (leftNavDrawerListAdapter != null) {
                            leftNavDrawerListAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1: // DISCONNECTED
                        Log.d(LOG_TAG,
                                "Connectivity - DISCONNECTED Broadcast Received");
                        ConvoInstanceFactory.getInstance(ConvoMain.this).updateXMPPConnectionStatus(1);
                        break;
                    case 8: // WAITING_TO_RECONNECT
                        Log.d(LOG_TAG,
                                "Connectivity - WAITING_TO_RECONNECT Broadcast Received");
                        // Reports 1, the same value as DISCONNECTED, so the rest of the app treats
                        // the reconnect wait as disconnected.
                        ConvoInstanceFactory.getInstance(ConvoMain.this).updateXMPPConnectionStatus(1);
                        break;
                    case 5: // WAITING_TO_LOGIN
                        // Logged only when the network is up. No status is passed on for this
                        // state.
                        if (ConvoInstanceFactory.isNetworkConnected()) {
                            Log.d(LOG_TAG,
                                    "Connectivity - WAITING_TO_LOGIN Broadcast Received");
                        }
                        break;

                    default:
                        break;
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(LOG_TAG, "Connectivity - ACTION_CONNECTIVITY_CHANGE");
                int status = NetworkUtil
                        .getConnectivityStatus(context);

                // The network manager receives true for any status other than TYPE_NOT_CONNECTED.
                if(ConvoInstanceFactory.getInstance(ConvoMain.context).getNetworkConnectivityManager() != null)
                    ConvoInstanceFactory.getInstance(ConvoMain.context).getNetworkConnectivityManager().connectivityChanged(status != NetworkUtil.TYPE_NOT_CONNECTED);

                // The chats fragment is updated only while it is attached to the activity.
                if (mChatsFragment != null && mChatsFragment.isAdded()) {
                    Log.d("Connectivity", "Connectivity - Status changed: action = "
                            + action + " - status = " + status);
                    mChatsFragment.setConnectivityStatus(action, status);
                }
                // On network loss the only state change here is clearing the factory flag. No
                // intent is sent to the service.
                if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                    ConvoInstanceFactory.setNetworkConnected(false);
                    if (ConvoInstanceFactory.isXmppContextReady() && mMainService != null) {
                        Log.i(LOG_TAG, "BroadcastReceiver:onReceive, Connectivity - Network not connected, Sending disconnect call");
                    }
                } else if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
                    ConvoInstanceFactory.setNetworkConnected(true);
                    // A connect request is sent only when the session has not been inactive too
                    // long, the XMPP context is ready and the service is bound.
                    if (!isInactiveForTooLong && ConvoInstanceFactory.isXmppContextReady() && mMainService != null) {
                        Log.i(LOG_TAG, "BroadcastReceiver:onReceive Connectivity - Network connected, Sending connect Call");

                        XMPPUtils.sendToServiceHandler(context,
                                new Intent(
                                        "com.synodor.android.action.CONNECT"));
                    }
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // The guard makes focusLost run once per hide, even if several screen-off
                // broadcasts arrive.
                if (isUiHidden == false) {
                    isUiHidden = true;
                    if (mChatManager != null) {
                        mChatManager.focusLost();
                    }
                }
            }

        }
    };

    private boolean connectionReceiverRegistered = false;
    /**
     * A separate receiver for the logged-out flow that ignores XMPP connection changes. Whether it
     * is registered is tracked in connectionReceiverRegistered.
     */
    private final BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.synodor.android.action.XMPP.CONNECTION_CHANGED")) {

            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d(LOG_TAG, "ACTION_CONNECTIVITY_CHANGE");
                int status = NetworkUtil
                        .getConnectivityStatus(context);
                if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                    // The low connectivity notice is shown only on the login screen.
                    if (getLastFragment() instanceof ConvoLoginFragment) {
                        showLowConnectivity();
                    }
                } else if (status != NetworkUtil.TYPE_NOT_CONNECTED) {
                    // Logs in automatically when the network returns, but only when all of these
                    // hold: not on the login screen, not logged in, no login call pending, not
                    // switching networks on purpose, and credentials saved. The pending check
                    // keeps repeated broadcasts from issuing a second login.
                    if (!(getLastFragment() instanceof ConvoLoginFragment) && !ConvoInstanceFactory.getInstance(context).getAppSessionManager().isLoggedIn()
                            && !ConvoInstanceFactory.getInstance(context).getAppSessionManager().isLoginCallPending() && !switchingNetworkAsRequired &&
                            ConvoInstanceFactory.getInstance(context).getAppSessionManager().loginCredentialSaved()) {
                        ConvoInstanceFactory.getInstance(context).getAppSessionManager().login();
                        showBottomBar(true);
                    }
                }
            }
        }
    };

    private final ServiceConnection mMainServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(LOG_TAG, "XMPPService connected");
            mMainService = ((XMPPService.LocalBinder) service).getService();

            // --Open XMPP connection
            if (ConvoInstanceFactory.getInstance(context).getConnectionManager() == null
                    || ConvoInstanceFactory.getInstance(context).getConnectionManager().getConnectionStatus() == 1) {
                // A connect request is sent when there is no connection manager yet, or when it
                // reports status 1, the value the receiver labels DISCONNECTED.
                Log.i(LOG_TAG, "Sending Connect Call to service.");
                Intent intent = new Intent("com.synodor.android.action.CONNECT");
                XMPPUtils.sendToServiceHandler(context, intent);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(LOG_TAG, ": XMPPService disconnected");
            // Cleared so that the connectivity receiver stops sending connect requests while the
            // service is unbound.
            mMainService = null;
        }
    };

    XMPPSession xmppSession;


    private boolean cameraActivityRunning = false;


    private boolean frontCamera = false;

    ScheduledExecutorService threadExecutor;


    View.OnClickListener inAppOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing until a notification chat id is set.
            if (currentNotificationChatId != null) {
                startNewChat(currentNotificationChatId, false, null, null);
                mDrawerLayout.closeDrawer(3);
                showHideBottomBar(true);
                hideBottomBar(0);

            }
        }
    };

    private boolean badAuthHandled = false;
    /**
     * Hands the comments and files loaded from disk to CommentBox, along with the factory's main
     * thread.
     */
    private CommentDiskManager.CommentsCacheListener commentsCacheListener = new CommentDiskManager.CommentsCacheListener() {
        @Override
        public void commentsCacheLoaded(Map<String, String> dBcommentMap, Map<String, List<File>> dbCommentsFileMap) {

            ConvoInstanceFactory factory = ConvoInstanceFactory.getInstance(ConvoMain.context);

            CommentBox.processCommentsAndUpdateCache(ConvoMain.this, dBcommentMap, dbCommentsFileMap, factory.getMainThread());

        }
    };

    private AbstractSettingsPanelCallBack settingsPanelCallBack = new AbstractSettingsPanelCallBack() {
        @Override
        public void profileImageUpdated() {
            if (leftNavDrawerListAdapter != null) {
                leftNavDrawerListAdapter.notifyDataSetChanged();
            }
        }
    };

    private GroupManagerListener groupManagerListener = null;
    private UserManagerCallback userManagerCallback = null;

    List<ItemBinder> updatedItemBInder = null;

    /**
     * Set when XMPP connects before login, so that the presence refetch can be done after the user
     * has logged in.
     */
    private boolean usersPresenceCallPending = false;
    private boolean isLocationServiceBound = false;
    private AppSessionManager.SsoEventListener ssoEventListener = new AppSessionManager.SsoEventListener() {
        @Override
        public void openSsoSignPage(boolean isPendingSso, String link) {
            handleSsoSignIn(isPendingSso, link);
        }
    };

    private String chats;
    private String starredStr;

    private String search;

    private String feeds;

    private String groups;

    Chat chat;

    public ConvoLinkMethod convoLinkMovementMethod = null;
    ConfettiDialog confettiDialog;
    LockedTouchIDOverlay dialogTouch;

    /**
     * Lint's static-view warning is suppressed here as well. The text field is shared by every
     * instance of this activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static MultiAutoCompleteTextView text;
    private LocationService locationService;
    private ExpandableListView leftDrawerLV;
    private OrientationEventListener mOrientationListener = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Only a LocationService binding sets the field, matched by the end of the fully
            // qualified class name.
            if (className.getClassName().endsWith("LocationService")) {
                locationService = ((LocationService.LocationServiceBinder) service).getService();
                isLocationServiceBound = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The component name is fully qualified, so match on its suffix as on connect
            if (className.getClassName().endsWith("LocationService")) {
                locationService = null;
                isLocationServiceBound = false;
            }
        }
    };

    //PDF Specific variables
    private String pdfResourceId = null;
    private FeedItem pdfFeedItem = null;
    private FeedItemFile pdfFile = null;
    /**
     * Page image data for the PDF being shown, with pdfSelectedNumber starting at the first entry,
     * 0.
     */
    private int[] pdfImageData;
    private int pdfSelectedNumber = 0;

    private GalleryFragment.PositionRectProvider pdfPostionProvider;
    private Conversation pdfSnippetConversation;
    private FrameLayout overlayDialogFragmentContainer;
    private RelativeLayout overlayLayout;
    private LinearLayout bottom_layout;
    // Call Strip (Native Calls)
    private FrameLayout call_strip;
    private CallTimerTextView call_timer_topbar;
    public boolean isFromSplash = false;

    /**
     * Set when the app was opened only to share. exitApplicationIfShareExternal reads and clears
     * it.
     */
    public static boolean shouldCloseAfterSharing = false;
    public static boolean isBottomBarVisible = false;
    boolean isPermissionGranted = false;
    static boolean isFromIntent = false;

    /**
     * Written only by showSettingPanel.
     */
    static long lastLeftPanelOpenTime = 0;
    private static int heightDifference = 0;
    public DrawerLayout mRDrawerLayout;
    private DrawerLayout mDrawerLayout;

    private static boolean cameraDone = false;
    DrawerLayout.DrawerListener myRightDrawerListener;


    SHashTagManager hashTagManager;
    FeedItem SnippetFeedItem;
    EmailIntegrationManager emailIntegrationManager;

    private static boolean isNativeInitialized = false;

    public ConvoMain() {

    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    /**
     * The static call fields are set on every call, even when only permissions are requested, so
     * they always hold the last requested call. The sheet opens only when camera and audio are
     * both granted; otherwise only the missing permissions are asked for.
     */
    public void openGroupChatBottomSheet(Chat chat, boolean isVideoOnForCall){
        IsGroupCall =true;
        ConvoMain.callChat = chat;
        ConvoMain.isVideoOnForCall = isVideoOnForCall;
        if(ConvoMain.isApplicationInValidState()) {
            if(PermissionUtils.hasCameraPermission(context)&&PermissionUtils.hasAudioPermission(context)){
                AddCallMemberFragment addCallMemberFragment = AddCallMemberFragment.Companion.newInstance();
                addCallMemberFragment.isFromGroupChat(true,chat.getChatId(),isVideoOnForCall);
                addCallMemberFragment.show(getSupportFragmentManager(), "AddCallMemberFragment");
            }
            else if(!PermissionUtils.hasCameraPermission(context)&&!PermissionUtils.hasAudioPermission(context)){
                // All three requests share code 14, so the result cannot tell which set was asked
                // for from the code alone.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO},
                        14);
            }
            else if (PermissionUtils.hasCameraPermission(context)&&!PermissionUtils.hasAudioPermission(context))
            {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    14);
            }
            else if (PermissionUtils.hasAudioPermission(context)&&!PermissionUtils.hasCameraPermission(context)) {
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.CAMERA},
                        14);
            }
        }
    }

    @Override
    public void setIsScrolling(boolean isScrolling) {
        isChildScrolling = isScrolling;
    }

    @Override
    public boolean getIsScrolling() {
        return isChildScrolling;
    }

    //permission call back
    @Override
    public void PermissionGranted(int request_code)
    {
        // The settings dialog's result arrives later, so the fix read just below may still be null
        // or old.
        isPermissionGranted = true;
        if (!LocationHelper.isLocationEnabled(getActivity())) {
            showSettingDialog();
        }
        getLocation();
        startLocationService();
        // The address is filled in only when a fix and an open new-post screen both exist;
        // otherwise nothing is updated.
        if (mLastLocation != null && currentNewPostfragment != null)
        {
            latitude = mLastLocation.getLatitude();
            longitude = mLastLocation.getLongitude();
            String address = MapUtil.getAddress(getActivity(), latitude, longitude);
            // The coordinates are passed as decimal strings, for example 12.5 becomes "12.5".
            currentNewPostfragment.updateAddress(address, String.valueOf(latitude), String.valueOf(longitude), true);
        }
    }

    @Override
    public void PartialPermissionGranted(int request_code,ArrayList<String> granted_permission) {
        if(currentNewPostfragment!=null){
            currentNewPostfragment.permissiondenied();
        }
    }

    @Override
    public void PermissionDenied(int request_code) {
        // Clearing the flag makes getLocation do nothing until permission is granted again.
        isPermissionGranted = false; 
        if(currentNewPostfragment!=null){
            currentNewPostfragment.permissiondenied();
        }
    }

    //Get user latest current location
    public void getLocation() {
        // This does nothing without permission. A SecurityException is only printed, which leaves
        // the fix and the shared copy unchanged.
        if (isPermissionGranted){
            try{
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                // The fix is shared even when it is null, so the factory's copy always follows the
                // last read.
                ConvoInstanceFactory.getInstance().setmLastLocation(mLastLocation);
            }catch(SecurityException e){
                e.printStackTrace();
            }
        }
    }

    public Location getLastLocation(){
        return mLastLocation;
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Returns true only on SUCCESS. A resolvable error shows the Play services dialog (request
        // code 1000); any other error shows a toast and finishes the activity.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (googleApiAvailability.isUserResolvableError(resultCode))
            {
                googleApiAvailability.getErrorDialog(this, resultCode,
                        1000).show();
            }
            else
            {
                Toast.makeText(getApplicationContext(),
                        "This device is not supported.", Toast.LENGTH_LONG)
                        .show();
                finish();
            }
            return false;
        }
        return true;
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
        // connect() is asynchronous; the settings check below is queued on the client, and
        // onConnected reads the location as well.
        mGoogleApiClient.connect();
        LocationRequest locationRequest = new LocationRequest();
        // The interval is 10 000 ms (10 s), and the fastest interval is 5000 ms (5 s).
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
        .addLocationRequest(locationRequest);

        PendingResult<LocationSettingsResult> mPendingLocationRequest = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                builder.build());

        mPendingLocationRequest.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // All location settings are satisfied, so the location can be read.
                if (result.getStatus().getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                    getLocation();
                }
            }
        });
    }

    public void showSettingDialog() {

        // ask the user to turn on location when the settings are not satisfied
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The interval is 30 * 1000 = 30 000 ms, and the fastest interval is 5 * 1000 = 5000 ms.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED acts. The result comes back to onActivityResult with
                // request code 2000, and a failed send is only printed.
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    // Location settings are not satisfied. But could be fixed by showing the user
                    // a dialog
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult()
                        status.startResolutionForResult(ConvoMain.this, 2000);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last location can only be read on a connected client, so it is read again each time
        // it connects.
        getLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects after every suspension.
        mGoogleApiClient.connect();
    }

    //indicator call back
    @Override
    public void OnIndicatorClick(boolean is_open, int position) {
        // is_open means the group is now expanded, so a click toggles it.
        if (is_open){
            leftDrawerLV.collapseGroup(position);
        }
        else {
            leftDrawerLV.expandGroup(position);
        }
    }

    @Override
    public void onSuccessHashTag(HashTagParent hashTagParent)
    {
        // Null data leaves both the settings panel and the drawer as they were.
        if(hashTagParent != null && hashTagParent.getData() !=null)
        {
            // Both get the same tag list, so the panel and the drawer show the same tags.
            SettingsPanelData.setLabelData(hashTagParent.getData().getStandardizeTags());
            leftNavDrawerListAdapter.setSHashTagData(hashTagParent.getData().getStandardizeTags());
        }
    }

    @Override
    public void onClickText(LeftDrawerListItem leftDrawerListItem, String subject, String action) {
               applyHashTagFilter(leftDrawerListItem.gethashTag(), leftDrawerListItem.getTitle(), subject, action, false);
    }

    @Override
    public void onEmailOptionSuccess(String emailId, String action) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance().getFeedManager();
        // The detail is looked up once, but only the read and unread branches use it. It is null
        // when nothing is cached, and then only the toast is shown.
        DetailResponse detailResponse = feedManager.getItemDetail(emailId);
        if(Methods.DELETE_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Email deleted successfully",Toast.LENGTH_SHORT).show();
        }else if(Methods.SPAM_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Marked as spammed successfully",Toast.LENGTH_SHORT).show();
        }else if(Methods.MARK_READ_EMAIL_METHOD.equals(action)){
            if(detailResponse!=null&&detailResponse.getBaseFeedItem()!=null){
                // The cached item is changed and processed again so the feed shows the new state.
                detailResponse.getBaseFeedItem().setState("read");
                feedManager.processDetailResponse(detailResponse,emailId);
            }
            Toast.makeText(context,"Marked as read successfully",Toast.LENGTH_SHORT).show();
        }else if(Methods.MARK_UNREAD_EMAIL_METHOD.equals(action)){
            // Unread shows its toast before updating, while read shows it after; the user sees the
            // same thing either way.
            Toast.makeText(context,"Marked as unread successfully",Toast.LENGTH_SHORT).show();
            if(detailResponse!=null&&detailResponse.getBaseFeedItem()!=null){
                detailResponse.getBaseFeedItem().setState("unread");
                feedManager.processDetailResponse(detailResponse,emailId);
            }
        }else if(Methods.RESEND_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Resend successfully",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onEmailOptionFail(String action) {
        // Resend and any other action show no message on failure.
        if(Methods.DELETE_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Failed to delete this email",Toast.LENGTH_SHORT).show();
        }else if(Methods.SPAM_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Failed to mark this email as spam",Toast.LENGTH_SHORT).show();
        }else if(Methods.MARK_READ_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Failed to mark this email as read",Toast.LENGTH_SHORT).show();
        }else if(Methods.MARK_UNREAD_EMAIL_METHOD.equals(action)){
            Toast.makeText(context,"Failed to mark this email as unread",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every argument is stored in the pdf fields before the storage check, so the request is kept
     * when the method only asks for permission (request code 9) and opens nothing.
     */
    public void openPdfGallery(FeedItem feedItem, String resourceId, FeedItemFile file, int[] imageRect, GalleryFragment.PositionRectProvider positionRectProvider, int pageNo, Conversation conversation, boolean fromTag, boolean isFromNotificationExtra){
        pdfFeedItem = feedItem;
        pdfResourceId = resourceId;
        pdfImageData = imageRect;
        pdfPostionProvider = positionRectProvider;
        pdfSelectedNumber = pageNo;
        pdfSnippetConversation = conversation;
        // An empty id on a ConvoFile is replaced by its file id before the file is stored or
        // copied, so the copy and the gallery get the filled-in id.
        if(file!=null&&file.getId()!=null&&file.getId().isEmpty()&&file instanceof ConvoFile){
            file.setId(((ConvoFile)file).getFileId());
        }
        pdfFile = file;

        if(PermissionUtils.hasStoragePermission(this))
        {
            ConvoFile newFile = file != null ? new ConvoFile(file) : null;
            FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
            DetailResponse detailResponse = feedManager.getItemDetail(resourceId);
            String conversationUid = null;
            String fileId = "";

            // The detail is loaded and read again here, so the earlier lookup is replaced by the
            // result after loading.
            feedManager.loadDetailItem(feedItem, true, true, true);
            detailResponse = feedManager.getItemDetail(resourceId);

            String resource_type_tile;

            // With no cached detail and a notification launch, the gallery gets the fixed resource
            // type instead of one read from the detail.
            if(null == detailResponse && isFromNotificationExtra){
                resource_type_tile = "25";
            }else {
                resource_type_tile = detailResponse.getResourceType();
            }




            if (conversation != null && file != null){
                conversationUid = file.getConversationUid();
            }

            GalleryFragment galleryFragment = new GalleryFragment();
            if (file != null) {
                galleryFragment.setFileName(file.getName());
                galleryFragment.setOrignalFileName(file.getOriginalName());
                fileId = file.getId();
            }
            if (conversation != null) {
                if (conversation.getResourceLink() != null) {
                    if (conversation.getResourceLink().getCollaborationInfo() != null) {
                        if (conversation.getResourceLink().getCollaborationInfo().getSnippetData() != null) {
                            if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() != null) {
                                if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
                                    galleryFragment.isFromTextSnippet(true, conversation);
                                    galleryFragment.setSelectedPdfPageNumber(pageNo);
                                    fileId = ((SnippetText) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getFileId();
                                }
                            }
                        }
                    }
                }
            }


            // This check runs after the text-snippet check, so for an image snippet the file id
            // from the image snippet is the one passed on.
            if (conversation != null) {
                if (conversation.getResourceLink() != null) {
                    if (conversation.getResourceLink().getCollaborationInfo() != null) {
                        if (conversation.getResourceLink().getCollaborationInfo().getSnippetData() != null) {
                            if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() != null) {
                                if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetImage) {
                                    galleryFragment.isFromImageSnippet(true, conversation);
                                    galleryFragment.setSelectedPdfPageNumber(pageNo);
                                    fileId = String.valueOf(((SnippetImage) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getFileId());
                                }
                            }
                        }
                    }
                }
            }

            galleryFragment.setUrl("");
            // The page number is set on every path, not only for snippets, so a plain file opens
            // at the given page.
            galleryFragment.setSelectedPdfPageNumber(pageNo);
            galleryFragment.setGalleryData(resourceId, fileId, isFromNotificationExtra, false, FileUtils.thumbnailType.FEED, imageRect, false, newFile, conversationUid, fromTag, resource_type_tile, false, true, positionRectProvider, feedItem,false,-1);
            addAndShowFragmentInTab(galleryFragment);
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9);
        }
    }

    public void openGalleryFragmentPdf(Conversation conversation, FeedItem feedItem, String resourceId, FeedItemFile file) {
        FeedItemFile newFile = file != null ? new FeedItemFile(file) : null;
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        feedManager.getItemDetail(resourceId);

        if (file == null) {
            String fileIdForFeedItem = "";
            if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetImage) {
                fileIdForFeedItem = String.valueOf(((SnippetImage) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getFileId());
            } else if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
                fileIdForFeedItem = ((SnippetText) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getFileId();
            }

            // fall back to the file uid from the resource hierarchy
            if(fileIdForFeedItem == null || fileIdForFeedItem.isEmpty()){
                // This fallback takes the uid of hierarchy entry 1 and writes it back into a text
                // snippet, so later reads of that snippet see the same id.
                fileIdForFeedItem = conversation.getResourceLink().getHierarchy().get(1).getUid();
                if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
                    ((SnippetText) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).setFileId(fileIdForFeedItem);
                }
            }

            // The first file whose id matches, ignoring case, wins; files with a null id are
            // skipped, and with no match the file stays null.
            for(FeedItemFile feedItemFile : feedItem.getData().getFiles()){
                if(feedItemFile.getId() != null){
                    if(feedItemFile.getId().equalsIgnoreCase(fileIdForFeedItem)) {
                        file = feedItemFile;
                        newFile = new FeedItemFile(feedItemFile);
                        break;
                    }
                }
            }

        }

        // This fallback only sets the copy passed on; the file itself stays null.
        if (file == null && conversation != null) {
            if (conversation.getResourceLink() != null) {
                if (conversation.getResourceLink().getCollaborationInfo() != null) {
                    if (conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment() != null) {
                        if (conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile() != null) {
                            ConvoFile convoFile = conversation.getResourceLink().getCollaborationInfo().getOnCommentAttachment().getFile();
                            if (convoFile != null) {
                                newFile = new FeedItemFile(convoFile);
                            }
                        }
                    }
                }
            }
        }


        // This defaults to an empty rect when there is no feed item.
        int imageData[] = new int[0];
        if (feedItem != null){
            imageData = feedItem.getDisplayProperties().getImageData();
        }

        // The page defaults to 0 when the conversation has no text or image snippet.
        int pageNo = 0;
        if (conversation != null) {
            if (conversation.getResourceLink() != null) {
                if (conversation.getResourceLink().getCollaborationInfo() != null) {
                    if (conversation.getResourceLink().getCollaborationInfo().getSnippetData() != null) {
                        if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() != null) {
                            if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetText) {
                                pageNo = ((SnippetText) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getPageNo();
                            } else if (conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData() instanceof SnippetImage) {
                                pageNo = ((SnippetImage) conversation.getResourceLink().getCollaborationInfo().getSnippetData().getData()).getPageNo();
                            }
                        }
                    }
                }
            }
        }


        GalleryFragment.PositionRectProvider postionProvider;
        // This is an effectively final copy so the anonymous provider can capture it; both rect
        // methods return it whatever file name is asked for.
        int finalImageData1[] = imageData;
        postionProvider = new GalleryFragment.PositionRectProvider() {
            @Override
            public int[] getClosingRect() {
                return finalImageData1;
            }

            @Override
            public int[] moveToFile(String fileName) {
                return finalImageData1;
            }

            @Override
            public FeedItem getClickedFeedItem() {
                return feedItem;
            }
        };
        openPdfGallery(feedItem, resourceId, newFile, finalImageData1, postionProvider, pageNo, conversation, false,false);

    }

    /**
     * This overload ignores the conversation and only navigates back.
     */
    public void openGalleryFragmentPdf(Conversation conversation) {
        navigateBack();
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void hideBottomBar(int visibility){
        tabbarView.setVisibility(visibility);
    }

    public void handleNotificationIntent(){
        handleNotificationIntent(getIntent(), false);
    }

    public void showOnboardingOverlay(){
        AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance().getAppSessionManager();
        if(!LoginData.isDashboardOverLayshown(getActivity())){
            LoginData loginData = appSessionManager.getLoginData();
            // The overlay shows only with a matching custom theme flag, on the news feed tab, with
            // a web view as the last fragment.
            if(loginData.isCustom_theme_enabled() == ThemeUtil.customThemeEnabled && getCurrentTab().equals(Tab.NewsFeed) && (getLastFragment().getClass().equals(ConvoWebViewFragment.class))){
                blockUiInteractions(true);
                // The shown flag is saved only when the overlay is shown, so a later call tries
                // again if the conditions were not met.
                LoginData.DashboardOverLayshown(true, getActivity());
            }
        }
    }

    public boolean isShareAction(Intent intent){
        // A null intent falls back to the activity's own intent.
        if(intent == null)
            intent = getIntent();
        // True for a send or send-multiple action, compared ignoring case; false when there is no
        // intent or no action.
        if(intent != null && intent.getAction() != null && (intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND) || intent.getAction().equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE))){
            return true;
        }
        return false;
    }

    @Override
    public void onDefaultViewImplementedSuccess(DefaultViewRequestModel rootView) {
        if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view() != null) {
            ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().setOption_value((rootView.getOption_name()));
        } else {
            ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().setDefault_view(new DefaultViewLoginModel(rootView));
        }
        // Only acts when the selection screen is the topmost fragment.
        if (getLastFragment() instanceof DefaultViewSelectionFragment) {
            DefaultViewSelectionFragment defaultViewSelectionFragment = (DefaultViewSelectionFragment) getLastFragment();
            removeFragmentFromCurrentTab(defaultViewSelectionFragment);
            // Opened from settings, the screen just closes. Otherwise the chosen view is switched
            // to and applied.
            if (!defaultViewSelectionFragment.isFromSettings()) {
                DefaultViewLoginModel defaultView = new DefaultViewLoginModel();
                defaultView.setOption_id(rootView.getOption_id());
                defaultView.setCustom_value(rootView.getCustom_value());
                defaultView.setCustom_value_type(rootView.getCustom_value_type());
                defaultView.setOption_value(rootView.getOption_value());
                swithtoSelectedView(defaultView);
                setDefaultView();
            }
            if (isPinPostActive()) {
                parseWelrelorLinkPinPost(ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager()
                        .getLoginData());
            }
        }
    }

    public void openNoInternetScreen() {
        if (mNoInternetConnectivityFragment != null &&
                mNoInternetConnectivityFragment.isAdded() &&
                mNoInternetConnectivityFragment.isVisible()) {
            return;
        }

        hideKeyboard();

        // Resets to the feed tab first, so the screen is pushed onto that tab's stack.
        setCurrentSelectedTabTag("VIEW_FEEDS");

        addAndShowFragmentInTab(new NoInternetConnectivityFragment());
        showBottomBar(false);
    }

    public void closeNoInternetScreen() {
        // Does nothing unless the no-internet screen is the top fragment.
        if (getLastFragment() == mNoInternetConnectivityFragment) {
            setCurrentSelectedTabTag("VIEW_FEEDS");
            mNoInternetConnectivityFragment.finish();

            // Saved credentials trigger a silent login. Otherwise the login screen opens unless it
            // is already visible.
            if (ConvoInstanceFactory.getInstance(context).getAppSessionManager()
                    .loginCredentialSaved()) {
                ConvoInstanceFactory.getInstance(context).getAppSessionManager().login();

                showBottomBar(true);
            } else if (mConvoLoginFragment == null ||
                    !mConvoLoginFragment.isVisible()) {
                openLoginFragment();
            }
        }
    }

    public void openLoginFragment() {
        openLoginFragment(false, false, false);
    }

    public void openLoginFragment(boolean showInviteCode, boolean isTenantSelectionEnabled,
                                  boolean isLogoutRequired) {
        // An already-added login fragment is not created a second time.
        if (mConvoLoginFragment != null
                && mConvoLoginFragment.isAdded()) {
            return;
        }

        createLoginFragment(showInviteCode, isTenantSelectionEnabled, isLogoutRequired);
        showFragmentWithoutTransaction(getLastFragment());
    }

    public void openLogin() {
        if (mConvoLoginFragment != null
                && mConvoLoginFragment.isAdded()) {
            return;
        }

        createLoginFragment(false, false, false);
        showFragmentWithoutTransaction(mConvoLoginFragment);
    }

    @Override
    public void handleIsWelrelorLink(TextView textView, String s) {
        try {
            handleIsWelrelorLink(textView, s, null, null, false);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception while processing scrybelink: " + s, e);
        }
    }

    /**
     * Opens the target of a welrelor link: a tab, a user, group or hashtag filter, a form process,
     * or a resource (optionally one of its files or comments).
     *
     * @param textView
     * @param s
     * @param pinPost  open the resource as a pinned post
     */
    private void handleIsWelrelorLink(TextView textView, String s, final Runnable onDismiss, final String directToMessage, boolean pinPost) {
        // The uri is parsed once from the untouched link. Later rewrites of s do not change it.
        Uri uri = Uri.parse(s);
        String host = uri.getHost();

        // Read before any rewriting. When present, this value takes precedence over the extension
        // taken from the link text.
        String fileFormatFromQuery = uri.getQueryParameter("file_format");
        // Links with host "view" switch to the tab named by the path
        if ("view".equals(host)) {
            String tabTag = uri.getPath();
            openView(tabTag);
            return;
        }

        // Drop the ignore-at-mention marker before parsing
        if (s.contains("&ignoreatmention=1")) {
            s = s.replace("&ignoreatmention=1", "");
        }

        // A recognised link is handled entirely by the parser. The manual parsing below only runs
        // when it returns null.
        WelrelorLinkHandler welrelorLinkHandler = WelrelorLinkParser.parse(uri);
        if (welrelorLinkHandler != null) {
            welrelorLinkHandler.handleLink(this);
            return;
        }

        // For example "...#rae=1&x" becomes "...#x".
        String linkToDecode = s.replace("#rae=1&", "#");

        // Make sure the link contains a "#", the parsing below relies on it
        if (!linkToDecode.contains("#"))
            linkToDecode += "#";

        String link = UrlUtils.percentDecodeString(linkToDecode);
        if (link == null) {
            //Print log in case the NPE comes here
            Log.e(LOG_TAG, "UrlUtils.percentDecodeString returned null for link: " + linkToDecode, new NullPointerException());
            return;
        }

        int isForStart = link.indexOf("feed?q=from");
        if (isForStart != -1) {
            int index = link.indexOf("#", isForStart);
            String recipient = link.substring(isForStart + "feed?q=from".length() + 1, index);
            // Quotes are removed only when the value starts with one. In that case every quote in
            // it is removed.
            if (recipient.startsWith("\"")) {
                recipient = recipient.replaceAll("\"", "");
            }
            // The value is tried as an email first and then as a user id. With no match, nothing
            // is applied.
            User user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromEmail(recipient, true);
            if (user == null) {
                user = ConvoInstanceFactory.getInstance(context).getUserManager().getUserFromId(recipient, true, true);
            }
            if (user != null) {
                applyFilter(user, onDismiss);
            }

        } else {

            isForStart = link.indexOf("feed?q=to");
            int index;
            if (isForStart != -1) {
                index = link.indexOf("#", isForStart);
                // Without a terminating "#" after the marker, a "to" link is ignored.
                if (index == -1) {
                    return;
                }
                String recipient = link.substring(isForStart + "feed?q=to".length() + 1, index);
                if (recipient.startsWith("\"")) {
                    recipient = recipient.replaceAll("\"", "");
                }
                // The value is tried as a group id first and then as a group name.
                Group group = ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromId(recipient, false);
                if (group == null) {
                    group = ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromName(recipient);
                }
                if (group != null) {
                    applyFilter(group, onDismiss);
                }
                return;
            }


            isForStart = link.indexOf("feed?q=tag:");
            if (isForStart != -1) {
                index = link.indexOf("#", isForStart);
                // No extra character is skipped here, because the colon is part of the marker.
                // "feed?q=tag:release#" gives "release".
                String recipient = link.substring(isForStart + "feed?q=tag:".length(), index);
                applyHashTagFilter(recipient, onDismiss);
                return;
            }

            // Resource link: skip the scheme and host, 8 is length of https://
            isForStart = 8;
            if (link.contains(Config.getConfig().welrelorLinkPrefix)) {
                // The second dot-separated label of host is used as a regex to split the prefix. A
                // host with fewer than two labels, or a prefix without that label, throws here.
                String perform = Config.getConfig().welrelorLinkPrefix.split(host.split("\\.")[1])[1];

                // Past the rest of the prefix and its "/" (".com" gives 5).
                isForStart = link.indexOf(perform) + perform.length() + 1;
            }

            // After the host, the path is read as A/B/type/C/id. Each of the first four segments
            // must end in "/", otherwise indexOf returns -1 and substring throws.
            int startIndex = link.indexOf("/", isForStart) + 1;
            link = link.substring(startIndex);
            index = link.indexOf("/");
            // The first segment is not used, but it has to be followed by "/"
            link.substring(0, index);
            link = link.substring(index + 1);
            link = link.substring(link.indexOf("/") + 1);
            index = link.indexOf("/");
            String resourceType = link.substring(0, index);
            link = link.substring(link.indexOf("/", index + 1) + 1);

            // The resource id ends at the first "/", "?" or "#"
            index = link.indexOf("/");
            int queryIndex = link.indexOf("?");
            int hashIndex = link.indexOf("#");
            // When there is no "/", or the first "/" comes after "?" or "#", the id ends at
            // whichever of "?" or "#" comes first. A missing one is set just past the other so it
            // never wins. For example "123?comment=9#" gives "123".
            if (queryIndex != -1 && index > queryIndex || hashIndex != -1 && index > hashIndex || index == -1) {
                if (queryIndex == -1 && hashIndex == -1) {
                    index = link.length();
                } else {
                    if (queryIndex == -1) {
                        queryIndex = hashIndex + 1;
                    }
                    if (hashIndex == -1) {
                        hashIndex = queryIndex + 1;
                    }
                    index = queryIndex < hashIndex ? queryIndex : hashIndex;
                }
            }
            String id = link.substring(0, index);
            // Message links open as notes with a prefixed id, so "42" becomes "MSG_42".
            if (ResourceUtils.TYPE_MESSAGE.equals(resourceType)) {
                resourceType = ResourceUtils.TYPE_NOTE;
                id = "MSG_" + id;
            }
            // These copies are never reassigned, so the anonymous listener below can capture them.
            // id and resourceType are not effectively final.
            String id2 = id;
            String resourceType2 = resourceType;
            boolean isChatLink = link.contains("?resource_type=21");
            String comId = null;

            String path = null;
            String file_id = null;
            String processId = null;
            String processInstanceId = null;
            boolean isImage = false;
            index = link.indexOf("?comment=");
            if (index != -1) {
                // This branch expects the order ?comment=...&file=...&file_format=...#. The file
                // counts as an image when its format text contains "image".
                if (link.contains("&file=")) {
                    int startPosition = link.indexOf("&file_format=");
                    int endPosition = link.indexOf("#");
                    isImage = link.substring(startPosition + "&file_format=".length(), endPosition).contains("image");

                    startPosition = index + "?comment=".length();
                    endPosition = link.indexOf("&file=");
                    comId = link.substring(startPosition, endPosition);

                    startPosition = link.indexOf("&file=") + "&file=".length();
                    endPosition = link.indexOf("&file_format=");
                    file_id = link.substring(startPosition, endPosition);
                } else {
                    int startPosition = index + "?comment=".length();
                    int endPosition = link.indexOf("#");

                    // A comment id runs to the end of the link when there is no "#".
                    if (endPosition == -1) {
                        endPosition = link.length();
                    }

                    comId = link.substring(startPosition, endPosition);
                }
            } else if (ResourceUtils.TYPE_NOTE.equals(resourceType)) {
                // For notes, a file id comes from "/images/" (an image) or "/files/" (not an
                // image). It ends at "?" when that comes before "#".
                index = link.indexOf("/images/");
                if (index != -1) {
                    link = link.substring(index + "/images/".length());
                    int end = link.indexOf("#");
                    int queIndex = link.indexOf("?");
                    if (queIndex != -1 && queIndex < end) {
                        end = queIndex;
                    }
                    file_id = link.substring(0, end);
                    isImage = true;
                } else if (link.indexOf("/files/") > 0) {
                    index = link.indexOf("/files/");
                    if (index != -1) {
                        link = link.substring(index + "/files/".length());
                        int end = link.indexOf("#");
                        int queIndex = link.indexOf("?");
                        if (queIndex != -1 && queIndex < end) {
                            end = queIndex;
                        }
                        file_id = link.substring(0, end);
                    }
                    isImage = false;
                } else {
                    if (link.indexOf("/forms/") > 0) {
                        // Form process ids are taken from path segments 7 and 8 of the original
                        // uri. A shorter path throws IndexOutOfBoundsException.
                        processId = uri.getPathSegments().get(7);
                        processInstanceId = uri.getPathSegments().get(8);
                        isImage = false;
                    } else {
                        isImage = false;
                    }
                }
            }

            // When present, everything from the title onward is used. path is the text after the
            // first "." of what remains, or the whole remainder when there is no ".".
            index = link.indexOf("title=");
            if (index >= 0) {
                index = index + "title=".length();
                link = link.substring(index);
            }
            int endIndex = link.indexOf(".");
            path = link.substring(endIndex + 1);
            String format = fileFormatFromQuery == null ? path : fileFormatFromQuery;

            /**
             * Office, PDF and text formats are all opened as "doc".
             */
            if (format.equalsIgnoreCase("rtf") ||
                    format.equalsIgnoreCase("pdf") ||
                    format.equalsIgnoreCase("docx") ||
                    format.equalsIgnoreCase("xls") ||
                    format.equalsIgnoreCase("xlsx") ||
                    format.equalsIgnoreCase("ppt") ||
                    format.equalsIgnoreCase("pptx") ||
                    format.equalsIgnoreCase("pptm") ||
                    format.equalsIgnoreCase("ods") ||
                    format.equalsIgnoreCase("odt") ||
                    format.equalsIgnoreCase("txt") ||
                    format.equalsIgnoreCase("ppt") ||
                    format.equalsIgnoreCase("xlsm") ||
                    format.equalsIgnoreCase("xlsb")) {
                format = "doc";
            }

            // This is a fallback taken from the undecoded link. The id ends at the first "?" after
            // "files/". Without that "?", the end index is -1 and substring throws.
            if (file_id == null && linkToDecode.indexOf("files/") > 0) {
                file_id = linkToDecode.substring(linkToDecode.indexOf("files/") + "files/".length(), linkToDecode.indexOf("?", (linkToDecode.indexOf("files/") + "files/".length())));
            }
            String format2 = format;
            boolean isImage2 = isImage;
            String file_id2 = file_id;
            String comId2 = comId;

            // For pinned posts, a share intent is handled as a notification instead of opening the
            // resource.
            if (pinPost) {
                Intent intent = getIntent();
                if (isShareAction(intent)) {
                    handleNotificationIntent();
                } else {
                    openPinPost(id2, resourceType2, file_id2, comId2, isImage2, isChatLink, onDismiss, format2);
                }
            } else if (file_id != null && !file_id.isEmpty()) {
                /**
                 * Loads the resource detail to get the file's isImage flag and type
                 */
                ConvoFilteredWebViewFragment.FeedManagerListener feedManagerListener = new ConvoFilteredWebViewFragment.FeedManagerListener() {

                    @Override
                    public void onFeedItemDetailLoaded(DetailResponse feedResponse) {
                        super.onFeedItemDetailLoaded(feedResponse);
                        // The listener unregisters on its first delivery, so the resource is
                        // opened once.
                        ConvoInstanceFactory.getInstance().getFeedManager().unregisterListener(this);
                        ConvoFile convoFile = null;
                        if (feedResponse instanceof NoteResponse) {
                            // The file is looked up on the note itself first and then in each
                            // comment. The first match wins.
                            convoFile = ((NoteResponse) feedResponse).getFile(file_id2);
                        }
                        if (convoFile == null) {

                            /*
                                Build the comments from the snippet item in case the response has none.
                             */
                            if (feedResponse.getConversations() == null && ConvoMain.this.SnippetFeedItem != null) {
                                DetailConversationResponse detailComments = new DetailConversationResponse(ConvoMain.this.SnippetFeedItem);
                                feedResponse.setConversations(detailComments);
                            }

                            if (feedResponse.getConversations() != null) {
                                for (Conversation conversation : feedResponse.getConversations().getComments()) {
                                    ConvoFile convoFile1 = conversation.getFile(file_id2);
                                    if (convoFile1 != null) {
                                        convoFile = convoFile1;
                                        break;
                                    }
                                }
                            }
                        }
                        if (convoFile != null) {
                            ConvoMain.openResource(null, id2, resourceType2, file_id2, comId2, convoFile.isImage(), isChatLink, true, onDismiss, convoFile.getType());
                        } else {
                            // With no matching file, the resource opens as an image using the
                            // link-derived format.
                            ConvoMain.openResource(null, id2, resourceType2, file_id2, comId2, true, isChatLink, true, onDismiss, format2);
                        }
                    }

                    @Override
                    public void onNotificationUpdateSuccess(DetailResponse response) {
                    }

                };
                // The listener is registered before loadDetail, so a response delivered during the
                // call is not missed.
                ConvoInstanceFactory.getInstance().getFeedManager().registerListener(feedManagerListener);
                DetailResponse detailResponse = ConvoInstanceFactory.getInstance().getFeedManager().getItemDetail(id2);
                if (detailResponse == null) {
                    ConvoInstanceFactory.getInstance().getFeedManager().loadDetail(null, id2, resourceType2);
                } else {
                    feedManagerListener.onFeedItemDetailLoaded(detailResponse);
                }
            } else if (processId != null && processInstanceId != null) {
                FormProcess process = new FormProcess();
                process.setDisplayName(path);
                process.setProcessId(processId);
                process.setProcessInstanceId(processInstanceId);
                openWorkFlowFragment(process);
            } else {
                openResource(null, id2, resourceType2, file_id, comId, isImage, isChatLink, true, onDismiss, format2);
            }
        }

    }

    private void openView(String tabTag) {
        if (tabTag != null) {
            // A leading "/" is stripped, so "/feeds" becomes "feeds". A lone "/" is kept as is.
            if (tabTag.startsWith("/") && tabTag.length() > 1) {
                tabTag = tabTag.substring(1);
            }

            Tab tab = Tab.getTabFromTabTag(tabTag);
            changeActiveView(tab, true);
        }
    }

    @Override
    public void handleIsLikeLink(TextView textView, String s) {
        ConversationRenderUtils.ConversationLinkData data = ConversationRenderUtils.getConversationLinkDataFromConversationLink(s);
        if (ConvoInstanceFactory.getInstance(this).getFeedManager() != null) {
            ConvoInstanceFactory.getInstance(this).getFeedManager().toggleLikeConversation(data.resourceID, data.conversationID);
        }
    }

    @Override
    public void handleIsCountLink(TextView textView, String s) {
        openLikesFragment(null, null, true, null, null, null, s);
    }

    public void openInviteView() {
        openInviteView(false);
    }

    public void openInviteView(boolean isLoginFlow) {
        InviteTeammatesFragment f = new InviteTeammatesFragment();
        f.setFirstInstall(isLoginFlow);
        addAndShowFragmentInTab(f);
    }

    public static void addAndShowFragmentInCurrentTab(Fragment f) {
        // Does nothing when the application state check fails. Otherwise it goes through the
        // static context.
        if (!isApplicationInValidState()) return;

        context.addAndShowFragmentInTab(f, null);
    }

    public static void addAndShowFragmentInSelectedTab(Fragment f, Tab tab) {
        if (!isApplicationInValidState()) return;

        context.addAndShowFragmentInTab(f, tab);
    }

    public void addAndShowFragmentInTab(Fragment f) {
        // While SSO login is required, fragments always go to the NewsFeed tab, not the current
        // one.
        if (isSSoLoginRequire)
            addAndShowFragmentInTab(f, Tab.NewsFeed);
        else
            addAndShowFragmentInTab(f, null);
    }

    public void addAndShowFragmentInTab(Fragment f, Tab tab) {
        // A null tab means the currently selected tab.
        addFragmentInTab(f, tab == null ? getCurrentTab() : tab);
        showFragmentWithoutTransaction(f);
    }

	@Override
	public void received(ChatManager manager, final ChatMessage message,
			Chat chat) {
		// Call system messages are dropped before any other check, so none of the branches below
		// ever sees them.
		if (CallSystemMessages.isCallSystemMessage(message.getSystemMessage())) {
			return;
		}
		UserManager userManager = ConvoInstanceFactory.getInstance(this)
				.getUserManager();

		// Code 102 from another user opens the audio call screen and returns before any in-app
		// notification is considered.
		if ((!(message.getSenderId().equals(userManager.getThisUser()
				.getUserId())))
				&& (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage)
				&& (message.getSystemMessage() == 102)) {
			openAudioCallActivity(message, message.getSenderId(),
					chat.getChatId());
			return;
		}

		if (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage
				&& (message.getSystemMessage() == 104 || message
						.getSystemMessage() == 105)) {
			// Only closes the audio screen when the sender matches the logged-in user, compared
			// case-insensitively, and a listener is set. The listener is cleared so a repeated
			// message does nothing.
			if (audioCallListener != null
					&& LoginInformation
							.getCurrentLoginData()
							.getUser()
							.getUserId()
							.equalsIgnoreCase(message.getSenderId())) {
				audioCallListener.closeAudioActivity(chat);
				audioCallListener = null;
			}
			return;
		}
		// In-app alerts appear only while this activity is visible and only for plain messages.
		// They are skipped when the message asks to skip, when the chat is muted, or when that
		// chat is already open on screen.
		if (!message.isSkipNotification() && isVisible
				&& !(currentChatId != null && chat.getChatId().equals(currentChatId) && chat.isInUi()) && !chat.isMuted()
				&& (message.getMessageType() == ChatMessage.MessageType.KMessageTypeMessage)) {
			if (message.getSenderId().equals(
					userManager.getThisUser().getUserId()))
				return;

			if (NewPostFragment.isVisible)
				return;

			if (notificationLayout != null) {
				currentNotificationChatId = chat.getChatId();
				runOnUiThread(() -> {
					if (isInAppAllowed()) {
						notificationLayout.show(false, null);
					}
					// The banner content is updated even when the in-app banner itself is not
					// allowed to show.
					notificationLayout.setNotificationChatInformation(message,
							chat);

					if (isInAppSoundAllowed()) {
						AlertSettingsUtils.alertTheUser(this, true, true);
					}

					// A cancelled java.util.Timer cannot schedule again, so a running timer is
					// cancelled and dropped here and a new one is created below. Each new message
					// therefore restarts the 6-second hide countdown instead of stacking several
					// hide tasks.
					if (isTimerRunning) {
						currentTimer.cancel();
						currentTimer = null;
						isTimerRunning = false;
					}
					isTimerRunning = true;
					if (currentTimer == null) {
						currentTimer = new Timer();
					}
					// 6000L is 6 seconds after the most recent message was shown.
					currentTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// TimerTask runs on the timer's own thread, so hiding the banner is
							// posted back to the UI thread.
							runOnUiThread(() -> hideRTCMessageIfTimeExpired());
						}
					}, 6000L);
				});
			}
		}
	}

	@Override
	public void chatUpdate(ArrayList<String> chats) {
		if (notificationLayout != null)
			notificationLayout.updateMessageIfVisible(chats);
	}

	/* Connection Receiver Codeblock starts here */

	private void unregisterConnectionReceiver() {
		// The flag keeps unregister and register paired, so neither runs twice in a row.
		if (connectionReceiverRegistered) {
			getActivity().unregisterReceiver(mConnectionReceiver);
			connectionReceiverRegistered = false;
		}
	}

	private void registerConnectionReceiver() {
		if (!connectionReceiverRegistered) {
			registerIntentsConnectionReciever();
			connectionReceiverRegistered = true;
		}
	}

	private void registerIntentsConnectionReciever() {
		IntentFilter connectionFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mConnectionReceiver, connectionFilter);

	}

	/* Connection Receiver Codeblock ends here */

	public static boolean isInForeground() {
		return mIsInForegroundMode;
	}

	public static boolean canShowNotification() {
		// True when no main activity exists or it is in the background.
		return (context == null || !isInForeground());
	}

	/************************************************************************************************************
	 * Connect And Disconnect XMPP Methods
	 ************************************************************************************************************/

	public void connectToXMPP(User user) {

		// The receiver is registered on the static instance, which may differ from this object.
		if (ConvoMain.context != null)
			ConvoMain.context.registerReceiver();

		if (mMainService != null) {
			// Only reconnect when disconnected (1) or after an authentication failure (5)
			if (mMainService.getConnectionStatus() == 1
					|| mMainService.getConnectionStatus() == 5) {
				Log.i(LOG_TAG, "connectToXMPP - Sending Connect Call");
				final Intent intent = new Intent("com.synodor.android.action.CONNECT");
				XMPPUtils.sendToServiceHandler(ConvoMain.context, intent);
			}
		} else {
			Log.w("ConvoMain",
					"Connect to xmpp called with null main service");
		}
	}

	public void sendToServiceHandler(Intent i) {
		if (i != null) {
			XMPPUtils.sendToServiceHandler(ConvoMain.context, i);
		} else {
			Log.w("XMPPUtil",
					"sendToServiceHandler called with a null intent");
		}
	}

	public void disconnectToXMPP(boolean changeUserInterface, boolean isLogout) {

		// The static instance's XMPP receiver is unregistered before the disconnect intent is
		// sent, not this object's.
		if (ConvoMain.context != null && ConvoMain.context.xmppReceiverRegistered)
			ConvoMain.context.unregisterReceiver();

		if (ConvoMain.context != null) {
			final Intent intent = new Intent("com.synodor.android.action.DISCONNECT");
			Log.i(LOG_TAG, "Sending disconnect call, isLogout:" + isLogout);
			XMPPUtils.sendToServiceHandler(ConvoMain.context, intent);
			ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
			// Status 1 is one of the two values that make connectToXMPP send a new connect call.
			if (instance != null)
				instance.updateXMPPConnectionStatus(1);
		} else {
			Log.w("ConvoMain",
					"disconnect to xmpp called with null main service");

		}

		/* Destroy xmpp context */
		if (changeUserInterface) {
			ConvoInstanceFactory conInst = ConvoInstanceFactory.getInstance();
			// The XMPP context is kept when the session is an SSO login.
			if (conInst != null
					&& conInst.getAppSessionManager() != null
					&& !conInst.getAppSessionManager().isSSoLogin()) {
				conInst.destroyXMPPContext(isLogout);
			}
		}
	}

	private void unregisterReceiver() {
		if (xmppReceiverRegistered) {
			try {
				// IllegalArgumentException is caught so a receiver the platform no longer holds
				// does not crash. The flag is cleared either way so a later registerReceiver
				// registers again.
				unregisterReceiver(mXmppreceiver);
			} catch (IllegalArgumentException ie) {
				Log.w(LOG_TAG, "Unable to unregister XMPP receiver", ie);
			}
			xmppReceiverRegistered = false;
		}
	}

	private void registerReceiver() {
		if (!xmppReceiverRegistered) {
			registerIntents();
			xmppReceiverRegistered = true;
		}
	}

	/**
	 * Create a shortcut Icon on the Desktop, once only
	 */
	private void createShortcutIcon() {
		SharedPreferences prefs = getSharedPreferences("CONVO_SHORTCUT",
				Context.MODE_PRIVATE);
		boolean isAdded = prefs.getBoolean("CONVO_SHORTCUT_ADDED", false);

		// The preference flag makes the shortcut broadcast run once per install of the
		// preferences. The flag is written after sending, whether or not a launcher handles it.
		if (isAdded) {
			return;
		}

		Intent shortcutIntent = new Intent(getApplicationContext(),
				ConvoMain.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent intent = new Intent();
		// Asks the launcher not to add a second shortcut with the same intent.
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(android.content.Intent.EXTRA_SHORTCUT_NAME, "Convo");
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
				.fromContext(getApplicationContext(), R.drawable.ic_launcher));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		getApplicationContext().sendBroadcast(intent);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("CONVO_SHORTCUT_ADDED", true);
		editor.commit();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		UIUtils.setIsPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
		adjustOnConfigurationChanged();
		super.onConfigurationChanged(newConfig);
	}

	private void adjustOnConfigurationChanged() {
		// The stored height is cleared because it was taken under the previous configuration.
		containerViewOriginalHeight = 0;
		adjustUnreadCountIndicator();
	}

    // Sets up session, theme, tabs, navigation bar, drawers and overlays.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set first because later steps, such as
        // ConvoInstanceFactory.getInstance(ConvoMain.context) and Config.init, read the static
        // context.
        ConvoMain.context = this;
        isNewPostOpenByUser = false;
        LoginInformation.getCurrentLoginResponse().setLogInFailureData(LoginUrlsPrefrence.getLoginFailureData(this));
        NetworkUtil.init();
        android.util.Log.d(LOG_TAG, "onCreate called.");
        final ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance(this);
        instance.setConvoMainContext(this);
        final AppSessionManager appSessionManager = instance.getAppSessionManager();
        appSessionManager.loadRmcCookieFromCache(null);
        appSessionManager.removeAccountIdIfNotLoggedInPreviously();
        boolean loginCredentialSaved = false;
        boolean isLoginRequired = false;
        if (mConvoLoginFragment == null) {
            // Installs a process-wide java.net cookie store so HTTP requests share cookies; it
            // must be in place before the login calls below send anything.
            java.net.CookieManager manager = new java.net.CookieManager();
            CookieHandler.setDefault(manager);
            loginCredentialSaved = appSessionManager.loginCredentialSaved();
            boolean isConnectionAvailable = isConnectionAvailable();
            registerWithSessionManager();

            // With saved credentials but no connection, no login is tried here, and the login
            // screen is not opened later either, because that needs no saved credentials.
            if (loginCredentialSaved && isConnectionAvailable) {
                if (appSessionManager.isSSoLogin()) {
                    // SSO login only goes ahead when the cached response reports isLoggedIn as
                    // "1"; otherwise isLoginRequired defers a full login to the end of onCreate,
                    // after fragments and drawers exist.
                    if (appSessionManager.isSSoLogin() && LoginInformation.getCurrentLoginResponse() != null && LoginInformation.getCurrentLoginResponse().isLoggedIn.equals("1")) {
                        appSessionManager.updateAuCookie(false);
                        appSessionManager.ssoLogin(appSessionManager.getUserEmail(), appSessionManager.getAccountId(), null);
                        appSessionManager.signUpCompleted(appSessionManager.getUserEmail());
                    } else {
                        isLoginRequired = true;

                    }

                } else {
                    Intent intent = getIntent();
                    // When switchNetworkIfrequired returns true, the plain login is skipped.
                    if (!switchNetworkIfrequired(intent)) {
                        appSessionManager.login();
                    }
                }
            }
            if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getUser() != null) {
                connectToXMPP(LoginInformation.getCurrentLoginData().getUser());
            }

            LoginData localusedata = null;
            if (appSessionManager.getLoginData() != null && reloadneeded) {
                // getLocalData and if reload needed then reload and pass data.
                localusedata = ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().getLoginData();
                if (localusedata != null && reloadneeded) {
                    reloadActivity(localusedata);
                }
            }
            // The theme has to be chosen before super.onCreate and setContentView, because
            // setTheme has no effect on views that are already inflated.
            SharedPreferences themepref = getApplicationContext().getSharedPreferences("themepref", Context.MODE_PRIVATE);
            // This first init uses only the stored preference flag; when cached login data has
            // network settings, the second init below replaces it with those feature flags.
            new ThemeUtil(themepref.getBoolean("themebitenable", false)).init();
            if (localusedata != null && localusedata.getNetwork_settings() != null
                    ) {
                new ThemeUtil( themepref.getBoolean("themebitenable", false),localusedata.getNetwork_settings().getIs_gify_enabled(),
                        localusedata.getNetwork_settings().getIs_chat_enabled(),
                        localusedata.getNetwork_settings().is_feed_toggle_enabled(),
                        localusedata.getNetwork_settings().is_polls_feature_enabled(),
                        localusedata.getNetwork_settings().getUsers_can_remove_other_users(),
                        localusedata.getNetwork_settings().getIs_email_masking_enabled(),
                        localusedata.getNetwork_settings().getIs_ack_post_feature_enabled()
                ).init();
            }
            if (ThemeUtil.customThemeEnabled)
                setTheme(R.style.AppThemeHM);
            else
                setTheme(R.style.AppTheme);

            // CookieSyncManager must exist before the WebView CookieManager is used on older
            // platform versions.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            firstInstall = appSessionManager.isFirstInstall();
            // On first install the dashboard overlay is marked as not shown, so it appears again.
            if (firstInstall) {
                LoginData.DashboardOverLayshown(false,getActivity());
            }

        }
        Config.init(ConvoMain.context);
        StylesConfig.init(this);

        boolean isPortraitMode;
        // Tablet and orientation flags are set before super.onCreate and the layout, so code
        // running during setup sees them.
        DeviceUtils.setIsTablet(ConvoMain.this.getResources().getBoolean(R.bool.is_tablet));
        isPortraitMode = ConvoMain.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        UIUtils.setIsPortrait(isPortraitMode);
        // Passing null instead of savedInstanceState stops the framework from restoring the old
        // fragments, so the tab fragments below are always built fresh; whether state existed is
        // still kept in isRestartingAfterKilledByOS.
        super.onCreate(null);
        xmppSession = new XMPPSession();
        emailIntegrationManager = EmailIntegrationManager.getInstance(this, this);
        Log.i("Convo:ConvoMain", "Convo App launched");
        FrescoLoader.initialize(this);
        permissionListeners = new HashSet<>();
        pollListeners = new HashSet<>();
        registerConnectionReceiver();
        MixPanelEventSender.setContext(this);
        // -1 marks the tab bar position as not yet measured for this instance.
        firstTabBarLocationPortrait = -1;
        firstTabBarLocationLandscape = -1;
        // True whenever the system hands back saved state; the feed fragment receives this flag.
        isRestartingAfterKilledByOS = savedInstanceState != null;
        // Static flags outlive the activity within the same process, so each new instance resets
        // them.
        appEnding = false;

        shouldCloseAfterSharing = false;
        cameraDone = false;
        frontCamera = false;
        cameraActivityRunning = false;
        Log.v("ConvoMain", ": onCreate " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT);
        ThumbnailUtils.init(this);
        FontsUtil.initFonts(this);
        handler = getMainHandler(true);
        tabBartimer = new Handler();
        headerBartimer = new Handler();
        headerBarRunnable = null;
        tabBarRunnable = null;
        initUserGroupCallbacks();
        addUserGroupListeners();
        feedActionListener = new FeedActionListenerImpl();
        setContentView(R.layout.activity_fragment_base);
        final View rootView = findViewById(R.id.drawer_parent);
        // Records the root view size once, after the first layout pass, then removes itself so
        // later layouts don't overwrite it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                DeviceUtils.setAvailableAppWidth(rootView.getMeasuredWidth());
                DeviceUtils.setAvailableAppHeight(rootView.getMeasuredHeight());

                // Before Jelly Bean the removal method has the older name
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // The overlay takes clicks so views beneath it don't receive them; its listener only logs.
        interactionBlockingOverlay = findViewById(R.id.interaction_blocking_overlay);
        interactionBlockingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG_TAG, "Clicking on blocking Overlay");
            }
        });
        mIsLoggedIn = false;

        call_strip = findViewById(R.id.call_strip);
        call_timer_topbar = findViewById(R.id.call_timer_topbar);
        // While the call service runs, a tap reopens the call screen through the same path as an
        // incoming-call intent; otherwise the strip hides and the timer base is set to -1.
        call_strip.setOnClickListener(view -> {
            if (isServiceRunning(ConvoCallService.class)) {
                Intent intent = new Intent(context, ConvoMain.class);
                intent.setAction("CALL_INCOMING");
                checkForCallIntent(intent);

            } else {
                call_strip.setVisibility(View.GONE);
                call_timer_topbar.setMBase(-1);
            }
        });
        radioGroup = findViewById(R.id.navbar);
        radioGroup.setOnCheckedChangeListener(navBarOnCheckedChangeListener);

        layoutInflater = (LayoutInflater) ConvoMain.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRDrawerLayout = findViewById(R.id.drawer_layout);
        // The right drawer starts locked closed; only the left drawer is unlocked further down.
        mRDrawerLayout.requestDisallowInterceptTouchEvent(true);
        mRDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mRDrawerLayout.setDrawerListener(myRightDrawerListener);

        unreadCountTV = findViewById(R.id.chats_unread_count);
        unreadCountTV.setBackground(ThemeUtil.getNotificationIcon(context,ContextCompat.getDrawable(context, R.drawable.chats_list_unread_bg)));
        notificationCountTV = findViewById(R.id.notification_count);
        notificationCountTV.setBackground(ThemeUtil.getNotificationIcon(context,ContextCompat.getDrawable(context, R.drawable.chats_list_unread_bg)));
        feedCountTV = findViewById(R.id.feed_count);
        feedCountTV.setBackground(ThemeUtil.getNotificationIcon(context,ContextCompat.getDrawable(context, R.drawable.chats_list_unread_bg)));
        // Tags are the tab indexes handled by radioButtonOnClickListener
        findViewById(R.id.btn_chats).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_chats).setTag(Integer.valueOf(2));
        findViewById(R.id.btn_feedview).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_feedview).setTag(Integer.valueOf(0));
        findViewById(R.id.btn_searchview).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_searchview).setTag(Integer.valueOf(3));
        findViewById(R.id.btn_notifications).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_notifications).setTag(Integer.valueOf(4));
        findViewById(R.id.btn_star).setOnClickListener(radioButtonOnClickListener);
        // Tag values are 0 feeds, 1 starred, 2 chats, 3 search, 4 notifications and 5 compose.
        findViewById(R.id.btn_star).setTag(Integer.valueOf(1));
        findViewById(R.id.btn_compose).setOnClickListener(radioButtonOnClickListener);
        findViewById(R.id.btn_compose).setTag(Integer.valueOf(5));

        feeds = getString(R.string.navbar_feeds);
        search = getString(R.string.navbar_search);
        groups = getString(R.string.navbar_groups);
        teammates = getString(R.string.navbar_teammates);
        chats = getString(R.string.navbar_chats);
        chats = getString(R.string.navbar_chats);
        starredStr = getString(R.string.left_drawer_views_starred_text);
        notifications = getString(R.string.navbar_notifications);
        RadioButton btn_compose = findViewById(R.id.btn_compose);
        chat_Btn = findViewById(R.id.btn_chats);
        Started_Btn = findViewById(R.id.btn_star);
        btn_feedview=findViewById(R.id.btn_feedview);
        initBottomBar(radioGroup);
        btn_compose.setCompoundDrawablesWithIntrinsicBounds(null, ThemeUtil.getDrawableColor(ConvoMain.context,ContextCompat.getDrawable(ConvoMain.context, R.drawable.compose)), null, null);
        adjustUnreadCountIndicator();
        convoLinkMovementMethod = new ConvoLinkMethod(this);
        // useConfigFromWeb is false at this point, so onCreate always loads the XMPP settings
        // here.
        if (!useConfigFromWeb) {
            initXMPPSettings();
        }

        fragContainer = findViewById(R.id.llFragmentContainer);
        fragContainerFullScreen = findViewById(R.id.full_screen_fragment_container);
        bottom_layout = findViewById(R.id.bottom_layout);
        topContainer = findViewById(R.id.full_screen_top_fragment_container);
        FrameLayout mainFrameLayout = findViewById(R.id.llFragmentContainer);
        tabbarView = findViewById(R.id._navbar);
        keyboardObserver(R.id.llFragmentContainer, heightDifference);


        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Each tab follows the same order: select its tag, create its stack, then push its root
        // fragment.
        if (mFeedViewFragment == null) {
            createStackForTab("VIEW_FEEDS");
        }
        if (mFeedViewFragment == null) {
            setCurrentSelectedTabTag("VIEW_FEEDS");
            mFeedViewFragment = new ConvoWebViewFragment();
            mFeedViewFragment.setFeedActionListener(feedActionListener);
            mFeedViewFragment.setConvoLinkMovementMethodListener(this);
            mFeedViewFragment.setFeedManagerListenerMain(this);
            mFeedViewFragment.setRestartingAfterKilledByOS(isRestartingAfterKilledByOS);
            // The feed fragment receives the launching intent's extras.
            mFeedViewFragment.setArguments(getIntent().getExtras());
            addFragmentToStack(mFeedViewFragment);
            // When the default view is chats or starred, the feed tab is reselected and the
            // fragment at currentViewIndex is made visible.
            if (defaultViewActive())
                if (ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().
                        getOption_value().
                        equalsIgnoreCase("chats") ||
                        ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().
                                getOption_value().
                                equalsIgnoreCase("starred")) {
                    setCurrentSelectedTabTag("VIEW_FEEDS");
                    setVisibleFragment(getSupportFragmentManager().beginTransaction(), currentViewIndex);
                }
        }
        if (mSearchFragment == null) {
            setCurrentSelectedTabTag(Tab.getTabTag(Tab.Search));
            createStackForTab(Tab.getTabTag(Tab.Search));
            mSearchFragment = new SearchFragment();
            addFragmentToStack(mSearchFragment);
            ft.add(mainFrameLayout.getId(), mSearchFragment);
        }

        if (mNotificationFragment == null) {
            setCurrentSelectedTabTag(Tab.getTabTag(Tab.Notifications));
            createStackForTab(Tab.getTabTag(Tab.Notifications));
            mNotificationFragment = new NotificationCenterFragment();
            addFragmentToStack(mNotificationFragment);
            ft.add(mainFrameLayout.getId(), mNotificationFragment);

        }

        if (staredPostsFragment == null) {
            setCurrentSelectedTabTag(Tab.getTabTag(Tab.Stared));
            createStackForTab(Tab.getTabTag(Tab.Stared));
            // The starred tab is a filtered feed restricted to starred posts.
            PostSearchFilterWrapper starredFilterWrapper = SearchUtil.createFilterWrapper("in", "starred",
                    "starred", "Starred");
            staredPostsFragment = new ConvoFilteredWebViewFragment();
            // This is the root of the starred tab, so it has no back button.
            staredPostsFragment.hideBackBtn(true);
            staredPostsFragment.setConvoLinkMovementMethodListener(this);
            staredPostsFragment.setFeedActionListener(feedActionListener);
            staredPostsFragment.setPostSearchFilterWrapper(starredFilterWrapper);
            staredPostsFragment.setRunOnDismiss(null);
            addFragmentToStack(staredPostsFragment);
            ft.add(mainFrameLayout.getId(), staredPostsFragment);

        }
        if (mChatsFragment == null) {
            setCurrentSelectedTabTag("VIEW_CHATS");
            createStackForTab("VIEW_CHATS");
            mChatsFragment = new ChatsListFragment();
            addFragmentToStack(mChatsFragment);
            ft.add(mainFrameLayout.getId(), mChatsFragment);

        }

        // Chats and starred share one slot in the bar: chats shows only when chat is explicitly
        // enabled, and missing login data shows starred.
        if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null
                && LoginInformation.getCurrentLoginData().getNetwork_settings().getIs_chat_enabled() == true) {
            chat_Btn.setVisibility(View.VISIBLE);
            Started_Btn.setVisibility(View.GONE);
        } else {
            chat_Btn.setVisibility(View.GONE);
            Started_Btn.setVisibility(View.VISIBLE);
        }


        ConvoMain.context = this;
        mChatManager = ConvoInstanceFactory.getInstance(this).getChatManager();
        // A reply sends the text and marks the chat read. Closing clears
        // currentNotificationChatId, so a tap after closing does nothing.
        notificationLayout = new NotificationHandler(this, new NotificationHandler.OnReplyListener() {

            @Override
            public void onClickReplyButton(String st, ChatMessage chatMessage, Chat chat) {
                mChatManager.sendMessage(st, chat, null);
                mChatManager.chatRead(chat);
            }

            @Override
            public void onNotificationClosed() {
                currentNotificationChatId = null;
            }

            @Override
            public void onTapNotification() {

                if (currentNotificationChatId != null) {
                    startNewChat(currentNotificationChatId, false, null, null);
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                    showHideBottomBar(true);
                    hideBottomBar(View.VISIBLE);
                }
            }
        });

        notificationLayout.setDefaultOnClickListener(inAppOnClickListener);
        if (enableNativeLeftDrawer) {
            leftDrawerLV = findViewById(R.id.left_drawer);
            this.mDrawerLayout = findViewById(R.id.drawer_layout);
            // The left drawer can be opened by swipe; onDrawerOpened relocks it when the right
            // drawer opens.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawerLV);
            leftNavDrawerListAdapter = new LeftNavDrawerListAdapter(this, this);

            collapseLastItem();

            leftDrawerLV
                    .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                        @Override
                        public boolean onGroupClick(
                                ExpandableListView parent, View v, int groupPosition,
                                long id) {

                            try {
                                leftNavDrawerListAdapter.isSHashtagUpdated = true;
                                LeftDrawerListItem listItem = LeftNavDrawerListAdapter.getLeftDrawerListItems().get(groupPosition);
                                int actionType = listItem.getItemType();
                                String key = listItem.getKey();
                                // The "Wforms" item keeps the drawer open and is never passed to
                                // selectItem.
                                if (!Objects.equals(key, "Wforms"))
                                    mDrawerLayout.closeDrawers();
                                // item type 11 is not selectable
                                if (actionType != 11 && !Objects.equals(key, "Wforms") && key != null) {
                                    try {
                                        // Drops a second drawer click within 1000 ms of the last
                                        // accepted one, using elapsedRealtime, which is not moved
                                        // by wall-clock changes. Example: accepted at 5000 ms, a
                                        // click at 5600 is ignored and does not reset the timer,
                                        // so the next click is accepted only at 6000 or later.
                                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                                            // do nothing, we don't want the same click twice
                                        } else {
                                            mLastClickTime = SystemClock.elapsedRealtime();
                                            selectItem(key, actionType);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // Returning false lets ExpandableListView apply its default expand or
                            // collapse for the group.
                            return false;
                        }
                    });
        }
        if (enableNativeRightDrawer) {
            saveFeedInstance = new Feed();
            myRightDrawerListener = new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View view) {
                    drawerSliding = false;
                    if (view.equals(leftDrawerLV)) {
                        // A left-drawer open counts as a swipe unless a button set
                        // isDrawerOpenFromButton; the flag is cleared after each open.
                        if (! isDrawerOpenFromButton){
                            MixPanelEventSender.sendOpenLeftMenuEvent("Swipe");
                        }
                        isDrawerOpenFromButton = false;
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawerLV);
                    } else {

                        // While the right drawer is open, the left drawer is locked closed.
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerLV);
                    }
                }

                @Override
                public void onDrawerClosed(View view) {
                    // On close the list scrolls back to the top, locks are restored to suit the
                    // last fragment, and focus returns to the fragment container.
                    leftDrawerLV.smoothScrollToPosition(0);
                    mRDrawerLayout.setOnTouchListener(null);
                    drawerSliding = false;
                    if (!view.equals(leftDrawerLV)) {
                        // The keyboard is hidden only after the right drawer closes.
                        hideKeyboard();
                    }
                    updateLeftDrawerLocks(getLastFragment());
                    findViewById(R.id.llFragmentContainer).requestFocus();
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            };
            mRDrawerLayout.setDrawerListener(myRightDrawerListener);

        } else {
            // With the native right drawer disabled, the drawer layout stays locked closed.
            mRDrawerLayout = findViewById(R.id.drawer_layout);
            mRDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The launching intent is handled only after every tab fragment exists.
        startNewIntent(getIntent(), true);
        // First install shows onboarding; otherwise missing credentials open the login screen.
        if (firstInstall)
            openOnboardingFragment();
        if (!loginCredentialSaved && !firstInstall)
            openLogin();



        if (loginCredentialSaved && !firstInstall) {
            ConvoInstanceFactory.getInstance(this).getMixpanelEventManager().initMixPanelBatchTask();
        }
        // This is the deferred login for the SSO case that had no valid cached session.
        if (isLoginRequired) {
            ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().login();
        }
        initOverlayComponents();

        ConvoInstanceFactory.getInstance(this).getMixpanelEventManager().initMixPanelBatchTask();
        UIUtils.initializeValues();
        permissionUtils = new PermissionUtilsMap(ConvoMain.this);
        // The Google API client is built only when Play Services are available.
        if (checkPlayServices()) {
            // Building the GoogleApi client
            buildGoogleApiClient();
        }


        showOverlayScreen();


        final String action = getIntent().getAction();
        final Uri data = getIntent().getData();
        scheduleJobForPdfFilesDeletion();

        permissionsArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionsArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        // While offline, the notification badge is filled from the cached count.
        if (!instance.getNetworkConnectivityManager().isConnected()) {
            instance.getNotificationCenterManager().getCachedNotificationCount();
        }

        // Defaults to false when the activity was not started from the splash screen.
        isFromSplash = getIntent().getBooleanExtra(SplashActivity.ISFROMSPLASH, false);

        // Listens for location providers being switched on or off.
        this.registerReceiver(mLocationProviderChangeReceiver, new IntentFilter(
                android.location.LocationManager.
                        PROVIDERS_CHANGED_ACTION));

    }

    private boolean defaultViewActive() {
        // All three links must be non-null. When any is null, defaultViewName returns an empty
        // string.
        return ConvoInstanceFactory.getInstance().getAppSessionManager() != null
                && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() != null
                && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view() != null;
    }

    private String defaultViewName() {
        if (defaultViewActive()) {
            return ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view().getOption_value();
        }
        return "";
    }

    private void setDefaultView() {
        // Runs at most once per applied default view. Only the paths that set defaultViewApplied
        // stop later calls.
        if (defaultViewApplied) {
            return;
        }
        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // With no session, login data or default view, the feeds tab is selected and the fragment
        // at currentViewIndex is shown.
        if (ConvoInstanceFactory.getInstance().getAppSessionManager() == null || ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() == null || ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view() == null) {
            setCurrentSelectedTabTag("VIEW_FEEDS");
            setVisibleFragment(fragmentTransaction, currentViewIndex);
        } else {
            DefaultViewLoginModel defaultViewLoginModel = ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view();
            activeTabId = swithtoSelectedView(defaultViewLoginModel);
            // "feed" needs no filter. Switching the tab in swithtoSelectedView is enough, so it is
            // marked applied here.
            if (defaultViewLoginModel.getOption_value().equalsIgnoreCase("feed")) {
                defaultViewApplied = true;
            }
            if (defaultViewLoginModel.getOption_value().equalsIgnoreCase("atmentions")) {
                applyFilter("direc");
                defaultViewApplied = true;
                isSelectedTabChanged = false;
            } else if (defaultViewLoginModel.getOption_value().equalsIgnoreCase("custom")) {
                isSelectedTabChanged = false;
                if ("group".equalsIgnoreCase(defaultViewLoginModel.getCustom_value_type())) {
                    String id = defaultViewLoginModel.getCustom_value();
                    if (id != null) {
                        if (defaultViewApplied) {
                            return;
                        }
                        applyFilter(defaultViewLoginModel.getCustom_value_name(), id, null);
                        defaultViewApplied = true;
                    }
                } else if ("user".equalsIgnoreCase(defaultViewLoginModel.getCustom_value_type())) {
                    String user_uuid = defaultViewLoginModel.getCustom_value();
                    if (user_uuid != null) {
                        applyFilterUser(defaultViewLoginModel.getCustom_value_name(), user_uuid);
                        defaultViewApplied = true;
                    }
                } else if (defaultViewLoginModel.getCustom_value_type().equalsIgnoreCase("hashtag")) {

                    isSelectedTabChanged = false;
                    // new Handler() binds to the Looper of the calling thread, so the delayed
                    // filter runs on that thread.
                    final Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // the stored hashtag value starts with '#', which is stripped
                            applyHashTagFilter(defaultViewLoginModel.getCustom_value().substring(1));
                            defaultViewApplied = true;
                        }
                    };
                    // The hashtag filter runs 1000 ms later. defaultViewApplied stays false until
                    // then, so calls within that second are not blocked by the guard.
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    }

    private void scheduleJobForPdfFilesDeletion() {
        JobScheduler jobScheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName serviceComponent = new ComponentName(this, PdfGalleryFilesDeletionService.class);
        // Scheduling again with the same job id replaces the existing job instead of adding
        // another. Interval: TimeUnit.DAYS.toMillis(1) = 86,400,000 ms.
        JobInfo jobInfo = new JobInfo.Builder(121472, serviceComponent)
                .setPeriodic(TimeUnit.DAYS.toMillis(1))
                .setPersisted(true)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    private boolean switchNetworkIfrequired(Intent intent) {
        String targetAccountId = intent.getStringExtra("accountId");
        // Switching happens only when the intent carries a non-empty accountId that differs from
        // the current account. restartIntentOnLogin is static and is only ever set to true here.
        boolean switchingAccount = !TextUtils.isEmpty(targetAccountId) && switchNetworkIfrequired(targetAccountId);
        if (switchingAccount) {
            restartIntentOnLogin = true;
        }
        switchingNetworkAsRequired = switchingAccount;
        return switchingAccount;
    }

    private boolean switchNetworkIfrequired(String targetAccId) {
        ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(ConvoMain.context);
        AppSessionManager appSessionManager = convoInstanceFactory.getAppSessionManager();
        // The UI is reset before logout: upload container hidden, news feed tab selected, all tab
        // stacks cleared, notification counter reset. Only then is the session logged out to the
        // target account.
        if (!TextUtils.isEmpty(targetAccId) && appSessionManager != null && !targetAccId.equals(appSessionManager.getAccountId())) {
            hideUploadContainer(true);
            changeActiveViewInTab(Tab.NewsFeed);
            clearFragmentsStack();
            NotificationCenterManager notificationCenterManager = convoInstanceFactory.getNotificationCenterManager();
            if (notificationCenterManager != null) {
                notificationCenterManager.resetCounter();
            }
            appSessionManager.logout(targetAccId);
            return true;
        }
        return false;
    }

    private void initOverlayComponents() {
        overlayLayout = findViewById(R.id.main_overlay_layout);
        ImageView settingsPanelBtn = findViewById(R.id.overlay_settings_panel_btn);
        ImageView inviteBtn = findViewById(R.id.overlay_invite_btn);
        settingsPanelBtn.setOnClickListener(settingsPanelOveralyOnClickListener);
        inviteBtn.setOnClickListener(inviteOverlayOnClickListener);
        RadioGroup radioGroup = findViewById(R.id.overlay_navbar_bottom);
        radioGroup.setOnCheckedChangeListener(navBarOverlayOnCheckedChangeListener);
        Button gotItBtn = findViewById(R.id.overelay_got_it_btn);
        gotItBtn.setBackgroundDrawable(ThemeUtil.getDrawableColor(getActivity(), ContextCompat.getDrawable(getActivity(), R.drawable.text_button_drawable_blue_rounder_corners)));
        gotItBtn.setOnClickListener(overlayGotItOnClickListner);
        applyStylesOnOverlay();
    }

    private void hideInviteOverlayButton(boolean hide) {
        // Hides only. Passing false leaves the current visibility as it is.
        if (hide) {
            findViewById(R.id.overlay_invite_btn).setVisibility(View.GONE);
            findViewById(R.id.invite_overlay_text).setVisibility(View.GONE);
            findViewById(R.id.invite_overlay_line).setVisibility(View.GONE);
        }
    }

    private void updateDrawerData() {
        updateSettingsData();
        leftNavDrawerListAdapter.updateListsAfterLogin();
        // The adapter is attached only when the list has none. After that, or when leftDrawerLV is
        // null, only notifyDataSetChanged is called.
        if (leftDrawerLV != null && leftDrawerLV.getAdapter() == null) {
            leftDrawerLV.setAdapter(leftNavDrawerListAdapter);
        } else {
            leftNavDrawerListAdapter.notifyDataSetChanged();
        }
    }

    private void initUserGroupCallbacks() {
        // Each callback is created once and reused. removeUserGroupListeners then unregisters the
        // same instance that addUserGroupListeners registered.
        if (userManagerCallback == null) {
            userManagerCallback = new AbstractUserManagerCallback() {
                @Override
                public void didReady(UserManager userManager) {
                    loadCommentsFromCache();
                    if (userManager.getThisUser() != null && LoginInformation.getCurrentLoginData() != null) {
                        updateDrawerData();
                    }
                    redoDirectShareIntent();
                }

                @Override
                public void loginUserUpdated(User user) {

                    ArrayList<AccountRewardsData> rewardPoints = new ArrayList<>();
                    // Only awards flagged for animation are collected. If none are, no dialog is
                    // shown.
                    for (AccountRewardsData data : user.getAwardsArray()) {
                        if (data.isAnimate()) {
                            rewardPoints.add(data);
                        }
                    }

                    if (rewardPoints.size() > 0) {
                        // Dialog work is posted to the main thread. Any dialog still showing is
                        // dismissed first, so at most one confetti dialog is open.
                        ConvoInstanceFactory.getInstance().getMainThread().post(() -> {
                            if (confettiDialog != null) confettiDialog.dismiss();
                            confettiDialog = new ConfettiDialog(ConvoMain.context, rewardPoints);
                            confettiDialog.show();

                        });
                    }
                }
            };

        }

        if (groupManagerListener == null) {
            groupManagerListener = new GroupManagerListenerAdapter() {
                @Override
                public void groupsDidUpdate(GroupManager groupManager, List<Group> added, List<Group> deleted, List<Group> updated, String revisionNumber) {
                    if (LoginInformation.getCurrentLoginData() != null) {
                        updateDrawerData();
                    }

                }

                @Override
                public void didReady(GroupManager groupManager) {
                    loadCommentsFromCache();
                    if (LoginInformation.getCurrentLoginData() != null) {
                        updateDrawerData();
                    }
                }

                @Override
                public void onGroupDetailsUpdateResult(GroupManager groupManager, String groupId, boolean success, GroupDetailUpdateRequest detailUpdateRequest) {
                    // The feed is re-polled only after a successful group change. Failures leave
                    // it untouched.
                    if (success) {
                        pollForFeed();
                    }
                }

                @Override
                public void onLeaveGroupResult(GroupManager groupManager, String groupId, String errorMsg, boolean success) {
                    if (success) {
                        pollForFeed();
                    }
                }

                @Override
                public void onDeleteGroupResult(GroupManager groupManager, String groupId, boolean success) {
                    if (success) {
                        pollForFeed();
                    }
                }
            };
        }
    }

    private void addUserGroupListeners() {
        ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().registerListener(userManagerCallback);
        ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().registerListener(groupManagerListener);
    }

    private void removeUserGroupListeners() {
        // Unregistering is skipped entirely when the XMPP context is not ready.
        if (ConvoInstanceFactory.isXmppContextReady()) {
            ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().unregisterListener(userManagerCallback);
            ConvoInstanceFactory.getInstance(ConvoMain.context).getGroupManager().unregisterListener(groupManagerListener);
        }
    }

    public void addFragmentToStack(Fragment fragment) {
        // Needs a stack for currentSelectedTabTag already in fragmentsStack. The tag must be set
        // and the stack created before this call.
        fragmentsStack.get(ConvoMain.currentSelectedTabTag).add(fragment);
    }

    public static Class getCurrentFragment() {
        // Type of the fragment getLastFragment resolves, using the static activity reference.
        return context.getLastFragment().getClass();
    }

    public Fragment getPreviousFragment(int index) {
        List<Fragment> fragmentStack = fragmentsStack.get(ConvoMain.currentSelectedTabTag);
        if (fragmentStack != null) {
            if (fragmentStack.size() >= index) {
                // index counts from the top: 1 is the last fragment, 2 the one below it. With 3
                // fragments, index 3 gives position 0. An index above the size gives null.
                return fragmentStack.get(fragmentStack.size() - index);
            }
        }

        return null;
    }

    //If we need to see the last fragment of the curent tag or previous tag
    public Fragment getLastFragment() {
        // Lookup order: top of the current tab's stack; if that stack is empty, top of the chats
        // stack. If there is no stack for the tag: with a null tag, the previous tag's stack, or
        // the feeds stack when that is null too. For a known tag, a new stack is built with a
        // fresh root fragment.
        List<Fragment> fragmentStack = fragmentsStack.get(currentSelectedTabTag);
        if (fragmentStack != null) {
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            } else {
                // Assumes a chats stack exists whenever the current tab's stack is empty.
                fragmentStack = fragmentsStack.get("VIEW_CHATS");
                if (fragmentStack.size() > 0) {
                    return fragmentStack.get(fragmentStack.size() - 1);
                }
            }
        } else if (currentSelectedTabTag == null) {
            if (previousSelectedTabTag != null) {
                fragmentStack = fragmentsStack.get(previousSelectedTabTag);
                if (fragmentStack.size() > 0) {
                    return fragmentStack.get(fragmentStack.size() - 1);
                }
            } else {
                fragmentStack = fragmentsStack.get("VIEW_FEEDS");
                if (fragmentStack.size() > 0) {
                    return fragmentStack.get(fragmentStack.size() - 1);
                }
            }
        } else if ("VIEW_FEEDS".equals(currentSelectedTabTag)) {
            // The stack is created and the tag set before addFragmentToStack, which looks up the
            // stack by the current tag.
            createStackForTab("VIEW_FEEDS");
            setCurrentSelectedTabTag("VIEW_FEEDS");
            ConvoWebViewFragment feedFragment = new ConvoWebViewFragment();
            feedFragment.setFeedActionListener(feedActionListener);
            feedFragment.setConvoLinkMovementMethodListener(this);
            mFeedViewFragment = feedFragment;
            feedFragment.setFeedManagerListenerMain(this);
            feedFragment.setArguments(getIntent().getExtras());
            addFragmentToStack(mFeedViewFragment);
            fragmentStack = fragmentsStack.get("VIEW_FEEDS");
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            }

        } else if ("VIEW_CHATS".equals(currentSelectedTabTag)) {
            setCurrentSelectedTabTag("VIEW_CHATS");
            createStackForTab("VIEW_CHATS");
            mChatsFragment = new ChatsListFragment();
            addFragmentToStack(mChatsFragment);
            fragmentStack = fragmentsStack.get("VIEW_CHATS");
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            }
        } else if ("VIEW_STARRED".equals(currentSelectedTabTag)) {
            setCurrentSelectedTabTag("VIEW_STARRED");
            createStackForTab("VIEW_STARRED");
            PostSearchFilterWrapper postSearchFilterWrapper = SearchUtil.createFilterWrapper("in", "starred", "starred", "Starred");
            staredPostsFragment = new ConvoFilteredWebViewFragment();
            staredPostsFragment.hideBackBtn(true);
            staredPostsFragment.setConvoLinkMovementMethodListener(this);
            staredPostsFragment.setFeedActionListener(feedActionListener);
            staredPostsFragment.setPostSearchFilterWrapper(postSearchFilterWrapper);
            staredPostsFragment.setRunOnDismiss(null);
            addFragmentToStack(staredPostsFragment);

            fragmentStack = fragmentsStack.get("VIEW_STARRED");
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            }
        } else if ("VIEW_SEARCH".equals(currentSelectedTabTag)) {
            // A search tag with no stack is resolved to the chats tab. The tag is switched to
            // VIEW_CHATS and a new chats stack is built.
            setCurrentSelectedTabTag("VIEW_CHATS");
            createStackForTab("VIEW_CHATS");
            mChatsFragment = new ChatsListFragment();
            addFragmentToStack(mChatsFragment);

            fragmentStack = fragmentsStack.get("VIEW_CHATS");
            if (fragmentStack.size() > 0) {
                return fragmentStack.get(fragmentStack.size() - 1);
            }
        }
        return null;
    }

    public void setCurrentSelectedTabTag(String tabTag) {
        ConvoMain.currentSelectedTabTag = tabTag;
    }

    public void createStackForTab(String tabTag) {
        List<Fragment> tabStack = new ArrayList<>();
        // Any stack already held for this tag is replaced with an empty list, and its fragments
        // are dropped from the map.
        fragmentsStack.put(tabTag, tabStack);
    }

    public static void postToHandler(Runnable runnable) {
        // While context is null the runnable is dropped silently, not queued.
        if (context != null) {
            getMainHandler().post(runnable);
        }
    }

    public static void postDelayedToHandler(Runnable runnable, int delayInMilliSeconds) {
        if (context != null) {
            getMainHandler().postDelayed(runnable, delayInMilliSeconds);
        }
    }

    public void initXMPPSettings() {
        // The receiver is registered before the bind. BIND_AUTO_CREATE starts XMPPService if it is
        // not already running.
        registerReceiver();
        Intent serviceIntent = new Intent("com.synodor.android.action.CONNECT");
        serviceIntent.setPackage(getPackageName());
        serviceIntent.setClass(this, XMPPService.class);
        bindService(serviceIntent, mMainServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // isUiHidden is only ever set to true here. At critical level only Fresco's memory caches
        // are cleared.
        if (level == TRIM_MEMORY_UI_HIDDEN)
            isUiHidden = true;
        else if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.d("ConvoChat:ConvoMain:onTrimMemory", "Critical memory");
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.clearMemoryCaches();
        }
    }

    public void goHome() {
        // The feed counter is reset whenever the feed fragment is added. It is scrolled to the top
        // only while visible.
        if (mFeedViewFragment != null && mFeedViewFragment.isAdded()) {
            if (mFeedViewFragment.isVisible()) {
                mFeedViewFragment.scrollFeedToTop();
            }
            resetFeedCounter();
        }
    }

    private void resetSearchState() {
        // The search tab stack is cleared first, then the search fragment's current search, if
        // that fragment exists.
        clearTabStack(Tab.Search, true);
        if (mSearchFragment != null) {
            mSearchFragment.clearCurrentSearch();
        }

    }

    private void registerIntents() {
        IntentFilter intentFilter = new IntentFilter("com.synodor.android.action.XMPP.CONNECTION_CHANGED");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        try {
            // Registration failures are printed and swallowed, so the activity carries on without
            // the receiver.
            registerReceiver(mXmppreceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent, true);
        // Reads getIntent(). After handleNotificationIntent this is the new intent, except for a
        // call intent, where the earlier intent remains.
        isFromSplash = getIntent().getBooleanExtra(SplashActivity.ISFROMSPLASH, false);
    }

    void handleNotificationIntent(Intent intent, boolean fromNew) {
        // Call intents skip everything below. The activity's intent is not replaced and no account
        // switch is attempted.
        if (!checkForCallIntent(intent)) {
            setIntent(intent);
            // While an account switch is under way, the intent is not started here.
            if (!switchNetworkIfrequired(intent)) {
                startNewIntent(intent, fromNew);
            }
            adjustOnConfigurationChanged();
        }
    }

    private boolean checkForCallIntent(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            switch (action) {
                case "CALL_INCOMING":
                case "CALL_ACCEPTED":
                case "CALL_OUTGOING":

                    Log.i("ConvoMainCall", "ConvoMainCallFunction called");
                    Intent newIntent = new Intent(this, CallingActivity.class);

                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);

                    startActivity(newIntent);
                    return true;
            }

        }
        return false;
    }

    public static boolean isFromIntent() {
        return isFromIntent;
    }

    private void startNewIntent(Intent intent, boolean checkPushType) {

        LoginResponse loginResponse = LoginInformation.getCurrentLoginResponse();
        if(intent == null || intent.getBooleanExtra("used", false)) return;
        if(getLastFragment() instanceof PinPostFragment && !isShareAction(intent)){
            return;
        }

        if (getLastFragment() instanceof DefaultViewSelectionFragment &&
                LoginInformation.getCurrentLoginData() != null &&
                        LoginInformation.getCurrentLoginData().getDefault_view() == null) {
            return;
        }

        if (loginResponse == null || "0".equals(loginResponse.isLoggedIn) || loginResponse.isLoggedIn.isEmpty()) {
            return;
        }
        if (topContainer != null && topContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) !=0 ) {
            // Launched from history, don't handle the intent again.
            return;
        }
        if ("appUpdate".equals(intent.getStringExtra("type"))) {
            processAppUpdateIntent(intent.getExtras());
            intent.putExtra("used", true);
            return;
        }
        String linkToOpen = null;
        if (null != intent.getData()) {
            linkToOpen = intent.getData().toString();
        }
        closeDrawers();

        if (linkToOpen != null) {

            if (linkToOpen.contains("/v1/")) {
                linkToOpen = UrlUtils.getConvoSchemedWelrelorLink(linkToOpen);
            }
            if (linkToOpen.contains("eti") && UrlUtils.isWelrelorLink(linkToOpen)) {
                WebView webView = new WebView(ConvoMain.context);
                final String _intentUrl = linkToOpen;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(_intentUrl);
                    }
                });
            }

            if (linkToOpen.startsWith(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getExternalLoginUrlPrefix1(this))
                    || linkToOpen.startsWith(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getExternalLoginUrlPrefix2(this))
                    || linkToOpen.startsWith(getResources().getString(R.string.external_login_url_prefix_3))) {
                handleSendLoginURL(linkToOpen);
                return;
            } else if (linkToOpen.startsWith(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getExternalSignUpUrlPrefix1(this))
                    || linkToOpen.startsWith(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getExternalSignUpUrlPrefix2(this))) {
                handleSignUpURL(linkToOpen);
                return;
            } else if (UrlUtils.isWelrelorLink(linkToOpen)) {
                if (!mIsLoggedIn) {
                    restartIntentOnLogin = true;
                    return;
                } else if (null != currentNewPostfragment && !linkToOpen.contains("VIEW_COMPOSE")) {
                    restartIntentOnComposeFinish = true;
                    currentNewPostfragment.cancel(true);
                    return;
                }
                else {
                    MixPanelEventSender.sendClickExternalLinkEvent();

                    try {
                        handleIsWelrelorLink(null, linkToOpen);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Unknown welrelor link:" + linkToOpen, e);
                    }
                    return;
                }
            } else {
                Log.v("MixPanelIssues", "Link from browser shared");
            }


        }


        // Notification extras
        String feedIdFromIntent = intent.getStringExtra("feedID");

        String resourceID = intent.getStringExtra("resourceID");
        String resourceType = intent.getStringExtra("resourceType");
        String cid = intent.getStringExtra("cid");
        String cb = intent.getStringExtra("cb");
        String notificationAction = intent.getStringExtra("notificationAction");
        int notificationId = intent.getIntExtra("notificationId", 0);
        String eventNotificationUserKey = intent.getStringExtra("notificationKey");

        if (feedIdFromIntent != null && resourceID != null && resourceType != null) {
            findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
            isFromIntent = true;
            dismissReel();

            StatusBarNotification.getInstance(this).clearFeedNotification(this, eventNotificationUserKey);
            if (!mJSCodeLoaded) {
                restartIntentOnJSCodeLoaded = true;
                return;
            }
            DialogsUtil.dismissAllDialogs();
            final String linkD = intent.getStringExtra("data");
            String tapInAppNotification = intent.getStringExtra("Tap On Inapp Notification For Other Networks");
            String notificationType = "";

            if (!TextUtils.isEmpty(cid)) {
                notificationType = "Comment";
            } else if (ResourceUtils.isNote(resourceType)) {
                notificationType = "Message";
            } else if (ResourceUtils.isLink(resourceType)) {
                notificationType = "Link";
            }

            if (tapInAppNotification != null) {

                MixPanelEventSender.sendInAppChatNotificationEvent(
                        "Tap On Inapp Notification For Other Networks", intent.getStringExtra("Tap On Inapp Notification For Other Networks"));
            } else {

                if (checkPushType) {

                    if (!notificationType.isEmpty()) {
                        MixPanelEventSender.sendPushNotificationEvent(notificationType);
                    }
                }
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openResourceFromExternal(feedIdFromIntent, resourceID, resourceType, null, cid, cb, false, getCurrentTab(), false, false, notificationAction, false, false, false, null, linkD, null, null);
                }
            }, 1000);



            save(R.id.btn_feedview);
            return;
        } else {
            String chatIdFromIntent = intent.getStringExtra(getResources().getString(R.string.chat_id_key));
            if (chatIdFromIntent != null) {   // opened from a chat notification or chat link
                findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                isFromIntent = true;
                dismissReel();

                if (!mIsLoggedIn) {
                    restartIntentOnLogin = true;
                    notificationChatId = chatIdFromIntent;
                    return;
                } else if (null != currentNewPostfragment) {// compose in progress
                    restartIntentOnComposeFinish = true;
                    currentNewPostfragment.cancel(true);
                    return;
                }

                String tapInAppNotification = intent.getStringExtra("Tap On Inapp Notification For Other Networks");

                if (tapInAppNotification != null) {

                    MixPanelEventSender.sendInAppChatNotificationEvent(
                            "Tap On Inapp Notification For Other Networks", intent.getStringExtra("Tap On Inapp Notification For Other Networks"));
                } else {

                    if (checkPushType) {

                        MixPanelEventSender.sendPushNotificationEvent("Chat");
                    }
                }
                Chat selectedChat;
                Map<String, String> data = new HashMap<>();
                String json = intent.getStringExtra("errorData");

                data.put("chatId", chatIdFromIntent);
                data.put("errorData", json);

                ConvoInstanceFactory convoInstanceFactory = ConvoInstanceFactory.getInstance(this);
                ChatManager chatManager = convoInstanceFactory.getChatManager();

                if (intent.getBooleanExtra("isFromExternalIntent", false)) //Called when open chat with user
                {
                    String userId = intent.getStringExtra("userId");
                    if (TextUtils.isEmpty(userId)) {
                        selectedChat = null;
                    } else {
                        selectedChat = chatManager.getChat(chatIdFromIntent);
                        if (null == selectedChat) {
                            User user = convoInstanceFactory.getUserManager().getUserFromId(userId);
                            if (null == user) {
                                restartIntentOnUsersLoad = true;
                                return;
                            } else {
                                selectedChat = chatManager.startChatWithUser(user);
                            }
                        }
                    }
                } else {
                    selectedChat = chatManager.processRemoteNotification(data, false);
                }
                if (selectedChat == null) {
                    restartIntentOnChatLoad = true;
                    notificationChatId = chatIdFromIntent;
                    return;
                } else {
                    openChatsInStackMap.put("chatId", chatIdFromIntent);
                }

                DialogsUtil.dismissAllDialogs();

                if (this.currentNewPostfragment != null) {
                    this.currentNewPostfragment.finish();
                    this.currentNewPostfragment = null;
                }

                String type = intent.getType();
                List<String> fileUris = null;
                List<String> extraText = null;
                try {
                    if ("text/plain".equals(type)) {
                        extraText = getTextsListFromIntent(intent);
                    } else if (intent.getAction().equals(Intent.ACTION_SEND) ||
                            intent.getAction().equals(Intent.ACTION_SEND_MULTIPLE)) {
                        fileUris = getFilesUrisListFromIntent(intent);
                    }
                } catch (Exception e) {
                    // Open the chat without shared content
                    extraText = null;
                }
                Handler clearNotificationHandler = new Handler();
                startNewChat(chatIdFromIntent, "reply".equals(notificationAction), fileUris, extraText);
                return;
            } else {
                if ("chat".equals(resourceType)) {
                    findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                    isFromIntent = true;
                    dismissReel();

                    if (!mIsLoggedIn) {
                        restartIntentOnLogin = true;
                        return;
                    } else if (null != currentNewPostfragment) {
                        restartIntentOnComposeFinish = true;
                        currentNewPostfragment.cancel(true);
                        return;
                    } else {
                        changeActiveView(Tab.Chats, true);
                    }
                } else if ("feed".equals(resourceType)) {
                    findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                    isFromIntent = true;
                    dismissReel();
                    if (mIsLoggedIn) {
                        if (null != currentNewPostfragment) {
                            restartIntentOnComposeFinish = true;
                            currentNewPostfragment.cancel(true);
                            return;
                        } else {
                            changeActiveView(Tab.NewsFeed, true);
                        }
                    }
                }

                String action = intent.getAction();
                String type = intent.getType();

                if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && type != null) {
                    findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                    isFromIntent = true;
                    dismissReel();
                    try {
                        if ("text/plain".equals(type)) {
                            // Handle intents with text ...
                            if (intent.getBooleanExtra("specialEventNotification", false)) {
                                openNewPostDirectedTo(null, Collections.singletonList(intent.getStringExtra(Intent.EXTRA_TEXT)));
                            } else {
                                handleSendTextImage(intent, false);
                            }
                        } else {
                            handleSendTextImage(intent, true);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "type: " + type + "\n" + e.getMessage(), e);
                    }
                } else {
                    if (!mIsLoggedIn) {
                        restartIntentOnLogin = true;
                        return;
                    }
                    if (!mJSCodeLoaded) {
                        restartIntentOnJSCodeLoaded = true;
                        return;
                    }
                    String welrelorLink = intent.getStringExtra("welrelor_link");
                    if (welrelorLink != null) {
                        findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
                        isFromIntent = true;
                        dismissReel();

                        openWelrelorLink(welrelorLink);
                        intent.removeExtra("welrelor_link");
                    }
                    //Check And Handle Intercom Push Message
                    IntercomUtils.handlePushMessage();
                }
                intent.putExtra("used", true);

            }
        }
    }

    private void processAppUpdateIntent(Bundle intentBundle) {
        String appVersion = context.getResources().getString(R.string.native_version);
        long expectedVersion = AppUpdateHelper.parserExpectedVersion(intentBundle);
        long currentVersion = Long.parseLong(appVersion);
        if (expectedVersion == 0 || currentVersion < expectedVersion) {
            showAppUpdateFragment(AppUpdateHelper.parseAppUpdateInfo(intentBundle), true);
        }
    }

    public void pollForFeedOnUiThread() {
        UIUtils.safeRunOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                pollForFeed();
            }
        });
    }

    public static void poll() {
        if (isApplicationInValidState()) {
            context.pollForFeed();
        }
    }

    public void pollForFeed() {
        if (null != ConvoInstanceFactory.getInstance(this).getFeedManager()) {
            ConvoInstanceFactory.getInstance(this).getFeedManager().feedItemsChanged();
        }
    }

    public void openWelrelorLink(String welrelorLink) {
        handleIsWelrelorLink(null, welrelorLink);
    }

    public static void handleWelrelorLink(String link, Runnable exitFullScreenVideo, String type) {
        if (ConvoMain.context != null && !ConvoMain.context.isFinishing()) {
            try {
                ConvoMain.context.handleIsWelrelorLink(null, link, exitFullScreenVideo, type, false);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception while processing scrybelink: " + link, e);
                e.printStackTrace();
            }
        }
    }

    public static void handleWelrelorLink(String link, ConvoMain.Tab tab) {
        if (ConvoMain.context != null) {
            ConvoMain.context.openWelrelorLink(link);
        }
    }

    void handleSendLoginURL(final String url) {
        if (null != url) {
            UIUtils.safeRunOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "handleSendLoginURL. " + url);
                    String userHandle = url.substring(url.indexOf("?e=") + 3);
                    if (url.indexOf("?e=") == -1) {
                        userHandle = "";
                    }
                    try {
                        userHandle = URLDecoder.decode(userHandle, "UTF-8");
                    } catch (Exception e) {
                    }
                    Log.d(LOG_TAG, "handleSendLoginURL. " + userHandle);
                    // Check if we are loggedin already
                    AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(context).getAppSessionManager();
                    if (appSessionManager.isLoggedIn()) {
                        appSessionManager.logout();
                        appSessionManager.saveUserEmail(userHandle);
                        reloadneeded = true;
                    } else {
                        appSessionManager.saveUserEmail(userHandle);

                        clearTabStack(getCurrentTab(), true);
                        openLoginFragment();
                    }

                }
            });
        }
    }

    public void handleSignUpURL(final String welrelorLink) {
        handleSignUpURL(welrelorLink, null);
    }

    public void handleSignUpURL(final String welrelorLink, final ConvoSignupWebViewFragment.SignupCallbacks callbacks) {
        if (null != welrelorLink) {
            UIUtils.safeRunOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    ConvoSignupWebViewFragment fragment = new ConvoSignupWebViewFragment();
                    fragment.setCallbacks(callbacks);
                    fragment.setStartingURL(welrelorLink);
                    ConvoMain.this.addAndShowFragmentInTab(fragment);
                }
            });
        }
    }

    public void handleSsoSignIn() {
        ConvoInstanceFactory convoInstance = ConvoInstanceFactory.getInstance(context);
        AppSessionManager sm = convoInstance.getAppSessionManager(); //check for SSO pending request

        sm.setIsSsoLoginPending(true);
        handleSsoSignIn(false, null);
    }

    public static void openLoginUrl(final String loginURL, final ConvoSignupWebViewFragment.UrlLoginListener callback) {
        if (context != null) {
            UIUtils.safeRunOnUiThread(context, new Runnable() {
                @Override
                public void run() {
                    ConvoSignupWebViewFragment fragment = new ConvoSignupWebViewFragment();
                    fragment.setStartingURL(loginURL);
                    fragment.setUrlLoginListener(callback);
                    context.addAndShowFragmentInTab(fragment);
                }
            });
        }
    }

    public static void handleSsoSignIn(boolean addToBackStack, String networkUrl) {
        if (context != null)
            context.openSsoSignIn(addToBackStack, networkUrl);
    }

    public void openSsoSignIn(boolean addToBackStack, String networkUrl) {
        openSsoSignIn(addToBackStack, networkUrl, null);
    }

    public void openSsoSignIn(final boolean isFromLoginScreen, final String networkId,
                              final String idpUrl) {
        // The pending flag is set before the UI work is queued. It is cleared only when the signup
        // page's login button reports back.
        ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().setIsSsoLoginPending(true);
        UIUtils.safeRunOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                ConvoSignupWebViewFragment signUpWebViewFragment
                        = new ConvoSignupWebViewFragment();
                signUpWebViewFragment.setIsSsoLogin(true);
                signUpWebViewFragment.setIsFromLoginScreen(isFromLoginScreen);
                signUpWebViewFragment.setCallbacks(new ConvoSignupWebViewFragment.SignupCallbacks() {
                    @Override
                    public void loginBtnPressedFromSignup(boolean isFromSignInSso) {
                        ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().setIsSsoLoginPending(false);
                        // Pressing login from the signup page logs out, unless it came from the
                        // SSO sign-in itself.
                        if(!isFromSignInSso) {
                            appLoggedOut(true, null, true);
                        }
                    }
                });

                String startingUrl;
                // Without an IdP URL, the first SSO URL is the default. A non-blank networkId
                // replaces it with the second URL used as a format string filled with networkId.
                if(TextUtils.isEmpty(idpUrl)) {
                    startingUrl = LoginInformation.getCurrentLoginResponse().getLogInFailureData().getSSOSignInUrl1(ConvoMain.this);

                    if (!StringUtil.isBlank(networkId)) {
                        startingUrl = String
                                .format(LoginInformation.getCurrentLoginResponse().getLogInFailureData().getSSOSignInUrl2(ConvoMain.this), networkId);
                    }
                }else{
                    startingUrl = idpUrl;
                }

                signUpWebViewFragment.setStartingURL(startingUrl);
                // The flag is raised only when SSO is opened from outside the login screen.
                if(!isFromLoginScreen) {
                    isSSoLoginRequire = true;
                }
                addAndShowFragmentInTab(signUpWebViewFragment);
            }
        });
    }

    // Share Intent: receiving one or more stream URIs
    private List<String> getFilesUrisListFromIntent(Intent intent) {
        List<String> mImageUris = new ArrayList<>();
        // Returns an empty list when there is no EXTRA_STREAM. With ACTION_SEND_MULTIPLE every
        // item is cast to Uri.
        if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            ArrayList<Parcelable> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            for (Parcelable item : imageUris) {
                mImageUris.add(((Uri) item).toString());
            }
        } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            mImageUris.add(imageUri.toString());
        }
        return mImageUris;
    }

    private List<String> getTextsListFromIntent(Intent intent) {
        // Always holds exactly one entry, the EXTRA_TEXT value as received.
        List<String> mTexts = new ArrayList<>();
        String textShared = intent.getStringExtra(Intent.EXTRA_TEXT);
        mTexts.add(textShared);
        return mTexts;
    }

    void handleSendTextImage(Intent intent, boolean isImage) {

        List<String> shares;
        if (isImage) {
            Log.v("MixPanelIssues", "Image shared");
            // The image event is sent before the stream list is read, so it fires even when no URI
            // is found.
            MixPanelEventSender.sendAppLaunchThroughOpenInEvent("Image", "Gallery");
            shares = getFilesUrisListFromIntent(intent);
        } else {
            shares = getTextsListFromIntent(intent);
        }

        if(shares.size() > 0) {
            boolean isSharedFromTwitterApp = false;
            String sharedData;
            for (int i = 0; i < shares.size(); i++) {
                final Pattern pattern = Pattern.compile("(^check out )(.+)( tweet: )", Pattern.CASE_INSENSITIVE);
                sharedData = shares.get(i);
                Matcher m = pattern.matcher(sharedData);
                if(m.find()) {
                    int index = m.end();
                    if (index != -1) {
                        shares.set(i, sharedData.substring(index));
                        isSharedFromTwitterApp = true;
                    }
                }

                // Every entry gets a trailing space, whether or not the prefix was stripped.
                shares.set(i, shares.get(i) + " ");
            }

            // Only one tweet event is sent, even when several entries matched the prefix.
            if (isSharedFromTwitterApp) {
                Log.v("MixPanelIssues", "Tweet shared");
                MixPanelEventSender.sendAppLaunchThroughOpenInEvent("Link", "Twitter");
            }

            //Only for LINK
            if (!isSharedFromTwitterApp && !isImage) {
                Log.v("MixPanelIssues", "Plain Link shared");
                MixPanelEventSender.sendBookmarkletEvent("Android");
            }

            // Sharing closes the screen afterwards unless the intent carries a true boolean extra
            // keyed by the prod_package_name string resource.
            shouldCloseAfterSharing = !intent.getBooleanExtra(getString(R.string.prod_package_name), false);
            openNewPostDirectedTo(null, shares);

            // This removes the extra from the activity's own intent from getIntent(), not from the
            // argument, so that intent no longer carries the shared data once the post is opened.
            if (isImage) {
                getIntent().removeExtra(Intent.EXTRA_STREAM);
            } else {
                getIntent().removeExtra(Intent.EXTRA_TEXT);
            }
        }
    }

    public void updateDefaultShareList(final JSONArray jsonArray) {
        try {
            List<DefaultPublishToItem> defaultPublishToItemList = new ArrayList<>();
            int size = jsonArray.length();
            for (int i=0; i<size; i++) {
                // If any entry lacks "type" or "id", getString throws and the catch below skips
                // setDefaultSharingList. In that case nothing is stored, not even the entries
                // already parsed.
                JSONObject defaultPublishToJSONObject = jsonArray.getJSONObject(i);
                String defaultPublishToType = defaultPublishToJSONObject.getString("type");
                // Entries with an empty type are skipped.
                if (defaultPublishToType != null && !defaultPublishToType.isEmpty()) {
                    String defaultPublishToId = defaultPublishToJSONObject.getString("id");
                    DefaultPublishToItem defaultPublishToItem = new DefaultPublishToItem();
                    defaultPublishToItem.setShareTo(defaultPublishToId);
                    defaultPublishToItem.setType(defaultPublishToType);
                    defaultPublishToItemList.add(defaultPublishToItem);
                }
            }

            ConvoInstanceFactory.getInstance(getContext()).getShareBaseManager().setDefaultSharingList(defaultPublishToItemList);
        } catch (Exception e) {
            Log.e("ConvoMain", e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public static void updateDefaultShare(final JSONArray jsonArray) {
        // Nothing happens when no activity instance exists.
        if(context!=null) {
            context.updateDefaultShareList(jsonArray);
        }
    }

    public static void updateUsers(final List<User> users)
    {
        if(isApplicationInValidState()) {
            // The runnable reads the static context when it runs on the main thread, not when it
            // is posted.
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    context.updateUserList(users);
                }
            });
        }
    }

    public void updateUserList(final List<User> users) {
        ConvoInstanceFactory.getInstance(getContext()).getUserManager().syncUsers(users, null, false);
        // The drawer adapter is refreshed only when the native left drawer is enabled.
        if (enableNativeLeftDrawer) {
            leftNavDrawerListAdapter.updateListsAfterLogin();
            leftNavDrawerListAdapter.notifyDataSetChanged();
        }
    }

    public static void updateGroups(final List<Group> groups) {
        if(isApplicationInValidState()) {
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    context.updateGroupList(groups);
                }
            });
        }
    }

    public void updateGroupList(final List<Group> groups) {
        ConvoInstanceFactory.getInstance(getContext()).getGroupManager().syncGroups(groups, false);
        if (enableNativeLeftDrawer) {
            leftNavDrawerListAdapter.updateListsAfterLogin();
            leftNavDrawerListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void goToFeed() {
        changeActiveViewInTab(Tab.NewsFeed);
    }

    //----------------------------------------------------------------------------------------------
    // Searching Resources
    //----------------------------------------------------------------------------------------------
    //region Search resources

    @Override
    public void onSearchQueryApplied(SearchQuery searchQuery, PostSearchFilterWrapper filterWrapper) {
        // After the delay, the results open only if the search fragment is still on top
        final PostSearchFilterWrapper finalFilterWrapper = filterWrapper;
        final SearchQuery finalSearchQuery = searchQuery;
        postDelayedToHandler(new Runnable() {
            @Override
            public void run() {
                if (getLastFragmentInTab(getCurrentTab()) == mSearchFragment) {
                    openSearchFilteredFragment(finalSearchQuery, finalFilterWrapper);
                }
            }
        }, 100);
    }

    @Override
    public void onFragmentCancelled(Fragment fragment, boolean triggerAnimation) {
        // The fragment argument is ignored. A pending web search is cancelled, and the awaiting
        // fragment is always cleared.
        if (mResultAwaitingFragment instanceof ConvoSearchWebViewFragment) {
            ConvoSearchWebViewFragment convoSearchWebViewFragment = (ConvoSearchWebViewFragment) mResultAwaitingFragment;
            convoSearchWebViewFragment.cancelSearch();
        }
        mResultAwaitingFragment = null;
    }

    //endregion

    //--------------------------------------------------------------------------------------------
    // UI
    //--------------------------------------------------------------------------------------------
    //region ui
    public static void setNativeStatus(Boolean isInitializedNative)
    {
        isNativeInitialized = isInitializedNative;
    }

    //endregion

    public void navigateBack() {
        // Precondition: the current tab must have a non-empty stack, because the last element is
        // read unconditionally. Back is forwarded only when the top fragment is visible and is not
        // the tab's root. It must be a ConvoBaseFragment.
        List<Fragment> fragments = fragmentsStack.get(currentSelectedTabTag);
        Fragment topFragment = fragments.get(fragments.size() - 1);
        if (fragments.size() > 1 && topFragment.isVisible()) {
            ((ConvoBaseFragment) topFragment).onBackPressed();
        }
    }

    /**
     * Sends the user to the launcher with a home intent. The activity itself is not finished.
     */
    public static void pauseApplication(AppCompatActivity context) {

        Intent i=new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_HOME);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(i);

    }

    public static void exitApplication(AppCompatActivity context) {
        Log.d(ConvoMain.class.getSimpleName(), "exitApplication andoid application");
        // The flag is set before finish() so that teardown code reading it sees the app as ending.
        appEnding = true;
        context.finish();
    }

    //--------------------------------------------------------------------------------------------
    // Notification Polling
    //--------------------------------------------------------------------------------------------
    //region notification polling methods

    public static void pollForNotification() {
        // Nothing happens when no activity instance exists. The poll itself runs on the UI thread.
        if(context!=null){
            context.pollForNotification(false);
        }
    }

    //endregion

    public void webViewLoginCredentials(final String email, final String password, final String sNSAccountId) {
        Log.d(LOG_TAG, "webViewLoginCredentials");

        // The flag is set on the calling thread, before the UI work runs.
        mWebLoginCredentialReceived = true;
        UIUtils.safeRunOnUiThread(ConvoMain.this, new Runnable() {
            @Override
            public void run() {
                // Credentials are acted on only while the session manager reports a first install.
                if(ConvoInstanceFactory.getInstance(context).getAppSessionManager().isFirstInstall()) {
                    if(UIUtils.isStringValid(email) && UIUtils.isStringValid(password) && UIUtils.isStringValid(sNSAccountId)) {
                        Log.d(LOG_TAG,"Checking to see if login fragment is visible");

                        // The login fragment is closed only if it is attached. The account id is
                        // saved before login starts.
                        if(mConvoLoginFragment != null && mConvoLoginFragment.isAdded()) {
                            Log.d(LOG_TAG,"Getting rid of login fragment");
                            mConvoLoginFragment.finish();
                        }

                        Log.d(LOG_TAG,"login in with valid credentials");
                        ConvoInstanceFactory.getInstance(context).getAppSessionManager().saveAccountId(sNSAccountId);
                        ConvoInstanceFactory.getInstance(context).getAppSessionManager().login(email, password, false);
                    }else if(mOnBoardingLessAnimation != null && mOnBoardingLessAnimation.isAdded()) {
                        Log.d(LOG_TAG,"There is onboarding show login screen");
                    }else {
                        Log.d(LOG_TAG,"There is no onboarding show login screen");
                        openLoginFragment();
                    }
                }
            }
        });
    }

    public void endOnboarding()
    {
        Log.d(LOG_TAG, "endOnboarding");
        // Releases any orientation lock held during onboarding.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        AppSessionManager appSessionManager=ConvoInstanceFactory.getInstance(context).getAppSessionManager();
        appSessionManager.setFirstInstall(true);
        appSessionManager.setOverlayIntroStatus(true);
        appSessionManager.setNewLoggedIn(true);

        // The login screen opens only when no login has happened, no credentials are saved and no
        // login call is in flight. Otherwise it would appear over a login already under way.
        if(!appSessionManager.isLoggedIn() && !appSessionManager.loginCredentialSaved() && !appSessionManager.isLoginCallPending()) {
            openLoginFragment();
        }
        };

    public void pollForNotification(boolean immediately) {
        UIUtils.safeRunOnUiThread(ConvoMain.this, new Runnable() {
            @Override
            public void run() {
                ConvoInstanceFactory.getInstance(context).getNotificationCenterManager().pollForUpdates();
            }
        });
    }

    //region Open other screens

    public void openProfileDetailFragment(String sUserId) {
        // Each open call is skipped unless the application is in a valid state.
        if(isApplicationInValidState()) {
            ProfileDetailFragment profileDetailFragType = new ProfileDetailFragment();
            profileDetailFragType.setUserId(sUserId);
            addAndShowFragmentInTab(profileDetailFragType);
        }

    }

    public void openProfileDetailTagsFragment(String sUserId) {
        if(isApplicationInValidState()) {
            ProfileDetailTagsFragment profileDetailTaghFragType = new ProfileDetailTagsFragment();
            profileDetailTaghFragType.setUserId(sUserId);
            addAndShowFragmentInTab(profileDetailTaghFragType);
        }
    }

    public void openUsersListFragment(String title, List<User> users) {
        if(isApplicationInValidState()) {
            UsersListFragment usersListFragType = new UsersListFragment();
            usersListFragType.setUsers(users);
            usersListFragType.setTitle(title);
            addAndShowFragmentInTab(usersListFragType);
        }
    }

    public static void inviteToNetwork() {
        if (isApplicationInValidState()) {
            context.openInviteView();
        }
    }

    //endregion

    //--------------------------------------------------------------------------------------------
    //region Applying filter
    //--------------------------------------------------------------------------------------------

    public static void applyFilter(User user) {
        applyFilter(user, null);
    }

    public static void applyFilter(User user, Runnable onDismiss) {
        if (isApplicationInValidState()) {
            PostSearchFilterWrapper postSearchFilterWrapper=SearchUtil.createFilterWrapper(user);
            context.openFilteredFragment(postSearchFilterWrapper, onDismiss);
        }
    }

    public static void applyFilterUser(String user, String user_name) {
        if (isApplicationInValidState()) {
            PostSearchFilterWrapper postSearchFilterWrapper=SearchUtil.createFilterWrapperUser(user, user_name);
            context.openFilteredFragment(postSearchFilterWrapper, null);
        }
    }

    public static void applyHashTagFilter(String hashTag) {
        applyHashTagFilter(hashTag, null);
    }

    /**
     * For each selected entry, a top-level tag matches by display name, while second- and
     * third-level tags match by tag value. Matches are added in that order, and duplicates are
     * kept. Only three levels are searched. An empty input gives an empty list.
     */
    public ArrayList<String> getStagTag(ArrayList<String> selectedTagSerachList ) {
        ArrayList<String>shtaglist=new ArrayList<>();

        for (int x=0;x<selectedTagSerachList.size();x++){
            ArrayList<StandardizeTag> labelData = new ArrayList<>();
            labelData.addAll(SettingsPanelData.getLabelData());
            for (StandardizeTag tag : labelData) {
                if(tag.getName().equalsIgnoreCase(selectedTagSerachList.get(x))) {
                    shtaglist.add(tag.getTag());
                }
            }

            for (StandardizeTag tag : labelData) {
                for (StandardizeTag tag1 : tag.getChildTags()) {
                    if(tag1.getTag().equalsIgnoreCase(selectedTagSerachList.get(x))) {
                        shtaglist.add(tag1.getTag());
                    }

                }
            }

            for (StandardizeTag tag : labelData) {
                for (StandardizeTag tag1 : tag.getChildTags()) {
                    for (StandardizeTag tag2 : tag1.getChildTags()) {
                        if(tag2.getTag().equalsIgnoreCase(selectedTagSerachList.get(x))) {
                            shtaglist.add(tag2.getTag());
                        }
                    }
                }
            }
        }




        return shtaglist;
    }

    public static void applyHashTagFilter(ArrayList<String> hashTag, String hash, String lableSlected, boolean isSortNew) {
        applyHashTagFilter(hashTag, hash, lableSlected, null, isSortNew);
    }

    public static void applyHashTagFilter(ArrayList<String> hashTag, String hash, String lableSlected, Runnable onDismiss, boolean isSortNew)
    {
        if (isApplicationInValidState()) {
            // "&" becomes "," and "#" is dropped. For example, "#a&#b" gives the tag name "a,b".
            String tagname=hash.replaceAll("&", ",");
            tagname=tagname.replaceAll("#", "");
            PostSearchFilterWrapper postSearchFilterWrapper = SearchUtil.createFilterWrapper("tag", hashTag, tagname, hash);
            postSearchFilterWrapper.setIsSearch(true);
            // This overload clears the title hash, while the single-tag overload below sets it
            // from hash.
            postSearchFilterWrapper.setTitleStringHash("");
            context.openFilteredFragment(postSearchFilterWrapper, onDismiss, null, null, isSortNew);
        }
    }

    public static void applyHashTagFilter(String hashTag, String hash, String stagName, String heading, boolean isSortNew)
    {
        applyHashTagFilter(hashTag, hash, null, stagName, heading, isSortNew);
    }

    public static void applyHashTagFilter(String hashTag, String hash, Runnable onDismiss, String stagName, String heading, boolean isSortNew)
    {
        if (isApplicationInValidState()) {

            ArrayList<String> hashTagList = new ArrayList<>();
            hashTagList.add(hashTag);


            PostSearchFilterWrapper postSearchFilterWrapper = SearchUtil.createFilterWrapper("tag", hashTagList, hashTag, "#" + hashTag);
            postSearchFilterWrapper.setIsSearch(true);
            postSearchFilterWrapper.setTitleStringHash(hash);
            context.openFilteredFragment(postSearchFilterWrapper, onDismiss, stagName,heading, isSortNew);
        }
    }

    public static void applyHashTagFilter(String hashTag, Runnable onDismiss) {

        if (isApplicationInValidState()) {
            // Nothing opens when compareSHTag(hashTag) is true.
            if(!compareSHTag(hashTag)) {
                ArrayList<String> hashTagList = new ArrayList<>();
                hashTagList.add(hashTag);


                PostSearchFilterWrapper postSearchFilterWrapper = SearchUtil.createFilterWrapper("tag", hashTagList, hashTag, "#" + hashTag);
                postSearchFilterWrapper.setIsSearch(true);
                context.openFilteredFragment(postSearchFilterWrapper, onDismiss);
            }
        }
    }

    public static void applyTrendFilter(ArrayList<TrendResponseObject> trendList) {
        if (isApplicationInValidState()) {
            context.openTrendsFragment(trendList);
        }

    }

    public static void applyFilter(Group group) {
        applyFilter(group,false, null);
    }

    public static void applyFilter(String stagTag, String filterName) {
        applyFilter(stagTag, filterName, null);
    }

    public static void applyFilter(Group group, Runnable onDismiss) {
        applyFilter(group, false, onDismiss);
    }

    /**
     * isSearchable is not passed on. Unlike the other filter overloads, opening is posted to the
     * main handler rather than run directly.
     */
    public static void applyFilter(Group group, boolean isSearchable, final Runnable runOnDismiss) {
        if (isApplicationInValidState()) {
            final Group finalGroup = group;

            Runnable r = new Runnable() {
                public void run() {
                    context.openFilteredFragment(SearchUtil.createFilterWrapper(finalGroup), finalGroup, runOnDismiss);
                }
            };

            getMainHandler().post(r);
        }
    }

    public static void applyFilter(String stagTag, String filterName, Runnable onDismiss) {
        if (isApplicationInValidState()) {
            PostSearchFilterWrapper postSearchFilterWrapper=SearchUtil.createFilterWrapper(stagTag, filterName);
            context.openFilteredFragment(postSearchFilterWrapper, onDismiss);
        }
    }

    /**
     * homeNavigationOption must be non-null. "ns" clicks the feed button, so btn_feedview must
     * already be set. "direc" filters to the current user's mentions with type "to". "star" and
     * "disc" use type "in" for starred posts and drafts. "more" and "more_public" show the group
     * list. Any other value opens an unfiltered wrapper with a null heading.
     */
    public static void applyFilter(String homeNavigationOption) {
        if (isApplicationInValidState()) {
            String term;
            String filterType = "in";
            String displayName;
            String heading;
            if(homeNavigationOption.equals("ns")){
                btn_feedview.performClick();
                return ;
            }else if(homeNavigationOption.equals("direc")){
                term = ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getThisUser().getUserId();
                filterType = "to";
                displayName =ConvoInstanceFactory.getInstance(ConvoMain.context).getUserManager().getThisUser().getDisplayName();
                heading = "Mentions";
            }else if(homeNavigationOption.equals("star")) {
                term = "starred";
                displayName = "starred";
                heading = "Starred";
            }else if(homeNavigationOption.equals("disc")){
                term = "drafts";
                displayName = "drafts";
                heading = "Drafts";
            }else if (homeNavigationOption.equals("more") ||
                    homeNavigationOption.equals("more_public")) {
                boolean isPublic = false;
                if(homeNavigationOption.equals("more_public")) {
                    isPublic = true;
                }
                showMoreGroups(isPublic);
                return;
            }else{
                term = "";
                filterType = "";
                displayName = "";
                heading = null;
            }
            PostSearchFilterWrapper postSearchFilterWrapper=SearchUtil.createFilterWrapper(filterType, term, displayName, heading);
            context.openFilteredFragment(postSearchFilterWrapper, null);
        }
    }

    //endregion
    //--------------------------------------------------------------------------------------------

    public static void openResource(String filterType, String term, String heading, String searchOriginType, String searchOriginTerm,
                                    boolean isSortNew, Runnable onDismiss, String hash) {
        // The three extra flags are always passed as false at their fixed positions.
        openResource(filterType, term, heading, searchOriginType, searchOriginTerm, false, isSortNew, false, false, onDismiss,hash);
    }

	public static void openResource(String feedId, String resourceId,
			String resourceType, String fileId, String conversationID,
			boolean isSingle, boolean isGallery, boolean isPlay,
			Runnable onDone, String fileType) {
		openResource(feedId, resourceId, resourceType, fileId, conversationID,
			false, isSingle, isGallery, isPlay, onDone, fileType);
	}

	public static void openResource(String feedId, String resourceId,
			String resourceType, String fileId, String conversationID,
			boolean isNewPage, boolean isSingle, boolean isGallery, boolean isPlay,
			Runnable onDone, String fileType) {
		if (context != null) {
			context.openResourceFromExternal(feedId, resourceId,
				resourceType,
				fileId, conversationID, isNewPage, isSingle,
				isGallery, isPlay, onDone, fileType);
		}
	}

	public void openResourceFromExternal(String feedId, String resourceId,
			String resourceType, String fileId, String conversationID,
			boolean isNewPage, boolean isSingle, boolean isGallery, boolean isPlay,
			Runnable onDone, String fileType) {
		openResourceFromExternal(feedId,
			resourceId, resourceType, fileId, conversationID, null,
			isNewPage, null, isSingle, isGallery, null, isPlay, false, false, null, null, onDone, fileType);
	}

	public void openDetailView(String resourceId, String resourceType,
			boolean isPlay) {
		openResourceFromExternal(null, resourceId, resourceType, null, null,
			null, false, null, false, ResourceUtils.isChat(resourceType), null,
			isPlay, false, false, null, null, null, null);
	}

	public void openDetailView(String resourceId, String resourceType,
			boolean isPlay, Runnable onDone) {
		openResourceFromExternal(null, resourceId, resourceType, null, null,
			null, false, null, false, ResourceUtils.isChat(resourceType), null,
			isPlay, false, false, null, null, onDone, null);
	}

	public void openResourceFromExternal(String feedId, String resourceId,
			String resourceType, String fileId, String conversationID,
			String commentID, boolean isNewPage, Tab parentTab, boolean isSingle, boolean isGallery,
			String action, boolean isPlay, boolean clear, boolean isForwarded, FeedItem feedItem,
										 String commentText, Runnable onDone, String fileType) {
		// Only links and notes are handled. Any other resource type is ignored.
		if(isApplicationInValidState()) {
			try {


				if(ResourceUtils.isLink(resourceType) || ResourceUtils.isNote(resourceType)) {

					// The gallery path is taken only for a single item with a non-empty fileId.
					if(fileId == null || fileId.isEmpty() || !isSingle) {
						Fragment topItem = getLastFragment();
						// If the top fragment already shows this resource, it is updated in place
						// instead of pushing another detail view.
						boolean isOnIt = topItem.getClass().equals(DetailFragment.class)
							&& ((DetailFragment) topItem).getResourceId().equals(resourceId);
						if (isOnIt) {
							DetailFragment detailFragment = (DetailFragment) topItem;
							// A reply is applied only when both conversationID and commentID are
							// given. Otherwise nothing changes.
							if ("reply".equals(action)) {
								if (conversationID != null && commentID != null) {
									detailFragment.setReplyFromNotification(true);
									detailFragment.setReplyCommentLink(UrlUtils
										.getReplyCommentLink(resourceId,
											conversationID, commentID, null));
									detailFragment.setConversationToHighlight(conversationID);
									detailFragment.setCommentText(commentText);
								}
							} else {
								if ("comment".equals(action)) {
									detailFragment.setReplyCommentLink("comment");
									detailFragment.setCommentText(commentText);

									// Unlike the reply branch, this one acts on the link
									// immediately instead of only storing it.
									detailFragment.handleReplyCommentLink();
								} else {
									if (!TextUtils.isEmpty(conversationID))
										detailFragment
											.setConversationToHighlight(conversationID);
									if (!TextUtils.isEmpty(fileId)) {
										FeedManager feedManager = ConvoInstanceFactory.getInstance(context)
											.getFeedManager();
										if (conversationID != null) {
											Conversation discussion = feedManager
												.getConversationWithId(
													resourceId, conversationID);
											// A file missing from the cached conversation opens in
											// the gallery instead.
											if (discussion == null
												|| discussion.getFile(fileId) == null) {
												openImageInGallery(resourceId,
													fileId, "", "", isGallery,
													isNewPage, conversationID, isPlay,
													resourceType, false, false, true ,onDone);
											} else {
												detailFragment.openSubResource(fileId);
											}
										} else {
											DetailResponse response = feedManager
												.getItemDetail(resourceId);
											// Casting null yields null, so a missing detail falls
											// to the gallery branch. A response of another type
											// throws here and is logged by the outer catch.
											NoteResponse responseWithComment = (NoteResponse) response;
											if (response != null
												&& responseWithComment != null
												&& responseWithComment
												.getFile(fileId) != null) {
												detailFragment
													.setConversationToHighlight(null);
												detailFragment.openSubResource(fileId);
											} else {
												openImageInGallery(resourceId,
													fileId, "", "", isGallery,
													isNewPage, conversationID, isPlay,
													resourceType, false, false, true, onDone);
											}
										}
									}
								}
							}
						} else {
							// isNewItem is true only when the caller passed no FeedItem. A minimal
							// item is then built from the ids.
							boolean isNewItem = feedItem == null;

							FeedItem item = feedItem == null ? new FeedItem() : feedItem;
							if(feedItem == null){
								item.setFeedId(feedId);
								item.setResourceId(resourceId);
								item.setResourceType(resourceType);
							}

							if ("reply".equals(action)
								|| "comment"
								.equals(action)) {
								openDetailViewWithFocusCommentBox(item, parentTab == null ? getCurrentTab() : parentTab,
									conversationID, commentID, null, null, true, false,
									null, null, null, commentText, action, false, null, false);
							}
							else {
								FeedManager feedManager = ConvoInstanceFactory.getInstance(context)
									.getFeedManager();
								DetailResponse response = feedManager.getItemDetail(resourceId);
								
								// pdf and doc files open in the detail view only when the note or
								// the cached conversation holds them. Otherwise they open in the
								// gallery.
								if(fileType != null && (fileType.equals("pdf") || fileType.equals("doc"))){
									if(conversationID==null && response != null
										&& ((NoteResponse) response)
										.hasFile(fileId) ){
										// True only for a newly built item that is not already the
										// top detail view.
										openDetailView(item, parentTab== null ? getCurrentTab(): parentTab, isNewItem && (!(topItem instanceof DetailFragment)
											|| !((DetailFragment) topItem).getResourceId()
											.equals(resourceId)),
										isNewPage, conversationID, null, null, null, fileId,
										 clear, isForwarded, fileType, onDone, false, null, 3, null );
									}
									else if(conversationID != null){
										Conversation discussion = feedManager
											.getConversationWithId(
												resourceId, conversationID);
										if (discussion == null
											|| discussion.getFile(fileId) == null) {
											openImageInGallery(resourceId,
												fileId, "", "", isGallery,
												isNewPage, conversationID, isPlay,
												resourceType, false, (fileType != null && fileType.equalsIgnoreCase("doc")), true ,onDone);
										} else {
											openDetailView(item, parentTab== null ? getCurrentTab(): parentTab, isNewItem && (!(topItem instanceof DetailFragment)
													|| !((DetailFragment) topItem).getResourceId()
													.equals(resourceId)),
												isNewPage, conversationID, null, null, null, fileId,
												clear, isForwarded, fileType, onDone, false, null, 3, null );
										}
									}
									else{
										openImageInGallery(resourceId,
											fileId, "", "", isGallery,
											isNewPage, conversationID, isPlay,
											resourceType, false, (fileType != null && fileType.equalsIgnoreCase("doc")), true ,onDone);
									}
								}
								else {
										openDetailView(item, parentTab== null ? getCurrentTab() : parentTab, isNewItem && (!(topItem instanceof DetailFragment)
														|| !((DetailFragment) topItem).getResourceId()
														.equals(resourceId)),
												isNewPage, conversationID, null, null, null, fileId,
												clear, isForwarded, fileType, onDone, false, null, 3, null);
								}
							}
						}
					}
					else {
						openImageInGallery(resourceId, fileId, "", "", isGallery,
							isNewPage, conversationID, isPlay,
							resourceType, false, false, onDone);
					}
				}
			} catch (Exception e){
				Log.e(LOG_TAG, e.getMessage(), e);
				e.printStackTrace();
			}

		}
	}

	private void openPdfFromWelrelorLink(DetailResponse response, String fileID, String conversationID){

		List<ConvoFile> convoFiles = ((NoteResponse) response).getFiles().getFiles();
		ConvoFile convoFile = null;

		if (TextUtils.isEmpty(conversationID)) {
			boolean isFound;
			// The loop has no break, so with duplicate ids the last match wins.
			for (ConvoFile file : convoFiles) {

				isFound = file.getFileId().equals(fileID);
				if (!isFound) {
					continue;
				}
				convoFile = file;
			}
			if (convoFile != null) {
				boolean isFile = response.getBaseFeedItem() != null && response.getBaseFeedItem().getResourceType().equals("25");
				openPdfGallery(response.getBaseFeedItem(), response.getResourceId(), convoFile, null
						, null, 0, null, true, isFile);
			}
			else {
				showFileDeletedDialoge();
			}
		}
		else {

			// With a conversation, the comments page is loaded first and the request is kept in
			// the fields below for later.
			FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
			feedManager.loadCommentsPage(response, false, conversationID);
			IsPdfFileLoading = true;
			this.conversationID = conversationID;
			this.fileID = fileID;
		}
	}

	/**
	 * Compose and unlisted tabs map to 0.
	 */
	private int getRadioIdFromTabTag(Tab tab) {
		int btnId = 0;
		switch (tab) {
			case NewsFeed:
				btnId = R.id.btn_feedview;
				break;
			case Notifications:
				btnId = R.id.btn_notifications;
				break;
			case Chats:
				btnId = R.id.btn_chats;
				break;
			case Compose:
				break;
			case Stared:
				btnId = R.id.btn_star;
				break;
			case Search:
				btnId = R.id.btn_searchview;
				break;
			default:
				break;
		}
		return btnId;
	}

	/**
	 * An unknown id falls back to NewsFeed.
	 */
	private Tab getTabFromRadioId(int radioId) {
		Tab tab = Tab.NewsFeed;
		switch (radioId) {
			case R.id.btn_feedview:
				tab = Tab.NewsFeed;
				break;
			case R.id.btn_notifications:
				tab = Tab.Notifications;
				break;
			case R.id.btn_chats:
				tab = Tab.Chats;
				break;
			case R.id.btn_compose:
				tab = Tab.Compose;
				break;
			case R.id.btn_star:
				tab = Tab.Stared;
				break;
			case R.id.btn_searchview:
				tab = Tab.Search;
				break;
			default:
				break;
		}
		return tab;
	}

	/**
	 * Compose has no tag here, and any unmatched tag yields NewsFeed.
	 */
	public Tab getCurrentTab() {
		Tab tab = Tab.NewsFeed;
		switch (currentSelectedTabTag) {
			case "VIEW_CHATS":
				tab = Tab.Chats;
				break;
			case "VIEW_FEEDS":
				tab = Tab.NewsFeed;
				break;
			case "VIEW_SEARCH":
				tab = Tab.Search;
				break;
			case "VIEW_STARRED":
				tab = Tab.Stared;
				break;
			case "VIEW_NOTIFICATIONS":
				tab = Tab.Notifications;
				break;
		}
		return tab;
	}

	private List<Fragment> getFragmentsInTab(Tab tab) {
		return fragmentsStack.get(Tab.getTabTag(tab));
	}

	/**
	 * Precondition: the tab's stack is non-empty, or count - 1 is out of range.
	 */
	private Fragment getLastFragmentInTab(Tab tab) {
		final List<Fragment> list = fragmentsStack.get(Tab.getTabTag(tab));
		int count = getFragmentsCountInTab(tab);
		return list.get(count - 1);
	}

	public void addFragmentInCurrentTab(Fragment fragment) {
		final List<Fragment> list = fragmentsStack.get(Tab.getTabTag(getCurrentTab()));
		list.add(fragment);
	}

	public void addFragmentInTab(Fragment fragment, Tab tab) {
		final List<Fragment> list = fragmentsStack.get(Tab.getTabTag(tab));
		list.add(fragment);
	}

	public void removeFragmentsFromTab(int count, Tab tab) {
		removeFragmentsFromTab(count, tab, false);
	}

	/**
	 * Removes up to count fragments from the top of the tab's stack. With four fragments and count
	 * 2, indices 3 and 2 go and index 1 becomes the top. A count of 0 removes nothing, a count
	 * above the size removes everything, and a negative count never reaches zero, so it also
	 * removes everything.
	 */
	public void removeFragmentsFromTab(int count, Tab tab, boolean show) {
		final List<Fragment> list = fragmentsStack.get(Tab.getTabTag(tab));
		List<Fragment> removingList = new ArrayList<>();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
			.beginTransaction();

		int not_remove = count;

		for (int i = list.size() - 1; i >= 0; i--) {
			Fragment fragement = list.get(i);
			if (not_remove != 0) {
				not_remove--;
				fragmentTransaction.remove(fragement);
				removingList.add(fragement);
			}
		}

		// The stack list is trimmed here even when the commit below is skipped.
		list.removeAll(removingList);

		if(isApplicationInValidState())
			fragmentTransaction.commitAllowingStateLoss();

		if (show) {
			if(list.size() > 0)
				showFragmentWithoutTransaction(list.get(list.size()-1));
		}

	}

	public void removeFragmentFromTab(Fragment fragment, Tab tab) {
		removeFragmentFromTab(fragment, tab, null);
	}

	public void removeFragmentFromCurrentTab(Fragment fragment) {
		removeFragmentFromTab(fragment, getCurrentTab(), null);
	}

	public void removeFragmentFromTab(Fragment fragment, Tab tab, boolean show) {
		removeFragmentFromTab(fragment, tab, null, show);
	}

	public void removeFragmentFromTab(Fragment fragment, Tab tab, Tab nextTab) {
		removeFragmentFromTab(fragment, tab, nextTab, true);
	}

	public void exitNewPost(Tab nextTab){
		currentNewPostfragment = null;
		if (nextTab != null){
			((RadioButton)radioGroup.findViewById(getRadioIdFromTabTag(nextTab))).setChecked(true);
		}
	}

	public void checkNewPost(){
		((RadioButton)radioGroup.findViewById(R.id.btn_compose)).setChecked(true);
	}

	/**
	 * When show is true, tab or nextTab must be non-null, because the top of that tab is read
	 * below.
	 */
	public void removeFragmentFromTab(Fragment fragment, Tab tab, Tab nextTab, boolean show) {
		// The root fragments of the tabs are never removed
		if (fragment == mSearchFragment) {
			return;
		} else if (fragment == mFeedViewFragment) {
			return;
		} else if (fragment == mChatsFragment) {
			return;
		} else if (fragment == staredPostsFragment) {
			return;
		} else if (fragment == mNotificationFragment) {
			return;
		} else if (fragment == currentNewPostfragment) {
			exitNewPost(nextTab);
		}


		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
			.beginTransaction();

		boolean isActivity = fragment instanceof ConvoBaseFragment;

		if(isActivity) {
			ConvoBaseFragment child = (ConvoBaseFragment) fragment;

			// The restart is posted to the main handler so it runs after this removal and its
			// commit have finished.
			if (child.isNotHideable()) {
				topContainer.setVisibility(View.GONE);


				ConvoMain.getMainHandler().post(new Runnable() {
					public void run() {
						startNewIntent(getIntent(), true);
					}
				});
			}

			// ImageSnippetPlaybackFragment never gets the closing animation.
			if(child.shouldAnimateClosing() && !(fragment instanceof ImageSnippetPlaybackFragment) )
				applyFragmentAnimation(child, fragmentTransaction);
		}
		fragmentTransaction.remove(fragment);

		fragmentTransaction.commitAllowingStateLoss();

		// A null tab leaves fragmentsStack untouched, so the fragment stays in its list.
		if (tab != null) {
			fragmentsStack.get(Tab.getTabTag(tab)).remove(fragment);
		}

		removeGalleryFragmentFromSupportManager();

		if (isActivity) {

			Tab destinationTab = ((ConvoBaseFragment) fragment).getClosingFragmentDestinationTab();

			// A closing destination that differs from the current tab takes priority over show.
			// The old tab's top is not reshown in that case.
			if (destinationTab != null && !destinationTab.equals(getCurrentTab())) {
				changeActiveView(destinationTab, false);
			} else if (show) {
				if(nextTab != null){
					tab = nextTab;
				}


				// Closing compose back to Starred goes through changeActiveViewInTab rather than
				// just reshowing the last fragment.
				if (fragment instanceof NewPostFragment && tab.equals(Tab.Stared)){

					changeActiveViewInTab(Tab.Stared);
				}
				else {

					showFragmentWithoutTransaction(getLastFragmentInTab(tab));
				}
			}
		} else if (show) {
			if(nextTab != null){
				tab = nextTab;
			}
			if (fragment instanceof NewPostFragment && tab.equals(Tab.Stared)){

				changeActiveViewInTab(Tab.Stared);
			}
			else {
				showFragmentWithoutTransaction(getLastFragmentInTab(tab));
			}
		}


		// One-shot flag, cleared before restarting so the restart happens once.
		if(restartIntentOnComposeFinish){
			restartIntentOnComposeFinish = false;
			startNewIntent(getIntent(), true);
		}

		if (getLastFragment() instanceof ConvoWebViewFragment && defaultViewActive()){
			if(defaultViewName().equals("feed")
				|| (defaultViewApplied && getLastFragment().getClass().equals(ConvoWebViewFragment.class)))
					showHintsView();
		}
		}

	/**
	 * Drops every GalleryFragment from the list returned by getFragments().
	 */
	private void removeGalleryFragmentFromSupportManager() {
		if(getSupportFragmentManager()!=null && getSupportFragmentManager().getFragments()!=null){
			Iterator<Fragment> iterator = getSupportFragmentManager().getFragments().iterator();
			while (iterator.hasNext()){
				Fragment fragment = iterator.next();
				if(fragment instanceof GalleryFragment){
					iterator.remove();
				}
			}
		}

	}

	private int getFragmentsCountInTab(Tab tab) {
		return fragmentsStack.get(Tab.getTabTag(tab)).size();
	}

	/**
	 * Ignored while another call is still initializing or the application is not in a valid state.
	 * When a compose fragment is already open, shared media go into it and no new one is created.
	 */
	public void openNewPostDirectedTo(ShareBase defaultDestination, List<String> mediaList,
									  Tab openedFromTab, NoteResponse noteResponse,
									  RTCommunicationManager rtCommunicationManager, boolean isBookmarkEnabled) {
		if(!isNewPostInitializing && isApplicationInValidState()) {
			if (mediaList != null && mediaList.size() > 0) {
				boolean doNotOpenNewPost = false;

				if (currentNewPostfragment != null) {

					List<String> unknownFiles = new ArrayList<>();
					String textToAppend = "";
					// Text file URIs become attachments unless the open post is a link. Other
					// paths are appended as text only when the note is empty. Paths are joined
					// with no separator, so "a" and "b" give "ab".
					for (String path : mediaList) {

						if(!currentNewPostfragment.isLink() && FileUtils.isTextFileURI(path))
								unknownFiles.add(path);

						else if (currentNewPostfragment.isEmptyNote())
							textToAppend += path;
					}

					// A note response replaces the open post's note, and the media are not
					// applied.
					if(noteResponse!= null) {
						currentNewPostfragment.setNoteResponse(noteResponse);
						if(rtCommunicationManager != null)
							currentNewPostfragment.setRtCommunicationManager(rtCommunicationManager);

						return;
					}
					// Text and attachments are exclusive: if any text was collected, the collected
					// files are dropped.
					if (!textToAppend.isEmpty()) {

						currentNewPostfragment.addText(textToAppend);
						return;

					} else if (unknownFiles.size() > 0) {
						for (String unknown : unknownFiles) {
							currentNewPostfragment.appendFile(unknown);
						}

						return;
					}

					// Media that fit neither case leave the open post unchanged, and the user is
					// told to finish it first.
					doNotOpenNewPost = true;
					shouldCloseAfterSharing = false;
				} else {

					// With no compose open, a new one is refused while a note or link is still
					// posting.
					doNotOpenNewPost = ConvoInstanceFactory.getInstance(this).getNoteManager().isNoteOrLinkPosting();
					if (doNotOpenNewPost)
						shouldCloseAfterSharing = false;

				}

				if (doNotOpenNewPost) {
					mFeedViewFragment.notifyUser("Cannot Share", "Please share the previous post first");
					return;
				}
			}

			//Used to prevent call again and again due to long processing
			isNewPostInitializing = true;
			NewPostFragment fragment = new NewPostFragment();
			currentNewPostfragment = fragment;
			if (noteResponse !=null){
				currentNewPostfragment.setToUpdate(true);
				currentNewPostfragment.setNoteResponse(noteResponse);
				if(rtCommunicationManager != null)
					currentNewPostfragment.setRtCommunicationManager(rtCommunicationManager);
			} else {
				if (defaultDestination != null) {
					fragment.addDefault(defaultDestination);
				} else {
					//Let's check if user has its own default...

					ShareBaseManager manager = ConvoInstanceFactory.getInstance(getContext()).getShareBaseManager();
					// The flag must be reset on every early return, or all later calls would be
					// ignored.
					if (manager == null) {
						isNewPostInitializing = false;
						return;
					}
					List<ShareBase> defaultSharingDirectedTo = manager.getDefaultSharingShareBase();
					if (defaultSharingDirectedTo != null)
						currentNewPostfragment.addDefault(defaultSharingDirectedTo);
				}

				if (mediaList != null && mediaList.size() > 0)
					currentNewPostfragment.setDefaultText(mediaList);
			}

			if (openedFromTab!=null)
				currentNewPostfragment.setOpenedFromTab(openedFromTab);
			showFragmentWithoutTransaction(currentNewPostfragment);

			// Reset only after the fragment is shown, so a repeated call during setup is ignored.
			isNewPostInitializing = false;
		}

	}

    /**
     * Does nothing unless isApplicationInValidState() holds. uri must be non-null; its string form
     * is passed on as a one-element list.
     */
    public static void openNewPostWithUri(Uri uri) {
        if (isApplicationInValidState()) {
            List<String> uris = new ArrayList<>();
            uris.add(uri.toString());
            context.openNewPostDirectedTo(null, uris);
        }
    }

    /**
     * Wraps the text alone in a list, so a null text becomes a null element.
     */
    public static void openNewPostWithText(String text) {
        if (isApplicationInValidState()) {
            List<String> texts = new ArrayList<>();
            texts.add(text);
            context.openNewPostDirectedTo(null, texts);
        }
    }

    /**
     * Opens the editor in the current tab with no share target and no data, only the note
     * response.
     */
    public static void openEditPostWithNoteResponse(NoteResponse noteResponse, RTCommunicationManager manager, boolean fromPresentationEndView) {
        if (isApplicationInValidState()) {
            context.openNewPostDirectedTo(null, null, context.getCurrentTab(), noteResponse, manager, fromPresentationEndView);
        }
    }

    public void openNewPostDirectedTo(ShareBase postTipObject, List<String> data) {
        openNewPostDirectedTo(postTipObject, data, getCurrentTab(), null, null, false);
    }

    /**
     * Opens with no resId, so the resource id comes from item alone. fileIDForAction is empty.
     */
    public void openGalleryWithFeedItem(FeedItem item, String imageName, int[] coordinates, boolean openCommentsPanel,
                                        List<Uri> filenames, String resourceId, String chatConversationUid,
                                        GalleryFragment.PositionRectProvider positionRectProvider,
                                        String originalFileName) {
        if (isApplicationInValidState()) {
            context.openGallery(null, item, imageName, false, false, FileUtils.thumbnailType.FEED, coordinates, false,
                    null, null, false, false, null, openCommentsPanel, filenames, resourceId, chatConversationUid, positionRectProvider, originalFileName, "");
        }
    }

    public void openGallery(FeedItem item, String imageName, boolean openCommentsPanel, List<Uri> filenames,
                            String resourceId, String chatConversationUid, int[] coordinates) {
        openGallery(item, imageName, false, false, openCommentsPanel, filenames, resourceId, chatConversationUid, coordinates);
    }

    public void openGallery(FeedItem item, String imageName, boolean openEditViewAfterLoad, boolean openMarkupWithImage, boolean openCommentsPanel, List<Uri> filenames,
                            String resourceId, String chatConversationUid, int[] coordinates) {
        openGallery(null, item, imageName, openEditViewAfterLoad, openMarkupWithImage, FileUtils.thumbnailType.FEED, coordinates, false,
                null, null, false, false, null, openCommentsPanel, filenames, resourceId, chatConversationUid, null, "", "");
    }

    public void openGallery(String resId,
                            FeedItem item, String imageName, boolean openEditViewAfterLoad,
                            boolean openMarkupWithImage, FileUtils.thumbnailType thumbnailType, int[] coordinates, boolean expectingActivityResult, ConvoFile file,
                            String
                                    commentUid, boolean openNotesFilesPanel, boolean launchVideoPlayer, Runnable openDetailOnDismiss, boolean openCommentsPanel,
                            List<Uri> galleryFilesList, String resourceId, String chatConversationUid,
                            GalleryFragment.PositionRectProvider positionRectProvider,
                            String originalFileName, String fileIDForAction) {

        // With no feed manager the gallery is not opened at all.
        FeedManager feedManager = null;
        if (ConvoInstanceFactory.getInstance(this).getFeedManager() != null) {
            feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        } else {
            return;
        }
        // The item's resource id wins. resId is used only when item is null.
        String _id = (item != null ? item.getResourceId() : resId);
        DetailResponse detailResponse = feedManager.getItemDetail(_id);

        // The detail is loaded when there is no comment uid or nothing is cached. The cache is
        // then read again so a detail stored by the load is used.
        if (TextUtils.isEmpty(commentUid) || detailResponse == null) {
            feedManager.loadDetailItem(item, openEditViewAfterLoad, true, true);
            detailResponse = feedManager.getItemDetail(_id);
        }

        if (openNotesFilesPanel && !TextUtils.isEmpty(commentUid)) {
            feedManager.loadCommentsPage(detailResponse, false, commentUid);
        }

        // If no detail is available even after loading, nothing opens. Resource id, chat flag and
        // type come from the detail, not from the arguments. Orientation handling is off and
        // playVideoAtPosition is -1.
        if (detailResponse != null)
            openGallery(detailResponse.getResourceId(), detailResponse.isChat(), imageName,
                    openMarkupWithImage, thumbnailType, coordinates, expectingActivityResult, file,
                    commentUid, openNotesFilesPanel, detailResponse.getResourceType(), launchVideoPlayer, openDetailOnDismiss, openCommentsPanel, galleryFilesList, resourceId, chatConversationUid, positionRectProvider, originalFileName, item, false, -1, fileIDForAction, null);
    }

    public void openGallery(
            String resId, boolean isChat, String imageName, boolean openEditViewAfterLoad,
            FileUtils.thumbnailType thumbnailType, int[] coordinates, boolean expectingActivityResult, ConvoFile file,
            String commentUid, boolean openNotesFilesPanel, String type, boolean launchVideoPlayer, Runnable openDetailOnDismiss, boolean openCommentsPanel,
            List<Uri> galleryFilesList,
            String resourceId, String chatConversationUid, GalleryFragment.PositionRectProvider positionRectProvider,
            String originalFileName, FeedItem item, boolean manageOrientationeven, int playVideoAtPosition, String fileIDForAction, ChatMessage chatMessage) {
        // If the top fragment already shows a gallery for this resource, only the image changes
        // and every other argument is ignored. That gallery's resourceId must be non-null for the
        // comparison.
        if (context.getLastFragment() instanceof GalleryFragment) {
            GalleryFragment galleryFragment = (GalleryFragment) context.getLastFragment();
            if (galleryFragment.resourceId.equals(resId)) {
                galleryFragment.changeToImage(imageName);
                return;
            }
        }
        GalleryFragment galleryFragment = new GalleryFragment();
        galleryFragment.setFileName(chatConversationUid);
        galleryFragment.setUrl(resourceId);
        galleryFragment.setReplyMessageId(fileIDForAction);
        galleryFragment.setRunOnDismiss(openDetailOnDismiss);
        galleryFragment.setOrignalFileName(originalFileName);
        galleryFragment.setChatMessage(chatMessage);
        galleryFragment.setGalleryData(resId, imageName, isChat, openEditViewAfterLoad, thumbnailType, coordinates,
                expectingActivityResult, file, commentUid, openNotesFilesPanel, type, launchVideoPlayer, openCommentsPanel, positionRectProvider, item, manageOrientationeven, playVideoAtPosition);
        addAndShowFragmentInTab(galleryFragment);
    }

    /**
     * All work runs on the UI thread through safeRunOnUiThread. The detail is loaded from the same
     * feed manager before the dialog is built. Link posts get no edit option.
     */
    public void showFeedMenu(final FeedItem feedItem, final Callback onEditClick, final OnclickReplyOptionListener onclickReplyOptionListener) {
        UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
            @Override
            public void run() {
                ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
                FeedManager feedManager = instanceFactory.getFeedManager();
                feedManager.loadDetailItem(feedItem, true, true, true);
                FeedItemMoreOptionsDialog menu = new FeedItemMoreOptionsDialog(ConvoMain.context,
                        feedItem.getResourceId(), feedManager, instanceFactory.getAppSessionManager().getLoginData());
                if (ResourceUtils.isLink(feedItem.getResourceType())) {
                    menu.shouldShowEditPostOption(false);
                }
                menu.show(new FeedItemMoreOptionsDialog.ShouldExecute() {
                    @Override
                    public boolean onOptionSelected(String option) {
                        // Options are matched by their displayed label, so renaming a label in the
                        // dialog breaks this match. Edit and Manage Notifications are handled here
                        // and return false. Every other option returns true.
                        if ("Edit post".equals(option) || "Edit draft".equals(option)) {
                            onEditClick.call(null, 0);
                            return false;
                        } else if ("Manage Notifications".equals(option)) {
                            // The app instance id is turned into a String by concatenation.
                            showManagePostNotificationsFragment(
                                    "" + feedItem.getAppInstanceId(),
                                    feedItem.getResourceId(),
                                    feedItem.getNotification_settings(),
                                    feedItem.isMuted()
                            );
                            return false;
                        }
                        return true;
                    }
                }, new OnclickReplyOptionListener() {
                    @Override
                    public void onClickReply() {
                        onclickReplyOptionListener.onClickReply();
                    }

                    @Override
                    public void onClickReplyAll() {
                        onclickReplyOptionListener.onClickReplyAll();
                    }

                    @Override
                    public void onClickForward() {
                        // An integration_version of 0 blocks forward, delete, spam, resend and
                        // read state, showing the email error alert instead. Reply and reply-all
                        // are passed through without this check.
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else
                            onclickReplyOptionListener.onClickForward();
                    }

                    @Override
                    public void onClickDelete() {
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else
                            confirmationDialog("Delete Conversation?", "Do you want to remove this conversation from Convo and move this in Trash folder of your email?", "Delete", "Cancel", Methods.DELETE_EMAIL_METHOD, createEmailOptionsObj(feedItem));
                    }

                    @Override
                    public void onClickSpam() {
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else
                            confirmationDialog("Report Spam?", "Do you want to remove the complete conversation from Convo and move this in Spam folder of your email?", "Mark as Spam", "Cancel", Methods.SPAM_EMAIL_METHOD, createEmailOptionsObj(feedItem));
                    }

                    @Override
                    public void onClickResend() {
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else
                            onclickReplyOptionListener.onClickResend();
                    }

                    @Override
                    public void onclickReadOrUnread() {
                        if (feedItem.getIntegration_version() == 0) {
                            DialogsUtil.showAlertDialogEmail(getActivity(), null, getResources().getString(R.string.email_error));
                        } else {
                            // As the menu labels it: a state of "read", in any letter case,
                            // marks the item unread. Any other state, null included, marks it read.
                            if (!"read".equalsIgnoreCase(feedItem.getState())) {
                                // emailIntegrationManager must be set before the menu is used.
                                emailIntegrationManager.sendEmailSelectedOptionRequest(createEmailOptionsObj(feedItem), Methods.MARK_READ_EMAIL_METHOD);
                            } else {
                                emailIntegrationManager.sendEmailSelectedOptionRequest(createEmailOptionsObj(feedItem), Methods.MARK_UNREAD_EMAIL_METHOD);
                            }
                        }


                    }
                });
            }
        });
    }

    /**
     * Does nothing unless isApplicationInValidState() holds. With focusCommentBox, the submit,
     * email reply, listener, fromType and link arguments are not passed on.
     */
    public void openDetailViewWithFeedItem(FeedItem item, Tab tab, boolean focusCommentBox, String chatConversationUid,
                                           String chatFileOwner, String context_data, final String convoMessageId,
                                           DetailFragment.AnimationData animationData, boolean show_comments_panel, boolean isFromPresentation, File markupFile, ConvoFile annotationPlayFile, boolean openEditViewOnNoteWhenDetailLoads, boolean isFromSubmitting, boolean isEmailReply, OnclickReplyOptionListener onclickReplyOptionListener, int fromType, String link, TextSelection pdfTextSelection, Boolean callThroughCommentSnippetPdfNotes) {
        if (isApplicationInValidState()) {
            if (focusCommentBox) {
                context.openDetailViewWithFocusCommentBox(item, tab, chatConversationUid, chatFileOwner, context_data, convoMessageId, show_comments_panel, isFromPresentation, animationData, markupFile, annotationPlayFile, null, null, openEditViewOnNoteWhenDetailLoads, pdfTextSelection, callThroughCommentSnippetPdfNotes);
            } else {
                openDetailView(item, tab, isFromPresentation, false, chatConversationUid, null, context_data, null, animationData, show_comments_panel, isFromPresentation, null, null, null, false, false, null, null, null, openEditViewOnNoteWhenDetailLoads, isFromSubmitting, isEmailReply, onclickReplyOptionListener, fromType, link, pdfTextSelection, callThroughCommentSnippetPdfNotes, null);
            }
        }

    }

    /**
     * replyCommentLink stays "comment" unless an annotation file carries a conversation uid, or
     * both a chat uid and an owner are given. When annotationPlayFile is non-null, its uid and
     * creator are the ones used. item must be non-null when a link is built.
     */
    public void openDetailViewWithFocusCommentBox(FeedItem item, Tab tab, String chatConversationUid,
                                                  String chatFileOwner, String convoMessageId, final String context_data,
                                                  boolean show_comments_panel, boolean isFromPresentation,
                                                  DetailFragment.AnimationData animationData, File markupFile,
                                                  ConvoFile annotationPlayFile, String commentText,
                                                  String notificationAction, boolean openEditViewOnNoteWhenDetailLoads, TextSelection pdfTextSelection, Boolean callThroughCommentSnippetPdfNotes) {


        String replyCommentLink = "comment";
        if (
                (annotationPlayFile != null && !TextUtils.isEmpty(annotationPlayFile.getConversationUid()))
                        ||
                        (!TextUtils.isEmpty(chatConversationUid) && !TextUtils.isEmpty(chatFileOwner))
        ) {
            String uid = (annotationPlayFile != null ? annotationPlayFile.getConversationUid() : chatConversationUid);
            String cby = (annotationPlayFile != null ? annotationPlayFile.getCreatedBy() : chatFileOwner);
            replyCommentLink = UrlUtils.getReplyCommentLink(item.getResourceId(), uid, cby, null);
        }
        openDetailView(item, tab, isFromPresentation, false,
                chatConversationUid, replyCommentLink,
                convoMessageId, context_data, animationData, show_comments_panel, isFromPresentation, null,
                markupFile, annotationPlayFile,
                false, false, commentText,
                notificationAction, null, false, false, false, null, 3, null, pdfTextSelection, callThroughCommentSnippetPdfNotes, null);

    }

    public void openDetailView(
            FeedItem item, Tab tab, boolean showCommentPanel, OnclickReplyOptionListener onclickReplyOptionListener, int fromType, String link) {
        openDetailView(item, tab, false, false, null, null, null, null, null, false, false, null, null, showCommentPanel, onclickReplyOptionListener, fromType, link);
    }

    public void openDetailView(
            FeedItem item, Tab tab, boolean hideBottomBar, boolean showCommentsPanel,
            String chatConversationUid,
            String replyCommentLink, final String convoMessageId,
            DetailFragment.AnimationData animationData, String context_data, boolean isFromPresentation, boolean show_comments_panel,
            String commentUid, Runnable openDetailDismissRunnable, boolean isnoteDeeplink, OnclickReplyOptionListener onclickReplyOptionListener, int fromType, String link) {
        openDetailView(
                item, tab, hideBottomBar, showCommentsPanel, chatConversationUid,
                replyCommentLink, convoMessageId,
                null, animationData, false, false, context_data, null, null, isFromPresentation, show_comments_panel, null, null, openDetailDismissRunnable, false, false, isnoteDeeplink, onclickReplyOptionListener, fromType, link, null, false, commentUid);
    }

    /**
     * Builds a DetailFragment, or a CommentPanelFragment, and adds it to the given tab. item and
     * its resource type must be non-null. A text poll not opened from a comment (no animationData
     * counts as not) that is answered or closed returns without opening anything. Any other text
     * poll forces the comment panel.
     */
    public void openDetailView(
            FeedItem item, Tab tab, boolean hideBottomBar, boolean showCommentsPanel,
            String chatConversationUid,
            String replyCommentLink, final String convoMessageId,
            String chatFileOwner,
            DetailFragment.AnimationData animationData, boolean isFromPresentation,
            boolean show_comments_panel, String context_data, File markupFile, ConvoFile annotationPlayFile,
            boolean isAnnotationPlay, boolean callThoroughNoteSnippet, String commentText,
            String notificationAction,
            Runnable openDetailOnDismiss, boolean openEditViewOnNoteWhenDetailLoads, boolean isPollAnsweredOrClosed, boolean isEmailReply, OnclickReplyOptionListener
                                                 onclickReplyOptionListener, int from, String link, TextSelection pdfTextSelection, Boolean callThroughCommentSnippetPdfNotes, String filteredWebViewSearchId) {
        FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
        // The detail is preloaded only for plain opens that carry animation data. Annotation
        // playback and comment panel opens skip it.
        if (!isAnnotationPlay && !show_comments_panel && animationData != null)
            feedManager.loadDetailItem(item, false, false, true, true, true);

        // More comments are paged in only for filtered-search opens that did not start from the
        // main feed. The next page is requested after the last loaded conversation. For example,
        // with 12 conversations in all and 5 loaded, it asks for the page after the fifth one's
        // citem uid. Nothing is requested when the list is empty or already complete.
        if (animationData != null && !animationData.isFromMainFeed() && animationData.isFilteredSearch() && item.getConversationsCount() > 0 && item.getConversations() != null) {
            int convo_size = item.getConversations().size();
            if (convo_size > 0 && item.getConversationsCount() > convo_size) {
                // Elements of getConversations() are cast to Conversation, so any other element
                // type throws ClassCastException.
                String last_convoID = item.getConversations().get(convo_size - 1).getCitemUid();
                DetailResponse itemDetail = feedManager.getItemDetail(item.getResourceId());
                feedManager.loadCommentsPage(itemDetail, true, last_convoID);
            }
        }
        // Text polls open in the comment panel, except answered or closed ones that are not opened from a comment
        if (item.getResourceType().equals(String.valueOf(ResourceUtils.TYPE_TEXT_POLL)) && animationData != null && animationData.isOpeningFromComment)
            show_comments_panel = true;
        else if (item.getResourceType().equals(String.valueOf(ResourceUtils.TYPE_TEXT_POLL)) && isPollAnsweredOrClosed)
            return;
        else if (item.getResourceType().equals(String.valueOf(ResourceUtils.TYPE_TEXT_POLL)) && !isPollAnsweredOrClosed)
            show_comments_panel = true;

        // CommentPanelFragment is a DetailFragment, so every setter below applies to either
        // choice.
        DetailFragment detailFragment;
        if (!show_comments_panel) {
            detailFragment = new DetailFragment();
        } else {
            detailFragment = new CommentPanelFragment();
        }
        detailFragment.setRunOnDismiss(openDetailOnDismiss);
        detailFragment.setConvoLinkMovementMethodListener(this);
        detailFragment.setResourceId(item.getResourceId());
        detailFragment.setResourceType(item.getResourceType());
        detailFragment.setOpenLikes(showCommentsPanel);
        // The bottom bar is always disallowed here. hideBottomBar only marks the feed item as an
        // empty shell.
        detailFragment.setIsBottomBarAllowed(false);
        detailFragment.setOpenEditViewAfterDetailsLoaded(openEditViewOnNoteWhenDetailLoads);
        detailFragment.setEmailReply(isEmailReply);
        detailFragment.setLink(link);
        // Only the exact action "reply" marks the open as a reply from a notification.
        detailFragment.setReplyFromNotification("reply".equals(notificationAction));
        // The note snippet tooltip is allowed only when there is no reply link and no chat
        // conversation, and the open is not from a presentation, an annotation playback or a note
        // snippet. Opens through openDetailViewWithFocusCommentBox always pass a non-empty
        // replyCommentLink, at least "comment", so they never allow the tooltip.
        detailFragment.setNoteSnippetTooltipAllowed(
                TextUtils.isEmpty(replyCommentLink)
                        && TextUtils.isEmpty(chatConversationUid)
                        && TextUtils.isEmpty(replyCommentLink)
                        && !isFromPresentation && !isAnnotationPlay && !callThoroughNoteSnippet
        );
        // During annotation playback the chat conversation uid becomes the snippet conversation
        // and a playback event is sent. Otherwise it is the conversation to highlight, and also
        // the comment snippet conversation when opened through a note snippet.
        if (!isAnnotationPlay) {
            detailFragment.setConversationToHighlight(chatConversationUid);
            if (callThoroughNoteSnippet)
                detailFragment.setCommentSnippetConversationId(chatConversationUid);
        } else {
            detailFragment.setSnippetConversationId(chatConversationUid);
            sendAnnotationPlaybackMixpanelEvent(null, null);
        }
        detailFragment.setReplyCommentLink(replyCommentLink);
        detailFragment.setCommentText(commentText);
        detailFragment.setAnimationData(animationData);
        detailFragment.setScrollToComments(isFromPresentation);
        detailFragment.setFeedItemIsEmptyShell(hideBottomBar);
        detailFragment.setFeedItem(item);
        detailFragment.setMarkupFile(markupFile);
        detailFragment.setAnnotationOnFile(annotationPlayFile);
        detailFragment.setOnclickReplyOptionListener(onclickReplyOptionListener);
        detailFragment.setEmailType(from);
        if (!TextUtils.isEmpty(context_data)) {
            detailFragment.openSubResource(context_data);
        }
        // jsoup's isBlank treats null, empty and whitespace-only ids alike, so none of them set
        // context data.
        if (!StringUtil.isBlank(convoMessageId))
            detailFragment.setContextData(convoMessageId, chatFileOwner);

        // callThroughCommentSnippetPdfNotes is a Boolean and is unboxed here, so a null value
        // throws NullPointerException. Callers should pass false rather than null.
        if (callThroughCommentSnippetPdfNotes && pdfTextSelection != null) {
            SnippetData snippetData = new SnippetData();
            snippetData.setType("welrelor.components.snippet.NotesSnippet");
            SnippetText snippetText = new SnippetText();
            snippetText.setText(pdfTextSelection.text);
            // Both index pairs take the same selection range. A selection from 120 to 180 gives
            // begin 120, end 180, text start 120 and text end 180.
            snippetText.setBeginIndex((pdfTextSelection.textRange.getStartPosition()));
            snippetText.setEndIndex(pdfTextSelection.textRange.getEndPosition());
            snippetText.setTextStartIndex(pdfTextSelection.textRange.getStartPosition());
            snippetText.setTextEndIndex(pdfTextSelection.textRange.getEndPosition());
            // PSPDFKit page indices start at 0 while the snippet stores pages from 1, so pageIndex
            // 0 is saved as page 1.
            snippetText.setPageNo((pdfTextSelection.pageIndex + 1));
            snippetText.setFileId(convoMessageId);
            snippetData.setData(snippetText);
            detailFragment.setSnippetPdfData(snippetData);
        }
        addAndShowFragmentInTab(detailFragment, tab);
    }

    /**
     * The list is set after the fragment is added to the tab.
     */
    public void openTrendsFragment(ArrayList<TrendResponseObject> response_trendsArrayList) {
        TrendsListFragment trendsListFragment = new TrendsListFragment();
        applyAnimationOnTrending(trendsListFragment);
        addAndShowFragmentInTab(trendsListFragment);
        trendsListFragment.setTrendsArrayList(response_trendsArrayList);
    }

    /**
     * Unlike the delayed overloads, this one adds the fragment at once, and it also sets the map
     * points and the STD flag.
     */
    public void openFilteredFragment(PostSearchFilterWrapper wrapper, Runnable onDismissCallback, String mapCoordinates, String placeNameMap, boolean isFromMap) {
        ConvoFilteredWebViewFragment fragment = new ConvoFilteredWebViewFragment();
        fragment.setBackBtnHidden(false);
        fragment.setConvoLinkMovementMethodListener(this);
        fragment.setFeedActionListener(feedActionListener);
        fragment.setPostSearchFilterWrapper(wrapper);
        fragment.setRunOnDismiss(onDismissCallback);
        fragment.setMapPoints(mapCoordinates, placeNameMap);
        fragment.setFromSTD(isFromMap);
        applyAnimationOnFilteredFeed(fragment);
        addAndShowFragmentInTab(fragment);
    }

    public void openFilteredFragment(final PostSearchFilterWrapper postSearchFilterWrapper, final Runnable onDismissCallback) {
        // new Handler() binds to the calling thread's Looper, so this overload must be called from
        // a thread that has one, normally the UI thread. The fragment is created and added 350 ms
        // after the call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConvoFilteredWebViewFragment fragment = new ConvoFilteredWebViewFragment();
                fragment.setBackBtnHidden(false);
                fragment.setConvoLinkMovementMethodListener(ConvoMain.this);
                fragment.setFeedActionListener(feedActionListener);
                fragment.setPostSearchFilterWrapper(postSearchFilterWrapper);
                fragment.setRunOnDismiss(onDismissCallback);
                applyAnimationOnFilteredFeed(fragment);
                addAndShowFragmentInTab(fragment);
            }
        }, 350);
    }

    public void openFilteredFragment(final PostSearchFilterWrapper postSearchFilterWrapper, final Group GroupObj, final Runnable onDismissCallback) {
        // This uses the same 350 ms delay as the overload above. GroupObj is read only when the
        // runnable runs and must be non-null at that point.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ConvoFilteredWebViewFragment fragment = new ConvoFilteredWebViewFragment();
                fragment.setBackBtnHidden(false);
                fragment.setConvoLinkMovementMethodListener(ConvoMain.this);
                fragment.setFeedActionListener(feedActionListener);
                fragment.setPostSearchFilterWrapper(postSearchFilterWrapper);
                fragment.setRunOnDismiss(onDismissCallback);
                fragment.setGMLEnable(GroupObj.is_Show_mem_loc_and_movement());
                fragment.setGroupIdFilter(GroupObj.getId());
                applyAnimationOnFilteredFeed(fragment);
                addAndShowFragmentInTab(fragment);
            }
        }, 350);
    }

    /**
     * To open fragment with custom post search query
     *
     * @param searchQuery
     * @param searchFilter
     */
    public void openSearchFilteredFragment(SearchQuery searchQuery, PostSearchFilterWrapper searchFilter) {
        ConvoSearchWebViewFragment convoSearchWebViewFragment = new ConvoSearchWebViewFragment();
        convoSearchWebViewFragment.setConvoLinkMovementMethodListener(this);
        convoSearchWebViewFragment.setFeedActionListener(feedActionListener);
        convoSearchWebViewFragment.setSearchQuery(searchQuery);
        convoSearchWebViewFragment.setPostSearchFilterWrapper(searchFilter);
        applyAnimationOnFilteredFeed(convoSearchWebViewFragment);
        addAndShowFragmentInTab(convoSearchWebViewFragment);

    }

    private void applyAnimationOnFilteredFeed(ConvoFilteredWebViewFragment convoFilteredWebViewFragment) {
        // Slide in from the right only when the current top fragment is not full screen. Otherwise
        // the default animation is kept.
        if (!isShowFullScreen(getLastFragment())) {
            convoFilteredWebViewFragment.setAnimationType(FragmentAnimationType.RightSlide);
        }
        convoFilteredWebViewFragment.setOverlay(true);
    }

    private void applyAnimationOnTrending(TrendsListFragment convoFilteredWebViewFragment) {
        if (!isShowFullScreen(getLastFragment())) {
            convoFilteredWebViewFragment.setAnimationType(FragmentAnimationType.RightSlide);
        }
        convoFilteredWebViewFragment.setOverlay(true);
    }

    public void showChangePasswordFragment(boolean forceReset) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        fragment.setForceReset(forceReset);
        fragment.setOverlay(true);
        fragment.setIsBottomBarAllowed(false);
        fragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInCurrentTab(fragment);
        // Added to the current tab and also shown directly through the static context, without a
        // fragment transaction.
        context.showFragmentWithoutTransaction(fragment);
    }

    public void showSharePostFragment(DetailResponse detailResponse) {
        SharePostFragment sharePostFragment = new SharePostFragment();
        sharePostFragment.setLockedItems(detailResponse);
        addAndShowFragmentInTab(sharePostFragment);
    }

    /**
     * to show email integration fragment
     *
     * @param detailResponse
     * @param postCommentData
     * @param emailType
     */
    public static void showIntegrationEmailFragment(final DetailResponse detailResponse, final PostCommentData postCommentData, int emailType) {
        IntegrationEmailFragment integrationEmailFragment = new IntegrationEmailFragment();
        // The cast throws ClassCastException unless detailResponse is a NoteResponse.
        integrationEmailFragment.setNoteResponse((NoteResponse) detailResponse);
        integrationEmailFragment.setPostCommentData(postCommentData);
        integrationEmailFragment.setEmailType(emailType);
        // The originating tab is recorded only when one exists. Otherwise it stays unset.
        if (context.getCurrentTab() != null) {
            integrationEmailFragment.setOpenedFromTab(context.getCurrentTab());
        }
        context.addAndShowFragmentInTab(integrationEmailFragment);
    }

    /**
     * to compose email
     *
     * @param detailResponse
     * @param rtCommunicationManager
     */
    public static void editEmailPost(final DetailResponse detailResponse, RTCommunicationManager rtCommunicationManager) {
        IntegrationEmailFragment integrationEmailFragment = new IntegrationEmailFragment();
        // Same cast rule applies: the response must be a NoteResponse.
        integrationEmailFragment.setNoteResponse((NoteResponse) detailResponse);
        integrationEmailFragment.setComposeEmail(true);
        integrationEmailFragment.setDraftEmail(true);
        integrationEmailFragment.setRtCommunicationManager(rtCommunicationManager);
        if (context.getCurrentTab() != null) {
            integrationEmailFragment.setOpenedFromTab(context.getCurrentTab());
        }
        context.addAndShowFragmentInTab(integrationEmailFragment);
    }

    /**
     * for new post
     *
     * @param isComposeEmail
     * @param integrations
     */
    public static void showIntegrationEmailFragment(boolean isComposeEmail, Integrations integrations) {
        IntegrationEmailFragment integrationEmailFragment = new IntegrationEmailFragment();
        integrationEmailFragment.setComposeEmail(isComposeEmail);
        integrationEmailFragment.setIntegration(integrations);
        if (context.getCurrentTab() != null) {
            integrationEmailFragment.setOpenedFromTab(context.getCurrentTab());
        }
        context.addAndShowFragmentInTab(integrationEmailFragment);
    }

    /**
     * Show the banner containing an image, and the message
     * @param userAccount
     */
    public void showNotificationBanner(final UserAccount userAccount, final Intent intent) {

       // With no account, nothing is shown and the current timer is left untouched.
       if(userAccount==null){
           return;
       }

        // Cancel the previous timer so only the newest banner's timer stays referenced.
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        currentTimer = new Timer();

        // Banner views are updated on the UI thread, because this method can be called off it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                notificationLayout.setIcon(ThemeUtil.getNotificationIcon(ConvoMain.this.getActivity(), ContextCompat.getDrawable(ConvoMain.this.getContext(), R.drawable.ipn_dot)), true);

                //Add the text of the notification
                notificationLayout.setTitleText(userAccount.getAccountName());

                notificationLayout.setMessageText("New Notifications", new NotificationHandler.OnReplyListener() {
                    @Override
                    public void onTapNotification() {
                        String getInAppNotificationEventOtherNetwork= MixPanelEventSender.getInAppNotificationEventOtherNetwork();
                        // Attach the analytics event name to the intent before it is handled.
                        intent.putExtra("Tap On Inapp Notification For Other Networks",getInAppNotificationEventOtherNetwork);
                        handleNotificationIntent(intent, false);
                    }

                    @Override
                    public void onClickReplyButton(String message, ChatMessage chatMessage, Chat currentChat) {

                    }

                    @Override
                    public void onNotificationClosed() {

                    }
                });

                //Animate the notification
                notificationLayout.show(false, null);
            }
        });


        //Let it be visible for the designated amount of time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationLayout.show(true, null);
            }
        }, 6000);
    }

    public void showLeftPanelSettingsFragment(Bitmap userImageBM) {
        leftPanelSettingsFragment = new LeftPanelSettingsFragment();
        leftPanelSettingsFragment.setUserImageBM(userImageBM);
        leftPanelSettingsFragment.setOverlay(true);
        leftPanelSettingsFragment.setIsBottomBarAllowed(false);
        leftPanelSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(leftPanelSettingsFragment);
        MixPanelEventSender.sendTapInLeftMenuEvent("Settings");
    }

    public void showNotificationSettingFragment() {
        NotificationSettingsFragment notificationSettingsFragment = new NotificationSettingsFragment();
        notificationSettingsFragment.setOverlay(true);
        notificationSettingsFragment.setIsBottomBarAllowed(false);
        notificationSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(notificationSettingsFragment);
    }

    public void showTouchIDSettingFragment() {
        TouchIDSettingsFragment touchIDSettingsFragment = new TouchIDSettingsFragment();
        touchIDSettingsFragment.setOverlay(true);
        touchIDSettingsFragment.setIsBottomBarAllowed(false);
        touchIDSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(touchIDSettingsFragment);
    }

    public void showDefaultViewFragment() {
        DefaultViewSelectionFragment defaultViewSelectionFragment = new DefaultViewSelectionFragment(context);
        defaultViewSelectionFragment.setIsBottomBarAllowed(false);
        defaultViewSelectionFragment.setFromSettings(true);
        defaultViewSelectionFragment.setOverlay(true);
        defaultViewSelectionFragment.setAnimationType(FragmentAnimationType.BottomSlide);
        defaultViewSelectionFragment.setDefaultViewCallback(this);
        // Unlike the other settings screens, this one is pushed onto the stack and shown without a
        // transaction, sliding from the bottom.
        addFragmentToStack(defaultViewSelectionFragment);
        showFragmentWithoutTransaction(defaultViewSelectionFragment);
    }

    public void showNetworkNotificationSettingsFragment() {
        NetworkNotificationSettingsFragment networkNotificationSettingsFragment = new NetworkNotificationSettingsFragment();
        networkNotificationSettingsFragment.setOverlay(true);
        networkNotificationSettingsFragment.setIsBottomBarAllowed(false);
        networkNotificationSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(networkNotificationSettingsFragment);
    }

    public void showAlertSettingsFragment() {
        AlertSettingsFragment alertSettingsFragment = new AlertSettingsFragment();
        alertSettingsFragment.setOverlay(true);
        alertSettingsFragment.setIsBottomBarAllowed(false);
        alertSettingsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(alertSettingsFragment);
    }

    public void showManageSubscriptionFragment() {
        ManageSubsriptionsFragment manageSubsriptionsFragment = new ManageSubsriptionsFragment();
        manageSubsriptionsFragment.setOverlay(true);
        manageSubsriptionsFragment.setIsBottomBarAllowed(false);
        manageSubsriptionsFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(manageSubsriptionsFragment);
    }

    public void showManagePostNotificationsFragment(String appInstanceID, String resourceID, int selectedNetworkBitPosition, boolean muteAllNotifications) {
        ManageNotificationsForPostFragment manageNotificationsForPostFragment = new ManageNotificationsForPostFragment();
        manageNotificationsForPostFragment.setOverlay(true);
        manageNotificationsForPostFragment.setIsBottomBarAllowed(false);
        manageNotificationsForPostFragment.setAnimationType(FragmentAnimationType.BottomSlide);

        Bundle args = new Bundle();
        args.putString("appInstanceId", appInstanceID);
        args.putString("resourceId", resourceID);
        // The bit position is stored under the key "notificationSettings", not under its own name.
        args.putInt("notificationSettings", selectedNetworkBitPosition);
        args.putBoolean("mute", muteAllNotifications);
        manageNotificationsForPostFragment.setArguments(args);

        addAndShowFragmentInTab(manageNotificationsForPostFragment);
    }

    public void showAboutFragment() {
        AboutFragment aboutFragment = new AboutFragment();
        aboutFragment.setOverlay(true);
        aboutFragment.setIsBottomBarAllowed(false);
        aboutFragment.setAnimationType(FragmentAnimationType.RightSlide);
        addAndShowFragmentInTab(aboutFragment);
    }

    public static void openNewPost(ShareBase shareBase) {
        // Ignored when the application is not in a valid state.
        if (isApplicationInValidState()) {
            context.openNewPostDirectedTo(shareBase, null);
        }
    }

    public static void scrollTop() {
        // Ignored when the application is not in a valid state.
        if (isApplicationInValidState()) {
            context.goHome();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "Destroying Main activity");
        commentSnippetHighlightHandlerWebView = null;
        ImageLoader.getInstance(this, getResources()).destroy();
        isFromIntent = false;
        if (threadExecutor != null) {
            threadExecutor.shutdownNow();
        }
        StatusBarNotification.getInstance(this).persist(this);
        CookieManager.getInstance().removeSessionCookie();
        // Drop pending header and tab bar refresh posts so they cannot run after the activity is
        // gone.
        headerBartimer.removeCallbacksAndMessages(null);
        tabBartimer.removeCallbacksAndMessages(null);
        headerBarRunnable = null;
        tabBarRunnable = null;
        unregisterConnectionReceiver();
        EventBus.getDefault().unregister(this);

        // Chat state is torn down only when no call service is running, so an active call keeps
        // its chat session.
        if (mChatsFragment != null && mChatsFragment.isAdded() && !isCallServiceRuning(ConvoCallService.class)) {
            mChatsFragment.logoutPerformed();
        }

        if (mNotificationFragment != null && mNotificationFragment.isAdded()) {
            mNotificationFragment.logoutPerformed();
        }

        // A fresh map, not clear(), so any list still held elsewhere is detached from the new
        // stacks.
        fragmentsStack = new HashMap<String, List<Fragment>>();
        if (mMainService != null) {
            // unbindService throws IllegalArgumentException if the connection was never bound.
            // That case is logged and ignored.
            try {
                unbindService(mMainServiceConnection);
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, "Unbinding didn't work as most probably it was never registered");
            }
        }

        // Without a running call, XMPP is fully disconnected. During a call the connection stays
        // up and only the receiver is dropped.
        if (!isCallServiceRuning(ConvoCallService.class)) {
            disconnectToXMPP(true, false);
        } else {
            if (context != null && context.xmppReceiverRegistered) {
                context.unregisterReceiver();
            }
        }

        FileSelectionManager.destroy();
        CameraLauncher.destroy();

        ImageUtil.flush();
        save(R.id.btn_feedview);
        invalidateVideoCache();
        reloadneeded = false;
        // super.onDestroy runs before the core context is destroyed, so fragment teardown can
        // still use it.
        super.onDestroy();

        // The core context survives while a call is running or for SSO logins. Every factory
        // lookup is null-checked first, so a missing instance or session manager skips this step.
        if (!isCallServiceRuning(ConvoCallService.class) && ConvoInstanceFactory.getInstance() != null && ConvoInstanceFactory.getInstance().getAppSessionManager() != null && !ConvoInstanceFactory.getInstance().getAppSessionManager().isSSoLogin()) {
            ConvoInstanceFactory.getInstance(this).destroyCoreContext();
        }
        // The location connection is unbound only while LocationService is running. Any failure is
        // printed and ignored.
        if (isServiceRunning(LocationService.class)) {
            if (serviceConnection != null) {
                try {
                    unbindService(serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Unregistering a receiver that is not registered throws. That is swallowed here.
        if (mLocationProviderChangeReceiver != null) {
            try {
                unregisterReceiver(mLocationProviderChangeReceiver);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes cached video files last modified more than 10 minutes ago. For example, at 10:30 a
     * file last modified at 10:15 is deleted, and one modified at 10:25 is kept.
     */
    private void invalidateVideoCache() {
        java.io.File videoCache = FileUtils.getVideoCachePath(this);
        if (videoCache.exists()) {
            java.io.File[] files = videoCache.listFiles();

            for (java.io.File file : files) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, -10);
                Date time = calendar.getTime();
                if (new Date(file.lastModified()).before(time)) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Matches a running service by its fully qualified class name. Integer.MAX_VALUE places no cap
     * on how many services are listed.
     */
    private boolean isCallServiceRuning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStop() {
        // Recent searches are saved before super.onStop. Each manager is skipped if the factory or
        // the manager is null.
        if (ConvoInstanceFactory.getInstance() != null
                && ConvoInstanceFactory.getInstance().getConvoSearchManager() != null) {
            ConvoInstanceFactory.getInstance().getConvoSearchManager().saveRecentSearches();
        }

        super.onStop();

        if (ConvoInstanceFactory.getInstance() != null
                && ConvoInstanceFactory.getInstance().getFeedManager() != null) {
            // The false argument is passed through to the feed cache update.
            ConvoInstanceFactory.getInstance().getFeedManager().updateOrClearCache(false);
        }

        if (ConvoInstanceFactory.getInstance() != null
                && ConvoInstanceFactory.getInstance().getNotificationCenterManager() != null) {
            ConvoInstanceFactory.getInstance().getNotificationCenterManager().saveNotifications();
        }
        isOnStop = true;
        isFromSplash = false;
        // Cancel a pending Touch ID prompt when leaving the foreground, except for SSO logins.
        if (dialogTouch != null && !ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().isSSoLogin()) {
            dialogTouch.cancelAuth();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ImageLoader.getInstance(this, getResources());

        // Register for event bus
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        // The overlay is applied before super.onPause so it is in place as the app leaves the
        // foreground.
        showWhiteOverlayIfTouchIDEnable();
        super.onPause();
        // Background time is recorded only when no Touch ID dialog exists and the login is not
        // SSO.
        if (dialogTouch == null && !ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().isSSoLogin()) {
            TouchIDPreferences.setAppTimeWentToBackground(this, System.currentTimeMillis());
        }

        // Any exception skips the remaining steps silently. If an earlier call throws,
        // mIsInForegroundMode can stay true and the banner stays visible.
        try {
            getXmppSession().paused();
            if (mFeedViewFragment != null) {
                mFeedViewFragment.appPaused();
            }
            notificationLayout.setOnClickListener(inAppOnClickListener);
            // Hide the in-app banner when pausing.
            notificationLayout.show(true, null);
            mIsInForegroundMode = false;
            SoftKeyboard.hideKeyBoard(context, null);

        } catch (Exception ignored) {
        }
    }

    protected void load() {
        // The default view is applied only when it is active, not yet applied, and enabled in the
        // current login's network settings. With no login data or no settings, neither branch
        // runs.
        if (defaultViewActive() && !defaultViewApplied && LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().is_default_view_enabled()) {
            // activeTabId takes the tab chosen for the saved default view.
            activeTabId = swithtoSelectedView(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getDefault_view());

        } else if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && !LoginInformation.getCurrentLoginData().getNetwork_settings().is_default_view_enabled() && activeTabId > 0) {
            ((RadioButton) radioGroup.findViewById(activeTabId)).setChecked(true);

        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        clearSecureFlag();

        EventBus.getDefault().post(new ConvoMainWantsCallState());

        ConvoMain.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Allows the layout observer to re-run onConfigurationChanged at most twice after this
        // resume.
        handleOrientationAfterResumeCounter = 2;

        // Send own presence again after resuming.
        shouldSendOnlinePresence = true;

        CookieSyncManager.getInstance().startSync();

        adjustOnConfigurationChanged();

        getXmppSession().resumed(true);

        load();

        mIsInForegroundMode = true;

        // After an OS-kill restart, feed polling, the intent restart and the camera restart are
        // skipped for one resume, and the flag is cleared.
        if (!isRestartingAfterKilledByOS)
        {
            pollForFeedOnUiThread();

            if (restartIntentOnResume)
            {
                Intent intent = getIntent();
                // Restart the intent only once.
                restartIntentOnResume = false;

                startNewIntent(intent, true);
            }

            if (cameraActivityRunning) {
                startCameraActivity(frontCamera, isPollSelected);
            }
        }
        else
        {
            isRestartingAfterKilledByOS = false;
        }

        // Cleared after the camera may have been restarted above, so the restart happens at most
        // once per stop.
        cameraActivityRunning = false;
        isOnActivityResult = false;

        if (ConvoMain.isLoggedIn()) {
            RateAppHandler.appLaunched(context);
        }
        // The call strip is hidden and its timer reset whenever ConvoCallService is not running.
        if (!isServiceRunning(ConvoCallService.class)) {
            call_strip.setVisibility(View.GONE);
            call_timer_topbar.setMBase(-1L);
        }

        // An existing overlay is resumed after onStop. Otherwise a new one opens only for a
        // logged-in, non-SSO session that did not come from the splash screen or a share intent
        // and has no login status recorded.
        if (dialogTouch != null && isOnStop) {
            dialogTouch.resume();
        } else if (LoginInformation.getCurrentLoginData() != null 
                && !TouchIDPreferences.getLoginStatus(getContext()) 
                && dialogTouch == null 
                && !isShareAction(this.getIntent())
                && !isFromSplash
                && !ConvoInstanceFactory.getInstance(context).getAppSessionManager().isSSoLogin()) {
            openTouchIDOverlay();
            isOnStop = false;
        }
        // The login status is cleared on every resume, so the next resume opens the overlay unless
        // the status is set again in between.
        TouchIDPreferences.setLoginStatus(getContext(), false);
    }

    public void dismissReel() {
        if (mFeedViewFragment != null && mFeedViewFragment.isAdded()) {
            mFeedViewFragment.showReel(false);
        }
    }

    public ExecutorService getThreadPool()
    {
        return mThreadPool;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        isOnActivityResult = true;

        // Results for request code 10010 go to EditProfileFragment when it is on top, and
        // otherwise to the left panel. The return keeps FileSelectionManager from also handling
        // them. This applies only when the left panel exists.
        if (requestCode == 10010 && leftPanelSettingsFragment != null) {
            if (getLastFragment() instanceof EditProfileFragment) {
                getLastFragment().onActivityResult(requestCode, resultCode, data);
            } else
                leftPanelSettingsFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (requestCode == 10020 && getLastFragment() instanceof ChatSettingsGroupFragment) {
            Fragment fragment = getLastFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        // && binds tighter than ||, so this reads as "no camera running, or camera running and
        // done".
        if (!cameraActivityRunning || cameraActivityRunning && cameraDone) {
            cameraActivityRunning = false;
            FileSelectionManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
        }

        // The permission check is repeated for request code 2000 unless the result was cancelled.
        if (requestCode == 2000 && resultCode != RESULT_CANCELED) {
            permissionUtils.check_permission(permissionsArray, "Need GPS permission for getting your location", 1);
        }
    }

    /**
     * Creates the feed view fragment if it does not exist yet and selects the
     * feed view.
     */
    private void setStateForFeedViewToForeground() {

        // The fragment is created once. Its listeners are set only at creation.
        if (mFeedViewFragment == null) {

            mFeedViewFragment = new ConvoWebViewFragment();
            mFeedViewFragment.setFeedActionListener(feedActionListener);
            mFeedViewFragment.setConvoLinkMovementMethodListener(this);
            mFeedViewFragment.setFeedManagerListenerMain(this);
        }

        currentViewIndex = 0;
    }

    public void showBottomBar(final boolean show, boolean forcedToShow) {
        showBottomBar(show, 0, forcedToShow);
    }

    public void showBottomBar(final boolean show)
    {
        showBottomBar(show, 0, false);
    }

    public void showBottomBar(final boolean show, int delay, boolean forcedToShow) {

        // This returns early when the bar is already in the requested state. INVISIBLE matches
        // neither case and falls through.
        if (((radioGroup.getVisibility() == View.VISIBLE) && show) || ((radioGroup.getVisibility() == View.GONE) && !show))
        {
            return;
        }

        List<Fragment> fragmentsStackTmp = fragmentsStack.get(currentSelectedTabTag);
        // This proceeds only when the current tab's stack has fragments, or when the caller forces
        // it. The top fragment is the list's last element.
        if(fragmentsStackTmp != null && fragmentsStackTmp.size() > 0 || forcedToShow) {
            final ConvoBaseFragment fragment = (ConvoBaseFragment)fragmentsStackTmp.get(fragmentsStackTmp.size() - 1);

            if (!forcedToShow && fragment == null) {
                return;
            }

            // A top fragment that disallows the bar blocks showing it but never blocks hiding it.
            if (show && !fragment.isBottomBarAllowed()) {
                return;
            }

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // This is checked when the runnable runs rather than when it is posted,
                    // because a delayed run may come after the activity left the foreground.
                    if (mIsInForegroundMode) {
                        if (show) {
                            // Alpha is zeroed before the views become visible, so the fade below
                            // starts from transparent instead of flashing at full opacity.
                            radioGroup.setAlpha(0);
                        }
                        if (show && unreadNotificationCount > 0) {
                            notificationCountTV.setAlpha(0.0f);
                        }

                        if (show && unreadCount > 0) {
                            unreadCountTV.setAlpha(0.0f);
                        }

                        if (show && unreadFeedCount > 0) {
                            feedCountTV.setAlpha(0.0f);
                        }

                        if (show && radioGroup.getVisibility() == View.GONE) {
                            radioGroup.setVisibility(View.VISIBLE);
                        } else if (!show) {
                            radioGroup.setVisibility(View.GONE);
                        }

                        if (unreadCount > 0) {
                            ConvoMain.this.unreadCountTV.setVisibility(show ? View.VISIBLE : View.GONE);
                        } else {
                            ConvoMain.this.unreadCountTV.setVisibility(View.GONE);
                        }

                        if (unreadNotificationCount > 0) {
                            ConvoMain.this.notificationCountTV.setVisibility(show ? View.VISIBLE : View.GONE);
                        } else {
                            ConvoMain.this.notificationCountTV.setVisibility(View.GONE);
                        }

                        if (unreadFeedCount > 0) {
                            ConvoMain.this.feedCountTV.setVisibility(show ? View.VISIBLE : View.GONE);
                        } else {
                            ConvoMain.this.feedCountTV.setVisibility(View.GONE);
                        }

                        if (show) {
                            ObjectAnimator tabAnim = ObjectAnimator.ofFloat(radioGroup, View.ALPHA, 0f, 1f);
                            ObjectAnimator unreadCountAnim = ObjectAnimator.ofFloat(unreadCountTV, View.ALPHA, 0f, 1f);
                            ObjectAnimator notficationCountAnim = ObjectAnimator.ofFloat(notificationCountTV, View.ALPHA, 0f, 1f);
                            ObjectAnimator feedCountAnim = ObjectAnimator.ofFloat(feedCountTV, View.ALPHA, 0f, 1f);

                            DecelerateInterpolator interpolator = new DecelerateInterpolator();
                            AnimatorSet set = new AnimatorSet();
                            set.setInterpolator(interpolator);
                            // The tab bar and all three badges fade in together over 300 ms.
                            set.setDuration(300);
                            set.playTogether(tabAnim, unreadCountAnim, notficationCountAnim, feedCountAnim);
                            set.start();
                        }

                        // The top fragment is told the visibility the bar actually ended up with.
                        Fragment lastFragment = getLastFragment();
                        if (lastFragment instanceof ConvoBaseFragment)
                        {
                            ((ConvoBaseFragment) lastFragment).onBottomBarVisibilityChanged(radioGroup.getVisibility() == View.VISIBLE);
                        }
                    }
                }
            };

            // At most one delayed runnable is pending. Any call cancels the previous one, so the
            // latest request wins.
            if (tabBarRunnable != null) {
                tabBartimer.removeCallbacks(tabBarRunnable);
                tabBarRunnable = null;
            }

            if (delay > 0) {
                tabBarRunnable = runnable;
                tabBartimer.postDelayed(runnable, delay);
            } else
                ConvoMain.this.runOnUiThread(runnable);
        }
    }

    public void showKeyboard(final boolean show) {
        if (mIsInForegroundMode) {
            ConvoMain.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (show) {
                        SoftKeyboard.showKeyBoard(ConvoMain.this.getActivity(), ConvoMain.this.getCurrentFocus());
                    } else {
                        SoftKeyboard.hideKeyBoard(ConvoMain.this.getActivity(), ConvoMain.this.getCurrentFocus());
                    }
                }
            });

        }
    }

    /**
     * Static entry points do nothing while no ConvoMain instance is held in context.
     */
    public static void startChatWithSearch(Map<String, Object> searchChatObject) {
        if (context != null) {
            context.startChatWindowWithSearch(searchChatObject);
        }
    }

    public void startChatWindowWithSearch(Map<String, Object> searchChatObject) {
        startChatWindowWithSearch(searchChatObject, false);
    }

    /**
     * present is true here, so the chat window opens without its opening animation.
     */
    public static void startChatWithSearch(HashMap<String, Object> searchChatObject, boolean animation) {
        if (context != null) {
            context.startChatWindowWithSearch(searchChatObject, animation, true);
        }
    }

    public void startChatWindowWithSearch(Map<String, Object> searchChatObject, boolean animation) {
        startChatWindowWithSearch(searchChatObject, animation, false);
    }

    public void startChatWindowWithSearch(Map<String, Object> searchChatObject, boolean animation, boolean present) {

        // Clearing the Chats stack first leaves only this chat window in that tab. The field keeps
        // it so updateChatWindowSearch can pass matches on.
        clearTabStack(Tab.Chats, false);

        mChatWindowFragment = new ChatWindowFragment();

        // remove animation for refreshing chat from search
        if (present) {
            mChatWindowFragment.setShouldAnimateOpening(false);
        }

        mChatWindowFragment.setSearchChatObject(searchChatObject);
        // The destination is the tab active before switching to Chats.
        mChatWindowFragment.setClosingFragmentDestinationTab(getCurrentTab());

        addAndShowFragmentInSelectedTab(mChatWindowFragment, Tab.Chats);

        changeActiveView(Tab.Chats, false);
    }

    public void updateChatSearch(ChatMatches matches) {
        Log.v(LOG_TAG, "updateChatSearch" + matches.toString());

        if (context != null) {
            context.updateChatWindowSearch(matches);
        } else Log.e(LOG_TAG, "updateChatSearch: context = " + context);
    }

    public void updateChatWindowSearch(ChatMatches matches) {
        Log.v(LOG_TAG, "updateChatWindowSearch" + matches.toString());

        if (mChatWindowFragment != null) {

            mChatWindowFragment.updateMatches(matches);
        } else Log.e(LOG_TAG, "updateChatWindowSearch: mChatWindowFragment = " + mChatWindowFragment);
    }

    public void setTabBarState(final int state) {
        if (mIsInForegroundMode) {
            ConvoMain.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This acts only while the feed view index is selected and the state changed.
                    // State 0 checks the feed button and 1 checks the search button. Any other
                    // value is only recorded.
                    if (currentViewIndex == 0 && currentFeedViewState != state) {

                        currentFeedViewState = state;

                        switch (state) {
                            case 0:
                                RadioButton btn_feedview = radioGroup.findViewById(R.id.btn_feedview);
                                btn_feedview.setChecked(true);
                                break;
                            case 1:
                                RadioButton btn_search = radioGroup.findViewById(R.id.btn_searchview);
                                btn_search.setChecked(true);
                                break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Update the tabbar positionings for keyboard hidding detection.
     */
    private void updateTabbarLocations(Rect bounds) {

        // Both baselines are recorded once, from the first measurement taken while the tab bar is
        // visible. Both orientations are derived from that single measurement.
        if (firstTabBarLocationPortrait == -1 && radioGroup != null && radioGroup.getVisibility() == View.VISIBLE) {

            int top = bounds.top;
            // For bounds (0, 1776, 1080, 1920) this gives 1080 - 144 = 936.
            int topLandscape = bounds.width() - bounds.height();

            // The measured top belongs to the current orientation, and the width-minus-height
            // estimate goes to the other one.
            if (UIUtils.isPortrait()) {
                firstTabBarLocationPortrait = top;
                firstTabBarLocationLandscape = topLandscape;

                // Not perfect but good enough!
                if (DeviceUtils.isTablet()) {
                    // On tablets the landscape baseline is moved up by 48 dp.
                    firstTabBarLocationLandscape -= UnitConversionUtils.dipToPixels(ConvoMain.this, 48);
                }
            } else {
                firstTabBarLocationPortrait = topLandscape;
                firstTabBarLocationLandscape = top;
            }
        }
    }

    public void keyboardObserver(int containerViewId, int layoutRelativeView) {
        final View containerView = ConvoMain.this.findViewById(containerViewId);
        final View tabbarView = ConvoMain.this.findViewById(R.id._navbar);

        containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height is captured on the first layout that reports a nonzero value. While
                // the container still measures 0, this retries on every layout.
                if (containerViewOriginalHeight == 0)
                    containerViewOriginalHeight = containerView.getHeight();

                int[] loc = new int[2];
                if (firstTabBarLocationPortrait == -1)
                {
                    tabbarView.getLocationOnScreen(loc);
                    Rect bounds = new Rect();
                    tabbarView.getGlobalVisibleRect(bounds);
                    updateTabbarLocations(bounds);
                }

                // On orientation restart.
                if (handleOrientationAfterResumeCounter > 0) {

                    if (prevViewHeight != containerView.getHeight()) {
                        handleOrientationAfterResumeCounter--;
                        ConvoMain.this.onConfigurationChanged(ConvoMain.this.getResources().getConfiguration());
                    }
                }

                ConvoBaseFragment fragment = null;
                if (getLastFragment() instanceof ConvoBaseFragment) {
                    fragment = (ConvoBaseFragment)getLastFragment();
                    // The prevent flag is reset on every layout pass, so a fragment's request to
                    // keep the bar only lasts until the next layout.
                    fragment.setPreventHidingBottomBarOnKeyboardDismiss(false);
                    fragment.onKeyboardVisibilityChanged(keyboardVisible);

                    if (fragment.isBottomBarAllowed() && (currentNewPostfragment == null || !currentNewPostfragment.isVisible())) {
                        // The keyboard height is estimated as the space the container lost. For
                        // example, an available height of 1920 px and a container of 1200 px gives
                        // 720. Since 720 > 300 and the screen is portrait, the bottom bar is
                        // hidden.
                        keyboardHeight = DeviceUtils.getAvailableAppHeight() - containerView.getHeight();

                        if (keyboardHeight > 300 && UIUtils.isPortrait())
                            showBottomBar(false);
                        else
                            showBottomBar(true, false);
                    }
                }

                // Keyboard detection runs only once the tab bar baseline is known. A tab bar drawn
                // higher on screen than its recorded baseline for the current orientation is taken
                // to mean the keyboard is shown.
                if (firstTabBarLocationPortrait != -1)
                {
                    if (prevViewHeight != containerView.getHeight()) {
                        tabbarView.getLocationOnScreen(loc);
                        Rect bounds = new Rect();
                        tabbarView.getGlobalVisibleRect(bounds);

                        // Recording the height here makes later layout passes with an unchanged
                        // height skip detection. The orientation handling above compares against
                        // this value as well.
                        prevViewHeight = containerView.getHeight();
                        // Detection is skipped while the feed view is both visible and the top
                        // fragment.
                        if (!mFeedViewFragment.isVisible() || getLastFragment() != mFeedViewFragment) {

                            if ((UIUtils.isPortrait() && loc[1] < firstTabBarLocationPortrait) || (!UIUtils.isPortrait() && loc[1] < firstTabBarLocationLandscape)) {
                                keyboardVisible = true;
                                Fragment lastFragment = getLastFragment();
                                if (fragment != null && !fragment.preventHidingBottomBarOnKeyboardDismiss())
                                    fragment.onKeyboardVisibilityChanged(keyboardVisible);
                                SoftKeyboard.setIsKeyboardShown(true);
                            } else {
                                keyboardVisible = false;
                                if (getLastFragment() instanceof ConvoBaseFragment) {
                                    ConvoBaseFragment finalFragment = (ConvoBaseFragment)getLastFragment();
                                    finalFragment.setPreventHidingBottomBarOnKeyboardDismiss(false);
                                    finalFragment.onKeyboardVisibilityChanged(keyboardVisible);

                                    if (finalFragment.isBottomBarAllowed() && (currentNewPostfragment == null || !currentNewPostfragment.isVisible())) {
                                        keyboardHeight = DeviceUtils.getAvailableAppHeight() - containerView.getHeight();

                                        if (keyboardHeight > 300 && UIUtils.isPortrait())
                                            showBottomBar(false);
                                        else
                                            showBottomBar(true, false);

                                    }
                                }
                                SoftKeyboard.setIsKeyboardShown(false);
                            }
                        }
                    }
                }
                else
                {
                    // Until a baseline exists, only the keyboard height estimate is refreshed.
                    keyboardHeight = DeviceUtils.getAvailableAppHeight() - containerView.getHeight();
                }
            }
        });
    }

    /**
     * Returns the last estimate, shared across instances. It is 0 until the first layout pass.
     */
    public static int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void showFragment(Fragment fragToShow, FragmentTransaction fragmentTransaction) {


        fragContainer = findViewById(R.id.llFragmentContainer);
        // Hides every fragment of the feeds, chats, search, notifications and starred tabs, so
        // that only fragToShow ends up visible. A tab with no list is skipped.
        List<Fragment> fragmentsInCurrentTab = fragmentsStack.get("VIEW_FEEDS");
        if (fragmentsInCurrentTab!=null) {
            for (Fragment fragmentInTab : fragmentsInCurrentTab) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }
        List<Fragment> chatFragmentsInCurrentTab = fragmentsStack.get("VIEW_CHATS");
        if (chatFragmentsInCurrentTab!=null) {
            for (Fragment fragmentInTab : chatFragmentsInCurrentTab) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }

        List<Fragment> searchFragmentsInCurrentTab = getFragmentsInTab(Tab.Search);
        if (searchFragmentsInCurrentTab!=null) {
            for (Fragment fragmentInTab : searchFragmentsInCurrentTab) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }

        List<Fragment> notificationFragmentsInCurrentTab = getFragmentsInTab(Tab.Notifications);
        if (notificationFragmentsInCurrentTab!=null) {
            for (Fragment fragmentInTab : notificationFragmentsInCurrentTab) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }

        List<Fragment> fragmentsInStarredView = fragmentsStack.get("VIEW_STARRED");
        if (fragmentsInStarredView!=null) {
            for (Fragment fragmentInTab : fragmentsInStarredView) {
                fragmentTransaction.hide(fragmentInTab);
            }
        }

        addFragmentToViewAndUpdateVisibility(fragToShow, fragmentTransaction);

        updateModalBackStackVisibility(fragToShow, fragmentTransaction);

        // Queued after the hides above, so fragToShow is shown even when it sits in one of the
        // hidden tab lists.
        fragmentTransaction.show(fragToShow);
        // Commits even after the activity state is saved, so this transaction may be lost if the
        // activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

        updateLeftDrawerLocks(fragToShow);
    }

    private boolean isShowFullScreen(Fragment fragToShow){
        if(fragToShow instanceof ConvoBaseFragment){
            return ((ConvoBaseFragment) fragToShow).isFullScreen();
        }
        return false;
    }

    public void setVisibleFragment(FragmentTransaction ft, int currentNavigationtag){
        // Only navigation tags 0 to 5 do anything; any other value leaves the view unchanged.
        if (currentNavigationtag == 0 || currentNavigationtag == 1 || currentNavigationtag == 2
                || currentNavigationtag == 3 || currentNavigationtag == 4 || currentNavigationtag == 5) {
            Fragment frag = getLastFragment();
            if (null != frag) {
                showFragment(frag, ft);
            }
        }
    }

    public void showConnectivityBar(final Boolean state) {
        if (mIsInForegroundMode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    state.booleanValue();
                }
            });
        }
    }

    private void updateLeftDrawerLocks(Fragment fragToShow) {
        // Does nothing until the drawer layout exists or when there is no fragment.
        if (mDrawerLayout != null && fragToShow != null) {
            if (fragToShow instanceof ConvoWebViewFragment) {
                // Search web views and non-starred filtered views keep the drawer locked closed.
                // Starred filtered views and other web views unlock it.
                if ((fragToShow instanceof ConvoSearchWebViewFragment) || ((fragToShow instanceof ConvoFilteredWebViewFragment) && !((ConvoFilteredWebViewFragment) fragToShow).isStaredView)) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerLV);
                } else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawerLV);
                }
            } else if (fragToShow instanceof NotificationCenterFragment || fragToShow instanceof ChatsListFragment) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, leftDrawerLV);
            } else {
                // Every other fragment type keeps the left drawer locked closed.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, leftDrawerLV);
            }
        }
    }

    public void showFragmentWithoutTransaction(Fragment fragment) {
        showFragmentWithoutTransaction(fragment, false);
    }

    public void showFragmentWithoutTransaction(Fragment fragment, boolean isExternalFragment) {
        Log.d(LOG_TAG, "Adding fragment without transaction" + fragment.toString());
        if(isApplicationInValidState()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (fragment instanceof ConvoBaseFragment) {
                ConvoBaseFragment baseFragment = (ConvoBaseFragment) fragment;
                // Custom animations are applied only on the first add, so a fragment shown again
                // appears without them.
                if (!baseFragment.isAdded() && baseFragment.shouldAnimateOpening()) {
                    applyFragmentAnimation(baseFragment, fragmentTransaction);
                }
            }

            // Hide the fragments of the previously selected tab when the tab has changed
            final List<Fragment> fragmentsInPreviousTab = fragmentsStack.get(previousSelectedTabTag);
            // Both previousSelectedTabTag and currentSelectedTabTag must have a list in
            // fragmentsStack; a missing entry throws NullPointerException here and below.
            for (Fragment fragmentInTab : fragmentsInPreviousTab) {
                if (!previousSelectedTabTag.equals(currentSelectedTabTag)) {
                    fragmentTransaction.hide(fragmentInTab);
                }
            }

            final List<Fragment> fragmentsInCurrentTab = fragmentsStack.get(currentSelectedTabTag);
            final int fragmentsInCurrentTabCount = fragmentsInCurrentTab.size();
            final boolean isAddingNewModal = isViewOverlay(fragment);

            boolean firstNonModalVisibleFragmentFound = false;

            // Walking from the top of the stack down: when the new fragment is an overlay, every
            // fragment down to and including the first non-overlay stays visible and only gets
            // silentOnHiddenChanged(true), and everything below it is hidden. For example, with
            // [A, B(overlay), C, D(overlay)] and a new overlay E, D and C stay and B and A are
            // hidden. Otherwise every fragment in the tab is hidden.
            for (int i = (fragmentsInCurrentTabCount - 1); i >= 0; i--) {
                Fragment fragmentInTab = fragmentsInCurrentTab.get(i);

                if(isAddingNewModal && !firstNonModalVisibleFragmentFound) {
                    // Every fragment in the current tab's list must be a ConvoBaseFragment, or
                    // this cast throws ClassCastException.
                    if(fragmentInTab != fragment) {
                        ((ConvoBaseFragment)fragmentInTab).silentOnHiddenChanged(true);
                    }
                } else {
                    fragmentTransaction.hide(fragmentInTab);
                }

                // The flag is set after the hide decision, so the first non-overlay fragment
                // itself is still kept visible.
                if(isViewOverlay(fragmentInTab) == false && !firstNonModalVisibleFragmentFound) {
                    firstNonModalVisibleFragmentFound = true;
                }
            }

            // This runs after the hides above, so these later show operations win over them in the
            // same transaction.
            updateModalBackStackVisibility(fragment, fragmentTransaction);

            addFragmentToViewAndUpdateVisibility(fragment, fragmentTransaction);

            // Read before the commit, because executePendingTransactions below changes the visible
            // state. A fragment that was already visible gets no hidden-state change from show(),
            // so it is told directly.
            boolean beingShownTwice = fragment.isVisible();

            try {
                fragmentTransaction.show(fragment).commitAllowingStateLoss();
                // Runs the transaction now, so the drawer lock update and the hidden-state call
                // below see the fragment already shown.
                getSupportFragmentManager().executePendingTransactions();

                if (beingShownTwice) {
                    ((ConvoBaseFragment) fragment).silentOnHiddenChanged(false);
                }
            } catch (Exception e) {
                e.printStackTrace();

                Log.e("Exception Show Fragment", e.toString());
            }

            updateLeftDrawerLocks(fragment);
        }
    }

    private void addFragmentToViewAndUpdateVisibility(final Fragment fragment,
            FragmentTransaction fragmentTransaction) {
        boolean isNotHideable = false;

        if (fragment instanceof ConvoBaseFragment) {
            ConvoBaseFragment baseFragment = (ConvoBaseFragment) fragment;
            isNotHideable = baseFragment.isNotHideable();
        }

        // A fragment is added only once. Fragments that are not hideable go into topContainer, and
        // all others go into fragContainer.
        if(fragment.isAdded() == false) {
            if (isNotHideable) {
                fragmentTransaction.add(topContainer.getId(), fragment);
            } else {
                fragmentTransaction.add(fragContainer.getId(), fragment);
            }
        }

        if(isNotHideable) {

            // Only topContainer is touched; the full-screen container and bottom bar keep their
            // current visibility.
            topContainer.setVisibility(View.VISIBLE);
            } else {
            // After 100 ms the full-screen check uses whatever getLastFragment() returns at that
            // moment, not the fragment passed in. The bottom bar decision still uses the passed
            // fragment. If the top fragment is full screen by then, nothing changes.
            fragContainerFullScreen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isShowFullScreen(getLastFragment())) {
                        fragContainerFullScreen.setVisibility(View.GONE);
                        if (hideBottombar(fragment)) {
                            bottom_layout.setVisibility(View.GONE);
                        } else {
                            bottom_layout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }, 100);

        }
    }

    private boolean hideBottombar(Fragment fragment){
        if ( fragment instanceof ConvoBaseFragment) {
            return !((ConvoBaseFragment) fragment).isBottomBarAllowed();
        }
        // Fragments that are not ConvoBaseFragment always hide the bottom bar.
        return true;
    }

    private void updateModalBackStackVisibility(Fragment fragment,
            FragmentTransaction fragmentTransaction) {
        // Requires a list for currentSelectedTabTag in fragmentsStack.
        final List<Fragment> fragmentsInCurrentTab = fragmentsStack.get(currentSelectedTabTag);

        if(isViewOverlay(fragment)) {
            // Shows overlays from the top down and stops after the first non-overlay, which is
            // shown too. For example, with [A, B, C(overlay)] and a new overlay D, C and B are
            // shown and A is not. The fragment being added is skipped.
            for(int i = (fragmentsInCurrentTab.size() - 1); i >= 0; i--) {
                Fragment fragmentInTab = fragmentsInCurrentTab.get(i);
                if(fragment != fragmentInTab) {
                    fragmentTransaction.show(fragmentInTab);
                    if(isViewOverlay(fragmentInTab) == false) {
                        break;
                    }
                }
            }
        }
    }

    private boolean isViewOverlay(Fragment fragment) {
        boolean isModal = false;

        // instanceof is false for null, so a null fragment is never treated as an overlay.
        if(fragment instanceof ConvoBaseFragment) {
            isModal = ((ConvoBaseFragment)fragment).isOverlay();
        }

        return isModal;
    }

    public static boolean isPreviousViewModal() {
        // Requires context to be set. A null or non-ConvoBaseFragment result counts as not an
        // overlay.
        return context.isViewOverlay(context.getPreviousFragment(2));
    }

    private void applyFragmentAnimation(ConvoBaseFragment baseFragment,
            FragmentTransaction fragmentTransaction) {
        // With no animation type set, the transaction keeps the default animations.
        if (baseFragment.getFragmentAnimationType() != null) {
            switch (baseFragment.getFragmentAnimationType()) {
                case Fade:
                    fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
                    break;
                case RightSlide:
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_right);
                    break;
                case BottomSlide:
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
                    break;
                case OnlyOpen:
                    // An exit animation of 0 means the fragment leaves without animation.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_from_bottom, 0);
                    break;
                default:
                    break;
            }
        }
    }

    public void changeLoginState(boolean isLoggedIn) {
        changeLoginState(isLoggedIn, true);
    }

    public void changeLoginState(final boolean isLoggedIn, boolean triggered) {
        // Computed before mIsLoggedIn is overwritten. mIsLoggedIn is updated at once, while the UI
        // work below may run later.
        final boolean changed = (mIsLoggedIn != isLoggedIn);
        mIsLoggedIn = isLoggedIn;
        final boolean stateChanged = changed;
        final ConvoMain thisActivity = this;

        UIUtils.safeRunOnUiThread(this, new Runnable() {
            @Override
            public void run() {

                // The logout cleanup runs on every call with false, even when already logged out.
                // Unregistering listeners and resetting the drawer happen only when the state
                // actually changed.
                if (!isLoggedIn) {

                    hideUploadContainer(true);
                    FirebaseCrashlytics.getInstance().setUserId(null);
                    FirebaseCrashlytics.getInstance().setCustomKey("Name", null);
                    FirebaseCrashlytics.getInstance().setCustomKey("Email", null);
                    pollListeners.clear();

                    if (mChatsFragment != null && mChatsFragment.isAdded()) {
                        mChatsFragment.logoutPerformed();
                    }

                    if (mNotificationFragment != null && mNotificationFragment.isAdded()) {
                        mNotificationFragment.logoutPerformed();
                    }

                    if (mFeedViewFragment != null && mFeedViewFragment.isAdded()) {
                        mFeedViewFragment.logoutPerformed();
                    }

                    if (mSearchFragment != null && mSearchFragment.isAdded()) {
                        mSearchFragment.logoutPerformed();
                    }

                    // Login data is replaced with empty objects rather than cleared to null.
                    LoginInformation.setCurrentLoginData(new LoginData());
                    LoginInformation.setCurrentLoginResponse(ConvoMain.this,new LoginResponse());
                    if(leftDrawerLV != null){
                        leftDrawerLV.setAdapter((ExpandableListAdapter)null);
                    }

                    if(stateChanged) {
                        ConvoInstanceFactory convoInstance = ConvoInstanceFactory.getInstance(thisActivity);

                        // Chat, notification and feed listeners are unregistered only when the
                        // XMPP context is ready. The comment cache and settings panel listeners
                        // are always unregistered.
                        if(ConvoInstanceFactory.isXmppContextReady()) {
                            convoInstance.getChatManager().unregisterListener(thisActivity);
                            convoInstance.getNotificationCenterManager().unregisterListener(thisActivity);
                            convoInstance.getFeedManager().unregisterListener(thisActivity);
                        }
                        (convoInstance.getCommentDiskManager()).unregisterListener(commentsCacheListener);
                        (convoInstance.getSettingsPanelManager()).unregisterListener(settingsPanelCallBack);
                        if (enableNativeLeftDrawer && leftNavDrawerListAdapter != null) {
                            leftNavDrawerListAdapter.resetListsAfterLogout();
                            leftNavDrawerListAdapter.notifyDataSetChanged();
                        }
                        closeDrawers();
                    }

                } else {
                    if(stateChanged) {
                        // Initialises the factory before any getInstance call in this branch.
                        ConvoInstanceFactory.init(context);
                        hideUploadContainer(true);

                        ShareBaseManager shareManager = ConvoInstanceFactory.getInstance(getContext()).getShareBaseManager();
                        // Keeps an existing default sharing list, and fills it from the login
                        // response only when none is set and the response carries one.
                        if (shareManager.getDefaultSharingList() == null &&
                                LoginInformation.getCurrentLoginResponse().additionalInfo != null &&
                                LoginInformation.getCurrentLoginResponse().additionalInfo.getDefaultPublishToItems() != null) {
                            shareManager.setDefaultSharingList(LoginInformation.getCurrentLoginResponse().additionalInfo.getDefaultPublishToItems());
                        }

                        if (leftDrawerLV != null) {
                            leftDrawerLV.setAdapter(leftNavDrawerListAdapter);
                            leftNavDrawerListAdapter.updateBeforeSettingsDataFetched();
                        }
                        // leftNavDrawerListAdapter must be non-null here whenever the native left
                        // drawer is enabled.
                        if (enableNativeLeftDrawer) {
                            leftNavDrawerListAdapter.updateListsAfterLogin();
                            leftNavDrawerListAdapter.notifyDataSetChanged();
                        }

                        if (mChatsFragment != null && mChatsFragment.isAdded()) {
                            mChatsFragment.loginPerformed();
                        }
                        if(mFeedViewFragment != null && mFeedViewFragment.isAdded()) {
                            mFeedViewFragment.loginPerformed();
                        }
                        if (mNotificationFragment != null && mNotificationFragment.isAdded()) {
                            mNotificationFragment.loginPerformed();
                        }

                        ConvoInstanceFactory.getInstance(context).getRtcNotificationManager().addDelegate(thisActivity);
                        ConvoInstanceFactory.getInstance(context).getConvoSearchManager().registerCallback(context);
                        // The search fragment is notified even when it is not added, unlike the
                        // other fragments.
                        if(mSearchFragment != null) {
                            mSearchFragment.loginPerformed();
                        }

                        ConvoInstanceFactory convoInstance = ConvoInstanceFactory.getInstance(context);
                        convoInstance.getFeedManager().registerListener(thisActivity);
                        convoInstance.getNotificationCenterManager().getTemplates();
                        convoInstance.getNotificationCenterManager().getNewNotifications(15);
                        loadCommentsFromCache();
                        addUserGroupListeners();
                        (convoInstance.getCommentDiskManager()).registerListener(commentsCacheListener);
                        (convoInstance.getSettingsPanelManager()).registerListener(settingsPanelCallBack);

                        // The flag is cleared before the intent is replayed, so a pending intent
                        // is started at most once.
                        if (restartIntentOnLogin) {
                            Intent intent = getIntent();
                            restartIntentOnLogin = false;
                            startNewIntent(intent, true);
                        }

                        // Reporting identity is set here on login and cleared to null on logout.
                        FirebaseCrashlytics.getInstance().setUserId(LoginInformation.getCurrentLoginData().getUser().getUserId());
                        FirebaseCrashlytics.getInstance().setCustomKey("Name", LoginInformation.getCurrentLoginData().getUser().getDisplayName());
                        FirebaseCrashlytics.getInstance().setCustomKey("Email", LoginInformation.getCurrentLoginData().getUser().getEmail());
                    } else if(isLoggedIn) {
                            if(restartIntentOnLogin) {
                                Intent intent = getIntent();
                                restartIntentOnLogin = false;
                                startNewIntent(intent, true);
                            }
                    }
                }
            }
        });
    }

    public void hideUploadContainer(boolean stopProgress){
        if (mFeedViewFragment != null){
            mFeedViewFragment.hideShowInviteButton();
            // The progress container is hidden only when it is valid and visible. The current post
            // is aborted only when stopProgress is true.
            if (mFeedViewFragment != null && mFeedViewFragment.isProgressBarContainerValid() && mFeedViewFragment.isProgressBarContainerVisible()) {
                if(stopProgress){
                    mFeedViewFragment.abortCurrentPostingNote();
                }
                mFeedViewFragment.showHideProgressBarContainer(false);
            }
        }
    }

    public static void showHideBottomBar(boolean state) {
        if(state) {
            // The flag makes repeated calls with the same state no-ops. Showing is immediate, and
            // hiding waits 500 ms. The flag changes before the delayed hide takes effect.
            if(!isBottomBarVisible) {
                isBottomBarVisible = true;
                showHideBottomBar(state, 0);
            }
        } else {
            if(isBottomBarVisible) {
                isBottomBarVisible = false;
                showHideBottomBar(state, 500);
            }
        }
    }

    public static void showHideBottomBar(boolean state, boolean isPopup) {
        // The static helpers do nothing unless isApplicationInValidState() holds, and they act on
        // the static context instance.
        if(isApplicationInValidState()) {
            context.showBottomBar(state, 0, isPopup);
        }
    }

    public static void showHideBottomBar(boolean state, int delay) {
        if(isApplicationInValidState()) {
            context.showBottomBar(state, delay,false);
        }
    }

    public static void enableSwipeToRefresh(boolean state, boolean disableTouch) {
        if(isApplicationInValidState()) {
            context.enableSwipeToRefreshOnFeed(state, disableTouch);
        }
    }

    public void enableSwipeToRefreshOnFeed(final Boolean state, final boolean disableTouch) {
        // mFeedViewFragment must be set by the time the runnable runs; this method does not check
        // it.
        if (context != null &&
                mIsInForegroundMode) {
            UIUtils.safeRunOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    mFeedViewFragment.enableSwipeToRefreshOnFeed(state, disableTouch);
                }
            });
        }
    }

    public static void openGroupSettings(String groupId) {
        if(isApplicationInValidState()) {

            GroupSettingsFragment groupSettingsFragment = new GroupSettingsFragment();
            // The group is looked up by id, and the id is also set on its own.
            groupSettingsFragment.setGroup(ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromId(groupId));
            groupSettingsFragment.setGroupId(groupId);
            addAndShowFragmentInCurrentTab(groupSettingsFragment);
        }
    }

    /**
     * The new fragment keeps the existing tags and the fragment that opened it, and it slides in
     * from the right as an overlay.
     */
    public static void openAddSearchFragment(ArrayList<String> tags, Fragment previousSourcefragment) {
        if (isApplicationInValidState()) {
            AddSearchParentFragment newFrag = new AddSearchParentFragment();
            newFrag.setOverlay(true);
            newFrag.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            newFrag.setExistingTags(tags);
            newFrag.setFilterFragment(previousSourcefragment);
            ConvoMain.addAndShowFragmentInCurrentTab(newFrag);
        }
    }

    public void settingsBtnPressed(String groupId) {
        ConvoMain.openGroupSettings(groupId);
    }

    public static void groupSettingsBtnPressed(String festId) {
        if (isApplicationInValidState()) {
            context.settingsBtnPressed(festId);
        }
    }

    public static void showSettingPanel(boolean animation, boolean isUserTapOnSettings, boolean isShowFromChatFragment) {
        // Set before the state check, so it changes even when the panel is not shown.
        isDrawerOpenFromButton = true;
        if (isShowFromChatFragment) {
            MixPanelEventSender.sendOpenLeftMenuEvent("Tap Button");
        }
        if (isApplicationInValidState()) {
            context.showRightSettingPanel(animation);
            long mCurrentTime = Calendar.getInstance().getTimeInMillis();
            // The timestamp moves only on an animated open at least one second after the last
            // recorded one. Example: opens at 5000 ms and 5600 ms keep 5000; an open at 6200 ms
            // records 6200.
            if (animation && mCurrentTime - lastLeftPanelOpenTime > 1000) {
                lastLeftPanelOpenTime = mCurrentTime;
            }

        }
    }

    /**
     * Any active network type counts, and a connection still being set up is treated as available.
     */
    public boolean isConnectionAvailable() {
        boolean available;
        ConnectivityManager connManager;
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();
        if (mWifi != null && mWifi.isConnectedOrConnecting()) {
            available = true;
        } else {
            available = false;
        }
        return available;
    }

    /**
     * Acts as a toggle. An open drawer is always closed, and a closed drawer opens only when
     * animated is true.
     */
    public void showRightSettingPanel(boolean animated) {
        if (mDrawerLayout != null) {
            if (!mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                if (animated) {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.closeDrawers();
                }
            } else {
                mDrawerLayout.closeDrawers();
            }
        }
    }

    public void hideKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 2);
    }

    /**
     * Every static entry point checks this first: there must be a running instance in context, the
     * app must not be ending, and the activity must not be finishing.
     */
    public static boolean isApplicationInValidState() {
        return context != null && !appEnding && !context.isFinishing();
    }

    public static void exitApplicationIfShareExternal() {
        exitApplicationIfShareExternal(0);
    }

    /**
     * The flag is cleared before posting, so repeated calls schedule at most one exit. Nothing
     * happens while the user has opened a new post themselves.
     */
    public static void exitApplicationIfShareExternal(int delay) {
        if (shouldCloseAfterSharing && !isNewPostOpenByUser && context != null) {
            shouldCloseAfterSharing = false;
            postDelayedToHandler(new Runnable() {
                @Override
                public void run() {
                    ConvoMain.exitApplication(context);
                }
            }, delay);
        }
    }

    public static void pollNotePost(String postId) {
        pollNotePost(postId, true);
    }

    public static void pollPollPost(String notificationItemId) {
        pollNotePost(notificationItemId, true);
    }

    /**
     * Both overloads and pollPollPost end up in pollForItemId. Polling is skipped while the app is
     * set to close after an external share.
     */
    public static void pollNotePost(String postId, boolean isNoteOrPoll) {
        if (!shouldCloseAfterSharing && isApplicationInValidState()) {
            context.mFeedViewFragment.pollForItemId(postId);
        }
    }

    public static void showHideKeyboad(boolean show) {
        if (isApplicationInValidState()) {
            context.showKeyboard(show);
        }
    }

    public static void setTabState(int tabPosition) {
        if (isApplicationInValidState()) {
            context.setTabBarState(tabPosition);
        }
    }

    public static String getMimeType(String url) {
        Uri uri = Uri.parse(url);
        return url.startsWith("content://") ? context.getContentResolver().getType(uri) : getMimeTypeForExtension(uri.getPath());
    }

    /**
     * With no dot, the whole path is treated as the extension. Example: "clip.3GA" becomes "3ga"
     * and maps to "audio/3gpp" before the MimeTypeMap lookup, which returns null for unknown
     * extensions.
     */
    public static String getMimeTypeForExtension(String path) {
        int lastDot = path.lastIndexOf('.');
        if (lastDot != -1) {
            path = path.substring(lastDot + 1);
        }
        // Convert the extension to lower case to ensure compatibility with MimeTypeMap.
        path = path.toLowerCase(Locale.getDefault());
        if (path.equals("3ga")) {
            return "audio/3gpp";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(path);
    }

    /**
     * Returns a JSON string with fileType, mimeType, fileSize and fileName. It returns an empty
     * string when the app is not in a valid state or the JSON cannot be built.
     */
    public static String getURIMimeType(String contentUrl) {
        String result = "";
        if (isApplicationInValidState()) {
            Uri uri = Uri.parse(contentUrl);
            ContentResolver cR = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = cR.getType(uri);
            // The extension comes from the resolver's type before any fallback, so a type found by
            // getMimeType below only feeds the subtype branch further down.
            String extensionFromMimeType = mime.getExtensionFromMimeType(type);
            if (type == null || type.isEmpty()) {
                type = getMimeType(contentUrl);
            }

            // fileSize stays 0 if the stream cannot be opened, and fileName stays "content" when
            // the query returns no row.
            int fileSize = 0;
            String fileName = "content";

            try {
                InputStream fileInputStream = cR.openInputStream(uri);
                fileSize = fileInputStream.available();
                Log.d("TEST", "File Size: " + fileSize);
                fileInputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Cursor returnCursor = cR.query(uri, new String[]{"_display_name"}, null, null, null);
            if (returnCursor != null) {
                try {
                    if (returnCursor.moveToFirst()) {
                        fileName = returnCursor.getString(0);
                    }
                } finally {
                    returnCursor.close();
                }
            }
            // Fallback order is the resolver type's extension, then the display name suffix, then
            // the MIME subtype. Example: "Report.PDF" gives "pdf", and "image/heic" gives "heic".
            // A name whose only dot is the first character is not used.
            if (extensionFromMimeType == null && fileName != null && fileName.length() > 0 && fileName.lastIndexOf('.') > 0) {
                extensionFromMimeType = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            } else if (extensionFromMimeType == null && type != null && type.length() > 0) {
                extensionFromMimeType = type.substring(type.lastIndexOf('/') + 1).toLowerCase();
            }
            try {
                JSONObject fileInfo = new JSONObject().put("fileType", extensionFromMimeType);
                fileInfo.put("mimeType", type);
                fileInfo.put("fileSize", Integer.toString(fileSize));
                fileInfo.put("fileName", fileName);
                result = fileInfo.toString();
            } catch (JSONException e) {
                Log.e("ConvoMain:GET_MENU_CHOICE", "JSON exception");
            }
        }
        return result;
    }

    /**
     * Registers this activity for session callbacks and passes on the SSO listener. Nothing is
     * registered if the factory or its session manager is null.
     */
    private void registerWithSessionManager() {
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
        if (instanceFactory != null && instanceFactory.getAppSessionManager() != null) {
            instanceFactory.getAppSessionManager().registerCallbacks(this);
            instanceFactory.getAppSessionManager().setSsoEventListener(ssoEventListener);
        }
    }

    /**
     * A non-null accountId means an account switch: the pending Mixpanel events are carried over
     * and login runs with that id. A null accountId shows the login screen instead.
     */
    public void appLoggedOut(boolean attemptAutoLogin, String accountId, boolean notifyServerForLogout) {
        dismissReel();
        defaultViewApplied = false;
        StatusBarNotification.getInstance(this).clearAllNotifiacations(this);
        FileDownloadManager.removeExternalShareFiles(this);
        // Direct-share targets are cleared only on API 23 and above, and only when switching
        // accounts.
        if (!TextUtils.isEmpty(accountId)) {
            if (!DeviceUtils.isBelowApiLevel(23)) {
                ConvoChooserTargetService.clear(this);
            }
        }
        if (InstanceProvider.isReady()) {
            InstanceProvider.getInstance(this).destroy();
        }
        Log.i(LOG_TAG, "App Logged Out");
        List<MixpanelEventManager> mPendingMixPanelEventsList = Collections.synchronizedList(new ArrayList<MixpanelEventManager>());


        // The tab reset and the fragment stack clear run only if a user was logged in.
        if (mIsLoggedIn) {
            changeActiveViewInTab(Tab.NewsFeed);
            clearFragmentsStack();
            if (currentNewPostfragment != null) {
                currentNewPostfragment.finish();
                currentNewPostfragment = null;
            }
        }
        // Open-chat bookkeeping must not survive into the next session.
        openChatsInStackMap.clear();
        disconnectToXMPP(true, true);
        FileSelectionManager.destroy();
        CameraLauncher.destroy();
        ImageUtil.flush();
        changeLogin(false, attemptAutoLogin);
        IntercomUtils.logout();
        ConvoInstanceFactory coreInstance = ConvoInstanceFactory.getInstance();
        if (coreInstance != null) {
            ConvoSearchManager searchManager = coreInstance.getConvoSearchManager(false);
            if (searchManager != null) {
                searchManager.clearRecentSearches();
            }
            // The server is told about the logout only for a plain logout, never during an account
            // switch.
            if (accountId == null && notifyServerForLogout) {
                Log.d(LOG_TAG, "OnAppLoggedOut logout clean");
                coreInstance.getAppSessionManager().logout();
            }
            coreInstance.destroyCoreContext(true);
        }

        // This runs after destroyCoreContext, so the callbacks attach to the session manager the
        // factory returns from then on.
        context.registerWithSessionManager();

        if (accountId != null) {
            Log.d(LOG_TAG, "badauth calling login from account switching");
            ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
            Log.d(LOG_TAG, "OnAppLoggedOut doing network switch");
            // Pending events are copied into a new list here and handed to the factory's Mixpanel
            // manager after login starts.
            List pendingMixPanelEvents = Collections.synchronizedList(new ArrayList<>(MixpanelEventManager.getPendingMixPanelEventList()));
            Log.d("Mixpanel", "get list size" + pendingMixPanelEvents.size());
            AppSessionManager appSessionManager = instanceFactory.getAppSessionManager();
            if (appSessionManager != null) {
                appSessionManager.saveAccountId(accountId);
            }
            appSessionManager.login(true);
            MixpanelEventManager mixpanelEventManager = instanceFactory.getMixpanelEventManager();
            mixpanelEventManager.setPendingMixPanelEventList(pendingMixPanelEvents);
        } else {
            context.blockUiInteractions(false);
            context.openLoginFragment();
        }
    }

    public static void changeLogin(boolean isLoggedIn) {
        changeLogin(isLoggedIn, true);
    }

    public static void changeLogin(boolean isLoggedIn, boolean clearAllToken) {
        if (isApplicationInValidState()) {
            context.changeLoginState(isLoggedIn, clearAllToken);
        }
    }

    @Override
    public void unreadChatsCountChanged(ChatManager chatManager, int count) {
        super.unreadChatsCountChanged(chatManager, count);
    }

    @Override
    public void notificationCountChanged(int count) {
        super.notificationCountChanged(count);
    }

    @Override
    public void createGroupSettingChanged(NotificationResponsePing notificationResponse) { //Soft Refresh Left Panel
        leftNavDrawerListAdapter.updateListsAfterLogin();
        leftNavDrawerListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUnreadFeedCountUpdate(int count) {
        super.onUnreadFeedCountUpdate(count);
    }

    @Override
    public void chatsRefreshed(ChatManager chatManager) {
        redoChatNotification();
    }

    @Override
    public void loaded(ChatManager chatManager, Chat chat) {
        redoChatNotification();
    }

    /**
     * Runs on the main handler. The flag is reset before the intent is replayed, so a users load
     * replays the launch intent once; themeReloaded is reset as well.
     */
    public void redoDirectShareIntent() {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (restartIntentOnUsersLoad) {
                    restartIntentOnUsersLoad = false;
                    themeReloaded = false;
                    Intent launchIntent = getIntent();
                    startNewIntent(launchIntent, true);
                }
            }
        });
    }

    /**
     * Same one-shot replay as redoDirectShareIntent, triggered by chat refresh or chat load.
     */
    public void redoChatNotification() {
        getMainHandler().post(new Runnable() {

            @Override
            public void run() {
                if (restartIntentOnChatLoad) {
                    restartIntentOnChatLoad = false;
                    Intent launchIntent = getIntent();
                    startNewIntent(launchIntent, true);
                }
            }
        });
    }

    /**
     * The gallery gets a fixed closing rect, a zero rect for any file it moves to, and no clicked
     * feed item.
     */
    public static void openCommentImage(String convoCommentUid, ConvoFile cFile, String imagePath, FeedItem currentPost, int[] closingRect) {
        if (context != null && isApplicationInValidState()) {
            context.openGallery(convoCommentUid, currentPost, cFile.getFileId(), false, false, FileUtils.thumbnailType.CHAT, closingRect, false, cFile, cFile.getConversationUid(), false, false, null, false, null, null, null, new GalleryFragment.PositionRectProvider() {
                int imageProperties[] = closingRect;

                @Override
                public int[] getClosingRect() {
                    return this.imageProperties;
                }

                @Override
                public int[] moveToFile(String fileId) {
                    return new int[]{0, 0, 0, 0};
                }

                @Override
                public FeedItem getClickedFeedItem() {
                    return null;
                }
            }, "", "");
        }
    }

    public static void openChatImage(String chatUid, String imagePath, String placeholderPath) {
        if (context != null) {
            context.openChatImageInFeed(chatUid, imagePath, placeholderPath);
        }
    }

    /**
     * FEED thumbnails with an empty extra string and index -1. This overload passes false for the
     * trailing flag; the next one lets the caller choose it.
     */
    public void openImageInGallery(String imagePath, String placeholderPath, String fileId, String postId, boolean isFromFeed, boolean isFromChat, String galleryOpenSource, boolean isFileOwner, String currentFile, boolean isFeedOwner, boolean replyEnabled, Runnable startGalleryRunnable) {
        openImageInGallery(imagePath, placeholderPath, fileId, postId, isFromFeed, "", isFromChat, FileUtils.thumbnailType.FEED, galleryOpenSource, currentFile, isFileOwner, isFeedOwner, startGalleryRunnable, null, null, replyEnabled, false, -1, null);
    }

    public void openImageInGallery(String imagePath, String placeholderPath, String fileId, String postId, boolean isFromFeed, boolean isFromChat, String galleryOpenSource, boolean isFileOwner, String currentFile, boolean isFeedOwner, boolean replyEnabled, boolean extraFlag, Runnable startGalleryRunnable) {
        openImageInGallery(imagePath, placeholderPath, fileId, postId, isFromFeed, "", isFromChat, FileUtils.thumbnailType.FEED, galleryOpenSource, currentFile, isFileOwner, isFeedOwner, startGalleryRunnable, null, null, replyEnabled, extraFlag, -1, null);
    }

    /**
     * Opens with SMALL thumbnails as from the feed, with no file, post or owner details.
     */
    public void openImageInGallery(String imagePath, String placeholderPath, String currentFile) {
        openImageInGallery(imagePath, placeholderPath, null, null, true, "", false, FileUtils.thumbnailType.SMALL, null, currentFile, false, false, null, null, null, false, false, -1, null);
    }

    public static void changeActiveViewInTab(final Tab tab) {
        if (context != null) {
            context.changeActiveView(tab, false);
        }
    }

    public static void changeActiveViewInTab(final Tab tab, boolean clearStackWhenSwitched) {
        if (context != null) {
            context.changeActiveView(tab, clearStackWhenSwitched);
        }
    }

    public void changeActiveView(final Tab tab, boolean clearStackWhenSwitched) {
        // Compose is not a real tab. Selecting it opens the new-post screen and leaves the current
        // tab as it is.
        if (tab == Tab.Compose) {
            openNewPost(null);
        } else {
            if (clearStackWhenSwitched) {
                clearTabStack(tab, true);
            }

            // The tab change is driven by checking its radio button. A non-positive id, or no
            // radio group yet, leaves the selection unchanged.
            int radioButtonId = getRadioIdFromTabTag(tab);
            if (radioButtonId > 0 && radioGroup != null) {
                RadioButton tabRadioButton = radioGroup.findViewById(radioButtonId);
                tabRadioButton.setChecked(true);
            }
        }
    }

    public static void closeAllDrawers() {
        if (ConvoMain.context != null) {
            ConvoMain.context.closeDrawers();
        }
    }

    public void openImageInGallery(final String resourceId, final String fileId, final String thumbnailUrl, final String previewUrl,  boolean isChat, String title, boolean isShareClick, FileUtils.thumbnailType thumbType, String selectedCitemUid, String resourceType, boolean shouldDownloadEnabled, boolean shouldShareEnabled, Runnable runnable, int[] attachPosition, GalleryFragment.PositionRectProvider finishRect, boolean fullScreenMode, boolean skipCreationNewApi, int position, ChatMessage attachedChat) {

        FeedManager fm = ConvoInstanceFactory.getInstance(ConvoMain.context).getFeedManager();

        DetailResponse dr = fm.getItemDetail(resourceId);
        boolean isNoteResponse = false;
        boolean isLinkResponse = false;

        if (dr != null && dr instanceof NoteResponse) {
            NoteResponse nr = (NoteResponse) dr;
            if(nr.getFiles() != null && nr.getFiles().getFiles() != null) {
                isNoteResponse = true;
            }
        }
        if (dr != null && dr instanceof LinkResponse) {
            isLinkResponse = true;
        }
        // The second branch is taken only when the cached detail is a NoteResponse with a file
        // list, or a LinkResponse opened for a specific conversation (non-empty selectedCitemUid).
        // Everything else gets a synthetic one-image FeedItem built from the arguments.
        if(!isNoteResponse && (!isLinkResponse || TextUtils.isEmpty(selectedCitemUid))) {
            FeedItem feedItem = new FeedItem();
            feedItem.setConversationsCount(0);
            feedItem.setResourceId(resourceId);
            if (TextUtils.isEmpty(resourceType)) {
                if (isChat) {
                    resourceType = ResourceUtils.TYPE_CHAT;
                } else {
                    resourceType = ResourceUtils.TYPE_NOTE;
                }
            }

            feedItem.setResourceType(resourceType);
            feedItem.setData(new FeedItemData());
            feedItem.setFeedId("");

            File file = new File();
            file.setFileFormat("IMAGE");
            file.setThumbnailName(thumbnailUrl);
            file.setPreviewName(previewUrl);
            file.setId(fileId);
            file.setFileId(fileId);
            if(resourceType != null) {
                // resourceType must be a numeric string at this point. Integer.parseInt throws
                // NumberFormatException for any other value, including the defaults chosen above
                // if they are not numeric.
                file.setAppInstanceId(Integer.parseInt(resourceType));
            }else{
                file.setAppInstanceId(6);
            }

            if(TextUtils.isEmpty(selectedCitemUid)){
                if(feedItem.getData().getFiles() == null){
                    feedItem.getData().setFiles(new ArrayList<>());
                }
                feedItem.getData().getFiles().clear();
                feedItem.getData().getFiles().add(file);
            }else{
                file.setConversationUid(selectedCitemUid);
                // A deleted conversation gets no placeholder. The FeedItem then has no
                // conversations, and the file is attached nowhere.
                if(dr == null || !dr.isConversationDeleted(selectedCitemUid)) {
                    Conversation conversation = new Conversation();
                    conversation.setDummy(true);
                    conversation.setCitemUid(selectedCitemUid);
                    conversation.setFiles(new ArrayList<>());
                    conversation.getFiles().add(file);
                    feedItem.setConversations(new ArrayList<>());
                    feedItem.getConversations().add(conversation);
                }
            }

            openGallery(null, feedItem, fileId, true, isShareClick, thumbType, attachPosition, false, null, selectedCitemUid, shouldDownloadEnabled, shouldShareEnabled, runnable, fullScreenMode, null, null, null, finishRect, "", title);
        }else{
            List files = null;

            if(TextUtils.isEmpty(selectedCitemUid)) {
                // Reaching this with an empty selectedCitemUid means the branch condition held
                // through isNoteResponse, so the cast and both getFiles() calls are non-null here.
                files = ((NoteResponse)dr).getFiles().getFiles();
            }else{
                // Read file from conversations
                Conversation conversation = fm.getConversationWithId(resourceId, selectedCitemUid);
                // A placeholder is created only when the conversation is neither cached nor
                // deleted. For a deleted one, files stays null and the lookup below is skipped.
                if(conversation == null && dr != null && !dr.isConversationDeleted(selectedCitemUid)){
                    conversation = new Conversation();
                    conversation.setDummy(true);
                    conversation.setCitemUid(selectedCitemUid);
                    if(dr.getConversations() == null){
                        dr.setConversations(new DetailConversationResponse());
                    }

                    if(dr.getConversations().getComments() == null){
                        dr.getConversations().setComments(new ArrayList<>());
                    }

                    // With skipCreationNewApi, the placeholder conversation still supplies the
                    // file list below. It is not added to the cached detail's comments, so the
                    // cache is left unchanged.
                    if(!skipCreationNewApi) {
                        dr.getConversations().getComments().add(conversation);
                    }
                }

                if(conversation != null){
                    if(conversation.getFiles() == null){
                        conversation.setFiles(new ArrayList<>());
                    }
                    files = conversation.getFiles();
                }
            }

            boolean isFileFound = false;
            ConvoFile files_gal = new ConvoFile();
            if(files != null) {
                int index = -1;
                // Stops at the first file whose id equals fileId. Every file in the list must have
                // a non-null file id and format. A null fileId never matches.
                for (ConvoFile file : (List<ConvoFile>) files) {
                    if (file.getFileId().equals(fileId)) {
                        files_gal = file;
                        isFileFound = true;
                        break;
                    }

                    if (file.getFileFormat().equals("IMAGE")) {
                        index++;
                    }
                }
            }

            if((files != null  && files.size() == 0)|| (isChat && !isFileFound)) {
                File newFile = new File();
                files_gal = newFile;
                newFile.setFileFormat("IMAGE");
                newFile.setThumbnailName(thumbnailUrl);
                newFile.setPreviewName(previewUrl);
                newFile.setId(fileId);
                newFile.setFileId(fileId);
                // Same default as in the first branch: chat or note depending on isChat.
                if (TextUtils.isEmpty(resourceType)) {
                    if (isChat) {
                        resourceType = ResourceUtils.TYPE_CHAT;
                    } else {
                        resourceType = ResourceUtils.TYPE_NOTE;
                    }
                }

                if (resourceType != null) {
                    // Same numeric requirement as in the first branch. Unlike there, a null
                    // resourceType leaves the app instance id unset.
                    newFile.setAppInstanceId(Integer.parseInt(resourceType));
                }

                if(!TextUtils.isEmpty(selectedCitemUid)){
                    newFile.setConversationUid(selectedCitemUid);
                }
            }

            FeedManager fmtemp = ConvoInstanceFactory.getInstance(ConvoMain.context).getFeedManager();
            // dr cannot be null in this branch, because both flags that lead here require a
            // non-null detail. The detail is reloaded before the gallery opens, using the cached
            // ids.
            fmtemp.loadDetail(dr.getFeedId(), dr.getResourceId(), dr.getResourceType());

            openGallery(dr.getResourceId(), dr.isChat(), fileId, isShareClick, thumbType, attachPosition, false, files_gal, selectedCitemUid, shouldDownloadEnabled, dr.getResourceType(), shouldShareEnabled, runnable, fullScreenMode, null, null, null, finishRect, "", null, skipCreationNewApi, position, title, attachedChat);

        }
    }

    public void startNewChat(String chatorUserId, boolean isExistingUser, List<String> initialChatTexts, List<String> initialAttachmentsPaths) {
        // The keyboard is hidden before the chat window opens. The window's own keyboard behaviour
        // comes from the createWithKeyboard argument.
        showHideKeyboad(false);
        openChatFragment(chatorUserId, false, isExistingUser, true, initialChatTexts, initialAttachmentsPaths, "", -1, null );
        changeActiveView(Tab.Chats, false);
    }

    public void startNewChat(String chatorUserId, boolean isExistingUser, List<String> initialChatTexts, List<String> initialAttachmentsPaths, String uidtoQuote, int docScrollY) {
        showHideKeyboad(false);
        openChatFragment(chatorUserId, false, isExistingUser, true, initialChatTexts, initialAttachmentsPaths, uidtoQuote, docScrollY, null);
        changeActiveView(Tab.Chats, false);
    }

    public static void openChatFragmentFromOtherWindow(String chatorUserId, boolean isExistingUser, String uidtoQuote, int docScrollY, ChatMessage attachedChat) {
        openChatFragmentFromOtherWindow(chatorUserId, isExistingUser, false, uidtoQuote, docScrollY, attachedChat);
    }

    public static void openChatFragmentFromOtherWindow(String chatorUserId, boolean isExistingUser, boolean isProfileButtonClicked, String uidtoQuote, int docScrollY, ChatMessage attachedChat) {
        // Ignored unless the application is in a valid state, so calls from other windows never
        // reach a half-initialised activity.
        if(isApplicationInValidState()){
            context.openChatFragment(chatorUserId, isExistingUser, false, isProfileButtonClicked, null, null, uidtoQuote, docScrollY, attachedChat);
        }
    }

    public void openChatFragment(String chatorUserId, boolean isExistingUser, boolean createWithKeyboard) {
        openChatFragment(chatorUserId, isExistingUser, createWithKeyboard, false, null, null, "", -1, null);
    }

    public void openChatFragment(String chatorUserId, boolean isExistingUser,
                                 boolean createWithKeyboard, boolean isProfileButtonClicked,
                                 List<String> initialChatTexts, List<String> initialAttachmentsPaths, String uidtoQuote, int docScrollY, ChatMessage attachedChat) {
        // The Chats stack is cleared so that the new chat window is pushed onto an emptied stack.
        clearTabStack(Tab.Chats, false);

        mChatWindowFragment = new ChatWindowFragment();
        if(isProfileButtonClicked){
            mChatWindowFragment.setShouldAnimateOpening(false);
        }
        mChatWindowFragment.setChatorUserId(chatorUserId, isExistingUser);
        // The destination tab is captured before the switch to Chats below. Moving this after
        // changeActiveView would record Chats itself.
        mChatWindowFragment.setClosingFragmentDestinationTab(getCurrentTab());
        mChatWindowFragment.setCreateWithKeyboard(createWithKeyboard);
        mChatWindowFragment.setInitialMessagesToSend(initialChatTexts, initialAttachmentsPaths);
        mChatWindowFragment.setReplyChatDetails(uidtoQuote, docScrollY, attachedChat);
        addAndShowFragmentInTab(mChatWindowFragment, Tab.Chats);

        // Switches tabs only when needed, so opening from within Chats does not re-trigger the tab
        // change.
        if (getCurrentTab() != Tab.Chats) {
            changeActiveView(Tab.Chats, false);
        }
    }

    public static void openGroupMemberFullMap(String groupId, WebSocketAPI websocketAPI){
        GroupMemberFullMapView fragment = GroupMemberFullMapView.Companion.newInstance();
        fragment.setIsBottomBarAllowed(false);
        fragment.setGroupId(groupId);
        // The socket is optional. Without one, the map view is shown with only the group id set.
        if(websocketAPI != null){
            fragment.setWebsocketAPI(websocketAPI);
        }
        addAndShowFragmentInCurrentTab(fragment);
    }

    public void hideSettingsPanel() {
        // Closes every drawer, not only the left one that closeDrawers targets.
        mDrawerLayout.closeDrawers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            // An open left drawer is closed first, and that back press does nothing else.
            if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                return true;
            }

            // Back pressed outside the feed view, with the onboarding overlay absent or hidden, is
            // consumed immediately. The actual navigation runs 100 ms later on the UI thread.
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (!isCurrentViewFeed() && (mOnBoardingLessAnimation == null || !mOnBoardingLessAnimation.isVisible())) {

                    // Handle the back navigation on the UI thread after a short delay
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            UIUtils.safeRunOnUiThread(context, new Runnable() {
                                @Override
                                public void run() {
                                    // An open new-post screen gets the back press first, before
                                    // any tab-stack navigation.
                                    if (currentNewPostfragment != null && currentNewPostfragment.isVisible()) {

                                        currentNewPostfragment.onBackPressed();
                                        return;
                                    }

                                    List<Fragment> currentStack = fragmentsStack.get(currentSelectedTabTag);
                                    // Pops within the current tab only while it holds more than
                                    // one fragment. A tab at its root, or with no stack, falls
                                    // back to the news feed tab.
                                    if (currentStack != null && currentStack.size() > 1) {
                                        navigateBack();
                                    } else {
                                        changeActiveView(Tab.NewsFeed, false);
                                    }
                                }
                            });
                        }
                    }, 100);

                    return true;
                }
                // From the feed view, back pauses the application instead of finishing the
                // activity. If that throws, the exception is swallowed and the key goes to the
                // default handling.
                try{
                    ConvoMain.pauseApplication(this);
                    return true;
                }catch (Exception e){}
            }
            return super.onKeyDown(keyCode, event);
        }
        // Auto-repeated back events from a held key are consumed so that one long press does not
        // navigate several times.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() != 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isCurrentViewFeed(){
        if(currentNewPostfragment != null && currentNewPostfragment.isVisible()){
            return false;
        }

        // Counts as the feed only when the current fragment class is ConvoWebViewFragment and no
        // new-post screen is visible.
        if( getCurrentFragment() == ConvoWebViewFragment.class)
        {
            return true;
        }
        return false;
    }

    public boolean isCurrentNewPostFragment(){
        if(currentNewPostfragment != null && currentNewPostfragment.isVisible()){
            // Requires both that the new-post fragment is visible and that it is the one currently
            // in the main container.
            if (getSupportFragmentManager().findFragmentById(R.id.llFragmentContainer) instanceof NewPostFragment) {
                return true;
            }
        }
        return false;
    }

    public void openCommentPanelView(String resourceIdToOpen, String itemCitemUid, boolean isConversationItem) {
        openCommentPanelView(resourceIdToOpen, itemCitemUid, null, isConversationItem, null, null, true, false, null, null, null, false);
    }

    public void openCommentPanelView(String resourceIdToOpen, String itemCitemUid, String commentReplyText, boolean hasFocusOnPostMsg, String query, String query_uid, boolean isAddingParticipant, boolean openForPaging, File file, ConvoFile convoFile, TextSelection pdfTextSelection, Boolean show_toolbar) {
        FeedManager fm = ConvoInstanceFactory.getInstance(ConvoMain.context).getFeedManager();
        DetailResponse dr = fm.getItemDetail(resourceIdToOpen);
        // Nothing opens when the detail is not cached. When the detail has no base feed item, a
        // minimal one with a null feed id is built from the resource id and type.
        if(dr != null){
            FeedItem feedItem = dr.getBaseFeedItem();
            if(feedItem == null){
                feedItem = new FeedItem();
                feedItem.setFeedId(null);
                feedItem.setResourceId(resourceIdToOpen);
                feedItem.setResourceType(dr.getResourceType());
            }

            openDetailViewWithFeedItem(feedItem, getCurrentTab(), openForPaging, query, null, itemCitemUid, commentReplyText, null, false, isAddingParticipant, file, convoFile, false, false, false, null, 3, null, pdfTextSelection, show_toolbar);
        }
    }

    public void applyStylesOnOverlay() {
        TextView menueText = findViewById(R.id.menue_overlay_text);
        StylesConfig.applyOverlayTextStyle(menueText);

        TextView inviteText = findViewById(R.id.invite_overlay_text);
        StylesConfig.applyOverlayTextStyle(inviteText);

        TextView composeText = findViewById(R.id.compose_overlay_text);
        StylesConfig.applyOverlayTextStyle(composeText);

        TextView chatText = findViewById(R.id.chat_overlay_text);
        StylesConfig.applyOverlayTextStyle(chatText);

        TextView notificationText = findViewById(R.id.notification_overlay_text);
        StylesConfig.applyOverlayTextStyle(notificationText);

        TextView tipTextHeading = findViewById(R.id.tip_text_heading);
        StylesConfig.applyOverlayTipTextStyle(tipTextHeading);
    }

    public void openLikesFragment(DetailResponse detailResponse, List<String> likesUsers, boolean isReaction, String reaction, String title) {
        openLikesFragment(detailResponse, likesUsers, isReaction, reaction, title, true, false);
    }

    public void openLikesFragment(DetailResponse detailResponse, List<String> likesUsers, boolean isReaction, String reaction, String title, boolean showLoader, boolean isFileLike) {
        openLikesFragment(detailResponse, likesUsers, isReaction, reaction, title, null, null, showLoader, isFileLike);
    }

    public void openLikesFragment(DetailResponse detailResponse, List<String> likesUsers,
                                  boolean isReaction, String reaction, String title,
                                  FeedItem bfeedItem,
                                  String likesCountLink) {
        openLikesFragment(detailResponse, likesUsers, isReaction, reaction, title, bfeedItem, likesCountLink, true, false);
    }

    public void openLikesFragment(DetailResponse detailResponse, List<String> likesUsers,
                                  boolean isReaction, String reaction, String title,
                                  FeedItem bfeedItem,
                                  String likesCountLink, boolean show_loader, boolean isFileLike) {
        LikesPanelFragment fragment = new LikesPanelFragment();
        fragment.setLikesCountLink(likesCountLink);
        fragment.setUserLikesInfo(likesUsers);
        fragment.setFeedItem(bfeedItem);
        fragment.setResourceId(title);
        fragment.setFileId(reaction);
        fragment.setShowLoader(show_loader);
        fragment.setIsBottomBarAllowed(false);
        fragment.setDetailResponse(detailResponse, reaction);
        fragment.setFileLikes(isFileLike);
        addAndShowFragmentInTab(fragment);
    }

    public void openTopVotersFragment(TopVotersRequest topVotersRequest){
        VotersPanelFragment fragment = new VotersPanelFragment();
        fragment.setTopVoters(topVotersRequest);
        addAndShowFragmentInTab(fragment);
    }

    public void openUserRewardsPanelFragment(String userId){
        UserRewardsPanelFragment userRewardsPanelFragment = new UserRewardsPanelFragment();
        Bundle bundle = new Bundle();
        bundle.putString(UserRewardsPanelFragment.USER_ID, userId);
        userRewardsPanelFragment.setArguments(bundle);
        userRewardsPanelFragment.setIsBottomBarAllowed(false);
        addAndShowFragmentInTab(userRewardsPanelFragment);
    }

    public void closeDrawers(){
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Reports false whenever no instance exists, whatever the last login state was.
     */
    public static boolean isLoggedIn(){
        if(context != null){
            return context.mIsLoggedIn;
        }
        return false;
    }

    public void updateFeedCount(int count) {
        FeedManager fm = ConvoInstanceFactory.getInstance(ConvoMain.context).getFeedManager();
        fm.updateCounter(count);
    }

    public void resetFeedCounter(){
        // Requires the feed fragment to be set. With it still null, this throws
        // NullPointerException.
        mFeedViewFragment.resetFeedCounter();
    }

    public ConvoOptionsDialog downloadFile(String extension, String fileUrl, String fileName, String fileId, String fileSize, String isDownloadable, String isShareable, String finalFileName, boolean isImageFile, boolean showCopyButton, boolean showDetailButton, boolean downloadEverywhere, boolean isSharePdf, Callback downloadableCallback, boolean isDownloadableCallback, String resourceType, String fileFormat, boolean isImage, int resourceId, String appInstanceId, ChatMessage chatMessage) {
        return showDownloadDialog(null, extension, fileUrl, fileName, fileId, fileSize, isDownloadable, isShareable, finalFileName, isImageFile, showCopyButton, showDetailButton, downloadEverywhere, isSharePdf, downloadableCallback, isDownloadableCallback, resourceType, fileFormat, isImage, resourceId, appInstanceId, chatMessage);
    }

    public ConvoOptionsDialog downloadFile(FeedItem fitem, final String extension, final String fileUrl, final String fileName, final String fileId, final String fileSize, final String isDownloadable, final String isShareable, final String finalFileName, final boolean isImageFile, final boolean showCopyButton, final boolean showDetailButton, final boolean downloadEverywhere, final boolean isSharePdf, final Callback downloadCallback, final boolean isOpen, final String resourceType, final String fileFormat, final boolean isImage) {
        // This overload has no resource id, app instance id or chat message. It passes -1, an
        // empty string and null for them.
        return showDownloadDialog(fitem, extension, fileUrl, fileName, fileId, fileSize, isDownloadable, isShareable, finalFileName, isImageFile, showCopyButton, showDetailButton, downloadEverywhere, isSharePdf, downloadCallback, isOpen, resourceType, fileFormat, isImage, -1, "", null);
    }

    /**
     * Builds, but does not show, the options dialog for a file. Menu entries come from the flags
     * and file fields, and the list order is the display order.
     */
    private ConvoOptionsDialog showDownloadDialog(final FeedItem feedItem, final String source, final String fileUrl,
                                                  final String fileName, final String fileId, final String resourceId,
                                                  final String resourceType, final String subResourceType, final String fileFormat,
                                                  final boolean isChat, boolean showGoToOption, boolean showCopyLinkOption,
                                                  boolean showViewImageOption, boolean showViewVideoOption,
                                                  final Callback callback, final boolean isTopReply, final String snapshot,
                                                  final String chatId, final boolean extraFlag, final int messageIndex, final String senderId, final ChatMessage chatMessage) {
        ConvoOptionsDialog dialog = new ConvoOptionsDialog(context);
        dialog.setTypeface(FontsUtil.openSansReg);
        // Kept on the activity, like chat below, so later handlers can reach the item the last
        // dialog was built for.
        SnippetFeedItem = feedItem;
        final String fileLink;

        // A link is built only when all five of these fields are non-empty. Otherwise fileLink
        // stays null, which hides "Copy link" and makes "Go to image" fall back to the gallery.
        if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType) &&
                !TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(fileFormat) && !TextUtils.isEmpty(fileName))
            fileLink = UrlUtils.getWelrelorLinkForFile(fileName, fileId, resourceId, resourceType,
                    subResourceType, fileFormat.toLowerCase(), isChat);
        else
            fileLink = null;

        final List<String> downloadMenuOptions = new ArrayList<>();
        // In chat mode, resourceId must name a chat known to the chat manager. chatMessage must be
        // set whenever this is a group chat and messageIndex is not -1.
        if (isChat) {
            ChatManager chatManager =
                    ConvoInstanceFactory.getInstance().getChatManager();
            UserManager userManager =
                    ConvoInstanceFactory.getInstance().getUserManager();
            chat = chatManager.getChat(resourceId);
            // "Reply" needs a file message. In a one-to-one chat the sender must be neither
            // removed nor inaccessible; in a group chat the user must not have left it.
            if (chatMessage != null && chatMessage.getFileInfo() != null &&
                    ((chat.isP2PChat() && !(userManager.getUserFromId(chatMessage.getSenderId()).isRemovedUser()) && (userManager.getUserFromId(chatMessage.getSenderId())).isAccessible()) || ((!chat.isP2PChat() && !IsChatLeft(chat))))) {
                downloadMenuOptions.add("Reply");
            }
            // "Reply privately" is offered only in group chats, for a real message index, when the
            // sender is another user who has not been removed.
            if (ConvoInstanceFactory.getInstance() != null &&
                    !chat.isP2PChat() && messageIndex != -1 && !chatMessage.getSenderId().equalsIgnoreCase(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getUser().getUserId())
                    && !ConvoInstanceFactory.getInstance().getUserManager().getUserFromId(chatMessage.getSenderId()).isRemovedUser()) {
                downloadMenuOptions.add("Reply privately");
            }
        }
        if (showCopyLinkOption && !TextUtils.isEmpty(fileLink))
            downloadMenuOptions.add("Copy link");
        if (showViewImageOption)
            downloadMenuOptions.add("Go to image");
        if (showViewVideoOption)
            downloadMenuOptions.add("Go to video");
        if (showGoToOption) {
            downloadMenuOptions.add(isChat ? "Go to chat" : "Go to post");
        }

        // Download and Share both need a file URL and downloads enabled in the network settings.
        if (!TextUtils.isEmpty(fileUrl) && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().getIsDownloadEnabled()) {
            downloadMenuOptions.add("Download");
            downloadMenuOptions.add("Share");
        }

        dialog.setItems(downloadMenuOptions.toArray(new String[downloadMenuOptions.size()]), new ConvoOptionsDialog.OnClickListener() {
            @Override
            public void onClick(int which) {
                // The option is looked up by label, so the case labels below must match the
                // strings added above exactly.
                String option = downloadMenuOptions.get(which);
                // The callback always runs first, with the chosen label and 0, whatever the switch
                // then does.
                if (callback != null) {
                    callback.call(option, 0);
                }

                switch (option) {
                    case "Copy link":
                        ClipboardUtils.toClipboard(ConvoMain.context, "fileLink", fileLink);
                        DialogsUtil.showToast(ConvoMain.context, "Copied to clipboard");
                        break;
                    case "View":
                        break;
                    case "Download":
                        // Download permission is read again at click time rather than relying on
                        // the check made when the menu was built.
                        if (LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().getIsDownloadEnabled())
                            ConvoInstanceFactory.getInstance(ConvoMain.context).getFileDownloadManager()
                                    .downloadFile(source, fileUrl, fileName);
                        break;
                    case "Share":
                        ConvoInstanceFactory.getInstance(ConvoMain.context).getFileDownloadManager()
                                .shareFile(source, fileUrl, fileId + "_" + fileName, fileFormat);
                        break;
                    case "Go to post":
                        if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType)) {
                            openDetailView(resourceId, resourceType, false);
                        }
                        break;
                    case "Go to chat":
                        if (!TextUtils.isEmpty(resourceId)) {
                            startNewChat(resourceId, false, null, null);
                        }
                        break;
                    case "Reply":
                        if (!TextUtils.isEmpty(resourceId)) {
                            startNewChat(resourceId, false, null, null, resourceId, messageIndex);
                        }
                        break;
                    case "Reply privately":
                        if (chat != null)
                            openChatFragmentFromOtherWindow(chatMessage.getSenderId(), true, chat.getChatId(), messageIndex, chatMessage);
                        break;
                    case "Go to image":
                        if (!TextUtils.isEmpty(fileLink)) {
                            UrlUtils.handleLink(ConvoMain.context, fileLink);
                        } else if (!TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType) &&
                                !TextUtils.isEmpty(fileId))
                            (ConvoMain.this).openImageInGallery(resourceId, fileId, ResourceUtils.TYPE_NOTE);
                        break;
                    case "Go to video":
                        if (TextUtils.isEmpty(fileLink) && !TextUtils.isEmpty(resourceId) && !TextUtils.isEmpty(resourceType) &&
                                !TextUtils.isEmpty(fileId))
                            (ConvoMain.this).openImageInGallery(resourceId, fileId, ResourceUtils.TYPE_NOTE);
                        break;
                }
            }
        });
        return dialog;
    }

    //[START] functions related to TwoFactorAuthentication
    @Override
    public void onTwoFactorAuthenticate(final LoginResponse.LoginFailureData.MFAMethod mfaMethod) {
        // Retries every 50 ms until the login fragment is attached and visible, so the MFA screen
        // is added on top of it.
        if (mConvoLoginFragment == null || !mConvoLoginFragment.isVisible()) {
            ConvoMain.this.postDelayedToHandler(new Runnable() {
                @Override
                public void run() {
                    onTwoFactorAuthenticate(mfaMethod);
                }
            }, 50);
        } else {
            // A null method means there is no method to enter, so only the message screen is
            // shown.
            if (mfaMethod == null) {
                addAndShowFragmentInCurrentTab(MultiFactorAuthMessageFragment.newInstance());
            } else {
                addAndShowFragmentInCurrentTab(MultiFactorAuthFragment.newInstance(mfaMethod));
            }
        }
    }

    @Override
    public void onLoginSuccess(LoginResponse loginResponse) {
        switchingNetworkAsRequired = false;

        isBottomBarVisible = false;
        showHideBottomBar(true);

        bottom_layout.setVisibility(View.VISIBLE);
        Log.d("Profiling:ConvoMain", "Login success received");
        LoginData loginDate = ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().getLoginData();
        ThemeUtil.setIsPosAckEnabled(loginDate.getNetwork_settings().getIs_ack_post_feature_enabled());
        ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(this);
        AppSessionManager appSessionManager;
        if (instanceFactory.getChatManager() != null) {
            instanceFactory.getChatManager().registerListener(this);
        }
        if (instanceFactory.getNotificationCenterManager() != null) {
            instanceFactory.getNotificationCenterManager().registerListener(this);
        }
        appSessionManager = instanceFactory.getAppSessionManager();


        // The dashboard overlay blocks the UI once per install. It runs only when the theme
        // matches, the default view is off, and no pin post is waiting, then records that it has
        // been shown.
        if (!LoginData.isDashboardOverLayshown(getActivity()) && appSessionManager.getLoginData().isCustom_theme_enabled() == ThemeUtil.customThemeEnabled
                && !appSessionManager.getLoginData().getNetwork_settings().is_default_view_enabled()
                && !((loginDate.getNetwork_settings().isActivated_post_enabled() && loginDate.getPinPostApi() != null && !loginDate.getPinPostApi().getWelrelorLink().isEmpty()))) {
            blockUiInteractions(true);
            LoginData.DashboardOverLayshown(true, getActivity());
        }

        if (appSessionManager.isSSoLogin()) {
            //Remove stored touch ID data
            TouchIDPreferences.clearAll(context);
        }
        if (!LoginData.isDashboardOverLayshown(getActivity()) && appSessionManager.getLoginData().isCustom_theme_enabled() == ThemeUtil.customThemeEnabled
                && !appSessionManager.getLoginData().getNetwork_settings().is_default_view_enabled()
                && !((loginDate.getNetwork_settings().isActivated_post_enabled() && loginDate.getPinPostApi() != null && !loginDate.getPinPostApi().getWelrelorLink().isEmpty()))) {
            blockUiInteractions(true);
            LoginData.DashboardOverLayshown(true, getActivity());
        }
        startLocationService();
        if (loginDate != null) {
            StatusBarNotification.getInstance(this).clearAllNotifiacations(this);
        }

        leftNavDrawerListAdapter.updateViewList();
        // The login screen is closed once login succeeds.
        if (getLastFragment() instanceof ConvoLoginFragment) {
            ((ConvoBaseFragment) getLastFragment()).finish();
        }

        if (loginDate != null) {
            hashTagManager = new SHashTagManager(this, this);
            hashTagManager.getSHashTagData();
        }
        badAuthHandled = false;

        if (mFeedViewFragment != null && mFeedViewFragment.isAdded() && mFeedViewFragment.getView() != null) {
            mFeedViewFragment.onLoginStatusChanged(true);
        }

        ConvoInstanceFactory.getInstance(this).getMixpanelEventManager().initMixPanelBatchTask();

        mChatManager = ConvoInstanceFactory.getInstance(this).getChatManager();

        // The first tooltip takes priority. The recorded action name tells which of the two was
        // shown.
        OnboardingState onboardingState = loginDate.getOnboardingState();
        if (onboardingState != null) {
            PasswordExpiryTooltipData tooltip1 = onboardingState.getPwdExpTooltip1();
            PasswordExpiryTooltipData tooltip2 = onboardingState.getPwdExpTooltip2();

            PasswordExpiryTooltipData toShow = null;
            if (tooltip1 != null && tooltip1.getShow() == 1) {
                toShow = tooltip1;
            } else if (tooltip2 != null && tooltip2.getShow() == 1) {
                toShow = tooltip2;
            }

            if (toShow != null) {
                OnboardingAction onboardingAction = new OnboardingAction();
                onboardingAction.setMethod("recordAction");
                onboardingAction.setAction(toShow == tooltip1 ? "pwd_exp_tooltip1_shown" : "pwd_exp_tooltip2_shown");
                showPasswordExpiryDialog(onboardingAction, toShow);
            }
        }

        ConvoInstanceFactory.getInstance(context).getNetworkConnectivityManager().refresh();

        UserLoggedIn user = loginDate.getUser();

        //Register the user with Intercom
        IntercomUtils.registerUser(user);


        // The XMPP user name comes from the account and user ids, and the password is the session
        // token. Both must be stored before connectToXMPP runs.
        if (loginDate != null && loginDate.getAccountId() != null) {
            XMPPLocalStore localStore = XMPPLocalStore.getXMPPLocalStore(context);
            localStore.setXmppUserName(XMPPUtils.makeUserName(loginDate.getAccountId(), loginDate.getUser().getUserId()));

            localStore.setPassword(loginDate.getXmppSessionToken());
            Log.i("ConvoMain", "Login successful.");

            connectToXMPP(loginDate.getUser());

            ConvoInstanceFactory.getInstance(this).getChatManager().updateThisUser(user);
            updateSettingsData();
            GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");

        }

        changeLogin(true);

        // Removes files left behind by earlier shares and picture views.
        FileDownloadManager.removeExternalShareFiles(this);
        FileDownloadManager.removeExternalPictureFiles(this);

        //overlay buttons depend on whether chat is enabled
        RadioButton stared_Btn = findViewById(R.id.overlay_btn_stared);
        RadioButton chat_Btn = findViewById(R.id.overlay_btn_chats);
        TextView chat_text = findViewById(R.id.chat_overlay_text);
        // The overlay buttons and the activity's own buttons are switched together. Chat enabled
        // shows chat; otherwise the starred view is shown.
        if (loginDate.getNetwork_settings().getIs_chat_enabled()) {

            chat_Btn.setVisibility(View.VISIBLE);
            stared_Btn.setVisibility(View.GONE);

            this.chat_Btn.setVisibility(View.VISIBLE);
            Started_Btn.setVisibility(View.GONE);


        } else {

            chat_Btn.setVisibility(View.GONE);
            stared_Btn.setVisibility(View.VISIBLE);
            chat_text.setText("View your starred posts");

            this.chat_Btn.setVisibility(View.GONE);
            Started_Btn.setVisibility(View.VISIBLE);

        }

        //Invite teammates fragment at the first time user signin
        boolean overlayShown = true;
        // A first sign-in by a non-guest shows the invite screen. overlayShown then stays true, so
        // the notifications prompt is skipped.
        if (loginDate.isUserFirstSignin() && !loginDate.isGuestUser()) {

            isShowOverlayScreen = true;
            appSessionManager.setOverlayIntroStatus(true);
            appSessionManager.setNewLoggedIn(true);
            showInviteFragment();
        } else {

            isShowOverlayScreen = true;
            overlayShown = showOverlayScreen();

        }
        // A presence fetch requested before login is run now, and only once.
        if (usersPresenceCallPending) {
            ConvoInstanceFactory.getInstance(this).getUserManager().refetchUsersPresence();
            usersPresenceCallPending = false;
        }
        // The notifications prompt appears only when no overlay is covering the screen.
        if (!overlayShown)
            showEnableNotificationsIfRequired();
        // A theme mismatch rebuilds the activity. The return stops the rest of login handling from
        // running on the instance being recreated.
        if (appSessionManager.getLoginData() != null && reloadneeded && appSessionManager.getLoginData().isCustom_theme_enabled() != ThemeUtil.customThemeEnabled) {

            if (loginDate != null && reloadneeded) {
                reloadActivity(loginDate);
                StatusBarNotification.getInstance(this).clearAllNotifiacations(this);
                recreate();
                return;
            }
        }
        // A stored default view is applied directly. Otherwise, when the feature is on, the
        // selection screen is pushed once, without the bottom bar.
        if (appSessionManager != null && appSessionManager.getLoginData() != null && appSessionManager.getLoginData().getDefault_view() != null) {
            setDefaultView();
        } else {
            //first time Selection
            if (!(getLastFragment() instanceof DefaultViewSelectionFragment)) {
                if (appSessionManager.getLoginData().getNetwork_settings().is_default_view_enabled()) {
                    DefaultViewSelectionFragment defaultViewSelectionFragment = new DefaultViewSelectionFragment(context);
                    defaultViewSelectionFragment.setDefaultViewCallback(this);
                    defaultViewSelectionFragment.setIsBottomBarAllowed(false);
                    addFragmentToStack(defaultViewSelectionFragment);
                    showFragmentWithoutTransaction(defaultViewSelectionFragment);
                }
            }
        }
        // With the default-view feature off, the feed tab is always made active.
        if (!appSessionManager.getLoginData().getNetwork_settings().is_default_view_enabled())
            changeActiveViewInTab(Tab.NewsFeed);
        RateAppHandler.appLaunched(context);

        // Pin post and notification handling wait while the default-view selection screen is on
        // top.
        if (!(getLastFragment() instanceof DefaultViewSelectionFragment)) {
            //pin post parser
            parseWelrelorLinkPinPost(loginDate);
        }
        // Live tracking asks for location permission (request code 1) only when location is on;
        // otherwise it opens the location settings dialog.
        if (!(ConvoInstanceFactory.getInstance(getContext()).getAppSessionManager()== null) && !(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData() == null) && !(ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings() == null) && ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().getIsFeature_gpmembs_live_tracking()) {
            if (LocationHelper.isLocationEnabled(context)) {
                permissionUtils.check_permission(permissionsArray, "Need GPS permission for getting your location", 1);
            } else {
                showSettingDialog();
            }
        }
    }

    /**
     * Opens the pinned post only when the feature is active, its link is non-empty, a fragment is
     * showing, and that fragment is not already a pin post. In every other case the pending
     * notification intent is handled instead.
     */
    private void parseWelrelorLinkPinPost(LoginData loginDate) {
        if (loginDate.getNetwork_settings().isActivated_post_enabled() && loginDate.getPinPostApi() != null && !loginDate.getPinPostApi().getWelrelorLink().isEmpty()
                && getLastFragment() != null && !(getLastFragment() instanceof PinPostFragment)) {
            String welrelorLink = loginDate.getPinPostApi().getWelrelorLink();
            welrelorLink = UrlUtils.getConvoSchemedWelrelorLink(welrelorLink);
            handleIsWelrelorLink(null, welrelorLink, null, null, true);
        } else {
            handleNotificationIntent();
        }
    }

    /**
     * Loads the post detail and opens the pin post screen once the detail arrives.
     */
    private void openPinPost(final String resourceId, final String resourceType, final String fileId, final String commentId, final boolean isImage, final boolean isChat, final Runnable runnable, final String fileFormatFromQuery) {

        ConvoFilteredWebViewFragment.FeedManagerListener feedManagerListener = new ConvoFilteredWebViewFragment.FeedManagerListener() {

            @Override
            public void onFeedItemDetailLoaded(DetailResponse feedItemDetailResponse) {
                super.onFeedItemDetailLoaded(feedItemDetailResponse);
                // The feed manager reports every detail load to this listener, so only the
                // matching resource is acted on, compared without case. The listener removes
                // itself on the first match.
                if (resourceId.equalsIgnoreCase(feedItemDetailResponse.getResourceId())) {
                    ConvoInstanceFactory.getInstance().getFeedManager().unregisterListener(this);
                    FeedItem feedItem = new FeedItem();
                    feedItem.setResourceId(feedItemDetailResponse.getResourceId());
                    feedItem.setResourceType(feedItemDetailResponse.getResourceType());
                    feedItemDetailResponse.setBaseFeedItem(feedItem);
                    Bundle bundle = new Bundle();
                    bundle.putString("resourceId", resourceId);
                    bundle.putString("resourceType", resourceType);
                    bundle.putString("fileId", fileId);
                    bundle.putString("commentId", commentId);
                    // Booleans are passed as strings, so readers must parse "true"/"false".
                    bundle.putString("isImage", String.valueOf(isImage));
                    bundle.putString("isChat", String.valueOf(isChat));
                    bundle.putString("fileFormatFromQuery", fileFormatFromQuery);
                    // The current tab tag is stored under the key "VIEW_FEEDS".
                    bundle.putString("VIEW_FEEDS", currentSelectedTabTag);
                    PinPostFragment pinPostFragment = new PinPostFragment();
                    pinPostFragment.setArguments(bundle);
                    ConvoMain.this.addFragmentToStack(pinPostFragment);
                    ConvoMain.this.showFragmentWithoutTransaction(pinPostFragment);
                    // Turns the feature flag off, so parseWelrelorLinkPinPost no longer opens the
                    // pin post.
                    ConvoInstanceFactory.getInstance().getAppSessionManager().getLoginData().getNetwork_settings().setActivated_post_enabled(0);
                }
            }

            @Override
            public void onNotificationUpdateSuccess(DetailResponse detailResponse) {

            }
        };
        FeedManager feedManager = ConvoInstanceFactory.getInstance().getFeedManager();
        feedManager.registerListener(feedManagerListener);
        feedManager.loadDetail(null, resourceId, resourceType);
    }

	/**
	 *  Whether we should open pinpost or not
	 * @return true if activated_post_enabled and welrelor link not null and last fragment not pinpost
	 */
	private boolean isPinPostActive() {
		// The null check on getPinPostApi must stay before getWelrelorLink. An empty link, no last
		// fragment, or a pin post already on top all give false.
		LoginData loginData = ConvoInstanceFactory.getInstance(context).getAppSessionManager().getLoginData();

		return loginData.getNetwork_settings().isActivated_post_enabled() &&
				loginData.getPinPostApi() != null  &&
				!loginData.getPinPostApi().getWelrelorLink().isEmpty()  &&
				this.getLastFragment() != null &&
				!(this.getLastFragment() instanceof PinPostFragment);
	}

	/**
	 * The custom theme flag is written to "themepref" and then read back, so ThemeUtil is built
	 * from the value just stored together with the network feature switches.
	 */
	public void reloadActivity(LoginData data) {

		SharedPreferences sharedPref = getApplicationContext()
				.getSharedPreferences("themepref", Context.MODE_PRIVATE);

			if (data.isCustom_theme_enabled())
			{
				SharedPreferences.Editor  editor = sharedPref.edit();
				editor.putBoolean("themebitenable", true);
				editor.apply();
				editor.commit();

			} else {
				SharedPreferences.Editor  editor = sharedPref.edit();
				editor.putBoolean("themebitenable", false);
				editor.apply();
				editor.commit();
			}

		SharedPreferences sharedPref1 = getApplicationContext()
				.getSharedPreferences("themepref", Context.MODE_PRIVATE);

		boolean value = sharedPref1.getBoolean("themebitenable",false);
			ThemeUtil themeUtil = new ThemeUtil(value,data.getNetwork_settings().getIs_gify_enabled(),data.getNetwork_settings().getIs_chat_enabled(),data.getNetwork_settings().is_feed_toggle_enabled(),data.getNetwork_settings().is_polls_feature_enabled(),data.getNetwork_settings().getUsers_can_remove_other_users(),data.getNetwork_settings().getIs_email_masking_enabled(),data.getNetwork_settings().getIs_ack_post_feature_enabled());
			themeUtil.init();
	}

	/**
	 * The warning text is formatted with the remaining days, e.g. 5 fills the format's placeholder
	 * with 5.
	 */
	private void showPasswordExpiryDialog(OnboardingAction action, PasswordExpiryTooltipData pSPolicyData) {

		final String expiry_msg = context.getString(R.string.password_expiry_warning_msg);
		int remainingDays = pSPolicyData.getRemainingDays();
		final String msg = String.format(expiry_msg,remainingDays);

		final String[] headerListener = {"Cancel", "OK"};
		DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(), msg, "Convo", new DialogsUtil.DialogButtons(headerListener[1], null, headerListener[0]) {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Only index 1 (OK) opens the non-forced password change. The onboarding action is
				// sent and the dialog dismissed for any button, and the response is ignored.
				switch (i) {
					//OK
					case 1:
						findViewById(R.id.interaction_blocking_overlay).setVisibility(View.GONE);
						showChangePasswordFragment(false);
						break;
				}
				ServerResponseReceiver.Receiver receiver = new ServerResponseReceiver.Receiver() {
					@Override
					public void onReceiveResultFailure(String error, String errorCode, ConvoObject object, int requestCode) {

					}

					@Override
					public void onReceiveResultProgress(int progress, int requestCode) {

					}

					@Override
					public void onReceiveResultSuccess(Object response, ConvoObject object) {

					}
				};
				ServerCommunicator.sendOnboardingActionRequest(action, receiver, ConvoMain.this);
				DialogsUtil.dismissDialog(dialogInterface);
			}
		}));

	}

	private void loadCommentsFromCache()
	{
		ConvoInstanceFactory instance= ConvoInstanceFactory.getInstance(this);
		if (instance.getUserManager().isReady() && instance.getGroupManager().isReady() && instance.getAppSessionManager().isLoggedIn())
		{
			instance.getCommentDiskManager().loadCommentsFromCache();
		}
	}

	/**
	 * Works only on KitKat and later and only while the app is in a valid state. Just the read
	 * grant is kept from the activity intent's flags, e.g. 0x41 & FLAG_GRANT_READ_URI_PERMISSION
	 * (0x1) gives 0x1. Any failure is swallowed.
	 */
	public static void takePersistableUriPermission(Uri targetUri){
		if(!DeviceUtils.isBelowApiLevel(Build.VERSION_CODES.KITKAT))
		{
			if(ConvoMain.isApplicationInValidState()) {
				try
				{
					int takeFlags = context.getIntent().getFlags()
							& Intent.FLAG_GRANT_READ_URI_PERMISSION;
					context.getContentResolver().takePersistableUriPermission(targetUri, takeFlags);
				}catch (Exception ignored)
				{

				}
			}
		}
	}

	public static void showLowConnectivity(){
		if(ConvoMain.isApplicationInValidState())
		{
			context.showLowConnectivityDialog(false);
		}
	}

	public void showLowConnectivityDialog(final boolean isInternalCall){
		if(isInternalCall){
			ConvoInstanceFactory.getInstance(context).getAppSessionManager().login();
		}
	}

	public static void showNoAccountMessage(){
		if(ConvoMain.isApplicationInValidState())
		{
			context.showNoAccountDialog();
		}
	}

	public void showNoAccountDialog(){
		final String[] headerListener = {"Sign Up","Cancel"};
		DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(getContext(), "You don't have access to any networks.\n\nSign up to join your company network.\n", "Error", new DialogsUtil.DialogButtons(headerListener[0], null, headerListener[1]) {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Index 1 opens sign up, reusing the login fragment if it is already on top. Index
				// 3 opens the plain login unless it is already showing.
				switch (i) {
					//Sign up
					case 1:
						if(getLastFragment() instanceof ConvoLoginFragment){
							mConvoLoginFragment.showSignUp();
						}else {
							openLoginFragment(true,false,false);
						}
						break;
					//Login
					case 3:
						if(!(getLastFragment() instanceof ConvoLoginFragment))
							openLoginFragment();
						break;
				}
				DialogsUtil.dismissDialog(dialogInterface);
			}
		}));

	}

	@Override
	public void onLoginMethodInvalid(String message) {
		switchingNetworkAsRequired = false;
	}

	@Override
	public void onLoginFailSwitchSso(final boolean switchToSso, final String idpUrl) {
		if(!isApplicationInValidState())
			return;
		switchingNetworkAsRequired = false;
		UIUtils.safeRunOnUiThread(this, new Runnable() {
			@Override
			public void run() {
				if(switchToSso){
					ConvoInstanceFactory.getInstance(context).getAppSessionManager().setIsSsoLogin("1");
					openSsoSignIn(false, null, idpUrl);
					blockUiInteractions(false);
				}else{
					DialogsUtil.showToastAtTop(context, getResources().getString(R.string.login_to_non_sso_from_sso_network_switch));
					onLoginPasswordRejected(null,null,null,0);
				}
			}
		});
		
	}

	@Override
	public void onLoginFail(final int errorCode) {
		if(!isApplicationInValidState())
			return;
		switchingNetworkAsRequired = false;
		UIUtils.safeRunOnUiThread(this, new Runnable() {
			@Override
			public void run() {
				blockUiInteractions(false);
				if((mConvoLoginFragment!= null && mConvoLoginFragment.isVisible()) ||
						(mOnBoardingLessAnimation!= null && mOnBoardingLessAnimation.isVisible()) ||
						errorCode == 1006)
				{
					Log.d(LOG_TAG,"Have either a login fragment or onboarding fragment running");
				} else {
					if (errorCode == 1004) {
						showNoAccountDialog();
					} else {
						showLowConnectivityDialog(true);
					}
				}
			}
		});

	}

	@Override
	public void onLoginPasswordRejected( final PostLogin loginData, final LoginResponse loginResponse, final LoginResponse.LoginFailureData loginFailureData, final int signErrorCode) {
		if(!isApplicationInValidState())
			return;
		switchingNetworkAsRequired = false;
		postDelayedToHandler(new Runnable() {
			@Override
			public void run() {
				if(loginFailureData != null &&
						signErrorCode != 3018) {
					if ((mConvoLoginFragment != null && mConvoLoginFragment.isVisible())) {
						mConvoLoginFragment.close();
						if(mFeedViewFragment != null
								&& mFeedViewFragment.isAdded()
								&& mFeedViewFragment.getView() != null) {
							mFeedViewFragment.onLoginStatusChanged(false);
						}
					}
					LoginResponse.LoginFailureData.UsagePolicyInfo usagePolicy = loginFailureData.getUsagePolicyInfo();
					List< PasswordPolicyConstraint> passwordConstraints = loginFailureData.getPasswordPolicyConstraints();

					if (usagePolicy != null) {
						blockUiInteractions(false);
						showUsagePolicy(usagePolicy, loginData);

					} else if (loginFailureData.getForcePasswordReset() == 1 ||
							passwordConstraints != null ||
							loginFailureData.getPasswordExpired() == 1) {
						showChangePasswordFragment(true);
					}
				}else{

					blockUiInteractions(false);

					// The reset runs only when neither the login nor the onboarding fragment is on
					// screen, so a failure raised from those screens does not log the user out.
					if((mConvoLoginFragment == null || !mConvoLoginFragment.isVisible()) &&
							(mOnBoardingLessAnimation == null || !mOnBoardingLessAnimation.isVisible()))
					{
						// Start a fresh login: drop the stored failure data and reset the cloud urls
						LoginUrlsPrefrence.clearLoginFailureData(context);

						// Replaces the current response's failure data with an empty object
						// instead of null. All of this runs before notifyLogoutToFeed, whose
						// logout fires another 100 ms later.
						LoginInformation.getCurrentLoginResponse().setLogInFailureData(new LoginResponse.LoginFailureData());
						Config.getConfig(true);
						XMPPLocalStore.getXMPPLocalStore(context).resetCloudUrls(context);
						notifyLogoutToFeed(null,true);
					}
				}

			}
		},100);

	}

	public static void showUsagePolicy(LoginResponse.LoginFailureData.UsagePolicyInfo usagePolicyInfo, PostLogin postLogin){
		UsagePolicyFragment usagePolicyFragement = UsagePolicyFragment.newInstance(usagePolicyInfo, postLogin);
		context.addAndShowFragmentInTab(usagePolicyFragement);
	}

	@Override
	public void onSignupComplete(String response) {

		// The current tab's stack is cleared 100 ms after sign-up completes.
		postDelayedToHandler(new Runnable() {
			@Override
			public void run() {
				ConvoMain.this.clearTabStack(getCurrentTab(), true);
			}
		}, 100);

	}

	@Override
	public void onLogoutSuccess(String accountId)
	{
		Log.d(LOG_TAG,"onLogoutSuccess");

		// Cookies are removed only when the current network has the bot setting enabled;
		// CookieSyncManager is created first so the cookie manager can be used.
		if(LoginInformation.getCurrentLoginData()!= null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null && LoginInformation.getCurrentLoginData().getNetwork_settings().isPtclBotenabled())
		{
			CookieSyncManager.createInstance(getContext());
			android.webkit.CookieManager.getInstance().removeAllCookie();
		}

		if(accountId == null)
			bottom_layout.setVisibility(View.GONE);
		notifyLogoutToFeed(accountId,false);
		//From touchID perspective, we have performed a logout and there we delete last known alias, password from shared preferences
		if(accountId == null && !TouchIDPreferences.isTouchIDEnableOnLogin(this)){
			TouchIDPreferences.clearUserCredentials(this);
			TouchIDPreferences.clearTouchIDTimeSettings(this);
		}
		reloadneeded = true;
		// Clear post filter on logout
		FeedTogglePrefrence.clearPostFilter(this);
		if(ConvoInstanceFactory.getInstance(this).getChatManager()!=null)
			ConvoInstanceFactory.getInstance(this).getChatManager().unregisterListener(this);
		if(ConvoInstanceFactory.getInstance(this).getNotificationCenterManager()!=null)
			ConvoInstanceFactory.getInstance(this).getNotificationCenterManager().unregisterListener(this);


		// The service is unbound only while bound and running; any failure is printed and the
		// logout goes on.
		try{
			//Unbind the currently running location service
			if(locationService!=null) {
				if (isLocationServiceBound && isServiceRunning(LocationService.class)) {
					unbindService(serviceConnection);
				}
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPasswordResetByAdmin(boolean passwordResetSuccess) {
		appLoggedOut(true, null,true);
	}

	@Override
	public void onForbiddenInUpdates() {
		// The logout is run through the shared main-looper handler.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				appLoggedOut(true,null,true);
			}
		});

	}

	/**
	 * Lazily creates the shared main-looper handler; passing override replaces it even when one
	 * exists, so later callers of getMainHandler() post to the new instance.
	 */
	private static Handler getMainHandler(boolean override)
	{
		if(handler==null || override)
		{
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	static Handler getMainHandler()
	{
		return getMainHandler(false);
	}

	/**
	 * Hops to the UI thread, then runs appLoggedOut 100 ms later. A null newAccountId means a full
	 * logout (first argument true); a non-null id is passed on as the account to switch to.
	 */
	public void notifyLogoutToFeed(final String newAccountId, final boolean networkDeleted)
	{
		Log.d(LOG_TAG,"notifyLogoutToFeed");
		if(!isApplicationInValidState())
			return;

		UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
			public void run() {
				getMainHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						appLoggedOut((newAccountId == null), newAccountId,networkDeleted);
					}
				},100);

			}
		});
	}

	public void  createLoginFragment()
	{
		createLoginFragment(false,false,false);
	}

	/**
	 * Always switches to the NewsFeed tab. An existing login fragment is reused unless forced. The
	 * launch intent extras and the restart flag are applied only when a new one is created, but
	 * the sign-up flag is set on a reused one too.
	 */
	public void  createLoginFragment(boolean startAtSignup,boolean forced,boolean rightSlide)
	{
		final	ConvoMain.Tab tab = ConvoMain.Tab.NewsFeed;

		setCurrentSelectedTabTag(Tab.getTabTag(tab));
		if(forced || mConvoLoginFragment == null )
		{
			ConvoLoginFragment convoLoginFrag = new ConvoLoginFragment();
			if(rightSlide)
				convoLoginFrag.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
			mConvoLoginFragment = convoLoginFrag  ;
			convoLoginFrag.setRestartingAfterKilledByOS(isRestartingAfterKilledByOS);
			mConvoLoginFragment.setArguments(getIntent().getExtras());
		}
		mConvoLoginFragment.setSetSignupAtStart(startAtSignup);
		addFragmentInTab(mConvoLoginFragment,tab);
	}

	public void openOnboardingFragment()
	{
		// The result is not used; onboarding is locked to portrait on every device.
		getResources().getBoolean(R.bool.is_tablet);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setCurrentSelectedTabTag("VIEW_FEEDS");
		if( mOnBoardingLessAnimation == null ) {
			mOnBoardingLessAnimation =new OnBoardingLessAnimation();
			mOnBoardingLessAnimation.setArguments(getIntent().getExtras());
		}
		addAndShowFragmentInTab(mOnBoardingLessAnimation);
	}

	/**
	 * Returns false when the listener is already in the set.
	 */
	public boolean addPollListener(PollListener listener) {
		return pollListeners.add(listener);
	}

	public boolean removePollListener(PollListener listener) {
		return pollListeners.remove(listener);
	}

	public void updateSettingsData () {

		ConvoInstanceFactory from = ConvoInstanceFactory.getInstance(ConvoMain.context);
		List<Group> publicGroups = from.getGroupManager().getPublicGroups(true);
		List<Group> privateGroups = from.getGroupManager().getPrivateGroups();

		SettingsPanelData.setPublicGroups(publicGroups);
		SettingsPanelData.setPrivateGroups(privateGroups);

		LoginData loginData   = from.getAppSessionManager().getLoginData();

		// The indicator is on when there are network notifications or an unread announcement. The
		// drawer adapter is refreshed even when there is no login data.
		if(loginData !=null) {
			SettingsPanelData.setData(loginData.getUserAccounts(), loginData.getAccountId(), loginData.showUnreadAnnouncementsIndicator());
			if(mFeedViewFragment!=null) {
				mFeedViewFragment.setAccountNotificationsIndicator(SettingsPanelData.hasNetworkNotificaions || SettingsPanelData.hasUnreadAccouncement);
			}
			if(mChatsFragment!=null) {
				mChatsFragment.setAccountNotificationsIndicator(SettingsPanelData.hasNetworkNotificaions || SettingsPanelData.hasUnreadAccouncement);
			}
			if(mNotificationFragment!=null) {
				mNotificationFragment.setAccountNotificationsIndicator(SettingsPanelData.hasNetworkNotificaions || SettingsPanelData.hasUnreadAccouncement);
			}
		}

		leftNavDrawerListAdapter.updateViewList();
		leftNavDrawerListAdapter.updateListsAfterLogin();
		leftNavDrawerListAdapter.notifyDataSetChanged();

	}

	@Override
	public void onStarUpdateSuccess(DetailResponse detailResponse) {
		pollForFeedOnUiThread();
	}

	@Override
	public void onSharingInfoUpdated(DetailResponse detailResponse) {
		pollForFeedOnUiThread();
	}

	@Override
	public void onMuteUpdateSuccess(DetailResponse detailResponse) {
		pollForFeedOnUiThread();

	}

	@Override
	public void onNotificationUpdateSuccess(DetailResponse detailResponse) {
		pollForFeedOnUiThread();
	}

	@Override
	public void onCommentPublishingStatusChanged(DetailResponse detailResponse, boolean isChainedPublishing, boolean hasPublishingStopped, Conversation conversationMessage, Conversation ParentConversation, Runnable r) {
		// The feed is polled only while publishing continues and the comment is not part of a
		// chained publish.
		if(!hasPublishingStopped){
			if(!isChainedPublishing)
				pollForFeedOnUiThread();
		}
	}

	@Override
	public void onFeedItemConversationDetailLoaded(FeedManager feedCached, DetailResponse detailResponse, String conversationId, boolean isFromCache) {
		super.onFeedItemConversationDetailLoaded(feedCached, detailResponse, conversationId, isFromCache);
		feedCached.addFeedItemDetailResponseInMap(detailResponse);
		// The pending PDF request is one-shot: the flag is cleared even when the conversation or
		// file is not found. Every file whose id matches is opened.
		if(IsPdfFileLoading)
		{
			Conversation con = detailResponse.getConversation(conversationID);
			if(con != null )
			{
				if(con.getFiles()!=null){
					boolean isOriginalPost = false;
					// isOriginalPost is true only when the base item's resource type is "25".
					if(detailResponse.getBaseFeedItem()!= null && detailResponse.getBaseFeedItem().getResourceType().equals("25"))
					{
						isOriginalPost = true;
					}

					for (ConvoFile convoFile : con.getFiles()) {
						if (convoFile.getFileId().equals(fileID)) {
							openPdfGallery(detailResponse.getBaseFeedItem(),detailResponse.getResourceId(),convoFile,null,null,0, null,true,isOriginalPost);
						}
					}

				 }
			}
			IsPdfFileLoading = false;
		}
	}

	@Override
	public void onLikeSuccess(DetailResponse detailResponse)
	{
		pollForFeedOnUiThread();
	}

    @Override
    public void onCommentDeleted(Boolean status, String feedId, String commentId)
    {

        // status is unboxed here, so a null Boolean throws. The feed is re-polled only when the
        // delete succeeded.
        if (isApplicationInValidState()) {
            if (status) {
                pollForFeedOnUiThread();
            }//end of if
        }//end of if
    }

    @Override
    public void onPostDeleted(String feedId)
    {
        super.onPostDeleted(feedId);
    }

    public static void startCreateGroupSequence()
    {
        // Groups created this way default to public access.
        startCreateGroupSequence(true);
    }

    public static void startCreateGroupSequence(boolean isPublic)
    {
        if (isApplicationInValidState()) {
            // The static field always holds the most recently started create-group fragment. Each
            // call replaces it.
            createGroupFragment = new CreateGroupFragment();
            createGroupFragment.setAccessPublic(isPublic);
            addAndShowFragmentInSelectedTab(createGroupFragment, context.getCurrentTab());
        }
    }

    public static void showMoreGroups(boolean isMyGroupsShown) {
        // No title, management enabled, bottom bar hidden and no preloaded group lists.
        showGroupsList(null, isMyGroupsShown, true, false, null, null);
    }

    public static void showGroupsList(String title, boolean isMyGroupsShown, boolean enableManagement, boolean shouldShowBottomBar, List<Group> favorites, List<Group> groups) {
        if (isApplicationInValidState()) {
            GroupListFragment groupList = new GroupListFragment();
            groupList.setOverlay(true);
            groupList.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            groupList.setIsBottomBarAllowed(shouldShowBottomBar);
            groupList.setTitle(title);
            groupList.setEnableManagement(enableManagement);
            groupList.setFocusPublic(isMyGroupsShown);
            groupList.setGroups(favorites, groups);
            addAndShowFragmentInCurrentTab(groupList);
        }
    }

    public static void showRegionList() {
        RegionListFragment regionListFragment;
        if (ConvoMain.isApplicationInValidState()) {
            regionListFragment = new RegionListFragment();
            regionListFragment.setOverlay(true);
            regionListFragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            regionListFragment.setIsBottomBarAllowed(true);
            addAndShowFragmentInCurrentTab(regionListFragment);
        }
    }

    public static void showDistrictList(int length, String title, List<StandardizeTag> standardizedHashTagList) {
        DistrictListFragment districtListFragment;
        if (ConvoMain.isApplicationInValidState()) {
            districtListFragment = new DistrictListFragment();
            districtListFragment.setOverlay(true);
            districtListFragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            districtListFragment.setIsBottomBarAllowed(true);
            // The length argument is passed as the fragment index.
            districtListFragment.setIndex(length);
            districtListFragment.setTitle(title, standardizedHashTagList);
            addAndShowFragmentInCurrentTab(districtListFragment);
        }
    }

    public static void showWorkflowFormsList() {
        WorkFlowFormsListFragment fragment;
        if (ConvoMain.isApplicationInValidState()) {
            fragment = new WorkFlowFormsListFragment();
            fragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            fragment.setIsBottomBarAllowed(true);
            addAndShowFragmentInCurrentTab(fragment);
        }
    }

    public static void showAddSearchChildFragment(int childDepth, String title, List<StandardizeTag> standardizedHashTagList, Fragment fragment,
                                                  UpdateTitle showTitle, Fragment filterDynamicFragment, boolean ifFilter, ArrayList<String> tags) {
        AddSearchChildFragment searchChildFragment;
        if (ConvoMain.isApplicationInValidState()) {
            searchChildFragment = new AddSearchChildFragment();
            searchChildFragment.setOverlay(true);
            searchChildFragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            searchChildFragment.setIsBottomBarAllowed(true);
            searchChildFragment.setIndex(childDepth);
            searchChildFragment.setTitle(title, standardizedHashTagList);
            searchChildFragment.setUpdateTitle(showTitle);
            searchChildFragment.setParentFragment(fragment);
            searchChildFragment.setFilterFragment(filterDynamicFragment);
            searchChildFragment.setTagsUpdated(ifFilter);
            searchChildFragment.setExistingTags(tags);
            addAndShowFragmentInCurrentTab(searchChildFragment);
        }
    }

    public static void showAddSearchLastChildFragment(int cellDepth,int childDepth, String title,
                                                      List<StandardizeTag> standardizedHashTagList, Fragment fragment,
                                                      UpdateTitle showTitle, Fragment filterDynamicFragment, boolean ifFilter, ArrayList<String> tags,
                                                      Fragment fragmentSec) {
        AddSearchLastChildFragment searchChildFragment;
        if (ConvoMain.isApplicationInValidState()) {
            searchChildFragment = new AddSearchLastChildFragment();
            searchChildFragment.setOverlay(true);
            searchChildFragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            searchChildFragment.setIsBottomBarAllowed(true);
            searchChildFragment.setIndex(childDepth);
            searchChildFragment.setTitle(title, standardizedHashTagList);
            searchChildFragment.setUpdateTitle(showTitle);
            searchChildFragment.setParentFragment(fragment);
            searchChildFragment.setFilterFragment(filterDynamicFragment);
            searchChildFragment.setTagsUpdated(ifFilter);
            searchChildFragment.setExistingTags(tags);
            // cellDepth goes to setIndexDes and childDepth goes to setIndex, matching
            // showStoreList.
            searchChildFragment.setIndexDes(cellDepth);
            searchChildFragment.setSecondParentFragment(fragmentSec);
            addAndShowFragmentInCurrentTab(searchChildFragment);
        }
    }

    public static void showStoreList(int cellDepth, int childDepth, String title, List<StandardizeTag> standardizedHashTagList) {
        StoreListFragment fragment;
        if (ConvoMain.isApplicationInValidState()) {
            fragment = new StoreListFragment();
            fragment.setOverlay(true);
            fragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
            fragment.setIsBottomBarAllowed(true);
            fragment.setIndexDes(cellDepth);
            fragment.setIndex(childDepth);
            fragment.setTitle(title, standardizedHashTagList);
            addAndShowFragmentInCurrentTab(fragment);
        }
    }

    private void clearFragmentsStack() {
        if (isApplicationInValidState()) {
            if (fragmentsStack != null) {
                // Each tab stack is peeled with peelOffOnlyPastFragments set to false.
                for (String key : fragmentsStack.keySet()) {
                    clearTabStack(Tab.getTabFromTabTag(key), false);
                }
            }
        }

    }

    public static void clearCurrentTabStack() {
        if (isApplicationInValidState()) {
            ConvoMain.context.clearTabStack(ConvoMain.context.getCurrentTab(), true);
        }
    }

    private void clearTabStack(Tab tab, boolean peelOffOnlyPastFragments) {

        // The list is copied so removal works on a stable size. A tab with one fragment or none is
        // left untouched, so the root fragment stays.
        List<Fragment> list = fragmentsStack.get(Tab.getTabTag(tab));
        if (list != null) {
            List<Fragment> freshList = new ArrayList<>(list);
            if(ConvoMain.context !=  null) {
                if (freshList.size() <= 1) {
                    return;
                }
                int lastPosition = freshList.size() - 1;
                removeFragmentsFromTab(lastPosition, tab, peelOffOnlyPastFragments);
            }
        }
    }

    public static void startLogoutSequence() {

        if (isApplicationInValidState()) {
            context.call_strip.setVisibility(View.GONE);
            context.startLogout();
        }
    }

    public void startLogout() {
        if (isServiceRunning(ConvoCallService.class)) {
            setCallStatusAndTimeInStrip(CallState.ENDED, -1L);
            CallIntent.sendCallEndFromUIToService(getContext());
            // With a call service running, the strip is marked ENDED with -1 as the time and the
            // end is sent first. Logout then runs 100 ms later on the shared handler instead of
            // straight away.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    logoutPerformFun();
                }
            }, 100);
        } else logoutPerformFun();
    }

    private void logoutPerformFun(){
        goHome();
        // After returning home, the top fragment of the news feed tab is popped before the session
        // manager logs out.
        removeFragmentFromTab(getLastFragmentInTab(Tab.NewsFeed),Tab.NewsFeed);
        ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().logout();
    }

    @Override
    public boolean isInAppAllowed() {
        boolean isEnabled = true;

        // Defaults to allowed when the top fragment is not a ConvoBaseFragment.
        if (getLastFragment() instanceof ConvoBaseFragment) {
            isEnabled = ((ConvoBaseFragment) getLastFragment()).isInAppUiAllowed();
        }
        return isEnabled;
    }

    public void blockUiInteractions(boolean shouldBlockUI) {
        // This does nothing until the overlay view is assigned.
        if (interactionBlockingOverlay != null) {
            if (shouldBlockUI) {
                interactionBlockingOverlay.setVisibility(View.VISIBLE);
            } else {
                interactionBlockingOverlay.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void rtcNotificationManagerDidReceiveNotificationItems(List<MessageItem> notificationsList) {
        // RTC items trigger a feed poll and the hidden-groups check only while logged in.
        if (isApplicationInValidState() && ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().isLoggedIn()) {
            Log.d(LOG_TAG, "Polling due to RTC");
            ConvoMain.context.pollForFeed();
            RTCHelper.processRtcForGroupsHiddenChanged(this, notificationsList, ConvoMain.getMainHandler());
        }
    }

    public static void ToastException(final Exception e, final String reference) {
        UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
            @Override
            public void run() {
                // A null reference is shown as "None ".
                Toast.makeText(ConvoMain.context, "Exception at " + (reference == null ? "None " : reference) + " Exception : " + e.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void ToastMessage(final String message) {
        UIUtils.safeRunOnUiThread(ConvoMain.context, new Runnable() {
            @Override
            public void run() {

                Toast.makeText(ConvoMain.context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean showOverlayScreen() {

        boolean shouldDisplaySecond = false;
        if (isShowOverlayScreen) {
            if (ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager().getOverlayIntroStatus()) {
                // Retry shortly while the multi-factor screen is still on top
                if ((getLastFragment().getClass() == MultiFactorAuthFragment.class) && (handler != null)) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showOverlayScreen();
                        }
                    }, 10);
                    return true;
                }
                // Clearing the stored intro status first means the overlay is shown at most once
                // per stored status. A failure later in this block does not bring it back.
                ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().setOverlayIntroStatus(false);
                shouldDisplaySecond = true;
                findViewById(R.id.overlay_layout).setVisibility(View.VISIBLE);
                LoginData loginData = ConvoInstanceFactory.getInstance(ConvoMain.context).getAppSessionManager().getLoginData();
                // Guests, and members whose current login data forbids inviting, get the invite
                // button hidden. Either condition alone is enough. A null login data on either
                // side counts as allowed.
                if ( (loginData != null && loginData.isGuestUser()) || (LoginInformation.getCurrentLoginData() != null && !LoginInformation.getCurrentLoginData().canMemberInvite()) ) {
                    hideInviteOverlayButton(true);
                }

            }
            // This is cleared whether or not the overlay was shown. A later call returns false
            // until something sets the flag again.
            isShowOverlayScreen = false;
        }

        return shouldDisplaySecond;
    }

    public void sendPubSubUpdate(String s) {
        ConvoInstanceFactory.getInstance(ConvoMain.context).getRtcNotificationManager().sendNotificationWithPayload(s);
    }

    @Override
    public void onFeedManagerBadAuth() {
        ConvoWebViewFragment webViewFragment = mFeedViewFragment;
        if (webViewFragment!=null&& webViewFragment.isAdded()) {
            // onLoginStatusChanged runs only when the fragment is attached and has a view.
            View view  = mFeedViewFragment.getView();
            if(view != null) {
                mFeedViewFragment.onLoginStatusChanged(false);
            }
        }
    }

    @Override
    public void onBadAuth() {

        onFeedManagerBadAuth();

        if(isServiceRunning(LocationService.class)) {
            if (serviceConnection!=null&&isLocationServiceBound) {
                try {
                    // unbindService throws if the connection is not registered. The exception is
                    // logged and ignored, and isLocationServiceBound is left unchanged.
                    unbindService(serviceConnection);
                } catch (Exception e) {
                    Log.e("location Service","Location service on Bad Auth");
                }
            }
        }
        // The keyboard is hidden only on the first bad auth for SSO logins. The flag below is set
        // on every call, but unbinding the location service above is tried each time.
        if (!badAuthHandled) { //One time condition.
            ConvoInstanceFactory instance = ConvoInstanceFactory.getInstance();
            if (instance != null && instance.getAppSessionManager().isSSoLogin()) {
                SoftKeyboard.hideKeyBoard(this, null);
            }

        }
        badAuthHandled = true;
    }

    @Override
    public void onNetworkNotificaionsCountUpdated(List<NotificationResponsePing.NetworksPushCounts> countsList) {
        updateSettingsData();
    }

    @Override
    public void onSetCookies(LoginResponse loginResponse) {
        // createInstance must run before the getInstance().sync() at the end of this method.
        // CookieSyncManager.getInstance throws if no instance was created.
        CookieSyncManager.createInstance(ConvoMain.context);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

        // The PHP session cookie goes both to the WebView store and to the java.net default
        // handler. The feed session cookie below goes only to the WebView store. An empty or null
        // id skips that cookie.
        if (StringUtils.isNotEmpty(loginResponse.appSessId)) {

            String cookie = NetworkUtil.createPHPCookieString(loginResponse.appSessId);
            cookieManager.setCookie(Config.getConfig().domain,cookie);
            Log.d(LOG_TAG, "Setting cookie");

            List<String> php = new ArrayList<>(Arrays.asList(cookie));
            Map<String,List<String>> phpCookie = new HashMap<>();
            // The "Set-Cookie" key makes CookieHandler.put read the value as a response header for
            // the configured domain.
            phpCookie.put("Set-Cookie",php);
            try {
                // getDefault returns null when no handler is installed. The resulting exception is
                // caught and printed, and the WebView cookie set above stays in place.
                java.net.CookieHandler NEWcookieManager = java.net.CookieManager.getDefault();
                NEWcookieManager.put(new URI(Config.getConfig().domain),phpCookie);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (StringUtils.isNotEmpty(loginResponse.feedSessId)) {
            String cookie = NetworkUtil.createJavaCookieString(loginResponse.feedSessId);
            cookieManager.setCookie(Config.getConfig().domain,cookie);
            Log.d(LOG_TAG, "Setting cookie");
        }
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void appUpdateRequired(AppUpdateInfo appUpdateInfo) {
        showAppUpdateFragment(appUpdateInfo, true);
    }

    private void showAppUpdateFragment(AppUpdateInfo appUpdateInfo, boolean showWhenExists) {

        // The update screen shows at most once per activity instance, unless the info demands a
        // forced update, which shows it every time.
        if (!appUpdateDialogDisplayed || appUpdateInfo.shouldForceUpdate()) {
            showFragmentWithoutTransaction(AppUpdateAdFragment.newInstance(appUpdateInfo), true);
            appUpdateDialogDisplayed = true;
        }
    }

    public void showInviteFragment(){
        InviteScreenFragment fragment = new InviteScreenFragment();
        addAndShowFragmentInTab(fragment);
    }

    public void showCoworkersDialog() {
        openInviteView(true);
    }

    public static boolean isCurrentViewDetailForMoreOptions(){
        if (isApplicationInValidState()) {
            Fragment f = context.getLastFragment();
            return f instanceof DetailFragment;
        }
        return false;
    }

    public static void setCameraDone(boolean cameraResultStatusFromActivity) {
        cameraDone = cameraResultStatusFromActivity;
    }

    public static void startCameraActivity(boolean isFrontCamera,boolean isPoll){
        if (!isApplicationInValidState()) {
            return;
        }
        // Only one camera activity at a time. The running flag is set just before launch, so
        // repeat taps before it starts are dropped.
        if (CameraActivity.isInstanceRunning()) {
            return;
        }
        context.isPollSelected = isPoll;
        context.frontCamera = isFrontCamera;

        // Camera and storage are always required. Audio is required only when this is not a poll.
        if (PermissionUtils.hasCameraPermission(context) && PermissionUtils.hasStoragePermission(context)
                && (isPoll || (PermissionUtils.hasAudioPermission(context)))) {
            // This is reset on every launch. Only setCameraDone changes it afterwards.
            cameraDone = false;
            context.cameraActivityRunning = true;
            CameraActivity.setIsInstanceRunning(true);
            Intent i = new Intent(context, CameraActivity.class);
            i.putExtra("front_camera", isFrontCamera);
            i.putExtra("is_poll_selected",isPoll);
            // The result returns to this activity's onActivityResult under request code 1888.
            // Changing the code here means changing it there too.
            context.startActivityForResult(i, 1888);
        } else if (isPoll && (!PermissionUtils.hasCameraPermission(context) && !PermissionUtils.hasStoragePermission(context))) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},2);

        } else if ((!PermissionUtils.hasCameraPermission(context) && !PermissionUtils.hasStoragePermission(context) && (!PermissionUtils.hasAudioPermission(context)))) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 2);
        } else if (!PermissionUtils.hasCameraPermission(context)) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.CAMERA},2);

        } else if (!PermissionUtils.hasStoragePermission(context)) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},2);

        }else if (!isPoll && (!PermissionUtils.hasAudioPermission(context))){
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.RECORD_AUDIO},2);
        }
    }

    public PermissionDialog getPermissionDialog(String title, String message){
        PermissionDialog permissionDialog = getPermissionDialog();
        permissionDialog.setTitle(title);
        permissionDialog.setText(message);
        return permissionDialog;
    }

    /**
     * The dialog is created lazily, once per activity. The two-argument overload overwrites its
     * title and text, so later callers see the last values set.
     */
    public PermissionDialog getPermissionDialog(){
        if (permissionDialog == null) {
            String message  = getString(R.string.review_permission_request);
            permissionDialog = new PermissionDialog(this, String.format(message,"Camera or Storage or Audio"));
        }
        return permissionDialog;
    }

    /**
     * Every result goes first to super, then to each registered listener, then to permissionUtils,
     * whatever the request code. The code-specific handling below looks only at grantResults[0].
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Listeners get results for all request codes, including ones this activity handles
        // itself.
        for (PermissionListener permissionListener: permissionListeners) {
            permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers an empty grantResults; returning here keeps
        // grantResults[0] from throwing.
        if (grantResults.length == 0) {
            return;
        }

        if(requestCode == 3){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                CameraLauncher.getInstance(context).getFile(FileSelectionManager.getInstance(context).getCallbackContext(), false);
            }else {
                getPermissionDialog(getString(R.string.unable_to_attach_media), String.format(getString(R.string.review_permission_request), "Storage")).show();
            }
        }else {
            String string = getString(R.string.review_permission_request);
            if (requestCode == 2) {
                // grantResults[0] covers only the first permission asked for, so camera, storage
                // and audio are each rechecked before the camera opens.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && PermissionUtils.hasCameraPermission(context)
                        && PermissionUtils.hasStoragePermission(context)
                        && PermissionUtils.hasAudioPermission(context)) {
                    startCameraActivity(frontCamera, isPollSelected);

                }else{
                    getPermissionDialog(getString(R.string.unable_to_attach_media), String.format(string, "Camera or Storage or Audio")).show();
                }
            }else if(requestCode == 4){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    ConvoInstanceFactory.getInstance(context).getFileDownloadManager().retryDownlodLastFile();
                }else{
                    getPermissionDialog(getString(R.string.unable_to_download), String.format(string, "Storage")).show();
                }
            }else if(requestCode == 6){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // The activity's own chat window is preferred; the one inside the chats list
                    // is the fallback. If neither is attached, the grant has no effect.
                    if(mChatWindowFragment != null && mChatWindowFragment.isAdded()){
                        mChatWindowFragment.phoneCallPermissionGranted();
                    }else if(mChatsFragment != null) {
                        ChatWindowFragment chatWindowFragment = mChatsFragment.getChatWindowFragment();
                        if(chatWindowFragment!=null && chatWindowFragment.isAdded()){
                            chatWindowFragment.phoneCallPermissionGranted();
                        }
                    }
                }else{
                    getPermissionDialog(getString(R.string.unable_to_call), String.format(string, "Phone")).show();
                }
            }else if(requestCode == 7){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(mChatWindowFragment != null && mChatWindowFragment.isAdded()){
                        mChatWindowFragment.readContactsPermissionGranted();
                    }else if(mChatsFragment != null) {
                        ChatWindowFragment chatWindowFragment = mChatsFragment.getChatWindowFragment();
                        if(chatWindowFragment != null && chatWindowFragment.isAdded()){
                            chatWindowFragment.readContactsPermissionGranted();
                        }
                    }
                }else{
                    getPermissionDialog(getString(R.string.unable_to_call), String.format(string, "Contacts")).show();
                }
            }else if(requestCode == 9){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Replays the gallery open with the pdf fields, so they must hold the values
                    // from before the request was made.
                    openPdfGallery(pdfFeedItem, pdfResourceId, pdfFile, pdfImageData, pdfPostionProvider, pdfSelectedNumber, pdfSnippetConversation, false, false);
                }else{
                    getPermissionDialog(getString(R.string.unable_to_download), String.format(string, "Storage")).show();
                }
            }else if(requestCode == 5){
                // A denial for code 5 shows no dialog.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(mFeedViewFragment != null && mFeedViewFragment.isAdded()){
                        mFeedViewFragment.storagePermissionGrantedForCameraRoll();
                    }
                }
            }else if(requestCode == 14){
                // While ConvoCallService runs, a result for code 14 is ignored entirely, so no
                // second call is started.
                if(!isServiceRunning(ConvoCallService.class)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (IsGroupCall) {
                            AddCallMemberFragment addCallMemberFragment = AddCallMemberFragment.Companion.newInstance();
                            // The group branch reads callChat and has no null check, so callChat
                            // must be set before the request.
                            addCallMemberFragment.isFromGroupChat(true, callChat.getChatId(), isVideoOnForCall);
                            addCallMemberFragment.show(getSupportFragmentManager(), "AddCallMemberFragment");
                        } else {
                            // A one-to-one call also reads callChat.getChatId(), so both callUser
                            // and callChat have to be set.
                            if (callUser != null) {
                                ArrayList<String> userArrayList = new ArrayList<>();
                                userArrayList.add(callUser.getUserId());
                                ArrayList<String> chatIdArrayList = new ArrayList<>();
                                chatIdArrayList.add(callChat.getChatId());
                                ArrayList<String> userDisplayNameArrayList = new ArrayList<>();
                                userDisplayNameArrayList.add(callUser.getFirstName());
                                CallIntent.sendCallOutgoingIntentToCallService(this, userArrayList, chatIdArrayList, userDisplayNameArrayList, isVideoOnForCall);
                                isConvoCallingFragmentOpen = true;
                            }
                        }
                    }else{
                        getPermissionDialog(getString(R.string.unable_to_call), String.format(string, "Camera or Audio or storage read")).show();
                    }
                }
            }
        }
    }

    /**
     * Shown only when the system has notifications off and the session manager allows it. The
     * shown time is recorded after the fragment is added.
     */
    private void showEnableNotificationsIfRequired(){
        if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()) {
            AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(getContext()).getAppSessionManager();
            if (appSessionManager.shouldShowEnableNotificationView()) {
                EnableNotificationFragment fragment = new EnableNotificationFragment();
                addAndShowFragmentInTab(fragment);
                appSessionManager.updateEnableNotificationViewShownTime();
            }
        }
    }

    /**
     * Created on first call and reused afterwards.
     */
    public XMPPSession getXmppSession() {
        if(xmppSession != null) {
            return xmppSession;
        }
        xmppSession = new XMPPSession();
        return xmppSession;
    }

    /**
     * Does nothing while the listener set is null.
     */
    public void addPermissionListener(PermissionListener permissionListener) {
        if (permissionListeners != null)
            permissionListeners.add(permissionListener);
    }

    public void removePermissionListener(PermissionListener permissionListener) {
        permissionListeners.remove(permissionListener);
    }

    /**
     * Does nothing unless the snippet conversation has a resource link with collaboration info.
     * When no file is passed, one is found in the cached note detail or the feed item. Failing
     * that, a placeholder IMAGE file with empty preview and thumbnail names is built.
     */
    public static void openImageSnippetPlaybackFragment(String noteId, String postType, String mFileId, ConvoFile mFile, String feedId, Conversation mSnippetConversation, FeedItem baseFeedItem, final Runnable onBackPressed) {

        if (mSnippetConversation != null && mSnippetConversation.getResourceLink() != null && mSnippetConversation.getResourceLink().getCollaborationInfo() != null) {
            SnippetData data = mSnippetConversation.getResourceLink().getCollaborationInfo().getSnippetData();
            FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
            DetailResponse itemDetail = feedManager.getItemDetail(noteId);

            if (mFile == null) {
                // Set true only when the cached detail is a NoteResponse that carries a file list.
                boolean snippetNotLoaded = false;
                NoteResponse noteResponse = null;
                if (itemDetail != null && itemDetail instanceof NoteResponse) {
                    noteResponse = (NoteResponse) itemDetail;
                    if (noteResponse.getFiles() != null) {
                        if (noteResponse.getFiles().getFiles() != null) {
                            snippetNotLoaded = true;
                        }
                    }
                }
                if (!snippetNotLoaded) {
                    // With no feed item, a minimal one is built with zero conversations and an
                    // empty feed id.
                    if (baseFeedItem == null) {
                        baseFeedItem = new FeedItem();
                        baseFeedItem.setConversationsCount(0);
                        baseFeedItem.setResourceId(noteId);
                        baseFeedItem.setResourceType(postType);
                        baseFeedItem.setData(new FeedItemData());
                        baseFeedItem.setFeedId("");

                        mFile = new File();
                        mFile.setFileFormat("IMAGE");
                        mFile.setThumbnailName("");
                        mFile.setPreviewName("");
                        mFile.setId(mFileId);
                        mFile.setFileId(mFileId);

                        // A new FeedItemData's file list is null, so it gets an empty list and the
                        // placeholder is not added. The placeholder replaces the contents only
                        // when a list already exists.
                        if (baseFeedItem.getData().getFiles() == null) {
                            baseFeedItem.getData().setFiles(new ArrayList<>());
                        } else {
                            baseFeedItem.getData().getFiles().clear();
                            baseFeedItem.getData().getFiles().add(mFile);
                        }

                    } else {
                        // Copies the matching file's metadata into a new File. With no match,
                        // mFile stays null. Every item id must be non-null.
                        if (baseFeedItem.getData().getFiles() != null) {
                            for (FeedItemFile item : baseFeedItem.getData().getFiles()) {
                                if (item.getId().equals(mFileId)) {
                                    File file = new File();
                                    file.setFileFormat(item.getFileFormat());
                                    file.setThumbnailName(item.getThumbnailName());
                                    file.setPreviewName(item.getPreviewName());
                                    file.setHeight(item.getHeight());
                                    file.setWidth(item.getWidth());
                                    file.setId(mFileId);
                                    file.setType(item.getType());
                                    file.setFileId(mFileId);
                                    mFile = file;
                                    break;
                                }
                            }
                        }
                    }

                    feedManager.loadDetailItem(baseFeedItem, true, true, true);

                    sendAnnotationPlaybackMixpanelEvent(mFile, null);
                } else {
                    // noteFiles is non-null here, because this branch runs only when that list
                    // existed.
                    NoteResponse note = (NoteResponse) itemDetail;
                    List<ConvoFile> noteFiles = note.getFiles().getFiles();
                    boolean isSnippetFileExists = false;
                    if (noteFiles != null) {
                        for (ConvoFile file : noteFiles) {
                            // A file matches on either its fileId or its id.
                            if (file != null && ((file.getFileId() != null && file.getFileId().equals(mFileId)) || file.getId() != null && file.getId().equals(mFileId))) {
                                mFile = file;
                                isSnippetFileExists = true;
                                break;
                            }
                        }
                    }
                    // The placeholder is appended to the note's own file list, so the cached
                    // detail now holds it.
                    if (noteFiles.size() == 0 || (!isSnippetFileExists && mSnippetConversation != null && mSnippetConversation.getType() != 20)) {
                        File file = new File();
                        file.setFileFormat("IMAGE");
                        file.setThumbnailName("");
                        file.setPreviewName("");
                        file.setId(mFileId);
                        file.setFileId(mFileId);
                        mFile = new ConvoFile(file);
                        noteFiles.add(mFile);
                    }
                    feedManager.loadDetail(itemDetail.getFeedId(), itemDetail.getResourceId(), itemDetail.getResourceType());
                    sendAnnotationPlaybackMixpanelEvent(mFile, null);
                }

            }

            // Fallback order: the argument, then the cached feed item, then the cached detail's
            // base feed item.
            if (baseFeedItem == null) {
                baseFeedItem = feedManager.getFeedItem(noteId);
            }
            if (baseFeedItem == null && feedManager.getItemDetail(noteId) != null) {
                baseFeedItem = feedManager.getItemDetail(noteId).getBaseFeedItem();
            }



            // A missing or placeholder file is looked for only where a feed item with a file list
            // is at hand.
            if (baseFeedItem != null && baseFeedItem.getData().getFiles() != null && (mFile == null || mFile != null && mFile.getPreviewName() != null && mFile.getPreviewName().isEmpty())) {
                Boolean hasFile = false;
                for (FeedItemFile item : baseFeedItem.getData().getFiles()) {
                    if (mFile != null && mFile.getFileId().equalsIgnoreCase(item.getId())) {
                        hasFile = true;
                        break;
                    }
                }
                if (mFile != null && baseFeedItem.getConversations() != null && baseFeedItem.getConversations().size() > 0 && !hasFile) {
                    for (Conversation conversation : baseFeedItem.getConversations()) {
                        if (conversation.hasFiles()) {
                            for (File file : conversation.getFiles()) {
                                if (mFile.getFileId().equalsIgnoreCase(file.getFileId())) {
                                    hasFile = true;
                                    break;
                                }
                            }

                        }

                        if (hasFile) {
                            break;
                        }
                    }
                }

            }

            // An empty preview name is handled like a missing file. Every conversation whose files
            // hold the id replaces mFile, so the last of those decides.
            if ((mFile == null || mFile != null && mFile.getPreviewName() != null && mFile.getPreviewName().isEmpty()) && feedManager.getItemDetail(noteId) != null && feedManager.getItemDetail(noteId).getBaseFeedItem() != null && feedManager.getItemDetail(noteId).getBaseFeedItem().getConversations().size() > 0) {
                for (Conversation conversation : feedManager.getItemDetail(noteId).getBaseFeedItem().getConversations()) {
                    if (conversation.hasFiles() && conversation.getFile(mFileId) != null) {
                        mFile = conversation.getFile(mFileId);
                    }
                }
            }

            // If the file is still missing or a placeholder and a detail is cached, the note's
            // file with that id is used. The cast assumes the cached detail is a NoteResponse.
            openSnippetPlaybackFragment(baseFeedItem, noteId, noteId, postType, (mFile == null || mFile != null && mFile.getPreviewName() != null && mFile.getPreviewName().isEmpty()) && feedManager.getItemDetail(noteId) != null ? ((NoteResponse) feedManager.getItemDetail(noteId)).getFile(mFileId) : mFile,
                    data, mSnippetConversation, onBackPressed);

        }
    }

    /**
     * With no source given, the label comes from the last fragment's exact class, so a subclass
     * falls back to "Newsfeed". Without a file, the format is reported as "text".
     */
    public static void sendAnnotationPlaybackMixpanelEvent(ConvoFile mFile, String from) {
        String prevFragment = "Newsfeed";
        if (from == null) {
            Class<?> lastFragmentClass = ConvoMain.context.getLastFragment().getClass();
            if (lastFragmentClass == DetailFragment.class) {
                prevFragment = "Post View";
            } else if (lastFragmentClass == CommentPanelFragment.class) {
                prevFragment = "Comment Panel";
            }
        }
        String fileType = null;
        String fileFormat = "text";

        if (mFile != null) {
            fileType = mFile.getType();
            fileFormat = mFile.getFileFormat().toLowerCase();
        }

        MixPanelEventSender.sendAnnotationPlaybackEvent(fileType, fileFormat, from == null ? prevFragment : from);
    }

    /**
     * For video snippets, a video overlay is added first and the snippet fragment second. Image
     * snippets add only the snippet fragment.
     */
    public static void openSnippetPlaybackFragment(FeedItem baseFeedItem, String postId, String noteId, String postType, ConvoFile mFile, SnippetData data, Conversation snippetConversation, final Runnable onBackPressed) {


        ImageSnippetPlaybackFragment fragment = ImageSnippetPlaybackFragment.newInstance(noteId, postType, mFile, data, snippetConversation, onBackPressed, baseFeedItem);
        if (fragment == null) return;

        SnippetImage imageData = (SnippetImage) data.getData();


        // Only a value of exactly 1 means video; null counts as an image.
        boolean isForVideo = imageData.getForVideo() != null && imageData.getForVideo() == 1  ;

        // The time is in seconds, with a missing value read as 0.
        double startPosition = imageData.getCurrentTime() != null ? imageData.getCurrentTime() : 0D;

        if (isForVideo) {

            // Converted files use the converted-video URL. Others use the original file path under
            // the app instance id.
            String url = mFile.isConvertedToSupportedFormat() ? FileUtils.generateConvertedVideoURL(noteId, mFile.getOriginalName(), postType, mFile.getType()) : FileUtils.getFilePath(noteId, mFile.getOriginalName(), mFile.getAppInstanceId());
            VideoViewFragmentExo videoFragment = VideoViewFragmentExo.newInstance(url, "Comment");

            // The cast truncates, e.g. 12.3456 s becomes 12345 ms.
            long startTimeInMillis = (long) (startPosition * 1000);
            // Cached frame name has no separator between id and time, e.g. fileId "ab" at 12345 ms
            // gives image_ab12345.jpg in the files directory.
            java.io.File snippetFile = new java.io.File(context.getFilesDir().getPath() + java.io.File.separator + "image_" + mFile.getFileId() + startTimeInMillis + ".jpg");
            // An existing frame is reused as the thumbnail; otherwise it is written to this path
            // once the video bitmap loads.
            if (snippetFile.exists()) {
                fragment.setThumbnailFile(videoFragment, snippetFile);
            } else {
                fragment.setOnVideoBitmapLoaded(videoFragment, snippetFile);
            }
            videoFragment.setSnippetPlaybackFragment(fragment);

            FeedManager feedManager = ConvoInstanceFactory.getInstance(context).getFeedManager();
            // Detail is fetched only when not already cached.
            if (feedManager.getItemDetail(noteId) == null) {
                feedManager.loadDetail(postId, noteId, postType);
            }
            final GalleryOverlayFragment overlayFragment = new GalleryOverlayFragment();

            // The overlay needs a feed item, so a minimal one carries just the resource id and
            // type.
            if (baseFeedItem == null) {
                baseFeedItem = new FeedItem();
                baseFeedItem.setResourceId(noteId);
                baseFeedItem.setResourceType(postType);
            }

            overlayFragment.setData(videoFragment, mFile, baseFeedItem);

            // Playback starts at the same millisecond value that names the cached frame.
            videoFragment.setSeekPosition(startTimeInMillis);

            videoFragment.setHidden(true);

            // Backing out of the snippet also closes the video overlay.
            fragment.setOnBackPressed(new Callable() {
                @Override
                public Object call() throws Exception {
                    overlayFragment.finish();
                    return null;
                }
            });

            MixPanelEventSender.sendAnnotationPlaybackEvent("mp4", "Video", "Comment Panel");

            context.addAndShowFragmentInTab(overlayFragment);
        }
        context.addAndShowFragmentInTab(fragment);
    }

    public static boolean isUiHidden() {
        return isUiHidden;
    }

    public static ConvoMain getMainActivity() {
        return context;
    }

    /**
     * Forwarded only when the application is in a valid state and the feed fragment exists.
     */
    public static void noteSnippetTooltipDismissed(boolean permanently, boolean fromAction) {
        if (isApplicationInValidState()) {
            ConvoWebViewFragment fragment = context.mFeedViewFragment;
            if (fragment != null) {
                fragment.noteSnipeptTooltipDismissed(permanently, fromAction);
            }
        }
    }

    /**
     * One static WebView is shared by every call, and the snippet and callback are kept as view
     * tags. A second call before the page finishes replaces both, so only the latest callback gets
     * a result. When the app state is invalid, the snippet is null or the body is empty, nothing
     * loads and the callback is never called.
     */
    public static void getCommentSnippetHighlightedText(String htmlBody, final SnippetText snippetText, final Callback<String> callback) {
        if (isApplicationInValidState() && (snippetText != null) && !TextUtils.isEmpty(htmlBody)) {

            if (commentSnippetHighlightHandlerWebView == null) {
                commentSnippetHighlightHandlerWebView = new WebView(context);
                commentSnippetHighlightHandlerWebView.getSettings().setJavaScriptEnabled(true);
                // The page script reaches these methods through the "Android" object. The method
                // names must match what the script calls, and each one needs @JavascriptInterface
                // to be visible to it.
                commentSnippetHighlightHandlerWebView.addJavascriptInterface(new Object() {

                    @JavascriptInterface
                    public void log(String message) {
                        Log.d("WebViewLog ", message);
                    }

                    @JavascriptInterface
                    public void highlightedText(String highlightedHtmlBody) {
                        // The callback is read from the tag when the result arrives, not when the
                        // load starts, so it belongs to whichever call set the tag last.
                        if (commentSnippetHighlightHandlerWebView != null) {
                            Object callObj = commentSnippetHighlightHandlerWebView.getTag(R.id.callback);
                            // JavascriptInterface methods run on a WebView background thread, so
                            // the callback is invoked off the main thread.
                            if ((callObj != null) && (callObj instanceof Callback)) ((Callback) callObj).call(highlightedHtmlBody, 0);
                        }
                    }

                }, "Android");
                commentSnippetHighlightHandlerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Object obj = view.getTag(R.id.data);
                        if ((obj != null) && (obj instanceof SnippetText)) {
                            SnippetText snippetText = (SnippetText) obj;
                            // The JSON is placed inside a single-quoted JavaScript string in a
                            // javascript: URL. Double quotes and apostrophes are backslash-escaped
                            // so the literal stays closed. '%' becomes '%25' because the URL is
                            // percent-decoded before it runs, so "50%" arrives as "50%".
                            String snippetJson = new Gson().toJson(snippetText).replaceAll("\"", "\\\\\"").replaceAll("\\\\r", "\n")
                                    .replace("'", "\\'").replace("%", "%25");
                            view.loadUrl("javascript:(highlightSelection('" + snippetJson + "', 0,1))");
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true blocks every navigation, so the view keeps the body
                        // loaded below.
                        return true;
                    }
                });
            }
            commentSnippetHighlightHandlerWebView.setTag(R.id.data, snippetText);
            commentSnippetHighlightHandlerWebView.setTag(R.id.callback, callback);
            // With a null base URL, the styled body is loaded in place. onPageFinished then
            // injects the snippet.
            commentSnippetHighlightHandlerWebView.loadDataWithBaseURL(null, StylesConfig.applyHtmlBodyTextStyle(htmlBody, context), "text/html", "utf-8", null);

        }
    }

    /**
     * Builds a new starred fragment each time. It is the root of its tab, so its back button is
     * hidden. The tab's stack is created before the fragment is added to it.
     */
    public void openStarredFragment() {

        staredPostsFragment = null;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        setCurrentSelectedTabTag(Tab.getTabTag(Tab.Stared));

        createStackForTab(Tab.getTabTag(Tab.Stared));
        PostSearchFilterWrapper wrapper = SearchUtil.createFilterWrapper("in", "starred", "starred", "Starred");

        staredPostsFragment = new ConvoFilteredWebViewFragment();

        staredPostsFragment.hideBackBtn(true);

        staredPostsFragment.setConvoLinkMovementMethodListener(this);
        staredPostsFragment.setFeedActionListener(feedActionListener);

        staredPostsFragment.setPostSearchFilterWrapper(wrapper);
        staredPostsFragment.setRunOnDismiss(null);
        addFragmentToStack(staredPostsFragment);
        fragmentTransaction.add(fragContainer.getId(), staredPostsFragment);

    }

    public void selectItem(String id, int parent) throws JSONException {
        switch (parent) {
            case 2:
                String value = "";
                if ((id.equals("ns"))) {
                    MixPanelEventSender.sendTapInLeftMenuEvent("My Feed");
                    value = "ns";
                } else if ((id.equals("direc"))) {
                    MixPanelEventSender.sendTapInLeftMenuEvent("@Mentions");
                    value = "direc";
                } else if ((id.equals("disc"))) {
                    value = "disc";
                } else if ((id.equals("star"))) {
                    MixPanelEventSender.sendTapInLeftMenuEvent("Starred");
                    value = "star";
                }
                // An unrecognised id leaves value empty and applies an empty filter.
                applyFilter(value);
                break;
            case 3: // tap on Any Group
                // "more" and "more_public" are filter ids; any other id is looked up as a group.
                if (id.equals("more") || id.equals("more_public")) {
                    applyFilter(id);
                    MixPanelEventSender.sendTapInLeftMenuEvent("See More Groups");

                } else {
                    applyFilter(ConvoInstanceFactory.getInstance(context).getGroupManager().getGroupFromId(id), true, null);
                    MixPanelEventSender.sendTapInLeftMenuEvent("Any Group");
                }
                break;

            case 5:
                MixPanelEventSender.sendTapInLeftMenuEvent("Network Switch");

                switchingNetworkAsRequired = true;
                Intent callingIntent = getIntent();
                // The notification and deep-link extras on this activity's own intent are blanked
                // and its data cleared, so they are not acted on again after the switch.
                callingIntent.putExtra("accountId", "");
                callingIntent.putExtra("feedID", "");
                callingIntent.putExtra("resourceID", "");
                callingIntent.putExtra("resourceType", "");
                callingIntent.putExtra("cid", "");
                callingIntent.putExtra("cb", "");
                callingIntent.putExtra("notificationAction", "");
                callingIntent.putExtra("notificationId", 0);
                callingIntent.putExtra("notificationKey", "");
                callingIntent.setData(null);

                boolean isNewNetworkLogin = switchNetworkIfrequired(id);
                themeReloaded = true;
                switchingNetworkAsRequired = true;
                // The bottom bar is hidden only when the switch needed a new network login.
                if (isNewNetworkLogin) {
                    bottom_layout.setVisibility(View.GONE);
                }
                Log.d("networkSwitch", "feed render Network switch");

                break;
            case 6:
                IntercomUtils.displayMessageComposer();
                break;
            case 7:
                RateAppHandler.showRateDialog(this, true,RateAppHandler.FromView.Settings);
                break;

            case 8:// what's new
                addAndShowFragmentInCurrentTab(FeaturesAnnouncementFragment.newInstance());
                MixPanelEventSender.sendDefaultEvent("Tap On Whats New");
                break;

            case 9:
                showRegionList();
                break;
            case 13://video helps
                addAndShowFragmentInCurrentTab(HelpVideosFragment.newInstance());
                break;
            case 14:
                addAndShowFragmentInCurrentTab(PtclChatBotFragment.newInstance());
                break;
        }

    }

    private void collapseLastItem() {
        // Keeps one group expanded: expanding a new group collapses the previous one. Re-expanding
        // the same group skips the collapse.
        leftDrawerLV.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup) leftDrawerLV.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });
    }

    /**
     * Tags are searched level by level: top level, then children, then grandchildren, matching
     * case-insensitively. A top-level tag therefore wins over a child with the same tag. Returns
     * false and applies no filter when nothing matches.
     */
    public static boolean compareSHTag(String string) {
        ArrayList<StandardizeTag> tagData = new ArrayList<>();

        tagData.addAll(SettingsPanelData.getLabelData());
        for (StandardizeTag standardizeTag : tagData) {
            if (standardizeTag.getTag().equalsIgnoreCase(string)) {
                // At the first two levels the label flag inverts the last argument: labels pass
                // false, others true.
                if (standardizeTag.getIs_lable()) {
                    ConvoMain.applyHashTagFilter(standardizeTag.getTag(), standardizeTag.getName(), standardizeTag.getLatitude(),
                            standardizeTag.getLongitude(), false);
                } else
                    ConvoMain.applyHashTagFilter(standardizeTag.getTag(), standardizeTag.getName(), standardizeTag.getLatitude(),
                            standardizeTag.getLongitude(), true);
                return true;
            }
        }
        for (StandardizeTag standardizeTag : tagData) {
            ArrayList<StandardizeTag> childTag = standardizeTag.getChildTags();
            for (StandardizeTag standardizeTag1 : childTag) {
                if (standardizeTag1.getTag().equalsIgnoreCase(string)) {
                    if (standardizeTag1.getIs_lable()) {
                        ConvoMain.applyHashTagFilter(standardizeTag1.getTag(), standardizeTag1.getName(), standardizeTag1.getLatitude(),
                                standardizeTag1.getLongitude(), false);
                    } else
                        ConvoMain.applyHashTagFilter(standardizeTag1.getTag(), standardizeTag1.getName(), standardizeTag1.getLatitude(),
                                standardizeTag1.getLongitude(), true);
                    return true;
                }
            }
        }
        for (StandardizeTag standardizeTag : tagData) {
            ArrayList<StandardizeTag> childTag = standardizeTag.getChildTags();
            for (StandardizeTag standardizeTag1 : childTag) {
                ArrayList<StandardizeTag> childTags = standardizeTag1.getChildTags();
                for (StandardizeTag childTag1 : childTags) {
                    if (childTag1.getTag().equalsIgnoreCase(string)) {
                        // Third-level tags always pass true, whatever their label flag.
                        ConvoMain.applyHashTagFilter(childTag1.getTag(), childTag1.getName(), childTag1.getLatitude(),
                                childTag1.getLongitude(), true);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void showFileDeletedDialoge() {
        String body = "This file may not be shared with you or may have been removed";
        AlertDialog materialDialog = DialogsUtil.buildAlertDialog(ConvoMain.context, body, "Oops!!", new DialogsUtil.DialogButtons("Ok", null, null) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        DialogsUtil.showDialog(materialDialog);
    }

    /*
     *Creating Confirmation Dialog
     */
    private void confirmationDialog(String title, String body, String negativeBtn, String positiveBtn, String methodToCall, EmailOptionsRequestModel emailOptionsRequestModel) {
        final String[] buttonTags = new String[]{negativeBtn, positiveBtn};
        // The positive button takes buttonTags[1] and the negative buttonTags[0].
        AlertDialog materialDialog = DialogsUtil.buildAlertDialog(this.getContext(), body, title, new DialogsUtil.DialogButtons(buttonTags[1], null, buttonTags[0]) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 1:
                        dialog.dismiss();
                        break;
                    case 3:
                        // Only the delete and spam methods send a request; any other method just
                        // dismisses.
                        if (methodToCall.equals(Methods.DELETE_EMAIL_METHOD)) {
                            emailIntegrationManager.sendEmailSelectedOptionRequest(emailOptionsRequestModel, Methods.DELETE_EMAIL_METHOD);
                        } else if (methodToCall.equals(Methods.SPAM_EMAIL_METHOD)) {
                            emailIntegrationManager.sendEmailSelectedOptionRequest(emailOptionsRequestModel, Methods.SPAM_EMAIL_METHOD);
                        }
                        dialog.dismiss();
                        return;
                }
                dialog.dismiss();
            }
        });
        materialDialog.show();
        // getButton returns null until the dialog is shown, so the colour is set after show().
        materialDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeUtil.getTextColor(getActivity()));

    }

    /*
     * Builds the request model for a Delete/Spam Email action
     */
    private EmailOptionsRequestModel createEmailOptionsObj(FeedItem feedItem) {
        EmailOptionsRequestModel requestModel = null;
        if (feedItem != null) {
            requestModel = new EmailOptionsRequestModel();
            EmailOptionDataModel dataModel = new EmailOptionDataModel();
            dataModel.setResource_id(feedItem.getResourceId());
            dataModel.setWebhook_id(feedItem.getWebhook_id());

            requestModel.setData(dataModel);
        }
        return requestModel;
    }

    public void openAudioCallActivity(ChatMessage chatMessage, String userID, String chatId) {
        long callerTime = chatMessage.getTimestamp();
        // The call screen opens only for a message less than 30,000 ms old by the kronos clock.
        // For example, a message 25,000 ms old opens it and one 31,000 ms old is ignored.
        if ((ConvoApplication.kronosClock.getCurrentTimeMs() - callerTime) < 30000L) {
            // CLEAR_TOP brings an existing call activity forward instead of stacking another.
            Intent intent = new Intent(this, AudioCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle extras = new Bundle();
            extras.putString("user_id", userID);
            extras.putString("chat_object", chatId);
            extras.putSerializable("chat_message", chatMessage);
            intent.putExtras(extras);
            startActivity(intent);
            isConvoCallingFragmentOpen=true;

        }
    }

    public static void setAudeioListener(AudioCallInterface audeioListener) {
        audioCallListener = audeioListener;
    }

    /**
     * Requires a connected chat manager, otherwise the not-connected dialog is shown. The user,
     * chat and video flag are stored in static fields before the checks. A null chat, user or id
     * returns silently.
     */
    public static void startCallActivity(User user, Chat chat, boolean isVideoCallOn) {
        if (mChatManager !=null &&mChatManager.isConnected()) {
            IsGroupCall = false;
            callUser = user;
            callChat = chat;
            isVideoOnForCall = isVideoCallOn;
            if (callChat != null && callUser != null && callChat.getChatId() != null && callUser.getUserId() != null) {
                if (isApplicationInValidState()) {
                    // Both camera and audio permission are required even when video is off.
                    if (PermissionUtils.hasCameraPermission(context) && PermissionUtils.hasAudioPermission(context)) {
                        ArrayList<String> userIDs = new ArrayList<>();
                        userIDs.add(callUser.getUserId());
                        ArrayList<String> roomIDs = new ArrayList<>();
                        roomIDs.add(callChat.getChatId());
                        ArrayList<String> names = new ArrayList<>();
                        names.add(callUser.getFirstName());
                        CallIntent.sendCallOutgoingIntentToCallService(context, userIDs, roomIDs, names, isVideoOnForCall);
                        isConvoCallingFragmentOpen = true;
                    } else if (!PermissionUtils.hasCameraPermission(context) && !PermissionUtils.hasAudioPermission(context)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 14);
                    } else if (PermissionUtils.hasCameraPermission(context) && !PermissionUtils.hasAudioPermission(context)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO}, 14);
                    } else if (PermissionUtils.hasAudioPermission(context) && !PermissionUtils.hasCameraPermission(context)) {
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, 14);
                    }

                }
            }
        }else {
            DialogsUtil.notConnectedDialog(context);
        }
    }

    /**
     * EventBus may deliver on any thread, so the view work is posted to the main looper. If the
     * call service has stopped, the strip is hidden instead.
     */
    @Subscribe
    public void onCallStateChange(CallState callState) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isServiceRunning(ConvoCallService.class)) {
                call_strip.setVisibility(View.GONE);
                call_timer_topbar.setMBase(-1L);
                return;
            }
            // The current elapsedRealtime is the start time here. It only takes effect if this
            // event is the first CONNECTED one.
            setCallStatusAndTimeInStrip(callState, SystemClock.elapsedRealtime());
        });
    }

    @Subscribe
    public void onCallRoomFailure(CallRoomFailure callRoomFailure) {
        // The retry dialog appears only once the service is no longer running. Retry resends the
        // same users, chats, names and video flag.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isServiceRunning(ConvoCallService.class)) {
                DialogsUtil.getMaterialDialogBuilder(context).content(R.string.call_room_failure)
                        .positiveText(R.string.retry).onPositive((dialog, which) -> CallIntent.sendCallOutgoingIntentToCallService(context, callRoomFailure.getUserIds(),
                        callRoomFailure.getChatIds(), callRoomFailure.getNamesList(), callRoomFailure.isVideoOn()))
                        .negativeText(R.string.cancel)
                        .build().show();
            }
        });
    }

    @Subscribe
    public void onCallStateAndTimeReceived(CallStateAndTimer callStateAndTimer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isServiceRunning(ConvoCallService.class)) {
                call_strip.setVisibility(View.GONE);
                call_timer_topbar.setMBase(-1L);
                return;
            }
            setCallStatusAndTimeInStrip(callStateAndTimer.getCallState(), callStateAndTimer.getCallStartTime());
        });
    }

    /**
     * Terminal states hide the strip and reset the timer base to -1, meaning not started.
     */
    private void setCallStatusAndTimeInStrip(CallState callState, Long callStartTime) {
        if (callState == CallState.IDLE || callState == CallState.ENDED || callState == CallState.REJECTED ||
                callState == CallState.LEFT || callState == CallState.MISSED || callState == CallState.USER_BUSY) {
            call_strip.setVisibility(View.GONE);
            call_timer_topbar.setMBase(-1L);
        } else {
            // CONNECTING never reveals a strip that is already hidden. It only keeps an already
            // visible strip showing.
            if (callState == CallState.CONNECTING && call_strip.getVisibility() == View.GONE) {
                call_strip.setVisibility(View.GONE);
                call_timer_topbar.setMBase(-1L);
                return;
            }
            call_strip.setVisibility(View.VISIBLE);
            // After 200 ms the strip is shown again if the call service is still running but the
            // strip was hidden in the meantime.
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isServiceRunning(ConvoCallService.class) && call_strip.getVisibility() == View.GONE) {
                        call_strip.setVisibility(View.VISIBLE);
                    }
                }
            }, 200);
            // The start time is applied only on the first CONNECTED event, while the base is still
            // -1. Later events do not restart the count.
            if (callState == CallState.CONNECTED && call_timer_topbar.getMBase() == -1L) {
                call_timer_topbar.setMBase(callStartTime);
            }

            call_timer_topbar.setCallState(callState);
        }
    }

    /**
     * Services are matched by class name.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The SSO flag is consumed once and forces the feed view. The option value is matched
     * case-insensitively, and an unknown value falls back to the feed without marking the default
     * view as applied. Returns the id of the bottom button to select.
     */
    private int swithtoSelectedView(DefaultViewLoginModel defaultView) {
        if (this.isSSoLoginRequire) {
            this.isSSoLoginRequire = false;
            changeActiveViewInTab(Tab.NewsFeed);
            return R.id.btn_feedview;
        }

        switch (defaultView.getOption_value().toLowerCase()) {
            case "chats":
                changeActiveViewInTab(Tab.Chats);
                this.defaultViewApplied = true;
                return R.id.btn_chats;
            case "starred":
                changeActiveViewInTab(Tab.Stared);
                this.defaultViewApplied = true;
                return R.id.btn_star;
            default:
                changeActiveViewInTab(Tab.NewsFeed);
                return R.id.btn_feedview;
        }
    }

    /*Shows the dashboard hints overlay once, blocking UI interactions while it is visible*/
    private void showHintsView() {
        // Returns early when no login data exists. Past that point, network settings and, when
        // present, the pin post API link are dereferenced without null checks.
        AppSessionManager appSessionManager = ConvoInstanceFactory.getInstance(this).getAppSessionManager();
        LoginData loginData = appSessionManager.getLoginData();

        if (loginData == null) {
            return;
        }
        // Runs only while the overlay has not been shown and the custom theme flag matches
        // ThemeUtil.customThemeEnabled.
        if (!(LoginData.isDashboardOverLayshown(getActivity())) && (appSessionManager.getLoginData().isCustom_theme_enabled() == ThemeUtil.customThemeEnabled)) {
            if (!loginData.getNetwork_settings().isActivated_post_enabled() || loginData
                    .getPinPostApi() == null || loginData.getPinPostApi().getWelrelorLink().isEmpty()) {
                blockUiInteractions(true);
                // The shown flag is set only on this branch. When a pin post link is configured,
                // the check runs again on the next call.
                LoginData.DashboardOverLayshown(true, getActivity());
            }
        }
    }

    private boolean IsChatLeft(Chat chat) {
        // True only when this user's own participant entry in the chat has status Left.
        if (chat.participantForId(chat.getThisUser().getUserId()).getStatus() == ChatParticipant.ParticipantStatus.KParticipantStatusLeft) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This overload always animates. Both overloads do nothing unless isApplicationInValidState
     * passes.
     */
    public static void openWorkFlowFragment(FormProcess process) {
        if (isApplicationInValidState()) {
            ConvoMain.context.openWorkFlowFragmentNewTab(process, true);
        }
    }

    public static void openWorkFlowFragment(FormProcess process, boolean isAnimating) {
        if (isApplicationInValidState()) {
            ConvoMain.context.openWorkFlowFragmentNewTab(process, isAnimating);
        }
    }

    public void openWorkFlowFragmentNewTab(FormProcess formProcess, boolean isAnimating) {
        WorkFlowFormFragment fragment = new WorkFlowFormFragment();
        // Closing always animates; the right-slide opening is applied only when isAnimating is
        // set.
        fragment.setAnimateClosing(true);
        if (isAnimating) {
            fragment.setAnimationType(ConvoBaseFragment.FragmentAnimationType.RightSlide);
        }
        fragment.setProcessObject(formProcess);
        // Opens as an overlay only for a process that already has a non-empty instance id. A null
        // or empty id opens it inline.
        fragment.setOverlay(!(formProcess.getProcessInstanceId() == null || formProcess.getProcessInstanceId().isEmpty
                ()));
        addAndShowFragmentInTab(fragment);
    }

    private void startLocationService() {
        try {
            // Live tracking must be enabled in network settings with a value above zero. Otherwise
            // nothing starts and nothing is reported.
            if (LoginInformation.getCurrentLoginData() != null && LoginInformation.getCurrentLoginData().getNetwork_settings() != null &&
                    LoginInformation.getCurrentLoginData().getNetwork_settings().getFeature_gpmembs_live_tracking() > 0) {
                if (PermissionUtils.hasLocationPermission(this)) {
                    // Avoids a second start while the service is already running, and skips
                    // starting while device location is off.
                    if (!isServiceRunning(LocationService.class) && LocationHelper.isLocationEnabled(this)) {
                        locationService();
                    }
                } else {
                    // Without permission the error is reported to the server and the service is
                    // not started.
                    new GroupLocationManager(ConvoMain.context)
                            .sendLocationErrorToServer("Location Permission is not granted");

                }
            }
        } catch (Exception e) {
            // Every failure here is swallowed, so startup continues without location tracking.
            e.printStackTrace();
        }
    }

    private void locationService() {
        try {
            Intent mServiceIntent = new Intent(this, LocationService.class);
            mServiceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            // Started and bound with the same intent. The start lets the service outlive this
            // binding, and unbinding alone leaves it running.
            startService(mServiceIntent);
            bindService(mServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWorkFormShareScreen(WorkFlowFormResponse response) {
        SharePostFragment fragment = new SharePostFragment();
        fragment.setLockedItems(null);
        fragment.setOverlay(true);
        fragment.setIsBottomBarAllowed(false);
        fragment.setWorkFlowFormResponse(response);
        // Static and unguarded, so context must already be set.
        context.addAndShowFragmentInTab(fragment);
    }

    private void openTouchIDOverlay() {
        if (BiometricAuthenticationManager.Companion.isHardWareSupported(this)
                && BiometricAuthenticationManager.Companion.isBiometricEnrolled(context)
                && TouchIDPreferences.isTouchIDEnableOnLogin(this) &&
                TouchIDPreferences.isTouchIDEnableOnUnlock(context) &&
                TimeUtils.isTouchIDLockedTimePassed(context) && dialogTouch == null) {


            dialogTouch = new LockedTouchIDOverlay(
                    new LockedTouchIDOverlay.DialogListener() {
                        @Override
                        public void onDismiss() {
                            // Clearing the reference here is what lets the overlay show again on
                            // the next unlock.
                            dialogTouch = null;
                        }

                        @Override
                        public void finishActivity() {
                            finish();
                        }

                    }
            );
            // Not cancelable, so back or an outside tap cannot bypass the lock. It closes only
            // through its own listener.
            dialogTouch.setCancelable(false);
            dialogTouch.show(getSupportFragmentManager(), "touchIDFragment");
        }
    }

    public void showWhiteOverlayIfTouchIDEnable() {
        if (LoginInformation.getCurrentLoginData() != null
                && BiometricAuthenticationManager.Companion.isHardWareSupported(this)
                && BiometricAuthenticationManager.Companion.isBiometricEnrolled(this)
                && TouchIDPreferences.isTouchIDEnableOnLogin(this)
                && TouchIDPreferences.isTouchIDEnableOnUnlock(context)) {
            // FLAG_SECURE keeps window content out of screenshots and the recent-apps thumbnail.
            // It is added only under the same conditions that enable biometric unlock.
            // clearSecureFlag removes it unconditionally.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public void clearSecureFlag() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Tapping outside the focused text field drops focus and hides the keyboard. Only
            // ACTION_DOWN is checked, so scrolls and drags that start inside the field are
            // unaffected.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (v instanceof EditText || v instanceof AutoCompleteTextView ||
                        v instanceof TextViewCommentSnippet) {
                    // These two widgets keep focus and the keyboard when the user taps elsewhere.
                    if (!(v instanceof MultiAutoCompleteTextView) && !(v instanceof ClearableEditText)) {
                        Rect outRect = new Rect();
                        v.getGlobalVisibleRect(outRect);
                        // Raw screen coordinates are compared with the global visible rect, so
                        // both are in screen space.
                        if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            v.clearFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On any exception the event is reported as not consumed.
        return false;
    }

    public boolean isUserLoggedIn() {
        return mIsLoggedIn;
    }

    private void stopLocationService() {
        try {
            if (isServiceRunning(LocationService.class)) {
                // Stopping goes through startService with the stop action, so the service handles
                // its own shutdown. This runs only while the service is running.
                Intent serviceIntent = new Intent(this, LocationService.class);
                serviceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                startService(serviceIntent);
                // Unbinds only when a connection object exists.
                if (serviceConnection != null) {
                    unbindService(serviceConnection);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailedHashTag() {
    }

    public class XMPPSession {
        private static final String LOG_TAG = "XMPPSession";
        BulletSpan bullet;
        private static final int SESSION_TIMEOUT_MINS = 3;
        /**
         * 3 minutes * 60 * 1000 = 180000 ms of background time before the XMPP session is dropped.
         */
        private static final int SESSION_TIMEOUT_MS = SESSION_TIMEOUT_MINS * 60 * 1000;


        public void paused() {

            // Cleared even when context is null, because this runs before the null check.
            isFromIntent = false;
            if (context == null) return;

            resumed = false;

            if (!isUiHidden) {
                isUiHidden = true;
            }

            // Waits 1000 ms first, so a pause quickly followed by a resume never drops chat focus
            // or starts the timer.
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resumed)
                        return;

                    ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance();
                    // Without an instance factory, the focus change and the disconnect timer are
                    // both skipped.
                    if (instanceFactory == null) return;
                    final ChatManager chatMgr = instanceFactory.getChatManager();
                    final UserManager userMgr = instanceFactory.getUserManager();

                    if (chatMgr.isAppFocused()) {
                        chatMgr.focusLost();
                    }
                    // A fresh executor is created on each pause. resumed() calls shutdownNow on
                    // it, which cancels the pending disconnect.
                    threadExecutor = Executors.newSingleThreadScheduledExecutor();
                    if (threadExecutor != null && !threadExecutor.isShutdown() && !threadExecutor.isTerminated())
                        threadExecutor.schedule(new Runnable() {
                            @Override
                            public void run() {
                                // These flags are set before xmppSessionPaused, so anything it
                                // triggers already sees the session as inactive.
                                isInactiveForTooLong = true;
                                shouldSendOnlinePresence = false;
                                Log.i(LOG_TAG, "XMPP Session paused: disconnecting");
                                userMgr.xmppSessionPaused();
                            }
                        }, SESSION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                }
            }, 1000);
        }


        /**
         * Setting resumed makes a still-pending one-second runnable return early. shutdownNow then
         * cancels a disconnect that is already scheduled.
         */
        public synchronized void resumed(boolean surfacedFromBackgroundedState) {
            if (context == null) return;

            // isUiHidden is cleared only when surfacing from the background. A plain resume leaves
            // it set.
            if (surfacedFromBackgroundedState && isUiHidden) {
                isUiHidden = false;
            }

            resumed = true;

            if (threadExecutor != null) {
                threadExecutor.shutdownNow();
            }

            isInactiveForTooLong = false;
            ConvoInstanceFactory instanceFactory = ConvoInstanceFactory.getInstance(context);
            final UserManager userMgr = instanceFactory.getUserManager();

            User currentUser = userMgr.getThisUser();
            XMPPService mainService = mMainService;
            if (currentUser != null) {
                // The status check only decides the log line. connectToXMPP is called for every
                // non-null current user.
                if (mainService != null && (mainService.getConnectionStatus() == 1 || mainService.getConnectionStatus() == 5)) {
                    Log.d(LOG_TAG, "XMPP Session resumed: connecting");
                }
                connectToXMPP(currentUser);
            }
            userMgr.xmppSessionResumed(surfacedFromBackgroundedState);

            final ChatManager chatMgr = instanceFactory.getChatManager();
            // Focus is regained only on return from the background, while focus is not already
            // held and XMPP is connected.
            if (surfacedFromBackgroundedState && !chatMgr.isAppFocused() && instanceFactory.isXMPPConnected()) {
                chatMgr.focusGained();
            }
        }
    }

    public enum Tab {
        NewsFeed, Chats, Search, Notifications, Compose, Stared;
        public static final String TAB_TAG_VIEW_FEEDS = "VIEW_FEEDS";
        public static final String TAB_TAG_VIEW_CHATS = "VIEW_CHATS";
        public static final String TAB_TAG_VIEW_SEARCH = "VIEW_SEARCH";
        public static final String TAB_TAG_VIEW_COMPOSE = "VIEW_COMPOSE";
        public static final String TAB_TAG_VIEW_NOTIFICATIONS = "VIEW_NOTIFICATIONS";
        public static final String TAB_TAG_VIEW_STARRED = "VIEW_STARRED";

        public static Tab getTabFromTabTag(String tabTag) {
            // A null or unrecognised tag yields NewsFeed.
            Tab selectedTab = NewsFeed;

            if (tabTag == null) {
                return selectedTab;
            }

            // Matching ignores case, so "view_chats" selects Chats.
            tabTag = tabTag.toUpperCase();


            switch (tabTag) {
                case TAB_TAG_VIEW_CHATS:
                    selectedTab = Chats;
                    break;
                case TAB_TAG_VIEW_SEARCH:
                    selectedTab = Search;
                    break;
                case TAB_TAG_VIEW_FEEDS:
                    selectedTab = NewsFeed;
                    break;
                case TAB_TAG_VIEW_COMPOSE:
                    selectedTab = Compose;
                    break;
                case TAB_TAG_VIEW_NOTIFICATIONS:
                    selectedTab = Notifications;
                    break;
                case TAB_TAG_VIEW_STARRED:
                    selectedTab = Stared;
                    break;
                default:
                    break;
            }

            return selectedTab;
        }

        private static String getTabTag(Tab tab) {
            // Any tab without its own case maps to VIEW_FEEDS. This mirrors getTabFromTabTag, so
            // tag-to-tab-to-tag round-trips.
            String tabTag = TAB_TAG_VIEW_FEEDS;
            switch (tab) {
                case Chats:
                    tabTag = TAB_TAG_VIEW_CHATS;
                    break;
                case Search:
                    tabTag = TAB_TAG_VIEW_SEARCH;
                    break;
                case Compose:
                    tabTag = TAB_TAG_VIEW_COMPOSE;
                    break;
                case Notifications:
                    tabTag = TAB_TAG_VIEW_NOTIFICATIONS;
                    break;
                case Stared:
                    tabTag = TAB_TAG_VIEW_STARRED;
                    break;
                default:
                    break;
            }
            return tabTag;
        }
    }

    @Override
    public void OnDefaultViewImplementedFailed(DefaultViewRequestModel defaultViewModel) {

    }

    public interface SearchedQueryDataObjectListener {
        void pass(SearchQueryItem obj, boolean isReadMore);
    }

    /**
     * Adapts feed callbacks to the activity's long openDetailViewWithFeedItem overload, filling
     * unused arguments with null or false.
     */
    private class FeedActionListenerImpl implements FeedActionListener {
        @Override
        public void openCommentPanelWithFeedItem(FeedItem feedItem, String feedInfo, boolean highlight,
                                                 String feedType, String postId, boolean isFromDeepLink) {
            openDetailViewWithFeedItem(feedItem, highlight, feedType, postId,
                    null, isFromDeepLink);
        }

        public void openDetailViewWithFeedItem(FeedItem feedItem, boolean highlight, String feedType,
                                               String postId, DetailFragment.AnimationData animationData,
                                               boolean isFromDeepLink) {
            // Passes 3 in the slot the other overload fills with showQuickReplyPosition.
            ConvoMain.this.openDetailViewWithFeedItem(feedItem, null, highlight, feedType, postId,
                    null, null, animationData, isFromDeepLink, false, null, null,
                    false, false, false, null, 3, null, null, false);
        }

        @Override
        public void openDetailViewWithFeedItem(FeedItem feedItem, boolean scrollToBottom,
                                               boolean highlightPost, String feedType, String feedSource,
                                               DetailFragment.AnimationData animationData,
                                               boolean isCommentEdit, boolean isForReply,
                                               OnclickReplyOptionListener replyOptionListener,
                                               int showQuickReplyPosition, String openingContext) {
            ConvoMain.this.openDetailViewWithFeedItem(feedItem, null,
                    highlightPost, feedType, feedSource,
                    null, null, animationData, false,
                    false, null, null,
                    scrollToBottom, isCommentEdit, isForReply, replyOptionListener, showQuickReplyPosition, openingContext, null, false);
            // The opened-post event is sent only from this overload. The comment-panel path above
            // does not send it.
            MixPanelEventSender.sendOpenedPost("NewsFeed");
        }


        @Override
        public void showFeedMenu(FeedItem feedItem, Callback onull, OnclickReplyOptionListener replyOptionListener) {
            ConvoMain.this.showFeedMenu(feedItem, onull, replyOptionListener);
        }

        @Override
        public void openLikesFragment(DetailResponse likeData, List<String> userIds, boolean isItem, String feedId, String feedType, FeedItem feedItem) {
            ConvoMain.this.openLikesFragment(likeData, userIds, isItem, feedId, feedType, feedItem, null);
        }

        @Override
        public void startChatWithSearch(HashMap<String, Object> obj) {
            // Always forwards true as the second argument.
            ConvoMain.startChatWithSearch(obj, true);
        }

        @Override
        public void openGalleryWithFeedItem(FeedItem feedItem, String imageUrl, int[] startingDimens,
                                            boolean isZoomOut, GalleryFragment.PositionRectProvider positionRectProvider) {
            // An empty string, not null, is passed as the last argument.
            ConvoMain.this.openGalleryWithFeedItem(feedItem, imageUrl, startingDimens, isZoomOut,
                    null, null, null, positionRectProvider, "");
        }



    }

    @Override
    public void handleIsThreadLink(TextView textView, String link, boolean isThreadLink) {

    }

    @Override
    public void handleIsReplyLink(TextView textView, String link) {

    }

    @Override
    public void handleIsReplyEmailLink(TextView textView, String link){


    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLoadingConversations(DetailResponse response) {

    }

    @Override
    public void chatTitleUpdated(ChatManager manager, Chat chat) {

    }

    @Override
    public void chatIconUpdated(ChatManager manager, Chat chat) {

    }

    @Override
    public void receivedAcksInGroupChat(ChatManager manager, Chat chat, List<ChatParticipant> pendingParticipants) {

    }

    @Override
    public void chatLoadFailed(ChatManager manager, String errorMessage) {
    }

    public Context getContext() {
        return this;
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    public static void openChatImage(String imageLocalPath, String downloadUrl, String thumbnailUrl, String convoUrl) {

    }

    public void openChatImageInFeed(String imageLocalPath, String downloadUrl, String thumbnailUrl) {

    }

    public void openGalleryErrorLayout() {

    }

    @Override
    public void onFragmentResult(Fragment fragment, Object requestCode, Object resultObject, boolean isBackAllowed,
                                 boolean hasResultData) {

    }

    @Override
    public void onDetailUpdatedOnPollResponse(FeedManager feedPollMgr, DetailResponse detail, String postId) {

    }

    @Override
    public void onConversationStatusLoaded(String convoId, PostCommentStatusResponseData statusObj) {

    }

    @Override
    public void onLikeUsersLoaded(String feedItemId, ArrayList<String> likeUsersList) {

    }

    @Override
    public void onPasswordChanged() {

    }

    @Override
    public void onPasswordChangeFailure(ResetPasswordResponse resetPasswordResponse) {

    }

    @Override
    public void currentSearchDataUpdated(List<Object> listData) {

    }

    @Override
    public void onSearchDataUpdated() {

    }

    @Override
    public void onSearchQueryCommitted() {

    }

    @Override
    public void feedItemsChanged() {

    }

    @Override
    public void feedItemsReceivedOnLogin(List<FeedItem> groupResources,
                                         Map<String, User> userMap,
                                         Map<String, Group> groupMapping, List<PinnedContent> pinnedContents) {

    }

    @Override
    public void onDefaultViewLoadSuccess(DefaultViewCallback caller, DefaultViewListModel model) {

    }

    @Override
    public void onTrendsLoadError(DefaultViewCallback caller, DefaultViewListModel model) {

    }

    @Override
    public void NeverAskAgain(int requestCode) {

    }

    @Override
    public void onAcceptUsagePolicy(boolean isPolicyAccepted, boolean isInNotificationTab) {

    }

    @Override
    public void onNotificationLoadingStateChanged(boolean isNotificationLoading) {

    }

    /* Bridge exposed to the login web view to pass the entered credentials */
    class JavaScriptInterface{
        public JavaScriptInterface() {
        }

        @JavascriptInterface
        public void setUserLoginInfo(String signupLoginDataJson){

            // Expects a JSON object carrying userEmail, userPassword and userAccount.
            SignupLoginData signupLoginData=JSONParserUtils.getSpecialGsonParser().fromJson(signupLoginDataJson, SignupLoginData.class);

            Log.d(LOG_TAG,"setUserLoginInfo signupLoginData.userEmail"+signupLoginData.userEmail);

            Log.d(LOG_TAG,"setUserLoginInfo signupLoginData.userAccount"+signupLoginData.userAccount);
            webViewLoginCredentials(signupLoginData.userEmail,signupLoginData.userPassword,signupLoginData.userAccount);
        }
    }
}
