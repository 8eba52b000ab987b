/*
 * Hosts a sign-up flow in a WebView loaded from startingURL and exposes a JavaScript bridge, named
 * "Android", through which the page reports SSO results, cloud switches, login details and sign-up
 * completion. The WebView clients record the main view's current URL in pageUrl, and isAppPage
 * checks that URL's host against known hosts before any bridge method acts. Bridge calls arrive on
 * the WebView's own thread, so the methods that touch the view post their work to it.
 * setUserLoginInfo has to run before signUpCompelete for the stored credentials to be used;
 * signUpCompelete then logs in or falls back to the login screen through callbacks. Popup windows
 * the page opens are stacked in webViewContainer, and every WebView child of that container is
 * torn down in onDestroy.
 */
package com.synodor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.R;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.model.session.SignupLoginData;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.android.util.Config;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.MixPanelEventSender;
import com.synodor.android.util.NetworkUtil;
import com.synodor.android.util.StylesConfig;
import com.synodor.android.util.UIUtils;
import com.synodor.xmpp.XMPPLocalStore;
import com.google.gson.Gson;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jsoup.helper.StringUtil;

public class ConvoSignupWebViewFragment extends ConvoBaseFragment {
    private final String LOG_TAG = this.getClass().getName();
    /**
     * Main view; it gets the bridge and the base client in onCreateView, while setCwv swaps only
     * the reference and configures nothing.
     */
    WebView signupWebView;

    /**
     * userName, userPassword and accountId are filled by setUserLoginInfo and read by
     * signUpCompelete, which also falls back to the account name when userName is still null.
     */
    private String userName;
    private String userPassword;
    private String accountId;
    private View progressBar;
    private Button btnLogin;

    Context context;
    private TextView goto_login_tv;
    UrlLoginListener urlLoginListener;
    public ImageView logo_signup;
    LinearLayout signup_top_bars_container;

    public WebView getCwv() {
        return signupWebView;
    }

    public void setCwv(WebView cwv) {
        this.signupWebView = cwv;
    }

    /**
     * Passed to callbacks by the login button, the login text and SSOLoginError; the fallback in
     * signUpCompelete passes false instead.
     */
    private boolean isFromLoginScreen = false;

    public boolean isFromLoginScreen() {
        return isFromLoginScreen;
    }

    public void setIsFromLoginScreen(boolean isFromLoginScreen) {
        this.isFromLoginScreen = isFromLoginScreen;
    }

    public interface SignupCallbacks {
        void loginBtnPressedFromSignup(boolean isfromLoginScree);
    }

    /**
     * Null until setCallbacks is called; every call site checks for null first.
     */
    SignupCallbacks callbacks = null;

    /**
     * Read only in onCreateView to pick the button label, so it must be set before the view is
     * created.
     */
    private boolean isSsoLogin = false;

    /**
     * Loaded by onViewCreated and also one of the URLs whose host isAppPage accepts; set it before
     * the view is created.
     */
    private String startingURL = "file:///android_asset/www/index.html";
    private boolean signedUpViaSSO;
    // The page the main view shows: set on the UI thread, read by the bridge on its own thread
    private volatile String pageUrl;

    public String getStartingURL() {
        return startingURL;
    }

    public void setStartingURL(String startingURL) {
        this.startingURL = startingURL;
    }

    private RelativeLayout webViewContainer = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setInAppUiAllowed(false);
        context = getActivity();
        View rootView = inflater.inflate(R.layout.signup_webview_fragment, container, false);
        webViewContainer = rootView.findViewById(R.id.web_view_container);
        signup_top_bars_container = rootView.findViewById(R.id.signup_top_bars_container);
        goto_login_tv = rootView.findViewById(R.id.goto_login_tv);
        signupWebView = rootView.findViewById(R.id.signup_webview);
        logo_signup = rootView.findViewById(R.id.logo_signup);

        // JavaScript must be on for the bridge and the page's own scripts to run.
        signupWebView.getSettings().setJavaScriptEnabled(true);
        signupWebView.getSettings().setAllowFileAccess(true);
        signupWebView.setVerticalScrollBarEnabled(true);
        signupWebView.setHorizontalScrollBarEnabled(false);
        signupWebView.getSettings().setDomStorageEnabled(true);
        signupWebView.getSettings().setLoadWithOverviewMode(true);
        signupWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        signupWebView.setScrollbarFadingEnabled(false);
        signupWebView.getSettings().setBuiltInZoomControls(true);
        signupWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        signupWebView.getSettings().setAllowFileAccess(true);
        signupWebView.getSettings().setSupportZoom(true);
        // Without multiple-window support, the WebView would not call onCreateWindow for pages
        // that open new windows.
        signupWebView.getSettings().setSupportMultipleWindows(true);
        // The second scroll bar style call replaces the one set above, so inside overlay is the
        // style in effect.
        signupWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        StylesConfig.applyRegularFont(goto_login_tv);
        // A static flag from the login fragment picks the themed bar colour and logo; if loading
        // the white logo throws, the default logo is shown instead.
        if (ConvoLoginFragment.isHNM) {
            signup_top_bars_container.setBackgroundColor(ContextCompat.getColor(context, R.color.themecolorhrm));
            try {
                Drawable logoWhite = ContextCompat.getDrawable(context, R.drawable.hnmlogowhite);
                logo_signup.setImageDrawable(logoWhite);
            } catch (Exception e) {
                e.printStackTrace();
                Drawable signup_page = ContextCompat.getDrawable(context, R.drawable.logo_signup);
                logo_signup.setImageDrawable(signup_page);

            }
        } else {
            signup_top_bars_container.setBackgroundColor(ContextCompat.getColor(context, R.color.convo_blue));
            Drawable signup_page = ContextCompat.getDrawable(context, R.drawable.logo_signup);
            logo_signup.setImageDrawable(signup_page);
        }

        signupWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(getContext());
                newWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                newWebView.setWebChromeClient(this);
                WebSettings webSettings = newWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                newWebView.setWebViewClient(new SignUpWebViewClient());
                webViewContainer.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                // Removes the top child of the container, whatever window argument is passed, so
                // it relies on the closing window being the one added last.
                webViewContainer.removeViewAt(webViewContainer.getChildCount() - 1);
            }
        });

        signupWebView.setWebViewClient(new SignUpWebViewClient());

        progressBar = rootView.findViewById(R.id.loading_page_progress);

        btnLogin = rootView.findViewById(R.id.top_bar_sign_in_btn);
        // The label is chosen once here; changing isSsoLogin later does not update it.
        if (isSsoLogin) {
            btnLogin.setText("Don't use SSO");
        } else {
            btnLogin.setText("Log in");
        }

        // Clears the stored SSO flag; when no one is logged in it closes this fragment and hands
        // control to the login screen, otherwise it logs the session out.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanelEventSender.sendSignUpInTapEvent("Tap Login");
                AppSessionManager lSessionManager = ConvoInstanceFactory.getInstance(context).getAppSessionManager();
                lSessionManager.removeIsSsoLogin();
                if (!lSessionManager.isLoggedIn()) {
                    finish();
                    if (callbacks != null)
                        callbacks.loginBtnPressedFromSignup(isFromLoginScreen);
                } else {
                    lSessionManager.logout();
                }
            }
        });

        // Same flow as the login button but sends no analytics event.
        goto_login_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSessionManager lSessionManager = ConvoInstanceFactory.getInstance(context).getAppSessionManager();
                lSessionManager.removeIsSsoLogin();
                if (!lSessionManager.isLoggedIn()) {
                    finish();
                    if (callbacks != null)
                        callbacks.loginBtnPressedFromSignup(isFromLoginScreen);
                } else {
                    lSessionManager.logout();
                }

            }
        });

        // The page reaches these methods as window.Android.methodName.
        signupWebView.addJavascriptInterface(new ConvoSignupWebViewFragment.JavaScriptInterface(), "Android");
        // Replaces the client set above, so the main view uses the base client, which tracks
        // pageUrl and the progress bar without intercepting navigation; popup windows get
        // SignUpWebViewClient.
        signupWebView.setWebViewClient(new ConvoSignupWebViewFragment.BaseSignUpWebViewClient());
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Seeded before the load so isAppPage has a host to check before the first onPageStarted.
        pageUrl = startingURL;
        signupWebView.loadUrl(startingURL);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Throws if the fragment is no longer attached to an activity.
        Window window = Objects.requireNonNull(getActivity()).getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Walks the container's children and destroys each WebView, covering popups opened through
        // onCreateWindow; the views stay in the container.
        for (int count = 0; count < webViewContainer.getChildCount(); count++) {
            // Get the next child using its index from the ViewGroup
            View child = webViewContainer.getChildAt(count);
            if (child == null) {
                continue;
            }
            if (child instanceof WebView) {
                WebView wv = (WebView) child;
                wv.setTag(null);
                wv.clearHistory();
                wv.removeAllViews();
                wv.clearView();
                wv.destroy();
            }
        }
    }

    @Override
    public boolean isInAppSoundAllowed() {
        return false;
    }

    @Override
    public boolean isBottomBarAllowed() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * The empty body means nothing happens here on back.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private class SignUpWebViewClient extends BaseSignUpWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation in a popup is loaded in that same view; returning true stops the
            // WebView from handling the URL itself.
            view.loadUrl(url);
            return true;
        }
    }

    private class BaseSignUpWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Every finished load hides the bar, including loads in popups, since they share this
            // client.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Only the main view updates pageUrl, so pages inside popups never change what
            // isAppPage accepts.
            if (view == signupWebView) {
                pageUrl = url;
            }
            // tel: links open the dialer; a URL containing mailto: anywhere opens a mail app and
            // stops the main view's load, even when the event came from a popup. The bar is shown
            // afterwards in every case.
            if (url.startsWith("tel:")) {
                Intent dialer = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(dialer);
            } else if (url.contains("mailto:")) {
                Intent intent_email = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent_email);
                signupWebView.stopLoading();
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load also hides the bar so it does not spin forever.
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setIsSsoLogin(boolean isSsoLogin) {
        this.isSsoLogin = isSsoLogin;
    }

    public SignupCallbacks getCallbacks() {
        return callbacks;
    }

    public void setCallbacks(SignupCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface UrlLoginListener {
        void doAutoLoginWithAccountId(String accountId);

        void demandPasswordForAccountId(String accountId);
    }

    public void setUrlLoginListener(UrlLoginListener listener) {
        this.urlLoginListener = listener;
    }

    /**
     * The bridge acts only for a page on one of the app's own hosts: the page it was opened on, the
     * app server setting, and the sign-up and SSO URLs with the strings they fall back to.
     */
    private boolean isAppPage() {
        // Hosts are compared without regard to letter case, so a known URL whose host differs only
        // in capitals still matches. A null pageUrl, a null host or a null known entry never
        // matches, and getCurrentLoginResponse must return an object for this to run.
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        LoginResponse.LoginFailureData urls = LoginInformation.getCurrentLoginResponse().getLogInFailureData();
        for (String known : new String[]{startingURL, Config.getConfig().domain, urls.getExternalSignUpUrlPrefix1(context),
                urls.getExternalSignUpUrlPrefix2(context), urls.getSSOSignInUrl1(context)}) {
            if (host != null && known != null && host.equalsIgnoreCase(Uri.parse(known).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each annotated method can be called from page script and runs on the bridge thread rather
     * than the UI thread.
     */
    public class JavaScriptInterface {

        @JavascriptInterface
        public void SSOLoginSuccess(String user, String email) {
            // Checked on the bridge thread; the cookie read and the session calls are then posted
            // to the view's thread. The order is updateAuCookie, then ssoLogin with the cookie for
            // the current URL, then signUpCompleted. signUpCompelete also calls this directly with
            // accountId as user and the account name as email.
            if (!isAppPage() || !isVisible()) {
                return;
            }
            signupWebView.post(() -> {
                String cookie = CookieManager.getInstance().getCookie(signupWebView.getUrl());
                signupWebView.getUrl();

                AppSessionManager sessionManager = ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager();
                if (sessionManager != null) {
                    sessionManager.updateAuCookie(true);
                    sessionManager.ssoLogin(email, user, cookie);
                    sessionManager.signUpCompleted(email);
                }
            });
        }

        @JavascriptInterface
        public void switchCloud(String xmpp_server_enabled, String cloud_name, String xmpp_server_port, String xmpp_server_domain, String xmpp_server_host, String app_server_host, String feed_server_host, String cm_and_php_ur, String cm_and_php_port, String bosh_server_host, String welrelor_link_prefix) {
            // Only the host check runs on the bridge thread; visibility is checked after the post,
            // on the UI thread.
            if (!isAppPage()) {
                return;
            }
            signupWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (!isVisible()) {
                        return;
                    }
                    // Builds fresh failure data from the page's strings; Integer.parseInt throws
                    // NumberFormatException for a non-numeric port before anything is stored.
                    LoginResponse.LoginFailureData loginFailureData = new LoginResponse.LoginFailureData();

                    loginFailureData.setXmppServerPort(Integer.parseInt(xmpp_server_port));
                    loginFailureData.setXmppServerDomain(xmpp_server_domain);
                    loginFailureData.setXmppServerHost(xmpp_server_host);
                    loginFailureData.setAppServerHost(app_server_host);
                    loginFailureData.setFeedServerHost(feed_server_host);
                    loginFailureData.setCmPhpUr(cm_and_php_ur);
                    loginFailureData.setBosh_server_host(bosh_server_host);
                    loginFailureData.setWelrelorLinkPrefix(welrelor_link_prefix);

                    // The data is saved to preferences and made current before
                    // Config.getConfig(true) and resetCloudUrls are called.
                    LoginUrlsPrefrence.setLoginFailureData(context, loginFailureData);
                    LoginInformation.getCurrentLoginResponse().setLogInFailureData(loginFailureData);

                    Config.getConfig(true);
                    XMPPLocalStore store = XMPPLocalStore.getXMPPLocalStore(context);
                    store.resetCloudUrls(context);
                }
            });

        }


        @JavascriptInterface
        public void SSOLoginError(String message) {
            // The toast appears only while the fragment is visible, but the fragment closes and
            // the login callback runs either way.
            if (!isAppPage()) {
                return;
            }
            if (isVisible()) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
            finish();
            if (callbacks != null)
                callbacks.loginBtnPressedFromSignup(isFromLoginScreen);
        }

        @JavascriptInterface
        public void switchToNativeLogin(String authType, String accountId) {
            if (!isAppPage()) {
                return;
            }

            if(urlLoginListener != null) {
                if (authType.equals("auto_submit")) {
                    urlLoginListener.doAutoLoginWithAccountId(accountId);
                } else if (authType.equals("focus_to_password")) {
                    urlLoginListener.demandPasswordForAccountId(accountId);
                }
            }
            finish();
        }

        @JavascriptInterface
        public void getSessionCookieAndroid(String cookie) {
        }

        @JavascriptInterface
        public void setUserLoginInfo(String info) {
            if (!isAppPage()) {
                return;
            }
            // The payload carries the user's password, so it is not logged
            Log.d("SIGNUP: setUserLoginInfo: ", "login info received");
            Gson gson = JSONParserUtils.getSpecialGsonParser();
            SignupLoginData loginData = gson.fromJson(info, SignupLoginData.class);
            userName = loginData.userEmail;
            userPassword = loginData.userPassword;
            accountId = loginData.userAccount;
            signedUpViaSSO = loginData.signedUpViaSSO;
        }

        @JavascriptInterface
        public void signUpCompelete(String userAccountName) {
            if (!isAppPage()) {
                return;
            }
            Log.d("SIGNUP: signUpCompelete: ", userAccountName);
            if (userName == null) {
                userName = userAccountName;
            }
            if (signedUpViaSSO) {
                SSOLoginSuccess(accountId, userAccountName);
            } else {
                AppSessionManager lLoginSession = ConvoInstanceFactory.getInstance(getActivity()).getAppSessionManager();
                // The cookie URL is domain followed directly by serverURL, with nothing added
                // between them.
                String dobShowCookie = Config.getConfig().domain + Config.getConfig().serverURL;
                String cookie = CookieManager.getInstance().getCookie(dobShowCookie);
                Set<String> cookies = new HashSet<>();
                cookies.add("rmc");
                cookies.add("PHPSESSID");
                cookies.add("fsi");
                cookies.add("sid");
                cookies.add("au");

                Map<String, String> cookieMap = new HashMap<>();
                if (!TextUtils.isEmpty(cookie)) {
                    // Each kept entry keeps its whole name=value text. For example, "rmc=abc;
                    // sid=1; x=2" gives rmc to "rmc=abc" and sid to "sid=1", while x is dropped;
                    // values containing '=' stay intact because only the name is split off.
                    String[] parts = cookie.split(";");
                    for (String part : parts) {
                        String trimmed = part.trim();
                        if (StringUtil.isBlank(trimmed)) {
                            continue;
                        }
                        String[] splitPart = trimmed.split("=");
                        String key = splitPart[0].trim();
                        if (cookies.contains(key)) {
                            cookieMap.put(key, trimmed);
                        }
                    }
                }

                String rmcCookie = cookieMap.get("rmc");
                // Login needs a non-blank user name plus either a password or an rmc cookie.
                if (!StringUtil.isBlank(userName) && (!StringUtil.isBlank(userPassword) || !StringUtil.isBlank(rmcCookie))) {
                    // Reset the cookie manager

                    ((java.net.CookieManager) java.net.CookieManager.getDefault()).getCookieStore().removeAll();

                    if (!TextUtils.isEmpty(rmcCookie)) {
                        // The list holds rmc first and then every kept cookie, so rmc appears
                        // twice; all of them are offered to the default cookie handler as
                        // Set-cookie headers for the domain root.
                        List<String> copy = new ArrayList<>();
                        copy.add(rmcCookie);
                        copy.addAll(cookieMap.values());
                        Map<String, List<String>> cookiesMap = new HashMap<>();
                        cookiesMap.put("Set-cookie", copy);
                        try {
                            java.net.CookieManager.getDefault().put(new URI(Config.getConfig().domain+"/"), cookiesMap);
                        } catch (Exception e) {
                            // If building the URI or storing the cookies throws, rmc is handed to
                            // NetworkUtil and marked as not yet consumed.
                            NetworkUtil.setLocalRmcConsumed(false);
                            NetworkUtil.setRmcCookie(rmcCookie);

                        }
                        // Saves the email and rmc to disk before logging in; the password passed
                        // may be blank when rmc is present.
                        lLoginSession.saveUserEmail(userName);
                        lLoginSession.updateRmcCookieOnDisk(rmcCookie);
                        lLoginSession.login(userName, userPassword, false);
                    } else {
                        lLoginSession.login(userName, userPassword, false);
                    }
                    lLoginSession.signUpCompleted(userAccountName);

                } else {
                    // Without credentials, the account name is saved as the email when it is
                    // present. The fragment then closes on the UI thread and routes to the login
                    // screen with false.
                    if (!StringUtil.isBlank(userAccountName)) {
                        lLoginSession.saveUserEmail(userAccountName);
                    }
                    UIUtils.safeRunOnUiThread(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                            if (callbacks != null)
                                callbacks.loginBtnPressedFromSignup(false);
                        }
                    });
                }
            }

        }
    }

}
