package com.synodor.android.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * A Volley JSON request with the session cookies: a JSON object body, a JSON object reply.
 */
public class ConvoJsonObjectRequest extends JsonObjectRequest {

    public ConvoJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return ConvoStringRequest.withCookies(super.getHeaders());
    }
}
