/*
 * Keeps the user's login session: the email, password, account id, login data, flags and cookies
 * live in fields and are mirrored to SessionDiskManager under the key constants below, and the
 * constructor reads them back. The login overloads and ssoLogin build a PostLogin and send it
 * through ServerCommunicator. Replies come back to the receivers created in setupReceivers, which
 * update the fields, cookies and Config and then call every registered AppSessionManagerCallback
 * from a copied list. Logout ends the server and WebView sessions, stops the ServerManager queue
 * and removes stored keys. A bad-auth signal from ServerManager pauses requests and posts a fresh
 * login to the background handler.
 */
package com.synodor.android.managers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.listeners.AppSessionManagerCallback;
import com.synodor.android.listeners.NotificationManagerCallback;
import com.synodor.android.listeners.OnSessionEstablishCallback;
import com.synodor.android.listeners.ServerManagerCallback;
import com.synodor.android.model.DefaultPublishToItem;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.base.ConvoResponseBase;
import com.synodor.android.model.notifications.NotificationObjectPresentable;
import com.synodor.android.model.notifications.NotificationResponsePing;
import com.synodor.android.model.post.PostDeactivate;
import com.synodor.android.model.post.PostLogin;
import com.synodor.android.model.post.PostLogout;
import com.synodor.android.model.post.PostRegister;
import com.synodor.android.model.post.PostSessionLogout;
import com.synodor.android.model.security.UsagePolicyRequest;
import com.synodor.android.model.session.AppUpdateInfo;
import com.synodor.android.model.session.DeactivateResponse;
import com.synodor.android.model.session.LoginData;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.session.RegisterResponse;
import com.synodor.android.model.session.ResetPasswordRequest;
import com.synodor.android.model.session.ResetPasswordResponse;
import com.synodor.android.model.share.user.UserAccount;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.android.util.AlertSettingsUtils;
import com.synodor.android.util.Config;
import com.synodor.android.util.ConvoLoginUtils;
import com.synodor.android.util.DialogsUtil;
import com.synodor.android.util.EmojisUtil;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.NetworkUtil;
import com.synodor.android.util.ServerCommunicator;
import com.synodor.android.util.ThemeUtil;
import com.synodor.android.util.TimeUtils;
import com.synodor.xmpp.XMPPLocalStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.helper.StringUtil;

/**
 * This class is to handle all the session related stuff
 * <ul>
 * <li>Has methods like getAccountId for share etc.
 * <li>Saves the session info in persistent store
 * <li>Does the login call
 * </ul>
 * 
 */
public class AppSessionManager implements ServerManagerCallback, NotificationManagerCallback {

    /**
     * getClass() is used rather than a literal, so a subclass logs under its own runtime class
     * name.
     */
    private final String LOG_TAG = getClass().getName();
    /**
     * Each key is used for save, load and remove on SessionDiskManager. Changing a value leaves
     * the data already stored under the old key unreadable.
     */
    public static final String ACCOUNT_KEY = "ACCOUNT";
    public static final String EMAIL_KEY = "EMAIL";
    public static final String LOGIN_DATA_KEY = "LOGIN_DATA";
    public static final String PASSWORD_KEY = "PASSWORD";
    public static final String APP_VERSION_KEY = "appVersion";
    public static final String NOTIFICATIONS_COUNT_KEY = "NOTIFICATIONS_COUNT";
    public static final String RECENT_EMOJI_LIST = "RECENT_EMOJI_LIST";

    public static final String ACCOUNT_REVISION_NUMBER = "ACCOUNT_REVISION_NUMBER";
    public static final String IS_SSO_LOGIN = "IS_SSO_LOGIN";
    public static final String FIRST_INSTALL_KEY = "FIRST_INSTALL";
    public static final String OVERLAY_INTRO_STATUS_KEY = "OVERLAY_INTRO_STATUS";
    public static final String LOGIN_COUNT_KEY = "LOGIN_COUNT";
    public static final String LOGIN_RESPONSE_KEY = "LOGIN_RESPONSE";
    public static final String IS_GUEST_USER = "IS_GUEST_USER";
    public static final String ENABLE_NOTIFICATION_VIEW_SHOWM_TIME_KEY = "ENABLE_NOTIFICATION_VIEW_SHOWM_TIME_KEY";
    public static final String NEW_LOGGED_IN = "new_logged_in";

    public static final String CARRIER_RATES_DIALOG = "CarrierRatesDialog";
    public static final String DEFAULT_SHARING_LIST = "DefaultSharingList";
    public static final String USERS_LAST_FETCH_TIME = "USERS_LAST_FETCH_TIME";
    public static final String USER_SETTINGS_REVISION_NUMBER = "UserSettingsRevisionNumber";

    public static final String SHOW_EMOJI_BAR = "SHOW_EMOJI_BAR";
    /**
     * Both keys hold a whole "name=value" string, built by updateAuCookie and updateRmcCookies,
     * not just the cookie value.
     */
    public static final String AU_COOKIE = "AU_COOKIE";
    public static final String RMC_COOKIE = "RMC_COOKIE";
    public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
    /**
     * Static, so it is shared by every instance. It stays null until registerDevice runs, and each
     * PostLogin and PostLogout built afterwards carries it.
     */
    private static String registrationId;

    /**
     * login(email, password, isManualLogin) sets this flag and sendSessionLogout clears it. The
     * 3018 retry in the login failure receiver passes it back into login, so it decides how that
     * retry handles the password.
     */
    private boolean manualLogin = true;

    /**
     * Returns only the in-memory response. It is null before a successful login, after any failed
     * login and after logout; getLoginResponseFromSP reads the stored copy instead.
     */
    public LoginResponse getLoginResponse() {

        return loginResponse;
    }

    /**
     * The constructor passes its cache argument because the sessionDiskManager field is not
     * assigned until the constructor's last line; a null argument falls back to that field. The
     * value goes only into NetworkUtil (false), so the disk copy is not rewritten.
     */
    public void loadRmcCookieFromCache(SessionDiskManager cacheManager) {
        SessionDiskManager dictionary = cacheManager;
        if (dictionary == null)
            dictionary = sessionDiskManager;
        String rmcCookieFromCache = dictionary.load(RMC_COOKIE);
        setRmcCookie(rmcCookieFromCache, false);
    }

    /**
     * Read from disk in the constructor; saveCarrierRatesDialogShown turns it off and a full
     * logout removes the stored key.
     */
    private boolean showCarrierRatesDialog;
    private boolean showEmojiBar;// to enable or disable emoji bar

    public boolean showCarrierRatesDialog() {
        return showCarrierRatesDialog;
    }

    /**
     * Persists false so the flag stays off after a restart.
     */
    public void saveCarrierRatesDialogShown() {
        showCarrierRatesDialog = false;
        sessionDiskManager.save(CARRIER_RATES_DIALOG, showCarrierRatesDialog);
    }

    /**
     * Drops the SSO flag in memory and on disk, the stored password and the rmc cookie in both
     * NetworkUtil and on disk (isGoodCookie true).
     */
    public void removeIsSsoLogin() {
        isSsoLogin = null;
        isSsoLoginPending = false;
        sessionDiskManager.remove(IS_SSO_LOGIN);
        sessionDiskManager.remove(PASSWORD_KEY);
        setRmcCookie(null, true);
    }

    /**
     * Callbacks iterate this copy, so a listener may register or unregister during a callback
     * without breaking the HashSet iteration. The order in which listeners are called is the
     * HashSet's and is not fixed.
     */
    public List<AppSessionManagerCallback> makeCopyofListeners(){
        List<AppSessionManagerCallback> listeners = new ArrayList<AppSessionManagerCallback>(registeredListeners);

        return listeners;
    }

    /**
     * When the SSO flag is set, the login paths call openSsoSignPage instead of sending a request;
     * if no listener is set they do nothing at all.
     */
    public interface SsoEventListener {
        public void openSsoSignPage(boolean loginIsRequired, String accountId);
    }

    /**
     * Set only by destroy. Afterwards getLoginData and getDefaultSharingList stop reading from
     * disk, and the cookie helpers return without touching any cookie store.
     */
    private boolean isDestroyed = false;
    private LoginData loginData;
    /**
     * Changed only through setHasValidSession and kept separately from isLoggedIn.
     */
    private boolean hasValidSession = false;
    /**
     * Called by setHasValidSession; kept apart from registeredListeners, so destroy does not clear
     * it.
     */
    private ArrayList<OnSessionEstablishCallback> onSessionEstablishCallbacks = new ArrayList<OnSessionEstablishCallback>();
    private Context context;

    private boolean firstInstall;

    /**
     * Set from outside through setIsSsoLoginPending; ssoLogin and logout reset it, and
     * isLoginCallPending ORs it with loginCallPending.
     */
    private boolean isSsoLoginPending;
    private boolean isGuestUser;

    private boolean overlayIntroStatus;
    private boolean isNewLoggedIn;

    /**
     * String flag where exactly "1" means SSO, as tested by isSSoLogin; null otherwise. It is
     * persisted under IS_SSO_LOGIN by ssoLogin and removed by the non-SSO login paths and by
     * logout.
     */
    private String isSsoLogin;
    private SsoEventListener ssoEventListener;
    private String userEmail;
    /**
     * Loaded from disk at start. login(email, password, true) stores the md5 of the typed password
     * and non-manual logins store the value given; the login() overloads send whatever is held
     * here. A successful login with a password sets it to null.
     */
    private String userPassword;
    private String appVersion;
    private String accountId;
    private String accountRevisionNumber;
    private String usersLastFetchTime;
    private List<DefaultPublishToItem> defaultPublishToItems;
    private String userSettingsRevisionNumber;
    private List<NotificationResponsePing.NetworksPushCounts> networkNotirifcations;
    private LoginResponse loginResponse;

    /**
     * A HashSet, so a listener added twice is called only once per event.
     */
    private Set<AppSessionManagerCallback> registeredListeners;

    /**
     * Set true when a login request is sent and false at the start of both login receiver
     * callbacks. onBadAuth checks it so that it does not start a second login while one is in
     * flight.
     */
    private boolean loginCallPending;

    /**
     * At most one listener is held here; setLoginCallback swaps it in and out of
     * registeredListeners.
     */
    private AppSessionManagerCallback loginCallback;
    private Handler backgroundHandler;

    /**
     * Set by logout, handed to onLogoutSuccess and then cleared by notifyLogoutToCallback.
     */
    private String networkSwitchAccountId;
    private ServerManager serverManager;

    /**
     * Built once by setupReceivers and passed with each request, so all login requests share one
     * receiver and its parser.
     */
    private ServerResponseReceiver.Receiver<LoginResponse> loginResponseReceiver;
    private ServerResponseReceiver.Receiver<ConvoObject> logoutSessionResponseReceiver;
    private ServerResponseReceiver.Receiver<ConvoObject> logoutResponseReceiver;
    private ServerResponseReceiver.Receiver<RegisterResponse> deviceRegisterResponseReceiver;
    private ServerResponseReceiver.Receiver<ResetPasswordResponse> resetPasswordReceiver;
    private ServerResponseReceiver.Receiver<DeactivateResponse> deviceDeactivateResponseReceiver;
    /**
     * Taken from the request, not from the response, when device registration succeeds. It stays
     * null in this process until that happens.
     */
    private String deviceIdRegistered;// this device id is used to deactivate the device
    private SessionDiskManager sessionDiskManager;
    private ThemeUtil themeManager;

    /**
     * Reads every persisted field from cache before the sessionDiskManager field is assigned.
     * setupReceivers runs first; the receivers only read fields when a reply arrives, so the order
     * is safe for them.
     */
    public AppSessionManager(Context context, Handler backgroundHandler, SessionDiskManager cache, ServerManager serverManager) {
        isDestroyed = false;

        this.context = context;
        this.backgroundHandler = backgroundHandler;
        ssoEventListener = null;
        setupReceivers();
        userEmail = cache.load(EMAIL_KEY);
        userPassword = cache.load(PASSWORD_KEY);
        appVersion = cache.load(APP_VERSION_KEY);
        accountId = cache.load(ACCOUNT_KEY);
        accountRevisionNumber = cache.load(ACCOUNT_REVISION_NUMBER);

        firstInstall = cache.loadBoolean(FIRST_INSTALL_KEY);

        isNewLoggedIn = cache.loadBoolean(NEW_LOGGED_IN);

        overlayIntroStatus = cache.loadBoolean(OVERLAY_INTRO_STATUS_KEY);
        isSsoLogin = cache.load(IS_SSO_LOGIN);
        showCarrierRatesDialog = cache.loadBoolean(CARRIER_RATES_DIALOG);
        isGuestUser = cache.loadBoolean(IS_GUEST_USER);
        showEmojiBar = cache.loadBoolean(SHOW_EMOJI_BAR);
        // The AU cookie is restored straight into NetworkUtil; the rmc cookie follows through
        // loadRmcCookieFromCache.
        NetworkUtil.setAuCookie(cache.load(AU_COOKIE));
        loadRmcCookieFromCache(cache);

        userSettingsRevisionNumber = cache.load(USER_SETTINGS_REVISION_NUMBER);
        // Restores the recent emoji list; destroy writes the current list back under the same key.
        EmojisUtil.setDefaultChatEmojiList(cache.load(RECENT_EMOJI_LIST));
        loginCallback = null;
        loginResponse = null;
        registeredListeners = new HashSet<AppSessionManagerCallback>();
        // Registers this object so that ServerManager can deliver onBadAuth and the notification
        // callbacks.
        serverManager.registerCallbacks(this);
        loginCallPending = false;
        isSsoLoginPending = false;
        networkSwitchAccountId = null;

        this.serverManager = serverManager;
        this.sessionDiskManager = cache;
    }

    // LOGIN

    public void setupReceivers() {

        // The receiver decides success by response.isLoggedIn being exactly "1"; any other value,
        // null included, takes the failure branch further down.
        loginResponseReceiver = new ServerResponseReceiver.Receiver<LoginResponse>() {

            // Used only in onReceiveResultFailure to parse the error body into a LoginResponse.
            private final Type errorResponseType = new TypeToken<LoginResponse>() {
            }.getType();
            private final Gson gson = new Gson();

            @Override
            public void onReceiveResultSuccess(LoginResponse response, ConvoObject request) {
                Log.d(LOG_TAG, "onReceiveResultSuccess LoginResponse");
                loginCallPending = false;

            if ("1".equals(response.isLoggedIn)) {
                final PostLogin loginRequest = (PostLogin) request;
                // On a full login, updateRmcCookies(false) stores the new rmc on disk and then
                // sets the NetworkUtil copy to null and marks it consumed. On a simple login the
                // AU cookie is left alone and the in-memory rmc is kept.
                if (!loginRequest.isSimpleLogin()) { // au cookie is only read for a full login
                    updateAuCookie(false);
                }
                updateRmcCookies(loginRequest.isSimpleLogin());
                loginResponse = response;
                // Config takes its server settings from the response before loginData is parsed,
                // so even the accountId-missing case below updates Config.
                Config.getConfig().setServerRestFromServerData(loginResponse);
                if (loginResponse.appUpdateInfo != null) {
                    verifyAppUpdateInfo(loginResponse.appUpdateInfo);
                }
                Gson gson = JSONParserUtils.getSpecialGsonParser();
                // loginResponse.loginData is itself a JSON string, parsed here with the special
                // parser. The same string is saved raw under LOGIN_DATA_KEY.
                loginData = gson.fromJson(loginResponse.loginData, LoginData.class);
                // A reply with no account id counts as failure 1004. Both fields are nulled so
                // isLoggedIn stays false, nothing is saved and the request queue is not restarted.
                if (loginData.getAccountId() == null) {
                    loginData = null;
                    loginResponse = null;
                    for (AppSessionManagerCallback listener : makeCopyofListeners()) {
                        listener.onLoginFail(1004);
                    }
                    return;
                }
                // Publishes the new data through LoginInformation's static holders for code that
                // does not hold this manager.
                LoginInformation.setCurrentLoginData(loginData);
                LoginInformation.setCurrentLoginResponse(context, loginResponse);
                // A request with an empty password, such as an SSO login, leaves the disk copy
                // untouched; userPassword then holds whatever getPass returned.
                userPassword = loginRequest.getPass();
                if (!TextUtils.isEmpty(userPassword)) {
                    // the password is not kept in memory or on disk after a successful login
                    userPassword = null;
                        sessionDiskManager.remove(PASSWORD_KEY);
                }
                    // getLoginData reads the first key back and getLoginResponseFromSP reads the
                    // second.
                    sessionDiskManager.save(LOGIN_DATA_KEY, loginResponse.loginData);
                    sessionDiskManager.save(LOGIN_RESPONSE_KEY,
                            new Gson().toJson(loginResponse, LoginResponse.class));
                setAppVersionKey(loginResponse.ver);
                // Persisting the account id lets the later login() overloads target the same
                // account.
                saveAccountId(loginData.getAccountId());
                if (firstInstall) {
                    setFirstInstall(false);
                }
                isGuestUser = loginData.isGuestUser();
                    sessionDiskManager.save(IS_GUEST_USER, isGuestUser);
                // Resets the static flag in FeedHandler for the new session.
                FeedHandler.isRelevenciesCallMade = false;
                incrementLoginCount();
                    // The same copy feeds both loops, so every listener gets onSetCookies before
                    // any listener gets onLoginSuccess. A listener that unregisters in the first
                    // loop still receives the second call.
                    List<AppSessionManagerCallback> listenersCopy = makeCopyofListeners();
                    for (AppSessionManagerCallback listener : listenersCopy) {
                    listener.onSetCookies(loginResponse);
                }
                    for (AppSessionManagerCallback listener : listenersCopy) {
                        listener.onLoginSuccess(loginResponse);
                    }

                    // The connection, block-word and workflow managers are looked up and
                    // null-checked one by one; a missing one only skips its own refresh.
                    if (ConvoInstanceFactory.getInstance() != null
                            && ConvoInstanceFactory.getInstance().getConnectionManager() != null) {
                        ConvoInstanceFactory.getInstance().getConnectionManager().reConnect();
                    }
                    if (ConvoInstanceFactory.getInstance() != null
                            && ConvoInstanceFactory.getInstance().getBlockWordManager() != null) {
                        ConvoInstanceFactory.getInstance().getBlockWordManager().fetchBlockWords(context);
                    }
                    if (ConvoInstanceFactory.getInstance() != null
                            && ConvoInstanceFactory.getInstance().getWorkFlowManager() != null) {
                        ConvoInstanceFactory.getInstance().getWorkFlowManager().fetchWorkFlowList(context);
                    }

                    // The stop flag is cleared before startRequests and restartPendingRequests, so
                    // the queue that logout or destroy stopped takes requests again.
                    serverManager.setStopTakingRequest(false);
                    serverManager.startRequests();
                    serverManager.restartPendingRequests();
                } else {
                    // The state is cleared inside the loop, once per listener, and the callback is
                    // chosen by the response. When loginThroughSso is non-null,
                    // onLoginFailSwitchSso gets its value. When cannotLoginUsingCurrentMethod is
                    // true, onLoginMethodInvalid runs. Otherwise the password and rmc cookie are
                    // dropped and onLoginFail(-1) runs.
                    for (AppSessionManagerCallback listener : makeCopyofListeners()) {
                    // update the referrence of LoginData
                        sessionDiskManager.remove(LOGIN_DATA_KEY);
                    loginData = null;
                    loginResponse = null;
                    userPassword = "";
                    boolean loginThroughSso = false;
                    if (response.loginThroughSso != null && response.loginThroughSso) {
                        loginThroughSso = true;
                    }
                    if (response.loginThroughSso != null) {
                        listener.onLoginFailSwitchSso(loginThroughSso, response.idpUrl);
                    } else if (response.cannotLoginUsingCurrentMethod != null
                            && response.cannotLoginUsingCurrentMethod) {

                            // Copies the PHPSESSID cookie from the java.net store into the WebView
                            // cookie manager for the domain, so a WebView opened on that domain
                            // sends the same session cookie.
                            updateNativeCookieWithHtmlStack("PHPSESSID", Config.getConfig().domain);
                        listener.onLoginMethodInvalid(response.loginUrl);
                    } else {
                            sessionDiskManager.remove(PASSWORD_KEY);
                        setRmcCookie(null, true);
                        listener.onLoginFail(-1);
                    }
                }
            }

        }

        // errorType is compared with 401, so it carries the HTTP status. The body is parsed as a
        // LoginResponse to get signInResponseErrorCode and the failure data; with no body or a
        // body that does not parse, the code stays 0 and no MFA flag is set.
        @Override
        public void onReceiveResultFailure(String errorMessage, String errorBody, ConvoObject request, int errorType) {
            loginCallPending = false;

            String trimmedMsg = null;

            boolean is_MFA_error = false;
            boolean is_setup_MFA_error = false;
            boolean hasSetupMFA = false;
            int signInErrorCode = 0;
            LoginResponse.LoginFailureData.MFAMethod defaultMFAMethod = null;

            // Read login failure reason from RestError returned from server
            LoginResponse errLoginResponse = null;
            if (!TextUtils.isEmpty(errorBody)) {
                try {
                    // It is valid that it is not JSON. We will always try to parse this as a sanity
                    // check though
                    errLoginResponse = gson.fromJson(errorBody, errorResponseType);
                    if (errLoginResponse != null) {
                        Config.getConfig().setServerRestFromServerData(errLoginResponse);
                        signInErrorCode = errLoginResponse.signInResponseErrorCode;
                        // Three MFA cases are told apart by the code. A wrong code gets the
                        // localized message. The use-MFA case takes the default method from the
                        // failure data, and the setup case only sets its flag.
                        is_MFA_error = signInErrorCode == LoginResponse.SIGN_IN_ERROR_WRONG_MFA_CODE;
                        is_setup_MFA_error = signInErrorCode == LoginResponse.SIGN_IN_ERROR_SETUP_MFA;
                        hasSetupMFA = signInErrorCode == LoginResponse.SIGN_IN_ERROR_USE_MFA;
                        if (is_MFA_error) {
                            trimmedMsg = context.getResources().getString(R.string.incorrect_auth_code_msg);
                        } else if (hasSetupMFA) {
                            defaultMFAMethod = errLoginResponse.getLogInFailureData().getDefaultMFAMethod();
                        }
                    }
                } catch (Exception e) {
                    // an unparsable body is handled as a failure without details
                }
            }

            // Now show the appropriate error message to user based on response returned from
            // server.
            if (!(is_MFA_error || hasSetupMFA || is_setup_MFA_error)) {
                // For non-MFA 401 replies other than codes 3018 and 1013, the server message is
                // shown as a toast and a generic text is set. That text is overwritten below
                // whenever the body parsed.
                if (errorType == 401 && signInErrorCode != 3018 && signInErrorCode != 1013) {
                    if (errLoginResponse != null && !TextUtils.isEmpty(errLoginResponse.message)) {
                        DialogsUtil.showToast(context, errLoginResponse.message, true, true);
                    }
                    trimmedMsg = "Incorrect username or password.\nPlease try again.";
                }
            }

            LoginResponse.LoginFailureData logInFailureData = null;
            // For a parsed non-MFA body, forcePasswordReset 1 shows the server message. Otherwise
            // passwordExpired 1 shows the localized expired texts. Otherwise policy constraints
            // open their own dialog and leave the message empty. The alert dialog appears only
            // while ConvoMain reports a valid state.
            if (!(is_MFA_error || hasSetupMFA || is_setup_MFA_error) && errLoginResponse != null) {
                if (errLoginResponse.getLogInFailureData() != null)
                    logInFailureData = errLoginResponse.getLogInFailureData();
                if (logInFailureData != null) {
                    String message = "";
                    String title = "Convo";
                    switch (logInFailureData.getForcePasswordReset()) {
                    case 1:
                        message = errLoginResponse.message;
                        break;
                    default:
                        if (logInFailureData.getPasswordExpired() == 1) {
                                title = context.getResources().getString(R.string.password_expired_title);
                                message = context.getResources().getString(R.string.password_expired_body);
                        } else if (logInFailureData.getPasswordPolicyConstraints() != null) {
                                DialogsUtil
                                        .showPasswordPolicyConstraintsDialog(context,
                                                logInFailureData
                                                .getPasswordPolicyConstraints(), false);
                        }
                        break;
                    }

                    if (!TextUtils.isEmpty(message)) {
                        if (ConvoMain.isApplicationInValidState())
                                DialogsUtil.showAlertDialog(context, title, message);
                    }
                }

                trimmedMsg = errLoginResponse.message;
            }

            // A top toast appears only when there is no failure data, so the dialogs above and
            // this toast are not shown together.
            if (logInFailureData == null && !TextUtils.isEmpty(trimmedMsg))
                    DialogsUtil.showToastAtTop(context, trimmedMsg);

            final List<AppSessionManagerCallback> listeners = makeCopyofListeners();
            // For a 401 with any code but 3018, the login data is dropped; the password and rmc
            // are also dropped only when there is no failure data. Code 11006 nulls the failure
            // data before onLoginPasswordRejected, and it stays null for the remaining listeners.
            // Other non-3018 failures get onLoginFail(errorType); 3018 reaches no listener.
            for (AppSessionManagerCallback listener : listeners) {
                if (errorType == 401 && signInErrorCode != 3018) {
                    // update the referrence of LoginData
                        sessionDiskManager.remove(LOGIN_DATA_KEY);
                    loginData = null;
                    loginResponse = null;
                    if (logInFailureData == null) {
                            sessionDiskManager.remove(PASSWORD_KEY);
                        userPassword = "";
                        setRmcCookie(null, true);
                    }
                    if (errorType == 401 && !(is_MFA_error || hasSetupMFA || is_setup_MFA_error)
                            && signInErrorCode == 11006) {
                        logInFailureData = null;
                    }

                    listener.onLoginPasswordRejected((PostLogin) request, errLoginResponse,
                            logInFailureData, signInErrorCode);
                } else if (signInErrorCode != 3018) {
                    listener.onLoginFail(errorType);
                }

            }

            // Update the server urls from the failure data and retry the login
            if (logInFailureData != null
                    && signInErrorCode == 3018
                    && request instanceof PostLogin) {
                // Code 3018 with failure data stores the new login URLs, reloads Config and the
                // XMPP cloud URLs, then sends the login again. It uses userEmail, the same
                // password and the current manualLogin flag.
                LoginUrlsPrefrence.setLoginFailureData(context, logInFailureData);
                LoginInformation.getCurrentLoginResponse().setLogInFailureData(logInFailureData);
                Config.getConfig(true);
                XMPPLocalStore localStore = XMPPLocalStore.getXMPPLocalStore(context);
                localStore.resetCloudUrls(context);
                login(userEmail, ((PostLogin) request).getPass(), manualLogin);
            }
            // Only the use-MFA case passes its default method; setup gets null. A wrong MFA code
            // triggers no callback here, only the toast above.
            if (is_setup_MFA_error || hasSetupMFA) {
                for (AppSessionManagerCallback listener : listeners) {
                    listener.onTwoFactorAuthenticate(hasSetupMFA ? defaultMFAMethod : null);
                }
            }

        }

        @Override
        public void onReceiveResultProgress(int bytesReceived, int bytesTotal) {
            // do nothing
        }

    };

    // Replies to session logout and device deactivation are left to the adapter's defaults and
    // change no state here.
    logoutSessionResponseReceiver = new ServerResponseReceiver.ReceiverAdapter<ConvoObject>(){};

    deviceDeactivateResponseReceiver = new ServerResponseReceiver.ReceiverAdapter<DeactivateResponse>(){};

    // On logout success the stored login data is removed again and the java.net cookie store is
    // emptied. A default handler that is missing or is not a CookieManager throws, and that
    // exception is caught and logged.
    logoutResponseReceiver = new ServerResponseReceiver.ReceiverAdapter<ConvoObject>() {
        @Override
        public void onReceiveResultSuccess(ConvoObject data, ConvoObject request) {
            super.onReceiveResultSuccess(data, request);

                if (sessionDiskManager != null)
                    sessionDiskManager.remove(LOGIN_DATA_KEY);
                try {

                    java.net.CookieManager cookieManager = (java.net.CookieManager) java.net.CookieManager
                            .getDefault();
                    cookieManager.getCookieStore().removeAll();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Unable to flush all cookies.", e);
                }
        }
    };

    // Keeps the device id the request was sent with; deactivateDevice sends it later.
    deviceRegisterResponseReceiver = new ServerResponseReceiver.ReceiverAdapter<RegisterResponse>() {
        @Override
        public void onReceiveResultSuccess(RegisterResponse data, ConvoObject request) {
            deviceIdRegistered = ((PostRegister) request).getDeviceId();
        }

        @Override
        public void onReceiveResultFailure(String errorMessage, String errorBody, ConvoObject request, int errorType) {

            super.onReceiveResultFailure(errorMessage, errorBody, request, errorType);
        }
    };

    // A response type other than 0 counts as success: the rmc cookie is refreshed with the
    // in-memory copy dropped, a dialog confirms and listeners get onPasswordChanged. Type 0 hands
    // the response to onPasswordChangeFailure; a transport failure passes null instead.
    resetPasswordReceiver = new ServerResponseReceiver.ReceiverAdapter<ResetPasswordResponse>() {
        @Override
        public void onReceiveResultSuccess(ResetPasswordResponse data, ConvoObject request) {
            if (data.getType() != 0) {
                    updateRmcCookies(false);
                    DialogsUtil.showAlertDialog(
                            context,
                    "Convo",
                    context.getResources().getString(R.string.password_change_success_msg));
                    for (AppSessionManagerCallback listener : makeCopyofListeners()) {
                    listener.onPasswordChanged();
                }
            } else {
                data.getData();
                for (AppSessionManagerCallback listener : makeCopyofListeners()) {
                    listener.onPasswordChangeFailure(data);
                }
            }
        }

        @Override
        public void onReceiveResultFailure(String errorMessage, String errorBody, ConvoObject request, int errorType) {

            Log.v(LOG_TAG, "reset Password, ERROR : " + errorMessage);
            for (AppSessionManagerCallback listener : makeCopyofListeners()) {
                listener.onPasswordChangeFailure(null);
            }
        }
    };
}

    /**
     * Loads lazily from disk on the first call and caches the result. It stays null while nothing
     * is stored; malformed JSON makes Gson throw from fromJson.
     */
    public List<NotificationResponsePing.NetworksPushCounts> getNetworkNotirifcations() {
        if (networkNotirifcations == null) {
            String notificationStr = sessionDiskManager.load(NOTIFICATIONS_COUNT_KEY);
            if (!TextUtils.isEmpty(notificationStr)) {
                {
                    Gson gson = JSONParserUtils.getSpecialGsonParser();
                    Type type = new TypeToken<List<NotificationResponsePing.NetworksPushCounts>>() {
                    }.getType();
                    networkNotirifcations = gson.fromJson(notificationStr, type);
                }
            }
        }
        return networkNotirifcations;
    }

    /**
     * Only the exact string "1" triggers appUpdateRequired; any other value, null included, is
     * ignored.
     */
    private void verifyAppUpdateInfo(AppUpdateInfo appUpdateInfo) {
        if ("1".equals(appUpdateInfo.getIsAppForceUpdateWarning())) {
            for (AppSessionManagerCallback listener : makeCopyofListeners()) {
                listener.appUpdateRequired(appUpdateInfo);
        }
    }


}

/**
 * Passes the current switch id to every listener and only then clears it, so all listeners see the
 * same value.
 */
private void notifyLogoutToCallback() {
    for (AppSessionManagerCallback listener : makeCopyofListeners()) {
            listener.onLogoutSuccess(networkSwitchAccountId);
    }
        networkSwitchAccountId = null;
}

    /**
     * Sends the accepted revision. A response type of 1 refreshes the rmc cookie and reports
     * onAcceptUsagePolicy(false, true). Any other type shows a dialog with the server message, or
     * the fallback text when that message is empty. A transport failure shows the fallback text.
     */
    public void acceptUsagePolicy(LoginResponse.LoginFailureData.UsagePolicyInfo usagePolicyInfo) {
        final UsagePolicyRequest request = new UsagePolicyRequest();
        request.setMethod("acceptUsagePolicy");
        UsagePolicyRequest.Data data = new UsagePolicyRequest.Data();

        data.setUsagePolicyRevision(usagePolicyInfo.getUsagePolicyRevision());
        request.setData(data);

        ServerCommunicator.sendUsagePolicyRequest(request, new ServerResponseReceiver.Receiver<ConvoResponseBase>() {

            String title = "Convo";
            String failureMessage = "Failed to accept usage policy.";
            String successMessage = "Usage policy accepted successfully.";

            @Override
            public void onReceiveResultProgress(int numBytesDone, int numBytesTotal) {

            }

            @Override
            public void onReceiveResultSuccess(ConvoResponseBase responseBase, ConvoObject convoObject) {
                if (responseBase.getType() != 1) {

                    String message = responseBase.getMessage();
                    if (TextUtils.isEmpty(message))
                        message = failureMessage;

                    showConfirmDialog(context, title, message);

                } else {
                    updateRmcCookies(false);
                    for (AppSessionManagerCallback listener : makeCopyofListeners()) {
                        listener.onAcceptUsagePolicy(false, true);
                    }
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String errorBody, ConvoObject request, int errorType) {
                showConfirmDialog(context, title, failureMessage);
            }
        }, context);
    }

    /**
     * The context parameter shadows the field. Pressing OK reports onAcceptUsagePolicy(false,
     * false) to every listener before the dialog is dismissed.
     */
    public void showConfirmDialog(Context context, final String title, String message) {
        final String[] buttons = { "OK" };

        DialogsUtil.showDialog(DialogsUtil.buildAlertDialog(context,
                message,
                title,
                new DialogsUtil.DialogButtons(buttons[0], null, null) {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (AppSessionManagerCallback listener : makeCopyofListeners()) {
                            listener.onAcceptUsagePolicy(false, false);
                        }
                        DialogsUtil.dismissDialog(dialog);

                    }
                }));

    }

    public boolean isGuestUser() {
        return isGuestUser;
    }

    /**
     * Read, increment, save. It runs only from the login success path, once per successful login.
     */
    private void incrementLoginCount() {
        int count = sessionDiskManager.getInt(LOGIN_COUNT_KEY);
        sessionDiskManager.save(LOGIN_COUNT_KEY, ++count);
    }

    public int getLoginCount() {
        return sessionDiskManager.getInt(LOGIN_COUNT_KEY);

    }

    public void signUpCompleted(String id) {
        for (AppSessionManagerCallback listener : makeCopyofListeners()) {
            listener.onSignupComplete(id);
        }
 }

    /**
     * Needs a non-blank email plus any one of: an in-memory password, an SSO flag, or an rmc
     * cookie in NetworkUtil. For example email set, password null, no SSO flag and rmc present
     * gives true. Only the NetworkUtil copy of rmc is checked, and updateRmcCookies(false) sets
     * that copy to null.
     */
    public boolean loginCredentialSaved() {
        if (StringUtil.isBlank(userEmail))
            return false;
        if (StringUtil.isBlank(userPassword) && StringUtil.isBlank(isSsoLogin) && StringUtil.isBlank(NetworkUtil.getRmcCookie()))
            return false;
        return true;
    }

    /**
     * Only the exact string "1" counts; null or any other value is false.
     */
    public boolean isSSoLogin() {
        return "1".equals(isSsoLogin);
    }

    /**
     * Logs in again with the stored email, password and account id, showing no default UI.
     * onBadAuth uses this path.
     */
    public void login() {
        login(false, false, false, null, null, null);
    }

    /**
     * In an SSO session a given request supplies email, account and SSO cookie to ssoLogin.
     * Otherwise the argument is ignored and the stored credentials are used.
     */
    public void login(PostLogin postLogin) {
        if (isSSoLogin() && postLogin != null) {
            ssoLogin(postLogin.getEmail(), postLogin.getAccountID(), postLogin.getSsoLoginCookie());
        } else {
            login();
        }
    }

    public void login(LoginResponse.LoginFailureData.MFAMethod MFAMethod, String mfaCode) {

        login(false, false, false, MFAMethod, mfaCode, null);
    }

    public void login(boolean ignoreSsoConfig) {

        login(false, false, ignoreSsoConfig, null, null, null);
    }

    public void login(boolean showDefaultUI, boolean isSimpleLogin) {

        login(showDefaultUI, isSimpleLogin, false, null, null, null);
    }

    /**
     * Each request gets the current Settings.Secure device id and the static registrationId, which
     * is null until registerDevice runs.
     */
    private PostLogin getPostLoginInstance() {
        PostLogin postLogin = new PostLogin();
        postLogin.setDeviceId(getDeviceId());
        postLogin.setRegistrationId(registrationId);
        return postLogin;
    }

    /**
     * The serverManager parameter shadows the field, and every overload in this class passes null.
     * With SSO on and not ignored, the SSO page opens with loginIsRequired false and the stored
     * account; no request is sent and loginCallPending is not touched. Once a request is sent, the
     * SSO flag is removed from memory and disk.
     */
    public void login(boolean showDefaultUI, boolean isSimpleLogin, boolean ignoreSsoConfig,
            LoginResponse.LoginFailureData.MFAMethod MFAMethod, String mfaCode, ServerManager serverManager) {
        Log.d(LOG_TAG, "Attempting a login call");

        if (isSSoLogin() && !ignoreSsoConfig) {
            if (ssoEventListener != null)
                ssoEventListener.openSsoSignPage(false, accountId);
        } else {
            loginCallPending = true;
            PostLogin postLogin = getPostLoginInstance();
            postLogin.setEmail(userEmail);
            // in case of sso, password is not saved,
            if (!TextUtils.isEmpty(userPassword))
                postLogin.setPass(userPassword);
            postLogin.setAccountID(accountId);
            postLogin.setIsSimpleLogin(isSimpleLogin);
            postLogin.setGug(false);
            postLogin.setVer(appVersion);
            postLogin.setNv(Config.getConfig().nativeVersion);
            postLogin.setiFeed(String.valueOf(2));

            if (MFAMethod != null) {
                postLogin.setMfaMethod(MFAMethod);
                postLogin.setMfaCode(mfaCode);
            }

            ServerCommunicator.SendLoginRequest(postLogin, loginResponseReceiver, context, showDefaultUI, serverManager);
            sessionDiskManager.remove(AppSessionManager.IS_SSO_LOGIN);
            isSsoLogin = null;
        }
    }

    /**
     * The account id is forgotten only when the session is not SSO, no password is held in memory
     * and no rmc cookie is stored on disk.
     */
    public void removeAccountIdIfNotLoggedInPreviously() { // forget the account id when no
                                                           // credentials were saved for it
        if (!isSSoLogin() && TextUtils.isEmpty(userPassword))
            if (TextUtils.isEmpty(sessionDiskManager.load(RMC_COOKIE))) {
                sessionDiskManager.remove(AppSessionManager.ACCOUNT_KEY);
                accountId = null;
        }
    }

    /**
     * Listeners are told first, while the session data is still present. Only a full logout (null
     * switch id) empties the java.net cookie store. A server logout runs when logged in and the
     * logout is full, or when the instance's manager is in an SSO session; that makes a network
     * switch under SSO end the server session too.
     */
    public void logout(final String networkSwitchAccountId) {
        this.networkSwitchAccountId = networkSwitchAccountId;

        notifyLogoutToCallback();

        if (networkSwitchAccountId == null) {
            try {
                final java.net.CookieManager cookieManager = (java.net.CookieManager) java.net.CookieManager
                        .getDefault();
                cookieManager.getCookieStore().removeAll();
            } catch (Exception e) {
                Log.w(LOG_TAG, "Unable to flush all cookies.", e);
            }
        }
        if ((isLoggedIn() && networkSwitchAccountId == null)
                || (isLoggedIn() && ConvoInstanceFactory.getInstance().getAppSessionManager() != null && ConvoInstanceFactory
                .getInstance().getAppSessionManager().isSsoLogin != null
                            && ConvoInstanceFactory.getInstance().getAppSessionManager().isSsoLogin.equalsIgnoreCase("1"))) {
                // sendLogout reads loginData, which isLoggedIn has just proven non-null. It must
                // run before the field is nulled further down.
                sendSessionLogout();
                sendLogout();
                logoutFromWebView();
                serverManager.setStopTakingRequest(true);
                serverManager.stopRequests();
                serverManager.cancelAllRequests();

            sessionDiskManager.remove(PASSWORD_KEY);
            setRmcCookie(null, true);
                sessionDiskManager.remove(ACCOUNT_KEY);
                sessionDiskManager.remove(IS_SSO_LOGIN);
                sessionDiskManager.remove(CARRIER_RATES_DIALOG);
                sessionDiskManager.remove(IS_GUEST_USER);
            isSsoLogin = null;
        }
            // The login data key is removed on every path, including network switches and calls
            // made while not logged in.
            sessionDiskManager.remove(LOGIN_DATA_KEY);
        // Domain settings are reset when the switch id is null or empty, so an empty string counts
        // as a full logout here.
        if (TextUtils.isEmpty(networkSwitchAccountId)) {
            // clear domain settings(on logout)
            LoginUrlsPrefrence.clearLoginFailureData(context);
            LoginInformation.getCurrentLoginResponse().setLogInFailureData(new LoginResponse.LoginFailureData());
            Config.getConfig(true);

            XMPPLocalStore localStore = XMPPLocalStore.getXMPPLocalStore(context);
            localStore.resetCloudUrls(context);
        }
        // Clearing both fields makes isLoggedIn false from here on.
        loginResponse = null;
        loginData = null;
        AlertSettingsUtils.reset();
        isSsoLoginPending = false;
    }

    public void logout() {
        logout(null);

    }

    /**
     * Clears manualLogin, so a later 3018 retry sends the password as held instead of hashing it.
     */
    private void sendSessionLogout() {
        manualLogin = false;
        PostSessionLogout requestData = new PostSessionLogout();
        ServerCommunicator.SendSessionLogoutRequest(requestData, logoutSessionResponseReceiver, context);
    }

    /**
     * Loads the logout URL in a new WebView that is never attached to a view, to end the web
     * session held in WebView cookies.
     */
    private void logoutFromWebView() {
        WebView webView = new WebView(context);
        webView.loadUrl(Config.getConfig().domain
                + "/app/login/?logout=1&is_ajax=1&ct=an");
    }

    /**
     * Needs loginData to be non-null. The stored response and data are removed right after the
     * request is queued, without waiting for its reply.
     */
    private void sendLogout() {
        PostLogout requestData = new PostLogout();
        requestData.setLogout("true");
        requestData.setDeviceId(getDeviceId());
        requestData.setRegistrationId(registrationId);
        requestData.setUserId(loginData.getUser().getUserId());
        requestData.setAccountId(loginData.getAccountId());
        ServerCommunicator.SendLogoutRequest(requestData, logoutResponseReceiver, context);
            sessionDiskManager.remove(LOGIN_RESPONSE_KEY);
            sessionDiskManager.remove(LOGIN_DATA_KEY);

    }

    /**
     * 
     * @param email
     * @param encryptedPassword
     * @param accountId
     *            - Account to log in to
     */

    public void login(String email, String encryptedPassword, String accountId, boolean manualLogin) {

        // The account id is set only in memory here; it is persisted after a successful login
        // through saveAccountId.
        this.accountId = accountId;
        login(email, encryptedPassword, manualLogin);
    }

    /**
     * The flag is stored before the SSO check, so it changes even when no request is sent.
     * Non-manual logins set Lv to 2 only when accountId is the empty string and to 1 otherwise,
     * null included; for example accountId null gives 1 and "" gives 2. Manual logins always use
     * 2.
     */
    public void login(String email, String password, boolean isManualLogin) {
        this.manualLogin = isManualLogin;

        if (!isSSoLogin()) {
            loginCallPending = true;
            PostLogin postLogin = getPostLoginInstance();
            postLogin.setEmail(email);

            if (!TextUtils.isEmpty(password)) {
                postLogin.setPass(password);
                // The request carries the password as given, while the field keeps its md5 for
                // manual logins. The login() overloads later resend this field value as the
                // password.
                this.userPassword = isManualLogin ? ConvoLoginUtils.md5(password) : password;
            }
            postLogin.setVer(appVersion);
            postLogin.setAccountID(accountId);
            postLogin.setNv(Config.getConfig().nativeVersion);
            postLogin.setiFeed(String.valueOf(2));
            if (isManualLogin) {
                postLogin.setLv(2);
            } else {
                postLogin
                        .setLv(
                                isManualLogin ? 2 : (accountId != null && accountId.isEmpty()) ? 2 : 1);
            }

            ServerCommunicator.SendLoginRequest(postLogin, loginResponseReceiver, context, false, null);

            // The email is saved after the request is queued, so it is stored whether or not the
            // login succeeds.
            saveUserEmail(email);
            sessionDiskManager.remove(AppSessionManager.IS_SSO_LOGIN);
            isSsoLogin = null;

        } else {
            if (ssoEventListener != null)
                ssoEventListener.openSsoSignPage(false, null);
        }

    }

    /**
     * Marks the session as SSO in memory and on disk, then sends a request with a null password
     * and the SSO login cookie. isSsoLoginPending is cleared because loginCallPending now covers
     * the request in flight; the accountId field is left unchanged.
     */
    public void ssoLogin(String email, String accountId, String loginCookie) {
        loginCallPending = true;
        isSsoLoginPending = false;
        this.isSsoLogin = "1";
        PostLogin postLogin = getPostLoginInstance();
        postLogin.setSso(isSsoLogin);
        postLogin.setEmail(email);
        postLogin.setPass(null);
        postLogin.setVer(appVersion);
        postLogin.setAccountID(accountId);
        postLogin.setSsoLoginCookie(loginCookie);
        postLogin.setNv(Config.getConfig().nativeVersion);
        postLogin.setiFeed(String.valueOf(2));
        ServerCommunicator.SendLoginRequest(postLogin, loginResponseReceiver, context, false, null);
        sessionDiskManager.save(IS_SSO_LOGIN, isSsoLogin);
        saveUserEmail(email);
    }

    public void saveUserEmail(String email) {
        this.userEmail = email;
        sessionDiskManager.save(EMAIL_KEY, email);
    }

    /**
     * A forgotten password sends the stored userEmail with method "resetPasswordFromLoginApp"; a
     * change sends the current password with "changePassword". The reply goes to
     * resetPasswordReceiver.
     */
    public void resetPassword(String oldPassword, String newPassword, boolean isForgetPassword) {
        ResetPasswordRequest request = new ResetPasswordRequest();
        request.setMethod(isForgetPassword ? "resetPasswordFromLoginApp"
                : "changePassword");
        if (!isForgetPassword) {
            request.setCurrentPassword(oldPassword);
        } else {
            request.setUserEmail(userEmail);
        }
        request.setNewPassword(newPassword);
        ServerCommunicator.sendPasswordResetRequest(request, resetPasswordReceiver, context);
    }

    /**
     * Sets isDestroyed first, so the lazy loaders and cookie helpers stop at once. All listeners
     * are dropped, the recent emoji list is saved, and the request queue is stopped and cancelled
     * before the ServerManager reference is released.
     */
    public void destroy(boolean cleanCache) {
        isDestroyed = true;
        if (cleanCache) {
            sessionDiskManager.remove(ACCOUNT_REVISION_NUMBER);
            sessionDiskManager.remove(USER_SETTINGS_REVISION_NUMBER);
            sessionDiskManager.remove(DEFAULT_SHARING_LIST);
            sessionDiskManager.remove(USERS_LAST_FETCH_TIME);
        }
        registeredListeners.clear();
        String recentEmoji = JSONParserUtils.getSpecialGsonParser()
                .toJson(EmojisUtil.getDefaultChatEmojiList());
        sessionDiskManager.save(RECENT_EMOJI_LIST, recentEmoji);

        if (serverManager != null) {
            serverManager.setStopTakingRequest(true);
            serverManager.stopRequests();
            serverManager.cancelAllRequests();
            serverManager = null;

        }

        loginCallback = null;
    }

    public AppSessionManagerCallback getLoginCallback() {
        return loginCallback;
    }

    /**
     * The previous login callback is taken out of registeredListeners before the new one is added,
     * so only one callback set this way is ever registered.
     */
    public void setLoginCallback(AppSessionManagerCallback loginCallback) {
        if (this.loginCallback != null) {
            unregisterCallbacks(this.loginCallback);
        }
        this.loginCallback = loginCallback;
        registerCallbacks(loginCallback);
    }

    public void registerCallbacks(AppSessionManagerCallback listener) {
        registeredListeners.add(listener);
    }

    public void unregisterCallbacks(AppSessionManagerCallback listener) {
        registeredListeners.remove(listener);
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Listeners hear about the bad auth in every case. A relogin is skipped when one is already
     * pending or no session exists. Otherwise requests are stopped, loginCallPending is set and
     * login() is posted to the background handler; in an SSO session the posted task does nothing.
     */
    @Override
    public void onBadAuth() {
        Log.d(LOG_TAG, "Got a bad auth from native. Doing login");

        // Listeners are notified before checking the loginCallPending flag.
        notifyBadAuthCallback();

        if (loginCallPending || isLoggedIn() == false) {
            return;
        }

        serverManager.stopRequests(true);
        loginCallPending = true;

        backgroundHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!isSSoLogin()) {
                    login();
                }

            }
        });

    }

    /**
     * Restores the login data lazily from the stored JSON and publishes it through
     * LoginInformation. A null or empty stored value leaves it null. The response is not restored,
     * so isLoggedIn stays false after a restart until a login succeeds.
     */
    public LoginData getLoginData() {
        if (loginData == null && isDestroyed == false) {
            String loginDataJson = sessionDiskManager.load(LOGIN_DATA_KEY);

            if (loginDataJson != null && !loginDataJson.isEmpty()) {
                Gson gson = JSONParserUtils.getSpecialGsonParser();
                loginData = gson.fromJson(loginDataJson, LoginData.class);
                LoginInformation.setCurrentLoginData(loginData);
            }
        }

        return loginData;
    }

    /**
     * Parses the stored response on every call without caching it. It returns null when the key
     * holds no value.
     */
    public LoginResponse getLoginResponseFromSP(){
            String loginResponseJson = sessionDiskManager.load(LOGIN_RESPONSE_KEY);

            if (loginResponseJson != null) {
                Gson gson = JSONParserUtils.getSpecialGsonParser();
                return gson.fromJson(loginResponseJson, LoginResponse.class);
            }
          else
             return null;

    }


    /**
     * Kept in memory and on disk; login() sends this account id with each request.
     */
    public void saveAccountId(String account) {

        this.accountId = account;
        sessionDiskManager.save(ACCOUNT_KEY, account);
    }

    /*
     * Logged in when both the login data and the login response are present.
     */
    public boolean isLoggedIn() {
        // Login success sets both fields, and every failure path and logout nulls them, so neither
        // one alone means a session.
        return loginData != null && loginResponse != null;
    }

    public boolean isFirstInstall() {
        return firstInstall;
    }

    public void setFirstInstall(boolean firstInstallStatus) {
        this.firstInstall = firstInstallStatus;
        sessionDiskManager.save(FIRST_INSTALL_KEY, false);
    }

    public boolean getOverlayIntroStatus() {
        return overlayIntroStatus;
    }

    public void setOverlayIntroStatus(boolean overlayIntroStatus) {
        this.overlayIntroStatus = overlayIntroStatus;
        sessionDiskManager.save(OVERLAY_INTRO_STATUS_KEY, false);
    }

    public void updateEnableNotificationViewShownTime() {
        sessionDiskManager.save(ENABLE_NOTIFICATION_VIEW_SHOWM_TIME_KEY,
                System.currentTimeMillis());
    }

    /**
     * Elapsed time since the stored timestamp is compared strictly with 30 days from TimeUtils.
     * Shown 31 days ago gives true; shown 10 days ago or exactly 30 days ago gives false.
     */
    public boolean shouldShowEnableNotificationView() {
        long lastShownTime = System.currentTimeMillis()
                - sessionDiskManager.getLong(ENABLE_NOTIFICATION_VIEW_SHOWM_TIME_KEY);

        final long timeDuration = TimeUtils.getMilisecondsForDays(30, context);

        if (lastShownTime > timeDuration)
            return true;

        return false;
    }

    /**
     * Writes to disk only when the version changes or none was held yet, so the same version does
     * not trigger a save.
     */
    public void setAppVersionKey(String appVersionKey) {

        if (appVersion == null || appVersion.isEmpty() || !appVersion.equals(appVersionKey)) {
            sessionDiskManager.save(APP_VERSION_KEY, appVersionKey);
            this.appVersion = appVersionKey;
        }
    }

    /**
     * Same write-on-change rule as setAppVersionKey.
     */
    public void setAccountRevisionNumberKey(String accountRevisionNumber) {

        if (this.accountRevisionNumber == null || this.accountRevisionNumber.isEmpty()
                || !this.accountRevisionNumber.equals(accountRevisionNumber)) {
            this.accountRevisionNumber = accountRevisionNumber;
            sessionDiskManager.save(ACCOUNT_REVISION_NUMBER, accountRevisionNumber);
        }
    }

    /**
     * A null or empty in-memory value triggers a read from disk on each call until a non-empty
     * value is found.
     */
    public String getUsersLastFetchTime() {
        if (TextUtils.isEmpty(usersLastFetchTime)) {
            usersLastFetchTime = sessionDiskManager.load(USERS_LAST_FETCH_TIME);
        }
        return usersLastFetchTime;
    }

    /**
     * Disk is written only on a change; the memory copy is always updated.
     */
    public void setUsersLastFetchTime(String usersLastFetchTime) {
        if (TextUtils.isEmpty(this.usersLastFetchTime)
                || !this.usersLastFetchTime.equals(usersLastFetchTime)) {
            this.sessionDiskManager.save(USERS_LAST_FETCH_TIME, usersLastFetchTime);
        }
        this.usersLastFetchTime = usersLastFetchTime;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID on each call. This is the device id sent with login, logout
     * and registration.
     */
    private String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The registration id is stored statically before the request is sent, so later logins carry
     * it even if the registration fails.
     */
    public void registerDevice(String registerationId) {
        AppSessionManager.registrationId = registerationId;

        String deviceId = getDeviceId();
        String osVersion = android.os.Build.VERSION.RELEASE;
        String name = android.os.Build.DEVICE;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int widthInt = wm.getDefaultDisplay().getWidth();
        int heightInt = wm.getDefaultDisplay().getHeight();
        // The resolution goes out as width "x" height of the default display, for example
        // "1080x1920".
        String resolution = widthInt + "x" + heightInt;
        PostRegister postRegister = new PostRegister();
        postRegister.setDeviceId(deviceId);
        postRegister.setRegistrationId(registerationId);
        postRegister.setType("ANDROID_PHONE");
        postRegister.setOsVersion(osVersion);
        postRegister.setName(name);
        postRegister.setResolution(resolution);
        ServerCommunicator.SendDeviceRegisterRequest(postRegister, deviceRegisterResponseReceiver, context);
    }

    /**
     * Needs loginData to be non-null, and sends the device id from the last successful
     * registration, which may still be null.
     */
    public void deactivateDevice() {
        PostDeactivate postDeactivate = new PostDeactivate();
        postDeactivate.setDeviceId(deviceIdRegistered);
        postDeactivate.setUserId(loginData.getUser().getUserId());
        ServerCommunicator.SendDeviceDeactivateRequest(postDeactivate, deviceDeactivateResponseReceiver, context);
    }

    /**
     * True while a regular login request is in flight or an SSO login is marked pending.
     */
    public boolean isLoginCallPending() {
        return loginCallPending || isSsoLoginPending;
    }

    /**
     * Each listener gets onBadAuth from a copied list; no state changes here.
     */
    public void notifyBadAuthCallback() {
        for (AppSessionManagerCallback listener : makeCopyofListeners()) {
            listener.onBadAuth();
        }
    }

    public String getAccountRevisionNumber() {
        return accountRevisionNumber;
    }

    @Override
    public void createGroupSettingChanged(NotificationResponsePing notificationResponse) {

    }

    public boolean isSsoLoginPending() {
        return isSsoLoginPending;
    }

    public void setIsSsoLoginPending(boolean isSsoLoginPending) {
        this.isSsoLoginPending = isSsoLoginPending;
    }

    /**
     * Runs only when the revision changes. The new revision is saved even when the list is null or
     * empty, and the old list is then kept. For example stored "5", new "6" with an empty list
     * saves "6" and leaves the stored list as it was.
     */
    public void saveDefaultSharingInfo(List<DefaultPublishToItem> defaultPublishToItems,
            String userSettingsRev) {
        if (StringUtil.isBlank(userSettingsRevisionNumber)
                || !(userSettingsRevisionNumber.equals(userSettingsRev))) {
            userSettingsRevisionNumber = userSettingsRev;
            sessionDiskManager.save(USER_SETTINGS_REVISION_NUMBER, userSettingsRev);
            if (defaultPublishToItems != null && !defaultPublishToItems.isEmpty()) {
                this.defaultPublishToItems = defaultPublishToItems;
                String jsonDefaultSharint = JSONParserUtils
                        .convertListToJSONString(defaultPublishToItems);
                sessionDiskManager.save(DEFAULT_SHARING_LIST, jsonDefaultSharint);
            }
        }

    }

    /**
     * Lazily parses the stored list. A parse error is logged and leaves the field null, so the
     * next call tries again.
     */
    public List<DefaultPublishToItem> getDefaultSharingList() {
        if (defaultPublishToItems == null && !isDestroyed) {
            String defaultPublishToString = sessionDiskManager.load(DEFAULT_SHARING_LIST);
            if (defaultPublishToString != null) {
                try {
                    defaultPublishToItems = JSONParserUtils.parseDefaultPublishToItems(defaultPublishToString);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Exception while parsing default publish to items: " + defaultPublishToString, e);
                }
            }
        }
        return defaultPublishToItems;
    }

    public String getUserSettingsRevisionNumber() {
        return userSettingsRevisionNumber;
    }

    public SsoEventListener getSsoEventListener() {
        return ssoEventListener;
    }

    public void setSsoEventListener(SsoEventListener ssoEventListener) {
        this.ssoEventListener = ssoEventListener;
    }

    /**
     * Changes only the in-memory flag; IS_SSO_LOGIN on disk is left untouched.
     */
    public void setIsSsoLogin(String isSsoLogin) {
        this.isSsoLogin = isSsoLogin;
    }

    public String getAccountId() {

        return accountId;
    }

    /**
     * Stores the per-network counts in memory and on disk, then matches them against the cached
     * login data. Listeners hear only when an account's count or the unread-announcements
     * indicator changed; the other announcement fields are copied without triggering a callback.
     * The updated login data is not written back to disk.
     */
    @Override
    public void accountNotificationsRecieved(NotificationResponsePing notificationResponse) {
       NotificationResponsePing.IpnInfoData countsData = notificationResponse.getData();
        networkNotirifcations = countsData.networksPushCounts;

            sessionDiskManager.save(NOTIFICATIONS_COUNT_KEY, JSONParserUtils.toJSON(networkNotirifcations));

        boolean hasChanged = false;
        LoginData userLoginData = getLoginData();
        if (userLoginData != null) {
            List<UserAccount> userAccounts = userLoginData.getUserAccounts();
            boolean tagsChanged = false;

            // For each account the first count with the same account id is used and the inner loop
            // stops there. For example A going from 3 to 5 sets hasChanged, while an account with
            // no matching count keeps its old value.
            for (UserAccount info : userAccounts) {
                for (NotificationResponsePing.NetworksPushCounts count : networkNotirifcations) {
                    if (count.accountId.equals(info.getAccountId())) {
                        if (info.notificaionCount != count.unreadCount) {
                            info.notificaionCount = count.unreadCount;
                            hasChanged = true;
                        }
                        break;
                    }
                }
            }

            // The indicator is read before the setters run, so tagsChanged compares the old value
            // with the one just copied from countsData.
            boolean oldShowUnreadAnnouncementsIndicator = userLoginData
                    .showUnreadAnnouncementsIndicator();
            userLoginData.setNotifyAboutNewFeatures(countsData.getNotifyAboutNewFeatures());
            userLoginData.setShowUnreadAnnouncementsIndicator(countsData
                    .getShowUnreadAnnouncementsIndicator());
            userLoginData.setAnnouncementsLastPublishTimestamp(countsData
                    .getAnnouncementsLastPublishTimestamp());
            userLoginData.setIsClientVersionLatest(countsData.getIsClientVersionLatest());
            tagsChanged = (oldShowUnreadAnnouncementsIndicator != userLoginData
                    .showUnreadAnnouncementsIndicator());

            if (hasChanged || tagsChanged) {
                for (AppSessionManagerCallback listener : makeCopyofListeners()) {
                    listener.onNetworkNotificaionsCountUpdated(networkNotirifcations);

                }
            }
        }

    }

    @Override
    public void notificationCountChanged(int count) {

    }

    @Override
    public void onNotificationListUpdate(List<NotificationObjectPresentable> nots) {

    }

    @Override
    public void onNotificationLoadingStateChanged(boolean loading) {

    }

    /**
     * Relays the flag to every listener; no session state changes here.
     */
    public void passwordReset(boolean byAdmin) {
        for (AppSessionManagerCallback listener : makeCopyofListeners()) {
            listener.onPasswordResetByAdmin(byAdmin);
        }
    }

    /**
     * The rmc cookie is cleared from NetworkUtil and from disk before listeners are told.
     */
    public void forbiddenInUpdates() {
        setRmcCookie(null, true);
        Set<AppSessionManagerCallback> listeners;
        if (registeredListeners != null
                && (listeners = new HashSet<AppSessionManagerCallback>(registeredListeners)) != null) {
            for (AppSessionManagerCallback listener : listeners) {
                listener.onForbiddenInUpdates();
            }
        }
    }

    public boolean shouldShowEmojiBar() {
        return showEmojiBar;
    }

    public void setShowEmojiBar(boolean showEmojiBar) {
        this.sessionDiskManager.save(SHOW_EMOJI_BAR, showEmojiBar);
        this.showEmojiBar = showEmojiBar;
    }

    /**
     * Sets the AU cookie in NetworkUtil and on disk together, so the two copies match.
     */
    public void saveAuCookie(String auCookie) {
        NetworkUtil.setAuCookie(auCookie);
        sessionDiskManager.save(AU_COOKIE, auCookie);
    }

    /**
     * Sets Rmc cookie to NetworkUtill and sharedPreferences
     * 
     * @param rmcCookie
     *            - value to be set
     * @param isGoodCookie
     *            - Good cookies are also saved to disk
     */
    public void setRmcCookie(String rmcCookie, boolean isGoodCookie){
        // Only the NetworkUtil copy changes when isGoodCookie is false, as at startup.
        NetworkUtil.setRmcCookie(rmcCookie);
        if (isGoodCookie)
            updateRmcCookieOnDisk(rmcCookie);
    }

    /**
     * A null or empty value removes the key rather than storing an empty string.
     */
    public void updateRmcCookieOnDisk(String rmcCookie) {
        if (TextUtils.isEmpty(rmcCookie))
            sessionDiskManager.remove(RMC_COOKIE);
        else
            sessionDiskManager.save(RMC_COOKIE, rmcCookie);
    }

    /**
     * Copies a cookie whose name starts with cookieCode from the java.net store into the WebView
     * cookie manager, formatted as "name=value;". When several match, the last one wins. When none
     * match, or the domain is not a valid URI, null is passed to setCookie.
     */
    private void updateNativeCookieWithHtmlStack(String cookieCode, String domain) {
        if (isDestroyed == false) {

            String phpsessidCookieStr = null;
            CookieStore cookieStore = ((CookieManager) java.net.CookieManager.getDefault())
                    .getCookieStore();
            try {

                List<HttpCookie> cookies = cookieStore.get(new URI(domain));
                if (cookies != null) {
                    for (HttpCookie cookie : cookies) {
                        if (cookie.getName().startsWith(cookieCode)) {
                            phpsessidCookieStr = cookie.getName() + "=" + cookie.getValue() + ";";
                        }
                    }
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            android.webkit.CookieManager.getInstance().setCookie(domain, phpsessidCookieStr);
        }
    }

    /**
     * With true, the WebView cookie header for domain plus serverURL is split on ";". The au entry
     * becomes the result and is put into the java.net store under domain plus serverURL; the
     * PHPSESSID entry replaces the stored PHPSESSID cookies under the bare domain. For example
     * "au=abc; PHPSESSID=xyz" returns "au=abc". With false, the first java.net cookie named au, in
     * any case, gives "au=value".
     */
    public String updateAuCookie(boolean ignoreWebViewCookie) {
        String auCookieStr = null;
        if (isDestroyed == false) {

            // to read webview cookie
            String domain = Config.getConfig().domain + Config.getConfig().serverURL;

            if (ignoreWebViewCookie) {
                auCookieStr = android.webkit.CookieManager.getInstance().getCookie(domain);
            }

            // The WebView header is parsed only in the true mode and only when it is non-null; a
            // null header in that mode leaves the result null.
            if (ignoreWebViewCookie && auCookieStr != null) {
                String[] cookie = auCookieStr.split(";");

                auCookieStr = null;
                for (String cookieLine : cookie) {
                    cookieLine = cookieLine.trim();
                    if (!StringUtil.isBlank(cookieLine)) {
                        if (cookieLine.startsWith("au=")
                                || cookieLine.startsWith("PHPSESSID")) {

                            String realDomain = "";

                            List<String> value = new ArrayList<String>(Arrays.asList(cookieLine));
                            Map<String, List<String>> responseHeaders = new HashMap<String, List<String>>();
                            responseHeaders.put("Set-Cookie", value);

                            if (cookieLine.startsWith("au=")) {
                                auCookieStr = cookieLine;
                                realDomain = Config.getConfig().domain
                                        + Config.getConfig().serverURL;
                            } else if (cookieLine.startsWith("PHPSESSID")) {
                                // drop the stored PHPSESSID cookies before the webview one is put
                                CookieStore cookieStore = ((CookieManager) java.net.CookieManager
                                        .getDefault()).getCookieStore();
                                // Existing PHPSESSID cookies are removed first, so the single
                                // WebView value is the only one left in the java.net store.
                                if (cookieStore != null && cookieStore.getCookies() != null) {
                                    List<HttpCookie> cookies = cookieStore.getCookies();
                                    for (HttpCookie cookie1 : cookies) {
                                        if (cookie1.getName().startsWith("PHPSESSID")) {
                                            try {
                                                cookieStore.remove(new URI(domain), cookie1);
                                            } catch (Exception e) {

                                            }
                                        }
                                    }
                                }
                                realDomain = Config.getConfig().domain;
                            }

                            // Each matched line is put into the java.net store as if it came in a
                            // Set-Cookie response header for its URI.
                            if (!StringUtil.isBlank(realDomain))
                                try {
                                    java.net.CookieManager getCookieManager = (java.net.CookieManager) java.net.CookieManager
                                            .getDefault();
                                    getCookieManager.put(
                                            new URI(realDomain),
                                            responseHeaders);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                }
            } else {
                CookieStore cookieStore = ((CookieManager) java.net.CookieManager.getDefault())
                        .getCookieStore();

                try {

                    List<HttpCookie> cookies = cookieStore.get(new URI(domain));
                    if (cookies != null) {
                        for (HttpCookie cookie : cookies) {
                            if (cookie.getName().equalsIgnoreCase("au")) {
                                auCookieStr = cookie.getName() + "=" + cookie.getValue();
                                break;
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }

            // Whatever was found is saved, null included, so a missing au cookie replaces the
            // NetworkUtil and disk values.
            saveAuCookie(auCookieStr);

        }
        return auCookieStr;
    }

    /**
     * Despite its name, auCookieStr holds the "rmc=value" pair from the first cookie named rmc, in
     * any case. A found cookie goes to NetworkUtil and disk; a missing one leaves disk unchanged.
     * With ignoreOldRmc false, the NetworkUtil copy is then set to null and marked consumed, even
     * when a new cookie was found.
     */
    public String updateRmcCookies(boolean ignoreOldRmc) {
        String auCookieStr = null;
        if (isDestroyed == false) {

            String domain = Config.getConfig().domain + Config.getConfig().serverURL;

            CookieStore cookieStore = ((CookieManager) java.net.CookieManager.getDefault())
                    .getCookieStore();
            // An invalid domain URI is swallowed, which leaves the result null; with ignoreOldRmc
            // false, the NetworkUtil copy is still cleared below.
            try {
                List<HttpCookie> cookies = cookieStore.get(new URI(domain));
                if (cookies != null) {
                    for (HttpCookie cookie : cookies) {
                        if (cookie.getName().equalsIgnoreCase("rmc")) {
                            auCookieStr = cookie.getName() + "=" + cookie.getValue();
                            break;
                        }
                    }
                }
            } catch (URISyntaxException e) {
            }

            if (!TextUtils.isEmpty(auCookieStr))
                setRmcCookie(auCookieStr, true);

            if (!ignoreOldRmc) {
                NetworkUtil.setRmcCookie(null);
                NetworkUtil.setLocalRmcConsumed(true);
            }

        }
        return auCookieStr;
    }

    public boolean isHasValidSession() {
        return hasValidSession;
    }

    /**
     * Every registered callback fires on each call, whether the value is true or false. The list
     * itself is iterated, not a copy, and callbacks stay registered after firing.
     */
    public void setHasValidSession(boolean hasValidSession) {
        this.hasValidSession = hasValidSession;

        for (OnSessionEstablishCallback onSessionEstablishCallback : onSessionEstablishCallbacks) {
            onSessionEstablishCallback.onSessionEstablish();
        }
    }

    public void registerSessionCallback(OnSessionEstablishCallback callback) {
        onSessionEstablishCallbacks.add(callback);
    }

    public void unregisterSessionCallback(OnSessionEstablishCallback callback) {
        onSessionEstablishCallbacks.remove(callback);
    }

    public boolean isNewLoggedIn() {
        return isNewLoggedIn;
    }

    public void setNewLoggedIn(boolean isNewLoggedIn) {
        this.isNewLoggedIn = isNewLoggedIn;
        sessionDiskManager.save(AppSessionManager.NEW_LOGGED_IN, false);
    }
}
