/*
 * Stand-in for fi.vtt.nubomedia.kurentoroomclientandroid.RoomNotification (on no Maven registry,
 * README "Stand-ins"): an event the room server pushes (participantJoined, iceCandidate, ...).
 */
package fi.vtt.nubomedia.kurentoroomclientandroid;

import fi.vtt.nubomedia.jsonrpcwsandroid.JsonRpcNotification;

import java.util.HashMap;
import java.util.Map;

public class RoomNotification extends JsonRpcNotification {
    public RoomNotification(String method, Map<String, Object> params) {
        super(method, params == null ? new HashMap<>() : params);
    }

    public Object getParam(String name) {
        return getParams().get(name);
    }
}
