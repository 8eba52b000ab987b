package com.synodor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns servers = StandIns.start();
        try {
            servers.pointAppAt(RuntimeEnvironment.getApplication());
            AppDriver.hostServices(RuntimeEnvironment.getApplication());
            System.out.println("stand-in back end at " + servers.host());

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
            AppDriver.waitFor(() -> ConvoInstanceFactory.getInstance(main).getAppSessionManager().isLoggedIn(), 20000);
            AppDriver.waitFor(() -> false, 3000);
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
