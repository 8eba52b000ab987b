package com.synodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welrelor.notification.StatusBarNotification;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pushes reach GCMIntentService as Firebase Cloud Messaging hands them over: an intent with the
 * receive action and the push's data as extras, through FirebaseMessagingService.handleIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    private GCMIntentService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        service = Robolectric.setupService(GCMIntentService.class);
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent chatPush() {
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("receiver", "convo")
                .putExtra("type", "chat")
                .putExtra("chatId", "chat-1")
                .putExtra("messageId", "m1")
                .putExtra("chat_title", "Team")
                .putExtra("senderName", "Ann")
                .putExtra("senderId", "usr1")
                .putExtra("accountId", "acc1")
                .putExtra("chatType", "groupchat")
                .putExtra("message", "Hi <b>all</b>");
    }

    @Test
    public void chatPushShowsItsNotification() {
        service.handleIntent(chatPush());

        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Team", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi all", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** A one-to-one chat's push that names no sender still shows the message. */
    @Test
    public void chatPushWithoutSenderNameShowsItsNotification() {
        StatusBarNotification held = StatusBarNotification.getInstance(service);
        held.clearAllNotifiacations(service); // no chat, and so no sender, held from another case
        Intent push = chatPush().putExtra("chatId", "chat-2").putExtra("chatType", "chat");
        push.removeExtra("senderName");
        service.handleIntent(push);

        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hi all", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals("Hi all", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        held.clearAllNotifiacations(service);
    }

    /** A push telling that a shown message was deleted, without its text, marks that line deleted. */
    @Test
    public void deletedMessagePushMarksItsLine() {
        StatusBarNotification.getInstance(service).clearAllNotifiacations(service);
        service.handleIntent(chatPush());
        service.handleIntent(chatPush().putExtra("messageId", "m2").putExtra("message", "See you"));
        Intent deleted = chatPush().putExtra("isDeleted", "1");
        deleted.removeExtra("message");
        service.handleIntent(deleted);

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("[See you, This message was deleted]",
                Arrays.toString(shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
    }

    /**
     * A dismissed notification's delete intent starts the service again; that intent, not one FCM
     * queued, must be processed, or the chat's notification state is never cleared.
     */
    @Test
    public void dismissingTheNotificationClearsIt() {
        service.handleIntent(chatPush());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent dismissed = shadowOf(shown.deleteIntent).getSavedIntent();

        Robolectric.buildService(GCMIntentService.class, dismissed).create().startCommand(0, 1);

        assertTrue(AppDriver.waitFor(() -> shadowOf(notifications).size() == 0, 5000));
    }
}
