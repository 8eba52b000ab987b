/*
 * Gson model of the sign-in reply. The top-level fields carry session, content and error strings.
 * The nested LoginFailureData carries server endpoints, MFA methods, and password and usage-policy
 * state. Most LoginFailureData getters take a Context and return the JSON value when it is
 * non-empty, otherwise a bundled string resource, so a missing or empty value resolves to a
 * default. The URL builders derive from appServerHost by appending a fixed path, and each falls
 * back to its own resource when the host is empty. MFAMethod and UsagePolicyInfo are plain nested
 * records read from inside LoginFailureData.
 */
package com.synodor.android.model.session;

import android.content.Context;
import android.text.TextUtils;

import com.synodor.android.R;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.model.security.PasswordPolicyConstraint;
import com.synodor.android.util.Config;
import com.synodor.android.util.UrlUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Fields initialised to "" read as empty rather than null when their key is absent, because Gson
 * runs the implicit no-arg constructor and overwrites only keys present in the JSON; fields
 * without an initialiser, such as views, cookie, message and bosh_host, stay null in that case.
 */
public class LoginResponse extends ConvoObject {
    public static int SIGN_IN_ERROR_USE_MFA = 1018;
    public static int SIGN_IN_ERROR_SETUP_MFA = 1019;
    public static int SIGN_IN_ERROR_WRONG_MFA_CODE = 1020;
    @SerializedName("ver")
    public String ver = "";
    @SerializedName("bcp")
    public String bcp = "";
    @SerializedName("views")
    public String views;
    @SerializedName("rsver")
    public String rsver = "";
    @SerializedName("isver")
    public String isver = "";
    @SerializedName("awsd")
    public String awsd = "";
    @SerializedName("dev")
    public String dev = "";
    @SerializedName("loginData")
    public String loginData = "";
    @SerializedName("usersData")
    public String usersData;
    @SerializedName("isLoggedIn")
    public String isLoggedIn = "";
    @SerializedName("hasUsers")
    public String hasUsers = "";
    @SerializedName("hasGroups")
    public String hasGroups = "";
    @SerializedName("hasDefaultPublishToItems")
    public String hasDefaultPublishToItems = "";
    @SerializedName("groupsData")
    public String groupsData;
    @SerializedName("feedData")
    public String feedData = "";
    @SerializedName("hasJS")
    public String hasJS = "";
    @SerializedName("jscode")
    public String jscode = "";
    @SerializedName("templates")
    public String templates = "";
    @SerializedName("css")
    public String css = "";
    @SerializedName("appSessId")
    public String appSessId = "";
    @SerializedName("feedSessId")
    public String feedSessId = "";
    @SerializedName("debug")
    public String debug = "";
    @SerializedName("cookie")
    public String cookie;
    @SerializedName("message")
    public String message;
    @SerializedName("xmpp_host")
    public String xmpp_host = "";
    @SerializedName("xmpp_domain")
    public String xmpp_domain = "";

    @SerializedName("bosh_host")
    public String bosh_host;

    @SerializedName("login_url")
    public String loginUrl;

    @SerializedName("idp_url")
    public String idpUrl;

    /**
     * Boxed Boolean, so it is null when the key is absent; unboxing it without a null check throws
     * NullPointerException, and the same holds for cannotLoginUsingCurrentMethod below.
     */
    @SerializedName("loginThroughSso")
    public Boolean loginThroughSso;

    @SerializedName("signup_app_version")
    public String signup_app_version;

    @SerializedName("cannot_login_using_current_method")
    public Boolean cannotLoginUsingCurrentMethod;

    /**
     * Primitive int, so an absent key leaves 0, which cannot be told apart from an explicit 0 in
     * the response.
     */
    @SerializedName("signInResponseErrorCode")
    public int signInResponseErrorCode;

    @SerializedName("additionalInfo")
    public AdditionalInfo additionalInfo;

    public LoginFailureData getLogInFailureData() {
        return logInFailureData;
    }

    public void setLogInFailureData(LoginFailureData logInFailureData) {
        this.logInFailureData = logInFailureData;
    }

    @SerializedName("logInFailureData")
    public LoginFailureData logInFailureData;

    @SerializedName("appUpdateInfo")
    public AppUpdateInfo appUpdateInfo;

    @Expose
    @SerializedName("password_reset_version")
    private String passwordResetVersion;

    /**
     * Splits awsd on "/" and returns the third segment, or null when there are fewer than three.
     * For example, "a/b/c" gives "c", and "/x/y" gives "y" because the leading slash yields an
     * empty first segment. "a/b/" gives null because String.split drops trailing empty strings,
     * leaving two. awsd must be non-null; its "" default splits into one segment and so returns
     * null.
     */
    public String getVersion() {
        String[] splits = awsd.split("/");
        if (splits.length > 2) {
            return splits[2];
        }
        return null;
    }

    public String getFeedData() {
        return feedData;
    }

    /**
     * Endpoint and account-state block; most of its private fields are read through Context-taking
     * getters that substitute string resources for empty values.
     */
    public static class LoginFailureData {
        @SerializedName("usage_policy_info")
        private UsagePolicyInfo usagePolicyInfo;

        @Expose
        @SerializedName("isver")
        public String isver;

        @Expose
        @SerializedName("rsver")
        public String rsver;

        /**
         * Null when the key is absent; getDefaultMFAMethod checks for that before iterating.
         */
        @SerializedName("mfa_methods")
        private List<MFAMethod> mfaMethods;
        @SerializedName("password_policy_constraints")
        private List<PasswordPolicyConstraint> passwordPolicyConstraints;
        /**
         * Integer flags, like forcePasswordReset below, that read 0 when their key is absent.
         */
        @SerializedName("password_expired")
        private int passwordExpired;

        @Expose
        @SerializedName("xmpp_server_host")
        private String xmppServerHost;
        @Expose
        @SerializedName("bosh_server_host")
        private String bosh_server_host;
        /**
         * 0 marks the port as unset; see getXmppServerPort.
         */
        @Expose
        @SerializedName("xmpp_server_port")
        private int xmppServerPort;
        @Expose
        @SerializedName("xmpp_server_domain")
        private String xmppServerDomain;
        @Expose
        @SerializedName("app_server_host")
        private String appServerHost;
        @Expose
        @SerializedName("feed_server_host")
        private String feedServerHost;
        @Expose
        @SerializedName("cm_and_php_ur")
        private String cmPhpUr;
        @Expose
        @SerializedName("welrelor_link_prefix")
        private String welrelorLinkPrefix;

        @Expose
        @SerializedName("convo_call_domain")
        public String convo_call_domain;

        @Expose
        @SerializedName("convo_call_room_url")
        public String convo_call_room_url;

        /**
         * Returns the JSON value unless it is null or empty (TextUtils.isEmpty covers both), in
         * which case the web_room resource is used. The public field itself is left unchanged, so
         * direct field reads still see the raw value.
         */
        public String getConvo_call_domain(Context context) {
            if (TextUtils.isEmpty(convo_call_domain)) {
                return context.getResources().getString(R.string.web_room);
            }
            return convo_call_domain;
        }

        public void setConvo_call_domain(String ConvoCallDomain) {
            this.convo_call_domain = ConvoCallDomain;
        }

        /**
         * Same fallback pattern, using the kurento_room resource when the field is null or empty.
         */
        public String getConvo_call_room_url(Context context) {
            if (TextUtils.isEmpty(convo_call_room_url)) {
                return context.getResources().getString(R.string.kurento_room);
            }
            return convo_call_room_url;
        }

        public void setConvo_call_room_url(String ConvoCallRoomUrl) {
            this.convo_call_room_url = ConvoCallRoomUrl;
        }

        @SerializedName("force_password_reset")
        private int forcePasswordReset;

        public String getXmppServerHost(Context context) {
            if (TextUtils.isEmpty(xmppServerHost)) {
                return context.getResources().getString(R.string.xmpp_server_host);
            }
            return xmppServerHost;
        }

        public void setXmppServerHost(String xmppServerHost) {
            this.xmppServerHost = xmppServerHost;
        }

        /**
         * Falls back to the xmpp_server_host resource, the same default as getXmppServerHost, not
         * a separate BOSH resource.
         */
        public String getBosh_server_host(Context context) {
            if (TextUtils.isEmpty(bosh_server_host)) {
                return context.getResources().getString(R.string.xmpp_server_host);
            }
            return bosh_server_host;
        }

        public void setBosh_server_host(String bosh_server_host) {
            this.bosh_server_host = bosh_server_host;
        }

        /**
         * Treats 0 as missing and parses the xmpp_server_port resource with Integer.parseInt,
         * which throws NumberFormatException if that resource is not a decimal integer; the int
         * result is boxed to Integer.
         */
        public Integer getXmppServerPort(Context context) {
            if (xmppServerPort == 0) {
                return Integer.parseInt(context.getResources().getString(R.string.xmpp_server_port));
            }
            return xmppServerPort;
        }

        public void setXmppServerPort(int xmppServerPort) {
            this.xmppServerPort = xmppServerPort;
        }

        public String getXmppServerDomain(Context context) {
            if (TextUtils.isEmpty(xmppServerDomain)) {
                return context.getResources().getString(R.string.xmpp_server_domain);
            }
            return xmppServerDomain;
        }

        public void setXmppServerDomain(String xmppServerDomain) {
            this.xmppServerDomain = xmppServerDomain;
        }

        /**
         * appServerHost also drives every URL builder below and isNull, so changing how it is
         * stored affects all of them.
         */
        public String getAppServerHost(Context context) {
            if (TextUtils.isEmpty(appServerHost)) {
                return context.getResources().getString(R.string.app_server_host);
            }
            return appServerHost;
        }

        public void setAppServerHost(String appServerHost) {
            this.appServerHost = appServerHost;
        }

        public String getFeedServerHost(Context context) {
            if (TextUtils.isEmpty(feedServerHost)) {
                return context.getResources().getString(R.string.feed_server_host);
            }
            return feedServerHost;
        }

        public void setFeedServerHost(String feedServerHost) {
            this.feedServerHost = feedServerHost;
        }

        public String getCmPhpUr(Context context) {
            if (TextUtils.isEmpty(cmPhpUr)) {
                return context.getResources().getString(R.string.cm_php_url);
            }
            return cmPhpUr;
        }

        public void setCmPhpUr(String cmPhpUr) {
            this.cmPhpUr = cmPhpUr;
        }

        public String getWelrelorLinkPrefix(Context context) {
            if (TextUtils.isEmpty(welrelorLinkPrefix)) {
                return context.getResources().getString(R.string.welrelor_link_prefix);
            }
            return welrelorLinkPrefix;

        }

        public void setWelrelorLinkPrefix(String welrelorLinkPrefix) {
            this.welrelorLinkPrefix = welrelorLinkPrefix;
        }

        /**
         * Prefix1 and Prefix2 both return appServerHost + "/login" when a host is present and
         * differ only in the resource used when it is empty; for example, host "H" gives "H/login"
         * from either method.
         */
        public String getExternalLoginUrlPrefix1(Context context) {
            if (TextUtils.isEmpty(appServerHost)) {
                return context.getResources().getString(R.string.external_login_url_prefix_1);
            }
            return appServerHost + "/login";
        }

        public String getExternalLoginUrlPrefix2(Context context) {
            if (TextUtils.isEmpty(appServerHost)) {
                return context.getResources().getString(R.string.external_login_url_prefix_2);
            }
            return appServerHost + "/login";
        }

        /**
         * Like the login prefixes, both sign-up variants append "/app/signup" to a present host
         * and differ only in their fallback resource.
         */
        public String getExternalSignUpUrlPrefix1(Context context) {
            if (TextUtils.isEmpty(appServerHost)) {
                return context.getResources().getString(R.string.external_signup_url_prefix_1);
            }
            return appServerHost + "/app/signup";
        }

        public String getExternalSignUpUrlPrefix2(Context context) {

            if (TextUtils.isEmpty(appServerHost)) {
                return context.getResources().getString(R.string.external_signup_url_prefix_2);
            }
            return appServerHost + "/app/signup";
        }

        /**
         * Appends a fixed login path, including its query and fragment, directly to the host with
         * no separator handling, so a host ending in "/" produces a doubled slash.
         */
        public String getSSOSignInUrl1(Context context) {
            if (TextUtils.isEmpty(appServerHost)) {
                return context.getResources().getString(R.string.sso_sign_in_url_1);
            }
            return appServerHost + "/app/login/?ct=an&mv=3#state=sso&";
        }

        /**
         * The appended path contains a %1$s placeholder that is returned unformatted, so the
         * result must go through String.format with one argument before use.
         */
        public String getSSOSignInUrl2(Context context) {
            if (TextUtils.isEmpty(appServerHost)) {
                return context.getResources().getString(R.string.sso_sign_in_url_2);
            }
            return appServerHost + "/app/login/?ct=an&mv=3&a=%1$s#state=sso&";
        }

        /**
         * This method and getHelpVideosUrl below follow the same rule: host plus a fixed page
         * path, or the method's own resource when the host is empty.
         */
        public String getFeatureAnnouncementUrl(Context context) {
            if (TextUtils.isEmpty(appServerHost)) {
                return context.getResources().getString(R.string.features_announcement_url);
            }
            return appServerHost + "/whats-new/android.html";
        }


        public String getHelpVideosUrl(Context context) {
            if (TextUtils.isEmpty(appServerHost)) {
                return context.getResources().getString(R.string.help_videos_url);
            }
            return appServerHost + "/convo-help/";
        }

        /**
         * When appServerHost is empty and context is non-null, the base is
         * Config.getConfig().domain; otherwise it is appServerHost. In either branch, the
         * web_socket_con resource is formatted with UrlUtils.getUrlFirstPart of the chosen base
         * and appended to that base. The second branch dereferences context as well, so callers
         * must pass a non-null Context.
         */
        public String getLocationTrackingSocketUrl(Context context) {
            if (TextUtils.isEmpty(appServerHost) && context != null) {
                return Config.getConfig().domain +
                        context.getResources().getString(R.string.web_socket_con, UrlUtils.getUrlFirstPart(Config.getConfig().domain));
            }
            return appServerHost +
                    context.getResources().getString(R.string.web_socket_con, UrlUtils.getUrlFirstPart(appServerHost));
        }

        public List<MFAMethod> getMfaMethods() {
            return mfaMethods;
        }

        public void setMfaMethods(List<MFAMethod> mfaMethods) {
            this.mfaMethods = mfaMethods;
        }

        /**
         * Returns the first entry in list order whose isDefault is exactly 1. It returns null when
         * the list is null, empty or has no such entry, so callers must handle a null result.
         */
        public MFAMethod getDefaultMFAMethod() {
            if (this.mfaMethods != null) {
                for (MFAMethod mfaMethod : this.mfaMethods) {
                    if (mfaMethod.getIsDefault() == 1) {
                        return mfaMethod;
                    }
                }
            }
            return null;
        }

        public int getPasswordExpired() {
            return passwordExpired;
        }

        public void setPasswordExpired(int passwordExpired) {
            this.passwordExpired = passwordExpired;
        }

        public int getForcePasswordReset() {
            return forcePasswordReset;
        }

        public void setForcePasswordReset(int forcePasswordReset) {
            this.forcePasswordReset = forcePasswordReset;
        }

        public UsagePolicyInfo getUsagePolicyInfo() {
            return usagePolicyInfo;
        }

        public void setUsagePolicyInfo(UsagePolicyInfo usagePolicyInfo) {
            this.usagePolicyInfo = usagePolicyInfo;
        }

        public List<PasswordPolicyConstraint> getPasswordPolicyConstraints() {
            return passwordPolicyConstraints;
        }

        public void setPasswordPolicyConstraints(List<PasswordPolicyConstraint> passwordPolicyConstraints) {
            this.passwordPolicyConstraints = passwordPolicyConstraints;
        }

        /**
         * Checks only for null, so an empty appServerHost makes this false even though the getters
         * above treat empty as missing; for example, "" gives isNull() false while
         * getAppServerHost returns the resource.
         */
        public boolean isNull() {
            return appServerHost == null;
        }

        /**
         * One second-factor entry; method is expected to hold one of the four constants below, and
         * the is* helpers compare against it.
         */
        public static class MFAMethod extends ConvoObject {

            public static final String AUTH_APP = "AUTH_APP";
            public static final String V_SMS = "V_SMS";
            public static final String SMS = "SMS";
            public static final String V_EMAIL = "V_EMAIL";

            @SerializedName("device_id")
            private String deviceId;


            @SerializedName("phone_number")
            private String phoneNumber;

            @SerializedName("method")
            private String method;

            /**
             * 1 marks the default entry for getDefaultMFAMethod; any other value, including the 0
             * left by an absent key, does not.
             */
            @SerializedName("is_default")
            private int isDefault;

            public String getDeviceId() {
                return deviceId;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public String getPhoneNumber() {
                return phoneNumber;
            }

            public void setPhoneNumber(String phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            public String getMethod() {
                return method;
            }

            public void setMethod(String method) {
                this.method = method;
            }

            public int getIsDefault() {
                return isDefault;
            }

            public void setIsDefault(int isDefault) {
                this.isDefault = isDefault;
            }


            /**
             * Each helper calls equals on the constant rather than on method, so a null method
             * yields false instead of throwing.
             */
            public boolean isSms() {
                return SMS.equals(method);
            }

            public boolean isAuthApp() {
                return AUTH_APP.equals(method);
            }

            public boolean isV_SMS() {
                return V_SMS.equals(method);
            }

            public boolean isV_EMAIL() {
                return V_EMAIL.equals(method);
            }
        }

        /**
         * Usage-policy text and state; needToAcceptUsagePolicy and usagePolicyRevision are ints
         * that read 0 when absent, and the strings read null.
         */
        public static class UsagePolicyInfo extends ConvoObject {
            @SerializedName("usage_policy_title")
            private String usagePolicyTitle;
            @SerializedName("usage_policy_text")
            private String usagePolicyText;
            @SerializedName("need_to_accept_usage_policy")
            private int needToAcceptUsagePolicy;
            @SerializedName("usage_policy_revision")
            private int usagePolicyRevision;

            public String getUsagePolicyTitle() {
                return usagePolicyTitle;
            }

            public void setUsagePolicyTitle(String usagePolicyTitle) {
                this.usagePolicyTitle = usagePolicyTitle;
            }

            public String getUsagePolicyText() {
                return usagePolicyText;
            }

            public void setUsagePolicyText(String usagePolicyText) {
                this.usagePolicyText = usagePolicyText;
            }

            public int getNeedToAcceptUsagePolicy() {
                return needToAcceptUsagePolicy;
            }

            public void setNeedToAcceptUsagePolicy(int needToAcceptUsagePolicy) {
                this.needToAcceptUsagePolicy = needToAcceptUsagePolicy;
            }

            public int getUsagePolicyRevision() {
                return usagePolicyRevision;
            }

            public void setUsagePolicyRevision(int usagePolicyRevision) {
                this.usagePolicyRevision = usagePolicyRevision;
            }
        }
    }
}
