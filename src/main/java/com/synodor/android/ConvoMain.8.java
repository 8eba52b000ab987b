package com.synodor.android;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import androidx.core.app.ActivityCompat;
import com.synodor.android.emailIntegtration.listeners.OnEmailActionListener;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.ConvoLinkMovementMethodListener;
import com.synodor.android.listeners.ConvoSearchManagerCallback;
import com.synodor.android.listeners.DefaultViewCallback;
import com.synodor.android.listeners.FeedManagerListener;
import com.synodor.android.listeners.FragmentCallback;
import com.synodor.android.listeners.OnChildHandlingScroll;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.share.user.User;
import com.synodor.android.native_call.CallingActivity;
import com.synodor.android.standarddizedHashTag.listners.OnClickIndicator;
import com.synodor.android.standarddizedHashTag.listners.StandardizedHashTagListner;
import com.synodor.android.ui.ConvoBaseFragmentActivity;
import com.synodor.android.ui.ConvoSignupWebViewFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.fragments.DefaultViewSelectionFragment;
import com.synodor.android.ui.pinpost.PinPostFragment;
import com.synodor.android.util.AppUpdateHelper;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.IntercomUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.PermissionUtilsMap;
import com.synodor.android.util.ResourceUtils;
import com.synodor.android.util.UIUtils;
import com.synodor.android.util.UrlUtils;
import com.synodor.rtc.delegate.RTCNotificationManagerDelegate;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.chat.model.Chat;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welrelor.notification.StatusBarNotification;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvoMain extends ConvoBaseFragmentActivity implements OnChildHandlingScroll, FragmentCallback, ConvoSearchManagerCallback,
        AppSessionManagerCallback, ConvoLinkMovementMethodListener, FeedManagerListener, RTCNotificationManagerDelegate,
        PermissionUtilsMap.PermissionResultCallback,
        ActivityCompat.OnRequestPermissionsResultCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        OnClickIndicator, StandardizedHashTagListner, DefaultViewCallback, OnEmailActionListener {

    private static final String LOG_TAG = ConvoMain.class.getSimpleName();

    private boolean mIsLoggedIn = false;
    private boolean mJSCodeLoaded = true;
    private static boolean restartIntentOnLogin = false;
    private static boolean restartIntentOnChatLoad = false;
    private static boolean restartIntentOnUsersLoad = false;
    private static boolean restartIntentOnComposeFinish = false;
    private static boolean restartIntentOnJSCodeLoaded = false;
    private static String notificationChatId = null;
    public static RadioButton btn_feedview;

    public boolean reloadneeded = true;

    public static Map<String, String> openChatsInStackMap = new HashMap<>();
    public static ConvoMain context = null;
    private NewPostFragment currentNewPostfragment;
    static boolean isFromIntent = false;

    Chat chat;

    public FrameLayout topContainer;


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
}
