/*
 * Stand-in for fi.vtt.nubomedia.kurentoroomclientandroid.KurentoRoomAPI of the Kurento room client
 * for Android, which is on no Maven registry (README, "Stand-ins"). Speaks JSON-RPC 2.0 to the room
 * server over OkHttp's websocket: each send is a request with the caller's id; answers are matched
 * back to the method by that id; messages without an id are notifications. Everything reaches the
 * RoomListener on the LooperExecutor.
 */
package fi.vtt.nubomedia.kurentoroomclientandroid;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import fi.vtt.nubomedia.jsonrpcwsandroid.JsonRpcResponse;
import fi.vtt.nubomedia.utilitiesandroid.LooperExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class KurentoRoomAPI {
    private static final String TAG = "KurentoRoomAPI";

    /** The requests the client sends; PONG is the answer to "ping". */
    public enum Method {
        JOIN_ROOM("joinRoom"), PUBLISH_VIDEO("publishVideo"), RECEIVE_VIDEO("receiveVideoFrom"),
        ON_ICE_CANDIDATE("onIceCandidate"), SEND_MESSAGE("sendMessage"), LEAVE_ROOM("leaveRoom"),
        PONG("ping");

        final String rpcName;

        Method(String rpcName) {
            this.rpcName = rpcName;
        }

        static Method of(String rpcName) {
            for (Method m : values()) {
                if (m.rpcName.equals(rpcName)) {
                    return m;
                }
            }
            return null;
        }
    }

    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final LooperExecutor executor;
    private final String uri;
    private final RoomListener listener;
    private final Map<Integer, Method> pending = new ConcurrentHashMap<>();
    private OkHttpClient client;
    private volatile WebSocket webSocket;
    private volatile boolean connected;

    public KurentoRoomAPI(LooperExecutor executor, String uri, RoomListener listener) {
        this.executor = executor;
        this.uri = uri;
        this.listener = listener;
    }

    public void connectWebSocket() {
        if (webSocket != null) {
            return;
        }
        if (client == null) {
            client = new OkHttpClient();
        }
        webSocket = client.newWebSocket(new Request.Builder().url(uri).build(), new Listener());
    }

    public void disconnectWebSocket() {
        WebSocket ws = webSocket;
        if (ws != null) {
            ws.close(1000, "disconnect");
        }
    }

    public boolean isWebSocketConnected() {
        return connected;
    }

    public void sendJoinRoom(String userId, String roomId, boolean dataChannelsEnabled, int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user", userId);
        params.put("room", roomId);
        params.put("dataChannels", dataChannelsEnabled);
        send(Method.JOIN_ROOM.rpcName, params, id);
    }

    public void sendPublishVideo(String sdpOffer, boolean doLoopback, int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sdpOffer", sdpOffer);
        params.put("doLoopback", doLoopback);
        send(Method.PUBLISH_VIDEO.rpcName, params, id);
    }

    public void sendReceiveVideoFrom(String sender, String streamId, String sdpOffer, int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sender", sender + "_" + streamId);
        params.put("sdpOffer", sdpOffer);
        send(Method.RECEIVE_VIDEO.rpcName, params, id);
    }

    public void sendOnIceCandidate(String endpointName, String candidate, String sdpMid,
                                   String sdpMLineIndex, int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("endpointName", endpointName);
        params.put("candidate", candidate);
        params.put("sdpMid", sdpMid);
        params.put("sdpMLineIndex", sdpMLineIndex);
        send(Method.ON_ICE_CANDIDATE.rpcName, params, id);
    }

    public void sendMessage(String roomName, String userName, String message, int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("room", roomName);
        params.put("user", userName);
        params.put("message", message);
        send(Method.SEND_MESSAGE.rpcName, params, id);
    }

    public void sendLeaveRoom(int id) {
        send(Method.LEAVE_ROOM.rpcName, new HashMap<>(), id);
    }

    /** Sends one JSON-RPC request; dropped (and logged) while the socket is down. */
    public void send(String method, HashMap<String, Object> params, int id) {
        Map<String, Object> request = new HashMap<>();
        request.put("jsonrpc", "2.0");
        request.put("method", method);
        request.put("params", params);
        request.put("id", id);
        WebSocket ws = webSocket;
        Method m = Method.of(method);
        if (m != null) {
            pending.put(id, m);
        }
        if (ws == null || !connected || !ws.send(GSON.toJson(request))) {
            pending.remove(id);
            Log.w(TAG, "Not connected: " + method + " not sent");
        }
    }

    @SuppressWarnings("unchecked")
    private void onText(String text) {
        Map<String, Object> message = GSON.fromJson(text, new TypeToken<Map<String, Object>>() {
        }.getType());
        Object id = message.get("id");
        if (id == null) {
            Object params = message.get("params");
            listener.onRoomNotification(new RoomNotification(String.valueOf(message.get("method")),
                    params instanceof Map ? (Map<String, Object>) params : null));
            return;
        }
        int requestId = ((Number) id).intValue();
        Method method = pending.remove(requestId);
        Object result = message.get("result");
        Object error = message.get("error");
        JsonRpcResponse response = new JsonRpcResponse(requestId,
                result instanceof Map ? (Map<String, Object>) result : null,
                error instanceof Map ? (Map<String, Object>) error : null);
        if (response.isError()) {
            Object code = response.getError().get("code");
            listener.onRoomError(new RoomError(code instanceof Number ? ((Number) code).intValue() : 0,
                    String.valueOf(response.getError().get("message"))), response);
        } else {
            listener.onRoomResponse(new RoomResponse(requestId, method, response.getResult()));
        }
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            connected = true;
            executor.execute(listener::onRoomConnected);
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            executor.execute(() -> onText(text));
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(code, reason);
        }

        @Override
        public void onClosed(WebSocket ws, int code, String reason) {
            closed(ws, code, reason, true);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            Log.e(TAG, "Room websocket failed", t);
            closed(ws, 1006, String.valueOf(t.getMessage()), true);
        }

        private void closed(WebSocket ws, int code, String reason, boolean remote) {
            if (webSocket == ws) {
                webSocket = null;
                connected = false;
                pending.clear();
                executor.execute(() -> listener.onRoomDisconnected(code, reason, remote));
            }
        }
    }
}
