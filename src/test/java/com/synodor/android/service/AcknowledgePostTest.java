package com.synodor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.model.resource.feed.FeedItem;
import com.synodor.android.ui.ConvoWebViewFragment;
import com.synodor.android.ui.NewPostFragment;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Acknowledgement posts: with the network's acknowledgement feature on, the new post screen's
 * switch and reminder (the times from admin/acknowledge) make the note an acknowledgement post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcknowledgePostTest {

    private StandIns servers;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void acknowledgementPostWithACustomReminder() throws Exception {
        ActivityController<ConvoMain> app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        assertTrue(AppDriver.throughOnboarding(main));
        AppDriver.tapOption("Don't allow"); // the feed's ask for her photos, when it shows
        AppDriver.tap(main, main.findViewById(R.id.btn_compose));
        View[] compose = {null};
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof NewPostFragment && (compose[0] = f.getView()) != null)
                && compose[0].findViewById(R.id.post_ack_layout).isShown(), 10000));
        ((EditText) compose[0].findViewById(R.id.typing_message_box_title)).setText("Safety briefing");
        ((EditText) compose[0].findViewById(R.id.typing_message_box)).setText("Read before your shift");

        // Acknowledge on: the reminder reads a day until "Custom" picks one of the times the server gave.
        AppDriver.tap(main, compose[0].findViewById(R.id.post_ack_switch));
        TextView reminder = compose[0].findViewById(R.id.reminderTimeTV);
        assertEquals("24:00", reminder.getText().toString());
        AppDriver.screenshot(main, "ack-compose");
        AppDriver.tap(main, reminder);
        assertTrue(AppDriver.tapOption("Custom"));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.option("Set") != null, 5000));
        AppDriver.screenshot(main, "ack-reminder-picker");
        assertTrue(AppDriver.tapOption("Cancel"));
        assertEquals("24:00", reminder.getText().toString());
        AppDriver.tap(main, reminder);
        assertTrue(AppDriver.tapOption("Custom"));
        assertTrue(AppDriver.tapOption("Set"));
        assertEquals("1:00", reminder.getText().toString());

        AppDriver.tap(main, compose[0].findViewById(R.id.share_btn));
        assertTrue(AppDriver.waitWhileTimePasses(() -> main.getLastFragment() instanceof ConvoWebViewFragment
                && AppDriver.texts(main).contains("Safety briefing"), 15000));
        ListView feed = main.getLastFragment().requireView().findViewById(R.id.feed_list_view);
        String id = null;
        for (int i = 0; i < feed.getCount(); i++) {
            Object row = feed.getItemAtPosition(i);
            id = row instanceof FeedItem && "Safety briefing".equals(((FeedItem) row).getTitle()) ? ((FeedItem) row).getResourceId() : id;
        }
        assertTrue(call("bob@example.com:bob123", "GET", "/welrelor/v3/rest/note?item_id=" + id, null).contains("\"is_acknowledge_post\":1"));
        app.pause().stop().destroy();
    }

    /** A request by a user ("email:password") to the stand-in; its reply's body. */
    private String call(String user, String method, String path, String json) {
        try {
            String[] login = user.split(":");
            return AppDriver.send(servers, AppDriver.session(servers, login[0], login[1]), method, path, json).body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }}
