package com.synodor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * README's start command: starts the stand-in servers, points the app at them, launches
 * SplashActivity, follows it to ConvoMain, signs in and prints what each screen shows (PNGs under
 * target/screens/). Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {FrescoNativeMemory.class, FrescoNativeMemory.JpegTranscoder.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns servers = StandIns.startAtDefaults(RuntimeEnvironment.getApplication());
        try {
            servers.pointAppAt(RuntimeEnvironment.getApplication());
            AppDriver.hostServices(RuntimeEnvironment.getApplication());
            System.out.println("stand-in back end at " + servers.host());
            AppDriver.postNote(servers, "bob@example.com", "bob123", "Welcome", "Welcome to Harbor Team, everyone!");

            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            show("splash", splash);
            Intent next = shadowOf(splash).getNextStartedActivity();
            ConvoMain main = Robolectric.buildActivity(ConvoMain.class, next).setup().get();
            AppDriver.waitFor(() -> main.findViewById(R.id.buttonSignIn) != null || main.findViewById(R.id.edit_user_email) != null, 10000);
            if (main.findViewById(R.id.buttonSignIn) != null) {
                show("onboarding", main);
                main.findViewById(R.id.buttonSignIn).performClick();
            }
            AppDriver.waitFor(() -> main.findViewById(R.id.edit_user_email) != null, 10000);
            show("login", main);

            ((EditText) main.findViewById(R.id.edit_user_email)).setText("alice@example.com");
            ((EditText) main.findViewById(R.id.edit_user_password)).setText("alice123");
            main.findViewById(R.id.button_sign_in).performClick();
            // Alice's first sign-in: the default-view choice, then the invite screen, then the feed.
            AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.id_radio_group) != null
                    && ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildCount() > 0, 20000);
            show("default-view", main);
            ((RadioButton) ((ViewGroup) main.findViewById(R.id.id_radio_group)).getChildAt(0)).setChecked(true);
            main.findViewById(R.id.get_started_btn).performClick();
            AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.cancel_invite_page2) != null
                    && main.findViewById(R.id.cancel_invite_page2).isShown(), 10000);
            show("invite", main);
            main.findViewById(R.id.cancel_invite_page2).performClick();
            AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Welcome to Harbor Team, everyone!"), 10000);
            show("first-run-tips", main);
            AppDriver.tap(main.getWindow().getDecorView(), main.findViewById(R.id.overelay_got_it_btn));
            AppDriver.waitWhileTimePasses(() -> !main.findViewById(R.id.interaction_blocking_overlay).isShown(), 2000);
            show("feed", main);
        } finally {
            servers.stop();
        }
    }

    private static void show(String name, android.app.Activity activity) throws Exception {
        List<String> texts = AppDriver.texts(activity);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts) {
            System.out.println("   " + text);
        }
        System.out.println("   screen: " + AppDriver.screenshot(activity, name));
    }
}
