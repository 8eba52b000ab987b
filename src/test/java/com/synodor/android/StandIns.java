package com.synodor.android;

import android.content.Context;

import com.synodor.android.model.session.LoginInformation;
import com.synodor.android.model.session.LoginResponse;
import com.synodor.android.sharedPreferences.LoginUrlsPrefrence;
import com.synodor.xmpp.XMPPLocalStore;

import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.List;

import javax.net.ssl.SSLContext;

import stubserver.StubServer;
import stubserver.room.RoomServer;
import stubserver.xmpp.XmppServer;

/**
 * Test support: starts the stand-in servers of stubs/server on localhost (the back end, the XMPP
 * server and the call room server) and points the app's server setting at them.
 */
public final class StandIns {
    public final StubServer http;
    public final XmppServer xmpp;
    public final RoomServer room;

    private StandIns(StubServer http, XmppServer xmpp, RoomServer room) {
        this.http = http;
        this.xmpp = xmpp;
        this.room = room;
    }

    public static StandIns start() throws Exception {
        return start(0);
    }

    /**
     * Starts them with the back end where the app's string defaults point (the port of
     * R.string.app_server_host), which a user who has logged out, or signs up by email, reaches.
     * Only the start and the test of those paths bind that port: while another process (another
     * test run) holds it, this waits for it, and after five minutes fails saying so.
     */
    public static StandIns startAtDefaults(Context context) throws Exception {
        int port = URI.create(context.getString(R.string.app_server_host)).getPort();
        for (long end = System.currentTimeMillis() + 300_000; ; Thread.sleep(2000)) {
            try (ServerSocket probe = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("port " + port + " of the app's default server is held by another process", e);
                }
                System.out.println("port " + port + " of the app's default server is held by another process: waiting for it");
            }
        }
        return start(port);
    }

    private static StandIns start(int port) throws Exception {
        StubServer[] backend = new StubServer[1];
        XmppServer xmpp = XmppServer.start(0, "localhost", new XmppServer.Backend() {
            @Override
            public boolean checkLogin(String accountId, String userId, String token) {
                return backend[0] != null && backend[0].checkXmppLogin(accountId, userId, token);
            }

            @Override
            public void indexMessage(String chatId, String messageId, String fromUserId, String body, long timestamp,
                                     long seqNo, boolean group, String title, List<String> members) {
                if (backend[0] != null) {
                    backend[0].indexChatMessage(chatId, messageId, fromUserId, body, timestamp, seqNo, group, title, members);
                }
            }
        });
        RoomServer room = RoomServer.start(0);
        System.setProperty("stubserver.xmpp.host", "localhost");
        System.setProperty("stubserver.xmpp.port", Integer.toString(xmpp.port()));
        System.setProperty("stubserver.call.url", room.url());
        backend[0] = StubServer.start(port);
        SSLContext.setDefault(xmpp.clientSslContext());
        return new StandIns(backend[0], xmpp, room);
    }

    public String host() {
        return "http://127.0.0.1:" + http.port();
    }

    /** Saves the back end's host as the app's server setting, which the app reads before its defaults. */
    public void pointAppAt(Context context) {
        LoginResponse.LoginFailureData urls = new LoginResponse.LoginFailureData();
        urls.setAppServerHost(host());
        urls.setFeedServerHost(host());
        urls.setXmppServerHost("localhost");
        urls.setBosh_server_host("localhost");
        urls.setXmppServerDomain("localhost");
        urls.setXmppServerPort(xmpp.port());
        urls.setConvo_call_room_url(room.url());
        LoginUrlsPrefrence.setLoginFailureData(context, urls);
        // The application read the setting before the test saved it: read it again as its start does.
        LoginInformation.getCurrentLoginResponse().setLogInFailureData(LoginUrlsPrefrence.getLoginFailureData(context));
        XMPPLocalStore.getXMPPLocalStore(context).resetCloudUrls(context);
    }

    public void stop() throws Exception {
        http.stop();
        xmpp.stop();
        room.stop();
    }
}
