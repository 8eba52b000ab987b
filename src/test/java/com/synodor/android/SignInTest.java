package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.ChangePasswordFragment;
import com.synodor.android.ui.ConvoSignupWebViewFragment;
import com.synodor.android.ui.MultiFactorAuthFragment;
import com.synodor.android.ui.UsagePolicyFragment;
import com.synodor.android.ui.widget.LeftPanelSettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Sign-in paths from the login screen against the stand-ins: the multi-factor code, the forced
 * password reset, and sign-up and signing in again where the app's string defaults point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            ConvoInstanceFactory.getInstance(app.get()).getAppSessionManager().logout();
            AppDriver.waitWhileTimePasses(() -> false, 500);
            app.pause().stop().destroy();
        }
        servers.stop();
    }

    /** Carol's code screen: a wrong code is refused with its message and the screen stays; 424242 there signs her in. */
    @Test
    public void multiFactorCodeSignsIn() throws Exception {
        ConvoMain main = launchToLogin(StandIns.start());
        signIn(main, "carol@example.com", "carol123");
        enterCode(main, "111111");
        assertTrue(AppDriver.waitWhileTimePasses(() -> "The code is not correct".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertFalse(session(main).isLoggedIn());
        assertTrue(AppDriver.shown(main, MultiFactorAuthFragment.class) != null); // the code screen stays for another try

        enterCode(main, "424242");
        assertTrue(AppDriver.waitWhileTimePasses(() -> session(main).isLoggedIn(), 20000));
        assertEquals("103", LoginInformation.getCurrentLoginData().getUser().getUserId());
    }

    /**
     * Erin must reset her password at sign-in: a mistyped retype is flagged until she mends it; the new
     * password is stored and the app signs her in with it.
     */
    @Test
    public void forcedPasswordResetSignsIn() throws Exception {
        ConvoMain main = launchToLogin(StandIns.start());
        signIn(main, "erin@example.com", "erin123");
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ChangePasswordFragment.class) != null, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        ((TextView) main.findViewById(R.id.new_password)).setText("harbor789");
        AppDriver.tap(main, main.findViewById(R.id.retype_new_password));
        ((TextView) main.findViewById(R.id.retype_new_password)).setText("harbor7x9");
        assertTrue(main.findViewById(R.id.password_error).isShown());
        ((TextView) main.findViewById(R.id.retype_new_password)).setText("harbor789");
        AppDriver.tap(main, main.findViewById(R.id.new_password)); // back in the new password, no stale mismatch shows
        assertFalse(main.findViewById(R.id.password_error).isShown());
        AppDriver.tap(main, main.findViewById(R.id.password_submit));
        assertTrue(AppDriver.waitWhileTimePasses(() -> session(main).isLoggedIn(), 20000));
        assertEquals("105", LoginInformation.getCurrentLoginData().getUser().getUserId());
        assertEquals(200, AppDriver.httpSignIn(servers, "erin@example.com", "harbor789").statusCode());
    }

    /**
     * Dave must accept the usage policy at sign-in: its Agree stores the revision and signs him in.
     * His first run offers a custom default view; with the system's notifications off it ends on the
     * ask to turn them on, which Close dismisses.
     */
    @Test
    public void usagePolicyFirstRunAndNotificationsAsk() throws Exception {
        ConvoMain main = launchToLogin(StandIns.start());
        signIn(main, "dave@example.com", "dave123");
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, UsagePolicyFragment.class) != null, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        assertTrue(AppDriver.texts(main).containsAll(java.util.List.of("Usage policy", main.getString(R.string.usage_policy_agree))));
        assertFalse(main.findViewById(R.id.progress_view).isShown());
        AppDriver.screenshot(main, "usage-policy");
        java.util.List<?> screens = new java.util.ArrayList<>(main.getSupportFragmentManager().getFragments());
        android.view.View window = main.getWindow().getDecorView(); // the page's title lies over the feed's Post: the page takes the tap
        AppDriver.tap(window, AppDriver.shownView(window, R.id.new_post_btn));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        assertEquals(screens, main.getSupportFragmentManager().getFragments());
        AppDriver.tap(main, main.findViewById(R.id.agree_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> session(main).isLoggedIn(), 20000));
        assertFalse(AppDriver.httpSignIn(servers, "dave@example.com", "dave123").body().contains("usage_policy_info"));

        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.id_radio_group) != null
                && ((android.view.ViewGroup) main.findViewById(R.id.id_radio_group)).getChildCount() > 4, 20000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        assertEquals(main.getString(R.string.default_view_custom_hint),
                String.valueOf(((com.google.android.material.textfield.TextInputLayout) main.findViewById(R.id.custom_layout)).getHint()));
        AppDriver.screenshot(main, "default-view");
        AppDriver.tap(main, ((android.view.ViewGroup) main.findViewById(R.id.id_radio_group)).getChildAt(0));
        AppDriver.tap(main, main.findViewById(R.id.get_started_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.cancel_invite_page2) != null
                && main.findViewById(R.id.cancel_invite_page2).isShown(), 10000));
        AppDriver.tap(main, main.findViewById(R.id.cancel_invite_page2));
        shadowOf(main.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        assertTrue(AppDriver.closeTips(main));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, EnableNotificationFragment.class) != null, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 2000);
        AppDriver.screenshot(main, "enable-notifications");
        AppDriver.tap(main, main.findViewById(R.id.cross_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, EnableNotificationFragment.class) == null, 5000));
    }

    /**
     * Sign-up by email opens the sign-up page where the app's string defaults point; its web sign-in signs Bob in.
     * A sign-in with no email before it is refused with its message and leaves the Sign up tab working.
     */
    @Test
    public void signUpByEmailReachesTheDefaultHost() throws Exception {
        ConvoMain main = launchToLogin(StandIns.startAtDefaults(RuntimeEnvironment.getApplication()));
        signIn(main, "", "bob123");
        assertTrue(AppDriver.waitWhileTimePasses(() -> "Please enter email.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000));
        AppDriver.tap(main, main.findViewById(R.id.top_sign_up_button));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        assertTrue(main.findViewById(R.id.button_sign_up).isShown());
        ((TextView) main.findViewById(R.id.edit_user_email)).setText("bob@example.com");
        AppDriver.tap(main, main.findViewById(R.id.button_sign_up)); // no network's alias: the screen asks for the email
        ((TextView) main.findViewById(R.id.edit_user_email)).setText("bob@example.com");
        AppDriver.screenshot(main, "sign-up");
        AppDriver.tap(main, main.findViewById(R.id.button_sign_up));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ConvoSignupWebViewFragment.class) != null, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        AppDriver.screenshot(main, "sign-up-page");
        AppDriver.tap(main, main.findViewById(R.id.top_bar_sign_in_btn)); // back to the login screen, and sign up again
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ConvoSignupWebViewFragment.class) == null
                && main.findViewById(R.id.edit_user_email).isShown(), 10000));
        AppDriver.tap(main, main.findViewById(R.id.top_sign_up_button));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        for (int i = 0; i < 2 && AppDriver.shown(main, ConvoSignupWebViewFragment.class) == null; i++) { // the screen may ask for the email again
            ((TextView) main.findViewById(R.id.edit_user_email)).setText("bob@example.com");
            AppDriver.tap(main, main.findViewById(R.id.button_sign_up));
            AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ConvoSignupWebViewFragment.class) != null, 3000);
        }
        assertTrue(AppDriver.shown(main, ConvoSignupWebViewFragment.class) != null);
        WebView page = AppDriver.shown(main, ConvoSignupWebViewFragment.class).getCwv();
        String url = main.getString(R.string.external_signup_url_prefix_2, "bob%40example.com");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        HttpResponse<String> form = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("email=bob@example.com&password=bob123")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(form.body(), 200, form.statusCode());
        form.headers().allValues("Set-Cookie").forEach(cookie -> CookieManager.getInstance().setCookie(url, cookie));
        ConvoSignupWebViewFragment.JavaScriptInterface bridge =
                (ConvoSignupWebViewFragment.JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android");
        bridge.setUserLoginInfo("{\"userEmail\": \"bob@example.com\", \"userAccount\": \"1001\"}");
        bridge.signUpCompelete("bob@example.com");
        assertTrue(AppDriver.waitWhileTimePasses(() -> session(main).isLoggedIn(), 20000));
        assertEquals("102", LoginInformation.getCurrentLoginData().getUser().getUserId());
    }

    /** After Alice logs out from the settings panel the app falls back to its string defaults, and she signs in again there. */
    @Test
    public void signsInAgainAfterLogout() throws Exception {
        ConvoMain main = launchToLogin(StandIns.startAtDefaults(RuntimeEnvironment.getApplication()));
        signIn(main, "alice@example.com", "alice123");
        assertTrue(AppDriver.throughOnboarding(main));
        AppDriver.tapDrawerRow(main, "tuid");
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, LeftPanelSettingsFragment.class) != null, 5000));
        AppDriver.tap(main, main.findViewById(R.id.logout_button));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !session(main).isLoggedIn() && main.findViewById(R.id.edit_user_email) != null
                && main.findViewById(R.id.edit_user_email).isShown(), 15000));
        assertEquals(main.getString(R.string.app_server_host), com.synodor.android.util.Config.getConfig().domain);

        AppDriver.waitWhileTimePasses(() -> false, 1000);
        signIn(main, "alice@example.com", "alice123");
        assertTrue(AppDriver.waitWhileTimePasses(() -> session(main).isLoggedIn(), 20000));
        assertEquals("101", LoginInformation.getCurrentLoginData().getUser().getUserId());
    }

    private ConvoMain launchToLogin(StandIns started) {
        servers = started;
        servers.pointAppAt(RuntimeEnvironment.getApplication());
        com.synodor.android.util.Config.getConfig(true);
        AppDriver.hostServices(RuntimeEnvironment.getApplication());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        app = Robolectric.buildActivity(ConvoMain.class, shadowOf(splash).getNextStartedActivity()).setup();
        ConvoMain main = app.get();
        AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.buttonSignIn) != null || main.findViewById(R.id.edit_user_email) != null, 10000);
        if (main.findViewById(R.id.buttonSignIn) != null) {
            AppDriver.tap(main, main.findViewById(R.id.buttonSignIn));
        }
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.edit_user_email) != null, 10000));
        return main;
    }

    private static void signIn(ConvoMain main, String email, String password) throws Exception {
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.button_sign_in) != null
                && main.findViewById(R.id.edit_user_email).isShown(), 10000));
        ((TextView) main.findViewById(R.id.edit_user_email)).setText(email);
        ((TextView) main.findViewById(R.id.edit_user_password)).setText(password);
        AppDriver.screenshot(main, "sign-in");
        AppDriver.tap(main, main.findViewById(R.id.button_sign_in));
    }

    private static void enterCode(ConvoMain main, String code) {
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, MultiFactorAuthFragment.class) != null, 10000));
        ((TextView) main.findViewById(R.id.auth_code_et)).setText(code);
        AppDriver.tap(main, main.findViewById(R.id.verify_auth_btn));
    }

    private static com.synodor.android.managers.AppSessionManager session(ConvoMain main) {
        return ConvoInstanceFactory.getInstance(main).getAppSessionManager();
    }
}
