package com.synodor.android.native_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.synodor.android.AppDriver;
import com.synodor.android.ConvoInstanceFactory;
import com.synodor.android.ConvoMain;
import com.synodor.android.R;
import com.synodor.android.StandIns;
import com.synodor.android.native_call.widgets.CallOptions;
import com.synodor.android.ui.AudioCallActivity;
import com.synodor.xmpp.smack.extension.ConvoMessageExtension;
import com.synodor.xmpp.smack.packet.ConvoCallInfo;
import com.synodor.xmpp.smack.packet.ConvoCallParticipants;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.CnvXMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * An incoming call (J21): bob, a second XMPP client, calls alice; her phone rings and she rejects
 * the call from the call screen's options. Bob's next call he hangs up while it rings; a call message with no link to
 * join she declines on the audio call screen, whose ringing dots then stop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = IncomingCallTest.DeviceAudioManager.class)
public class IncomingCallTest {
    private StandIns servers;
    private CnvXMPPTCPConnection bob;

    /** The device's AudioManager: an app without MODIFY_PHONE_STATE is refused MODE_IN_CALL. */
    @Implements(AudioManager.class)
    public static class DeviceAudioManager extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setMode(int mode) {
            if (mode != AudioManager.MODE_IN_CALL) super.setMode(mode);
        }
    }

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
    public void incomingCallRingsAndIsRejected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.synodor.android.lifecycle-process");
        ConvoMain main = AppDriver.signIn(servers, "alice@example.com", "alice123").get();
        List<Message> bobGot = new CopyOnWriteArrayList<>();
        bob = CallTest.connect(servers, CallTest.signInData(servers, "bob@example.com", "bob123"));
        bob.addAsyncStanzaListener(s -> bobGot.add((Message) s), s -> s.getExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS) != null);
        assertTrue("alice's XMPP connection", AppDriver.waitWhileTimePasses(ConvoInstanceFactory.getInstance(main).getChatManager()::isConnected, 15000));

        // Bob's app joins a call room and starts the call (110) in his chat with alice.
        String chatId = UUID.randomUUID().toString(), room = UUID.randomUUID().toString();
        WebSocket bobInRoom = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(servers.room.url()), new WebSocket.Listener() {
        }).get(10, TimeUnit.SECONDS);
        bobInRoom.sendText("{\"jsonrpc\": \"2.0\", \"id\": 1, \"method\": \"joinRoom\", \"params\": {\"user\": \"102\", \"room\": \"" + room + "\"}}", true);
        assertTrue("bob in the room", AppDriver.waitFor(() -> servers.room.participants(room).contains("102"), 5000));
        bob.sendStanza(callPacket(chatId, room, "110"));

        // Alice's phone rings: the call screen opens and bob hears it ringing (501).
        Intent callUi = AppDriver.nextStarted(app, CallingActivity.class, 15000);
        assertNotNull("call screen", callUi);
        ConvoCallService service = (ConvoCallService) AppDriver.bindStartedService(app, ConvoCallService.class);
        CallingActivity screen = Robolectric.buildActivity(CallingActivity.class, callUi).setup().get();
        assertTrue("ringing sent back", AppDriver.waitWhileTimePasses(() -> code(bobGot, "501"), 10000));

        // The screen offers reject, answer with video and answer; alice rejects and bob gets 114.
        RecyclerView options = screen.findViewById(R.id.call_options_rv);
        assertTrue("answer and reject offered", AppDriver.waitWhileTimePasses(() -> options.getChildCount() == 3, 5000));
        AppDriver.screenshot(screen, "call-incoming");
        CompoundButton reject = options.getChildAt(0).findViewById(R.id.call_option_toggle_btn);
        assertEquals(CallOptions.OptionsEnum.END, ((CallOptions.Options) reject.getTag()).getOption());
        assertEquals(CallOptions.OptionsEnum.START, ((CallOptions.Options) options.getChildAt(2)
                .findViewById(R.id.call_option_toggle_btn).getTag()).getOption());
        AppDriver.tap(screen.getWindow().getDecorView(), reject);
        assertTrue("bob's call was rejected", AppDriver.waitWhileTimePasses(() -> code(bobGot, "114"), 10000));
        assertTrue("not answered busy", !code(bobGot, "113"));
        assertTrue("told in words", bobGot.stream().anyMatch(m -> "Alice Admin declined the call".equals(m.getBody())));

        // Bob calls again and hangs up while alice's phone rings (115 for her): her call screen closes.
        String again = UUID.randomUUID().toString();
        bob.sendStanza(callPacket(chatId, again, "110"));
        callUi = AppDriver.nextStarted(app, CallingActivity.class, 15000);
        assertNotNull("call screen again", callUi);
        CallingActivity ringing = Robolectric.buildActivity(CallingActivity.class, callUi).setup().get();
        assertEquals(again, service.getMRoomName());
        bob.sendStanza(callPacket(chatId, again, "115"));
        assertTrue("ringing ended", AppDriver.waitWhileTimePasses(() -> ringing.isFinishing() && service.getMRoomName() == null, 10000));

        // A call message (102) whose text holds no link to join opens the audio call screen with decline alone.
        Message noLink = callPacket(chatId, again, "102");
        noLink.removeExtension(ConvoCallInfo.ELEMENT_NAME, ConvoCallInfo.XMLNS);
        bob.sendStanza(noLink);
        Intent audioUi = AppDriver.nextStarted(app, AudioCallActivity.class, 10000);
        assertNotNull("audio call screen", audioUi);
        ActivityController<AudioCallActivity> audioScreen = Robolectric.buildActivity(AudioCallActivity.class, audioUi).setup();
        AudioCallActivity audio = audioScreen.get();
        assertTrue("decline alone", audio.findViewById(R.id.reject_button).isShown() && !audio.findViewById(R.id.accept_button).isShown());
        AppDriver.tap(audio, audio.findViewById(R.id.reject_button));
        assertTrue("declined", audio.isFinishing());

        // Once the screen is gone its ringing dots stop.
        audioScreen.pause().stop().destroy();
        TextView dots = audio.findViewById(R.id.threedots);
        String shown = dots.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("dots stopped", shown, dots.getText().toString());
    }

    /** Whether a call packet with the code reached bob. */
    private static boolean code(List<Message> messages, String code) {
        for (Message m : messages) {
            ConvoMessageExtension ext = m.getExtension(ConvoMessageExtension.ELEMENT_NAME, ConvoMessageExtension.XMLNS);
            if (ext != null && code.equals(ext.getSystem())) return true;
        }
        return false;
    }

    /** A call packet that bob's app sends to alice in their chat, for a voice call in the room: the start (110) or, alice first, her missed call (115). */
    private Message callPacket(String chatId, String room, String code) {
        ConvoMessageExtension start = new ConvoMessageExtension();
        start.setChatId(chatId);
        start.setForUser("101");
        start.setForName("Alice Admin");
        start.setFromName("Bob Baker");
        start.setSystem(code);
        start.setMessageType(ConvoMessageExtension.MessageType.message);
        start.setTimestamp(System.currentTimeMillis());
        ConvoCallInfo info = new ConvoCallInfo();
        info.setRoomId(room);
        info.setType("voice");
        info.setCallParticipants(new ConvoCallParticipants());
        info.getCallParticipants().addParticipant("101", chatId, null, "Alice Admin");
        info.getCallParticipants().addParticipant("102", chatId, null, "Bob Baker");
        Message message = new Message("convochat@localhost", Message.Type.chat);
        message.setStanzaId(UUID.randomUUID().toString());
        message.setBody(code);
        message.addExtension(start);
        message.addExtension(info);
        return message;
    }
}
