package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.ui.AppUpdateAdFragment;
import com.synodor.android.ui.ChangePasswordFragment;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.NewPostFragment;
import com.synodor.android.ui.NotificationSettings.ManageNotificationsForPostFragment;
import com.synodor.android.ui.SharePostFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * What the stand-in's seeded networks and users drive on the app's screens: the second network's
 * banner and update prompt after a switch from the drawer, the expiring-password prompt, and the
 * post features the network's settings turn on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetworkSettingsTest {
    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
        servers.pointAppAt(RuntimeEnvironment.getApplication());
        com.synodor.android.util.Config.getConfig(true); // as the app does when its setting changes (an earlier logout reset it)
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

    /**
     * Alice's own network shows no banner; the drawer's NETWORKS row switches her to Dock Crew, whose
     * sign-in asks for a newer app and whose feed, without the first network's posts, carries its
     * non-payment banner; switched back to her own, the banner goes.
     */
    @Test
    public void secondNetworkShowsItsBannerAndTheUpdatePrompt() throws Exception {
        AppDriver.postNote(servers, "bob@example.com", "bob123", "Dock 4", "Dock 4 is open again from noon.");
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Dock 4 is open again from noon."), 10000));
        assertFalse(main.findViewById(R.id.non_payment_tv).isShown());

        AppDriver.tapDrawerRow(main, "1002");
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, AppUpdateAdFragment.class) != null, 20000));
        assertEquals("1002", LoginInformation.getCurrentLoginData().getAccountId());
        assertTrue(AppDriver.texts(main).containsAll(List.of("Update Convo", "Dock Crew needs a newer version of the app.")));

        AppDriver.tap(main, main.findViewById(R.id.cross_btn));
        String banner = "This network's subscription is unpaid. Ask your administrator to renew it.";
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && main.findViewById(R.id.non_payment_tv).isShown()
                && banner.equals(((TextView) main.findViewById(R.id.non_payment_tv)).getText().toString()), 15000));
        assertFalse(AppDriver.texts(main).contains("Dock 4 is open again from noon."));

        // Back to her own network: its feed, without Dock Crew's banner.
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the drawer takes no second tap within a second
        AppDriver.tapDrawerRow(main, "1001");
        assertTrue(AppDriver.waitWhileTimePasses(() -> "1001".equals(LoginInformation.getCurrentLoginData().getAccountId())
                && AppDriver.texts(main).contains("Dock 4 is open again from noon."), 20000));
        assertFalse(main.findViewById(R.id.non_payment_tv).isShown());
    }

    /** Frank's password expires in 3 days: the prompt says so once and its OK opens the password change. */
    @Test
    public void expiringPasswordPromptOpensThePasswordChange() throws Exception {
        app = AppDriver.signIn(servers, "frank@example.com", "frank123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.waitWhileTimePasses(() -> prompt("Your password expires in 3 days.") != null, 15000));
        AlertDialog expiring = prompt("Your password expires in 3 days.");
        AppDriver.tap(expiring.getWindow().getDecorView(), expiring.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ChangePasswordFragment.class) != null, 10000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> !loginData("frank@example.com", "frank123").has("onboarding_state"), 10000));
    }

    /**
     * The network's settings turn on Manage Notifications in the menu of Bob's post; Alice's draft, saved
     * from compose's Cancel prompt and posted from its menu in her Drafts to Bob, is published to him,
     * and its menu then offers a post's options.
     */
    @Test
    public void draftPostedToBobAndManageNotificationsShown() throws Exception {
        AppDriver.postNote(servers, "bob@example.com", "bob123", "Shift plan", "Crew A at six");
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.feedRow(main, "Crew A at six") != null, 15000));
        View window = main.getWindow().getDecorView();
        AppDriver.tap(window, AppDriver.feedRow(main, "Crew A at six").findViewById(R.id.more_options_btn));
        assertTrue(AppDriver.tapOption("Manage Notifications"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ManageNotificationsForPostFragment.class) != null, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the screen slides in
        AppDriver.screenshot(main, "post-notifications");
        AppDriver.tap(window, AppDriver.shown(main, ManageNotificationsForPostFragment.class).requireView().findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ManageNotificationsForPostFragment.class) == null, 10000));

        // Her draft: written in compose, kept by its Cancel prompt's Save as draft, not shown to Bob.
        AppDriver.tap(main, main.findViewById(R.id.btn_compose));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NewPostFragment.class) != null, 10000));
        View compose = AppDriver.shown(main, NewPostFragment.class).requireView();
        ((TextView) compose.findViewById(R.id.typing_message_box_title)).setText("Crane check");
        ((TextView) compose.findViewById(R.id.typing_message_box)).setText("Crane check at nine");
        AppDriver.tap(main, compose.findViewById(R.id.cancel_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.option("Save as draft") != null, 5000));
        AppDriver.screenshot(main, "compose-cancel-prompt");
        assertTrue(AppDriver.tapOption("Save as draft"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NewPostFragment.class) == null, 10000));
        String bob = AppDriver.session(servers, "bob@example.com", "bob123");
        assertFalse(feed(bob).contains("Crane check at nine"));

        AppDriver.waitWhileTimePasses(() -> false, 1000); // the screen closed before slides out
        AppDriver.tapDrawerRow(main, "disc");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && AppDriver.feedRow(main, "Crane check") != null, 15000));
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the drafts slide in
        AppDriver.tap(main, AppDriver.feedRow(main, "Crane check").findViewById(R.id.more_options_btn));
        assertTrue(AppDriver.tapOption("Post draft"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, SharePostFragment.class) != null, 10000));
        View share = AppDriver.shown(main, SharePostFragment.class).requireView();
        ListView audience = share.findViewById(R.id.share_post_users_list_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> position(audience, "Bob Baker") >= 0, 10000));
        AppDriver.tapRow(window, audience, position(audience, "Bob Baker"));
        AppDriver.screenshot(main, "post-draft-audience");
        AppDriver.tap(window, share.findViewById(R.id.done_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> feed(bob).contains("Crane check at nine"), 10000));

        // Published, it is a post: Drafts no longer holds it, and in the feed its menu offers a post's options, no longer a draft's.
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && AppDriver.feedRow(main, "Crane check") == null, 10000));
        AppDriver.waitWhileTimePasses(() -> false, 2000); // the drafts are read again
        AppDriver.screenshot(main, "drafts-after-post");
        assertTrue(AppDriver.feedRow(main, "Crane check") == null);
        AppDriver.tap(main, AppDriver.shownView(window, R.id.filter_top_back)); // back to the feed
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.feedRow(main, "Crane check") != null, 15000));
        AppDriver.tap(window, AppDriver.feedRow(main, "Crane check").findViewById(R.id.more_options_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.option("Copy link") != null, 5000));
        assertTrue(AppDriver.option("Post draft") == null && AppDriver.option("Edit post") != null);
    }

    /** The shown alert with this message. */
    private static AlertDialog prompt(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, message, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (AlertDialog) dialog;
    }

    private static int position(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getAdapter().getView(i, null, list).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** A user's home feed as the back end serves it. */
    private String feed(String cookie) {
        try {
            return AppDriver.send(servers, cookie, "POST", "/fs/welrelor/feed/fetch", "{\"fromIndex\": 0, \"itemsCount\": 20}").body();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
}
