/*
 * Builds Volley requests that send form parameters and parse the response into a ConvoObject,
 * using the same JSONParserUtils conversion as the JSON variant. Because it extends Request
 * directly, it delivers to its own stored listener and returns the stored params as the form body.
 * The request object is never serialized; it only contributes custom cookies. Parsing, delivery
 * and parameter reads are each logged under the runtime class name.
 */
package com.synodor.android.util;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.synodor.android.managers.ServerManager;
import com.synodor.android.model.base.ConvoObject;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class ConvoObjectStringRequest extends Request<ConvoObject> implements ServerManager.ConvoRequestInterface {
    /**
     * Taken from the runtime class, so subclasses log under their own names.
     */
    private final String LOG_TAG = this.getClass().getName();
    Gson gsonParser = null;
    Class<?> returnDataType;
    protected Map<String, String> params;
    boolean isArrayObject;
    boolean isStringObject;
    boolean isMapObject;
    private ConvoObject requestObject;
    private Response.Listener<ConvoObject> mListener;

    public ConvoObjectStringRequest(int method, String url, ConvoObject requestObject, Class<?> returnDataType, Response.Listener<ConvoObject> listener
            , Response.ErrorListener errorListener, boolean isArrayObject, boolean isStringObject) {
        // Leaves params null, so Volley sends no form body; isMapObject keeps its default of
        // false.
        super(method, url, errorListener);
        this.requestObject = requestObject;
        this.gsonParser = JSONParserUtils.getSpecialGsonParser();
        this.returnDataType = returnDataType;
        this.params = null;
        this.isArrayObject = isArrayObject;
        this.isStringObject = isStringObject;
        this.mListener = listener;
    }

    public ConvoObjectStringRequest(int method, String url, ConvoObject requestObject, Map<String, String> params, Class<?> returnDataType, Response.Listener<ConvoObject> listener
            , Response.ErrorListener errorListener,boolean isArrayObject,boolean isStringObject,boolean isMapObject) {
        // Both inputs may be given: params become the form body, and the request object only
        // supplies cookies.
        super(method, url, errorListener);
        this.requestObject = requestObject;
        this.gsonParser = JSONParserUtils.getSpecialGsonParser();
        this.returnDataType = returnDataType;
        this.params = params;
        this.isArrayObject = isArrayObject;
        this.isStringObject = isStringObject;
        this.isMapObject = isMapObject;
        this.mListener = listener;
    }

    @Override
    protected Response<ConvoObject> parseNetworkResponse(NetworkResponse response) {

        try {
            Log.d(LOG_TAG,"Parsing Network Reponse");
            // Any exception from the conversion ends as a ParseError for the error listener, with
            // its text logged first.
            return Response.success(JSONParserUtils.convertNetworkResponseToConvoObject(response,isArrayObject,isStringObject,isMapObject,returnDataType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            Log.d(LOG_TAG,"UnsupportedEx");
            return Response.error(new ParseError(e));
        } catch (Exception e) {
            Log.d(LOG_TAG,"General Exception"+e.toString());
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getCustomCookies() {
        String defaultCookies = NetworkUtil.getCookieHeaders();
        // Same joining rule as the JSON request: "a=1" plus custom "b=2" gives "a=1;b=2", and no
        // separator is added when the defaults are empty.
        if(requestObject != null && !TextUtils.isEmpty(requestObject.customCookies())) {
            defaultCookies = defaultCookies + (TextUtils.isEmpty(defaultCookies)?"":";") + requestObject.customCookies();
        }
        return defaultCookies;
    }

    @Override
    protected void deliverResponse(ConvoObject response) {
        Log.d(LOG_TAG,"deliverResponse");
        // Called by Volley only after a successful parse, on its delivery thread (the main thread
        // by default); mListener must not be null.
        mListener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        Log.d(LOG_TAG,"getParams");
        // Volley encodes a non-null map returned here as an application/x-www-form-urlencoded
        // body; a null map means no body.
        return params;
    }
}
