package com.synodor.android.util;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A Volley string request that sends params as a form body and carries the session cookies.
 */
public class ConvoStringRequest extends StringRequest {

    private final Map<String, String> params;

    public ConvoStringRequest(int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener, Map<String, String> params) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return ConvoStringRequest.withCookies(super.getHeaders());
    }

    /**
     * Adds the PHPSESSID/JSESSIONID cookie header of the current login, when there is one.
     */
    static Map<String, String> withCookies(Map<String, String> headers) {
        Map<String, String> result = new HashMap<>(headers);
        String cookies = NetworkUtil.getCookieHeaders();
        if (!TextUtils.isEmpty(cookies)) {
            result.put("Cookie", cookies);
        }
        return result;
    }
}
