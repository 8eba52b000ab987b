package com.synodor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.managers.FeedManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J9: Alice likes Bob's post from her feed, Bob likes it from his own client, and the feed's Likes
 * panel (ConvoMain.openLikesFragment, filled from rest:likes) lists each of them once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LikesPanelTest {
    private StandIns servers;
    private ActivityController<ConvoMain> controller;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        servers.stop();
    }

    @Test
    public void likesPanelListsEveryoneWhoLikedThePostOnce() throws Exception {
        String bob = signInOverHttp("bob@example.com", "bob123");
        String resourceId = send(bob, "PUT", "note", "application/json",
                "{\"title\": \"Crane 2\", \"body\": \"Crane 2 is serviced.\", \"mappings\": [{\"published_to\": \"101\"}]}").get("item_id").getAsString();

        controller = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = controller.get();
        assertTrue(AppDriver.throughOnboarding(main));
        FeedManager feeds = ConvoInstanceFactory.getInstance(main).getFeedManager();
        assertTrue(AppDriver.waitWhileTimePasses(() -> feeds.getFeedItem(resourceId) != null, 10000));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.feedRow(main, "Crane 2") != null
                && main.findViewById(R.id.notification_count).isShown(), 10000)); // shared to her, it counts on her Notifications tab
        AppDriver.screenshot(main, "likes-feed");
        AppDriver.tap(main, AppDriver.feedRow(main, "Crane 2").findViewById(R.id.like_btn)); // the feed item's Like
        assertTrue(AppDriver.waitFor(() -> feeds.getItemDetail(resourceId) != null
                && !feeds.getItemDetail(resourceId).isToggleLikeInProcess(), 10000));
        send(bob, "POST", "like", "application/x-www-form-urlencoded", "resource_id=" + resourceId + "&action=like");

        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.feedRow(main, "Crane 2") != null
                && AppDriver.feedRow(main, "Crane 2").findViewById(R.id.likes_btn).isShown(), 10000));
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the feed takes no second tap within a second
        AppDriver.tap(main, AppDriver.feedRow(main, "Crane 2").findViewById(R.id.likes_btn)); // the feed item's Likes
        List<String> names = new ArrayList<>();
        AppDriver.waitWhileTimePasses(() -> {
            names.clear();
            names.addAll(rows(main));
            return names.size() >= 2;
        }, 10000);
        assertEquals(names.toString(), 1, Collections.frequency(names, "Alice Admin"));
        assertEquals(names.toString(), 1, Collections.frequency(names, "Bob Baker"));
        AppDriver.waitWhileTimePasses(() -> false, 1000); // the panel slides in
        AppDriver.screenshot(main, "likes-panel");
        AppDriver.tap(main, main.getLastFragment().requireView().findViewById(R.id.back_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, LikesPanelFragment.class) == null, 10000));
    }

    /** The user names in the likes panel's rows. */
    private static List<String> rows(ConvoMain main) {
        List<String> out = new ArrayList<>();
        if (!(main.getLastFragment() instanceof LikesPanelFragment) || main.getLastFragment().getView() == null) {
            return out;
        }
        ListView list = main.getLastFragment().getView().findViewById(R.id.like_drawer_view_list2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.user_name);
            if (name != null && name.getText().length() > 0) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    private String signInOverHttp(String email, String password) throws Exception {
        return AppDriver.session(servers, email, password);
    }

    /** A REST call from another user's client, with that user's session cookie. */
    private JsonObject send(String cookie, String method, String path, String type, String body) throws Exception {
        HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(servers.host() + "/welrelor/v3/rest/" + path))
                .header("Cookie", cookie).header("Content-Type", type)
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(reply.body(), 200, reply.statusCode());
        return JsonParser.parseString(reply.body()).getAsJsonObject();
    }
}
