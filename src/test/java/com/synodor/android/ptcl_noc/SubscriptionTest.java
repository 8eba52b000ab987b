package com.synodor.android.ptcl_noc;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.model.SettingsPanelData;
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
import org.robolectric.android.controller.ActivityController;

/**
 * A label's filtered feed, widened through "add search" (label → district → stores), and the
 * subscription to the chosen stores that its subscribe button stores on the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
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
    public void addSearchThenSubscribe() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        assertTrue(AppDriver.waitFor(() -> SettingsPanelData.getLabelData() != null && SettingsPanelData.getLabelData().size() == 2, 10000));

        // As the drawer's label row applies it.
        StandardizeTag north = SettingsPanelData.getLabelData().get(0);
        ConvoMain.applyHashTagFilter(north.getTag(), north.getName(), north.getLatitude(), north.getLongitude(), true);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment, 10000));
        main.getLastFragment().requireView().findViewById(R.id.add_search).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchParentFragment, 5000));
        tapRow(main, 0); // North
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchChildFragment, 5000));
        tapRow(main, 0); // North City
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof AddSearchLastChildFragment, 5000));
        tapRow(main, 0); // Store 11
        tapRow(main, 1); // Store 12
        main.getLastFragment().requireView().findViewById(R.id.apply_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && main.getLastFragment().isVisible() && ((ConvoFilteredWebViewFragment) main.getLastFragment())
                .getPostSearchFilterWrapper().getPostSearchFilter().getFilter().get(0).getValue().toString().contains("store-12"), 10000));

        main.getLastFragment().requireView().findViewById(R.id.subscription_btn).performClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> readAsAlice("method=readSubscription&data="
                + "%7B%22value%22%3A%5B%22store-12%22%2C%22store-11%22%5D%7D").contains("\"is_subscribed\":1"), 10000));
    }

    private static void tapRow(ConvoMain main, int row) {
        AppDriver.waitFor(() -> main.getLastFragment().getView() != null, 5000);
        ListView list = main.getLastFragment().requireView().findViewById(R.id.groups_listview);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppDriver.waitFor(() -> false, 200);
    }

    /** What Alice's app reads from the stand-in's subscription endpoint. */
    private String readAsAlice(String query) {
        try {
            return AppDriver.send(servers, AppDriver.session(servers, "alice@example.com", "alice123"), "GET",
                    "/welrelor/v3/rest/subscription?" + query, null).body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
