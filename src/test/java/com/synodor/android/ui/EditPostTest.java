package com.synodor.android.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Editing a post from its feed menu: the changed body is saved on the stand-in and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPostTest {
    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            app.pause().stop().destroy();
        }
        servers.stop();
    }

    @Test
    public void editPostFromFeedMenu() throws Exception {
        AppDriver.postNote(servers, "bob@example.com", "bob123", "Shift plan", "Crew A at six"); // his posts let others edit (permissions 7)
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.feedRow(main, "Shift plan") != null, 15000));

        View window = main.getWindow().getDecorView();
        AppDriver.tap(window, AppDriver.feedRow(main, "Shift plan").findViewById(R.id.more_options_btn));
        assertTrue(AppDriver.tapOption("Edit post"));

        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NewPostFragment.class) != null, 15000));
        View compose = AppDriver.shown(main, NewPostFragment.class).requireView();
        ((EditText) compose.findViewById(R.id.typing_message_box)).setText("Crew B at seven");
        assertTrue(AppDriver.waitFor(() -> compose.findViewById(R.id.share_btn).isEnabled(), 5000));
        AppDriver.screenshot(main, "edit-post");
        AppDriver.tap(window, compose.findViewById(R.id.share_btn));

        // The edit opened the post, whose own page (not the feed row beneath it) shows the saved revision as the stand-in returns it.
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof DetailFragment
                && AppDriver.texts(main.getLastFragment().requireView()).toString().matches(".*Edited by.*Alice Admin.*")
                && PostAndDetailTest.body(main.getLastFragment().requireView()).contains("Crew B at seven"), 15000));
        AppDriver.screenshot(main, "edit-post-page");
    }

}
