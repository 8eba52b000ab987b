/*
 * Stand-in for fi.vtt.nubomedia.kurentoroomclientandroid.RoomResponse (on no Maven registry,
 * README "Stand-ins"): a successful answer of the room server, tied to the method of its request.
 * The result is an object; a "value" list in it holds one object per participant or item.
 */
package fi.vtt.nubomedia.kurentoroomclientandroid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomResponse {
    private final int id;
    private final KurentoRoomAPI.Method method;
    private final Map<String, Object> result;

    public RoomResponse(int id, KurentoRoomAPI.Method method, Map<String, Object> result) {
        this.id = id;
        this.method = method;
        this.result = result == null ? new HashMap<>() : result;
    }

    public int getId() {
        return id;
    }

    public KurentoRoomAPI.Method getMethod() {
        return method;
    }

    /** The values under key: the result's own, then each of its "value" items'. */
    public List<String> getValue(String key) {
        List<String> values = new ArrayList<>();
        if (result.containsKey(key)) {
            values.add(String.valueOf(result.get(key)));
        }
        for (Map<?, ?> item : items()) {
            if (item.containsKey(key)) {
                values.add(String.valueOf(item.get(key)));
            }
        }
        return values;
    }

    /** After joinRoom: each participant already in the room, and whether it publishes a stream. */
    public Map<String, Boolean> getUsers() {
        Map<String, Boolean> users = new HashMap<>();
        for (Map<?, ?> item : items()) {
            Object streams = item.get("streams");
            users.put(String.valueOf(item.get("id")),
                    streams instanceof Collection && !((Collection<?>) streams).isEmpty());
        }
        return users;
    }

    private List<Map<?, ?>> items() {
        List<Map<?, ?>> items = new ArrayList<>();
        Object value = result.get("value");
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                if (o instanceof Map) {
                    items.add((Map<?, ?>) o);
                }
            }
        }
        return items;
    }
}
