package com.synodor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoMain;
import com.synodor.android.GCMIntentService;
import com.synodor.android.R;
import com.synodor.android.SplashActivity;
import com.synodor.android.StandIns;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Acting on a post's notification with the app closed: the notification's like and comment
 * actions reach NotificationService, which signs in again in the background and sends them; back
 * in the app, the notification centre lists the post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationActionsTest {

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
    public void likeAndCommentFromAPostNotification() throws Exception {
        // Alice has signed in once and closed the app; Bob posts to her, and the push tells her.
        ActivityController<ConvoMain> app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        assertTrue(AppDriver.throughOnboarding(app.get()));
        app.pause().stop().destroy();
        call("bob@example.com:bob123", "PUT", "/welrelor/v3/rest/note",
                "{\"item_id\": \"n20\", \"title\": \"Gate code\", \"body\": \"It is 4711\", \"mappings\": [{\"type\": \"USER\", \"published_to\": \"101\"}]}");
        GCMIntentService push = Robolectric.setupService(GCMIntentService.class);
        push.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("receiver", "convo")
                .putExtra("type", "feed").putExtra("category", "post").putExtra("accountId", "1001")
                .putExtra("resourceID", "n20").putExtra("feedID", "n20").putExtra("resourceType", "6")
                .putExtra("title", "Gate code").putExtra("feed_title", "Gate code").putExtra("message", "Bob posted Gate code")
                .putExtra("senderName", "Bob Baker").putExtra("senderEmail", "bob@example.com"));
        NotificationManager manager = (NotificationManager) push.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);

        // Like: its action's intent goes to NotificationService; the like is stored, and the
        // notification, once the reply is read, offers to unlike.
        act(shadowOf(shown.actions[0].actionIntent).getSavedIntent());
        assertTrue(AppDriver.waitFor(() -> call("bob@example.com:bob123", "GET", "/welrelor/v3/rest/note?item_id=n20", null)
                .contains("\"liked_by\":\"101\",\"path_ids\":\"n20\""), 20000));
        Notification updated = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("unlike", shadowOf(updated.actions[0].actionIntent).getSavedIntent().getStringExtra("notificationAction"));

        // Comment: the reply typed into the notification.
        Intent comment = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        typed.putCharSequence("KEY_TEXT_REPLY", "Thanks Bob");
        RemoteInput.addResultsToIntent(shown.actions[1].getRemoteInputs(), comment, typed);
        act(comment);
        assertTrue(AppDriver.waitFor(() -> call("bob@example.com:bob123", "GET", "/fs/welrelor/feed/conversations?resource_id=n20", null)
                .contains("Thanks Bob"), 20000));

        // Back in the app, still signed in, her notification centre lists Bob's post.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launch = shadowOf(Robolectric.buildActivity(SplashActivity.class, launch).setup().get()).getNextStartedActivity();
        app = Robolectric.buildActivity(ConvoMain.class, launch).setup();
        ConvoMain main = app.get();
        AppDriver.tapOption("OK"); // the host's word that it has no Play services
        assertTrue(AppDriver.closeTips(main));
        AppDriver.tap(main, main.findViewById(R.id.btn_notifications));
        assertTrue(AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).stream().anyMatch(t -> t.contains("Gate code")), 10000));
        AppDriver.screenshot(main, "notification-centre");
        app.pause().stop().destroy();
    }

    /** Starts NotificationService with the intent, as the system does for a notification action. */
    private static void act(Intent intent) {
        NotificationService service = Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1).get();
        assertTrue(AppDriver.waitFor(() -> shadowOf(service).isStoppedBySelf(), 30000));
    }

    /** A request by a user ("email:password") to the stand-in; its reply's body. */
    private String call(String user, String method, String path, String json) {
        try {
            String[] login = user.split(":");
            return AppDriver.send(servers, AppDriver.session(servers, login[0], login[1]), method, path, json).body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
