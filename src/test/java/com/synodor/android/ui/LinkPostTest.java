package com.synodor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * A link post: a web address typed into the new post's body is resolved by the stand-in (link2
 * resolveLink), previewed, and shared as a link post that the feed shows; the post's own link (Copy link),
 * opened from another app, opens the post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkPostTest {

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
    public void postALinkWithItsResolvedSummary() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        View window = main.getWindow().getDecorView();
        AppDriver.tap(window, main.findViewById(R.id.btn_compose));
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(main, NewPostFragment.class) != null, 10000));
        View compose = AppDriver.shown(main, NewPostFragment.class).requireView();
        assertTrue(AppDriver.tapOption("DON'T ALLOW")); // compose's storage prompt

        // A web address typed into the body is resolved by the stand-in and shown as the link's preview.
        ((EditText) compose.findViewById(R.id.typing_message_box)).setText("https://tides.example.org/week12 ");
        TextView title = compose.findViewById(R.id.link_title);
        assertTrue(AppDriver.waitWhileTimePasses(() -> title.isShown() && "tides.example.org".contentEquals(title.getText())
                && compose.findViewById(R.id.share_btn).isEnabled(), 10000));
        AppDriver.screenshot(main, "new-post-link");
        ((EditText) compose.findViewById(R.id.typing_message_box)).setText("Tide tables for week 12");
        AppDriver.tap(window, compose.findViewById(R.id.share_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && AppDriver.texts(main).contains("tides.example.org"), 15000));

        // Its menu's Copy link gives the post's own link, which the app takes from another app and opens on the post.
        AppDriver.feedRow(main, "tides.example.org").findViewById(R.id.more_options_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.option("Copy link") != null, 5000));
        AppDriver.option("Copy link").performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(clipboard.getPrimaryClip().getItemAt(0).getText().toString()))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ConvoMain.class.getName(), main.getPackageManager().resolveActivity(open, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        app.newIntent(open);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) != null
                && open.getData().getPath().endsWith("/" + AppDriver.shown(main, DetailFragment.class).getResourceId()), 10000));

        // A summary with every field empty shows no preview: the typed address goes back into the body.
        AppDriver.tap(main, AppDriver.shown(main, DetailFragment.class).requireView().findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DetailFragment.class) == null, 10000));
        AppDriver.tap(main, main.findViewById(R.id.btn_compose));
        assertTrue(AppDriver.waitFor(() -> AppDriver.shown(main, NewPostFragment.class) != null, 10000));
        NewPostFragment again = AppDriver.shown(main, NewPostFragment.class);
        EditText box = again.requireView().findViewById(R.id.typing_message_box);
        box.setText("https://tides.example.org/week13 ");
        assertTrue(AppDriver.waitWhileTimePasses(() -> again.requireView().findViewById(R.id.link_title).isShown(), 10000));
        again.setLinkResolutionData("", "", "", "");
        assertEquals("https://tides.example.org/week13", box.getText().toString().trim());
    }

}
