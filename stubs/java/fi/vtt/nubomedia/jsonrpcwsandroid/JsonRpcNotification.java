/*
 * Stand-in for fi.vtt.nubomedia.jsonrpcwsandroid.JsonRpcNotification (on no Maven registry,
 * README "Stand-ins"): a JSON-RPC 2.0 message with a method and no id.
 */
package fi.vtt.nubomedia.jsonrpcwsandroid;

import java.util.Map;

public class JsonRpcNotification {
    private final String method;
    private final Map<String, Object> params;

    public JsonRpcNotification(String method, Map<String, Object> params) {
        this.method = method;
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
