/*
 * Builds Volley JSON requests whose body is the request object, serialized by the shared special
 * Gson parser. The response is turned into a ConvoObject by JSONParserUtils, using the array,
 * string and map flags and the expected return class. The request object also shapes the call: its
 * custom headers are merged into the request headers, and its custom cookies are appended to the
 * cookies from NetworkUtil. Any failure while parsing reaches the error listener as a ParseError
 * instead of being thrown.
 */
package com.synodor.android.util;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.synodor.android.managers.ServerManager;
import com.synodor.android.model.base.ConvoObject;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConvoObjectRequest extends JsonRequest<ConvoObject> implements ServerManager.ConvoRequestInterface{
    Gson gsonParser = null;
    Class<?> returnDataType;
    protected Map<String, String> params;
    boolean isArrayObject;
    boolean isStringObject;
    boolean isMapObject;
    ConvoObject requestObject;

    public ConvoObjectRequest(int method, String url, ConvoObject requestObject, Class<?> returnDataType, Response.Listener<ConvoObject> listener
            , Response.ErrorListener errorListener, boolean isArrayObject, boolean isStringObject,boolean isMapObject) {
        // The body is computed before any field is set, so a null request object gives a request
        // with no body.
        super(method, url, requestObject == null ? null : JSONParserUtils.getSpecialGsonParser().toJson(requestObject), listener,
                errorListener);
        this.gsonParser = JSONParserUtils.getSpecialGsonParser();
        this.returnDataType = returnDataType;
        this.params = null;
        this.isArrayObject = isArrayObject;
        this.isStringObject = isStringObject;
        this.isMapObject=isMapObject;
        this.requestObject = requestObject;
    }

    public ConvoObjectRequest(int method, String url, Map<String,String> params, Class<?> returnDataType, Response.Listener<ConvoObject> listener
            , Response.ErrorListener errorListener) {
        // Form-style constructor: no JSON body is sent, and the three response flags are all
        // false, so the response is parsed as a single object of returnDataType.
        super(method, url, null, listener,
                errorListener);
        this.gsonParser = JSONParserUtils.getSpecialGsonParser();
        this.returnDataType = returnDataType;
        this.params = params;
        this.isArrayObject = false;
        this.isStringObject = false;
        this.requestObject = null;
    }

    public ConvoObjectRequest(int method, String url, ConvoObject requestObject, Class<?> returnDataType, Response.Listener<ConvoObject> listener
            , Response.ErrorListener errorListener) {
        // Convenience constructor for single-object responses: all three response flags are false.
        this(method, url, requestObject, returnDataType, listener, errorListener, false, false,false);
    }


    @Override

    protected Response<ConvoObject> parseNetworkResponse(NetworkResponse response) {

        try {
            // Cache entries are derived from the response headers, so Volley's caching follows
            // what the server sends.
            return Response.success(JSONParserUtils.convertNetworkResponseToConvoObject(response,isArrayObject,isStringObject,isMapObject,returnDataType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> result = super.getHeaders();
        // Volley's default headers are an immutable empty map, so any empty result is swapped for
        // a mutable HashMap before putAll. A non-empty map from the superclass is modified in
        // place.
        if (result == null || result.equals(Collections.emptyMap())) {
            result = new HashMap<>();
        }
        if(requestObject != null && requestObject.customHeaders()!=null)
            result.putAll(requestObject.customHeaders());
        return result;
    }

    @Override
    public String getCustomCookies() {
        String defaultCookies = NetworkUtil.getCookieHeaders();
        if(requestObject != null && !TextUtils.isEmpty(requestObject.customCookies())) {
            // Custom cookies are joined to the defaults with ";". For example, defaults "a=1" and
            // custom "b=2" give "a=1;b=2", while empty defaults give just "b=2".
            defaultCookies = defaultCookies + (TextUtils.isEmpty(defaultCookies)?"":";") + requestObject.customCookies();
        }
        return defaultCookies;
    }

}
