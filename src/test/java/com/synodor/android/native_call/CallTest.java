package com.synodor.android.native_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.native_call.fragments.AddCallMemberFragment;
import com.synodor.android.native_call.widgets.CallOptions;
import com.synodor.xmpp.ChatTest;
import com.synodor.xmpp.SmackSSLSocketFactory;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.synodor.xmpp.smack.packet.ConvoBatchElement;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.synodor.xmpp.smack.packet.ConvoCallParticipants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.CnvXMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Audio / video calls (J21): alice calls bob from the app; bob is a second XMPP client. Then she calls bob and frank,
 * a third, from their group's window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallTest {
    private StandIns servers;
    private CnvXMPPTCPConnection bob, frank;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.disconnect();
        if (frank != null) frank.disconnect();
        servers.stop();
    }

    @Test
    public void audioCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The system creates the manifest's providers at process start; Robolectric only on first use.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.synodor.android.lifecycle-process");
        ConvoMain main = AppDriver.signIn(servers, "alice@example.com", "alice123").get();
        JsonObject bobData = signInData(servers, "bob@example.com", "bob123");
        String bobId = bobData.getAsJsonObject("user").get("user_id").getAsString();
        List<Message> bobGot = new CopyOnWriteArrayList<>();
        bob = connect(servers, bobData);
        bob.addAsyncStanzaListener(s -> bobGot.add((Message) s), s -> s.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS) != null);
        ChatManager chats = ConvoInstanceFactory.getInstance(main).getChatManager();
        assertTrue("alice's XMPP connection", AppDriver.waitWhileTimePasses(chats::isConnected, 15000));
        assertTrue("bob among alice's users", AppDriver.waitFor(() ->
                ConvoInstanceFactory.getInstance(main).getUserManager().getUserFromId(bobId) != null, 15000));
        String aliceId = ConvoInstanceFactory.getInstance(main).getUserManager().getThisUser().getUserId();

        // Alice calls bob from their chat window's Call button.
        ChatTest.openChatWithBob(main);
        AppDriver.tap(main, main.findViewById(R.id.audio_call));

        // Bob's side gets the invitation (110, "start") with the room, and alice is in that room.
        assertTrue("bob's invitation", AppDriver.waitWhileTimePasses(() -> !bobGot.isEmpty(), 30000));
        Message invitation = bobGot.get(0);
        ConvoMessageExtension start = invitation.getExtension(ConvoMessageExtension.ELEMENT_NAME, ConvoMessageExtension.XMLNS);
        ConvoCallInfo call = invitation.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS);
        assertEquals("110", start.getSystem());
        assertEquals("Alice Admin started the call", invitation.getBody());
        assertEquals("voice", call.getType());
        assertEquals(bobId, call.getCallParticipants().getParticipants().get(0).getParticipantUserId());
        String room = call.getRoomId();
        assertTrue("alice in the room", AppDriver.waitWhileTimePasses(() -> servers.room.participants(room).contains(aliceId), 15000));

        // The call screen opens; bob's phone rings (501), so alice's screen shows the call's options.
        Intent callUi = AppDriver.nextStarted(app, CallingActivity.class, 15000);
        assertNotNull("call screen", callUi);
        AppDriver.bindStartedService(app, ConvoCallService.class);
        CallingActivity screen = Robolectric.buildActivity(CallingActivity.class, callUi).setup().get();
        bob.sendStanza(callPacket(bob, invitation, aliceId, "501"));
        RecyclerView options = screen.findViewById(R.id.call_options_rv);
        assertTrue("call options", AppDriver.waitWhileTimePasses(() -> options.getChildCount() > 0, 15000));
        AppDriver.screenshot(screen, "call-outgoing");

        // Alice ends the call from its END option: she leaves the room and the call screen closes.
        CompoundButton end = options.getChildAt(options.getChildCount() - 1).findViewById(R.id.call_option_toggle_btn);
        assertEquals(CallOptions.OptionsEnum.END, ((CallOptions.Options) end.getTag()).getOption());
        AppDriver.tap(screen, end);
        assertTrue("alice left the room", AppDriver.waitWhileTimePasses(() -> !servers.room.participants(room).contains(aliceId), 10000));
        assertTrue("call screen closed", AppDriver.waitWhileTimePasses(screen::isFinishing, 5000));
        // Bob had not answered: his app is told the call was missed (115) in its room, so his phone stops ringing.
        assertTrue("bob's missed call", AppDriver.waitWhileTimePasses(() -> bobGot.stream().anyMatch(m -> "115".equals(((ConvoMessageExtension)
                m.getExtension(ConvoMessageExtension.ELEMENT_NAME, ConvoMessageExtension.XMLNS)).getSystem())
                && room.equals(((ConvoCallInfo) m.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS)).getRoomId())), 10000));
        assertTrue("told as bob's", bobGot.stream().anyMatch(m -> "You missed a call from Alice Admin".equals(m.getBody())));

        // Alice's chats list and chat window tell of the call in words (the server's text for each receiver).
        AppDriver.tap(main, main.findViewById(R.id.leftarrowchat));
        assertTrue("the chats list's last message", AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.message_list) == null
                && AppDriver.texts(main.findViewById(R.id.chats_list_view)).contains("Bob Baker missed the call"), 10000));
        AppDriver.screenshot(main, "chats-after-call");
        android.widget.ListView list = main.findViewById(R.id.chats_list_view);
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.texts(list.getChildAt(i)).contains("Bob Baker missed the call")) AppDriver.tap(main, list.getChildAt(i));
        List<String> told = List.of("You started the call", "Bob Baker missed the call");
        AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.message_list) != null && AppDriver.texts(main.findViewById(R.id.message_list)).containsAll(told), 10000);
        AppDriver.screenshot(main, "chat-call-messages");
        assertTrue("call messages in the chat: " + AppDriver.texts(main), AppDriver.texts(main.findViewById(R.id.message_list)).containsAll(told));

        // A group call: frank is a third XMPP client. Alice, back on the chats list, writes to bob and frank from its
        // compose button and calls both from the group's window.
        bobGot.clear();
        List<Message> frankGot = new CopyOnWriteArrayList<>();
        frank = connect(servers, signInData(servers, "frank@example.com", "frank123"));
        frank.addAsyncStanzaListener(s -> frankGot.add((Message) s), s -> s.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS) != null);
        AppDriver.tap(main, main.findViewById(R.id.leftarrowchat));
        assertTrue("the chats list", AppDriver.waitWhileTimePasses(() -> main.findViewById(R.id.message_list) == null, 5000));
        while (shadowOf(app).getNextStartedActivity() != null) ;
        AppDriver.tap(main, main.findViewById(R.id.chats_compose_btn));
        View decor = main.getWindow().getDecorView();
        assertTrue("the teammates", AppDriver.waitWhileTimePasses(() -> row(decor, "Bob Baker") != null && row(decor, "Frank Fox") != null, 10000));
        AppDriver.tap(main, row(decor, "Bob Baker"));
        AppDriver.waitWhileTimePasses(() -> row(decor, "Frank Fox") != null, 2000);
        AppDriver.tap(main, row(decor, "Frank Fox"));
        ((EditText) main.findViewById(R.id.text)).setText("Call soon");
        AppDriver.tap(main, main.findViewById(R.id.send_btn));
        assertTrue("the group's window", AppDriver.waitWhileTimePasses(() -> AppDriver.texts(main).contains("Call soon"), 10000));
        AppDriver.tap(main, AppDriver.shownView(decor, R.id.audio_call));
        assertTrue("who to call", AppDriver.waitWhileTimePasses(() -> AppDriver.shown(main, AddCallMemberFragment.class) != null, 5000));
        View sheet = AppDriver.shown(main, AddCallMemberFragment.class).requireDialog().getWindow().getDecorView();
        assertTrue("the group's members", AppDriver.waitWhileTimePasses(() -> row(sheet, "Bob Baker") != null && row(sheet, "Frank Fox") != null, 5000));
        AppDriver.tap(sheet, row(sheet, "Bob Baker"));
        AppDriver.waitWhileTimePasses(() -> row(sheet, "Bob Baker").findViewById(R.id.user_select).isShown(), 2000);
        AppDriver.tap(sheet, row(sheet, "Frank Fox"));
        assertTrue("both picked", AppDriver.waitWhileTimePasses(() -> row(sheet, "Frank Fox").findViewById(R.id.user_select).isShown()
                && row(sheet, "Bob Baker").findViewById(R.id.user_select).isShown(), 2000));
        AppDriver.screenshot(sheet, "call-group-who");
        AppDriver.tap(sheet, sheet.findViewById(R.id.done_tv));
        assertTrue("both invited", AppDriver.waitWhileTimePasses(() -> withCode(bobGot, "110") != null && withCode(frankGot, "110") != null, 30000));
        Message toBob = withCode(bobGot, "110"), toFrank = withCode(frankGot, "110");
        String groupRoom = ((ConvoCallInfo) toBob.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS)).getRoomId();

        // Both phones ring (501): her call's status tells it once each callee's has.
        callUi = AppDriver.nextStarted(app, CallingActivity.class, 15000);
        assertNotNull("the group call's screen", callUi);
        CallingActivity group = Robolectric.buildActivity(CallingActivity.class, callUi).setup().get();
        bob.sendStanza(callPacket(bob, toBob, aliceId, "501"));
        frank.sendStanza(callPacket(frank, toFrank, aliceId, "501"));
        TextView status = group.findViewById(R.id.callTimerTV);
        assertTrue("ringing shown", AppDriver.waitWhileTimePasses(() -> "Ringing…".equals(status.getText().toString()), 10000));
        AppDriver.screenshot(group, "call-group-ringing");

        // Frank's phone is busy (113): he drops out of the call, which goes on with bob.
        frank.sendStanza(callPacket(frank, toFrank, aliceId, "113"));
        assertTrue("frank drops out", AppDriver.waitWhileTimePasses(() -> !AppDriver.texts(group).contains("Bob & Frank")
                && AppDriver.texts(group).contains("Bob Baker"), 10000));
        // She ends it: bob, still ringing, is told he missed it (115) in the group's room.
        RecyclerView groupOptions = group.findViewById(R.id.call_options_rv);
        AppDriver.tap(group, groupOptions.getChildAt(groupOptions.getChildCount() - 1).findViewById(R.id.call_option_toggle_btn));
        assertTrue("bob's missed call", AppDriver.waitWhileTimePasses(() -> bobGot.stream().anyMatch(m -> "115".equals(((ConvoMessageExtension)
                m.getExtension(ConvoMessageExtension.ELEMENT_NAME, ConvoMessageExtension.XMLNS)).getSystem())
                && groupRoom.equals(((ConvoCallInfo) m.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS)).getRoomId())), 10000));
    }

    /** The first call packet among the messages with the code, or null. */
    private static Message withCode(List<Message> messages, String code) {
        for (Message m : messages)
            if (code.equals(((ConvoMessageExtension) m.getExtension(ConvoMessageExtension.ELEMENT_NAME, ConvoMessageExtension.XMLNS)).getSystem())) return m;
        return null;
    }

    /** The shown row of a people list under the root whose name is the text, or null. */
    private static View row(View root, String name) {
        ViewGroup list = root.findViewById(R.id.chat_users_list_view);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.user_name);
            if (label != null && name.equals(label.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** A call packet from a callee's side for the call of the invitation, as his app sends it. */
    private Message callPacket(CnvXMPPTCPConnection from, Message invitation, String to, String code) {
        ConvoMessageExtension start = invitation.getExtension(ConvoMessageExtension.ELEMENT_NAME, ConvoMessageExtension.XMLNS);
        ConvoMessageExtension packet = new ConvoMessageExtension();
        packet.setChatId(start.getChatId());
        packet.setForUser(to);
        packet.setSystem(code);
        packet.setMessageType(ConvoMessageExtension.MessageType.message);
        packet.setTimestamp(System.currentTimeMillis());
        ConvoCallInfo info = new ConvoCallInfo();
        info.setRoomId(((ConvoCallInfo) invitation.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS)).getRoomId());
        info.setCallParticipants(new ConvoCallParticipants());
        info.getCallParticipants().addParticipant(from.getUser().split("@")[0].split(";")[1], start.getChatId());
        Message message = new Message(invitation.getFrom(), Message.Type.chat);
        message.setBody(code);
        message.addExtension(packet);
        message.addExtension(info);
        return message;
    }

    static JsonObject signInData(StandIns servers, String email, String password) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(servers.host() + "/cm/login.php").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&pass=" + URLEncoder.encode(password, "UTF-8") + "&lv=2";
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return JsonParser.parseString(reply.get("loginData").getAsString()).getAsJsonObject();
    }

    /** The other side of a call: signs in to the XMPP server with the app's own connection class. */
    static CnvXMPPTCPConnection connect(StandIns servers, JsonObject data) throws Exception {
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setHost("localhost")
                .setServiceName("localhost").setPort(servers.xmpp.port()).setSendPresence(false)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setSocketFactory(new SmackSSLSocketFactory()).build();
        CnvXMPPTCPConnection connection = new CnvXMPPTCPConnection(config, new ConvoBatchElement());
        connection.connect();
        connection.login(data.get("account_id").getAsString() + ";" + data.getAsJsonObject("user").get("user_id").getAsString(),
                data.get("xmpp_session_token").getAsString(), "test");
        return connection;
    }
}
