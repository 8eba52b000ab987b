package com.synodor.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.SplashActivity;
import com.synodor.android.StandIns;
import com.synodor.android.model.share.user.User;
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
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chat over XMPP (J19): alice signs in through the app and chats one-to-one with bob, who is
 * signed in to the back end and the XMPP server as a second client.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChatTest {
    private StandIns servers;
    private CnvXMPPTCPConnection bob;

    @Before
    public void setUp() throws Exception {
        servers = StandIns.start();
        servers.pointAppAt(RuntimeEnvironment.getApplication());
        AppDriver.hostServices(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.disconnect();
        servers.stop();
    }

    @Test
    public void oneToOneChat() throws Exception {
        ConvoMain main = signIn("alice@example.com", "alice123");
        List<Message> bobGot = new CopyOnWriteArrayList<>();
        bob = connect("bob@example.com", "bob123");
        bob.addAsyncStanzaListener(s -> bobGot.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
        assertTrue("alice's XMPP connection", AppDriver.waitWithClock(() ->
                ConvoInstanceFactory.getInstance(main).getConnectionManager().isXmppConnectedAndAuthenticated(), 15000));

        main.findViewById(R.id.btn_chats).performClick();
        assertTrue("bob among the teammates", AppDriver.waitWithClock(() -> main.findViewById(R.id.chats_list_view) != null
                && rowOf(main.findViewById(R.id.chats_list_view), "Bob Baker") >= 0, 10000));
        ListView list = main.findViewById(R.id.chats_list_view);
        int row = rowOf(list, "Bob Baker");
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        assertTrue("chat window", AppDriver.waitWithClock(() -> main.findViewById(R.id.send_btn) != null, 5000));
        AppDriver.screenshot(main, "chat-window");

        ((EditText) main.findViewById(R.id.content_edit_text_writebar_chat)).setText("Hello Bob");
        main.findViewById(R.id.send_btn).performClick();
        AppDriver.waitWithClock(() -> false, 1000);
        System.out.println("DBG text=" + ((EditText) main.findViewById(R.id.content_edit_text_writebar_chat)).getText() + " enabled=" + main.findViewById(R.id.send_btn).isEnabled()
                + " disabledView=" + main.findViewById(R.id.disabledView).getVisibility() + " thisUser=" + ConvoInstanceFactory.getInstance(main).getUserManager().getThisUser()
                + " chats=" + ConvoInstanceFactory.getInstance(main).getChatManager().getChats());
        assertTrue("bob got it", AppDriver.waitWithClock(() -> !bobGot.isEmpty(), 10000));
        System.out.println(bobGot.get(0).toXML());
        System.out.println(AppDriver.texts(main));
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

    private ConvoMain signIn(String email, String password) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ConvoMain main = Robolectric.buildActivity(ConvoMain.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AppDriver.waitFor(() -> main.findViewById(R.id.buttonSignIn) != null || main.findViewById(R.id.edit_user_email) != null, 10000);
        if (main.findViewById(R.id.buttonSignIn) != null) main.findViewById(R.id.buttonSignIn).performClick();
        AppDriver.waitFor(() -> main.findViewById(R.id.edit_user_email) != null, 10000);
        ((EditText) main.findViewById(R.id.edit_user_email)).setText(email);
        ((EditText) main.findViewById(R.id.edit_user_password)).setText(password);
        main.findViewById(R.id.button_sign_in).performClick();
        assertTrue(AppDriver.waitFor(() -> ConvoInstanceFactory.getInstance(main).getAppSessionManager().isLoggedIn(), 20000));
        return main;
    }

    /** The second user: signs in to the back end over HTTP, then to the XMPP server with the app's connection. */
    private CnvXMPPTCPConnection connect(String email, String password) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(servers.host() + "/cm/login.php").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        String form = "email=" + URLEncoder.encode(email, "UTF-8") + "&pass=" + URLEncoder.encode(password, "UTF-8") + "&lv=2";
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
}
