package com.synodor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.CookieManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.SplashActivity;
import com.synodor.android.StandIns;
import com.synodor.android.managers.AppSessionManager;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;
import com.synodor.android.ui.pinpost.PinPostFragment;
import com.synodor.android.ui.ptclbot.PtclChatBotFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

/**
 * The app's web screens, reached from their entries against the stand-ins: SSO and sign-up from
 * the login screen (their pages' JS bridge called as the pages call it), and the drawer's What's
 * new, Help Videos and bot rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebScreensTest {
    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
        servers.pointAppAt(RuntimeEnvironment.getApplication());
        // As the app does when its server setting changes (an earlier test's logout reset it in this process).
        com.synodor.android.util.Config.getConfig(true);
        AppDriver.hostServices(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            // The app keeps its session in singletons for the life of the process: the user logs out.
            ConvoInstanceFactory.getInstance(app.get()).getAppSessionManager().logout();
            AppDriver.waitWhileTimePasses(() -> false, 500);
            app.pause().stop().destroy();
        }
        servers.stop();
    }

    /**
     * The SSO button opens the app host's SSO page; once the page's web sign-in has set its session
     * cookie, its SSOLoginSuccess call signs the app in with sso=1 and that cookie.
     */
    @Test
    public void ssoPageSignsInWithItsSessionCookie() throws Exception {
        ConvoMain main = launchToLogin();
        main.findViewById(R.id.button_sso_sign_in).performClick();
        WebView page = shownPage(main);
        String url = servers.host() + "/app/login/?ct=an&mv=3#state=sso&";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        webSignIn(url, "bob@example.com", "bob123");
        ((ConvoSignupWebViewFragment.JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android"))
                .SSOLoginSuccess("1001", "bob@example.com");
        AppSessionManager session = ConvoInstanceFactory.getInstance(main).getAppSessionManager();
        assertTrue(AppDriver.waitWhileTimePasses(session::isLoggedIn, 20000));
        assertTrue(session.isSSoLogin());
        assertEquals("102", LoginInformation.getCurrentLoginData().getUser().getUserId());
    }

    /**
     * The sign-up tab with the network's alias opens the network's sign-up page; when the page has
     * signed the member in on the web, its signUpCompelete call signs the app in with the page's
     * remember-me cookie.
     */
    @Test
    public void signUpPageSignsInWithItsRememberMeCookie() throws Exception {
        ConvoMain main = launchToLogin();
        main.findViewById(R.id.top_sign_up_button).performClick();
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        ((TextView) main.findViewById(R.id.edit_user_email)).setText("harbor");
        main.findViewById(R.id.button_sign_up).performClick();
        WebView page = shownPage(main);
        assertEquals(servers.host() + "/app/signup?a=1001", shadowOf(page).getLastLoadedUrl());

        webSignIn(servers.host() + "/cm/cm_android_v43.php", "bob@example.com", "bob123");
        ConvoSignupWebViewFragment.JavaScriptInterface bridge =
                (ConvoSignupWebViewFragment.JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android");
        bridge.setUserLoginInfo("{\"userEmail\": \"bob@example.com\", \"userAccount\": \"1001\"}");
        bridge.signUpCompelete("bob@example.com");
        AppSessionManager session = ConvoInstanceFactory.getInstance(main).getAppSessionManager();
        assertTrue(AppDriver.waitWhileTimePasses(session::isLoggedIn, 20000));
        assertFalse(session.isSSoLogin());
        assertEquals("102", LoginInformation.getCurrentLoginData().getUser().getUserId());
    }

    /**
     * A post that an administrator activated opens as the pinned post after Bob's sign-in (once his
     * default view is chosen); "go to feed" marks it viewed on the stand-in, so his next sign-in
     * carries no pinned post.
     */
    @Test
    public void activatedPostOpensPinnedAfterSignInUntilViewed() throws Exception {
        String alice = cookie("alice@example.com", "alice123");
        String note = send(alice, "PUT", "note", "{\"title\": \"Fire drill\", \"body\": \"Fire drill at 3pm, meet at dock 2.\"}");
        String id = JsonParser.parseString(note).getAsJsonObject().get("item_id").getAsString();
        send(alice, "POST", "admin/monitor-content/general", "{\"method\": \"activatePost\", \"data\": {\"resource_id\": \"" + id + "\"}}");

        app = AppDriver.signIn(servers, "bob@example.com", "bob123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.id_radio_group) != null
                && ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildCount() > 0, 20000));
        ((RadioButton) ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildAt(0)).setChecked(true);
        main.findViewById(R.id.get_started_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof PinPostFragment
                && AppDriver.texts(main).contains("Fire drill at 3pm, meet at dock 2."), 15000));
        assertTrue(loginData("bob@example.com", "bob123").has("api"));

        main.findViewById(R.id.button_goto_feed).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> !loginData("bob@example.com", "bob123").has("api"), 10000));
        assertFalse(main.getLastFragment() instanceof PinPostFragment);
    }

    /**
     * The drawer's What's new row shows the app host's announcements page and its notify toggle
     * changes the setting on the stand-in; Help Videos shows the help page, its own links in place; a
     * link no installed app opens leaves either page up; the HELP & SUPPORT bot
     * row shows the bot's page, whose photo input hands the camera a file it can write.
     */
    @Test
    public void drawerOpensWhatsNewHelpVideosAndTheBot() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));

        WebView page = openFromDrawer(main, "whats_new", FeaturesAnnouncementFragment.class, R.id.features_view);
        assertEquals(servers.host() + "/whats-new/android.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(followsUnhandledLink(page));
        TextView notify = main.findViewById(R.id.notify_me_btn);
        assertEquals("Don't notify me about updates", notify.getText().toString());
        notify.performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> loginData("alice@example.com", "alice123").get("notifyAboutNewFeatures").getAsInt() == 0, 10000));
        assertEquals("Notify me about updates", notify.getText().toString());
        main.getLastFragment().getView().findViewById(R.id.back_btn).performClick();

        page = openFromDrawer(main, "help_videos", HelpVideosFragment.class, R.id.help_videos_view);
        assertEquals(servers.host() + "/convo-help/", shadowOf(page).getLastLoadedUrl());
        assertTrue(followsUnhandledLink(page));
        assertFalse("the help site's own pages stay in the view", shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, servers.host() + "/convo-help/videos.html"));
        main.getLastFragment().getView().findViewById(R.id.back_btn).performClick();

        page = openFromDrawer(main, "ptcl_bot", PtclChatBotFragment.class, R.id.features_view);
        assertEquals(main.getString(R.string.ptcl_url), shadowOf(page).getLastLoadedUrl());

        // The bot page's photo input: the camera offered beside the picker is handed a content URI
        // of the app's FileProvider to write into (no other app can write to a file: URI in the
        // app's own files), and its picture is what the page gets.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capture);
        Uri[][] picked = new Uri[1][];
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> picked[0] = uris, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        try (OutputStream out = main.getContentResolver().openOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(3, new File(picked[0][0].getPath()).length());
    }

    /** Follows a link on the page that no installed app opens (mail, with no mail app): the page stays. */
    private static boolean followsUnhandledLink(WebView page) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        try {
            return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.com");
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        }
    }

    private static WebView openFromDrawer(ConvoMain main, String key, Class<?> shown, int webView) {
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the screen closed before slides out
        main.findViewById(R.id.settings_panel_btn).performClick();
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        int group = -1;
        for (int i = 0; i < LeftNavDrawerListAdapter.getLeftDrawerListItems().size(); i++) {
            if (key.equals(LeftNavDrawerListAdapter.getLeftDrawerListItems().get(i).getKey())) {
                group = i;
            }
        }
        int row = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        drawer.performItemClick(null, row, drawer.getItemIdAtPosition(row));
        assertTrue(shown.getSimpleName(), AppDriver.waitWhileTimePasses(() -> shown.isInstance(main.getLastFragment())
                && main.getLastFragment().isVisible(), 5000));
        return main.getLastFragment().getView().findViewById(webView);
    }

    /** SplashActivity hands on to ConvoMain, which shows the login screen (after the first-run pages). */
    private ConvoMain launchToLogin() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        app = Robolectric.buildActivity(ConvoMain.class, shadowOf(splash).getNextStartedActivity()).setup();
        ConvoMain main = app.get();
        AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.buttonSignIn) != null || main.findViewById(R.id.edit_user_email) != null, 10000);
        if (main.findViewById(R.id.buttonSignIn) != null) {
            main.findViewById(R.id.buttonSignIn).performClick();
        }
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.button_sso_sign_in) != null
                && main.findViewById(R.id.button_sso_sign_in).isShown(), 10000));
        return main;
    }

    private static WebView shownPage(ConvoMain main) {
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoSignupWebViewFragment
                && main.getLastFragment().isVisible(), 10000));
        return ((ConvoSignupWebViewFragment) main.getLastFragment()).getCwv();
    }

    /** What a web page does when its user signs in: posts the form and keeps the cookies in the WebView's store. */
    private void webSignIn(String pageUrl, String email, String password) throws Exception {
        HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(servers.host() + "/app/login/"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("email=" + email + "&password=" + password)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(reply.body(), 200, reply.statusCode());
        List<String> cookies = reply.headers().allValues("Set-Cookie");
        for (String cookie : cookies) {
            CookieManager.getInstance().setCookie(pageUrl, cookie);
        }
    }

    /** A user's session cookie from the back end's sign-in, as their own app gets it. */
    private String cookie(String email, String password) throws Exception {
        return AppDriver.session(servers, email, password);
    }

    /** The login data the back end hands a user at sign-in. */
    private JsonObject loginData(String email, String password) {
        try {
            JsonObject reply = JsonParser.parseString(AppDriver.httpSignIn(servers, email, password).body()).getAsJsonObject();
            return JsonParser.parseString(reply.get("loginData").getAsString()).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String send(String cookie, String method, String rest, String json) throws Exception {
        HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(servers.host() + "/welrelor/v3/rest/" + rest))
                .header("Cookie", cookie).header("Content-Type", "application/json")
                .method(method, HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(reply.body(), 200, reply.statusCode());
        return reply.body();
    }
}
