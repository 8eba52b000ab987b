/*
 * Stand-in for fi.vtt.nubomedia.kurentoroomclientandroid.RoomListener of the Kurento room client
 * for Android (on no Maven registry, README "Stand-ins"): what KurentoRoomAPI reports. Called on
 * the API's LooperExecutor.
 */
package fi.vtt.nubomedia.kurentoroomclientandroid;

import fi.vtt.nubomedia.jsonrpcwsandroid.JsonRpcResponse;

public interface RoomListener {
    void onRoomResponse(RoomResponse response);

    void onRoomError(RoomError error, JsonRpcResponse response);

    void onRoomNotification(RoomNotification notification);

    void onRoomConnected();

    void onRoomDisconnected(int code, String reason, boolean remote);
}
