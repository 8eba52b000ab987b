package com.synodor.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.xmpp.smack.packet.IQChatUpdate;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.CnvXMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Deleting chat messages for everyone (J19), alice in the app and bob as a second client, as in ChatTest. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatDeleteTest {
    private StandIns servers;
    private CnvXMPPTCPConnection bob;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.disconnect();
        if (app != null) app.destroy();
        servers.stop();
    }

    /**
     * Alice deletes two of her messages for everyone from the chat window: a long press offers
     * Delete, delete mode ticks a second message, the delete icon asks, and bob is told.
     */
    @Test
    public void deleteMessagesForEveryone() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        List<Message> bobGot = new CopyOnWriteArrayList<>();
        List<IQChatUpdate> bobTold = new CopyOnWriteArrayList<>();
        bob = ChatTest.connect(servers, "bob@example.com", "bob123", "");
        bob.addAsyncStanzaListener(s -> bobGot.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
        bob.addAsyncStanzaListener(s -> bobTold.add((IQChatUpdate) s), s -> s instanceof IQChatUpdate);
        assertTrue("alice's XMPP connection", AppDriver.waitWhileTimePasses(() ->
                ConvoInstanceFactory.getInstance(main).getConnectionManager().isXmppConnectedAndAuthenticated(), 15000));
        ChatTest.openChatWithBob(main);
        for (String text : new String[] {"Lunch at noon", "Wrong chat, sorry"}) {
            ((EditText) main.findViewById(R.id.content_edit_text_writebar_chat)).setText(text);
            ChatTest.tap(main, main.findViewById(R.id.send_btn));
            AppDriver.waitWhileTimePasses(() -> ((EditText) main.findViewById(R.id.content_edit_text_writebar_chat)).length() == 0, 2000);
        }
        ChatWindowFragment window = AppDriver.shown(main, ChatWindowFragment.class);
        assertTrue("bob got both, the server numbered them", AppDriver.waitWhileTimePasses(() -> bobGot.size() == 2
                && window.getMessages().stream().filter(m -> m.getSequenceNumber() > 0).count() == 2, 10000));
        assertTrue("the day header", ChatTest.shows(main.findViewById(R.id.message_list), "Today"));

        // Reply shows the message above the typing bar; its Cancel takes it away (the feed's storage prompt declined first).
        AppDriver.tapOption("DON'T ALLOW");
        rowShowing(main, "Lunch at noon").findViewById(R.id.message_text).performLongClick();
        assertTrue(AppDriver.waitWhileTimePasses(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null, 5000));
        View replyOption = clickable(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), "Reply");
        AppDriver.tap(replyOption.getRootView(), replyOption);
        assertTrue("reply bar", AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.replyLayout).isShown(), 5000));
        AppDriver.screenshot(main, "chat-reply");
        ChatTest.tap(main, main.findViewById(R.id.cancelIV));
        assertTrue("reply cancelled", AppDriver.waitWhileTimePasses(() -> !main.findViewById(R.id.replyLayout).isShown(), 2000));

        for (int cancelFirst = 1; cancelFirst >= 0; cancelFirst--) {
            rowShowing(main, "Lunch at noon").findViewById(R.id.message_text).performLongClick();
            assertTrue("message options", AppDriver.waitWhileTimePasses(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null
                    && shadowOf(main.getApplication()).getLatestPopupWindow().isShowing(), 5000));
            View options = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
            AppDriver.tap(options.getRootView(), clickable(options, "Delete"));
            assertTrue("delete mode: the second message can be ticked", AppDriver.waitWhileTimePasses(() -> rowShowing(main, "Wrong chat, sorry") != null
                    && rowShowing(main, "Wrong chat, sorry").findViewById(R.id.delete_checkbox).isShown(), 5000));
            ChatTest.tap(main, rowShowing(main, "Wrong chat, sorry").findViewById(R.id.delete_checkbox));
            View deleteIcon = main.findViewById(R.id.delete_message_icon);
            assertTrue("both ticked", AppDriver.waitWhileTimePasses(() -> ((android.widget.CheckBox) rowShowing(main, "Wrong chat, sorry")
                    .findViewById(R.id.delete_checkbox)).isChecked() && deleteIcon.isShown() && deleteIcon.isEnabled(), 2000));
            AppDriver.screenshot(main, "chat-delete-mode");
            ChatTest.tap(main, deleteIcon);
            assertTrue("asked", AppDriver.waitWhileTimePasses(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000));
            AppDriver.screenshot(main, "chat-delete-prompt");
            AppDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ShadowDialog.getLatestDialog().findViewById(cancelFirst == 1 ? R.id.cancle_button : R.id.delete_button));
            assertTrue("the prompt closes, delete mode ends", AppDriver.waitWhileTimePasses(() -> !ShadowDialog.getLatestDialog().isShowing() && !deleteIcon.isShown(), 2000));
            assertTrue("cancelled: both messages stay", cancelFirst == 0 || rowShowing(main, "Lunch at noon") != null && rowShowing(main, "Wrong chat, sorry") != null);
        }
        assertTrue("bob is told", AppDriver.waitWhileTimePasses(() -> !bobTold.isEmpty(), 10000));
        IQChatUpdate update = bobTold.get(0);
        assertEquals("deleteforeveryone", update.getAction());
        assertEquals(window.getChatId(), update.getChatId());
        assertEquals(new HashSet<>(Arrays.asList(bobGot.get(0).getStanzaId(), bobGot.get(1).getStanzaId())), new HashSet<>(update.getMessagesIds()));
        assertEquals("bob is told the text his rows show", "This message was deleted", update.getBody());
        assertTrue("alice's rows show it in the texts' place", AppDriver.waitWhileTimePasses(() -> rowShowing(main, "Lunch at noon") == null
                && rowShowing(main, "Wrong chat, sorry") == null && rowShowing(main, "This message was deleted") != null, 5000));
        AppDriver.screenshot(main, "chat-deleted");
    }

    /** The chat window's shown row that holds the text, or null. */
    private static View rowShowing(ConvoMain main, String text) {
        ViewGroup list = main.findViewById(R.id.message_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatTest.shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The clickable view that holds a text view with the text, or null. */
    private static View clickable(View view, String text) {
        if (view.hasOnClickListeners() && ChatTest.shows(view, text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
