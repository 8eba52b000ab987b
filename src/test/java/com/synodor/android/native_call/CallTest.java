package com.synodor.android.native_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.StandIns;
import com.synodor.android.model.share.user.User;
import com.synodor.xmpp.SmackSSLSocketFactory;
import com.synodor.xmpp.chat.manager.ChatManager;
import com.synodor.xmpp.smack.packet.ConvoBatchElement;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;

import org.jivesoftware.smack.ConnectionConfiguration;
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
 * Audio / video calls (J21): alice calls bob from the app; bob is a second XMPP client.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CallTest {
    private StandIns servers;
    private CnvXMPPTCPConnection bob;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.disconnect();
        servers.stop();
    }

    @Test
    public void audioCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The system creates the manifest's providers at process start; Robolectric only on first use.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.synodor.android.lifecycle-process");
        ConvoMain main = AppDriver.signIn(servers, "alice@example.com", "alice123").get();
        JsonObject bobData = signInData("bob@example.com", "bob123");
        String bobId = bobData.getAsJsonObject("user").get("user_id").getAsString();
        List<ConvoCallInfo> bobGot = new CopyOnWriteArrayList<>();
        bob = connect(bobData);
        bob.addAsyncStanzaListener(s -> bobGot.add(s.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS)),
                s -> s.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS) != null);
        ChatManager chats = ConvoInstanceFactory.getInstance(main).getChatManager();
        assertTrue("alice's XMPP connection", AppDriver.waitWithClock(chats::isConnected, 15000));
        assertTrue("bob among alice's users", AppDriver.waitFor(() ->
                ConvoInstanceFactory.getInstance(main).getUserManager().getUserFromId(bobId) != null, 15000));
        User bobUser = ConvoInstanceFactory.getInstance(main).getUserManager().getUserFromId(bobId);

        ConvoMain.startCallActivity(bobUser, chats.startChatWithUser(bobUser), false);

        assertTrue("bob's invitation", AppDriver.waitWithClock(() -> !bobGot.isEmpty(), 15000));
        ConvoCallInfo invitation = bobGot.get(0);
        System.out.println("INVITE " + invitation.toXML());
        assertEquals("voice", invitation.getType());
        String room = invitation.getRoomId();
        assertTrue("alice in the room", AppDriver.waitWithClock(() -> servers.room.participants(room).contains("101"), 15000));

        System.out.println("VISIBLE " + com.synodor.android.ConvoApplication.getInstance().isAppVisible() + " " + androidx.lifecycle.ProcessLifecycleOwner.get().getLifecycle().getCurrentState() + " " + (com.synodor.android.ConvoApplication.getInstance() == app));
        Intent[] callUi = new Intent[1];
        assertTrue("call screen", AppDriver.waitWithClock(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) System.out.println("STARTED " + next);
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(CallingActivity.class.getName())) callUi[0] = next;
            return callUi[0] != null;
        }, 5000));
        AppDriver.bindStartedService(app, ConvoCallService.class);
        CallingActivity screen = Robolectric.buildActivity(CallingActivity.class, callUi[0]).setup().get();
        AppDriver.waitWithClock(() -> false, 1000);
        System.out.println("CALL SCREEN " + AppDriver.texts(screen));
        AppDriver.screenshot(screen, "call-outgoing");
    }

    private JsonObject signInData(String email, String password) throws Exception {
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

    /** The callee: signs in to the XMPP server with the app's own connection class. */
    private CnvXMPPTCPConnection connect(JsonObject data) throws Exception {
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
