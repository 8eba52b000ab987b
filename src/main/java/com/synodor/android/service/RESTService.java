/*
 * Runs one blocking server request per intent and delivers the parsed reply through a
 * ResultReceiver. The caller puts the URL, request type, body object, body mode and reply class
 * into the intent extras. onHandleIntent builds the request according to the body mode, converts
 * the response into the reply class with the app's Gson parser, and sends it with code 0. Any
 * exception is logged and sent instead with code 1, together with an error string and an error
 * code. In both cases the original body object travels back with the result.
 */
package com.synodor.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.util.JSONParserUtils;
import com.synodor.android.util.Log;
import com.synodor.android.util.ServerCommunicator;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class RESTService extends IntentService {

    public static final String RECEIVER = "receiver";
    public static final String REQUESTTYPE = "REQUESTTYPE";
    public static final String REQUESTPARAMS = "REQUESTPARAMS";
    public static final String POST_DATA = "POST_DATA";
    public static final String POST_REPLY = "POST_REPLY";
    public static final String POST_ERROR_CODE = "ERROR_CODE";
    public static final String POST_STATUS_CURRENT = "POST_STATUS_CURRENT";
    public static final String POST_STATUS_TOTAL = "POST_STATUS_TOTAL";
    public static final String URL = "urlpath";

    /**
     * Result code for a successful reply. It is never changed, so success is always sent as 0
     * while errors use 1.
     */
    private int result = 0;
    public static final String ERROR = "error";
    public static final String ERROR_CODE = "errorCode";

    public RESTService() {
        super("RESTService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        ConvoObject postData = (ConvoObject) intent.getSerializableExtra(POST_DATA);
        String url = intent.getStringExtra(URL);
        // When these extras are absent, the request type defaults to 1 and the body mode defaults
        // to 2 (JSON body).
        int requestType = intent.getIntExtra(REQUESTTYPE, 1);
        Class returnType = (Class) intent.getSerializableExtra(POST_REPLY);
        int requestParams = intent.getIntExtra(REQUESTPARAMS, 2);
        String dataFromServer = "";

        Gson gson = JSONParserUtils.getSpecialGsonParser();

        // Request parameters: 1 = map, 2 = JSON body, 3 = map in URL and body, 4 = JSON body with list reply
        try {
            switch (requestParams) {
                case 1: {
                    dataFromServer = ServerCommunicator.getBlockingDataFromServer(url,
                            postData.getHashMap(), this, requestType);
                    break;
                }
                case 2: {
                    // The body is serialised with the same Gson parser used for the reply and then
                    // re-parsed as a JSONObject. Input that is not a JSON object throws here and
                    // is reported through the catch block.
                    String JSONString = gson.toJson(postData);
                    dataFromServer = ServerCommunicator.getBlockingDataFromServer(url,
                            new JSONObject(JSONString), this, requestType);
                    break;
                }
                // Mode 3 adds the body map to the URL through addMapToUrl and also sends the same
                // map as the body, as mode 1 does.
                case 3: {
                    url = ServerCommunicator.addMapToUrl(url, postData.getHashMap());
                    dataFromServer = ServerCommunicator.getBlockingDataFromServer(url
                            , postData.getHashMap(), this, requestType);
                    break;
                }
                // Mode 4 sends the JSON body as mode 2 does, plus the extra true flag, and its
                // reply is read below as a JSON array.
                case 4: {
                    String JSONString = gson.toJson(postData);
                    dataFromServer = ServerCommunicator.getBlockingDataFromServer(url,
                            new JSONObject(JSONString), this, requestType, true);
                    break;
                }
            }
            Serializable object;
            // Without a reply class, nothing is sent to the receiver on success, even though the
            // request itself still ran.
            if (returnType != null) {
                if (requestParams == 4) {
                    ArrayList<ConvoObject> returnObjectList = new ArrayList<>();
                    // Each array element becomes one returnType instance. A reply that is not a
                    // JSON array throws here and is reported through the catch block.
                    JsonArray jsonArray = new JsonParser().parse(dataFromServer).getAsJsonArray();
                    for (JsonElement jsonElementsInArray : jsonArray) {
                        ConvoObject convoObject = (ConvoObject) gson.fromJson(jsonElementsInArray, returnType);
                        returnObjectList.add(convoObject);
                    }
                    object = returnObjectList;
                } else {
                    object = (Serializable) gson.fromJson(dataFromServer, returnType);
                }
                if (receiver != null) {
                    Bundle returnBundle = new Bundle();
                    returnBundle.putSerializable(POST_REPLY, object);
                    returnBundle.putSerializable(POST_DATA, postData);
                    // Push the result to receiver
                    receiver.send(result, returnBundle);
                }
            }

        } catch (Exception e) {
            Log.e("RestService", "Exception", e);
            if (receiver != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(ERROR, e.toString());
                bundle.putSerializable(POST_DATA, postData);
                // The error code is worked out from the exception's cause, not from the exception
                // itself.
                int errorCode = ServerCommunicator.getErrorCodeFromException((Exception) e.getCause());
                bundle.putInt(ERROR_CODE, errorCode);

                // push the error to receiver with result code 1
                receiver.send(1, bundle);
            }
        }
    }
}
