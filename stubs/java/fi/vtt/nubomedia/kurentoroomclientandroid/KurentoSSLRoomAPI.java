/*
 * Stand-in for fi.vtt.nubomedia.kurentoroomclientandroid.KurentoSSLRoomAPI (on no Maven registry,
 * README "Stand-ins"): the room client for wss:// URLs. OkHttp's websocket does TLS itself for
 * wss://, so this adds nothing to KurentoRoomAPI.
 */
package fi.vtt.nubomedia.kurentoroomclientandroid;

import fi.vtt.nubomedia.utilitiesandroid.LooperExecutor;

public class KurentoSSLRoomAPI extends KurentoRoomAPI {
    public KurentoSSLRoomAPI(LooperExecutor executor, String uri, RoomListener listener) {
        super(executor, uri, listener);
    }
}
