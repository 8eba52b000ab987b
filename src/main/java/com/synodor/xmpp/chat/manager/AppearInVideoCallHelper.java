/*
 * Requests a video-call room from the server through ServerCommunicator and turns the reply into
 * three strings for a caller-supplied callback. AppearInRoom and VideoCallData are the Gson-mapped
 * shapes of that reply. A successful reply with a room name yields an HTML invite, the direct link
 * and the cleaned room name. Any other outcome hands null to the callback, except a 409 failure,
 * which sends the same request again. Every callback call in this class passes 0 as its second
 * argument.
 */
package com.synodor.xmpp.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.synodor.android.Callback;
import com.synodor.android.managers.ServerManager;
import com.synodor.android.model.base.ConvoObject;
import com.synodor.android.receivers.ServerResponseReceiver;
import com.synodor.android.util.ServerCommunicator;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AppearInVideoCallHelper {
    /**
     * HTML anchor pattern whose single %s takes the direct link, e.g. a link "x/room" gives "<a
     * href='x/room'>Join now</a>".
     */
    private static final String VIDEO_CALL_URL_A = "<a href='%s'>Join now</a>";
    /**
     * Holds the receiver of the latest fetch, so it stays referenced after its request ends until
     * the next fetch replaces it.
     */
    private static ServerResponseReceiver.ReceiverAdapter<AppearInRoom> responseReceiver;

    /**
     * Reply body mapped by Gson using the SerializedName keys; the handler below reads only data
     * from it.
     */
    public static class AppearInRoom extends ConvoObject{
        @SerializedName("revisionNo")
        public Integer revisionNo;

        @SerializedName("_explicitType")
        public String explicitType;

        @SerializedName("errorCode")
        public Integer errorCode;

        @SerializedName("errorDetails")
        public String errorDetails;

        @SerializedName("message")
        public String message;

        @SerializedName("type")
        public Integer type;

        @SerializedName("data")
        public VideoCallData data;

        public VideoCallData getData() {
            return data;
        }

        public void setData(VideoCallData data) {
            this.data = data;
        }
    }

    /**
     * Nested data object of the reply, carrying the room name and the link used to join it.
     */
    public static class VideoCallData {
        @SerializedName("roomName")
        public String roomName;

        @SerializedName("directLink")
        public String directLink;

        public String getDirectLink() {
            return directLink;
        }

        public void setDirectLink(String directLink) {
            this.directLink = directLink;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }
    }


    /**
     * The result never comes back as a return value: the callback gets either a list of exactly
     * three strings or null, in both cases with 0 as its second argument.
     */
    public static void fetchDailyCoRoomName(Callback<ArrayList<String>> callback, final Context context, final ServerManager serverManager) {
        // Kept in a static field; each call replaces the receiver of any earlier call, and the
        // failure handler re-issues the request with its own receiver.
        AppearInVideoCallHelper.responseReceiver = new ServerResponseReceiver.ReceiverAdapter<AppearInRoom>() {
            @Override
            public void onReceiveResultSuccess(AppearInRoom result, ConvoObject object) {
                // A null result, missing data or an empty room name hands null to the callback.
                if (result != null && result.getData() != null && !TextUtils.isEmpty(result.getData().getRoomName())) {

                    String roomName = result.getData().getRoomName();
                    // Removes one leading slash only, e.g. "/team-room" becomes "team-room" but
                    // "//x" becomes "/x".
                    if (roomName.startsWith("/")) {
                        roomName = roomName.substring(1);
                    }

                    String directLink = result.getData().getDirectLink();
                    String inviteMessage = String.format(VIDEO_CALL_URL_A, directLink, roomName);

                    // Callers read this list by position: index 0 is the HTML invite, 1 the raw
                    // direct link, 2 the room name.
                    ArrayList<String> retArray = new ArrayList<>();
                    retArray.add(0, inviteMessage);
                    retArray.add(1, directLink);
                    retArray.add(2, roomName);
                    callback.call(retArray, 0);
                }
                else {
                    callback.call(null, 0);
                }
            }

            @Override
            public void onReceiveResultFailure(String errorMessage, String nsErrorDomain, ConvoObject object, int errorCode) {
                // On a 409 conflict, request again with the same receiver
                if (errorCode == 409) {
                    // Passing this keeps the same receiver, so each further 409 repeats the
                    // request again; the callback runs only once some other outcome arrives.
                    ServerCommunicator.fetchDailyCoRoomName(this, context, serverManager, null);
                }
                else {
                    callback.call(null, 0);
                }
            }
        };

        // Starts the first request with the receiver just stored in the static field.
        ServerCommunicator.fetchDailyCoRoomName(responseReceiver, context, serverManager, null);
    }
}
