package com.synodor.android.ptcl_noc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.ui.NotificationSettingsFragment;
import com.synodor.android.ui.NotificationSettings.ManageSubsriptionsFragment;
import com.synodor.android.ui.widget.LeftPanelSettingsFragment;
import com.synodor.android.ptcl_noc.fragments.AddSearchChildFragment;
import com.synodor.android.ptcl_noc.fragments.AddSearchLastChildFragment;
import com.synodor.android.ptcl_noc.fragments.AddSearchParentFragment;
import com.synodor.android.standarddizedHashTag.model.StandardizeTag;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A label's filtered feed, widened through "add search" (label → district → stores), and the
 * subscription to the chosen stores that its subscribe button stores on the back-end stand-in;
 * unsubscribed and subscribed again, Manage subscriptions lists it once, and says there is none once it is removed there,
 * and again when it is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionTest {
    private StandIns servers;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
        servers.pointAppAt(RuntimeEnvironment.getApplication());
        com.synodor.android.util.Config.getConfig(true); // as the app does when its setting changes (the other test's logout reset it)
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

    @Test
    public void addSearchThenSubscribe() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        AppDriver.tapOption("Don't allow"); // the feed's ask for her photos, when it shows
        assertTrue(AppDriver.waitFor(() -> SettingsPanelData.getLabelData() != null && SettingsPanelData.getLabelData().size() == 2, 10000));

        // As the drawer's label row applies it.
        StandardizeTag north = SettingsPanelData.getLabelData().get(0);
        ConvoMain.applyHashTagFilter(north.getTag(), north.getName(), north.getLatitude(), north.getLongitude(), true);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment, 10000));
        View window = main.getWindow().getDecorView();
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the label's feed slides in
        AppDriver.tap(window, main.getLastFragment().requireView().findViewById(R.id.add_search));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchParentFragment, 5000));
        tapRow(main, 0); // North
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchChildFragment, 5000));
        tapRow(main, 0); // North City
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchLastChildFragment, 5000));
        tapRow(main, 0); // Store 11
        tapRow(main, 1); // Store 12
        AppDriver.tap(window, main.getLastFragment().requireView().findViewById(R.id.apply_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && main.getLastFragment().isVisible() && ((ConvoFilteredWebViewFragment) main.getLastFragment())
                .getPostSearchFilterWrapper().getPostSearchFilter().getFilter().get(0).getValue().toString().contains("store-12"), 10000));

        String stores = "method=readSubscription&data=%7B%22value%22%3A%5B%22store-12%22%2C%22store-11%22%5D%7D";
        ImageButton subscribe = main.getLastFragment().requireView().findViewById(R.id.subscription_btn);
        AppDriver.screenshot(main, "label-feed");
        AppDriver.tap(window, subscribe);
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsAlice(stores).contains("\"is_subscribed\":1")
                && shows(subscribe, R.drawable.ic_wifi_blue), 10000));
        AppDriver.screenshot(main, "label-feed-subscribed");
        // unsubscribed, then subscribed again: Manage subscriptions lists the stores once
        AppDriver.tap(window, subscribe);
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsAlice(stores).contains("\"is_subscribed\":0")
                && shows(subscribe, R.drawable.ic_wifi_white), 10000));
        AppDriver.tap(window, subscribe);
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsAlice(stores).contains("\"is_subscribed\":1")
                && shows(subscribe, R.drawable.ic_wifi_blue), 10000));
        AppDriver.tap(main, AppDriver.shownView(window, R.id.filter_top_back)); // back to the home feed, whose drawer opens
        assertTrue(AppDriver.waitWhileTimePasses(() -> !(main.getLastFragment() instanceof ConvoFilteredWebViewFragment), 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        AppDriver.tapDrawerRow(main, "tuid");
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof LeftPanelSettingsFragment, 5000));
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.notification_settings));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof NotificationSettingsFragment, 5000));
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.manage_subscription_container));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ManageSubsriptionsFragment
                && main.getLastFragment().getView() != null, 5000));
        View manage = main.getLastFragment().requireView();
        RecyclerView listed = manage.findViewById(R.id.recycler_manage_subscriptions);
        assertTrue(AppDriver.waitWhileTimePasses(() -> listed.getAdapter().getItemCount() > 0, 5000));
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        assertEquals(1, listed.getAdapter().getItemCount());
        assertFalse(manage.findViewById(R.id.no_Sub_TV).isShown());
        AppDriver.screenshot(main, "manage-subscriptions");
        // a tap on its tags opens the feed of those stores
        AppDriver.tap(main, listed.findViewById(R.id.tagName));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment && main.getLastFragment().isVisible()
                && ((ConvoFilteredWebViewFragment) main.getLastFragment()).getPostSearchFilterWrapper().getPostSearchFilter().getFilter().get(0).getValue().toString().contains("store-12"), 10000));
        AppDriver.tap(window, AppDriver.shownView(window, R.id.filter_top_back));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ManageSubsriptionsFragment && manage.isShown(), 10000));
        // removed from its cross, none is left, and the screen says so
        AppDriver.tap(main, listed.findViewById(R.id.crossBtn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsAlice(stores).contains("\"is_subscribed\":0")
                && listed.getAdapter().getItemCount() == 0 && manage.findViewById(R.id.no_Sub_TV).isShown(), 10000));
        AppDriver.screenshot(main, "manage-subscriptions-none");
        // opened again, the screen reads the none that is left from the stand-in and says so
        AppDriver.tap(main, manage.findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof NotificationSettingsFragment, 5000));
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.manage_subscription_container));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ManageSubsriptionsFragment
                && main.getLastFragment().getView() != null && main.getLastFragment().requireView() != manage
                && main.getLastFragment().requireView().findViewById(R.id.no_Sub_TV).isShown()
                && !main.getLastFragment().requireView().findViewById(R.id.progress).isShown(), 10000));
        AppDriver.screenshot(main, "manage-subscriptions-again");
    }

    @Test
    public void storesCheckedUnderALabelTheSearchHidesAreApplied() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        AppDriver.tapOption("Don't allow");
        assertTrue(AppDriver.waitFor(() -> SettingsPanelData.getLabelData() != null && SettingsPanelData.getLabelData().size() == 2, 10000));
        StandardizeTag north = SettingsPanelData.getLabelData().get(0);
        ConvoMain.applyHashTagFilter(north.getTag(), north.getName(), north.getLatitude(), north.getLongitude(), true);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment, 10000));
        View window = main.getWindow().getDecorView();
        AppDriver.waitWhileTimePasses(() -> false, 1000);
        AppDriver.tap(window, main.getLastFragment().requireView().findViewById(R.id.add_search));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchParentFragment, 5000));
        tapRow(main, 0); // North
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchChildFragment, 5000));
        tapRow(main, 0); // North City
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchLastChildFragment, 5000));
        tapRow(main, 0); // Store 11
        // back to the labels, where a search for "so" hides North, then applied there
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchChildFragment, 5000));
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchParentFragment, 5000));
        ((android.widget.TextView) main.getLastFragment().requireView().findViewById(R.id.search_field)).setText("so");
        assertEquals(1, ((ListView) main.getLastFragment().requireView().findViewById(R.id.groups_listview)).getCount());
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.apply_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && main.getLastFragment().isVisible() && ((ConvoFilteredWebViewFragment) main.getLastFragment())
                .getPostSearchFilterWrapper().getPostSearchFilter().getFilter().get(0).getValue().toString().contains("store-11"), 10000));
    }

    private static boolean shows(ImageButton button, int drawable) {
        return button.getDrawable() != null && shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
    }

    private static void tapRow(ConvoMain main, int row) {
        AppDriver.waitFor(() -> main.getLastFragment().getView() != null, 5000);
        ListView list = main.getLastFragment().requireView().findViewById(R.id.groups_listview);
        AppDriver.tapRow(main.getWindow().getDecorView(), list, row);
    }

    /** What Alice's app reads from the stand-in's subscription endpoint. */
    private String readAsAlice(String query) {
        return AppDriver.read(servers, "alice@example.com", "alice123", "/welrelor/v3/rest/subscription?" + query);
    }
}
