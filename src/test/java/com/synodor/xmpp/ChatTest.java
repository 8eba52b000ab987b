package com.synodor.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.synodor.android.managers.VoiceNoteMediaPlayerManager;
import com.synodor.android.ui.chat.VoiceNoteChatComposeView;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.FrescoNativeMemory;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.model.share.user.User;
import com.synodor.android.ui.chat.ChatSettingsGroupFragment;
import com.synodor.android.ui.chat.ChatWindowFragment;
import com.synodor.android.ui.chat.ChatSettingsP2PFragment;
import com.synodor.android.ui.chat.GroupMembersListFragment;
import com.synodor.android.ui.chat.InviteMemberFragment;
import com.synodor.android.ui.chat.ViewFilesFragment;
import com.synodor.android.ui.gallery.GalleryFragment;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.synodor.xmpp.smack.packet.ConvoBatchElement;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.CnvXMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat over XMPP (J19): alice signs in through the app and chats one-to-one with bob, then starts a
 * group chat with bob and carol; they are signed in to the back end and the XMPP server as other clients.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {FrescoNativeMemory.class, FrescoNativeMemory.JpegTranscoder.class})
public class ChatTest {
    private StandIns servers;
    private CnvXMPPTCPConnection bob, carol;
    private ActivityController<ConvoMain> app;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.disconnect();
        if (carol != null) carol.disconnect();
        if (app != null) app.destroy();
        servers.stop();
    }

    @Test
    public void oneToOneAndGroupChats() throws Exception {
        app = AppDriver.signIn(servers, "alice@example.com", "alice123");
        ConvoMain main = app.get();
        List<Message> bobGot = new CopyOnWriteArrayList<>();
        bob = connect(servers, "bob@example.com", "bob123", "");
        bob.addAsyncStanzaListener(s -> bobGot.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
        assertTrue("alice's XMPP connection", AppDriver.waitWhileTimePasses(() ->
                ConvoInstanceFactory.getInstance(main).getConnectionManager().isXmppConnectedAndAuthenticated(), 15000));

        openChatWithBob(main);

        ((EditText) main.findViewById(R.id.content_edit_text_writebar_chat)).setText("Hello Bob");
        tap(main, main.findViewById(R.id.send_btn));
        assertTrue("bob got it", AppDriver.waitWhileTimePasses(() -> !bobGot.isEmpty(), 10000));
        Message got = bobGot.get(0);
        assertEquals("Hello Bob", got.getBody());
        ConvoMessageExtension sent = (ConvoMessageExtension) got.getExtension(ConvoMessageExtension.ELEMENT_NAME, ConvoMessageExtension.XMLNS);
        String chatId = sent.getChatId();
        // bob reads it, the chat's first message: its row shows him among those who have seen it.
        Message read = new Message(got.getFrom().split("/")[0], Message.Type.chat);
        read.setStanzaId(got.getStanzaId());
        ConvoMessageExtension receipt = new ConvoMessageExtension();
        receipt.setChatId(chatId);
        receipt.setMessageType(ConvoMessageExtension.MessageType.recipient_ack);
        receipt.setSequenceNumber(sent.getSequenceNumber());
        receipt.setForUser("101");
        read.addExtension(receipt);
        bob.sendStanza(read);
        assertTrue("seen by bob", AppDriver.waitWhileTimePasses(() -> AppDriver.shownView(main.findViewById(R.id.message_list), R.id.seen_participants_container).isShown(), 10000));
        voiceNote(main);

        // A picture sent from the typing bar's Attach reaches bob once it is uploaded.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File photo = new java.io.File(main.getCacheDir(), "dock.png");
        try (OutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF2E7D32);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tap(main, main.findViewById(R.id.picture_btn));
        assertTrue(AppDriver.tapOption("Choose from Gallery"));
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue("bob got the picture", AppDriver.waitWhileTimePasses(() -> got(bobGot, "dock.png") != null, 20000));

        Message reply = new Message(got.getFrom().split("/")[0], Message.Type.chat);
        reply.setStanzaId(UUID.randomUUID().toString());
        reply.setBody("Hi Alice");
        ConvoMessageExtension ext = new ConvoMessageExtension();
        ext.setChatId(chatId);
        ext.setMessageType(ConvoMessageExtension.MessageType.message);
        ext.setFromName("Bob Baker");
        ext.setForUser("101");
        ext.setForName("Alice Admin");
        ext.setTimestamp(System.currentTimeMillis());
        reply.addExtension(ext);
        bob.sendStanza(reply);
        assertTrue("alice's chat window shows bob's reply", AppDriver.waitWhileTimePasses(() -> shows(main.findViewById(R.id.message_list), "Hi Alice"), 10000));
        assertTrue("and her own message", shows(main.findViewById(R.id.message_list), "Hello Bob"));
        AppDriver.screenshot(main, "chat-window");

        // The chat's settings from the header's Options: turning notifications off mutes the chat.
        tap(main, main.findViewById(R.id.menu_icon));
        assertTrue("chat settings", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ChatSettingsP2PFragment.class) != null, 5000));
        View settings = AppDriver.shown(main, ChatSettingsP2PFragment.class).requireView();
        assertTrue("bob's name and last activity", shows(settings, "Bob Baker") && ((TextView) settings.findViewById(R.id.last_active_id)).length() > 0);
        AppDriver.screenshot(main, "chat-settings");
        AppDriver.tap(main, settings.findViewById(R.id.notifications_switch));
        assertTrue("muted", AppDriver.waitWhileTimePasses(() -> ConvoInstanceFactory.getInstance(main).getChatManager().getChat(chatId).isMuted(), 5000));
        AppDriver.tap(main, settings.findViewById(R.id.view_files_layout));
        assertTrue("the chat's files", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ViewFilesFragment.class) != null, 5000));
        RecyclerView grid = AppDriver.shown(main, ViewFilesFragment.class).requireView().findViewById(R.id.files_recycler_view);
        assertTrue("lists the voice note and the picture", AppDriver.waitWhileTimePasses(() -> grid.getChildCount() == 2
                && ((SimpleDraweeView) grid.getChildAt(1).findViewById(R.id.image)).getHierarchy().hasImage(), 10000));
        AppDriver.screenshot(main, "chat-files");
        AppDriver.tap(main, grid.getChildAt(1));
        assertTrue("opens in the gallery", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, GalleryFragment.class) != null, 5000));
        AppDriver.screenshot(main, "chat-file-open");
        AppDriver.tap(main, AppDriver.shown(main, GalleryFragment.class).requireView().findViewById(R.id.gallery_done_button));
        assertTrue("the gallery closes", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, GalleryFragment.class) == null, 5000));
        AppDriver.tap(main, AppDriver.shown(main, ViewFilesFragment.class).requireView().findViewById(R.id.back_btn));
        assertTrue("settings again", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ViewFilesFragment.class) == null && settings.isShown(), 5000));
        // Its Start Group Chat picks bob first: a tap on his name in the To: line picks it for removal and keeps it drawn.
        AppDriver.tap(main, settings.findViewById(R.id.start_group_chat_layout));
        assertTrue("a new chat with bob picked", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, InviteMemberFragment.class) != null
                && AppDriver.shownText(AppDriver.shown(main, InviteMemberFragment.class).requireView(), "Bob Baker, ") != null, 5000));
        InviteMemberFragment closedInvite = AppDriver.shown(main, InviteMemberFragment.class);
        View invite = closedInvite.requireView();
        AppDriver.tap(main, AppDriver.shownText(invite, "Bob Baker, "));
        assertTrue("his name stays", AppDriver.shownText(invite, "Bob Baker, ") != null);
        AppDriver.tap(main, invite.findViewById(R.id.cancelBtn));
        assertTrue("settings once more", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, InviteMemberFragment.class) == null && settings.isShown(), 5000));
        // A refused mic ask (request 16) reaches the chat window beneath, not the closed new-chat screen.
        main.onRequestPermissionsResult(16, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue("not the closed screen", !closedInvite.getPermissionDialog().isShowing());
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof ChatWindowFragment) ((ChatWindowFragment) f).getPermissionDialog().dismiss();
        AppDriver.tap(main, settings.findViewById(R.id.back_btn));
        assertTrue("back in the chat", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ChatSettingsP2PFragment.class) == null, 5000));

        tap(main, main.findViewById(R.id.leftarrowchat));
        assertTrue("back on the chats list", AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.message_list) == null, 5000));
        ListView chats = main.findViewById(R.id.chats_list_view);
        int at = rowOf(chats, "Bob Baker");
        assertTrue("the recent chat with bob", at >= 0 && chats.getItemAtPosition(at) instanceof com.synodor.xmpp.chat.model.Chat);
        assertTrue("shows the last message", shows(chats, "Hi Alice"));
        AppDriver.screenshot(main, "chats-recent");

        // A group chat from the compose button: alice picks bob and carol and writes to both.
        List<Message> carolGot = new CopyOnWriteArrayList<>();
        carol = connect(servers, "carol@example.com", "carol123", "&mfa_method=V_EMAIL&mfa_code=424242");
        carol.addAsyncStanzaListener(s -> carolGot.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
        tap(main, main.findViewById(R.id.chats_compose_btn));
        assertTrue("new chat screen lists the teammates", AppDriver.waitWhileTimePasses(() -> row(main, "Bob Baker") != null && row(main, "Carol Cole") != null, 10000));
        assertEquals("no one ticked at first", View.GONE, row(main, "Bob Baker").findViewById(R.id.user_select).getVisibility());
        tap(main, row(main, "Bob Baker"));
        AppDriver.waitWhileTimePasses(() -> row(main, "Carol Cole") != null, 2000);
        tap(main, row(main, "Carol Cole"));
        assertTrue("both ticked", AppDriver.waitWhileTimePasses(() -> row(main, "Bob Baker").findViewById(R.id.user_select).getVisibility() == View.VISIBLE
                && row(main, "Carol Cole").findViewById(R.id.user_select).getVisibility() == View.VISIBLE, 2000));
        ((EditText) main.findViewById(R.id.text)).setText("Hello team");
        assertTrue("send enabled", main.findViewById(R.id.send_btn).isEnabled());
        AppDriver.screenshot(main, "chat-new-group");
        tap(main, main.findViewById(R.id.send_btn));

        assertTrue("bob and carol got it", AppDriver.waitWhileTimePasses(() -> got(bobGot, "Hello team") != null && got(carolGot, "Hello team") != null, 15000));
        ConvoMessageExtension toBob = got(bobGot, "Hello team").getExtension(ConvoMessageExtension.ELEMENT_NAME, ConvoMessageExtension.XMLNS);
        ConvoMessageExtension toCarol = got(carolGot, "Hello team").getExtension(ConvoMessageExtension.ELEMENT_NAME, ConvoMessageExtension.XMLNS);
        assertEquals("one group chat", toBob.getChatId(), toCarol.getChatId());
        assertTrue("not the one-to-one chat", !chatId.equals(toBob.getChatId()));
        assertTrue("the group's chat window", AppDriver.waitWhileTimePasses(() -> shows(main.findViewById(R.id.message_list), "Hello team"), 10000));
        // A link that bob writes in the group opens whole, its port kept.
        bobSaysInGroup(got.getFrom().split("/")[0], toBob.getChatId(), "http://example.com:8080/menu");
        assertTrue("bob's link", AppDriver.waitWhileTimePasses(() -> AppDriver.shownText(main.findViewById(R.id.message_list), "http://example.com:8080/menu") != null, 10000));
        AppDriver.tap(main, AppDriver.shownText(main.findViewById(R.id.message_list), "http://example.com:8080/menu"));
        assertEquals("opens whole", "http://example.com:8080/menu", shadowOf(main).getNextStartedActivity().getDataString());

        // The group's settings: Edit renames it for everyone, the Members row lists them.
        tap(main, AppDriver.shownView(main.getWindow().getDecorView(), R.id.menu_icon));
        assertTrue("group chat settings", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ChatSettingsGroupFragment.class) != null, 5000));
        View group = AppDriver.shown(main, ChatSettingsGroupFragment.class).requireView();
        assertTrue("members counted", shows(group, "Members (3)"));
        AppDriver.tap(main, group.findViewById(R.id.view_files_layout));
        assertTrue("no files yet", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ViewFilesFragment.class) != null
                && AppDriver.shown(main, ViewFilesFragment.class).requireView().findViewById(R.id.error_view).isShown(), 5000));
        AppDriver.screenshot(main, "chat-group-files");
        // A refused storage ask (request 11) reaches this files screen alone, not the closed one before it.
        main.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue("the refusal explained", main.getPermissionDialog().isShowing());
        main.getPermissionDialog().dismiss();
        AppDriver.tap(main, AppDriver.shown(main, ViewFilesFragment.class).requireView().findViewById(R.id.back_btn));
        AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, ViewFilesFragment.class) == null, 5000);
        AppDriver.screenshot(main, "chat-group-settings");
        AppDriver.tap(main, group.findViewById(R.id.edit_button));
        assertTrue("rename offered", AppDriver.tapOption("Change Name"));
        ((EditText) group.findViewById(R.id.edit_chat_name_id)).setText("Lunch crew");
        AppDriver.screenshot(main, "chat-group-rename");
        AppDriver.tap(main, group.findViewById(R.id.done_button));
        assertTrue("bob and carol are told", AppDriver.waitWhileTimePasses(() -> got(bobGot, "Lunch crew") != null && got(carolGot, "Lunch crew") != null, 10000));
        AppDriver.tap(main, group.findViewById(R.id.chat_members_layout));
        assertTrue("the members", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, GroupMembersListFragment.class) != null
                && shows(AppDriver.shown(main, GroupMembersListFragment.class).requireView(), "Carol Cole"), 5000));
        AppDriver.screenshot(main, "chat-group-members");

        // Back on the chats list, bob writes in the group: the banner shows it with its Close, a swipe down opens its
        // reply, and its Send answers in the group.
        AppDriver.tap(main, AppDriver.shown(main, GroupMembersListFragment.class).requireView().findViewById(R.id.back_btn));
        AppDriver.tap(main, AppDriver.shownView(group, R.id.back_btn));
        AppDriver.tap(main, AppDriver.shownView(main.getWindow().getDecorView(), R.id.leftarrowchat));
        assertTrue("the chats list", AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.message_list) == null, 5000));
        bobSaysInGroup(got.getFrom().split("/")[0], toBob.getChatId(), "Lunch at one?");
        View banner = main.findViewById(R.id.notificationLL);
        assertTrue("the banner", AppDriver.waitWhileTimePasses(() -> banner.isShown() && shows(banner, "Lunch at one?")
                && main.findViewById(R.id.notification_close).isShown(), 5000));
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 0, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 100, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 200, 0));
        assertTrue("its reply", AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.send_button).isShown(), 2000));
        ((EditText) main.findViewById(R.id.messageTV)).setText("On my way");
        AppDriver.screenshot(main, "chat-banner-reply");
        assertTrue("the tab bar stays in sight under the open reply", drawnBeyondWhite(main, main.findViewById(R.id.navbar)));
        AppDriver.tap(main, main.findViewById(R.id.send_button));
        assertTrue("bob got the reply", AppDriver.waitWhileTimePasses(() -> got(bobGot, "On my way") != null, 10000));

        // In the group again, bob's link to a new chat (a chat link with no #fragment) opens the new-chat screen.
        chats = main.findViewById(R.id.chats_list_view);
        tap(main, chats.getChildAt(rowOf(chats, "Lunch crew") - chats.getFirstVisiblePosition()));
        assertTrue("the group's chat window", AppDriver.waitWhileTimePasses(() -> shows(main.findViewById(R.id.message_list), "On my way"), 10000));
        String newChat = main.getString(R.string.welrelor_link_prefix) + "/v1/2/apps/101/chats/new";
        bobSaysInGroup(got.getFrom().split("/")[0], toBob.getChatId(), newChat);
        assertTrue("bob's chat link", AppDriver.waitWhileTimePasses(() -> AppDriver.shownText(main.findViewById(R.id.message_list), newChat) != null, 10000));
        AppDriver.tap(main, AppDriver.shownText(main.findViewById(R.id.message_list), newChat));
        assertTrue("the new-chat screen", AppDriver.waitWhileTimePasses(() -> row(main, "Bob Baker") != null && row(main, "Carol Cole") != null, 10000));
        AppDriver.screenshot(main, "chat-link-new-chat");
    }

    /** Whether the window, drawn whole, shows more than plain white where the view lies. */
    private static boolean drawnBeyondWhite(ConvoMain main, View view) {
        View window = main.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                if (drawn.getPixel(x, y) != Color.WHITE) return true;
            }
        }
        return false;
    }

    /** The received message with the body, or null. */
    /** Bob writes body in the group chat chatId, to alice's address to. */
    private void bobSaysInGroup(String to, String chatId, String body) throws Exception {
        Message message = new Message(to, Message.Type.groupchat);
        message.setStanzaId(UUID.randomUUID().toString());
        message.setBody(body);
        ConvoMessageExtension ext = new ConvoMessageExtension();
        ext.setChatId(chatId);
        ext.setMessageType(ConvoMessageExtension.MessageType.message);
        ext.setFromName("Bob Baker");
        ext.setTimestamp(System.currentTimeMillis());
        message.addExtension(ext);
        bob.sendStanza(message);
    }

    private static Message got(List<Message> messages, String body) {
        return messages.stream().filter(m -> body.equals(m.getBody())).findFirst().orElse(null);
    }

    /** The shown row of the new-chat list whose name is the text, or null. */
    private static View row(ConvoMain main, String name) {
        ListView list = main.findViewById(R.id.chat_users_list_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.user_name);
            if (label != null && name.equals(label.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** Opens the chat with bob from the chats tab's teammates. */
    public static void openChatWithBob(ConvoMain main) {
        assertTrue("through the first run", AppDriver.throughOnboarding(main));
        tap(main, main.findViewById(R.id.btn_chats));
        assertTrue("bob among the teammates", AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.chats_list_view) != null
                && rowOf(main.findViewById(R.id.chats_list_view), "Bob Baker") >= 0, 10000));
        ListView list = main.findViewById(R.id.chats_list_view);
        tap(main, list.getChildAt(rowOf(list, "Bob Baker") - list.getFirstVisiblePosition()));
        assertTrue("chat window", AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.send_btn) != null && main.findViewById(R.id.send_btn).hasOnClickListeners(), 5000));
    }

    /** A finger's tap on the view through the app's window. */
    static void tap(ConvoMain main, View view) {
        AppDriver.tap(main.getWindow().getDecorView(), view);
    }

    /** Whether a shown text view under the view holds the text. */
    static boolean shows(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The list position of the teammate or chat whose row shows the name, or -1. */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof User && name.equals(((User) item).getName())) return i;
            if (item instanceof com.synodor.xmpp.chat.model.Chat && name.equals(((com.synodor.xmpp.chat.model.Chat) item).getTitle())) return i;
        }
        return -1;
    }

    /** Another user: signs in to the back end over HTTP (extraForm: e.g. a verification code), then to the XMPP server with the app's connection. */
    public static CnvXMPPTCPConnection connect(StandIns servers, String email, String password, String extraForm) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(servers.host() + "/cm/login.php").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&pass=" + URLEncoder.encode(password, "UTF-8") + "&lv=2" + extraForm;
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject data = JsonParser.parseString(reply.get("loginData").getAsString()).getAsJsonObject();
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setHost("localhost")
                .setServiceName("localhost").setPort(servers.xmpp.port()).setSendPresence(false)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setSocketFactory(new SmackSSLSocketFactory()).build();
        CnvXMPPTCPConnection connection = new CnvXMPPTCPConnection(config, new ConvoBatchElement());
        connection.connect();
        connection.login(data.get("account_id").getAsString() + ";" + data.getAsJsonObject("user").get("user_id").getAsString(),
                data.get("xmpp_session_token").getAsString(), "test");
        return connection;
    }

    /**
     * A voice note: alice records about three seconds from the chat window's mic, stops, sends it to
     * bob and plays it. The host's recorder writes no sound and its players decode none, so the test
     * writes what the microphone would (AAC frames, in the recorder's output file) and tells the
     * host's decoders the length of the note that the app's merge wrote.
     */
    private void voiceNote(ConvoMain main) throws Exception {
        List<Message> bobVoice = new CopyOnWriteArrayList<>();
        bob.addAsyncStanzaListener(s -> bobVoice.add((Message) s), s -> s.getExtension("convo-file", "http://synodor.com/xmpp/chat/file") != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(main, main.findViewById(R.id.record_voice_note));
        recordFor(3200);
        assertTrue("recording", VoiceNoteChatComposeView.Companion.isRecordingStarted());
        assertEquals("0:03", ((TextView) main.findViewById(R.id.timer_text_view)).getText().toString());
        AppDriver.screenshot(main, "chat-voice-recording");
        File adts = File.createTempFile("mic", ".aac");
        try (OutputStream out = new FileOutputStream(adts)) {
            for (int i = 0; i < 24; i++) // AAC LC, 8 kHz mono, 1024 samples a frame: 3.072 s
                out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x6C, 0x40, 0x01, (byte) 0xBF, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07, 0, 0});
        }
        Movie segment = new Movie();
        segment.addTrack(new AACTrackImpl(new FileDataSourceImpl(adts)));
        try (FileOutputStream out = new FileOutputStream(VoiceNoteChatComposeView.Companion.getFileName())) {
            new DefaultMp4Builder().build(segment).writeContainer(out.getChannel());
        }
        tap(main, main.findViewById(R.id.record_pause_toggle_btn));
        recordFor(100);
        View send = main.findViewById(R.id.send_btn);
        assertTrue("merged, send enabled", AppDriver.waitWhileTimePasses(send::isEnabled, 10000));
        String note = VoiceNoteChatComposeView.Companion.getFileNameFinal();
        Track track = MovieCreator.build(note).getTracks().get(0);
        long ms = track.getDuration() * 1000 / track.getTrackMetaData().getTimescale();
        assertEquals(3072, ms);
        // Recording resumes, and the recorder stops before it writes the segment's movie box: the segment, unreadable,
        // is kept where it was recorded, and the note keeps its three seconds.
        tap(main, main.findViewById(R.id.record_pause_toggle_btn));
        recordFor(300);
        try (FileOutputStream out = new FileOutputStream(VoiceNoteChatComposeView.Companion.getFileName())) {
            out.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
        }
        tap(main, main.findViewById(R.id.record_pause_toggle_btn));
        recordFor(100);
        assertTrue("merged again", AppDriver.waitWhileTimePasses(send::isEnabled, 10000));
        assertTrue("the segment kept", new File(VoiceNoteChatComposeView.Companion.getFileName()).length() == 16);
        assertEquals(track.getDuration(), MovieCreator.build(note).getTracks().get(0).getDuration());
        ShadowMediaMetadataRetriever.addMetadata(note, MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(ms));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        AppDriver.tap(main, send);
        assertTrue("bob got the voice note", AppDriver.waitWhileTimePasses(() -> !bobVoice.isEmpty(), 15000));
        assertTrue("its row, 0:03 long", AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main.findViewById(R.id.message_list)).contains("0:03"), 10000));
        VoiceNoteMediaPlayerManager player = VoiceNoteMediaPlayerManager.Companion.getInstance(main);
        // Play, tapped again while the row is still being bound anew after the send (as a user would)
        assertTrue("plays", AppDriver.waitWhileTimePasses(() -> {
            if (!player.getMediaPlayer()) AppDriver.tap(main, AppDriver.shownView(main.findViewById(R.id.message_list), R.id.seek_bar_play_pause_toggle));
            return player.getMediaPlayer() && player.getCurrentPosition() > 500;
        }, 5000));
        AppDriver.screenshot(main, "chat-voice-note");
    }

    /**
     * Runs the main looper task by task while the app's clock advances by ms: while recording, the
     * recorder's timer posts itself again at once (a device draws frames in between), so the looper
     * never idles.
     */
    private static void recordFor(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            long step = SystemClock.uptimeMillis();
            for (int i = 0; i < 50 && !looper.isIdle() && SystemClock.uptimeMillis() <= step; i++) looper.runOneTask();
        }
    }
}
