package com.synodor.android.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.ui.widget.PillBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The search tab: a person's suggestion, tapped, opens his posts under his card. Its refine screen: an author
 * picked by name and a date picked for "Before:" show as pills, and Apply searches the author's posts up to that
 * day, the date pill in the search bar above the results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefineSearchTest {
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
    public void searchBeforeADate() throws Exception {
        AppDriver.postNote(servers, "bob@example.com", "bob123", "Crane check", "The crane passed its check");
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        View window = main.getWindow().getDecorView();
        AppDriver.tap(window, main.findViewById(R.id.btn_searchview));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof SearchFragment
                && main.getLastFragment().getView() != null, 5000));
        AppDriver.screenshot(main, "search");
        TextView query = main.getLastFragment().requireView().findViewById(R.id.search_text_editable);
        AppDriver.tap(main, query);
        // A person's suggestion carries Video, Call, Chat and More, each with its word.
        query.setText("Bob");
        View[] options = {null};
        assertTrue(AppDriver.waitWhileTimePasses(() -> (options[0] = AppDriver.shownView(main.getLastFragment().requireView(), R.id.chat_call_options_layout)) != null
                && options[0].isShown(), 10000));
        for (int id : new int[]{R.id.video_call_icon, R.id.audio_call_icon, R.id.chat_icon, R.id.more_icon}) {
            assertTrue(options[0].findViewById(id).isShown() && options[0].findViewById(id).getBackground() != null);
        }
        AppDriver.tapOption("DON'T ALLOW"); // the feed's storage prompt
        AppDriver.screenshot(main, "search-person");
        // Its tray starts closed under More; More opens Video, Call and Chat side by side, a second tap closes them.
        View more = options[0].findViewById(R.id.more_icon);
        assertTrue(tray(more, false));
        AppDriver.tap(main, more);
        assertTrue(AppDriver.waitWhileTimePasses(() -> tray(more, true), 2000));
        AppDriver.screenshot(main, "search-person-open");
        AppDriver.tap(main, more);
        assertTrue(AppDriver.waitWhileTimePasses(() -> tray(more, false), 2000));
        AppDriver.screenshot(main, "search-person-closed");
        // A tap on his name opens his posts under his card; Back returns to the search.
        AppDriver.tap(main, ((View) options[0].getParent()).findViewById(R.id.title_tv));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoSearchWebViewFragment
                && AppDriver.texts(main.getLastFragment().requireView()).contains("Technician"), 10000));
        AppDriver.screenshot(main, "search-person-card");
        AppDriver.tap(main, AppDriver.shownText(main.getLastFragment().requireView(), "Back"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof SearchFragment, 5000));
        // A word that no post, person or group holds: the suggestions end in "No results".
        query.setText("Zeppelin");
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main.getLastFragment().requireView()).contains("No results"), 10000));
        AppDriver.screenshot(main, "search-nothing");
        query.setText("");
        AppDriver.tap(window, main.getLastFragment().requireView().findViewById(R.id.feed_search_bar_refine_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof RefineSearchFragment
                && AppDriver.texts(main).contains("Any date") && AppDriver.texts(main).contains("All posts"), 5000));
        AppDriver.screenshot(main, "refine-search");
        ListView refine = main.getLastFragment().requireView().findViewById(R.id.refine_view_search_list);
        // The audience picker (To:) closes on Cancel; the author picker (From:) takes Bob, found by his name.
        AppDriver.tapRow(window, refine, 2);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ShareWithSearchFragment
                && main.getLastFragment().getView() != null, 5000));
        AppDriver.screenshot(main, "refine-to");
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.share_with_cancel_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof RefineSearchFragment, 5000));
        AppDriver.tapRow(window, refine, 1);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ShareWithSearchFragment
                && main.getLastFragment().getView() != null, 5000));
        View picker = main.getLastFragment().requireView();
        AppDriver.tap(main, picker.findViewById(R.id.to_share_with_search_text));
        ((TextView) picker.findViewById(R.id.to_share_with_search_text)).setText("Bob");
        ListView people = picker.findViewById(R.id.share_with_search_users_list_view);
        assertTrue(AppDriver.waitWhileTimePasses(() -> people.getCount() == 1 && people.getChildCount() == 1, 5000));
        AppDriver.screenshot(main, "refine-from");
        AppDriver.tapRow(window, people, 0);
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof RefineSearchFragment
                && String.join(" ", AppDriver.texts(main)).contains("Bob"), 5000));
        AppDriver.tapRow(window, refine, 11); // Links, ticked, then unticked
        AppDriver.tapRow(window, refine, 11);
        AppDriver.tapRow(window, refine, 4); // WHEN / Before:
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof DateSearchFragment, 5000));
        AppDriver.screenshot(main, "refine-date");
        AppDriver.tap(window, main.getLastFragment().requireView().findViewById(R.id.apply_btn_date_search1));

        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof RefineSearchFragment
                && main.getLastFragment().requireView().findViewById(R.id.pill_box_cross_btn) != null, 5000));
        AppDriver.tap(window, main.getLastFragment().requireView().findViewById(R.id.apply_btn_refine_search));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoSearchWebViewFragment
                && AppDriver.texts(main).contains("Crane check"), 10000));
        AppDriver.screenshot(main, "search-results");
        assertTrue(main.getLastFragment().requireView().findViewById(R.id.feed_view_search_bar)
                .findViewById(R.id.pill_box_cross_btn).getParent().getParent() instanceof PillBox);
        // Bob's pill and the date's, and none for the unticked Links row.
        String pills = String.join(" ", AppDriver.texts(main.getLastFragment().requireView().findViewById(R.id.feed_view_search_bar)));
        assertTrue(pills.contains("Bob Baker") && !pills.contains("Link"));
    }

    /** Open: Video, Call, Chat and More side by side in that order; closed: the three lie under More, drawn over them. */
    private static boolean tray(View more, boolean open) {
        ViewGroup tray = (ViewGroup) more.getParent();
        float end = 0;
        for (int id : new int[]{R.id.video_call_icon, R.id.audio_call_icon, R.id.chat_icon}) {
            View option = tray.findViewById(id);
            if (option.getParent() != tray || (open ? option.getX() < end : option.getX() != more.getX()
                    || tray.indexOfChild(option) > tray.indexOfChild(more))) {
                return false;
            }
            end = option.getX() + option.getWidth();
        }
        return !open || end <= more.getX();
    }
}
