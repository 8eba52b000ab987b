package com.synodor.android.standarddizedHashTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.model.SettingsPanelData;
import com.synodor.android.standarddizedHashTag.fragment.DistrictListFragment;
import com.synodor.android.standarddizedHashTag.fragment.RegionListFragment;
import com.synodor.android.standarddizedHashTag.fragment.StoreListFragment;
import com.synodor.android.ui.ConvoFilteredWebViewFragment;
import com.synodor.android.ui.adapter.LeftNavDrawerListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The label (standardized hashtag) tree that ConvoMain asks SHashTagManager for after sign-in
 * loads from the back-end stand-in; the drawer shows the labels, a label's districts and their
 * stores (and the workflows), and its "See more..." opens the regions, where a search finds a
 * region by part of its name; a region opens its districts, a district its stores. A store opens its
 * feed, titled with the store clear of its buttons, where she subscribes; back in the regions, a region
 * opens its districts again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SHashTagManagerTest {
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
    public void labelsFromTheDrawer() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        assertTrue(AppDriver.waitFor(() -> SettingsPanelData.getLabelData() != null && SettingsPanelData.getLabelData().size() == 2, 10000));
        View window = main.getWindow().getDecorView();
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);

        AppDriver.tapDrawerRow(main, "Wforms"); // the drawer stays open on its workflows
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(drawer).contains("Leave request"), 5000));
        AppDriver.screenshot(main, "drawer-workflows");
        tapDrawerGroup(main, "North");
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(drawer).contains("North City"), 5000));
        AppDriver.tap(main, AppDriver.shownText(drawer, "North City"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(drawer).contains("Store 12"), 5000));
        AppDriver.screenshot(main, "drawer-labels");
        // South open, Bob adds her to a group: the rows move down one, and the open row shows its own districts
        tapDrawerGroup(main, "South");
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(drawer).contains("South Bay"), 5000));
        AppDriver.send(servers, AppDriver.session(servers, "bob@example.com", "bob123"), "POST", "/welrelor/v3/rest/groups",
                "{\"method\": \"createGroup\", \"name\": \"Night shift\", \"users_to_invite\": [\"101\"]}");
        assertTrue(AppDriver.texts(drawer).toString(), AppDriver.waitWhileTimePasses(() -> AppDriver.texts(drawer).indexOf("North City")
                == AppDriver.texts(drawer).indexOf("North") + 1 && LeftNavDrawerListAdapter.getLeftDrawerListItems().stream().anyMatch(item -> "Night shift".equals(item.getTitle())), 20000));

        tapDrawerGroup(main, "region");
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(AppDriver.waitWhileTimePasses(() -> { // the drawer slides shut as the screen is drawn
            window.draw(frame);
            return !drawer.isShown();
        }, 5000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof RegionListFragment
                && AppDriver.texts(main.getLastFragment().requireView()).containsAll(List.of("North", "South")), 5000));
        AppDriver.screenshot(main, "labels-regions");
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.search_field));
        ((android.widget.TextView) main.getLastFragment().requireView().findViewById(R.id.search_field)).setText("so");
        assertTrue(AppDriver.waitWhileTimePasses(() -> !AppDriver.texts(main.getLastFragment().requireView()).contains("North"), 5000));
        AppDriver.tapRow(window, main.getLastFragment().requireView().findViewById(R.id.groups_listview), 0);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof DistrictListFragment
                && AppDriver.texts(main.getLastFragment().requireView()).contains("South Bay"), 5000));
        AppDriver.screenshot(main, "labels-districts");
        AppDriver.tapRow(window, main.getLastFragment().requireView().findViewById(R.id.groups_listview), 0);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof StoreListFragment
                && AppDriver.texts(main.getLastFragment().requireView()).contains("Store 21"), 5000));
        AppDriver.screenshot(main, "labels-stores");
        AppDriver.tapOption("Don't allow"); // the feed's ask for her photos, when it shows

        // Store 21's feed: its whole title clear of the buttons; subscribed from there, and back
        AppDriver.tapRow(window, main.getLastFragment().requireView().findViewById(R.id.groups_listview), 0);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoFilteredWebViewFragment
                && main.getLastFragment().isVisible(), 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the label's feed slides in
        View feed = main.getLastFragment().requireView();
        TextView title = feed.findViewById(R.id.title_text_news_feed);
        assertEquals("#Store 21", title.getText().toString());
        assertEquals(0, title.getLayout().getEllipsisCount(0));
        for (int button : new int[] {R.id.subscription_btn, R.id.add_search, R.id.new_post_btn}) {
            assertFalse(Rect.intersects(onScreen(title), onScreen(feed.findViewById(button))));
        }
        AppDriver.screenshot(main, "label-feed-store-21");
        AppDriver.tap(window, feed.findViewById(R.id.subscription_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.read(servers, "alice@example.com", "alice123", "/welrelor/v3/rest/subscription?method=readSubscription&data=%7B%22value%22%3A%5B%22store-21%22%5D%7D")
                .contains("\"is_subscribed\":1"), 10000));
        AppDriver.tap(main, feed.findViewById(R.id.filter_top_back));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof StoreListFragment, 5000));
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof DistrictListFragment, 5000));
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof RegionListFragment
                && AppDriver.shownText(main.getLastFragment().requireView(), "South") != null, 5000));
        ((TextView) main.getLastFragment().requireView().findViewById(R.id.search_field)).setText(""); // the search emptied, both labels show
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main.getLastFragment().requireView()).containsAll(List.of("North", "South")), 5000));
        AppDriver.screenshot(main, "labels-regions-again");
        AppDriver.tapRow(window, main.getLastFragment().requireView().findViewById(R.id.groups_listview), 1); // South, a second time
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof DistrictListFragment
                && AppDriver.texts(main.getLastFragment().requireView()).contains("South Bay"), 5000));
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** Taps the open drawer's row of the item with this title or key. */
    private static void tapDrawerGroup(ConvoMain main, String titleOrKey) {
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        int group = 0;
        while (!titleOrKey.equals(LeftNavDrawerListAdapter.getLeftDrawerListItems().get(group).getTitle())
                && !titleOrKey.equals(LeftNavDrawerListAdapter.getLeftDrawerListItems().get(group).getKey())) {
            group++;
        }
        AppDriver.tapRow(main.getWindow().getDecorView(), drawer, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
    }
}
