package com.synodor.android.ui;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Editing a post from its feed menu: the changed body is saved on the stand-in and shown. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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
        assertTrue(AppDriver.waitWhileTimePasses(() -> row(main, "Shift plan") != null, 15000));

        row(main, "Shift plan").findViewById(R.id.more_options_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> option("Edit post") != null, 5000));
        option("Edit post").performClick();

        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NewPostFragment.class) != null, 15000));
        View compose = AppDriver.shown(main, NewPostFragment.class).requireView();
        ((EditText) compose.findViewById(R.id.typing_message_box)).setText("Crew B at seven");
        assertTrue(AppDriver.waitFor(() -> compose.findViewById(R.id.share_btn).isEnabled(), 5000));
        compose.findViewById(R.id.share_btn).performClick();

        // The edit opened the post, which shows the saved revision as the stand-in returns it.
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof DetailFragment
                && AppDriver.texts(main).toString().matches(".*Edited by.*Alice Admin.*Crew B at seven.*"), 15000));
    }

    /** The feed row with the menu button of the item showing the text (its actions are a row of their own). */
    private static View row(ConvoMain main, String text) {
        if (!(main.getLastFragment() instanceof ConvoWebViewFragment) || main.getLastFragment().getView() == null) {
            return null;
        }
        ListView feed = main.getLastFragment().requireView().findViewById(R.id.feed_list_view);
        boolean seen = false;
        for (int i = 0; i < feed.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            feed.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            seen |= !found.isEmpty();
            if (seen && feed.getChildAt(i).findViewById(R.id.more_options_btn) != null) {
                return feed.getChildAt(i);
            }
        }
        return null;
    }

    /** The clickable row of the shown options dialog with the text. */
    private static View option(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.isEmpty() ? null : found.get(0);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

}
