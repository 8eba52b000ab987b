/*
 * Stand-in for ua.naiksoftware.stomp.StompClient (StompProtocolAndroid), which no registry
 * serves. STOMP 1.2 over OkHttp's websocket, the members the app calls: connect, heart-beats,
 * topic subscriptions, send, lifecycle events, disconnect.
 */
package ua.naiksoftware.stomp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;
import io.reactivex.processors.PublishProcessor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompMessage;

public class StompClient {
    private final String uri;
    private final Map<String, String> connectHttpHeaders;
    private final PublishProcessor<LifecycleEvent> lifecycle = PublishProcessor.create();
    private final PublishProcessor<StompMessage> messages = PublishProcessor.create();
    /** True once the server's CONNECTED frame has arrived on the current socket. */
    private final BehaviorProcessor<Boolean> connected = BehaviorProcessor.createDefault(false);
    /** Subscription ids by destination, sent again after each CONNECTED. */
    private final Map<String, String> topics = new HashMap<>();
    private int clientHeartbeat, serverHeartbeat, nextId;
    private WebSocket webSocket;
    private Disposable heartbeat;

    StompClient(String uri, Map<String, String> connectHttpHeaders) {
        this.uri = uri;
        this.connectHttpHeaders = connectHttpHeaders;
    }

    public StompClient withClientHeartbeat(int ms) {
        clientHeartbeat = ms;
        return this;
    }

    public StompClient withServerHeartbeat(int ms) {
        serverHeartbeat = ms;
        return this;
    }

    public Flowable<LifecycleEvent> lifecycle() {
        return lifecycle;
    }

    public boolean isConnected() {
        return connected.getValue();
    }

    public synchronized void connect() {
        if (webSocket != null) return;
        Request.Builder request = new Request.Builder().url(uri);
        if (connectHttpHeaders != null) for (Map.Entry<String, String> h : connectHttpHeaders.entrySet()) request.addHeader(h.getKey(), h.getValue());
        webSocket = new OkHttpClient().newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("accept-version", "1.1,1.2");
                headers.put("heart-beat", clientHeartbeat + "," + serverHeartbeat);
                socket.send(new StompMessage("CONNECT", headers, "").compile());
                lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.OPENED, null));
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                for (String frame : text.split("\0")) {
                    StompMessage message = StompMessage.from(frame);
                    if (message == null) continue;
                    switch (message.getStompCommand()) {
                        case "CONNECTED":
                            startHeartbeat(socket, message.findHeader("heart-beat"));
                            connected.onNext(true);
                            break;
                        case "MESSAGE":
                            messages.onNext(message);
                            break;
                        case "ERROR":
                            lifecycle.onNext(new LifecycleEvent(LifecycleEvent.Type.ERROR, new Exception(message.findHeader("message"))));
                            break;
                        default:
                    }
                }
            }

            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                socket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket socket, int code, String reason) {
                closed(socket, new LifecycleEvent(LifecycleEvent.Type.CLOSED, null));
            }

            @Override
            public void onFailure(WebSocket socket, Throwable t, Response response) {
                closed(socket, new LifecycleEvent(LifecycleEvent.Type.ERROR, t instanceof Exception ? (Exception) t : new Exception(t)));
            }
        });
    }

    /** Client heart-beats every max(ours, what the server asks for) ms, none if either is 0. */
    private void startHeartbeat(WebSocket socket, String serverHeader) {
        String[] sxsy = serverHeader == null ? new String[0] : serverHeader.split(",");
        int wanted = sxsy.length == 2 ? Integer.parseInt(sxsy[1].trim()) : 0;
        if (clientHeartbeat > 0 && wanted > 0) {
            long every = Math.max(clientHeartbeat, wanted);
            heartbeat = Flowable.interval(every, every, TimeUnit.MILLISECONDS).subscribe(i -> socket.send("\n"));
        }
        synchronized (this) {
            for (Map.Entry<String, String> t : topics.entrySet()) sendSubscribe(t.getKey(), t.getValue());
        }
    }

    private synchronized void closed(WebSocket socket, LifecycleEvent event) {
        if (socket != webSocket) return;
        webSocket = null;
        if (heartbeat != null) heartbeat.dispose();
        connected.onNext(false);
        lifecycle.onNext(event);
    }

    /** Messages sent to the destination; SUBSCRIBE goes out once connected, UNSUBSCRIBE on cancel. */
    public Flowable<StompMessage> topic(String destinationPath) {
        return messages.filter(m -> destinationPath.equals(m.findHeader("destination")))
                .doOnSubscribe(s -> subscribePath(destinationPath))
                .doOnCancel(() -> unsubscribePath(destinationPath));
    }

    private synchronized void subscribePath(String destination) {
        if (topics.containsKey(destination)) return;
        String id = String.valueOf(nextId++);
        topics.put(destination, id);
        if (isConnected()) sendSubscribe(destination, id);
    }

    private synchronized void unsubscribePath(String destination) {
        String id = topics.remove(destination);
        if (id != null && isConnected()) {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("id", id);
            webSocket.send(new StompMessage("UNSUBSCRIBE", headers, "").compile());
        }
    }

    private void sendSubscribe(String destination, String id) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("id", id);
        headers.put("destination", destination);
        headers.put("ack", "auto");
        webSocket.send(new StompMessage("SUBSCRIBE", headers, "").compile());
    }

    /** Completes once the frame is queued; waits for the connection first. */
    public Completable send(String destination, String data) {
        return connected.filter(c -> c).firstElement().ignoreElement().andThen(Completable.fromAction(() -> {
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("destination", destination);
            headers.put("content-type", "text/plain");
            WebSocket socket = webSocket;
            if (socket == null || !socket.send(new StompMessage("SEND", headers, data).compile()))
                throw new IllegalStateException("STOMP connection closed");
        }));
    }

    public synchronized void disconnect() {
        if (webSocket == null) return;
        if (isConnected()) webSocket.send(new StompMessage("DISCONNECT", new LinkedHashMap<>(), "").compile());
        webSocket.close(1000, null);
    }
}
