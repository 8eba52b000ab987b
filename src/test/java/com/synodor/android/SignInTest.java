package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.ChangePasswordFragment;
import com.synodor.android.ui.MultiFactorAuthFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in paths from the login screen against the stand-ins: the multi-factor code and the forced
 * password reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {
    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
        servers.pointAppAt(RuntimeEnvironment.getApplication());
        com.synodor.android.util.Config.getConfig(true);
        AppDriver.hostServices(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            ConvoInstanceFactory.getInstance(app.get()).getAppSessionManager().logout();
            AppDriver.waitWhileTimePasses(() -> false, 500);
            app.pause().stop().destroy();
        }
        servers.stop();
    }

    /** Carol's code screen: a wrong code is refused with its message; 424242 signs her in. */
    @Test
    public void multiFactorCodeSignsIn() {
        ConvoMain main = launchToLogin();
        signIn(main, "carol@example.com", "carol123");
        enterCode(main, "111111");
        assertTrue(AppDriver.waitWhileTimePasses(() -> "The code is not correct".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000));
        assertFalse(session(main).isLoggedIn());

        AppDriver.waitWhileTimePasses(() -> false, 1000);
        signIn(main, "carol@example.com", "carol123");
        enterCode(main, "424242");
        assertTrue(AppDriver.waitWhileTimePasses(() -> session(main).isLoggedIn(), 20000));
        assertEquals("103", LoginInformation.getCurrentLoginData().getUser().getUserId());
    }

    /** Erin must reset her password at sign-in: the new one is stored and the app signs her in with it. */
    @Test
    public void forcedPasswordResetSignsIn() throws Exception {
        ConvoMain main = launchToLogin();
        signIn(main, "erin@example.com", "erin123");
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ChangePasswordFragment.class) != null, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        ((TextView) main.findViewById(R.id.new_password)).setText("harbor789");
        ((TextView) main.findViewById(R.id.retype_new_password)).setText("harbor789");
        main.findViewById(R.id.password_submit).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> session(main).isLoggedIn(), 20000));
        assertEquals("105", LoginInformation.getCurrentLoginData().getUser().getUserId());
        assertEquals(200, AppDriver.httpSignIn(servers, "erin@example.com", "harbor789").statusCode());
    }

    private ConvoMain launchToLogin() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        app = Robolectric.buildActivity(ConvoMain.class, shadowOf(splash).getNextStartedActivity()).setup();
        ConvoMain main = app.get();
        AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.buttonSignIn) != null || main.findViewById(R.id.edit_user_email) != null, 10000);
        if (main.findViewById(R.id.buttonSignIn) != null) {
            main.findViewById(R.id.buttonSignIn).performClick();
        }
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.edit_user_email) != null, 10000));
        return main;
    }

    private static void signIn(ConvoMain main, String email, String password) {
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.button_sign_in) != null
                && main.findViewById(R.id.edit_user_email).isShown(), 10000));
        ((TextView) main.findViewById(R.id.edit_user_email)).setText(email);
        ((TextView) main.findViewById(R.id.edit_user_password)).setText(password);
        main.findViewById(R.id.button_sign_in).performClick();
    }

    private static void enterCode(ConvoMain main, String code) {
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, MultiFactorAuthFragment.class) != null, 10000));
        ((TextView) main.findViewById(R.id.auth_code_et)).setText(code);
        main.findViewById(R.id.verify_auth_btn).performClick();
    }

    private static com.synodor.android.managers.AppSessionManager session(ConvoMain main) {
        return ConvoInstanceFactory.getInstance(main).getAppSessionManager();
    }
}
