/*
 * Models the login payload that Gson fills from JSON: the signed-in user, their accounts, storage
 * and upload settings, permissions and onboarding state. Several permissions arrive as Integer
 * flags and are turned into booleans by comparing with 0 or 1. Field defaults give a defined
 * answer when a key is missing. Account checks scan userAccounts for the entry whose id equals
 * accountId, and the guest, starter and admin checks build on that. Two static helpers keep a
 * dashboard overlay flag in SharedPreferences, apart from the instance data. canMemberInvite reads
 * the global LoginData in LoginInformation, not this object.
 */
package com.synodor.android.model.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.synodor.android.model.networkmodel.NetworkSettingsModel;
import com.synodor.android.model.share.user.UserAccount;
import com.synodor.android.model.share.user.UserLoggedIn;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class LoginData {

    /**
     * Preferences file and key for the dashboard overlay flag. Both static helpers must use this
     * same pair, or the stored flag cannot be found.
     */
    private static final String SHARED_PREFERENCES_ID = "overlaySharedPrefrence";

    private static final String OverLayShown = "OverLayShown";


    private static String getSharedPreferencesId() {
        return SHARED_PREFERENCES_ID;
    }

    /**
     * Any nonzero value means allowed. The field is an Integer, so this unboxing needs it to be
     * non-null. A JSON null in member_can_create_groups would throw here.
     */
    public boolean getMember_can_create_groups() {
        return member_can_create_groups != 0;
    }

    public void setMember_can_create_groups(boolean member_can_create_groups) {
        this.member_can_create_groups = member_can_create_groups ? 1 : 0;
    }

    /**
     * Nonzero means show. Like the groups flag, it unboxes an Integer and needs a non-null value.
     */
    public boolean can_show_network_name_as_logo() {
        return show_network_name_as_logo != 0;
    }

    public void setShow_network_name_as_logo(Integer show_network_name_as_logo) {
        this.show_network_name_as_logo = show_network_name_as_logo;
    }

    public NetworkSettingsModel getNetwork_settings() {
        return network_settings;
    }

    public void setNetwork_settings(NetworkSettingsModel network_settings) {
        this.network_settings = network_settings;
    }

    public void setCustom_theme_enabled(int custom_theme_enabled) {
        this.custom_theme_enabled = custom_theme_enabled;
    }

    /**
     * The default 0 holds when the key is absent, because Gson builds the object with the no-arg
     * constructor and only overwrites keys present in the JSON.
     */
    @SerializedName("member_can_create_groups")
    public Integer member_can_create_groups = 0;

    @SerializedName("custom_theme_enabled")
    public Integer custom_theme_enabled;

    public DefaultViewLoginModel getDefault_view() {
        return default_view;
    }

    public void setDefault_view(DefaultViewLoginModel default_view) {
        this.default_view = default_view;
    }

    @SerializedName("default_view")
    public DefaultViewLoginModel default_view;

    /**
     * Unlike the other flag getters, this one treats null as disabled. A missing or null
     * custom_theme_enabled gives false instead of throwing.
     */
    public boolean isCustom_theme_enabled() {
        return custom_theme_enabled != null && !custom_theme_enabled.equals(0);
    }

    @SerializedName("show_network_name_as_logo")
    public Integer show_network_name_as_logo = 0;

    @SerializedName("user_accounts")
    private List<UserAccount> userAccounts;

    /**
     * Defaults to 1, so an absent member_can_invite key reads as allowed.
     */
    @SerializedName("member_can_invite")
    private Integer member_can_invite = 1;

    @SerializedName("account_key")
    private String account_key = "";

    @SerializedName("aws_data")
    private AWSData awsData;

    /**
     * Read from the api key. The PinPostApi made in the constructor is kept only when that key is
     * absent.
     */
    @SerializedName("api")
    private PinPostApi pinPostApi;

    private int showWhatsNewTooltip = 0;

    private int showUnreadAnnouncementsIndicator = 0;
    private int notifyAboutNewFeatures = 0;
    private int isClientVersionLatest = 0;
    private long announcementsLastPublishTimestamp = 0;

    @SerializedName("account_id")
    private String accountId = "";

    @SerializedName("access_denied")
    private boolean accessDenied = false;

    @SerializedName("access_denied_message")
    private String accessDeniedMessage = "";

    @SerializedName("signin_notification")
    private String signinNotification = "";

    @SerializedName("xmpp_session_token")
    private String xmppSessionToken = "";

    /**
     * Non-null defaults for file storage, user and network settings give callers an object when
     * these keys are absent. A JSON null still replaces them with null.
     */
    @SerializedName("file_storage_info")
    private FileStorageInfo fileStorageInfo = new FileStorageInfo();

    @SerializedName("user")
    private UserLoggedIn user = new UserLoggedIn();

    /**
     * Package-private, with no explicit default, so it is 0 when absent. getCanUserCreateAckPosts
     * is true only for exactly 1, so a value such as 2 reads as false.
     */
    @SerializedName("can_user_create_acknowledgement_posts")
    int canUserCreateAckPosts;

    @SerializedName("network_settings")
    public NetworkSettingsModel network_settings = new NetworkSettingsModel();

    @SerializedName("is_user_first_signin")
    private boolean isUserFirstSignin = false;

    @SerializedName("onboarding_state")
    private OnboardingState onboardingState;

    /**
     * Starts with an empty account list and a fresh PinPostApi, so lookups have something to
     * iterate before Gson replaces them from JSON.
     */
    public LoginData() {
        userAccounts = new LinkedList<>();
        pinPostApi = new PinPostApi();
    }

    public void setNotifyAboutNewFeatures(int notifyAboutNewFeatures) {
        this.notifyAboutNewFeatures = notifyAboutNewFeatures;
    }

    public int getNotifyAboutNewFeatures() {
        return notifyAboutNewFeatures;
    }

    public int getShowUnreadAnnouncementsIndicator() {
        return showUnreadAnnouncementsIndicator;
    }

    public void setShowUnreadAnnouncementsIndicator(int showUnreadAnnouncementsIndicator) {
        this.showUnreadAnnouncementsIndicator = showUnreadAnnouncementsIndicator;
    }

    /**
     * True only when both notifyAboutNewFeatures and showUnreadAnnouncementsIndicator are exactly
     * 1. For example, 1 and 2 give false, and so do 1 and 0.
     */
    public boolean showUnreadAnnouncementsIndicator() {
        return notifyAboutNewFeatures == 1 && showUnreadAnnouncementsIndicator == 1;
    }

    public void setIsClientVersionLatest(int isClientVersionLatest) {
        this.isClientVersionLatest = isClientVersionLatest;
    }

    public long getAnnouncementsLastPublishTimestamp() {
        return announcementsLastPublishTimestamp;
    }

    public void setAnnouncementsLastPublishTimestamp(long announcementsLastPublishTimestamp) {
        this.announcementsLastPublishTimestamp = announcementsLastPublishTimestamp;
    }

    /**
     * Scans userAccounts for an entry whose id equals accountId and whose privileges string is
     * "0", and returns true at the first such entry. Entries with a null id or null privileges are
     * skipped. A null accountId skips every entry, and an empty list gives false.
     */
    public boolean isGuestUser() {
        for (int i = 0; i < userAccounts.size(); i++) {
            if (accountId != null) {
                if (userAccounts.get(i).getAccountId() != null) {
                    if (userAccounts.get(i).getUserPrivileges() != null) {
                        if (userAccounts.get(i).getAccountId().equals(accountId)) {
                            if (userAccounts.get(i).getUserPrivileges().equals("0")) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public UserLoggedIn getUser() {
        return user;
    }

    public void setUser(UserLoggedIn user) {
        this.user = user;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isAccessDenied() {
        return accessDenied;
    }

    public void setAccessDenied(boolean accessDenied) {
        this.accessDenied = accessDenied;
    }

    public String getAccessDeniedMessage() {
        return accessDeniedMessage;
    }

    public void setAccessDeniedMessage(String accessDeniedMessage) {
        this.accessDeniedMessage = accessDeniedMessage;
    }

    public String getSigninNotification() {
        return signinNotification;
    }

    public void setSigninNotification(String signinNotification) {
        this.signinNotification = signinNotification;
    }

    public FileStorageInfo getFileStorageInfo() {
        return fileStorageInfo;
    }

    public void setFileStorageInfo(FileStorageInfo fileStorageInfo) {
        this.fileStorageInfo = fileStorageInfo;
    }

    public AWSData getAwsData() {
        return awsData;
    }

    public void setAwsData(AWSData awsData) {
        this.awsData = awsData;
    }

    public String getXmppSessionToken() {
        return xmppSessionToken;
    }

    public void setXmppSessionToken(String xmppSessionToken) {
        this.xmppSessionToken = xmppSessionToken;
    }

    public List<UserAccount> getUserAccounts() {
        return userAccounts;
    }

    public void setUserAccounts(List<UserAccount> userAccounts) {
        this.userAccounts = userAccounts;
    }

    /**
     * Returns null when no account in userAccounts matches accountId.
     */
    public UserAccount getCurrentAccount() {
        return getAccountForId(accountId);
    }

    /**
     * Falls back to true when no account matches accountId, so a user with no matching account
     * counts as a starter.
     */
    public boolean isStarter() {
        UserAccount currentAccount = getCurrentAccount();
        return currentAccount != null ? currentAccount.isStarter() : true;
    }

    /**
     * Unlike isStarter, this needs a matching current account with a non-null role, or it throws
     * NullPointerException. The role must equal ADMINISTRATOR or OWNER exactly, including case.
     */
    public boolean isAdmin() {
        return getCurrentAccount().getUserRole().equals("ADMINISTRATOR")
                || getCurrentAccount().getUserRole().equals("OWNER");
    }

    /**
     * Linear scan that returns the first account whose id equals the argument, or null if none
     * matches. Each listed account is the receiver of equals, so every entry must have a non-null
     * id. A null argument matches nothing.
     */
    public UserAccount getAccountForId(String accountId) {

        UserAccount matchingAccount = null;
        List<UserAccount> userAccounts = getUserAccounts();

        for (UserAccount userAccount : userAccounts) {
            if (userAccount.getAccountId().equals(accountId)) {
                matchingAccount = userAccount;
                break;
            }
        }


        return matchingAccount;
    }

    public boolean isUserFirstSignin() {
        return isUserFirstSignin;
    }

    public void setIsUserFirstSignin(boolean userFirstSignin) {
        isUserFirstSignin = userFirstSignin;
    }

    public OnboardingState getOnboardingState() {
        return onboardingState;
    }

    public void setOnboardingState(OnboardingState onboardingState) {
        this.onboardingState = onboardingState;
    }

    /**
     * Reads the overlay flag from the private preferences file. It returns false if the flag was
     * never written.
     */
    public static boolean isDashboardOverLayshown(Context context) {
        SharedPreferences commentsLoadedNotice = context.getSharedPreferences(getSharedPreferencesId(), Context.MODE_PRIVATE);
        return commentsLoadedNotice.getBoolean(OverLayShown, false);
    }

    /**
     * apply() writes to disk in the background, but it updates the in-memory preferences at once,
     * so an immediate isDashboardOverLayshown call already sees the new value.
     */
    public static void DashboardOverLayshown(boolean flag, Context context) {
        SharedPreferences commentsLoadedNotice = context.getSharedPreferences(getSharedPreferencesId(), Context.MODE_PRIVATE);
        commentsLoadedNotice.edit().putBoolean(OverLayShown, flag).apply();

    }

    public boolean getMember_can_invite() {
        return member_can_invite != 0;

    }

    public void setMember_can_invite(Integer member_can_invite) {
        this.member_can_invite = member_can_invite;
    }

    /**
     * Ignores this instance and uses the LoginData held by LoginInformation. It returns true when
     * none is set. Otherwise it unboxes that object's member_can_invite, which therefore must be
     * non-null.
     */
    public boolean canMemberInvite() {

        return LoginInformation.getCurrentLoginData() != null ? LoginInformation.getCurrentLoginData().getMember_can_invite() : true;
    }

    /**
     * Replaces a null account_key, such as one from a JSON null or the setter, with an empty
     * string in the field itself, so this getter never returns null.
     */
    public String getAccount_key() {

        if(account_key == null){
            account_key = "";
        }
        return account_key;
    }

    public void setAccount_key(String account_key) {
        this.account_key = account_key;
    }


    public boolean getCanUserCreateAckPosts() {
        return (canUserCreateAckPosts == 1);
    }

    public void setCanUserCreateAckPosts(int canUserCreateAckPosts) {
        this.canUserCreateAckPosts = canUserCreateAckPosts;
    }

    public PinPostApi getPinPostApi() {
        return pinPostApi;
    }

    public void setPinPostApi(PinPostApi pinPostApi) {
        this.pinPostApi = pinPostApi;
    }

}
