package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.synodor.android.model.post.SearchFilterData;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.model.trendmodel.TrendResponseObject;
import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.sharedPreferences.TouchIDPreferences;
import com.synodor.android.ui.AboutFragment;
import com.synodor.android.ui.ChangePasswordFragment;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.NetworkNotificationSettingsFragment;
import com.synodor.android.ui.NotificationSettingsFragment;
import com.synodor.android.ui.fragments.DefaultViewSelectionFragment;
import com.synodor.android.ui.touch_id.TouchIDSettingsFragment;
import com.synodor.android.ui.widget.LeftPanelSettingsFragment;
import com.synodor.xmpp.ChatTest;
import com.synodor.xmpp.smack.extension.PresenceItemExtension;
import com.synodor.xmpp.smack.packet.ConvoRoster;
import com.synodor.xmpp.smack.packet.IQRoster;

import org.jivesoftware.smack.tcp.CnvXMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


/**
 * Jobs reached from ConvoMain's own entries (the drawer, its settings panel, the tabs) against the
 * stand-ins, each checked by what the stand-in stores or the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JobsFromDrawerTest {
    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        if (app != null) {
            if (ConvoInstanceFactory.getInstance(app.get()).getAppSessionManager().isLoggedIn()) {
                ConvoInstanceFactory.getInstance(app.get()).getAppSessionManager().logout();
                AppDriver.waitWhileTimePasses(() -> false, 500);
            }
            app.pause().stop().destroy();
        }
        servers.stop();
    }

    /**
     * One path (the app keeps its session in singletons for the life of the process): Bob's
     * hashtag is trending on the search tab and tapping it filters the feed; his mention of Alice
     * is in her notification centre; the settings panel changes her password on the
     * stand-in; its Logout ends her session there and shows the login screen.
     */
    @Test
    public void searchNotificationsPasswordAndLogout() throws Exception {
        AppDriver.postNote(servers, "bob@example.com", "bob123", "Dock 4", "Dock 4 is open again #dockfour");
        AppDriver.postNote(servers, "bob@example.com", "bob123", "Crane",
                "<a href=\\\"/feed?q=from%3A%22101%22\\\">@Alice</a> the crane is free");
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Crane"), 10000));
        assertTrue(AppDriver.tapOption("DON'T ALLOW")); // the feed's ask for her photos, which would cover the screens below
        // She leaves the app and comes back: its stop caches the home feed, which filtered feeds don't show.
        app.pause().stop().restart().resume();

        View window = main.getWindow().getDecorView();
        AppDriver.tap(main, main.findViewById(R.id.btn_searchview));
        ListView[] list = {null};
        assertTrue(AppDriver.waitWhileTimePasses(() -> (list[0] = main.findViewById(R.id.search_listview)) != null && list[0].isShown()
                && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 1
                && list[0].getAdapter().getItem(1) instanceof TrendResponseObject, 10000));
        assertEquals("dockfour", ((TrendResponseObject) list[0].getAdapter().getItem(1)).getName().replace("#", ""));
        AppDriver.screenshot(main, "search-trends");
        AppDriver.tapRow(window, list[0], 1);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && main.getLastFragment().isVisible() && AppDriver.texts(main).contains("Dock 4"), 10000));
        AppDriver.screenshot(main, "trend-feed");
        assertFalse(AppDriver.texts(main).contains("Crane"));
        ConvoFilteredWebViewFragment trend = (ConvoFilteredWebViewFragment) main.getLastFragment();
        SearchFilterData tag = trend.getPostSearchFilterWrapper().getPostSearchFilter().getFilter().get(0);
        assertEquals("tag", tag.getType());
        assertEquals("[dockfour]", String.valueOf(tag.getValue()).replace("#", ""));
        // Her starred posts from the feed tab's drawer (none): neither they nor the trend left on the search tab list the cached home feed's Crane.
        AppDriver.tap(main, main.findViewById(R.id.btn_feedview));
        AppDriver.tapDrawerRow(main, "star");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && main.getLastFragment() != trend && main.getLastFragment().isVisible(), 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        ArrayList<View> crane = new ArrayList<>();
        main.getLastFragment().requireView().findViewsWithText(crane, "Crane", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(crane.isEmpty());
        AppDriver.screenshot(main, "starred-feed");
        ListView trendRows = trend.requireView().findViewById(R.id.feed_list_view);
        for (int i = 0; i < trendRows.getCount(); i++) {
            Object row = trendRows.getItemAtPosition(i);
            assertFalse(row instanceof FeedItem && "Crane".equals(((FeedItem) row).getTitle()));
        }
        AppDriver.tap(main, AppDriver.shownView(main.getWindow().getDecorView(), R.id.filter_top_back)); // back to the home feed
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && !(main.getLastFragment() instanceof ConvoFilteredWebViewFragment), 10000));

        AppDriver.tap(main, main.findViewById(R.id.btn_notifications));
        boolean ok = AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).stream().anyMatch(t -> t.contains("Crane")), 10000);
        assertTrue(AppDriver.texts(main) + " " + AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "GET", "/welrelor/v3/rest/notifications?method=getOlderNotificationCollectionForGivenTimestamAndLimit&limit=10", null).body(), ok);

        AppDriver.tap(main, main.findViewById(R.id.btn_feedview));
        AppDriver.tapDrawerRow(main, "tuid");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof LeftPanelSettingsFragment
                && main.getLastFragment().isVisible(), 5000));
        // Opened, closed and opened again: the closed screen takes no password results.
        AppDriver.tap(main, main.findViewById(R.id.change_password));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ChangePasswordFragment
                && main.getLastFragment().isVisible(), 5000));
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof LeftPanelSettingsFragment
                && main.getLastFragment().isVisible(), 5000));
        AppDriver.tap(main, main.findViewById(R.id.change_password));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ChangePasswordFragment
                && main.getLastFragment().isVisible(), 5000));
        AppDriver.screenshot(main, "change-password");
        // A wrong current password is refused once, by the open screen alone.
        ((TextView) main.findViewById(R.id.current_password)).setText("wrong123");
        ((TextView) main.findViewById(R.id.new_password)).setText("harbor456");
        ((TextView) main.findViewById(R.id.retype_new_password)).setText("harbor456");
        AppDriver.tap(main, main.findViewById(R.id.password_submit));
        java.util.function.Supplier<List<android.app.Dialog>> refusals = () -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && AppDriver.texts(d.getWindow().getDecorView()).contains("The current password is wrong.")).collect(java.util.stream.Collectors.toList());
        assertTrue(AppDriver.waitWhileTimePasses(() -> !refusals.get().isEmpty(), 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        assertEquals(1, refusals.get().size());
        refusals.get().get(0).dismiss();
        ((TextView) main.findViewById(R.id.current_password)).setText("alice123");
        ((TextView) main.findViewById(R.id.new_password)).setText("harbor456");
        ((TextView) main.findViewById(R.id.retype_new_password)).setText("harbor457"); // mismatched: SUBMIT is greyed
        int disabled = ((ColorDrawable) main.findViewById(R.id.password_submit).getBackground()).getColor();
        AppDriver.screenshot(main, "change-password-mismatch");
        ((TextView) main.findViewById(R.id.retype_new_password)).setText("harbor456");
        assertNotEquals(disabled, ((ColorDrawable) main.findViewById(R.id.password_submit).getBackground()).getColor());
        AppDriver.screenshot(main, "change-password-ready");
        AppDriver.tap(main, main.findViewById(R.id.password_submit));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof LeftPanelSettingsFragment, 10000));
        assertEquals(200, AppDriver.httpSignIn(servers, "alice@example.com", "harbor456").statusCode());

        String token = LoginInformation.getCurrentLoginData().getXmppSessionToken();
        assertTrue(servers.http.checkXmppLogin("1001", "101", token));
        AppDriver.tap(main, main.findViewById(R.id.logout_button));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.edit_user_email) != null
                && main.findViewById(R.id.edit_user_email).isShown(), 15000));
        assertFalse(ConvoInstanceFactory.getInstance(main).getAppSessionManager().isLoggedIn());
        assertFalse(servers.http.checkXmppLogin("1001", "101", token));
        // Her XMPP session ends with it: the server no longer lists her as available to bob.
        CnvXMPPTCPConnection bob = ChatTest.connect(servers, "bob@example.com", "bob123", "");
        assertTrue(AppDriver.waitWhileTimePasses(() -> available(bob).stream().noneMatch(item -> "101".equals(item.getUserId())), 5000));
        bob.disconnect();
    }

    /** The users whom the XMPP server lists as available, asked on the connection. */
    private static List<PresenceItemExtension.Item> available(CnvXMPPTCPConnection connection) {
        try {
            return ((ConvoRoster) connection.createPacketCollectorAndSend(new IQRoster("convochat@localhost")).nextResultOrThrow()).getItemList();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The settings panel's Touch ID screen covers the panel and shows each option with its label:
     * taps on its switches and on the "After 15 minutes" row store that lock time. Its notification
     * settings open the network's own, each screen left by its Back. Its About screen shows the
     * terms and privacy links, and a tap on the terms opens them.
     */
    @Test
    public void touchIdLockTimeNotificationSettingsAndAboutLinks() throws Exception {
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        servers.pointAppAt(RuntimeEnvironment.getApplication());
        com.synodor.android.util.Config.getConfig(true); // as the app does when its setting changes (the other test's logout reset it)
        // Her default view, Mentions, chosen on another device: her sign-in opens it.
        AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "POST", "/welrelor/v3/rest/defaultview", "{\"option_id\": \"2\"}");
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && main.getLastFragment().isVisible(), 10000));
        assertTrue(AppDriver.closeTips(main));
        AppDriver.tapOption("DON'T ALLOW"); // the feed's storage prompt
        AppDriver.screenshot(main, "default-view-mentions");
        AppDriver.tap(main, AppDriver.shownView(main.getWindow().getDecorView(), R.id.filter_top_back)); // to the home feed and its drawer
        assertTrue(AppDriver.waitWhileTimePasses(() -> !(main.getLastFragment() instanceof ConvoFilteredWebViewFragment), 10000));
        AppDriver.tapDrawerRow(main, "tuid");
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, LeftPanelSettingsFragment.class) != null, 5000));
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the panel slides in

        tap(AppDriver.shown(main, LeftPanelSettingsFragment.class), R.id.touch_id_settings);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, TouchIDSettingsFragment.class) != null, 5000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        TouchIDSettingsFragment touchId = AppDriver.shown(main, TouchIDSettingsFragment.class);
        assertTrue(touchId.requireView().getBackground() != null);
        assertTrue(AppDriver.texts(main).containsAll(List.of("Touch ID", "Sign in with Touch ID", "Require Touch ID to unlock Convo")));
        tap(touchId, R.id.enable_touch_id_switch);
        tap(touchId, R.id.required_touch_id_switch);
        assertTrue(AppDriver.texts(main).containsAll(List.of("Immediately", "After 1 minute", "After 15 minutes", "After 1 hour")));
        tap(touchId, R.id.fiftenMinLL);
        assertEquals(TimeUnit.MINUTES.toMillis(15), TouchIDPreferences.getUnlockTime(main));
        assertTrue(main.findViewById(R.id.fiften_min_IV).isShown());
        assertFalse(main.findViewById(R.id.imediate_IV).isShown());
        AppDriver.screenshot(main, "touch-id-settings");
        tap(touchId, R.id.back_btn);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, TouchIDSettingsFragment.class) == null, 5000));

        // Default view: a typed custom view shows Clear beside it, which empties it and leaves the field
        // open to typing and Update off until a view is named; Close leaves.
        tap(AppDriver.shown(main, LeftPanelSettingsFragment.class), R.id.default_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DefaultViewSelectionFragment.class) != null, 5000));
        Fragment defaultView = AppDriver.shown(main, DefaultViewSelectionFragment.class);
        TextView custom = defaultView.requireView().findViewById(R.id.custom_et);
        custom.setText("#dock");
        AppDriver.waitWhileTimePasses(() -> false, 500); // the hint rises above the text
        AppDriver.screenshot(main, "default-view-settings");
        tap(defaultView, R.id.clearTextIV);
        assertEquals(0, custom.length());
        AppDriver.waitWhileTimePasses(() -> false, 1500); // Update is judged a second after the change
        assertTrue(defaultView.requireView().findViewById(R.id.custom_layout).isEnabled());
        assertFalse(defaultView.requireView().findViewById(R.id.get_started_btn).isEnabled());
        AppDriver.screenshot(main, "default-view-cleared");
        tap(defaultView, R.id.cross_btn);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, DefaultViewSelectionFragment.class) == null, 5000));

        tap(AppDriver.shown(main, LeftPanelSettingsFragment.class), R.id.notification_settings);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NotificationSettingsFragment.class) != null, 5000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        AppDriver.screenshot(main, "notification-settings");
        tap(AppDriver.shown(main, NotificationSettingsFragment.class), R.id.notifications_for_network);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NetworkNotificationSettingsFragment.class) != null
                && main.findViewById(R.id.settings_content).isShown(), 5000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        AppDriver.screenshot(main, "network-notifications");
        assertTrue(main.findViewById(R.id.chat_messages).isShown()); // her network has chat, so its row is there
        tap(AppDriver.shown(main, NetworkNotificationSettingsFragment.class), R.id.back_btn);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NetworkNotificationSettingsFragment.class) == null, 5000));
        tap(AppDriver.shown(main, NotificationSettingsFragment.class), R.id.back_btn);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, NotificationSettingsFragment.class) == null, 5000));

        tap(AppDriver.shown(main, LeftPanelSettingsFragment.class), R.id.about);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, AboutFragment.class) != null, 5000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        assertTrue(AppDriver.texts(main).containsAll(List.of("Terms of Service", "Privacy Policy")));
        AppDriver.screenshot(main, "about");
        tap(AppDriver.shown(main, AboutFragment.class), R.id.terms);
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://www.company.example/terms/", terms.getDataString());
        tap(AppDriver.shown(main, AboutFragment.class), R.id.back_btn);
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, AboutFragment.class) == null, 5000));
    }

    /** A finger's tap through the window at the middle of the screen's view with this id. */
    private static void tap(Fragment screen, int id) {
        AppDriver.tap(screen.requireActivity(), screen.requireView().findViewById(id));
        AppDriver.waitWhileTimePasses(() -> false, 500);
    }
}
