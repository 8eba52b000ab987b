/*
 * Stand-in for ua.naiksoftware.stomp.Stomp (StompProtocolAndroid), which no registry serves.
 * Only the members the app calls: over(OKHTTP, url, connect headers) builds a StompClient that
 * speaks STOMP 1.2 frames over OkHttp's websocket.
 */
package ua.naiksoftware.stomp;

import java.util.Map;

public class Stomp {

    public enum ConnectionProvider { OKHTTP }

    /** The headers are sent with the websocket's HTTP handshake. */
    public static StompClient over(ConnectionProvider provider, String uri, Map<String, String> connectHttpHeaders) {
        return new StompClient(uri, connectHttpHeaders);
    }
}
