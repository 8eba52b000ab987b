/*
 * Stand-in for the Kurento room server the calls sign in to (a media server, not rebuilt): the
 * JSON-RPC 2.0 the app's room client sends over a websocket, with the rooms and their
 * participants kept in memory. joinRoom, leaveRoom, sendMessage and ping are served for real and
 * tell the other participants (participantJoined, participantLeft, sendMessage). There is no
 * media pipeline behind it, so publishVideo and receiveVideoFrom are refused (no SDP answer) and
 * ICE candidates are taken and dropped.
 *
 * Start: java -cp gson.jar:classes stubserver.room.RoomServer [port]   (default 8080, the app's
 * kurento_room default ws://localhost:8080/room). In-process: RoomServer.start(0).url().
 */
package stubserver.room;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RoomServer implements WebSocketServer.Handler {
    /** JSON-RPC's "server error" code, for the media requests no media server can answer. */
    static final int NO_MEDIA_SERVER = -32000;

    private static final class Session {
        String user, room;
    }

    private final Map<String, Map<String, WebSocketServer.Connection>> rooms = new LinkedHashMap<>();
    private final Map<WebSocketServer.Connection, Session> sessions = new LinkedHashMap<>();
    private final WebSocketServer server;

    private RoomServer(int port) throws IOException {
        server = new WebSocketServer(port, this);
    }

    public static RoomServer start(int port) throws IOException {
        return new RoomServer(port);
    }

    public static void main(String[] args) throws IOException {
        RoomServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Room server on " + s.url());
    }

    public String url() {
        return "ws://127.0.0.1:" + server.port() + "/room";
    }

    public void stop() throws IOException {
        server.close();
    }

    /** The users in a room, in joining order. */
    public synchronized List<String> participants(String room) {
        Map<String, WebSocketServer.Connection> users = rooms.get(room);
        return users == null ? new ArrayList<>() : new ArrayList<>(users.keySet());
    }

    @Override
    public synchronized void onOpen(WebSocketServer.Connection c) {
        sessions.put(c, new Session());
    }

    @Override
    public synchronized void onClose(WebSocketServer.Connection c) {
        leave(c);
        sessions.remove(c);
    }

    @Override
    public synchronized void onText(WebSocketServer.Connection c, String text) {
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            c.send(error(JsonNull.INSTANCE, -32700, "Parse error"));
            return;
        }
        JsonElement id = request.get("id");
        JsonObject params = request.has("params") && request.get("params").isJsonObject()
                ? request.getAsJsonObject("params") : new JsonObject();
        String method = request.has("method") ? request.get("method").getAsString() : "";
        Session session = sessions.get(c);
        switch (method) {
            case "joinRoom":
                c.send(result(id, join(c, session, str(params, "user"), str(params, "room"))));
                break;
            case "leaveRoom":
                leave(c);
                c.send(result(id, new JsonObject()));
                break;
            case "sendMessage":
                if (session.room == null) {
                    c.send(error(id, -32602, "Not in a room"));
                    break;
                }
                JsonObject message = new JsonObject();
                message.addProperty("room", session.room);
                message.addProperty("user", session.user);
                message.addProperty("message", str(params, "message"));
                notifyOthers(c, session.room, "sendMessage", message);
                c.send(result(id, new JsonObject()));
                break;
            case "onIceCandidate":
                c.send(result(id, new JsonObject()));
                break;
            case "publishVideo":
            case "receiveVideoFrom":
                c.send(error(id, NO_MEDIA_SERVER, "No media server behind this room stand-in"));
                break;
            case "ping":
                JsonObject pong = new JsonObject();
                pong.addProperty("value", "pong");
                c.send(result(id, pong));
                break;
            default:
                c.send(error(id, -32601, "Method not found: " + method));
        }
    }

    /** Puts the user in the room (replacing an older session of the same user) and lists the others. */
    private JsonObject join(WebSocketServer.Connection c, Session session, String user, String room) {
        leave(c);
        Map<String, WebSocketServer.Connection> users = rooms.computeIfAbsent(room, r -> new LinkedHashMap<>());
        WebSocketServer.Connection old = users.remove(user);
        if (old != null) {
            sessions.get(old).room = null;
        }
        JsonArray others = new JsonArray();
        for (String other : users.keySet()) {
            JsonObject participant = new JsonObject();
            participant.addProperty("id", other);
            participant.add("streams", new JsonArray());
            others.add(participant);
        }
        JsonObject joined = new JsonObject();
        joined.addProperty("id", user);
        notifyOthers(c, room, "participantJoined", joined);
        users.put(user, c);
        session.user = user;
        session.room = room;
        JsonObject result = new JsonObject();
        result.add("value", others);
        return result;
    }

    private void leave(WebSocketServer.Connection c) {
        Session session = sessions.get(c);
        if (session == null || session.room == null) return;
        Map<String, WebSocketServer.Connection> users = rooms.get(session.room);
        users.remove(session.user);
        JsonObject left = new JsonObject();
        left.addProperty("name", session.user);
        notifyOthers(c, session.room, "participantLeft", left);
        if (users.isEmpty()) rooms.remove(session.room);
        session.room = null;
    }

    private void notifyOthers(WebSocketServer.Connection from, String room, String method, JsonObject params) {
        JsonObject notification = new JsonObject();
        notification.addProperty("jsonrpc", "2.0");
        notification.addProperty("method", method);
        notification.add("params", params);
        String text = notification.toString();
        for (WebSocketServer.Connection c : rooms.getOrDefault(room, new LinkedHashMap<>()).values()) {
            if (c != from) c.send(text);
        }
    }

    private static String result(JsonElement id, JsonObject result) {
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        response.add("id", id);
        response.add("result", result);
        return response.toString();
    }

    private static String error(JsonElement id, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.addProperty("jsonrpc", "2.0");
        response.add("id", id);
        response.add("error", error);
        return response.toString();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }
}
