package com.synodor.android.ptcl_group_member_loc.websocket;

import com.google.gson.Gson;
import com.synodor.android.ptcl_group_member_loc.listeners.UserLocationUpdateListener;
import com.synodor.android.ptcl_group_member_loc.model.MapViewData;

import java.net.URI;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.vtt.nubomedia.jsonrpcwsandroid.JsonRpcNotification;

/**
 * The group member location socket: a ConvoWebSocketClient subscribed to the location topic. The
 * request data goes to the start destination once connected and to the stop destination before
 * disconnecting; each response is read as MapViewData, kept, and handed to every listener.
 */
public class WebSocketAPI implements ConvoWebSocketClient.WebSocketConnectionEvents {
    private final String url;
    private final String subscribeUrl;
    private final String startUrl;
    private final String stopUrl;
    private String requestData = "";
    private ConvoWebSocketClient client;
    private final CopyOnWriteArrayList<UserLocationUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private MapViewData mapViewData;
    private int responseCount;
    private boolean fullMapView;

    public WebSocketAPI(String url, String subscribeUrl, String startUrl, String stopUrl) {
        this.url = url;
        this.subscribeUrl = subscribeUrl;
        this.startUrl = startUrl;
        this.stopUrl = stopUrl;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    public void connectWebSocket() {
        client = new ConvoWebSocketClient(URI.create(url), subscribeUrl, startUrl, requestData, this);
        client.connectClient();
    }

    public void disconnectWebSocket() {
        if (client == null) return;
        if (isWebSocketConnected()) {
            client.setSendUrl(stopUrl);
            client.sendRequest();
        }
        client.disconnect();
    }

    public boolean isWebSocketConnected() {
        return client != null && client.getConnectionState() == ConvoWebSocketClient.WebSocketConnectionState.CONNECTED;
    }

    public void setListener(UserLocationUpdateListener listener) {
        registerListener(listener);
    }

    public void registerListener(UserLocationUpdateListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(UserLocationUpdateListener listener) {
        listeners.remove(listener);
    }

    /** The latest data received, or null before the first response. */
    public MapViewData getMapViewData() {
        return mapViewData;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public void setResponseCount(int responseCount) {
        this.responseCount = responseCount;
    }

    public boolean isFullMapView() {
        return fullMapView;
    }

    public void setFullMapView(boolean fullMapView) {
        this.fullMapView = fullMapView;
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onRequest(String request) {
    }

    @Override
    public void onResponse(String response) {
        MapViewData data = new Gson().fromJson(response, MapViewData.class);
        mapViewData = data;
        for (UserLocationUpdateListener listener : listeners) listener.onUpdatedResponse(data);
    }

    @Override
    public void onNotification(JsonRpcNotification notification) {
    }

    @Override
    public void onClose() {
        for (UserLocationUpdateListener listener : listeners) listener.onConnectionClose();
    }

    @Override
    public void onError(Exception e) {
        for (UserLocationUpdateListener listener : listeners) listener.onConnectionError(e);
    }
}
