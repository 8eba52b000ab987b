/*
 * Stand-in for fi.vtt.nubomedia.jsonrpcwsandroid.JsonRpcResponse (on no Maven registry, README
 * "Stand-ins"): the answer to a JSON-RPC 2.0 request, with either a result or an error.
 */
package fi.vtt.nubomedia.jsonrpcwsandroid;

import java.util.Map;

public class JsonRpcResponse {
    private final int id;
    private final Map<String, Object> result;
    private final Map<String, Object> error;

    public JsonRpcResponse(int id, Map<String, Object> result, Map<String, Object> error) {
        this.id = id;
        this.result = result;
        this.error = error;
    }

    public int getId() {
        return id;
    }

    public boolean isError() {
        return error != null;
    }

    public Map<String, Object> getResult() {
        return result;
    }

    public Map<String, Object> getError() {
        return error;
    }
}
